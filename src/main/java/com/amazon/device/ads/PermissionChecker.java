package com.amazon.device.ads;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * This {@link PermissionChecker} allows checking permission of the application,
 * before accessing the phone's internal state.
 * 
 */
final class PermissionChecker {
	private static SyncLock lock = new SyncLock();

	/**
	 * Checks whether a permission is granted.
	 * 
	 * @param context
	 *            The application's {@link Context}
	 * @param androidPermission
	 *            The android permission to look for
	 * 
	 * @return {@code true} if the given permission is available, {@code false} if
	 *         not.
	 */
	private static boolean hasPermission(final Context context, final String androidPermission) {
		// checkCallingOrSelfPermission also reports granted when the caller of an incoming IPC
		// holds the permission, not only this app. A null context throws NullPointerException.
		if (context.checkCallingOrSelfPermission(androidPermission) == PackageManager.PERMISSION_GRANTED) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Checks whether the application has permission to access the internet.
	 * 
	 * @param context
	 *            The application's {@link Context}
	 * @return {@code true} if the application has permission to use the
	 *         internet, {@code false} if not.
	 */
	public static final boolean hasInternetPermission(final Context context) {
		return hasPermission(context, Manifest.permission.INTERNET);
	}

	/**
	 * Checks whether the application has permission to write to external
	 * storage.
	 * 
	 * @param context
	 *            The application's {@link Context}
	 * @return {@code true} if the application has permission to write to external
	 *         storage, {@code false} if not.
	 */
	public static final boolean hasWriteStoragePermission(final Context context) {
		return hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}
}
