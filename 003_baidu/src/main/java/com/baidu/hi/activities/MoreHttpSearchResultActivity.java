/*
 * Shows the full, paged list of server search results for one category, chosen by the
 * load_more_type extra: meetings, groups, search_groups, or discussions for any other value.
 * startSearch schedules a request through the matching search manager. Each callback turns a page
 * into a SparseArray whose keys are numbered up from a per-category base, with a divider entry at
 * the base itself. setAdapter then creates or extends the adapter on the UI thread and advances
 * the static currentPage, which the load-more listener relies on for the next request. Failures go
 * through onSearchError.
 */
package com.baidu.hi.activities;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;

import com.baidu.hi.R;
import com.baidu.hi.adapter.GlobalSearchAdapter;
import com.baidu.hi.search.entity.SearchGorupTopicResult;
import com.baidu.hi.search.entity.json.MeetingItemsJsonEntity;
import com.baidu.hi.search.logic.GroupTopicSearchManager;
import com.baidu.hi.search.logic.MeetingSearchManager;
import com.baidu.hi.search.logic.SearchCallback;
import com.baidu.hi.utils.DelayedTask;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.MiscUtils;
import com.baidu.hi.utils.NetworkUtil;
import com.baidu.hi.widget.PullRefreshListViewFooter.PullRefreshListener;

import java.util.HashMap;
import java.util.List;

public class MoreHttpSearchResultActivity extends GlobalSearchMoreResultActivity {
    private static final String TAG = "MoreHttpSearchResultActivity";
    public static final String LOAD_MORE_TYPE = "load_more_type";
    /**
     * Static, so one page counter is shared by every instance of this activity; a first search
     * resets it to 1, and setAdapter advances it only while more results remain.
     */
    static int currentPage = 1;
    GlobalSearchAdapter adapter;
    /**
     * When this is null or empty, every search ends with the no-result message.
     */
    String loadMoreType;
    private DelayedTask timer;

    @Override
    protected void initParam(Context context) {
        if (getIntent() != null) {
            loadMoreType = getIntent().getStringExtra(LOAD_MORE_TYPE);
        }
        msgRecord.setVisibility(View.GONE);
        super.initParam(context);
    }

    @Override
    protected Handler initHandler() {
        // No handler is used; results arrive through the SearchCallback fields below.
        return null;
    }

    @Override
    protected void initListener(Context context) {
        super.initListener(context);
        listView.setPullRefreshListViewListener(pullRefreshListViewListener);
    }

    /**
     * Only load-more is handled; it repeats the current keyword as a non-first search, so
     * currentPage keeps the value setAdapter advanced.
     */
    private final PullRefreshListener pullRefreshListViewListener = new PullRefreshListener() {
        @Override
        public void onLoadMore() {
            startSearch(queryKeyWord, false);
        }

        @Override
        public void onRefresh() {
        }

        @Override
        public void onStateChanged(int newState) {

        }
    };

