/*
 * Shows the user's custom emotions in a draggable grid with an edit mode where up to 50 items can
 * be selected for deletion or dragged into a new order. The edit toggle, delete confirmation,
 * drop, back key and finished handler messages each end by calling initCustomExpressData. That
 * method runs a background task which either posts the new order, deletes the selected set or
 * reloads the list, then refreshes the adapter, count text and delete button on the UI thread. The
 * flags isSortChanged and isDeletedSelected pick which of these the next task does, so they must
 * be set before that call. mList and mSelectedList are shared by the listeners, the task and the
 * adapter.
 */
package com.baidu.hi.activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.R;
import com.baidu.hi.adapter.CustomExpressAdapter;
import com.baidu.hi.entity.CustomEmotion;
import com.baidu.hi.logic.DialogManager;
import com.baidu.hi.logic.ExpressionLogic;
import com.baidu.hi.utils.BitmapUtil;
import com.baidu.hi.utils.ImageLoader2;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.MiscUtils;
import com.baidu.hi.utils.NetworkUtil;
import com.baidu.hi.widget.NaviBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.askerov.dynamicgrid.DynamicGridView;

/**
 * 自定义表情
 *
 */
public class CustomExpression extends BaseActivity {

    /**
     * 日志标志
     */
    static final String TAG = "CustomExpression";

    /**
     * 拖拽控件，默认
     */
    DynamicGridView mDraggableView;
    /**
     * View适配
     */
    CustomExpressAdapter mAdapter;

    /**
     * 导航条
     */
    NaviBar navibar;

    /**
     * 显示有多少个
     */
    TextView mCountView;

    /**
     * 数据列表
     */
    final List<CustomEmotion> mList = new ArrayList<>();
    /**
     * 选中的表情md5
     */
    final Map<String, CustomEmotion> mSelectedList = new HashMap<>();
    /**
     * 是否为编辑模式
     */
    boolean isEditMode = false;
    /**
     * 是否已点击删除按钮
     */
    boolean isDeletedSelected = false;

    /**
     * 拖拽排序之后，是否需要发送请求给服务器
     */
    boolean isSortChanged = false;

    /**
     * 显示一个透明的菊花,不允许用户再操作界面
     */
    private ViewStub mCommonLoadingStub;
    /**
     * Inflated from the stub on first use or looked up by id. dismissCommonLoading sets it back to
     * null, so the next startCommonLoading looks it up by its layout id, because the stub has
     * already been inflated.
     */
    View mCommonLoadingView;
    /**
     * Its enabled state and label follow the selection count in updateBottomButton. A click asks
     * for confirmation before anything is deleted.
     */
    private Button mDeletedBtn;


    @Override
    protected int getLayoutId() {
        return R.layout.custom_expresstion;
    }

    @Override
    protected void initParam(Context context) {
        // navibar is assigned in initView, so initView must have run before this.
        navibar.setForwardEnable(true);
        navibar.setForwardVisibility(View.VISIBLE);
        navibar.setForwardTitle(getResources().getString(R.string.cface_manage_edit));

        // Both flags are still false at this point, so the first task reloads the list from
        // ExpressionLogic and appends the add tile, because edit mode is off.
        initCustomExpressData();
    }

    @Override
    protected void initView(Context context) {
        navibar = (NaviBar) findViewById(R.id.navibar_layout);
        mDraggableView = (DynamicGridView) findViewById(R.id.dynamic_grid);
        mCountView = (TextView) findViewById(R.id.count);
        mDeletedBtn = (Button) findViewById(R.id.delete_button);
    }

    @Override
    protected Handler initHandler() {
        // Supplies mHandler, whose cases at the bottom show or hide the loading overlay and reload
        // the list.
        return mHandler;
    }

