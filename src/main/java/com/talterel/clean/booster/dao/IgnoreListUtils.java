/*
 * Stores the package names marked as ignored in the ignore_list table, through one lazily created
 * shared instance. Each synchronized method opens its own helper and writable database, runs one
 * query or statement, and closes both in finally. Errors inside the try blocks are printed and
 * swallowed, so a failed write does not reach the caller.
 */
package com.talterel.clean.booster.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.talterel.clean.booster.model.IgnoreInfo;

import java.util.ArrayList;

public class IgnoreListUtils {
    private static IgnoreListUtils dbWhiteListUtils;

    /**
     * Lazily builds the shared instance under the class lock.
     */
    public static synchronized IgnoreListUtils getInstance() {
        if (dbWhiteListUtils == null) {
            dbWhiteListUtils = new IgnoreListUtils();
        }
        return dbWhiteListUtils;
    }

    /**
     * Inserts each package name in turn with no existence check, so duplicates get extra rows; an
     * error stops the loop but keeps the earlier inserts.
     */
    public synchronized void addIgnoreList(Context context, ArrayList<IgnoreInfo> infos) {
        IgnoreListHelper db = new IgnoreListHelper(context);
        SQLiteDatabase sqLiteDatabase = db.getWritableDatabase();
        try {
            for (IgnoreInfo info : infos) {
                sqLiteDatabase.execSQL("insert into ignore_list (package_name) values(?)", new Object[]{info.packageName});
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            sqLiteDatabase.close();
            db.close();
        }
    }

    /**
     * Inserts even if the package is already listed; isIgnore still reports true, and
     * deleteIgnoreInfo removes every copy.
     */
    public synchronized void addIgnore(Context context, IgnoreInfo info) {
        IgnoreListHelper db = new IgnoreListHelper(context);
        SQLiteDatabase sqLiteDatabase = db.getWritableDatabase();
        try {
            sqLiteDatabase.execSQL("insert into ignore_list (package_name) values(?)", new Object[]{info.packageName});
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            sqLiteDatabase.close();
            db.close();
        }
    }

    /**
     * True when at least one row matches; on no match or an SQL error it falls through to false.
     * The finally block runs before the true return, so the database is closed either way.
     */
    public synchronized boolean isIgnore(Context context, String packageName) {
        IgnoreListHelper db = new IgnoreListHelper(context);
        SQLiteDatabase sqLiteDatabase = db.getWritableDatabase();
        Cursor cursor = null;
        try {
            cursor = sqLiteDatabase.rawQuery("select * from ignore_list where package_name=? ", new String[]{packageName});
            if (cursor != null) {
                int count = cursor.getCount();
                if (count > 0) {
                    return true;
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            sqLiteDatabase.close();
            db.close();
        }
        return false;
    }

    /**
     * Returns a new list that is empty when the table has no rows; an error while reading rows
     * keeps those read so far, and only package_name is taken from each row.
     */
    public synchronized ArrayList<IgnoreInfo> getIgnoreList(Context context) {
        ArrayList<IgnoreInfo> infos = new ArrayList<IgnoreInfo>();
        IgnoreListHelper db = new IgnoreListHelper(context);
        SQLiteDatabase sqLiteDatabase = db.getWritableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("select * from ignore_list", null);
        try {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    IgnoreInfo ignoreInfo = new IgnoreInfo();
                    ignoreInfo.packageName = cursor.getString(cursor
                            .getColumnIndex("package_name"));
                    infos.add(ignoreInfo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            sqLiteDatabase.close();
            db.close();
        }
        return infos;
    }

    /**
     * Deletes all rows for packageName, so duplicates added by addIgnore go together.
     */
    public synchronized void deleteIgnoreInfo(Context context, String packageName) {
        IgnoreListHelper db = new IgnoreListHelper(context);
        SQLiteDatabase sqLiteDatabase = db.getWritableDatabase();
        try {
            sqLiteDatabase.execSQL("delete from ignore_list where package_name=?", new Object[]{packageName});
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            sqLiteDatabase.close();
            db.close();
        }
    }
}
