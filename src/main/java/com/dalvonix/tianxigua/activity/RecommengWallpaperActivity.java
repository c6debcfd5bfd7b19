/*
 * Shows a screen whose only content is a WallpaperFragment for the Hot topic stream, created with
 * the argument 556 and placed in the wallpaper_grid_wrap container.
 */
package com.dalvonix.tianxigua.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.dalvonix.forum.activity.WallpaperFragment;
import com.dalvonix.forum.data.TopicStreamType;
import com.dalvonix.tianxigua.R;

public class RecommengWallpaperActivity extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        this.setContentView(R.layout.recommend_wallpaper);
        
        FragmentTransaction tran =  getSupportFragmentManager().beginTransaction();
        WallpaperFragment fragment = (WallpaperFragment) WallpaperFragment.newInstance(TopicStreamType.Hot, 556);
        // replace removes any fragment already in the container before adding this one.
        tran.replace(R.id.wallpaper_grid_wrap, fragment, null);
        tran.commit();
	}
}
