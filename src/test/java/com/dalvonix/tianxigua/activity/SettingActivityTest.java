/*
 * Drives the settings screen under Robolectric and checks what each row does: cache size and
 * clearing, the push switch, the update check, feedback and rating. Tests reach the screen in one
 * of two ways. They either click the home's setting button (openFromHome) or use a bare intent
 * (open). They then build each row fresh from the list's adapter. Background work is awaited with
 * TemplateHomeTest.waitFor. Toasts, dialogs, started intents and download requests are read back
 * from Robolectric shadows.
 */
package com.dalvonix.tianxigua.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.appdao.android.feedback.FeedBack;
import com.dalvonix.tianxigua.R;
import com.dalvonix.tianxigua.tianxiguaApp;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
	// rows of set_list: header, cache, header, push, header, check update, feedback, rate
	private static final int CACHE = 1, PUSH = 3, UPDATE = 5, FEEDBACK = 6, RATE = 7;

	/**
	 * Asserts that the home's setting button starts SettingActivity, then builds the settings
	 * screen from that same intent so any extras the home adds are kept.
	 */
	private SettingActivity openFromHome() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_action_bar_setting).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
	}

	/**
	 * Builds the settings screen from a plain explicit intent, without creating MainActivity
	 * first.
	 */
	private static SettingActivity open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class);
		return Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
	}

	/**
	 * Asks the adapter for a new view (convertView null) instead of reading a list child, so the
	 * row reflects current state even if the list has not laid out or rebound its children.
	 */
	private static View row(SettingActivity settings, int position) {
		ListView list = (ListView) settings.findViewById(R.id.set_list);
		return list.getAdapter().getView(position, null, list);
	}

	/**
	 * Reads the size label of the cache row, which reads "0 M" once the cache is cleared.
	 */
	private static String cacheText(SettingActivity settings) {
		return ((TextView) row(settings, CACHE).findViewById(R.id.set_info)).getText().toString();
	}

	@Test
	public void cacheSizeIsShownAndClearingEmptiesTmpAndCache() throws Exception {
		// Both files are written before the screen opens, so the size computed on start already
		// includes the 5,000,000-byte file.
		File cached = new File(tianxiguaApp.cacheDir, "big.bin");
		File tmp = new File(tianxiguaApp.tmpDir, "crop.jpg");
		try (FileOutputStream out = new FileOutputStream(cached)) {
			out.write(new byte[5000000]);
		}
		new FileOutputStream(tmp).close();
		SettingActivity settings = openFromHome();
		// the home's own cached list and images add well under 1 MB
		TemplateHomeTest.waitFor(() -> cacheText(settings).startsWith("5."));

		// Clicking the cache row must empty both the cache and tmp directories. The finish_cache
		// toast marks completion, after which both files are gone and the label is "0 M".
		row(settings, CACHE).performClick();
		TemplateHomeTest.waitFor(() -> settings.getString(R.string.finish_cache).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(cached.exists());
		assertFalse(tmp.exists());
		assertEquals("0 M", cacheText(settings));
	}

	@Test
	public void pushSwitchIsStoredAndHonouredAtTheNextStart() {
		Context app = RuntimeEnvironment.getApplication();
		// The app registers with the push client at start, so a registration id exists before the
		// switch is touched.
		assertNotNull(MiPushClient.getRegId(app));
		SettingActivity settings = open();
		CheckBox toggle = (CheckBox) row(settings, PUSH).findViewById(R.id.set_check_button);
		assertTrue(toggle.isChecked());

		// Unchecking must unregister at once. Re-running the app's init must not register again,
		// which shows the choice is persisted and read at start, and a newly opened screen then
		// shows the switch unchecked.
		toggle.performClick();
		assertNull(MiPushClient.getRegId(app));
		((tianxiguaApp) app).init();
		assertNull(MiPushClient.getRegId(app));
		assertFalse(((CheckBox) row(open(), PUSH).findViewById(R.id.set_check_button)).isChecked());
	}

	@Test
	public void updateCheckOffersNewerVersionSaysSameVersionAndNeedsNetwork() throws Exception {
		SettingActivity settings = open();
		ConnectivityManager cm = (ConnectivityManager) settings.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the real network can be restored after simulating none.
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network the check toasts check_update_no_network at once, with no dialog
		// and no download request.
		shadowOf(cm).setActiveNetworkInfo(null);
		row(settings, UPDATE).performClick();
		assertEquals(settings.getString(R.string.check_update_no_network), ShadowToast.getTextOfLatestToast());
		shadowOf(cm).setActiveNetworkInfo(network);

		// the server's file names version 2; the installed manifest is version 1
		row(settings, UPDATE).performClick();
		// A ProgressDialog shows while the check runs. Waiting until the latest dialog is no
		// longer one means the result dialog has replaced it.
		TemplateHomeTest.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(settings.getString(R.string.set_update_title), shadowOf(dialog).getTitle());
		// Accepting must enqueue exactly one DownloadManager request for the apk. The looper is
		// idled first so the work posted by the click runs.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		DownloadManager dm = (DownloadManager) settings.getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(1, shadowOf(dm).getRequestCount());
		assertEquals(Uri.parse("http://updates.example/public/android/xianyou.apk"),
				shadowOf(shadowOf(dm).getRequest(0)).getUri());

		// With the installed versionCode raised to 2, the next check finds nothing newer and
		// toasts is_new_version. The toast log is reset so an earlier toast cannot satisfy the
		// wait.
		shadowOf(settings.getPackageManager()).getInternalMutablePackageInfo(settings.getPackageName()).versionCode = 2;
		ShadowToast.reset();
		row(settings, UPDATE).performClick();
		TemplateHomeTest.waitFor(() -> settings.getString(R.string.is_new_version).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aNewerVersionFoundAfterLeavingTheScreenOpensNoDialog() throws Exception {
		// The screen is finished while the check runs. The checking dialog must close, and since
		// the latest dialog is still that same object, no result dialog appeared.
		SettingActivity settings = open();
		row(settings, UPDATE).performClick();
		AlertDialog checking = ShadowAlertDialog.getLatestAlertDialog();
		settings.finish();
		TemplateHomeTest.waitFor(() -> !checking.isShowing());
		assertSame(checking, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void feedbackIsSentAndRateOpensTheMarket() throws Exception {
		SettingActivity settings = openFromHome();
		row(settings, FEEDBACK).performClick();
		Intent feedback = shadowOf(settings).getNextStartedActivity();
		assertEquals(FeedBack.class.getName(), feedback.getComponent().getClassName());
		final FeedBack screen = Robolectric.buildActivity(FeedBack.class, feedback).setup().get();
		// The nanoTime suffix makes the text unique, so the log check cannot match an entry left
		// by an earlier run.
		final String text = "more fonts please " + System.nanoTime();
		((TextView) screen.findViewById(R.id.feedbackview)).setText(text);
		ViewGroup form = (ViewGroup) screen.findViewById(R.id.feedbackview).getParent();
		// The send control is taken as the last child of the text field's parent, so reordering
		// that form breaks this line.
		form.getChildAt(form.getChildCount() - 1).performClick(); // send
		// The screen finishes once the post succeeds. Only then are the post_success toast and the
		// server log entry, which is prefixed with the package name, checked.
		TemplateHomeTest.waitFor(() -> screen.isFinishing());
		assertEquals(screen.getString(R.string.post_success), ShadowToast.getTextOfLatestToast());
		assertTrue(new String(Files.readAllBytes(Paths.get("target/stub-server.log")), StandardCharsets.UTF_8).contains("user feedback from com.dalvonix.tianxigua: " + text));
		// The rate row fires ACTION_VIEW on the market URI for the app's own package.
		row(settings, RATE).performClick();
		Intent market = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.dalvonix.tianxigua", market.getDataString());
		// with no app store the tap opens nothing and the screen stays
		shadowOf(settings.getApplication()).checkActivities(true);
		row(settings, RATE).performClick();
		assertFalse(settings.isFinishing());
	}
}
