/*
 * Shows a sort-choice dialog whose layout holds name, size and date radio buttons. onCreate
 * inflates item_appsmanagersortdialog and attaches a click listener to each of the three buttons.
 * The listeners are field initialisers, so they already exist when onCreate binds them, even
 * though they are declared below it.
 */
package com.talterel.clean.booster.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.RadioButton;

import com.talterel.clean.booster.R;

public class AppsManagerSortDialog extends Dialog {

    Context context;
    RadioButton RbName1, RbSize1, RbDate1;
    /**
     * Uses the default dialog theme, since only a context is passed to the superclass.
     */
    public AppsManagerSortDialog(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_appsmanagersortdialog);
        RbName1 = (RadioButton) findViewById(R.id.name1);
        RbSize1 = (RadioButton) findViewById(R.id.size1);
        RbDate1 = (RadioButton) findViewById(R.id.date1);

        RbName1.setOnClickListener(clickListener_name1);
        RbSize1.setOnClickListener(clickListener_size1);
        RbDate1.setOnClickListener(clickListener_date1);
    }
    private View.OnClickListener clickListener_name1 = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        }
    };
    private View.OnClickListener clickListener_name2 = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        }
    };
    private View.OnClickListener clickListener_size1= new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        }
    };
    private View.OnClickListener clickListener_size2= new View.OnClickListener() {
        @Override
        public void onClick(View view) {

        }
    };
    private View.OnClickListener clickListener_date1= new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        }
    };
    private View.OnClickListener clickListener_date2= new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        }
    };
}
