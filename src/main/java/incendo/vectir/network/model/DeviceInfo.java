/*
 * Serializable holder of one device's details as public mutable fields with no logic of its own;
 * UdpCommandClient.connect() reads host, and it reads customPort only when hasCustomPort is true.
 */
package incendo.vectir.network.model;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

public final class DeviceInfo implements Serializable {

    public UUID deviceUuid;
    public String host;
    public String model;
    public String firmware;
    public String serialNumber;
    public boolean hasCustomPort;
    public int customPort;
    public boolean active;
    public boolean connected;
    public boolean secure;
    public boolean paired;
    public Date lastSeen;
    public int version;
    public int batteryLevel;
    public int rssi;
    public boolean locked;
    public byte[] payload;

    public int channel;
    public int speed;
    public String ssid;
    public int port;

}
