/*
 * Builds a list of every eapp known to EappManager2, grouped by category, and shows it in a
 * ListView through EappMoreAdapter2. initParam binds the adapter to the items field and hands
 * getTask to TaskExecutor's executor. The task reads all apps and the selected category data,
 * groups them with classifyEappAfterSearchFromDB, and posts the result through mHandler. The
 * posted Runnable either replaces items and notifies the adapter, or shows the empty animation
 * when nothing is left. The activity is on the application bus from onCreate to onDestroy, and
 * each EappShowHidedEvent shows or hides the loading stub and runs the same task again.
 */
package com.baidu.hi.eapp.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewStub;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.common.NewFlagManager;
import com.baidu.hi.common.PreferenceUtil;
import com.baidu.hi.activities.GlobalSearchEappActivity;
import com.baidu.hi.eapp.adapter.EappMoreAdapter2;
import com.baidu.hi.eapp.viewtype.EappViewType;
import com.baidu.hi.eapp.entity.EappCategory;
import com.baidu.hi.eapp.entity.EappEntity;
import com.baidu.hi.eapp.entity.json.EappCategoryJsonEntity;
import com.baidu.hi.eapp.event.EappShowHidedEvent;
import com.baidu.hi.eapp.stub.EappEditFinishStub;
import com.baidu.hi.eapp.logic.EappManager2;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.TaskExecutor;
import com.baidu.hi.widget.GifView;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 用户查看所有eapp
 */
public class AllEappActivity extends BaseActivity {
    private static final String TAG = "EappMoreActivity";
    /**
     * Backing list given to the adapter in initParam. Only the Runnable posted to mHandler in
     * getTask changes it, so it is rewritten on the handler's thread, not on the executor.
     */
    private final List<EappViewType> items = new ArrayList<EappViewType>();
    EappMoreAdapter2 adapter;
    private ListView eappList;
    private TextView searchBox;
    private final EappEditFinishStub eappEditFinishStub = new EappEditFinishStub();

    /**
     * Created while the activity is constructed, so Runnables posted to it run on the main thread,
     * where views and the adapter may be touched.
     */
    private final Handler mHandler = new Handler();
    /**
     * Stays null until showEmptyAnimation finds the stub. The success path in getTask hides it
     * only when it was already set.
     */
    private ViewStub mAnimationViewStub = null;

    /**
     * 拦截用户的滑动, 用于返回
     *
     * @param motion
     */
    @Override
    protected void checkFling(int motion) {
        // Only a right fling is acted on, and it finishes the activity. Every other motion is
        // ignored.
        switch (motion) {
            case GESTURE_FLING_RIGHT:
                finish();
                return;
            default:
                return;
        }
    }

