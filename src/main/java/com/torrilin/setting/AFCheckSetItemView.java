/*
 * Inflates the check row layout and fills in its title, icon and checkbox from the item. It then
 * reports checkbox changes to the item's listener and stores the new state back into the item.
 */
package com.torrilin.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrilin.R;

public class AFCheckSetItemView extends AFSetItemView {
	public AFCheckSetItemView(Context context, final AFSetItem data) {
		super(context,data);
		LayoutInflater inflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		RelativeLayout view = (RelativeLayout)inflater.inflate(R.layout.set_check_item,null);
		TextView title = (TextView)view.findViewById(R.id.set_check_title);
		title.setText(data.getTitle());
		ImageView iconIV= (ImageView) view.findViewById(R.id.set_icon);
		// An icon id of 0 means no icon, so the icon view is hidden and takes no space.
		if(data.getIcon() != 0) {
			iconIV.setImageResource(data.getIcon());
		} else {
			iconIV.setVisibility(View.GONE);
		}
		CheckBox toggleButton = (CheckBox)view.findViewById(R.id.set_check_button);
		// The checkbox is set only for an AFCheckSetItem; for other items it keeps the layout
		// default.
		if(data instanceof AFCheckSetItem) {
			AFCheckSetItem checkData = (AFCheckSetItem)data;
			// The checkbox is checked before the change listener is attached, so setting the
			// starting state does not fire a callback.
			toggleButton.setChecked(checkData.isState());
		}
		addView(view,new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT ,LayoutParams.MATCH_PARENT));
		toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The listener runs before the item's state is updated, so isState still returns
				// the old value inside onToggleStateChange.
				if(data.getListener() != null) {
					data.getListener().onToggleStateChange(AFCheckSetItemView.this,isChecked,data.getId());
				}
				if(data instanceof AFCheckSetItem) {
					AFCheckSetItem checkData = (AFCheckSetItem)data;
					checkData.setState(isChecked);
				}
	        }
		});
	}
}
