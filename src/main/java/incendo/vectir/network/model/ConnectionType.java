package incendo.vectir.network.model;

public final class ConnectionType {
    private static final int[] VALUES;
    public static final int TYPE_ONE = 0x00000001;
    public static final int TYPE_TWO = 0x00000002;


    static {
        VALUES = new int[]{TYPE_ONE, TYPE_TWO};
    }

    protected ConnectionType()
    {

    }

}
