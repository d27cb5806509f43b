/*
 * Application object that counts started screens and offers shared helpers: version lookup for
 * request headers, date text, readable file sizes, and a network check that warns with a toast.
 */
package com.zalberex.practice;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MailApp extends Application {
    /**
     * 已 start 未 stop 的畫面數, 由 BaseActivity 增減; 0 表示 app 在背景
     */
    private int appCount = 0;

    //取得版本名稱("name")或版本代號("code")
    public static String getVersion(Context context, String type) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Any type other than "code" yields the version name. A failed lookup returns the
            // empty string, so callers always get a string.
            return type.equals("code") ? String.valueOf(info.versionCode) : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public int getAppCount() {
        return appCount;
    }

    public void addAppCount(int count) {
        appCount += count;
    }

    //日期 時間, 以一個空白分開
    public String getDate(long time) {
        // Uses the device's default time zone and locale. The single space lets callers split off
        // the date part.
        return new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date(time));
    }

    //檔案大小 bytes 轉成可讀文字
    public String calcFileSize(Double size) {
        String[] units = {"B", "KB", "MB", "GB"};
        int i = 0;
        // Divides by 1024 until the value is below 1024 or the unit is GB. For example, 3670016
        // becomes 3584, then 3.5, giving "3.5 MB"; sizes beyond GB stay in GB. "#.##" keeps at
        // most two decimals and drops trailing zeros.
        while (size >= 1024 && i < units.length - 1) {
            size /= 1024;
            i++;
        }
        return new DecimalFormat("#.##").format(size) + " " + units[i];
    }

    //檢查網路, 無連線時顯示 msg
    public boolean checkNetwork(Activity act, String msg) {
        ConnectivityManager cm = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Returns false only when no active network is connected, and only then is msg toasted.
        if (info != null && info.isConnected()) {
            return true;
        }
        Toast.makeText(act, msg, Toast.LENGTH_SHORT).show();
        return false;
    }
}
