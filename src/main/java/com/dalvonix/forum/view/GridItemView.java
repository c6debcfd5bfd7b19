/*
 * A grid cell that inflates wallpaper_grid_view, centred, at a third of the screen's width and
 * height. On update it loads a topic's first preview image, with a size suffix added to the URL,
 * and shows it with centre crop.
 */
package com.dalvonix.forum.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torrilin.cacheimage.CacheImageView;
import com.torrilin.data.AFCellView;
import com.torrilin.network.AFData;
import com.torrilin.tools.DeviceUtils;
import com.torrilin.tools.WWScreenUtils;
import com.dalvonix.forum.R;
import com.dalvonix.forum.data.TopicData;

public class GridItemView extends AFCellView {

	public GridItemView(Context context) {
		super(context);

		LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout view = (RelativeLayout) inflate.inflate(R.layout.wallpaper_grid_view, null);
		// The context is cast to Activity, so this cell has to be built with an Activity context.
		int width = DeviceUtils.GetScreenWidth((Activity) context);
		int height = DeviceUtils.GetScreenHeight((Activity) context);
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(width/3,height/3);
		param.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(view, param);
	}

	@Override
	public void update(AFData data) {
		CacheImageView image = (CacheImageView) findViewById(R.id.item_image);
        if (data instanceof TopicData) {
			TopicData imageData = ((TopicData) data);
			int screenCol = WWScreenUtils.getInstance(getContext()).getWidthByPX() / 3;
			// The requested width is a third of the screen but never under 320 px: a 720 px screen
			// gives 240, raised to 320, so the URL ends in /s320.
			int width = Math.max(screenCol, 320);
			image.setImage(imageData.getText().get(0).getPreview() + "/s" + width);
		}
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
	}
}
