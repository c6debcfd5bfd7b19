/*
 * Checks the two kinds of template lock, by rating and by sharing, both in a home section row and
 * in a section's grid. Tapping a locked template opens no screen but a dialog. Accepting the
 * rating dialog opens the market and stores "rating". A successful share stores "share". Both are
 * stored in the preferences file ConfigManager names, and afterwards taps open ProcessActivity.
 * Share outcomes are chosen beforehand through Platform.nextAnswer. The flags live in preferences,
 * so one unlock serves both screens.
 */
package com.dalvonix.tianxigua.activity;

import static com.dalvonix.tianxigua.activity.TemplateHomeTest.sections;
import static com.dalvonix.tianxigua.activity.TemplateHomeTest.row;
import static com.dalvonix.tianxigua.activity.TemplateHomeTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalvonix.tianxigua.R;
import com.dalvonix.tianxigua.data.Template;
import com.dalvonix.tianxigua.services.TemplateManager;
import com.dalvonix.tianxigua.view.SectionItemView;
import com.dalvonix.tianxigua.view.SharePopDialog;
import com.torrilin.tools.ConfigManager;

import java.util.HashMap;
import java.util.function.Predicate;

import cn.sharesdk.framework.Platform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Locked templates in a home row and in a section's grid. */
@RunWith(RobolectricTestRunner.class)
public class UnlockTest {
	/**
	 * Returns the first adapter position whose non-null item passes the predicate, or -1 when none
	 * does.
	 */
	static int find(AdapterView<?> cells, Predicate<Template> p) {
		for (int i = 0; i < cells.getAdapter().getCount(); i++)
			if (cells.getItemAtPosition(i) != null && p.test((Template) cells.getItemAtPosition(i)))
				return i;
		return -1;
	}

	/** Taps the cell and answers which screen it opened, or null when it opened none. */
	static String tap(Activity a, AdapterView<?> cells, int pos) {
		// performItemClick needs the child view, found at the position minus the first visible
		// position, and the position is also passed as the id. Idling runs posted work so a
		// started intent is recorded. The result is the class name for explicit intents and
		// otherwise the data string, such as the market URI.
		cells.performItemClick(cells.getChildAt(pos - cells.getFirstVisiblePosition()), pos, pos);
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(a).getNextStartedActivity();
		return started == null ? null : started.getComponent() != null ? started.getComponent().getClassName() : started.getDataString();
	}

	static SharedPreferences prefs(Activity a) {
		// Mode 0 is Context.MODE_PRIVATE.
		return a.getSharedPreferences(ConfigManager.GetInstance().getSetting(), 0);
	}

