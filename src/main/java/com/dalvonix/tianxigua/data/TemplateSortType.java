package com.dalvonix.tianxigua.data;

import com.dalvonix.tianxigua.R;

/**
 * The section list's sort tabs, in tab order; the key goes into the list URL and cache key.
 */
public enum TemplateSortType {
    SortHot("hot", R.string.hot),
    SortNew("new", R.string.newest);

    private final String key;
    private final int nameRes;

    TemplateSortType(String key, int nameRes) {
        this.key = key;
        this.nameRes = nameRes;
    }

    public static TemplateSortType get(int pos) {
        return pos >= 0 && pos < values().length ? values()[pos] : null;
    }

    public String getKey() {
        return key;
    }

    public int getNameRes() {
        return nameRes;
    }
}
