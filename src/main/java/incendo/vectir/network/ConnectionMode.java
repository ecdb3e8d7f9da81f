/*
 * Holds two int mode constants, FIRST as 1 and SECOND as 2.
 */
package incendo.vectir.network;

public final class ConnectionMode
{
	public static final int FIRST = 1;

	public static final int SECOND = 2;

	private static final int[] VALUES = {
			FIRST, SECOND
	};

	protected ConnectionMode()
	{
	}
}
