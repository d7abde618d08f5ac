/*
 * Asks a JSON endpoint on a background thread whether a newer app version exists and, if so, shows
 * an update dialog whose button starts the APK download. checkUpdate compares the remote
 * version_code with the installed versionCode, stores download_url and upload_text in fields, and
 * posts message 0. mHandler then builds the dialog from those fields. Download callbacks change
 * the dialog button's label and whether it can be pressed.
 */
package com.talterel.clean.booster.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.talterel.clean.booster.dialog.AppUpdateTipsDialog;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AppUpdateUtils {
    private Context mContext;

    public AppUpdateUtils(Context context) {
        mContext = context;
    }

    /**
     * Both fields are written by the check thread before message 0 is sent, and are read by the
     * handler when it builds the dialog.
     */
    private String updateUrl = "";
    private String content = "";

    /**
     * The update JSON's address is kept in the ConfigUtils string "update_url", so a run or a test
     * can point it at its own server. Without it the address is a server on this machine, e.g.
     * "python3 -m http.server 8000" started in a folder holding update.json.
     */
    public static final String UPDATE_URL_KEY = "update_url";
    public static final String DEFAULT_UPDATE_URL = "http://127.0.0.1:8000/update.json";

    /**
     * GETs the update address and gives the body as text; a failed request throws.
     */
    private String getUpdateInfo() throws IOException {
        String address = ConfigUtils.getString(mContext, UPDATE_URL_KEY, DEFAULT_UPDATE_URL);
        HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
        conn.setRequestMethod("GET");
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(30000);
        try {
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = is.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            is.close();
            // The whole body is buffered and decoded as UTF-8. An error status makes
            // getInputStream throw, and that exception reaches checkUpdate.
            return out.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    public void checkUpdate() {

        new Thread(new Runnable() {

            @Override
            public void run() {
                // Any failure here, such as a failed request, a missing JSON key or a non-numeric
                // code, is only printed, so no dialog appears.
                try {
                    String responseInfo = getUpdateInfo();
                    Log.v("mcgame", "responseInfo=" + responseInfo);
                    if (!TextUtils.isEmpty(responseInfo)) {
                        JSONObject jsonObj = new JSONObject(responseInfo);
                        int code = jsonObj.getInt("code");
                        // The reply must have the shape
                        // {"code":200,"app":{"version_code":N,"download_url":...,"upload_text":...}}.
                        // The dialog shows only when N is greater than the installed versionCode,
                        // for example installed 5 and N 6.
                        if (code == 200) {
                            JSONObject appInfo = jsonObj.getJSONObject("app");
                            int latestVersionCode = appInfo
                                    .getInt("version_code");
                            int nowVersionCode = getVersionCode(mContext);
                            if (nowVersionCode < latestVersionCode) {
                                updateUrl = appInfo
                                        .getString("download_url");
                                content = appInfo
                                        .getString("upload_text");
                                Bundle bundle = new Bundle();
                                Message message = new Message();
                                message.setData(bundle);
                                message.what = 0;
                                mHandler.sendMessage(message);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Built with the no-argument constructor, so it runs on the Looper of the thread that created
     * this object. The dialog is therefore built there, not on the check thread.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                appUpdateTipsDialog = new AppUpdateTipsDialog(mContext, new AppUpdateTipsDialog.OnButtonClickListener() {
                    @Override
                    public void onUpdateClick() {
                        // Each click creates a new downloader, which reads the saved .cfg state on
                        // its first start. A click after an error can therefore resume the earlier
                        // transfer instead of starting over.
                        AppUpdateDownloadUtils aupda = new AppUpdateDownloadUtils(mContext);
                        aupda.setUpdateDownloadListener(new AppUpdateDownloadUtils.UpdateDownloadListener() {

                            // An error re-enables the button so the user can try again. Progress
                            // keeps it disabled while bytes are arriving, and finishing enables it
                            // again.
                            @Override
                            public void onError() {
                                appUpdateTipsDialog.setButton("立即升级");
                                appUpdateTipsDialog.setButtonEnable(true);
                            }

                            @Override
                            public void progress(int progress) {
                                appUpdateTipsDialog.setButton("下载中(" + progress + "%)");
                                appUpdateTipsDialog.setButtonEnable(false);
                            }

                            @Override
                            public void onDownloaded() {
                                appUpdateTipsDialog.setButton("安装中");
                                appUpdateTipsDialog.setButtonEnable(true);
                            }
                        });
                        aupda.setDownloadurl(updateUrl);
                        aupda.startDownloadApp();
                    }
                });
                appUpdateTipsDialog.setUpdateMessage(content);
                appUpdateTipsDialog.show();
            }
        }
    };
    private AppUpdateTipsDialog appUpdateTipsDialog;

    /**
     * Returns the installed versionCode, or 0 if the package lookup fails. A 0 makes any positive
     * remote version look newer.
     */
    public int getVersionCode(Context ctx) {
        int version = 0;
        PackageManager manager = ctx.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(ctx.getPackageName(), 0);
            version = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;

    }
}
