/*
 * Tells which process the code runs in by comparing the process name from MiscUtils with the
 * package name or with given suffixes, and sends Messages to a Service over a Messenger. There is
 * one manager per service class. The first sendMessage starts a bind, and messages sent before the
 * connection arrives wait in pending until onServiceConnected sends them in order. messenger,
 * binding and pending are only touched under the manager's own lock, which the connection
 * callbacks also take.
 */
package com.baidu.hi.activities;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.baidu.hi.HiApplication;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.MiscUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 进程相关：判断当前进程（主进程的进程名即包名，辅助进程为"包名:后缀"），
 * 以及通过 Messenger 向运行在其他进程的服务发消息。
 */
public class ProcessManager {
    private static final String TAG = "ProcessManager";

    /**
     * Keyed by service class and only read or filled inside the synchronized getInstance, so every
     * caller asking for the same class gets the same manager.
     */
    private static final Map<Class<? extends Service>, ProcessManager> instances = new HashMap<>();

    private final Class<? extends Service> serviceClass;
    /**
     * 绑定完成前发出的消息，绑定后按发出顺序送达
     */
    private final List<Message> pending = new ArrayList<>();
    private Messenger messenger;
    /**
     * True from a successful bindService until onServiceConnected runs; it keeps sendMessage from
     * calling bindService again for each message queued meanwhile.
     */
    private boolean binding;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            synchronized (ProcessManager.this) {
                // The replay of pending happens under the same lock as sendMessage. A racing
                // sendMessage either queues before the replay or finds the messenger and sends
                // after it, so order is kept.
                messenger = new Messenger(service);
                binding = false;
                for (Message message : pending) {
                    send(message);
                }
                pending.clear();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            synchronized (ProcessManager.this) {
                // With the messenger gone, later sendMessage calls put their messages into pending
                // again.
                messenger = null;
            }
        }
    };

    private ProcessManager(Class<? extends Service> serviceClass) {
        this.serviceClass = serviceClass;
    }

    /**
     * @return 与该服务通信的唯一实例
     */
    public static synchronized ProcessManager getInstance(Class<? extends Service> serviceClass) {
        ProcessManager manager = instances.get(serviceClass);
        if (manager == null) {
            manager = new ProcessManager(serviceClass);
            instances.put(serviceClass, manager);
        }
        return manager;
    }

    /**
     * 主进程的进程名就是包名；取不到进程名时按主进程处理
     */
    public static boolean isMainProcess() {
        Context context = HiApplication.context;
        String processName = MiscUtils.getProcessName(context);
        // A name with a suffix after the package, such as the package name plus ":push", does not
        // match, so that process is not the main one.
        return processName == null || processName.equals(context.getPackageName());
    }

    /**
     * @param suffixes 进程名后缀，如 ":push"
     * @return 当前进程名是否以其中之一结尾
     */
    public static boolean isInProcess(Context context, String... suffixes) {
        String processName = MiscUtils.getProcessName(context);
        // Unlike isMainProcess, an unknown process name counts as being in none of the suffixed
        // processes; an empty suffix list also gives false.
        if (processName == null) {
            return false;
        }
        for (String suffix : suffixes) {
            if (processName.endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 向服务发消息，服务未绑定时先绑定，消息在绑定后送达
     *
     * @param what 消息类型
     * @param data 消息数据，可为 null
     */
    public synchronized void sendMessage(int what, Bundle data) {
        // The message comes from Message's shared pool and has no target handler, since it travels
        // through the Messenger.
        Message message = Message.obtain(null, what);
        message.setData(data);
        if (messenger != null) {
            send(message);
            return;
        }
        pending.add(message);
        // The bindService result is stored in binding, so after a failed bind it stays false and
        // the next sendMessage tries again while the queued messages wait.
        if (!binding) {
            Context context = HiApplication.context;
            binding = context.bindService(new Intent(context, serviceClass), connection, Context.BIND_AUTO_CREATE);
        }
    }

    private void send(Message message) {
        try {
            // A RemoteException is only logged; the message is dropped, not put back in pending.
            messenger.send(message);
        } catch (RemoteException e) {
            LogUtil.e(TAG, "sendMessage " + message.what, e);
        }
    }
}
