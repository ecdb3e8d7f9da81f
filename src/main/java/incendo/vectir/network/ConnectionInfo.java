package incendo.vectir.network;

/**
 * Plain holder of host, title, geometry and byte data, whose fields are set directly.
 */
public final class ConnectionInfo {
	
	public int width;
	public int height;
	public int x;
	public int y;
	public String host;
	public byte[] data;
	public String title;
	
}
