/*
 * Defines one abstract member: subclasses build their JSON form in toJson, which may throw
 * JSONException.
 */
package com.dalvonix.forum.data;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class TopicItem {
    public abstract JSONObject toJson() throws JSONException ;
}
