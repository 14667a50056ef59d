package com.baidu.hi.receipt;

import com.baidu.hi.entity.FriendInfo;

import java.util.List;

/**
 * Callbacks the receipt presenter drives. Each group list entry is an array holding one row of
 * people.
 */
public interface ReceiptDetailView extends BaseView {

    void setText( String content, String mTime);

    void showError(int type);

    void showSingleView();
    void showMultiView();
    void initSingle(FriendInfo friends,boolean isHasRead,String readTime);
    void initMultiReads(List<ReceiptDetailPersonData[]> friends, int total);
    void initMultiUnreads(List<ReceiptDetailPersonData[]> friends, int total);
    void stopLoading();
}
