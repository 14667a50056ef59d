package com.baidu.hi.receipt;

import android.support.annotation.NonNull;

import com.baidu.hi.entity.ContactsSelectSort;
import com.baidu.hi.utils.ToastUtil;

/**
 * 回执消息详情接口 群的已读/未读列表
 */
public class ReceiptDetailPersonData extends ContactsSelectSort implements Comparable {

    /**
     * desc   : 阅读时间
     */
    private long readTime;

    public long getReadTime() {
        return readTime;
    }

    /**
     * Orders entries by readTime. Passing anything other than a ReceiptDetailPersonData throws
     * ClassCastException.
     */
    @Override
    public int compareTo(@NonNull Object o) {
        return ToastUtil.compare(this.readTime, ((ReceiptDetailPersonData) o).readTime);
    }

    public void setReadTime(long readTime) {
        this.readTime = readTime;
    }

    @Override
    public String toString() {
        return super.toString() + "ReceiptDetailPersonData{" + "readTime=" + readTime + '}';
    }
}
