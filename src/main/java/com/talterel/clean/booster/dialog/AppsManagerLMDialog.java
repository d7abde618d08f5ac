/*
 * Offers three actions on one installed app: open it, start its uninstaller, or copy its APK to a
 * BackupApp folder on the storage root that SdcardUtils.getSdcard1 returns. Each click listener
 * dismisses the dialog first and then acts on the packageName held in appInfo. The backup path
 * finds the APK with getAppPath, copies it in backupApp, and reports the outcome in a toast.
 */
package com.talterel.clean.booster.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.talterel.clean.booster.R;
import com.talterel.clean.booster.model.AppInfo;
import com.talterel.clean.booster.utils.PackageUtils;
import com.talterel.clean.booster.utils.SdcardUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AppsManagerLMDialog extends Dialog {

    /**
     * The constructor replaces this object; the listeners read packageName and appName from
     * whichever object is held at click time.
     */
    AppInfo appInfo = new AppInfo();
    LinearLayout ll_open, ll_delete, ll_backup;
    Context context;
    private View.OnClickListener clickListener_open = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dismiss();
            PackageUtils.openApp(context, appInfo.packageName);
        }
    };
    private View.OnClickListener clickListener_uninstall = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dismiss();
            PackageUtils.openUninstaller(context, appInfo.packageName);
        }
    };
    private View.OnClickListener clickListener_backup = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A failed copy is logged and told in a toast instead of the success one.
            dismiss();
            try {
                backupApp(appInfo.packageName);
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(context, appInfo.appName + " backup failed", Toast.LENGTH_SHORT).show();
            }
        }
    };

    public AppsManagerLMDialog(Context context, AppInfo appInfo, int themeResId) {
        super(context, themeResId);
        this.context = context;
        this.appInfo = appInfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_manager_lm_dialog);
        ll_open = (LinearLayout) findViewById(R.id.ll_open);
        ll_delete = (LinearLayout) findViewById(R.id.ll_uninstall);
        ll_backup = (LinearLayout) findViewById(R.id.ll_backup);

        ll_open.setOnClickListener(clickListener_open);
        ll_delete.setOnClickListener(clickListener_uninstall);
        ll_backup.setOnClickListener(clickListener_backup);
    }

    /**
     * The target file is named after the package, so a later backup of the same package overwrites
     * the earlier file; backing up com.example.app writes to the getSdcard1 path followed by
     * /BackupApp/com.example.app.apk.
     */
    private void backupApp(String pkgName) throws IOException {

        File appfile = new File(getAppPath(context, pkgName));
        File backupfile = new File(SdcardUtils.getSdcard1() + "/BackupApp/" + pkgName + ".apk");
        File dir = new File(SdcardUtils.getSdcard1() + "/BackupApp/");

        // The folder is created before the output stream opens, because FileOutputStream does not
        // create missing parent directories.
        if (!dir.exists()) {
            dir.mkdirs();
        }


        // The streams are closed on the way out, also when the copy fails.
        try (InputStream is = new FileInputStream(appfile);
             OutputStream fos = new FileOutputStream(backupfile)) {
            // Copies in 1024-byte chunks; read returns -1 at end of file, and only the len bytes
            // actually read are written, so a short final chunk carries no leftover bytes from the
            // previous read.
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
            is.close();
            fos.flush();
            fos.close();
            Toast.makeText(context, appInfo.appName + " backups successful", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the APK's sourceDir, the literal string NULL when sourceDir is null, or an empty
     * string when the package is not found; either fallback makes the FileInputStream in backupApp
     * throw.
     */
    public static String getAppPath(Context context, String pkgName) {
        String apkPath = "";
        try {
            PackageInfo pi = context.getPackageManager()
                    .getPackageInfo(pkgName, 0);
            if (pi.applicationInfo.sourceDir == null) {
                apkPath = "NULL";
            } else {
                apkPath = pi.applicationInfo.sourceDir;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return apkPath;
    }
}
