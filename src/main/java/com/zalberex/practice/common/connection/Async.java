/*
 * Holds the callback through which results arrive tagged with their Api.
 */
package com.zalberex.practice.common.connection;

import com.zalberex.practice.common.enumerate.Api;

public class Async {

    public interface ApiCallback {
        void handleData(Object result, Api api);
    }
}
