/*
 * Every instance reports type 2, which ProfilePanelQueueTask handles as an image request.
 */
package incendo.vectir.androidclient.profiles;

public final class ProfileCommandType
{
	private int type;

	public ProfileCommandType()
	{
		super();

		this.type = 2;
	}

	public final int getType()
	{
		return this.type;
	}
}
