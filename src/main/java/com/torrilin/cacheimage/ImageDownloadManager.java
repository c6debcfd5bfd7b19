/*
 * Runs image loads for CacheImageViews on a small thread pool. Each load method wraps its source
 * in a Loader and passes it to start, which records the pending task by key, loads off the UI
 * thread and posts the result back. The result is applied only if the view's current key still
 * matches, so a view that has moved to another image never shows a stale one. URL loads go through
 * loadImageSyn, which reads the file cache first.
 */
package com.torrilin.cacheimage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.animation.AnimationUtils;

import com.torrilin.R;
import com.torrilin.tools.AFLog;
import com.torrilin.tools.ConfigManager;
import com.torrilin.tools.FileUtils;
import com.torrilin.tools.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Loads images for CacheImageViews on worker threads and hands them over on the UI thread, only if
 * the view still asks for the same image. Downloaded images are kept in the app's cache folder
 * under the MD5 of their URL.
 */
public class ImageDownloadManager {
	private static ImageDownloadManager instance;

	/**
	 * At most three loads run at once; more wait in the pool's queue.
	 */
	private final ExecutorService mExecutor = Executors.newFixedThreadPool(3);
	/**
	 * Bound to the main looper, so view updates run on the UI thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Pending loads by key, guarded by this object's lock; starting a load with a key already
	 * present replaces the entry, so cancelLoad reaches only the latest one.
	 */
	private final Map<String, Future<?>> mTasks = new HashMap<String, Future<?>>();

	public static synchronized ImageDownloadManager GetInstance() {
		if (instance == null)
			instance = new ImageDownloadManager();
		return instance;
	}

	/**
	 * The key is the URL itself, and it matches while the view's getImageUrl still returns it.
	 */
	public void loadImage(final CacheImageView v, final String url) {
		start(v, url, new Loader() {
			public Bitmap load() {
				return loadImageSyn(url);
			}
			public String wanted() {
				return v.getImageUrl();
			}
		});
	}

	/**
	 * Reads through the content resolver; the key is the URI's string form.
	 */
	public void loadImage(final CacheImageView v, final Uri uri) {
		start(v, uri.toString(), new Loader() {
			public Bitmap load() throws IOException {
				InputStream in = v.getContext().getContentResolver().openInputStream(uri);
				Bitmap bm = BitmapFactory.decodeStream(in);
				in.close();
				return bm;
			}
			public String wanted() {
				return v.getImagUri() == null ? null : v.getImagUri().toString();
			}
		});
	}

	/**
	 * Decodes a local file with a size limit; the match is against the view's getKey, so that key
	 * must equal path for the bitmap to be shown.
	 */
	public void loadImagePath(final CacheImageView v, final String path, final long limitSize) {
		start(v, path, new Loader() {
			public Bitmap load() {
				return Picture.getBitmapFromFileLimit(path, limitSize);
			}
			public String wanted() {
				return v.getKey();
			}
		});
	}

	/**
	 * cancel(false) stops a load that has not started; one already running completes, and its
	 * result is still checked against the view. Unknown keys do nothing.
	 */
	public synchronized void cancelLoad(String key) {
		Future<?> task = mTasks.remove(key);
		if (task != null)
			task.cancel(false);
	}

	// blocking: from the cache folder if there, else downloaded and cached; null on failure
	public Bitmap loadImageSyn(String url) {
		try {
			// Example: the first call for a URL downloads, writes the bytes to the MD5-named file
			// and decodes them; later calls decode that file with no network.
			File cache = cacheFile(url);
			if (cache != null && cache.exists())
				return BitmapFactory.decodeFile(cache.getPath());
			byte[] data = download(url);
			if (data == null)
				return null;
			// With no cache folder, the image is still downloaded and decoded, just not saved.
			if (cache != null) {
				FileOutputStream out = new FileOutputStream(cache);
				out.write(data);
				out.close();
			}
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (IOException e) {
			AFLog.e(e.getMessage());
			return null;
		}
	}

	public Bitmap loadLocalImageSyn(String path) {
		return BitmapFactory.decodeFile(path);
	}

	// writes the bitmap as a JPEG file before it returns
	public boolean cacheImage(String path, Bitmap bmp) {
		return FileUtils.saveBitmap2SD(bmp, path);
	}

	private interface Loader {
		Bitmap load() throws IOException;

		// the key the view asks for now
		String wanted();
	}

	private synchronized void start(final CacheImageView v, final String key, final Loader loader) {
		mTasks.put(key, mExecutor.submit(new Runnable() {
			public void run() {
				Bitmap bm = null;
				try {
					bm = loader.load();
				} catch (IOException e) {
					AFLog.e(e.getMessage());
				}
				final Bitmap result = bm;
				mHandler.post(new Runnable() {
					public void run() {
						synchronized (ImageDownloadManager.this) {
							mTasks.remove(key);
						}
						// Null results and views that now ask for another key are skipped; the
						// task entry is removed either way.
						if (result == null || !key.equals(loader.wanted()))
							return;
						v.setImageBitmap(result);
						if (v.isAnimate())
							v.startAnimation(AnimationUtils.loadAnimation(v.getContext(), R.anim.image_show));
					}
				});
			}
		}));
	}

	private File cacheFile(String url) {
		// A null getDir turns caching off rather than failing the load.
		if (ConfigManager.GetInstance().getDir() == null)
			return null;
		File dir = new File(ConfigManager.GetInstance().GetCacheDir());
		dir.mkdirs();
		return new File(dir, StringUtils.MD5(url));
	}

	private byte[] download(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			// Any status other than 200 gives null, which loadImageSyn passes on without caching.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[8192];
			int n;
			while ((n = in.read(b)) > 0)
				buf.write(b, 0, n);
			in.close();
			return buf.toByteArray();
		} finally {
			conn.disconnect();
		}
	}
}
