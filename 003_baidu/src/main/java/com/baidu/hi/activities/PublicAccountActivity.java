/*
 * Lists the followed public accounts in an indexed list. Tapping a row opens a chat with that
 * account, and the forward button opens the add-account screen. refreshPublicListData loads and
 * sorts the accounts on a background thread and swaps them into the adapter's list on the UI
 * thread. Reloads are triggered by four handler message codes and by two bus events, which are
 * received between registration in onCreate and unregistration in onDestroy. A right fling closes
 * the screen.
 */
package com.baidu.hi.activities;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.adapter.PublicAccountAdapter2;
import com.baidu.hi.bean.event.PostNotificationEvent;
import com.baidu.hi.common.NewFlagManager;
import com.baidu.hi.common.PreferenceUtil;
import com.baidu.hi.eapp.event.GetAllPublicAccountEvent;
import com.baidu.hi.entity.PublicAccount;
import com.baidu.hi.logic.PublicAccountLogic;
import com.baidu.hi.utils.IntentUtil;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.widget.NaviBar;
import com.squareup.otto.Subscribe;
import com.woozzu.android.widget.IndexableListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class PublicAccountActivity extends BaseActivity {

    private static final String TAG = "PublicAccountActivity";

    IndexableListView mListView;

    /**
     * Built over mListData, so the adapter and this activity share one list, and that list changes
     * only on the UI thread.
     */
    PublicAccountAdapter2 mDdapter;

    View emptyView;

    /**
     * Written by the background load and handed to the adapter after each load.
     */
    Set<Long> newPublicAccountIds;

    final List<PublicAccount> mListData = new ArrayList<PublicAccount>();

    private NaviBar naviBar;

    private final Handler handler = new PublicAccountHandler(this);

    /**
     * Non-null while a load is running. refreshAgain records that another reload was asked for
     * meanwhile, so any number of requests during one load lead to a single follow-up load.
     */
    private AsyncTask<Void, Void, Integer> refreshTask;

    private boolean refreshAgain;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touches go through the base class's gesture processing, which reports flings to
        // checkFling.
        return dispatchTouchProcess(ev);
    }

    @Override
    protected void checkFling(int direction) {
        // Only a right fling closes the screen; other directions are ignored.
        switch (direction){
            case GESTURE_FLING_RIGHT:
                finish();
                break;
            default:
                break;
        }
    }

    private static class PublicAccountHandler extends Handler {

        private final WeakReference<PublicAccountActivity> activityRef;

        PublicAccountHandler(final PublicAccountActivity activity) {
            activityRef = new WeakReference<PublicAccountActivity>(activity);
        }

        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            final PublicAccountActivity activity = activityRef.get();
            if (null == activity) {
                return;
            }
            activity.handleMessage(msg);
        }
    }

    void handleMessage(final Message msg) {
        // All four message codes trigger the same reload, which refreshPublicListData merges if
        // one is already running.
        switch (msg.what) {
            case 327681:
                refreshPublicListData();
                break;
            case 327682:
                refreshPublicListData();
                break;
            case 327683:
                refreshPublicListData();
                break;
            case 327684:
                refreshPublicListData();
                break;
            default:
                break;
        }
    }

    @Override
    protected Handler initHandler() {
        return handler;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.public_account_list;
    }

    @Override
    protected void initView(Context context) {
        naviBar = (NaviBar) findViewById(R.id.navibar_layout);
        naviBar.setForwardVisibility(View.VISIBLE);
        mListView = (IndexableListView) findViewById(R.id.public_list);
        mListView.setFastScrollEnabled(true);
        mListView.setFadingEdgeLength(0);
        mListView.setDivider(null);

        emptyView = findViewById(R.id.no_public);
    }

    @Override
    protected void initListener(Context context) {
        naviBar.setForwardListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PublicAccountActivity.this,
                        AddPublicAccount.class);
                startActivity(intent);
            }
        });
        mListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The position is checked against the list, so a tap on a row past the loaded data
                // is ignored.
                if (position >= mListData.size()) {
                    return;
                }

                PublicAccount account = mListData.get(position);
                if (account != null) {
                    // Opens Chat with the account's imid and the fixed chat_intent_type value 7.
                    IntentUtil.startActivityWithExtras(PublicAccountActivity.this, Chat.class,
                                                       "chatUserImid", account.getImid(),
                                                       "chat_intent_type",
                                                       7);
                }
            }
        });
    }

    @Override
    protected void initParam(Context context) {
        // The adapter is created before the first reload, so onPostExecute always has an adapter
        // to notify.
        mDdapter = new PublicAccountAdapter2(this, mListData);
        mListView.setAdapter(mDdapter);

        refreshPublicListData();
    }

    private void refreshPublicListData() {
        // A reload asked for while one is running starts when that one ends. The background
        // thread fills a local list; mListData, which the adapter reads, changes on the UI thread.
        AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {

            private final List<PublicAccount> loaded = new ArrayList<PublicAccount>();

            @Override
            protected Integer doInBackground(Void... params) {

                // Reads the id set stored under 1000004L, then empties the
                // "new_public_account_list" notification string.
                Set<Long> accountSet = NewFlagManager.loadIdList(1000004L);
                PreferenceUtil.setNotificationString("new_public_account_list",
                                                     "");

                List<PublicAccount> notIndexList = PublicAccountLogic.getInstance()
                        .getFollowedAccounts();

                List<PublicAccount> accounts = PublicAccountLogic.getInstance()
                        .sortAndIndexAccounts(notIndexList, accountSet);

                // A null result from sortAndIndexAccounts counts as zero accounts.
                int accountCount = (null != accounts) ? accounts.size() : 0;
                if (accountCount > 0) {
                    loaded.addAll(accounts);
                }

                newPublicAccountIds = accountSet;
                return accountCount;
            }

            @Override
            protected void onPostExecute(Integer result) {
                LogUtil.d(TAG, "onPostExecute size: " + result);
                // The shared list is cleared and refilled here on the UI thread, even when the
                // load found no accounts.
                mListData.clear();
                mListData.addAll(loaded);

                // With no accounts, the list is hidden and the empty view is shown, and the
                // adapter is not notified.
                if (result <= 0) {
                    mListView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                    mDdapter.setData(mListData);
                    mDdapter.setNewPublicAccountIds(newPublicAccountIds);
                    mDdapter.notifyDataSetChanged();
                }
                // refreshTask is cleared before refreshAgain is checked, so the nested call starts
                // a new task instead of setting the flag again. For example, three requests made
                // during one load give exactly one extra load.
                refreshTask = null;
                if (refreshAgain) {
                    refreshAgain = false;
                    refreshPublicListData();
                }
            }
        };

        if (refreshTask == null) {
            // Runs on the shared thread pool; only one reload runs at a time.
            refreshTask = task;
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            refreshAgain = true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bus is registered after the base setup. The two @Subscribe methods below only
        // receive events from this point until onDestroy.
        HiApplication.getInstance().registerBus(this);
    }

    @Override
    protected void onDestroy() {
        HiApplication.getInstance().unregisterBus(this);
        super.onDestroy();
    }

    @Subscribe
    public void onGetAllPublicAccountEvent(GetAllPublicAccountEvent event) {
        if (event != null) {
            refreshPublicListData();
        }
    }

    @Subscribe
    public void onGetNewPoublicAccoutEvent(PostNotificationEvent event) {
        if (event != null) {
            refreshPublicListData();
        }
    }
}
