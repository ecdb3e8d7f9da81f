package incendo.vectir.androidclient.settings;

import android.content.Context;
import android.content.res.Resources;

import incendo.vectir.network.model.DeviceInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;

/**
 * Servers live in the private file "vectir_servers" and settings in "vectir_settings". Each file
 * holds one serialized ArrayList, and any change rewrites the whole file.
 */
public final class SettingsStorage
{
	// Returns the flagged server, or the only stored server when none is flagged.
	public static DeviceInfo getActiveServer(Context paramContext)
	{
		ArrayList localArrayList = SettingsStorage.loadServers(paramContext);
		Iterator localIterator = localArrayList.iterator();
		while (true)
		{
			DeviceInfo localServerInfo1;
			if (localIterator.hasNext())
			{
				localServerInfo1 = (DeviceInfo)localIterator.next();
				// Unflagged entries are skipped, and the first flagged one ends the search.
				if (!localServerInfo1.locked) {
					continue;
				}
			} else {
				localServerInfo1 = null;
			}
			// With exactly one stored server, that server counts as active even when unflagged.
			// With none, or with several and none flagged, the result is null.
			if ((localServerInfo1 == null) && (localArrayList.size() == 1)) {
				localServerInfo1 = (DeviceInfo)localArrayList.get(0);
			}
			return localServerInfo1;
		}
	}

	/**
	 * Returns the first entry whose deviceUuid equals the given UUID, or null. Every stored entry
	 * needs a non-null deviceUuid, because equals is called on it.
	 */
	private static DeviceInfo findServer(UUID paramUUID, ArrayList paramArrayList)
	{
		Iterator localIterator = paramArrayList.iterator();
		DeviceInfo localServerInfo;
		while (localIterator.hasNext())
		{
			localServerInfo = (DeviceInfo)localIterator.next();
			if (localServerInfo.deviceUuid.equals(paramUUID)) {
				return localServerInfo;
			}
		}
		return null;
	}

	/**
	 * Returns null when the bytes cannot be read or name an unknown class. Callers treat null as
	 * no stored data.
	 */
	public static Object deserialize(byte[] paramArrayOfByte)
	{
		Object localObject1 = null;
		try
		{
			Object localObject2 = new ObjectInputStream(new ByteArrayInputStream(paramArrayOfByte));
			Object localObject3 = ((ObjectInputStream)localObject2).readObject();
			((ObjectInputStream)localObject2).close();
			localObject1 = localObject3;
		}
		catch (ClassNotFoundException localClassNotFoundException)
		{
		}
		catch (IOException localIOException)
		{
		}
		return localObject1;
	}

	/**
	 * Copies the resource byte by byte and decodes it as UTF-8, falling back to the platform
	 * charset. After a read error, whatever was read so far is still returned.
	 */
	public static String readRawResource(int paramInt, Resources paramResources)
	{
		InputStream localInputStream = paramResources.openRawResource(paramInt);
		ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
		try
		{
			for (int i = localInputStream.read(); i != -1; i = localInputStream.read()) {
				localByteArrayOutputStream.write(i);
			}
			localInputStream.close();
		}
		catch (IOException localIOException)
		{
			localIOException.printStackTrace();
		}
		String str1;
		try
		{
			str1 = localByteArrayOutputStream.toString("UTF-8");
		}
		catch (Exception localException)
		{
			str1 = localByteArrayOutputStream.toString();
		}
		return str1;
	}

	/**
	 * Returns the value of the last pair whose key matches, or null if there is no such pair or
	 * the file cannot be read.
	 */
	public static String getSetting(String paramString, Context paramContext)
	{
		ArrayList localArrayList = null;
		String str1 = null;
		if (fileExists("vectir_settings", paramContext))
		{
			byte[] arrayOfByte = new byte[0];
			try
			{
				FileInputStream localFileInputStream = paramContext.openFileInput("vectir_settings");
				// As in loadServers, the whole file is read at once.
				arrayOfByte = new byte[localFileInputStream.available()];
				localFileInputStream.read(arrayOfByte);
				localFileInputStream.close();
			}
			catch (IOException localIOException3)
			{
			}
			Object localObject = deserialize(arrayOfByte);
			if (localObject != null) {
				try
				{
					ArrayList localArrayList2 = (ArrayList)localObject;
					localArrayList = localArrayList2;
				}
				catch (ClassCastException localClassCastException)
				{
					localArrayList = null;
				}
			}
		}
		if (localArrayList != null) {
			for (int i = 0; i < localArrayList.size(); i++) {
				if (((StringPair)localArrayList.get(i)).key.equals(paramString)) {
					str1 = ((StringPair)localArrayList.get(i)).value;
				}
			}
		}
		return str1;
	}

	/**
	 * Replaces the entry with the same deviceUuid, choosing the last match, or appends a new one.
	 * Then the full list is rewritten and write errors are dropped.
	 */
	public static void saveServer(DeviceInfo paramServerInfo, Context paramContext)
	{
		ArrayList localArrayList = loadServers(paramContext);
		int i = -1;
		for (int j = 0; j < localArrayList.size(); j++) {
			if (((DeviceInfo)localArrayList.get(j)).deviceUuid.equals(paramServerInfo.deviceUuid)) {
				i = j;
			}
		}
		if (i >= 0) {
			localArrayList.set(i, paramServerInfo);
		} else {
			localArrayList.add(paramServerInfo);
		}
		// Only one server stays flagged at a time.
		if (paramServerInfo.locked) {
			for (int k = 0; k < localArrayList.size(); k++) {
				if (!((DeviceInfo)localArrayList.get(k)).deviceUuid.equals(paramServerInfo.deviceUuid)) {
					((DeviceInfo)localArrayList.get(k)).locked = false;
				}
			}
		}
		try
		{
			// MODE_PRIVATE replaces the previous file contents instead of appending.
			FileOutputStream localFileOutputStream = paramContext.openFileOutput("vectir_servers", Context.MODE_PRIVATE);
			localFileOutputStream.write(serialize(localArrayList));
			localFileOutputStream.close();
			return;
		}
		catch (IOException localIOException)
		{
		}
	}

