package com.dalvonix.tianxigua.lock.live;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

/**
 * The app's live wallpaper (declared with @xml/livewallpaper): draws the image LiveLauncher
 * stored, stretched over the surface.
 */
public class LiveWallpaperService extends WallpaperService {
	public static final String FILE_NAME = "live_wallpaper.jpg";

	@Override
	public Engine onCreateEngine() {
		return new ImageEngine();
	}

	class ImageEngine extends Engine {
		@Override
		public void onVisibilityChanged(boolean visible) {
			if (visible) {
				draw();
			}
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			draw();
		}

		private void draw() {
			// Read on each draw, so a newly chosen image shows without restarting the engine.
			Bitmap bitmap = BitmapFactory.decodeFile(getFileStreamPath(FILE_NAME).getPath());
			SurfaceHolder holder = getSurfaceHolder();
			Canvas canvas = holder.lockCanvas();
			if (canvas == null) {
				return;
			}
			canvas.drawColor(Color.BLACK);
			if (bitmap != null) {
				canvas.drawBitmap(bitmap, null, holder.getSurfaceFrame(), null);
			}
			holder.unlockCanvasAndPost(canvas);
		}
	}
}
