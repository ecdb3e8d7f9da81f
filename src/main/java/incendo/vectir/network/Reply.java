/*
 * Carries one server answer to ReplyListener callbacks. The code given to the constructor
 * identifies the answer, and setters fill the optional fields it has: status, error code, count, a
 * Bitmap, text, a Vector of items, raw bytes or chars, a device, and server login details. Fields
 * never set keep Java defaults, so they read as null, 0 or false.
 */
package incendo.vectir.network;

import android.graphics.Bitmap;

import incendo.vectir.network.model.DeviceInfo;

import java.util.Vector;

public final class Reply
{
	private String message;
	private int code;
	private int errorCode;
	private int status;
	private int count;
	private DeviceInfo device;
	private boolean success;
	private Bitmap image;
	private String text;
	private Vector items;
	private boolean done;
	private byte[] bytes;
	private char[] chars;

	public Reply(int code)
	{
		this.code = code;
	}

	/**
	 * The message can only be given here, since the class has no setter for it.
	 */
	public Reply(int code, String message)
	{
		this.code = code;
		this.message = message;
	}

	public final int getCode()
	{
		return this.code;
	}

	public final void setCount(int count)
	{
		this.count = count;
	}

	public final void setImage(Bitmap image)
	{
		this.image = image;
	}

	public final void setDevice(DeviceInfo device)
	{
		this.device = device;
	}

	public final void setText(String text)
	{
		this.text = text;
	}

	public final void setItems(Vector items)
	{
		this.items = items;
	}

	public final void setDone(boolean done)
	{
		this.done = done;
	}

	/**
	 * Arrays are kept as given and not copied, so later changes by the caller show through
	 * getBytes and getChars.
	 */
	public final void setBytes(byte[] bytes)
	{
		this.bytes = bytes;
	}

	public final void setChars(char[] chars)
	{
		this.chars = chars;
	}

	public final String getMessage()
	{
		return this.message;
	}

	public final void setSuccess(boolean success)
	{
		this.success = success;
	}

	public final void setErrorCode(int errorCode)
	{
		this.errorCode = errorCode;
	}

	public final Bitmap getImage()
	{
		return this.image;
	}

	public final void setStatus(int status)
	{
		this.status = status;
	}

	public final char[] getChars()
	{
		return this.chars;
	}

	public final byte[] getBytes()
	{
		return this.bytes;
	}

	public final int getCount()
	{
		return this.count;
	}

	public final boolean isDone()
	{
		return this.done;
	}

	public final boolean isSuccess()
	{
		return this.success;
	}

	public final String getText()
	{
		return this.text;
	}

	public final int getErrorCode()
	{
		return this.errorCode;
	}

	public final int getStatus()
	{
		return this.status;
	}

	/**
	 * All four are filled together by setServerInfo and stay null until it is called.
	 */
	private String serverName;
	private String serverFeatures;
	private String licenseInfo;
	private String serverPlatform;

	/**
	 * Login details as the server words them; licence is "trial &lt;days left&gt;", "full", "free" or
	 * "lite".
	 */
	public final void setServerInfo(String name, String features, String licence, String platform)
	{
		this.serverName = name;
		this.serverFeatures = features;
		this.licenseInfo = licence;
		this.serverPlatform = platform;
	}

	public final String getServerName()
	{
		return this.serverName;
	}

	public final String getServerFeatures()
	{
		return this.serverFeatures;
	}

	public final String getLicenseInfo()
	{
		return this.licenseInfo;
	}

	public final String getServerPlatform()
	{
		return this.serverPlatform;
	}
}
