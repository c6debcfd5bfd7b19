package com.dalvonix.forum.data;

import com.dalvonix.forum.R;

/**
 * The tabs of a user's own streams: the title resource and the type string of the stream.
 */
public enum UserStreamType {
    POST(R.string.user_post, "post"),
    SHARE(R.string.user_share, "share");

    private int nameRes;
    private String type;

    UserStreamType(int nameRes, String type) {
        this.nameRes = nameRes;
        this.type = type;
    }

    public static UserStreamType get(int pos) {
        return pos >= 0 && pos < values().length ? values()[pos] : null;
    }

    public int getNameRes() {
        return nameRes;
    }

    public String getType() {
        return type;
    }
}
