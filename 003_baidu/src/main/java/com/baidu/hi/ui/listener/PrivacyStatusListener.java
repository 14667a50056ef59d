/*
 * A no-argument hook; listeners read the stored status themselves.
 */
package com.baidu.hi.ui.listener;

/**
 * 从服务器查到用户是否已同意隐私协议，并已存入设置
 */
public interface PrivacyStatusListener {

    void onPrivacyStatusUpdated();
}
