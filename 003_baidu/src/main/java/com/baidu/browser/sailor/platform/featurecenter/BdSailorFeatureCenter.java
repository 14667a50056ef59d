/*
 * Keeps the registry of browser features. initFeature builds and registers a fixed set of native
 * features once, and only records JS feature names against class names. Registered features live
 * both in a name-keyed map for lookup and in a list for iteration. JS features are created by
 * reflection on their first lookup in getJsFeatureByName and then cached in the map only. Both
 * getters read the same map but filter by type.
 */
package com.baidu.browser.sailor.platform.featurecenter;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.browser.core.INoProGuard;
import com.baidu.browser.sailor.feature.appswitch.AppSwitchFeature;
import com.baidu.browser.sailor.feature.jsapi.ImageModeJsApi;
import com.baidu.browser.sailor.feature.jsapi.InputJsApi;
import com.baidu.browser.sailor.feature.jsapi.JsUtilsFeature;
import com.baidu.browser.sailor.feature.jsapi.LocationJsApi;
import com.baidu.browser.sailor.feature.jsapi.LoginJsApi;
import com.baidu.browser.sailor.feature.jsapi.NetworkJsApi;
import com.baidu.browser.sailor.feature.jsapi.PreloadJsApi;
import com.baidu.browser.sailor.feature.jsapi.ThemeModeJsApi;
import com.baidu.browser.sailor.feature.jsapi.VideoJsApi;
import com.baidu.browser.sailor.feature.ssl.SslFeature;
import com.baidu.browser.sailor.feature.upload.BdUploadFeature;
import com.baidu.browser.sailor.feature.webkitlistener.WebkitListenerFeature;
import com.baidu.browser.sailor.platform.BdSailorPlatform;
import com.baidu.browser.sailor.platform.jsruntime.JsBridge2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 管理所有的Feature,包括Ext类型的Feature及JsFeature.
 */
public class BdSailorFeatureCenter implements INoProGuard {
    /**
     * Key: feature name Value: feature instance
     */
    private HashMap<String, BdSailorBaseFeature> mSailorFeatureMap;
    /**
     * 已注册的Feature列表.
     */
    private List<Feature> mSailorFeatureList;
    /**
     * JsFeature的名称与类名.
     */
    private HashMap<String, String> mJsFeatureClassMap;
    /**
     * 是否已经初始化Feature.
     */
    private boolean mHasInit;

    public BdSailorFeatureCenter() {
        mSailorFeatureMap = new HashMap<String, BdSailorBaseFeature>(18);
        mSailorFeatureList = new ArrayList<Feature>(18);
        mJsFeatureClassMap = new LinkedHashMap<String, String>(18);
    }

    /**
     * 注册Feature并调用其onInit,传入null时忽略.
     */
    private void registerFeature(Feature feature) {
        // If onInit throws, the feature is neither mapped nor listed.
        if (feature != null) {
            feature.onInit();
            // The map is keyed by getName, so a second feature with the same name replaces the
            // first in the map while both stay in the list.
            mSailorFeatureMap.put(feature.getName(), feature);
            mSailorFeatureList.add(feature);
        }
    }

    /**
     * Only records name to class name pairs; getJsFeatureByName builds the objects later.
     */
    private void registerJsFeatures() {
        addJsFeatureByClassName("bd_network",
                NetworkJsApi.class.getName());
        addJsFeatureByClassName("bd_location",
                LocationJsApi.class.getName());
        addJsFeatureByClassName("bd_daymode",
                ThemeModeJsApi.class.getName());
        addJsFeatureByClassName("bd_account",
                LoginJsApi.class.getName());
        addJsFeatureByClassName("bd_imagemode",
                ImageModeJsApi.class.getName());
        addJsFeatureByClassName("_bdbrowser_video",
                VideoJsApi.class.getName());
        addJsFeatureByClassName("bd_utils",
                JsUtilsFeature.class.getName());
        addJsFeatureByClassName("_bdbrowser_preload",
                PreloadJsApi.class.getName());

        addJsFeatureByClassName("bd_common_widget",
                InputJsApi.class.getName());
    }

    /**
     * 根据JsInterface的name值获取到JsInterface的instance.
     */
    public JsBridge2 getJsFeatureByName(String name) {
        // A cached object comes first, so a second lookup of bd_network returns the object the
        // first lookup made instead of building another.
        Object obj = mSailorFeatureMap.get(name);
        if (obj == null) {
            // An unknown name gives an empty class name and ends in null. A class that cannot be
            // loaded or created also gives null, and the next call tries again.
            String clsName = mJsFeatureClassMap.get(name);
            if (!TextUtils.isEmpty(clsName)) {
                obj = initializeJsObject(clsName);
                if (obj != null) {
                    // A new JS object is cached in the map but not added to the feature list, so
                    // getAllFeatures does not return it; it is enabled as soon as it is cached.
                    mSailorFeatureMap.put(name, (BdSailorBaseFeature) obj);
                    ((BdSailorBaseFeature) obj).enable();
                }

            }
        }
        // Whatever the map holds is returned only if it implements JsBridge2, so a native feature
        // under the same name gives null.
        if (obj != null && obj instanceof JsBridge2) {
            return (JsBridge2) obj;
        }
        return null;
    }

    /**
     * 获取Feature.
     */
    public Feature getFeatureByName(String name) {
        Object obj = mSailorFeatureMap.get(name);
        Feature feature = null;
        // Objects that extend BdSailorBaseFeature but not Feature give null here.
        if (obj instanceof Feature) {
            feature = (Feature) obj;
        }
        return feature;
    }

    /**
     * 根据ClassName初始化对应的Object,失败则返回null.
     */
    private BdSailorBaseFeature initializeJsObject(String className) {
        BdSailorBaseFeature o = null;
        if (!TextUtils.isEmpty(className)) {
            try {
                Class<?> cls = Class.forName(className);
                // Needs an accessible no-argument constructor; each of the three caught failures
                // is printed and leaves null.
                o = (BdSailorBaseFeature) cls.newInstance();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return o;
    }

    private void addJsFeatureByClassName(String name, String className) {
        mJsFeatureClassMap.put(name, className);
    }

    public void initFeature(Context context) {
        // Runs once. Later calls, even with another Context, keep the features built from the
        // first Context.
        if (!mHasInit) {
            // SSL
            Feature feature = new SslFeature(context);
            registerFeature(feature);

            // 监听webkit的事件
            WebkitListenerFeature listener = new WebkitListenerFeature(context);
            registerFeature(listener);
            BdSailorPlatform.getWebkitManager().addListener(listener);
            // 文件上传
            feature = new BdUploadFeature(context);
            registerFeature(feature);
            // 应用切换
            AppSwitchFeature appSwitchFeature = new AppSwitchFeature(context);
            // Only the app switch feature is marked EXT; the other three keep the default BASE
            // type.
            appSwitchFeature.setType(Feature.FeatureType.EXT);
            registerFeature(appSwitchFeature);
            // js
            registerJsFeatures();
            mHasInit = true;
        }
    }

    public void unregisterFeature(Feature feature) {
        // A null feature or one with an empty name is ignored. The map drops the entry by name,
        // and the list drops it through equals, which Feature bases on the name.
        if (feature != null && !TextUtils.isEmpty(feature.getName())) {
            mSailorFeatureMap.remove(feature.getName());
            mSailorFeatureList.remove(feature);
        }
    }

    public List<Feature> getAllFeatures() {
        // Returns the live list, not a copy, so later register and unregister calls show through
        // to callers.
        return mSailorFeatureList;
    }

}
