/*
 * Shows the full result list for one category of global search, picked by a string in the
 * launching intent. startSearch schedules a DelayedTask that runs the search for that category:
 * local lookups through ContactDataLogic, a staff query through StaffSearcher, or an app search
 * through EappManager2. Every search branch ends in setAdapter, either directly or from a
 * callback. setAdapter switches to the UI thread and then either shows a "no related" message for
 * null or empty results or replaces the list adapter with a new GlobalSearchAdapter. Staff results
 * come back in employeeCallback, which turns them into the same SparseArray of string maps that
 * the other searches fill.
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
import com.baidu.hi.common.AccountUtil;
import com.baidu.hi.eapp.logic.EappManager2;
import com.baidu.hi.logic.ContactDataLogic;
import com.baidu.hi.search.entity.StaffSearchItem;
import com.baidu.hi.search.logic.SearchCallback;
import com.baidu.hi.search.logic.StaffSearcher;
import com.baidu.hi.utils.DelayedTask;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.NetworkUtil;

import java.util.HashMap;
import java.util.List;

public class MoreOtherSearchResultActivity extends GlobalSearchMoreResultActivity {
    private static final String TAG = "MoreOtherSearchResultActivity";
    /**
     * Upper bound on staff rows kept by employeeCallback, and also the initial capacity of its
     * SparseArray.
     */
    private static final int MAX_STAFF_SHOW_NUM = 20;

    /**
     * Intent extra holding the category. The switch in startSearch accepts "friends", "groups",
     * "topics", "public", "staffs" and "eapp". A missing or empty value shows the empty state at
     * once, and any other value shows it once the delayed task runs.
     */
    public static final String KEY_TYPE_DATA = "key_data_type";
    /**
     * Pending search task. Each startSearch replaces it, and cancelSearch cancels it.
     */
    private DelayedTask timer;
    /**
     * Rebuilt on every non-empty result instead of being appended to, so the list only ever shows
     * the latest setAdapter call.
     */
    GlobalSearchAdapter adapter;
    String searchType;

    @Override
    protected void adapterClearAll() {
        if (adapter != null) {
            adapter.clear();
        }
    }

    @Override
    public void cancelSearch() {
        if (timer != null) {
            LogUtil.i(TAG, "cancelSearch::queryKeyWord->" + queryKeyWord);
            timer.cancel();
        }
    }

    @Override
    protected Handler initHandler() {
        // This screen gives the base class no Handler.
        return null;
    }

    @Override
    protected void initParam(Context context) {
        if (getIntent() != null) {
            searchType = getIntent().getStringExtra(KEY_TYPE_DATA);
        }
        msgRecord.setVisibility(View.GONE);
        super.initParam(context);
    }

    @Override
    protected void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position and id are ignored, so the shared global-search click routine identifies the
        // row from the clicked view alone.
        GlobalSearchActivity.globalSearchItemClick(this, view, search, null);
    }

    void setAdapter(final SparseArray<HashMap<String, String>> results) {
        // Called from the DelayedTask body and from search callbacks, which may not run on the UI
        // thread, so every view change goes through runOnUiThread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissMsgSearchLoading();
                gifview.setVisibility(View.GONE);
                // Null and size 0 are treated alike. The message is formatted with the base
                // class's current queryKeyWord, not with the keyword the finished search used.
                if (results == null || results.size() <= 0) {
                    String msgstr =
                            String.format(getString(R.string.roam_msg_search_no_related_msg), queryKeyWord);
                    resetListViewFooter();
                    hideResultView();
                    noMsgRecord.setVisibility(View.VISIBLE);
                    noMsgRecord.setText(msgstr);
                    return;
                }
                noMsgRecord.setVisibility(View.GONE);
                showResultView();
                // A new adapter is built for each result set, so rows from an earlier keyword are
                // never mixed in.
                adapter = new GlobalSearchAdapter(MoreOtherSearchResultActivity.this, results);
                listView.setAdapter(adapter);
            }
        });
    }

    @Override
    public void startSearch(final String keyword, final boolean isFirst) {
        // Returning here also keeps the later switch away from a null String, because switching on
        // null throws NullPointerException.
        if (TextUtils.isEmpty(searchType)) {
            setAdapter(null);
            return;
        }
        // Only the "staffs" category takes this offline branch. Every other category goes on to
        // schedule its search even without a network.
        if (!NetworkUtil.checkNetworkWithToast() && searchType.equals("staffs")) {
            dismissMsgSearchLoading();
            gifview.setErrorType(1);
            gifview.setVisibility(View.VISIBLE);
            hideResultView();
        } else {
            LogUtil.i(TAG, String.format("searchType=%s, keyword=%s, isFirst=%s", searchType, keyword, isFirst));
            // The task pending for an earlier keyword is cancelled before the new one is created,
            // so only the latest keyword's task is left waiting.
            if (timer != null) {
                timer.cancel();
            }
            timer = new DelayedTask(new Runnable() {
                @Override
                public void run() {
                    // The body runs when the DelayedTask fires, so the loading indicator is shown
                    // through runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showMsgSearchLoading();
                        }
                    });
                    // Each local branch fills a new SparseArray passed by reference and hands it
                    // to setAdapter. The staffs and eapp branches finish later in their callbacks.
                    switch (searchType) {
                        case "friends": {
                            SparseArray<HashMap<String, String>> matchResults = new SparseArray<>();
                            ContactDataLogic.getInstance().searchByQueryLimited(keyword, matchResults, null, null, false, -1);
                            setAdapter(matchResults);
                            break;
                        }
                        case "groups": {
                            SparseArray<HashMap<String, String>> matchResults = new SparseArray<>();
                            ContactDataLogic.getInstance().searchGroupsFiltered(null, keyword, matchResults, -1);
                            setAdapter(matchResults);
                            break;

                        }
                        case "topics": {
                            SparseArray<HashMap<String, String>> matchResults = new SparseArray<>();
                            ContactDataLogic.getInstance().searchTopicsFiltered(null, keyword, matchResults, -1);
                            setAdapter(matchResults);
                            break;
                        }
                        case "public": {
                            SparseArray<HashMap<String, String>> matchResults = new SparseArray<>();
                            ContactDataLogic.getInstance().searchPublicAccounts(null, keyword, matchResults, -1);
                            setAdapter(matchResults);
                            break;
                        }
                        case "staffs": {
                            // No result is handled here; it arrives in employeeCallback.
                            StaffSearcher.getInstance().search(keyword, 0, 30, employeeCallback);
                            break;
                        }
                        case "eapp": {
                            EappManager2.getInstance().search(keyword,
                                    new EappManager2.EappSearchCallback() {
                                        @Override
                                        public void onNoResult(String keyword) {
                                            setAdapter(null);
                                        }

                                        @Override
                                        public void onSearchResult(String key, SparseArray<HashMap<String, String>> matchResults, int totalSize) {
                                            setAdapter(matchResults);
                                        }
                                    }, -1);
                            break;
                        }
                        default: {
                            // Unrecognised categories end in the empty state.
                            MoreOtherSearchResultActivity.this.setAdapter(null);
                            break;
                        }
                    }
                }
            }, 300);
        }
    }

    /**
     * Converts staff search items into the key/value rows that GlobalSearchAdapter expects. The
     * current user and any uid in ContactDataLogic.searchResultImIds are skipped.
     */
    final SearchCallback employeeCallback = new SearchCallback<StaffSearchItem>() {

        @Override
        public void onSearchFailed(String keyword, int totalSize, int limit, int offset, int uiType) {
            setAdapter(null);
        }

        @Override
        public void onSearchSucceeded(String keyword, List<StaffSearchItem> results, int limit, int offset) {
            SparseArray<HashMap<String, String>> matchResults = new SparseArray<>(MAX_STAFF_SHOW_NUM);
            int j = 1;
            // j only advances when a row is stored, so stored keys stay consecutive even when
            // items are skipped.
            for (int i = 0; i < results.size(); i++) {
                StaffSearchItem staffSearchItem = results.get(i);
                if (staffSearchItem.getUid() == AccountUtil.getInstance().getCurrentUserId()) {
                    continue;
                }
                if (ContactDataLogic.searchResultImIds != null && ContactDataLogic.searchResultImIds.contains(staffSearchItem.getUid())) {
                    continue;
                }
                HashMap<String, String> map = new HashMap<>();
                map.put("name",
                        staffSearchItem.getName());
                map.put("dept",
                        staffSearchItem.getDepartment());
                map.put("email",
                        staffSearchItem.getEmail());
                map.put("hi",
                        staffSearchItem.getHiId());
                map.put("mobile",
                        staffSearchItem.getMobile());
                map.put("phone",
                        (staffSearchItem.getPhone()));
                map.put("seatNumber",
                        (staffSearchItem.getSeatNumber()));
                map.put("username",
                        (staffSearchItem.getUserName()));
                map.put("uid",
                        String.valueOf(staffSearchItem.getUid()));
                map.put("headUrl",
                        staffSearchItem.getAvatarUrl());
                map.put("match_keywords", keyword);
                map.put("match_TYPE", "type_staffs");
                // The check runs after the map is built, so at most 20 rows are stored: with 25
                // valid items, the 21st finds size 20 and ends the loop.
                if (matchResults.size() >= MAX_STAFF_SHOW_NUM) {
                    break;
                }
                // Keys start at 0x4846 + 1. Three kept rows get 0x4847, 0x4848 and 0x4849, and
                // because SparseArray keeps keys sorted, the divider at 0x4846 comes before them.
                matchResults.put(j + 0x4846, map);
                j++;
            }
            // 分隔项放在员工结果之前，区分 工作人员 和 其他项
            if (matchResults.size() > 0) {
                // The divider is only added when at least one staff row survived. If every item
                // was filtered out, the empty array leads to the no-result message.
                HashMap<String, String> map = new HashMap<>();
                map.put("match_TYPE", "type_staffs_divide");
                matchResults.put(0x4846, map);
            }
            // Runs for both outcomes; setAdapter handles the empty case.
            setAdapter(matchResults);
        }
    };
}
