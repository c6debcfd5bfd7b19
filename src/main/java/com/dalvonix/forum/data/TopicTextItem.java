/*
 * Wraps one run of topic text and writes it back as the text JSON item that TopicText.parse turns
 * into this class.
 */
package com.dalvonix.forum.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A text item of a topic body: {"type":"text","text":...}.
 */
public class TopicTextItem extends TopicItem {
    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * With org.json a null text leaves the "text" key out, so only the "type" key is written.
     */
    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("type", "text");
        obj.put("text", text);
        return obj;
    }
}
