/*
 * ScrollView with only the (Context, AttributeSet) constructor, the one layout inflation calls, so
 * it can be named in XML layouts.
 */
package com.zalberex.practice.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class NonLockingScrollView extends ScrollView {

    public NonLockingScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
