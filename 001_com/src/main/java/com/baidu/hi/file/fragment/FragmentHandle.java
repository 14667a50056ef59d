/*
 * Declares one callback, onRefresh, asking an implementer to refresh.
 */
package com.baidu.hi.file.fragment;

public interface FragmentHandle {

    /**
     * 刷新
     */
    void onRefresh();
}
