/*
 * Grid cell that shows a locally stored photo, cropped to fill a box a third of the screen wide
 * and a third of the screen high.
 */
package com.dalvonix.tianxigua.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torrilin.cacheimage.CacheImageView;
import com.torrilin.data.AFCellView;
import com.torrilin.network.AFData;
import com.torrilin.tools.DeviceUtils;
import com.dalvonix.tianxigua.R;
import com.dalvonix.tianxigua.data.MakePhotoItem;

public class MakeItemView extends AFCellView {

	public MakeItemView(Context context) {
		super(context);
		LayoutInflater vi = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout view = (RelativeLayout) vi.inflate(
				R.layout.wallpaper_grid_view, null);
		// The context is cast to Activity, so this cell can only be built with an Activity
		// context.
		int width = DeviceUtils.GetScreenWidth((Activity)context);
		int height = DeviceUtils.GetScreenHeight((Activity)context);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width/3, height/3);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		this.addView(view, params);
	}

	@Override
	public void update(AFData data) {
		CacheImageView imageView = (CacheImageView) findViewById(R.id.item_image);
		if (data instanceof MakePhotoItem) {
			MakePhotoItem imageData = (MakePhotoItem) data;
			imageView.setImagePath(imageData.getPath(), 1024*1024L);
		}
		// Center-crop is applied after the image is set and on every update, even when the data is
		// not a MakePhotoItem and the image is left as it was.
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
	}
}
