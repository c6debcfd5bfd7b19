package com.dalvonix.forum.viewpage;

import android.support.v4.view.ViewPager;

/**
 * An indicator tied to a ViewPager that also hears its page changes, and can pass them on to one
 * more listener.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener
{

    /**
     * Bind the indicator to a ViewPager.
     */
    public void setViewPager(ViewPager view);

    /**
     * Bind the indicator to a ViewPager.
     */
    public void setViewPager(ViewPager view, int initialPosition);
    
    /**
     * Set the current page of both the ViewPager and indicator.
     */
    public void setCurrentItem(int item);
    
    /**
     * Set a page change listener which will receive forwarded events.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

}
