/*
 * AsyncTask whose background step posts data to the Api path on the "IHOME" address via DoPost,
 * yielding the body or null. setPath and setData are chained before execute.
 */
package com.zalberex.practice.common.connection;

import android.content.Context;
import android.os.AsyncTask;

import com.zalberex.practice.common.enumerate.Api;

/**
 * 背景執行緒經 DoPost 將 data 送至 IHOME
 */
public class AsyncRecevice extends AsyncTask<Void, Void, String> {
    private Context context;
    private Api api;
    private String data;

    public AsyncRecevice(Context context) {
        // Keeps the application context so the task does not hold a screen alive.
        this.context = context.getApplicationContext();
    }

    public AsyncRecevice setPath(Api api) {
        this.api = api;
        return this;
    }

    public AsyncRecevice setData(String data) {
        this.data = data;
        return this;
    }

    @Override
    protected String doInBackground(Void... params) {
        return DoPost.Connection("IHOME", api, data, "POST", context);
    }
}