    /**
     * 按分类整理eapp列表
     */
    List<EappViewType> classifyEappAfterSearchFromDB(List<EappEntity> eappColl,
                                                     List<EappCategoryJsonEntity> entities) {
        // Local list that shadows the items field. getTask decides whether to copy it into the
        // field.
        List<EappViewType> items = new ArrayList<EappViewType>();
        List<EappCategoryJsonEntity> categoryColl = entities;

        // No apps gives an empty result, which getTask treats as nothing to show.
        if (eappColl == null || eappColl.size() == 0) {
            return items;
        } else {
            // Without categories, the apps are returned flat, in their given order, with no
            // headers.
            if (categoryColl == null || categoryColl.size() == 0) {
                items.addAll(eappColl);
                return items;
            }

            // Categories are built by sortCategories and then sorted by EappCategory's natural
            // order, which sets the order of the headers in the result.
            final List<EappCategory> categories = EappManager2.getInstance().sortCategories(categoryColl);
            Collections.sort(categories);

            final Map<Integer, List<EappEntity>> eapps = new LinkedHashMap<Integer, List<EappEntity>>();
            final Set<Integer> ids = new HashSet<Integer>();

            //准备列表
            for (EappCategoryJsonEntity categoryEntity : categoryColl) {
                // Every category gets an empty bucket first, so an app whose class id matches no
                // category fails containsKey below and is dropped. Categories that share a class
                // id share one bucket.
                eapps.put(categoryEntity.getClassId(), new ArrayList<EappEntity>());
            }

            //按照配置规则放入列表
            for (EappEntity eapp : eappColl) {
                final int classId = eapp.getClassId();
                // Example: categories with class ids 1 and 2, and apps with class ids 1, 1 and 3,
                // put two apps in bucket 1 and leave bucket 2 empty. The third app is dropped, and
                // ids becomes {1}.
                if (eapps.containsKey(classId)) {
                    final List<EappEntity> tmpEapps = eapps.get(classId);
                    tmpEapps.add(eapp);
                    eapps.put(classId, tmpEapps);
                    ids.add(classId);
                }
            }
            //设置各个分组，和分组中的元素
            final int tmpSize = ids.size();
            for (EappCategory categoryEntity : categories) {
                LogUtil.I(TAG, "classifyEappAfterSearchFromDB:: categoryEntity->" + categoryEntity);
                // 切割
                final List<EappEntity> temp = EappManager2.getInstance().filterEappsByAgentIds(eapps.get(categoryEntity
                        .getClassId()), categoryEntity.getAgentIds());
                LogUtil.I(TAG, "classifyEappAfterSearchFromDB:: temp->" + temp);
                //有符合条件的才显示
                if (temp.size() > 0 && tmpSize > 0) {
                    items.add(categoryEntity);
                    items.addAll(temp);
                    LogUtil.I(TAG, "classifyEappAfterSearchFromDB:: eapps->" + eapps.get(categoryEntity.getClassId()));
                }
            }

            //如果各个组里都找不到可以显示的元素，则直接显示所有非常用元素
            if (tmpSize == 0) {
                for (int i=0; i<eappColl.size(); i++) {
                    final EappEntity eapp = eappColl.get(i);
                    if (eapp.isCommon()) {
                        continue;
                    }
                    items.add(eapp);
                }
            }
            return items;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch event goes to BaseActivity's dispatchTouchProcess, and its result replaces
        // the default dispatch.
        return dispatchTouchProcess(ev);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_all_eapp;
    }

    @Override
    protected Handler initHandler() {
        return null;
    }

    @Override
    protected void initListener(Context context) {
        searchBox.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(AllEappActivity.this, GlobalSearchEappActivity.class));
            }
        });
    }

    @Override
    protected void initParam(Context context) {
        // The ids are read before the "new_app_list" preference is cleared, and they are passed to
        // the adapter as checked agent ids.
        final Set<Long> appIds = NewFlagManager.loadIdList(1000002L);
        PreferenceUtil.setNotificationString("new_app_list", "");

        adapter = new EappMoreAdapter2(this);
        // The adapter gets items before any data exists. getTask fills the list later and calls
        // notifyDataSetChanged.
        adapter.setDataSet(items);
        adapter.setCheckedAgentIds(appIds);
        eappList.setAdapter(adapter);

        // The grouped list is built inside a Runnable run by TaskExecutor's executor, and its
        // result comes back only through mHandler.
        TaskExecutor.getExecutor().execute(getTask());
    }

    /**
     * 获得任务
     */
    private Runnable getTask() {
        return new Runnable() {

            @Override
            public void run() {
                final List<EappEntity> eapps= EappManager2.getInstance().getAllEapps();
                final List<EappCategoryJsonEntity> entities = EappManager2.getInstance().getSelectedFetchedData();
                final List<EappViewType> categories = classifyEappAfterSearchFromDB(eapps,entities);
                // An empty result takes the empty-animation path, and items keeps whatever it held
                // before.
                if (categories != null && categories.size() > 0) {
                    // 去除加载中动画
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            // Clearing and refilling inside the posted Runnable keeps the change
                            // and the notification on the same thread the adapter reads from.
                            items.clear();
                            items.addAll(categories);
                            // The stub is set only after showEmptyAnimation has run, so a later
                            // non-empty load hides the empty view.
                            if (mAnimationViewStub != null) {
                                mAnimationViewStub.setVisibility(View.GONE);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    });
                } else {
                    // 没有可用应用
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            showEmptyAnimation();
                        }
                    });
                }
            }
        };
    }

    void showEmptyAnimation() {
        // The stub is found and inflated once. Later calls reuse the inflated layout found by id,
        // which must exist, because it is used without a null check. Animation type 7 is passed to
        // the GifView.
        if (mAnimationViewStub == null) {
            mAnimationViewStub = (ViewStub) findViewById(R.id.hi_loading_animation_stub);
            if (mAnimationViewStub != null) {
                mAnimationViewStub.inflate();
            }
        }
        final View mAnimationView = findViewById(R.id.hi_loading_animation_layout);
        mAnimationView.setVisibility(View.VISIBLE);
        final GifView gifView = (GifView) mAnimationView.findViewById(R.id.gif_view);
        if (gifView != null) {
            gifView.setAnimationType(7);
        }
    }

    @Override
    protected void initView(Context context) {
        eappList = (ListView) findViewById(R.id.eapp_ltv);
        searchBox = (TextView) findViewById(R.id.search_box);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lets onEappShowHidedEvent receive bus events. onDestroy undoes it before
        // calling super.
        HiApplication.getInstance().registerBus(this);
    }

    @Override
    protected void onDestroy() {
        HiApplication.getInstance().unregisterBus(this);
        super.onDestroy();
    }

    @Subscribe
    public void onEappShowHidedEvent(EappShowHidedEvent event) {
        LogUtil.I(TAG, "onEappShowHidedEvent:: event->" + event);
        if (event.isShow()) {
            eappEditFinishStub.show(this, mHandler, R.string.loading);
        } else {
            eappEditFinishStub.hide(this, mHandler);
        }

        // Whether the stub is shown or hidden, the list is rebuilt from EappManager2's current
        // data by running getTask again.
        TaskExecutor.getExecutor().execute(getTask());
    }

}
