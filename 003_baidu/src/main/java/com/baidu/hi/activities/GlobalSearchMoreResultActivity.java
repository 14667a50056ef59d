/*
 * Abstract base for a screen that lists the full results of one search. It has an input box
 * prefilled from the "query" extra, a result list, a no-records text, a no-network image that
 * retries on tap, and a loading overlay. Each text change hides and clears the shown results, then
 * starts a search for a non-empty keyword or cancels for an empty one. Subclasses supply the
 * search through startSearch, cancelSearch and adapterClearAll, and may override resetState,
 * onItemClick, pullDownRefreshEnable and showRecordTitle, which do nothing or return false here.
 * The show and hide helpers switch between the result, empty and loading views.
 */
package com.baidu.hi.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.R;
import com.baidu.hi.widget.GifView;
import com.baidu.hi.widget.RoamMsgRearchListView;

public abstract class GlobalSearchMoreResultActivity extends BaseActivity implements View.OnClickListener {

    private Button backBt;               //返回按钮
    private Button searchCancelBt;     //取消搜索按钮
    private ImageView searchDeleteBt; // 删除搜索
    EditText search;              //搜索关键字
    TextView msgRecord;
    TextView noMsgRecord;
    RoamMsgRearchListView listView;

    private View divider;
    GifView gifview;

    /**
     * The current keyword: set from the intent extra, replaced on each text change, and reused by
     * the no-network retry.
     */
    String queryKeyWord;            //查询关键字

    private ViewStub mCloudMsgSearchStub;
    private View mCloudMsgSearchLoadingView;

    @Override
    protected int getLayoutId() {
        return R.layout.more_roam_msg_search_result;
    }

