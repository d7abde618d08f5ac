/*
 * Shows a centred update prompt on a translucent background, with a message, an update button and
 * a close control, and reports update taps to the caller through OnButtonClickListener. The
 * constructor passes the layout settings to BaseDialog and adjusts the window. customPanel
 * inflates the layout and fills the view fields. The setters write to those fields, so they only
 * work once customPanel has run; before that btn_update and tv_content are null.
 */
package com.talterel.clean.booster.dialog;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talterel.clean.booster.R;

/**
 * Update taps go to the caller's listener, while the close control dismisses the dialog without
 * involving that listener.
 */
public class AppUpdateTipsDialog extends BaseDialog implements View.OnClickListener {

    private OnButtonClickListener onButtonClickListener;
    private TextView tv_content;
    private TextView btn_update;
    private FrameLayout update_app_del;


    public AppUpdateTipsDialog(Context context,OnButtonClickListener onButtonClickListener) {

        super(context, android.R.style.Theme_Light_NoTitleBar, Gravity.CENTER, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1, false, R.color.translucent);
        this.onButtonClickListener = onButtonClickListener;
        setCancelableOnTouchMenuOutside(false);
        setCanceledOnTouchOutside(false);

        // From Lollipop on, the translucent status flag is cleared and the decor view is laid out
        // fullscreen and stable under a transparent status bar. This lets the dialog content
        // extend under the status bar. If root_layout is found, it is told not to pad itself for
        // system windows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(mContext.getResources().getColor(R.color.transparent));
            View viewById = findViewById(R.id.root_layout);
            if (viewById != null) {
                viewById.setFitsSystemWindows(false);
            }
        }
    }

    /**
     * Relabels the update button; the button must already have been bound by customPanel.
     */
    public void setButton(String tevt){
        btn_update.setText(tevt);
    }

    /**
     * Lets the caller re-enable the button that onClick disables after an update tap.
     */
    public void setButtonEnable(boolean b){
        btn_update.setEnabled(b);
    }



    public void setUpdateMessage(String text){
        tv_content.setText(text);
    }

    /**
     * A forced update makes the dialog not cancelable, so the back key no longer closes it; the
     * close control still calls dismiss directly and is not affected.
     */
    public void setForceUpdate(boolean forceUpdate){
       setCancelable(!forceUpdate);
    }

    @Override
    protected View customPanel() {
        View mDialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_app_update_tips, null);
        tv_content =  mDialogView.findViewById(R.id.tv_content);
        btn_update = mDialogView.findViewById(R.id.btn_update);
        update_app_del=mDialogView.findViewById(R.id.update_app_del);

        btn_update.setOnClickListener(this);
        update_app_del.setOnClickListener(this);
        return mDialogView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The button is disabled only when a listener received the tap, so with no listener it
            // stays enabled and can be tapped again; setButtonEnable(true) undoes the disabling.
            case R.id.btn_update:
                if (onButtonClickListener != null) {
                    onButtonClickListener.onUpdateClick();
                    btn_update.setEnabled(false);
                }
                break;

            case R.id.update_app_del:
                dismiss();
                break;
        }
    }

    public interface OnButtonClickListener {
        void onUpdateClick();
    }


    @Override
    protected void onDismissed() {
        super.onDismissed();
    }
}
