/*
 * Opens the template list screen with a tag, as a section's "more" link would, and checks its two
 * tabbed grids. The checks cover paging until a short page ends loading, the load_end toast,
 * switching tabs with tab_right, and a retry control after a failed first load. open, grid and
 * scrollToEnd are reused by UnlockTest. The grids are reached through the activity's mAdapter and
 * mPager fields, so renaming those breaks these tests.
 */
package com.dalvonix.tianxigua.activity;

import static com.dalvonix.tianxigua.activity.TemplateHomeTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.dalvonix.tianxigua.R;
import com.dalvonix.tianxigua.data.Template;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A section's list, opened with the tag a section's "more" sends. */
@RunWith(RobolectricTestRunner.class)
public class TemplateListTest {
	static TemplateListActivity open(String tag) {
		Intent more = new Intent(RuntimeEnvironment.getApplication(), TemplateListActivity.class).putExtra("tag", tag);
		return Robolectric.buildActivity(TemplateListActivity.class, more).setup().get();
	}

	static GridView grid(TemplateListActivity list, int page) {
		// The adapter's item for a page exposes getView(), and that view's image_grid is the
		// page's grid. The view must already exist, so call this only after setup().
		return (GridView) list.mAdapter.getItem(page).getView().findViewById(R.id.image_grid);
	}

	/** The user flings the grid down to its last row. */
	static void scrollToEnd(GridView grid) {
		// Jumps to the last cell, then flings and advances the looper two seconds in 100 ms steps,
		// so the scroll settles and the grid can ask for its next page.
		grid.setSelection(grid.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		grid.fling(5000);
		for (int i = 0; i < 20; i++)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	@Test
	public void pagesUntilTheServerHasNoMore() throws Exception {
		TemplateListActivity list = open("all");
		final GridView hot = grid(list, 0), fresh = grid(list, 1);
		// Both tabs first load 12 templates, with different first templates. A further page of 6
		// brings the first tab to 18 and toasts load_end. Scrolling again loads nothing more and
		// toasts load_end again.
		waitFor(() -> hot.getCount() == 12 && fresh.getCount() == 12);
		assertNotEquals(((Template) hot.getItemAtPosition(0)).getName(), ((Template) fresh.getItemAtPosition(0)).getName());
		scrollToEnd(hot);
		waitFor(() -> hot.getCount() == 18);
		assertEquals(list.getString(R.string.load_end), ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		scrollToEnd(hot);
		assertEquals(list.getString(R.string.load_end), ShadowToast.getTextOfLatestToast());
		assertEquals(18, hot.getCount());
		list.findViewById(R.id.tab_right).performClick();
		assertEquals(1, list.mPager.getCurrentItem());
	}

	@Test
	public void failedFirstLoadOffersARetry() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// With no network the first load fails, shows click_load_more and toasts load_fail. With
		// the network back, tapping click_load_wrap retries, fills 6 cells and hides the control.
		shadowOf(cm).setActiveNetworkInfo(null);
		TemplateListActivity list = open("photo");
		View page = list.mAdapter.getItem(0).getView();
		waitFor(() -> page.findViewById(R.id.click_load_more).getVisibility() == View.VISIBLE);
		assertEquals(list.getString(R.string.load_fail), ShadowToast.getTextOfLatestToast());

		shadowOf(cm).setActiveNetworkInfo(online);
		page.findViewById(R.id.click_load_wrap).performClick();
		waitFor(() -> grid(list, 0).getCount() == 6);
		assertEquals(View.GONE, page.findViewById(R.id.click_load_more).getVisibility());
	}
}
