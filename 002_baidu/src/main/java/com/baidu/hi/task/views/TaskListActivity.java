/*
 * Shows the to-do list screen and wires its title bar menu, pull-to-refresh list and row callbacks
 * to a TaskPresenter, which does the loading, syncing and task edits. The presenter is created in
 * onCreate before the base setup runs, and it is destroyed in onDestroy. User actions flow from
 * the adapter listener and menu into presenter calls. The presenter answers through the public
 * on... methods, which push data into the adapter and refresh the title. onUpdateTitle counts
 * active tasks off the UI thread and posts the result back.
 */
package com.baidu.hi.task.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.annotation.UiThread;
import android.support.v7.widget.DefaultItemAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.baidu.hi.db.OATaskDBUtil;
import com.baidu.hi.logic.DialogManager;
import com.baidu.hi.sapi2.R;
import com.baidu.hi.task.TaskBaseActivity;
import com.baidu.hi.task.presenter.TaskPresenter;
import com.baidu.hi.task.logics.TaskLogic;
import com.baidu.hi.task.models.OATask;
import com.baidu.hi.task.views.v2.TaskDetailActivity;
import com.baidu.hi.task.views.v2.TaskItemDecoration;
import com.baidu.hi.task.views.v2.TaskListAdapter;
import com.baidu.hi.task.views.v2.config.TaskConfigFactory;
import com.baidu.hi.task.views.v2.config.TaskSortOrder;
import com.baidu.hi.task.views.widget.PullView;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.NetworkUtil;
import com.baidu.hi.utils.TaskExecutor;
import com.baidu.hi.utils.ToastUtil;
import com.baidu.hi.utils.UIEvent;
import com.baidu.hi.widget.NaviBar;
import com.baidu.hi.widget.list.util.DimensionUtil;
import com.baidu.hi.widget.list.RecyclerRefreshLayout;
import com.baidu.hi.widget.list.recyler.ExtendRecyclerView;

import java.util.List;

/**
 * 任务列表.
 */

public class TaskListActivity extends TaskBaseActivity {

    /**
     * Created in onCreate before the base setup and destroyed in onDestroy, and every callback in
     * this class calls into it.
     */
    TaskPresenter mPresenter;

    /**
     * Assigned in initView, so the presenter-facing methods below assume initView has already run.
     */
    private TaskListAdapter mAdapter;

    /**
     * Its title is first set to the plain list title, then rewritten by onUpdateTitle with the
     * active-task count.
     */
    NaviBar mNaviBar;

    @Override
    protected int getLayoutId() {
        return R.layout.task_fragment_list;
    }

    @Override
    protected void initParam(Context context) {

    }

