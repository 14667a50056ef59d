package com.baidu.hi.listener;

/**
 * 添加好友结果监听.
 */
public interface AddFriendListener {
    /** The friend request was accepted, or the user already was a friend. */
    void onAddFriendDone();
}
