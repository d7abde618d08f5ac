/*
 * Explains the charge-screen feature once and lets the user keep it or turn it off through a
 * checkbox. showDialog gates display on a stored shown flag and on the feature's current state.
 * onCreate switches the feature on immediately, and the OK button then writes the checkbox state
 * back.
 */
package com.talterel.clean.booster.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.talterel.clean.booster.R;
import com.talterel.clean.booster.utils.ConfigUtils;
import com.talterel.clean.booster.utils.GlobleUtils;

public class ScreenLockDialog extends Dialog {
    private Activity activity;
    private CheckBox checkbox;

    public ScreenLockDialog(Activity context) {
        super(context, R.style.MyDialog);
        activity = context;
    }

    public ScreenLockDialog(Activity context, int theme) {
        super(context, theme);
        activity = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_screenlock_layout);

        checkbox = (CheckBox) findViewById(R.id.checkbox);
        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
                // An unchecked box turns the feature back off here, undoing the enable in
                // onCreate; a checked box also finishes the host activity.
                GlobleUtils.setChargeScreenDisplay(activity, checkbox.isChecked());
                if (checkbox.isChecked()) {
                    activity.finish();
                }
            }
        });
        // Enabled as soon as the dialog is created, so the feature stays on if the dialog is
        // closed without pressing OK.
        GlobleUtils.setChargeScreenDisplay(activity, true);
        setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (checkbox.isChecked()) {
                    GlobleUtils.setChargeScreenDisplay(activity, checkbox.isChecked());
                }
            }
        });
    }

    public static boolean showDialog(Activity activity) {
        // 若已显示过则不显示
        boolean alreadyShown = ConfigUtils.getBoolean(activity, "screenlock_dialog_show");
        // 若功能项开启则不显示
        if (alreadyShown || GlobleUtils.isChargeScreenDisplay(activity)) {
            return false;
        } else {
            // Set before showing, so a later call returns false even if this dialog is never
            // confirmed.
            ConfigUtils.setBoolean(activity, "screenlock_dialog_show", true);
            ScreenLockDialog cleanDialog = new ScreenLockDialog(activity);
            cleanDialog.show();
            return true;
        }
    }
}
