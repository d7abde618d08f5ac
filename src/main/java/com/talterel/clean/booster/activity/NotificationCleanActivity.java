/*
 * Shows notifications that were captured into a local database and lets the user open them, swipe
 * them away or clear them all. When notification access or the quiet_notification_on setting is
 * off, it instead plays a guide animation and offers a button that turns the feature on. onCreate
 * picks the branch. The list path starts GetNotifyThread, which loads the records, links each one
 * to a live StatusBarNotification in QuietNotificationListener's shared list, fills in the icon
 * and label, and then posts message 1 to mHandler so the list is built on the main thread.
 * Removals delete the database record, update the shared list and broadcast
 * CLEAN_REMOVE_NOTIFY_lite; a swipe or clear-all that leaves the list empty opens the completion
 * screen with a removed count.
 */
package com.talterel.clean.booster.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talterel.clean.booster.R;
import com.talterel.clean.booster.adapter.NotificationsAdapter;
import com.talterel.clean.booster.base.BaseActivity;
import com.talterel.clean.booster.notification.dao.DBNotificationUtils;
import com.talterel.clean.booster.notification.model.NotificationChild;
import com.talterel.clean.booster.notification.service.NotificaitonCleanUtils;
import com.talterel.clean.booster.notification.service.QuietNotificationListener;
import com.talterel.clean.booster.utils.BannerUtils;
import com.talterel.clean.booster.utils.ConfigUtils;
import com.talterel.clean.booster.utils.DateUtils;
import com.talterel.clean.booster.widget.SlideCutListView;

import java.util.ArrayList;

