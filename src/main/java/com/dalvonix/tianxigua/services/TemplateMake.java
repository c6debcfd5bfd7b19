/*
 * Remembers the file paths of made photos in a SQLite table, each with its creation time, and
 * exposes the ten newest whose files still exist. The single instance takes its context from the
 * first getInstance call. add stores a new row, rebuilds the list from the table and notifies the
 * registered listener.
 */
package com.dalvonix.tianxigua.services;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.torrilin.tools.AFLog;
import com.torrilin.tools.FileUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TemplateMake {
	private static TemplateMake instance;
	private List<String> makePhotos;
	private Context context;
	private final String TABLE = "make_template";
	private final String PATH = "path";
	private final String LAST_TIME = "last_time";

	private TemplateMake() {};
	public static TemplateMake getInstance(Context context) {
		if(instance == null) {
			instance = new TemplateMake();
			instance.context = context;
			instance.init();
		}
		return instance;
	}
	public void init() {
		makePhotos = new ArrayList<String>();
		loadTemplatesFromDB();
	}
	private void loadTemplatesFromDB() {
		String cols[] = new String[] {PATH, LAST_TIME};
		SQLiteDatabase sqliteDB = DatabaseHelper.getInstance(context).getReadableDatabase();
		Cursor cur = sqliteDB.query(TABLE, cols, null, null, null, null, LAST_TIME+" desc", "10");
		makePhotos.clear();
		for(cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
			String path = cur.getString(cur.getColumnIndex(PATH));
			// Missing files are dropped after the ten-row limit is applied, so the list can be
			// shorter than ten even when older rows exist.
			if(path!=null && FileUtils.isFileExist(path))
				makePhotos.add(path);
		}
		cur.close();
		sqliteDB.close();
		AFLog.d("photo size:"+makePhotos.size());
	}

	MakeChangeListener mListener;
	public void setListChangeListener(MakeChangeListener l) {
		mListener = l;
	}
	public void notifyAdapter() {
		if(mListener != null) {
			mListener.onHistoryChanged();
		}
	}
	public List<String> getMakePhotos() {
		return makePhotos;
	}
	public void add(String path) {
		makePhotos.add(0, path);
		insert(path);
		// The reload clears and refills makePhotos from the table, so afterwards the list reflects
		// the query, with the newest timestamp first.
		loadTemplatesFromDB();
		notifyAdapter();
	}
	private void insert(String path) {
		SQLiteDatabase sqliteDB = DatabaseHelper.getInstance(context).getWritableDatabase();
		String sql;
		long time = (new Date()).getTime();
		sql = "insert into "+TABLE+"("+PATH+","+LAST_TIME+")values(?,?)";
		try{
			AFLog.d("insert: "+sql);
			sqliteDB.execSQL(sql, new Object[]{path, time});
		}catch(SQLException e){
			Log.e("E","Failed to insert:"+sql);
		}
		sqliteDB.close();
	}

	public static interface MakeChangeListener{
		public void onHistoryChanged();
	}
}
