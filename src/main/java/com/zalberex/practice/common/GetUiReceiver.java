/*
 * Receives push-service broadcasts and dispatches on the integer "action" extra: one case parses a
 * JSON payload and may post a notification, and the other stores a new client id and uploads it.
 * For a payload, onReceive parses the outer JSON and then the nested "Others" string. It takes the
 * update branch when "downloadurl" is present, otherwise the broadcast branch when "broadcast" is
 * present. showNotification posts only when "Isnotify" is "Y", and isLauncherRunnig with
 * getApplicationValue decide whether an update notice is shown. Values shared with the rest of the
 * app go through Preference, and a local "ForcestopActivity" broadcast follows each update notice.
 */
package com.zalberex.practice.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.zalberex.practice.MailApp;
import com.zalberex.practice.R;
import com.zalberex.practice.activity.LoginActivity;
import com.zalberex.practice.common.connection.AsyncRecevice;
import com.zalberex.practice.common.enumerate.Api;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 继承 BroadcastReceiver, 用来接收来自 推送模块的不同类型广播
 */

public class GetUiReceiver extends BroadcastReceiver {
    private Activity activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        // All inputs come from this one Bundle; getInt returns 0 when "action" is absent, which
        // falls through to the default case and does nothing.
        Bundle getuiBundle = intent.getExtras();
        Log.d("GetuiSdkDemo", "onReceive() action=" + getuiBundle.getInt("action"));
        switch (getuiBundle.getInt("action")) {
            case 10001://处理透传消息
                byte[] payload = getuiBundle.getByteArray("payload");
                if (payload != null) {
                    String data = new String(payload);
                    try {
                        JSONObject json = new JSONObject(data);
                        // Message, Title and Others are all required: getString throws
                        // JSONException if any is missing, and the catch below then drops the
                        // whole payload without a notification.
                        String Message = json.getString("Message");
                        String Title = json.getString("Title");
                        // Others holds a second JSON document encoded as a string, so it is parsed
                        // again into its own object before its fields can be read.
                        JSONObject jsonOther = new JSONObject(json.getString("Others"));//获取JSON数据
                        Intent myIntent = new Intent(context, LoginActivity.class);
                        myIntent.setAction(String.valueOf(System.currentTimeMillis())); // 必须为其intent配置一个唯一的action（否则，称之为显式PendingIntent意图）
                        myIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                        myIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        Bundle info = new Bundle();
                        Intent toIntent = new Intent();
                        toIntent.putExtras(info);
                        myIntent.putExtras(info);
                        PendingIntent.getActivity(context, 0, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                        //解析推送信息 跳转方向
                        if (!jsonOther.isNull("downloadurl")) { //更新
                            // An update notice appears only when the pushed versionName differs
                            // from the name MailApp.getVersion reports, and an equal name ends
                            // processing silently. Because this branch is tested first, a payload
                            // with both downloadurl and broadcast is handled as an update.
                            if (!jsonOther.getString("versionName").equals(MailApp.getVersion(context, "name"))) {
                                Intent myIntent1 = new Intent(context, LoginActivity.class);
                                myIntent1.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                // The content intent reopens LoginActivity with SINGLE_TOP, so an
                                // instance already on top is reused rather than stacked.
                                PendingIntent pending1 = PendingIntent.getActivity(context, myIntent1.hashCode(), myIntent1, PendingIntent.FLAG_UPDATE_CURRENT);
                                toIntent = new Intent();
                                // The notice is shown when no task has an activity of this app on
                                // top, or when one does but the app count says the app is in the
                                // background. When the app is in the foreground, nothing is shown,
                                // stored or broadcast.
                                if (!this.isLauncherRunnig(context)) {
                                    this.showNotification(context, jsonOther, Message, Title, pending1);
                                    // The download URL is kept in preferences so it can be read
                                    // later through Preference.getInfo("downloadurl"), and the
                                    // ForcestopActivity broadcast reaches only receivers
                                    // registered in this process.
                                    Preference.setInfo(context, "downloadurl", jsonOther.getString("downloadurl"));
                                    toIntent.setAction("ForcestopActivity");
                                    LocalBroadcastManager.getInstance(context).sendBroadcast(toIntent);
                                } else {
                                    if (!getApplicationValue((MailApp) context.getApplicationContext())) { //app不在前景
                                        this.showNotification(context, jsonOther, Message, Title, pending1);
                                        Preference.setInfo(context, "downloadurl", jsonOther.getString("downloadurl"));
                                        toIntent.setAction("ForcestopActivity");
                                        LocalBroadcastManager.getInstance(context).sendBroadcast(toIntent);
                                    }
                                }
                            }
                        } else if (!jsonOther.isNull("broadcast")) { //广播
                            Intent myIntent1 = new Intent();
                            // Broadcast notices get a content intent built from an empty Intent,
                            // with no target component or action.
                            PendingIntent pending1 = PendingIntent.getActivity(context, myIntent1.hashCode(), myIntent1, PendingIntent.FLAG_UPDATE_CURRENT);
                            this.showNotification(context, jsonOther, Message, Title, pending1);
                        }
                    } catch (Exception e) {
                        // Any parse or notification error is printed here, and the payload is
                        // dropped.
                        e.printStackTrace();

                    }
                }
                break;
            case 10002:
                String cid = getuiBundle.getString("clientid");
                // The id is stored and uploaded only when it is non-empty and differs from the
                // saved UserToken, so a repeated id triggers no upload.
                if (!cid.equals(Preference.getInfo(context, "UserToken")) && !cid.equals("")) { //存在Preference的consid与新传来的不同且新cid不為空，更新cid
                    Preference.setInfo(context, "UserToken", cid);
                    // addToken reads the token back from preferences, so setInfo must run first;
                    // setInfo commits synchronously, so the new value is already visible.
                    this.addToken(context);
                }
                Log.d("UserToken", cid + "");
                break;
            default:
                break;
        }
    }

