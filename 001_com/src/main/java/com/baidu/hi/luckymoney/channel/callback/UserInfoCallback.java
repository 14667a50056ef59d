package com.baidu.hi.luckymoney.channel.callback;

import com.baidu.hi.entity.Contact;

/**
 * 获取用户信息时的回调
 */
public interface UserInfoCallback{
    /**
     * 返回用户信息
     * @param userInfo
     */
    void onUserInfo(Contact userInfo);
}
