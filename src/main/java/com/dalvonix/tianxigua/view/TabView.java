/*
 * Wraps the tab_view layout, centered at full width inside this RelativeLayout, and lets callers
 * change the icon image in it; the inflated tab_icon view is kept so setIcon can reach it later.
 */
package com.dalvonix.tianxigua.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalvonix.tianxigua.R;

public class TabView extends RelativeLayout {
	private ImageView iconView;
	public TabView(Context context) {
		super(context);
		RelativeLayout layout = (RelativeLayout)(((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.tab_view, null));
		iconView = (ImageView)layout.findViewById(R.id.tab_icon);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.addRule(CENTER_IN_PARENT);
		addView(layout, params);
	}
	
	public void setIcon(int res) {
		iconView.setImageResource(res);
	}
}
