/*
 * Fetches theme listings from a remote API and holds them in memory. The home screen's banners and
 * sections use a disk copy of the last good response as a fallback. Paged template lists are
 * cached per tag and sort key, and the next page number comes from how many templates that key's
 * list already holds, so anything that adds to or clears those lists changes which page loads
 * next. It also holds the current template set by callers.
 */
package com.dalvonix.tianxigua.services;

import android.content.Context;

import com.torrilin.network.AFData;
import com.torrilin.tools.AFLog;
import com.torrilin.tools.FileUtils;
import com.torrilin.tools.HttpUtils;
import com.torrilin.tools.NetWork;
import com.torrilin.tools.StringUtils;
import com.dalvonix.tianxigua.data.SectionData;
import com.dalvonix.tianxigua.data.Template;
import com.dalvonix.tianxigua.data.TemplateSortType;
import com.dalvonix.tianxigua.tianxiguaApp;
import com.dalvonix.tianxigua.utils.UrlParams;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemplateManager {
	static TemplateManager instance;
	public static final int RESP_OK = 0;
	public static final int RESP_END = 1;
	public static final int RESP_FAIL = -1;
	private Template curTemplate;

	private Map<String, ArrayList<AFData>> templateCaches = new HashMap<String, ArrayList<AFData>>();
	
	public static TemplateManager getInstance() {
		if(instance == null) {
			instance = new TemplateManager();
		}
		return instance;
	}

	public void setCurTemplate(Template template) {
		curTemplate = template;
	}

	public List<AFData> getCacheTemplates(TemplateSortType sort, String tags) {
		if(sort == null) sort = TemplateSortType.SortHot;
		// A null tags value becomes the text null in the key; each distinct pair gets its own
		// list, created empty and kept from its first request.
		String key = tags + "_" + sort.getKey();
		ArrayList<AFData> list;
		if(templateCaches.containsKey(key)) {
			list = templateCaches.get(key);
		} else {
			list = new ArrayList<AFData>();
			templateCaches.put(key, list);
		}
		return list;
	}


	public boolean getBannersAndSections(Context context, List<Template> banners, List<SectionData> sections) {
		String url = "http://forum.themes.example/apiv3/themelist";
		url += "?"+UrlParams.getAppParams(context);
		// The cache file is named by the MD5 of the full URL, so a change in the app parameters
		// points to a different file.
		String cacheFile = tianxiguaApp.getInstance().cacheDir + File.separator + StringUtils.MD5(url);
		boolean success = false;
		if(NetWork.isNetworkAvailable(context)){
			JSONObject obj = HttpUtils.request(url);
			if(obj!=null) {
				success = parseResponse(obj, banners, sections);
			}
			if(success) {
				// Only a response that parsed without error is written back to disk.
				FileUtils.writeString2SD(obj.toString(), cacheFile);
			}
		}
		// fall back to the last cached response
		if(!success) {
			String json = FileUtils.readFromSD(cacheFile);
			if(json != null) {
				// The lists are cleared first because a failed online parse may have left part of
				// its result in them.
				banners.clear();
				sections.clear();
				JSONObject obj = null;
				try {
					obj = new JSONObject(json);
				}catch(JSONException e) {
					e.printStackTrace();
				}
				success = parseResponse(obj, banners, sections);
				if(success) return true;
			}
			return false;
		}
		return true;
	}

	private boolean parseResponse(JSONObject obj, List<Template> banners, List<SectionData> sections) {
		boolean success = false;
		// Both the Banners and Sections arrays must be present; a missing key throws, the method
		// returns false, and items added before the throw stay in the lists.
		if(obj!=null) {
			try {
				JSONArray bobjs = obj.getJSONArray("Banners");
				for (int i = 0; i < bobjs.length(); ++i) {
					JSONObject bobj = bobjs.getJSONObject(i);
					Template template = Template.parseJson(bobj.getJSONObject("Info"));
					if (template != null) {
						template.setBarImage(bobj.getString("Banner_Image"));
						banners.add(template);
					}
				}
				JSONArray sobjs = obj.getJSONArray("Sections");
				for (int i = 0; i < sobjs.length(); ++i) {
					JSONObject sobj = sobjs.getJSONObject(i);
					SectionData section = SectionData.parseJson(sobj);
					if (section != null)
						sections.add(section);
				}
				success = true;
			} catch (JSONException e) {
				AFLog.e("Json parse error:" + e.getMessage());
			}
		}
		return success;
	}

	public List<Template> getTemplates(String tags, int len, int sort) {
		List<Template> templates = new ArrayList<Template>();
		return templates;
	}

	public Template getCurTemplate() {
		return curTemplate;
	}

	// Loads the next page into the cache; returns how many templates were added, or -1 on failure.
	public int loadMore(Context c, TemplateSortType sort, String tags, int len) {
		StringBuffer urlbuf = new StringBuffer();
		urlbuf.append("http://forum.themes.example/apiv3/themelist");
		urlbuf.append("?tags="+tags);
		if(sort==null) sort = TemplateSortType.SortHot;
		urlbuf.append("&sort=" + sort.getKey());
		urlbuf.append("&count=" + len);
		// The next page is the number of full pages already cached plus one, e.g. 25 cached with
		// len 10 gives 25/10+1 = 3; len must be nonzero since it is the divisor.
		int page = getCacheTemplates(sort, tags).size()/len+1;
		urlbuf.append("&page=" + page);
		urlbuf.append("&"+UrlParams.getAppParams(c));
		String url = urlbuf.toString();
		// num stays -1 when there is no network, no response or status, a status other than
		// success, no themes key, or a parse error; a themes value that is not an array returns 0
		// instead.
		int num = -1;
		if(NetWork.isNetworkAvailable(c)){
			JSONObject obj = HttpUtils.request(url);
			String status = "";
			if (obj != null && obj.has("status")) {
				try{
					status = obj.getString("status");
				}catch(JSONException e) {
					e.printStackTrace();
				}
				if(obj != null && "success".equals(status)) {
					try {
						if(!obj.has("themes"))
							return num;
						JSONArray objs = null;
						try {
							objs = obj.getJSONArray("themes");
						}catch(JSONException e) {	return 0;}
						if(objs==null) return 0;
						List<Template> templates = new ArrayList<Template>();
						for (int i = 0; i < objs.length(); ++i) {
							templates.add(Template.parseJson(objs.getJSONObject(i)));
						}
						getCacheTemplates(sort, tags).addAll(templates);
						num = templates.size();
					} catch (JSONException e) {
						AFLog.e("Json parse error:" + e.getMessage());
						num = -1;
					}
				}
			}
		}
		return num;
	}
}
