package incendo.vectir.network;

import android.graphics.Bitmap;

import incendo.vectir.network.model.DeviceInfo;

import java.util.Vector;

/**
 * Result handed to ReplyListener. Only code, and optionally message, are fixed at construction.
 * Every other field stays 0, false or null until its setter runs.
 */
public final class Reply
{
	/**
	 * Null unless the two-argument constructor is used.
	 */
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

	public Reply(int paramInt)
	{
		this.code = paramInt;
	}

	/**
	 * The message is stored as given, and null is allowed.
	 */
	public Reply(int paramInt, String paramString)
	{
		this.code = paramInt;
		this.message = paramString;
	}

	public final int getCode()
	{
		return this.code;
	}

	public final void setCount(int paramInt)
	{
		this.count = paramInt;
	}

	public final void setImage(Bitmap paramBitmap)
	{
		this.image = paramBitmap;
	}

	public final void setDevice(DeviceInfo paramServerInfo)
	{
		this.device = paramServerInfo;
	}

	public final void setText(String paramString)
	{
		this.text = paramString;
	}

	public final void setItems(Vector paramVector)
	{
		this.items = paramVector;
	}

	public final void setDone(boolean paramBoolean)
	{
		this.done = paramBoolean;
	}

	public final void setBytes(byte[] paramArrayOfByte)
	{
		this.bytes = paramArrayOfByte;
	}

	public final void setChars(char[] paramArrayOfChar)
	{
		this.chars = paramArrayOfChar;
	}

	public final String getMessage()
	{
		return this.message;
	}

	public final void setSuccess(boolean paramBoolean)
	{
		this.success = paramBoolean;
	}

	public final void setErrorCode(int paramInt)
	{
		this.errorCode = paramInt;
	}

	public final Bitmap getImage()
	{
		return this.image;
	}

	public final void setStatus(int paramInt)
	{
		this.status = paramInt;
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
