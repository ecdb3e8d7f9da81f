/*
 * A plain result holder: the constructor fixes the code, and each other field is written by its
 * own setter and read back by its getter, with no checks or conversions. The four server fields
 * are the exception and are written together by setServerInfo.
 */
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
	/**
	 * This is a raw Vector, so element types are not checked. setItems stores the caller's Vector
	 * itself, so later changes to it show through getItems.
	 */
	private Vector items;
	private boolean done;
	/**
	 * Both arrays are held by reference, as items is, so a caller that changes an array after
	 * setBytes or setChars changes what the getters return.
	 */
	private byte[] bytes;
	private char[] chars;

	/**
	 * code has no setter, so it cannot change after construction.
	 */
	public SessionResult(int code)
	{
		this.code = code;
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

	public final void setName(String name)
	{
		this.name = name;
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

	public final void setBytes(byte[] bytes)
	{
		this.bytes = bytes;
	}

	public final void setChars(char[] chars)
	{
		this.chars = chars;
	}

	public final String getName()
	{
		return this.name;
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

	public final Vector getItems()
	{
		return this.items;
	}

	/**
	 * Only setServerInfo writes these four fields, so each stays null on a result that never went
	 * through it.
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
		// The four fields are replaced together, so a second call overwrites all of them, even
		// with null arguments.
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
