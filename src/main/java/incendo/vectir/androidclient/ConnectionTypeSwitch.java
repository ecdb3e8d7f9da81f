package incendo.vectir.androidclient;

import incendo.vectir.network.model.ServerType;

/**
 * Switch map over the connection type (index type - 1): 1 = Bluetooth, 2 = WiFi, 3 = mobile.
 */
final class ConnectionTypeSwitch {
    static final int[] cases = new int[Math.max(ServerType.BLUETOOTH,
            Math.max(ServerType.WIFI, ServerType.MOBILE))];

    static {
        cases[ServerType.BLUETOOTH - 1] = 1;
        cases[ServerType.WIFI - 1] = 2;
        cases[ServerType.MOBILE - 1] = 3;
    }
}
