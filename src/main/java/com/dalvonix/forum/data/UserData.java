/*
 * Holds a forum user's profile, activity counters and ban state, filled from a server JSON object
 * by parse and written back out by toJson under the same key names. parse reads keys in a fixed
 * order and stops at the first required key that is missing or has the wrong type, so every field
 * after it keeps its default. toJson writes every field, including any that were never filled.
 * Boolean flags travel as integers in both directions, with 1 meaning true. The permission set
 * goes through its accessors only and takes no part in either conversion.
 */
package com.dalvonix.forum.data;

import com.torrilin.network.AFData;
import com.torrilin.tools.AFLog;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends AFData; parse and toJson use its inherited mId field for the "id" key.
 */
public class UserData extends AFData {

    private String banReason;// 禁封理由
    private String regIDA;
    /**
     * Read and written as a long, unlike most counters here, so large values pass through parse
     * and toJson without being narrowed.
     */
    private long lastVisit;// 离线时间
    private int numFeaturedComments;// 精评数
    private int numLinks;// 帖子总数
    private int userType;// 用户类型
    private int numFollowers;// 关注我数量
    private int numFeaturedLink;// 精华帖数
    private int numVisitors;// 访客数量
    private String banEntity;
    private String regDeviceId;
    private int expNextLv;// 下一等级需要多少经验
    private int numOpLogs;
    private int numComments;// 评论总数
    private String banLength;
    private int numAnswerComments;// 解答评论数（问答版块）
    private String featureApp;
    private int lv;// 用户等级
    private String badgeImg;// 徽章图标
    private String chanller;
    private int karma;
    private int lvBadge;// 徽章
    /**
     * Only the exact integer 1 from the server gives true; 0, 2 or any other number gives false.
     */
    private boolean banned;// banned==1为被封
    private String modHash;
    private int numSpamLinks;// 分享帖被水
    private int linkKarma;// 帖子评分
    private String lastApp;// 登陆客户端
    private int numLinkUps;// 帖子被赞次数
    private String name;// 用户名
    private String banTime;
    private String deviceMode;// 手机型号
    private long createUTC;// 创建账号时间
    private int banDevice;
    /**
     * Filled from "set_pwd" only when that key exists; otherwise it stays false, and toJson then
     * writes 0.
     */
    private boolean setPwd;
    private int numSpamComments;// 评论带*次数
    private String friend;
    private long exp;// 用户经验
    private String regApp;
    private String fullName;// 用户全名
    private int numFollowing;// 用户关注
    private boolean needSetPwd;
    private String upSex;
    private String upIcon;

    /**
     * Optional in parse and null until set, either from "login_type" or through setLoginType;
     * toJson writes it under "login_type".
     */
    private String loginType;

    /**
     * Neither parse nor toJson touches this, so a freshly parsed object has null here until
     * setPerms is called.
     */
    private Set<Permission> perms;// 用户有的权限列表

    public String getBanReason() {
        return banReason;
    }

    public void setBanReason(String banReason) {
        this.banReason = banReason;
    }

    public String getRegIDA() {
        return regIDA;
    }

    public void setRegIDA(String regIDA) {
        this.regIDA = regIDA;
    }

    public long getLastVisit() {
        return lastVisit;
    }

    public void setLastVisit(long lastVisit) {
        this.lastVisit = lastVisit;
    }

    public int getNumFeaturedComments() {
        return numFeaturedComments;
    }

    public void setNumFeaturedComments(int numFeaturedComments) {
        this.numFeaturedComments = numFeaturedComments;
    }

    public int getNumLinks() {
        return numLinks;
    }

