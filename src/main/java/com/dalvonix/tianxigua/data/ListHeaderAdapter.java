/*
 * Shifts the library adapter's rows down by one so a header sits in front of the data.
 */
package com.dalvonix.tianxigua.data;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.torrilin.data.AFListAdapter;
import com.torrilin.network.AFData;

/**
 * List adapter whose row 0 is a fixed header view; the data items follow from row 1.
 */
public class ListHeaderAdapter extends AFListAdapter {
    private View headerView;

    public ListHeaderAdapter(Context context, Class classObject, View headerView) {
        super(context, classObject);
        this.headerView = headerView;
    }

    @Override
    public int getCount() {
        // One row more than the data holds, so an empty list still shows the header.
        return mObjects.size() + 1;
    }

    @Override
    public AFData getItem(int position) {
        // The data index is position minus one, so row 3 returns item 2; the header row has no
        // item.
        return position == 0 ? null : super.getItem(position - 1);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return position == 0 ? headerView : super.getView(position, convertView, parent);
    }
}
