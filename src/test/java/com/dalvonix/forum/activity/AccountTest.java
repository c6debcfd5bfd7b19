/*
 * Robolectric tests that drive the account screens through their real views against the server the
 * app talks to, then check toasts, whether screens finish, and the user the app stored. Replies
 * come back from background threads, so waitFor polls a condition while idling the main looper.
 * Each test makes its own user with uniqueName, and signUp leaves that user signed in, which most
 * tests build on.
 */
package com.dalvonix.forum.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.dalvonix.forum.R;
import com.dalvonix.forum.data.UserData;
import com.dalvonix.forum.services.UserDataManager;
import com.dalvonix.forum.services.Utils;
import com.dalvonix.tianxigua.activity.LockMeActivity;
import com.torrilin.cacheimage.CacheImageView;
import com.torrilin.tools.HttpUtils;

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
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/** The forum account jobs as the "me" screen opens them: log in, register, Weibo, forgot/change password, log out, avatar. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	@Test
	public void registerAndLogInShowTheServersErrors() throws Exception {
		String name = uniqueName();
		signUp(name, "secret1");
		assertEquals(name, user().getName());
		// Registering stored a session cookie, so the new user is already signed in.
		assertTrue(Utils.loadCookies(app()).containsKey("session"));

		LoginActivity login = open(LoginActivity.class);
		// The count taken before registering shows that the taken name produces exactly one new
		// toast.
		int toasts = ShadowToast.shownToastCount();
		register(login, name, "secret2");
		// The server's own error text is what the toast shows.
		waitFor(() -> "that user name is taken".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertFalse(login.isFinishing());

		// Switches the same screen from the register form back to the log-in form.
		login.findViewById(R.id.reg_switch_login).performClick();
		logIn(login, name, "wrong1");
		waitFor(() -> "wrong user name or password".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		// The stored user is cleared so the successful log-in below has to store it again, rather
		// than the earlier sign-up's user passing the check.
		UserDataManager.getInstance(app()).clearUserData();
		logIn(login, name, "secret1");
		// The log-in screen closes only on success.
		waitFor(login::isFinishing);
		assertEquals(name, user().getName());
	}

	@Test
	public void weiboSignInThenLogOutAndBackIntoTheLinkedAccount() throws Exception {
		LoginActivity login = open(LoginActivity.class);
		login.findViewById(R.id.login_weibo_wrap).performClick();
		waitFor(login::isFinishing);
		String name = user().getName();
		assertEquals("weibo", user().getLoginType());
		// The Weibo sign-in leaves a user whose login type is weibo and whose name starts with
		// weibo_.
		assertTrue(name.startsWith("weibo_"));

		AccountSettingActivity account = open(AccountSettingActivity.class);
		row(account, R.string.acc_exit).performClick();
		// Logging out closes the settings screen at once, clears the stored user and empties the
		// Weibo token that ShareSDK keeps.
		assertTrue(account.isFinishing());
		assertNull(user());
		assertEquals("", ShareSDK.getPlatform(account, SinaWeibo.NAME).getDb().getToken());

		login = open(LoginActivity.class);
		login.findViewById(R.id.login_weibo_wrap).performClick();
		waitFor(login::isFinishing);
		// Signing in through Weibo again reaches the same forum account, shown by the same name.
		assertEquals(name, user().getName());
	}

	@Test
	public void qqSignInToALinkedAccountWithAChineseName() throws Exception {
		String id = uniqueName(), name = "小柚" + id;
		Map<String, String> link = new HashMap<String, String>();
		link.put("sns_type", "qq");
		link.put("sns_id", id);
		link.put("user", name);
		// Links the QQ id to an account with a Chinese name straight through the server, before
		// any screen opens.
		HttpUtils.post("http://board.example/api/snsregister?", link);
		// the phone is signed in to QQ with that account already
		app().getSharedPreferences("sharesdk_" + QQ.NAME, Context.MODE_PRIVATE).edit().putString("userId", id)
				.putString("token", "t" + id).putLong("expiresTime", System.currentTimeMillis() + 3600000L).commit();
		LoginActivity login = open(LoginActivity.class);
		login.findViewById(R.id.login_qq_wrap).performClick();
		waitFor(login::isFinishing);
		// The QQ sign-in picks up that linked account with its name intact.
		assertEquals(name, user().getName());
		assertEquals("qq", user().getLoginType());
	}

	@Test
	public void forgottenPasswordIsReplacedAndTheUserSignedIn() throws Exception {
		String name = uniqueName();
		signUp(name, "secret1");
		// The user is signed out, so the reset starts from the log-in screen.
		UserDataManager.getInstance(app()).clearUserData();

		// a phone with an IMEI: the reset request sends it
		shadowOf(app().getSystemService(TelephonyManager.class)).setDeviceId("860000000000015");
		LoginActivity login = open(LoginActivity.class);
		login.findViewById(R.id.login_forget_icon).performClick();
		AlertDialog ask = answer(name);
		// The first dialog takes the user name; a new dialog on top means that step is done and
		// the next one asks for the new password.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != ask);
		answer("newpass1");
		waitFor(login::isFinishing);
		// A successful reset toasts update_pwd_ok and leaves the user signed in.
		assertEquals(login.getString(R.string.update_pwd_ok), ShadowToast.getTextOfLatestToast());
		assertEquals(name, user().getName());
	}

	@Test
	public void withTheServerOutOfReachForgetAndChangePasswordSayTheyFailed() throws Exception {
		signUp(uniqueName(), "secret1");
		shadowOf(app().getSystemService(TelephonyManager.class)).setDeviceId("860000000000015");
		LoginActivity login = open(LoginActivity.class);
		// The forget dialog opens while the server can still be reached; only the answers are sent
		// while it is out of reach.
		login.findViewById(R.id.login_forget_icon).performClick();
		PwdActivity pwd = open(PwdActivity.class);
		// Switched on after both screens are open, and switched off in finally so the tests that
		// follow reach the server again.
		Forum.outOfReach(true);
		try {
			answer("someone");
			waitFor(() -> login.getString(R.string.reset_password_fail).equals(ShadowToast.getTextOfLatestToast()));
			changePwd(pwd, "secret1", "newpass1");
			waitFor(() -> pwd.getString(R.string.update_pwd_fail).equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			Forum.outOfReach(false);
		}
	}

	@Test
	public void changePasswordChecksItsInputThenAsksTheServer() throws Exception {
		signUp(uniqueName(), "secret1");
		AccountSettingActivity account = open(AccountSettingActivity.class);
		row(account, R.string.acc_modify_pwd).performClick();
		// The row starts PwdActivity, and the test builds it from that very intent.
		PwdActivity pwd = Robolectric.buildActivity(PwdActivity.class, shadowOf(account).getNextStartedActivity()).setup().get();

		// Each of these three inputs is rejected on the spot with its own toast, with no request
		// sent, so no waitFor is needed.
		changePwd(pwd, "abc", "newpass1");
		assertEquals(pwd.getString(R.string.invalid_old_pwd), ShadowToast.getTextOfLatestToast());
		changePwd(pwd, "secret1", "abc");
		assertEquals(pwd.getString(R.string.invalid_new_pwd), ShadowToast.getTextOfLatestToast());
		changePwd(pwd, "secret1", "secret1");
		assertEquals(pwd.getString(R.string.equal_old_new), ShadowToast.getTextOfLatestToast());
		// Wrong1 passes the local checks, so this time the server answers and its message is
		// toasted while the screen stays open.
		changePwd(pwd, "wrong1", "newpass1");
		waitFor(() -> "the current password is wrong".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(pwd.isFinishing());
		changePwd(pwd, "secret1", "newpass1");
		waitFor(pwd::isFinishing);
		assertEquals(pwd.getString(R.string.update_pwd_ok), ShadowToast.getTextOfLatestToast());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void avatarFromTheGalleryIsCroppedAndUploaded() throws Exception {
		signUp(uniqueName(), "secret1");
		AccountSettingActivity account = open(AccountSettingActivity.class);
		row(account, R.string.acc_update_icon).performClick();
		// Item 0 of the source dialog starts the crop screen, which then asks the gallery.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent toCrop = shadowOf(account).getNextStartedActivity();
		// the crop screen opens the gallery from onCreate and shows itself when the picked image is back
		ActivityController<ImageCropActivity> cropping = Robolectric.buildActivity(ImageCropActivity.class, toCrop).create();
		ImageCropActivity crop = cropping.get();
		Intent gallery = shadowOf(crop).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());

		File photo = new File(crop.getCacheDir(), "photo.png");
		// An 800x600 solid red PNG serves as the picked photo.
		Bitmap bmp = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(photo)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// the gallery hands back a content URI that its provider serves
		Uri picked = Uri.parse("content://media/external/images/media/15");
		shadowOf(crop.getContentResolver()).registerInputStreamSupplier(picked, () -> {
			try {
				return new FileInputStream(photo);
			} catch (IOException e) {
				throw new AssertionError(e);
			}
		});
		// The gallery result is delivered after create and before start, the point at which it
		// would arrive on return from the gallery.
		shadowOf(crop).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
		cropping.start().postCreate(null).resume().visible().windowFocusChanged(true);
		crop.findViewById(R.id.image_crop_ok).performClick();
		// The result carries a file path in the extra named bitmap, not the pixels.
		Intent cropped = shadowOf(crop).getResultIntent();
		Bitmap square;
		try (FileInputStream in = new FileInputStream(cropped.getStringExtra("bitmap"))) {
			square = BitmapFactory.decodeStream(in);
		}
		assertEquals(640, square.getWidth());
		assertEquals(640, square.getHeight());
		// A 640x640 square that is still red in the middle shows the crop came from the picked
		// photo.
		assertTrue(Color.red(square.getPixel(320, 320)) > 240);

		// Passing the crop result to the settings screen starts the upload, and its success toast
		// is awaited below.
		shadowOf(account).receiveResult(toCrop, Activity.RESULT_OK, cropped);
		waitFor(() -> account.getString(R.string.icon_update_ok).equals(ShadowToast.getTextOfLatestToast()));
		String icon = user().getUpIcon();
		// The stored icon is the URL the upload answered with; the icon string doubles as the
		// failure message.
		assertTrue(icon, icon.startsWith("http://img.sample-upload.example/u/"));
		// the "me" header shows the new icon
		LockMeActivity me = Robolectric.buildActivity(LockMeActivity.class).setup().get();
		// The me header asks for that icon URL with /s80/ appended.
		assertEquals(icon + "/s80/", ((CacheImageView) me.findViewById(com.dalvonix.tianxigua.R.id.me_icon)).getImageUrl());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aLargeGalleryPhotoIsDecodedWithinTheCamerasLimit() throws Exception {
		// The w and h extras give the crop size as floats, here 640 by 640.
		ImageCropActivity crop = Robolectric.buildActivity(ImageCropActivity.class,
				new Intent(app(), ImageCropActivity.class).putExtra("w", 640f).putExtra("h", 640f)).create().get();
		File photo = new File(crop.getCacheDir(), "large.jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// 4000x3000 is 12,000,000 pixels, well above the 4096*1024 = 4,194,304 checked below;
			// one halving, to 2000x1500 = 3,000,000, fits.
			Bitmap.createBitmap(4000, 3000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
		}
		Uri picked = Uri.parse("content://media/external/images/media/16");
		shadowOf(crop.getContentResolver()).registerInputStreamSupplier(picked, () -> {
			try {
				return new FileInputStream(photo);
			} catch (IOException e) {
				throw new AssertionError(e);
			}
		});
		// The gallery request made in onCreate is answered directly, and the screen goes no
		// further than create, so receiving the result alone must decode and show the image.
		shadowOf(crop).receiveResult(shadowOf(crop).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picked));
		Bitmap shown = ((BitmapDrawable) ((ImageView) crop.findViewById(R.id.crop_image_view)).getDrawable()).getBitmap();
		// On failure the message shows the size that was actually decoded.
		assertTrue(shown.getWidth() + "x" + shown.getHeight(), shown.getWidth() * shown.getHeight() <= 4096 * 1024);
	}

	// ---- helpers ----

	private static String uniqueName() {
		// nanoTime written in base 36 keeps names short and makes them differ between calls and
		// between runs.
		return "u" + Long.toString(System.nanoTime(), 36);
	}

	private static UserData user() {
		return UserDataManager.getInstance(app()).getUserData();
	}

	/** Opens a screen with the intent the "me" screen sends (LockMeActivity: me_click_login, me_icon). */
	private static <T extends Activity> T open(Class<T> cls) {
		// setup takes the screen through create, start and resume so its views are ready to click.
		return Robolectric.buildActivity(cls, new Intent(app(), cls)).setup().get();
	}

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	private static void register(LoginActivity login, String name, String pwd) throws Exception {
		login.findViewById(R.id.login_switch_reg).performClick();
		// Idling lets the switch to the register form finish before its fields are typed into.
		idle();
		type(login, R.id.reg_input_name, name);
		// The email address is built from the name, so it is unique too.
		type(login, R.id.reg_input_email, name + "@mail.example");
		type(login, R.id.reg_input_pwd, pwd);
		login.findViewById(R.id.reg_reg_btn).performClick();
	}

	/** Registers from the login screen; the app then signs the new user in and closes it. */
	private static void signUp(String name, String pwd) throws Exception {
		LoginActivity login = open(LoginActivity.class);
		register(login, name, pwd);
		// Registration finishes only once the server answers, which is why this waits for the
		// screen to close.
		waitFor(login::isFinishing);
	}

	private static void logIn(LoginActivity login, String name, String pwd) {
		type(login, R.id.login_input_name, name);
		type(login, R.id.login_input_pwd, pwd);
		login.findViewById(R.id.login_login_btn).performClick();
	}

	private static void changePwd(PwdActivity pwd, String old, String now) {
		type(pwd, R.id.pwd_old, old);
		type(pwd, R.id.pwd_new, now);
		pwd.findViewById(R.id.pwd_ok).performClick();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Types into the input dialog on top and taps its positive button. */
	private static AlertDialog answer(String text) {
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dlg.findViewById(R.id.dialog_input)).setText(text);
		// Idling afterwards runs whatever the click posted to the main thread.
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		return dlg;
	}

	/** The settings row titled by the given string. */
	private static View row(AccountSettingActivity a, int title) {
		ListView list = (ListView) a.findViewById(R.id.set_list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Rows come fresh from the adapter, so they exist even when the list has not laid them
			// out; headers lack set_simple_title and fail the null check.
			View v = list.getAdapter().getView(i, null, list);
			TextView t = (TextView) v.findViewById(R.id.set_simple_title);
			if (t != null && a.getString(title).equals(t.getText().toString())) {
				return v;
			}
		}
		throw new AssertionError("no row " + a.getString(title));
	}

	private static void idle() {
		// Runs every task queued on the main looper, including results posted from background
		// threads.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void waitFor(Callable<Boolean> done) throws Exception {
		// Up to 100 tries 100 ms apart, about ten seconds, idling after each sleep so replies
		// posted back to the main thread are delivered.
		for (int i = 0; i < 100 && !done.call(); i++) {
			Thread.sleep(100);
			idle();
		}
		// The condition is checked one last time, so a timeout fails with "timed out" rather than
		// passing silently.
		assertTrue("timed out", done.call());
	}
}
