package com.dalvonix.tianxigua.viewpage;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Abstract {@link FragmentPagerAdapter} which provides a title for every fragment in their view.
 */
public abstract class TitleFragmentPagerAdapter extends FragmentPagerAdapter implements TitleProvider {

    /**
     * Subclasses supply the fragments and, through TitleProvider, a title for each position.
     */
    public TitleFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }
}
