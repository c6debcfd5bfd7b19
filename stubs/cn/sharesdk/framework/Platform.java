/*
 * Stand-in for ShareSDK's Platform (2.x): one share / sign-in platform by name. share() and
 * showUser() answer on the listener, posted to the main thread, as for a user who agrees; showUser
 * signs in first when needed, with an account made from the platform's name. Tests may set
 * nextAnswer to ANSWER_ERROR or ANSWER_CANCEL; it applies to the next answer only.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.UUID;

public class Platform {
	public static final int SHARE_WEBPAGE = 4;
	private static final int ACTION_SHARE = 1;
	private static final int ACTION_SHOW_USER = 2;

	public static final int ANSWER_COMPLETE = 0;
	public static final int ANSWER_ERROR = 1;
	public static final int ANSWER_CANCEL = 2;
	/** How the user answers the next share or sign-in; only tests set it, and it goes back to ANSWER_COMPLETE after one answer. */
	public static int nextAnswer = ANSWER_COMPLETE;

	private static final long TOKEN_LIFE = 30L * 24 * 3600 * 1000;

	private final String mName;
	private final PlatformDb mDb;
	private PlatformActionListener mListener;

	Platform(Context context, String name) {
		mName = name;
		mDb = new PlatformDb(context, name);
	}

	public String getName() {
		return mName;
	}

	public PlatformDb getDb() {
		return mDb;
	}

	public boolean isValid() {
		return mDb.isValid();
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		mListener = listener;
	}

	/** The stand-in signs in through no client app, so SSO on or off makes no difference. */
	public void SSOSetting(boolean disabled) {
	}

	public void removeAccount(boolean removeCookie) {
		mDb.removeAccount();
	}

	public void share(ShareParams params) {
		answer(ACTION_SHARE, new HashMap<String, Object>(params.mParams), false);
	}

	public void showUser(String account) {
		HashMap<String, Object> res = new HashMap<String, Object>();
		res.put("id", mName.toLowerCase() + "_user");
		res.put("name", mName + "User");
		answer(ACTION_SHOW_USER, res, true);
	}

	private void answer(final int action, final HashMap<String, Object> res, final boolean signIn) {
		final int answer = nextAnswer;
		nextAnswer = ANSWER_COMPLETE;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (answer == ANSWER_COMPLETE && signIn && !mDb.isValid()) {
					mDb.putAccount((String) res.get("id"), (String) res.get("name"),
							UUID.randomUUID().toString(), System.currentTimeMillis() + TOKEN_LIFE);
				}
				if (mListener == null) {
					return;
				}
				if (answer == ANSWER_ERROR) {
					mListener.onError(Platform.this, action, new Exception(mName + ": the user's request failed"));
				} else if (answer == ANSWER_CANCEL) {
					mListener.onCancel(Platform.this, action);
				} else {
					mListener.onComplete(Platform.this, action, res);
				}
			}
		});
	}

	public static class ShareParams {
		final HashMap<String, Object> mParams = new HashMap<String, Object>();

		public void setText(String text) {
			mParams.put("text", text);
		}

		public void setTitle(String title) {
			mParams.put("title", title);
		}

		public void setTitleUrl(String titleUrl) {
			mParams.put("titleUrl", titleUrl);
		}

		public void setShareType(int shareType) {
			mParams.put("shareType", shareType);
		}

		public void setImageData(Bitmap imageData) {
			mParams.put("imageData", imageData);
		}

		public void setImagePath(String imagePath) {
			mParams.put("imagePath", imagePath);
		}

		public void setUrl(String url) {
			mParams.put("url", url);
		}

		public void setSite(String site) {
			mParams.put("site", site);
		}

		public void setSiteUrl(String siteUrl) {
			mParams.put("siteUrl", siteUrl);
		}
	}
}
