/*
 * A settings item that holds one info string for display. The six-argument constructor stores its
 * description argument as the info; otherwise it stays null until setInfo is called.
 */
package com.dalvonix.tianxigua.data;

import com.torrilin.setting.AFSetEventListener;
import com.torrilin.setting.AFSetItem;

/**
 * just for display a info
 */
public class AFInfoSetItem extends AFSetItem {

    private String info;

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public AFInfoSetItem(int id, ItemType type, AFSetEventListener listener, String title,
            int iconResId) {
        super(id, type, listener, title, iconResId);
    }

    public AFInfoSetItem(int id, ItemType type, AFSetEventListener listener, String title,
            int iconResId, String description) {
        super(id, type, listener, title, iconResId);
        this.info = description;
    }
}