    public void setNumLinks(int numLinks) {
        this.numLinks = numLinks;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public int getNumFollowers() {
        return numFollowers;
    }

    public void setNumFollowers(int numFollowers) {
        this.numFollowers = numFollowers;
    }

    public int getNumFeaturedLink() {
        return numFeaturedLink;
    }

    public void setNumFeaturedLink(int numFeaturedLink) {
        this.numFeaturedLink = numFeaturedLink;
    }

    public int getNumVisitors() {
        return numVisitors;
    }

    public void setNumVisitors(int numVisitors) {
        this.numVisitors = numVisitors;
    }

    public String getBanEntity() {
        return banEntity;
    }

    public void setBanEntity(String banEntity) {
        this.banEntity = banEntity;
    }

    public String getRegDeviceId() {
        return regDeviceId;
    }

    public void setRegDeviceId(String regDeviceId) {
        this.regDeviceId = regDeviceId;
    }

    public int getNumComments() {
        return numComments;
    }

    public void setNumComments(int numComments) {
        this.numComments = numComments;
    }

    public String getBanLength() {
        return banLength;
    }

    public void setBanLength(String banLength) {
        this.banLength = banLength;
    }

    public int getNumAnswerComments() {
        return numAnswerComments;
    }

    public void setNumAnswerComments(int numAnswerComments) {
        this.numAnswerComments = numAnswerComments;
    }

    public String getFeatureApp() {
        return featureApp;
    }

    public void setFeatureApp(String featureApp) {
        this.featureApp = featureApp;
    }

    public int getLv() {
        return lv;
    }

    public void setLv(int lv) {
        this.lv = lv;
    }

    public String getBadgeImg() {
        return badgeImg;
    }

    public void setBadgeImg(String badgeImg) {
        this.badgeImg = badgeImg;
    }

    public String getChanller() {
        return chanller;
    }

    public void setChanller(String chanller) {
        this.chanller = chanller;
    }

    public int getKarma() {
        return karma;
    }

    public void setKarma(int karma) {
        this.karma = karma;
    }

    public int getLvBadge() {
        return lvBadge;
    }

    public void setLvBadge(int lvBadge) {
        this.lvBadge = lvBadge;
    }

    public boolean isBanned() {
        return banned;
    }

    public void setBanned(boolean banned) {
        this.banned = banned;
    }

    public String getModHash() {
        return modHash;
    }

    public void setModHash(String modHash) {
        this.modHash = modHash;
    }

    public int getNumSpamLinks() {
        return numSpamLinks;
    }

    public void setNumSpamLinks(int numSpamLinks) {
        this.numSpamLinks = numSpamLinks;
    }

    public int getLinkKarma() {
        return linkKarma;
    }

    public void setLinkKarma(int linkKarma) {
        this.linkKarma = linkKarma;
    }

    public String getLastApp() {
        return lastApp;
    }

    public void setLastApp(String lastApp) {
        this.lastApp = lastApp;
    }

    public int getNumLinkUps() {
        return numLinkUps;
    }

    public void setNumLinkUps(int numLinkUps) {
        this.numLinkUps = numLinkUps;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBanTime() {
        return banTime;
    }

    public void setBanTime(String banTime) {
        this.banTime = banTime;
    }

    public String getDeviceMode() {
        return deviceMode;
    }

    public void setDeviceMode(String deviceMode) {
        this.deviceMode = deviceMode;
    }

    public long getCreateUTC() {
        return createUTC;
    }

    public void setCreateUTC(long createUTC) {
        this.createUTC = createUTC;
    }

    public int getBanDevice() {
        return banDevice;
    }

    public void setBanDevice(int banDevice) {
        this.banDevice = banDevice;
    }

    /**
     * Returns the same Set instance that was passed to setPerms, so a caller's changes to it show
     * up in this object as well.
     */
    public Set<Permission> getPerms() {
        return perms;
    }

    public void setPerms(Set<Permission> perms) {
        this.perms = perms;
    }

    public boolean isSetPwd() {
        return setPwd;
    }

    public void setSetPwd(boolean setPwd) {
        this.setPwd = setPwd;
    }

    public int getNumSpamComments() {
        return numSpamComments;
    }

    public void setNumSpamComments(int numSpamComments) {
        this.numSpamComments = numSpamComments;
    }

    public String getFriend() {
        return friend;
    }

    public void setFriend(String friend) {
        this.friend = friend;
    }

    public long getExp() {
        return exp;
    }

    public void setExp(long exp) {
        this.exp = exp;
    }

    public String getRegApp() {
        return regApp;
    }

    public void setRegApp(String regApp) {
        this.regApp = regApp;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public int getNumFollowing() {
        return numFollowing;
    }

    public void setNumFollowing(int numFollowing) {
        this.numFollowing = numFollowing;
    }

    public boolean isNeedSetPwd() {
        return needSetPwd;
    }

    public void setNeedSetPwd(boolean needSetPwd) {
        this.needSetPwd = needSetPwd;
    }

    public int getExpNextLv() {
        return expNextLv;
    }

    public void setExpNextLv(int expNextLv) {
        this.expNextLv = expNextLv;
    }

    public int getNumOpLogs() {
        return numOpLogs;
    }

    public void setNumOpLogs(int numOpLogs) {
        this.numOpLogs = numOpLogs;
    }

    public String getUpSex() {
        return upSex;
    }

    public void setUpSex(String upSex) {
        this.upSex = upSex;
    }

    public String getUpIcon() {
        return upIcon;
    }

    public void setUpIcon(String upIcon) {
        this.upIcon = upIcon;
    }

    /**
     * Builds a new UserData and copies each key into its field in the order listed, always
     * returning an object, never null. getString, getInt and getLong throw JSONException when a
     * key is absent or its value can't be converted, and that exception jumps straight to the
     * catch. Fields assigned before the failing key keep their parsed values, and all later fields
     * keep Java defaults. For example, if "name" is missing, name, banTime, deviceMode and every
     * field after them stay null, 0 or false, including the optional ones further down.
     */
    public static UserData parse(JSONObject obj) {
        UserData userData = new UserData();
        try {
            userData.banReason = obj.getString("ban_reason");
            userData.regIDA = obj.getString("reg_ida");
            userData.lastVisit = obj.getLong("last_visit");
            userData.numFeaturedComments = obj.getInt("num_featured_comments");
            userData.numLinks = obj.getInt("num_links");
            userData.userType = obj.getInt("user_type");
            userData.numFollowers = obj.getInt("num_followers");
            userData.numFeaturedLink = obj.getInt("num_featured_links");
            userData.numVisitors = obj.getInt("num_visitors");
            userData.banEntity = obj.getString("ban_entity");
            userData.regDeviceId = obj.getString("reg_deviceid");
            // mId is the field inherited from AFData; it receives the "id" value as a long.
            userData.mId = obj.getLong("id");
            userData.expNextLv = obj.getInt("exp_next_lv");
            userData.numOpLogs = obj.getInt("num_oplogs");
            userData.numComments = obj.getInt("num_comments");
            userData.banLength = obj.getString("ban_length");
            userData.numAnswerComments = obj.getInt("num_answer_comments");
            userData.featureApp = obj.getString("featured_app");
            userData.lv = obj.getInt("lv");
            userData.badgeImg = obj.getString("badge_img");
            userData.chanller = obj.getString("channel");
            userData.karma = obj.getInt("karma");
            userData.lvBadge = obj.getInt("lv_badge");
            // Converted with an equality test rather than read as a boolean, because the server
            // sends the flag as a number.
            userData.banned = obj.getInt("banned") == 1;
            userData.modHash = obj.getString("modhash");
            userData.numSpamLinks = obj.getInt("num_spam_links");
            userData.linkKarma = obj.getInt("link_karma");
            userData.lastApp = obj.getString("last_app");
            userData.numLinkUps = obj.getInt("num_link_ups");
            userData.name = obj.getString("name");
            userData.banTime = obj.getString("ban_time");
            userData.deviceMode = obj.getString("device_model");
            userData.createUTC = obj.getLong("created_utc");
            userData.banDevice = obj.getInt("ban_device");
            // Only these keys are checked with has() first: set_pwd, reg_app, num_following,
            // need_set_pwd, up_sex and login_type. A missing one just leaves its field at the
            // default and parsing goes on.
            if (obj.has("set_pwd"))
                userData.setPwd = obj.getInt("set_pwd") == 1;
            userData.numSpamComments = obj.getInt("num_spam_comments");
            userData.friend = obj.getString("friend");
            userData.exp = obj.getLong("exp");
            if (obj.has("reg_app"))
                userData.regApp = obj.getString("reg_app");
            userData.fullName = obj.getString("fullname");
            if (obj.has("num_following"))
                userData.numFollowing = obj.getInt("num_following");
            if (obj.has("need_set_pwd"))
                userData.needSetPwd = obj.getInt("need_set_pwd") == 1;
            if (obj.has("up_sex"))
                userData.upSex = obj.getString("up_sex");
            // Read without a has() check, so a missing "up_icon" ends parsing here, and loginType
            // then stays null even if "login_type" is present.
            userData.upIcon = obj.getString("up_icon");
            if (obj.has("login_type"))
                userData.loginType = obj.getString("login_type");
        } catch (JSONException e) {
            // The exception message is passed to AFLog.e and not rethrown, so the caller gets a
            // partly filled object with no sign that parsing stopped early.
            AFLog.e(e.getMessage());
        }
        return userData;
    }

    /**
     * Writes each field under the same key parse reads from, so the key names in both methods must
     * be kept in step when a field is added or renamed. Numbers go in unchanged and the three
     * boolean flags become 1 or 0.
     */
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            // With org.json, putting a null value removes the key, so any String field that is
            // still null is left out of the result instead of being written as a JSON null.
            object.put("ban_reason", banReason);
            object.put("reg_ida", regIDA);
            object.put("last_visit", lastVisit);
            object.put("num_featured_comments", numFeaturedComments);
            object.put("num_links", numLinks);
            object.put("user_type", userType);
            object.put("num_followers", numFollowers);
            object.put("num_featured_links", numFeaturedLink);
            object.put("num_visitors", numVisitors);
            object.put("ban_entity", banEntity);
            object.put("reg_deviceid", regDeviceId);
            // Writes the inherited mId under "id", matching the getLong read in parse.
            object.put("id", mId);
            object.put("exp_next_lv", expNextLv);
            object.put("num_oplogs", numOpLogs);
            object.put("num_comments", numComments);
            object.put("ban_length", banLength);
            object.put("num_answer_comments", numAnswerComments);
            object.put("featured_app", featureApp);
            object.put("lv", lv);
            object.put("badge_img", badgeImg);
            object.put("channel", chanller);
            object.put("karma", karma);
            object.put("lv_badge", lvBadge);
            // Encoded as 1 or 0 so that parse's "== 1" test reads it back as the same boolean.
            object.put("banned", banned ? 1 : 0);
            object.put("modhash", modHash);
            object.put("num_spam_links", numSpamLinks);
            object.put("link_karma", linkKarma);
            object.put("last_app", lastApp);
            object.put("num_link_ups", numLinkUps);
            object.put("name", name);
            object.put("ban_time", banTime);
            object.put("device_model", deviceMode);
            object.put("created_utc", createUTC);
            object.put("ban_device", banDevice);
            // Always written, even when parse found no "set_pwd" key, so a round trip turns an
            // absent key into 0.
            object.put("set_pwd", setPwd ? 1 : 0);
            object.put("num_spam_comments", numSpamComments);
            object.put("friend", friend);
            object.put("exp", exp);
            object.put("reg_app", regApp);
            object.put("fullname", fullName);
            // Always written, so a user parsed without "num_following" comes back out with 0.
            object.put("num_following", numFollowing);
            object.put("need_set_pwd", needSetPwd ? 1 : 0);
            object.put("up_sex", upSex);
            object.put("up_icon", upIcon);
            object.put("login_type", loginType);
        } catch (JSONException e) {
            // If any put fails, the whole object is dropped and null is returned, so unlike parse
            // this method can hand the caller null.
            e.printStackTrace();
            object = null;
        }
        return object;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public String getLoginType() {
        return loginType;
    }
}
