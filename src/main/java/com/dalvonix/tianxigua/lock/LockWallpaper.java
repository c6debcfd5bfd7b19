/*
 * Wraps WallpaperManager: isEnable tells whether the device can take a wallpaper this way, and
 * setWallpaperByFile streams a file to the chosen screens.
 */
package com.dalvonix.tianxigua.lock;

import android.app.WallpaperManager;
import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Sets an image file as the lock-screen (and/or home) wallpaper through WallpaperManager, where
 * the system allows that (Android 7 and later).
 */
public class LockWallpaper {
	private Context context;

	private LockWallpaper(Context context) {
		this.context = context;
	}

	public static LockWallpaper Create(Context context) {
		return new LockWallpaper(context);
	}

	public boolean isEnable() {
		// The short-circuit keeps isSetWallpaperAllowed from being called below API 24.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && WallpaperManager.getInstance(context).isSetWallpaperAllowed();
	}

	public void setWallpaperByFile(File file, boolean lock, boolean system) throws IOException {
		// Example: lock true and system false gives FLAG_LOCK alone, so only the lock screen
		// changes; both true sets both. setStream with flags exists only from API 24, so isEnable
		// should be checked first.
		int which = (lock ? WallpaperManager.FLAG_LOCK : 0) | (system ? WallpaperManager.FLAG_SYSTEM : 0);
		InputStream in = new FileInputStream(file);
		try {
			WallpaperManager.getInstance(context).setStream(in, null, true, which);
		} finally {
			// Closed even when setStream throws.
			in.close();
		}
	}
}
