/*
 * Base for every screen: installs the crash handler, closes itself on a local "ForcestopActivity"
 * broadcast, and keeps MailApp's started-screen count with +1 in onStart and -1 in onStop.
 */
package com.zalberex.practice.activity.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;

import com.zalberex.practice.MailApp;
import com.zalberex.practice.common.UncaughtExceptionHandler;

public class BaseActivity extends FragmentActivity {

    //收到 GetUiReceiver 的 "ForcestopActivity" 時關閉畫面
    private final BroadcastReceiver forceStopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the process-wide default handler on every create, so the most recently created
        // screen is the one passed to it.
        Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(this));
        // Registered here and unregistered in onDestroy, so a destroyed screen no longer receives
        // the broadcast; the two calls must stay paired.
        LocalBroadcastManager.getInstance(this).registerReceiver(forceStopReceiver, new IntentFilter("ForcestopActivity"));
    }

    @Override
    protected void onStart() {
        // onStart and onStop come in pairs, so the count falls back to 0 once every screen is
        // stopped.
        super.onStart();
        ((MailApp) getApplication()).addAppCount(1);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ((MailApp) getApplication()).addAppCount(-1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(forceStopReceiver);
    }
}
