/*
 * Opens the app's SQLite file through one shared helper and creates both tables on first open.
 */
package com.dalvonix.tianxigua.services;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalvonix.tianxigua.AppConstants;

/**
 * The app's database: history_template (templates used, by name) and make_template (paths of
 * made photos).
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	private static DatabaseHelper instance;

	private DatabaseHelper(Context context) {
		super(context, AppConstants.dbName, null, AppConstants.VERSION);
	}

	/**
	 * A synchronized lazy singleton holding the application context, so it outlives any activity
	 * that asks for it.
	 */
	public static synchronized DatabaseHelper getInstance(Context context) {
		if (instance == null) {
			instance = new DatabaseHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// name is the primary key, so each template has at most one history row; make_template has
		// no key, so the same path can appear more than once.
		db.execSQL("CREATE TABLE history_template(name TEXT PRIMARY KEY, last_time INTEGER, template_json TEXT)");
		db.execSQL("CREATE TABLE make_template(path TEXT, last_time INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
