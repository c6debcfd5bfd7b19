/*
 * A RelativeLayout holding one full-size ImageView that shows images loaded through the
 * ImageDownloadManager singleton. Each setImage or setImagePath call cancels the load tied to the
 * previous url, uri or path, stores the new source, and asks the manager to load it for this view.
 * The last bitmap shown is kept in a field so setImageBitmap can skip repeats and recycle can
 * release it. getKey reports the current source, preferring path, then url, then uri.
 */
package com.torrilin.cacheimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torrilin.tools.AFLog;

public class CacheImageView extends RelativeLayout {
	protected boolean animate;
	protected String mUrl;
	protected String mPath;
	private Uri mUri;
	protected Context mContext;
	protected ImageView imageView;
	/**
	 * The bitmap now shown through setImageBitmap, compared by reference to skip setting the same
	 * one twice; null when nothing is shown.
	 */
	private Bitmap bitmap = null;
	private ImageView.ScaleType scaleType;

	
	public CacheImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		// CreateView must run here, because every setter that touches imageView relies on it
		// existing.
		CreateView();
	}

	public CacheImageView(Context context) {
		super(context);
		mContext = context;
		CreateView();
	}

	/**
	 * The image view lets go of the bitmap before it is recycled, so a redraw does not draw it.
	 * Dropping the reference lets a later setImageBitmap with a new bitmap go through.
	 */
	public void recycle() {
		if (bitmap != null) {
			imageView.setImageBitmap(null);
			bitmap.recycle();
			bitmap = null;
		}
	}

	public boolean isAnimate() {
		return animate;
	}

	public void setAnimate(boolean animate) {
		this.animate = animate;
	}

	public void setScaleType(ImageView.ScaleType scalType) {
		scaleType = scalType;
		if (imageView != null)  {
			imageView.setScaleType(scalType) ;
		}
	}

	public synchronized void updateScaleType() {
		if (imageView != null) {
		}
	}

	public ImageView.ScaleType getScaleType() {
		return scaleType;
	}

	public void setImageBitmap(Bitmap b) {
		// A recycled bitmap is refused outright, so the image already shown stays in place.
		if (b != null && b.isRecycled()) {
			return;
		}
		// Passing null clears the view and resets the field, so the next non-null bitmap always
		// gets through; passing bitmap A twice in a row skips the second call.
		if (imageView != null && bitmap != b) {
			imageView.setImageBitmap(b);
			imageView.invalidate();
			bitmap = b;
		}
	}

	protected void CreateView() {
		imageView = new ImageView(mContext);
		LayoutParams pr = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		addView(imageView, pr);
	}

	public ImageView getImageView() {
		return imageView;
	}

	public void setImageResource(int id) {
		setBackgroundDrawable(null);
		imageView.setImageResource(id);
		// The shown bitmap is gone, so delivering it again must show it again.
		bitmap = null;
	}

	public void setImage(String url) {
		ImageDownloadManager manager = ImageDownloadManager.GetInstance();
		AFLog.d("set image url:" + url);
		// The old url load is cancelled before mUrl is overwritten, since afterwards its key would
		// be lost.
		if (mUrl != null)
			manager.cancelLoad(mUrl);
		mUrl = url;
		// The old image is cleared at once so it is not shown while the new one loads; a null url
		// only clears.
		setImageBitmap(null);
		if (mUrl != null) {
			AFLog.d("start load in cache view: " + url);
			manager.loadImage(this, url);
		}
	}
	
	/**
	 * uri must not be null, because its toString is called. Unlike the url overload, this one
	 * leaves the current bitmap showing until the new load delivers.
	 */
	public void setImage(Uri uri) {
		ImageDownloadManager manager = ImageDownloadManager.GetInstance();
		if (mUri != null) {
			manager.cancelLoad(mUri.toString());
		}
		mUri = uri;
		AFLog.d("start load in cache view: " + uri.toString());
		manager.loadImage(this, uri);
		
	}

	public void setImagePath(String path, long limitSize) {
		setImagePath(path, limitSize, true);
	}

	public void setImagePath(String path, long limitSize, boolean anim) {
		ImageDownloadManager manager = ImageDownloadManager.GetInstance();
		if (mUrl != null)
			manager.cancelLoad(mUrl);

		if (mPath != null) {
			// A repeat request for the same path returns early, without reloading and without
			// changing animate.
			if (mPath.equals(path)) {
				return;
			}
			manager.cancelLoad(mPath);
		}
		animate = anim;
		mPath = path;
		setImageBitmap(null);
		AFLog.d("start load in cache view: " + path);
		manager.loadImagePath(this, path, limitSize);

	}

	public String getImageUrl() {
		return mUrl;
	}
	
	public Uri getImagUri() {
		return mUri;
	}

	/**
	 * Gives an empty string when no source is set.
	 */
	public String getKey() {
		if (mPath != null)
			return mPath;
		if (mUrl != null)
			return mUrl;
		if (mUri != null)
			return mUri.toString();
		return "";
	}
	
	/**
	 * This bypasses the download manager and the bitmap field, so setImageBitmap does not know
	 * about this image.
	 */
	public void setImageUri(Uri uri) {
		imageView.setImageURI(uri);
	}
}