    @Override
    protected void initListener(Context context) {
        navibar.setForwardListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When offline, edit mode is left and any pending sort or delete is dropped, so
                // the reload below does neither; the overlay is hidden and a network-error toast
                // is shown.
                if(!NetworkUtil.isConnected()){
                    startAndStopEditMode(false);
                    isSortChanged = false;
                    isDeletedSelected = false;
                    dismissCommonLoading(getString(R.string.alert_network_error));
                }else {
                    // When online, edit mode is toggled; the reload that follows rebuilds mList
                    // with or without the trailing add tile.
                    startAndStopEditMode(!isEditMode);
                }
                // The selection is discarded on every toggle, so entering or leaving edit mode
                // starts with nothing selected.
                mSelectedList.clear();
                initCustomExpressData();
            }
        });
        mDeletedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.d(TAG, "CFACE::Confirm DELETED: " + mSelectedList.size());
                DialogManager.getInstance().showConfirmDialog(CustomExpression.this,
                        getString(R.string.expression_delete_title),
                        getString(R.string.cface_deleted_confirm),
                        getString(R.string.cface_deleted_cancel),
                        getString(R.string.cface_deleted_ok),
                        new DialogManager.DialogCallback() {
                            @Override
                            public boolean leftLogic() {
                                return true;
                            }

                            @Override
                            public boolean rightLogic() {
                                // When offline, the selection and flags are cleared so that no
                                // delete is sent and the view keeps the current list.
                                if(!NetworkUtil.isConnected()){
                                    isSortChanged = false;
                                    isDeletedSelected = false;
                                    mSelectedList.clear();
                                    dismissCommonLoading(getString(R.string.alert_network_error));
                                }else {
                                    // When online, the flag makes the next task send mSelectedList
                                    // to ExpressionLogic, and the overlay blocks touches until
                                    // dismissCommonLoading runs.
                                    isDeletedSelected = true;
                                    startCommonLoading(getString(R.string.capture_process));
                                }

                                // The task started here performs the delete or the reload and then
                                // redraws with the edit mode just set.
                                startAndStopEditMode(false);
                                initCustomExpressData();
                                return true;
                            }
                        });
            }
        });

        //GridView数据状态改变监听
        mDraggableView.setUndoSupportEnabled(false);
        //设置是否全部item都处于编辑模式
        mDraggableView.setWobbleInEditMode(false);
        //拖拽事件结束
        mDraggableView.setOnDropListener(new DynamicGridView.OnDropListener() {
            @Override
            public void onActionDrop() {
                LogUtil.d(TAG, "CFACE::onActionDrop");
                mDraggableView.stopEditMode();

                //重置order,剪头是表情的最新到旧
                int size=mList.size();
                for(int i=0;i <size; ++i){
                    mList.get(i).setOrder(size-i);
                    mList.get(i).setSortIndex(size-i);
                }
                // The flag makes the next task post a copy of the whole list to sortCustomFaces;
                // the overlay stays up until dismissCommonLoading runs.
                isSortChanged = true;
                startCommonLoading(getString(R.string.capture_process));
                initCustomExpressData();
            }
        });
        //拖拽
        mDraggableView.setOnDragListener(new DynamicGridView.OnDragListener() {
            @Override
            public void onDragStarted(int position) {
                LogUtil.d(TAG, "CFACE::onDragStarted:" + position);
            }

            @Override
            public void onDragPositionsChanged(int oldPosition, int newPosition) {
                LogUtil.d(TAG, "CFACE::onDragPositionsChanged:" + oldPosition + " TO " + newPosition);
                // Keeps mList in step with each intermediate move. For example, moving from 4 to 1
                // removes index 4, inserts it at 1 and shifts the old entries 1 to 3 right by one.
                mList.add(newPosition, mList.remove(oldPosition)); //更改位置
            }
        });
        //长按事件
        mDraggableView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                LogUtil.d(TAG, "CFACE::setOnItemLongClickListener:" + position);
                // Returning false outside edit mode leaves the long press unhandled, so dragging
                // can start only in edit mode.
                if(!isEditMode){
                    return false;
                }
                CustomEmotion info = mList.get(position);
                // The add tile (displayType 3) is never dragged, but the press is still consumed.
                if(info != null && info.displayType != 3){
                    mDraggableView.startEditMode(position);
                }
                return true;
            }
        });
        //点击事件
        mDraggableView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtil.d(TAG, "CFACE::setOnItemClickListener:" + position);
                CustomEmotion info = mList.get(position);
                if(info != null) {
                    // The add tile opens the photo picker in either mode. mList.size() - 1 is the
                    // number of entries besides the tile that was clicked.
                    if (info.displayType == 3) {
                        BitmapUtil.openPhotoPicker(CustomExpression.this, mList.size() - 1, 1, 2, "CustomExpression");
                        return;
                    }
                    if (isEditMode) {
                        // A new selection is refused once MAX_PHOTOS (50) items are selected.
                        // Deselecting is still allowed at the limit.
                        if (!info.isSelected && mSelectedList.size() >= MAX_PHOTOS) {
                            MiscUtils.showFormattedToast(R.string.photo_select_overnum_toast, MAX_PHOTOS);
                            return;
                        } else {
                            info.isSelected = !info.isSelected;
                        }
                        // mSelectedList is keyed by md5, so items with the same md5 share one
                        // entry.
                        if (info.isSelected) {
                            mSelectedList.put(info.getMd5(), info);
                        } else {
                            mSelectedList.remove(info.getMd5());
                        }
                        updateBottomButton();

                        // The selection changes only how the adapter draws mList, so the adapter
                        // is refreshed directly here without starting a task.
                        mAdapter.set(mList);
                        mAdapter.setEditMode(isEditMode);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        });


        mDraggableView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Image loading is paused while the grid flings or is dragged and resumed once
                // scrolling stops.
                switch (scrollState) {
                    // 惯性滚动
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        ImageLoader2.getInstance().pause();
                        break;
                    // 手指拖动滚动
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        ImageLoader2.getInstance().pause();
                        break;
                    // 滚动结束
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        ImageLoader2.getInstance().resume();
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }


    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void executeAsyncTask(AsyncTask<String, Integer, Integer> task) {
        // Runs on the shared thread pool rather than the default serial executor, so this task is
        // not queued behind other AsyncTasks.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 在后台同步排序、删除选中表情或重新加载表情列表，然后刷新界面
     */
    void initCustomExpressData() {
        // A new task is built on each call and reads the flags and lists only when it runs.
        AsyncTask<String, Integer, Integer> task = new AsyncTask<String, Integer, Integer>() {

            // Reuses the adapter when the grid already has one attached; otherwise it creates one
            // over mList and attaches it.
            private void refreshView(Integer integer) {
                LogUtil.i(TAG, "CFACE::initCustomExpressData onPostExecute");
                if (mAdapter != null && mDraggableView.getAdapter() != null) {
                    mAdapter.set(mList);
                    mAdapter.setEditMode(isEditMode);
                    mAdapter.notifyDataSetChanged();
                } else {
                    mAdapter = new CustomExpressAdapter(CustomExpression.this, mList, 4);
                    mAdapter.setEditMode(isEditMode);
                    mDraggableView.setAdapter(mAdapter);
                }

                if(mCountView != null){
                    // Outside edit mode the reload appends the add tile as the last entry, and the
                    // tile is left out of the count. For example, 10 faces plus the tile show 10.
                    int showCount = isEditMode?mList.size():mList.size()-1;
                    mCountView.setText(String.format(getString(R.string.cface_manage_size), showCount));

                }
                updateBottomButton();
            }

            @Override
            protected Integer doInBackground(String... strings) {
                // Runs on a worker thread, so loadExpressionData reads the flags, mList and
                // mSelectedList off the UI thread.
                return loadExpressionData(strings);
            }

            /**
             * Puts the reloaded faces into mList; null when the task did not reload.
             */
            private Runnable reload;

            @Override
            protected void onPostExecute(Integer integer) {
                // The reloaded list is applied here on the UI thread, before refreshView, so the
                // adapter and the grid listeners see it together.
                if (reload != null) {
                    reload.run();
                }
                refreshView(integer);
            }

            /**
             * 有这3种情况
             * 1.表情位置移动后同步排序
             * 2.删除选中的表情
             * 3.重新加载表情列表
             *
             * @param uris
             * @return 表情Item数量
             */
            protected Integer loadExpressionData(String... uris) {
                // Checks sort first, then delete, then reload. The online sort path and the delete
                // path return early without reloading, so mList keeps its current content in those
                // cases.
                LogUtil.i(TAG, "CFACE::initCustomExpressData isSortChanged:" +isSortChanged+" isDeletedSelected: "+isDeletedSelected);
                if(isSortChanged) {
                    //网络处理
                    if(!NetworkUtil.isConnected()){
                        // dismissCommonLoading posts to the UI thread, so it can be called from
                        // here. Since there is no return, this offline case goes on to the delete
                        // check and then to a reload.
                        dismissCommonLoading(getString(R.string.alert_network_error));
                        isSortChanged = false;

                    }else {
                        //向服务器请求数据,请求一次就可以了
                        if (mList.size() > 0) {
                            // The server call receives a copy of the list, so later changes to
                            // mList on the UI thread do not reach it.
                            List<CustomEmotion> postInfoList = new ArrayList<CustomEmotion>(mList);
                            ExpressionLogic.getInstance().sortCustomFaces(postInfoList);
                        }
                        isSortChanged = false;
                        // Returning here leaves reload null, so onPostExecute only redraws the
                        // current mList.
                        return mList.size();
                    }
                }

                if(isDeletedSelected){
                    //向服务器请求数据
                    if (mSelectedList.size() > 0) {
                        // HashMap iteration order is unspecified, so the faces are sent in
                        // arbitrary order.
                        List<CustomEmotion> expressionInfoList = new ArrayList<>();
                        for (Map.Entry<String, CustomEmotion> entry : mSelectedList.entrySet()) {
                            CustomEmotion temp = entry.getValue();
                            expressionInfoList.add(temp);
                        }
                        ExpressionLogic.getInstance().deleteCustomFaces(expressionInfoList);
                        mSelectedList.clear();
                    }
                    // The flag is cleared even when nothing was selected, so it does not carry
                    // over to a later task.
                    isDeletedSelected = false;
                    return mList.size();
                }


                //加载数据
                final List<CustomEmotion> datas = ExpressionLogic.getInstance().getCustomFaces();
                // The grid's click and drag handlers read mList on the UI thread, so the reloaded
                // faces go into it there, in onPostExecute.
                reload = new Runnable() {
                    @Override
                    public void run() {
                        // A non-empty result replaces mList and keeps isSelected for md5s that are
                        // still in mSelectedList. An empty result empties mList, and a null result
                        // leaves mList as it was.
                        if (datas != null && datas.size() > 0) {
                            //刷新状态
                            if(mSelectedList.size()>0){
                                for(CustomEmotion temp:datas){
                                    if(mSelectedList.containsKey(temp.getMd5())){
                                        temp.isSelected = mSelectedList.get(temp.getMd5()).isSelected;
                                    }
                                }
                            }
                            mList.clear();
                            mList.addAll(datas);
                        }else if( datas!= null){
                            mList.clear();
                        }
                        //添加ExpressionInfo,通过displayType来判断
                        if (!isEditMode) {
                            // The add tile is a CustomEmotion with displayType 3, appended as the
                            // last entry and only outside edit mode.
                            CustomEmotion info = new CustomEmotion();
                            info.displayType = 3;
                            mList.add(info);
                        }
                    }
                };
                // Returns the fetched count, or the current size of mList when the fetch returned
                // null.
                return datas == null ? mList.size() : datas.size();
            }
        };
        if (task.getStatus() != AsyncTask.Status.RUNNING) {
            executeAsyncTask(task);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //编辑模式下返回键退出编辑模式
        if (keyCode == KeyEvent.KEYCODE_BACK && isEditMode) {
            // In edit mode, the back key leaves edit mode, clears the selection and reloads
            // instead of closing the screen.
            startAndStopEditMode(false);
            mSelectedList.clear();
            initCustomExpressData();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 显示黑底白字转圈loading
     */
    void startCommonLoading(final String tips) {
        LogUtil.d(TAG, "CFACE::startCommonLoading: " + tips);
        // The stub is inflated at most once. Later calls skip this block and reuse
        // mCommonLoadingView or look the layout up by id.
        if (mCommonLoadingStub == null) {
            mCommonLoadingStub = (ViewStub) findViewById(R.id.common_loading_stub);
            if (mCommonLoadingStub != null) {
                mCommonLoadingView = mCommonLoadingStub.inflate();
            }
        }
        if (mCommonLoadingView == null) {
            mCommonLoadingView = findViewById(R.id.common_chat_loading_layout);
        }
        // The tip text is set only when it is non-empty; otherwise the view keeps its current
        // text.
        if(!TextUtils.isEmpty(tips)) {
            TextView textView = (TextView)mCommonLoadingView.findViewById(R.id.loading_text);
            if(textView != null)
                textView.setText(tips);
        }
        if (mCommonLoadingView != null) {
            mCommonLoadingView.setVisibility(View.VISIBLE);
        }
        // Disabling the edit button keeps edit mode from being toggled while the overlay is shown.
        navibar.setForwardEnable(false);
        // The listener consumes every touch, so the grid behind the overlay does not react.
        mCommonLoadingView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    default:
                        break;
                }
                return true;
            }
        });
    }
    /**
     * 去掉黑底白字转圈loading
     */
    void dismissCommonLoading(final String info) {
        LogUtil.d(TAG, "CFACE::dismissCommonLoading: " + info);
        // Posted to the UI thread because loadExpressionData calls this from its worker thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mCommonLoadingView != null) {
                    mCommonLoadingView.setVisibility(View.GONE);
                    // Set to null so the next startCommonLoading looks the view up again.
                    mCommonLoadingView = null;
                }
                navibar.setForwardEnable(true);
                // The handler passes an empty string, so no toast is shown in that case.
                if (!TextUtils.isEmpty(info)) {
                    Toast.makeText(CustomExpression.this, info, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    void updateBottomButton(){
        int selectCount = mSelectedList.size();
        if(mDeletedBtn != null){
           // With nothing selected, the button is disabled and shows the plain label. Otherwise it
           // shows the formatted count, for example 3.
           if(selectCount <= 0){
                   mDeletedBtn.setEnabled(false);
                   mDeletedBtn.setText(getString(R.string.cface_manage_deleted));
           }else{
                   mDeletedBtn.setEnabled(true);
                   mDeletedBtn.setText(String.format(getString(R.string.cface_manage_deleted_nums), selectCount));

           }
        }
    }

    /**
     * Sets only the flag and the navigation title; callers follow with initCustomExpressData so
     * that the adapter picks up the mode.
     */
    void startAndStopEditMode(boolean isStart){
        if(isStart){
            navibar.setForwardTitle(getResources().getString(R.string.cface_manage_cancel));
            isEditMode = true;
        }else{
            navibar.setForwardTitle(getResources().getString(R.string.cface_manage_edit));
            isEditMode = false;
        }
    }
    @Override
    protected void checkFling(int vel) {
    }

    /**
     * Upper bound on how many items may be selected at once in edit mode.
     */
    private final static int MAX_PHOTOS = 50;

    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // arg1 and arg2 are read as success and failed counts. Any pair other than -1 and
                // -1 ends the request: a toast is picked from the counts, then the overlay is
                // hidden and the list reloaded.
                case 458755:
                    int success = msg.arg1;
                    int failed = msg.arg2;
                    if (success == -1 && failed == -1) { //请求中,后台默认发送的值
                        startCommonLoading(getString(R.string.cface_add_loading_msg));
                    } else { //请求结束
                        if (success == failed) { //全部成功
                            Toast.makeText(CustomExpression.this, R.string.cface_add_loading_suc, Toast.LENGTH_SHORT).show();
                        } else if (failed == 0) { //全部失败
                            Toast.makeText(CustomExpression.this, R.string.cface_add_loading_fail, Toast.LENGTH_SHORT).show();
                        } else { //部分失败
                            // The partial case formats failed and success - failed. For example,
                            // success 5 and failed 2 give 2 and 3.
                            String tips = String.format(
                                    getString(R.string.cface_add_suc_fail), failed, success - failed);
                            Toast.makeText(CustomExpression.this, tips, Toast.LENGTH_SHORT).show();
                        }
                        dismissCommonLoading("");
                        initCustomExpressData();
                    }
                    break;
                case 458756:
                    // The overlay is hidden only when arg1 is 0, but the list is reloaded for any
                    // arg1.
                    if(msg.arg1 == 0){
                        dismissCommonLoading("");
                    }
                    initCustomExpressData();
                default:
                    break;
            }
        }
    };
}
