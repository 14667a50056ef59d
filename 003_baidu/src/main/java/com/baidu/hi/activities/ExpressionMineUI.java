/*
 * Lists the user's own emotion packages in a drag-sortable list where tapping toggles selection, a
 * confirmed dialog deletes the selected packages, and the new order is saved before the screen
 * closes. Each action is a DataLoader mode: loadData does the ExpressionLogic work and re-reads
 * the static mListData for listing and deleting, and loadFinish updates the views. Taps and drops
 * edit mListData in place and hand it back to the adapter, whose selection changes enable the
 * delete button. The back key, the navigation back button and a right fling all save the order
 * first and finish afterwards.
 */
package com.baidu.hi.activities;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.R;
import com.baidu.hi.adapter.ExpressionMineAdapter;
import com.baidu.hi.dataload.DataLoader;
import com.baidu.hi.dragsort.DragSortListView;
import com.baidu.hi.entity.EmotionPackage;
import com.baidu.hi.logic.DialogManager;
import com.baidu.hi.logic.DialogManager.DialogCallback;
import com.baidu.hi.logic.ExpressionLogic;
import com.baidu.hi.utils.DataLoadCallback;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.widget.NaviBar;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Set;

public class ExpressionMineUI extends BaseActivity implements
        AdapterView.OnItemClickListener, DataLoadCallback,
        ExpressionMineAdapter.CheckStatusListener{
    static final String TAG = "ExpressionMineUI";

    private NaviBar naviBar;
    private DragSortListView mListView;
    private View mEmptyView;
    private Button mDeleteButton;
    /**
     * 请求参数
     */
    private static final int GET_LIST_DATA = 100;
    private static final int DELETE_SELECTED = 101;
    private static final int SAVE_LIST_SORT = 102;
    ExpressionMineAdapter mListAdapter;
    /**
     * Static, so the list is shared by every instance of this screen; taps, drops and the
     * ExpressionLogic calls in loadData all work on this same list.
     */
    static List<EmotionPackage> mListData;

    /**
     * Forwards messages through a weak reference and drops them once the activity has been
     * collected.
     */
    private static class UiHandler extends Handler {
        private final WeakReference<ExpressionMineUI> uiRef;

        UiHandler(ExpressionMineUI aUi) {
            uiRef = new WeakReference<>(aUi);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ExpressionMineUI ui = uiRef.get();
            if (ui != null) {
                ui.handleMessage(msg);
            }
        }
    }

    private final Handler mHandler =
            new UiHandler(this);

    @Override
    protected Handler initHandler() {
        return mHandler;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.expression_mine;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mListData != null && mListAdapter != null) {
            // The tapped position indexes mListData directly; the flag is flipped on the package
            // object and the whole list is handed back so the adapter redraws.
            EmotionPackage emotionPackage = mListData.get(position);
            if (emotionPackage != null) {
                emotionPackage.setSelected(!emotionPackage.isSelected());
            }
            mListAdapter.setEmotionPackages(mListData);
        }
    }

    @Override
    protected void initParam(Context aContext) {
        DataLoader.getInstance().load(ExpressionMineUI.this, GET_LIST_DATA, this);
    }

    @Override
    protected void initView(Context aContext) {
        naviBar = (NaviBar) findViewById(R.id.navibar_layout);
        mListView = (DragSortListView) findViewById(R.id.express_list);
        mEmptyView = findViewById(R.id.no_express);
        mDeleteButton = (Button) findViewById(R.id.delete_button);
        // Stays disabled until onCheckStatusChanged reports at least one selected package.
        mDeleteButton.setEnabled(false);
    }

    @Override
    protected void initListener(Context aContext) {
        naviBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeExpressOrderAndExit();
            }
        });

        mListView.setOnItemClickListener(this);
        mDeleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DialogManager.getInstance().showDialog(R.string.expression_delete_title,
                                R.string.expression_delete_content,
                                R.string.expression_delete_left_button,
                                R.string.button_cancel,
                                new DialogCallback() {
                                    @Override
                                    public boolean leftLogic() {
                                        // Only the left button deletes; loadFinish then refreshes
                                        // the list, disables the button and clears the adapter's
                                        // selection.
                                        DataLoader.getInstance().load(ExpressionMineUI.this, DELETE_SELECTED, ExpressionMineUI.this);
                                        return true;
                                    }

                                    @Override
                                    public boolean rightLogic() {
                                        return true;
                                    }
                                });
                    }
                }
        );

        mListView.setDropListener(onDrop);
    }

    private final DragSortListView.DropListener onDrop = new DragSortListView.DropListener()
    {
        @Override
        public void drop(int from, int to)
        {
            // Moves the dragged package by removing it and inserting it at the target index: [A,
            // B, C, D] with from 0 and to 2 becomes [B, C, D] and then [B, C, A, D]. Nothing is
            // stored here; the order is saved on exit.
            if (from != to) {
                LogUtil.i(TAG, "Express::DropSort " + from + "--->" + to);
                if (mListData != null && mListAdapter != null) {
                    EmotionPackage item = mListData.get(from);
                    mListData.remove(item);
                    mListData.add(to, item);
                    mListAdapter.setEmotionPackages(mListData);
                }
            }
        }
    };

    private void refreshListView() {
        if (mListView != null) {
            if (mListAdapter != null){
                mListAdapter.setEmotionPackages(mListData);
            } else {
                mListAdapter = new ExpressionMineAdapter(ExpressionMineUI.this,
                        mListData);
                mListView.setAdapter(mListAdapter);
            }
            // The empty view and the delete button follow the list size only when mListData is
            // set; a null list leaves both as they were.
            if (mEmptyView != null && mListData != null) {
                mEmptyView.setVisibility(mListData.size() > 0 ? View.GONE : View.VISIBLE);
                mDeleteButton.setVisibility(mListData.size() > 0 ? View.VISIBLE : View.GONE);
            }

            if (null != mListAdapter) {
                // The check listener is set again on every refresh, which also covers the adapter
                // created on the first call.
                mListAdapter.setCheckStatusListener(this);
            }
        }
    }

    void handleMessage(Message msg) {
        switch (msg.what) {
            case 458754:
                DataLoader.getInstance().load(this, GET_LIST_DATA, this);
                break;
            default:
                break;
        }
    }

    void changeExpressOrderAndExit() {
        // Starts a SAVE_LIST_SORT load whose loadFinish calls finish, so the screen closes only
        // after the order has been passed to sortEmotionPackages.
        DataLoader.getInstance().load(ExpressionMineUI.this, SAVE_LIST_SORT, this);
    }

    // 检查当前手势允许的操作
    @Override
    protected void checkFling(int gesture) {
        if (gesture == GESTURE_FLING_RIGHT) {
            changeExpressOrderAndExit();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) { // 处理回退事件，保存列表排序
        // Back is consumed so the activity closes through the sort save rather than directly.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            changeExpressOrderAndExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return dispatchTouchProcess(ev);
    }

    @Override
    public void loadData(int aLoadingMode) {
        // SAVE_LIST_SORT returns early because the order already lives in mListData; listing and
        // deleting fall through to re-read the packages, so after a delete mListData holds only
        // the remaining packages before loadFinish refreshes the view.
        switch (aLoadingMode) {
            case GET_LIST_DATA:
                break;
            case DELETE_SELECTED:
                ExpressionLogic.getInstance().deleteEmotionPackages(mListData);
                break;
            case SAVE_LIST_SORT:
                ExpressionLogic.getInstance().sortEmotionPackages(mListData);
                return;
            default:
                return;
        }
        mListData = ExpressionLogic.getInstance().getEmotionPackages();
    }

    @Override
    public void loadFinish(int aLoadingMode) {
        switch (aLoadingMode) {
            case GET_LIST_DATA:
                refreshListView();
                break;
            // After a delete the selection is cleared and the button disabled, so the next delete
            // starts with no packages selected.
            case DELETE_SELECTED:
                refreshListView();
                mDeleteButton.setEnabled(false);
                mListAdapter.clearSelection();
                break;
            case SAVE_LIST_SORT:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckStatusChanged(Set<Long> aSelectList) {
        LogUtil.i(TAG, "Express::onCheckStatusChanged");
        // A null set is ignored; an empty set disables the delete button.
        if (aSelectList != null) {
            mDeleteButton.setEnabled(aSelectList.size() > 0);
        }
    }
}
