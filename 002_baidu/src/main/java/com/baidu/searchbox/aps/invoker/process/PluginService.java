/*
 * Runs as a bound service in both the host's main process and plugin processes, and exposes one
 * Binder whose methods let another process launch plugin code, report events, call host methods
 * and query activity state. In the main process, onCreate binds the Megapp service when multiple
 * processes are supported. In other processes it binds the host service and installs process-wide
 * activity lifecycle callbacks that forward each event to the host's ProcessCallback. A plugin
 * invocation runs in stages: load the plugin's application context, then its class loader, then
 * call the plugin's own PluginInvoker.invoke by reflection, reporting failures to the caller's
 * callback and to PluginInvokeDispatcher.
 */
package com.baidu.searchbox.aps.invoker.process;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.megapp.api.INewGetClassLoaderCallback;
import com.baidu.megapp.api.INewGetContextCallBack;
import com.baidu.megapp.ma.MAActivity;
import com.baidu.megapp.util.MegUtils;
import com.baidu.searchbox.aps.base.callback.ProcessCallback;
import com.baidu.searchbox.aps.base.utils.BaseConfiger;
import com.baidu.searchbox.aps.center.activator.TargetActivatorProxy;
import com.baidu.searchbox.aps.invoker.dispatch.ResumedPluginTracker;
import com.baidu.searchbox.aps.invoker.dispatch.PluginInvokeDispatcher;
import com.baidu.searchbox.plugin.api.InvokeCallback;
import com.baidu.searchbox.plugin.api.InvokeListener;
import com.baidu.searchbox.plugin.api.PluginInvokeException;
import com.baidu.searchbox.plugin.api.PluginInvoker;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

public class PluginService extends Service {

