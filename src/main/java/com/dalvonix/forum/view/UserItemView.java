/*
 * Shows one row with an icon and a title taken from a UserItemData.
 */
package com.dalvonix.forum.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrilin.data.AFCellView;
import com.torrilin.network.AFData;
import com.dalvonix.forum.R;
import com.dalvonix.forum.data.UserItemData;

public class UserItemView extends AFCellView
{
    public UserItemView(Context context)
    {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout ll = (LinearLayout)inflater.inflate(R.layout.user_item, null);
        // The inflated row fills this cell and is centred in it.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
        		RelativeLayout.LayoutParams.MATCH_PARENT,
        		RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(ll, lp);
    }

    @Override
    public void update(AFData data) 
    {
        UserItemData itemData = (UserItemData) data;

        // The views are looked up on every update; getIcon must return a drawable resource id,
        // because it is passed to setImageResource.
        ImageView icon = (ImageView) findViewById(R.id.user_item_icon);
        
        icon.setImageResource(itemData.getIcon());
        
        TextView title = (TextView) findViewById(R.id.user_item_title);
        title.setText(itemData.getTitle());
        
    }
}
