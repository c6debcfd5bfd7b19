package com.dalvonix.tianxigua.viewpage;

/**
 * This interface must be implemented in every adapter used in conjonction with a
 * view pager. If you use
 * {@link TitleFragmentPagerAdapter }, there is nothing to do.
 */
public interface TitleProvider {
    /**
     * Called by a view pager indicator when its title must be displayed.
     *
     * @param position
     * @return
     */
    public String getTitle(int position);
}
