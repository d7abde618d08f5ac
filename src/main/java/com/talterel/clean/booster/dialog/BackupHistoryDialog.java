/*
 * Acts on one backed-up APK file whose path is held in appInfo.codePath, letting the user hand it
 * to the package installer or delete it. It reuses the app manager's three-row layout, hides the
 * backup row, and relabels the other two rows Install and Delete.
 */
package com.talterel.clean.booster.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talterel.clean.booster.R;
import com.talterel.clean.booster.model.AppInfo;

import java.io.File;

public class BackupHistoryDialog extends Dialog{
    Context context;
    AppInfo appInfo;
    LinearLayout ll_install,ll_delete,ll_backup;
    TextView tv_install,tv_delete;

    public BackupHistoryDialog(Context context, AppInfo appInfo, int themeResId) {
        super(context,themeResId);
        this.context = context;
        this.appInfo = appInfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_manager_lm_dialog);
        ll_install=(LinearLayout) findViewById(R.id.ll_open);
        ll_delete=(LinearLayout) findViewById(R.id.ll_uninstall);
        ll_backup=(LinearLayout) findViewById(R.id.ll_backup);
        tv_install=(TextView) findViewById(R.id.tv_open);
        tv_delete=(TextView) findViewById(R.id.tv_delete);

        // Only the open and uninstall rows stay visible, and their shared layout labels are
        // overwritten with the texts for this dialog.
        ll_backup.setVisibility(View.GONE);
        tv_install.setText("Install");
        tv_delete.setText("Delete");

        ll_install.setOnClickListener(clickListener_install);
        ll_delete.setOnClickListener(clickListener_delete);

    }

    private View.OnClickListener clickListener_install = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            openFile(appInfo.codePath);
            dismiss();
        }
    };

    private View.OnClickListener clickListener_delete= new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            deleteFile(appInfo.codePath);
            dismiss();
        }
    };

    /**
     * The deletebackup broadcast is sent whatever delete returned, so receivers are notified even
     * when the file was already gone.
     */
    private void deleteFile(String path) {

        File file = new File(path);
        file.delete();

        Intent intent = new Intent("deletebackup");
        context.sendBroadcast(intent);
    }

    /**
     * Asks the system to view the file with the APK MIME type, which routes it to an installer;
     * FLAG_ACTIVITY_NEW_TASK is needed because the stored context need not be an Activity.
     */
    private void openFile(String path) {

        File file = new File(path);

        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

}
