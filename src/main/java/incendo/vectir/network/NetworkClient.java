/*
 * Contract for a connection to a server. connectDevice takes a stored DeviceInfo and the
 * ConnectionInfo login details. Most other calls send one request or input event for a named
 * profile and return a boolean. Answers arrive as Reply objects on the ReplyListeners registered
 * with addListener. close ends the connection, with a flag for whether the call blocks.
 */
package incendo.vectir.network;

import incendo.vectir.network.model.DeviceInfo;

public abstract interface NetworkClient
{
	public abstract boolean isRunning();

	public abstract boolean sendMenuBack(String profile, String menu);

	public abstract boolean connectDevice(DeviceInfo server, ConnectionInfo client);

	/**
	 * startDesktop passes a width, a height, a delay and an int array of settings, while
	 * stopDesktop takes no arguments.
	 */
	public abstract boolean startDesktop(int width, int height, int delay, int[] settings);

	public abstract boolean requestDetails(String profile, boolean landscape, int width, int height);

	public abstract boolean requestMenuImages(String profile, String menu, int[] indices);

	/**
	 * Listeners added here are the ones removeListener takes away, and they receive Reply
	 * objects.
	 */
	public abstract void addListener(ReplyListener listener);

	public abstract void close(boolean blocking);

	public abstract boolean isInputBridgeAvailable();

	/**
	 * Menu requests name a menu either by a single name (requestMenuImages, runMenuItem,
	 * sendMenuBack) or by a String[] path (requestMenu, requestMenuCount, sendSearch).
	 */
	public abstract boolean requestMenuCount(String profile, String[] path);

	public abstract boolean setProfileOpen(String profile, boolean open);

	public abstract boolean requestImages(String profile, int[] ids);

	public abstract boolean stopDesktop();

	public abstract boolean runMenuItem(String profile, int command, String menu, String item);

	public abstract boolean requestMenus(String profile);

	public abstract boolean requestProfileIcon(String profile);

	public abstract boolean sendSearch(String profile, String[] path, String query);

	/**
	 * The input commands sendKey, sendButton, sendPosition and sendMouse all take the profile and
	 * an int first. Each adds further arguments on top of those.
	 */
	public abstract boolean sendKey(String profile, int key);

	public abstract boolean sendButton(String profile, int id, boolean pressed);

	public abstract boolean sendPosition(String profile, int value1, int value2, int code);

	public abstract boolean requestBackground(String profile);

	public abstract boolean sendMouse(String profile, int code, int value1, int value2, boolean useInputBridge);

	public abstract boolean requestLayout(String profile);

	public abstract boolean requestMenu(String profile, String[] path, boolean recursive);

	public abstract boolean sendText(String profile, String text);

	public abstract boolean requestStatus(String profile);

	/**
	 * Longer overload of runMenuItem that adds two ints and a boolean after the same four
	 * arguments.
	 */
	public abstract boolean runMenuItem(String profile, int command, String menu, String item, int contextMenu, int action, boolean flag);

	public abstract void removeListener(ReplyListener listener);

	/**
	 * Unlike most requests here, it takes no profile.
	 */
	public abstract boolean requestProfileList();
}
