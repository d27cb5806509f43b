/*
 * Receives API callback results, drops null ones, and passes each non-null result with its Api
 * value to the subclass's ResponseVo. Click handling comes from MClickFragment.
 */
package com.zalberex.practice.fragment.common;

import com.zalberex.practice.common.connection.Async;
import com.zalberex.practice.common.enumerate.Api;

abstract public class AsyncFragment extends MClickFragment implements Async.ApiCallback {

    @Override
    public void handleData(Object result, Api api) {
        // Only non-null results are passed on to the subclass
        if (result != null) {
            ResponseVo(result, api);
        }
    }

    abstract protected void ResponseVo(Object result, Api api);
}
