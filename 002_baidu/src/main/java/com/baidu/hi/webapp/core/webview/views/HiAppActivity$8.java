/*
 * Runnable that calls hideLoadingProgress on the held activity, on whichever thread runs it.
 */
package com.baidu.hi.webapp.core.webview.views;

/**
 * 隐藏loading框
 **/
class HiAppActivity$8 implements Runnable {

    final HiAppActivity activity;

    HiAppActivity$8(HiAppActivity hiappactivity) {
        activity = hiappactivity;
    }

    public void run() {
        activity.hideLoadingProgress();
    }
}
