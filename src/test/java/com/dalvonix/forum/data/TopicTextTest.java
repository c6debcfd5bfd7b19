/*
 * Tests that TopicData.parse reads a listing child whose selftext holds a JSON "hybrid" body, and
 * that TopicText writes it back. The body becomes text and picture items plus preview fields, and
 * toJson returns the keys it reads. A body with only text has no preview, and the written JSON has
 * no preview keys. A comma-separated top_comments string becomes a list of longs that survives
 * toJSON and parsing again. The topic helper builds one small listing child that all three tests
 * share; only selftext and, in the last test, top_comments change.
 */
package com.dalvonix.forum.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TopicTextTest {

	// a listing child whose selftext is what ActionCenter.doPostTopic posts
	private static JSONObject topic(String selftext) throws Exception {
		// JSONObject.put returns the same object, so the calls chain, and a caller can add more
		// keys later, as the top_comments test does.
		return new JSONObject().put("id", 7).put("tags", "鲜柚桌面").put("author_id", "3").put("selftext", selftext);
	}

	@Test
	public void parsesPostedSelftextAndWritesItBack() throws Exception {
		// One text item and one 640x480 picture, with preview fields equal to the picture; tags
		// and sections are posted too but are not among the keys compared at the end.
		String posted = "{\"type\":\"hybrid\",\"items\":[{\"type\":\"text\",\"text\":\"hello\"},"
				+ "{\"type\":\"picture\",\"width\":640,\"height\":480,\"url\":\"http://images.example/u/1.jpg\"}],"
				+ "\"preview_pic_height\":480,\"preview_pic_width\":640,\"preview_pic_url\":\"http://images.example/u/1.jpg\","
				+ "\"tags\":[\"鲜柚桌面\"],\"sections\":[34860]}";
		// parse gives a list of texts; this body yields one, read at index 0.
		TopicText text = TopicData.parse(topic(posted)).getText().get(0);
		assertEquals("hello", ((TopicTextItem) text.getItems().get(0)).getText());
		TopicImageItem image = (TopicImageItem) text.getItems().get(1);
		assertEquals("http://images.example/u/1.jpg", image.getImgUrl());
		assertEquals(640, image.getWidth());
		assertEquals(480, image.getHeight());
		assertEquals("http://images.example/u/1.jpg", text.getPreview());
		assertEquals(640, text.getPreviewWidth());
		assertEquals(480, text.getPreviewHeight());

		JSONObject written = text.toJson();
		JSONObject sent = new JSONObject(posted);
		// Compares the toString form of each value, so the items array must come back with the
		// same items and fields that were posted.
		for (String key : new String[] {"type", "items", "preview_pic_url", "preview_pic_width", "preview_pic_height"})
			assertEquals(key, sent.get(key).toString(), written.get(key).toString());
	}

	@Test
	public void textOnlyTopicHasNoPreview() throws Exception {
		TopicText text = TopicData.parse(topic("{\"type\":\"hybrid\",\"items\":[{\"type\":\"text\",\"text\":\"hi\"}]}")).getText().get(0);
		assertEquals(1, text.getItems().size());
		assertNull(text.getPreview());
		// With no picture, toJson leaves out preview_pic_url altogether instead of writing it
		// empty or null.
		assertTrue(!text.toJson().has("preview_pic_url"));
	}

	@Test
	public void topCommentsSurviveWritingAndReadingBack() throws Exception {
		TopicData topic = TopicData.parse(topic("{\"type\":\"hybrid\",\"items\":[]}").put("top_comments", "12,34"));
		assertEquals(Arrays.asList(12L, 34L), topic.getTopComments());
		// The written form must be one that parse reads back into the same two ids, 12 and 34.
		assertEquals(Arrays.asList(12L, 34L), TopicData.parse(topic.toJSON()).getTopComments());
	}
}
