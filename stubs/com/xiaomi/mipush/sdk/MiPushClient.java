/*
 * Stand-in for Xiaomi MiPush's client (com.xiaomi.mipush.sdk.MiPushClient), the push service. Not
 * rebuilt: registerPush keeps a registration id in the app's SharedPreferences and delivers the
 * "register" command result to the app's PushMessageReceiver by broadcast, as the service does;
 * unregisterPush drops the id. getRegId tells whether push is registered.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.UUID;

public class MiPushClient {
	public static final String COMMAND_REGISTER = "register";
	public static final String COMMAND_SUBSCRIBE_TOPIC = "subscribe-topic";
	public static final String COMMAND_UNSUBSCRIBE_TOPIC = "unsubscribe-topic";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("mipush", Context.MODE_PRIVATE);
	}

	public static void registerPush(Context context, String appId, String appKey) {
		String regId = getRegId(context);
		if (regId == null) {
			regId = UUID.randomUUID().toString();
			prefs(context).edit().putString("regId", regId).commit();
		}
		ArrayList<String> args = new ArrayList<String>();
		args.add(regId);
		context.sendBroadcast(new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE)
				.setPackage(context.getPackageName())
				.putExtra(PushMessageReceiver.KEY_MESSAGE, new MiPushCommandMessage(COMMAND_REGISTER, args, 0L)));
	}

	public static void unregisterPush(Context context) {
		prefs(context).edit().remove("regId").commit();
	}

	/** The registration id, or null when push is not registered. */
	public static String getRegId(Context context) {
		return prefs(context).getString("regId", null);
	}
}
