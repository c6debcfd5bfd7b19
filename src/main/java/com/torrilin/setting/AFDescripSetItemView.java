/*
 * Inflates the description row layout, sets its title and icon, and fills the subtitle from an
 * AFDescriptionSetItem. A click on the row reports the item id to the item's listener, if one is
 * set.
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

public class AFDescripSetItemView extends AFSetItemView {

	public AFDescripSetItemView(Context context, final AFSetItem data) {
		super(context,data);
		LayoutInflater inflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		RelativeLayout view = (RelativeLayout)inflater.inflate(R.layout.set_descript_item,null);
		TextView title = (TextView)view.findViewById(R.id.set_simple_title);
		title.setText(data.getTitle());
		ImageView iconIV= (ImageView) view.findViewById(R.id.set_icon);
		// An icon id of 0 hides the icon view.
		if(data.getIcon() != 0) {
			iconIV.setImageResource(data.getIcon());
		} else {
			iconIV.setVisibility(View.GONE);
		}
		// For other item types the subtitle keeps whatever text the layout gives it.
		if(data instanceof AFDescriptionSetItem) {
			AFDescriptionSetItem descData = (AFDescriptionSetItem)data;
			TextView desc = (TextView)view.findViewById(R.id.set_simple_sub);
			desc.setText(descData.getDescription());
		}
		addView(view,new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT ,LayoutParams.MATCH_PARENT));
		// The click listener is set on this outer view and passes it as the view argument.
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(data.getListener() != null) {
					data.getListener().onSetItemClick(AFDescripSetItemView.this, data.getId());
				}
			}
		});
	}
}
