/*
 * Image view from the cache library whose inner image is a RoundImageView filling the whole view.
 */
package com.dalvonix.tianxigua.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.torrilin.cacheimage.CacheImageView;

public class CacheRoundImageView extends CacheImageView
{
	public CacheRoundImageView(Context context) {
		super(context);
		// CreateView reads mContext, so it must be set before that call.
		mContext = context;
		CreateView();
	}
	public CacheRoundImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
		CreateView();
	}
	
	@Override
	protected void CreateView()
	{
		// The base class's imageView field holds the round variant, so the inherited code works
		// with it.
		imageView = new RoundImageView(mContext);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
		addView(imageView,params);
	}
}
