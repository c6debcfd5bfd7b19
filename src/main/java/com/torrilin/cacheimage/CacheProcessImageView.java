package com.torrilin.cacheimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

/**
 * A CacheImageView that shows a progress wheel until its image is in, and hands the shown bitmap
 * out.
 */
public class CacheProcessImageView extends CacheImageView {
	private ProgressBar mProgress;
	private Bitmap mBitmap;

	public CacheProcessImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CacheProcessImageView(Context context) {
		super(context);
	}

	@Override
	protected void CreateView() {
		super.CreateView();
		mProgress = new ProgressBar(mContext);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(CENTER_IN_PARENT);
		addView(mProgress, lp);
	}

	// null (the image is being loaded) shows the wheel
	@Override
	public void setImageBitmap(Bitmap b) {
		super.setImageBitmap(b);
		mBitmap = b;
		mProgress.setVisibility(b == null ? View.VISIBLE : View.GONE);
	}

	public Bitmap getBitmap() {
		return mBitmap;
	}
}
