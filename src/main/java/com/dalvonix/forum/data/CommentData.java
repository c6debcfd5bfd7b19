/*
 * Holds one forum comment, built from JSON in one of two shapes: parse reads a full comment record
 * with author details, mentioned users and an optional image, while parseFromPost reads a shorter
 * shape with different key names and stamps the local time. Getters and setters expose each field,
 * and the Parcelable part carries only the inherited id across a parcel.
 */
package com.dalvonix.forum.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.torrilin.network.AFData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentData extends AFData {
    private boolean isDing;
    private String body;
    private int authorDeveloper;
    private String authorDeviceModel;
    private String authorBadgeImg;
    private boolean spam;
    private String author;
    private long createdUTC;
    private int userType;
    private long linkId;
    private long parentId;
    private int authorL;
    private long authorID;
    private int ups;
    private String authorIcon;
    /**
     * Stays null unless the JSON has atusers; with an empty array it becomes an empty list.
     */
    private List<AtUser> atUsers;
    /**
     * Null when imagejson is absent, or is the literal string null in parseFromPost; after parse
     * it may be an ImageData with a null URL and zero sizes.
     */
    private ImageData image;
    private boolean isTop;

    public boolean isDing() {
        return isDing;
    }

    public void setIsDing(boolean isDing) {
        this.isDing = isDing;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public int getAuthorDeveloper() {
        return authorDeveloper;
    }

    public void setAuthorDeveloper(int authorDeveloper) {
        this.authorDeveloper = authorDeveloper;
    }

    public String getAuthorDeviceModel() {
        return authorDeviceModel;
    }

    public void setAuthorDeviceModel(String authorDeviceModel) {
        this.authorDeviceModel = authorDeviceModel;
    }

    public String getAuthorBadgeImg() {
        return authorBadgeImg;
    }

    public void setAuthorBadgeImg(String authorBadgeImg) {
        this.authorBadgeImg = authorBadgeImg;
    }

    public boolean isSpam() {
        return spam;
    }

    public void setSpam(boolean spam) {
        this.spam = spam;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public long getCreatedUTC() {
        return createdUTC;
    }

    public void setCreatedUTC(long createdUTC) {
        this.createdUTC = createdUTC;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public long getLinkId() {
        return linkId;
    }

    public void setLinkId(long linkId) {
        this.linkId = linkId;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public int getAuthorL() {
        return authorL;
    }

    public void setAuthorL(int authorL) {
        this.authorL = authorL;
    }

    public long getAuthorID() {
        return authorID;
    }

    public void setAuthorID(long authorID) {
        this.authorID = authorID;
    }

    public int getUps() {
        return ups;
    }

    public void setUps(int ups) {
        this.ups = ups;
    }

    public String getAuthorIcon() {
        return authorIcon;
    }

    public void setAuthorIcon(String authorIcon) {
        this.authorIcon = authorIcon;
    }

    public List<AtUser> getAtUsers() {
        return atUsers;
    }

    public void setAtUsers(List<AtUser> atUsers) {
        this.atUsers = atUsers;
    }

    public ImageData getImage() {
        return image;
    }

    public void setImage(ImageData image) {
        this.image = image;
    }

    public boolean isTop() {
        return isTop;
    }

    public void setTop(boolean isTop) {
        this.isTop = isTop;
    }

    /**
     * Every key read with a plain get, such as id, body, author and ups, must be present with a
     * matching type or JSONException is thrown; top, author_icon, atusers and imagejson are
     * checked with has first.
     */
    public static CommentData parse(JSONObject obj) throws JSONException {
        CommentData data = new CommentData();
        data.mId = obj.getLong("id");
        data.body = obj.getString("body");
        data.authorDeveloper = obj.getInt("author_developer");
        data.authorDeviceModel = obj.getString("author_device_model");
        data.authorBadgeImg = obj.getString("author_badge_img");
        data.spam = obj.getBoolean("spam");
        data.author = obj.getString("author");
        data.createdUTC = obj.getLong("created_utc");
        data.userType = obj.getInt("user_type");
        data.linkId = obj.getLong("link_id");
        data.parentId = obj.getLong("parent_id");
        data.authorL = obj.getInt("author_lv");
        data.authorID = obj.getLong("author_id");
        if (obj.has("top")) {
            // Any value other than 1, such as 0 or 2, gives false, as does a missing key.
            data.isTop = obj.getInt("top") == 1 ? true : false;
        } else {
            data.isTop = false;
        }
        // Without author_icon the field keeps its null default.
        if (obj.has("author_icon")) {
            data.authorIcon = obj.getString("author_icon");
        }
        data.ups = obj.getInt("ups");
        if (obj.has("atusers")) {
            // Each entry must carry up_icon, id and name; one missing key fails the whole comment.
            JSONArray atUsersObj = obj.getJSONArray("atusers");
            List<AtUser> atUsers = new ArrayList<AtUser>();
            for (int i = 0; i < atUsersObj.length(); i++) {
                JSONObject atUserObj = atUsersObj.getJSONObject(i);
                AtUser atUser = new AtUser();
                atUser.setIcon(atUserObj.getString("up_icon"));
                atUser.setId(atUserObj.getString("id"));
                atUser.setName(atUserObj.getString("name"));
                atUsers.add(atUser);
            }
            data.atUsers = atUsers;
        }
        if (obj.has("imagejson")) {
            // The image arrives as a JSON object encoded in a string, so it is parsed a second
            // time here.
            String imagejson = obj.getString("imagejson");
            JSONObject imageObj = new JSONObject(imagejson);
            ImageData image = new ImageData();
            // Width and height are read only with a url; without one the image keeps null and 0, 0
            // but is still attached.
            if (imageObj.has("url")) {
                image.setUrl(imageObj.getString("url"));
                image.setWidth(imageObj.getInt("width"));
                image.setHeight(imageObj.getInt("height"));
            }
            data.image = image;
        }
        return data;
    }

    /**
     * Reads the other shape: parent instead of parent_id, contentText instead of body and imgurl
     * inside the image JSON; author fields, ups and flags keep their defaults.
     */
    public static CommentData parseFromPost(JSONObject obj) throws JSONException {
        CommentData data = new CommentData();
        data.mId = obj.getLong("id");
        data.parentId = obj.getLong("parent");
        data.body = obj.getString("contentText");
        // The creation time is the device clock in milliseconds at parse time, not a value from
        // the JSON.
        data.createdUTC = System.currentTimeMillis();
        if (obj.has("imagejson")) {
            String url = obj.getString("imagejson");
            // The comparison ignores case, so "null", "NULL" or "Null" all leave image null.
            if (!url.equalsIgnoreCase("null")) {
                String imagejson = obj.getString("imagejson");
                JSONObject imageObj = new JSONObject(imagejson);
                ImageData image = new ImageData();
                // Here url, width and height are all required once the string is not null.
                image.setUrl(imageObj.getString("imgurl"));
                image.setWidth(imageObj.getInt("width"));
                image.setHeight(imageObj.getInt("height"));
                data.image = image;
            }
        }
        return data;
    }

    /**
     * Plain holder for an attached image; parse fills it from url, width and height, parseFromPost
     * from imgurl, width and height.
     */
    public static class ImageData {
        private String url;
        private int width;
        private int height;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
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
    }

    /**
     * Plain holder for a mentioned user, filled from up_icon, id and name in each atusers entry.
     */
    public static class AtUser {
        private String name;
        private String icon;
        private String id;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Only mId goes into the parcel, so a comment rebuilt through CREATOR has its id and
        // default values for every other field.
        out.writeLong(mId);
    }

    public CommentData() {

    }

    public CommentData(Parcel in) {
        // Reads the single long written by writeToParcel; reads and writes must stay in the same
        // order.
        mId = in.readLong();

    }

    /**
     * Parcelable requires this static CREATOR to rebuild instances and arrays from a parcel.
     */
    public static final Parcelable.Creator<CommentData> CREATOR = new Parcelable.Creator<CommentData>() {
        @Override
        public CommentData createFromParcel(Parcel in) {
            return new CommentData(in);
        }

        @Override
        public CommentData[] newArray(int size) {
            return new CommentData[size];
        }
    };
}
