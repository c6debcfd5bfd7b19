/*
 * A settings item that carries one mutable description string on top of the AFSetItem fields. The
 * five-argument constructor leaves the description null until setDescription is called.
 */
package com.dalvonix.tianxigua.data;

import com.torrilin.setting.AFSetEventListener;
import com.torrilin.setting.AFSetItem;

/**
 * set item that carries a description value
 */
public class AFDescriptionSetItem extends AFSetItem {

    private String description;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public AFDescriptionSetItem(int id, ItemType type, AFSetEventListener listener, String title,
            int iconResId) {
        super(id, type, listener, title, iconResId);
    }

    public AFDescriptionSetItem(int id, ItemType type, AFSetEventListener listener, String title,
            int iconResId, String description) {
        super(id, type, listener, title, iconResId);
        this.description = description;
    }
}
