package com.torrilin.setting;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * The rows of one settings section, a view per item by its type. Views are made anew each time,
 * so notifyDataSetChanged shows changed item data.
 */
public class AFSectionItemAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<AFSetItem> mItems;

	public AFSectionItemAdapter(Context context, ArrayList<AFSetItem> items) {
		mContext = context;
		mItems = items;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public AFSetItem getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return mItems.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AFSetItem item = mItems.get(position);
		switch (item.getType()) {
		case INFO_ITEM:
			return new AFInfoSetItemView(mContext, item);
		case TOGGLE_ITEM:
			return new AFCheckSetItemView(mContext, item);
		default:
			return new AFSimpleSetItemView(mContext, item);
		}
	}
}
