package com.torrilin.tools;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageStore {
	/**
	 * Writes the JPEG bytes into the app's gallery folder and enters the file in the media store.
	 * Answers the file's Uri, null on failure.
	 */
	public static Uri saveImage(Context context, byte[] jpegBytes, String fileName) {
		if (!fileName.endsWith(".jpg"))
			fileName = fileName + ".jpg";
		File dir = new File(FileUtils.getSDPATH() + ConfigManager.GetInstance().GetAppNameNoSpace());
		dir.mkdirs();
		File file = new File(dir, fileName);
		try {
			FileOutputStream out = new FileOutputStream(file);
			out.write(jpegBytes);
			out.close();
		} catch (IOException e) {
			AFLog.e(e.getMessage());
			return null;
		}
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DATA, file.getPath());
		values.put(MediaStore.Images.Media.TITLE, fileName);
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
		context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		return Uri.fromFile(file);
	}
}
