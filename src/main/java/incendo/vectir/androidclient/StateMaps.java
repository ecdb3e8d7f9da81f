package incendo.vectir.androidclient;

import incendo.vectir.network.model.ServerType;

/**
 * Switch map over the connection type (index type - 1): 1 = Bluetooth, 2 = WiFi, 3 = mobile.
 */
final class StateMaps {
    static final int[] connectionStateMap = new int[Math.max(ServerType.BLUETOOTH,
            Math.max(ServerType.WIFI, ServerType.MOBILE))];

    static {
        connectionStateMap[ServerType.BLUETOOTH - 1] = 1;
        connectionStateMap[ServerType.WIFI - 1] = 2;
        connectionStateMap[ServerType.MOBILE - 1] = 3;
    }
}
