/*
 * Process-wide singleton holding the latest login state, error code and login result, written
 * together by update from the login callback and read through the getters; loginInfo is set
 * separately.
 */
package com.baidu.hi.push.hicore;

import com.baidu.hi.push.hicore.local.LocalLoginInfo;
import com.baidu.hi.push.hicore.local.LocalLoginResult;
import com.baidu.hi.push.hicore.local.LocalLoginState;

/**
 * <p/>
 * Description:登陆状态的缓存
 * </p>
 */
public class LoginStateCache {

    /**
     * volatile so double-checked locking in getInstance publishes a fully built instance to other
     * threads.
     */
    private static volatile LoginStateCache instance = null;
    private LocalLoginInfo loginInfo = null;
    private LocalLoginState loginState = null;
    private long errorCode = 0;
    private LocalLoginResult loginResult = null;

    public static LoginStateCache getInstance() {
        if (instance == null) {
            synchronized (LoginStateCache.class) {
                if (instance == null) {
                    instance = new LoginStateCache();
                }
            }
        }
        return instance;
    }

    public LocalLoginInfo getLoginInfo() {
        return loginInfo;
    }

    public void setLoginInfo(LocalLoginInfo loginInfo) {
        this.loginInfo = loginInfo;
    }

    public LocalLoginState getLoginState() {
        return loginState;
    }

    public long getErrorCode() {
        return errorCode;
    }

    public LocalLoginResult getLoginResult() {
        return loginResult;
    }

    /**
     * Replaces all three values in one call; a null result clears any previously cached result.
     */
    public void update(LocalLoginState state, long err, LocalLoginResult result) {
        this.loginState = state;
        this.errorCode = err;
        this.loginResult = result;
    }
}
