/*
 * Lazily created singleton that fans out local login state changes. Its listener table starts with
 * the LoginLogic instance, registered when the dispatcher is first built, and dispatchLoginState
 * calls each listener in turn, synchronously, on the caller's thread.
 */
package com.baidu.hi.net2;

import com.baidu.hi.logic.LoginLogic;
import com.baidu.hi.push.hicore.local.LocalLoginResult;
import com.baidu.hi.push.hicore.local.LocalLoginState;

import java.util.Hashtable;

/**
 * 本地登录状态分发
 */
public class LocalLoginDispatcher {

    // region single instance
    private static volatile LocalLoginDispatcher instance;

    /**
     * Double-checked locking; the volatile field makes the fully built instance visible to threads
     * that skip the lock.
     */
    public static LocalLoginDispatcher getInstance() {
        if(instance == null) {
            synchronized (LocalLoginDispatcher.class) {
                if(instance == null) {
                    instance = new LocalLoginDispatcher();
                }
            }
        }
        return instance;
    }

    // endregion

    private static final Hashtable<String, LocalLoginListener> listeners = new Hashtable<>();

    /**
     * 构造函数
     */
    private LocalLoginDispatcher() {
        // Keyed by LoginLogic's toString, so a repeated put under the same key replaces the entry
        // rather than adding a second one.
        listeners.put(LoginLogic.getInstance().toString(), LoginLogic.getInstance());
    }

    /**
     * 分发状态
     */
    public void dispatchLoginState(final LocalLoginState state, final long err, final LocalLoginResult result) {
        if(listeners == null || listeners.size() == 0) {
            return;
        }
        for(LocalLoginListener listener : listeners.values()) {
            if(listener != null)
                listener.onLoginStateChanged(state, err, result);
        }
    }

}
