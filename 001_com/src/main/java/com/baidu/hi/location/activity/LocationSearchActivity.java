/*
 * Searches for places by keyword within the city passed as "my_location_city", pages the results
 * into a list, and returns the picked place to the caller. Typing resets the state and starts a
 * search. Enter or the search key does the same for two or more characters, and the list's
 * load-more hook requests the next page. The fields keyword, page and adapter are shared by these
 * paths and the search callbacks. Each callback compares the keyword it searched with the current
 * keyword and ignores stale replies. A tapped place is returned with RESULT_OK and the extras
 * "latitude", "longitude", "name" and "addr".
 */
package com.baidu.hi.location.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.hi.baiduhilocationlib.R;
import com.baidu.hi.location.MapLocationApi;
import com.baidu.hi.location.MapLocationHelper;
import com.baidu.hi.location.adapter.PoiInfoAdapter;
import com.baidu.hi.utils.NetworkUtil;
import com.baidu.hi.location.widget.LocationListView;
import com.baidu.hi.location.widget.PullRefreshListViewFooter;
import com.baidu.hi.utils.LogUtil;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.List;

/**
 * 地点搜索界面
 *
 */
public class LocationSearchActivity extends Activity {
    private Context mContext;
    private EditText search;
    private ImageView searchDeleteBt;
    private Button searchCancelBt;
    private LinearLayout rootLayout;
    /**
     * Index of the next page to request. 0 means a fresh search with the loading view; it grows by
     * one per accepted result page and goes back to 0 on every text change.
     */
    private int page = 0;

    private LocationListView resultList;
    private LinearLayout loadingLayout;
    private TextView errorMsg;


    /**
     * Text of the current search; callbacks compare it with the keyword they were started for.
     */
    private String keyword = "";
    /**
     * May be null if the caller gave no city extra; it is passed to every search unchanged.
     */
    private String city;

    private MapLocationApi locationController;

    /**
     * Null means no page has been shown for the current keyword. The first result page creates it,
     * and later pages append to it.
     */
    private PoiInfoAdapter adapter;

    private void initData() {

        mContext = this;

        // Built without a map, since this screen only searches.
        locationController = new MapLocationHelper(mContext);
        city = getIntent().getStringExtra("my_location_city");
        page = 0;
        search.setFocusable(true);
        search.setFocusableInTouchMode(true);
        search.requestFocus();
        // The keyboard is shown as soon as the screen opens, so typing can start at once.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_search);
        initView();
        initData();
        initListener();
    }

    private void initView() {
        rootLayout = (LinearLayout) findViewById(R.id.lib_root);
        View rl = findViewById(R.id.lib_search_search_layout);
        search = (EditText)rl.findViewById(R.id.lib_search_edit);
        searchDeleteBt = (ImageView) rl.findViewById(R.id.lib_search_delete);
        searchCancelBt = (Button) rl.findViewById(R.id.lib_cancel_bt);
        resultList = (LocationListView) findViewById(R.id.lib_search_list);
        loadingLayout = (LinearLayout)findViewById(R.id.lib_search_loading_layout);
        errorMsg = (TextView)findViewById(R.id.lib_search_error_msg);
    }

    /**
     * The delete button shows only while the box holds text.
     */
    private void enableDeleteBt() {
        if (search.length() > 0) {
            searchDeleteBt.setVisibility(View.VISIBLE);
        } else {
            searchDeleteBt.setVisibility(View.GONE);
        }
    }

    /**
     * Like the other show methods, exactly one of loading, list and error is left visible.
     */
    private void showError(String errorContent) {
        loadingLayout.setVisibility(View.GONE);
        resultList.setVisibility(View.GONE);
        errorMsg.setVisibility(View.VISIBLE);
        errorMsg.setText(errorContent);
    }

    private void showSpannableError(SpannableString errorContent) {
        loadingLayout.setVisibility(View.GONE);
        resultList.setVisibility(View.GONE);
        errorMsg.setVisibility(View.VISIBLE);
        errorMsg.setText(errorContent);
    }

    private void showResultList() {
        loadingLayout.setVisibility(View.GONE);
        errorMsg.setVisibility(View.GONE);
        resultList.setVisibility(View.VISIBLE);
    }

