/*
 * Fetches topic listings and comment threads as JSON and turns them into ResponseData lists for
 * paging. Both listing methods build a URL and share getStreamByUrl, which collects each child's
 * data object through TopicData.parse and reads the before/after cursors. getCommentById instead
 * fetches raw text and expects a JSON array whose first element holds the topic and whose second
 * holds the comments. On input, an after value of 0 or less leaves the cursor out of the URL. On
 * output, after becomes -1 when the server sends it as null or, for comments, when it cannot be
 * read.
 */
package com.dalvonix.forum.services;

import android.content.Context;

import com.torrilin.network.AFData;
import com.torrilin.tools.AFLog;
import com.torrilin.tools.HttpUtils;
import com.dalvonix.forum.data.CommentData;
import com.dalvonix.forum.data.ResponseData;
import com.dalvonix.forum.data.TopicData;
import com.dalvonix.forum.tools.UrlParams;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StreamManager {
	private static StreamManager	instance;

	public static StreamManager getInstance() {
		if (instance == null) {
			instance = new StreamManager();
		}
		return instance;
	}
	
	public ResponseData getStreamByUser(Context context, long after, int limit, String sort, String userName){
		String url = "http://forum.example/user/";
		url += userName;
		url += "/submitted/.json";
		url += ("?limit=" + limit);
		if (after > 0)
			url += "&after=" + after;
		url += "&" + UrlParams.getAppParams(context);
		return getStreamByUrl(context, url);
	}

	public ResponseData getStream(Context context, long after, int limit,
			int section, String sort) {
		String url = "http://forum.example/ssl/ar_discuss/";
		url += section;
		url += "/" + sort + "/.json";
		url += ("?limit=" + limit);
		if (after > 0)
			url += "&after=" + after;

		return getStreamByUrl(context, url);
	}

	/**
	 * Returns null only when the request yields no JSON object. Topics that TopicData.parse
	 * rejects as null are dropped, and a child without a data object throws, ending the loop with
	 * the topics gathered so far.
	 */
	private ResponseData getStreamByUrl(Context context, String url) {
		Map<String, String> cookies = Utils.loadCookies(context);
		JSONObject jsonObj = HttpUtils.request(url, cookies);

		ResponseData respData = null;
		if (jsonObj != null) {
			ArrayList<AFData> list = new ArrayList<AFData>();
			long before = 0;
			long after = 0;
			if (jsonObj.has("data")) {
				try {
					JSONObject data = jsonObj.getJSONObject("data");
					JSONArray children = data.getJSONArray("children");
					if (children != null && children.length() > 0) {
						for (int i = 0; i < children.length(); i++) {
							JSONObject obj = children.getJSONObject(i)
									.getJSONObject("data");
							TopicData topicData = TopicData.parse(obj);
							if (topicData != null) {
								list.add(topicData);
							}
						}
					}
					
					if (data.has("before"))
						before = data.getLong("before");
					
					// A text value of null is mapped to -1, while a value such as "57" is read by
					// getLong as 57. If the after key is missing, getString throws and after stays
					// 0, but before has already been read.
					if ("null".equalsIgnoreCase(data.getString("after"))){
						after = -1;
					} else{
						after = data.getLong("after");
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// a response object is returned even if parsing failed part way
			respData = new ResponseData();
			respData.setDatas(list);
			respData.setAfter(after);
			respData.setBefore(before);
		}
		return respData;
	}

	/**
	 * Returns null when the fetch fails or the body is not a non-empty JSON array.
	 */
	public ResponseData getCommentById(long after, int limit, int page, long id){
		String urlFormat = "http://forum.example/comments/%s/.json?limit=%s&sort=new&page=%s";
		String url = String.format(urlFormat,"" + id, "" + limit,"" + page);
		
		if(after > 0){
			url = url + "&after=" + after; 
		}
		
		AFLog.d("fecth comment" + url);
		
		String html = HttpUtils.requestHtml(url);
		
		if(html == null){
			return null;
		}
		
		JSONArray arr = null;

		try {
			arr = new JSONArray(html);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (arr == null || arr.length() == 0) {
			return null;
		}

		ArrayList<AFData> list = new ArrayList<AFData>();

		try {
			// Failures reading the topic element are only logged and do not stop the comment
			// parsing below.
			JSONObject topicListing = arr.getJSONObject(0);
			JSONObject topicListingData = topicListing.getJSONObject("data");

			JSONArray topicChildren = topicListingData.getJSONArray("children");
			JSONObject topicChild = topicChildren.getJSONObject(0);
			JSONObject topicObj = topicChild.getJSONObject("data");

			TopicData.parse(topicObj);

		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		try {

			// Only the second element carries comments. Its after cursor falls back to -1 when
			// missing or not numeric, and an error inside the loop keeps the comments already
			// collected.
			if (arr.length() > 1 && arr.getJSONObject(1).has("data")) {
				JSONObject data = arr.getJSONObject(1).getJSONObject("data");

				JSONArray children = data.getJSONArray("children");
				for (int i = 0; i < children.length(); i++) {
					JSONObject obj = children.getJSONObject(i).getJSONObject(
							"data");
					CommentData comment = CommentData.parse(obj);
					if (comment != null) {
						list.add(comment);
					}
				}

				try {
					after = arr.getJSONObject(1).getJSONObject("data")
							.getLong("after");
				} catch (JSONException e) {
					after = -1;
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// without comment data the requested "after" value is kept
		ResponseData rtn = new ResponseData();
		rtn.setDatas(list);
		rtn.setAfter(after);

		return rtn;
	}

}
