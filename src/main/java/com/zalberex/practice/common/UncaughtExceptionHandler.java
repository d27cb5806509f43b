/*
 * Handles uncaught exceptions by capturing the stack trace and then ending the process. If a
 * thread's toString contains "[Thread" after its first character, the trace is posted to the
 * server on a new thread and the returned ID is saved as ReportID. Any other thread, such as the
 * main thread, opens BugActivity with the trace instead. Both paths kill the process afterwards.
 */
package com.zalberex.practice.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;

import com.zalberex.practice.MailApp;
import com.zalberex.practice.activity.common.BugActivity;
import com.zalberex.practice.common.connection.DoPost;
import com.zalberex.practice.common.enumerate.Api;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONObject;

/**
 * 捕獲mainExcepation
 */
public class UncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Activity used as the context for version lookup, the report request, preferences and
     * starting BugActivity; it must be non-null when an exception arrives.
     */
    private Activity acty = null;

    public UncaughtExceptionHandler(Activity acty) {
        this.acty = acty;
    }

    @Override
    public void uncaughtException(Thread thread, final Throwable ex) {
        String threadStr = thread.toString();
        // Thread.toString gives "Thread[name,priority,group]". A thread named "Thread-5" yields
        // "Thread[Thread-5,5,main]" with idx 6 and takes the upload path, while
        // "Thread[main,5,main]" yields -1.
        int idx = threadStr.indexOf("[Thread");
        if (idx > 0) {
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    // Looper.prepare gives this new thread a message queue, which Android requires
                    // before a Handler can be created on it.
                    Looper.prepare();
                    StringWriter sw = new StringWriter();
                    PrintWriter pw = new PrintWriter(sw);
                    ex.printStackTrace(pw);
                    try {
                        ///ADD CaughtException
                        JSONObject json = new JSONObject();
                        json.put("Exception", sw.toString());
                        json.put("MobileSystem", "ANDROID");
                        json.put("MobileOS", Build.VERSION.RELEASE);
                        json.put("VersionCode", MailApp.getVersion(acty, "code"));
                        json.put("VersionName", MailApp.getVersion(acty, "name"));
                        // DoPost.Connection runs on this background thread, and its reply is
                        // parsed only when non-null; a reply without an ID throws and is swallowed
                        // below.
                        String rt = DoPost.Connection("IHOME", Api.caughtException, json.toString(), "POST", acty);
                        if (rt != null) {
                            JSONObject rs = new JSONObject(rt);
                            Preference.saveReportID(acty, rs.getString("ID"));
                        }
                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                    // The process ends whether or not the report reached the server.
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(1);
                }
            }.start();
        } else {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            ex.printStackTrace(pw);
            Intent bugReportIntent = new Intent(acty, BugActivity.class);
            // BugActivity receives the full trace text in the exceptionMsg extra.
            bugReportIntent.putExtra("exceptionMsg", sw.toString());
            acty.startActivity(bugReportIntent);
            acty.finish();
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(10);
        }
    }
}
