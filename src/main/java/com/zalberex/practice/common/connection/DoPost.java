/*
 * Sends one JSON request to a server whose base address is a string resource and adds app identity
 * headers. Returns the body text of a 2xx reply, or null on any other status or exception.
 */
package com.zalberex.practice.common.connection;

import android.content.Context;

import com.zalberex.practice.MailApp;
import com.zalberex.practice.common.Preference;
import com.zalberex.practice.common.enumerate.Api;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DoPost {

    /**
     * 送出 data (JSON) 至 system (字串資源的名稱, 如 "IHOME") 的位址 + api, 回傳 body; 失敗回傳 null
     */
    public static String Connection(String system, Api api, String data, String method, Context context) {
        HttpURLConnection conn = null;
        try {
            // A missing resource name makes getIdentifier return 0; getString then throws, and the
            // method returns null.
            String base = context.getString(context.getResources().getIdentifier(system, "string", context.getPackageName()));
            // The enum's name is appended, for example base + "DownloadGridFSFile".
            conn = (HttpURLConnection) new URL(base + api).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            conn.setRequestProperty("Server-Key", Preference.getInfo(context, "ServerKey"));
            conn.setRequestProperty("Mobile-System", "ANDROID"); // 系統類型 ANDROID / IOS
            conn.setRequestProperty("Package-Name", context.getPackageName());
            conn.setRequestProperty("Version-Name", MailApp.getVersion(context, "name")); // 版本名稱
            conn.setRequestProperty("Version-Code", MailApp.getVersion(context, "code")); // 版本代號
            // Null data sends no body.
            if (data != null) {
                conn.setDoOutput(true);
                OutputStream out = conn.getOutputStream();
                out.write(data.getBytes("UTF-8"));
                out.close();
            }
            // Integer division keeps only the status class: 204 / 100 = 2 is read, while 404 / 100
            // = 4 returns null.
            if (conn.getResponseCode() / 100 != 2) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Reads until read returns -1 at end of stream, appending up to 4096 bytes per pass.
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on every path, including the early null return.
            if (conn != null) conn.disconnect();
        }
    }
}
