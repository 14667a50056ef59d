/*
 * Passes the arguments to ToastUtil.compare swapped, right before left, which reverses whatever
 * order that comparison gives.
 */
package com.baidu.hi.logic;

import com.baidu.hi.entity.HttpDownloadFile;
import com.baidu.hi.utils.ToastUtil;

import java.util.Comparator;

/**
 * Orders downloaded files by finish time, newest first.
 */
class FileOrderComparator implements Comparator<HttpDownloadFile> {

    @Override
    public int compare(HttpDownloadFile lhs, HttpDownloadFile rhs) {
        return ToastUtil.compare(rhs.getFinishTime(), lhs.getFinishTime());
    }
}
