package com.dalvonix.tianxigua.lock.live;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.torrilin.tools.AFLog;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Hands the image in the "wallpaper" extra to the app's live wallpaper: copies it to the app's
 * files (tmp is wiped at each start) and opens the system's live-wallpaper chooser on it.
 */
public class LiveLauncher extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			InputStream in = new FileInputStream(getIntent().getStringExtra("wallpaper"));
			OutputStream out = openFileOutput(LiveWallpaperService.FILE_NAME, MODE_PRIVATE);
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
			out.close();
			Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
			intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(this, LiveWallpaperService.class));
			startActivity(intent);
		} catch (Exception e) {
			AFLog.e("live wallpaper: " + e);
		}
		finish();
	}
}