    @Override
    protected void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        GlobalSearchActivity.globalSearchItemClick(this, view, search, null);
    }

    @Override
    protected void adapterClearAll() {
        if (null != adapter) {
            adapter.clear();
        }
    }

    @Override
    protected void startSearch(final String keyword, final boolean isFirst) {
        // Without a category there is nothing to query, and setAdapter with a total of 0 shows the
        // no-result text.
        if (TextUtils.isEmpty(loadMoreType)) {
            setAdapter(null, 0);
            return;
        }
        // When offline, loading is dismissed and the gif view replaces the results; no request is
        // sent.
        if (!NetworkUtil.checkNetworkWithToast()) {
            dismissMsgSearchLoading();
            gifview.play(1);
            gifview.setVisibility(View.VISIBLE);
            hideResultView();
            return;
        }
        LogUtil.i(TAG, String.format("searchType=%s, keyword=%s, isFirst=%s", loadMoreType, keyword, isFirst));
        // Any pending task is cancelled before the new one is created with a 300 delay argument,
        // so quick repeated calls leave one scheduled request.
        if (null != timer) {
            timer.cancel();
        }
        timer = new DelayedTask(new Runnable() {
            @Override
            public void run() {
                // A first search resets to page 1 and posts the loading view to the UI thread; a
                // load-more keeps the page that setAdapter advanced.
                if (isFirst) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showMsgSearchLoading();
                        }
                    });
                    currentPage = 1;
                }
                switch (loadMoreType) {
                    case "meetings":
                        // Meetings use 50 per page, which must match the 50 used to number keys in
                        // meetingsCallback.
                        MeetingSearchManager.getInstance().searchMeetings(keyword, currentPage, 50, meetingsCallback);
                        break;
                    case "groups":
                    case "search_groups":
                        // Group and discussion searches use 20 per page, matching the numbering in
                        // groupTopicCallback.
                        GroupTopicSearchManager.getInstance().search(keyword, currentPage, 20, "my_group", true,
                                groupTopicCallback);
                        break;
                    // Any category other than meetings, groups or search_groups falls through to the
                    // discussion search.
                    default:
                        GroupTopicSearchManager.getInstance().search(keyword, currentPage, 20, "my_discuss", true,
                                groupTopicCallback);
                        break;
                }
            }
        }, 300);
    }

    @Override
    public void cancelSearch() {
        if (null != timer) {
            LogUtil.i(TAG, "cancelSearch::queryKeyWord->" + queryKeyWord);
            timer.cancel();
        }
    }

    /**
     * Keys use the currentPage parameter reported by the manager, which shadows the static field
     * inside this method.
     */
    final SearchCallback<SearchGorupTopicResult> groupTopicCallback = new SearchCallback<SearchGorupTopicResult>() {
        @Override
        public void onSearchSucceeded(String keyword, List<SearchGorupTopicResult> resultList, int currentPage,
                int total) {
            final String typeDivide;
            final int typeStart;
            // Only "groups" and "search_groups" pick the group key base and builder. Every other
            // type is keyed and built as topics.
            switch (loadMoreType) {
                case "search_groups":
                case "groups":
                    typeStart = 20002;
                    typeDivide = "type_groups_divide";
                    break;
                default:
                    typeStart = 26002;
                    typeDivide = "type_topics_divide";
                    break;
            }
            SparseArray<HashMap<String, String>> newResultList = new SparseArray<HashMap<String, String>>(20);
            for (SearchGorupTopicResult result : resultList) {
                HashMap<String, String> itemMap = null;
                if ("groups".equals(loadMoreType) || "search_groups".equals(loadMoreType)) {
                    itemMap = GroupTopicSearchManager.getInstance().toGroupItem(result, keyword);
                } else {
                    itemMap = GroupTopicSearchManager.getInstance().toTopicItem(result, keyword);
                }
                // Caps a page at 20 rows; e.g. page 2 with 3 rows already stored gives 20 + 3 + 1
                // + 20002 = 20026, and page 1's first row is 20003.
                if (newResultList.size() >= 20) {
                    break;
                }
                // items follow the divider key, numbered across pages
                newResultList.put(((currentPage - 1) * 20) + newResultList.size() + 1
                        + typeStart, itemMap);
            }
            // The divider is keyed at the base, below every item key, so SparseArray's ascending
            // key order puts it first; an empty page gets no divider.
            if (newResultList.size() > 0) {
                HashMap<String, String> info = new HashMap<String, String>();
                info.put("match_TYPE", typeDivide);
                newResultList.put(typeStart, info);
            }
            // Called even for an empty page, so setAdapter still applies the total and updates the
            // footer.
            setAdapter(newResultList, total);
        }

        @Override
        public void onSearchFailed(String keyword, int currentPage, int reqPCount, int errorCode, int subCode) {
            onSearchError();
        }
    };

    /**
     * Uses the same numbering as groupTopicCallback with base 34002 and 50 rows per page, and its
     * row keys match the extra names MeetingDetailActivity reads.
     */
    final SearchCallback<MeetingItemsJsonEntity> meetingsCallback = new SearchCallback<MeetingItemsJsonEntity>() {
        @Override
        public void onSearchSucceeded(String keyword, List<MeetingItemsJsonEntity> resultList, int currentPage,
                                   int total) {
            final String typeDivide = "type_meetings_divide";
            final int typeStart = 34002;
            SparseArray<HashMap<String, String>> newResultList = new SparseArray<HashMap<String, String>>(50);
            for (MeetingItemsJsonEntity result : resultList) {
                HashMap<String, String> itemMap = new HashMap<String, String>();
                itemMap.put("_id", String.valueOf(result.getId()));
                itemMap.put("name", result.getTitle());
                itemMap.put("address", result.getAddress());
                itemMap.put("phone", result.getPhone());
                itemMap.put("match_keywords", keyword);
                itemMap.put("match_TYPE", "type_meetings");
                // For example, page 1 numbers rows 34003 to 34052, and page 2 starts at 50 + 0 + 1
                // + 34002 = 34053.
                if (newResultList.size() >= 50) {
                    break;
                }
                newResultList.put(
                        ((currentPage - 1) * 50) + newResultList.size() + 1
                                + typeStart,
                        itemMap);
            }
            if (newResultList.size() > 0) {
                HashMap<String, String> info = new HashMap<String, String>();
                info.put("match_TYPE", typeDivide);
                newResultList.put(typeStart, info);
            }
            setAdapter(newResultList, total);
        }

        @Override
        public void onSearchFailed(String keyword, int currentPage, int reqPCount, int errorCode, int subCode) {
            onSearchError();
        }
    };

    /**
     * Runs on the UI thread because it touches views; the footer and loading view are reset before
     * the error is reported.
     */
    private void onSearchError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                resetListViewFooter();
                dismissMsgSearchLoading();
                // Rows already shown stay, with a toast; otherwise the error view replaces the list.
                if (null != adapter && adapter.getCount() != 0) {
                    MiscUtils.showSimpleToastRes(R.string.server_error);
                } else {
                    hideResultView();
                    gifview.setErrorType(6);
                    gifview.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * A null list is only handled with a total of 0, since that path returns before the adapter is
     * touched.
     */
    void setAdapter(final SparseArray<HashMap<String, String>> msgList, final int total) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                resetListViewFooter();
                dismissMsgSearchLoading();
                gifview.setVisibility(View.GONE);
                if (total == 0) {
                    String format = String.format(getString(R.string.roam_msg_search_no_related_msg), queryKeyWord);
                    hideResultView();
                    noMsgRecord.setVisibility(View.VISIBLE);
                    noMsgRecord.setText(format);
                    return;
                } else {
                    noMsgRecord.setVisibility(View.GONE);
                    showResultView();
                }

                int selection = 0;
                // The first page creates the adapter; later pages append to it and remember the
                // first visible row so the scroll position can be restored.
                if (null == adapter) {
                    adapter = new GlobalSearchAdapter(MoreHttpSearchResultActivity.this, msgList);
                    listView.setAdapter(adapter);
                } else {
                    selection = listView.getFirstVisiblePosition();
                    adapter.appendData(msgList);
                }

                // The restore is posted so it runs after the list has taken the new rows, and the
                // negative px_89 offset moves the saved row up by that dimension.
                if (currentPage != 1) {
                    final int offset = getApplication().getResources().getDimensionPixelSize(R.dimen.px_89);
                    final int savedPosition = selection;
                    listView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listView.setSelectionFromTop(savedPosition, -offset);
                        }
                    }, 0);
                }
                // When the adapter still reports fewer rows than total, the page counter moves on
                // and load-more stays enabled; once it reaches total, load-more is turned off and
                // the counter stops advancing.
                if (adapter.getCount() < total) {
                    currentPage++;
                    listViewRefreshAble(true);
                } else {
                    listViewRefreshAble(false);
                }
            }
        });
    }

    @Override
    protected boolean pullDownRefreshEnable() {
        return true;
    }
}
