/*
 * Shows a panel for one call-log entry, using the number, row id, name, call type, duration in
 * seconds and contact id from intent extras. The left button's label depends on whether a name is
 * known and on the call type. onClick later dispatches on that same label text to add a contact,
 * call back or send a message. The right button deletes the call-log row on a worker thread, shows
 * the result as a toast on the UI thread, and closes the panel. On destroy, a checked "never show"
 * box stores a flag for that number through ConfigUtils.
 */
package com.talterel.clean.booster.activity;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talterel.clean.booster.R;
import com.talterel.clean.booster.base.BaseFragmentActivity;
import com.talterel.clean.booster.utils.ConfigUtils;
import com.talterel.clean.booster.utils.DrawableUtils;
import com.talterel.clean.booster.utils.ToastUtils;

import java.io.InputStream;

public class CallLogManagerActivity extends BaseFragmentActivity implements View.OnClickListener {

    private String phoneNum;
    private String id;
    private String name;
    private int type;
    private int duration;
    private long contactId;
    private ImageView iv_avatar;
    private TextView tv_linkname;
    private TextView tv_time;
    private TextView tv_left;
    private TextView tv_right;
    private CheckBox cb_never_show;

    private RelativeLayout ll_call_ad_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calllog_manager);
        // Touching outside does not close the window; since back is also swallowed, only the close
        // icon, a button action or a deletion ends it.
        setFinishOnTouchOutside(false);
    }

    @Override
    public void initView() {
        phoneNum = getIntent().getStringExtra("phoneNum");
        id = getIntent().getStringExtra("id");
        name = getIntent().getStringExtra("name");
        type = getIntent().getIntExtra("type", 0);
        duration = getIntent().getIntExtra("duration", 0);
        // Missing extras default to 0; a contactId of 0 skips the avatar lookup below.
        contactId = getIntent().getLongExtra("contactId", 0);

        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        iv_avatar = (ImageView) findViewById(R.id.iv_avatar);
        tv_linkname = (TextView) findViewById(R.id.tv_linkname);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_left = (TextView) findViewById(R.id.tv_left);
        tv_right = (TextView) findViewById(R.id.tv_right);
        cb_never_show = (CheckBox) findViewById(R.id.cb_never_show);

        // With a known name, an outgoing call offers a message and any other type offers a call
        // back. Without a name the number is shown after "Mobile " and the button offers to add a
        // contact.
        if (!TextUtils.isEmpty(name)) {
            tv_linkname.setText(name);
            if (type == CallLog.Calls.OUTGOING_TYPE) {
                tv_left.setText(R.string.call_message);
                tv_left.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_calllog_message, 0, 0);
            } else {
                tv_left.setText(R.string.call_call_back);
                tv_left.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_calllog_callback, 0, 0);
            }
        } else {
            tv_linkname.setText("Mobile " + phoneNum);
            tv_left.setText(R.string.call_add_contact);
            tv_left.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_calllog_add, 0, 0);
        }

        // Example: a duration of 125 gives minute 2 and second 5, passed as strings into
        // R.string.call_time. A zero or missing duration leaves tv_time as laid out.
        if (duration > 0) {
            int minute = duration / 60;
            int second = duration % 60;
            String timeStr = getString(R.string.call_time, minute + "", second + "");
            tv_time.setText(timeStr);
        }

        tv_left.setOnClickListener(this);
        tv_right.setOnClickListener(this);

        // The photo is read and decoded off the main thread. The circular crop, with the bitmap
        // width as diameter, and the image update run on the UI thread. With no photo stream or no
        // decodable bitmap, the default avatar stays.
        if (contactId > 0) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
                    if (uri != null) {
                        InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(getContentResolver(), uri);
                        if (input != null) {
                            final Bitmap bitmap = BitmapFactory.decodeStream(input);
                            if (bitmap != null) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Bitmap roundedImage = DrawableUtils.createCircleImage(bitmap, bitmap.getWidth());

                                        iv_avatar.setImageBitmap(roundedImage);
                                    }
                                });
                            }
                        }
                    }
                }
            }).start();
        }

        initAdView();
    }

    private void initAdView() {
        ll_call_ad_layout = (RelativeLayout) findViewById(R.id.ll_call_ad_layout);
    }

    /**
     * 删除某条通话记录
     *
     * @param id id
     */
    private boolean deleteCallLog(String id) {
        ContentResolver resolver = getContentResolver();
        // The id is bound as a selection argument on _id. Only exactly one removed row counts as
        // success, so an id that matches nothing reports failure.
        int rows = resolver.delete(CallLog.Calls.CONTENT_URI, "_id=?", new String[]{id});
        if (rows == 1) {
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_left:
                // Dispatch compares the shown text with the localized strings, so these
                // comparisons must use the same resource ids that initView set.
                if (tv_left.getText().equals(getString(R.string.call_add_contact))) {
                    try {
                        // A failure to start, such as no app handling the intent, is caught and
                        // printed, and the panel closes either way.
                        Intent add = new Intent(Intent.ACTION_INSERT);
                        add.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        add.setType(ContactsContract.Contacts.CONTENT_TYPE);
                        add.putExtra(ContactsContract.Intents.Insert.PHONE, phoneNum);
                        startActivity(add);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    finish();
                } else if (tv_left.getText().equals(getString(R.string.call_call_back))) {
                    try {
                        Intent intent = new Intent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(Uri.parse("tel:" + phoneNum));
                        // ACTION_CALL places the call directly and needs the CALL_PHONE
                        // permission; without it the SecurityException lands in the catch below.
                        intent.setAction(Intent.ACTION_CALL);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    finish();
                } else if (tv_left.getText().equals(getString(R.string.call_message))) {
                    try {
                        Uri uri = Uri.parse("smsto:" + phoneNum);
                        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    finish();
                }
                break;
            case R.id.tv_right:
                // The provider delete runs off the main thread; each toast is posted to the UI
                // thread before finish is called.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (deleteCallLog(id)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.show(mContext, R.string.call_log_delete_success);
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.show(mContext, R.string.call_log_delete_fail);
                                }
                            });
                        }
                        finish();
                    }
                }).start();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (cb_never_show.isChecked()) {
            // The key is "never_show_" followed by the number from the intent. The flag is only
            // ever set to true here, never cleared.
            ConfigUtils.setBoolean(mContext, "never_show_" + phoneNum, true);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back key-down is consumed, so back does not close the panel; repeated key
        // events go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
