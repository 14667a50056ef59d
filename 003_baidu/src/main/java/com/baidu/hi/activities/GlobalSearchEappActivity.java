/*
 * Searches the enterprise apps named "eapp" as the user types and lists the hits through
 * GlobalSearchAdapter. Each change to the search box goes to searchLocal, which cancels any
 * pending DelayedTask and wraps a call to searchEapp. When EappManager2 answers, searchEapp moves
 * to the main thread, filters the results, switches the no-result hint and creates or updates the
 * adapter. Tapping a result opens the app or its detail page; the add button installs it and shows
 * a progress overlay by posting EappShowHidedEvent on the app bus, which this activity receives
 * itself. Voice input writes recognized text after the text saved in oldSearch. startGlobalSearch
 * stays true from onCreate until finish begins, and results that arrive after that are dropped.
 */
package com.baidu.hi.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.adapter.GlobalSearchAdapter;
import com.baidu.hi.bean.event.GlobalSearchUiCountChangeEvent;
import com.baidu.hi.common.AccountUtil;
import com.baidu.hi.common.PreferenceUtil;
import com.baidu.hi.common.chat.viewstub.IVoiceInputStubCallBack;
import com.baidu.hi.common.chat.viewstub.VoiceInputStubView2;
import com.baidu.hi.db.GlobalSearchDBUtil;
import com.baidu.hi.eapp.cache.EappCache;
import com.baidu.hi.eapp.database.EappCategoryDatabase;
import com.baidu.hi.eapp.entity.EappDownloadManager;
import com.baidu.hi.eapp.entity.EappEntity;
import com.baidu.hi.eapp.event.AuthedChangeEvent;
import com.baidu.hi.eapp.event.EappShowHidedEvent;
import com.baidu.hi.eapp.stub.EappEditFinishStub;
import com.baidu.hi.eapp.logic.EappManager;
import com.baidu.hi.eapp.logic.EappManager2;
import com.baidu.hi.eapp.logic.EappManager2.AddEappCallback;
import com.baidu.hi.eapp.logic.EappManager2.EappSearchCallback;
import com.baidu.hi.eapp.logic.EappManager2.EappNewCallback;
import com.baidu.hi.eapp.logreport.EappReport;
import com.baidu.hi.eapp.view.EappDetailActivity;
import com.baidu.hi.entity.UserInfo2;
import com.baidu.hi.kpswitch.util.KeyboardUtil;
import com.baidu.hi.logic.SearchHistoryManager;
import com.baidu.hi.logic.RoamMsgSearch;
import com.baidu.hi.logic.ContactDataLogic;
import com.baidu.hi.search.entity.SearchEntry;
import com.baidu.hi.utils.ActionLogUtil;
import com.baidu.hi.utils.BusinessReport;
import com.baidu.hi.utils.DelayedTask;
import com.baidu.hi.utils.IntentUtil;
import com.baidu.hi.utils.LocalLogReporter;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.MiscUtils;
import com.baidu.hi.utils.NetworkUtil;
import com.baidu.hi.utils.TaskExecutor;
import com.baidu.hi.voice.presenter.VoiceManager;
import com.baidu.hi.voice.entities.VoiceCall.CallState;
import com.baidu.hi.voiceinput.VoiceBoardListener;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

public class GlobalSearchEappActivity extends BaseActivity implements VoiceBoardListener {

    /**
     * Voice input panel. The voice button passes this activity to it as both context and listener,
     * so recognition results come back through the VoiceBoardListener methods below.
     */
    final IVoiceInputStubCallBack inputStubCallBack = new VoiceInputStubView2();

    /**
     * Latest filtered search results, keyed by position. It is set on the main thread in
     * searchEapp's result callback and handed to the adapter.
     */
    SparseArray<HashMap<String, String>> globalSerachMatcher;
    /**
     * Keyword of the latest searchEapp call, not the live box text. Clicks pass it on so a "more"
     * row opens with the keyword the shown results came from.
     */
    String queryKeyWords;

    /**
     * Set false in onCreate and cleared again by onAuthedChangeEvent once the current user is
     * authed.
     */
    boolean isAuthing;

    private static final String TAG = "GlobalSearchEapp";
    /**
     * Box text captured when voice input starts or onExist runs. Each voice result is appended to
     * this snapshot rather than to the current text, so successive partial results replace one
     * another instead of piling up.
     */
    private String oldSearch = "";
    /**
     * Also used as the slide duration for both menu animations; finish waits a literal 300 ms,
     * which matches these values.
     */
    private static final int ANIMATION_IN_DURATION = 300;
    private static final int ANIMATION_OUT_DURATION = 300;

    /**
     * Hint shown when a non-empty search finds nothing.
     */
    LinearLayout searchEappHint;
    ListView searchList;
    Animation fadeInMainAm;
    Animation fadeOutMainAm;
    Animation showMenuAm;
    Animation hideMenuAm;

