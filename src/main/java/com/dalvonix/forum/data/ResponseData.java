/*
 * Holds one page of listing items plus the two paging cursors; fields stay null or 0 until their
 * setters run.
 */
package com.dalvonix.forum.data;

import com.torrilin.network.AFData;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a listing: its items and the paging cursors.
 */
public class ResponseData {
    private List<AFData> datas;
    private long after;
    private long before;

    public List<AFData> getDatas() {
        return datas;
    }

    /**
     * Takes an ArrayList but stores it as a plain List; the same list object is kept, not copied.
     */
    public void setDatas(ArrayList<AFData> datas) {
        this.datas = datas;
    }

    public long getAfter() {
        return after;
    }

    public void setAfter(long after) {
        this.after = after;
    }

    public void setBefore(long before) {
        this.before = before;
    }
}
