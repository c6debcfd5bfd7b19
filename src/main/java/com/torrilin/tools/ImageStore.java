package com.torrilin.tools;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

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
		// The media store takes no _data from apps (Android 10 and later): its scanner enters the file.
		MediaScannerConnection.scanFile(context, new String[] { file.getPath() }, new String[] { "image/jpeg" }, null);
		return Uri.fromFile(file);
	}
}
