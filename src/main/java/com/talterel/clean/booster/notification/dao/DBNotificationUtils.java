/*
 * Stores, lists, counts and deletes notification rows and keeps a list of quiet package names, all
 * in notifications.db through DBNotificationHelper. Each method opens its own helper and writable
 * database, runs its query or statement, then closes the cursor, database and helper in finally.
 * Notification rows are identified by package plus time, which both the duplicate check on insert
 * and single-row delete use. Every change to the notifications table sends an
 * ACTION_UPDATE_LOCKER_MESSAGE_COUNT broadcast afterwards; quiet-list changes send none. Most
 * methods synchronize on the instance, but getNotificationCount, addQuietWhiteApps,
 * getQuietWhiteAppInfos and isQuietWhiteApp do not.
 */
package com.talterel.clean.booster.notification.dao;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.talterel.clean.booster.notification.model.NotificationChild;

import java.util.ArrayList;

public class DBNotificationUtils {

	private static DBNotificationUtils dbNotificationUtils;

	/**
	 * Lazily creates the instance on first call; class-level synchronization keeps concurrent
	 * first calls from making two. The instance holds no data, and each call takes the context it
	 * needs.
	 */
	public static synchronized DBNotificationUtils getInstance() {
		if (dbNotificationUtils == null) {
			dbNotificationUtils = new DBNotificationUtils();
		}
		return dbNotificationUtils;
	}

