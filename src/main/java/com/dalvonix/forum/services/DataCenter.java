/*
 * Process-wide holder: one lazily created instance keeps the last topic passed to setCurTopic.
 */
package com.dalvonix.forum.services;

import com.dalvonix.forum.data.TopicData;

/**
 * Hands the tapped topic from a stream to TopicDetailActivity.
 */
public class DataCenter {
	private static DataCenter instance;

	/**
	 * Null until the first setCurTopic; each call replaces the previous topic.
	 */
	private TopicData curTopic;

	/**
	 * Created on the first call and reused on every later one.
	 */
	public static DataCenter getInstance() {
		if (instance == null) {
			instance = new DataCenter();
		}
		return instance;
	}

	public TopicData getCurTopic() {
		return curTopic;
	}

	public void setCurTopic(TopicData curTopic) {
		this.curTopic = curTopic;
	}
}
