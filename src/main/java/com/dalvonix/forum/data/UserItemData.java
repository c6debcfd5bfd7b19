package com.dalvonix.forum.data;

import com.torrilin.network.AFData;

/**
 * A cell of the "me" grid: icon, title and the user stream it stands for.
 */
public class UserItemData extends AFData {
    private int icon;
    private int title;
    private UserStreamType type;

    public UserItemData(int icon, int title, UserStreamType type) {
        this.icon = icon;
        this.title = title;
        this.type = type;
    }

    public int getIcon() {
        return icon;
    }

    public int getTitle() {
        return title;
    }
}
