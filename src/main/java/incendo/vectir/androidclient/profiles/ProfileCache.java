/*
 * Persists profile data in two app-private files and keeps a byte-bounded cache of credentials. A
 * serialized ProfileData details list records every known profile, and each profile's entries hold
 * the install IDs that list it. The sync and removal methods drop a profile only when its last
 * install ID goes. ProfileCredentials are written one file per host and user, and a serialized
 * cache table orders those file names from least to most recently used. Each write or removal of a
 * cache file commits the running byte total and entry count to default SharedPreferences, so those
 * figures follow the files.
 */
package incendo.vectir.androidclient.profiles;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;

import incendo.vectir.androidclient.R;
import incendo.vectir.androidclient.profiles.controls.ProfileMenuParser;
import incendo.vectir.androidclient.settings.SerializationUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public final class ProfileCache implements ProfileRepository {
	private Context context;
	private SharedPreferences prefs;
	private SerializationUtils settings;
	private static final String VECTIR_PROFILE_CACHE_TABLE = "VectirProfileCacheTable.xml";
	private static final String VECTIR_PROFILE_DETAILS_LIST = "VectirProfileDetailsList";
	private static final String VECTIR_PROFILE_DETAILS = "vectir_profile_details";
	
	/**
	 * Also deletes any file found under the details name at construction.
	 */
	public ProfileCache(Context ctx) {
		context = ctx;
		prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		settings = new SerializationUtils();
		if (SerializationUtils.fileExists(VECTIR_PROFILE_DETAILS, context))
			context.deleteFile(VECTIR_PROFILE_DETAILS);
	}
	
	/**
	 * Yields null when the file is absent, unreadable, fails to deserialize or holds another type.
	 */
	private ProfileCredentials readProfile(String key) {
		if (SerializationUtils.fileExists(key, context)) {
			final byte[] rawData = SerializationUtils.readFile(key, context);
			if (rawData != null) {
				final Object obj = SerializationUtils.deserialize(rawData);
				if (obj != null) {
					try {
						return (ProfileCredentials) obj;
					}
					catch (ClassCastException ex) {
						/* ignore; broken object */
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Reads a flat list of strings in groups of eight fields with localStrings, or four without. A
	 * record is built when index i closes a group, so with eight-field groups i=7 reads items 0 to
	 * 7, and a trailing partial group, such as items 8 and 9 of ten, is dropped.
	 */
	public static ArrayList parseProfiles(ArrayList rawProps, boolean localStrings, UUID installID) {
		ArrayList output = new ArrayList();
		for (int i = 0; i < rawProps.size(); i++) {
			if (localStrings && (i + 1) % 8 == 0) {
				ProfileData prof = new ProfileData();
				prof.title = (String) rawProps.get(i - 7);
				prof.artist = (String) rawProps.get(i - 6);
				// The match is case-insensitive here but case-sensitive in the four-field branch;
				// any value other than standard gives FOLDER.
				prof.position = ((String) rawProps.get(i - 5)).toLowerCase().equals("standard") ? ProfileKind.FILE : ProfileKind.FOLDER;
				prof.selected = ((String) rawProps.get(i - 4)).toLowerCase().equals("landscape");
				prof.key = (String) rawProps.get(i - 3);
				prof.path = (String) rawProps.get(i - 2);
				prof.album = (String) rawProps.get(i - 1);
				prof.genre = (String) rawProps.get(i);
				// Only eight-field records are tagged with the install ID; four-field ones keep
				// whatever entries the constructor sets.
				prof.entries.add(installID.toString());
				output.add(prof);
			}
			else if (!localStrings && (i + 1) % 4 == 0) {
				ProfileData prof = new ProfileData((String) rawProps.get(i - 3), (String) rawProps.get(i - 2));
				prof.position = ((String) rawProps.get(i - 1)).equals("standard") ? ProfileKind.FILE : ProfileKind.FOLDER;
				prof.selected = ((String) rawProps.get(i)).equals("landscape");
				output.add(prof);
			}
		}
		return output;
	}
	
	/**
	 * Both counters are written with commit, which persists before returning.
	 */
	private void saveProfileCount(int count) {
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putInt("pref_cached_profiles", count);
		edit.commit();
	}
	
	private void saveCacheUsage(long max) {
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putLong("pref_cache_usage", max);
		edit.commit();
	}
	
	/**
	 * Each ProfileData maps to its cache file through key and artist. The file's size is read
	 * before deletion, so the stored usage drops by exactly that many bytes; table entries with no
	 * file on disk are still removed.
	 */
	private void removeProfiles(List keys) {
		final List cache = this.loadCacheTable();
		long max = getCacheUsage();
		for (Object obj : keys) {
			final ProfileData prof = (ProfileData) obj;
			final String key = cacheFileName(prof.key, prof.artist);
			if (SerializationUtils.fileExists(key, context)) {
				final byte[] data = SerializationUtils.readFile(key, context);
				if (data != null) {
					max -= data.length;
				}
				context.deleteFile(key);
			}
			final int idx = cache.indexOf(key);
			if (idx >= 0) {
				cache.remove(idx);
			}
		}
		saveCacheUsage(max);
		saveProfileCount(cache.size());
		saveCacheTable(cache);
	}
	
	/**
	 * Returns false on any failure; an IOException during the write leaves the table and counters
	 * untouched.
	 */
	private boolean writeProfile(ProfileCredentials prof, String cacheKey) {
		try {
			final List cache = this.loadCacheTable();
			long cacheUsage = getCacheUsage();
			// write new file and update cache
			try {
				// Mode 0 is Context.MODE_PRIVATE, which replaces any existing file of that name.
				FileOutputStream output = context.openFileOutput(cacheKey, 0);
				try {
					byte[] rawData = SerializationUtils.serialize(prof);
					output.write(rawData);
					cacheUsage += rawData.length;
				}
				finally {
					output.close();
				}
			}
			catch (IOException ex) {
				return false;
			}
			
			// update cache usage
			cache.add(cacheKey);
			// Evicts at most one entry per write, the least recently used at index 0; if the table
			// was empty before, that entry is the file just written. Usage can stay above the
			// limit when one eviction does not free enough.
			if (cacheUsage > getMaxCacheBytes()) {
				String trimKey = null;
				if (cache.size() > 0)
					trimKey = (String) cache.get(0);
				if (trimKey != null) {
					if (SerializationUtils.fileExists(trimKey, context)) {
						final byte[] data = SerializationUtils.readFile(trimKey, context);
						if (data != null)
							cacheUsage -= data.length;
						context.deleteFile(trimKey);
					}
					cache.remove(0);
				}
			}
			
			this.saveCacheTable(cache);
			this.saveProfileCount(cache.size());
			saveCacheUsage(cacheUsage);
		}
		catch (Exception ex) {
			return false;
		}
		return true;
	}
	
	private static String cacheFileName(String host, String user) {
		return (host + user + ".bin").replaceAll("[^a-zA-Z0-9.-]", "_");
	}
	
	private void saveCacheTable(List cache) {
		try {
			FileOutputStream output = context.openFileOutput(VECTIR_PROFILE_CACHE_TABLE, 0);
			try {
				output.write(SerializationUtils.serialize(cache));
			}
			finally {
				output.close();
			}
		}
		catch (IOException ex) { /* ignore */ }
	}
	
	private long getMaxCacheBytes() {
		// The preference is multiplied by 10 MiB: the default .3 gives (long) 3.0000001 × 1048576
		// = 3145728 bytes, and 0 turns caching off in saveProfile.
		return (long) (prefs.getFloat("pref_max_cache_memory", .3f) * 10.0 * 1024.0 * 1024.0); 
	}
	
	private long getCacheUsage() {
		return prefs.getLong("pref_cache_usage", 0);
	}
	
	private void saveDetailsList(ArrayList detailsList) {
		try {
			FileOutputStream output = context.openFileOutput(VECTIR_PROFILE_DETAILS_LIST, 0);
			try {
				output.write(SerializationUtils.serialize(detailsList));
			}
			finally {
				output.close();
			}
		}
		catch (IOException ex) { /* ignore */ }
	}
	
	/**
	 * Returns a fresh empty list when the table is missing or unreadable, so callers can add to it
	 * and save it back.
	 */
	private List loadCacheTable() {
		final List output = new ArrayList();
		if (SerializationUtils.fileExists(VECTIR_PROFILE_CACHE_TABLE, context)) {
			final byte[] rawData = SerializationUtils.readFile(VECTIR_PROFILE_CACHE_TABLE, context);
			if (rawData != null) {
				final Object obj = SerializationUtils.deserialize(rawData);
				if (obj != null) {
					try {
						return (List) obj;
					}
					catch (ClassCastException ex) {
						/* ignore; broken object */
					}
				}
			}
		}
		return output;
	}
	
	/**
	 * Same fallback as loadCacheTable: an empty list when the file is missing, unreadable or not
	 * an ArrayList.
	 */
	private ArrayList loadDetailsList() {
		ArrayList output = new ArrayList();
		if (SerializationUtils.fileExists(VECTIR_PROFILE_DETAILS_LIST, context)) {
			byte[] rawData = SerializationUtils.readFile(VECTIR_PROFILE_DETAILS_LIST, context);
			if (rawData != null) {
				Object obj = SerializationUtils.deserialize(rawData);
				if (obj != null) {
					try {
						output = (ArrayList) obj;
					}
					catch (ClassCastException ex) {
						/* ignore; broken object */
					}
				}
			}
		}
		return output;
	}
	
	/**
	 * Looks only at profiles whose entries contain this install ID and returns the first in sorted
	 * order with the given key, or null.
	 */
	public final ProfileData findProfile(UUID installID, String key) {
		for (Object obj : getProfiles(installID, false, true)) {
			final ProfileData prof = (ProfileData) obj;
			if (prof.key.equals(key)) {
				return prof;
			}
		}
		return null;
	}
	
	/**
	 * A hit is moved to the end of the cache table, so the eviction in writeProfile takes the
	 * entry read least recently; the table is rewritten only when it holds more than one entry.
	 */
	@Override
	public final ProfileCredentials findProfile(String host, String user) {
		final String key = cacheFileName(host, user);
		final ProfileCredentials prof = readProfile(key);
		if (prof != null) {
			// update cache list order
			final List cache = loadCacheTable();
			if (cache.size() > 1 && cache.contains(key)) {
				cache.remove(cache.indexOf(key));
				cache.add(key);
				saveCacheTable(cache);
			}
		}
		return prof;
	}
	
	/**
	 * Keeps the items not already stored with the same key and artist. For each item, dup is
	 * reassigned only by stored entries whose key matches, so the last such entry decides.
	 */
	public final ArrayList excludeStored(ArrayList items) {
		final ArrayList output = new ArrayList();
		final ArrayList existing = loadDetailsList();
		for (Object obj : items) {
			boolean dup = false;
			final ProfileData prof = (ProfileData) obj;
			for (Object eobj : existing) {
				final ProfileData existingProfile = (ProfileData) eobj;
				dup = existingProfile.key != null && existingProfile.key.equals(prof.key) ? existingProfile.artist.equals(prof.artist) : dup;
			}
			if (!dup) {
				output.add(prof);
			}
		}
		return output;
	}
	
	/**
	 * With fetchOrphans true, only profiles listing this install ID are returned, sorted by
	 * ProfileOrderComparator; with false, every stored profile is returned in stored order. Covers
	 * set here are not saved back.
	 */
	public final ArrayList getProfiles(UUID installID, boolean decodeImages, boolean fetchOrphans) {
		final ArrayList allProfiles = loadDetailsList();
		final ArrayList output = new ArrayList();
		final String id = installID.toString();
		for (Object obj : allProfiles) {
			final ProfileData prof = (ProfileData) obj;
			boolean add = true;
			if (fetchOrphans) {
				add = prof.entries.contains(id);
			}
			if (add) {
				output.add(prof);
				if (decodeImages) {
					// Falls back to the bundled drawable when coverData does not decode; if that
					// also yields null, cover keeps its prior value.
					Bitmap thumb = ProfileMenuParser.decodeBitmap(prof.coverData);
					if (thumb == null)
						thumb = BitmapFactory.decodeResource(context.getResources(), R.drawable.remote_128);
					if (thumb != null)
						prof.cover = thumb;
				}
			}
		}
		if (fetchOrphans)
			Collections.sort(output, new ProfileOrderComparator());
		return output;
	}
	
	/**
	 * The table is read before its own file is deleted, so every cache file it lists is removed
	 * first.
	 */
	public final void clearAll() {
		context.deleteFile(VECTIR_PROFILE_DETAILS_LIST);
		for (Object obj : loadCacheTable()) {
			final String key = (String) obj;
			if (SerializationUtils.fileExists(key, context)) {
				context.deleteFile(key);
			}
		}
		context.deleteFile(VECTIR_PROFILE_CACHE_TABLE);
		saveCacheUsage(0);
		saveProfileCount(0);
	}
	
	@Override
	public final void saveProfile(ProfileCredentials prof) {
		// Skips when the limit is 0. A key already in the table is not rewritten, so its cached
		// file keeps the older credentials.
		if (getMaxCacheBytes() != 0) {
			final String key = cacheFileName(prof.host, prof.user);
			// don't save if already exists
			if (!loadCacheTable().contains(key)) {
				writeProfile(prof, key);
			}
		}
	}
	
	/**
	 * Matches by key and artist when both are given, otherwise by title; every match gets the
	 * data, then the whole list is saved.
	 */
	public final void setProfileImage(String title, byte[] data, String key, String artist) {
		final ArrayList details = loadDetailsList();
		if (key != null && artist != null) {
			for (Object obj : details) {
				final ProfileData prof = (ProfileData) obj;
				if (prof.key.equals(key) && prof.artist.equals(artist)) {
					prof.coverData = data;
				}
			}
		}
		else {
			for (Object obj : details) {
				final ProfileData prof = (ProfileData) obj;
				if (prof.title.equals(title)) {
					prof.coverData = data;
				}
			}
		}

		saveDetailsList(details);
	}
	
	/**
	 * Treats detailsList as the full set of profiles for this install ID, matched to stored ones
	 * by key and artist.
	 */
	public final void syncProfiles(ArrayList detailsList, UUID installID) {
		final ArrayList stored = loadDetailsList();
		final String id = installID.toString();
		final ArrayList remove = new ArrayList();
		for (Object sobj : stored) {
			final ProfileData prof = (ProfileData) sobj;
			boolean found = false;
			for (Object mobj : detailsList) {
				final ProfileData listed = (ProfileData) mobj;
				if (prof.key.equals(listed.key) && prof.artist.equals(listed.artist)) {
					found = true;
					if (!prof.entries.contains(id)) {
						prof.entries.add(id);
					}
				}
			}
			// A profile this install no longer lists is removed outright when the ID is its only
			// entry, and otherwise just loses the ID.
			if (!found && prof.entries.contains(id) && prof.entries.size() <= 1)
				remove.add(prof);
			if (!found && prof.entries.contains(id) && prof.entries.size() > 1) {
				final int idx = prof.entries.indexOf(id);
				if (idx >= 0)
					prof.entries.remove(idx);
			}
		}
		if (remove.size() > 0) {
			stored.removeAll(remove);
			// delete the cached files of profiles no longer listed
			removeProfiles(remove);
		}
		for (Object mobj : detailsList) {
			final ProfileData prof = (ProfileData) mobj;
			boolean found = false;
			for (Object sobj : stored) {
				final ProfileData storedProf = (ProfileData) sobj;
				if (prof.key.equals(storedProf.key) && prof.artist.equals(storedProf.artist)) {
					found = true;
					// count becomes the item's position in detailsList, the index of the first
					// equal item.
					storedProf.count = detailsList.indexOf(prof);
					// update other properties if already in list
					storedProf.title = prof.title;
					storedProf.album = prof.album;
					storedProf.genre = prof.genre;
					storedProf.path = prof.path;
				}
			}
			// New profiles are appended as given, without adding the install ID. getProfiles with
			// fetchOrphans true returns them only if their entries already hold it, as
			// parseProfiles ensures for eight-field records.
			if (!found) {
				prof.count = detailsList.indexOf(prof);
				stored.add(prof);
			}
		}
		saveDetailsList(stored);
	}
	
	/**
	 * Applies the same membership rule as syncProfiles to every profile of this install: a sole
	 * entry means the profile and its cache file are removed, otherwise only the ID is dropped.
	 */
	public final void removeProfilesFor(UUID installID) {
		final ArrayList details = loadDetailsList();
		final ArrayList remove = new ArrayList();
		final String id = installID.toString();
		for (Object obj : details) {
			final ProfileData prof = (ProfileData) obj;
			if (prof.entries.contains(id)) {
				if (prof.entries.size() == 1)
					remove.add(prof);
				else if (prof.entries.size() > 1) {
					final int idx = prof.entries.indexOf(id);
					if (idx >= 0)
						prof.entries.remove(idx);
				}
			}
		}
		for (Object obj : remove) {
			final int idx = details.indexOf(obj);
			if (idx >= 0)
				details.remove(idx);
		}
		saveDetailsList(details);
		removeProfiles(remove);
	}
	
	/**
	 * True when any of this install's profiles has the key; the loop does not stop at the first
	 * match.
	 */
	public final boolean hasProfile(String key, UUID installID) {
		boolean found = false;
		for (Object obj : getProfiles(installID, false, true)) {
			final ProfileData prof = (ProfileData) obj;
			found = prof.key.equals(key) || found;
		}
		return found;
	}
	
	/**
	 * Returns items whose title is not stored, plus items whose stored title has a different
	 * artist value. Such an item is added once for each stored entry with its title and a
	 * differing artist.
	 */
	public final ArrayList getChangedProfiles(ArrayList allItems) {
		final ArrayList items = new ArrayList();
		final ArrayList detailsList = loadDetailsList();
		for (Object aobj : allItems) {
			final ProfileData prof = (ProfileData) aobj;
			boolean add = false;
			for (Object dobj : detailsList) {
				final ProfileData existing = (ProfileData) dobj;
				if (existing.title.equals(prof.title)) {
					// already stored: report it only if its artist value differs
					add = true;
					if (!existing.artist.equals(prof.artist))
						items.add(prof);
				}
			}
			// not stored yet
			if (!add) {
				items.add(prof);
			}
		}
		return items;
	}
	
	/**
	 * Overwrites every stored profile's artist with the current local time in the pattern
	 * yyyy/MM/dd HH:mm:ss, or with an empty string if formatting throws.
	 */
	public final void updateTimestamps() {
		final ArrayList details = loadDetailsList();
		for (Object obj : details) {
			final ProfileData prof = (ProfileData) obj;
			try {
				prof.artist = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
			}
			catch (Exception ex) {
				prof.artist = "";
			}
		}
		saveDetailsList(details);
	}
	
	/**
	 * Makes the stored list mirror allItems by title. Stored entries with no matching title are
	 * dropped, new titles are appended, and the result is saved in allItems order.
	 */
	public final void replaceProfiles(ArrayList allItems) {
		final ArrayList all = loadDetailsList();
		final ArrayList removeList = new ArrayList();
		for (Object obj : all) {
			final ProfileData prof = (ProfileData) obj;
			boolean keep = false;
			// get all that remain
			for (Object aobj : allItems) {
				final ProfileData remaining = (ProfileData) aobj;
				keep = prof.title.equals(remaining.title) || keep;
			}
			if (!keep) {
				removeList.add(prof);
			}
		}
		all.removeAll(removeList);
		final ArrayList addList = new ArrayList();
		for (Object obj : allItems) {
			final ProfileData prof = (ProfileData) obj;
			boolean add = true;
			for (Object bobj : all) {
				final ProfileData browse = (ProfileData) bobj;
				add = browse.title.equals(prof.title) ? false : add;
			}
			if (add) {
				addList.add(prof);
			}
		}
		all.addAll(addList);
		// replace old entries with order / timestamps ripped out of new items
		ArrayList actuals = new ArrayList();
		for (Object allObj : allItems) {
			final ProfileData prof = (ProfileData) allObj;
			for (Object aobj : all) {
				final ProfileData actual = (ProfileData) aobj;
				if (actual.title.equals(prof.title)) {
					actuals.add(actual);
				}
			}
		}
		// Pairs actuals with allItems by index, which lines up only when each title in allItems
		// matches exactly one stored entry. Artist, position and selected come from the new items,
		// while other fields keep their stored values.
		for (int i = 0; i < actuals.size(); i++) {
			ProfileData actual = (ProfileData) actuals.get(i);
			ProfileData dummy = (ProfileData) allItems.get(i);
			actual.artist = dummy.artist;
			actual.position = dummy.position;
			actual.selected = dummy.selected;
		}
		saveDetailsList(actuals);
	}
}
