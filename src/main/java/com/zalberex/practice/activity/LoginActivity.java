/*
 * Login screen carrying only BaseActivity's crash handler, close broadcast and start counting.
 */
package com.zalberex.practice.activity;

import com.zalberex.practice.activity.common.BaseActivity;

public class LoginActivity extends BaseActivity {
}
