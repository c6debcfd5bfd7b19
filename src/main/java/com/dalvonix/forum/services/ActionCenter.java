/*
 * Sends the forum's write actions (delete, report, vote, new topic and comment) as form POSTs with
 * the stored cookies and the app's query parameters, and uploads images by multipart request.
 * Posting with a photo takes two steps: uploadImage sends the file and parses the server's
 * "result" string as JSON. That object is then either embedded into a hybrid topic body or passed
 * as "imagejson" on a comment. The lone instance keeps the context from its first getInstance
 * call, and every request uses it for cookies, parameters and the signed-in user.
 */
package com.dalvonix.forum.services;

import android.content.Context;

import com.torrilin.tools.AFLog;
import com.torrilin.tools.ConfigManager;
import com.torrilin.tools.HttpUtils;
import com.dalvonix.forum.data.MultipartUtility;
import com.dalvonix.forum.data.UserData;
import com.dalvonix.forum.tools.UrlParams;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionCenter {
	private static ActionCenter	instance;

	private Context				context;

	/**
	 * Lazily creates the shared instance; the context passed on later calls is ignored, so the
	 * first caller's context stays in use.
	 */
	public static ActionCenter getInstance(Context context) {
		if (instance == null) {
			instance = new ActionCenter();
			instance.context = context;
		}
		return instance;
	}

	/**
	 * Returns true only when the server answers with a status of "ok" in any letter case.
	 * getString throws JSONException when the response has no status, whereas reportTopic uses
	 * optString and returns false instead.
	 */
	public boolean deleteTopic(String auth, long id) throws JSONException {
		StringBuffer buf = new StringBuffer();
		buf.append("http://forum.example/api/del");
		buf.append("?" + UrlParams.getAppParams(context));

		HashMap<String, String> postParams = new HashMap<String, String>();
		postParams.put("id", "" + id);
		postParams.put("uh", auth);
		postParams.put("api_type", "json");
		
		Map<String, String> cookies = Utils.loadCookies(context);

		JSONObject json = HttpUtils.post(buf.toString(), postParams, cookies);
		
		return json != null && "ok".equalsIgnoreCase(json.getString("status"));
				
	}
	
	/**
	 * Same request shape as deleteTopic against the report endpoint, but declares no checked
	 * exception because a missing status simply yields false.
	 */
	public boolean reportTopic(String auth, long id){
		StringBuffer buf = new StringBuffer();
		buf.append("http://forum.example/api/report");
		buf.append("?" + UrlParams.getAppParams(context));

		HashMap<String, String> postParams = new HashMap<String, String>();
		postParams.put("id", "" + id);
		postParams.put("uh", auth);
		postParams.put("api_type", "json");
		
		Map<String, String> cookies = Utils.loadCookies(context);
		JSONObject json = HttpUtils.post(buf.toString(), postParams, cookies);
		return json != null && "ok".equalsIgnoreCase(json.optString("status"));
	}

	/**
	 * A non-null photo path is uploaded first, so an upload failure throws IOException and no
	 * topic is posted.
	 */
	public JSONObject postTopic(String text, String photoUri)
			throws JSONException, IOException {
		JSONObject photoObj = null;
		if (photoUri != null) {
			photoObj = uploadImage(photoUri);
		}
		return doPostTopic(text, photoObj);
	}

	public JSONObject postComment(String text, long parent, String photoUri) throws IOException, JSONException {
		JSONObject photoObj = null;
		if (photoUri != null) {
			photoObj = uploadImage(photoUri);
		}
		return doPostComment(text, "" + parent,  photoObj);
	}
	
	/**
	 * Turns the string returned by upload into JSON. doPostTopic reads width, height and imgurl
	 * from it and throws JSONException if any is absent.
	 */
	public JSONObject uploadImage(String photoUri) throws JSONException,
			IOException {
		String url = "http://images.example/images/upload";
		String ret = upload(photoUri, url);
		if (ret == null) {
			throw new IOException("image upload failed");
		}
		return new JSONObject(ret);
	}

	/**
	 * Builds the topic body as a hybrid item list: a text item always comes first, then a picture
	 * item when an image is given. The image's size and url are also copied to the preview_pic
	 * fields, and a fixed tag and the configured section id are attached. The whole object is sent
	 * as the "text" form field, with the user name from UserDataManager in both uh and user.
	 */
	private JSONObject doPostTopic(String text, JSONObject imageObject)
			throws JSONException {
		JSONObject textObj = new JSONObject();
		JSONArray itemsArr = new JSONArray();

		JSONObject content = new JSONObject();
		content.put("type", "text");
		content.put("text", text);
		
		itemsArr.put(content);
		
		if (imageObject != null) {
			int width = imageObject.getInt("width");
			int height = imageObject.getInt("height");
			String url = imageObject.getString("imgurl");
			
			JSONObject imageObj = new JSONObject();
			imageObj.put("type", "picture");
			imageObj.put("width", width);
			imageObj.put("height", height);
			imageObj.put("url",url );
			
			textObj.put("preview_pic_height", height);
			textObj.put("preview_pic_width", width);
			textObj.put("preview_pic_url", url);
			
			itemsArr.put(imageObj);
		}

		textObj.put("type", "hybrid");
		textObj.put("items", itemsArr);
		
		JSONArray tagsArr = new JSONArray();
		tagsArr.put("鲜柚桌面");
		textObj.put("tags", tagsArr);
		
		JSONArray sectionsArr = new JSONArray();
		sectionsArr.put(ConfigManager.GetInstance().getSectionId());
		textObj.put("sections",sectionsArr);
		
		String actTxt = textObj.toString();
		StringBuffer buf = new StringBuffer();

		// getUserData returns null when no user is stored, so a signed-in user must exist before
		// posting.
		UserData data = UserDataManager.getInstance(context).getUserData();
		HashMap<String, String> postParams = new HashMap<String, String>();
		buf.append("http://forum.example/api/submit_withtitle/");
		buf.append("?" + UrlParams.getAppParams(context));

		postParams.put("uh", data.getName());
		postParams.put("user", data.getName());
		postParams.put("type", "self");
		postParams.put("title", "<null>");
		postParams.put("type_bits","3");
		postParams.put("api_type", "json");
		postParams.put("sr","ar_discuss");
		postParams.put("text", actTxt);
		Map<String, String> cookies = Utils.loadCookies(context);
		JSONObject obj = HttpUtils.post(buf.toString(), postParams, cookies);
		AFLog.d(String.valueOf(obj));
		return obj;
	}

	/**
	 * Sends the comment text, parent id and, when present, the uploaded image JSON as form fields.
	 * The response object is returned without checking its status.
	 */
	private JSONObject doPostComment(String actTxt, String parent,
			JSONObject imageObject) {
		StringBuffer buf = new StringBuffer();

		UserData data = UserDataManager.getInstance(context).getUserData();
		HashMap<String, String> postParams = new HashMap<String, String>();
		buf.append("http://forum.example/api/comment");
		buf.append("?" + UrlParams.getAppParams(context));

		postParams.put("uh", data.getName());
		postParams.put("api_type", "json");
		postParams.put("r","ar_discuss");
		postParams.put("comment", actTxt);
		postParams.put("parent", parent + "");
		if(imageObject != null){
			postParams.put("imagejson", imageObject.toString());
		}
		Map<String, String> cookies = Utils.loadCookies(context);
		return HttpUtils.post(buf.toString(), postParams, cookies);
	}

	/**
	 * Posts the file under a name built from the current time in milliseconds plus ".jpg". Returns
	 * the "result" string only when status.code is 200, and otherwise null, which uploadImage
	 * turns into an IOException. A response without a status object throws JSONException.
	 */
	private String upload(String srcUri, String url) throws JSONException,
			IOException {
		String rtn = null;
		File selectedFile = new File(srcUri);
		String fileName = new Date().getTime() +".jpg";
		MultipartUtility utility = new MultipartUtility(url, "utf-8");
		
		utility.addHeaderField("User-Agent", "forumclient");
		utility.addHeaderField("Test-Header", "Header-Value");

		utility.addFilePart("file", selectedFile, fileName);

		String response = utility.finish();
		if (response != null) {

			JSONObject obj = new JSONObject(response);

			JSONObject status = obj.getJSONObject("status");
			if (status.getInt("code") == 200) {
				rtn = obj.getString("result");
			}
		}
		return rtn;
	}
	
	/**
	 * dir is sent unchanged as a form field; the result follows the same "ok" status rule as
	 * deleteTopic.
	 */
	public boolean vote(String uh, long id, int dir) throws JSONException {
		StringBuffer buf = new StringBuffer();
		buf.append("http://forum.example/api/vote");
		buf.append("?" + UrlParams.getAppParams(context));

		HashMap<String, String> postParams = new HashMap<String, String>();
		postParams.put("id", "" + id);
		postParams.put("uh", uh);
		postParams.put("dir", ""+dir);
		postParams.put("api_type", "json");
		
		Map<String, String> cookies = Utils.loadCookies(context);

		JSONObject json = HttpUtils.post(buf.toString(), postParams, cookies);
		
		return json != null && "ok".equalsIgnoreCase(json.getString("status"));
	}
}
