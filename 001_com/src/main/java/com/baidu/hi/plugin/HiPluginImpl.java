/*
 * Routes feature requests from the app to separately packaged plugins through
 * HiPluginAPIManager.invokePlugin, passing a plugin package name, a method name and a string
 * parameter, with results going back through the caller's callback and optional listener. Most
 * entry points use a fixed package constant; documentViewer takes the package from the caller, and
 * commonPlugin takes package, method and parameter from an ApsPluginEntity. The armoney plugin,
 * and the voice input plugin when the method is "startVoice", first ask for runtime permissions
 * through PermissionRequest and invoke the plugin only inside the granted callback. The class
 * holds no state beyond its lazily created singleton.
 */
package com.baidu.hi.plugin;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import com.baidu.hi.BaseBridgeActivity;
import com.baidu.hi.entity.json.ApsPluginEntity;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.permission.PermissionCallback;
import com.baidu.hi.utils.permission.PermissionRequest;
import com.baidu.hi.webapp.utils.PluginResultCallback;
import com.baidu.searchbox.plugin.api.InvokeCallback;
import com.baidu.searchbox.plugin.api.InvokeListener;

import java.util.List;

/**
 * 调插件接口
 */
public class HiPluginImpl {

    private static final String TAG = "HiPluginImpl";

    /**
     * Volatile is needed for the double-checked locking in getInstance, so another thread never
     * sees a reference to a partly constructed instance.
     */
    private static volatile HiPluginImpl mInstance = null;

    public static final String FACE_PACKAGE_NAME = "com.baidu.hi.face";
    private static final String PHONE_NUMBER_PACKAGE_NAME = "com.baidu.hi.phonenumber";
    public static final String ARMONEY_PACKAGE_NAME = "com.baidu.hi.qr";
    public static final String OFFICE_PACKAGE_NAME = "com.baidu.hi.office";
    public static final String PDF_PACKAGE_NAME = "com.baidu.hi.pdfviewer";
    public static final String TXT_READER_PACKAGE_NAME = "com.baidu.hi.txtreader";
    public static final String LARGE_PIC_PREVIEWER_PACKAGE_NAME = "com.baidu.hi.largeimageviewer";
    public static final String VOICE_INPUT_PACKAGE_NAME = "com.baidu.hi.voiceinputplugin";
    private static final String TTS_PACKAGE_NAME = "com.baidu.hi.ttsplugin";
    private static final String BEEP_PACKAGE_NAME = "com.baidu.hi.beepplugin";
    public static final String PROXY_PACKAGE_NAME = "com.baidu.hi.proxyplugin";


    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both passed the outer check from each creating an
     * instance.
     */
    public static HiPluginImpl getInstance() {
        if (mInstance == null) {
            synchronized (HiPluginImpl.class) {
                if (mInstance == null) {
                    mInstance = new HiPluginImpl();

                }
            }
        }
        return mInstance;
    }


    /**
     * 人脸识别
     *
     * @param callback
     */
    public void detectFace(Context context, String param, InvokeCallback callback) {
        LogUtil.d(TAG, "APS_DEV::faceDetect");
        // The context is passed on without a null check, unlike matchPhoneNumber.
        HiPluginAPIManager.getInstance().invokePlugin(context, FACE_PACKAGE_NAME, "detectFace", "",
                param, null, callback, null, 0, null);
    }

    /**
     * 电话抓取
     *
     * @param callback
     */
    public void matchPhoneNumber(Context context, String param, InvokeCallback callback) {
        LogUtil.d(TAG, "APS_DEV::matchPhoneNumber");
        // With a null context the method returns at once, so the plugin is not invoked and the
        // callback is never called.
        if (context == null) {
            return;
        }
        HiPluginAPIManager.getInstance().invokePlugin(context, PHONE_NUMBER_PACKAGE_NAME, "matchPhoneNumber", "",
                param, null, callback, null, 0, null);
    }

    /**
     * 阿姆
     */
    public void armoneyPlugin(final Context context, final String methodName, final String param, final InvokeCallback callback,
                              final InvokeListener listener) {
        // The permission request needs an Activity to host it, so a plain Context, such as the
        // application context, falls back to the top activity known to BaseBridgeActivity.
        Activity activity;
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else {
            activity = BaseBridgeActivity.getTopActivity();
        }
        // The plugin call lives only in onPermissionGranted, so it runs after the user or the
        // system grants the armoney permissions, never right away.
        PermissionRequest.with(activity)
                .requestArmoneyPermissions().setCallback(new PermissionCallback() {
            @Override
            public void onPermissionGranted(int requestCode, @NonNull List<String> grantedPermissions,
                                            @NonNull Object[] ext) {
                InvokeListener[] listeners = null;
                if (listener != null) {
                    // invokePlugin takes an array of listeners, so the single optional listener is
                    // wrapped in a one-element array; with no listener, null is passed.
                    listeners = new InvokeListener[]{listener};
                }
                HiPluginAPIManager.getInstance().invokePlugin(context, ARMONEY_PACKAGE_NAME, methodName, "",
                        param, null, callback, listener == null ? null : listeners, 0, null);

            }

            // On denial nothing is done: the plugin is not invoked and neither the callback nor
            // the listener hears about it.
            @Override
            public void onPermissionDenied(int requestCode, @NonNull List<String> deniedPermissions,
                                           @NonNull Object[] ext, boolean[] retry) {

            }
        })
                .setEnabled(true)
                .request();

    }

