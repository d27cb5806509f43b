/*
 * Robolectric tests that send the push module's action broadcast to the app, drain the main
 * looper, and then check posted notifications, stored preferences and whether an open MainActivity
 * is finishing. Action 10001 carries a JSON payload as bytes whose "Others" field is itself a JSON
 * string, and its keys pick between an update notice and a broadcast notice. Action 10002 carries
 * a client id, which the test expects to be posted to a local ApiServer. Notifications are read
 * back through the shadow NotificationManager.
 */
package com.zalberex.practice;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;

import com.zalberex.practice.activity.MainActivity;
import com.zalberex.practice.common.Preference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.util.Collections;
import java.util.List;

import server.ApiServer;

import static com.zalberex.practice.MailScreenExample.sampleMail;
import static com.zalberex.practice.MailScreenExample.show;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {
    /**
     * The same Robolectric application sends the broadcasts, supplies the system services and
     * backs the preferences, so every check reads what the receiver wrote.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    // 推送模块的广播
    private void push(int action, String key, Object value) {
        // The extra's type follows the value: a String goes in as a string extra, and anything
        // else is cast to byte[]. Any other type therefore throws ClassCastException here.
        Intent intent = new Intent("com.zalberex.practice.action.PUSH").putExtra("action", action);
        if (value instanceof String) intent.putExtra(key, (String) value);
        else intent.putExtra(key, (byte[]) value);
        app.sendBroadcast(intent);
        // Broadcasts are delivered on the main looper, so the receiver has not run until the
        // looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void pushMessage(String others) throws Exception {
        // "Others" is put as a string holding JSON, not as a nested object, so the receiver sees
        // one escaped string under that key.
        push(10001, "payload", new JSONObject().put("Message", "內容").put("Title", "標題").put("Others", others).toString().getBytes());
    }

    private List<Notification> notifications() {
        // Gives every notification posted so far in the test, not just the latest one.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void updateNoticeNotifiesStoresUrlAndClosesScreens() throws Exception {
        MainActivity acty = show(sampleMail());
        // versionName 2.0 with Isnotify Y is expected to post one notification titled with the
        // payload's Title, store the download URL, and finish the open screen.
        pushMessage("{\"downloadurl\":\"http://host/app.apk\",\"versionName\":\"2.0\",\"Isnotify\":\"Y\"}");
        assertEquals(1, notifications().size());
        assertEquals("標題", notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("http://host/app.apk", Preference.getInfo(app, "downloadurl"));
        assertTrue(acty.isFinishing());
    }

    @Test
    public void updateNoticeWaitsWhileTheAppIsInFront() throws Exception {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, MainActivity.class);
        // The shadow ActivityManager now reports a task whose top activity is MainActivity.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        String update = "{\"downloadurl\":\"http://host/app.apk\",\"versionName\":\"2.0\",\"Isnotify\":\"Y\"}";
        pushMessage(update);
        assertEquals(0, notifications().size());
        // The fake task list is left as it was, so the notification that follows must come from
        // the pause and stop alone.
        screen.pause().stop();
        pushMessage(update);
        assertEquals(1, notifications().size());
    }

    @Test
    public void updateNoticeOfTheSameVersionDoesNothing() throws Exception {
        MainActivity acty = show(sampleMail());
        // With versionName 1.0 the test expects no effect at all: no notification, no stored URL
        // (read back as the empty string), and the screen stays open.
        pushMessage("{\"downloadurl\":\"http://host/app.apk\",\"versionName\":\"1.0\",\"Isnotify\":\"Y\"}");
        assertEquals(0, notifications().size());
        assertEquals("", Preference.getInfo(app, "downloadurl"));
        assertFalse(acty.isFinishing());
    }

    @Test
    public void updateNoticeWithoutIsnotifyShowsNothing() throws Exception {
        // Isnotify N suppresses only the notification. The URL is still expected to be stored.
        pushMessage("{\"downloadurl\":\"http://host/app.apk\",\"versionName\":\"2.0\",\"Isnotify\":\"N\"}");
        assertEquals(0, notifications().size());
        assertEquals("http://host/app.apk", Preference.getInfo(app, "downloadurl"));
    }

    @Test
    public void broadcastNoticeShowsInFrontWithFullScreenOnlyWhenIsTop() throws Exception {
        MainActivity acty = show(sampleMail());
        // Broadcast notices are expected not to finish the screen. Of these two, only the one with
        // IsTop Y should carry a fullScreenIntent.
        pushMessage("{\"broadcast\":\"1\",\"Isnotify\":\"Y\"}");
        pushMessage("{\"broadcast\":\"1\",\"Isnotify\":\"Y\",\"IsTop\":\"Y\"}");
        assertEquals(2, notifications().size());
        assertFalse(acty.isFinishing());
        int fullScreen = 0;
        for (Notification n : notifications()) if (n.fullScreenIntent != null) fullScreen++;
        assertEquals(1, fullScreen);
    }

    @Test
    public void payloadThatIsNotJsonIsDropped() {
        // Bytes that do not parse as JSON are expected to post nothing.
        push(10001, "payload", "not json".getBytes());
        assertEquals(0, notifications().size());
    }

    @Test
    public void newClientIdIsStoredAndUploadedOnce() throws Exception {
        // The files folder is not used by this test. The server is stopped in finally so that a
        // failed assertion still frees the port.
        ApiServer server = new ApiServer(18085, new File(".")).start();
        try {
            Preference.setInfo(app, "Email", "ming@example.com");
            // Android 8 以後硬體序號為 unknown: 以 ANDROID_ID 區分裝置
            ShadowBuild.setSerial(Build.UNKNOWN);
            // The serial is forced to UNKNOWN, so the uploaded DeviceId is expected to be this
            // ANDROID_ID.
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
            push(10002, "clientid", "cid-1");
            await(server, 1);
            // Each entry in tokens is the raw body of one AddAppUserToken request, parsed here as
            // JSON.
            JSONObject sent = new JSONObject(server.tokens.get(0));
            assertEquals("cid-1", sent.getString("DeviceToken"));
            assertEquals("ming@example.com", sent.getString("UserID"));
            assertEquals("a1b2c3d4", sent.getString("DeviceId"));
            assertEquals("MAIL", sent.getString("SystemName"));
            // 同一個 id 與空 id 不上傳; 之後的新 id 才是第二筆
            push(10002, "clientid", "cid-1");
            push(10002, "clientid", "");
            push(10002, "clientid", "cid-2");
            await(server, 2);
            assertEquals("cid-2", new JSONObject(server.tokens.get(1)).getString("DeviceToken"));
            // The latest id is expected to be kept under UserToken.
            assertEquals("cid-2", Preference.getInfo(app, "UserToken"));
        } finally {
            server.stop();
        }
    }

    private static void await(ApiServer server, int count) throws InterruptedException {
        // The upload reaches the server from another thread, so this polls every 100 ms, up to 100
        // times, which is about 10 s in all.
        for (int i = 0; i < 100 && server.tokens.size() < count; i++) Thread.sleep(100);
        // The extra 300 ms lets any surplus upload arrive, so the exact-count assertion catches
        // duplicates as well as missing uploads.
        Thread.sleep(300);
        assertEquals(count, server.tokens.size());
    }
}
