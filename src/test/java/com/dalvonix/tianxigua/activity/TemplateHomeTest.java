/*
 * Exercises the home list as loaded from the server: banners, section rows and their thumbnails,
 * "more" links, the history row, the offline cached copy, and request parameters when the device
 * id cannot be read. It also supplies helpers the other tests reuse. waitFor polls a condition
 * while idling the main looper. homeList and sections reach the list inside the pull-to-refresh
 * view and wait for data. row finds a section view by title, and titles lists the section titles.
 * Adapter positions go through the HeaderViewListAdapter the list wraps around the home's adapter,
 * and position 0 of the home's adapter is the banner row.
 */
package com.dalvonix.tianxigua.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dalvonix.tianxigua.R;
import com.dalvonix.tianxigua.data.SectionData;
import com.dalvonix.tianxigua.data.Template;
import com.dalvonix.tianxigua.services.TemplateHistory;
import com.dalvonix.tianxigua.services.TemplateManager;
import com.dalvonix.tianxigua.tianxiguaApp;
import com.dalvonix.tianxigua.utils.UrlParams;
import com.dalvonix.tianxigua.view.SectionItemView;
import com.dalvonix.tianxigua.view.SlideView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The home list from the launcher, through the server stand-in, and its offline copy. */
@RunWith(RobolectricTestRunner.class)
public class TemplateHomeTest {
	/**
	 * Polls up to 100 times, sleeping 100 ms and then running pending main-looper tasks, so
	 * background work gets about ten seconds to post its result. The final assert fails the test
	 * if the condition is still false.
	 */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	static ListView homeList(MainActivity main) {
		return ((PullToRefreshListView) main.findViewById(R.id.main_list)).getRefreshableView();
	}

	/** The home's own adapter: row 0 the banners, then one SectionData a row. */
	static AdapterView<?> sections(MainActivity main) throws InterruptedException {
		final ListView list = homeList(main);
		// A count above 1 means at least one section has arrived beyond the banner row.
		waitFor(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() > 1);
		return list;
	}