public class NotificationCleanActivity extends BaseActivity implements View.OnClickListener,
        SlideCutListView.RemoveListener, AdapterView.OnItemClickListener {

    /**
     * Records shown in the list. GetNotifyThread replaces this field from a background thread, and
     * the main thread reads it only after mHandler receives message 1, so it is null until that
     * load finishes.
     */
    ArrayList<NotificationChild> notificationInfos;
    Button clean_now;
    TextView tipContent, tipContent1;
    RelativeLayout ntf_guide_collect;
    ImageView ntf_guide3, ntf_guide2, ntf_guide1;
    AnimatorSet scaleanimSet;
    ObjectAnimator guide1Animator;
    View dian_Green, dian_Red, dian_Blue;
    ObjectAnimator dian_Green_Animator, dian_Red_Animator, dian_Blue_Animator;
    TextView ic_notification_setting;
    RelativeLayout rv_clean_notifications;
    LinearLayout iv_clean_all;
    SlideCutListView lv_notifications;
    RelativeLayout rl_empty, rl_notifications;
    ScrollView scrollView;
    /**
     * Created in mHandler only when at least one record was loaded; every removal path calls
     * notifyDataSetChanged on it.
     */
    NotificationsAdapter notificationsAdapter;

    /**
     * Set in onCreate and read in onDestroy to decide whether to reopen the home screen. Moving on
     * to the next screen clears it, so home does not cover that screen.
     */
    private boolean from_notify;
    /**
     * Counts swipe removals over this screen's life and is passed as the completion count once
     * swipes empty the list; three swipes that empty a three-item list report "3".
     */
    int removeNotificationCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The view fields used below are the ones assigned in initView, so initView must have run
        // before this branch.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_clean2);
        BannerUtils.setTitle(this, R.string.menu_notification_clean);

        // The list is shown only when notification access is enabled and quiet_notification_on
        // (default true) is set. If either is off, the code hides the list and empty views and
        // plays the guide animation.
        if (NotificaitonCleanUtils.isEnabled(this)) {
            if (ConfigUtils.getBoolean(this, "quiet_notification_on", true)) {
                scrollView.setVisibility(View.GONE);
                ic_notification_setting.setVisibility(View.VISIBLE);
                // Loading runs off the main thread, and its result arrives through mHandler, which
                // chooses between the list and the empty view.
                new GetNotifyThread().start();
            } else {
                scrollView.setVisibility(View.VISIBLE);
                rl_notifications.setVisibility(View.GONE);
                rl_empty.setVisibility(View.GONE);
                ic_notification_setting.setVisibility(View.GONE);
                startAnimator();
            }
        } else {
            scrollView.setVisibility(View.VISIBLE);
            rl_notifications.setVisibility(View.GONE);
            rl_empty.setVisibility(View.GONE);
            ic_notification_setting.setVisibility(View.GONE);
            startAnimator();
        }

        from_notify = getIntent().getBooleanExtra("from_notify", false);
    }

    @Override
    public void initView() {

        ic_notification_setting = (TextView) findViewById(R.id.ic_notification_setting);
        Drawable top = getResources().getDrawable(R.drawable.ic_notification_clean_setting);
        top.setBounds(0, 0, top.getIntrinsicWidth(), top.getIntrinsicHeight());
        ic_notification_setting.setCompoundDrawables(top, null, null, null);
        ic_notification_setting.setOnClickListener(this);

        scrollView = (ScrollView) findViewById(R.id.scrollview);
        ntf_guide_collect = (RelativeLayout) findViewById(R.id.ntf_guide_collect);
        ntf_guide1 = (ImageView) findViewById(R.id.ntf_guide1);
        ntf_guide2 = (ImageView) findViewById(R.id.ntf_guide2);
        ntf_guide3 = (ImageView) findViewById(R.id.ntf_guide3);
        tipContent = (TextView) findViewById(R.id.tipcontent);
        tipContent1 = (TextView) findViewById(R.id.tipcontent2);
        dian_Blue = findViewById(R.id.dian1);
        dian_Red = findViewById(R.id.dian2);
        dian_Green = findViewById(R.id.dian3);
        clean_now = (Button) findViewById(R.id.clean_now);
        clean_now.setOnClickListener(this);
        rl_empty = (RelativeLayout) findViewById(R.id.rl_empty);
        rl_notifications = (RelativeLayout) findViewById(R.id.rl_notifications);
        lv_notifications = (SlideCutListView) findViewById(R.id.lv_notifications);
        rv_clean_notifications = (RelativeLayout) findViewById(R.id.rv_clean_notifications);
        iv_clean_all = (LinearLayout) findViewById(R.id.iv_clean_all);
        iv_clean_all.setOnClickListener(this);
        lv_notifications.setRemoveListener(this);
        lv_notifications.setOnItemClickListener(this);

    }

    /**
     * Chains the guide through end listeners. After a 500 ms delay guide3 and then guide2 rise 90
     * px. guide2's end starts guide1, and guide1's end swaps the tip texts and fades in the blue
     * dot, then the red, then the green, each over 500 ms, with each step raising the number shown
     * in tipContent by one. The green dot's end pulses ntf_guide_collect. The listeners read
     * guide1Animator and scaleanimSet, which are assigned later in this method; this works because
     * the listeners fire only after the delayed start.
     */
    public void startAnimator() {
        dian_Blue_Animator = ObjectAnimator.ofFloat(dian_Blue, "alpha", 0, 1f);
        dian_Red_Animator = ObjectAnimator.ofFloat(dian_Red, "alpha", 0, 1f);
        dian_Green_Animator = ObjectAnimator.ofFloat(dian_Green, "alpha", 0, 1f);
        dian_Blue_Animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                dian_Blue.setVisibility(View.VISIBLE);
                tipContent.setText(Html.fromHtml("<font color='#f9492b'>" + "1" + "</font>" + " " + "垃圾通知"));
                dian_Red_Animator.setDuration(500);
                dian_Red_Animator.start();
            }
        });

        dian_Red_Animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                dian_Red.setVisibility(View.VISIBLE);
                tipContent.setText(Html.fromHtml("<font color='#f9492b'>" + "2" + "</font>" + " " + "垃圾通知"));
                dian_Green_Animator.setDuration(500);
                dian_Green_Animator.start();
            }
        });

        dian_Green_Animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                tipContent.setText(Html.fromHtml("<font color='#f9492b'>" + "3" + "</font>" + " " + "垃圾通知"));
                dian_Green.setVisibility(View.VISIBLE);
                scaleanimSet.start();
            }
        });

        // The values 1, 1.5, 1 make one out-and-back pulse: the group grows to one and a half
        // times its size and returns within the set's 500 ms.
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(ntf_guide_collect, "scaleX", 1f, 1.5f, 1f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(ntf_guide_collect, "scaleY", 1f, 1.5f, 1f);

        scaleanimSet = new AnimatorSet();
        scaleanimSet.play(scaleXAnimator).with(scaleYAnimator);
        scaleanimSet.setDuration(500);

        // Start and end are taken from the view's current offset, so the move is relative, 90 px
        // upward; the view is hidden when the move finishes.
        ObjectAnimator guide3Animator = ObjectAnimator.ofFloat(ntf_guide3, "translationY", ntf_guide3.getTranslationY(), ntf_guide3.getTranslationY() - 90);

        guide3Animator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                ntf_guide3.setVisibility(View.GONE);
            }
        });

        guide1Animator = ObjectAnimator.ofFloat(ntf_guide1, "translationY", ntf_guide1.getTranslationY(), ntf_guide1.getTranslationY() - 90);
        guide1Animator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                ntf_guide1.setVisibility(View.GONE);
                tipContent1.setVisibility(View.GONE);
                tipContent.setVisibility(View.VISIBLE);
                dian_Blue_Animator.setDuration(500);
                dian_Blue_Animator.start();
            }
        });

        ObjectAnimator guide2Animator = ObjectAnimator.ofFloat(ntf_guide2, "translationY", ntf_guide2.getTranslationY(), ntf_guide2.getTranslationY() - 90);
        guide2Animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                ntf_guide2.setVisibility(View.GONE);
                guide1Animator.setDuration(200);
                guide1Animator.start();
            }
        });

        AnimatorSet guide_animatorSet = new AnimatorSet();
        // Within the set guide2 runs after guide3; guide1 is not part of this set and is started
        // from guide2's end listener.
        guide_animatorSet.play(guide2Animator).after(guide3Animator);
        // AnimatorSet.setDuration applies to every child, so guide3 and guide2 each take 200 ms.
        guide_animatorSet.setDuration(200);
        guide_animatorSet.setStartDelay(500);
        guide_animatorSet.start();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.clean_now:

                // With access enabled and the quiet setting already on, this button does nothing.
                // The setting is switched on and the app control screen opened only when the
                // setting is off. Without access, openNotificationSetting is called instead.
                if (NotificaitonCleanUtils.isEnabled(this)) {
                    if (!ConfigUtils.getBoolean(this, "quiet_notification_on", true)) {
                        ConfigUtils.setBoolean(this, "quiet_notification_on", true);
                        Intent i = new Intent(NotificationCleanActivity.this, OpenAppControlNotificationsActivity.class);
                        startActivity(i);
                        from_notify = false;
                        finish();
                    }
                } else {
                    NotificaitonCleanUtils.openNotificationSetting(this);
                }

                break;
            case R.id.ic_notification_setting:
                Intent intent = new Intent(this, NotificationAppListActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_clean_all:
                // The count is taken before the list is cleared, since size() is 0 afterwards;
                // with 5 records the completion screen receives "5".
                int count = notificationInfos.size();
                // The database, the listener's shared live list and the in-memory list are all
                // emptied, so a later load by GetNotifyThread finds nothing to show.
                DBNotificationUtils.getInstance().deleteAll(this);
                QuietNotificationListener.mStatusBarNotifications.clear();
                NotificationCleanActivity.this.sendBroadcast(new Intent("CLEAN_REMOVE_NOTIFY_lite"));
                notificationInfos.clear();
                notificationsAdapter.notifyDataSetChanged();
                iv_clean_all.setVisibility(View.GONE);
                Bundle data = new Bundle();
                data.putString("notificationcount", count + "");
                Intent otherIntent = new Intent(NotificationCleanActivity.this, NotificationCleanCompleteActivity.class);
                otherIntent.putExtras(data);
                startActivity(otherIntent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                from_notify = false;
                finish();
                break;
        }
    }

    @Override
    public void removeItem(SlideCutListView.RemoveDirection direction, int position) {

        // Both swipe directions remove the item the same way.
        switch (direction) {
            case RIGHT:
                removeNotifications(position);
                break;
            case LEFT:
                removeNotifications(position);
                break;
        }
    }

    @TargetApi(18)
    public void removeNotifications(int position) {
        // Incremented before anything else, so swipes on records with no linked live notification
        // are counted too.
        removeNotificationCount++;
        StatusBarNotification statusBarNotification = notificationInfos.get(position).statusBarNotification;
        // A record with no linked live notification skips the shared-list update but is still
        // deleted from the database and the list.
        if (statusBarNotification != null) {
            Notification notification = notificationInfos.get(position).statusBarNotification.getNotification();
            // The entry leaves the shared live list only when its notification has a
            // contentIntent; otherwise it stays there while its database record is deleted.
            if (notification != null && notification.contentIntent != null) {

                QuietNotificationListener.mStatusBarNotifications.remove(notificationInfos.get(position).statusBarNotification);
            }

        }

        // Deletion must use the record before remove(position) drops it; doing these in the other
        // order would delete the neighbouring record.
        DBNotificationUtils.getInstance().deleteNotificationInfo(this, notificationInfos.get(position));

        NotificationCleanActivity.this.sendBroadcast(new Intent("CLEAN_REMOVE_NOTIFY_lite"));
        notificationInfos.remove(position);
        notificationsAdapter.notifyDataSetChanged();

        // Only a swipe that empties the list leaves the screen; earlier removals keep the user
        // here.
        if (notificationInfos.size() == 0) {
            iv_clean_all.setVisibility(View.GONE);
            Bundle data = new Bundle();
            data.putString("notificationcount", removeNotificationCount + "");
            Intent otherIntent = new Intent(this, NotificationCleanCompleteActivity.class);
            otherIntent.putExtras(data);
            startActivity(otherIntent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            from_notify = false;
            finish();
        }
    }

    @TargetApi(18)
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping sends the notification's contentIntent if it has one. A missing intent or a
        // CanceledException falls back to the app's launch intent, and nothing opens if the
        // package has no launch intent.
        boolean send_intent = false;
        StatusBarNotification statusBarNotification = notificationInfos.get(position).statusBarNotification;
        if (statusBarNotification != null) {
            Notification notification = notificationInfos.get(position).statusBarNotification.getNotification();
            if (notification != null && notification.contentIntent != null) {
                try {
                    notification.contentIntent.send();
                    send_intent = true;
                    QuietNotificationListener.mStatusBarNotifications.remove(notificationInfos.get(position).statusBarNotification);
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                    send_intent = false;
                }
            }
        }

        // Fall back to launching the app when the notification's own intent could not be sent
        if (!send_intent) {
            Intent intentApp = getPackageManager().getLaunchIntentForPackage(notificationInfos.get(position).packageName);
            if (intentApp != null)
                startActivity(intentApp);
        }
        // Unlike the swipe path, this broadcast carries the package name, and the shared live list
        // is updated only after a successful send.
        Intent removeIntent = new Intent("CLEAN_REMOVE_NOTIFY_lite");
        removeIntent.putExtra("packageName", notificationInfos.get(position).packageName);
        sendBroadcast(removeIntent);

        // The package name and record are read before remove(position); this path stays on the
        // screen even when the list becomes empty.
        DBNotificationUtils.getInstance().deleteNotificationInfo(this, notificationInfos.get(position));
        notificationInfos.remove(position);
        notificationsAdapter.notifyDataSetChanged();
    }

    /**
     * Created with the default constructor during activity construction, so it runs on the main
     * thread's looper; GetNotifyThread posts message 1 once notificationInfos is filled.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // An empty result shows rl_empty and hides the clean-all bar, and no adapter is
                // created.
                if (notificationInfos.size() > 0) {
                    rl_notifications.setVisibility(View.VISIBLE);
                    rl_empty.setVisibility(View.GONE);
                    rv_clean_notifications.setVisibility(View.VISIBLE);
                    notificationsAdapter = new NotificationsAdapter(NotificationCleanActivity.this, notificationInfos);
                    lv_notifications.setAdapter(notificationsAdapter);
                } else {
                    rl_notifications.setVisibility(View.GONE);
                    rl_empty.setVisibility(View.VISIBLE);
                    rv_clean_notifications.setVisibility(View.GONE);
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A rotation recreates this screen, so only a real exit opens home.
        if (from_notify && !isChangingConfigurations()) {
            startActivity(HomeActivity.class);
        }
    }

    class GetNotifyThread extends Thread {
        @TargetApi(18)
        @Override
        public void run() {
            super.run();

            // Reads the system 12/24-hour setting once per load. Only the exact value "24" selects
            // the 24-hour format, so an unset value (null) uses the 12-hour one.
            boolean use_24_h = "24".equals(Settings.System.getString(getContentResolver(), Settings.System.TIME_12_24));

            // The field is replaced from this worker thread; the main thread reads it only after
            // message 1 arrives.
            notificationInfos = DBNotificationUtils.getInstance().getNotificationInfos(NotificationCleanActivity.this);
            for (int i = 0; i < notificationInfos.size(); i++) {
                NotificationChild notificationInfo = notificationInfos.get(i);

                if (use_24_h == true) {
                    notificationInfo.date = DateUtils.parseLongTime3(notificationInfo.time);
                } else {
                    notificationInfo.date = DateUtils.parseLongTime33(notificationInfo.time);
                }
                // Link the stored record to the live status bar notification posted at the same time
                for (int j = 0; j < QuietNotificationListener.mStatusBarNotifications.size(); j++) {
                    StatusBarNotification statusBarNotification = QuietNotificationListener.mStatusBarNotifications.get(j);

                    String packageName = statusBarNotification.getPackageName();
                    String pkgName = notificationInfo.packageName;

                    // A record matches only when both the package and the post time equal its
                    // stored time exactly. The first match wins, and with no match
                    // statusBarNotification keeps whatever the record already held.
                    if (pkgName.equals(packageName)) {
                        if (notificationInfo.time == statusBarNotification.getPostTime()) {
                            notificationInfo.statusBarNotification = statusBarNotification;
                            break;
                        }
                    }
                }

                String packageName = notificationInfo.packageName;
                // A package that cannot be found throws NameNotFoundException; the record then
                // keeps its existing icon and title and is still listed.
                try {
                    ApplicationInfo ai = getPackageManager().getApplicationInfo(packageName, 0);
                    Drawable icon = ai.loadIcon(getPackageManager());
                    notificationInfo.icon = icon;
                    notificationInfo.title = ai.loadLabel(getPackageManager()).toString();
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }

            // Sent only after every record is processed, so the main thread never sees a partly
            // filled list.
            mHandler.sendEmptyMessage(1);

        }
    }
}
