package com.valderel.asthma.ui;

import static com.valderel.asthma.ui.ScreenCalls.api;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.valderel.asthma.R;
import com.valderel.asthma.TestServer;
import com.valderel.asthma.beans.CommonData;
import com.valderel.asthma.ottomodel.MsgOttoModel;
import com.valderel.asthma.ottomodel.PushNotifiOpenOtto;
import com.valderel.asthma.util.SharedHolder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import cn.jpush.android.api.JPushInterface;

/**
 * Push notifications reach the app through receiver/MyReceiver as the push SDK
 * broadcasts them; an opened one leads to the consult tab, a received one refreshes the badges.
 */
@RunWith(RobolectricTestRunner.class)
public class PushJobTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void closeScreens() {
        ScreenSupport.closeAll();
    }

    /** A notification event as the push SDK broadcasts it to the app, with its extras JSON. */
    private void push(String action, String extras) {
        Intent intent = new Intent(action).addCategory(app.getPackageName()).setPackage(app.getPackageName());
        if (extras != null) {
            intent.putExtra(JPushInterface.EXTRA_EXTRA, extras);
        }
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether one of the app's screens is in front. */
    private void inForeground(boolean front) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(front ? app.getPackageName() : "com.android.launcher", "Top");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    @Test
    public void aReplyNotificationOpenedInTheBackgroundOpensTheConsultTab() {
        TestServer.get();
        inForeground(false);
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"pushId\":\"11\"}");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(11, started.getIntExtra("pushId", -1));
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, started.getFlags());

        MainActivity main = ScreenSupport.open(MainActivity.class, started);
        ViewGroup tabs = main.findViewById(R.id.menu_main_tab);
        assertTrue(tabs.getChildAt(1).isSelected());
        assertFalse(tabs.getChildAt(0).isSelected());
        main.getSupportFragmentManager().executePendingTransactions();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("menu_ask_doc").isVisible());
    }

    @Test
    public void aNotificationReceivedInFrontRefreshesTheBadges() {
        String doctor = "13912120401";
        String phone = "13912120402";
        ScreenSupport.signInAs(doctor);
        ScreenSupport.signInAs(phone);
        ScreenCalls.<CommonData>call(cb -> api().sendInquiryChat("运动后咳嗽要紧吗？", "", "1", cb));
        String question = TestServer.get().records(phone, "chat").get(0).get("id").getAsString();
        Counted counted = new Counted();
        SharedHolder.getSharedInstance().register(counted);
        MainActivity main;
        try {
            main = ScreenSupport.open(MainActivity.class, new Intent(app, MainActivity.class));
            TestServer.await(() -> counted.counts > 0);
        } finally {
            SharedHolder.getSharedInstance().unregister(counted);
        }
        assertEquals("诊室", MainSessionJobTest.tabShows(main, 1));

        // The doctor answers; the server pushes a notification about it.
        ScreenSupport.doctorReplies(doctor, question, "不要紧，运动前先用药");
        inForeground(true);
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"pushId\":\"11\"}");
        TestServer.await(() -> "1 诊室".equals(MainSessionJobTest.tabShows(main, 1)));
        // Opened in front, it switches the running home screen to the consult tab.
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"pushId\":\"11\"}");
        assertTrue(((ViewGroup) main.findViewById(R.id.menu_main_tab)).getChildAt(1).isSelected());
    }

    /** Counts the unread-count refreshes of the home screen. */
    public static class Counted {
        int counts;

        @Subscribe
        public void counted(MsgOttoModel event) {
            counts++;
        }
    }

    /** Keeps the opened-notification events the app posts while it is in front. */
    public static class Opened {
        PushNotifiOpenOtto last;

        @Subscribe
        public void opened(PushNotifiOpenOtto event) {
            last = event;
        }
    }

    @Test
    public void openedNotificationsAreRoutedByTheirId() {
        inForeground(false);
        // These only bring the app to the front, with no id to act on.
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"pushId\":\"30022\"}");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertFalse(started.hasExtra("pushId"));
        // A push about an uploaded video opens that video.
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"pushId\":\"30088\",\"uploadId\":\"9\"}");
        started = shadowOf(app).getNextStartedActivity();
        assertEquals(DrugHistoryPlayerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("9", started.getStringExtra("uploadId"));
        // Other ids, an empty, missing or non-numeric id, and broken extras open nothing.
        for (String extras : new String[]{"{\"pushId\":\"30090\"}", "{\"pushId\":\"\"}", "{}",
                "{\"pushId\":\"abc\"}", "not json"}) {
            push(JPushInterface.ACTION_NOTIFICATION_OPENED, extras);
            assertNull(extras, shadowOf(app).getNextStartedActivity());
        }

        // In front, a consult id is handed to the running screens instead of opening one.
        inForeground(true);
        Opened opened = new Opened();
        SharedHolder.getSharedInstance().register(opened);
        try {
            push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"pushId\":\"40045\"}");
            assertEquals(40045, opened.last.getPushId());
            assertNull(shadowOf(app).getNextStartedActivity());
            // A bring-to-front id does nothing when the app is already in front.
            push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"pushId\":\"10070\"}");
            assertNull(shadowOf(app).getNextStartedActivity());
        } finally {
            SharedHolder.getSharedInstance().unregister(opened);
        }
    }
}
