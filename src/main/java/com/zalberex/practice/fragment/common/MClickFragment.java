/*
 * Acts as the click listener and forwards every click unchanged to the subclass's mOnClick.
 */
package com.zalberex.practice.fragment.common;

import android.view.View;

abstract public class MClickFragment extends BaseFragment implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        mOnClick(v);
    }

    abstract protected void mOnClick(View v);
}
