/*
 * Integer constants FILE (1) and FOLDER (2); SelectProfileOpenListener compares a profile's
 * position against FOLDER.
 */
package incendo.vectir.androidclient.profiles;

public final class ProfileKind
{
	public static final int FILE = 1;

	public static final int FOLDER = 2;

	protected ProfileKind()
	{
		super();
	}
}
