/*
 * Asks the user to confirm a deletion with cancel and OK buttons. Cancel only dismisses. OK sends
 * a broadcast with the action com.refresh.adpter and then dismisses, so the dialog itself deletes
 * nothing and only announces the confirmation.
 */
package com.talterel.clean.booster.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.talterel.clean.booster.R;

public class DeleteDialog extends Dialog {

    Context context;
    Button dialog_button_cancel, dialog_button_ok;


    public DeleteDialog(Context context, int themeresID) {
        super(context, themeresID);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_delete_layout);
        dialog_button_cancel = (Button) findViewById(R.id.dialog_button_cancel);
        dialog_button_ok = (Button) findViewById(R.id.dialog_button_ok);

        dialog_button_cancel.setOnClickListener(clickListener);
        dialog_button_ok.setOnClickListener(clickListener_ok);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dismiss();
        }
    };

    private View.OnClickListener clickListener_ok = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // This is an implicit broadcast carrying only an action string; any receiver
            // registered for that action gets it, and no extra data says what was confirmed.
            Intent intent = new Intent("com.refresh.adpter");
            context.sendBroadcast(intent);
            dismiss();
        }
    };
}
