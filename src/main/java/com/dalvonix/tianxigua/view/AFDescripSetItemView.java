/*
 * Settings row showing a title, an optional icon and, for an AFDescriptionSetItem, a description
 * line below the title. It inflates its own layout and fills itself with it. A tap on the row goes
 * to the item's listener, if one is set, with the item's id.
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
import com.dalvonix.tianxigua.data.AFDescriptionSetItem;
import com.torrilin.setting.AFSetItem;

public class AFDescripSetItemView extends AFSetItemView {

	
	
	public AFDescripSetItemView(Context context, final AFSetItem data) {
		super(context, data);
		
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.set_descript_item, null);
        
        TextView title = (TextView) layout.findViewById(R.id.set_simple_title);
    	title.setText(data.getTitle());        //大标题
        
    	ImageView icon = (ImageView) layout.findViewById(R.id.set_icon);
        // An icon id of 0 hides the icon view.
        if(data.getIcon() != 0)
        	icon.setImageResource(data.getIcon());		//图标
        else
        	icon.setVisibility(GONE);
        
        // For other item types the subtitle keeps whatever the layout defines.
        if(data instanceof AFDescriptionSetItem)
        {
    		AFDescriptionSetItem descripData = (AFDescriptionSetItem) data;
    		TextView info = (TextView) layout.findViewById(R.id.set_simple_sub);
    		info.setText(descripData.getDescription());
        }
        
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
        this.addView(layout, params);
        
        // The whole row is clickable, not only the inflated child.
        this.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {			
				// A missing listener makes the tap do nothing.
				if(data.getListener() != null)
		        	data.getListener().onSetItemClick(AFDescripSetItemView.this, data.getId());
			}
		});
	}

}