    @Override
    protected void initParam(Context context) {
        resetState();
        //get intent and set detail value

        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                queryKeyWord = (String) bundle.get("query");
                // The text is set before the cursor is moved to its end, so the selection index is
                // within range.
                search.setText(queryKeyWord);
                if (!TextUtils.isEmpty(queryKeyWord)) {
                    search.setSelection(queryKeyWord.length());
                }
            }
        }
        setDeleteBtn();
        // A search starts, with the loading overlay shown, only when the extra carries a non-empty
        // keyword; otherwise the box stays empty and the delete button hidden.
        if (queryKeyWord != null && queryKeyWord.length() > 0) {
            showMsgSearchLoading();
            startSearch(queryKeyWord, true);
        }
    }

    @Override
    protected void initView(Context context) {
        backBt = (Button) findViewById(R.id.back_btn);
        ImageView hover = (ImageView) findViewById(R.id.search_hover2);
        hover.setVisibility(View.GONE);
        searchDeleteBt = (ImageView) findViewById(R.id.search_delete);
        searchCancelBt = (Button) findViewById(R.id.cancel_bt);
        searchCancelBt.setVisibility(View.VISIBLE);
        search = (EditText) findViewById(R.id.search_edit);
        msgRecord = (TextView) findViewById(R.id.msg_record);
        View parent = (View) msgRecord.getParent();
        // The record title's parent shows only when a subclass makes showRecordTitle return true;
        // showResultView and hideResultView then toggle the title itself.
        parent.setVisibility(showRecordTitle() ? View.VISIBLE : View.GONE);

        noMsgRecord = (TextView) findViewById(R.id.no_msg_record);

        listView = (RoamMsgRearchListView) findViewById(R.id.roam_msg_search_listview);
        divider = findViewById(R.id.divider);
        gifview = (GifView) findViewById(R.id.gif_view_no_network);
        gifview.setMode(1);

        //设置刷新是否可用
        if (listView != null && pullDownRefreshEnable()) {
            // Where a subclass enables pull-down refresh, it starts disabled;
            // listViewRefreshAble(true) turns it back on once the keyword is cleared.
            listView.setPullDownRefreshEnableImmediate(false);
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void initListener(Context context) {
        backBt.setOnClickListener(this);
        searchDeleteBt.setOnClickListener(this);
        searchCancelBt.setOnClickListener(this);
        search.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Hides every result view as soon as the text changes, before afterTextChanged
                // starts the new search.
                hideAllView();
                resetState();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                setDeleteBtn();
                // Old results are cleared before each new search, so stale rows never show under
                // the new keyword.
                adapterClearAll();
                queryKeyWord = s.toString();
                if(queryKeyWord.length() > 0){
                    startSearch(queryKeyWord, true);
                }
                // An empty box cancels any running search and re-enables pull-down refresh.
                if (queryKeyWord == null || queryKeyWord.length() == 0) {
                    cancelSearch();
                    listViewRefreshAble(true);
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Forwards to the overridable onItemClick, which does nothing by default.
                GlobalSearchMoreResultActivity.this.onItemClick(parent, view, position, id);
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        // Starting a touch scroll closes the soft keyboard so it does not cover
                        // the results.
                        hideInput();
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        //快速滑動
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        //列表静止
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        gifview.setOnTouchListener(new View.OnTouchListener() {

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View arg0, MotionEvent event) {
                // Lifting or cancelling a touch on the no-network image retries the search with
                // the current keyword; every event is consumed, so the image never passes touches
                // on.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        showMsgSearchLoading();
                        hideInput();
                        startSearch(queryKeyWord, true);
                        return true;
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                    default:
                        break;
                }
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.search_delete:
                // Setting empty text also fires the text watcher, which cancels the search; the
                // calls around it reset the views directly.
                adapterClearAll();
                if (search != null) {
                    search.setText("");
                }
                resetState();
                hideAllView();
                listViewRefreshAble(true);
                break;
            case R.id.cancel_bt:
                // Cancel closes both this screen and the activity that getSecondActivity returns,
                // if there is one.
                Activity activity = getSecondActivity();
                if (activity != null) {
                    activity.finish();
                }
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void checkFling(int direction) {
        if (direction == GESTURE_FLING_RIGHT) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onDestroy() {
        // After super.onDestroy the subclass hooks cancel any search and the overlay is hidden;
        // removeCallbacksAndMessages(null) drops every queued message and runnable, so none reach
        // the destroyed screen.
        super.onDestroy();
        resetState();
        cancelSearch();
        dismissMsgSearchLoading();
        if (initHandler() != null) {
            initHandler().removeCallbacksAndMessages(null);
        }
    }

    void hideInput() {
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(search.getWindowToken(), 0);
        }
    }

    void resetListViewFooter() {
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    void listViewRefreshAble(boolean refreshAble) {
        // Does nothing unless a subclass enables pull-down refresh.
        if (pullDownRefreshEnable()) {
            listView.setPullDownRefreshEnable(refreshAble);
            listView.setPullDownRefreshEnableImmediate(refreshAble);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return dispatchTouchProcess(ev);
    }

    /**
     * Subclass hook, called at start, on every text change, on delete and on destroy.
     */
    void resetState() {
    }

    void hideAllView() {
        hideResultView();
        noMsgRecord.setVisibility(View.GONE);
        gifview.setVisibility(View.GONE);
    }

    void setDeleteBtn() {
        //设置删除x
        if (search.length() > 0) {
            // The clear button is visible only while the box has text.
            searchDeleteBt.setVisibility(View.VISIBLE);
        } else {
            searchDeleteBt.setVisibility(View.GONE);
        }
    }

    void showMsgSearchLoading() {
        // A ViewStub can be inflated only once. The field then stays set, so later calls skip this
        // block and, if dismiss has cleared the view, look it up by
        // R.id.common_chat_loading_layout.
        if (mCloudMsgSearchStub == null) {
            mCloudMsgSearchStub = (ViewStub) findViewById(R.id.roam_msg_search_stub);
            if (mCloudMsgSearchStub != null) {
                mCloudMsgSearchLoadingView = mCloudMsgSearchStub.inflate();
            }
        }
        if (mCloudMsgSearchLoadingView == null) {
            mCloudMsgSearchLoadingView = findViewById(R.id.common_chat_loading_layout);
        }
        if (mCloudMsgSearchLoadingView != null) {
            mCloudMsgSearchLoadingView.setVisibility(View.VISIBLE);
        }
        if (mCloudMsgSearchLoadingView != null) {
            // Consumes every touch on the overlay so taps do not reach the views behind it while
            // loading.
            mCloudMsgSearchLoadingView.setOnTouchListener(new View.OnTouchListener() {

                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View arg0, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_MOVE:
                        case MotionEvent.ACTION_CANCEL:
                        default:
                            break;
                    }
                    return true;
                }
            });
        }
    }

    void dismissMsgSearchLoading() {
        if (mCloudMsgSearchLoadingView != null) {
            mCloudMsgSearchLoadingView.setVisibility(View.GONE);
            // Clearing the reference makes the next showMsgSearchLoading look the view up again.
            mCloudMsgSearchLoadingView = null;
        }
    }

    void showResultView() {
        // The title is toggled only when the subclass shows it, matching the parent visibility set
        // in initView.
        if (showRecordTitle()) {
            msgRecord.setVisibility(View.VISIBLE);
        }
        divider.setVisibility(View.VISIBLE);
        listView.setVisibility(View.VISIBLE);
    }

    void hideResultView() {
        if (showRecordTitle()) {
            msgRecord.setVisibility(View.GONE);
        }
        divider.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
    }

    void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * The default false keeps listViewRefreshAble and the setup in initView from touching refresh.
     */
    boolean pullDownRefreshEnable() {
        return false;
    }

    protected abstract void startSearch(String keyWord, boolean isInput);

    protected abstract void cancelSearch();

    boolean showRecordTitle() {
        return false;
    }

    protected abstract void adapterClearAll();
}
