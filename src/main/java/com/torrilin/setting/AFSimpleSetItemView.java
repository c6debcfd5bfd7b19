/*
 * Inflates the simple row layout with only a title and an optional icon, and forwards row clicks
 * to the item's listener with the item id. The view is added before the icon is set, which does
 * not matter here, because both the view and the icon are ready before the row is shown.
 */
package com.torrilin.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrilin.R;

public class AFSimpleSetItemView extends AFSetItemView {
	public AFSimpleSetItemView(Context context, final AFSetItem data) {
		super(context,data);
		LayoutInflater inflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		RelativeLayout view = (RelativeLayout)inflater.inflate(R.layout.set_simple_item,null);
		TextView title = (TextView)view.findViewById(R.id.set_simple_title);
		title.setText(data.getTitle());
		addView(view,new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT ,LayoutParams.MATCH_PARENT));
		ImageView iconIV = (ImageView) view.findViewById(R.id.set_icon);
		// An icon id of 0 hides the icon view so the title has the room.
		if(data.getIcon() != 0) {
			iconIV.setImageResource(data.getIcon());
		} else {
			iconIV.setVisibility(View.GONE);
		}
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener set, a click does nothing.
				if(data.getListener() != null) {
					data.getListener().onSetItemClick(AFSimpleSetItemView.this, data.getId());
				}
			}
		});
	}
}
