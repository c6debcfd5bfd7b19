/*
 * Supplies the pages of a user's topic pager, one per UserStreamType constant, each a
 * StreamFragment for the given user id. It creates each fragment on first request and keeps it in
 * a map keyed by stream type, and it takes page titles from each type's string resource.
 */
package com.dalvonix.forum.data;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.dalvonix.forum.activity.StreamFragment;
import com.dalvonix.forum.viewpage.TitleFragmentPagerAdapter;

import java.util.HashMap;

public class UserTopicFragmentAdapter extends TitleFragmentPagerAdapter {

    private HashMap<UserStreamType, Fragment> fragmentMap;
    private Activity mContext;
    private String userId;

    public UserTopicFragmentAdapter(FragmentManager fm, Activity context, String userId) {
        super(fm);
        this.mContext = context;
        this.userId = userId;
        this.fragmentMap = new HashMap<UserStreamType, Fragment>();
    }

    @Override
    public Fragment getItem(int position) {
        // The position is turned into a stream type first; when get returns null for it, no
        // fragment is built and null is returned.
        UserStreamType type = UserStreamType.get(position);
        if (type == null)
            return null;
        // Reuses the fragment already made for this type, so repeated calls for the same page
        // return one instance instead of a new StreamFragment each time.
        Fragment fragment = fragmentMap.get(type);
        if (fragment == null) {
            fragment = StreamFragment.newInstance(type, userId);
            fragmentMap.put(type, fragment);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // Reports zero pages while the activity or its application is null; otherwise there is one
        // page per UserStreamType constant.
        return (mContext == null || mContext.getApplication() == null) ? 0 : UserStreamType
                .values().length;
    }

    @Override
    public String getTitle(int position) {
        // Resolves the title through the activity's resources, using the string resource id from
        // the position's stream type.
        return mContext.getResources().getString(UserStreamType.get(position).getNameRes());
    }
}
