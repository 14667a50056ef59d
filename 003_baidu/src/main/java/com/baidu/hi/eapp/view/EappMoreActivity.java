/*
 * Lists the eapps that are not yet in the local cache. initParam binds EappMoreAdapter to items.
 * When the network is up, it shows loading animation 0 and passes this activity to DataLoader as
 * the callback for UI_REFRESH_EVENT; offline, it shows animation 4 and loads nothing. loadData
 * records every app from EappCache, by agent id, in installedEapps, and loadFinish asks
 * EappManager2 to load the app list. Each SearchEappEvent from the bus goes to updateUI. updateUI
 * drops results that are already cached, appends the rest, and then either hides the animation or,
 * when the last batch leaves the list empty, shows animation 5.
 */
package com.baidu.hi.eapp.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.util.LongSparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.common.NewFlagManager;
import com.baidu.hi.common.PreferenceUtil;
import com.baidu.hi.dataload.DataLoader;
import com.baidu.hi.eapp.adapter.EappMoreAdapter;
import com.baidu.hi.eapp.cache.EappCache;
import com.baidu.hi.eapp.entity.EappDownloadManager;
import com.baidu.hi.eapp.entity.EappEntity;
import com.baidu.hi.eapp.event.ChangeStateEvent;
import com.baidu.hi.eapp.event.SearchEappEvent;
import com.baidu.hi.eapp.event.UpdateProgressEvent;
import com.baidu.hi.eapp.logic.EappManager2;
import com.baidu.hi.utils.DataLoadCallback;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.NetworkUtil;
import com.baidu.hi.widget.GifView;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 用户查看更多可安装的eapp
 */
public class EappMoreActivity extends BaseActivity implements DataLoadCallback {
    private static final String TAG = "EappMoreActivity";
    /**
     * Type code passed to DataLoader and matched in loadData and loadFinish. Other types are
     * ignored.
     */
    private static final int UI_REFRESH_EVENT = 100;
    /**
     * Agent ids of the apps already in EappCache, which updateUI filters out. Only loadData fills
     * it, and nothing clears it.
     */
    private final LongSparseArray<EappEntity> installedEapps = new LongSparseArray<>();
    /**
     * Only grows: each accepted SearchEappEvent appends its remaining apps.
     */
    private final List<EappEntity> items = new ArrayList<EappEntity>();
    private EappMoreAdapter adapter;
    private ListView eappList;
    private View mAnimationView;
    private ViewStub mAnimationViewStub = null;