	@Test
	public void rateLockAsksThenOpensTheMarketAndUnlocks() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AdapterView<?> thumbs = (AdapterView<?>) row((ListView) sections(main), "精选").findViewById(R.id.section_templates);
		int locked = find(thumbs, Template::isLockForRate);
		// The first tap opens nothing and shows the rating_unlock dialog. Accepting opens the
		// market and stores rating as true, after which the same tap opens the editor with that
		// exact template as current.
		assertEquals(null, tap(main, thumbs, locked));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.rating_unlock), shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("market://details?id=com.dalvonix.tianxigua", shadowOf(main).getNextStartedActivity().getDataString());
		assertTrue(prefs(main).getBoolean("rating", false));

		assertEquals(ProcessActivity.class.getName(), tap(main, thumbs, locked));
		assertSame(thumbs.getItemAtPosition(locked), TemplateManager.getInstance().getCurTemplate());
		// the section's grid reads the same flag
		TemplateListActivity list = TemplateListTest.open("featured");
		AdapterView<?> grid = TemplateListTest.grid(list, 0);
		waitFor(() -> grid.getCount() == 7);
		assertEquals(ProcessActivity.class.getName(), tap(list, grid, find(grid, Template::isLockForRate)));
	}

	@Test
	public void rateLockUnlocksWhereNoAppStoreOpensThePage() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// With checkActivities(true) the market intent cannot start, yet the unlock must still be
		// stored. The flag is cleared with commit() before the grid part, so that path is tested
		// on its own.
		shadowOf(main.getApplication()).checkActivities(true);
		AdapterView<?> thumbs = (AdapterView<?>) row((ListView) sections(main), "精选").findViewById(R.id.section_templates);
		int locked = find(thumbs, Template::isLockForRate);
		tap(main, thumbs, locked);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(prefs(main).getBoolean("rating", false));
		// and in a section's grid
		prefs(main).edit().putBoolean("rating", false).commit();
		TemplateListActivity list = TemplateListTest.open("featured");
		AdapterView<?> grid = TemplateListTest.grid(list, 0);
		waitFor(() -> grid.getCount() == 7);
		tap(list, grid, find(grid, Template::isLockForRate));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(prefs(main).getBoolean("rating", false));
	}

	// the share service may answer on its own thread
	@Test
	public void aShareCompletedOffTheUiThreadUnlocks() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final SectionItemView featured = row((ListView) sections(main), "精选");
		final Throwable[] failed = new Throwable[1];
		// Calls the row's share callback from a new thread. Any throwable is caught into failed,
		// because an exception on that thread would not fail the test by itself.
		Thread sdk = new Thread(() -> {
			try {
				featured.onComplete(null, 1, new HashMap<String, Object>());
			} catch (Throwable t) {
				failed[0] = t;
			}
		});
		sdk.start();
		sdk.join();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(failed[0]);
		assertTrue(prefs(main).getBoolean("share", false));
	}

	@Test
	public void shareLockUnlocksOnlyAfterAShareSucceeds() throws Exception {
		TemplateListActivity list = TemplateListTest.open("words");
		AdapterView<?> grid = TemplateListTest.grid(list, 0), other = TemplateListTest.grid(list, 1);
		// the other tab's short page toasts load_end; it must come before the share's own toast
		waitFor(() -> grid.getCount() == 7 && other.getCount() == 7);
		int locked = find(grid, Template::isLockForShare);

		// ANSWER_ERROR makes the share fail: the pop closes, share_fail toasts and no flag is
		// stored.
		Platform.nextAnswer = Platform.ANSWER_ERROR;
		assertEquals(null, tap(list, grid, locked));
		Dialog pop = ShadowDialog.getLatestDialog();
		assertTrue(pop instanceof SharePopDialog);
		pop.findViewById(R.id.share_pop_unclock).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(pop.isShowing());
		assertEquals(list.getString(R.string.share_fail), ShadowToast.getTextOfLatestToast());
		assertFalse(prefs(list).getBoolean("share", false));

		// The second share succeeds. It stores the flag, hides this cell's lock flag and lets the
		// tap open the editor.
		assertEquals(null, tap(list, grid, locked));
		ShadowDialog.getLatestDialog().findViewById(R.id.share_pop_unclock).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(prefs(list).getBoolean("share", false));
		assertEquals(View.GONE, grid.getChildAt(locked - grid.getFirstVisiblePosition()).findViewById(R.id.template_flag).getVisibility());
		assertEquals(ProcessActivity.class.getName(), tap(list, grid, locked));
		// the home rows read the same flag
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AdapterView<?> thumbs = (AdapterView<?>) row((ListView) sections(main), "精选").findViewById(R.id.section_templates);
		assertEquals(ProcessActivity.class.getName(), tap(main, thumbs, find(thumbs, Template::isLockForShare)));
	}

	@Test
	public void aShareAnsweredAfterTheListIsClosedIsPassedBy() throws Exception {
		// For each answer the share is started and the list destroyed before the looper is idled.
		// No assertion follows, so the test passes only if handling the answer after destroy
		// throws nothing.
		for (int answer : new int[] {Platform.ANSWER_COMPLETE, Platform.ANSWER_ERROR}) {
			Intent more = new Intent(RuntimeEnvironment.getApplication(), TemplateListActivity.class).putExtra("tag", "words");
			ActivityController<TemplateListActivity> c = Robolectric.buildActivity(TemplateListActivity.class, more).setup();
			AdapterView<?> grid = TemplateListTest.grid(c.get(), 0);
			waitFor(() -> grid.getCount() == 7);
			assertEquals(null, tap(c.get(), grid, find(grid, Template::isLockForShare)));
			Platform.nextAnswer = answer;
			ShadowDialog.getLatestDialog().findViewById(R.id.share_pop_unclock).performClick();
			c.pause().stop().destroy();
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
