/*
 * Holds one section of templates: the title, tag and decoration color parsed from JSON, its
 * Template list, and UI state (showMore and scrollPos). parseJson sets only Title, Tag, Deco_Color
 * and Templates from the object, and all of them are optional. sort, featured, isReview and
 * enabled stay at 0 unless a setter is called. Each template object goes through
 * Template.parseJson in array order, and showMore is set to true on every parsed section.
 */
package com.dalvonix.tianxigua.data;

import android.graphics.Color;

import com.torrilin.network.AFData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SectionData extends AFData {
    private int sort;
    private String title;
    private int featured;
    private int isReview;
    private int enabled;
    private int decoColor;
    private String tag;
    /**
     * This starts as an empty list, and setTemplates is private and called only with a new list,
     * so getTemplates never returns null. The live list is returned, so changes to it change the
     * section.
     */
    private List<Template> templates=new ArrayList<Template>();
    private boolean showMore;

    private float scrollPos;

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getFeatured() {
        return featured;
    }

    public void setFeatured(int featured) {
        this.featured = featured;
    }

    public int getIsReview() {
        return isReview;
    }

    public void setIsReview(int isReview) {
        this.isReview = isReview;
    }

    public int getEnabled() {
        return enabled;
    }

    public void setEnabled(int enabled) {
        this.enabled = enabled;
    }

    public int getDecoColor() {
        return decoColor;
    }

    public void setDecoColor(int decoColor) {
        this.decoColor = decoColor;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public List<Template> getTemplates() {
        return templates;
    }

    /**
     * Because this is private, only parseJson can replace the list.
     */
    private void setTemplates(List<Template> templates) {
        this.templates = templates;
    }

    public boolean isShowMore() {
        return showMore;
    }

    public void setShowMore(boolean showMore) {
        this.showMore = showMore;
    }

    public float getScrollPos() {
        return scrollPos;
    }

    public void setScrollPos(float scrollPos) {
        this.scrollPos = scrollPos;
    }

    public static SectionData parseJson(JSONObject jsonObj) throws JSONException {
        SectionData data=new SectionData();
        if (jsonObj.has("Title"))
        {
            data.setTitle(jsonObj.getString("Title"));
        }
        if (jsonObj.has("Tag"))
        {
            data.setTag(jsonObj.getString("Tag"));
        }
        if (jsonObj.has("Deco_Color"))
        {
            String decoColor = jsonObj.getString("Deco_Color");
            // Example: "255,200,0" gives opaque Color.rgb(255,200,0). Unlike LabelElement's text
            // color, a fourth alpha piece is not accepted, and any count other than three leaves
            // decoColor at 0.
            String[] subDecoColor=decoColor.split(",");
            if (subDecoColor.length==3)
            {
                int red=Integer.parseInt(subDecoColor[0]);
                int green=Integer.parseInt(subDecoColor[1]);
                int blue=Integer.parseInt(subDecoColor[2]);
                int color=Color.rgb(red, green, blue);
                data.setDecoColor(color);
            }
        }
        if (jsonObj.has("Templates"))
        {
            JSONArray templateList=jsonObj.getJSONArray("Templates");
            List<Template> list=new ArrayList<Template>();
            // A JSONException from any entry, for instance one that is not an object, propagates,
            // so a single bad entry fails the whole section.
            for (int i=0;i<templateList.length();i++)
            {
                JSONObject templateObj=templateList.getJSONObject(i);
                Template template=Template.parseJson(templateObj);
                list.add(template);
            }
            data.setTemplates(list);
        }
        // The flag is set true after parsing, whether or not the section has any templates.
        data.setShowMore(true);
        return data;
    }
}
