/*
 * One callback per changed profile part, so a listener refreshes only that part.
 */
package com.baidu.hi.listener;

/**
 * 个人资料修改监听：名字、签名、头像.
 */
public interface DisplayNameChangeListener {
    /** The name or the nickname, and so the displayed name, changed. */
    void onNameChanged();

    void onSignatureChanged();

    void onAvatarChanged();
}