	/**
	 * Searches only attached children, mapping each child index to an adapter position through the
	 * first visible position. It returns null when the titled section is off screen or absent.
	 */
	static SectionItemView row(ListView list, String title) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View c = list.getChildAt(i);
			if (c instanceof SectionItemView && ((SectionData) list.getItemAtPosition(list.getFirstVisiblePosition() + i)).getTitle().equals(title))
				return (SectionItemView) c;
		}
		return null;
	}

	@Test
	public void homeShowsBannersAndSectionsFromTheServer() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = (ListView) sections(main);
		shadowOf(Looper.getMainLooper()).idle();
		// Only the first four titles are fixed, because rows after them, such as history, depend
		// on state left by earlier work.
		assertEquals(Arrays.asList("精选", "文字", "照片", "全部"), titles(list).subList(0, 4));
		SlideView banners = null;
		for (int i = 0; i < list.getChildCount(); i++)
			if (list.getChildAt(i) instanceof SlideView) banners = (SlideView) list.getChildAt(i);
		// The pager is the banner view's first child, and its second child is expected to hold
		// three children.
		ViewGroup pager = (ViewGroup) banners.getChildAt(0);
		assertEquals(3, ((ViewGroup) banners.getChildAt(1)).getChildCount());

		SectionItemView featured = row(list, "精选");
		AdapterView<?> thumbs = (AdapterView<?>) featured.findViewById(R.id.section_templates);
		assertEquals(7 + 1, thumbs.getAdapter().getCount()); // seven templates and the "more" cell
		// Each attached thumbnail must show its lock flag exactly when its template is locked for
		// rating or for sharing.
		for (int i = 0; i < thumbs.getChildCount(); i++) {
			Template t = (Template) thumbs.getItemAtPosition(i);
			View flag = thumbs.getChildAt(i).findViewById(R.id.template_flag);
			assertEquals(t.isLockForRate() || t.isLockForShare(), flag.getVisibility() == View.VISIBLE);
		}

		// a banner opens the editor with its template
		pager.getChildAt(0).performClick();
		assertEquals(ProcessActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// Opening a banner also sets the manager's current template, here one whose name starts
		// with "Web".
		assertTrue(TemplateManager.getInstance().getCurTemplate().getName().startsWith("Web"));
		// "more" opens the section's list
		featured.findViewById(R.id.section_more).performClick();
		Intent more = shadowOf(main).getNextStartedActivity();
		assertEquals(TemplateListActivity.class.getName(), more.getComponent().getClassName());
		assertEquals("featured", more.getStringExtra("tag"));
		// the editor records each template it opens (ProcessActivity.onCreate); the home then shows a history row
		Template opened = TemplateManager.getInstance().getCurTemplate();
		// The template is added to history directly instead of by running ProcessActivity. Idling
		// lets the home rebuild, and the history row must then appear exactly once, as the last
		// row.
		TemplateHistory.getInstance(main.getApplicationContext()).add(opened);
		shadowOf(Looper.getMainLooper()).idle();
		List<String> rows = titles(list);
		assertEquals("历史使用", rows.get(rows.size() - 1));
		assertEquals(rows.indexOf("历史使用"), rows.lastIndexOf("历史使用"));
		// the history row has no "more" link, and its thumbnails stay under its title
		ListAdapter home = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		View history = home.getView(home.getCount() - 1, null, list);
		// The view is measured at the list's exact width with unbounded height and then laid out,
		// so getTop and getBottom are real positions for the overlap check.
		history.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
		history.layout(0, 0, history.getMeasuredWidth(), history.getMeasuredHeight());
		assertEquals(View.GONE, history.findViewById(R.id.section_more).getVisibility());
		assertTrue(history.findViewById(R.id.section_templates).getTop() >= history.findViewById(R.id.section_title).getBottom());
	}

	@Test
	public void bannersTakeAnEmptyListAndSlideOnlyWhileShown() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AdapterView<?> thumbs = (AdapterView<?>) row((ListView) sections(main), "精选").findViewById(R.id.section_templates);
		// Setting an empty list first must not throw. Three templates from the featured row then
		// serve as banner data.
		SlideView banners = new SlideView(main);
		banners.setData(new ArrayList<Template>());
		banners.setData(Arrays.asList((Template) thumbs.getItemAtPosition(0), (Template) thumbs.getItemAtPosition(1), (Template) thumbs.getItemAtPosition(2)));
		ViewPager pager = (ViewPager) banners.getChildAt(0);
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout host = new FrameLayout(screen);
		screen.setContentView(host);
		host.addView(banners);
		// While attached to a window, six seconds of looper time advance the pager by one page.
		// Detached it stays on page 1, and once reattached it moves on to page 2.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals(1, pager.getCurrentItem());
		// off the window it stays, and back on it slides again
		host.removeView(banners);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals(1, pager.getCurrentItem());
		host.addView(banners);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals(2, pager.getCurrentItem());
	}

	static List<String> titles(ListView list) {
		ListAdapter home = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		List<String> titles = new ArrayList<String>();
		// Starts at 1 to skip the banner row, so the list holds only section titles.
		for (int i = 1; i < home.getCount(); i++)
			titles.add(((SectionData) home.getItem(i)).getTitle());
		return titles;
	}

	@Test
	public void offlineHomeShowsTheLastGoodCopyOrLoadFail() throws Exception {
		// An online load runs first so the home keeps its copy in the cache directory. With the
		// network then dropped, a new home must show the same four sections from that copy.
		sections(Robolectric.buildActivity(MainActivity.class).setup().get());
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);

		MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(Arrays.asList("精选", "文字", "照片", "全部"), titles((ListView) sections(offline)).subList(0, 4));

		// With the cache directory emptied and no network nothing can load, so the home toasts
		// "Load fail" and keeps only the banner row.
		for (File f : new File(tianxiguaApp.cacheDir).listFiles())
			f.delete();
		MainActivity none = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> "Load fail".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, ((HeaderViewListAdapter) homeList(none).getAdapter()).getWrappedAdapter().getCount());
	}

	@Test
	public void requestParamsAreBuiltWhereTheDeviceIdMayNotBeRead() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
		// Both UrlParams classes cache their built string in a static appParams. Clearing it by
		// reflection forces a rebuild under the denied phone-state permission, where the device id
		// is then written as the literal "null".
		for (Class<?> c : new Class<?>[] {UrlParams.class, com.dalvonix.forum.tools.UrlParams.class}) {
			Field built = c.getDeclaredField("appParams");
			built.setAccessible(true);
			built.set(null, null);
		}
		assertTrue(UrlParams.getAppParams(app).contains("&ida=null&"));
		assertTrue(com.dalvonix.forum.tools.UrlParams.getAppParams(app).contains("&ida=null&"));
	}
}
