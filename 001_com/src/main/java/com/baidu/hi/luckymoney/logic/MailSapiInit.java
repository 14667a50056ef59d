/*
 * Holds the abstract callback that a wallet token request answers through. onFailure does nothing
 * by default, so subclasses need override only onSuccess.
 */
package com.baidu.hi.luckymoney.logic;

/**
 * 钱包登录态（token）请求的回调。
 */
public class MailSapiInit {

    public abstract static class MailSapiCallback {
        /** token is empty when none could be had. */
        public abstract void onSuccess(String token);

        public void onFailure(Response response) {
        }
    }
}
