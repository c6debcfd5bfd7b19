/*
 * Stand-in for the appdao feedback library's FeedBack activity: it shows the feedback screen
 * (R.layout.feedback).
 */
package com.appdao.android.feedback;

import android.app.Activity;
import android.os.Bundle;

import com.dalvonix.tianxigua.R;

public class FeedBack extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
	}
}
