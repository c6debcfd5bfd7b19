/*
 * Turns a template's JSON object into a Template with its images, lock flags and parsed elements.
 * parseJson keeps the source text and reads the optional keys with null or false defaults. It also
 * collects the extra background URLs and hands each element object to LabelElement or ImageElement
 * by its "Type".
 */
package com.dalvonix.tianxigua.data;

import com.torrilin.network.AFData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One template as the server sends it (keys: Name, Thumb_Image, Background_Image,
 * Other_Background_Images, Local_Class, Lock_For_Rate, Lock_For_Share, Elements with "Type"
 * "Image" or "Label"). The source JSON is kept for the history table.
 */
public class Template extends AFData {
    private String json;
    private String name;
    private String thumbImage;
    private String bgImage;
    private List<String> otherBgImage = new ArrayList<String>();
    private String localClass;
    private boolean lockForRate;
    private boolean lockForShare;
    /**
     * Not read from JSON; stays null until setBarImage is called.
     */
    private String barImage;
    private List<TemplateElement> elements;

    public static Template parseJson(JSONObject jsonObj) throws JSONException {
        Template t = new Template();
        // Kept in full, keys this class ignores included, so the stored text can be parsed again.
        t.json = jsonObj.toString();
        // Name is the only required top-level key: without it getString throws JSONException.
        t.name = jsonObj.getString("Name");
        t.thumbImage = jsonObj.optString("Thumb_Image", null);
        t.bgImage = jsonObj.optString("Background_Image", null);
        t.localClass = jsonObj.optString("Local_Class", null);
        // Only the value 1 locks; a missing key, 0 or 2 all give false.
        t.lockForRate = jsonObj.optInt("Lock_For_Rate") == 1;
        t.lockForShare = jsonObj.optInt("Lock_For_Share") == 1;
        JSONArray others = jsonObj.optJSONArray("Other_Background_Images");
        // A missing array leaves otherBgImage as an empty list.
        for (int i = 0; others != null && i < others.length(); i++) {
            t.otherBgImage.add(others.getString(i));
        }
        JSONArray list = jsonObj.optJSONArray("Elements");
        // Unlike the background list, a missing "Elements" array leaves elements null.
        if (list != null) {
            t.elements = new ArrayList<TemplateElement>();
            for (int i = 0; i < list.length(); i++) {
                JSONObject obj = list.getJSONObject(i);
                // Any Type other than "Label", an unknown one included, parses as an image; a
                // missing "Type" throws JSONException.
                if ("Label".equals(obj.getString("Type"))) {
                    t.elements.add(LabelElement.parseJson(obj));
                } else {
                    t.elements.add(ImageElement.parseJson(obj));
                }
            }
        }
        return t;
    }

    public String getJson() {
        return json;
    }

    public String getName() {
        return name;
    }

    public String getThumbImage() {
        return thumbImage;
    }

    public String getBgImage() {
        return bgImage;
    }

    public List<String> getOtherBgImage() {
        return otherBgImage;
    }

    public String getLocalClass() {
        return localClass;
    }

    public boolean isLockForRate() {
        return lockForRate;
    }

    public boolean isLockForShare() {
        return lockForShare;
    }

    public String getBarImage() {
        return barImage;
    }

    public void setBarImage(String barImage) {
        this.barImage = barImage;
    }

    public List<TemplateElement> getElements() {
        return elements;
    }
}
