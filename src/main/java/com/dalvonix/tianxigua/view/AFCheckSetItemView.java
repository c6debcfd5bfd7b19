/*
 * Settings row with a title, optional icon and a check box. It inflates its own layout into itself
 * and keeps the box in step with an AFCheckSetItem. Each user toggle is passed to the item's
 * listener, and then stored back in the item.
 */
package com.dalvonix.tianxigua.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvonix.tianxigua.R;
import com.dalvonix.tianxigua.data.AFCheckSetItem;
import com.torrilin.setting.AFSetItem;

public class AFCheckSetItemView extends AFSetItemView {

	public AFCheckSetItemView(Context context, final AFSetItem data) {
		super(context, data);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.set_check_item, null);
        
        TextView title = (TextView) layout.findViewById(R.id.set_check_title);
    	title.setText(data.getTitle());        //大标题
        
    	ImageView icon = (ImageView) layout.findViewById(R.id.set_icon);
        // An icon id of 0 hides the icon instead of showing an empty image.
        if(data.getIcon() != 0)
        	icon.setImageResource(data.getIcon());		//图标
        else
        	icon.setVisibility(GONE);
        final CheckBox checkButton = (CheckBox) layout.findViewById(R.id.set_check_button);	
        // Other item types still get the row, with the check box left in its layout default state.
        if(data instanceof AFCheckSetItem)
        {
    		AFCheckSetItem checkData = (AFCheckSetItem) data;
    		// The initial state is set before the change listener is attached, so it does not
    		// trigger onToggleStateChange.
    		checkButton.setChecked(checkData.isState());
        }
        
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
        this.addView(layout, params);
		
        checkButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {		
				@Override
				public void onCheckedChanged(CompoundButton button, boolean state) {
					// The listener sees the new state before it is written into the item, so the
					// item still holds the old value during that call.
					data.getListener().onToggleStateChange(AFCheckSetItemView.this, state,data.getId());
					if(data instanceof AFCheckSetItem)
			        {
			    		AFCheckSetItem checkData = (AFCheckSetItem) data;
			    		checkData.setState(state);
			        }
				}
			});
	}

}
