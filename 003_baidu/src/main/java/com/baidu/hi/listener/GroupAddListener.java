package com.baidu.hi.listener;

/**
 * 申请加群结果监听.
 */
public interface GroupAddListener {
    /** The user joined the group. */
    void onAddSuccess();

    /** The request waits for the group's owner or a manager to approve it. */
    void onWaitingApproval();
}
