package incendo.vectir.network;

import incendo.vectir.network.model.DeviceInfo;

/**
 * Client link to a remote device. Every action reports its outcome as a boolean instead of
 * throwing.
 */
public abstract interface NetworkClient
{
	public abstract boolean isRunning();

	public abstract boolean sendCommand(String paramString1, String paramString2);

	public abstract boolean connectDevice(DeviceInfo paramServerInfo, ConnectionInfo paramConnectionInfo);

	public abstract boolean sendPacket(int paramInt1, int paramInt2, int paramInt3, int[] paramArrayOfInt);

	public abstract boolean setOptionRange(String paramString, boolean paramBoolean, int paramInt1, int paramInt2);

	public abstract boolean sendQuery(String paramString1, String paramString2, int[] paramArrayOfInt);

	/**
	 * Listeners added here are the ones removeListener takes away, and they receive Reply
	 * objects.
	 */
	public abstract void addListener(ReplyListener listener);

	public abstract void setDebug(boolean paramBoolean);

	public abstract boolean isConnected();

	public abstract boolean sendList(String paramString, String[] paramArrayOfString);

	public abstract boolean setOption(String paramString, boolean paramBoolean);

	public abstract boolean requestValues(String paramString, int[] paramArrayOfInt);

	public abstract boolean disconnect();

	public abstract boolean authenticate(String paramString1, int paramInt, String paramString2, String paramString3);

	public abstract boolean deleteItem(String paramString);

	public abstract boolean deleteFile(String paramString);

	public abstract boolean sendListTo(String paramString1, String[] paramArrayOfString, String paramString2);

	/**
	 * The connect variants all take a String and an int first. Each adds further arguments on top
	 * of those.
	 */
	public abstract boolean connect(String paramString, int paramInt);

	public abstract boolean connectWithFlag(String paramString, int paramInt, boolean paramBoolean);

	public abstract boolean connectWithBuffer(String paramString, int paramInt1, int paramInt2, int paramInt3);

	public abstract boolean sendRaw(String paramString);

	public abstract boolean connectSecure(String paramString, int paramInt1, int paramInt2, int paramInt3, boolean paramBoolean);

	public abstract boolean hasItem(String paramString);

	public abstract boolean sendListFlagged(String paramString, String[] paramArrayOfString, boolean paramBoolean);

	public abstract boolean sendPair(String paramString1, String paramString2);

	public abstract boolean sendMessage(String paramString);

	public abstract boolean connectWithProxy(String paramString1, int paramInt1, String paramString2, String paramString3, int paramInt2, int paramInt3, boolean paramBoolean);

	public abstract void removeListener(ReplyListener listener);

	public abstract boolean isReady();
}
