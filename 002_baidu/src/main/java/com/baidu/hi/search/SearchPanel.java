/*
 * Overlays a search screen on a host activity and feeds global and staff search results into one
 * list. showSearchWithAnimation slides animatedView up by offset, and when that ends
 * openSearchView inflates the search layout into parentView and wires the input, list and optional
 * header. Each text change clears the results and wraps the keyword in a DelayedTask that passes
 * it to globalSearchListener and actionListener. Results return through globalSearchListener,
 * showGlobalResults or the StaffSearcher path (updateSearchState, scheduleSearch,
 * showStaffResults) and all go into one lazily created SearchResultAdapter2. Closing removes
 * searchView and runs hideAnimator, whose end clears the adapter and listView, so the
 * configuration setters must be called before the panel opens.
 */
package com.baidu.hi.search;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.support.annotation.MainThread;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.hi.HiApplication;
import com.baidu.hi.HiApplication.AppStatus;
import com.baidu.hi.adapter.SearchResultAdapter2;
import com.baidu.hi.cache.FriendCache;
import com.baidu.hi.common.AccountManager2;
import com.baidu.hi.eapp.logic.EappManager2;
import com.baidu.hi.listener.SearchResultListener;
import com.baidu.hi.qr.R;
import com.baidu.hi.search.logic.SearchCallback;
import com.baidu.hi.search.logic.StaffSearcher;
import com.baidu.hi.search.entity.StaffSearchItem;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.StringUtils2;
import com.baidu.hi.utils.StatEvents;
import com.baidu.hi.utils.StatusBarUtil;
import com.baidu.hi.utils.ToastUtil;
import com.baidu.hi.utils.ClickThrottle;
import com.baidu.hi.utils.DelayedTask;
import com.baidu.hi.widget.PullRefreshListViewFooter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchPanel {
    /**
     * Host activity: supplies resources, the layout inflater and the UI thread that staff search
     * callbacks post back to.
     */
    final Activity activity;
    /**
     * Container that searchView is added to when the panel opens and removed from when it closes.
     */
    final ViewGroup parentView;
    View searchView;
    EditText search;
    /**
     * View moved by the show and hide animators through its translationY property.
     */
    private final View animatedView;
    SearchRefreshListView listView;
    ValueAnimator hideAnimator;
    /**
     * Upward distance for animatedView. In full screen the status bar height is subtracted, so 200
     * with a 60 px bar becomes 140.
     */
    private float offset;
    /**
     * Status bar height in full screen, else 0. It is also the top padding of the inflated search
     * layout.
     */
    private int statusBarOffset = 0;
    SearchResultAdapter2 globalSearchAdapter;
    final SearchActionListener actionListener;
    TextView searchHint;
    /**
     * Set true on every text change; while true refreshSearchHint only hides emptyLayout. A
     * matching global result clears it, but only when the header is enabled.
     */
    boolean isGlobalSearching = false;
    /**
     * Set true in openSearchView; globalSearchListener drops every result that arrives before
     * then.
     */
    boolean startGlobalSearch = false;
    final boolean isRefreshable;
    private ImageView searchDeleteBt;
    /**
     * Staff search request task for the latest keyword. It is cancelled before a new one is made
     * so an older keyword's request is dropped.
     */
    private DelayedTask requestTimer;
    /**
     * Task created on each text change to hand the keyword to the listeners; the previous one is
     * cancelled first.
     */
    DelayedTask timer;
    LinearLayout relatedLayout;// 相关文件提示栏布局
    private TextView relatedMsg;// 相关文件提示文字

    /**
     * Set true by openSearchView and otherwise only changed through setSearchActive.
     */
    private boolean searchActive;
    /**
     * True while staff search is offered through staffSearchRow and not yet run. searchStaff
     * clears it, and it is also cleared once the adapter holds staff results. It is set back to
     * true when the user is not logged in or a staff search fails.
     */
    boolean searchPending;

    private RelativeLayout staffSearchRow;
    private RelativeLayout loadingLayout;
    private ImageView loadingIcon;
    private RelativeLayout emptyLayout;
    /**
     * Mirrors the last showLoading call; refreshSearchHint reads it.
     */
    private boolean loadingState = false;
    private boolean showActionButton = false;
    boolean headerEnabled = false;
    private boolean bottomMarginEnabled = false;
    /**
     * Latest global result set. It is reused as the starting data when the adapter is first built
     * on the staff path.
     */
    SparseArray<HashMap<String, String>> globalSerachMatcher;
    /**
     * Passed to every adapter built by newGlobalSearchAdapter, so it must be set before the first
     * result arrives.
     */
    boolean adapterFlag = false;
    /**
     * True when the adapter has fewer rows than the total count reported by showGlobalResults. The
     * idle-scroll handler reads it.
     */
    boolean hasMoreResults = false;
    /**
     * Rejects a second open request that comes within 700 ms of the last one.
     */
    private final ClickThrottle clickThrottle = new ClickThrottle(700L);
    SearchRefreshCallback refreshCallback;

    /**
     * Receives pull-refresh and load-more events from the list, and is used only when
     * isRefreshable is true.
     */
    public interface SearchRefreshCallback {
        void onRefresh();
        void onLoadMore();

        void onStateChanged(int state);
    }

    /**
     * Host-side hooks: item clicks, debounced text changes and the ends of the two animations.
     */
    public interface SearchActionListener {
        void onItemClicked(AdapterView<?> parent, View view, int position, long id);

        void onItemLongClicked(AdapterView<?> parent, View view, int position, long id);

        void onSearchTextChanged(String text);

        void showAmEndProcessor();

        void hideAmEndProcessor();
    }

    /**
     * Builds a panel without pull refresh; refreshCallback stays null, which is only safe because
     * isRefreshable is false. searchPending starts true so staff search is offered before it runs.
     */
    public SearchPanel(Activity activity, ViewGroup parentView, View animatedView, float offset,
                       SearchActionListener actionListener) {
        this.activity = activity;
        this.parentView = parentView;
        this.animatedView = animatedView;
        this.isRefreshable = false;
        this.offset = offset;
        this.actionListener = actionListener;
        this.searchPending = true;

        if (StatusBarUtil.isFullScreen(activity)) {
            //当前窗口不会往上覆盖
            statusBarOffset = StatusBarUtil.getStatusBarHeight(activity);
            this.offset -= statusBarOffset;
        }
    }

    /**
     * Builds a panel whose list can pull to refresh and load more. The events go to
     * refreshCallback, which must be non-null when isRefreshable is true.
     */
    public SearchPanel(final Activity activity, ViewGroup parentView, View animatedView, float offset,
                       SearchActionListener actionListener, final boolean isRefreshable, SearchRefreshCallback refreshCallback) {
        this.activity = activity;
        this.parentView = parentView;
        this.animatedView = animatedView;
        this.offset = offset;
        this.isRefreshable = isRefreshable;
        this.refreshCallback = refreshCallback;
        this.actionListener = actionListener;
        this.searchPending = true;

        if (StatusBarUtil.isFullScreen(activity)) {
            //当前窗口不会往上覆盖
            statusBarOffset = StatusBarUtil.getStatusBarHeight(activity);
            this.offset -= statusBarOffset;
        }
    }

    /**
     * Needs the header views, which exist only if headerEnabled was true when openSearchView ran.
     * Any running animation is cancelled first so that repeated calls don't stack rotations. The
     * icon then turns 360 degrees around its centre every 1000 ms, without end, until this is
     * called with false.
     */
    private void showLoading(boolean visible) {
        loadingState = visible;

        if (visible) {
            emptyLayout.setVisibility(View.GONE);
            searchHint.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);

            Animation originAnimation = loadingIcon.getAnimation();
            if (originAnimation != null) {
                originAnimation.cancel();
            }

            RotateAnimation rotateAnimation = new RotateAnimation(0F, 360F, Animation.RELATIVE_TO_SELF, 0.5F,
                    Animation.RELATIVE_TO_SELF, 0.5F);
            rotateAnimation.setDuration(1000L);
            rotateAnimation.setRepeatMode(RotateAnimation.RESTART);
            rotateAnimation.setRepeatCount(RotateAnimation.INFINITE);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            loadingIcon.setAnimation(rotateAnimation);
            rotateAnimation.start();
        } else {
            Animation originAnimation = loadingIcon.getAnimation();
            if (originAnimation != null) {
                originAnimation.cancel();
            }
            loadingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Turns the spinner on at once. A request is built only for keywords of at least two
     * characters, so "a" creates no request.
     */
    @MainThread
    private void scheduleSearch(final String keyword) {
            showLoading(true);

            if (requestTimer != null) {
            requestTimer.cancel();
        }

            if (keyword != null && keyword.length() >= 2) {
            // 500 is passed with the task; the previous task was cancelled above so only the
            // latest keyword reaches StaffSearcher.
            requestTimer = new DelayedTask(new Runnable() {
                @Override
                public void run() {
                    StaffSearcher.getInstance().search(keyword, 1, 10, new SearchCallback() {

                        @Override
                        public void onSearchSucceeded(final String query, final List staff, int limit, int offset) {
                            // The callback may run off the main thread, so all view updates are
                            // posted to the UI thread.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A null list is treated as zero results. showStaffResults
                                    // then drops the result if the query no longer matches the
                                    // input text.
                                    showStaffResults(query, staff == null ? 0 : staff.size(), staff);
                                }
                            });
                        }

                        @Override
                        public void onSearchFailed(String query, final int code, final int tip, int action, int strike) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Code 444 only clears the staff rows. The next two groups
                                    // also set searchPending again, so the staff row is offered
                                    // anew. The first group shows tip as a toast when it is a
                                    // positive resource id, and the second group reports the app
                                    // as invalid to EappManager2. Any other code changes nothing
                                    // here.
                                    switch (code) {
                                        case 444:
                                            showStaffResults(null, 0, null);
                                            break;
                                        case 18000:
                                        case 18001:
                                        case 18002:
                                        case 18050:
                                        case 180100:
                                            showStaffResults(null, 0, null);
                                            searchPending = true;
                                            updateSearchState(false);

                                            if (tip > 0) {
                                                Toast.makeText(activity, tip, Toast.LENGTH_LONG).show();
                                            }
                                        break;
                                        case 18010:
                                        case 18011:
                                            EappManager2.getInstance().onEappInvalid(activity);
                                            showStaffResults(null, 0, null);
                                            searchPending = true;
                                            updateSearchState(false);
                                        break;
                                        default:
                                            break;
                                    }
                                }
                            });
                        }
                    });
                }
            }, 500);
        }
    }

    /**
     * Update Search Panel results already fetched.
     * @param count  total count of search results.
     * @param result search result list.
     */
    private void searchResultUpdate(int count, SparseArray<HashMap<String, String>> result) {
        // Builds the adapter from result on first use, otherwise swaps in the new rows.
        if (null != listView) {
            if (null == globalSearchAdapter) {
                globalSearchAdapter = newGlobalSearchAdapter(result);
                listView.setAdapter(globalSearchAdapter);
            } else {
                globalSearchAdapter.updateResults(result);
            }
        }

        resetListViewFooter();
        // Pull refresh stays on only while the adapter has fewer rows than count. For example,
        // with count 25 and 10 rows, refresh is enabled and hasMoreResults becomes true. The
        // adapter must already exist at this point.
        listViewRefreshAble(isRefreshable && globalSearchAdapter.getCount() < count);
        refreshSearchHint();

        hasMoreResults = globalSearchAdapter.getCount() < count;
    }

    void clearAdapterResults() {
        if (null != globalSearchAdapter) {
            globalSearchAdapter.clearResults();
        }
    }

    /** Global Search Listener. */
    final SearchResultListener globalSearchListener = new SearchResultListener() {
        String keyword;

        @Override
        public void setKeyword(String keyword) {
            this.keyword = keyword;
        }

        @Override
        public void onSearchResult(final String requestText,
                      final SparseArray<HashMap<String, String>> matcher) {
            // Results may arrive on any thread, so all handling runs on the main thread.
            HiApplication.getInstance().runOnMainThread(new Runnable() {

                @Override
                public void run() {
                    if (!startGlobalSearch) {
                        return;
                    }

                    if (null == listView) {
                        return;
                    }

                    // Stored before the staleness check, so the background and hint below follow
                    // even a stale result set.
                    globalSerachMatcher = matcher;

                    if (null != globalSerachMatcher && globalSerachMatcher.size() > 0) {
                        listView.setBackgroundColor(activity.getResources().getColor(R.color.color_background));
                        searchHint.setVisibility(View.GONE);
                    } else {
                        boolean isDigit = ToastUtil.isNumeric(keyword);
                        int keywordLength = keyword.length();

                        // Both halves of this condition reduce to a non-empty keyword: any typed
                        // text with no matches shows the hint on an opaque background.
                        if ((isDigit && keywordLength > 0) || (!isDigit && keywordLength > 0)) {
                            listView.setBackgroundColor(activity.getResources().getColor(R.color.color_background));
                            searchHint.setVisibility(View.VISIBLE);
                        } else {
                            listView.setBackgroundColor(activity.getResources()
                                    .getColor(R.color.search_transparent_bg));
                            searchHint.setVisibility(View.GONE);
                        }
                    }

                    // Only results whose request text equals the current keyword, ignoring case,
                    // reach the adapter.
                    if (!requestText.equalsIgnoreCase(keyword)) {
                        return;
                    }

                    if (null == globalSearchAdapter) {
                        globalSearchAdapter = newGlobalSearchAdapter(globalSerachMatcher);
                        listView.setAdapter(globalSearchAdapter);
                    } else {
                        globalSearchAdapter.setGlobalResults(globalSerachMatcher);
                    }

                    resetListViewFooter();
                    listViewRefreshAble(isRefreshable);

                    // With the header, a matching result ends the searching state so the hint and
                    // empty views can be decided.
                    if (headerEnabled) {
                        isGlobalSearching = false;
                        refreshSearchHint();
                    }
                }
            });
        }
    };

    public SearchResultListener getGlobalSearchListener() {
        return globalSearchListener;
    }

    public boolean isSearchActive() {
        return searchActive;
    }

    /**
     * Dismiss search panel if it's active already.
     */
    public void dismissSearch() {
        // Does nothing before the panel has opened, or after a hide has finished, because
        // showAmEndProcessor sets listView to null.
        if (null == listView || hideAnimator == null) {
            return;
        }

        listView.setBackgroundColor(activity.getResources().getColor(R.color.search_transparent_bg));
        parentView.removeView(searchView);
        hideAnimator.start();
    }

    /**
     * Hide the soft keyboard.
     * @param imm input method manager.
     */
    void hideKeyboard(InputMethodManager imm) {
        // Uses the input's window token, so it requires openSearchView to have run.
        if (imm != null) {
            imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
        }
    }

    /**
     * Show updated global search results.
     * @param request  search keyword request.
     * @param count    result count of search request.
     * @param result   search result list.
     */
    public void showGlobalResults(final String request, final int count, SparseArray<HashMap<String, String>> result) {
        // The input is read as "" before it exists; a request that no longer matches the input
        // only hides the hint and the related bar.
        final String currentText = (search == null) ? "" : search.getText().toString();

        if (!currentText.equals(request) || null == listView) {
            searchHint.setVisibility(View.GONE);
            relatedLayout.setVisibility(View.GONE);
            return;
        }

        // Any positive count shows the related-files bar. With zero results the hint is shown only
        // for non-empty text.
        if (count > 0) {
            listView.setBackgroundColor(activity.getResources().getColor(R.color.color_background));
            searchHint.setVisibility(View.GONE);
            relatedLayout.setVisibility(View.VISIBLE);
        } else {
            boolean isDigit = ToastUtil.isNumeric(request);
            int keywordLength = request.length();

            if ((isDigit && keywordLength > 0) || (!isDigit && keywordLength > 0)) {
                listView.setBackgroundColor(activity.getResources().getColor(R.color.color_background));
                searchHint.setVisibility(View.VISIBLE);
                relatedLayout.setVisibility(View.GONE);
            } else {
                listView.setBackgroundColor(activity.getResources().getColor(R.color.search_transparent_bg));
                searchHint.setVisibility(View.GONE);
                relatedLayout.setVisibility(View.GONE);
            }
        }

        // A null or empty result is replaced by an empty set with count 0, so the adapter still
        // clears and pull refresh is turned off.
        if (result != null && result.size() != 0) {
            searchResultUpdate(count, result);
        } else {
            searchResultUpdate(0, new SparseArray<HashMap<String, String>>(6));
        }
    }

    /**
     * Always stops the spinner first. An empty or null result clears the staff rows. A non-empty
     * one is shown only if request still equals the input text.
     */
    void showStaffResults(final String request, final int count, List<StaffSearchItem> result) {
        showLoading(false);

        if (result == null || result.size() == 0) {
            if (null != listView) {
                // Empty staff rows replace any earlier ones. An adapter first built here starts
                // with staff rows turned off.
                SparseArray<HashMap<String, String>> results = new SparseArray<>(6);

                if (null == globalSearchAdapter) {
                    globalSearchAdapter = newGlobalSearchAdapter(globalSerachMatcher);
                    globalSearchAdapter.setStaffEnabled(false);
                    listView.setAdapter(globalSearchAdapter);
                    globalSearchAdapter.setStaffResults(results);
                } else {
                    globalSearchAdapter.setStaffResults(results);
                }

                // When other results remain, emptyLayout shows only for input of two or more
                // characters. If the input is not on screen, its text counts as "".
                if (!globalSearchAdapter.isResultEmpty()) {
                    String searchText = (search == null || !search.isShown()) ? "" : search.getText().toString();

                    if (searchText.length() < 2) {
                        if (emptyLayout != null) {
                            emptyLayout.setVisibility(View.GONE);
                        }
                    } else {
                        if (emptyLayout != null) {
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            refreshSearchHint();
            return;
        }

        if (null == listView || search == null || !request.equals(search.getText().toString())) {
            return;
        }

        // Rows are keyed from 18502: a divider row holding the total count, then one row per
        // person. With three people the keys are 18502, 18503, 18504 and 18505.
        SparseArray<HashMap<String, String>> results = new SparseArray<>(6);

        HashMap<String, String> staffDivideByType = new HashMap<>();
        staffDivideByType.put("match_TYPE", "type_staffs_divide");
        staffDivideByType.put("max_result_count", count + "");
        results.put(18502, staffDivideByType);

        int i = 1;

        for (StaffSearchItem entity : result) {
            HashMap<String, String> map = new HashMap<>();
            map.put("name", entity.getName());
            map.put("dept", entity.getDepartment());
            map.put("email", entity.getEmail());
            map.put("hi", entity.getHiId());
            map.put("mobile", entity.getMobile());
            map.put("phone", entity.getPhone());
            map.put("seatNumber", entity.getSeatNumber());
            map.put("username", entity.getUserName());
            map.put("uid", String.valueOf(entity.getUid()));
            map.put("headUrl", entity.getAvatarUrl());
            // Each row carries the request text under match_keywords.
            map.put("match_keywords", request);
            map.put("match_TYPE", "type_staffs");

            results.put(18502 + i, map);

            i++;
        }

        if (null == globalSearchAdapter) {
            globalSearchAdapter = newGlobalSearchAdapter(globalSerachMatcher);
            listView.setAdapter(globalSearchAdapter);
            globalSearchAdapter.setStaffResults(results);
        } else {
            globalSearchAdapter.setStaffResults(results);
        }

        refreshSearchHint();
    }

    /**
     * Show search panel.
     * The search view is opened when the show animation ends.
     *
     * @param hint    hint of the search input.
     * @param keyword text of the search hint view.
     */
    public void showSearchWithAnimation(@Nullable final String hint, final String keyword) {
        // Ignores taps closer than 700 ms apart and any request made while the hide animation is
        // pending or running.
        if (clickThrottle.isRapidClick()) {
            return;
        }

        if (hideAnimator != null && (hideAnimator.isStarted() || hideAnimator.isRunning())) {
            return;
        }

        // Both animators are rebuilt on each open. Show moves from 0 to -offset in 320 ms. Hide
        // moves back to 0 in 300 ms after a 300 ms start delay.
        final ValueAnimator showAnimator = ObjectAnimator.ofFloat(animatedView, "translationY", 0.0F, -offset);
        hideAnimator = ObjectAnimator.ofFloat(animatedView, "translationY", -offset, 0.0F);
        LinearInterpolator interpolator = new LinearInterpolator();
        showAnimator.setDuration(320L);
        showAnimator.setInterpolator(interpolator);
        hideAnimator.setDuration(300L);
        hideAnimator.setInterpolator(interpolator);
        hideAnimator.setStartDelay(300L);
        hideAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // When the hide ends, the host is told first and then this panel drops its adapter
                // and list.
                actionListener.showAmEndProcessor();
                showAmEndProcessor();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        showAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The search view is only built once the slide-up finishes, so search, listView
                // and the header fields stay null until then.
                actionListener.hideAmEndProcessor();
                openSearchView(hint, keyword);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        showAnimator.start();
    }

    /**
     * Open Search View.
     * @param hint    hint of the search input.
     * @param keyword text of the search hint view.
     */
    @SuppressLint({"ClickableViewAccessibility", "InflateParams"})
    void openSearchView(String hint, String keyword) {
        // Lets globalSearchListener accept results from now on.
        startGlobalSearch = true;
        searchActive = true;
        LogUtil.i("SearchListView", "onAnimationEnd：：结束动画");

        // Captured by the listeners below to hide the keyboard and to test whether it is active
        // for the input.
        final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        final LayoutInflater inflater = activity.getLayoutInflater();
        searchView = inflater.inflate(R.layout.global_search, null);
        parentView.addView(searchView);
        InputMethodManager mgr = (InputMethodManager) HiApplication.context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (mgr != null) {
            mgr.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
        RelativeLayout layout = (RelativeLayout) searchView.findViewById(R.id.global_search_all);
        // Pads the layout by the status bar height so that in full screen the content starts below
        // the bar.
        layout.setPadding(0, statusBarOffset, 0, 0);
        search = (EditText) searchView.findViewById(R.id.search_et);

        // An empty or null hint keeps the layout's own hint.
        if (StringUtils2.isNotEmpty(hint)) {
            search.setHint(hint);
        }

        searchHint = (TextView) searchView.findViewById(R.id.search_hint);
        searchHint.setText(keyword);
        search.setFocusable(true);
        search.requestFocus();

        search.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (imm == null || null == listView) {
                    return false;
                }

                // Tells whether the input method is active for this view.
                boolean isOpen = imm.isActive(v);

                // Back with the keyboard not active closes the panel, the same way the cancel
                // button does. The first back with the keyboard active only clears focus. Every
                // branch returns false so the EditText still handles the key.
                if (!isOpen && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    listView.setBackgroundColor(activity.getResources().getColor(R.color.search_transparent_bg));
                    parentView.removeView(searchView);
                    hideAnimator.start();
                    return false;
                }

                if (isOpen && keyCode == KeyEvent.KEYCODE_BACK) {
                    search.clearFocus();
                    return false;
                }

                if (isOpen && (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_ENTER)) {
                    //隐藏键盘
                    imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
                    return false;
                }

                return false;
            }
        });

        search.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit: updates the delete icon, clears old rows and hides the
                // related-files bar before any new search.
                enableDeleteBt();
                clearAdapterResults();

                relatedLayout.setVisibility(View.GONE);

                final String keyword = s.toString();
                if (headerEnabled && listView != null) {
                    listView.setVisibility(View.VISIBLE);
                    listView.setBackgroundColor(activity.getResources().getColor(R.color.color_background));
                }

                isGlobalSearching = true;
                if (timer != null) {
                    timer.cancel();
                }

                // The new keyword goes to globalSearchListener before the host is told, so the
                // listener can match the result that comes back.
                timer = new DelayedTask(new Runnable() {
                    @Override
                    public void run() {
                        globalSearchListener.setKeyword(keyword);
                        actionListener.onSearchTextChanged(keyword);
                    }
                });

                // With the header, a user who is not logged in keeps staff search pending.
                // updateSearchState(true) then applies the new text. For empty text the staff row
                // and spinner are hidden again and the hint is hidden.
                if (headerEnabled) {
                    if (!(HiApplication.getAppStatus2() == AppStatus.LOGIN_READLY)) {
                        searchPending = true;
                    }

                    updateSearchState(true);

                    if (keyword.length() == 0) {
                        updateSearchState(false);

                        if (searchHint != null) {
                            searchHint.setVisibility(View.GONE);
                        }
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence str, int arg1, int arg2, int arg3) {
                // When the input was empty before this change, the list goes transparent until
                // results arrive.
                if (str.length() == 0 && listView != null) {
                    listView.setBackgroundColor(activity.getResources().getColor(R.color.search_transparent_bg));
                }
            }

            @Override
            public void onTextChanged(CharSequence str, int arg1, int arg2, int arg3) {
            }
        });

        searchDeleteBt = (ImageView) searchView.findViewById(R.id.img_delete_action);
        Button cancelBt = (Button) searchView.findViewById(R.id.new_msg);

        if (showActionButton) {
            cancelBt.setVisibility(View.VISIBLE);
        }

        listView = (SearchRefreshListView) searchView.findViewById(R.id.search_Lv);
        relatedLayout = (LinearLayout) searchView.findViewById(R.id.searchrelated);
        relatedMsg = (TextView) searchView.findViewById(R.id.searchrelatedmsg);

        // Puts the list below empty_search with a 50 dp bottom margin.
        if (bottomMarginEnabled) {
            RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            rl.addRule(RelativeLayout.BELOW, R.id.empty_search);
            int navigationBarHeight = ToastUtil.dip2px(HiApplication.context, 50);
            rl.bottomMargin = navigationBarHeight;
            listView.setLayoutParams(rl);
        }

        // The header is inflated without attaching and then added as a list header.
        // staffSearchRow, loadingLayout, loadingIcon and emptyLayout exist only on this path.
        if (headerEnabled) {
            View headerView = inflater.inflate(R.layout.global_search_staff_item, listView, false);
            staffSearchRow = (RelativeLayout) headerView.findViewById(R.id.staff_search);
            loadingLayout = (RelativeLayout) headerView.findViewById(R.id.loading_list);
            loadingIcon = (ImageView) headerView.findViewById(R.id.loading_icon);
            emptyLayout = (RelativeLayout) headerView.findViewById(R.id.empty_search);
            listView.addHeaderView(headerView);
        }

        if (isRefreshable) {
            // Pull events are passed straight to refreshCallback.
            listView.setPullRefreshListViewListener(new PullRefreshListViewFooter.PullRefreshListener() {
                @Override
                public void onRefresh() {
                    refreshCallback.onRefresh();
                }

                @Override
                public void onLoadMore() {
                    refreshCallback.onLoadMore();
                }

                @Override
                public void onStateChanged(int state) {
                    refreshCallback.onStateChanged(state);
                }
            });
        }

        // Clearing the text goes through the TextWatcher, which resets results and the delete
        // icon.
        searchDeleteBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search.setText("");
                relatedLayout.setVisibility(View.GONE);
            }
        });

        cancelBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(imm);

                parentView.removeView(searchView);

                hideAnimator.start();
            }
        });

        //点击搜索列表页，隐藏弹窗
        listView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the initial press is checked. A press on the list while the trimmed input
                // is blank closes the panel and consumes the event; otherwise the list handles it.
                if (event.getAction() != MotionEvent.ACTION_DOWN) {
                    return false;
                }

                String strContent = search.getText().toString().trim();

                if(strContent.isEmpty()) {
                    hideKeyboard(imm);
                    parentView.removeView(searchView);
                    hideAnimator.start();
                    return true;
                }

                return false;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                actionListener.onItemClicked(parent, view, position, id);
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returns true so a long press is consumed and no click follows it.
                actionListener.onItemLongClicked(parent, view, position, id);
                return true;
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    // Starting a drag hides the keyboard. Coming to rest at the bottom of a
                    // refreshable list with no more results shows a toast.
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        hideKeyboard(imm);
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        if (isRefreshable && !hasMoreResults && !listView.canScrollVertically(1)) {
                            ToastUtil.showToast(R.string.pull_latest);
                        }
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        // Null unless the header was enabled; tapping the row runs the staff search.
        if (staffSearchRow != null) {
            staffSearchRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchStaff();
                }
            });
        }
    }

    /**
     * Dispatch key event to the search input.
     * @param event Event details.
     */
    public void dispatchKey(KeyEvent event) {
        // Key events sent before the panel opens are dropped.
        if (search != null) {
            search.dispatchKeyEvent(event);
        }
    }

    public void setSearchActive(boolean active) {
        searchActive = active;
    }

    /**
     * Show action button during search or not.
     * @param isShow true or false.
     */
    public void setShowActionButton(boolean isShow) {
        showActionButton = isShow;
    }

    /**
     * Update Search result.
     * @param updateNow true or false.
     */
    @MainThread
    void updateSearchState(boolean updateNow) {
        if (globalSearchAdapter != null && globalSearchAdapter.hasStaffResults()) {
            searchPending = false;
        }

        if (!(searchPending || updateNow) || search == null || AccountManager2.getInstance().getCorpId() <= 0) {
            return;
        }

        String searchText = search.getText().toString();

        if (emptyLayout != null) {
            emptyLayout.setVisibility(View.GONE);
        }

        // Pending with two or more characters shows the staff row when staff search is enabled,
        // and hides the row otherwise. For example, typing "ab" before tapping the row shows the
        // row. Fewer than two characters clears the staff rows. Not pending with two or more
        // characters, for example after searchStaff, starts the staff search.
        if (searchPending && searchText.length() >= 2) {
            if (staffSearchRow != null) {
                if (EappManager2.getInstance().isStaffSearchEnabled()) {
                    searchHint.setVisibility(View.GONE);
                    staffSearchRow.setVisibility(View.VISIBLE);
                } else {
                    staffSearchRow.setVisibility(View.GONE);
                }
            }

            if (loadingLayout != null) {
                loadingLayout.setVisibility(View.GONE);
            }
        } else if (searchText.length() < 2) {
            if (staffSearchRow != null) {
                staffSearchRow.setVisibility(View.GONE);
            }

            if (loadingLayout != null) {
                loadingLayout.setVisibility(View.GONE);
            }

            showStaffResults(null, 0, new ArrayList<StaffSearchItem>());
        } else {
            scheduleSearch(searchText);
        }
    }

    public void setAdapterFlag(boolean adapterFlag) {
        this.adapterFlag = adapterFlag;
    }

    /**
     * Every adapter is built with the current adapterFlag.
     */
    private SearchResultAdapter2 newGlobalSearchAdapter(SparseArray<HashMap<String, String>> items) {
        SearchResultAdapter2 adapter = new SearchResultAdapter2(activity, items);
        adapter.setAdapterFlag(adapterFlag);
        return adapter;
    }

    /**
     * manage delete icon.
     */
    void enableDeleteBt() {
        // Needs openSearchView to have run, because search and the delete button are created
        // there.
        if (search.length() > 0) {
            searchDeleteBt.setVisibility(View.VISIBLE);
        } else {
            searchDeleteBt.setVisibility(View.GONE);
        }
    }

    /**
     * Read in openSearchView and in the text and result handlers; it must be set before opening
     * for the header views to exist.
     */
    public void setHeaderEnabled(Boolean enabled) {
        headerEnabled = enabled;
    }

    public void setBottomMarginEnabled(Boolean enabled) {
        bottomMarginEnabled = enabled;
    }

    /**
     * Opens with an empty hint-view text.
     */
    public void showSearchWithHint(String hint) {
        showSearchWithAnimation(hint, "");
    }

    /**
     * 设置相关文件提示栏消息
     * @param msg 消息内容
     */
    public void setRelatedMessage(String msg) {
        // Does nothing before the panel opens, because both views are created in openSearchView.
        if (relatedLayout != null && relatedMsg != null) {
            relatedLayout.setVisibility(View.VISIBLE);
            relatedMsg.setVisibility(View.VISIBLE);
            relatedMsg.setText(msg);
        }
    }

    /**
     * Marks the first row whose fid equals uploadServerId with alreadyDownload "1", then redraws
     * the list. The search is linear and stops at the first match.
     */
    public void markDownloaded(String uploadServerId) {
        if (globalSearchAdapter != null) {
            SparseArray<HashMap<String, String>> info = globalSearchAdapter.getResults();

            for (int i = 0; i < info.size(); i++) {
                HashMap<String, String> map = info.valueAt(i);
                if (map.get("fid").equals(uploadServerId)) {
                    map.put("alreadyDownload", "1");
                    break;
                }
            }

            globalSearchAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sets both the normal and the immediate pull-refresh switches to the same value.
     */
    void listViewRefreshAble(boolean isRefreshable) {
        if (listView != null) {
            listView.setPullDownRefreshEnable(isRefreshable);
            listView.setPullDownRefreshEnableImmediate(isRefreshable);
        }
    }

    /**
     * While searching, only emptyLayout is hidden. When a staff search is loading or pending and
     * staff search is enabled, the hint shows only for one character and no results. For example,
     * "a" with an empty adapter shows it, and "ab" hides it. Otherwise the hint shows for any
     * non-empty text when the adapter is missing or empty.
     */
    void refreshSearchHint() {
        if (isGlobalSearching) {
            if (emptyLayout != null) {
                emptyLayout.setVisibility(View.GONE);
            }
        } else if ((loadingState || searchPending) && EappManager2.getInstance().isStaffSearchEnabled()) {
            String searchText = search.getEditableText().toString();

            if (searchText.length() == 0) {
                searchHint.setVisibility(View.GONE);
            } else if (searchText.length() == 1) {
                if (globalSearchAdapter == null) {
                    searchHint.setVisibility(View.VISIBLE);
                } else if (globalSearchAdapter.isResultEmpty()) {
                    searchHint.setVisibility(View.VISIBLE);
                } else {
                    searchHint.setVisibility(View.GONE);
                }
            } else {
                searchHint.setVisibility(View.GONE);
            }
        } else {
            if (search != null) {
                if (search.getEditableText().toString().length() == 0) {
                    searchHint.setVisibility(View.GONE);
                } else {
                    if (globalSearchAdapter == null) {
                        searchHint.setVisibility(View.VISIBLE);
                    } else if (globalSearchAdapter.isResultEmpty()) {
                        searchHint.setVisibility(View.VISIBLE);
                    } else {
                        searchHint.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Ends any pull-refresh or load-more state once results have been applied.
     */
    public void resetListViewFooter() {
        if (listView != null) {
            listView.stopRefresh();
            listView.stopLoadMore();
        }
    }

    /**
     * Reports the tap, then hides the staff row if the search was still pending. If the user is
     * not logged in, pending is set again and a toast is shown. updateSearchState(true) then
     * starts the request when pending is clear and the input has at least two characters.
     */
    public void searchStaff() {
        StatEvents.reportGlobalSearchStaff();

        if (searchPending) {
            searchPending = false;

            if (null == staffSearchRow) {
                return;
            }

            staffSearchRow.setVisibility(View.GONE);
        }

        if (HiApplication.getAppStatus2() != AppStatus.LOGIN_READLY) {
            searchPending = true;
            Toast.makeText(activity, R.string.please_login_to_search, Toast.LENGTH_LONG).show();
        }

        updateSearchState(true);
    }

    /**
     * Clean up adapters when the hide animation ends.
     */
    void showAmEndProcessor() {
        FriendCache.getInstance().clear();

        if (globalSearchAdapter != null) {
            globalSearchAdapter.clearResults();
        }

        globalSearchAdapter = null;
        listView = null;
    }
}
