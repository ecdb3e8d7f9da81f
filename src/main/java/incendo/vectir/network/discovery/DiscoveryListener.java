package incendo.vectir.network.discovery;

public interface DiscoveryListener {
    public void onDeviceFound(String serialNumber, String host, String ssid, String model);
    public void onSearchFinished();
}
