/*
 * Checks the crash handler BaseActivity installs. A crash on the main thread starts BugActivity
 * with the stack trace, finishes the screen and exits with status 10. A crash on another thread
 * reports to the local ApiServer, stores the reply as ReportID and exits with status 1. A security
 * manager turns each System.exit into a recorded status plus a thrown SecurityException.
 */
package com.zalberex.practice;

import android.content.Intent;
import android.os.Build;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalberex.practice.activity.MainActivity;
import com.zalberex.practice.activity.common.BugActivity;
import com.zalberex.practice.common.Preference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.security.Permission;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {
    /**
     * Restored after each test, since building the activity replaces the process-wide handler.
     */
    private Thread.UncaughtExceptionHandler before;
    private MainActivity acty;
    private Thread runner;
    /**
     * Thread-safe list because the handler's thread adds to it and the test thread reads it.
     */
    private final List<Integer> exits = new CopyOnWriteArrayList<>();

    /**
     * The handler ends the process with System.exit once it is done: this keeps it from ending the
     * test run.
     */
    @Before
    public void keepTheRunAlive() {
        before = Thread.getDefaultUncaughtExceptionHandler();
        runner = Thread.currentThread();
        System.setSecurityManager(new SecurityManager() {
            // Left empty so every other permission check passes and only exits are blocked.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exits.add(status);
                // The handler's own thread then ends quietly instead of reporting this exit again
                if (Thread.currentThread() != runner) Thread.currentThread().setUncaughtExceptionHandler((t, e) -> { });
                throw new SecurityException("exit " + status);
            }
        });
        // Setup runs BaseActivity.onCreate, which installs the handler under test.
        acty = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void restore() {
        System.setSecurityManager(null);
        Thread.setDefaultUncaughtExceptionHandler(before);
    }

    @Test
    public void crashOnTheMainPathOpensBugActivity() {
        RuntimeException boom = new RuntimeException("boom on main");
        try {
            // Called directly on the test thread. The exit inside throws SecurityException back
            // here, and its message carries status 10.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), boom);
            fail("the handler ends the process");
        } catch (SecurityException exit) {
            assertEquals("exit 10", exit.getMessage());
        }
        Intent started = shadowOf(acty).getNextStartedActivity();
        assertEquals(BugActivity.class.getName(), started.getComponent().getClassName());
        BugActivity bug = Robolectric.buildActivity(BugActivity.class, started).setup().get();
        // The content view holds BugActivity's ScrollView, whose only child is the TextView.
        ScrollView shown = (ScrollView) ((ViewGroup) bug.findViewById(android.R.id.content)).getChildAt(0);
        // The text is the exception's toString followed by its first stack frame.
        assertTrue(((TextView) shown.getChildAt(0)).getText().toString().startsWith("java.lang.RuntimeException: boom on main\n\tat "));
        assertTrue(acty.isFinishing());
    }

    @Test
    public void crashOnAnotherThreadIsReported() throws Exception {
        // Listens on port 18085 and keeps each received report body in reports.
        ApiServer server = new ApiServer(18085, new File(".")).start();
        try {
            crashOnWorkerAndWaitForExit();
            // After the server answers, the handler leaves "1" under ReportID in the login
            // preferences.
            assertEquals("1", acty.getSharedPreferences(Preference.LOGIN_INFO, 0).getString("ReportID", ""));
            JSONObject report = new JSONObject(server.reports.get(0));
            assertTrue(report.getString("Exception").contains("IllegalStateException: boom on worker"));
            assertEquals("ANDROID", report.getString("MobileSystem"));
            assertEquals(Build.VERSION.RELEASE, report.getString("MobileOS"));
            assertEquals("1", report.getString("VersionCode"));
            assertEquals("1.0", report.getString("VersionName"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void crashOnAnotherThreadEndsTheAppWhenTheServerGivesNoReply() throws Exception {
        // No server is started, so the report gets no reply. The handler still exits with 1, and
        // ReportID stays empty.
        crashOnWorkerAndWaitForExit();
        assertEquals("", acty.getSharedPreferences(Preference.LOGIN_INFO, 0).getString("ReportID", ""));
    }

    private void crashOnWorkerAndWaitForExit() throws InterruptedException {
        Thread worker = new Thread() {
            @Override
            public void run() {
                throw new IllegalStateException("boom on worker");
            }
        };
        worker.start();
        // The uncaught exception is handled on the worker before it ends. The loop then waits up
        // to 100 × 100 ms for the exit to be recorded.
        worker.join();
        for (int i = 0; i < 100 && exits.isEmpty(); i++) {
            Thread.sleep(100);
        }
        // Exactly one exit with status 1; a second entry would mean the exit was reported again.
        assertEquals(Collections.singletonList(1), exits);
    }
}
