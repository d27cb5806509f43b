/*
 * Factory that maps a Tag to a new fragment and sets the bundle as its arguments. Only MailDetail
 * is mapped, so any other tag leaves baseFragment null before setArguments is called.
 */
package com.zalberex.practice.fragment.common;

import android.os.Bundle;

import com.zalberex.practice.common.enumerate.Tag;
import com.zalberex.practice.fragment.MailDetailFragment;

public class FragmentCenter {

    public static BaseFragment getInstance(Tag tag, Bundle bundle) {
        BaseFragment baseFragment = null;
        switch (tag) {
            case MailDetail:
                baseFragment = new MailDetailFragment();
                break;
        }
        baseFragment.setArguments(bundle);
        return baseFragment;
    }
}
