package incendo.vectir.network.model;

/**
 * The transport values of ConnectionType2 under the name the server screens use.
 */
public final class ServerType {
    public static final int WIFI = ConnectionType2.WIFI;
    public static final int MOBILE = ConnectionType2.MOBILE;
    public static final int BLUETOOTH = ConnectionType2.BLUETOOTH;

    private ServerType()
    {
    }
}
