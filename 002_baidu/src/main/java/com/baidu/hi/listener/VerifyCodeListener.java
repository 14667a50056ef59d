package com.baidu.hi.listener;

/**
 * 需要验证码的操作：用户在验证码对话框里输入后回调.
 */
public interface VerifyCodeListener {
    /** The code the user typed, and the kind of operation it verifies. */
    void onVerification(String text, int type);
}
