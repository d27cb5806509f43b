/*
 * Bind implementation that holds the activity, cast to MainActivity, and its support fragment
 * manager. notifyDataChanged has an empty body, so calls to it have no effect.
 */
package com.zalberex.practice.fragment.common.bind;

import android.support.v4.app.FragmentManager;

import com.zalberex.practice.activity.MainActivity;
import com.zalberex.practice.activity.common.BaseActivity;
import com.zalberex.practice.fragment.common.BaseFragment;

public class BindBoard implements Bind {

    private MainActivity acty;
    private FragmentManager fm = null;

    public BindBoard(BaseActivity acty) {
        // The cast throws ClassCastException for any BaseActivity that is not a MainActivity.
        this.acty = (MainActivity) acty;
        fm = acty.getSupportFragmentManager();
    }

    public void notifyDataChanged(BaseFragment startFragment, Object... datas) {

    }

}