    GlobalSearchAdapter globalSearchAdapter;

    View searchContainer;
    EditText search;

    private ImageView searchDeleteBt;
    private ImageView searchVoice;
    View menuContainer;
    private Button searchCancelBt;
    private RelativeLayout searchFrame;

    /**
     * True from onCreate until finish starts. searchEapp's result callback checks it, so results
     * that arrive during the exit animation do not touch the UI.
     */
    boolean startGlobalSearch = false;

    /**
     * Holds the one pending search. searchLocal cancels it before replacing it, and onDestroy
     * cancels it too.
     */
    private DelayedTask timer;

    /**
     * Set by searchLocal. refreshSearchHint returns at once while it is true.
     */
    boolean isGlobalSearching = false;
    /**
     * Keeps the enter and exit animations to one run each: set after the enter animation starts
     * and cleared after the exit animation starts.
     */
    boolean isFadeIn = false;
    /**
     * Set on the first text change. onDestroy reports an abandoned search only when this is still
     * false.
     */
    boolean searchDone = false;

    /**
     * Loading overlay shown while an app is being added, driven by onEappShowHidedEvent.
     */
    private final EappEditFinishStub eappEditFinishStub = new EappEditFinishStub();

    /**
     * Returned from initHandler. Messages sent to it reach handleMessage only while the activity
     * is still reachable.
     */
    private final SearchHandler handler = new SearchHandler(GlobalSearchEappActivity.this);

    /**
     * Created during construction, so it posts to the thread that built the activity; it is only
     * passed to the overlay stub.
     */
    private final Handler mHandler = new Handler();

