/*
 * Keeps the known servers and the string settings in two app-private files, vectir_servers and
 * vectir_settings, each holding one Java-serialized ArrayList of DeviceInfo or of StringPair. Each
 * change loads the whole list, edits it in memory and rewrites the whole file through serialize.
 * Each read of these files runs fileExists, a full read, deserialize and a cast. I/O and format
 * errors are caught and dropped, so a missing or unreadable file reads as an empty list or a null
 * setting, and a failed write gives no sign.
 */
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

public final class SettingsStorage
{
	// Returns the flagged server, or the only stored server when none is flagged.
	public static DeviceInfo getActiveServer(Context context)
	{
		ArrayList servers = SettingsStorage.loadServers(context);
		Iterator iterator = servers.iterator();
		// Each pass either skips an unlocked server or ends the method, so the first locked server
		// in list order wins.
		while (true)
		{
			DeviceInfo server;
			if (iterator.hasNext())
			{
				server = (DeviceInfo)iterator.next();
				if (!server.locked) {
					continue;
				}
			} else {
				server = null;
			}
			// Example: [A unlocked] gives A; [A, B] both unlocked gives null; an empty or missing
			// file gives null.
			if ((server == null) && (servers.size() == 1)) {
				server = (DeviceInfo)servers.get(0);
			}
			return server;
		}
	}

	/**
	 * Linear scan returning the first server whose deviceUuid equals uuid, or null; both callers
	 * pass a freshly loaded list.
	 */
	private static DeviceInfo findServer(UUID uuid, ArrayList servers)
	{
		Iterator iterator = servers.iterator();
		DeviceInfo server;
		while (iterator.hasNext())
		{
			server = (DeviceInfo)iterator.next();
			if (server.deviceUuid.equals(uuid)) {
				return server;
			}
		}
		return null;
	}

	/**
	 * Any IOException or ClassNotFoundException yields null, and so does an empty array, since
	 * ObjectInputStream cannot read its stream header from zero bytes.
	 */
	public static Object deserialize(byte[] data)
	{
		Object result = null;
		try
		{
			ObjectInputStream input = new ObjectInputStream(new ByteArrayInputStream(data));
			Object object = input.readObject();
			input.close();
			result = object;
		}
		catch (ClassNotFoundException e)
		{
		}
		catch (IOException e)
		{
		}
		return result;
	}

