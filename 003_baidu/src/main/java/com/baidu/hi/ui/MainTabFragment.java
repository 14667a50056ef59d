/*
 * Gives every main-page tab a fixed creation order: onCreateView inflates the layout, runs
 * initViews, then onInitialized, and calls onPageResume if the page is already visible. Red dots
 * live in two maps from preference key to view; they are refreshed from PreferenceUtil in
 * onStartInit and onPageResume and cleared along with the view. A non-null rootView is the sign
 * that the views exist.
 */
package com.baidu.hi.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.hi.common.PreferenceUtil;
import com.baidu.hi.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 主页面一个标签页的基类：填充 getLayoutId 的布局并交给 initViews，之后调用 onInitialized。
 * 页面里的红点按通知设置项的键登记：普通红点在设置值为 1 时显示，常驻红点在值为 1 或还没有值（-1）时显示。
 */
public abstract class MainTabFragment extends BaseFragment {
    private static final String TAG = "MainTabFragment";

    private View rootView;
    /**
     * Maps a key to its dot view; registering the same key again replaces the earlier view.
     */
    private final Map<String, View> dynamicNotifications = new HashMap<>();
    private final Map<String, View> persistentNotifications = new HashMap<>();

    /**
     * @return 页面的布局
     */
    protected abstract int getLayoutId();

    /**
     * 查找并设置页面上的视图
     *
     * @param rootView 页面的根视图
     */
    protected abstract void initViews(View rootView);

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        initViews(rootView);
        // Runs before onPageResume, so dots registered in either initViews or onInitialized are
        // refreshed right away.
        onInitialized();
        if (getUserVisibleHint()) {
            // The pager shows this page already: it was told so before its views were made.
            onPageResume();
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulling it makes isViewPrepared and isFragmentActive false until the view is created
        // again.
        rootView = null;
        // These dots belong to the destroyed layout and are dropped with it, so later updates
        // never touch detached views.
        dynamicNotifications.clear();
        persistentNotifications.clear();
    }

    /**
     * 视图都设置好后调用
     */
    public void onInitialized() {
    }

    /**
     * 子类在 onCreate 之后调用
     */
    protected void onCreateInit() {
        LogUtil.d(TAG, "onCreateInit " + getClass().getSimpleName());
    }

    /**
     * 子类在 onStart 之后调用：按设置刷新红点
     */
    protected void onStartInit() {
        updateDynamicNotification();
        updatePersistentNotification();
    }

    /**
     * 切换到本标签页时调用：按设置刷新红点
     */
    public void onPageResume() {
        updateDynamicNotification();
        updatePersistentNotification();
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * @return 视图已创建且未销毁
     */
    public boolean isViewPrepared() {
        return rootView != null;
    }

    /**
     * @return 页面挂在一个未关闭的 activity 上，且视图已创建
     */
    public boolean isFragmentActive() {
        FragmentActivity activity = getActivity();
        // Because rootView is checked too, this is false between onDestroyView and the next
        // onCreateView.
        return isAdded() && activity != null && !activity.isFinishing() && rootView != null;
    }

    /**
     * 登记普通红点：设置值为 1 时显示
     */
    protected void addNotification(String prefKey, View dot) {
        dynamicNotifications.put(prefKey, dot);
    }

    /**
     * 登记常驻红点：设置值为 1 或还没有值时显示
     */
    protected void addPersistentNotification(String prefKey, View dot) {
        persistentNotifications.put(prefKey, dot);
    }

    public void updateDynamicNotification() {
        for (Map.Entry<String, View> entry : dynamicNotifications.entrySet()) {
            // Null views are skipped, so a key registered without a view does nothing.
            if (entry.getValue() != null) {
                // Example: a stored 1 shows the dot, while 0 or -1 hides it.
                boolean show = PreferenceUtil.getNotificationInt(entry.getKey()) == 1;
                entry.getValue().setVisibility(show ? View.VISIBLE : View.GONE);
            }
        }
    }

    private void updatePersistentNotification() {
        for (Map.Entry<String, View> entry : persistentNotifications.entrySet()) {
            if (entry.getValue() != null) {
                int flag = PreferenceUtil.getNotificationInt(entry.getKey());
                // Example: the values -1 and 1 show the dot; 0 or 2 hides it.
                entry.getValue().setVisibility(flag == -1 || flag == 1 ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * 打开页面；没有能处理的页面时只记日志
     */
    protected void startActivitySafely(Intent intent) {
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtil.e(TAG, "startActivitySafely " + intent, e);
        }
    }
}