    /**
     * Runs on GlobalSearchUiCountChangeEvent. It does nothing when there is no adapter or the
     * adapter has no rows; otherwise it hides the no-result hint and redraws the list.
     */
    private void cleanResultHint() {
        if (globalSearchAdapter != null && globalSearchAdapter.getCount() > 0) {
            searchEappHint.setVisibility(View.GONE);
            globalSearchAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Static so the click helper can use it. It does nothing for a null view, a view with no
     * window token (not attached) or a non-focusable view, and it hides the keyboard only when the
     * input method is active.
     */
    static void closeKeyboard(final View v) {
        if (v == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        IBinder token = v.getWindowToken();
        if (imm != null && token != null) {
            if (v.isFocusable()) {
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(token, 0);
                }
            }
        }
    }

    /**
     * Handles message 12397: it drops the contact match caches and then runs the search again with
     * the current box text.
     */
    private void doCleanSearch() {
        if (search != null) {
            ContactDataLogic.getInstance().clearMatchedCaches();
            searchLocal(search.getText().toString());
        }
    }

    /**
     * Shared by the list's item click and the adapter's row click, and chosen by the clicked
     * view's tag. An EappHolder opens the app or its detail page; a TailHolder opens the "more
     * results" screen. Any other tag only closes the keyboard.
     */
    static void globalSearchItemClick(final Context context, final View v, final EditText search,
            final String keywords) {
        closeKeyboard(search);
        final Object tag = v.getTag();
        if (tag instanceof GlobalSearchAdapter.EappHolder) {
            GlobalSearchAdapter.EappHolder tagHolder = (GlobalSearchAdapter.EappHolder) tag;
            int eappId;
            try {
                // A non-numeric id becomes -1, which is looked up like any other id. When the
                // cache has no entity, nothing opens and no history is saved.
                eappId = Integer.parseInt(tagHolder.id);
            } catch (Exception e) {
                eappId = -1;
                LogUtil.e(TAG, "onItemClick:: e->" + e);
            }
            final EappEntity eappEntity = EappCache.getInstance().get(eappId);
            LogUtil.I(TAG, "EAPPSearch::onItemClick:: eappId->" + eappId);
            LogUtil.I(TAG, "EAPPSearch::onItemClick:: eappEntity->" + eappEntity);
            if (eappEntity != null) {
                // The new flag is cleared on the local entity before the server update. The
                // callback ignores its result and lowers the new-app counter unless the app's
                // category name equals a fixed string and suggested apps are excluded. Example: an
                // app in any other category lowers a counter of 3 to 2.
                if (eappEntity.isNew()) {
                    eappEntity.setNew(false);
                    EappManager2.getInstance().updateNewFlag(eappEntity, new EappNewCallback() {
                        @Override
                        public void onResult(boolean result) {
                            if (!EappCategoryDatabase.getInstance().getNameById(eappEntity.getClassId())
                                    .equals(
                                            "\u63a8\u8350\u5e94\u7528") || !EappManager.getInstance().isSuggestedExcluded()) {
                                PreferenceUtil.setNewNumExceptSuggested(
                                        PreferenceUtil.getNewNumExceptSuggested() - 1);
                            }
                            EappManager2.getInstance().notifyEappUpdated(eappEntity);
                        }
                    });
                }
                // An app in state 5 opens at once. Any other state goes to the detail page, which
                // reads the app set on EappDownloadManager, so that must be set before
                // startActivity.
                if (eappEntity.getState() == 5) {
                    EappManager2.getInstance().startEapp(context, eappEntity);
                } else {
                    // The detail-page visit is logged with EappReport code 18 before the page
                    // opens.
                    final EappReport eappReport = new EappReport(18);
                    LogUtil.I(TAG, "gotoEappDetailActivity:: eappReport->" + eappReport);
                    LocalLogReporter.getInstance().reportLocalLog(eappReport);
                    final Intent intent = new Intent(context, EappDetailActivity.class);
                    EappDownloadManager.getInstance().setCurrentState(eappEntity);
                    context.startActivity(intent);
                }
                // History is saved with the holder's extras on both branches, whether the app
                // opened or its detail page did.
                SearchHistoryManager.getInstance().onSearchItemClick(tagHolder.extras);
            }
        } else if (tag instanceof GlobalSearchAdapter.TailHolder) {
            final GlobalSearchAdapter.TailHolder tailHolder = (GlobalSearchAdapter.TailHolder) tag;
            // The more-results screen opens only for the type "eapp" and only with a non-empty
            // keyword. It receives the keyword under "query" and the type under "key_data_type".
            if (tailHolder.loadMoreType != null && !TextUtils.isEmpty(keywords)) {
                if (tailHolder.loadMoreType.equals("eapp")) {
                    IntentUtil.startActivityWithExtras(context, MoreOtherSearchResultActivity.class, "query", keywords,
                            "key_data_type", tailHolder.loadMoreType);
                }
            }

        }
    }

    /**
     * Builds the four entry and exit animations; startSearchAnimation and finish rely on them. The
     * offset is the h_26 dimension in pixels; with an offset of 78 px, for example, the menu
     * slides from 78 px above its place down to it, and back up on exit.
     */
    private void initSearchAnim() {
        final int offset = getResources().getDimensionPixelSize(R.dimen.h_26);
        showMenuAm = new TranslateAnimation(Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, -offset,
                Animation.ABSOLUTE, 0);

        hideMenuAm = new TranslateAnimation(Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, -offset);

        final AccelerateInterpolator interpolator = new AccelerateInterpolator();

        hideMenuAm.setDuration(ANIMATION_IN_DURATION);
        hideMenuAm.setInterpolator(interpolator);
        // Fill-after keeps the menu at its end position. After hiding it stays off screen until
        // cleanFinish runs.
        hideMenuAm.setFillAfter(true);

        showMenuAm.setDuration(ANIMATION_IN_DURATION);
        showMenuAm.setInterpolator(interpolator);
        showMenuAm.setFillAfter(true);

        // The fade listeners below are empty; both fades keep their final alpha through
        // fill-after.
        fadeOutMainAm = new AlphaAnimation(1.0f, 0.0f);
        fadeOutMainAm.setDuration(ANIMATION_OUT_DURATION);
        fadeOutMainAm.setFillAfter(true);
        fadeOutMainAm.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(final Animation animation) {
            }

            @Override
            public void onAnimationRepeat(final Animation animation) {
            }

            @Override
            public void onAnimationEnd(final Animation animation) {
            }
        });

        fadeInMainAm = new AlphaAnimation(0.0f, 1.0f);
        fadeInMainAm.setDuration(ANIMATION_IN_DURATION);
        fadeInMainAm.setFillAfter(true);
        fadeInMainAm.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(final Animation animation) {
            }

            @Override
            public void onAnimationRepeat(final Animation animation) {

            }

            @Override
            public void onAnimationEnd(final Animation animation) {

            }
        });
    }

    /**
     * The first runnable is posted so that the animations start after the frame has been laid out.
     * The second runs once the enter animation is over: it focuses the box and forces the soft
     * keyboard open.
     */
    private void startSearchAnimation() {
        searchFrame.post(
                new Runnable() {
                    @Override
                    public void run() {
                        if (!isFadeIn) {
                            menuContainer.startAnimation(showMenuAm);
                            searchContainer.startAnimation(fadeInMainAm);
                            isFadeIn = true;
                        }
                    }
                });

        searchFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                search.requestFocus();
                final InputMethodManager inputManager =
                        (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                assert inputManager != null;
                inputManager.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
            }
        }, ANIMATION_IN_DURATION);
    }

    @Override
    protected void checkFling(int direction) {
        // A right fling closes the screen through finish, so the exit animation plays; every other
        // direction is ignored.
        switch (direction) {
            case GESTURE_FLING_RIGHT:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Hides the keyboard whether or not isKeyboard is set.
     */
    public void dismissBoardListener(boolean isKeyboard) {
        KeyboardUtil.hideKeyboard(search);
    }

    public void hideKeyboard() {
        KeyboardUtil.hideKeyboard(search);
    }

    /**
     * Searches text. With fillBox the text goes into the search box, which searches it; without,
     * it is searched as it is and the box stays. hideKeyboard closes the keyboard.
     */
    public void startSearchText(String text, boolean fillBox, boolean hideKeyboard) {
        if (fillBox) {
            // setText fires afterTextChanged, which runs the search, so this branch does not call
            // searchLocal itself. Empty text hides the list and drops the adapter instead of
            // searching.
            search.setText(text);
            search.setSelection(search.length());
        } else {
            searchLocal(text);
        }
        if (hideKeyboard) {
            hideKeyboard();
        }
    }

    /**
     * The apps found under this name become the newest of the recent searches.
     */
    public void putInRecent(final String name) {
        // The database scan runs on TaskExecutor, off the caller's thread. Every stored app entry
        // whose "name" equals the given name is saved, so duplicate names save several entries; a
        // null name, or no database, saves none.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                GlobalSearchDBUtil db = GlobalSearchDBUtil.getInstance();
                if (db == null) {
                    return;
                }
                for (SearchEntry entry : db.queryEappEntries()) {
                    if (name != null && name.equals(entry.getMap().get("name"))) {
                        SearchHistoryManager.getInstance().saveSearchHistory(entry.getMap());
                    }
                }
            }
        });
    }

    /**
     * The delete and voice buttons never show together: delete shows when the box has text, voice
     * when it is empty.
     */
    void enableDeleteBt() {
        if (search.length() > 0) {
            searchDeleteBt.setVisibility(View.VISIBLE);
            searchVoice.setVisibility(View.GONE);
        } else {
            searchDeleteBt.setVisibility(View.GONE);
            searchVoice.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Changes the given array in place. It removes the first entry whose "id" appears in the
     * "type_eapp" list, then clears the whole array if exactly one entry is left. Example: with
     * three entries and the second matching, two remain; with two entries and one matching, the
     * array becomes empty. With the empty map searchLocal builds, the list is null and the array
     * is left as it is.
     */
    void filterMap(SparseArray<HashMap<String, String>> map, HashMap<String, List<String>> searchKeyMatchMap) {
        int removeCoupleIndex;
        List<String> eappList = searchKeyMatchMap.get("type_eapp");
        if (eappList != null) {
            removeCoupleIndex = -1;
            for (int i = 0; i < map.size(); i++) {
                HashMap<String, String> valueAt = map.valueAt(i);
                String localId = SearchHistoryManager.getValue(valueAt, "id");
                if (eappList.contains(localId)) {
                    removeCoupleIndex = i;
                    break;
                }
            }
            if (removeCoupleIndex != -1) {
                // Because the loop stopped at the first match, each call removes at most one
                // entry.
                map.removeAt(removeCoupleIndex);
                if (map.size() == 1) {
                    map.clear();
                }
            }
        }

    }

    @Override
    public void finish() {
        // Cleared first so that search results arriving from now on are ignored.
        startGlobalSearch = false;

        closeKeyboard(search);

        //退出动画
        searchFrame.post(new Runnable() {
            @Override
            public void run() {

                if (isFadeIn) {
                    menuContainer.startAnimation(hideMenuAm);
                    searchContainer.startAnimation(fadeOutMainAm);
                    isFadeIn = false;
                }

            }
        });

        // cleanFinish is delayed until the exit animation has run, so the activity only closes
        // once the menu and content are gone.
        searchFrame.postDelayed(new Runnable() {
            public void run() {
                GlobalSearchEappActivity.super.cleanFinish();
            }
        }, 300);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.global_search;
    }

    /**
     * Runs on the handler's thread through SearchHandler. 12396 closes the screen and 12397
     * searches again with fresh caches; 0, 1, 17, 36887, 36889 and 36905 only redraw the list when
     * an adapter exists. Any other code is ignored.
     */
    void handleMessage(final Message message) {

        switch (message.what) {
            case 0:
                if (globalSearchAdapter != null) {
                    globalSearchAdapter.notifyDataSetChanged();
                }

                break;
            case 12396: {
                finish();
            }

            break;
            case 12397:
                doCleanSearch();
                break;
            case 1:
                if (globalSearchAdapter != null) {
                    globalSearchAdapter.notifyDataSetChanged();
                }

                break;
            case 17:
                if (globalSearchAdapter != null) {
                    globalSearchAdapter.notifyDataSetChanged();
                }
                break;
            case 36887:
                if (globalSearchAdapter != null) {
                    globalSearchAdapter.notifyDataSetChanged();
                }
                break;
            case 36889:
                if (globalSearchAdapter != null) {
                    globalSearchAdapter.notifyDataSetChanged();
                }
                break;
            case 36905:
                if (globalSearchAdapter != null) {
                    globalSearchAdapter.notifyDataSetChanged();
                }
                break;

            default:
                break;
        }

    }

    /**
     * No voice result is ever reported as held here.
     */
    public boolean hasVoiceResult() {
        return false;
    }

    /**
     * Passes each message on to the activity's handleMessage. Once the activity has been
     * collected, messages are dropped.
     */
    private static class SearchHandler extends Handler {

        //持有弱引用GlobalSearchEappActivity,GC回收时会被回收掉.
        private final WeakReference<GlobalSearchEappActivity> activityRef;

        SearchHandler(GlobalSearchEappActivity activity) {
            activityRef = new WeakReference<GlobalSearchEappActivity>(activity);
        }

        @Override
        public void handleMessage(final Message msg) {
            GlobalSearchEappActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.handleMessage(msg);
        }
    }

    @Override
    protected Handler initHandler() {
        return handler;
    }

    @Override
    protected void initListener(final Context context) {

        // Back on the root frame starts finish but returns false, so the key event still goes on.
        searchFrame.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(final View v, final int keyCode, final KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    finish();
                }
                return false;
            }
        });

        // Key events are not filtered by action, so both the down and the up event of one key
        // reach these branches; for search, the second searchLocal cancels the first's task.
        search.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(final View v, final int keyCode, final KeyEvent event) {

                final InputMethodManager inputManager =
                        (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                assert inputManager != null;
                boolean isActive = inputManager.isActive(v);
                // Back with the keyboard closed finishes only on the first press; repeats are
                // ignored.
                if (!isActive && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    finish();
                } else if (isActive && keyCode == KeyEvent.KEYCODE_BACK) {
                    search.clearFocus();
                    //不拦截事件，键盘会隐藏且activity接收到返回键事件
                    return false;
                } else if (isActive && (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // Search or Enter with the keyboard open searches the current text at once and
                    // then hides the keyboard.
                    final String keyword = search.getText().toString();
                    searchLocal(keyword);
                    inputManager.hideSoftInputFromWindow(search.getWindowToken(), 0);
                }
                // Returning false lets the EditText handle every key as usual.
                return false;
            }
        });

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Any pending roaming-message request is cancelled before a new search starts.
                RoamMsgSearch.getInstance().cancelPendingRequest();
                searchDone = true;
                enableDeleteBt();
                final String keyword = s.toString();
                if (keyword.length() > 0) {

                    if (searchList != null) {
                        searchList.setVisibility(View.VISIBLE);
                    }
                    searchLocal(keyword);
                }

                if (s.length() == 0) {
                    if (searchEappHint != null) {
                        searchEappHint.setVisibility(View.GONE);
                    }
                    // Dropping the adapter on empty text means the next result builds a fresh one
                    // in searchEapp. This only happens when the list view exists.
                    if (searchList != null) {
                        searchList.setVisibility(View.GONE);
                        globalSearchAdapter = null;
                    }
                }

            }
        });

        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Tapping the box closes the voice panel.
                inputStubCallBack.dismiss(true);
            }
        });

        searchDeleteBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Clearing the text fires afterTextChanged's empty branch, which hides the list
                // and drops the adapter.
                inputStubCallBack.reset(false);
                search.setText("");
                RoamMsgSearch.getInstance().cancelPendingRequest();
            }
        });

        searchCancelBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                finish();
            }
        });

        searchVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusinessReport.reportModule(1, 0, 0);
                // The panel is set up again on every tap before it is shown.
                inputStubCallBack.init(GlobalSearchEappActivity.this, 0, GlobalSearchEappActivity.this);
                inputStubCallBack.setShowType(IVoiceInputStubCallBack.SHOW_TYPE.TYPE_KEYBOARD_RESULT_DISMISS);
                inputStubCallBack.setButtonText(getString(R.string.button_search));
                inputStubCallBack.show();
            }
        });

        searchList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final AbsListView view, final int scrollState) {
                // Only a touch drag of the list closes the keyboard; flings and idle do nothing.
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        closeKeyboard(search);
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount,
                    final int totalItemCount) {

            }
        });

        searchContainer.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                // Only ACTION_DOWN is handled. A tap on the content area closes the screen and
                // consumes the event when the box is blank or holds only whitespace; with text the
                // touch passes through.
                if (event.getAction() != MotionEvent.ACTION_DOWN) {
                    return false;
                }
                if (search.getText().toString().trim().isEmpty()) {
                    finish();
                    return true;
                }
                return false;
            }
        });

        searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // Uses queryKeyWords, the keyword of the last search that ran, not the live box
                // text.
                globalSearchItemClick(GlobalSearchEappActivity.this, view, search, queryKeyWords);
            }
        });

    }

    @Override
    protected void initParam(final Context context) {
        //初始化动画
        initSearchAnim();
        //设置搜索框动画效果
        startSearchAnimation();
    }

    @SuppressLint("InflateParams")
    @Override
    protected void initView(final Context context) {

        // All later lookups are done in searchFrame, the root layout.
        searchFrame = (RelativeLayout) findViewById(R.id.layout_root);
        searchContainer = searchFrame.findViewById(R.id.search_container);
        searchEappHint = (LinearLayout) searchFrame.findViewById(R.id.search_eapp_hint);
        searchList = (ListView) searchFrame.findViewById(R.id.search_list);
        TextView bgSearchStaff = (TextView) searchFrame.findViewById(R.id.bg_search_staff);
        // When app search is off, the background text switches to the contact-search string.
        if (!EappManager.getInstance().isEappSearchEnabled()) {
            bgSearchStaff.setText(R.string.search_contact_txt);
        }

        // The menu is inflated with no parent and added on top of the frame. The box, delete,
        // cancel and voice controls live inside it and are found from it.
        menuContainer = getLayoutInflater().inflate(R.layout.global_search_menu, null);
        searchFrame.addView(menuContainer);

        search = (EditText) menuContainer.findViewById(R.id.search_edit);
        searchDeleteBt = (ImageView) menuContainer.findViewById(R.id.search_delete);
        searchCancelBt = (Button) menuContainer.findViewById(R.id.cancel_bt);
        searchVoice = (ImageView) menuContainer.findViewById(R.id.search_voice);

        // The voice button shows at start to match the empty box; enableDeleteBt takes over after
        // the first edit.
        searchVoice.setVisibility(View.VISIBLE);
    }

    @Subscribe
    public void onAuthedChangeEvent(final AuthedChangeEvent event) {
        final UserInfo2 userInfo = AccountUtil.getInstance().getCurrentUser();
        // Nothing changes unless the event and the current user are both present, the user is
        // authed and isAuthing is set.
        if (event == null || userInfo == null
                || !userInfo.isAuthed() || !isAuthing) {
            return;
        }
        isAuthing = false;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSwipeBackEnable(false);
        // Registering on the bus lets the @Subscribe methods here receive events; onDestroy
        // unregisters.
        HiApplication.getInstance().registerBus(this);
        ActionLogUtil.reportSearchStart();
        startGlobalSearch = true;
        isAuthing = false;
    }

    @Override
    protected void onDestroy() {
        HiApplication.getInstance().unregisterBus(this);

        ContactDataLogic.getInstance().clearMatchedCaches();

        // Cancelling the pending search keeps it from running after the screen is gone.
        if (timer != null) {
            timer.cancel();
        }

        if (!searchDone) {
            ActionLogUtil.reportSearchAbandon();
        }

        super.onDestroy();
    }

    @Subscribe
    public void onEappShowHidedEvent(final EappShowHidedEvent event) {
        LogUtil.I(TAG, "onEappShowHidedEvent:: event->" + event);
        // Show and hide events come from the add-app flow in searchEapp.
        if (event.isShow()) {
            eappEditFinishStub.show(this, mHandler, R.string.loading);
        } else {
            eappEditFinishStub.hide(this, mHandler);
        }
    }

    /**
     * Saves the box text as the voice base and moves the caret to its end.
     */
    public void onExist() {
        oldSearch = search.getText().toString();
        search.setSelection(oldSearch.length());
    }

    @Subscribe
    public void onGlobalSearchUiCountChangeEvent(final GlobalSearchUiCountChangeEvent event) {
        // Any non-null event clears the hint when results exist.
        if (event != null) {
            cleanResultHint();
        }
    }

    public boolean onMsgSender(String mid) {
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public void onResultVoice(final CharSequence result) {
        // Replaces the box with the saved text plus the result, which fires a search. Example:
        // oldSearch "mail" and result "ca" give "mailca"; a later result "cal" gives "mailcal",
        // not "mailcacal".
        search.setText(new SpannableStringBuilder(oldSearch).append(result));
        search.setSelection(search.length());
    }

    @Override
    protected void onResume() {
        super.onResume();

        // During an active voice call the voice panel is closed.
        if (VoiceManager.getInstance().getCurrentCall() != null && CallState
                .isInCall(VoiceManager.getInstance().getCurrentCall().getState())) {
            inputStubCallBack.dismiss(true);
        }
    }

    public void onTempVoice(final CharSequence result) {
        // Same as onResultVoice: each partial result replaces the last one after the saved text.
        search.setText(new SpannableStringBuilder(oldSearch).append(result));
        search.setSelection(search.length());
    }

    public void onVoiceStart() {
        // Captures the base text that voice results will be appended to.
        oldSearch = search.getText().toString();
    }

    /**
     * Skipped while isGlobalSearching is set. With app search on, the hint shows only for a
     * one-character keyword when there is no adapter or no data; longer keywords hide it. With app
     * search off, the same rule holds for any non-empty keyword. Empty text always hides it.
     * Example: with app search on and "ab" typed, the hint stays hidden even with no data.
     */
    void refreshSearchHint() {
        if (isGlobalSearching) {
            return;
        }
        if (EappManager.getInstance().isEappSearchEnabled()) {
            String keyword = search.getEditableText().toString();
            if (keyword.length() == 0) {
                searchEappHint.setVisibility(View.GONE);
                return;
            }

            if (keyword.length() == 1) {
                if (globalSearchAdapter == null) {
                    searchEappHint.setVisibility(View.VISIBLE);
                } else if (globalSearchAdapter.isDataEmpty()) {
                    searchEappHint.setVisibility(View.VISIBLE);
                } else {
                    searchEappHint.setVisibility(View.GONE);
                }
                return;
            }
            searchEappHint.setVisibility(View.GONE);
        } else {
            if (search == null) {
                return;
            }
            final String keyword = search.getEditableText().toString();
            if (keyword.length() == 0) {
                searchEappHint.setVisibility(View.GONE);
                return;
            }
            if (globalSearchAdapter == null) {
                searchEappHint.setVisibility(View.VISIBLE);
            } else if (globalSearchAdapter.isDataEmpty()) {
                searchEappHint.setVisibility(View.VISIBLE);
            } else {
                searchEappHint.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Records the keyword for later clicks, then asks EappManager2 to search, passing -1. The
     * callbacks post their UI work to the main thread with runOnMainThread.
     */
    void searchEapp(@NonNull final HashMap<String, List<String>> searchKeyMatchMap,
            final String searchkeywords) {
        LogUtil.I(TAG, "EAPPSearch::searchEapp:: searchkeywords->" + searchkeywords);
        queryKeyWords = searchkeywords;
        EappManager2.getInstance().search(searchkeywords, new EappSearchCallback() {
            @Override
            public void onSearchResult(final String matchKeyword,
                    final SparseArray<HashMap<String, String>> globalSearchMap,
                    final int totalNumOfMatchMessage) {
                LogUtil.I(TAG, "EAPPSearch::returnRearchResults:: find matched result");
                HiApplication.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (startGlobalSearch) {
                            // tmp is the same array the callback delivered, so filterMap changes
                            // the callback's data directly.
                            final SparseArray<HashMap<String, String>> tmp = globalSearchMap;
                            filterMap(tmp, searchKeyMatchMap);
                            globalSerachMatcher = tmp;

                            if (globalSerachMatcher != null && globalSerachMatcher.size() > 0) {
                                searchEappHint.setVisibility(View.GONE);

                                final EappReport eappReport =
                                        new EappReport(9, searchkeywords);
                                LogUtil.I(TAG, "appCenterSearch EAPP_SEARCH_SUCCESS :: eappReport->"
                                        + eappReport);
                                LocalLogReporter.getInstance().reportLocalLog(eappReport);
                            } else {
                                // Both halves of the test need a non-empty matchKeyword, so the
                                // hint shows for any non-empty keyword and hides for an empty one,
                                // whether or not it holds CJK text.
                                final boolean containsCjk = MiscUtils.containsCjk(matchKeyword);
                                final int keywordLength = matchKeyword.length();
                                if ((containsCjk && keywordLength > 0) || (!containsCjk && keywordLength > 0)) {
                                    searchEappHint.setVisibility(View.VISIBLE);
                                } else {
                                    searchEappHint.setVisibility(View.GONE);
                                }
                            }

                            // Results are put in the list only when their keyword equals the
                            // current one, ignoring case. Example: for a search of "Mail", results
                            // for "mail" are used and results for "mai" are not.
                            // globalSerachMatcher and the hint above have already been updated
                            // either way.
                            if (searchkeywords.equalsIgnoreCase(matchKeyword)) {
                                // The adapter is built on the first result and gets the click
                                // listener; later results only replace its data.
                                if (globalSearchAdapter == null) {
                                    globalSearchAdapter = new GlobalSearchAdapter(GlobalSearchEappActivity.this,
                                            globalSerachMatcher);
                                    globalSearchAdapter.setActionListener(new GlobalSearchAdapter.OnItemActionListener() {
                                        @Override
                                        public void onDownloadClick(View v, int position) {
                                            // With no network the add stops after a toast: no
                                            // report, no progress.
                                            if (!NetworkUtil.isConnected()) {
                                                MiscUtils.showToast(R.string.chat_net_fail);
                                                return;
                                            }
                                            //统计点击添加oa的结果总数
                                            final EappReport eappReport =
                                                    new EappReport(11, position, true);
                                            LogUtil.I(TAG, "appCenterSearch EAPP_SEARCH_RESULT_CLICK:: eappReport->" + eappReport);
                                            LocalLogReporter.getInstance().reportLocalLog(eappReport);

                                            // The tapped view's tag must be an EappHolder; its id
                                            // is used as the cache key here.
                                            GlobalSearchAdapter.EappHolder eappHolder
                                                    = (GlobalSearchAdapter.EappHolder) v.getTag();
                                            final EappEntity eappEntity
                                                    = EappCache.getInstance().get(eappHolder.id);
                                            final EappShowHidedEvent editEvent = new EappShowHidedEvent();
                                            editEvent.setShow(true);
                                            // The progress overlay shows before the request and is
                                            // hidden again in both callbacks below.
                                            HiApplication.getInstance().postEvent(editEvent);//展示进度
                                            EappManager2.getInstance().addEapp(eappEntity, new AddEappCallback() {
                                                @Override
                                                public void onFailed(boolean success) {
                                                    MiscUtils.showToast(R.string.cface_add_loading_fail);
                                                    final EappShowHidedEvent failedEvent = new EappShowHidedEvent();
                                                    failedEvent.setShow(false);
                                                    HiApplication.getInstance().postEvent(failedEvent);//隐藏进度
                                                    // After a failure the toast and the hiding of
                                                    // progress always happen; apps are reloaded only
                                                    // when the flag passed in is true.
                                                    if (success) {
                                                        EappManager2.getInstance().reloadEapps();
                                                    }
                                                }

                                                @Override
                                                public void onSuccess() {
                                                    final EappShowHidedEvent successEvent = new EappShowHidedEvent();
                                                    successEvent.setShow(false);
                                                    successEvent.setSuccess(true);
                                                    // The success event carries the app's agent id along
                                                    // with the hide and success flags.
                                                    successEvent.setAgentId(eappEntity.getAgentId());
                                                    HiApplication.getInstance()
                                                            .postEvent(successEvent);//隐藏进度

                                                    // The new state is set before the posted refresh so
                                                    // the row redraws with it.
                                                    eappEntity.setState(1);
                                                    HiApplication.getInstance().runOnMainThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (globalSearchAdapter != null) {
                                                                globalSearchAdapter.notifyDataSetChanged();
                                                            }
                                                            MiscUtils.showToast(R.string.eapp_added);
                                                        }
                                                    });
                                                }
                                            }, 6);
                                        }

                                        @Override
                                        public void onRowClick(View v, int position) {
                                            //统计点击打开oa的结果总数
                                            final EappReport eappReport = new EappReport(11,
                                                    position, true);
                                            LogUtil.I(TAG, "appCenterSearch EAPP_SEARCH_RESULT_CLICK:: eappReport->"
                                                    + eappReport);
                                            LocalLogReporter.getInstance().reportLocalLog(eappReport);

                                            globalSearchItemClick(GlobalSearchEappActivity.this, v,
                                                    search, queryKeyWords);
                                        }
                                    });
                                    searchList.setAdapter(globalSearchAdapter);
                                } else {
                                    globalSearchAdapter.updateEappData(globalSerachMatcher);
                                }

                                refreshSearchHint();
                            }
                        }

                    }
                });
            }

            @Override
            public void onNoResult(String searchKeywords) {
                LogUtil.I(TAG, "EAPPSearch::noResult:: find no matched result");

                //统计搜索平台失败次数
                final EappReport eappReport = new EappReport(10, searchkeywords);
                LogUtil.I(TAG, "appCenterSearch EAPP_SEARCH_FAILED :: eappReport->" + eappReport);
                LocalLogReporter.getInstance().reportLocalLog(eappReport);

                HiApplication.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (globalSearchAdapter != null) {
                            // The list is emptied by giving the adapter an empty array; without an
                            // adapter only the hint changes.
                            globalSearchAdapter.updateEappData(new SparseArray<HashMap<String, String>>());
                        }
                        searchEappHint.setVisibility(View.VISIBLE);
                    }
                });
            }
        }, -1);
    }

    /**
     * Clears the shown rows at once and marks a search in progress. Any pending task is cancelled,
     * so only the newest keyword's task remains. Each task starts with a new, empty match map.
     */
    void searchLocal(final String keyword) {
        if (globalSearchAdapter != null) {
            globalSearchAdapter.clearAndNotify();
        }
        isGlobalSearching = true;
        if (timer != null) {
            timer.cancel();
        }
        timer = new DelayedTask(new Runnable() {
            @Override
            public void run() {
                LogUtil.d(TAG, "search local keywords:" + keyword);
                final HashMap<String, List<String>> searchKeyMatchMap = new HashMap<String, List<String>>();

                searchEapp(searchKeyMatchMap, keyword);
            }
        });
    }

}
