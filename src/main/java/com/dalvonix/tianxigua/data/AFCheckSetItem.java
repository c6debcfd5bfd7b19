/*
 * A settings item with a boolean on/off state and an optional label for each state. The state
 * starts false unless a constructor passes it. onText and offText stay null unless the
 * eight-argument constructor is used.
 */
package com.dalvonix.tianxigua.data;

import com.torrilin.setting.AFSetEventListener;
import com.torrilin.setting.AFSetItem;

/**
 * check set item
 */
public class AFCheckSetItem extends AFSetItem {


    private boolean state;
    public boolean isState() {
        return state;
    }
    public void setState(boolean state) {
        this.state = state;
    }

    private String onText;
    private String offText;


    public AFCheckSetItem(int id, ItemType type, AFSetEventListener listener, String title,
            int iconResId) {
        super(id, type, listener, title, iconResId);
        state = false;

    }

    public AFCheckSetItem(int id, ItemType type, AFSetEventListener listener, String title,
            int iconResId, boolean state) {
        super(id, type, listener, title, iconResId);
        this.state = state;
    }

    public AFCheckSetItem(int id, ItemType type, AFSetEventListener listener, String title,
                          int iconResId, boolean state, String onText, String offText) {
        // Chaining to the six-argument constructor sets the base fields and the state before the
        // two labels are stored.
        this(id, type, listener, title, iconResId, state);
        this.onText = onText;
        this.offText = offText;
    }

    public String getOnText() {
        return onText;
    }

    public String getOffText() {
        return offText;
    }
}
