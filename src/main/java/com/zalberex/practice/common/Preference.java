/*
 * Reads and writes one private SharedPreferences file named by LOGIN_INFO, which holds login data,
 * the push token, the download URL and report and device ids. getInfo and setInfo accept a fixed
 * set of keys through switches. ReportID, IsUpToken and DeviceID have their own methods and cannot
 * be read through getInfo. Every write uses commit, so values are stored before the method returns
 * and an immediate read sees them. deleteLoginInfo clears the whole file, which also makes exist
 * return false.
 */
package com.zalberex.practice.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

/**
 * 本機 Data
 */
public class Preference {
    /**
     * Name of the single preferences file that every method here opens.
     */
    final public static String LOGIN_INFO = "rmasiteInfo";

    /**
     * 檢查本機是否已存在login data
     *
     * @param act :activity
     * @return boolean
     */
    public static boolean exist(Activity act) {
        SharedPreferences pref = act.getSharedPreferences(Preference.LOGIN_INFO,
                Activity.MODE_PRIVATE);
        // A login counts as present only when loginDate is stored and non-empty.
        String result = pref.getString("loginDate", "");
        return !result.equals("");
    }

    //取得本機 data
    public static String getInfo(Context acy, String key) {
        // Unknown keys, and known keys with no stored value, yield an empty string; only baseurl
        // has a different default.
        String reg = "";
        switch (key) {
            case "ServerKey":
                SharedPreferences pref = acy.getSharedPreferences(Preference.LOGIN_INFO,
                        Activity.MODE_PRIVATE);
                reg = pref.getString("ServerKey", "");
                break;
            case "Email":
                SharedPreferences pref1 = acy.getSharedPreferences(Preference.LOGIN_INFO,
                        Activity.MODE_PRIVATE);
                reg = pref1.getString("Email", "");
                break;
            case "UserId":
                SharedPreferences pref2 = acy.getSharedPreferences(Preference.LOGIN_INFO,
                        Activity.MODE_PRIVATE);
                reg = pref2.getString("UserId", "");
                break;
            case "UserToken":
                SharedPreferences pref3 = acy.getSharedPreferences(Preference.LOGIN_INFO,
                        Activity.MODE_PRIVATE);
                reg = pref3.getString("UserToken", "");
                break;
            case "downloadurl":
                SharedPreferences pref5 = acy.getSharedPreferences(Preference.LOGIN_INFO,
                        Activity.MODE_PRIVATE);
                reg = pref5.getString("downloadurl", "");
                break;
            case "baseurl":
                SharedPreferences pref6 = acy.getSharedPreferences(Preference.LOGIN_INFO,
                        Activity.MODE_PRIVATE);
                // Without a stored value, baseurl falls back to "eip".
                reg = pref6.getString("baseurl", "eip");
                break;
            case "loginDate":
                SharedPreferences pref7 = acy.getSharedPreferences(Preference.LOGIN_INFO,
                        Activity.MODE_PRIVATE);
                reg = pref7.getString("loginDate", "");
        }
        return reg;
    }

    //get 裝置ID
    public static String getBuild(Context act) {
        // Returns the hardware serial, or ANDROID_ID when the serial is not usable.
        String bulid = Build.SERIAL;
        // When the serial equals this fixed value, or is unknown (Android 8 and later), ANDROID_ID is used instead.
        if (bulid.equals("0123456789ABCDEF") || bulid.equals(Build.UNKNOWN)) {
            bulid = Settings.Secure.getString(act.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        }
        return bulid;
    }

    //添加login data
    public static void setInfo(Context acy, String key, String info) {
        SharedPreferences pref = acy.getSharedPreferences(Preference.LOGIN_INFO, acy.MODE_PRIVATE);

        SharedPreferences.Editor editor = pref.edit();
        // Only the seven listed keys are written. Any other key leaves the file unchanged, though
        // commit still runs.
        switch (key) {
            case "ServerKey":
                editor.putString(key, info);
                break;
            case "Email":
                editor.putString(key, info);
                break;
            case "downloadurl":
                editor.putString(key, info);
                break;
            case "baseurl":
                editor.putString(key, info);
                break;
            case "UserToken":
                editor.putString(key, info);
                break;
            case "UserId":
                editor.putString(key, info);
                break;
            case "loginDate":
                editor.putString(key, info);
                break;
        }
        // commit writes synchronously, which onReceive relies on when it stores UserToken and then
        // reads it back in addToken.
        editor.commit();
    }

    /**
     * 登出 刪除login data
     *
     * @param acy :activity
     */
    public static void deleteLoginInfo(Context acy) {
        SharedPreferences pref = acy.getSharedPreferences(Preference.LOGIN_INFO, acy.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // Removes every key in the file, including UserToken, baseurl and DeviceID, not only the
        // login fields.
        editor.clear();
        editor.commit();
    }

    //save 錯誤reportID
    public static void saveReportID(Activity act, String reportID) {
        SharedPreferences pref = act.getSharedPreferences(Preference.LOGIN_INFO, act.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("ReportID", reportID);
        editor.commit();
    }

    //save TokenID
    public static void saveTokenID(Context act, String tokenID) {
        // Both branches set IsUpToken to "Y", and the token is rewritten only when it differs. For
        // example, stored "abc" with new "abc" changes only the flag, while new "xyz" also
        // replaces UserToken.
        String getToken = Preference.getTokenID(act);

        if (getToken.equals(tokenID)) {
            Preference.upTokenID(act, "Y");
        } else {
            Preference.upTokenID(act, "Y");
            SharedPreferences pref = act.getSharedPreferences(
                    Preference.LOGIN_INFO, act.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("UserToken", tokenID);
            editor.commit();
        }
    }

    public static String getTokenID(Context act) {
        SharedPreferences pref = act.getSharedPreferences(Preference.LOGIN_INFO, act.MODE_PRIVATE);
        // Reads the same UserToken key as getInfo("UserToken") and setInfo("UserToken", ...).
        return pref.getString("UserToken", "");
    }

    public static void upTokenID(Context act, String isValue) {
        SharedPreferences pref = act.getSharedPreferences(Preference.LOGIN_INFO, act.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("IsUpToken", isValue);
        editor.commit();
    }

    public static String saveDeviceID(Context act, String device) {
        SharedPreferences pref = act.getSharedPreferences(Preference.LOGIN_INFO, act.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("DeviceID", device);
        editor.commit();
        // The value is read back after commit and returned. Passing null for device removes the
        // key, so the result is then an empty string.
        pref = act.getSharedPreferences(Preference.LOGIN_INFO, act.MODE_PRIVATE);
        return pref.getString("DeviceID", "");
    }
}