    /**
     * get notification list
     * @param context
     * @return arrayList<NotificationChild>
     */
	public synchronized ArrayList<NotificationChild> getNotificationInfos(
			Context context) {
		DBNotificationHelper mDbHelper = new DBNotificationHelper(context);
		SQLiteDatabase sqldb = mDbHelper.getWritableDatabase();
		// Newest first, because rows are sorted by n_time descending.
		Cursor cursor = sqldb.rawQuery("select * from notifications order by n_time desc", null);
		ArrayList<NotificationChild> list = new ArrayList<>();
		try {
			if (cursor != null) {
				// The cursor starts before the first row, so an empty table yields an empty list.
				while (cursor.moveToNext()) {
					NotificationChild child = new NotificationChild();
					child.id = cursor.getInt(cursor
							.getColumnIndex("n_id"));
					child.tag = cursor.getString(cursor
							.getColumnIndex("n_tag"));
					child.key = cursor.getString(cursor
							.getColumnIndex("n_key"));
					child.packageName = cursor.getString(cursor
							.getColumnIndex("n_package"));
					child.title = cursor.getString(cursor
							.getColumnIndex("n_title"));
					child.content = cursor.getString(cursor
							.getColumnIndex("n_context"));
					child.time = cursor.getLong(cursor
							.getColumnIndex("n_time"));
					list.add(child);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor!=null)
				cursor.close();
			sqldb.close();
			mDbHelper.close();
		}
		return list;
	}

	/**
	 * get notification count
	 * @param context
	 * @return 数据库中的通知数目
	 */
	public int getNotificationCount(Context context) {
		DBNotificationHelper mDbHelper = new DBNotificationHelper(context);
		SQLiteDatabase sqldb = mDbHelper.getWritableDatabase();
		// count(*) yields a single row; the getCount guard leaves count at 0 if no row comes back.
		Cursor cursor = sqldb.rawQuery("select count(*) from notifications", null);
		int count = 0;
		try {
			if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    count = cursor.getInt(0);
                }
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor!=null)
				cursor.close();
			sqldb.close();
			mDbHelper.close();
		}
		return count;
	}

	/**
	 * add notification to db
	 * @param context
	 * @param info
	 */
	public synchronized void addNotificationInfo(Context context, NotificationChild info) {

		DBNotificationHelper mDbHelper = new DBNotificationHelper(context);
		SQLiteDatabase sqldb = mDbHelper.getWritableDatabase();
		Cursor cursor = null;
		try {
			// Duplicate check: a stored row with the same package and time means this notification
			// is already saved, so nothing is inserted. For example, posting package p with time
			// 1000 twice leaves one row. The time is bound as its decimal string.
			cursor = sqldb.rawQuery(
					"select * from notifications where n_package=? and n_time=? ",
					new String[] { info.packageName, info.time+"" });
			if (cursor == null || cursor.getCount() == 0) {
				sqldb.execSQL("insert into notifications (n_id,n_tag,n_key,n_package,n_title,n_context,n_time) values(?,?,?,?,?,?,?)",
						new Object[] {
								info.id,
								info.tag,
								info.key,
								info.packageName,
								info.title,
								info.content,
								info.time,});
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if(cursor!=null)
				cursor.close();
			sqldb.close();
			mDbHelper.close();
		}
		// Sent even when the insert was skipped as a duplicate or failed with SQLException.
		context.sendBroadcast(new Intent("ACTION_UPDATE_LOCKER_MESSAGE_COUNT"));
	}

	//delete all items of a package
	public synchronized void deleteNotificationInfo(Context context,
			String packageName) {
		DBNotificationHelper mDbHelper = new DBNotificationHelper(context);
		SQLiteDatabase sqldb = mDbHelper.getWritableDatabase();
		try {
			// Removes every stored notification for the package, however many rows match.
			sqldb.execSQL("delete from notifications where n_package=?",
					new Object[] { packageName });
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			sqldb.close();
			mDbHelper.close();
		}
		context.sendBroadcast(new Intent("ACTION_UPDATE_LOCKER_MESSAGE_COUNT"));
	}

	//delete one item
	public synchronized void deleteNotificationInfo(Context context,
			NotificationChild info) {
		DBNotificationHelper mDbHelper = new DBNotificationHelper(context);
		SQLiteDatabase sqldb = mDbHelper.getWritableDatabase();
		try {
			// Removes rows matching both package and time, which is the same key
			// addNotificationInfo uses to skip duplicates.
			sqldb.execSQL("delete from notifications where n_package=? and n_time=?",
					new Object[] { info.packageName, info.time });
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			sqldb.close();
			mDbHelper.close();
		}
		context.sendBroadcast(new Intent("ACTION_UPDATE_LOCKER_MESSAGE_COUNT"));
	}

	/**
	 * delete all from db
	 * @param context
	 */
	public synchronized void deleteAll(Context context) {
		DBNotificationHelper mDbHelper = new DBNotificationHelper(context);
		SQLiteDatabase sqldb = mDbHelper.getWritableDatabase();
		try {
			// Empties the notifications table only; the quiet package list is untouched.
			sqldb.execSQL("delete from notifications", new Object[] { });
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			sqldb.close();
			mDbHelper.close();
		}
		context.sendBroadcast(new Intent("ACTION_UPDATE_LOCKER_MESSAGE_COUNT"));
	}

	//添加免打扰和静默的应用
	public synchronized void addQuietWhiteApp(Context context, String packageName) {

		DBNotificationHelper mDbHelper = new DBNotificationHelper(context);
		SQLiteDatabase sqldb = mDbHelper.getWritableDatabase();
		Cursor cursor = null;
		try {
			// Same skip-if-present check as for notifications, keyed on package name alone, so
			// each package is stored at most once.
			cursor = sqldb.rawQuery(
					"select * from quiet_app_white where package_name=? ",
					new String[] { packageName });
			if (cursor == null || cursor.getCount() == 0) {
				sqldb.execSQL("insert into quiet_app_white (package_name) values(?)",
						new Object[] {
								packageName
								});
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if(cursor!=null)
				cursor.close();
			sqldb.close();
			mDbHelper.close();
		}
	}

	//添加APP到数据库中
	public void addQuietWhiteApps(Context context, ArrayList<String> packageNameList) {
		// Uses one database connection for the whole list. Each insert is visible to the next
		// query, so a repeated name such as ["a", "a"] stores one row. Without a transaction, an
		// SQLException ends the loop and keeps the inserts already made.
		DBNotificationHelper mDbHelper = new DBNotificationHelper(context);
		SQLiteDatabase sqldb = mDbHelper.getWritableDatabase();
		Cursor cursor = null;
		try {
			for(String packageName:packageNameList) {
				// close the cursor of the previous package before querying the next one
				if(cursor!=null)
					cursor.close();
				cursor = sqldb.rawQuery(
						"select * from quiet_app_white where package_name=? ",
						new String[] { packageName });
				if (cursor == null || cursor.getCount() == 0) {
					sqldb.execSQL("insert into quiet_app_white (package_name) values(?)",
							new Object[] {
									packageName
							});
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if(cursor!=null)
				cursor.close();
			sqldb.close();
			mDbHelper.close();
		}
	}
	/**
	 * delete this app from db
	 * @param context
	 * @param packageName
	 */
	public synchronized void deleteQuietWhitetApp(Context context, String packageName) {
		DBNotificationHelper mDbHelper = new DBNotificationHelper(context);
		SQLiteDatabase sqldb = mDbHelper.getWritableDatabase();
		try {
			// Deleting a package that is not stored changes nothing and raises no error.
			sqldb.execSQL("delete from quiet_app_white where package_name=?",
					new Object[] { packageName });
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			sqldb.close();
			mDbHelper.close();

		}
	}

	/**
	 * Get the quiet white app list
	 * @param context
	 * @return
	 */
	public ArrayList<String> getQuietWhiteAppInfos(Context context) {
		DBNotificationHelper mDbHelper = new DBNotificationHelper(context);
		SQLiteDatabase sqldb = mDbHelper.getWritableDatabase();
		// No ORDER BY, so the list follows whatever order SQLite returns the rows in.
		Cursor cursor = sqldb.rawQuery("select * from quiet_app_white", null);
		ArrayList<String> list = new ArrayList<String>();
		try {
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String packageName = cursor.getString(cursor
							.getColumnIndex("package_name"));
					list.add(packageName);
				}
				cursor.moveToFirst();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor!=null)
				cursor.close();
			sqldb.close();
			mDbHelper.close();
		}
		return list;
	}

	//是否在免疫列表中
	public boolean isQuietWhiteApp(Context context, String packageName) {
		DBNotificationHelper mDbHelper = new DBNotificationHelper(context);
		SQLiteDatabase sqldb = mDbHelper.getWritableDatabase();
		// True when at least one row has this package; a read error leaves the result false.
		Cursor cursor = sqldb.rawQuery("select * from quiet_app_white where package_name = ?", new String[] { packageName });
		boolean inList = false;
		try {
			if (cursor != null) {
				if(cursor.getCount() > 0) {
					inList = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor!=null)
				cursor.close();
			sqldb.close();
			mDbHelper.close();
		}
		return inList;
	}
}
