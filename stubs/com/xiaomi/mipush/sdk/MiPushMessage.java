/*
 * Stand-in for MiPush's MiPushMessage: a pushed message, carried in the broadcast to the app's
 * PushMessageReceiver.
 */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushMessage implements Serializable {
	private final String mContent;
	private final String mTopic;
	private final String mAlias;

	public MiPushMessage(String content, String topic, String alias) {
		mContent = content;
		mTopic = topic;
		mAlias = alias;
	}

	public String getContent() {
		return mContent;
	}

	public String getTopic() {
		return mTopic;
	}

	public String getAlias() {
		return mAlias;
	}
}
