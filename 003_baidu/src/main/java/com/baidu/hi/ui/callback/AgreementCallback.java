/*
 * A single no-argument hook, run when the agreement is accepted.
 */
package com.baidu.hi.ui.callback;

/**
 * 用户在隐私协议对话框中点了同意
 */
public interface AgreementCallback {

    void onAgreed();
}
