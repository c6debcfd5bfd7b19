/*
 * Keeps an in-memory list of the ten most recently used templates, read from a SQLite table whose
 * rows store a template name, its last-used time and its JSON. The single instance is created on
 * the first getInstance call with that call's context and fills the list at once. add writes the
 * table, reloads the list from it and then tells the one registered listener. getHistorySection
 * wraps the list for display.
 */
package com.dalvonix.tianxigua.services;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.torrilin.tools.AFLog;
import com.dalvonix.tianxigua.data.SectionData;
import com.dalvonix.tianxigua.data.Template;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TemplateHistory {
	private static TemplateHistory instance;
	private List<Template> historyTemplate;
	private Context context;
	private final String HISTORY_TABLE = "history_template";
	private final String ID = "name";
	private final String LAST_TIME = "last_time";
	private final String TEMPLATE_JSON = "template_json";

	private TemplateHistory() {};
	public static TemplateHistory getInstance(Context context) {
		if(instance == null) {
			instance = new TemplateHistory();
			instance.context = context;
			instance.init();
		}
		return instance;
	}
	public void init() {
		historyTemplate = new ArrayList<Template>();
		loadTemplatesFromDB();
	}
	private void loadTemplatesFromDB() {
		String cols[] = new String[] {ID, LAST_TIME, TEMPLATE_JSON};
		SQLiteDatabase sqliteDB = DatabaseHelper.getInstance(context).getReadableDatabase();
		// Rows come newest first, capped at ten by the limit argument; rows whose JSON fails to
		// parse are logged and skipped, so the list can hold fewer than ten.
		Cursor cur = sqliteDB.query(HISTORY_TABLE, cols, null, null, null, null, LAST_TIME+" desc", "10");
		historyTemplate.clear();
		for(cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
			String jsonstr = cur.getString(cur.getColumnIndex(TEMPLATE_JSON));
			try {
				JSONObject json = new JSONObject(jsonstr);
				Template template = Template.parseJson(json);
				historyTemplate.add(template);
			}catch(JSONException e) {
				AFLog.d(e.getMessage());
			}
		}
		cur.close();
		sqliteDB.close();
		AFLog.d("history size:"+historyTemplate.size());
	}

	HistoryChangeListener mListener;
	public void setListChangeListener(HistoryChangeListener l) {
		mListener = l;
	}
	public void notifyAdapter() {
		if(mListener != null) {
			mListener.onHistoryChanged();
		}
	}
	public List<Template> getHistoryTemplates() {
		return historyTemplate;
	}
	public void add(Template template) {
		insert(template);
		loadTemplatesFromDB();
		notifyAdapter();
	}
	private void insert(Template template) {
		SQLiteDatabase sqliteDB = DatabaseHelper.getInstance(context).getWritableDatabase();
		String cols[] = new String[] {ID, LAST_TIME, TEMPLATE_JSON};
		// A fresh cursor sits before its first row, and isAfterLast there is true only when the
		// query matched nothing, which is what selects the insert branch below.
		Cursor cur = sqliteDB.query(HISTORY_TABLE, cols, "name=?", new String[]{template.getName()}, null, null, null);
		String sql;
		Object[] args;
		long time = (new Date()).getTime();
		// an existing row only gets its last-used time refreshed
		if(!cur.isAfterLast()) {
			sql = "update "+HISTORY_TABLE+" set "+LAST_TIME+"=? where "+"name=?";
			args = new Object[]{time, template.getName()};
		} else {
			// The JSON is stored only when the row is new, so a template used again keeps the JSON
			// saved on its first use.
			String templatejson = template.getJson();
			sql = "insert into "+HISTORY_TABLE+"("+ID+","+LAST_TIME+","+TEMPLATE_JSON+")values(?,?,?)";
			args = new Object[]{template.getName(), time, templatejson};
		}
		cur.close();
		try{
			AFLog.d("insert: "+sql);
			sqliteDB.execSQL(sql, args);
		}catch(SQLException e){
			Log.e("E","Failed to insert:"+sql);
		}
		sqliteDB.close();
	}

	public SectionData getHistorySection() {
		SectionData section = null;
		if(!historyTemplate.isEmpty()) {
			section = new SectionData();
			section.setTag("history");
			section.setTitle("历史使用");
			// The list already holds at most ten items, so the min only guards the subList bound;
			// a null return means there is no history to show.
			section.getTemplates().addAll(historyTemplate.subList(0, Math.min(10, historyTemplate.size())));
			section.setShowMore(false);
		}
		return section;
	}

	public static interface HistoryChangeListener{
		public void onHistoryChanged();
	}
}
