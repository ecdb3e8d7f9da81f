/*
 * Holds a message's type code, flags and payload chars, which Connection reads to choose the
 * framing and whether to await a reply.
 */
package incendo.vectir.network;

public final class Request
{
	private int type;
	private int flags;
	private char[] data;

	public Request(int type, int flags, char[] data)
	{
		super();
		this.type = type;
		this.flags = flags;
		this.data = data;
	}

	public final char[] getData()
	{
		return this.data;
	}

	public final int getType()
	{
		return this.type;
	}

	public final int getFlags()
	{
		return this.flags;
	}
}
