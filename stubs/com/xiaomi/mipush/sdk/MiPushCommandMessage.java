/*
 * Stand-in for MiPush's MiPushCommandMessage: the result of a command (register, subscribe-topic,
 * ...), carried in the broadcast to the app's PushMessageReceiver.
 */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MiPushCommandMessage implements Serializable {
	private final String mCommand;
	private final ArrayList<String> mArguments;
	private final long mResultCode;

	public MiPushCommandMessage(String command, ArrayList<String> arguments, long resultCode) {
		mCommand = command;
		mArguments = arguments;
		mResultCode = resultCode;
	}

	public String getCommand() {
		return mCommand;
	}

	public List<String> getCommandArguments() {
		return mArguments;
	}

	public long getResultCode() {
		return mResultCode;
	}
}
