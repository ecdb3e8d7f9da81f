package incendo.vectir.network;

/**
 * Holds a package-visible byte array with a public length field.
 */
public final class Payload
{
	byte[] data;
	public int length;
}
