/*
 * Stores bitmaps through ImageStore and sets a bitmap as the device wallpaper. saveImage encodes
 * the bitmap to JPEG, stores the bytes, and passes the returned content Uri to uri2Path. uri2Path
 * turns that Uri into a file path by querying the media DATA column, and uses the Uri's own path
 * when the query returns no cursor.
 */
package com.dalvonix.forum.tools;

import android.app.WallpaperManager;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.torrilin.tools.AFLog;
import com.torrilin.tools.ImageStore;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ImageHelper {
	public static String saveImage(Context context, Bitmap bitmap,
			String fileName) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Quality 100 keeps JPEG loss as low as the encoder allows, and the whole encoded image is
		// held in memory before it is stored.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		byte[] bytes = baos.toByteArray();
		Uri uri = ImageStore.saveImage(context, bytes, fileName);
		return (uri == null) ? null : uri2Path(context, uri);
	}

	public static boolean setAsWallpaper(Context context, Bitmap bitmap) {
		boolean result = false;
		if (bitmap != null)
			try {
				WallpaperManager manager = WallpaperManager
						.getInstance(context);
				AFLog.d("wallpaper:"
						+ manager.getDesiredMinimumWidth()
						+ ":"
						+ manager.getDesiredMinimumHeight());
				manager.setBitmap(bitmap);
				// The bitmap is recycled only after setBitmap succeeds, so a caller must not draw
				// it again once this returns true; on an IOException it is left intact.
				bitmap.recycle();
				System.gc();
				result = true;
			} catch (IOException e) {
				AFLog.e("set wallpaper failed: " + e.getMessage());
			}
		return result;
	}

	public static String uri2Path(Context context, Uri uri) {
		String path = null;
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(uri, projection,
				null, null, null);
		if (cursor != null) {
			int actual_image_column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			// Only the first row's DATA value is read.
			cursor.moveToFirst();
			path = cursor.getString(actual_image_column_index);
			cursor.close();
		} else {
			path = uri.getPath();
		}
		return path;
	}
}
