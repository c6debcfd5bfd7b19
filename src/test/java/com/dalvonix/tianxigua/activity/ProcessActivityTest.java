/*
 * Exercises the editor, ProcessActivity, against templates taken from the server's list, and holds
 * the static helpers that PhotoCropActivityTest also imports. open sets the named template current
 * and builds the editor; idle, waitFor and render let tests run main-looper work and compare a
 * view's drawing before and after a change; photo writes a two-colour JPEG that tests hand over as
 * a picked picture. slotsTake is the shared check that a template's photo and text slots redraw
 * after an answer from the crop or label screen. The other tests cover layout, back handling,
 * cleared text, font sizing, the lens crop and TextGen.
 */
package com.dalvonix.tianxigua.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvonix.tianxigua.R;
import com.dalvonix.tianxigua.data.Template;
import com.dalvonix.tianxigua.data.TemplateSortType;
import com.dalvonix.tianxigua.services.FontManager;
import com.dalvonix.tianxigua.services.TemplateHistory;
import com.dalvonix.tianxigua.services.TemplateManager;
import com.dalvonix.tianxigua.utils.TextGen;
import com.dalvonix.tianxigua.view.CanvasView;
import com.torrilin.network.AFData;
import com.torrilin.tools.WWScreenUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProcessActivityTest {

	// as a tapped cell does: the template comes from the server's list, is set current, and the editor opens
	static ProcessActivity open(String name) throws Exception {
		TemplateManager tm = TemplateManager.getInstance();
		// Reads the cached SortNew list for the all category; when it is empty, loadMore is asked
		// for up to 30 more.
		List<AFData> all = tm.getCacheTemplates(TemplateSortType.SortNew, "all");
		if (all.isEmpty()) {
			tm.loadMore(RuntimeEnvironment.getApplication(), TemplateSortType.SortNew, "all", 30);
		}
		// Every template whose name matches is set current, so the last match wins; with no match
		// the current template is left as it was.
		for (AFData t : all) {
			if (((Template) t).getName().equals(name)) {
				tm.setCurTemplate((Template) t);
			}
		}
		// setup runs create, start and resume; window focus is then given explicitly.
		ActivityController<ProcessActivity> c = Robolectric.buildActivity(ProcessActivity.class).setup();
		c.windowFocusChanged(true);
		// let the slots' own images load
		Thread.sleep(500);
		idle();
		return c.get();
	}

	/**
	 * Runs the tasks already queued on the main looper; it does not wait for other threads, which
	 * is why open sleeps and waitFor polls.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Checks up to 100 times with a 100 ms sleep and an idle between checks, about ten seconds,
	 * then asserts the condition once more so a timeout fails the test.
	 */
	static void waitFor(Callable<Boolean> cond) throws Exception {
		for (int i = 0; i < 100 && !cond.call(); i++) {
			Thread.sleep(100);
			idle();
		}
		assertTrue(cond.call());
	}

	/**
	 * Draws the view at its current size into a fresh bitmap; a view not yet laid out has zero
	 * size, which createBitmap rejects.
	 */
	static Bitmap render(View v) {
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b;
	}

	// a photo file as the host's gallery or camera would leave it
	static String photo(int w, int h, int left, int right) throws Exception {
		// Fills the whole bitmap with left, then clips to the right half and fills that with
		// right: for 400x300, columns 0 to 199 are left and 200 to 399 right. JPEG at quality 95
		// keeps colours near but not exact, so tests compare with thresholds, and nanoTime keeps
		// each file name distinct in the cache folder.
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(left);
		Canvas c = new Canvas(b);
		c.clipRect(w / 2, 0, w, h);
		c.drawColor(right);
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo_" + System.nanoTime() + ".jpg");
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.JPEG, 95, out);
		out.close();
		return f.getPath();
	}

	static ViewGroup canvas(Activity a) {
		// The template's canvas view is the first child of canvas_wrap.
		return (ViewGroup) ((ViewGroup) a.findViewById(R.id.canvas_wrap)).getChildAt(0);
	}

	/**
	 * Tag value meaning skip this slot in slotsTake; MIN_VALUE cannot clash with the tags used
	 * here, -1 to 3.
	 */
	static final int NONE = Integer.MIN_VALUE;

	/**
	 * Taps the photo slot, takes the crop request from the choose bar and hands back a crop of the
	 * asked size; then taps the text slot and hands back what the label editor returns. Each slot
	 * must draw differently afterwards.
	 */
	static void slotsTake(String name, Class<?> canvasClass, int photoTag, int textTag) throws Exception {
		ProcessActivity a = open(name);
		ViewGroup canvas = canvas(a);
		assertEquals(canvasClass, canvas.getClass());
		// Photo step: the slot's tap must show the choose bar, whose gallery button starts the
		// crop screen.
		if (photoTag != NONE) {
			final View slot = canvas.findViewWithTag(photoTag);
			final Bitmap before = render(slot);
			slot.performClick();
			idle();
			assertEquals(View.VISIBLE, a.findViewById(R.id.process_choose_bar).getVisibility());
			a.findViewById(R.id.process_gallery).performClick();
			Intent crop = shadowOf(a).getNextStartedActivity();
			assertEquals(PhotoCropActivity.class.getName(), crop.getComponent().getClassName());
			// The crop screen itself is not run: a photo of exactly the asked size is written and
			// its path returned as the bitmap extra.
			int w = (int) crop.getFloatExtra("w", 0), h = (int) crop.getFloatExtra("h", 0);
			shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("bitmap", photo(w, h, Color.RED, Color.BLUE)));
			waitFor(() -> !render(slot).sameAs(before));
		}
		if (textTag != NONE) {
			// Text step: the tap starts the label editor directly, and the answer gives the text
			// Hi in green with the chalk font.
			final View slot = canvas.findViewWithTag(textTag);
			final Bitmap before = render(slot);
			slot.performClick();
			idle();
			Intent edit = shadowOf(a).getNextStartedActivity();
			assertEquals(LabelEditActivity.class.getName(), edit.getComponent().getClassName());
			assertFalse(edit.getStringExtra("text").contains("\\n")); // a line break, not a backslash and n
			shadowOf(a).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("text", "Hi").putExtra("color", Color.GREEN).putExtra("font", "chalk"));
			waitFor(() -> !render(slot).sameAs(before));
			// Only the generic CanvasView's slot is read back as a TextView; the other canvases
			// are checked by their drawing alone.
			if (canvas.getClass() == CanvasView.class) {
				assertEquals("Hi", ((TextView) slot).getText().toString());
			}
		}
	}

	@Test
	public void genericTemplateIsLaidOutFromItsJsonRecordedAndHinted() throws Exception {
		ProcessActivity a = open("Web68");
		ViewGroup canvas = canvas(a);
		// 320x470 view: ratio max(320/320, 470/568) = 1; the image 200x200 (centre y set to 26 by HardCode),
		// the label 280x50 at centre (0,110)
		View image = canvas.findViewWithTag(0);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) image.getLayoutParams();
		assertEquals(200, lp.width);
		// (320 − 200) / 2 = 60 centres the image horizontally.
		assertEquals(60, lp.leftMargin);
		// (470 − 200) / 2 + 26 = 161.
		assertEquals((470 - 200) / 2 + 26, lp.topMargin);
		TextView label = (TextView) canvas.findViewWithTag(1);
		assertEquals("晚安", label.getText().toString());
		// (470 − 50) / 2 + 110 = 320.
		assertEquals((470 - 50) / 2 + 110, ((RelativeLayout.LayoutParams) label.getLayoutParams()).topMargin);
		assertEquals(32f, label.getTextSize(), 0f);
		assertEquals(Color.argb(204, 255, 255, 255), ((TextView) canvas.findViewWithTag(2)).getCurrentTextColor());
		// no other backgrounds: the background is not for changing
		canvas.findViewWithTag(-1).performClick();
		assertEquals(a.getString(R.string.disable_change_background), ShadowToast.getTextOfLatestToast());

		// Opening puts the template first in history and sends a click feedback, which the test
		// finds in the log file it reads.
		assertEquals("Web68", TemplateHistory.getInstance(a).getHistoryTemplates().get(0).getName());
		waitFor(() -> new String(Files.readAllBytes(Paths.get("target/stub-server.log")), StandardCharsets.UTF_8)
				.contains("feedback name=Web68 action=click"));
		// first opening: the hint comes 2 s later
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(a.getString(R.string.process_hint), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void backAfterAnEditAsksToAbandon() throws Exception {
		ProcessActivity a = open("Web122");
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Without an edit, back finishes at once.
		assertTrue(a.isFinishing());

		a = open("Web122");
		// Tag 2's tap starts the label editor; an answer with only a text extra counts as an edit,
		// so back now asks before leaving.
		canvas(a).findViewWithTag(2).performClick();
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("text", "x"));
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(a.getString(R.string.abandon_modify), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(a.isFinishing());
	}

	// the label editor hands back the text (and font) the user leaves there
	static void editText(ProcessActivity a, View slot, String text, String font) {
		// Does not wait for the redraw; callers poll with waitFor.
		slot.performClick();
		idle();
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("text", text).putExtra("color", Color.GREEN).putExtra("font", font));
	}

	@Test
	public void aClearedTextKeepsASlotToTapAgain() throws Exception {
		String[] names = {"Web1", "Web9", "Web42", "Web49"};
		// Names and tags pair by index: Web49's text slot is tag 1, the others' tag 0.
		int[] tags = {0, 0, 0, 1};
		for (int i = 0; i < names.length; i++) {
			ProcessActivity a = open(names[i]);
			final View slot = canvas(a).findViewWithTag(tags[i]);
			editText(a, slot, "", "chalk");
			// An empty text must still leave the slot wider than zero, so it can be tapped again.
			waitFor(() -> slot.getWidth() > 0);
		}
	}

	@Test
	public void template1SizesItsWordsInTheirOwnFont() throws Exception {
		ProcessActivity a = open("Web1");
		ImageView words = (ImageView) canvas(a).findViewWithTag(0);
		editText(a, words, "WM", "chalk");
		Paint chalk = new Paint();
		// The words bitmap must be exactly as wide as WM measured in chalk at 96 times the screen
		// scale, the size truncated to an int.
		chalk.setTextSize((int) (96 * WWScreenUtils.getInstance(a).getScale()));
		chalk.setTypeface(FontManager.getInstance().getTypeFaceByName(a, "chalk"));
		assertEquals((int) chalk.measureText("WM"), ((BitmapDrawable) words.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void lensTakesTheMiddleSquareOfAWidePhoto() throws Exception {
		CanvasView lens = (CanvasView) canvas(open("Web301"));
		// A 400x200 photo is set through setImage with -1, and the bitmap of lens slot tag 0 is
		// read back.
		lens.setImage(-1, photo(400, 200, Color.RED, Color.BLUE));
		Bitmap small = ((BitmapDrawable) ((ImageView) lens.findViewWithTag(0)).getDrawable()).getBitmap();
		// columns 100 to 300: red on the left, blue on the right, and no empty band at the top
		assertTrue(Color.red(small.getPixel(20, 100)) > 200 && Color.blue(small.getPixel(20, 100)) < 50);
		assertTrue(Color.blue(small.getPixel(180, 100)) > 200 && Color.red(small.getPixel(180, 100)) < 50);
		// Full alpha at row 2 shows the square starts at the top with no transparent band.
		assertEquals(255, Color.alpha(small.getPixel(100, 2)));
	}

	/**
	 * Each case gives the template name, the expected canvas class, the photo slot tag (-1 being
	 * the background) and the text slot tag, with NONE to skip a step.
	 */
	@Test public void genericCanvasSlots() throws Exception { slotsTake("Web200", CanvasView.class, -1, 1); }
	@Test public void template1Slots() throws Exception { slotsTake("Web1", com.dalvonix.tianxigua.view.template.Template1CanvasView.class, -1, 0); }
	@Test public void template9Slots() throws Exception { slotsTake("Web9", com.dalvonix.tianxigua.view.template.Template9CanvasView.class, NONE, 0); }
	@Test public void template16Slots() throws Exception { slotsTake("Web16", com.dalvonix.tianxigua.view.template.Template16CanvasView.class, 0, 1); }
	@Test public void template17Slots() throws Exception { slotsTake("Web17", com.dalvonix.tianxigua.view.template.Template17CanvasView.class, 0, NONE); }
	@Test public void template42Slots() throws Exception { slotsTake("Web42", com.dalvonix.tianxigua.view.template.Template42CanvasView.class, -1, 0); }
	@Test public void template46Slots() throws Exception { slotsTake("Web46", com.dalvonix.tianxigua.view.template.Template46CanvasView.class, NONE, 0); }
	@Test public void template49Slots() throws Exception { slotsTake("Web49", com.dalvonix.tianxigua.view.template.Template49CanvasView.class, NONE, 1); }
	@Test public void template174Slots() throws Exception { slotsTake("Web174", com.dalvonix.tianxigua.view.template.Template174CanvasView.class, -1, 0); }
	@Test public void lensSlots() throws Exception { slotsTake("Web301", com.dalvonix.tianxigua.view.template.TemplateLensCanvasView.class, 0, 1); }
	@Test public void pwdLockSlots() throws Exception { slotsTake("Web302", com.dalvonix.tianxigua.view.template.PwdLockCanvasView.class, 3, NONE); }
	@Test public void shapeSlots() throws Exception { slotsTake("Web303", com.dalvonix.tianxigua.view.template.ShapeTextCanvasView.class, -1, 0); }

	@Test
	public void scatteredWordsWithoutAMaskFillTheWholeBitmap() {
		// A 640x640 bitmap of Hi in black.
		Bitmap b = new TextGen(RuntimeEnvironment.getApplication(), "Hi", 0, Color.BLACK, Typeface.DEFAULT, 640, 640).gen();
		// the centre text lies in the middle; copies reach the top rows too
		int[] top = new int[640 * 100];
		// Reads the top 100 rows, 640 pixels each, into one array.
		b.getPixels(top, 0, 640, 0, 0, 640, 100);
		boolean drawn = false;
		// A zero pixel is fully transparent black, so any other value is taken as drawn.
		for (int p : top)
			drawn |= p != 0;
		assertTrue(drawn);
	}
}
