/*
 * Keeps a local SQLite table of installed user apps, mapping package name to display label,
 * through one lazily created shared instance. Each method opens a fresh helper and writable
 * database, runs its statement, and closes both in finally, printing and swallowing errors raised
 * inside its try block. The instance methods are synchronized, so calls through the shared
 * instance run one at a time. initApps fills the table once: it scans the package manager on a
 * background thread, stores the results and sets a stored flag, so later calls skip the scan
 * unless the table is found empty.
 */
package com.talterel.clean.booster.dao;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.talterel.clean.booster.model.AppInfo;
import com.talterel.clean.booster.utils.ConfigUtils;
import com.talterel.clean.booster.utils.DLog;

import java.util.ArrayList;
import java.util.List;

public class AppListUtils {
    private static AppListUtils dbAppListUtils;
    public static final String TAG = "AppListUtils";
    /**
     * Lazily creates the shared instance; synchronized so two threads cannot create separate ones.
     */
    public static synchronized AppListUtils getInstance() {
        if (dbAppListUtils == null) {
            dbAppListUtils = new AppListUtils();
        }
        return dbAppListUtils;
    }


    /**
     * Returns the stored label for packageName, or an empty string when there is none: with no
     * matching row, moveToFirst leaves the cursor unpositioned, getString throws, and the catch
     * turns that into the empty string.
     */
    public synchronized String getAppName(Context context, String packageName) {
        DLog.d(TAG, "getAppName");
        AppsListHelper db = new AppsListHelper(context);
        SQLiteDatabase sqLiteDatabase = db.getWritableDatabase();
        String name = "";
        Cursor cursor = sqLiteDatabase.rawQuery("select name from apps where package_name=?", new String[]{packageName});
        try {
            if (cursor != null) {
                cursor.moveToFirst();
                name = cursor.getString(cursor
                        .getColumnIndex("name"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            name = "";
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            sqLiteDatabase.close();
            db.close();
        }
        return name;
    }

    public synchronized int getCount(Context context) {
        DLog.d(TAG, "getCount");
        AppsListHelper db = new AppsListHelper(context);
        SQLiteDatabase sqLiteDatabase = db.getWritableDatabase();
        int count = 0;
        // count(*) always yields exactly one row, so reading column 0 after moveToFirst is enough.
        Cursor cursor = sqLiteDatabase.rawQuery("select count(*) from apps ", null);
        try {
            if (cursor != null) {
                cursor.moveToFirst();
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            count = 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            sqLiteDatabase.close();
            db.close();
        }
        return count;
    }

    /**
     * Inserts one row per entry with no existence check, so a package already stored gets a second
     * row; an SQL error stops the loop but keeps the rows inserted before it.
     */
    public synchronized void addApps(Context context, ArrayList<AppInfo> infos) {
        DLog.d(TAG, "addApps");
        AppsListHelper db = new AppsListHelper(context);
        SQLiteDatabase sqLiteDatabase = db.getWritableDatabase();
        try {
            for (int i = 0; i < infos.size(); i++) {
                AppInfo item = infos.get(i);
                sqLiteDatabase.execSQL("insert into apps (package_name,name) values(?,?)", new Object[]{item.packageName, item.appName});
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            sqLiteDatabase.close();
            db.close();
        }
    }

    /**
     * Updates the label when packageName already has a row and inserts otherwise, so calling it
     * twice for a new package leaves one row with the latest label.
     */
    public synchronized void addApp(Context context, String packageName, String appName) {
        DLog.d(TAG, "addApp");
        AppsListHelper db = new AppsListHelper(context);
        SQLiteDatabase sqLiteDatabase = db.getWritableDatabase();
        try {
            Cursor cursor = sqLiteDatabase.rawQuery("select * from apps where package_name=? ", new String[]{packageName});
            if (cursor != null && cursor.getCount() > 0) {
                sqLiteDatabase.execSQL("update apps set name=? where package_name=?", new Object[]{appName, packageName});
            } else {
                sqLiteDatabase.execSQL("insert into apps (package_name,name) values(?,?)", new Object[]{packageName, appName});
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            sqLiteDatabase.close();
            db.close();
        }
    }

    /**
     * Removes every row for packageName; a package with no row is not an error.
     */
    public synchronized void deleteApp(Context context, String packageName) {
        DLog.d(TAG, "deleteApp");
        AppsListHelper db = new AppsListHelper(context);
        SQLiteDatabase sqLiteDatabase = db.getWritableDatabase();
        try {
            sqLiteDatabase.execSQL("delete from apps where package_name=?", new Object[]{packageName});
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            sqLiteDatabase.close();
            db.close();
        }
    }

    /**
     * The check and the thread start run on the caller's thread under the class lock; the scan
     * itself runs afterwards on the new thread.
     */
    public static synchronized void initApps(final Context mContext) {
        DLog.d(TAG, "initApps");
        // Scans when the flag was never set or the table is empty; for example, a flag set earlier
        // on a table since emptied by deleteApp triggers a new scan.
        if (!ConfigUtils.getBoolean(mContext, "install_apps_init") || AppListUtils.getInstance().getCount(mContext) == 0) {
            Thread scanThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    PackageManager packageManager = mContext.getPackageManager();
                    List<PackageInfo> install_packages = packageManager.getInstalledPackages(0);
                    ArrayList<AppInfo> infos = new ArrayList<AppInfo>();
                    for (int i = 0; i < install_packages.size(); i++) {
                        PackageInfo packageInfo = install_packages.get(i);
                        ApplicationInfo applicationInfo = packageInfo.applicationInfo;
                        // Skips packages without a source directory, and this app itself.
                        if (applicationInfo.sourceDir == null || applicationInfo.packageName.equals(mContext.getPackageName())) {
                            continue;
                        }
                        // Updated system apps count as user apps
                        boolean isSystem = false;
                        // A package with FLAG_SYSTEM alone is skipped, while one that also has
                        // FLAG_UPDATED_SYSTEM_APP is kept.
                        if ((applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                            isSystem = false;
                        } else if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                            isSystem = true;
                        }
                        if (!isSystem) {
                            AppInfo appStatusInfo = new AppInfo();
                            appStatusInfo.packageName = applicationInfo.packageName;
                            appStatusInfo.appName = applicationInfo.loadLabel(packageManager).toString();
                            infos.add(appStatusInfo);
                        }
                    }
                    // When no user apps are found, nothing is written and the flag stays unset, so
                    // the next initApps scans again.
                    if (infos.size() > 0) {
                        AppListUtils.getInstance().addApps(mContext, infos);
                        ConfigUtils.setBoolean(mContext, "install_apps_init", true);
                    }
                }
            });
            scanThread.start();
        }
    }
}
