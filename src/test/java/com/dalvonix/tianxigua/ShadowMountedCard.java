package com.dalvonix.tianxigua;

import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The host device of every run has its SD card mounted before the app starts (robolectric.properties), as the
 * app's start expects of a phone; Robolectric's own default is a removed card.
 */
@Implements(Environment.class)
public class ShadowMountedCard extends ShadowEnvironment {
	@Implementation
	protected static String getExternalStorageState() {
		return Environment.MEDIA_MOUNTED;
	}
}
