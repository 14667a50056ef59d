/*
 * Keeps a browsing session as an ordered list of history entries, each holding either a live
 * WebView or the saved state of a destroyed one, and makes that list behave like one back/forward
 * history. Back, forward and step navigation first use the shown WebView's own history, then
 * enabled features from the platform feature center, then switch to a neighbouring entry through
 * selectEntry, which pauses the old view, resumes the new one and may animate the swap. A link can
 * be opened in a fresh hidden WebView held as preloadWebView, which the PreloadControl or
 * StandardControl subclass switches in from load callbacks. Trimmed entries wait in destroyQueue
 * until a page finishes, and many setters only store a single pending action that runs at the next
 * switch, reset or destroy.
 */
package com.baidu.browser.sailor.platform.multiwebview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.baidu.browser.core.util.BdLog;
import com.baidu.browser.sailor.feature.navigation.NavigationListener;
import com.baidu.browser.sailor.platform.BdSailorPlatform;
import com.baidu.browser.sailor.platform.eventcenter.args.BdWebPageEventArgs;
import com.baidu.browser.sailor.platform.featurecenter.Feature;
import com.baidu.browser.sailor.platform.jsruntime.JsBridge2;
import com.baidu.browser.sailor.util.Preconditions;
import com.baidu.browser.sailor.util.RegexUtil;
import com.baidu.browser.sailor.webkit.BackForwardState;
import com.baidu.browser.sailor.webkit.BdWebHistoryItem;
import com.baidu.browser.sailor.webkit.BdWebView;
import com.baidu.browser.sailor.webkit.ClickData;
import com.baidu.browser.sailor.webkit.ViewUserData;
import com.baidu.browser.sailor.webkit.WebViewControl;
import com.baidu.browser.sailor.webkit.WebViewFactory2;
import com.baidu.webkit.sdk.VideoPlayerFactory;
import com.baidu.webkit.sdk.WebBackForwardList;
import com.baidu.webkit.sdk.WebHistoryItem;
import com.baidu.webkit.sdk.WebKitFactory;
import com.baidu.webkit.sdk.WebView;
import com.baidu.webkit.sdk.WebView.WebViewState;
import com.baidu.webkit.sdk.WebView.WebViewType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;

/**
 * Entries are kept in visit order and currentIndex marks the shown one; switching in a new WebView
 * drops every entry after the current one first, the way a new navigation drops forward history.
 */
public class MultiWebViewControl extends WebViewControl {
    private static final String TAG = MultiWebViewControl.class.getSimpleName();
    /**
     * Index 0 starts as the main WebView from the view manager; an entry whose webView is null
     * keeps its page only in savedState.
     */
    private ArrayList<HistoryEntry> entries;// 所有WebView Holder
    /**
     * Entries waiting to have their WebView destroyed; drained at most 20 at a time by
     * destroyQueuedEntries on page finish and in destroy.
     */
    private Queue<HistoryEntry> destroyQueue;// 所有需要销毁的WebView Holder
    private int currentIndex;// 当前显示的WebView Holder
    /**
     * Read as the animate flag by goBack and goForward and as the engine-check flag passed on by
     * switchToIndex; the code here only ever reads it.
     */
    private boolean animateEnabled = false;// 是否允许切换动画
    /**
     * Stored so each newly selected or reset WebView gets the same top-controls height and shown
     * flag as the one before it.
     */
    private int topControlsHeight;
    private boolean topControlsShown;
    /**
     * Result of the last setTopControlsLocked call, reapplied to the fresh view in reset.
     */
    private boolean topControlsVisible;
    protected WebViewManager viewManager;
    private SwitchListener switchListener;
    /**
     * Bound to the looper of the thread that builds the control; used to post the delayed animated
     * switch on SDK 20 and below.
     */
    private Handler handler = new Handler(Looper.myLooper());
    /**
     * A single slot: a later setPendingAction replaces an earlier action that has not run yet, so
     * only the last deferred request survives until runPendingAction.
     */
    private Runnable pendingAction;// 即将要做的操作
    private SnapshotView snapshotView;
    /**
     * Set when an animated switch starts; selectEntry ignores every request while it is true.
     */
    boolean switching = false;
    private Context context;
    /**
     * A WebView loading a URL in the background before it is switched in. While set, getUrl,
     * getTitle and getOriginalUrl report its values first.
     */
    protected BdWebView preloadWebView;// 预加载WebView
    /**
     * A WebView already in the view tree that obtainNewWebView hands out once before it creates
     * any new one.
     */
    protected BdWebView preparedWebView;// 准备好的WebView
    /**
     * Only its nullness is tested here: without it no SnapshotView is made during a switch and
     * reset skips the top-controls setup on the fresh view.
     */
    private View contentView;

    /**
     * Starts with one entry for the main WebView, with lastVisitTime -1 marking it as never
     * visited, registers this control with WebViewRegistry and initialises the factory that later
     * creates WebViews.
     */
    protected MultiWebViewControl(Context context, WebViewManager viewManager) {
        this.context = context;
        this.viewManager = viewManager;
        this.entries = new ArrayList<>(32);
        this.destroyQueue = new LinkedList<>();
        HistoryEntry entry = new HistoryEntry();
        entry.webView = viewManager.getMainWebView();
        entry.lastVisitTime = -1;
        entries.add(entry);
        currentIndex = 0;
        WebViewRegistry.getInstance().register(this);
        WebViewFactory2.init(context);
    }

