/*
 * A lazily created singleton tied to the application context holds two Connection objects, one
 * behind the plugin-service methods and one behind the host-service methods. Each connection keeps
 * the bound interface, a flag for a bind in progress and a queue of callbacks. bind runs a
 * callback at once when already connected; otherwise it queues the callback and starts a single
 * bindService, and onServiceConnected then drains the queue. The megapp methods are the same calls
 * as the plain plugin-service ones.
 */
package com.baidu.searchbox.aps.invoker.process;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds this process to {@link PluginService} in the other process: the plugin process binds to
 * the host (main) process, and the host to the plugin process. Work that needs the other side
 * waits as a {@link ServiceCallback} until the binding is made.
 */
public final class PluginProcessManager {

    /**
     * Work run once a binding is made.
     */
    public interface ServiceCallback {
        void execute();
    }

    /**
     * A piece of work for the other process; the same as a {@link ServiceCallback}.
     */
    public interface Task extends ServiceCallback {
    }

    private static PluginProcessManager sInstance;

    private final Context appContext;
    private final Connection pluginConnection = new Connection();
    private final Connection hostConnection = new Connection();

    private PluginProcessManager(Context context) {
        appContext = context.getApplicationContext();
    }

    public static synchronized PluginProcessManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PluginProcessManager(context);
        }
        return sInstance;
    }

    public boolean isBound() {
        return pluginConnection.service != null;
    }

    public void bindService(ServiceCallback callback) {
        pluginConnection.bind(callback);
    }

    public boolean isMegappBound() {
        return isBound();
    }

    public void bindMegappService(ServiceCallback callback) {
        bindService(callback);
    }

    public PluginInvokerInterface getService() {
        return pluginConnection.service;
    }

    public boolean isHostBound() {
        return hostConnection.service != null;
    }

    public void bindHostService(ServiceCallback callback) {
        hostConnection.bind(callback);
    }

    public PluginInvokerInterface getHostService() {
        return hostConnection.service;
    }

    private class Connection implements ServiceConnection {
        private volatile PluginInvokerInterface service;
        private boolean binding;
        private final List<ServiceCallback> pending = new ArrayList<>();

        void bind(ServiceCallback callback) {
            synchronized (this) {
                if (service != null) {
                    // A null callback is allowed and still starts the bind.
                    if (callback != null) {
                        callback.execute();
                    }
                    return;
                }
                if (callback != null) {
                    pending.add(callback);
                }
                // While a bind is in progress, later calls only queue, so many callers share one
                // bindService.
                if (binding) {
                    return;
                }
                // If bindService returns false, binding stays false and queued callbacks remain;
                // the next bind call tries again.
                binding = appContext.bindService(new Intent(appContext, PluginService.class), this,
                        Context.BIND_AUTO_CREATE);
            }
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            List<ServiceCallback> callbacks;
            synchronized (this) {
                service = PluginInvokerInterface.PluginInvokerStub.asInterface(binder);
                binding = false;
                // The queue is copied and cleared under the lock, and the callbacks run outside
                // it. A callback that calls bind again then sees service set and runs at once
                // rather than being queued.
                callbacks = new ArrayList<>(pending);
                pending.clear();
            }
            for (ServiceCallback callback : callbacks) {
                callback.execute();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            synchronized (this) {
                // Clearing both fields lets the next bind call start a fresh bindService.
                service = null;
                binding = false;
            }
        }
    }
}
