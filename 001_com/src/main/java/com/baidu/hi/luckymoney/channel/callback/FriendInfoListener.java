package com.baidu.hi.luckymoney.channel.callback;

import com.baidu.hi.entity.FriendInfo;

/**
 * 获取好友信息时的回调
 */
public interface FriendInfoListener {
    /**
     * 返回好友信息
     * @param friends
     */
    void onFriendLoaded(FriendInfo friends);
}
