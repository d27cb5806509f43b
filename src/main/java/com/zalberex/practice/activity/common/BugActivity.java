/*
 * Shows the "exceptionMsg" intent extra in a TextView inside a ScrollView, so a long stack trace
 * can be scrolled. Tests find the text as the scroll view's first child.
 */
package com.zalberex.practice.activity.common;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * 顯示錯誤的 stack trace
 */
public class BugActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(getIntent().getStringExtra("exceptionMsg"));
        ScrollView scroll = new ScrollView(this);
        scroll.addView(text);
        setContentView(scroll);
    }
}
