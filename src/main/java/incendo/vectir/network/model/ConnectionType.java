package incendo.vectir.network.model;

public final class ConnectionType {
    private static final int[] VALUES;
    public static final int TYPE_ONE = 0x00000001;
    public static final int TYPE_TWO = 0x00000002;
    // Address modes: TYPE_ONE looks the PC up by host name, TYPE_TWO uses the saved IP address.
    public static final int HOSTNAME = TYPE_ONE;
    public static final int IP = TYPE_TWO;
    public static final int WIFI = ServerType.WIFI;
    public static final int MOBILE = ServerType.MOBILE;
    public static final int BLUETOOTH = ServerType.BLUETOOTH;


    static {
        VALUES = new int[]{TYPE_ONE, TYPE_TWO};
    }

    protected ConnectionType()
    {

    }

}
