/*
 * An AFListAdapter that can append one extra row, a tail view, after the data items. While
 * showTail is set, getCount reports one more than mObjects holds. For that last position, getItem
 * returns null and getView returns tailView instead of an item view; otherwise both defer to the
 * base adapter.
 */
package com.dalvonix.tianxigua.data;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.torrilin.data.AFListAdapter;
import com.torrilin.network.AFData;

public class SectionAdapter extends AFListAdapter {

    private boolean showTail = false;
    private View tailView;

    public SectionAdapter(Context context, Class classObject) {
        super(context, classObject);
    }

    public SectionAdapter(Context context, Class classObject, View tailView) {
        super(context, classObject);
        this.tailView = tailView;
    }

    @Override
    public int getCount() {
        // Example: with 5 items and the tail shown, the count is 6 and position 5 is the tail.
        return showTail ? mObjects.size() + 1 : mObjects.size();
    }

    @Override
    public AFData getItem(int position) {
        if (showTail) {
            // Callers iterating with getItem must expect null at the tail position.
            if (position == this.getCount() - 1) {
                return null;
            }
            else {
                return super.getItem(position);
            }
        }
        else {
            return super.getItem(position);
        }
    }

    @Override
    public long getItemId(int position) {
        // IDs are positions, so an item's ID changes whenever items before it are added or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (showTail) {
            if (position == this.getCount()-1) {
                // The same tailView instance is returned every time, and convertView is ignored
                // for the tail row.
                return tailView;
            }
            else {
                return super.getView(position, convertView, parent);
            }
        }
        else {
            return super.getView(position, convertView, parent);
        }
    }

    /**
     * This setter does not notify observers, so the list picks up the change only at the next
     * notifyDataSetChanged or relayout.
     */
    public void setShowTail(boolean showTail) {
        this.showTail = showTail;
    }
}