	/**
	 * Copies the raw resource one byte at a time and decodes it as UTF-8, falling back to the
	 * platform default charset; on a read error the trace is printed and the bytes read so far are
	 * still returned as text.
	 */
	public static String readRawResource(int id, Resources resources)
	{
		InputStream input = resources.openRawResource(id);
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		try
		{
			for (int i = input.read(); i != -1; i = input.read()) {
				output.write(i);
			}
			input.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		String text;
		try
		{
			text = output.toString("UTF-8");
		}
		catch (Exception e)
		{
			text = output.toString();
		}
		return text;
	}

	/**
	 * Repeats loadSettings' read inline; null results when the file is missing, unreadable or not
	 * a list, or when the key is absent.
	 */
	public static String getSetting(String key, Context context)
	{
		ArrayList settings = null;
		String value = null;
		if (fileExists("vectir_settings", context))
		{
			byte[] data = new byte[0];
			try
			{
				FileInputStream input = context.openFileInput("vectir_settings");
				// As in loadServers, the whole file is read at once.
				data = new byte[input.available()];
				input.read(data);
				input.close();
			}
			catch (IOException e)
			{
			}
			Object object = deserialize(data);
			if (object != null) {
				try
				{
					settings = (ArrayList)object;
				}
				catch (ClassCastException e)
				{
					settings = null;
				}
			}
		}
		if (settings != null) {
			// The loop does not stop at a match, so with duplicate keys the last pair wins.
			for (int i = 0; i < settings.size(); i++) {
				if (((StringPair)settings.get(i)).key.equals(key)) {
					value = ((StringPair)settings.get(i)).value;
				}
			}
		}
		return value;
	}

	/**
	 * Replaces the entry with the same deviceUuid, or appends a new one, then rewrites the whole
	 * servers file.
	 */
	public static void saveServer(DeviceInfo server, Context context)
	{
		ArrayList servers = loadServers(context);
		int i = -1;
		for (int j = 0; j < servers.size(); j++) {
			if (((DeviceInfo)servers.get(j)).deviceUuid.equals(server.deviceUuid)) {
				i = j;
			}
		}
		if (i >= 0) {
			servers.set(i, server);
		} else {
			servers.add(server);
		}
		// Only one server stays flagged at a time.
		if (server.locked) {
			// Example: stored [A locked, B], saving B with locked set clears A, so the file holds
			// [A unlocked, B locked]; saving B unlocked leaves A locked.
			for (int k = 0; k < servers.size(); k++) {
				if (!((DeviceInfo)servers.get(k)).deviceUuid.equals(server.deviceUuid)) {
					((DeviceInfo)servers.get(k)).locked = false;
				}
			}
		}
		try
		{
			FileOutputStream output = context.openFileOutput("vectir_servers", Context.MODE_PRIVATE);
			output.write(serialize(servers));
			output.close();
			return;
		}
		catch (IOException e)
		{
		}
	}

	/**
	 * Updates the value in place when the key exists, otherwise appends a StringPair; a null value
	 * is stored as is and getSetting then returns it as if the key were missing.
	 */
	public static void putSetting(String key, String value, Context context)
	{
		ArrayList settings = loadSettings(context);
		StringPair pair = null;
		for (int i = 0; i < settings.size(); i++) {
			if (((StringPair)settings.get(i)).key.equals(key)) {
				pair = (StringPair)settings.get(i);
			}
		}
		if (pair != null) {
			pair.value = value;
		} else {
			settings.add(new StringPair(key, value));
		}
		try
		{
			FileOutputStream output = context.openFileOutput("vectir_settings", Context.MODE_PRIVATE);
			output.write(serialize(settings));
			output.close();
			return;
		}
		catch (IOException e)
		{
		}
	}

	/**
	 * An unknown uuid changes nothing, and the file is not rewritten.
	 */
	public static void removeServer(UUID uuid, Context context)
	{
		ArrayList servers = loadServers(context);
		DeviceInfo server = findServer(uuid, servers);
		if (server != null)
		{
			servers.remove(server);
			try
			{
				FileOutputStream output = context.openFileOutput("vectir_servers", Context.MODE_PRIVATE);
				output.write(serialize(servers));
				output.close();
				return;
			}
			catch (IOException e)
			{
				return;
			}
		}
	}

	/**
	 * Returns the Java-serialized bytes, or null when writing throws, as NotSerializableException
	 * does for an object that is not Serializable.
	 */
	public static byte[] serialize(Object object)
	{
		byte[] result = null;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try
		{
			ObjectOutput output = new ObjectOutputStream(bytes);
			output.writeObject(object);
			output.close();
			result = bytes.toByteArray();
		}
		catch (IOException e)
		{
		}
		return result;
	}

	/**
	 * Each call reloads the whole file, so the returned object is a fresh copy, and changes to it
	 * persist only through saveServer.
	 */
	public static DeviceInfo getServer(UUID uuid, Context context)
	{
		return SettingsStorage.findServer(uuid, loadServers(context));
	}

	/**
	 * Never returns null: a missing file, a read error, a bad stream or a non-list object all give
	 * an empty list.
	 */
	public static ArrayList loadServers(Context context)
	{
		ArrayList servers = new ArrayList();
		if (fileExists("vectir_servers", context))
		{
			byte[] data = null;
			try
			{
				FileInputStream input = context.openFileInput("vectir_servers");
				data = new byte[input.available()];
				input.read(data);
				input.close();
			}
			catch (IOException e)
			{
			}
			// data stays null when opening throws before the buffer is made, so deserialize is
			// skipped.
			if (data != null)
			{
				Object object = deserialize(data);
				if (object != null) {
					try
					{
						servers = (ArrayList)object;
					}
					catch (ClassCastException e)
					{
					}
				}
			}
		}
		return servers;
	}

	public static boolean fileExists(String name, Context context)
	{
		// Exact, case-sensitive match against the app's private file names, so callers avoid
		// openFileInput on a file that does not exist.
		String[] names = context.fileList();
		boolean found = false;
		int count = names.length;
		for (int j = 0; j < count; j++)
		{
			String fileName = names[j];
			if (fileName.equals(name))
			{
				found = true;
				break;
			}
		}
		return found;
	}

	/**
	 * Same read as getSetting, but returns a list and never null, so putSetting can always add to
	 * the result.
	 */
	private static ArrayList loadSettings(Context context)
	{
		ArrayList settings = new ArrayList();
		if (fileExists("vectir_settings", context))
		{
			byte[] data = new byte[0];
			try
			{
				FileInputStream input = context.openFileInput("vectir_settings");
				// As in loadServers, the whole file is read at once.
				data = new byte[input.available()];
				input.read(data);
				input.close();
			}
			catch (IOException e)
			{
			}
			Object object = deserialize(data);
			if (object != null) {
				try
				{
					settings = (ArrayList)object;
				}
				catch (ClassCastException e)
				{
				}
			}
		}
		return settings;
	}
}
