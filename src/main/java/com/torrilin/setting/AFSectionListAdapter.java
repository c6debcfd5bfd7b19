/*
 * Lays several adapters out as one list. Each section takes a header row and then its own rows,
 * and every positional method walks the sections in insertion order, subtracting each section's
 * size from the position until it falls inside one. View types are numbered with 0 for headers,
 * followed by each section's own types moved past the ranges of the sections before it.
 */
package com.torrilin.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torrilin.R;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sections one after another, each a header row (R.layout.section_header) and then the section's
 * own rows. Sections are kept by title, so each title must differ.
 */
public class AFSectionListAdapter extends BaseAdapter {
	private static final int TYPE_HEADER = 0;
	private Context mContext;
	/**
	 * LinkedHashMap keeps the sections in the order they were added; putting an existing title
	 * again replaces that section in its old place.
	 */
	private Map<String, Adapter> mSections = new LinkedHashMap<String, Adapter>();

	public AFSectionListAdapter(Context context) {
		mContext = context;
	}

	/**
	 * Sections should be added before the adapter is set on a list, since ListView reads
	 * getViewTypeCount only at that point.
	 */
	public void addSection(String title, Adapter section) {
		mSections.put(title, section);
	}

	@Override
	public int getCount() {
		int count = 0;
		// The +1 counts the section's header row.
		for (Adapter s : mSections.values())
			count += s.getCount() + 1;
		return count;
	}

	@Override
	public Object getItem(int position) {
		for (Map.Entry<String, Adapter> e : mSections.entrySet()) {
			if (position == 0)
				return e.getKey();
			int size = e.getValue().getCount() + 1;
			// With sections A of 2 rows and B of 3, position 0 is A's header, 1 and 2 are A's
			// rows, and 3 is B's header. For position 5, A's size of 3 is subtracted, leaving 2,
			// which becomes B's row 1.
			if (position < size)
				return e.getValue().getItem(position - 1);
			position -= size;
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// One type for headers, plus every type of every section, because each section gets its
		// own range of types.
		int types = 1;
		for (Adapter s : mSections.values())
			types += s.getViewTypeCount();
		return types;
	}

	@Override
	public int getItemViewType(int position) {
		// If A has 2 types and B has 1, headers are type 0, A's rows are 1 and 2, and B's rows are
		// 3.
		int type = TYPE_HEADER + 1;
		for (Adapter s : mSections.values()) {
			if (position == 0)
				return TYPE_HEADER;
			int size = s.getCount() + 1;
			if (position < size)
				return type + s.getItemViewType(position - 1);
			position -= size;
			type += s.getViewTypeCount();
		}
		// A position past the last row gets a type that ListView never recycles.
		return IGNORE_ITEM_VIEW_TYPE;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Headers can be neither clicked nor selected; every other row can.
		return getItemViewType(position) != TYPE_HEADER;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		for (Map.Entry<String, Adapter> e : mSections.entrySet()) {
			if (position == 0) {
				// Any view recycled into position 0 of a section is a header, because ListView
				// passes only views of the same type, so reusing it is safe.
				View header = convertView != null ? convertView
						: LayoutInflater.from(mContext).inflate(R.layout.section_header, parent, false);
				((TextView) header.findViewById(R.id.list_header_title)).setText(e.getKey());
				return header;
			}
			int size = e.getValue().getCount() + 1;
			if (position < size)
				return e.getValue().getView(position - 1, convertView, parent);
			position -= size;
		}
		return null;
	}
}
