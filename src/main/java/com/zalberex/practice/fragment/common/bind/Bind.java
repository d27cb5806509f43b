/*
 * Lets a fragment announce changed data and name itself as the source.
 */
package com.zalberex.practice.fragment.common.bind;

import com.zalberex.practice.fragment.common.BaseFragment;

public interface Bind {

    public void notifyDataChanged(BaseFragment startFragment, Object... datas);

}
