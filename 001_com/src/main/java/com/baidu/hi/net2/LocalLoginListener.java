/*
 * Callback contract for local login changes, receiving the new state, an error code and the login
 * result.
 */
package com.baidu.hi.net2;

import com.baidu.hi.push.hicore.local.LocalLoginResult;
import com.baidu.hi.push.hicore.local.LocalLoginState;

public interface LocalLoginListener {
        /**
         * 状态监听
         */
        void onLoginStateChanged(LocalLoginState state, long err, LocalLoginResult result);
        //本地登录状态监听
}
