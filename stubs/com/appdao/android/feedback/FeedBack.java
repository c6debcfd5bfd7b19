/*
 * Stand-in for the appdao feedback library's FeedBack activity: the feedback screen
 * (R.layout.feedback). Its send button posts what the user typed to the feedback service
 * (FEEDBACK_URL, kept by the server stand-in in stubs/server) and says whether it was sent.
 */
package com.appdao.android.feedback;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.dalvonix.tianxigua.R;
import com.torrilin.tools.HttpUtils;
import com.torrilin.tools.ToastUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class FeedBack extends Activity {
	static final String FEEDBACK_URL = "http://feedback.example/feedback";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
	}

	/** The send button (android:onClick in the layout). */
	public void send(final View button) {
		final Map<String, String> params = new HashMap<String, String>();
		params.put("content", ((EditText) findViewById(R.id.feedbackview)).getText().toString());
		params.put("app", getPackageName());
		button.setEnabled(false);
		new Thread() {
			@Override
			public void run() {
				final JSONObject reply = HttpUtils.post(FEEDBACK_URL, params);
				runOnUiThread(new Runnable() {
					public void run() {
						if (reply != null && "success".equals(reply.optString("status"))) {
							ToastUtils.showToast(FeedBack.this, R.string.post_success);
							finish();
						} else {
							ToastUtils.showToast(FeedBack.this, R.string.post_fail);
							button.setEnabled(true);
						}
					}
				});
			}
		}.start();
	}
}
