package com.dalvonix.forum.data;

import com.dalvonix.forum.R;

/**
 * The topic stream tabs: the title resource and the sort that goes into the stream URL.
 */
public enum TopicStreamType {
    Hot(R.string.stream_hot, "hot"),
    New(R.string.stream_newest, "new");

    private int nameRes;
    private String type;

    TopicStreamType(int nameRes, String type) {
        this.nameRes = nameRes;
        this.type = type;
    }

    public static TopicStreamType get(int pos) {
        return pos >= 0 && pos < values().length ? values()[pos] : null;
    }

    public int getNameRes() {
        return nameRes;
    }

    public String getType() {
        return type;
    }
}
