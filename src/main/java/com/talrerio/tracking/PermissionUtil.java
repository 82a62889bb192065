/*
 * Reports whether the caller or this process holds write-external-storage permission, by comparing
 * the check with PERMISSION_GRANTED.
 */
package com.talrerio.tracking;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

public final class PermissionUtil {
	private PermissionUtil() {
	}

	public static boolean hasStoragePermission(Context ctx) {
		return ctx.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
	}
}
