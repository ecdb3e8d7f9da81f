package incendo.vectir.network;

import incendo.vectir.network.model.DeviceInfo;

/**
 * Receives each DeviceInfo found, and the end of the search on each transport (a ServerType value).
 */
public abstract interface ServerListener
{
	public abstract void onServerFound(DeviceInfo server);

	public abstract void onSearchFinished(int serverType);
}
