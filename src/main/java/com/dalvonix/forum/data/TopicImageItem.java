/*
 * Stores a picture's URL and pixel size and writes them back as the picture JSON item that
 * TopicText.parse reads into this class.
 */
package com.dalvonix.forum.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A picture item of a topic body: {"type":"picture","url":...,"width":...,"height":...}.
 */
public class TopicImageItem extends TopicItem {
    private String imgUrl;
    private int width;
    private int height;

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Writes imgUrl under the key "url", matching what TopicText.parse reads; with org.json a null
     * imgUrl leaves the "url" key out instead of writing null.
     */
    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("type", "picture");
        obj.put("width", width);
        obj.put("height", height);
        obj.put("url", imgUrl);
        return obj;
    }
}
