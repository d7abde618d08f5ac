/*
 * Opens the notifications.db database at version 1 and creates its two tables: quiet_app_white for
 * package names and notifications for stored notification rows. Both statements use "if not
 * exists", so onUpgrade can rerun onCreate, adding only missing tables while keeping existing
 * tables and rows.
 */
package com.talterel.clean.booster.notification.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBNotificationHelper extends SQLiteOpenHelper {
	
	private static final String SqLiteName = "notifications.db";
	private static final int mversion = 1;
	
	public DBNotificationHelper(Context context) {
		super(context, SqLiteName, null, mversion);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String quiet_apps = "create table if not exists quiet_app_white (_id INTEGER primary key autoincrement, package_name TEXT)";
		db.execSQL(quiet_apps); 
		String notifications = "create table if not exists notifications (_id INTEGER primary key autoincrement,n_id INTEGER,n_tag INTEGER,n_key TEXT, n_package TEXT,n_title TEXT,n_context TEXT,n_time LONG)";
		db.execSQL(notifications); 
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}

}
