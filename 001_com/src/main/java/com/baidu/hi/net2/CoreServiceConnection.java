/*
 * Reacts to the core service being bound and unbound on behalf of NetManager. On connect it stores
 * the service proxy, registers NetManager's callback stub and marks the core bound. It then, on a
 * TaskExecutor thread, sends any held pending content and starts auto-login. On disconnect it
 * clears both fields and, on a worker thread, dispatches a LocalLoginState to the local login
 * listeners.
 */
package com.baidu.hi.net2;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.baidu.hi.logic.LoginLogic;
import com.baidu.hi.push.hicore.ipc.ICoreService;
import com.baidu.hi.push.hicore.local.LocalLoginState;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.PendingContentHolder;
import com.baidu.hi.utils.TaskExecutor;

class CoreServiceConnection implements ServiceConnection {

    final NetManager netManager;

    CoreServiceConnection(NetManager netManager) {
        this.netManager = netManager;
    }
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        LogUtil.w("NetManager", "CoreOpt::core service connected " + name);
        synchronized (this) {
            netManager.coreService = ICoreService.CoreServiceStub.asInterface(service);
        }

        // If registerCallback throws RemoteException, coreBound keeps its old value and the error
        // is swallowed, but the pending-content and login steps below still run.
        try {
            synchronized (this) {
                netManager.coreService.registerCallback(netManager.callbackStub);
                netManager.coreBound = true;
            }
        } catch (RemoteException e) {
            // do nothing.
        }

        // 检查是否有未确认的缓存数据，然后触发登录
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final PendingContentHolder pendingContentHolder = PendingContentHolder.getInstance();
                // start() runs before hasContent() is checked, and any held content is sent before
                // autoLogin is called.
                pendingContentHolder.start();
                if(pendingContentHolder.hasContent()) {
                    NetManager.getInstance().sendPendingContent(PendingContentHolder.getInstance().getContent());
                }
                LoginLogic.getInstance().autoLogin(true);
            }
        });
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        LogUtil.w("NetManager", "CoreOpt::core service disconnected : " + name);
        synchronized (this) {
            netManager.coreService = null;
            netManager.coreBound = false;
        }

        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                LocalLoginState state = new LocalLoginState(4);
                LocalLoginDispatcher.getInstance().dispatchLoginState(state, 0, null);
            }
        });
    }
}
