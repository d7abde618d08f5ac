/*
 * Opens ignore_list.db at version 1 and creates the ignore_list table, holding one package name
 * per row with an autoincrement id.
 */
package com.talterel.clean.booster.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class IgnoreListHelper extends SQLiteOpenHelper {
    private static final int mversion = 1;
    private static final String SqLiteName = "ignore_list.db";

    public IgnoreListHelper(Context context) {
        super(context, SqLiteName, null, mversion);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table if not exists ignore_list (_id INTEGER primary key autoincrement, package_name TEXT)");
    }

    /**
     * The create statement skips an existing table, so an upgrade keeps its rows and changes
     * nothing.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }
}
