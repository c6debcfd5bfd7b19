package com.torrilin.data;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.torrilin.network.AFData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * One cell of cellClass (an AFCellView with a (Context) constructor) per item. The context is only
 * kept here, so this can be built before an Activity is attached.
 */
public class AFListAdapter extends BaseAdapter {
	protected Context mContext;
	protected Class mCellClass;
	protected List<AFData> mObjects = new ArrayList<AFData>();

	public AFListAdapter(Context context, Class cellClass) {
		mContext = context;
		mCellClass = cellClass;
	}

	// keeps the given list itself, so later changes to it show after notifyDataSetChanged
	public void setList(List<AFData> list) {
		mObjects = list;
	}

	public void clear() {
		mObjects.clear();
	}

	public void add(AFData data) {
		mObjects.add(data);
	}

	public void addAll(Collection<? extends AFData> datas) {
		mObjects.addAll(datas);
	}

	public void insert(AFData data, int index) {
		mObjects.add(index, data);
	}

	public void remove(AFData data) {
		mObjects.remove(data);
	}

	@Override
	public int getCount() {
		return mObjects.size();
	}

	@Override
	public AFData getItem(int position) {
		return mObjects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AFCellView cell;
		if (mCellClass.isInstance(convertView)) {
			cell = (AFCellView) convertView;
		} else {
			try {
				cell = (AFCellView) mCellClass.getConstructor(Context.class).newInstance(mContext);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		cell.update(getItem(position));
		return cell;
	}
}
