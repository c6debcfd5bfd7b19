/*
 * Joins FragmentPagerAdapter with TitleProvider, so subclasses supply each page's fragment and its
 * title.
 */
package com.dalvonix.forum.viewpage;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public abstract class TitleFragmentPagerAdapter extends FragmentPagerAdapter implements TitleProvider
{
    public TitleFragmentPagerAdapter(FragmentManager fm)
    {
        super(fm);
    }
}
