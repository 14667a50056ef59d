/*
 * Loads installed plugin APKs into per-package environments, each holding a class loader,
 * resources built on a separate AssetManager, a theme, the plugin's application object and a stack
 * of its live activities. loadEnvironment, called directly or from initTarget's worker thread,
 * builds an environment and registers it in the static environments map. enterProxy and
 * launchIntent then route intents: until the plugin application exists, intents are queued in
 * cachedIntents and a root loading activity is started; launchIntent creates the application,
 * drains the queue and starts services, broadcasts or proxied activities. Static state is shared:
 * lock guards cachedIntents and application creation, packageLocks serializes each package's
 * loading, and loadingStack orders plugins being launched. The instance remap methods rewrite
 * intents so that the host's proxy components stand in for plugin classes.
 */
package com.baidu.megapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.app.IActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.IContentProvider;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.megapp.api.ILoadingViewCreator;
import com.baidu.megapp.bridge.ProxyActivity;
import com.baidu.megapp.config.PluginConfig;
import com.baidu.megapp.config.PluginConfigLoader;
import com.baidu.megapp.install.ApkInstaller;
import com.baidu.megapp.ma.MAActivity;
import com.baidu.megapp.ma.MAApplication;
import com.baidu.megapp.ma.MAIntentService;
import com.baidu.megapp.ma.MAService;
import com.baidu.megapp.ma.Util;
import com.baidu.megapp.pm.MAPackageManager;
import com.baidu.megapp.proxy.BroadcastReceiverProxy;
import com.baidu.megapp.proxy.BroadcastReceiverProxyExt;
import com.baidu.megapp.proxy.ServiceProxy;
import com.baidu.megapp.proxy.activity.ActivityProxy;
import com.baidu.megapp.proxy.activity.RootActivity;
import com.baidu.megapp.proxy.activity.RootActivityExt;
import com.baidu.megapp.reflect.helper.ReflectHelper;
import com.baidu.megapp.util.ClassLoaderInjectHelper;
import com.baidu.megapp.util.InitCallback;
import com.baidu.megapp.util.LocalLogTracker;
import com.baidu.megapp.util.MegUtils;
import com.baidu.megapp.util.ReflectUtils;

import java.io.File;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 插件的运行环境：管理插件的类加载器、资源、主题、Application 以及 Activity 栈。
 */
public class ProxyEnvironment {

    /**
     * Loaded plugin environments, keyed by package name. At most one environment exists per
     * package. Entries are added only by loadEnvironment, under that package's lock from
     * packageLocks and the map's own lock.
     */
    private static HashMap<String, ProxyEnvironment> environments = new HashMap<String, ProxyEnvironment>();
    /**
     * Intents waiting for each package until its application object is created. A key that is
     * present, even with an empty list, marks the package as pending; hasCachedIntents and
     * isPendingOrLoaded test exactly that.
     */
    private static Map<String, List<Intent>> cachedIntents = new HashMap<String, List<Intent>>();
    /**
     * Creator registered per package by callers and handed back by getLoadingViewCreator; a null
     * package name is ignored on both sides.
     */
    private static Map<String, ILoadingViewCreator> loadingViewCreators = new HashMap<String, ILoadingViewCreator>();
    /**
     * Packages whose custom application class failed to instantiate once. A first failure adds the
     * name, a second failure removes it and tags the log entry "retry", and a success removes it.
     */
    private static Set<String> retryPackages= Collections.synchronizedSet(new HashSet<String>());
    /**
     * Monitor for cachedIntents, for lazy creation of mainHandler and packageLocks entries, and
     * for publishing application and applicationCreated.
     */
    private static Object lock = new Object();
    /**
     * One monitor per package, created by ensureLock. loadEnvironment holds it while building an
     * environment, and every removal takes it before the environments monitor. Removal paths need
     * an existing entry: synchronizing on a missing one throws NullPointerException.
     */
    private static Map<String, Object> packageLocks = new HashMap<String, Object>();
    /**
     * Handler bound to the main looper, created once under lock by runOnMainThread.
     */
    private static Handler mainHandler;

    /**
     * Packages currently being launched, newest at the head because prepareLaunch uses push.
     * popActivity removes a package once its activity stack empties.
     */
    private static LinkedList<String> loadingStack = new LinkedList<String>();
    
    /**
     * Throws IllegalArgumentException for a null or unloaded package instead of returning null, so
     * callers that can't be sure check isLoaded first, as isClassLoaderInChain does.
     */
    public static ProxyEnvironment getEnvironment(String packageName) {
        ProxyEnvironment environment = null;
        if (packageName != null) {
            environment = environments.get(packageName);
        }
        if (environment == null) {
            throw new IllegalArgumentException(packageName + " not loaded, Make sure you have call the init method!");
        }
        return environment;
    }
    
    /**
     * Serializes each intent with toURI into a JSON array string; parseIntents reverses it. A null
     * list gives null, an empty list gives "[]".
     */
    public static String intentsToJson(List<Intent> intents) {
        if (intents == null) {
            return null;
        }
        JSONArray jsonArray = new JSONArray();
        for (Intent intent : intents) {
            jsonArray.put(intent.toURI());
        }
        return jsonArray.toString();
    }

