/*
 * Base class for browser features. Each one carries a lifecycle state, a set of event source ids
 * it is active for, an optional FeatureModel that builds its view, and a string-keyed table of
 * Activity result listeners. start, show and exit move the state to START, SHOW and EXIT through
 * the protected onStart, onShow and onExit hooks. enable and disable switch the base flag and
 * announce the change with an event that carries the feature name, while enable(int) and
 * disable(int) add or drop single source ids. Most other methods are hooks that return false, 0 or
 * null by default.
 */
package com.baidu.browser.sailor.platform.featurecenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.browser.core.util.BdLog;
import com.baidu.browser.sailor.platform.BdSailorPlatform;
import com.baidu.browser.sailor.platform.eventcenter.BdSailorEventArgs;
import com.baidu.browser.sailor.platform.eventcenter.EventIntent;
import com.baidu.browser.sailor.platform.eventcenter.SailorEventListener;
import com.baidu.browser.sailor.platform.eventcenter.args.BdFeatureEventArgs;
import com.baidu.browser.sailor.webkit.BdWebJsEngine;
import com.baidu.browser.sailor.webkit.BdWebView;
import com.baidu.browser.sailor.webkit.WebViewControl;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Feature基类，管理自身的生命周期、事件来源及Activity回调，通过FeatureModel来展现UI。
 *
 * Feature分为系统自带的和Ext两种类型，暂通过type来进行区分.
 */

public class Feature extends BdSailorBaseFeature implements Comparable<Feature>, SailorEventListener {

    /**
     * feature各个时期的周期
     */
    public enum LifeCycle {
        START,
        DETECTED,
        SHOW,
        EXIT,
    }

    /**
     * feature类型
     */
    enum FeatureType {
        EXT,
        BASE,
    }

    /**
     * 搜索页面事件类型.
     */
    public static final int RECOMM_SEARCH_EVENT = 1; // 搜索页面的事件

    /**
     * Defaults to BASE; setType changes it, and destroy sets it to null.
     */
    private FeatureType mType = FeatureType.BASE;

    /**
     * Starts at EXIT, so a feature that was never started reports EXIT.
     */
    private Enum<LifeCycle> mLifeCircle = LifeCycle.EXIT;

    protected FeatureModel mModel;

    /** context */
    protected Context mContext;

    protected EventIntent mIntent;

    /**
     * A TreeSet, so a repeated id is stored once. destroy sets it to null, after which every id
     * check logs an error and fails.
     */
    private Set<Integer> mEventSourceIds;

    protected int mId;

    protected FeatureCenterItem mSailorListener;

    private Map<String, ActivityResultListener> mClientsMap;

    /** 异步消息通道 */
    protected Handler mHandler;

    public Feature(Context context) {
        mContext = context;
        mEventSourceIds = new TreeSet<Integer>();
        mClientsMap = new HashMap<String, ActivityResultListener>();
        // Bound to the main Looper, so messages sent through getHandler are handled on the main
        // thread, whichever thread sends them.
        mHandler = new FeatureHandler(this, Looper.getMainLooper());
    }

    public Context getContext() {
        return mContext;
    }

    @Override
    public EventIntent getEventIntent() {
        return mIntent;
    }

    /**
     * 获取feature的名字，默认为类名
     */
    public String getName() {
        // Uses the Feature class literal and not getClass, so every subclass that does not
        // override this shares one name. Such features are then equal to each other and replace
        // one another in name-keyed maps.
        return Feature.class.getName();
    }

    /**
     * 由Model创建的表现视图,没有Model时返回null.
     */
    public View getView() {
        if (this.getModel() != null) {
            // The model builds a new view on each call; nothing is cached here.
            return this.getModel().createView(mContext);
        } else {
            return null;
        }
    }

    public FeatureModel getModel() {
        return mModel;
    }

    public void setSailorListener(FeatureCenterItem sailorListener) {
        mSailorListener = sailorListener;
    }

    public FeatureCenterItem getSailorListener() {
        return mSailorListener;
    }

    /**
     * feature启动时回调
     */
    protected void onStart(BdWebView webview) {
        mLifeCircle = LifeCycle.START;
    }

    /**
     * feature显示时回调
     */
    protected void onShow(BdWebView webview) {
        mLifeCircle = LifeCycle.SHOW;
    }

    /**
     * feature退出时回调
     */
    protected void onExit(BdWebView webview) {
        mLifeCircle = LifeCycle.EXIT;
    }

    /**
     * 当前feature的状态。 各个时期的状态见 {@link LifeCycle}
     */
    public Enum<LifeCycle> getLifeCircle() {
        return mLifeCircle;
    }

    /**
     * 显示feature.
     */
    public void show(BdWebView webview) {
        onShow(webview);
    }

    /**
     * Feature注册时回调.
     */
    protected void onInit() {
    }

    /**
     * 根据URL初始化loading状态的功能表现
     */
    public void onInitLoadContext(BdWebView view, String initLoadUrl) {
    }

    /**
     * feature的开始
     */
    public void start(BdWebView view) {
        onStart(view);
    }

    /** event的回调 */
    public void notifyEvent(BdWebView webview, int eventType) {
    }

    /**
     * feature的退出
     */
    public void exit(BdWebView view) {
        onExit(view);
    }

