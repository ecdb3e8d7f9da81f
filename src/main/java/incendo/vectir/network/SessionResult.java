package incendo.vectir.network;

import android.graphics.Bitmap;

import java.util.Vector;

/**
 * Result handed to ResultListener. Only code is fixed at construction, and other fields stay 0,
 * false or null until set. Unlike Reply, it carries a name and exposes items.
 */
public final class SessionResult
{
	
	private int code;
	private int errorCode;
	private int status;
	private int count;
	private boolean success;
	private Bitmap image;
	private String text;
	private String name;
	private Vector items;
	private boolean done;
	private byte[] bytes;
	private char[] chars;

	public SessionResult(int paramInt)
	{
		this.code = paramInt;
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

	public final void setName(String paramString)
	{
		this.name = paramString;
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

	public final String getName()
	{
		return this.name;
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

	public final Vector getItems()
	{
		return this.items;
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
