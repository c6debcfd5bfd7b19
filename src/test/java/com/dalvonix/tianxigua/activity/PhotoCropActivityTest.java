/*
 * Checks the photo crop screen as the editor reaches it. cropFromEditor opens an editor, taps its
 * first photo slot and the gallery button, builds PhotoCropActivity from the intent the editor
 * started, and answers the crop screen's own gallery pick with a picture URI. The editor and that
 * request stay in fields, so tests can read the size the editor asked for and return the crop
 * result to it. Tests then press OK through ok, which decodes the file the result names, or first
 * drive rotate, pinch and blur, with touches built by touch.
 */
package com.dalvonix.tianxigua.activity;

import static com.dalvonix.tianxigua.activity.ProcessActivityTest.canvas;
import static com.dalvonix.tianxigua.activity.ProcessActivityTest.idle;
import static com.dalvonix.tianxigua.activity.ProcessActivityTest.open;
import static com.dalvonix.tianxigua.activity.ProcessActivityTest.photo;
import static com.dalvonix.tianxigua.activity.ProcessActivityTest.render;
import static com.dalvonix.tianxigua.activity.ProcessActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.dalvonix.tianxigua.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoCropActivityTest {
	/**
	 * Set by cropFromEditor; the first test hands the crop result back to this editor.
	 */
	private ProcessActivity editor;
	/**
	 * The crop intent the editor started: its float extras w and h are the size OK must produce,
	 * and it is the request the result is returned against.
	 */
	private Intent request;

	// the editor's photo slot asks for a crop; the gallery answers with a 400x300 photo, red left, blue right
	private PhotoCropActivity cropFromEditor() throws Exception {
		return cropFromEditor(Uri.fromFile(new File(photo(400, 300, Color.RED, Color.BLUE))));
	}

	private PhotoCropActivity cropFromEditor(Uri picture) throws Exception {
		editor = open("Web60");
		// Tag 0 is the photo slot; idling lets the choose bar appear before its gallery button is
		// clicked.
		canvas(editor).findViewWithTag(0).performClick();
		idle();
		editor.findViewById(R.id.process_gallery).performClick();
		request = shadowOf(editor).getNextStartedActivity();
		ActivityController<PhotoCropActivity> c = Robolectric.buildActivity(PhotoCropActivity.class, request).setup();
		// Gives the crop screen window focus, as open does for the editor, before the picture
		// arrives.
		c.windowFocusChanged(true);
		PhotoCropActivity crop = c.get();
		// During setup the crop screen starts its own gallery pick; the checks require GET_CONTENT
		// for any image type.
		Intent pick = shadowOf(crop).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());
		shadowOf(crop).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
		idle();
		return crop;
	}

	/**
	 * Presses OK, requires RESULT_OK and decodes the file named by the result's bitmap extra;
	 * BitmapFactory gives null if that file cannot be decoded.
	 */
	private static Bitmap ok(PhotoCropActivity crop) {
		crop.findViewById(R.id.crop_action_ok).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
		return BitmapFactory.decodeFile(shadowOf(crop).getResultIntent().getStringExtra("bitmap"));
	}

	/**
	 * Builds one pointer per x,y pair with ids 0, 1 and so on, so (110, 200, 210, 200) is two
	 * pointers; an odd last value is dropped by the integer division. Down time and event time are
	 * both now, and the event goes through the activity to whichever view lies under the points.
	 */
	private static void touch(Activity a, int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	@Test
	public void okCropsToTheSlotSizeAndTheSlotShowsIt() throws Exception {
		PhotoCropActivity crop = cropFromEditor();
		Bitmap out = ok(crop);
		// the slot's size (240 design units at ratio 1, +0.5, and HardCode's own growth)
		assertEquals((int) request.getFloatExtra("w", 0), out.getWidth());
		assertEquals((int) request.getFloatExtra("h", 0), out.getHeight());
		// the square box covers the photo's middle 300x300: red on the left, blue on the right
		assertTrue(Color.red(out.getPixel(20, 120)) > 200 && Color.blue(out.getPixel(20, 120)) < 50);
		assertTrue(Color.blue(out.getPixel(220, 120)) > 200 && Color.red(out.getPixel(220, 120)) < 50);

		// The slot is snapshot before the crop result is returned under the original request;
		// waitFor then polls for about ten seconds until its drawing changes.
		final View slot = canvas(editor).findViewWithTag(0);
		final Bitmap before = render(slot);
		shadowOf(editor).receiveResult(request, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
		waitFor(() -> !render(slot).sameAs(before));
	}

	@Test
	public void aPictureThatCannotBeDecodedLeavesNothingToTurnOrFlip() throws Exception {
		File junk = File.createTempFile("junk", ".jpg");
		Files.write(junk.toPath(), new byte[] {1, 2, 3});
		PhotoCropActivity crop = cropFromEditor(Uri.fromFile(junk));
		for (int which = 0; which < 4; which++) { // rotate_choose: +90, -90, then the two flips
			crop.findViewById(R.id.crop_action_rotate).performClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
			idle();
		}
		// Passing means no exception on any of the four choices and the screen still open.
		assertFalse(crop.isFinishing());
	}

	@Test
	public void aLargeGalleryPhotoIsDecodedWithinTheCamerasLimit() throws Exception {
		// 4000x3000 is 12,000,000 pixels; what is shown must be at most 4 × 1024 × 1024 =
		// 4,194,304.
		PhotoCropActivity crop = cropFromEditor(Uri.fromFile(new File(photo(4000, 3000, Color.RED, Color.BLUE))));
		Bitmap shown = ((BitmapDrawable) ((ImageView) crop.findViewById(R.id.crop_image_view)).getDrawable()).getBitmap();
		assertTrue(shown.getWidth() + "x" + shown.getHeight(), shown.getWidth() * shown.getHeight() <= 4 * 1024 * 1024);
	}

	@Test
	public void rotateZoomAndBlurShapeTheCrop() throws Exception {
		PhotoCropActivity crop = cropFromEditor();
		crop.findViewById(R.id.crop_action_rotate).performClick();
		// rotate_choose 0 = +90: the red left half turns to the top
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		idle();

		// two fingers spread: the photo grows
		View image = crop.findViewById(R.id.crop_image_view);
		int w = image.getLayoutParams().width;
		touch(crop, MotionEvent.ACTION_DOWN, 110, 200);
		// The second finger goes down at pointer index 1, encoded in the index bits of the action;
		// the fingers start 100 apart.
		touch(crop, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 110, 200, 210, 200);
		touch(crop, MotionEvent.ACTION_MOVE, 110, 200, 210, 200);
		// After a move at the starting points, the fingers spread to 200 apart.
		touch(crop, MotionEvent.ACTION_MOVE, 60, 200, 260, 200);
		touch(crop, MotionEvent.ACTION_UP, 60, 200);
		assertTrue(image.getLayoutParams().width > w);

		crop.findViewById(R.id.crop_action_blur).performClick();
		SeekBar blur = (SeekBar) crop.findViewById(R.id.crop_blur_bar);
		assertEquals(View.VISIBLE, blur.getVisibility());
		assertEquals(View.GONE, crop.findViewById(R.id.action_bar).getVisibility());
		blur.setProgress(40);
		// setProgress does not call onStopTrackingTouch, so the test calls it to apply the chosen
		// blur.
		crop.onStopTrackingTouch(blur);
		// a tap on the photo closes the blur bar
		touch(crop, MotionEvent.ACTION_DOWN, 160, 200);
		touch(crop, MotionEvent.ACTION_UP, 160, 200);
		assertEquals(View.GONE, blur.getVisibility());
		assertEquals(View.VISIBLE, crop.findViewById(R.id.action_bar).getVisibility());

		Bitmap out = ok(crop);
		assertEquals((int) request.getFloatExtra("w", 0), out.getWidth());
		// Rows 5 and 235 lie near the top and bottom of the output and row 118 near the middle,
		// where red meets blue after the turn.
		int top = out.getPixel(120, 5), bottom = out.getPixel(120, 235), seam = out.getPixel(120, 118);
		assertTrue(Color.red(top) > Color.blue(top));
		assertTrue(Color.blue(bottom) > Color.red(bottom));
		// blurred: the seam mixes both
		assertTrue(Color.red(seam) > 60 && Color.blue(seam) > 60);
	}
}