    /**
     * 文档阅读
     *
     * @param callback
     */
    public void documentViewer(Context context, String packageName, String param, InvokeCallback callback) {
        // The full parameter string is written to the debug log.
        LogUtil.d(TAG, "APS_DEV::documentViewer packageName: " + packageName + " param: " + param);
        // The method name is always "startPlugin", so any package passed here must answer to that
        // method; the package choice, for example one of the office, PDF or text reader constants,
        // is left to the caller.
        HiPluginAPIManager.getInstance().invokePlugin(context, packageName, "startPlugin",
                "", param, null, callback, null, 0, null);
    }

    /**
     * 开启tts朗读插件
     *
     * @param context
     * @param param
     * @param callback
     */
    public void startTTsPlugin(Context context, String methodName, String param, InvokeCallback callback) {
        // No permission step here: the caller's method name and parameter go straight to the TTS
        // plugin package.
        HiPluginAPIManager.getInstance().invokePlugin(context, TTS_PACKAGE_NAME, methodName, "", param, null, callback, null, 0, null);
    }

    /**
     * 开启语音录入插件
     *
     * @param context
     * @param methodName
     * @param param
     * @param callback
     */
    public void voiceInputPlugin(final Context context, final String methodName,
                                 final String param, final InvokeCallback callback) {
        // Only "startVoice" needs the voice input permissions; every other method name is invoked
        // at once. Because equals is called on methodName, a null method name throws
        // NullPointerException.
        if (!methodName.equals("startVoice")) {
            HiPluginAPIManager.getInstance().invokePlugin(context, VOICE_INPUT_PACKAGE_NAME, methodName,
                    "", param, null, callback, null, 0, null);
            return;
        }

        // The same Activity fallback as in armoneyPlugin gives the permission request a host.
        Activity activity;
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else {
            activity = BaseBridgeActivity.getTopActivity();
        }
        PermissionRequest.with(activity)
                .requestVoiceInputPermissions().setCallback(new PermissionCallback() {
            @Override
            public void onPermissionGranted(int requestCode, @NonNull List<String> grantedPermissions,
                                            @NonNull Object[] ext) {
                // The call repeats the direct path above, now run only after the voice input
                // permissions are granted.
                HiPluginAPIManager.getInstance().invokePlugin(context, VOICE_INPUT_PACKAGE_NAME, methodName,
                        "", param, null, callback, null, 0, null);
            }

            // A denied request ends here without invoking the plugin or calling the callback.
            @Override
            public void onPermissionDenied(int requestCode, @NonNull List<String> deniedPermissions,
                                           @NonNull Object[] ext, boolean[] retry) {
                // 权限被拒绝回调


            }
        }).setEnabled(true)
                .request();
    }

    /**
     * 播放音效
     *
     * @param context
     * @param methodName
     * @param param
     * @param callback
     */
    public void beepPlugin(final Context context, final String methodName, final String param,
                           final InvokeCallback callback, final InvokeListener listener) {
        InvokeListener[] listeners = null;
        if (listener != null) {
            listeners = new InvokeListener[]{listener};
        }
        // The beep plugin is invoked directly with no permission step; the listener, if any,
        // travels as a one-element array.
        HiPluginAPIManager.getInstance().invokePlugin(context, BEEP_PACKAGE_NAME, methodName, "",
                param, null, callback, listener == null ? null : listeners, 0, null);
    }

    /**
     * 代理插件
     *
     * @param context
     * @param methodName
     * @param param
     * @param callback
     * @param listener
     */
    public void proxyPlugin(final Context context, final String methodName, final String param,
                            final InvokeCallback callback, final InvokeListener listener) {
        InvokeListener[] listeners = null;
        if (listener != null) {
            listeners = new InvokeListener[]{listener};
        }
        // The proxy plugin call has the same shape as beepPlugin, differing only in the package
        // name.
        HiPluginAPIManager.getInstance().invokePlugin(context, PROXY_PACKAGE_NAME, methodName, "",
                param, null, callback, listener == null ? null : listeners, 0, null);
    }

    /**
     * pluginEntity must be non-null, since its getters supply package, method and parameter.
     */
    public void commonPlugin(Context context, ApsPluginEntity pluginEntity, PluginResultCallback callback) {
        // The caller's PluginResultCallback is not passed on directly: it is wrapped in an
        // ApsPluginCallback that also receives the context and the entity, and that wrapper is
        // what invokePlugin calls back.
        HiPluginAPIManager.getInstance().invokePlugin(context, pluginEntity.getPackageName(), pluginEntity.getMethodName(), "", pluginEntity.getPluginParam(), null, new ApsPluginCallback(context, pluginEntity, callback)
                , null, 0, null);
    }


}
