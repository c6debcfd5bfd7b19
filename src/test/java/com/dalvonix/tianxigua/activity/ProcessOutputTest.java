/*
 * Checks each way the editor hands out its canvas. Before every test the first banner template is
 * set current, a fresh editor is opened, and setup waits until the background slot (tag -1) has a
 * drawable, so every output holds a loaded image. Each test presses an action button, waits for
 * the matching toast or started activity, and compares the written image with editor.getBitmap()
 * through assertIsCanvas. The private waitFor and waitForStart poll the main looper for about ten
 * seconds; share finds an item in the share grid by name and clicks it.
 */
package com.dalvonix.tianxigua.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import cn.sharesdk.framework.Platform;

import com.dalvonix.forum.activity.LoginActivity;
import com.dalvonix.forum.activity.TopicEditActivity;
import com.dalvonix.forum.services.UserDataManager;
import com.dalvonix.tianxigua.R;
import com.dalvonix.tianxigua.data.SectionData;
import com.dalvonix.tianxigua.data.ShareItemData;
import com.dalvonix.tianxigua.data.Template;
import com.dalvonix.tianxigua.lock.live.LiveLauncher;
import com.dalvonix.tianxigua.lock.live.LiveWallpaperService;
import com.dalvonix.tianxigua.services.TemplateMake;
import com.dalvonix.tianxigua.services.TemplateManager;
import com.dalvonix.tianxigua.tianxiguaApp;
import com.torrilin.tools.FileUtils;
import com.torrilin.tools.WWScreenUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The editor's outputs: gallery and "my makes", lock screen, wallpaper, share. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProcessOutputTest {
	private ProcessActivity editor;

	@Before
	public void openEditorOnFirstBanner() throws Exception {
		List<Template> banners = new ArrayList<Template>();
		// Fills banners and sections from the template manager; the call must return true and give
		// at least one banner for get(0).
		assertTrue(TemplateManager.getInstance().getBannersAndSections(tianxiguaApp.getInstance(), banners, new ArrayList<SectionData>()));
		TemplateManager.getInstance().setCurTemplate(banners.get(0));
		// An empty Intent, so the editor starts from the current template alone.
		ActivityController<ProcessActivity> c = Robolectric.buildActivity(ProcessActivity.class, new Intent()).setup();
		c.windowFocusChanged(true);
		editor = c.get();
		final ViewGroup canvas = (ViewGroup) ((ViewGroup) editor.findViewById(R.id.canvas_wrap)).getChildAt(0);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ImageView) canvas.findViewWithTag(-1)).getDrawable() != null;
			}
		});
	}

	@Test
	public void saveWritesTheCanvasToTheGalleryAndMyMakes() throws Exception {
		editor.findViewById(R.id.action_ok).performClick();
		waitForToast(R.string.save_gallery);
		// The first entry of the my-makes list must be this save, a JPEG matching the canvas.
		String path = TemplateMake.getInstance(editor).getMakePhotos().get(0);
		assertTrue(path.endsWith(".jpg"));
		assertIsCanvas(decode(path));
		// After saving, the share bar is shown.
		assertEquals(View.VISIBLE, editor.findViewById(R.id.share_bar).getVisibility());
	}

	@Test
	public void lockSetsTheCanvasWhereAllowedAndHandsItToTheLiveWallpaperOtherwise() throws Exception {
		editor.findViewById(R.id.action_lock).performClick();
		waitForToast(R.string.set_lock_success);
		WallpaperManager wm = WallpaperManager.getInstance(editor);
		// With setting allowed, the canvas goes to the lock-screen wallpaper.
		assertIsCanvas(shadowOf(wm).getBitmap(WallpaperManager.FLAG_LOCK));

		// Once setting is refused, the lock button starts LiveLauncher, which asks the system to
		// pick LiveWallpaperService and leaves the canvas in that service's file.
		shadowOf(wm).setIsSetWallpaperAllowed(false);
		editor.findViewById(R.id.action_lock).performClick();
		Intent launch = shadowOf(editor).getNextStartedActivity();
		assertEquals(LiveLauncher.class.getName(), launch.getComponent().getClassName());
		LiveLauncher launcher = Robolectric.buildActivity(LiveLauncher.class, launch).setup().get();
		Intent picker = shadowOf(launcher).getNextStartedActivity();
		assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, picker.getAction());
		assertEquals(new ComponentName(launcher, LiveWallpaperService.class),
			picker.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
		// The file lies in the launcher's private files folder under
		// LiveWallpaperService.FILE_NAME.
		assertIsCanvas(decode(launcher.getFileStreamPath(LiveWallpaperService.FILE_NAME).getPath()));

		// With the tmp folder gone the image cannot be handed over: the user is told it failed.
		shadowOf(wm).setIsSetWallpaperAllowed(true);
		// File.delete removes only an empty folder, so its contents go first.
		FileUtils.delAllFile(tianxiguaApp.tmpDir);
		assertTrue(new File(tianxiguaApp.tmpDir).delete());
		editor.findViewById(R.id.action_lock).performClick();
		waitForToast(R.string.set_lock_fail);
	}

	@Test
	public void wallpaperSetsTheCanvas() throws Exception {
		// Shown only when the desired width equals the screen height (never in Robolectric: 0); the click is wired either way.
		WallpaperManager wm = WallpaperManager.getInstance(editor);
		boolean shown = wm.getDesiredMinimumWidth() == WWScreenUtils.getInstance(editor).getHeightByPX();
		assertEquals(shown ? View.VISIBLE : View.GONE, editor.findViewById(R.id.action_wallpaper).getVisibility());
		editor.findViewById(R.id.action_wallpaper).performClick();
		waitForToast(R.string.set_wallpaper_success);
		// The home-screen wallpaper, FLAG_SYSTEM, must hold the canvas.
		assertIsCanvas(shadowOf(wm).getBitmap(WallpaperManager.FLAG_SYSTEM));
	}

	@Test
	public void platformShareToastsTheUsersAnswer() throws Exception {
		// The first share must succeed; the next two are told to cancel and to fail, each ending
		// in its own toast.
		share("Wechat");
		waitForToast(R.string.share_sucess);
		Platform.nextAnswer = Platform.ANSWER_CANCEL;
		share("QQ");
		waitForToast(R.string.share_cancel);
		Platform.nextAnswer = Platform.ANSWER_ERROR;
		share("SinaWeibo");
		waitForToast(R.string.share_fail);
	}

	@Test
	public void lockWallpaperAndShareDrawTheCanvasOnTheUiThread() throws Exception {
		final List<Thread> drawn = new ArrayList<Thread>();
		// Records the thread of every onDraw; placed inside the canvas, it is drawn whenever an
		// output draws the canvas.
		View probe = new View(editor) {
			@Override
			protected void onDraw(Canvas c) {
				drawn.add(Thread.currentThread());
			}
		};
		((ViewGroup) ((ViewGroup) editor.findViewById(R.id.canvas_wrap)).getChildAt(0)).addView(probe, new ViewGroup.LayoutParams(10, 10));
		// Explicit 10x10 bounds give it a size to draw at without a layout pass.
		probe.layout(0, 0, 10, 10);
		editor.findViewById(R.id.action_lock).performClick();
		waitForToast(R.string.set_lock_success);
		editor.findViewById(R.id.action_wallpaper).performClick();
		waitForToast(R.string.set_wallpaper_success);
		share("Wechat");
		waitForToast(R.string.share_sucess);
		// At least one draw must have happened, and every one on the main looper's thread.
		assertFalse(drawn.isEmpty());
		for (Thread t : drawn) {
			assertSame(Looper.getMainLooper().getThread(), t);
		}
	}

	@Test
	public void moreOpensTheSystemChooserWithTheSavedCanvas() throws Exception {
		// A null name picks the item with no name, which opens the system chooser.
		share(null);
		Intent chooser = shadowOf(editor).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps a SEND intent carrying the saved JPEG as its stream.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertIsCanvas(decode(image.getPath()));
		// Choosing an item hides the share bar.
		assertEquals(View.GONE, editor.findViewById(R.id.share_bar).getVisibility());
	}

	@Test
	public void discussAsksForLoginThenOpensTheTopicEditorWithTheCanvas() throws Exception {
		// With user data cleared, discuss must first send the user to log in.
		UserDataManager.getInstance(editor).clearUserData();
		share("DISCUSS");
		// The start may follow background work, so it is polled for.
		Intent login = waitForStart(editor);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(editor.getString(R.string.login_first), ShadowToast.getTextOfLatestToast());

		// The user registers on the login screen, which signs in and closes.
		final LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
		// nanoTime modulo 1,000,000 makes a repeat of an earlier run's name unlikely.
		String name = "maker" + System.nanoTime() % 1000000;
		((EditText) screen.findViewById(R.id.reg_input_name)).setText(name);
		((EditText) screen.findViewById(R.id.reg_input_email)).setText(name + "@example.com");
		((EditText) screen.findViewById(R.id.reg_input_pwd)).setText("secret1");
		screen.findViewById(R.id.reg_reg_btn).performClick();
		// Registration counts as done once the login screen is finishing.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return screen.isFinishing();
			}
		});

		// Signed in now, discuss opens the topic editor with type topic and the canvas file's path
		// in image.
		share("DISCUSS");
		Intent topic = waitForStart(editor);
		assertEquals(TopicEditActivity.class.getName(), topic.getComponent().getClassName());
		assertEquals("topic", topic.getStringExtra("type"));
		assertIsCanvas(decode(topic.getStringExtra("image")));
	}

	private void share(String name) {
		// Opens the share grid and clicks the first item whose name equals name, null matching
		// only a null name; throws AssertionError if none does.
		editor.findViewById(R.id.action_share).performClick();
		GridView grid = (GridView) editor.findViewById(R.id.share_grid);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			String n = ((ShareItemData) grid.getAdapter().getItem(i)).getName();
			if (name == null ? n == null : name.equals(n)) {
				grid.performItemClick(grid.getChildAt(i), i, i);
				return;
			}
		}
		throw new AssertionError("no share item " + name);
	}

	/** decodeFile needs java.io opened to Robolectric on Java 17; a stream does not. */
	private static Bitmap decode(String path) throws Exception {
		// The stream is closed in finally even if decoding throws; BitmapFactory returns null for
		// data it cannot decode.
		FileInputStream in = new FileInputStream(path);
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			in.close();
		}
	}

	/** The image matches the canvas as rendered now, up to JPEG loss. */
	private void assertIsCanvas(Bitmap image) {
		// Sizes must match exactly. Every third pixel in each direction is compared on its blue,
		// green and red bytes (shifts 0, 8 and 16; alpha is skipped), and the summed difference
		// must stay under 4 per channel on average, that is diff < 12n. A mean error of 3 per
		// channel gives 9n and passes.
		assertNotNull(image);
		Bitmap canvas = editor.getBitmap();
		assertEquals(canvas.getWidth(), image.getWidth());
		assertEquals(canvas.getHeight(), image.getHeight());
		long diff = 0, n = 0;
		for (int y = 0; y < canvas.getHeight(); y += 3) {
			for (int x = 0; x < canvas.getWidth(); x += 3, n++) {
				int a = canvas.getPixel(x, y), b = image.getPixel(x, y);
				for (int s = 0; s < 24; s += 8) {
					diff += Math.abs(((a >> s) & 0xff) - ((b >> s) & 0xff));
				}
			}
		}
		assertTrue("mean difference " + diff / (3.0 * n), diff < 4 * 3 * n);
	}

	private void waitForToast(final int res) throws Exception {
		// Polls until the latest toast shows the given string resource.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return editor.getString(res).equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	private static Intent waitForStart(Activity a) throws Exception {
		// Idles the main looper before each check, so a start posted there is seen; gives up after
		// 100 tries with a 100 ms sleep between them.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent started = shadowOf(a).getNextStartedActivity();
			if (started != null) {
				return started;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("nothing started");
	}

	private static void waitFor(Callable<Boolean> done) throws Exception {
		// Idles before each check and returns on the first true; after 100 tries, about ten
		// seconds, it throws.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("timed out");
	}
}
