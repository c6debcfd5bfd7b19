/*
 * Horizontal row that lays out one view per adapter item, each an equal share of the row's width,
 * and reports taps through an AdapterView.OnItemClickListener. Setting the adapter builds nothing;
 * notifyDataSetChange must be called once the row has a measured size.
 */
package com.dalvonix.tianxigua.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.torrilin.data.AFListAdapter;

@SuppressLint("NewApi")
public class HorizonalLinearView extends LinearLayout implements View.OnClickListener {
	private AFListAdapter adapter;
	private AdapterView.OnItemClickListener onItemClickListener;
	public AFListAdapter getAdapter() {
		return adapter;
	}
	public void setAdapter(AFListAdapter adapter) {
		this.adapter = adapter;
	}
	
	public AdapterView.OnItemClickListener getOnItemClickListener() {
		return onItemClickListener;
	}
	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}
	public HorizonalLinearView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public HorizonalLinearView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public HorizonalLinearView(Context context) {
		super(context);
	}
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Orientation is forced here on every layout, so any orientation set in XML or code is
		// overridden.
		setOrientation(HORIZONTAL);
	}
	@Override
	public void onClick(View v) {
		if(onItemClickListener != null){
			// The tag set in notifyDataSetChange holds the child's index, passed as both position
			// and id; the parent argument is null.
			onItemClickListener.onItemClick(null, v, (Integer)v.getTag(), (Integer)v.getTag());
		}
	}
	public void notifyDataSetChange(){
		if(adapter == null || adapter.getCount() == 0 || getWidth() == 0 || getHeight() == 0)
			return;
		removeAllViews();
		// Integer division: 1000 px over 3 items gives 333 px each, leaving 1 px unused at the
		// end.
		int width = getWidth() / adapter.getCount();
		for (int i = 0; i < adapter.getCount(); i++) {
			LayoutParams lp = new LayoutParams(width, getHeight());
			View view = adapter.getView(i, null, this);
			view.setTag(i);
			addView(view, lp);
			view.setOnClickListener(this);
		}
	}
}
