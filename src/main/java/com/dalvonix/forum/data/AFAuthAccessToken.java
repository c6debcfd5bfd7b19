/*
 * Plain holder for one sign-in token. The setters store values as given, with no check of the type
 * code or the expire value, and the getters return them unchanged.
 */
package com.dalvonix.forum.data;

/**
 * A sign-in token kept by AccessTokenManager; type 1 = QQ, 2 = Weibo, 3 = phone.
 */
public class AFAuthAccessToken {
    /**
     * Defaults to 0, which is none of the three documented codes, until setType is called.
     */
    private int type;
    private String uid;
    private String token;
    private long expire;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getExpire() {
        return expire;
    }

    public void setExpire(long expire) {
        this.expire = expire;
    }
}
