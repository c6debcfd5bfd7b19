package com.dalvonix.tianxigua.data;

import android.view.View;

public interface AFSetEventListener {
    /**
     * check switched
     * @param view  the item view
     * @param isChecked  is check or not
     * @param menuId the unique int id which specific int Set
     */
    void onToggleStateChange(View view, boolean isChecked, int menuId);
    /**
     * Called on a plain tap; menuId identifies the tapped item within its set.
     */
    void onSetItemClick(View view, int menuId);
}