    /**
     * 将用户Token 上传至服务器
     *
     * @param context context
     */
    private void addToken(Context context) {
        // Builds the registration body from values already in preferences: the stored UserToken,
        // the device id from Preference.getBuild, and the stored Email, which is an empty string
        // when none was saved.
        JSONObject json = new JSONObject();
        try {
            json.put("SystemName", "MAIL");
            json.put("DeviceToken", Preference.getInfo(context, "UserToken"));
            json.put("DeviceId", Preference.getBuild(context));
            json.put("UserID", Preference.getInfo(context, "Email"));
            json.put("MobileSystem", "ANDROID");
            json.put("RegisterWay", "GETUI");
            // AsyncRecevice sends the body to Api.AddAppUserToken; its result is not checked here.
            new AsyncRecevice(context).setPath(Api.AddAppUserToken).setData(json.toString()).execute();//新增token
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 推送透传通知
     *
     * @param context
     * @throws JSONException
     */

    private void showNotification(Context context, JSONObject jsonOther, String Message, String Title,
                                  PendingIntent pending) throws JSONException {
        // Isnotify must be present and exactly "Y". A missing key throws JSONException to the
        // caller, and any other value posts nothing.
        if (jsonOther.getString("Isnotify").equals("Y")) {
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
            mBuilder
                    .setContentTitle(Title)
                    .setContentText(Message)
                    .setTicker(Message)
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(pending)
                    .setDefaults(Notification.DEFAULT_SOUND)
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.icon_btn_msg)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                    .setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle(Title).bigText(Message))
                    .build();

            // Grouping by package name lets the system bundle this app's notifications on Android
            // 7.0 and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Android 7.0 以后设置 Group
                mBuilder.setGroup(context.getPackageName());
            }
            // The full-screen intent is set whenever IsTop exists and is non-empty; its value is
            // not otherwise compared.
            if (!(jsonOther.isNull("IsTop") || TextUtils.isEmpty(jsonOther.getString("IsTop")))) {
                mBuilder.setFullScreenIntent(pending, false);    // 显示在最上层
            }
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
            // The id comes from the builder's hash code. A new builder is made on each call, so
            // successive notifications normally get different ids and stack instead of replacing
            // one another.
            notificationManager.notify(mBuilder.hashCode(), mBuilder.build());
        }
    }


    /**
     * APP背景檢查
     * @param context
     * @return isAppRunning
     */
    private boolean isLauncherRunnig(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Scans up to 100 tasks and returns true as soon as one has a top activity from this
        // package.
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(100);
        boolean isAppRunning = false;
        final String MY_PKG_NAME = context.getPackageName();
        for (ActivityManager.RunningTaskInfo taskInfo : runningTaskInfos) {
            if (taskInfo.topActivity.getPackageName().equals(MY_PKG_NAME)) {
                isAppRunning = true;
                break;
            }
        }
        return isAppRunning;
    }

    //APP在前景後景檢查
    public static boolean getApplicationValue(MailApp myApplication) {
        // A positive count from MailApp.getAppCount counts as foreground, and zero as background.
        return myApplication.getAppCount() > 0;
    }
}