    /**
     * Holds the cross-process entry points; when a call comes from another process, the method
     * runs on a Binder thread, not the main thread.
     */
    private final com.baidu.searchbox.aps.invoker.process.PluginInvokerInterface.PluginInvokerStub binder = new PluginInvokerInterface.PluginInvokerStub() {
        @Override
        public int invokeWithCallbacks(String cmd, String subCmd, String type, String map, boolean inMainProc,
                InvokeCallback2 cb, List<InvokeListener2> ls, LoadContextCallback callback, int skipFlag, Object[] args)
                throws RemoteException {
            if (BaseConfiger.isDebug()) {
                Log.d("PluginService", "PluginInvokerInterface.Stub invokeMethod: packageName=" + cmd + ", methodName="
                        + subCmd);
            }

            // Runs when loading the application context finishes or fails: it first notifies the
            // load callback, then either reports the error or moves on to loading the class
            // loader.
            INewGetContextCallBack contextCallback = new INewGetContextCallBack() {
                @Override
                public void onGetTargetApplicationContext(int errorCode, Context context) {
                    // The load callback hears about completion before anything else, on success
                    // and on failure; a RemoteException here is only logged, so the invocation
                    // still goes on.
                    if (null != callback) {
                        try {
                            callback.onCallback();
                        } catch (RemoteException e) {
                            if (BaseConfiger.isDebug()) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // On a load failure, -3 goes to the caller first, then the invocation is
                    // dispatched with a code that stays -1000000 outside the main process and
                    // comes from handleLoadError inside it.
                    if (errorCode != 0) {
                        if (cb != null) {
                            try {
                                cb.onError(-3, "invokeMethod error when loadAndGetApplicationContext");
                            } catch (RemoteException e) {
                                if (BaseConfiger.isDebug()) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // 默认错误码，主进程中由handleLoadError给出实际值
                        int custErrorCode = -1000000;
                        if (PluginInvoker.isMainProcess()) {
                            custErrorCode = TargetActivatorProxy.handleLoadError(PluginService.this, cmd, args);
                        }
                        PluginInvokeDispatcher.dispatchInvoke(PluginService.this, custErrorCode, cmd, subCmd, map,
                                skipFlag, args, inMainProc);
                    } else if (null != context) {
                        // This branch runs only with a non-null context, so when errorCode is 0
                        // and context is null, nothing further happens for this call. From here
                        // on, errorCode holds the value returned by loadAndGetClassLoader, which
                        // goes to the native callback handler and, if non-zero, is dispatched as
                        // this invocation's error.
                        errorCode = TargetActivatorProxy.loadAndGetClassLoader(context, cmd,
                                createClassLoaderCallback(context, map, cmd, subCmd, type, inMainProc, cb, ls, skipFlag,
                                        args), skipFlag, args, false);
                        PluginInvoker.handleInvokePluginNativeCallback(errorCode, PluginUtility.unwrapInvokeCallback(cb));
                        if (0 != errorCode) {
                            PluginInvokeDispatcher.dispatchInvoke(PluginService.this, errorCode, cmd, subCmd, map,
                                    skipFlag, args, inMainProc);
                        }
                    }
                }
            };

            // The method returns what loadAndGetApplicationContext returns; the outcome of the
            // load is delivered through contextCallback.
            return TargetActivatorProxy.loadAndGetApplicationContext(PluginService.this, cmd, contextCallback, skipFlag,
                    args, false);
        }

        // Builds the second-stage callback, capturing every argument so the plugin call can be
        // made once the class loader is delivered.
        private INewGetClassLoaderCallback createClassLoaderCallback(final Context context, final String map,
                final String cmd, final String subCmd, final String type, final boolean inMainProc,
                final InvokeCallback2 cb, final List<InvokeListener2> cbList, final int skipFlag, final Object[] params) {
            return new INewGetClassLoaderCallback() {

                @Override
                public void onGetClassLoaderCallback(int errorCode, ClassLoader classLoader) {
                    // 成功:true, 失败:false
                    boolean invokeSuccess = false;

                    // On success, the plugin must provide a class named cmd plus ".PluginInvoker"
                    // (for cmd "a.b" that is "a.b.PluginInvoker"), and newInstance needs it to
                    // have an accessible no-argument constructor.
                    if (errorCode == 0) {
                        Class<?> clazz;
                        Object object;
                        // Each catch below resets the flag and prints the trace only in debug
                        // builds; LinkageError is an Error, not an Exception, so it needs its own
                        // clause to be caught at all.
                        try {
                            clazz = classLoader.loadClass(cmd + ".PluginInvoker");
                            object = clazz.newInstance();
                            // The flag is set before the reflective call, so a failure in
                            // getDeclaredMethod or invoke resets it to false. That includes an
                            // exception thrown inside the plugin, which arrives wrapped in
                            // InvocationTargetException.
                            invokeSuccess = true;
                            // The looked-up signature must match the plugin's method exactly:
                            // Context, four Strings, InvokeCallback and an InvokeListener array.
                            // The Binder callbacks are unwrapped to those API types first.
                            clazz.getDeclaredMethod("invoke", new Class[]{Context.class, String.class, String.class, String.class, String.class, InvokeCallback.class, InvokeListener[].class}).invoke(object, new Object[]{context, cmd, subCmd, type, map, PluginUtility.unwrapInvokeCallback(cb), PluginUtility.unwrapInvokeListeners(cbList)});
                        } catch (ClassNotFoundException e) {
                            invokeSuccess = false;
                            if (BaseConfiger.isDebug()) {
                                e.printStackTrace();
                            }

                        } catch (NoSuchMethodException e) {
                            invokeSuccess = false;
                            if (BaseConfiger.isDebug()) {
                                e.printStackTrace();
                            }

                        } catch (InstantiationException e) {
                            invokeSuccess = false;
                            if (BaseConfiger.isDebug()) {
                                e.printStackTrace();
                            }

                        } catch (IllegalAccessException e) {
                            invokeSuccess = false;
                            if (BaseConfiger.isDebug()) {
                                e.printStackTrace();
                            }

                        } catch (IllegalArgumentException e) {
                            invokeSuccess = false;
                            if (BaseConfiger.isDebug()) {
                                e.printStackTrace();
                            }

                        } catch (InvocationTargetException e) {
                            invokeSuccess = false;
                            if (BaseConfiger.isDebug()) {
                                e.printStackTrace();
                            }

                        } catch (LinkageError e) {
                            // 类链接错误（如NoClassDefFoundError等）
                            invokeSuccess = false;
                            if (BaseConfiger.isDebug()) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // A class-loader failure follows the same path as a context-load failure:
                        // -3 goes to the caller, then a dispatch uses the handleLoadError code in
                        // the main process or -1000000 elsewhere. The early return skips the
                        // code-0 dispatch below.
                        if (cb != null) {
                            try {
                                cb.onError(-3, "");
                            } catch (RemoteException e) {
                                if (BaseConfiger.isDebug()) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // 默认错误码，主进程中由handleLoadError给出实际值
                        int custErrorCode = -1000000;
                        if (PluginInvoker.isMainProcess()) {
                            custErrorCode = TargetActivatorProxy.handleLoadError(PluginService.this, cmd, params);
                        }
                        PluginInvokeDispatcher.dispatchInvoke(PluginService.this, custErrorCode, cmd, subCmd, map, skipFlag,
                                params, inMainProc);
                        return;
                    }
                    // Any failure of the reflective call is reported to the caller as -1 with an
                    // empty message.
                    if (!invokeSuccess && cb != null) {
                        try {
                            cb.onError(-1, "");
                        } catch (RemoteException e) {
                            if (BaseConfiger.isDebug()) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Once the class loader was obtained, the dispatch always uses code 0, whether
                    // or not the reflective call succeeded.
                    PluginInvokeDispatcher.dispatchInvoke(PluginService.this, 0, cmd, subCmd, map,
                            skipFlag, params, inMainProc);
                }
            };
        }

        @Override
        public int invokeByName(String name, int flag, Object[] params) throws RemoteException {
            // The process check runs only in debug builds; in other builds a call from a plugin
            // process goes straight through.
            if (BaseConfiger.isDebug()) {
                if (!PluginInvoker.isMainProcess()) {
                    throw new RuntimeException("Can't be called in Megapp process!");
                }
            }
            return TargetActivatorProxy.checkAndHandleBeforeLoad(PluginService.this, name, flag, params);
        }

        @Override
        public void shutdown() throws RemoteException {
            PluginInvoker.getProcessCallback().clearActivityTaskInHost();
        }

        @Override
        public int getState() throws RemoteException {
            // Returns the live activity count that ProcessCallback reports, not a separate state
            // value.
            return PluginInvoker.getProcessCallback().getLiveActivityNumInHost();
        }

        @Override
        public void dispatchCommand(String command) throws RemoteException {
            if (BaseConfiger.isDebug()) {
                Log.d("PluginService", "PluginInvokerInterface.Stub onActivityReumed " + command);
            }

            // The command is recorded as the resumed plugin only in the main process; in any other
            // process this call does nothing.
            if (PluginInvoker.isMainProcess()) {
                ResumedPluginTracker.getInstance().onPluginActivityResumed(command);
            }
        }

        @Override
        public void reportEvent(int eventType, String packageName, String errorMessage, String versionCode,
                int errorCode, Object[] params, boolean bool) throws RemoteException {
            if (BaseConfiger.isDebug()) {
                if (!PluginInvoker.isMainProcess()) {
                    throw new RuntimeException("Can't be called in Megapp process!");
                }
            }

            // The event is handled with the application context from PluginInvoker, not with this
            // service's context.
            PluginInvokeDispatcher.invokeLocally(PluginInvoker.getAppContext(), eventType, packageName, errorMessage,
                    versionCode, errorCode, params, bool);
        }

        @Override
        public void invokeAsync(int flag, String cmd, Class<?>[] paramTypes, Object[] args, String versionInfo,
                HostInvokeCallback2 cb) throws RemoteException {
            if (BaseConfiger.isDebug()) {
                if (!PluginInvoker.isMainProcess()) {
                    throw new RuntimeException("Can't be called in Megapp process!");
                }
            }

            // The five listed exception types are collected and rethrown below as one
            // RuntimeException whose message and cause come from the original; exceptions of other
            // types propagate unchanged.
            Exception e = null;
            String msg = null;
            try {
                PluginInvoker.invokeHostInMainProcess(flag, cmd, paramTypes, args, versionInfo,
                        PluginUtility.unwrapHostCallback(cb));
            } catch (IllegalArgumentException e0) {
                e = e0;
                msg = e0.getLocalizedMessage();
            } catch (NoSuchMethodException e1) {
                e = e1;
                msg = e1.getLocalizedMessage();
            } catch (IllegalAccessException e2) {
                e = e2;
                msg = e2.getLocalizedMessage();
            } catch (InvocationTargetException e3) {
                e = e3;
                msg = e3.getLocalizedMessage();
            } catch (PluginInvokeException e4) {
                e = e4;
                msg = e4.getLocalizedMessage();
            }
            if (null != e) {
                throw new RuntimeException(msg, e);
            }
        }
    };

    /**
     * The field is static so that the lifecycle callbacks are installed once per process, however
     * many times the service is created there.
     */
    private static MAActivity.ActivityLifecycleCallbacks lifecycleCallbacks;

    @Override
    public void onCreate() {
        super.onCreate();
        if (BaseConfiger.isDebug()) {
            Log.d("PluginService", "onCreate: curProcessName=" + PluginUtility.getCurrentProcessName(this));
        }
        // The main process makes only the Megapp-side binding, and only when multi-process mode is
        // supported and the binding does not already exist; plugin processes bind back to the host
        // instead.
        if (PluginInvoker.isMainProcess()) {
            if (PluginProcessUtils.isMultiProcessSupported()
                    && !PluginProcessManager.getInstance(this).isMegappBound()) {
                PluginProcessManager.getInstance(this).bindMegappService(null);
            }
        } else {
            if (!PluginProcessManager.getInstance(this).isHostBound()) {
                PluginProcessManager.getInstance(this).bindHostService(null);
            }
            ProcessCallback hostCallback = PluginInvoker.getProcessCallback();
            if (null != hostCallback) {
                hostCallback.onStartHandleExceptionInOtherProcess();
            }
            // Locking on the class object serialises installation, and the null check means only
            // the first onCreate in this process installs the callbacks.
            synchronized (MAActivity.ActivityLifecycleCallbacks.class) {
                if (lifecycleCallbacks == null) {
                    // Each callback fetches ProcessCallback again and skips the forward when it is
                    // null; every forward passes false as its last argument.
                    lifecycleCallbacks = new MAActivity.ActivityLifecycleCallbacks() {

                        @Override
                        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                            ProcessCallback hostCallback = PluginInvoker.getProcessCallback();
                            if (null != hostCallback) {
                                hostCallback.onPluginActivitySaveInstanceState(activity, outState, false);
                            }
                        }

                        @Override
                        public void onActivityStopped(Activity activity) {
                            ProcessCallback hostCallback = PluginInvoker.getProcessCallback();
                            if (null != hostCallback) {
                                hostCallback.onPluginActivityStopped(activity, false);
                            }
                        }

                        @Override
                        public void onActivityStarted(Activity activity) {
                            ProcessCallback hostCallback = PluginInvoker.getProcessCallback();
                            if (null != hostCallback) {
                                hostCallback.onPluginActivityStarted(activity, false);
                            }
                        }

                        @Override
                        public void onActivityResumed(Activity activity) {
                            // With speed debugging on, the time since sCallPluginSpeedTime is
                            // split into framework and plugin shares. Example: a 500 ms total with
                            // 100 ms env init, 50 ms logic and 30 ms system time gives a plugin
                            // load init of 500-100-50-30 = 320 ms, and a framework share of
                            // 80/500*100 = 16%, which leaves 84% to the plugin.
                            if(MegUtils.isCallPluginSpeedDebug()){
                                long execTime = System.currentTimeMillis();
                                Log.d("CallPluginSpeed", "Activity onActivityResumed："+(execTime - MegUtils.sCallPluginSpeedTime));

                                MegUtils.sPluginLoadInitTime = execTime - MegUtils.sCallPluginSpeedTime
                                        - MegUtils.sPluginEnvInitTime - MegUtils.sApsLogicTime- MegUtils.sApsSystemTime;
                                Log.d("CallPluginSpeed", "-------APS插件调起速度测试结果如下-------");
                                Log.d("CallPluginSpeed", "总耗时（ms）："+(execTime - MegUtils.sCallPluginSpeedTime));
                                Log.d("CallPluginSpeed", "APS框架耗时："+(MegUtils.sApsLogicTime + MegUtils.sApsSystemTime));
                                Log.d("CallPluginSpeed", "APS插件耗时："+(MegUtils.sPluginEnvInitTime + MegUtils.sPluginLoadInitTime));
                                Log.d("CallPluginSpeed", "APS框架逻辑代码执行耗时："+MegUtils.sApsLogicTime);
                                Log.d("CallPluginSpeed", "APS框架系统代码执行耗时："+MegUtils.sApsSystemTime);
                                Log.d("CallPluginSpeed", "APS插件运行环境初始化耗时："+MegUtils.sPluginEnvInitTime);
                                Log.d("CallPluginSpeed", "APS插件主界面初始化耗时："+MegUtils.sPluginLoadInitTime);

                                final float apsTime = (MegUtils.sApsLogicTime + MegUtils.sApsSystemTime)*1.0f;
                                // This is float division, so a zero total gives an infinite or NaN
                                // ratio, not an exception.
                                final float resultRatio = (apsTime/(execTime - MegUtils.sCallPluginSpeedTime))*100f;
                                Log.d("CallPluginSpeed", "测试结果分析，APS框架耗时占比："+resultRatio+"%，插件内耗时占比："+(100f - resultRatio)+"%");
                                Log.d("CallPluginSpeed", "-------APS插件调起速度测试结果如上-------");

                                // Clearing the stored timings keeps a later measurement from
                                // reusing these values.
                                MegUtils.clearSpeedData();
                            }
                            ProcessCallback hostCallback = PluginInvoker.getProcessCallback();
                            if (null != hostCallback) {
                                hostCallback.onPluginActivityResumed(activity, false);
                            }

                            // Only plugin processes report the resumed plugin package, read from
                            // the activity intent, to ResumedPluginTracker.
                            if (!PluginInvoker.isMainProcess() && null != activity) {
                                openOtherProcessMainLoop(activity);
                            }
                        }

                        @Override
                        public void onActivityPaused(Activity activity) {
                            ProcessCallback hostCallback = PluginInvoker.getProcessCallback();
                            if (null != hostCallback) {
                                hostCallback.onPluginActivityPaused(activity, false);
                            }
                        }

                        @Override
                        public void onActivityDestroyed(Activity activity) {
                            ProcessCallback hostCallback = PluginInvoker.getProcessCallback();
                            if (null != hostCallback) {
                                // The activity is removed before the destroyed callback runs,
                                // which pairs with addLiveActivity in onActivityCreated.
                                hostCallback.removeLiveActivity(activity);
                                hostCallback.onPluginActivityDestroyed(activity, false);
                            }
                        }

                        @Override
                        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                            if(MegUtils.isCallPluginSpeedDebug()){
                                long execTime = System.currentTimeMillis() - MegUtils.sCallPluginSpeedTime;
                                Log.d("CallPluginSpeed", "Activity onActivityCreated："+execTime);
                            }
                            ProcessCallback hostCallback = PluginInvoker.getProcessCallback();
                            if (null != hostCallback) {
                                // The activity is added before onPluginActivityCreated runs, so it
                                // is already registered when that callback sees it.
                                hostCallback.addLiveActivity(activity);
                                hostCallback.onPluginActivityCreated(activity, savedInstanceState, false);
                            }
                        }

                    };
                    MAActivity.setActivityLifecycleCallbacks(lifecycleCallbacks);
                }
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_NOT_STICKY keeps the system from recreating the service after its process is
        // killed unless new start intents are pending; clients reach the service through onBind.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every client gets the same binder field, so all bindings share one set of entry points.
        return binder;
    }

    /**
     * Reads the target package extra, under the key as spelled, and reports it to
     * ResumedPluginTracker only when it is non-empty; a missing intent or extra is ignored.
     */
    private void openOtherProcessMainLoop(Activity activity) {
        final Intent intent = activity.getIntent();
        if (intent != null) {
            String pkg = intent.getStringExtra("megapp_extra_target_pacakgename");
            if (!TextUtils.isEmpty(pkg)) {
                ResumedPluginTracker.notifyPluginActivityResumed(pkg);
            }
        }
    }
}