    @Override
    protected void initView(Context context) {
        mNaviBar = (NaviBar) findViewById(R.id.navibar_layout);
        mNaviBar.setTitle(getString(com.baidu.hi.qr.R.string.task_list_title));
        mNaviBar.setForwardListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The resource array chosen depends on the config's enabled flag, but the click
                // handler below maps positions 0 to 3 to the same fixed actions whichever array is
                // shown.
                String[] todoMenus = null;
                if (TaskConfigFactory.getInstance().isEnabled()) {
                    todoMenus = getResources().getStringArray(com.baidu.hi.qr.R.array.menu_todo);
                } else {
                    todoMenus = getResources().getStringArray(com.baidu.hi.qr.R.array.menu_todo_1);
                }

                DialogManager.getInstance().showMenuDialog(TaskListActivity.this,
                        getString(com.baidu.hi.qr.R.string.setting),
                        todoMenus,
                        new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Positions 0 to 2 store a sort order and then reload through the
                                // presenter so the list is re-sorted. Position 3 only toggles the
                                // config flag and sends UI event 524297 instead of reloading here.
                                switch (position) {
                                    case 0:
                                        TaskConfigFactory.getInstance().setSortItems(
                                                TaskSortOrder.startTimeSorting());
                                        mPresenter.loadTasks();
                                        break;
                                    case 1:
                                        TaskConfigFactory.getInstance().setSortItems(
                                                TaskSortOrder.remindTimeSorting());
                                        mPresenter.loadTasks();
                                        break;
                                    case 2:
                                        TaskConfigFactory.getInstance().setSortItems(
                                                TaskSortOrder.endTimeSorting());
                                        mPresenter.loadTasks();
                                        break;
                                    case 3:
                                        TaskConfigFactory.getInstance().toggleEnabled();
                                        UIEvent.getInstance().sendEvent(524297);
                                        break;
                                    default:
                                        break;
                                }

                            }
                        });
            }
        });

        RecyclerRefreshLayout refreshLayout = (RecyclerRefreshLayout) findViewById(R.id.task_refresh_layout);
        refreshLayout.setRefreshStyle(RecyclerRefreshLayout.RefreshStyle.PINNED);
        // The refresh indicator's initial offset is given as 7dp and converted to pixels for the
        // current screen density.
        refreshLayout.setRefreshInitialOffset(DimensionUtil.dipToPx(getApplicationContext(), 7f));

        PullView pullView = new PullView(getApplicationContext());
        refreshLayout.setRefreshView(pullView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        refreshLayout.setNestedScrollingEnabled(true);

        ExtendRecyclerView list = (ExtendRecyclerView) findViewById(R.id.task_list);
        DefaultItemAnimator animator = new DefaultItemAnimator();
        // Add and remove animations are set to 300 ms, which is visible when onItemsInserted or
        // removeTasks change rows.
        animator.setAddDuration(300);
        animator.setRemoveDuration(300);
        list.setItemAnimator(animator);
        list.addItemDecoration(new TaskItemDecoration(getApplicationContext()));
        // A pull refresh calls loadTasks and then sync on the presenter. onLoadMore is left empty,
        // so reaching the end of the list loads nothing more.
        list.setListener(new ExtendRecyclerView.OnLoadListener() {

            @Override
            public void onLoadMore() {
            }

            @Override
            public void onRefresh() {
                mPresenter.loadTasks();
                mPresenter.sync();
            }

        });

        mAdapter = new TaskListAdapter(new TaskListAdapter.AdapterListener() {
            @Override
            public void onTaskClick(OATask task) {
                //点击条目进入任务详情
                if (!NetworkUtil.isNetworkAvailable()) {
                    ToastUtil.showToast(com.baidu.hi.qr.R.string.alert_network_error);
                    return;
                }
                Intent intent = TaskDetailActivity.buildIntent(getApplicationContext(), task);
                startActivity(intent);
            }

            @Override
            public void onTaskMore(OATask task, int position) {
                // Only logs the task, with no other action.
                LogUtil.d("TaskPresenterImpl", "OnItemClick:" + task.toString());
            }

            @Override
            public void onCompleteTask(OATask task) {
                LogUtil.d("TaskPresenterImpl", "OnItemTaskFinished:");
                // Completing a row is handed to the presenter, which later reports the change back
                // through the on... methods.
                mPresenter.finishTask(task);
            }

            @Override
            public void onRestoreTask(OATask task) {
                // A restore is sent as an ordinary updateTask call with the task object the
                // adapter passed in.
                mPresenter.updateTask(task);
            }

            @Override
            public void onDeleteTask(OATask task) {
                LogUtil.d("TaskPresenterImpl", "onItemTaskDelete:" + task.taskId);
                mPresenter.deleteTask(task);
            }

            @Override
            public void onShowFinishedChanged(boolean isOpen) {
                LogUtil.d("TaskPresenterImpl", "OnItemMoreClick open:" + isOpen);
                // The adapter reports the open state of the finished section, and the presenter
                // expands or collapses the finished tasks to match.
                if (isOpen) {
                    mPresenter.expandFinishedTasks();
                } else {
                    mPresenter.collapseFinishedTasks();
                }
            }
        }, getApplicationContext());
        list.setAdapter(mAdapter);
        list.setRecyclerRefreshLayout(refreshLayout);

        View emptyView = findViewById(R.id.task_emptyLayout_create);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the empty-state view opens the detail screen through buildIntentGroup
                // with 0L and 0, started via the base class's
                // orignalStartActivityWithoutBackground.
                Intent intent = TaskDetailActivity.buildIntentGroup(getApplicationContext(), 0L, 0);
                orignalStartActivityWithoutBackground(intent);
            }
        });
    }

    @Override
    protected void initListener(Context context) {

    }

    @Override
    protected Handler initHandler() {
        // Reads mPresenter directly, which is why onCreate assigns the presenter before calling
        // super.onCreate; a null presenter here would throw.
        return mPresenter.getHandler();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate so the presenter already exists when the base class asks
        // for the handler.
        mPresenter = new TaskPresenter(this, getApplicationContext());
        super.onCreate(savedInstanceState);
        TaskLogic.reportTodoEvent(3, -1);
    }

    @Override
    protected void onDestroy() {
        // The base teardown runs first, then the presenter is released.
        super.onDestroy();
        mPresenter.destroy();
    }

    @UiThread
    public void onDataChange(List<OATask> tasks) {
        // Any fresh data clears the sync-failed state before the whole adapter is redrawn.
        mAdapter.setSyncFailed(false);
        mAdapter.updateTasks(tasks);
        mAdapter.notifyDataSetChanged();
    }

    @UiThread
    public void onDataOverride(List<OATask> tasks, boolean onlyUnfinished) {
        // Same as onDataChange but hands the onlyUnfinished flag to the adapter, and it also
        // refreshes the title because the active count may have changed.
        mAdapter.setSyncFailed(false);
        mAdapter.onDataOverride(tasks, onlyUnfinished);
        mAdapter.notifyDataSetChanged();
        onUpdateTitle();
    }

    public void onUpdateMoreButton(boolean isVisible) {
        mAdapter.onUpdateMoreButton(isVisible);
    }

    public void onTaskRemove(@NonNull List<Long> ids, boolean refresh) {
        // The refresh flag is passed straight to the adapter. The title is then recounted because
        // removed tasks may have been active.
        mAdapter.removeTasks(ids, refresh);
        onUpdateTitle();
    }

    public void onTaskCreate(OATask newTask) {
        // addPrimaryTask returns the row position of the new task, which onItemsInserted uses to
        // place the inserted row. Passing true, it then updates the title.
        int position = mAdapter.addPrimaryTask(newTask);
        mAdapter.onItemsInserted(position, true);
        onUpdateTitle();
    }

    public void onAddFinish(OATask task, boolean expand) {
        // Finished tasks go into the secondary list. The expand flag is forwarded to
        // onItemsInserted with the returned position, and the title is left unchanged.
        int position = mAdapter.addSecondaryTask(task);
        mAdapter.onItemsInserted(position, expand);
    }

    public void onAddCurrent(OATask task, boolean insert) {
        // Unlike onTaskCreate, the insert flag comes from the caller and the title is not
        // recounted.
        int position = mAdapter.addPrimaryTask(task);
        mAdapter.onItemsInserted(position, insert);
    }

    public boolean isShowFinished() {
        return mAdapter.isShowFinished();
    }

    public void runUiThread(Runnable runnable) {
        // Lets the presenter post work to the UI thread without holding its own reference to the
        // main looper.
        runOnUiThread(runnable);
    }

    public void onExpandFinishedTask(List<OATask> tasks) {
        // Replaces the whole finished-task list rather than inserting rows, so the adapter is
        // fully redrawn.
        mAdapter.setSyncFailed(false);
        mAdapter.setSecondaryTasks(tasks);
        mAdapter.notifyDataSetChanged();
    }

    public void showToast(@StringRes int textId) {
        ToastUtil.showToast(textId);
    }

    public void onUpdateTitle() {
        // Counting active tasks queries the database, so it runs on TaskExecutor, and only the
        // title change is posted back to the UI thread.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final int currentCount = OATaskDBUtil.getInstance().countActive();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // With 3 active tasks the title is task_current_title formatted with 3.
                        // With 0, or a negative count, it falls back to the plain list title.
                        if (currentCount > 0) {
                            String title = getString(com.baidu.hi.qr.R.string.task_current_title, currentCount);
                            mNaviBar.setTitle(title);
                        } else {
                            String title = getString(com.baidu.hi.qr.R.string.task_list_title);
                            mNaviBar.setTitle(title);
                        }
                    }
                });
            }
        });
    }

    public void onSyncFailed() {
        // The flag stays set until the next onDataChange, onDataOverride or onExpandFinishedTask
        // clears it.
        mAdapter.setSyncFailed(true);
        mAdapter.notifyDataSetChanged();
    }
}
