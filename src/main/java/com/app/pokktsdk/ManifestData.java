/*
 * Reads the host app's own package through PackageManager. get returns a meta-data value by key,
 * and checkPermission tells whether the manifest requests a permission. Both treat a missing
 * package as absent, returning null or false.
 */
package com.app.pokktsdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/** Reads the host app's manifest: its meta-data and the permissions it asks for. */
class ManifestData {

	static Object get(Context context, String key) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// An app with no meta-data block gives null, the same as a missing key.
			return info.metaData == null ? null : info.metaData.get(key);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	static boolean checkPermission(Context context, String permission) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
			// This checks requested permissions, not granted ones, so a listed permission passes
			// even if the user denied it.
			if (info.requestedPermissions != null) {
				for (String requested : info.requestedPermissions) {
					if (permission.equals(requested)) {
						return true;
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return false;
	}
}
