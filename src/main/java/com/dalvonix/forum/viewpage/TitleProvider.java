/*
 * Supplies the display title for the page at a given position.
 */
package com.dalvonix.forum.viewpage;

public interface TitleProvider
{
    public String getTitle(int position);
}
