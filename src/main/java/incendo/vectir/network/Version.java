/*
 * Holds a numeric dotted version and orders versions part by part; equals and hashCode follow the
 * same rule, and a null argument to compareVersion ranks below any version.
 */
package incendo.vectir.network;

public final class Version implements Comparable
{
	private String version;

	public Version(String version)
	{
		// Parts must be digit runs joined by single dots, so 1..2, .1, 1. and -1 are rejected; a
		// null argument throws NullPointerException.
		if (!version.matches("[0-9]+(\\.[0-9]+)*"))
		{
			throw new IllegalArgumentException("Invalid version format");
		}
		this.version = version;
	}

	public final int compareVersion(Version that)
	{
		if (that == null)
		{
			return 1;
		}

		String[] thisParts = this.version.split("\\.");
		String[] thatParts = that.version.split("\\.");
		int length = Math.max(thisParts.length, thatParts.length);

		for (int i = 0; i < length; i++)
		{
			// Parts compare as numbers and a missing part counts as 0: 1.10 beats 1.9, and 1.2
			// equals 1.2.0.
			int thisPart = i < thisParts.length ? Integer.parseInt(thisParts[i]) : 0;
			int thatPart = i < thatParts.length ? Integer.parseInt(thatParts[i]) : 0;

			if (thisPart < thatPart)
			{
				return -1;
			}

			if (thisPart > thatPart)
			{
				return 1;
			}
		}

		return 0;
	}

	public final int compareTo(Object that)
	{
		return this.compareVersion((Version) that);
	}

	public final boolean equals(Object that)
	{
		return this == that || that != null && this.getClass() == that.getClass() && this.compareVersion((Version) that) == 0;
	}

	/**
	 * Trailing 0 parts are left out, as they are in compareVersion, so equal versions hash alike.
	 */
	@Override
	public final int hashCode()
	{
		String[] parts = this.version.split("\\.");
		int length = parts.length;

		while (length > 0 && Integer.parseInt(parts[length - 1]) == 0)
		{
			length--;
		}

		// For 1.2.0 the loop keeps 1 and 2, giving 31*1+2 = 33, the same as for 1.2.
		int hash = 0;

		for (int i = 0; i < length; i++)
		{
			hash = 31 * hash + Integer.parseInt(parts[i]);
		}

		return hash;
	}

	@Override
	public final String toString()
	{
		return this.version;
	}
}
