package incendo.vectir.network;

import incendo.vectir.network.model.DeviceInfo;

/**
 * Receives each DeviceInfo found, plus int progress updates along the way.
 */
public abstract interface ServerListener
{
	public abstract void onServerFound(DeviceInfo server);

	public abstract void onProgress(int serverType);
}
