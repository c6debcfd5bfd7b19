/*
 * Holds one forum topic: parse builds it from a JSON record, reading the body text from a JSON
 * string held in selftext and the top comment ids from a comma-separated string, and toJSON writes
 * most fields back under the same keys. Fields absent from the input keep their defaults, and the
 * list fields start empty, except text, which stays null until parse or setText fills it.
 */
package com.dalvonix.forum.data;

import android.text.TextUtils;

import com.torrilin.network.AFData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicData extends AFData {
    /**
     * Filled from the comma-separated top_comments string; parts that are not numbers are skipped.
     */
    private List<Long> topComments = new ArrayList<Long>();
    private String subreddit;
    private int userType;
    private String author;
    private String tags;
    private String authorId;
    private String authorBadgeImg;
    private String authorDeviceModel;
    private int authorL;
    private String authorIcon;
    /**
     * Neither sections nor subredditId is read by parse or written by toJSON; only their setters
     * change them.
     */
    private String sections;
    private String sourceApp;
    private String subredditId;
    private List<TopicText> text;
    private String srTitle;
    private long createdUTC;
    private boolean spam;
    /**
     * Not read by parse or written by toJSON; only setHide changes it.
     */
    private int hide;
    private int ups;
    private int comments;
    /**
     * True only when the JSON has complex equal to 1; WallpaperFragment shows only topics where
     * this is true.
     */
    private boolean complex;
    private List<CommentData> commentsData = new ArrayList<CommentData>();
    private boolean isDing = false;


    /**
     * Only id, tags, author_id and selftext are read without a has check, so a record missing any
     * of them throws JSONException; every other key is optional.
     */
    public static TopicData parse(JSONObject obj) throws JSONException {
        TopicData data = new TopicData();
        data.mId = obj.getInt("id");
        if (obj.has("subreddit"))
            data.subreddit = obj.getString("subreddit");
        // Optional keys like author leave the field null, or 0 and false for numbers and flags,
        // when absent.
        if(obj.has("author"))
        data.author = obj.getString("author");
        if(obj.has("user_type"))
        data.userType = obj.getInt("user_type");
        data.tags = obj.getString("tags");
        data.authorId = obj.getString("author_id");

        if(obj.has("sr_title"))
        data.srTitle  = obj.getString("sr_title");
        if (obj.has("author_badge_img"))
            data.authorBadgeImg = obj.getString("author_badge_img");
        if (obj.has("author_icon"))
            data.authorIcon = obj.getString("author_icon");
        if (obj.has("author_lv"))
            data.authorL = obj.getInt("author_lv");
        if(obj.has("sourceapp"))
        data.sourceApp = obj.getString("sourceapp");

        if(obj.has("spam"))
         data.spam=obj.getBoolean("spam");
        if(obj.has("created_utc"))
           data.createdUTC= obj.getLong("created_utc");

        if(obj.has("ups"))
          data.ups=obj.getInt("ups");

        // Example: complex 1 gives true, while 0, 2 or a missing key give false.
        if (obj.has("complex"))
            data.complex = obj.getInt("complex") == 1 ? true : false;
        else
            data.complex=false;
        if(obj.has("num_comments"))
           data.comments=obj.getInt("num_comments");
        // selftext holds a JSON object as a string; it becomes the one and only TopicText in text,
        // so getText().get(0) is always there after parse.
        String selftextobj = obj.getString("selftext");
        data.text = new ArrayList<TopicText>();
        data.text.add(TopicText.parse(new JSONObject(selftextobj)));

        if (obj.has("top_comments")) {
            String commentsStr = obj.getString("top_comments");
            // Example: "12,x,30" gives [12, 30], since "x" fails Long.parseLong and is dropped; an
            // empty string splits into one empty part, which also fails, leaving the list empty.
            String[] commentsArr = commentsStr.split(",");
            for (String cmt : commentsArr) {
                try {
                    data.topComments.add(Long.parseLong(cmt));
                } catch (NumberFormatException ex) {
                }
            }
        }
        return data;
    }


    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getAuthorId() {
        return authorId;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public String getAuthorBadgeImg() {
        return authorBadgeImg;
    }

    public void setAuthorBadgeImg(String authorBadgeImg) {
        this.authorBadgeImg = authorBadgeImg;
    }

    public String getAuthorDeviceModel() {
        return authorDeviceModel;
    }

    public void setAuthorDeviceModel(String authorDeviceModel) {
        this.authorDeviceModel = authorDeviceModel;
    }

    public int getAuthorL() {
        return authorL;
    }

    public void setAuthorL(int authorL) {
        this.authorL = authorL;
    }

    public String getAuthorIcon() {
        return authorIcon;
    }

    public void setAuthorIcon(String authorIcon) {
        this.authorIcon = authorIcon;
    }

    public String getSections() {
        return sections;
    }

    public void setSections(String sections) {
        this.sections = sections;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getSourceApp() {
        return sourceApp;
    }

    public void setSourceApp(String sourceApp) {
        this.sourceApp = sourceApp;
    }

    public String getSubredditId() {
        return subredditId;
    }

    public void setSubredditId(String subredditId) {
        this.subredditId = subredditId;
    }

    public String getSubreddit() {
        return subreddit;
    }

    public void setSubreddit(String subreddit) {
        this.subreddit = subreddit;
    }

    public List<Long> getTopComments() {
        return topComments;
    }

    public void setTopComments(List<Long> topComments) {
        this.topComments = topComments;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    /**
     * Null on a TopicData that was never parsed or given text through setText.
     */
    public List<TopicText> getText() {
        return text;
    }

    public void setText(List<TopicText> text) {
        this.text = text;
    }

    public String getSrTitle() {
        return srTitle;
    }

    public void setSrTitle(String srTitle) {
        this.srTitle = srTitle;
    }

    public long getCreatedUTC() {
        return createdUTC;
    }

    public void setCreatedUTC(long createdUTC) {
        this.createdUTC = createdUTC;
    }

    public boolean isSpam() {
        return spam;
    }

    public void setSpam(boolean spam) {
        this.spam = spam;
    }

    public int getHide() {
        return hide;
    }

    public void setHide(int hide) {
        this.hide = hide;
    }

    public int getUps() {
        return ups;
    }

    public void setUps(int ups) {
        this.ups = ups;
    }

    public int getComments() {
        return comments;
    }

    public void setComments(int comments) {
        this.comments = comments;
    }

    public List<CommentData> getCommentsData() {
        return commentsData;
    }

    public void setCommentsData(List<CommentData> commentsData) {
        this.commentsData = commentsData;
    }

    public boolean isDing() {
        return isDing;
    }

    public void setDing(boolean ding) {
        isDing = ding;
    }

    public boolean isComplex() {
        return complex;
    }

    public void setComplex(boolean complex) {
        this.complex = complex;
    }

    /**
     * Writes the fields under the keys parse reads, but not complex, hide, sections, subredditId,
     * authorDeviceModel, commentsData or isDing; parsing this output therefore gives complex
     * false.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("id", mId);
        // JSONObject.put with a null value drops the key, so null strings such as subreddit are
        // left out and parse's has checks then skip them.
        obj.put("subreddit", subreddit);
        obj.put("author", author);
        obj.put("user_type", userType);
        obj.put("tags", tags);
        obj.put("author_id", authorId);
        obj.put("sr_title", srTitle);
        obj.put("author_badge_img", authorBadgeImg);
        obj.put("author_icon", authorIcon);
        obj.put("author_lv", authorL);
        obj.put("sourceapp", sourceApp);
        obj.put("spam", spam);
        obj.put("created_utc", createdUTC);
        obj.put("ups", ups);
        obj.put("num_comments", comments);
        // Needs at least one TopicText in text; only the first is written, as a string, mirroring
        // how parse reads selftext.
        obj.put("selftext", text.get(0).toJson().toString());
        // Joins ids with commas, the reverse of parse's split: [12, 30] becomes "12,30", and an
        // empty list gives an empty string.
        obj.put("top_comments", TextUtils.join(",", topComments));
        return obj;
    }
}
