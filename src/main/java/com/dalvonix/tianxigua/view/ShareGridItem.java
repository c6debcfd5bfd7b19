/*
 * Square grid cell, a quarter of the screen width on each side, that shows a share target's icon
 * and title.
 */
package com.dalvonix.tianxigua.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrilin.data.AFCellView;
import com.torrilin.network.AFData;
import com.torrilin.tools.DeviceUtils;
import com.dalvonix.tianxigua.R;
import com.dalvonix.tianxigua.data.ShareItemData;

public class ShareGridItem extends AFCellView {

	public ShareGridItem(Context context) {
		super(context);
		LayoutInflater vi = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout view = (RelativeLayout) vi.inflate(
				R.layout.share_grid_view, null);
		// Width comes from the Activity's screen size, so the context must be an Activity; on a
		// 1080 px screen the cell is 270 by 270 px.
		int width = DeviceUtils.GetScreenWidth((Activity)context);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width/4, width/4);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		this.addView(view, params);
	}

	@Override
	public void update(AFData data) {
		// Data of any other type leaves the icon and title as they were.
		if (data instanceof ShareItemData) {
			ImageView logo = (ImageView) findViewById(R.id.share_item_icon);
			TextView text = (TextView) findViewById(R.id.share_item_name);
			ShareItemData itemData = (ShareItemData) data;
			logo.setImageResource(itemData.getIcon());
			text.setText(itemData.getTitle());
		}
	}

}
