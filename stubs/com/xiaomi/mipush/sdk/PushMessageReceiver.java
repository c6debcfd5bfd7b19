/*
 * Stand-in for MiPush's PushMessageReceiver: the BroadcastReceiver base of the app's push receiver.
 * The service's broadcast (action ACTION_RECEIVE_MESSAGE, a MiPushMessage or MiPushCommandMessage
 * in extra KEY_MESSAGE) is handed to onReceiveMessage or onCommandResult.
 */
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

public abstract class PushMessageReceiver extends BroadcastReceiver {
	public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
	public static final String KEY_MESSAGE = "key_message";

	@Override
	public final void onReceive(Context context, Intent intent) {
		Serializable message = intent.getSerializableExtra(KEY_MESSAGE);
		if (message instanceof MiPushMessage) {
			onReceiveMessage(context, (MiPushMessage) message);
		} else if (message instanceof MiPushCommandMessage) {
			onCommandResult(context, (MiPushCommandMessage) message);
		}
	}

	public void onReceiveMessage(Context context, MiPushMessage message) {
	}

	public void onCommandResult(Context context, MiPushCommandMessage message) {
	}
}
