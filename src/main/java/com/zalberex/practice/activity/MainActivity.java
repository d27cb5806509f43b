/*
 * Hosts the mail detail. When started with a Tag.Result extra, it fills the content area with the
 * fragment FragmentCenter returns for Tag.MailDetail.
 */
package com.zalberex.practice.activity;

import android.os.Bundle;

import com.zalberex.practice.activity.common.BaseActivity;
import com.zalberex.practice.common.enumerate.Tag;
import com.zalberex.practice.fragment.common.FragmentCenter;
import com.zalberex.practice.fragment.common.bind.BindBoard;

public class MainActivity extends BaseActivity {
    public BindBoard board;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        board = new BindBoard(this);
        // Skipped after recreation, when the fragment manager restores the existing fragment. All
        // intent extras are passed on.
        if (savedInstanceState == null && getIntent().hasExtra(Tag.Result.toString())) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, FragmentCenter.getInstance(Tag.MailDetail, getIntent().getExtras()))
                    .commit();
        }
    }
}
