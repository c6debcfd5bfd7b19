/*
 * File helpers for paths on external storage: make and empty directories, total the sizes of
 * files, and write or read a bitmap or a string as a whole file. Failures come back as false or
 * null instead of being thrown; the write helpers log them.
 */
package com.torrilin.tools;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {
	public static String getSDPATH() {
		return Environment.getExternalStorageDirectory().getPath() + File.separator;
	}

	public File createSDDir(String dir) {
		File file = new File(dir);
		file.mkdirs();
		return file;
	}

	public static boolean isFileExist(String path) {
		return new File(path).exists();
	}

	// deletes what the directory holds; the directory itself stays
	public static void delAllFile(String dir) {
		File[] files = new File(dir).listFiles();
		if (files == null)
			return;
		for (File f : files) {
			// Subdirectories are emptied first because File.delete removes a directory only when
			// it is empty.
			if (f.isDirectory())
				delAllFile(f.getPath());
			f.delete();
		}
	}

	// bytes of the files under dir last changed at or before time
	public static int getDirSize(String dir, long time) {
		if (dir == null)
			return 0;
		File[] files = new File(dir).listFiles();
		// A missing path or one that is not a directory lists as null and counts as 0.
		if (files == null)
			return 0;
		int size = 0;
		for (File f : files) {
			if (f.isDirectory())
				size += getDirSize(f.getPath(), time);
			else if (f.lastModified() <= time)
				size += f.length();
		}
		return size;
	}

	public static boolean saveBitmap2SD(Bitmap bitmap, String path) {
		try {
			FileOutputStream out = new FileOutputStream(path);
			// Always JPEG at quality 100, whatever the path's extension, so any alpha channel is
			// lost.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
			return true;
		} catch (IOException e) {
			AFLog.e(e.getMessage());
			return false;
		}
	}

	public static boolean writeString2SD(String content, String path) {
		try {
			FileOutputStream out = new FileOutputStream(path);
			// Written as UTF-8, which is what readFromSD decodes.
			out.write(content.getBytes("UTF-8"));
			out.close();
			return true;
		} catch (IOException e) {
			AFLog.e(e.getMessage());
			return false;
		}
	}

	public static String readFromSD(String path) {
		try {
			File file = new File(path);
			// The buffer is sized from the file's length up front. The loop reads until the buffer
			// is full or the stream ends, and off cuts the string short if fewer bytes arrived.
			byte[] buf = new byte[(int) file.length()];
			FileInputStream in = new FileInputStream(file);
			int off = 0, n;
			while (off < buf.length && (n = in.read(buf, off, buf.length - off)) > 0)
				off += n;
			in.close();
			return new String(buf, 0, off, "UTF-8");
		} catch (IOException e) {
			// A missing or unreadable file gives null, with nothing logged.
			return null;
		}
	}
}
