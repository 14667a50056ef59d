/*
 * Handles events from the native core. It answers APN queries with the current network type and
 * logs DNS lookups. Received data and errors are sent to every registered CoreCallback under the
 * service's callbackLock, but the keep-alive ack code goes to KeepAliveManager instead of clients.
 * When service is null, the data and error paths log and return.
 */
package com.baidu.hi.push.hicore.callback;

import android.content.Context;
import android.os.RemoteException;

import com.baidu.hi.hicore.IEvtCallback;
import com.baidu.hi.hicore.risk_params;
import com.baidu.hi.push.support.ApnTypes;
import com.baidu.hi.push.hicore.CoreService;
import com.baidu.hi.push.hicore.KeepAliveManager;
import com.baidu.hi.push.hicore.ipc.CoreCallback;
import com.baidu.hi.utils.LogUtil;

/**
 * <p/>
 * Description:核心库的收到数据的回调
 * </p>
 */
public class NotifyCallback extends IEvtCallback {

    private CoreService service = null;
    private KeepAliveManager keepAliveManager = null;

    public NotifyCallback(CoreService service, KeepAliveManager keepAliveManager) {
        this.service = service;
        this.keepAliveManager = keepAliveManager;
    }

    /*
     * (non-Javadoc)
     * @see com.baidu.hi.hicore.IEvtCallback#onRiskInfoRequired(com.baidu.hi.hicore.risk_params)
     */
    @Override
    public void onRiskInfoRequired(risk_params para) {
    }

    @Override
    public String onApnInfo() {
        // Stays null when service is null and is passed on unchanged to ApnTypes.getNetworkType.
        Context context = null;
        if (service != null) {
            context = service.getApplicationContext();
        }

        String apnType = ApnTypes.getNetworkType(context);
        LogUtil.d("HiCoreNotifyCallback", "onApnInfo:apnType=" + apnType);

        return apnType;
    }

    @Override
    public void onDnsLookup(byte[] host, int port, int switching) {
        // Host bytes are decoded with the platform default charset; nothing is resolved here, and
        // only host and switching are logged.
        String hostNames = new String(host);
        LogUtil.d("HiCoreNotifyCallback", "onDnsLookup:ip="+hostNames+" tag="+switching);
    }

    /*
     * (non-Javadoc)
     * @see com.baidu.hi.hicore.IEvtCallback#notify(byte[], int, long)
     */
    @Override
    public void notify(byte[] obj, int len, long logId) {
        if (service == null) {
            LogUtil.e("HiCoreNotifyCallback", "LOGID::notifyEvent: service is null. " + logId);
            return;
        }
        LogUtil.d("HiCoreNotifyCallback", "LOGID::notifyEvent: " + logId);
        // The lock spans beginBroadcast to finishBroadcast, as in the login callback, so only one
        // broadcast runs at a time.
        service.callbackLock.lock();
        int N = service.callbacks.beginBroadcast();

        // With no clients, the broadcast is closed and the lock released before
        // onCallbackDied(null) runs.
        if (N == 0) {
            service.callbacks.finishBroadcast();
            service.callbackLock.unlock();
            service.callbacks.onCallbackDied(null);
            return;
        }

        // The finally block runs finishBroadcast and unlock even if a client throws an unchecked
        // exception, so the list and lock are ready for the next event.
        try {
            for (int i = 0; i < N; i++) {
                try {
                    CoreCallback callback = service.callbacks.getBroadcastItem(i);
                    callback.onReceiveBytes(obj, len, logId);
                } catch (RemoteException e) {
                    // The RemoteCallbackList will take care of removing the dead
                    // objects.
                    e.printStackTrace();
                    // A dead client is skipped, so later clients still receive this event.
                }
            }
        } finally {
            service.callbacks.finishBroadcast();
            service.callbackLock.unlock();
        }
    }

    /*
     * (non-Javadoc)
     * @see com.baidu.hi.hicore.IEvtCallback#onError(long, int, byte[], int)
     */
    @Override
    public void onError(long err, int obj, byte[] version, int len) {
        if (service == null) {
            LogUtil.e("HiCoreNotifyCallback", "notifyEventError: service is null ");
            return;
        }
        LogUtil.d("HiCoreNotifyCallback", "notifyEventError: err = " + err);
        // 长连接心跳回应
        if (err == 1000005L) {
            // The ack is consumed here and never forwarded to clients; it only cancels the pending
            // timeout in KeepAliveManager.
            LogUtil.d("HiCoreNotifyCallback", "Received Keep Alive from hicore");
            keepAliveManager.onKeepAliveAck();
            return;
        }

        // 处理错误
        service.callbackLock.lock();
        // All other error codes follow the same locked broadcast pattern as notify.
        int N = service.callbacks.beginBroadcast();

        if (N == 0) {
            service.callbacks.finishBroadcast();
            service.callbackLock.unlock();
            service.callbacks.onCallbackDied(null);
            return;
        }

        // Each client gets the error code, object and version bytes unchanged; a RemoteException
        // from one client does not stop the loop.
        for (int i = 0; i < N; i++) {
            try {
                CoreCallback callback = service.callbacks.getBroadcastItem(i);
                callback.onReceiveMessage(err, obj, version, len);
            } catch (RemoteException e) {
                // The RemoteCallbackList will take care of removing the dead
                // objects.
                e.printStackTrace();
            }
        }
        service.callbacks.finishBroadcast();
        service.callbackLock.unlock();
    }
}
