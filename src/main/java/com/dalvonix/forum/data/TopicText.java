/*
 * Converts a topic body between JSON and objects. parse reads the type, builds TopicTextItem and
 * TopicImageItem objects from the items array in order, and takes the preview picture if one is
 * given. toJson writes the same keys back, so a body with only known item types survives a parse
 * and toJson round trip.
 */
package com.dalvonix.forum.data;

import com.torrilin.network.AFData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One topic body, the "selftext" JSON: type, items of text and picture, and the preview picture.
 */
public class TopicText extends AFData {
    /**
     * Kept when the JSON has no "type" key.
     */
    private String type = "hybrid";
    private List<TopicItem> items = new ArrayList<TopicItem>();
    private String preview;
    private int previewWidth;
    private int previewHeight;

    public static TopicText parse(JSONObject obj) throws JSONException {
        TopicText text = new TopicText();
        text.type = obj.optString("type", text.type);
        JSONArray arr = obj.optJSONArray("items");
        // An absent "items" array leaves items null, not empty, so getItems can return null.
        if (arr == null) {
            text.items = null;
        } else {
            for (int i = 0; i < arr.length(); i++) {
                JSONObject item = arr.getJSONObject(i);
                // Items whose type is neither "text" nor "picture" are dropped; a missing "type",
                // "text", "url", "width" or "height" key throws JSONException.
                if ("text".equals(item.getString("type"))) {
                    TopicTextItem textItem = new TopicTextItem();
                    textItem.setText(item.getString("text"));
                    text.items.add(textItem);
                } else if ("picture".equals(item.getString("type"))) {
                    TopicImageItem imageItem = new TopicImageItem();
                    imageItem.setImgUrl(item.getString("url"));
                    imageItem.setWidth(item.getInt("width"));
                    imageItem.setHeight(item.getInt("height"));
                    text.items.add(imageItem);
                }
            }
        }
        // Width and height are required only when the URL is present; without the URL the preview
        // fields keep null and 0.
        if (obj.has("preview_pic_url")) {
            text.preview = obj.getString("preview_pic_url");
            text.previewWidth = obj.getInt("preview_pic_width");
            text.previewHeight = obj.getInt("preview_pic_height");
        }
        return text;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("type", type);
        JSONArray arr = new JSONArray();
        for (TopicItem item : items) {
            arr.put(item.toJson());
        }
        obj.put("items", arr);
        // Preview keys are written only when a preview URL is set, mirroring parse.
        if (preview != null) {
            obj.put("preview_pic_height", previewHeight);
            obj.put("preview_pic_width", previewWidth);
            obj.put("preview_pic_url", preview);
        }
        return obj;
    }

    public List<TopicItem> getItems() {
        return items;
    }

    public String getPreview() {
        return preview;
    }

    public int getPreviewWidth() {
        return previewWidth;
    }

    public int getPreviewHeight() {
        return previewHeight;
    }
}
