/*
 * Starts the app the way a launcher would and checks the first screen. It takes the launch intent
 * from the manifest, builds that activity through its whole lifecycle, and checks that the cache
 * folder exists. It then polls the home list until a section row follows the banner row. Last, it
 * draws the window's decor view into a bitmap and writes it as target/start.png.
 */
package com.dalvonix.tianxigua;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.dalvonix.tianxigua.data.SectionData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: the host launches the app from its manifest (the Application, then the launcher activity), the home
 * list fills from the server, and the first screen is written to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {
	@Test
	public void launcherShowsTheHomeListFromTheServer() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The class is found at run time from the intent, so the test follows whichever activity
		// the manifest marks as the launcher.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity home = Robolectric.buildActivity(launcher, launch).setup().get();
		assertTrue("folders on the card", new File(tianxiguaApp.cacheDir).isDirectory());
		ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) home.findViewById(R.id.main_list)).getRefreshableView();
		// The row just after the headers is the banner, so the first section sits one further on;
		// with one header, firstSection is 2.
		int firstSection = list.getHeaderViewsCount() + 1;
		// Polls up to 100 rounds of 100 ms, about ten seconds, until there are more non-footer
		// rows than firstSection; idling the main looper runs whatever the background load has
		// posted.
		for (int i = 0; i < 100 && list.getAdapter().getCount() - list.getFooterViewsCount() <= firstSection; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("sections after the banner row", list.getAdapter().getItem(firstSection) instanceof SectionData);

		View screen = home.getWindow().getDecorView();
		// The decor view's size after layout; NATIVE graphics mode lets draw put real pixels into
		// the bitmap.
		Bitmap png = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(png));
		// The path is relative to the working directory, so a "target" folder must already exist
		// there.
		try (FileOutputStream out = new FileOutputStream(new File("target", "start.png"))) {
			png.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
