package com.amazon.device.ads;

/**
 * Class used to give utility functions for checking the existence of certain Java APIs.
 */
final class ClassChecker {
	/**
	 * Given a class name, it checks to see if that class exists in the
	 * classpath.
	 * 
	 * @param className The name of the class to check for
	 * @return Returns true if the class exists in the classpath, false
	 * otherwise.
	 */
	public static boolean isClassAvailable(final String className) {
		boolean classAvailable = true;
		try {
			// Class.forName also initializes the class and runs its static initializers. Errors
			// other than ClassNotFoundException, such as linkage failures, propagate.
			Class.forName(className); 
		} catch (ClassNotFoundException e) {
			// if it's not there, this will throw an exception
			classAvailable = false;
		}
		
		return classAvailable;
	}
}