    /**
     * Without a network the error is shown and no request is sent. Only page 0 shows the loading
     * view, so a load-more request keeps the current list on screen. searchKeyword is captured so
     * each callback can test whether it is still current.
     */
    private void searchPoi(final String searchKeyword) {
        if (!NetworkUtil.isNetworkConnected(mContext)) {
            showError(getString(R.string.location_network_error));
            return;
        }

        if (page == 0) {
            showLoading();
        }
        locationController.searchPoi(city, searchKeyword, page, new MapLocationApi.PoiSearchCallback() {
            @Override
            public void onPoiSearchError() {
                // An error for a keyword the box no longer holds is not shown.
                if (!keyword.equals(searchKeyword)) {
                    return;
                }
                String firstPart = getString(R.string.location_loading_error);
                String linkPart = getString(R.string.location_loading_error_retry);
                // The span runs from firstPart.length() to the end, so only the retry text is
                // clickable. Example: a 10-character first part and a 4-character link give a span
                // over positions 10 to 14.
                SpannableString errorContent = new SpannableString(firstPart + linkPart);

                ClickableSpan span = new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View view) {
                        LogUtil.d("LocationMap", "搜索出错，重新搜索");
                        // Retries the same keyword at the current page; page was not advanced by
                        // the failure.
                        searchPoi(searchKeyword);
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(mContext.getResources().getColor(R.color.c_1));
                        ds.setUnderlineText(false);
                    }
                };

                errorContent.setSpan(span, firstPart.length(), errorContent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                showSpannableError(errorContent);
                // Without LinkMovementMethod the TextView would not deliver taps to the
                // ClickableSpan.
                errorMsg.setMovementMethod(LinkMovementMethod.getInstance());
            }

            @Override
            public void onPoiResult(List<PoiInfo> poiInfoList, int totalNum) {
                // Results for a null or empty keyword, or for a keyword the box no longer holds, are
                // dropped, leaving the list and page unchanged.
                if (searchKeyword == null || searchKeyword.length() == 0 || !searchKeyword.equals(keyword)) {
                    return;
                }
                showResultList();
                boolean isFirstLoad = true;
                int firstIndex = 0;
                if (adapter == null) {
                    adapter = new PoiInfoAdapter(mContext, poiInfoList);
                    resultList.setAdapter(adapter);
                    isFirstLoad = true;
                } else {
                    // The scroll position is saved before appending, so it can be restored after
                    // the list refreshes.
                    firstIndex = resultList.getFirstVisiblePosition();
                    adapter.addPoiList(poiInfoList);
                    isFirstLoad = false;
                }

                adapter.notifyDataSetChanged();
                resetListViewFooter();
                LogUtil.d("LocationMap", "count: " + adapter.getCount());
                // More pages stay available while fewer than totalNum places are loaded. Example:
                // 10 shown of 25 keeps it on, and at 25 of 25 it is turned off.
                if (adapter.getCount() < totalNum) {
                    listViewRefreshAble(true);
                } else {
                    listViewRefreshAble(false);
                }
                // Only accepted pages advance the counter; stale, failed or empty replies leave
                // it, so the next request asks for the same page again.
                page++;
                if (!isFirstLoad) {
                    final int firstIndexTemp = firstIndex;
                    // Posting the scroll restore queues it behind the pending relayout from
                    // notifyDataSetChanged, so the selection is applied to the refreshed list.
                    resultList.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            resultList.setSelectionFromTop(firstIndexTemp, 0);
                        }
                    }, 0);
                }
            }

            @Override
            public void onNoPoiResult() {
                // An empty later page leaves the existing results on screen. Only an empty first
                // page for the keyword the box still holds shows the message.
                if (adapter == null && keyword.equals(searchKeyword)) {
                    showError(getString(R.string.location_search_no_result));
                }
            }
        });
    }

    /**
     * Only onLoadMore acts: it asks for the next page of the current keyword.
     */
    private PullRefreshListViewFooter.PullRefreshListener loadMoreListener = new PullRefreshListViewFooter.PullRefreshListener() {

        @Override
        public void onRefresh() {
        }

        @Override
        public void onStateChanged(int state) {
        }

        @Override
        public void onLoadMore() {
            searchPoi(keyword);
        }
    };


    private void listViewRefreshAble(boolean refreshAble) {
        resultList.setPullDownRefreshEnable(refreshAble);
        resultList.setPullDownRefreshEnableImmediate(refreshAble);
    }

    private void resetListViewFooter() {
        resultList.finishLoadingMore();
        resultList.resetLoadingMore();
    }

    private void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        errorMsg.setVisibility(View.GONE);
        resultList.setVisibility(View.GONE);
    }

    private void initListener() {
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the background closes the screen unless results are showing.
                if (resultList.getVisibility() != View.VISIBLE) {
                    finish();
                }
            }
        });

        resultList.setPullRefreshListViewListener(loadMoreListener);

        resultList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_TOUCH_SCROLL:
                        // Starting a touch scroll hides the keyboard so the list is visible.
                        closeKeyboard(search);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        search.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back with the keyboard inactive finishes, but only on its first, non-repeated
                // event. Back with the keyboard active just clears focus. Enter or search on
                // key-down searches and hides the keyboard. Every path returns false, so no key is
                // consumed.
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                boolean isOpen = imm.isActive(v);
                boolean hw = event.getRepeatCount() == 0;
                if (!isOpen && keyCode == KeyEvent.KEYCODE_BACK && hw) {
                    LocationSearchActivity.this.finish();
                } else {
                    if (isOpen && keyCode == KeyEvent.KEYCODE_BACK) {
                        LocationSearchActivity.this.search.clearFocus();
                        return false;
                    } else if (isOpen && event.getAction() == KeyEvent.ACTION_DOWN
                            && (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_ENTER)) {
                        // Unlike typing, which searches on any text, this path needs at least two
                        // characters. It also does not reset page or adapter.
                        keyword = LocationSearchActivity.this.search.getText().toString();
                        if (keyword.length() >= 2) {
                            searchPoi(keyword);
                        }
                        imm.hideSoftInputFromWindow(LocationSearchActivity.this.search.getWindowToken(), 0);
                        return false;
                    } else {
                        return false;
                    }
                }

                return false;
            }

        });
        search.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit discards the old results: the adapter is emptied and set on the list,
                // the list is hidden, and then the field is nulled so the next reply builds a
                // fresh adapter.
                enableDeleteBt();
                if (adapter != null) {
                    adapter.clearList();
                }
                if (resultList != null) {
                    resultList.setAdapter(adapter);
                    resultList.setVisibility(View.GONE);
                }
                loadingLayout.setVisibility(View.GONE);
                adapter = null;
                page = 0;
                keyword = s.toString();
                // Any non-empty text, even one character, starts a new search from page 0; empty
                // text only clears the screen.
                if (keyword.length() > 0) {
                    searchPoi(keyword);
                }
            }
        });

        searchDeleteBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting the empty text runs afterTextChanged, which clears the results without
                // searching.
                search.setText("");
            }
        });

        searchCancelBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocationSearchActivity.this.finish();
            }
        });

        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The load-more footer row comes after the places and picks nothing.
                if (adapter != null && position < adapter.getCount()) {
                    PoiInfo item = (PoiInfo) adapter.getItem(position);
                    Intent intent = new Intent();
                    intent.putExtra("latitude", item.location.latitude);
                    intent.putExtra("longitude", item.location.longitude);
                    intent.putExtra("name", item.name);
                    intent.putExtra("addr", item.address);
                    LocationSearchActivity.this.setResult(RESULT_OK, intent);
                    LocationSearchActivity.this.finish();
                }
            }
        });
    }

    private void closeKeyboard(View v) {
        if (v == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(INPUT_METHOD_SERVICE);
        IBinder binder = v.getWindowToken();
        // The keyboard is hidden only when the view is attached to a window, focusable and the
        // input method is active.
        if (imm != null && binder != null && v.isFocusable() && imm.isActive()) {
            imm.hideSoftInputFromWindow(binder, 0);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Leaving by any route also hides the keyboard.
        closeKeyboard(search);
    }
}