	/**
	 * Sets the value of the last pair with this key, or appends a new pair, then rewrites the
	 * settings file. Write errors are dropped.
	 */
	public static void putSetting(String paramString1, String paramString2, Context paramContext)
	{
		ArrayList localArrayList = loadSettings(paramContext);
		Object localObject = null;
		for (int i = 0; i < localArrayList.size(); i++) {
			if (((StringPair)localArrayList.get(i)).key.equals(paramString1)) {
				localObject = (StringPair)localArrayList.get(i);
			}
		}
		if (localObject != null) {
			((StringPair)localObject).value = paramString2;
		} else {
			localArrayList.add(new StringPair(paramString1, paramString2));
		}
		try
		{
			FileOutputStream localFileOutputStream = paramContext.openFileOutput("vectir_settings", Context.MODE_PRIVATE);
			localFileOutputStream.write(serialize(localArrayList));
			localFileOutputStream.close();
			return;
		}
		catch (IOException localIOException)
		{
		}
	}

	/**
	 * The file is rewritten only when a match was found, so an unknown UUID changes nothing.
	 */
	public static void removeServer(UUID paramUUID, Context paramContext)
	{
		ArrayList localArrayList = loadServers(paramContext);
		DeviceInfo localServerInfo = findServer(paramUUID, localArrayList);
		if (localServerInfo != null)
		{
			localArrayList.remove(localServerInfo);
			try
			{
				FileOutputStream localFileOutputStream = paramContext.openFileOutput("vectir_servers", Context.MODE_PRIVATE);
				localFileOutputStream.write(serialize(localArrayList));
				localFileOutputStream.close();
				return;
			}
			catch (IOException localIOException)
			{
				return;
			}
		}
	}

	/**
	 * Returns null if writing fails, including when the object graph holds something that isn't
	 * Serializable.
	 */
	public static byte[] serialize(Object paramObject)
	{
		byte[] localObject = null;
		ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
		try
		{
			ObjectOutput localObjectOutput = new ObjectOutputStream(localByteArrayOutputStream);
			localObjectOutput.writeObject(paramObject);
			localObjectOutput.close();
			// Taken after close so the bytes ObjectOutputStream still held in its buffer are
			// included.
			byte[] arrayOfByte = localByteArrayOutputStream.toByteArray();
			localObject = arrayOfByte;
		}
		catch (IOException localIOException)
		{
		}
		return localObject;
	}

	public static DeviceInfo getServer(UUID paramUUID, Context paramContext)
	{
		return SettingsStorage.findServer(paramUUID, loadServers(paramContext));
	}

	/**
	 * Returns an empty list when the file is absent, unreadable or not a list. It never returns
	 * null.
	 */
	public static ArrayList loadServers(Context paramContext)
	{
		ArrayList localArrayList = new ArrayList();
		if (fileExists("vectir_servers", paramContext))
		{
			byte[] arrayOfByte = null;
			try
			{
				FileInputStream localFileInputStream = paramContext.openFileInput("vectir_servers");
				// For a local file, available() gives the remaining byte count, so the whole file
				// is read at once.
				arrayOfByte = new byte[localFileInputStream.available()];
				localFileInputStream.read(arrayOfByte);
				localFileInputStream.close();
			}
			catch (IOException localIOException2)
			{
			}
			if (arrayOfByte != null)
			{
				Object localObject3 = deserialize(arrayOfByte);
				if (localObject3 != null) {
					try
					{
						localArrayList = (ArrayList)localObject3;
					}
					catch (ClassCastException localClassCastException2)
					{
					}
				}
			}
		}
		return localArrayList;
	}

	/**
	 * Looks only at the app's private files and needs an exact name match.
	 */
	public static boolean fileExists(String paramString, Context paramContext)
	{
		String[] arrayOfString = paramContext.fileList();
		boolean bool = false;
		int i = arrayOfString.length;
		for (int j = 0; j < i; j++)
		{
			String str = arrayOfString[j];
			if (str.equals(paramString))
			{
				bool = true;
				break;
			}
		}
		return bool;
	}

	/**
	 * Same fallbacks as loadServers: an empty list, never null.
	 */
	private static ArrayList loadSettings(Context paramContext)
	{
		ArrayList localArrayList = new ArrayList();
		if (fileExists("vectir_settings", paramContext))
		{
			byte[] arrayOfByte = new byte[0];
			try
			{
				FileInputStream localFileInputStream = paramContext.openFileInput("vectir_settings");
				// As in loadServers, the whole file is read at once.
				arrayOfByte = new byte[localFileInputStream.available()];
				localFileInputStream.read(arrayOfByte);
				localFileInputStream.close();
			}
			catch (IOException localIOException)
			{
			}
			Object localObject2 = deserialize(arrayOfByte);
			if (localObject2 != null) {
				try
				{
					localArrayList = (ArrayList)localObject2;
				}
				catch (ClassCastException localClassCastException)
				{
				}
			}
		}
		return localArrayList;
	}
}
