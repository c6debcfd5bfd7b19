/*
 * Inflates the info row layout, sets the title and icon, and fills the info text when the item is
 * an AFInfoSetItem. A click on the row reports the item id to the item's listener, if one is set.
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

public class AFInfoSetItemView extends AFSetItemView {

	public AFInfoSetItemView(Context context, final AFSetItem data) {
		super(context,data);
		LayoutInflater inflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		RelativeLayout view = (RelativeLayout)inflater.inflate(R.layout.set_info_item,null);
		TextView title = (TextView)view.findViewById(R.id.set_title);
		title.setText(data.getTitle());
		ImageView iconIV = (ImageView) view.findViewById(R.id.set_icon);
		// An icon id of 0 hides the icon view instead of loading a resource.
		if(data.getIcon() != 0) {
			iconIV.setImageResource(data.getIcon());
		} else {
			iconIV.setVisibility(View.GONE);
		}
		// For other item types the info text keeps whatever the layout gives it.
		if(data instanceof AFInfoSetItem) {
			AFInfoSetItem infoData = (AFInfoSetItem)data;
			TextView info = (TextView)view.findViewById(R.id.set_info);
			info.setText(infoData.getInfo());
		}
		addView(view,new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT ,LayoutParams.MATCH_PARENT));
		// Row clicks pass this outer view and the item id; with no listener the click is ignored.
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(data.getListener() != null) {
					data.getListener().onSetItemClick(AFInfoSetItemView.this, data.getId());
				}
			}
		});
	}
}
