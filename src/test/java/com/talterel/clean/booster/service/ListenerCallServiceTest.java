/*
 * Tests the end-of-call popup that ListenerCallService opens. A small content provider stands in
 * for the system call log, and the test drives the PhoneStateListener that the service registers.
 * setUp must register the provider and log one call before it creates the service, because the
 * listener only exists once the service has run. The tests then feed ring, off-hook and idle
 * states to that listener. They check the popup's extras, how CallLogManagerActivity shows and
 * deletes the entry, the per-number "never show" flag, the three-a-day limit, and which action the
 * left button offers.
 */
package com.talterel.clean.booster.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.talterel.clean.booster.R;
import com.talterel.clean.booster.activity.CallLogManagerActivity;
import com.talterel.clean.booster.utils.ConfigUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ListenerCallServiceTest {

    /** The system call log, as far as the app uses it: one table of calls. */
    public static class CallLogProvider extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // SQLiteDatabase.create(null) gives an in-memory database, so each test run starts
            // with an empty calls table.
            db = SQLiteDatabase.create(null);
            db.execSQL("create table calls(_id integer primary key, number text, name text, type integer,"
                    + " duration integer, date integer)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The uri is ignored: every query reads the single calls table with the caller's own
            // projection, selection and order.
            return db.query("calls", projection, selection, args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Appends the new row id to the uri. The first call logged in a test gets id 1, which
            // the popup later reports as the string "1".
            return ContentUris.withAppendedId(uri, db.insert("calls", null, values));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return db.delete("calls", selection, args);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    private static final String NUMBER = "5550100";
    private Application app;
    private PhoneStateListener phone;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Registering under CallLog.AUTHORITY sends the app's resolver calls on
        // CallLog.Calls.CONTENT_URI to this provider.
        Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
        logCall();

        Robolectric.setupService(ListenerCallService.class);
        // The listener can only be fetched after setupService has created ListenerCallService,
        // because the service is what registers it.
        phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).getListener();
    }

    /** The system writes a call of 2 min 5 s from NUMBER into the call log. */
    private void logCall() {
        ContentValues call = new ContentValues();
        call.put(CallLog.Calls.NUMBER, NUMBER);
        call.put(CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE);
        call.put(CallLog.Calls.DURATION, 125);
        call.put(CallLog.Calls.DATE, System.currentTimeMillis());
        app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, call);
    }

    /** An answered call from NUMBER ends; returns the popup it opens, or null. */
    private Intent answeredCallEnds() throws InterruptedException {
        // Ringing, then off-hook, then idle makes an answered incoming call that ends. The service
        // reacts to the final idle state.
        phone.onCallStateChanged(TelephonyManager.CALL_STATE_RINGING, NUMBER);
        phone.onCallStateChanged(TelephonyManager.CALL_STATE_OFFHOOK, NUMBER);
        phone.onCallStateChanged(TelephonyManager.CALL_STATE_IDLE, NUMBER);
        Intent started = null;
        // Polls for up to 40 × 100 ms = 4 s for the popup start. It returns null if none comes.
        for (int i = 0; i < 40 && started == null; i++) {
            Thread.sleep(100);
            started = shadowOf(app).getNextStartedActivity();
        }
        return started;
    }

    private int calls() {
        Cursor cursor = app.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void endedCallOpensThePopupWhichDeletesTheEntryAndCanBeSilencedForTheNumber() throws Exception {
        Intent popup = answeredCallEnds();
        assertEquals(CallLogManagerActivity.class.getName(), popup.getComponent().getClassName());
        assertEquals(NUMBER, popup.getStringExtra("phoneNum"));
        // No name was stored with the logged call, so the popup has no name extra and the activity
        // labels the caller as "Mobile" followed by the number.
        assertNull(popup.getStringExtra("name"));
        assertEquals(CallLog.Calls.INCOMING_TYPE, popup.getIntExtra("type", 0));
        assertEquals(125, popup.getIntExtra("duration", 0));
        assertEquals("1", popup.getStringExtra("id"));

        ActivityController<CallLogManagerActivity> controller = Robolectric.buildActivity(CallLogManagerActivity.class, popup).setup();
        CallLogManagerActivity activity = controller.get();
        assertEquals("Mobile " + NUMBER, ((TextView) activity.findViewById(R.id.tv_linkname)).getText().toString());
        // The 125-second duration is split into minutes and seconds: 125 = 2 × 60 + 5, giving "2"
        // and "5".
        assertEquals(app.getString(R.string.call_time, "2", "5"), ((TextView) activity.findViewById(R.id.tv_time)).getText().toString());
        assertEquals(app.getString(R.string.call_add_contact), ((TextView) activity.findViewById(R.id.tv_left)).getText().toString());

        activity.findViewById(R.id.cb_never_show).performClick();
        activity.findViewById(R.id.tv_right).performClick();
        // Waits up to 50 × 20 ms = 1 s for the delete to finish the activity. Idling the looper
        // afterwards runs any remaining posted work before the rows are counted.
        for (int i = 0; i < 50 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, calls());
        controller.destroy();
        assertTrue(ConfigUtils.getBoolean(app, "never_show_" + NUMBER));

        // "Never show" is obeyed for the next call from that number.
        logCall();
        assertNull(answeredCallEnds());
    }

    @Test
    public void popupShowsAtMostThreeTimesADay() throws Exception {
        for (int i = 0; i < 3; i++) {
            assertEquals(CallLogManagerActivity.class.getName(), answeredCallEnds().getComponent().getClassName());
        }
        // The fourth ended call on the same day opens nothing.
        assertNull(answeredCallEnds());

        // The next day it shows again.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        // Stores a day of the month other than today: yesterday, or 2 when today is the 1st. For
        // example, the 15th stores 14. This makes the service treat the stored count as belonging
        // to another day.
        ConfigUtils.setInt(app, "call_remind_show_day", today == 1 ? 2 : today - 1);
        assertEquals(CallLogManagerActivity.class.getName(), answeredCallEnds().getComponent().getClassName());
        // The popup shown on the new day restarts the count at 1.
        assertEquals(1, ConfigUtils.getInt(app, "call_remind_show_count"));
    }

    @Test
    public void knownCallerIsOfferedMessageAfterAnOutgoingCallAndCallBackOtherwise() {
        Intent outgoing = new Intent(app, CallLogManagerActivity.class).putExtra("phoneNum", NUMBER)
                .putExtra("name", "Ann").putExtra("type", CallLog.Calls.OUTGOING_TYPE);
        CallLogManagerActivity activity = Robolectric.buildActivity(CallLogManagerActivity.class, outgoing).setup().get();
        assertEquals("Ann", ((TextView) activity.findViewById(R.id.tv_linkname)).getText().toString());
        activity.findViewById(R.id.tv_left).performClick();
        Intent message = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, message.getAction());
        assertEquals("smsto:" + NUMBER, message.getDataString());

        // Copying the intent keeps the number and name and changes only the call type. The left
        // button then switches from sending a message to calling back.
        Intent missed = new Intent(outgoing).putExtra("type", CallLog.Calls.MISSED_TYPE);
        activity = Robolectric.buildActivity(CallLogManagerActivity.class, missed).setup().get();
        activity.findViewById(R.id.tv_left).performClick();
        Intent callBack = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, callBack.getAction());
        assertEquals("tel:" + NUMBER, callBack.getDataString());
    }
}
