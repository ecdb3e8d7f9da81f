package incendo.vectir.androidclient;

import incendo.vectir.network.model.ConnectionType2;

/**
 * Switch map over the connection type (index type - 1): 1 = Bluetooth, 2 = WiFi, 3 = mobile.
 */
final class ConnectionTypeSwitch {
    static final int[] cases = new int[Math.max(ConnectionType2.BLUETOOTH,
            Math.max(ConnectionType2.WIFI, ConnectionType2.MOBILE))];

    static {
        cases[ConnectionType2.BLUETOOTH - 1] = 1;
        cases[ConnectionType2.WIFI - 1] = 2;
        cases[ConnectionType2.MOBILE - 1] = 3;
    }
}
