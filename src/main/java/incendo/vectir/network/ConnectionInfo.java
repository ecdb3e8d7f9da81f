package incendo.vectir.network;

/**
 * Plain holder of the device id, client version, screen sizes and password sent at login, whose
 * fields are set directly.
 */
public final class ConnectionInfo {
	
	public int width;
	public int height;
	public int screenWidth;
	public int screenHeight;
	public String deviceId;
	public byte[] password;
	public String clientVersion;
	
}