    /**
     * 进入插件的第一个界面，即入口Activity，如果需要的话。
     * 
     * @param context
     * @param proxyIntent
     *            入口Activity
     */
    public static void enterProxy(final Context context, final Intent proxyIntent) {
        if (MegUtils.isDebug()) {
            Log.e("ProxyEnvironment", "enterProxy: " + proxyIntent.toURI());
        }
        // The intent must carry a component; one without a component fails here with
        // NullPointerException before the empty-name check.
        String packageName = proxyIntent.getComponent().getPackageName();
        if (TextUtils.isEmpty(packageName)) {
            if (MegUtils.isDebug()) {
                Log.e("ProxyEnvironment", "ProxyEnvironment enterProxy but the packageName is null.");
            }
            throw new RuntimeException("*** loadTarget with null packagename!");
        }

        // The queue check and the queue creation happen under one lock, so launchIntent, which
        // drains the queue under the same lock, either sees this intent or this call sees
        // applicationCreated already true.
        boolean isEnterProxy = false;
        synchronized (lock) {
            List<Intent> cacheIntents = cachedIntents.get(packageName);
            if (MegUtils.isDebug()) {
                Log.e("ProxyEnvironment", "enterProxy: packageName=" + packageName);
            }
            // A queue already exists, so the plugin is still loading: append and return, and
            // launchIntent replays the queue later. A reboot intent goes to index 0 so it is
            // replayed first.
            if (cacheIntents != null) {
                if (proxyIntent.getBooleanExtra("megapp_extra_target_isReboot", false)) {
                    if (MegUtils.isDebug()) {
                        Log.e("ProxyEnvironment", "enterProxy: add 0");
                    }
                    cacheIntents.add(0, proxyIntent);
                } else {
                    if (MegUtils.isDebug()) {
                        Log.e("ProxyEnvironment", "enterProxy: add end");
                    }
                    cacheIntents.add(proxyIntent);
                }

                return;
            } else {
                if (MegUtils.isDebug()) {
                    Log.e("ProxyEnvironment", "enterProxy: cacheIntents == null");
                }
                // With no queue, an already created application means the intent can be launched
                // at once; otherwise a new queue holding this intent marks the package as pending.
                isEnterProxy = ProxyEnvironment.isApplicationCreated(packageName);
                if (!isEnterProxy) {
                    cacheIntents = new ArrayList<Intent>();
                    cacheIntents.add(proxyIntent);
                    cachedIntents.put(packageName, cacheIntents);
                }
            }
        }

        if (MegUtils.isDebug()) {
            Log.e("ProxyEnvironment", "enterProxy: isEnterProxy=" + isEnterProxy);    
        }
        
        // Three outcomes: launch directly, load silently in the background, or show the root
        // loading activity.
        if (isEnterProxy) {
            launchIntent(context, proxyIntent);
        } else if (proxyIntent.getBooleanExtra("megapp_extra_target_redirect_isSilence", false)) {
            MAPackageManager mgr = MAPackageManager.getInstance(context.getApplicationContext());
            mgr.packageAction(packageName, new MAPackageManager.Action() {
                public void onEnd(int retCode, String packageName) {
                    if (retCode == 0) {
                        launchIntent(context, proxyIntent);
                    }
                }
            });
        } else {
            // prepareLaunch returns true only when it has re-launched an activity the plugin
            // already has, in which case no loading screen is started.
            boolean extLaunch = prepareLaunch(context, packageName, proxyIntent.getBooleanExtra("megapp_extra_target_third_intent", false));
            if (!extLaunch) {
                Intent intent = new Intent(proxyIntent);
                boolean isUseExt = Util.isUseExt(context.getApplicationContext(), intent);
                
                String cPackageName = context.getPackageName();
                String curProcessName = com.baidu.megapp.util.Util.getCurProcessName(context.getApplicationContext());
                // The main process is identified by its process name equaling the host package
                // name.
                boolean isMainProcess = TextUtils.equals(cPackageName, curProcessName);
                if (MegUtils.isDebug()) {
                    Log.e("ProxyEnvironment", "enterProxy: cPackageName=" + cPackageName + " curProcessName=" + curProcessName);
                    Log.e("ProxyEnvironment", "enterProxy: isUseExt=" + isUseExt + " isMainProcess=" + isMainProcess);
                }
                // Equal flags mean the root activity chosen below runs in the other process, so
                // the queue is moved out of this process's map into an extra. Example:
                // isUseExt=false in a secondary process (isMainProcess=false) gives equal flags,
                // so the queue is shipped as JSON.
                if (isUseExt == isMainProcess) {
                    // 插件不在当前进程运行，把缓存的 Intent 随启动 Intent 一起带过去
                    synchronized (lock) {
                        intent.putExtra("megapp_extra_target_intents", intentsToJson(cachedIntents.remove(packageName)));
                    }
                }

                // isUseExt picks between the two root loading activities, RootActivityExt and
                // RootActivity.
                if (isUseExt) {
                    intent.setClass(context, RootActivityExt.class);
                } else {
                    intent.setClass(context, RootActivity.class);
                }
                if (!(context instanceof Activity)) { // 宿主原来是应用，而不是任务，所以需要启动一个新的任务栈
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                // The root activity reads these extras: the plugin package, MAActivity as the
                // generic activity class, and the originally requested class as the redirect
                // target.
                intent.putExtra("megapp_extra_target_pacakgename", packageName);
                intent.putExtra("megapp_extra_target_activity", MAActivity.class.getName());
                String className = proxyIntent.getComponent().getClassName();
                intent.putExtra("megapp_extra_target_redirect_activity", className);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Only intents with the TARGET_LOADED action produce a broadcast. The copy has its component
     * cleared and is limited to the host package and to holders of MAPackageManager's broadcast
     * permission, carrying the status code and package name.
     */
    private static void sendLoadedBroadcast(Context context, Intent intent, String packageName, int statusCode) {
        if (!TextUtils.equals(intent.getAction(), "com.baidu.megapp.action.TARGET_LOADED")) {
            return;
        }

        Intent newIntent = new Intent(intent);
        newIntent.setComponent(null);
        newIntent.putExtra("megapp_extra_target_loaded_status_code", statusCode);
        newIntent.putExtra("megapp_extra_target_pacakgename", packageName);
        newIntent.setPackage(context.getPackageName());
        context.sendBroadcast(newIntent, MAPackageManager.getBroadcastPermission(context));
    }

    /**
     * Drops any queue for the package, which also clears its pending state for isPendingOrLoaded.
     */
    public static void removeCachedIntents(final Context context, String packageName) {
        if (packageName == null) {
            return;
        }
        synchronized (lock) {
            cachedIntents.remove(packageName);
        }
    }

    /**
     * Each call starts a new thread; the callback receives 0 on success or -1 on failure and runs
     * on that worker thread, not on the main thread.
     */
    public static void initTarget(final Context context, final String name, final InitCallback callback) {
        if (MegUtils.isCallPluginSpeedDebug()) {
            long curr = System.currentTimeMillis();
            Log.d("CallPluginSpeed", "initTarget：" + (curr - MegUtils.sCallPluginSpeedTime));
        }

        Thread thread = new Thread(new Runnable() {

            public void run() {
                boolean success = loadEnvironment(context, name);
                if (callback != null) {
                    callback.onEnd(success ? 0 : -1, name);
                }
            }
        });
        thread.start();
    }

    /**
     * Relaunches the class of the head of the list, the most recently pushed activity, with a
     * MAIN/LAUNCHER intent in a new task. The list must not be empty; both callers check that
     * first.
     */
    private static void launchLauncherActivity(Context context, LinkedList<Activity> activitys) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClass(context, activitys.getFirst().getClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * A null creator is stored as given, so getLoadingViewCreator then returns null for that
     * package.
     */
    public static void registerLoadingViewCreator(String packageName, ILoadingViewCreator creator) {
        if (packageName == null) {
            return;
        }
        loadingViewCreators.put(packageName, creator);
    }

    /**
     * Replaces any existing queue; a non-null list marks the package as pending.
     */
    public static void putCachedIntents(String packageName, List<Intent> intents) {
        synchronized (lock) {
            cachedIntents.put(packageName, intents);
        }
    }

    /**
     * Returns true only when it re-launched an existing activity of the plugin, and false when the
     * caller should start normally. A package not in loadingStack is pushed. A package at the head
     * re-launches only when checkLauncher is set and it already has activities. Otherwise every
     * package ahead of it has its activities finished first. Example: stack [B, A] and launching A
     * finishes B's activities, then re-launches A's top activity if A has one.
     */
    private static boolean prepareLaunch(final Context context, String packageName, boolean checkLauncher) {
        if (!loadingStack.contains(packageName)) {
            // 普通状态，没有其他插件在加载
            loadingStack.push(packageName);
            return false;
        }

        ProxyEnvironment environment = environments.get(packageName);
        if (loadingStack.getFirst().equals(packageName)) {
            // 自己在处理，则根据要求处理
            if (checkLauncher) {
                // 如果已经有activity入栈，则启动他；没有，则继续加载
                if (environment != null && !environment.activityStack.isEmpty()) {
                    cachedIntents.remove(packageName);
                    launchLauncherActivity(context, environment.activityStack);
                    return true;
                }
            }

            // 自己在处理，显示缓存界面
            return false;
        }

        // 结束排在该插件前面的插件的所有 Activity
        Iterator<String> iterator = loadingStack.iterator();
        while (iterator.hasNext()) {
            String name = iterator.next();
            // Iteration runs from the head, so only packages pushed after this one have their
            // activities finished.
            if (packageName.equals(name)) {
                break;
            }

            // A package in loadingStack may have no environment, for example after unloadTarget,
            // so it is skipped.
            ProxyEnvironment env = environments.get(name);
            if (env != null) {
                env.finishAllActivities();
            }
        }
        
        // 已有 Activity 入栈时直接启动它
        if (environment != null && !environment.activityStack.isEmpty()) {
            // The re-launched activity replaces the pending startup, so the queue is dropped
            // instead of being replayed.
            cachedIntents.remove(packageName);
            launchLauncherActivity(context, environment.activityStack);
            return true;
        }

        return false;
    }

    /**
     * Walks from the plugin's path class loader up through its parents and returns true if the
     * given loader appears. The walk stops at a null parent or at a loader that is its own parent.
     * Unloaded packages and environments without config return false.
     */
    public static boolean isClassLoaderInChain(String packageName, ClassLoader classLoader) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        if (!isLoaded(packageName)) {
            return false;
        }
        ProxyEnvironment env = getEnvironment(packageName);
        if (env.getPluginConfig() == null) {
            return false;
        }

        ClassLoader c = env.getPluginClassLoader().getPathClassLoader();
        while (true) {
            if (MegUtils.isDebug()) {
                Log.d("ProxyEnvironment", "checkClassLoader: c=" + (c == null ? "null" : c.getClass()));
            }
            if (c == null) {
                return false;
            }
            if (c == classLoader) {
                return true;
            }

            ClassLoader d = c.getParent();
            if (c == d) {
                return false;
            }
            c = d;
        }
    }

    /**
     * Returns true when the package is gone, or was never loaded. It returns false without
     * changing anything when the package is pending or its application exists, unless force is
     * set. The monitors are taken in the order lock, package lock, environments.
     */
    public static boolean unloadTarget(String packageName, boolean force) {
        if (packageName == null) {
            return true;
        }
        synchronized (lock) {
            if (force || !isPendingOrLoaded(packageName)) {
                ProxyEnvironment environment = environments.get(packageName);
                if (environment == null) {
                    return true;
                }

                // onTerminate is called only on an application whose onCreate has completed
                // through launchIntent or initApplication.
                if (environment.applicationCreated) {
                    environment.application.onTerminate();
                }

                // Acts only when class injection was enabled for this plugin.
                environment.injectClassLoaderToHost();
                synchronized (packageLocks.get(packageName)) {
                    synchronized (environments) {
                        environments.remove(packageName);
                    }
                }
            } else {
                return false;
            }
        }

        return true;
    }

    /**
     * Runs the task inline when already on the main thread, otherwise posts it to the shared main
     * handler.
     */
    private static void runOnMainThread(Runnable r) {
        synchronized (lock) {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
        }

        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            mainHandler.post(r);
        } else {
            r.run();
        }
    }
    
    /**
     * Returns true when at least one intent in the replayed list was treated as an activity,
     * including one re-launched by prepareLaunch. Failures clear the queue and report a status
     * through sendLoadedBroadcast: the incoming non-zero code, -1000000 for a missing environment,
     * or -3 for a failed application class.
     */
    public static boolean launchIntent(Context context, Intent intent) {
        if (MegUtils.isCallPluginSpeedDebug()) {
            long curr = System.currentTimeMillis();
            Log.d("CallPluginSpeed", "launchIntent start：" + (curr - MegUtils.sCallPluginSpeedTime));
            MegUtils.sApsLogicTime = curr  - MegUtils.sCallPluginSpeedTime - MegUtils.sPluginEnvInitTime;
        }

        boolean proced = false;
        if (MegUtils.isDebug()) {
            Log.e("ProxyEnvironment", "launchIntent: " + intent.toURI());
        }
        ComponentName component = intent.getComponent();
        String packageName = component.getPackageName();
        // A TARGET_LOADED intent with a non-zero status code reports a failed load, so the status
        // is forwarded and nothing is launched.
        if (TextUtils.equals(intent.getAction(), "com.baidu.megapp.action.TARGET_LOADED")) {
            int statusCode = intent.getIntExtra("megapp_extra_target_loaded_status_code", 0);
            if (statusCode != 0) {
                removeCachedIntents(context, packageName);
                sendLoadedBroadcast(context, intent, packageName, statusCode);
                return proced;
            }
        }

        ProxyEnvironment environment = environments.get(packageName);
        if (environment == null) {
            removeCachedIntents(context, packageName);
            sendLoadedBroadcast(context, intent, packageName, -1000000);
            
            if (MegUtils.isDebug()) {
                Log.e("ProxyEnvironment", "ProxyEnvironment ### launchIntent while env removed!");
            }
            LocalLogTracker.log("MegLocalLogTracker", " ProxyEnvironment launchIntent env is null.");
            return proced;
        }
        
        List<Intent> cachedIntentList = null;
        // First launch for this environment creates the plugin's application object before any
        // intent is dispatched.
        if (!environment.applicationCreated) {
            if (environment.application == null) {
                String name = environment.pluginConfig.getApplicationClassName();
                MAApplication application;
                // A missing name, an empty name or the platform Application class falls back to
                // the default MAApplication.
                if (name == null || "".equals(name) || Application.class.getName().equals(name)) {
                    application = new MAApplication();
                    if (MegUtils.isDebug()) {
                        Log.e("ProxyEnvironment", "ProxyEnvironment launchIntent MAApplication new MAApplication.");
                    }
                    if (retryPackages.contains(packageName)) {
                        retryPackages.remove(packageName);
                    }
                    if (MegUtils.isCallPluginSpeedDebug()) {
                        long curr = System.currentTimeMillis();
                        Log.d("CallPluginSpeed", "megapp—>Application：" + (curr - MegUtils.sCallPluginSpeedTime));
                    }
                } else {
                    String retryStr ="";
                    try {
                        // asSubclass throws ClassCastException when the declared class does not
                        // extend MAApplication; that is caught below like a loading failure.
                        application = (MAApplication) environment.pluginClassLoader.loadClass(name).asSubclass(MAApplication.class)
                                .newInstance();
                        if (MegUtils.isCallPluginSpeedDebug()) {
                            long curr = System.currentTimeMillis();
                            Log.d("CallPluginSpeed", "plugin—>Application：" + (curr - MegUtils.sCallPluginSpeedTime));
                        }
                        if (retryPackages.contains(packageName)) {
                            retryPackages.remove(packageName);
                        }
                    } catch (Exception e) {
                        if (retryPackages.contains(packageName)) {
                            retryStr = "retry";
                            retryPackages.remove(packageName);
                            
                        } else {
                            retryPackages.add(packageName);
                        }
                        if (MegUtils.isDebug()) {
                            Log.e("ProxyEnvironment", "ProxyEnvironment #launchIntent MAApplication newInstance exception:" + Log.getStackTraceString(e));    
                        }
                        String loaderInfo = ", apsClassLoader:" + environment.pluginClassLoader +",pathClassLoader:" + environment.pluginClassLoader.getPathClassLoader() ;
                        LocalLogTracker.log("MegLocalLogTracker", "ProxyEnvironment launchIntent MAApplication newInstance " + retryStr + " className:" + name + ", packageName："+  packageName + loaderInfo + " exception:" + Log.getStackTraceString(e));
                        removeCachedIntents(context, packageName);
                        sendLoadedBroadcast(context, intent, packageName, -3);
                        synchronized (packageLocks.get(packageName)) {
                            synchronized (environments) {
                                environments.remove(packageName);
                            }
                        }
                        loadEnvironment(context, packageName);
                        return proced;
                    }
                }

                // appContext is the host's application context, cast to Application here. Proxy
                // and package name are set before onCreate so the plugin's onCreate can use them.
                application.setApplicationProxy((Application) environment.appContext);
                application.setTargetPackageName(packageName);
                application.onCreate();
                if (MegUtils.isCallPluginSpeedDebug()) {
                    long curr = System.currentTimeMillis();
                    Log.d("CallPluginSpeed", "Application—>onCreate：" + (curr - MegUtils.sCallPluginSpeedTime));
                }
                
                // onCreate ran outside the lock; if the environment was removed or replaced
                // meanwhile, the new application is discarded. Publishing the flag and taking the
                // queue in one locked step means enterProxy either appended before this point, and
                // is drained here, or sees applicationCreated afterwards.
                synchronized (lock) {
                    if (environments.get(packageName) != environment) {
                        if (MegUtils.isDebug()) {
                            Log.e("ProxyEnvironment", "launchIntent: env different!!!!!");
                        }
                        return proced;
                    }
                    environment.application = application;
                    environment.applicationCreated = true;
                    cachedIntentList = cachedIntents.remove(packageName);
                }
            }
        }

        // When enterProxy queued the incoming intent it is part of the drained list, so only a
        // missing queue falls back to the single intent passed in.
        List<Intent> intentList = cachedIntentList;
        if (cachedIntentList == null) {
            intentList = new ArrayList<Intent>();
            intentList.add(intent);
        }

        for (Intent i : intentList) {
            String targetClassName = "";
            if (i.getComponent() != null) {
                targetClassName = i.getComponent().getClassName();
            }

            // The stub class name only triggers loading and has nothing to start.
            if (TextUtils.equals(targetClassName, "megapp_loadtarget_stub")) {
                continue;
            }
            // 未指定组件类名时使用插件的主类
            if (TextUtils.isEmpty(targetClassName)) {
                targetClassName = environment.getPluginConfig().getMainClassName();
            }

            // A class that can't be loaded falls back to MAActivity, so the intent is handled as
            // an activity.
            Class<?> targetClass;
            try {
                targetClass = environment.pluginClassLoader.loadClass(targetClassName);
            } catch (Exception e) {
                targetClass = MAActivity.class;
                if (MegUtils.isDebug()) {
                    Log.v("ProxyEnvironment", "ProxyEnvironment #launchIntent loadClass targetClass = MAActivity.class exception："+ e.getMessage());
                }
                LocalLogTracker.log("MegLocalLogTracker", "ProxyEnvironment launchIntent packageName:" + packageName + " targetClassName:" + targetClassName + " dexClassLoader.loadClass Exception:" + e.getMessage());    
            }

            // Dispatch by class type: service subclasses go through the service proxy remapping,
            // receivers get a broadcast, and everything else is started as an activity.
            if (MAIntentService.class.isAssignableFrom(targetClass) || MAService.class.isAssignableFrom(targetClass)) {
                environment.remapStartServiceIntentByName(i, targetClassName);
                context.startService(i);
            } else if (BroadcastReceiver.class.isAssignableFrom(targetClass)) {
                if (MegUtils.isCallPluginSpeedDebug()) {
                    long curr = System.currentTimeMillis();
                    Log.d("CallPluginSpeed", "launchIntent—>sent init over broadcast：" + (curr - MegUtils.sCallPluginSpeedTime));
                }
                // The broadcast copy has its component cleared and is limited to the host package,
                // with the plugin package added as an extra.
                Intent newIntent = new Intent(i);
                newIntent.setComponent(null);
                newIntent.putExtra("megapp_extra_target_pacakgename", packageName);
                newIntent.setPackage(context.getPackageName());
                context.sendBroadcast(newIntent);
            } else {
                // If prepareLaunch re-launched an existing activity nothing new is started;
                // otherwise ActivityProxy is the default class, and remapStartActivityIntent may
                // swap it for a class chosen by ActivityRemapper and add launch-mode flags.
                boolean extLaunch = prepareLaunch(context, packageName, i.getBooleanExtra("megapp_extra_target_third_intent", false));
                if (!extLaunch) {
                    Intent target = new Intent(i);
                    target.setClass(context, ActivityProxy.class);
                    if (!(context instanceof Activity)) {
                        target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    environment.remapStartActivityIntent(target, targetClassName);
                    context.startActivity(target);
                }
                proced = true;
            }
        }
        
        if (MegUtils.isCallPluginSpeedDebug()) {
            long curr = System.currentTimeMillis();
            Log.d("CallPluginSpeed", "load plugin over：" + (curr - MegUtils.sCallPluginSpeedTime));
            MegUtils.sPluginEnvInitTime = curr  - MegUtils.sCallPluginSpeedTime - MegUtils.sApsLogicTime;
        }
        return proced;
    }

    /**
     * True for any present key, including one mapped to an empty list.
     */
    public static boolean hasCachedIntents(Context context, String packageName) {
        if (packageName == null) {
            return false;
        }
        synchronized (lock) {
            return cachedIntents.containsKey(packageName);
        }
    }

    /**
     * Presence in the map only; the application object may not have been created yet.
     */
    public static boolean isLoaded(String packageName) {
        if (packageName == null) {
            return false;
        }
        return environments.containsKey(packageName);
    }

    /**
     * Union of queued and loaded package names; a package that is in both maps appears twice in
     * the result.
     */
    public static List<String> getPendingPackages() {
        List<String> packages = new ArrayList<String>();
        packages.addAll(cachedIntents.keySet());
        packages.addAll(environments.keySet());
        return packages;
    }

    /**
     * Creates the application object as launchIntent does but launches nothing. It returns true
     * when the application exists afterwards, including when it already existed. It returns false
     * for a missing environment, a failed class, or an environment replaced during onCreate.
     */
    public static boolean initApplication(Context context, String packageName) {
        ProxyEnvironment environment = environments.get(packageName);
        if (environment == null) {
            return false;
        }
        if (!environment.applicationCreated) {
            if (environment.application == null) {
                String name = environment.pluginConfig.getApplicationClassName();
                MAApplication application;
                if (name == null || "".equals(name) || Application.class.getName().equals(name)) {
                    application = new MAApplication();
                } else {
                    try {
                        application = (MAApplication) environment.pluginClassLoader.loadClass(name)
                                .asSubclass(MAApplication.class).newInstance();
                    } catch (Exception e) {
                        // Unlike launchIntent, a failed application class removes the environment
                        // without reloading it and without any broadcast.
                        synchronized (packageLocks.get(packageName)) {
                            synchronized (environments) {
                                environments.remove(packageName);
                            }
                        }
                        return false;
                    }
                }

                application.setApplicationProxy((Application) environment.appContext);
                application.setTargetPackageName(packageName);
                application.onCreate();
                synchronized (lock) {
                    if (environments.get(packageName) != environment) {
                        return false;
                    }
                    environment.application = application;
                    environment.applicationCreated = true;
                    // Queued intents are discarded here, not replayed.
                    cachedIntents.remove(packageName);
                }
            }
        }

        return true;
    }

    /**
     * Reads the environment and its flag under lock, the same lock under which launchIntent and
     * initApplication set the flag.
     */
    public static boolean isApplicationCreated(String packageName) {
        if (packageName == null) {
            return false;
        }

        synchronized (lock) {
            ProxyEnvironment environment = environments.get(packageName);
            if (environment == null || !environment.applicationCreated) {
                return false;
            }

            return true;
        }
    }

    public static ILoadingViewCreator getLoadingViewCreator(String packageName) {
        if (packageName == null) {
            return null;
        }
        return loadingViewCreators.get(packageName);
    }

    /**
     * Returns true when the package is already loaded or a valid environment was built, and false
     * when no installed APK exists or construction failed. Construction runs inside the package
     * lock, so concurrent callers for one package wait and then find it loaded. An invalid
     * environment is never stored, so the next call tries again.
     */
    public static boolean loadEnvironment(Context context, String packageName) {
        ensureLock(packageName);
        synchronized (packageLocks.get(packageName)) {
            if (!environments.containsKey(packageName)) {
                ProxyEnvironment env = null;
                File apkFile = ApkInstaller.getInstalledApkFile(context, packageName);
                if (apkFile != null) {
                    env = new ProxyEnvironment(context, apkFile);
                    // The constructor does not set packageName; it is assigned here before the
                    // environment is published.
                    env.packageName = packageName;
                    if (!env.valid) {
                        return false;
                    }

                    synchronized (environments) {
                        environments.put(packageName, env);
                    }
                    return true;
                }
            } else {
                return true;
            }
        }

        return false;
    }

    /**
     * Only builds the path under the megapp root; createDataRoot creates the directories.
     */
    public static File getPackageDir(Context context, String packageName) {
        return new File(ApkInstaller.getMegappRootPath(context), packageName);
    }

    /**
     * Inverse of intentsToJson. Null or empty input gives an empty list. An entry whose URI fails
     * to parse is skipped while the others are kept. A JSON error keeps whatever entries were
     * parsed before it.
     */
    public static List<Intent> parseIntents(String intentStr) {
        List<Intent> list = new ArrayList<Intent>();
        if (TextUtils.isEmpty(intentStr)) {
            return list;
        }

        try {
            JSONArray array = new JSONArray(intentStr);
            for (int i = 0; i < array.length(); i++) {
                String uri = array.getString(i);
                try {
                    Intent intent = Intent.parseUri(uri, 0);
                    list.add(intent);
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * The package must already have a lock from ensureLock; a name that was never loaded fails
     * with NullPointerException.
     */
    public static void removeEnvironment(String name) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        synchronized (packageLocks.get(name)) {
            synchronized (environments) {
                environments.remove(name);
            }
        }
    }

    /**
     * Pending means a queue exists, or an environment exists whose application was created. A
     * loaded environment without an application counts as not pending, so unloadTarget removes it
     * even without force.
     */
    private static boolean isPendingOrLoaded(String packageName) {
        if (packageName == null) {
            return false;
        }
        boolean result = false;
        result = cachedIntents.containsKey(packageName);
        if (!result) {
            if (environments.containsKey(packageName)) {
                ProxyEnvironment env = environments.get(packageName);
                result = env.applicationCreated;
            }
        }
        return result;
    }

    /**
     * The second check runs under lock, so two threads racing on the same new package end up
     * sharing one lock object.
     */
    private static void ensureLock(String packageName) {
        if (!packageLocks.containsKey(packageName)) {
            synchronized (lock) {
                if (!packageLocks.containsKey(packageName)) {
                    packageLocks.put(packageName, new Object());
                }
            }
        }
    }
    
    private Context appContext;
    private String packageName;
    /**
     * Set to false by any construction step that fails; loadEnvironment discards invalid
     * environments.
     */
    private boolean valid = true;
    private File apkFile;
    private PluginClassLoader pluginClassLoader;
    private Resources resources;
    /**
     * Either the parent of the host's files directory, shared with the host, or the plugin's own
     * directory under the megapp root.
     */
    private File dataRoot;
    /**
     * False when the plugin's meta-data sets megapp_cfg_data_without_prefix.
     */
    private boolean dataWithPrefix = true;
    private AssetManager assetManager;
    private Resources.Theme theme;
    /**
     * Head is the most recent activity, because pushActivity adds at the front.
     */
    private LinkedList<Activity> activityStack;
    private MAApplication application;
    /**
     * Set together with application under lock, and only after the application's onCreate has
     * returned.
     */
    private boolean applicationCreated = false;
    private String hostPackageName;
    private PluginConfig pluginConfig;

    /**
     * The order of steps matters: config is needed by the data root, class loader and theme; the
     * data root provides the class loader's output and lib paths; the class loader is needed to
     * instantiate providers. A failing step marks the environment invalid and returns early,
     * leaving later fields null.
     */
    private ProxyEnvironment(Context context, File aFile) {
        if (MegUtils.isCallPluginSpeedDebug()) {
            long curr = System.currentTimeMillis();
            Log.d("CallPluginSpeed", "ProxyEnvironment start：" + (curr - MegUtils.sCallPluginSpeedTime));
            MegUtils.sApsLogicTime = curr  - MegUtils.sCallPluginSpeedTime;
        }
        appContext = context.getApplicationContext();
        apkFile = aFile;
        activityStack = new LinkedList<Activity>();
        hostPackageName = context.getPackageName();
        if (!checkApkFile()) {
            return;
        }
        if (MegUtils.isCallPluginSpeedDebug()) {
            long curr = System.currentTimeMillis();
            Log.d("CallPluginSpeed", "ProxyEnvironment—>assertApkFile：" + (curr - MegUtils.sCallPluginSpeedTime));
        }

        if (!createTargetConfig()) {
            return;
        }
        if (MegUtils.isCallPluginSpeedDebug()) {
            long curr = System.currentTimeMillis();
            Log.d("CallPluginSpeed", "ProxyEnvironment—>createTargetMapping：" + (curr - MegUtils.sCallPluginSpeedTime));
        }

        createDataRoot();
        if (MegUtils.isCallPluginSpeedDebug()) {
            long curr = System.currentTimeMillis();
            Log.d("CallPluginSpeed", "ProxyEnvironment—>createDataRoot：" + (curr - MegUtils.sCallPluginSpeedTime));
        }

        if (!createClassLoader()) {
            return;
        }
        if (MegUtils.isCallPluginSpeedDebug()) {
            long curr = System.currentTimeMillis();
            Log.d("CallPluginSpeed", "ProxyEnvironment—>createClassLoader：" + (curr - MegUtils.sCallPluginSpeedTime));
        }

        if (!createTargetResource()) {
            return;
        }
        if (MegUtils.isCallPluginSpeedDebug()) {
            long curr = System.currentTimeMillis();
            Log.d("CallPluginSpeed", "ProxyEnvironment—>createTargetResource：" + (curr - MegUtils.sCallPluginSpeedTime));
        }

        addProviders();
        addPermissions();

        if (MegUtils.isCallPluginSpeedDebug()) {
            long curr = System.currentTimeMillis();
            Log.d("CallPluginSpeed", "ProxyEnvironment—>addPermissions：" + (curr - MegUtils.sCallPluginSpeedTime));
        }
        
        if (MegUtils.isCallPluginSpeedDebug()) {
            long curr = System.currentTimeMillis();
            Log.d("CallPluginSpeed", "ProxyEnvironment end：" + (curr - MegUtils.sCallPluginSpeedTime));
            MegUtils.sPluginEnvInitTime = curr  - MegUtils.sCallPluginSpeedTime - MegUtils.sApsLogicTime;
        }
    }

    /**
     * Depends on dataRoot, so it is valid only after createDataRoot.
     */
    private File getLibDir() {
        return new File(dataRoot, "lib");
    }

    /**
     * Accepts an existing regular file whose name ends in ".apk". In debug builds a mismatch
     * throws IllegalArgumentException out of the constructor instead of marking the environment
     * invalid.
     */
    private boolean checkApkFile() {
        boolean result = apkFile.isFile() && apkFile.getName().endsWith(".apk");
        if (!result) {
            if (MegUtils.isDebug()) {
                throw new IllegalArgumentException("Target file is not an apk.");
            } else {
                valid = false;
                return false;
            }
        }

        return true;
    }

    /**
     * The meta-data flag megapp_cfg_datainhost makes the plugin use the host's data directory, the
     * parent of its files directory; otherwise the plugin gets its own directory named after its
     * package. The chosen path is recorded in the config.
     */
    private void createDataRoot() {
        if (pluginConfig != null && pluginConfig.getMetaData() != null && pluginConfig.getMetaData().getBoolean("megapp_cfg_datainhost")) {
            dataRoot = new File(appContext.getFilesDir().getParent());
        } else {
            dataRoot = getPackageDir(appContext, pluginConfig.getPackageName());
        }
        dataRoot.mkdirs();
        pluginConfig.setDataDir(dataRoot.getAbsolutePath());
    }

    /**
     * Builds the plugin class loader from the APK, using dataRoot for output, the lib directory
     * for native libraries, and the config's loader options. When megapp_class_inject is set, the
     * APK is also injected into the host application's class loader together with the plugin's R
     * class name, and a failed injection marks the environment invalid.
     */
    private boolean createClassLoader() {
        // Only logs when this class and the application context class come from different class
        // loaders.
        if (super.getClass().getClassLoader() != appContext.getClass().getClassLoader()) {
            if (MegUtils.isDebug()) {
                Log.v("MegLocalLogTracker", "ProxyEnvironment appContextClassLoader:" + appContext.getClass().getClassLoader() + ",supperClassLoader:" + super.getClass().getClassLoader());
            }
            LocalLogTracker.log("MegLocalLogTracker", 
                    "ProxyEnvironment appContextClassLoader:" + appContext.getClass().getClassLoader() + ",supperClassLoader:" + super.getClass().getClassLoader());    
        }
        boolean useInject = pluginConfig.getMetaData() != null && pluginConfig.getMetaData().getBoolean("megapp_class_inject");
        pluginClassLoader = new PluginClassLoader(apkFile.getAbsolutePath(), dataRoot.getAbsolutePath(), getLibDir()
                .getAbsolutePath(), appContext, useInject, pluginConfig.getLoaderOptions());
        if (useInject) {
            ClassLoaderInjectHelper.InjectResult result = ClassLoaderInjectHelper.injectApk(appContext.getClass().getClassLoader(), apkFile, dataRoot, getLibDir(),
                    pluginConfig.getPackageName() + ".R");
            if (MegUtils.isDebug()) {
                Log.v("MegLocalLogTracker", "ProxyEnvironment inject result:" + result.message);                
            }
            if (!result.success) {
                LocalLogTracker.log("MegLocalLogTracker", "inject result:" + result.message);
                valid = false;
                return false;
            } 
        } 
        return true;
    }

    @SuppressLint("NewApi")
    private boolean createTargetResource() {
        try {
            AssetManager manager = AssetManager.class.newInstance();
            ReflectUtils.invokeMethod(manager, "addAssetPath", new Object[] { apkFile.getAbsolutePath() });
            assetManager = manager;
        } catch (Exception e) {
            e.printStackTrace();
            LocalLogTracker.log("MegLocalLogTracker", "ProxyEnvironment createTargetResource, Exception:" + Log.getStackTraceString(e));
            valid = false;
            return false;
        }
        // On Android 7.0 and later the WebView package APK is added as a shared library so that
        // its resources can be resolved through this AssetManager; if its path isn't found, the
        // step is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String apk = getWebViewApkPath();
            if (apk != null) {
                ReflectHelper.on(assetManager).call("addAssetPathAsSharedLibrary", new Object[]{apk});
            }
        }
        Resources hostResource = appContext.getResources();
        Configuration config = new Configuration();
        config.setTo(hostResource.getConfiguration());
        config.orientation = Configuration.ORIENTATION_UNDEFINED;

        resources = new ProxyResources(assetManager, hostResource.getDisplayMetrics(),
                config, hostResource);

        theme = resources.newTheme();
        theme.setTo(appContext.getTheme());
        theme.applyStyle(pluginConfig.getThemeResId(), true);
        return true;
    }

    /**
     * Reads the static sPackageInfo of WebViewFactory. If it is null, the method asks the update
     * service for the provider response and reads its packageInfo. It returns that package's APK
     * path, or null.
     */
    private String getWebViewApkPath() {
        PackageInfo packageInfo = (PackageInfo) ReflectHelper.onClass("android.webkit.WebViewFactory").get("sPackageInfo");
        if (packageInfo == null) {
            Object webViewProviderResponse = ReflectHelper.onClass("android.webkit.WebViewFactory").call("getUpdateService")
                    .call("waitForAndGetProvider").get();
            packageInfo = (PackageInfo) ReflectHelper.on(webViewProviderResponse).get("packageInfo");
        }
        if(packageInfo != null) {
            return packageInfo.applicationInfo.sourceDir;
        }
        return null;
    }

    /**
     * Parses the APK into a PluginConfig and derives dataWithPrefix from its meta-data; an
     * unparsable APK marks the environment invalid.
     */
    private boolean createTargetConfig() {
        pluginConfig = new PluginConfigLoader(appContext, apkFile);
        if (!pluginConfig.isValid()) {
            valid = false;
            return false;
        }

        dataWithPrefix = !(pluginConfig.getMetaData() != null && pluginConfig.getMetaData().getBoolean("megapp_cfg_data_without_prefix"));
        return true;
    }

    /**
     * Stamps the plugin package name on each provider's application info before installation.
     */
    private void addProviders() {
        List<ProviderInfo> providers = pluginConfig.getProviders();
        String packageName = pluginConfig.getPackageName();
        for (Iterator<ProviderInfo> iter = providers.iterator(); iter.hasNext();) {
            ProviderInfo info = iter.next();
            info.applicationInfo.packageName = packageName;
        }
        installProviders(providers);
    }

    @SuppressWarnings("unchecked")
    private void installProviders(List<ProviderInfo> plist) {
        for (ProviderInfo info : plist) {
            if (MegUtils.isDebug()) {
                Log.i("ProxyEnvironment", "Pub " + info.authority + ": " + info.name);
            }
            try {
                ReflectHelper reflectHelper = ReflectHelper.on(ActivityThread.currentActivityThread());
                Context cxt = (Context) reflectHelper.call("getApplication").get();
                if (cxt == null) {
                    Log.w("ProxyEnvironment", "Unable to get context for package " + packageName
                            + " while loading content provider " + info.name);
                    // Thrown only to reach the catch below and skip this provider.
                    throw new NullPointerException();
                }
                ContentProvider cp = null;

                cp = (ContentProvider) pluginClassLoader.loadClass(info.name).newInstance();

                IContentProvider icp = (IContentProvider) ReflectHelper.on(cp).call("getIContentProvider").get();
                if (icp == null) {
                    Log.e("ProxyEnvironment", "Failed to instantiate class " + info.name + " from sourceDir "
                            + info.applicationInfo.sourceDir);
                    throw new NullPointerException();
                }

                if (MegUtils.isDebug()) {
                    Log.v("ProxyEnvironment", "Instantiating local provider " + info.name);
                }
                cp.attachInfo(cxt, info);
                synchronized (reflectHelper.get("mProviderMap")) {
                    if (MegUtils.isDebug()) {
                        Log.v("ProxyEnvironment", "Checking to add " + icp + " / " + info.name);
                    }
                    IBinder jBinder = icp.asBinder();
                    ComponentName cn = new ComponentName(info.packageName, info.name);
                    Map<ComponentName, Object> providers = (Map<ComponentName, Object>) reflectHelper
                            .get("mLocalProvidersByName");
                    Object cph = null;
                    // Android 8.0 and later use the top-level ContentProviderHolder class; earlier
                    // versions use the nested IActivityManager class. Both holders get the
                    // provider binder and noReleaseNeeded set.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        ReflectHelper holderRef = ReflectHelper.onClass("android.app.ContentProviderHolder").create(new Object[] { info });
                        holderRef.set("provider", icp);
                        holderRef.set("noReleaseNeeded", true);
                        cph = reflectHelper.call("installProviderAuthoritiesLocked", new Object[] { icp, cp, holderRef.get() }).get();
                    } else {
                        ReflectHelper c = ReflectHelper.onClass("android.app.IActivityManager$ContentProviderHolder")
                                .create(new Object[] { info });
                        c.set("noReleaseNeeded", true);
                        c.set("provider", icp);
                        cph = reflectHelper.call("installProviderAuthoritiesLocked",
                                new Object[] { icp, cp, c.get() }).get();
                    }

                    // The holder is also recorded by binder and by component name, next to the
                    // authority registration done just above.
                    Map<IBinder, Object> providerMap = (Map<IBinder, Object>) reflectHelper.get("mLocalProviders");
                    providerMap.put(jBinder, cph);
                    providers.put(cn, cph);
                }
            } catch (NullPointerException e) {
                if (MegUtils.isDebug()) {
                    e.printStackTrace();
                }
            } catch (ClassNotFoundException e) {
                if (MegUtils.isDebug()) {
                    e.printStackTrace();
                }
            } catch (IllegalAccessException e) {
                if (MegUtils.isDebug()) {
                    e.printStackTrace();
                }
            } catch (InstantiationException e) {
                if (MegUtils.isDebug()) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                if (MegUtils.isDebug()) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void addPermissions() {
    }

    /**
     * The target class falls back to MAActivity when it can't be loaded. The activity must be
     * declared in the plugin config, because its ActivityInfo is dereferenced for the theme.
     * ActivityRemapper chooses the proxy class from class, theme and the ext flag.
     */
    public Class<?> getRemapedActivityClass(String packageName, String targetActivity) {
        Class<?> proxyClass = null;

        Class<?> targetClass;
        try {
            targetClass = pluginClassLoader.loadClass(targetActivity);
        } catch (Exception e) {
            targetClass = MAActivity.class;
            LocalLogTracker.log("MegLocalLogTracker", "ProxyEnvironment PrxoyEnviroment getRemapedActivityClass packageName: " + packageName + ",targetActivity:" + targetActivity + " Exception:" + Log.getStackTraceString(e));
        }
        ActivityInfo info = pluginConfig.getActivityInfo(targetActivity);
        int theme = info.theme;
        boolean isUseExt = Util.isUseExt(appContext, packageName);
        proxyClass = ActivityRemapper.getInstance().getProxyActivityClass(targetClass, theme, isUseExt);

        return proxyClass;
    }

    /**
     * The head is the top activity for launchLauncherActivity and for singleTop checks in
     * dealLaunchMode.
     */
    public void pushActivity(Activity activity) {
        activityStack.addFirst(activity);
    }

    /**
     * An intent without a component is left unchanged.
     */
    public void remapStartServiceIntent(Intent intent) {
        if (intent.getComponent() == null) {
            return;
        }
        String targetClassName = intent.getComponent().getClassName();
        remapStartServiceIntentByName(intent, targetClassName);
    }

    /**
     * An activity not declared in the plugin config leaves the intent unchanged. Otherwise the
     * plugin class loader is set for the extras, and the target and package extras are written
     * before dealLaunchMode, which reads the target extra. The class is then swapped for the
     * remapped proxy.
     */
    public void remapStartActivityIntent(Intent aIntent, String targetActivity) {
        if (MegUtils.isDebug()) {
            Log.e("ProxyEnvironment", "remapStartActivityIntent intent: " + aIntent.toURI());
            Log.e("ProxyEnvironment", "remapStartActivityIntent targetActivity: " + targetActivity);
        }
        ActivityInfo info = pluginConfig.getActivityInfo(targetActivity);
        if (info == null) {
            return;
        }
        aIntent.setExtrasClassLoader(pluginClassLoader);

        aIntent.putExtra("megapp_extra_target_activity", targetActivity);
        aIntent.putExtra("megapp_extra_target_pacakgename", pluginConfig.getPackageName());

        /* 被替换的类名字 */
        Class<?> proxyClass = getRemapedActivityClass(pluginConfig.getPackageName(), targetActivity);
        if (proxyClass != null) {
            aIntent.setClass(appContext, proxyClass);
        }
        dealLaunchMode(aIntent);
    }

    public boolean isDataWithPrefix() {
        return dataWithPrefix;
    }

    /**
     * Looks the name up in the host's resources under the host package, not in the plugin's; it
     * returns 0 when the name is not found or there is no context.
     */
    public int getResourceId(String rName, String defType) {
        if (appContext != null) {
            return appContext.getResources().getIdentifier(rName, defType, appContext.getPackageName());
        }
        return 0;
    }

    public String getApkPath() {
        return apkFile.getAbsolutePath();
    }

    /**
     * An intent without a component is left unchanged.
     */
    public void remapStartActivityIntentByComponent(Intent aIntent) {
        if (aIntent.getComponent() != null) {
            String targetActivity = aIntent.getComponent().getClassName();
            remapStartActivityIntent(aIntent, targetActivity);
        }

    }

    /**
     * A service not declared in the plugin config leaves the intent unchanged. A class that can't
     * be loaded falls back to MAService, and a failure of ServiceRemapper falls back to
     * ServiceProxy, so a declared service always ends up aimed at a proxy class.
     */
    public void remapStartServiceIntentByName(Intent intent, String className) {
        if (pluginConfig.getServiceInfo(className) == null) {
            return;
        }
        intent.putExtra("megapp_extra_target_service", className);
        intent.putExtra("megapp_extra_target_pacakgename", pluginConfig.getPackageName());
        
        Class<?> targetClass;
        try{
            targetClass = pluginClassLoader.loadClass(className);
        }catch(Exception e){
            targetClass = MAService.class;
            LocalLogTracker.log("MegLocalLogTracker", "ProxyEnvironment PrxoyEnviroment remapStartServiceIntent targetService:" + className + " Exception:" + Log.getStackTraceString(e));
        }
        Class<?> proxyClass;
        try {
            proxyClass= ServiceRemapper.getInstance().getAvailableService(targetClass, Util.isUseExt(appContext, pluginConfig.getPackageName()));
        } catch (Exception e) {
            e.printStackTrace();
            LocalLogTracker.log("MegLocalLogTracker", "ProxyEnvironment PrxoyEnviroment remapStartServiceIntent getAvailableService:" + className + " Exception:" + e.getMessage());
            proxyClass = ServiceProxy.class;
        }
        intent.setClass(appContext, proxyClass);
    }

    /**
     * Once the stack is empty the package leaves loadingStack, so prepareLaunch treats its next
     * launch as fresh. That removal happens even when the activity was not in the stack.
     */
    public boolean popActivity(Activity activity) {
        boolean result = false;
        if (!activityStack.isEmpty()) {
            result = activityStack.remove(activity);
        }
        if (activityStack.isEmpty()) {
            loadingStack.remove(packageName);
        }
        return result;
    }

    /**
     * Applies the target activity's manifest launch mode by adding intent flags and, for
     * singleTask, by finishing activities from activityStack. The target must be declared in the
     * config, since its ActivityInfo is dereferenced.
     */
    public void dealLaunchMode(Intent aIntent) {

        if (MegUtils.isDebug()) {
            Log.e("ProxyEnvironment", "dealLaunchMode: " + aIntent.toURI());
        }
        String target = aIntent.getStringExtra("megapp_extra_target_activity");
        if (target != null) {
            ActivityInfo info = pluginConfig.getActivityInfo(target);

            // SINGLE_TOP is added only when the top ProxyActivity's plugin activity has exactly
            // the target class name.
            if (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP) {
                if (MegUtils.isDebug()) {
                    Log.e("ProxyEnvironment", "dealLaunchMode: singleTop");
                }
                Activity topActivity = null;
                if (!activityStack.isEmpty()) {
                    topActivity = activityStack.getFirst();
                }

                if (topActivity instanceof ProxyActivity) {
                    MAActivity maActivity = ((ProxyActivity) topActivity).getTarget();
                    if (maActivity != null) {
                        String className = maActivity.getClass().getName();
                        if (TextUtils.equals(target, className)) { // 为栈头的Activity
                            aIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            return;
                        }
                    }
                }
            } else if (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
                if (MegUtils.isDebug()) {
                    Log.e("ProxyEnvironment", "dealLaunchMode: singleTask");
                }
                Activity foundActivity = null;
                // Searches from the head, so the most recent instance of the target class is
                // matched.
                for (Iterator<Activity> iter = activityStack.iterator(); iter.hasNext();) {
                    Activity act = iter.next();
                    if (act instanceof ProxyActivity) {
                        ProxyActivity proxyActivity = (ProxyActivity) act;
                        MAActivity maActivity = proxyActivity.getTarget();
                        if (maActivity != null) {
                            String className = maActivity.getClass().getName();
                            if (TextUtils.equals(target, className)) { // 栈中已有的目标Activity
                                foundActivity = act;
                                break;
                            }
                        }
                    }
                }

                // Every activity above the match is removed and finished, then the match receives
                // NEW_TASK, SINGLE_TOP and CLEAR_TOP. Example: stack [C, B, A] with target B
                // finishes C only. A match that is already finishing changes nothing.
                if (foundActivity != null && !foundActivity.isFinishing()) {
                    for (Iterator<Activity> iter = activityStack.iterator(); iter.hasNext();) {
                        Activity act = iter.next();
                        if (act == foundActivity) {
                            aIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            aIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            aIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            break;
                        } else {
                            iter.remove(); // 直接从栈里移除
                            act.finish(); // 并结束它
                        }
                    }
                }
            } else if (info.launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE) {
                if (MegUtils.isDebug()) {
                    Log.e("ProxyEnvironment", "dealLaunchMode: singleInstance");
                }
                // singleInstance always gets a new task, with MULTIPLE_TASK allowing more than
                // one.
                aIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                aIntent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            }
        }
    }

    public PluginClassLoader getPluginClassLoader() {
        return pluginClassLoader;
    }

    /**
     * Intents without a component are left unchanged; otherwise the receiver class and the package
     * are stored as extras and the intent is pointed at one of the two receiver proxies, chosen by
     * the ext flag.
     */
    public void remapReceiverIntent(Intent intent) {
        if (intent.getComponent() != null) {
            intent.putExtra("megapp_extra_target_receiver", intent.getComponent().getClassName());
            intent.putExtra("megapp_extra_target_pacakgename", pluginConfig.getPackageName());

            boolean isUseExt = Util.isUseExt(appContext, intent);
            if (isUseExt) {
                intent.setClass(appContext, BroadcastReceiverProxyExt.class);
            } else {
                intent.setClass(appContext, BroadcastReceiverProxy.class);
            }
        }
    }

    public Resources getResources() {
        return resources;
    }

    public int getResourceIdByName(String id) {
        return pluginConfig.getIdentifier(id);
    }

    public Resources.Theme getTheme() {
        return theme;
    }

    /**
     * The activity must be declared in the plugin config, since its ActivityInfo is dereferenced.
     */
    public int getScreenOrientation(String activity) {
        ActivityInfo actInfo = pluginConfig.getActivityInfo(activity);
        return actInfo.screenOrientation;
    }

    public PluginConfig getPluginConfig() {
        return pluginConfig;
    }

    /**
     * Acts only when a class loader exists and the plugin's meta-data sets megapp_class_inject.
     */
    public void injectClassLoaderToHost() {
        if (pluginClassLoader != null && pluginConfig.getMetaData() != null
                && pluginConfig.getMetaData().getBoolean("megapp_class_inject")) {
            ClassLoaderInjectHelper.injectLoaders(appContext.getClassLoader(), pluginClassLoader);
        }
    }

    public MAApplication getApplication() {
        return application;
    }

    /**
     * poll takes from the head, so activities are finished newest first, and the stack is empty
     * afterwards.
     */
    public void finishAllActivities() {
        while (!activityStack.isEmpty()) {
            Activity act = activityStack.poll();
            act.finish();
        }
        activityStack.clear();
    }
}
