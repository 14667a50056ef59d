/*
 * Receives login state changes from the core and converts them to local types, which are cached in
 * LoginStateCache. Each change is then broadcast to every registered CoreCallback under the
 * service's callbackLock. Finally it drives KeepAliveManager: logged in starts keep-alive, offline
 * or unlogin stops it, and other states leave it as it was.
 */
package com.baidu.hi.push.hicore.callback;

import android.os.RemoteException;

import com.baidu.hi.hicore.ILoginCallback;
import com.baidu.hi.hicore.LoginResult_T;
import com.baidu.hi.hicore.LoginState_T;
import com.baidu.hi.push.hicore.CoreService;
import com.baidu.hi.push.hicore.KeepAliveManager;
import com.baidu.hi.push.hicore.LoginStateCache;
import com.baidu.hi.push.hicore.ipc.CoreCallback;
import com.baidu.hi.push.hicore.local.LocalLoginResult;
import com.baidu.hi.push.hicore.local.LocalLoginState;
import com.baidu.hi.utils.LogUtil;

/**
 * LoginCallback
 * <p/>
 * description：hicore的登录状态的回调
 *
 */
public class LoginCallback extends ILoginCallback {

    private CoreService service = null;
    private KeepAliveManager keepAliveManager = null;

    public LoginCallback(CoreService service, KeepAliveManager keepAliveManager) {
        this.service = service;
        this.keepAliveManager = keepAliveManager;
    }

    /**
     * broadcast result of login.
     *
     * @param state
     *            登录状态
     * @param err
     *            登录出错细节
     * @param result
     *            登录结果
     */
    public void broadcastLoginState(LocalLoginState state, long err, LocalLoginResult result) {

        // callbackLock is held from beginBroadcast to finishBroadcast, because RemoteCallbackList
        // allows only one broadcast at a time.
        service.callbackLock.lock();
        int N = service.callbacks.beginBroadcast();

        // With no clients, the broadcast is finished and the lock released before
        // onCallbackDied(null) is called.
        if (N == 0) {
            service.callbacks.finishBroadcast();
            service.callbackLock.unlock();
            service.callbacks.onCallbackDied(null);
            return;
        }

        for (int i = 0; i < N; i++) {
            try {
                CoreCallback callback = service.callbacks.getBroadcastItem(i);
                // A RemoteException from one client is caught inside the loop, so the remaining
                // clients are still notified.
                callback.onLoginResult(state, err, result);
            } catch (RemoteException e) {
                // The RemoteCallbackList will take care of removing the dead
                // objects.
                e.printStackTrace();
            }
        }
        service.callbacks.finishBroadcast();
        service.callbackLock.unlock();
    }

    @Override
    public void notify(LoginState_T state, long err, LoginResult_T result) {
        if (service == null) {
            LogUtil.e("HiCoreStateCallback", "notifyState: service is null ");
            return;
        } else {
            LogUtil.d("HiCoreStateCallback", "notifyState:state:" + state + " error:" + err);
            LocalLoginState localLoginState = new LocalLoginState(state);
            LocalLoginResult localLoginResult = null;
            if (result != null) {
                localLoginResult = new LocalLoginResult(result);
            }

            // The cache is updated before the broadcast, so it already holds the new state while
            // clients are being notified.
            LoginStateCache.getInstance().update(localLoginState, err, localLoginResult);
            broadcastLoginState(localLoginState, err, localLoginResult);

            // Clears isRealLogin on the cached result after broadcasting, so later reads of the
            // cache see 0.
            if (LoginStateCache.getInstance().getLoginResult() != null
                    && LoginStateCache.getInstance().getLoginResult().loginAckExt != null) {
                LoginStateCache.getInstance().getLoginResult().loginAckExt.isRealLogin = 0;
            }
            // The state is set before starting or stopping, so the wake-up receiver checks against
            // the new login state.
            keepAliveManager.setLoginState(state);
            if (state == LoginState_T.LS_LOGGEDIN) {
                keepAliveManager.startKeepAlive();
            } else if (state == LoginState_T.LS_OFFLINE || state == LoginState_T.LS_UNLOGIN) {
                keepAliveManager.stopKeepAlive();
            }
        }
    }

}
