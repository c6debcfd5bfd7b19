/*
 * Sends push broadcasts to the receiver registered from the manifest and reads its private fields
 * by reflection to see what it kept. Command results are kept only on success. The register
 * command with result 0 stores its argument as the registration id, while the alias command with a
 * non-zero result leaves the alias null. Plain messages store their content and topic.
 */
package com.dalvonix.tianxigua.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Looper;

import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class XiaomiMessageReceiverTest {
	private static void deliver(Application app, Serializable message) {
		// The broadcast is limited to the app's package and carries the message under the push
		// SDK's key. Idling the main looper delivers it before the fields are read.
		app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE).setPackage(app.getPackageName())
				.putExtra(PushMessageReceiver.KEY_MESSAGE, message));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void manifestReceiverKeepsSuccessfulCommandResultsAndMessages() {
		Application app = RuntimeEnvironment.getApplication();
		BroadcastReceiver receiver = null;
		// Finds the instance registered from the manifest. Its fields are read by their private
		// names, so renaming them breaks this test.
		for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers())
			if (w.getBroadcastReceiver() instanceof XiaomiMessageReceiver)
				receiver = w.getBroadcastReceiver();

		deliver(app, new MiPushCommandMessage(MiPushClient.COMMAND_REGISTER, new ArrayList<String>(Arrays.asList("reg-1")), 0L));
		deliver(app, new MiPushCommandMessage("set-alias", new ArrayList<String>(Arrays.asList("alias-1")), 70000001L));
		assertEquals("reg-1", ReflectionHelpers.getField(receiver, "mRegId"));
		assertNull(ReflectionHelpers.getField(receiver, "mAlias"));

		deliver(app, new MiPushMessage("new templates", "news", null));
		assertEquals("new templates", ReflectionHelpers.getField(receiver, "mMessage"));
		assertEquals("news", ReflectionHelpers.getField(receiver, "mTopic"));
	}
}
