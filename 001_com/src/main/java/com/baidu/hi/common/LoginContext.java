/*
 * Singleton facade that forwards the current-user id query to AccountManager and holds no state of
 * its own.
 */
package com.baidu.hi.common;

/**
 * 登录上下文.
 * Another name for the signed-in account: reads go to {@link AccountManager}, which holds it.
 */
public class LoginContext {

    private static final LoginContext INSTANCE = new LoginContext();

    private LoginContext() {
    }

    public static LoginContext getInstance() {
        return INSTANCE;
    }

    /** The signed-in imid, 0 while nobody is signed in. */
    public long getCurrentUid() {
        return AccountManager.getInstance().getCurrentUid();
    }
}
