/*
 * Callbacks for discovery: each valid reply, then the search ending.
 */
package incendo.vectir.network.discovery;

public interface DiscoveryListener {
    public void onDeviceFound(String displayName, String host, String address, String mac);
    public void onSearchFinished();
}
