/*
 * Builds MainActivity, checks the app label, and clicks the third of its four tabs. That click
 * must start StreamActivity with a "section" extra equal to AppConstants.SECIONT_ID.
 */
package com.dalvonix.tianxigua.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import com.dalvonix.forum.activity.StreamActivity;
import com.dalvonix.tianxigua.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void streamTabOpensTheAppsForumSection() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("鲜柚桌面", main.getApplicationInfo().loadLabel(main.getPackageManager()).toString());
		ViewGroup tabs = (ViewGroup) main.findViewById(android.R.id.tabs);
		assertEquals(4, tabs.getChildCount());
		tabs.getChildAt(2).performClick();
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(StreamActivity.class.getName(), started.getComponent().getClassName());
		// The default of 0 means a missing extra fails here unless the constant is itself 0.
		assertEquals(AppConstants.SECIONT_ID, started.getIntExtra("section", 0));
	}
}
