package com.dalvonix.tianxigua.activity;

import android.app.Activity;
import android.os.Bundle;

import com.dalvonix.tianxigua.R;

/**
 * The help screen opened from the settings.
 */
public class HelperActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.helper_layout);
	}
}
