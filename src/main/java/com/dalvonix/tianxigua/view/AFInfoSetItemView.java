/*
 * Settings row showing a title, an optional icon and, for an AFInfoSetItem, an info text. It
 * inflates its own layout and fills itself with it. Taps go to the item's listener, when present,
 * along with the item's id.
 */
package com.dalvonix.tianxigua.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvonix.tianxigua.R;
import com.dalvonix.tianxigua.data.AFInfoSetItem;
import com.torrilin.setting.AFSetItem;

public class AFInfoSetItemView extends AFSetItemView {

	public AFInfoSetItemView(Context context, final AFSetItem data) {
		super(context, data);		
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.set_info_item, null);
        
        TextView title = (TextView) layout.findViewById(R.id.set_title);
    	title.setText(data.getTitle());        //大标题
        
    	ImageView icon = (ImageView) layout.findViewById(R.id.set_icon);
        // An icon id of 0 hides the icon view.
        if(data.getIcon() != 0)
        	icon.setImageResource(data.getIcon());		//图标
        else
        	icon.setVisibility(GONE);
        
        // Other item types leave the info text as the layout defines it.
        if(data instanceof AFInfoSetItem)
        {
        	AFInfoSetItem infoData = (AFInfoSetItem) data;
        	TextView info = (TextView) layout.findViewById(R.id.set_info);
        	info.setText(infoData.getInfo());
        }
        
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
        this.addView(layout, params);
        
        // The click listener goes on the row itself, so any tap inside it counts.
        this.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {			
				// Without a listener the tap is ignored.
				if(data.getListener() != null)
		        	data.getListener().onSetItemClick(AFInfoSetItemView.this, data.getId());
			}
		});
	}
}