    /**
     * 拦截用户的滑动, 用于返回
     *
     * @param motion
     */
    @Override
    protected void checkFling(int motion) {
        switch (motion) {
            case GESTURE_FLING_RIGHT:
                finish();
                return;
            default:
                return;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return dispatchTouchProcess(ev);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_eapp_more;
    }

    @Override
    protected Handler initHandler() {
        return null;
    }

    @Override
    protected void initListener(Context context) {

    }

    @Override
    protected void initParam(Context context) {
        // The ids are read before the "new_app_list" preference is cleared, and they are passed to
        // the adapter as selected ids.
        final Set<Long> appIds = NewFlagManager.loadIdList(1000002L);
        PreferenceUtil.setNotificationString("new_app_list", "");

        adapter = new EappMoreAdapter(this);
        adapter.setDataSet(items);
        adapter.setSelectedIds(appIds);
        eappList.setAdapter(adapter);

        // Loading starts only with a connection. Offline, the list stays empty and only the
        // animation is shown.
        if (NetworkUtil.isConnected()) {
            showLoadingAnimation(0);
            DataLoader.getInstance().load(EappMoreActivity.this, UI_REFRESH_EVENT, this);
        } else {
            showLoadingAnimation(4);
        }
    }

    @Override
    protected void initView(Context context) {
        eappList = (ListView) findViewById(R.id.eapp_ltv);
    }

    public void loadData(int type) {
        switch (type) {
            case UI_REFRESH_EVENT:
                List<EappEntity> eappColl = EappCache.getInstance().getAllEapps();
                // Every cached app is recorded by agent id. A repeated id keeps the last entity.
                for (EappEntity eapp : eappColl) {
                    installedEapps.put(eapp.getAgentId(), eapp);
                    LogUtil.d(TAG, "-----放入map的agentId--->" + eapp.getAgentId() + "-----");
                }
                break;
            default: break;
        }
    }

    public void loadFinish(int type) {
        switch (type) {
            case UI_REFRESH_EVENT:
                //读取eapp应用列表
                EappManager2.getInstance().loadEappList(null, 1, true);
                break;
            default: break;
        }
    }

    @Subscribe
    public void onChangeStateEvent(ChangeStateEvent event) {
        LogUtil.d(TAG, "-onChangeStateEvent-agentId->" + event.getAngentId() + "-state->" + event.getState());
        // Any state change, for any agent id, redraws the whole list.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HiApplication.getInstance().registerBus(this);
    }

    @Override
    protected void onDestroy() {
        HiApplication.getInstance().unregisterBus(this);
        super.onDestroy();
    }

    @Subscribe
    public void onSearchEappEvent(SearchEappEvent event) {
        if (event == null) {
            return;
        }
        updateUI(event.getResult(), event.getKeyWord(), event.isLast());
    }

    @Subscribe
    public void onUpdateProgressEvent(UpdateProgressEvent event) {
        if (event == null) {
            return;
        }
        LogUtil.d(TAG, "-----agentId--->" + event.getAgentId()
                + "-----progress---> " + event.getProgress());
        updateProgress(event.getAgentId(), event.getProgress());
    }

    /**
     * 显示加载动画
     */
    private void showLoadingAnimation(int gifType) {
        /*如果对象空, 先加载一次*/
        if (mAnimationViewStub == null) {
            // The stub is inflated once. Later calls find the inflated layout by id. gifType picks
            // the animation: 0 while loading, 4 when offline and 5 when nothing is left.
            mAnimationViewStub = (ViewStub)findViewById(R.id.hi_loading_animation_stub);
            if (mAnimationViewStub != null) {
                mAnimationView = mAnimationViewStub.inflate();
            }
        }
        mAnimationView = findViewById(R.id.hi_loading_animation_layout);
        mAnimationView.setVisibility(View.VISIBLE);

        /* 显示动画 */
        final GifView gifView = (GifView) mAnimationView.findViewById(R.id.gif_view);
        if (gifView != null) {
            gifView.setAnimationType(gifType);
        }
    }

    /**
     * 更新应用的安装进度
     *
     * @param agentId
     * @param progress
     */
    private void updateProgress(long agentId, int progress) {
        // The progress bar is the one EappDownloadManager holds for this agent id. When it holds
        // none, nothing happens.
        final ProgressBar progressbar = EappDownloadManager.getInstance().getProgressBar(agentId);
        if(progressbar != null) {
            progressbar.setProgress(progress);
        }
    }


    /**
     * 通知UI刷新
     *
     * @param eapps
     * @param keyword
     */
    private void updateUI(List<EappEntity> eapps, String keyword, boolean last) {
        if (eapps == null) {
            return;
        }
        // Results that carry a keyword are ignored, so only the unfiltered list is shown here.
        if (keyword != null) {
            return;
        }
        /* 去掉已在本地的应用 */
        for (int index = 0; index < eapps.size(); index++) {
            LogUtil.d(TAG, "-----search回来的agentId--->" + eapps.get(index).getAgentId() + "-----");
            // Removal shifts the later elements left, so index steps back to test the element that
            // moved into the slot. Example: [a, b, c] with a and b cached removes a at 0, removes
            // b at 0 again, and keeps c. The caller's list is changed in place.
            if (installedEapps.indexOfKey(eapps.get(index).getAgentId()) >= 0) {
                LogUtil.d(TAG, "-----删除的agentId--->" + eapps.get(index).getAgentId() + "-----");
                eapps.remove(index);
                index--;
            }
        }
        items.addAll(eapps);
        LogUtil.d(TAG, "items.size->" + items.size());
        // Once any batch has added an item, the animation is hidden. Both views were set by the
        // first showLoadingAnimation call and are used here without checks.
        if (items.size() > 0) {
            /* 有数据隐藏Loading和添加元素 */
            mAnimationView.setVisibility(View.GONE);
            mAnimationViewStub.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
            return;
        }
        /* 没有可安装的数据 */
        if (last) {
            LogUtil.d(TAG, "-----eapplogic.processResponseFromSearchList-----" + "没有可用的应用");
            showLoadingAnimation(5);
        }
    }

}