    public void destroy() {
        mContext = null;
        mSailorListener = null;
        mModel = null;
        mType = null;
        mEventSourceIds.clear();
        // After this the set is null, so enable(int) and disable(int) do nothing and both isEnable
        // overloads return false.
        mEventSourceIds = null;
        try {
            mClientsMap.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    public boolean shouldOverrideUrlLoading(WebViewControl control, BdWebView view, String url) {
        return false;
    }

    protected void setEventIntent(EventIntent intent) {
        mIntent = intent;
    }

    /**
     * 接收SailorEventCenter发送的同步事件
     */
    @Override
    public void onSailorEventReceived(int eventType, BdSailorEventArgs<?> parameter) {
    }

    /**
     * 接收SailorEventCenter发送的异步事件
     */
    @Override
    public void onSailorAsyncEventReceived(int eventType, BdSailorEventArgs<?> parameter) {
    }

    /**
     * 处理mHandler在主线程收到的消息
     */
    public void onSailorAsyncEventReceived(Message msg) {
    }

    public Handler getHandler() {
        return mHandler;
    }

    public boolean isEnable(int eventSourceId) {
        boolean result = false;
        if (checkEventSourceIds()) {
            if (isEnable()) {
                // Needs both the base enable flag and the id. For example, after enable(5) on a
                // disabled feature, isEnable(5) still returns false.
                result = mEventSourceIds.contains(eventSourceId);
            }
        }
        return result;
    }

    public boolean isEnable(BdWebView webview) {
        boolean result = false;

        if (webview != null && !webview.isDestroyed()) {
            ViewGroup webkitView = webview.getViewDelegate().getWebkitView();
            if (checkEventSourceIds() && webkitView != null) {
                // The source id of a web view is the hash code of its webkit view, so enable must
                // have been called with that same hash. Unlike the int overload, this one does not
                // check the base enable flag.
                result = mEventSourceIds.contains(webkitView.hashCode());
            }
        }
        return result;
    }

    @Override
    public void enable() {
        super.enable();
        String name = this.getName();
        // 消息通知
        BdFeatureEventArgs args = new BdFeatureEventArgs();
        args.setFeatureName(name);
        // Event 100 with the feature name follows the base enable; disable sends 101 the same way.
        BdSailorPlatform.getEventCenter().sendEvent(100, args);
    }

    @Override
    public void disable() {
        super.disable();
        String name = this.getName();
        // 消息通知
        BdFeatureEventArgs args = new BdFeatureEventArgs();
        args.setFeatureName(name);
        BdSailorPlatform.getEventCenter().sendEvent(101, args);
    }

    public void enable(int eventSourceId) {
        if (checkEventSourceIds()) {
            mEventSourceIds.add(eventSourceId);
        }
    }

    public void disable(int eventSourceId) {
        if (checkEventSourceIds()) {
            // remove reports whether the id was there. An absent id is logged as false and
            // otherwise ignored.
            boolean success = mEventSourceIds.remove(eventSourceId);
            BdLog.d("success: " + success);
        }
    }

    public void onSettingChanged(String keyCode, boolean enable) {
    }

    public boolean canGoForward(WebViewControl control) {
        return false;
    }

    public boolean canGoBack(WebViewControl control) {
        return false;
    }

    public boolean goForward(WebViewControl control) {
        return false;
    }

    public boolean goBack(WebViewControl control) {
        return false;
    }

    public boolean enableVerticalScroller(BdWebView webview, boolean enable) {
        return false;
    }

    public int getFeatureShowCount() {
        return 0;
    }

    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof Feature)) {
            return false;
        }
        Feature other = (Feature) obj;
        // Equality goes by name only, so two distinct instances with the same getName are equal.
        // This is what lets the feature center remove a feature from its list.
        return TextUtils.equals(this.getName(), other.getName());
    }

    public int hashCode() {
        return super.hashCode();
    }

    public void onScrollChanged(BdWebView webview, int l, int t, int oldl, int oldt) {
    }

    public void onEventSourceViewForground(BdWebView webview, boolean isForground) {
    }

    public int compareTo(Feature another) {
        // Orders features by mId ascending. compare returns -1, 0 or 1 and does not subtract, so
        // ids near the int limits cannot overflow; mId 3 against 7 gives -1.
        return compare(this.mId, another.mId);
    }

    protected void setType(FeatureType type) {
        mType = type;
    }

    public FeatureType getType() {
        return mType;
    }

    public BdWebJsEngine.JsInjector getJsInjector() {
        return null;
    }

    public int getScrollState() {
        return 0;
    }

    public int getScrollY(BdWebView view) {
        return 0;
    }

    public void destroy(int eventSourceId) {
        // Drops only this source id; the no-argument destroy is separate.
        disable(eventSourceId);
    }

    private int compare(int lhs, int rhs) {
        int result = 0;
        if (lhs < rhs) {
            result = -1;
        } else if (lhs == rhs) {
            result = 0;
        } else {
            result = 1;
        }
        return result;
    }

    private boolean checkEventSourceIds() {
        if (mEventSourceIds == null) {
            BdLog.e(this.getName() + "'s mEventSourceIds is null.");
            return false;
        }
        return true;
    }

    public boolean isFeatureDetected(BdWebView webview) {
        return false;
    }

    public void onEntryClicked(BdWebView view) {
    }

    public void regActivityResultCallback(String key, ActivityResultListener listener) {
        // The first listener for a key wins. A later one under the same key is ignored until
        // unregActivityResultCallback removes the key.
        if (!mClientsMap.containsKey(key)) {
            mClientsMap.put(key, listener);
        }
    }

    public ActivityResultListener getListenerFromActivity(String key) {
        // Returns null for a key that was never registered.
        return mClientsMap.get(key);
    }

    public void unregActivityResultCallback(String key) {
        if (mClientsMap.containsKey(key)) {
            mClientsMap.remove(key);
        }
    }
}
