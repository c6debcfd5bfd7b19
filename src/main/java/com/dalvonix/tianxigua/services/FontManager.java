/*
 * Keeps a fixed, ordered list of fonts and turns a chosen entry into a Typeface, caching each one
 * by name so it is built once per process. Lookups by name fall back to the first entry. Entries
 * without an asset path map to the system default or bold face.
 */
package com.dalvonix.tianxigua.services;

import android.content.Context;
import android.graphics.Typeface;

import com.dalvonix.tianxigua.activity.FontData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FontManager {
	static FontManager instance;
	private ArrayList<FontData> fontList = new ArrayList<FontData>();
	private Map<String, Typeface> cache = new HashMap<String, Typeface>();
	
	public static FontManager getInstance() {
		if(instance == null)
			instance = new FontManager();
		return instance;
	}
	private FontManager() {
		// The first entry is the fallback for getByName, so it must stay first; the two entries
		// without paths are resolved from system faces instead of assets.
		fontList.add(new FontData("sys", "默认", null));
		fontList.add(new FontData("sys_bold", "粗体", null));
		fontList.add(new FontData("FZJingLeiS-R-GB", "静蕾", "fonts/jinglei.ttf"));
		fontList.add(new FontData("DFPLiJinHeiW8-GB", "丽金黑", "fonts/lijinw8.ttf"));
		fontList.add(new FontData("迷你简菱心", "简菱心", "fonts/jianlingxin.ttf"));
		fontList.add(new FontData("书法", "书法", "fonts/shufa.ttf"));
		fontList.add(new FontData("yuweij", "禹卫书法", "fonts/yuweij.ttf"));
		fontList.add(new FontData("chalk", "Chalk", "fonts/chalkduster.ttf"));
		fontList.add(new FontData("SnellRoundhana", "SnellRoundhana", "fonts/snellroundhand.ttc"));
		fontList.add(new FontData("HelveticaNeue-UltraLight", "HelveticaNeue-UltraLight", "fonts/helveticaneue.ttf"));
		fontList.add(new FontData("HelveticaNeue-CondensedBlack", "HelveticaNeue-CondensedBlack", "fonts/helveticaneue_blackcond.ttf"));
		fontList.add(new FontData("MarkerFelt-Wide", "MarkerFelt-Wide", "fonts/markerfelt.ttc"));
		fontList.add(new FontData("Helvetica-Light", "Helvetica-Light", "fonts/helvetica_light.ttf"));
		fontList.add(new FontData("GillSans-Italic", "GillSans-Italic", "fonts/gillsans_italic.otf"));
	}
	public ArrayList<FontData> getFontList() {
		return fontList;
	}
	public FontData getByName(String name) {
		for(FontData data : fontList) {
			if(data.getName().equals(name)) {
				return data;
			}
		}
		// A name with no match, including null, returns the first entry rather than null.
		return fontList.get(0);
	}
	public Typeface getTypeface(Context c, FontData data) {
		Typeface face;
		if(cache.containsKey(data.getName())) {
			face = cache.get(data.getName());
		} else {
			face = Typeface.DEFAULT;
			if(data.getPath()!=null) {
				try {
					// A failed asset load leaves face as Typeface.DEFAULT, and that default is
					// still cached below, so the load is not retried for that name.
					face = Typeface.createFromAsset(c.getAssets(), data.getPath());
				}catch(Exception e) {}
			}
			else {
				if(data.getName().equals("sys_bold"))
					face = Typeface.DEFAULT_BOLD;
			}
			cache.put(data.getName(), face);
		}
		return face;
	}
	public Typeface getTypeFaceByName(Context c, String name) {
		FontData data = getByName(name);
		return getTypeface(c, data);
	}
}
