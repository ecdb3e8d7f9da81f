package incendo.vectir.network.model;

/**
 * Transport of a server (DeviceInfo.port). The values are 1-based: ConnectionTypeSwitch indexes them with
 * type - 1.
 */
public final class ServerType {
    public static final int WIFI = 1;
    public static final int MOBILE = 2;
    public static final int BLUETOOTH = 3;

    private ServerType()
    {
    }
}