    /**
     * True if any enabled feature reports it can take the back step for this control; null entries
     * in the feature list are skipped.
     */
    private boolean canGoBackByFeature() {
        for (Feature feature : BdSailorPlatform.getFeatureCenter().getAllFeatures()) {
            if (feature != null && feature.isEnable() && feature.canGoBack(this)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True if any enabled feature can take the forward step itself.
     */
    private boolean canGoForwardByFeature() {
        for (Feature feature : BdSailorPlatform.getFeatureCenter().getAllFeatures()) {
            if (feature != null && feature.isEnable() && feature.canGoForward(this)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Lets the first enabled feature that can take the back step take it.
     */
    private void goBackByFeature() {
        for (Feature feature : BdSailorPlatform.getFeatureCenter().getAllFeatures()) {
            // The && chain stops at the first feature whose goBack returns true; a feature that
            // says it can go back but then returns false lets the loop try the next feature.
            if (feature != null && feature.isEnable() && feature.canGoBack(this) && feature.goBack(this)) {
                return;
            }
        }
    }

    /**
     * Lets the first enabled feature that can take the forward step take it.
     */
    private void goForwardByFeature() {
        for (Feature feature : BdSailorPlatform.getFeatureCenter().getAllFeatures()) {
            if (feature != null && feature.isEnable() && feature.canGoForward(this) && feature.goForward(this)) {
                return;
            }
        }
    }

    /**
     * Drops a pending preload: stops its load, takes it out of the view tree and queues it for
     * destruction in a new entry, so the following navigation acts on the shown view. Does nothing
     * when no preload exists.
     */
    private void releaseCurrentWebView() {
        if (preloadWebView != null) {
            preloadWebView.stopLoading();
            viewManager.removeWebView(preloadWebView);
            destroyQueue.offer(new HistoryEntry(preloadWebView));
            preloadWebView = null;
        }
    }

    /**
     * Destroys queued entries in queue order and stops after 20 per call, so a large backlog is
     * split over several page-finished callbacks; null polls are not counted. For example, 25
     * queued entries leave 5 for the next call.
     */
    private void destroyQueuedEntries() {
        Preconditions.assertFalse(destroyQueue.contains(getCurrentView()));
        int eachDestroyCount = 0;
        int totalEntryCount = 20;
        while (!destroyQueue.isEmpty()) {
            HistoryEntry entry = destroyQueue.poll();
            if (entry != null) {
                destroyEntry(entry);
                eachDestroyCount++;
            }
            if (eachDestroyCount >= totalEntryCount) {
                Log.i(TAG, "too many entries to destroy, wait for next time");
                break;
            }
        }
    }

    /**
     * Prefers the prepared view and clears the field so that view is handed out only once;
     * otherwise creates a view through the factory and lets the view manager initialise it.
     */
    private BdWebView obtainNewWebView() {
        if (preparedWebView != null) {
            Log.i(TAG, "New WebView has been already prepared and added in view tree");
            BdWebView webView = preparedWebView;
            preparedWebView = null;
            return webView;
        } else {
            Log.i(TAG, "No WebView prepared, get new one from the WebView factory");
            BdWebView newView = WebViewFactory2.createWebView();
            viewManager.initWebView(newView);
            return newView;
        }
    }

    /**
     * Runs the stored action at most once; the field is cleared only after run returns, so an
     * action that throws stays stored for the next call.
     */
    final void runPendingAction() {
        if (pendingAction != null) {
            pendingAction.run();
            pendingAction = null;
        }
    }

    private void checkCurrentEngine() {
        boolean blink = (WebKitFactory.getCurEngine() == 1);
    }

    /**
     * Recycles the snapshot bitmap and forgets the view; does nothing when no snapshot exists.
     */
    final void releaseSnapshot() {
        if (snapshotView != null) {
            snapshotView.releaseBitmap();
            snapshotView = null;
        }
    }

    /**
     * Makes entries[index] the shown entry. Requests are ignored while an animated switch runs,
     * for an index outside the list, for the current index and for a null entry. A destroyed entry
     * is rebuilt from its saved state before use, and its visit time is stamped for ranking in
     * getEntryInfos.
     */
    private void selectEntry(int index, boolean animate, boolean checkEngine) {
        if (switching) {// 如果正在切换中，则直接返回
            return;
        }
        if (index < 0 || index >= entries.size()) {
            return;
        }
        if (index == currentIndex) {// 选择的是当前WebView Holder，直接返回
            return;
        }
        HistoryEntry entry = entries.get(index);
        if (entry == null) {
            return;
        }
        // currentIndex is -1 right after restoreState clears the list, so the old view is only
        // touched when one exists.
        if (currentIndex >= 0) {
            getCurrentView().updateTopControlsState(false, false, false);
        }
        entry.lastVisitTime = System.currentTimeMillis();
        if (entry.webView == null) {
            restoreEntry(entry);
        }
        // flag true means the outgoing view is stopped and paused; it turns false when the enabled
        // presearch feature says to navigate forward into the new view, so the old view keeps
        // loading.
        boolean flag = true;
        Feature feature = BdSailorPlatform.getFeatureCenter().getFeatureByName(" PRESEARCH");
        if (null != feature && feature.isEnable()) {
            NavigationListener navListener = (NavigationListener) feature;
            if (navListener != null) {
                flag = !navListener.shouldNavigateForward(entry.webView);
            }
        }
        if (flag && currentIndex >= 0) {
            // 将当前WebView停止加载
            getCurrentView().stopLoading();
            // 将当前WebView暂停
            getCurrentView().onPause();
            // 将当前WebView媒体暂停
            getCurrentView().pauseMedia();
        } else if (!flag) {
            BdLog.d(TAG, "don't stop current webview loading beacuse it is presearch webview");
        }
        // 将要显示的WebView UI恢复
        entry.webView.onResume();
        // 将要显示的WebView 媒体恢复
        entry.webView.resumeMedia();
        if (checkEngine) {// opt to check webview engine
            checkCurrentEngine();// check webview engine
        }
        // Direction is taken before currentIndex changes: a lower target index counts as going
        // back, which flips the sign of both slide animations below.
        final boolean goBack = index < currentIndex;// 判断是否后退切换
        currentIndex = index;// 设置当前WebView Holder
        viewManager.setCurrentWebView(entry.webView);
        // The deferred action runs only after the view manager's current WebView has been set to
        // the new entry's view.
        runPendingAction();

        View oldView = viewManager.getPreviousView();// 之前的View
        try {
            if (oldView != null) {
                final SnapshotView snapView = (contentView == null) ? null : new SnapshotView(contentView);
                // On SDK 20 and below the new view is inserted at the old view's position and,
                // when animating, the swap is posted 200 ms later through SwitchAnimationRunnable;
                // above SDK 20 the old view slides out here and the new one is appended and slides
                // in below.
                if (android.os.Build.VERSION.SDK_INT <= 20) {
                    viewManager.addWebView(entry.webView, viewManager.indexOfView(oldView));
                    if (animate) {// 使用动画切换两个WebView
                        switching = true;
                        handler.postDelayed(new SwitchAnimationRunnable(this, snapView, oldView, goBack, entry), 200);
                    } else {// 直接移除之前的WebView
                        viewManager.discardView(oldView);
                    }
                } else {
                    if (animate) {// 使用动画切换两个WebView
                        switching = true;
                        if (snapView != null && oldView instanceof BdWebView) {
                            snapView.updateSnapshot();
                        }
                        clearViewAnimation(oldView);
                        // The old view slides by one own width: to +1.0 (right) when going back
                        // and to -1.0 (left) when going forward.
                        Animation animation = createVerticalAnimation(goBack ? 1.0f : -1.0f, 0.0f);

                        if (null == animation) {// 如果没有效果直接删除
                            viewManager.discardView(oldView);
                        } else {
                            // Cleanup of the old view and snapshot goes into the single
                            // pending-action slot, so it runs on the next runPendingAction unless
                            // a later setter replaces it first.
                            setPendingAction(new PendingViewCleanup(this, oldView, snapView));
                            animation.setAnimationListener(new SlideInListener(this));
                            oldView.startAnimation(animation);
                        }
                    } else {// 直接移除之前的WebView
                        viewManager.discardView(oldView);
                    }
                }
            }
            if (android.os.Build.VERSION.SDK_INT > 20) {
                // 将新添加的内容移动到最底端
                viewManager.addWebView(entry.webView, -1);
                if (animate) {
                    // The new view enters from the side opposite the old view's exit: from -1
                    // (left) when going back, from +1 (right) when going forward; both animations
                    // have the same 200 ms offset and duration, so they move together.
                    Animation what = createHorizontalAnimation(goBack ? -1f : 1f, 0.0f);
                    if (what != null) {
                        Animation.AnimationListener listener = new SlideOutListener(this, entry);
                        what.setAnimationListener(listener);
                        clearViewAnimation(entry.webView);
                        entry.webView.startAnimation(what);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Applies the stored top-controls height and shown flag to the new view, then resets its
        // top-controls state with all flags false.
        entry.webView.setTopControlsHeight(topControlsHeight, topControlsShown);
        entry.webView.updateTopControlsState(false, false, false);
    }

    /**
     * The listener is detached before clearing so a listener from an earlier switch is not called
     * for the cancelled animation.
     */
    private void clearViewAnimation(View oldView) {
        if (oldView != null) {
            Animation anim = oldView.getAnimation();
            if (anim != null) {
                anim.setAnimationListener(null);
                oldView.clearAnimation();
            }
        }
    }

    private void setPendingAction(Runnable action) {
        pendingAction = action;
    }

    /**
     * Live entries report their WebView's list and destroyed ones their saved list; an entry with
     * neither is rebuilt, so even a query such as canGoSteps can create a WebView.
     */
    private BackForwardState getEntryBackForwardList(int index) {
        HistoryEntry entry = entries.get(index);
        // An entry that restoreState left inactive keeps only its bundle, so its WebView is rebuilt.
        if (entry.webView == null && entry.savedState.backForwardState == null) {
            restoreEntry(entry);
        }
        return entry.webView != null ? entry.webView.getBackForwardList() : entry.savedState.backForwardState;
    }

    /**
     * Linear scan comparing UUIDs; returns null when no entry has the id.
     */
    private HistoryEntry findEntry(UUID uuid) {
        for (HistoryEntry entry : entries) {
            if (entry.id.equals(uuid)) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Above SDK 20 the switching flag does not block here, though selectEntry still returns early
     * while it is set. The listener is told only when the current view really changed, so an
     * ignored selection sends nothing. animateEnabled also goes in as the engine-check flag.
     */
    private void switchToIndex(int index, boolean animate) {
        if (!switching || android.os.Build.VERSION.SDK_INT > 20) {
            BdWebView oldView = getCurrentView();
            selectEntry(index, animate, animateEnabled);
            BdWebView newView = getCurrentView();
            if (newView != oldView) {
                if (switchListener != null) {
                    switchListener.onSwitchedFrom(oldView, newView);
                }
            }
        }
    }

    /**
     * Walks the view and all its descendants depth first, turning drawing cache off, discarding
     * any cached bitmap and invalidating each view.
     */
    private void disableCacheRecursive(View view) {
        if (view != null) {
            view.setWillNotCacheDrawing(true);
            view.destroyDrawingCache();
            view.invalidate();
            if (view instanceof ViewGroup) {
                ViewGroup parent = (ViewGroup) view;
                int count = parent.getChildCount();
                for (int i = 0; i < count; i++) {
                    disableCacheRecursive(parent.getChildAt(i));
                }
            }
        }
    }

    /**
     * 保存并销毁WebView
     */
    private void saveAndDestroyEntry(HistoryEntry entry) {
        // Entries already without a WebView and the shown entry, which must keep its live view,
        // are left unchanged.
        if (entry.webView == null || entry == entries.get(currentIndex)) {
            return;
        }
        // A fresh SavedState gets everything restoreEntry needs later: the page bundle, the
        // back/forward list used for history queries while destroyed, and the user data.
        entry.savedState = new SavedState();
        entry.savedState.bundle = new Bundle();
        // 保存WebView内容
        entry.webView.saveState(entry.savedState.bundle);
        // 保存WebView回退栈
        entry.savedState.backForwardState = entry.webView.getBackForwardList();
        // 保存WebView user data
        entry.savedState.userData = entry.webView.getUserData();
        // 发送事件---WebView销毁前发送
        BdSailorPlatform.getEventCenter().sendEvent(
                15,
                new BdWebPageEventArgs<>(entry.webView, this, null));
        // 销毁WebView
        entry.webView.destroy();
        entry.webView = null;
        // 重置最后访问时间
        entry.lastVisitTime = -1;
    }

    /**
     * Recreates the WebView if needed, loads the saved bundle and user data into it, drops
     * savedState so the entry counts as live, stamps the visit time and has the view manager set
     * the view up. Without saved state it logs and returns, leaving a new WebView the view manager
     * has not initialised.
     */
    private void restoreEntry(HistoryEntry entry) {
        Log.d("helloworld", "restoreHistoryEntry for " + entry.id);
        if (entry.webView == null) {
            entry.webView = WebViewFactory2.createWebView();
        }
        if (entry.savedState == null) {
            Log.e(TAG, "missing state of saved webview");
            return;
        }
        entry.webView.restoreState(entry.savedState.bundle);
        entry.webView.setUserData(entry.savedState.userData);
        entry.savedState = null;
        entry.lastVisitTime = System.currentTimeMillis();
        viewManager.initWebView(entry.webView);
        Log.d("helloworld", (new StringBuilder()).append("Entry ").append(entry.id).append(" restored").toString());
    }

    /**
     * Removes every entry after index, last first, and queues each for destruction; an index at or
     * past the last entry removes nothing and a negative one throws. For example, with 5 entries
     * and index 1, entries 4, 3 and 2 are removed in that order.
     */
    private void trimEntriesAfter(int index) {
        if (index < 0) {
            throw new IllegalArgumentException("index can not be negative");
        }
        for (int i = entries.size() - 1; i > index; --i) {
            HistoryEntry entry = entries.get(i);
            entries.remove(entry);
            destroyQueue.offer(entry);
        }
    }

    private void selectIndexNoAnim(int index) {
        selectEntry(index, false, false);
    }

    /**
     * Slides a view from (fromXDelta, fromYDelta) of its own size back to its place over 200 ms;
     * above SDK 20 it waits 200 ms first, the same offset the outgoing animation uses.
     */
    protected Animation createHorizontalAnimation(float fromXDelta, float fromYDelta) {
        Animation animation;
        animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, fromXDelta,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, fromYDelta, Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(200L);
        if (android.os.Build.VERSION.SDK_INT > 20) {
            animation.setStartOffset(200L);
        }
        return animation;
    }

    /**
     * Save current instance state to Bundle.
     */
    public BackForwardState saveState(Bundle bundle) {
        int stateCount = entries.size();
        Bundle allbundles[] = new Bundle[stateCount];
        boolean activeState[] = new boolean[stateCount];
        // Live entries are saved afresh; destroyed ones reuse the bundle kept by
        // saveAndDestroyEntry or restoreState. The active flag lets restoreState decide which
        // entries get a WebView again at once.
        for (int i = 0; i < stateCount; i++) {
            HistoryEntry entry = entries.get(i);
            if (entry.webView != null) {
                Bundle bundleForEntry = new Bundle();
                entry.webView.saveState(bundleForEntry);
                allbundles[i] = bundleForEntry;
                activeState[i] = true;
            } else {
                allbundles[i] = entry.savedState.bundle;
                activeState[i] = false;
            }
        }
        bundle.putParcelableArray("STATE_KEY_BUNDLES", allbundles);
        bundle.putBooleanArray("STATE_KEY_ACTIVE_STATE", activeState);
        bundle.putInt("STATE_KEY_CUR_INDEX", currentIndex);
        // The returned state combines the back/forward lists of all entries, as buildState builds
        // it.
        return buildState();
    }

    /**
     * Only refreshes the visit time of the current entry; onNoEntry is the hook called when that
     * slot holds null.
     */
    protected void resumeCurrentEntry() {
        if (currentIndex >= 0) {
            HistoryEntry entry = entries.get(currentIndex);
            if (null == entry) {
                Log.d("BdMultiWebViewControl", "mCurrentEntryIndex = " + currentIndex);
                onNoEntry();
            } else {
                entry.lastVisitTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Kept for views switched in later and applied to the current view now.
     */
    public void setTopControlsHeight(int topControlsHeight, boolean controlsShown) {
        this.topControlsHeight = topControlsHeight;
        this.topControlsShown = controlsShown;
        getCurrentEntry().webView.setTopControlsHeight(topControlsHeight, controlsShown);
    }

    /**
     * 销毁HistoryEntry
     */
    public void destroyEntry(HistoryEntry entry) {
        if (entry == null || entry.webView == null || entry.webView.isDestroyed()) {// 如果待销毁的HistoryEntry不存在或已销毁，则直接返回
            return;
        }
        // Listeners get the event before the WebView is destroyed. Unlike saveAndDestroyEntry
        // nothing is saved, so the entry can no longer be restored and stays with a null webView.
        BdSailorPlatform.getEventCenter().sendEvent(
                15,
                new BdWebPageEventArgs<>(entry.webView, this, null));
        entry.webView.stopLoading();
        entry.webView.destroy();
        entry.webView = null;
    }

    protected void forEachEntry(EntryVisitor visitor) {
        // visit is called in the loop's update clause, right after next, so each entry is visited
        // once in list order.
        for (Iterator<HistoryEntry> iterator = entries.iterator(); iterator.hasNext(); visitor.visit(iterator.next())) ;
    }

    public void setSwitchListener(SwitchListener listener) {
        switchListener = listener;
    }

    /**
     * 添加JS桥，作为待执行操作延后执行
     */
    public void addPlatformJsBridge(JsBridge2 JavaScriptInterface, String name) {
        // Stored in the single pending-action slot, so a later deferred call made before the next
        // switch replaces it.
        setPendingAction(new AddJsBridgeAction(this, JavaScriptInterface, name));
    }

    public void onWebViewAdded(BdWebView webView) {}

    /**
     * A navigation in the shown view makes later entries unreachable, so they are trimmed. Events
     * from another view are ignored only when modifiedStartIndex is 0; another view with a
     * non-zero index still trims.
     */
    public void onNavigationIndexChanged(BdWebView aView, int modifiedStartIndex) {
        BdLog.d(TAG, "BLINK onNewHistoryItem index: " + modifiedStartIndex);
        if (aView != getCurrentView() && modifiedStartIndex == 0) {
            return;
        }
        trimEntriesAfter(currentIndex);
    }

    public void onReceivedError(BdWebView view, int errorCode, String description, String failingUrl) {}

    /**
     * Only a new history item in the shown view trims the forward entries; items from a preload or
     * any other view are ignored.
     */
    public void onNewHistoryItem(BdWebView view, WebHistoryItem item) {
        Log.d("helloworld", (new StringBuilder()).append("onNewHistoryItem").toString());
        if (view != getCurrentView()) {
            return;
        }
        trimEntriesAfter(currentIndex);
    }

    public void onPageStarted(BdWebView view, String url, Bitmap favicon) {}

    public void onLoadStateChanged(BdWebView view, String murl, boolean bPostFinish) {}

    /**
     * Pushes newView as a new entry after the current one, dropping forward entries first. For
     * example, at index 1 of 4 entries, entries 3 and 2 are queued for destruction and the new
     * entry becomes index 2. The view is taken out of the view manager so selectEntry can add it
     * back where the switch needs it, and it is made visible because loadUrlInNewWebView adds it
     * invisible.
     */
    public void switchToWebView(BdWebView newView, boolean animate) {
        Log.d(TAG, (new StringBuilder()).append("switch to new webview ").append(newView).toString());
        HistoryEntry entry = new HistoryEntry();
        Log.d(TAG, (new StringBuilder()).append("create new history item ").append(entry.id).toString());
        entry.webView = newView;
        entry.lastVisitTime = System.currentTimeMillis();
        int newEntryIndex = currentIndex + 1;// 即将添加的新的HistoryEntry
        if (newEntryIndex < entries.size()) {// 如果当前entry不是最后一个entry则移除掉当前entry之后的历史记录
            trimEntriesAfter(newEntryIndex - 1);
        }
        entries.add(entry);// 新的HistoryEntry添加到容器中，注意！只有新开的WebView才会被添加到容器中
        viewManager.removeWebView(newView);
        selectEntry(newEntryIndex, animate, false);// 选择新的Entry进行切换显示
        newView.setVisibility(View.VISIBLE);
        if (switchListener != null) {
            switchListener.onSwitched(newView);
        }
    }

    /**
     * 设置WebView视频播放，作为待执行操作延后执行
     */
    public void setVideoPlayerFactory(VideoPlayerFactory factory) {
        setPendingAction(new SetVideoPlayerFactoryAction(this, factory));
    }

    public void setWebViewState(WebViewState state) {
        // Deferred like the other setters; replaces any action still waiting in the slot.
        setPendingAction(new SetWebViewStateAction(this, state));
    }

    /**
     * 设置WebView内核，作为待执行操作延后执行
     */
    public void setWebViewType(WebViewType type) {
        setPendingAction(new SetWebViewTypeAction(this, type));

    }

    public void onWebViewChanged(WebView webview) {}

    public void addJsInterface(Object object, String name) {
        setPendingAction(new AddJsInterfaceAction(this, object, name));
    }

    /**
     * The subclass hook may start the load in a new WebView and return true; only when it declines
     * does the current view load the URL.
     */
    public void loadUrlInCurrent(String url) {
        LoadParams params = new LoadParams(url, null);
        if (!shouldLoadInNewWebView(getCurrentView(), params)) {
            getCurrentView().loadUrl(url);
        }
    }

    public void loadUrlWithHeaders(String url, Map<String, String> headers) {
        if (!shouldLoadInNewWebView(getCurrentView(), new LoadParams(url, null), headers)) {
            getCurrentView().loadUrl(url, headers);
        }
    }

    /**
     * Keeps the entry in the list but frees its WebView, keeping enough saved state to rebuild it
     * when selected again.
     */
    public void removeEntry(UUID id) {
        saveAndDestroyEntry(findEntry(id));
    }

    /**
     * 设置当前WebView顶部栏状态
     */
    public void setTopControlsLocked(boolean poped, boolean pinned, boolean immediately) {
        // The controls are shown only when all three flags are true; the result is kept so reset
        // can apply it to the fresh view.
        topControlsVisible = poped && pinned && immediately;
        getCurrentEntry().webView
                .updateTopControlsState(topControlsVisible, topControlsVisible, topControlsVisible);
    }

    /**
     * 检测是否可以向前或后退
     * 
     * @param offset : offset < 0：向后退， offset > 0：向前进
     */
    public boolean canGoSteps(int offset) {
        // Walks entries from the current one, using each entry's own history and counting the
        // switch to the next entry as one step. Forward: offset 3, current entry has 5 items at
        // index 2, so forward is 2 < 3 and offset becomes 0, and the next entry then returns true.
        // Back: offset -2 with current back 0 gives offset -1, and a previous entry with back 1
        // returns true.
        if (offset == 0) {
            return true;
        }
        if (offset > 0) {
            // 向前进
            int startIndex = currentIndex;
            for (int index = startIndex; index < entries.size(); index++) {
                BackForwardState state = getEntryBackForwardList(index);
                // 当前页面还能向前进多少页面可以看成是：总数-1-索引
                int forward = state.getHistorySize() - 1 - state.getCurrentIndex();
                // A negative count is clamped to 0 so an odd list cannot raise the remaining
                // offset.
                forward = forward < 0 ? 0 : forward;
                if (forward >= offset) {
                    return true;
                } else {
                    // 切换到下一个WebView也算前进一页（需要减1）
                    offset = offset - forward - 1;
                }
            }
        } else if (offset < 0) {
            int startIndex = currentIndex;
            for (int index = startIndex; index >= 0; index--) {
                // 当前页面还能向后退多少页面可以看成是：索引值
                int back = getEntryBackForwardList(index).getCurrentIndex();
                if (back >= Math.abs(offset)) {
                    return true;
                } else {
                    // 切换到上一个WebView也算后退一页（需要加1）
                    offset = back + offset + 1;
                }
            }
        }
        return false;
    }

    /**
     * The base control never moves a load into a new WebView; the subclasses override both
     * variants.
     */
    protected boolean shouldLoadInNewWebView(BdWebView aView, LoadParams params) {
        return false;
    }

    protected boolean shouldLoadInNewWebView(BdWebView aView, LoadParams params, Map<String, String> extraHeaders) {
        return false;
    }

    public boolean shouldOverrideUrl(BdWebView aView, String aUrl) {
        return false;
    }

    /**
     * The TranslateAnimation runs from 0 to (toXDelta, toYDelta), so this slides a view out of its
     * place.
     */
    protected Animation createVerticalAnimation(float toXDelta, float toYDelta) {
        Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, toXDelta,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, toYDelta);
        // 200 ms duration; above SDK 20 the 200 ms start offset matches createHorizontalAnimation
        // so both views move together.
        animation.setDuration(200L);
        if (android.os.Build.VERSION.SDK_INT > 20) {
            animation.setStartOffset(200L);
        }
        return animation;
    }

    /**
     * Rebuilds the entries from a bundle written by saveState and returns null without touching
     * any state if the bundle array is missing or of another type. Active entries get a new
     * WebView restored from their bundle at once; the others keep only the bundle until selected.
     * Null bundles are skipped, and the saved index is then selected without animation.
     */
    public BackForwardState restoreState(Bundle bundleContainer) {
        Bundle allbundles[] = null;
        boolean activeState[] = null;
        int selection = 0;
        Parcelable histories[] = bundleContainer.getParcelableArray("STATE_KEY_BUNDLES");
        if (!(histories instanceof Bundle[])) {
            return null;
        }
        allbundles = (Bundle[]) histories;
        activeState = bundleContainer.getBooleanArray("STATE_KEY_ACTIVE_STATE");
        selection = bundleContainer.getInt("STATE_KEY_CUR_INDEX");
        setPendingAction(new ClearEntriesAction(this));
        entries.clear();
        // -1 keeps selectIndexNoAnim below from treating the saved index as already current and
        // from touching an old view.
        currentIndex = -1;
        for (int i = 0; i < allbundles.length; i++) {

            Bundle oneBundle = allbundles[i];
            if (oneBundle == null) {
                continue;
            }
            boolean noDestroy = false;
            // Entries beyond the length of the active-flag array count as inactive and are
            // restored lazily.
            if (i < activeState.length) {
                noDestroy = activeState[i];
            }
            HistoryEntry entry = new HistoryEntry();
            if (noDestroy) {
                BdWebView aView = WebViewFactory2.createWebView();
                aView.restoreState(oneBundle);
                entry.webView = aView;
            } else {
                entry.savedState = new SavedState();
                entry.savedState.bundle = oneBundle;
            }
            entry.lastVisitTime = System.currentTimeMillis();
            entries.add(entry);
        }

        selectIndexNoAnim(selection);

        return buildState();
    }

    /**
     * A preload that has no URL yet gives null here, so the shown view's URL is returned instead.
     */
    public String getOriginalUrl() {
        String url = null;
        if (preloadWebView != null) {
            url = preloadWebView.getOriginalUrl();
        }
        if (url != null) {
            return url;
        } else {
            return getCurrentView().getOriginalUrl();
        }
    }

    /**
     * Switches without animation and logs the elapsed milliseconds.
     */
    protected void switchWebView(BdWebView aView) {
        long startTime = System.currentTimeMillis();
        switchToWebView(aView, false);
        long stopTime = System.currentTimeMillis();
        Log.d("helloworld", "time used to switch webview : " + (stopTime - startTime));
    }

    public void onProgressChanged(BdWebView aView, int newProgress) {}

    /**
     * Page finish is where queued entries are destroyed, up to 20 at a time; then a
     * PostPageFinishedAction is posted to the current view with zero delay, so it runs after this
     * callback returns.
     */
    public void onPageFinished(BdWebView aView, String aUrl) {
        destroyQueuedEntries();
        postDelayedTask();
    }
 

    /**
     * 移除JS桥，作为待执行操作延后执行
     */
    public void removeJsBridge(String name) {
        setPendingAction(new RemoveJsBridgeAction(this, name));
    }

    /**
     * 后退、前进（可能切换到其他WebView）
     * 
     * @param offset offset < 0：向后退， offset > 0：向前进
     */
    public boolean goBackOrForwardSteps(int offset) {
        // Same walk as canGoSteps, but it remembers the entry where the remaining offset fits,
        // switches there without animation and moves the rest inside that view. For example,
        // offset -3 with current back 1 gives offset -1; a previous entry with back 4 fits, so it
        // is selected and then goBackOrForward(-1) runs in it.
        if (offset == 0) {
            return true;
        }
        // 计算需要切换到的索引值
        int desIndex = -1;
        // 先移除原来控制的WebView（准备给新的WebView让位）
        releaseCurrentWebView();
        if (offset > 0) {
            // 向前进
            int startIndex = currentIndex;
            for (int index = startIndex; index < entries.size(); index++) {
                BackForwardState state = getEntryBackForwardList(index);// WebView的回退栈
                // 当前页面还能向前进多少页面可以看成是：总数-1-索引
                int forward = state.getHistorySize() - 1 - state.getCurrentIndex();
                forward = forward < 0 ? 0 : forward;
                if (forward >= offset) {// 当前WebView内部即可前进
                    desIndex = index;
                    break;
                } else {
                    // 切换到下一个WebView也算前进一页（需要减1）
                    offset = offset - forward - 1;
                }
            }
        } else if (offset < 0) {
            // 向后退
            int startIndex = currentIndex;
            for (int index = startIndex; index >= 0; index--) {
                // 当前页面还能向后退多少页面可以看成是：索引值
                int back = getEntryBackForwardList(index).getCurrentIndex();
                if (back >= Math.abs(offset)) {
                    desIndex = index;
                    break;
                } else {
                    // 切换到上一个WebView也算后退一页（需要加1）
                    offset = back + offset + 1;
                }
            }
        }
        // 未找到则认为无法向前进或后退
        if (desIndex < 0 || desIndex > (entries.size() - 1)) {
            return false;
        } else {
            if (desIndex != currentIndex) {
                // 切换到desIndex所标记的WebView
                switchToIndex(desIndex, false);
            }
            // 距离不为0时还需要在WebView内部前进或后退
            if (offset != 0) {
                getCurrentView().goBackOrForward(offset);
            }
        }
        return true;
    }

    /**
     * 加载URL并创建新的WebView
     * 
     * @param aView
     * @param params
     * @param extraHeaders
     */
    protected boolean loadUrlInNewWebView(BdWebView aView, LoadParams params, Map<String, String> extraHeaders) {
        try {
            String url = params.getUrl();
            Log.i(TAG, "loadUrlInNewWebView, url = " + url);
            /* for preload webview */
            boolean preload = params.extras != null && TextUtils.equals(BdWebView.LifecycleTag.PRELOAD.name(),
                    params.extras.getString("WEBVIEW_LIFECIRCLE_TAG"));
            /* for presearch webview */
            boolean presearch = params.extras != null && TextUtils.equals("KEY_PRESEARCH_TAG", params.extras.getString("KEY_PRESEARCH_TAG"));

            if (!preload || !presearch) {
                viewManager.onLoadInNewWebView();
            }
            // Only one preload may exist at a time: the previous one must be released or switched
            // in first.
            Preconditions.assertNull(preloadWebView);
            BdWebView newWebView = obtainNewWebView();
            newWebView.setVisibility(View.INVISIBLE);
            viewManager.addWebView(newWebView, 0);
            if (params.extras != null) {
                newWebView.getUserData().getBundle().putAll(params.extras);
            }
            if (aView != null) {
                Map<String, String> headers = extraHeaders;
                if (extraHeaders == null) {
                    headers = new HashMap<>();
                }
                if (!headers.containsKey("Referer")) {
                    headers.put("Referer", aView.getUrl());
                }
                extraHeaders = headers;
            }
            // A normal request becomes preloadWebView and is switched in by the subclass
            // callbacks; a preload request is only tagged in its user data and is not tracked
            // here.
            if (!preload) {
                preloadWebView = newWebView;
            } else {
                newWebView.getUserData().getBundle().putBoolean("PRELOAD_WEBVIEW_TAG", true);
            }
            if (extraHeaders != null) {// 加载URL，带自定义的HTTP头
                newWebView.loadUrl(url, extraHeaders);
            } else {// 加载URL
                newWebView.loadUrl(url);
            }
            return true;
        } catch (Exception e) {
            BdLog.printStackTrace(e);
            return false;
        }
    }

    /**
     * Returns null for any index outside the list instead of throwing.
     */
    public HistoryEntry getEntry(int index) {
        int size = entries.size();
        return index < 0 || index >= size ? null : entries.get(index);
    }

    /**
     * A preload that has no URL yet falls back to the shown view's URL.
     */
    public String getUrl() {
        String url = null;
        if (preloadWebView != null) {
            url = preloadWebView.getUrl();
        }
        if (url != null) {
            return url;
        } else {
            return getCurrentView().getUrl();
        }
    }

    public void onUrlChanged(BdWebView aView, String murl) {}

    /**
     * 按名称添加JS桥，作为待执行操作延后执行
     * 
     * @param pname
     */
    public void addJsBridgeByName(String pname) {
        setPendingAction(new AddJsBridgeByNameAction(this, pname));
    }

    public String getTitle() {
        String title = null;
        if (preloadWebView != null) {
            title = preloadWebView.getTitle();
        }
        if (title != null) {
            return title;
        } else {
            return getCurrentView().getTitle();
        }
    }

    public void onFirstPaint(BdWebView aView, String aUrl) {}

    /**
     * Always returns true because the step is only stored as the pending action, which runs on the
     * next switch, reset or destroy.
     */
    public boolean goBackToIndex(int index) {
        setPendingAction(new GoBackToIndexAction(this, index));
        return true;
    }

    public void onFirstScreenPaint(BdWebView aView, String aUrl) {}

    public boolean canGoBack() {
        // Any of the three sources counts: in-view history, an earlier entry, or an enabled
        // feature.
        if (getCurrentView().canGoBack() || (currentIndex > 0) || canGoBackByFeature()) {
            return true;
        } else {
            return false;
        }
    }

    public boolean goForwardToIndex(int index) {
        setPendingAction(new GoForwardToIndexAction(this, index));
        return true;
    }

    @Override
    public boolean canGoForward() {
        if (getCurrentView().canGoForward() || (currentIndex < entries.size() - 1) 
                || canGoForwardByFeature()) {
            return true;
        } else {
            return false;
        }
    }

    public boolean navigateToIndex(int index) {
        setPendingAction(new NavigateToIndexAction(this, index));
        return true;
    }

    /**
     * Tries in-view history first, then features, then the previous entry, animated per
     * animateEnabled. The preload is released first so the shown view is the one that navigates.
     */
    public boolean goBack() {
        releaseCurrentWebView();
        if (getCurrentView().canGoBack()) {
            getCurrentView().goBack();
            return true;
        } else if (canGoBackByFeature()) {
            goBackByFeature();
            return true;
        } else if (currentIndex > 0) {
            switchToIndex(currentIndex - 1, animateEnabled);
            return true;
        } else {
            return false;
        }
    }

    public boolean reloadIndex(int index) {
        setPendingAction(new ReloadIndexAction(this, index));
        return true;
    }

    /**
     * Unlike goBack, features are skipped and the switch is never animated; after the switch,
     * entries after the new current index are trimmed so the one left behind cannot be reached by
     * going forward.
     */
    public boolean goBackAndTrim() {
        releaseCurrentWebView();
        if (getCurrentView().canGoBack()) {
            getCurrentView().goBack();
        } else if (currentIndex > 0) {
            switchToIndex(currentIndex - 1, false);
            trimEntriesAfter(currentIndex);
            return true;
        }
        return false;
    }

    public boolean stopEntry(int index) {
        setPendingAction(new StopEntryAction(this, index));
        return true;
    }

    /**
     * Mirror of goBack: in-view history, then features, then the next entry in the list.
     */
    public boolean goForward() {
        releaseCurrentWebView();
        if (getCurrentView().canGoForward()) {
            getCurrentView().goForward();
            return true;
        } else if (canGoForwardByFeature()) { 
            goForwardByFeature();
            return true;
        } else if (currentIndex < entries.size() - 1) {
            switchToIndex(currentIndex + 1, animateEnabled);
            return true;
        } else {
            return false;
        }
    }

    public boolean reloadEntry(int index) {
        setPendingAction(new ReloadEntryAction(this, index));
        return true;
    }

    /**
     * Requires that the current view is not the main WebView. Runs any pending action, stops
     * loading, removes the current view and queues every entry for destruction on a later page
     * finish, then starts a one-entry list around a prepared or new view at position 0.
     */
    public void reset() {
        Preconditions.assertNotSame(getCurrentView(), viewManager.getMainWebView());
        runPendingAction();
        stopCurrentLoading();
        viewManager.removeWebView(getCurrentView());
        for (HistoryEntry entry : entries) {
            destroyQueue.offer(entry);
        }
        BdWebView defaultView = obtainNewWebView();
        viewManager.addWebView(defaultView, 0);
        entries.clear();
        HistoryEntry newEntry = new HistoryEntry();
        newEntry.webView = defaultView;
        newEntry.lastVisitTime = -1;
        entries.add(newEntry);
        currentIndex = 0;
        if (contentView != null) {
            defaultView.setTopControlsHeight(topControlsHeight, topControlsShown);
            defaultView.updateTopControlsState(topControlsVisible, topControlsVisible, topControlsVisible);
        }
        viewManager.setCurrentWebView(defaultView);
    }

    public boolean refreshEntry(int index) {
        setPendingAction(new RefreshEntryAction(this, index));
        return true;
    }

    /**
     * Destroys up to 20 queued entries, runs ClearAllEntriesAction, then returns to the
     * constructor's one-entry state around the main WebView and unregisters. preparedWebView is
     * destroyed here because no entry holds it.
     */
    public void destroy() {
        stopCurrentLoading();
        destroyQueuedEntries();
        setPendingAction(new ClearAllEntriesAction(this));
        runPendingAction();
        entries.clear();
        HistoryEntry entry = new HistoryEntry();
        entry.webView = viewManager.getMainWebView();
        entry.lastVisitTime = -1;
        entries.add(entry);
        currentIndex = 0;
        if (preparedWebView != null) {
            preparedWebView.destroy();
            preparedWebView = null;
        }
        WebViewRegistry.getInstance().unregister(this);
    }

    public boolean closeEntry(int index) {
        setPendingAction(new CloseEntryAction(this, index));
        return true;
    }

    /**
     * Collects each entry's back/forward list, live or saved, in list order, and combines them
     * with currentIndex so the session reads as one history.
     */
    public BackForwardState buildState() {
        ArrayList<BackForwardState> list = new ArrayList<>(entries.size());
        HistoryEntry entry;
        for (Iterator<HistoryEntry> iterator = entries.iterator(); iterator.hasNext(); list.add(entry.webView != null ?
                entry.webView.getBackForwardList() : entry.savedState.backForwardState)) {
            entry = iterator.next();
        }

        BackForwardState states[] = new BackForwardState[list.size()];
        list.toArray(states);
        return CombinedBackForwardState.create(states, currentIndex);
    }

    public boolean reloadEntryAt(int index) {
        setPendingAction(new ReloadEntryAtAction(this, index));
        return true;
    }

    /**
     * Stops the shown view and drops any preload so both loads end.
     */
    public void  stopCurrentLoading() {
        getCurrentView().stopLoading();
        releaseCurrentWebView();
    }

    /**
     * Direct list access; callers rely on currentIndex lying inside entries.
     */
    public HistoryEntry getCurrentEntry() {
        return entries.get(currentIndex);
    }

    /**
     * 获取当前WebView Holder Index
     */
    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * 获取当前WebView HistoryItem
     */
    @Override
    public BdWebHistoryItem getCurrentHistoryItem() {
        if (entries.get(currentIndex) == null || getCurrentView() == null) {
            BdLog.e("webview " + currentIndex + " is null.");
            return null;
        }
        return getCurrentView().getBackForwardList().getCurrentItem();
    }

    /**
     * 获取当前WebView
     */
    @Override
    public BdWebView getCurrentView() {
        return getCurrentEntry().webView;
    }

    /**
     * 是否含有预加载WebView
     */
    public boolean hasPreloadView() {
        // True while a new WebView is loading in the background and has not been switched in.
        return (preloadWebView != null) ? true : false;
    }

    /**
     * Zero delay still defers the action to the view's message queue, after the current callback.
     */
    protected void postDelayedTask() {
        getCurrentView().postDelayed(new PostPageFinishedAction(this), 0);
    }

    /**
     * Copies each entry's id and last visit time so callers can rank entries by recency; -1 marks
     * never visited or destroyed.
     */
    public EntryInfo[] getEntryInfos() {
        ArrayList<EntryInfo> list = new ArrayList<>(entries.size());
        HistoryEntry entry;
        EntryInfo info;
        for (Iterator<HistoryEntry> iterator = entries.iterator(); iterator.hasNext(); list.add(info)) {
            entry = iterator.next();
            info = new EntryInfo();
            info.id = entry.id;
            info.control = this;
            info.time = entry.lastVisitTime;
        }

        EntryInfo infos[] = new EntryInfo[list.size()];
        list.toArray(infos);
        return infos;
    }

    /**
     * Counts entries that still hold a WebView, that is, the ones not saved and destroyed.
     */
    public int getLiveViewCount() {
        if (entries == null) {
            return 0;
        }
        int count = 0;
        for (HistoryEntry entry : entries) {
            if (entry.webView != null) {
                count++;
            }
        }

        return count;
    }

    protected void onNoEntry() {}

    public WebViewManager getViewManager() {
        return viewManager;
    }

    /**
     * Inner class so each entry belongs to its control. Either webView is live or savedState holds
     * what restoreEntry needs; the random id stays fixed for the entry's life and is what
     * findEntry and EntryInfo use.
     */
    public class HistoryEntry {
        // 抽象历史记录的WebView，起WebView的存在与销毁控制作用
        public BdWebView webView;
        public final UUID id = UUID.randomUUID();
        // 保存最后一次切换到此WebView的时间（可以判断其使用优先级）
        public long lastVisitTime;
        public SavedState savedState;

        public HistoryEntry() {
            this(null);
        }

        public HistoryEntry(BdWebView webView) {
            this.webView = webView;
        }

        /**
         * Debug dump of the entry: its view, each history item with the current one starred, the
         * visit time and the saved state.
         */
        @Override
        public String toString() {
            StringBuilder stringbuilder = new StringBuilder();
            stringbuilder.append((new StringBuilder()).append("WebView   : ").append(webView).toString());
            if (webView != null) {
                stringbuilder.append("\n\tStatus  : Active");
                BackForwardState backForwardState = webView.getBackForwardList();
                stringbuilder.append((new StringBuilder()).append("\n\tBackforward List : ").append(
                        backForwardState.getHistorySize()).append(" items").toString());
                stringbuilder.append((new StringBuilder()).append("\n\tCurrent Index    : ").append(
                        backForwardState.getCurrentIndex()).toString());
                BdWebHistoryItem historyItem = null;
                for (int i = 0; i < backForwardState.getHistorySize(); i++) {
                    historyItem = backForwardState.getHistoryItem(i);
                    stringbuilder.append((new StringBuilder()).append(i != backForwardState.getCurrentIndex() ? "\n\tIndex   : "
                            : "\n\t* Index : ").append(i).toString());
                    stringbuilder.append((new StringBuilder()).append("\n\tUrl     : ").append(
                            historyItem.getUrl()).toString());
                    stringbuilder.append((new StringBuilder()).append("\n\tTitle   : ").append(historyItem.getTitle()).
                            toString());
                }

            } else {
                stringbuilder.append("\n\tStatus : Destroyed");
            }
            stringbuilder.append((new StringBuilder()).append("\nLV Time  : ").append(lastVisitTime).toString());
            stringbuilder.append((new StringBuilder()).append("\nSavedData   : ").append(savedState).toString());
            return stringbuilder.toString();
        }
    }

    /**
     * A plain View that draws a bitmap copy of target, sized to target's size at construction or
     * at the last update.
     */
    private static class SnapshotView extends View {
        private View target;
        private Bitmap snapshot;
        private Canvas canvas;
        private int snapshotWidth;
        private int snapshotHeight;

        /**
         * Skips a target not yet laid out. Reallocates the RGB_565 bitmap when the size changed or
         * the old one was recycled, then draws target into it and invalidates. RGB_565 takes 2
         * bytes per pixel, so 1080 by 1920 is about 4.1 MB.
         */
        public void updateSnapshot() {
            int targetHeight = target.getHeight();
            int targetWidth = target.getWidth();
            if (targetHeight <= 0 || targetWidth <= 0) {
                return;
            }
            if (targetHeight != snapshotHeight || targetWidth != snapshotWidth) {
                releaseBitmap();
                snapshotHeight = targetHeight;
                snapshotWidth = targetWidth;
                snapshot = Bitmap.createBitmap(targetWidth, targetHeight, android.graphics.Bitmap.Config.RGB_565);
                canvas = new Canvas(snapshot);
            }
            if (snapshot == null || snapshot.isRecycled()) {
                snapshot = Bitmap.createBitmap(targetWidth, targetHeight, android.graphics.Bitmap.Config.RGB_565);
            }
            if (canvas == null) {
                canvas = new Canvas(snapshot);
            }
            target.draw(canvas);
            invalidate();
        }

        public void releaseBitmap() {
            if (snapshot != null) {
                snapshot.recycle();
                snapshot = null;
            }
            if (canvas != null) {
                canvas = null;
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (snapshot != null && !snapshot.isRecycled()) {
                canvas.drawBitmap(snapshot, 0.0f, 0.0f, null);
            }
        }

        /**
         * Ignores the parent's measure specs and always reports the snapshot size.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(snapshotWidth, snapshotHeight);
        }

        public SnapshotView(View referView) {
            super(referView.getContext());
            snapshot = null;
            canvas = null;
            snapshotWidth = -1;
            snapshotHeight = -1;
            target = referView;
            snapshotHeight = target.getHeight();
            snapshotWidth = target.getWidth();
        }
    }

    /**
     * Holds what a destroyed entry needs: restoreState fills only bundle, while
     * saveAndDestroyEntry fills all three fields.
     */
    public static class SavedState {
        // 该HistoryEntry具体信息的保存
        public Bundle bundle;
        // 该HistoryEntry的回退栈信息
        public BackForwardState backForwardState;
        // 该HistoryEntry User data信息
        public ViewUserData userData;

        public SavedState() {}
    }

    public static class EntryInfo {
        public UUID id;
        public long time;
        public MultiWebViewControl control;

        public EntryInfo() {}
    }

    /**
     * The outer class reads extras directly; null extras mean a plain load with no tags.
     */
    public static class LoadParams {
        private String url;
        private Bundle extras;

        public LoadParams(String url, Bundle extras) {
            this.url = url;
            this.extras = extras;
        }

        public String getUrl() {
            return url;
        }

    }

    protected static interface EntryVisitor {
        public abstract void visit(HistoryEntry entry);
    }

    /**
     * No-op defaults, so a listener overrides only the callback it needs.
     */
    public static class SwitchListener {
        public void onSwitchedFrom(BdWebView from, BdWebView to) {}

        public void onSwitched(BdWebView yourNewView) {}
    }

    /**
     * Opens links from a view that already has history in a new preloaded WebView, except for a
     * few fixed URL prefixes, and switches it in when it is added, fails, first paints or reaches
     * full progress.
     */
    protected static class PreloadControl extends MultiWebViewControl {
        /**
         * Switches in the preload when the callback is about it, when no PRELOADNEXT feature
         * exists, or when that feature detects the preload; otherwise it only logs.
         */
        private void handlePreloadedView(BdWebView aRequestedView) {
            Feature feature = BdSailorPlatform.getFeatureCenter().getFeatureByName("PRELOADNEXT");
            if (preloadWebView != null) {
                if (aRequestedView == preloadWebView 
                        || feature == null || feature.isFeatureDetected(preloadWebView)) {
                    Preconditions.assertFalse(preloadWebView.isDestroyed());
                    Preconditions.assertFalse(viewManager.isDetached(preloadWebView));
                    switchWebView(preloadWebView);
                    preloadWebView = null;
                    return;
                }
            }
            BdLog.d(TAG, "not switch to new webview " + preloadWebView + ", aRequestedView is " + aRequestedView
                    +", isPreload: " + ((preloadWebView != null) ? feature.isFeatureDetected(preloadWebView) : false)); 
        }

        private boolean isExcludedUrl(BdWebView aView, String aUrl) {
            // URLs with these fixed prefixes are loaded in place rather than in a new WebView.
            if (aUrl.startsWith("http://movie.douban.com") || aUrl.startsWith("http://info.3g.qq.com/g/s?aid=")
                    || aUrl.startsWith("http://info.3g.qq.com/g/s?iarea=")) {
                return true;
            }
            return false;
        }

        @Override
        public void onWebViewAdded(BdWebView webview) {
            handlePreloadedView(webview);
        }

        @Override
        public void onReceivedError(BdWebView view, int errorCode, String description, String failingUrl) {
            handlePreloadedView(view);
        }

        @Override
        protected boolean shouldLoadInNewWebView(BdWebView aView, LoadParams params) {
            return shouldLoadInNewWebView(aView, params, null);
        }

        @Override
        protected boolean shouldLoadInNewWebView(BdWebView aView, LoadParams params, Map<String, String> extraHeads) {
            // A view with no URL or empty history loads in place, and the current entry's visit
            // time is refreshed.
            if (TextUtils.isEmpty(aView.getUrl()) || aView.copyBackForwardList().getSize() == 0) {
                resumeCurrentEntry();
                return false;
            } else {
                return loadUrlInNewWebView(aView, params, extraHeads);
            }
        }

        @Override
        public boolean shouldOverrideUrl(BdWebView aView, String aUrl) {
            Log.d("helloworld", (new StringBuilder()).append("shouldOverrideUrlLoading aView = ").
                    append(aView).append(" url = ").append(aUrl).toString());
            // Returning true stops the load in views that are neither shown nor preloading.
            if (aView != getCurrentView() && aView != preloadWebView) {
                return true;
            }
            if (TextUtils.isEmpty(aView.getUrl()) || aView.copyBackForwardList().getSize() == 0) {
                return false;
            }
            if (isExcludedUrl(aView, aUrl)) {
                return false;
            } else {
                return loadUrlInNewWebView(aView, new LoadParams(aUrl, null), null);
            }
        }

        @Override
        public void onProgressChanged(BdWebView aView, int newProgress) {
            if (newProgress == 100) {
                handlePreloadedView(aView);
            }
        }

        @Override
        public void onFirstPaint(BdWebView aView, String aUrl) {
            Log.d("helloworld", (new StringBuilder()).append("onFirstPaintDid aView = ").
                    append(aView).append(" url = ").append(aUrl).toString());
            handlePreloadedView(aView);
        }

        @Override
        public void onFirstScreenPaint(BdWebView aView, String url) {
            Log.d("helloworld", (new StringBuilder()).append("onFirstScreenPaintFinished aView = ").append(
                    aView).append(" url = ").append(url).toString());
        }

         
        public PreloadControl(Context context, WebViewManager webViewManager) {
            super(context, webViewManager);
        }
    }

    /**
     * Opens a URL in a new WebView only when the source view is at the end of its history, and
     * switches that preload in once it is added, fails or reaches 100 percent.
     */
    protected static class StandardControl extends MultiWebViewControl {

        /**
         * Missing, undefined, fragment and javascript links count as top-target; otherwise the
         * given text is searched for an anchor with target="_top".
         */
        private boolean isTopTargetLink(String aBodyContents, String clickLink, String aUrl) {
            if (clickLink == null || clickLink.equals("undefined") || clickLink.startsWith("#")
                    || clickLink.startsWith("javascript")) {
                return true;
            }
            // match href top target, use current webview to load
            final String matchRefTopTarget = "<a\\s+[^>]*target=\"_top\"";
            boolean targetTopMatch = RegexUtil.find(aBodyContents,
                    matchRefTopTarget);
            if (targetTopMatch) {
                BdLog.d("match href top target, use current webview to load. " + matchRefTopTarget);
                return true;
            }
            return false;
        }

        private void handlePresearchView(BdWebView aRequestedView) {
            // Only the preload itself triggers the switch; callbacks from any other view are
            // ignored.
            if ((preloadWebView != null) && (aRequestedView == preloadWebView)) {

                // Need to make sure these preloaded webview has not been
                // destroyed mistakenly
                Preconditions.assertFalse(preloadWebView.isDestroyed());
                Preconditions.assertFalse(viewManager.isDetached(preloadWebView));

                switchWebView(preloadWebView);

                preloadWebView = null;
                return;
            }
        }

        @Override
        public void onWebViewAdded(BdWebView aWebView) {
            handlePresearchView(aWebView);
        }

        @Override
        public void onReceivedError(BdWebView aView, int aErrorCode, String aDescription, String aFailingUrl) {
            handlePresearchView(aView);
        }

        @Override
        public void onPageStarted(BdWebView aWebView, String aUrl, Bitmap aFavicon) {

            // The picture listener is set only on the preload.
            if (aWebView != preloadWebView) {
                return;
            }
            // NOTE: We're not using the aWebView passed by the callback
            preloadWebView.setPictureListener(new PictureListener(this));
        }

        @Override
        public void onWebViewChanged(WebView webview) {}

        @Override
        protected boolean shouldLoadInNewWebView(BdWebView aView, LoadParams params) {
            return shouldLoadInNewWebView(aView, params, null);
        }

        @Override
        protected boolean shouldLoadInNewWebView(BdWebView aView, LoadParams params, Map<String, String> extraHeaders) {
            if (TextUtils.isEmpty(aView.getUrl()) || aView.copyBackForwardList().getSize() == 0) {
                resumeCurrentEntry();
                return false;
            }
            WebBackForwardList list = aView.copyBackForwardList();
            // A new WebView is used only at the tail of history; with forward items the load stays
            // in place.
            if (list.getCurrentIndex() == (list.getSize() - 1)) {
                return loadUrlInNewWebView(aView, params, extraHeaders);
            } else {
                return false;
            }
        }

        @Override
        public boolean shouldOverrideUrl(BdWebView aView, String aUrl) {
            Log.d("helloworld", (new StringBuilder()).append("shouldOverrideUrlLoading aView = ").
                    append(aView).append(" url = ").append(aUrl).toString());
            if (aView != getCurrentView() && aView != preloadWebView) {
                return true;
            }
            if (TextUtils.isEmpty(aView.getUrl()) || aView.copyBackForwardList().getSize() == 0) {
                return false;
            }
            ClickData data = aView.getClickData();
            if (data == null) {
                return false;
            }
            String clickLink = data.getUrl();
            boolean bUserTriggered = data.isUserTriggered();
            // The click data is cleared so each click is used for one decision.
            aView.setClickData(null); // reset mClickData
            Log.d("helloworld", (new StringBuilder()).append("clickData = ")
                    .append(data).append("clickLink = ").append(clickLink)
                    .toString());
            // A user-triggered click returns true at once, before the top-target and history
            // checks.
            if (bUserTriggered) {
                return true;
            }

            // 1. check clicked link is top target or not
            if (isTopTargetLink(data.getText(), clickLink, aUrl)) {
                // use current to load url
                return false;
            }

            // 2. check is there any forward webview in history entries 
            WebBackForwardList list = aView.copyBackForwardList();
            // With forward history the link loads in the current view.
            if (list.getCurrentIndex() != (list.getSize() - 1)) {
                return false;
            }
            return loadUrlInNewWebView(aView, new LoadParams(aUrl, null), null);
        }

        @Override
        public void onProgressChanged(BdWebView aView, int newProgress) {
            // Full progress is one of the signals that lets the preload be switched in.
            if (newProgress == 100) {
                handlePresearchView(aView);
            }
        }

        public StandardControl(Context context, WebViewManager webViewManager) {
            super(context, webViewManager);
        }
    }
}
