/*
 * Supplies one StreamFragment per TopicStreamType to a titled pager, creating each lazily for the
 * section given at construction and caching it by type so a page reuses the same instance.
 */
package com.dalvonix.forum.data;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.dalvonix.forum.activity.StreamFragment;
import com.dalvonix.forum.viewpage.TitleFragmentPagerAdapter;

import java.util.HashMap;

public class StreamFragmentAdapter extends TitleFragmentPagerAdapter {
    private Activity mContext;
    private int section;
    private HashMap<TopicStreamType, Fragment> fragmentMap;

    public StreamFragmentAdapter(FragmentManager fm, Activity context, int section) {
        super(fm);
        mContext = context;
        this.section = section;
        fragmentMap = new HashMap<TopicStreamType, Fragment>();
    }

    @Override
    public Fragment getItem(int position) {
        TopicStreamType type = TopicStreamType.get(position);
        // A position with no matching type yields null.
        if (type == null) {
            return null;
        }
        Fragment rtn = fragmentMap.get(type);
        if (rtn == null) {
            rtn = StreamFragment.newInstance(type,section);
            fragmentMap.put(type, rtn);
        }
        return rtn;
    }

    @Override
    public int getCount() {
        // Reports no pages while there is no activity or it has no application, otherwise one page
        // per TopicStreamType value.
        return (mContext == null || mContext.getApplication() == null) ? 0
                : TopicStreamType.values().length;
    }

    @Override
    public String getTitle(int position) {
        // Expects a position with a matching type; get returning null would throw here.
        return mContext.getResources().getString(
                TopicStreamType.get(position).getNameRes());
    }
}
