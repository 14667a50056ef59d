package com.baidu.searchbox.aps.center.callback;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.baidu.searchbox.aps.base.PluginManager;
import com.baidu.searchbox.aps.base.utils.BaseConfiger;
import com.baidu.searchbox.aps.center.callback.impl.DefaultPresetCallback;
import com.baidu.searchbox.aps.center.callback.impl.DefaultActivatorCallback;
import com.baidu.searchbox.aps.center.callback.impl.DefaultUICallback;

/**
 * Process-wide singleton that supplies three host callbacks, each resolved the first time it is
 * requested. Each getter reads a class name from the application meta-data returned by
 * PluginManager.getApplicationInfoWithMetaData() and creates it by reflection through its
 * no-argument constructor. If the key is absent or empty, or the class can't be loaded or created,
 * it uses a built-in default instead. The chosen instance is cached in a field and returned on
 * every later call, so meta-data changes after the first call have no effect. Each getter locks on
 * the controller, so concurrent first calls create only one instance per callback.
 */
public class CenterCallbackController {

    private static CenterCallbackController sInstance = null;

    /**
     * Keeps the application context rather than the caller's context, so the singleton does not
     * hold on to an Activity.
     */
    private Context mAppContext;

    /**
     * Null until the first getActivatorCallback call; after that it is never null.
     */
    private TargetActivatorCallback mActivatorCallback;

    private PresetCallback mPresetCallback;

    private UICallback mUICallback;

    private CenterCallbackController(Context context) {
        mAppContext = context.getApplicationContext();
    }

    /**
     * The context is used only on the first call that creates the instance; contexts passed later
     * are ignored.
     */
    public static CenterCallbackController getInstance(Context context) {
        if (sInstance == null) {
            synchronized (CenterCallbackController.class) {
                if (sInstance == null) {
                    sInstance = new CenterCallbackController(context);
                }
            }
        }
        return sInstance;
    }

    public TargetActivatorCallback getActivatorCallback() {
        synchronized (this) {
            if (mActivatorCallback == null) {
                try {
                    ApplicationInfo ai = PluginManager.getApplicationInfoWithMetaData();
                    if (ai != null && ai.metaData != null) {
                        // Meta-data key naming the host's activator callback class.
                        String clsString = ai.metaData.getString("aps.plugin.callback.activator");
                        if (!TextUtils.isEmpty(clsString)) {
                            Class<?> cls = Class.forName(clsString);
                            if (cls != null) {
                                // A class that isn't a TargetActivatorCallback throws
                                // ClassCastException, which none of the catch clauses below
                                // handle.
                                mActivatorCallback = (TargetActivatorCallback) cls.newInstance();
                            }
                        }
                    }
                } catch (ClassNotFoundException e) {
                    if (BaseConfiger.isDebug()) {
                        e.printStackTrace();
                    }
                } catch (InstantiationException e) {
                    if (BaseConfiger.isDebug()) {
                        e.printStackTrace();
                    }
                } catch (IllegalAccessException e) {
                    if (BaseConfiger.isDebug()) {
                        e.printStackTrace();
                    }
                }
            }

            // One fallback covers a missing key, an empty value and every caught reflection
            // failure.
            if (mActivatorCallback == null) {
                mActivatorCallback = new DefaultActivatorCallback();
            }
        }

        return mActivatorCallback;
    }

    public PresetCallback getPresetCallback() {
        synchronized (this) {
            if (mPresetCallback == null) {
                try {
                    ApplicationInfo ai = PluginManager.getApplicationInfoWithMetaData();
                    if (ai != null && ai.metaData != null) {
                        // Same lookup as the activator, keyed by the constant PresetCallback
                        // exposes for hosts.
                        String clsString = ai.metaData.getString(PresetCallback.META_DATA_NAME);
                        if (!TextUtils.isEmpty(clsString)) {
                            Class<?> cls = Class.forName(clsString);
                            if (cls != null) {
                                mPresetCallback = (PresetCallback) cls.newInstance();
                            }
                        }
                    }
                } catch (ClassNotFoundException e) {
                    if (BaseConfiger.isDebug()) {
                        e.printStackTrace();
                    }
                } catch (InstantiationException e) {
                    if (BaseConfiger.isDebug()) {
                        e.printStackTrace();
                    }
                } catch (IllegalAccessException e) {
                    if (BaseConfiger.isDebug()) {
                        e.printStackTrace();
                    }
                }
            }

            if (mPresetCallback == null) {
                mPresetCallback = new DefaultPresetCallback();
            }
        }

        return mPresetCallback;
    }

    public UICallback getUICallback() {
        synchronized (this) {
            if (mUICallback == null) {
                try {
                    ApplicationInfo ai = PluginManager.getApplicationInfoWithMetaData();
                    if (ai != null && ai.metaData != null) {
                        // Meta-data key naming the host's UI callback class.
                        String clsString = ai.metaData.getString("aps.plugin.callback.ui");
                        if (!TextUtils.isEmpty(clsString)) {
                            Class<?> cls = Class.forName(clsString);
                            if (cls != null) {
                                mUICallback = (UICallback) cls.newInstance();
                            }
                        }
                    }
                } catch (ClassNotFoundException e) {
                    if (BaseConfiger.isDebug()) {
                        e.printStackTrace();
                    }
                } catch (InstantiationException e) {
                    if (BaseConfiger.isDebug()) {
                        e.printStackTrace();
                    }
                } catch (IllegalAccessException e) {
                    if (BaseConfiger.isDebug()) {
                        e.printStackTrace();
                    }
                }
            }

            // Without a usable host class, the default UI callback is cached and returned from
            // then on.
            if (mUICallback == null) {
                mUICallback = new DefaultUICallback();
            }
        }

        return mUICallback;
    }
}
