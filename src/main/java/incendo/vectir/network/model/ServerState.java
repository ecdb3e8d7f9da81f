package incendo.vectir.network.model;

/**
 * Wake-on-LAN mode of a server (DeviceInfo.batteryLevel). The edit screen and the connection use
 * two names for each mode. DEFAULT, given to discovered servers, is MANUAL: nothing is sent until
 * the user picks another mode.
 */
public final class ServerState {
    public static final int MANUAL = 0;
    public static final int EVERY_TIME = 1;
    public static final int CONNECT_FAIL = 2;
    public static final int DEFAULT = MANUAL;
    public static final int WAKE_BEFORE_CONNECT = EVERY_TIME;
    public static final int WAKE_ON_RETRY = CONNECT_FAIL;

    private ServerState()
    {
    }
}
