/*
 * Handles list item clicks by first asking the application object to check the network, passing
 * the weak-network message. The subclass's mOnItemClick runs only when that check returns true.
 * mApp comes from init, so init must have run before any click.
 */
package com.zalberex.practice.fragment.common;

import android.view.View;
import android.widget.AdapterView;

import com.zalberex.practice.R;

abstract public class MItemClickFragment extends AsyncFragment
        implements AdapterView.OnItemClickListener {

    @Override
    public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
        if (mApp.checkNetwork(getActivity(), getString(R.string.net_weak_check))) {
            mOnItemClick(parent, item, position, id);
        }
    }

    abstract protected void mOnItemClick(AdapterView<?> parent, View item, int position, long id);
}
