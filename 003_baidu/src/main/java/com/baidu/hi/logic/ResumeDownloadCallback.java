/*
 * Its onDownloadEnd is empty, so a resumed task's end leaves the waiting queue untouched.
 */
package com.baidu.hi.logic;

/**
 * Callback for a resumed download: its end starts no further task.
 */
class ResumeDownloadCallback implements DownloadCallback {

    @Override
    public void onDownloadEnd(Object object) {
    }
}
