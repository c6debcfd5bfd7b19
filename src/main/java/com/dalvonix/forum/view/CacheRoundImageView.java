/*
 * A CacheImageView whose inner image view is a RoundImageView. Each constructor stores the context
 * and then calls CreateView, which adds the round view so that it fills its parent.
 */
package com.dalvonix.forum.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.torrilin.cacheimage.CacheImageView;
import com.dalvonix.tianxigua.view.RoundImageView;

public class CacheRoundImageView extends CacheImageView
{
	
	public CacheRoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// mContext has to be set first, because CreateView builds the child view from it.
		mContext = context;
		
		CreateView();		
	}	

	@Override
	protected void CreateView()
	{
		imageView = new RoundImageView(mContext);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		addView(imageView, lp);
	}

	public CacheRoundImageView(Context context)
	{
		super(context);
		mContext = context;
		CreateView();
	}
	

	
}
