/*
 * Checks the login preferences store and MItemClickFragment's network gate. Preference keeps only
 * a fixed set of keys, defaults baseurl to "eip" and clears everything on logout. Item clicks
 * reach the subclass only while a network is connected; otherwise the net_weak_check toast is
 * shown.
 */
package com.zalberex.practice;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.zalberex.practice.activity.LoginActivity;
import com.zalberex.practice.common.Preference;
import com.zalberex.practice.common.enumerate.Api;
import com.zalberex.practice.fragment.common.MItemClickFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocalDataTest {

    @Test
    public void loginDataKeepsOnlyListedKeys() {
        Activity act = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Nothing is saved yet, so baseurl gives its default and exist is false.
        assertEquals("eip", Preference.getInfo(act, "baseurl"));
        assertFalse(Preference.exist(act));
        String[] keys = {"ServerKey", "Email", "UserId", "UserToken", "downloadurl", "baseurl", "loginDate"};
        // Each key is stored as key + "-value", for example "Email-value", and read back
        // unchanged.
        for (String key : keys) Preference.setInfo(act, key, key + "-value");
        for (String key : keys) assertEquals(key + "-value", Preference.getInfo(act, key));
        assertTrue(Preference.exist(act));
        // A key outside the list is ignored: getInfo returns "" and nothing reaches the file.
        Preference.setInfo(act, "Other", "x");
        assertEquals("", Preference.getInfo(act, "Other"));
        assertNull(act.getSharedPreferences(Preference.LOGIN_INFO, 0).getString("Other", null));

        // Saving a token also marks IsUpToken as "Y".
        Preference.saveTokenID(act, "token-2");
        assertEquals("token-2", Preference.getTokenID(act));
        assertEquals("Y", act.getSharedPreferences(Preference.LOGIN_INFO, 0).getString("IsUpToken", ""));
        // saveDeviceID returns the id it was given.
        assertEquals("device-1", Preference.saveDeviceID(act, "device-1"));

        Preference.deleteLoginInfo(act);
        // Logout empties the whole file, after which the defaults apply again.
        assertTrue(act.getSharedPreferences(Preference.LOGIN_INFO, 0).getAll().isEmpty());
        assertEquals("eip", Preference.getInfo(act, "baseurl"));
        assertFalse(Preference.exist(act));
    }

    /**
     * Smallest concrete MItemClickFragment: a plain FrameLayout root is passed to init, clicks are
     * counted and the other hooks do nothing.
     */
    public static class ListFragment extends MItemClickFragment {
        int clicks;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = new FrameLayout(getActivity());
            init(v);
            return v;
        }

        @Override
        protected void mOnItemClick(AdapterView<?> parent, View item, int position, long id) {
            clicks++;
        }

        @Override
        protected void ResponseVo(Object result, Api api) {
        }

        @Override
        protected void mOnClick(View v) {
        }
    }

    @Test
    public void listClicksNeedANetwork() {
        LoginActivity acty = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ListFragment fragment = new ListFragment();
        acty.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // The parent and view arguments are null. With the default connected network, the click is
        // forwarded once.
        fragment.onItemClick(null, null, 0, 0);
        assertEquals(1, fragment.clicks);
        // With no active network, checkNetwork fails: the count stays at 1 and the toast shows.
        shadowOf((ConnectivityManager) acty.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        fragment.onItemClick(null, null, 0, 0);
        assertEquals(1, fragment.clicks);
        assertEquals(acty.getString(R.string.net_weak_check), ShadowToast.getTextOfLatestToast());
    }
}
