package incendo.vectir.network.model;

public final class ConnectionType {
    private static final int[] VALUES;
    // Address modes: HOSTNAME looks the PC up by host name, IP uses the saved IP address.
    public static final int HOSTNAME = 0x00000001;
    public static final int IP = 0x00000002;


    static {
        VALUES = new int[]{HOSTNAME, IP};
    }

    protected ConnectionType()
    {

    }

}
