/*
 * Runs the Me page and the wallpaper grids against the test servers. The first test covers the
 * signed-out header, signing up through LoginActivity, the signed-in header, and the user's own
 * posts. The second saves a make through TemplateMake and follows it into the make grid and its
 * preview. The third seeds 24 picture topics over raw HTTP, pages the recommended grid to its end
 * and downloads one wallpaper. The fourth pulls to refresh while the first page is still loading
 * and checks that nothing shows twice. The waitFor, pullUp, post and listed helpers are shared.
 */
package com.dalvonix.tianxigua.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvonix.forum.activity.AccountSettingActivity;
import com.dalvonix.forum.activity.LoginActivity;
import com.dalvonix.forum.activity.WallpaperDetailActivity;
import com.dalvonix.forum.activity.WallpaperFragment;
import com.dalvonix.forum.data.TopicData;
import com.dalvonix.forum.data.TopicStreamType;
import com.dalvonix.forum.services.ActionCenter;
import com.dalvonix.forum.services.UserDataManager;
import com.dalvonix.tianxigua.R;
import com.dalvonix.tianxigua.data.MakePhotoItem;
import com.dalvonix.tianxigua.services.TemplateMake;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.torrilin.cacheimage.CacheImageView;
import com.torrilin.cacheimage.CacheProcessImageView;
import com.torrilin.tools.ConfigManager;
import com.torrilin.tools.FileUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MeAndWallpapersTest {
	@Test
	public void meHeaderSignedOutThenSignedInAndOwnPosts() throws Exception {
		// Clears any stored user so the header starts signed out whatever earlier tests left
		// behind.
		UserDataManager.getInstance(RuntimeEnvironment.getApplication()).clearUserData();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((ViewGroup) main.findViewById(android.R.id.tabs)).getChildAt(3).performClick();
		// The fourth tab starts LockMeActivity; its controller is kept so the activity can be
		// paused and resumed after signing in.
		ActivityController<LockMeActivity> me = Robolectric.buildActivity(LockMeActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		LockMeActivity a = me.get();
		TextView name = (TextView) a.findViewById(R.id.me_user_name);
		assertEquals(a.getString(R.string.no_login), name.getText().toString());
		assertEquals(View.VISIBLE, a.findViewById(R.id.me_login_view).getVisibility());

		// sign up in the login screen the prompt opens; it signs in when the account is made
		a.findViewById(R.id.me_click_login).performClick();
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		// The nanoTime remainder gives a new name on each run, so signing up on the shared server
		// does not hit an existing account.
		String user = "me" + System.nanoTime() % 1000000000L;
		((EditText) login.findViewById(R.id.reg_input_name)).setText(user);
		((EditText) login.findViewById(R.id.reg_input_email)).setText(user + "@mail.example");
		((EditText) login.findViewById(R.id.reg_input_pwd)).setText("secret1");
		login.findViewById(R.id.reg_reg_btn).performClick();
		// The login screen finishes only after the account is made and signed in; waitFor polls
		// until then.
		waitFor(() -> login.isFinishing());
		// Pausing and resuming lets the activity read the signed-in user again, as it would on
		// coming back from the login screen.
		me.pause().resume();
		assertEquals(user, name.getText().toString());
		assertEquals(View.GONE, a.findViewById(R.id.me_login_view).getVisibility());
		String icon = ((CacheImageView) a.findViewById(R.id.me_icon)).getImageUrl();
		// The avatar URL is the user's numeric id as a PNG, with "/s80/" added at the end.
		assertTrue(icon, icon.matches("http://images\\.example/avatar/\\d+\\.png/s80/"));
		name.performClick();
		assertEquals(AccountSettingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		// the second page lists the signed-in user's own posts from the server
		ActionCenter.getInstance(a).postTopic("mine " + user, null);
		final LockMeActivity b = Robolectric.buildActivity(LockMeActivity.class).setup().get();
		b.findViewById(R.id.me_fragment_share).performClick();
		// listed counts rows without headers and footers, so the new user must have exactly one
		// post.
		waitFor(() -> listed((ListView) b.findViewById(android.R.id.list)) == 1);
		ListView posts = (ListView) b.findViewById(android.R.id.list);
		assertEquals(user, ((TopicData) posts.getItemAtPosition(posts.getHeaderViewsCount())).getAuthor());
		// Signs out again so later tests start signed out.
		UserDataManager.getInstance(a).clearUserData();
	}

	@Test
	public void savedMakeAppearsAndItsPreviewShowsIt() throws Exception {
		LockMeActivity a = Robolectric.buildActivity(LockMeActivity.class).setup().get();
		assertEquals("我的作品", ((TextView) ((ViewGroup) a.findViewById(R.id.me_fragment_make)).getChildAt(0)).getText().toString());
		// A unique name in the cache folder, so an earlier run's file cannot match.
		File made = new File(RuntimeEnvironment.getApplication().getCacheDir(), "made" + System.nanoTime() + ".png");
		// The 90x160 size is checked in the preview, which shows that the preview decodes this
		// exact file.
		Bitmap red = Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(made)) {
			red.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// what the editor does once a make is saved
		TemplateMake.getInstance(a).add(made.getPath());
		// Runs the grid update that adding the make posts to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		GridView grid = ((PullToRefreshGridView) a.findViewById(R.id.wallpaper_fragment_grid)).getRefreshableView();
		assertEquals(made.getPath(), ((MakePhotoItem) grid.getItemAtPosition(0)).getPath());

		grid.performItemClick(null, 0, 0);
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(MakePhotoPreview.class.getName(), open.getComponent().getClassName());
		final MakePhotoPreview preview = Robolectric.buildActivity(MakePhotoPreview.class, open).setup().get();
		final CacheProcessImageView image = (CacheProcessImageView) preview.findViewById(R.id.wallpaper_image);
		// The preview loads its bitmap in the background, so the test polls until it is set.
		waitFor(() -> image.getBitmap() != null);
		assertEquals(90, image.getBitmap().getWidth());
		assertEquals(160, image.getBitmap().getHeight());
	}

	@Test
	public void recommendedGridPagesUpAndDownloadsAWallpaper() throws Exception {
		// 24 picture topics of a new user in the wallpaper section, so the grid has a second page
		String user = "wp" + System.nanoTime() % 1000000000L;
		// Signs up over raw HTTP to get the new user's id, which gives the avatar URL used as the
		// picture in every topic.
		JSONObject reg = new JSONObject(post("http://board.example/api/register", "user=" + user + "&passwd=secret1&email=" + user + "%40mail.example&api_type=json", null));
		String pic = "http://images.example/avatar/" + reg.getJSONObject("json").getJSONObject("data").get("id") + ".png";
		// The login reply carries a "cookies" string, which post sends as the Cookie header.
		String cookie = new JSONObject(post("http://board.example/api/login2", "user=" + user + "&passwd=secret1&api_type=json", null)).getString("cookies");
		// A hybrid body in section 556 with one 120x120 picture and matching preview fields.
		JSONObject text = new JSONObject().put("type", "hybrid").put("sections", new JSONArray().put(556))
				.put("preview_pic_url", pic).put("preview_pic_width", 120).put("preview_pic_height", 120)
				.put("items", new JSONArray().put(new JSONObject().put("type", "picture").put("url", pic).put("width", 120).put("height", 120)));
		for (int i = 0; i < 24; i++) {
			post("http://forum.example/api/submit_withtitle", "uh=" + user + "&text=" + URLEncoder.encode(text.toString(), "UTF-8"), cookie);
		}

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((ViewGroup) main.findViewById(android.R.id.tabs)).getChildAt(1).performClick();
		Activity rec = Robolectric.buildActivity(RecommengWallpaperActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		final PullToRefreshGridView ptr = (PullToRefreshGridView) rec.findViewById(R.id.wallpaper_fragment_grid);
		final GridView grid = ptr.getRefreshableView();
		// The first page shows exactly the 24 new topics.
		waitFor(() -> grid.getCount() == 24);
		// pull up page by page until a pull past the last page adds nothing
		int all = 0;
		// Stops when a pull adds no rows or after ten pulls; before each pull, all holds the count
		// it is compared with.
		for (int pulls = 0; pulls < 10 && grid.getCount() > all; pulls++) {
			all = grid.getCount();
			pullUp(ptr);
			waitFor(() -> !ptr.isRefreshing());
		}
		// More than the 24 seeded rows, so at least one later page loaded.
		assertTrue(all > 24);
		assertEquals(all, grid.getCount());
		Set<Long> ids = new HashSet<Long>();
		for (int i = 0; i < all; i++) {
			ids.add(((TopicData) grid.getItemAtPosition(i)).getId());
		}
		// Every id is distinct, so no page was added twice.
		assertEquals(all, ids.size());
		// The final row belongs to the fixed author "xianyou", not to the new user, which shows
		// paging reached older topics.
		assertEquals("xianyou", ((TopicData) grid.getItemAtPosition(all - 1)).getAuthor());

		grid.performItemClick(null, all - 1, 0);
		Intent open = shadowOf(rec).getNextStartedActivity();
		assertEquals(WallpaperDetailActivity.class.getName(), open.getComponent().getClassName());
		final Activity detail = Robolectric.buildActivity(WallpaperDetailActivity.class, open).setup().get();
		final CacheProcessImageView image = (CacheProcessImageView) detail.findViewById(R.id.wallpaper_image);
		waitFor(() -> image.getBitmap() != null);
		image.performClick();
		// The first tap hides the bar, but not at once, so the test polls; the second tap shows it
		// again at once.
		waitFor(() -> detail.findViewById(R.id.wallpaper_detail_bar).getVisibility() == View.GONE);
		image.performClick();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.wallpaper_detail_bar).getVisibility());

		// The download folder is named after the app and sits on the SD card path; counting files
		// before the click gives a baseline.
		File gallery = new File(FileUtils.getSDPATH() + ConfigManager.GetInstance().GetAppNameNoSpace());
		int before = gallery.exists() ? gallery.list().length : 0;
		detail.findViewById(R.id.wallpaper_detail_download).performClick();
		assertEquals(detail.getString(R.string.wallpaper_download), ShadowToast.getTextOfLatestToast());
		// The file is already written by the time the toast shows, one more than before.
		assertEquals(before + 1, gallery.list().length);
	}

	@Test
	public void aPullWhileTheGridLoadsShowsEachWallpaperOnce() throws Exception {
		// the recommended grid as RecommengWallpaperActivity makes it
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// The Hot stream of section 556, hosted in a plain FragmentActivity.
		Fragment page = WallpaperFragment.newInstance(TopicStreamType.Hot, 556);
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		PullToRefreshGridView ptr = (PullToRefreshGridView) page.getView().findViewById(R.id.wallpaper_fragment_grid);
		// what letting go of a pull calls, while the first page is still on its way
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener2<GridView>) f.get(ptr)).onPullDownToRefresh(ptr);
		// A real sleep gives both loads time to finish on their background threads.
		Thread.sleep(1000);
		GridView grid = ptr.getRefreshableView();
		waitFor(() -> grid.getCount() > 0);
		Set<Long> ids = new HashSet<Long>();
		for (int i = 0; i < grid.getCount(); i++) {
			ids.add(((TopicData) grid.getItemAtPosition(i)).getId());
		}
		// Every id is distinct, so the refresh and the first load did not both add the same rows.
		assertEquals(grid.getCount(), ids.size());
	}

	private static int listed(ListView list) {
		// Returns -1 while the list is absent, so waitFor keeps polling until the view exists.
		return list == null ? -1 : list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	// the user's gesture: scroll to the end, then drag the grid up past its footer and let go
	private static void pullUp(PullToRefreshGridView ptr) {
		GridView grid = ptr.getRefreshableView();
		// Scrolling to the last item puts the grid at its end, where dragging up pulls for the
		// next page.
		grid.setSelection(grid.getCount() - 1);
		// Gives the scroll 200 ms to settle before the drag starts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		long t = SystemClock.uptimeMillis();
		// Starts at 90% of the height; ten moves of 8% each end the finger at 10%, a drag of 80%
		// of the view.
		float x = ptr.getWidth() / 2f, y = ptr.getHeight() * 0.9f;
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			y -= ptr.getHeight() * 0.08f;
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		// Letting go at 120 ms, after the last move, releases the pull and starts the load.
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y, 0));
	}

	private static String post(String url, String body, String cookie) throws Exception {
		// Turning on output makes HttpURLConnection send a POST; the body is sent as UTF-8 form
		// data, with a Cookie header only when one is given.
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		if (cookie != null) {
			c.setRequestProperty("Cookie", cookie);
		}
		c.setDoOutput(true);
		c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
		// An error status makes getInputStream throw, so a failed request fails the test here.
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Up to 100 rounds: a real 100 ms sleep lets background threads move on, and idleFor
		// advances the main looper by 100 ms to run posted and delayed messages.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		// Fails if the condition is still false after about ten seconds.
		assertTrue(condition.getAsBoolean());
	}
}
