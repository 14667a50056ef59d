/*
 * Runs a full-screen search page that sends one typed query to several searches and merges their
 * results into one GlobalSearchAdapter, keyed by SparseArray slots. The searches cover local
 * contacts through ContactDataLogic, eapps, cloud (roaming) messages, staff, groups or topics,
 * meetings, and a web query. Each text change calls searchLocal, which cancels the previous
 * DelayedTask and builds a new one holding the searches; the web request is sent at once. Results
 * come back on other threads through callbacks, the otto bus, or bundles sent through UIEvent with
 * codes that handleMessage handles. Each result is applied on the main thread only while
 * startGlobalSearch is true, and list rows change only when its query still matches the text. A
 * WebViewController and JsBridge host web results, and finish plays an exit animation before
 * cleanFinish.
 */
package com.baidu.hi.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.browser.sailor.ISailorDownloadListener;
import com.baidu.hi.BaseActivity;
import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.adapter.GlobalSearchAdapter;
import com.baidu.hi.bean.event.GlobalSearchUiCountChangeEvent;
import com.baidu.hi.beep.entity.BeepEntity;
import com.baidu.hi.common.AccountUtil;
import com.baidu.hi.common.Constant;
import com.baidu.hi.common.PreferenceUtil;
import com.baidu.hi.common.chat.viewstub.IVoiceInputStubCallBack;
import com.baidu.hi.common.chat.viewstub.VoiceInputStubView2;
import com.baidu.hi.eapp.cache.EappCache;
import com.baidu.hi.eapp.entity.EappDownloadManager;
import com.baidu.hi.eapp.entity.EappEntity;
import com.baidu.hi.eapp.event.AuthedChangeEvent;
import com.baidu.hi.eapp.logic.EappManager;
import com.baidu.hi.eapp.logic.EappManager2;
import com.baidu.hi.eapp.logreport.EappReport;
import com.baidu.hi.eapp.view.EappDetailActivity;
import com.baidu.hi.email.models.CalendarData;
import com.baidu.hi.entity.Friend;
import com.baidu.hi.entity.Group;
import com.baidu.hi.entity.MediaItem;
import com.baidu.hi.entity.Topic;
import com.baidu.hi.entity.UserInfo2;
import com.baidu.hi.group.app.model.AppNotification;
import com.baidu.hi.helper.AnimationHelper;
import com.baidu.hi.jsbridge.JsBridge;
import com.baidu.hi.kpswitch.util.KeyboardUtil;
import com.baidu.hi.listener.SearchResultListener;
import com.baidu.hi.logic.MessageManager;
import com.baidu.hi.logic.CookieLogic;
import com.baidu.hi.logic.LoginLogic;
import com.baidu.hi.logic.SearchHistoryManager;
import com.baidu.hi.logic.RoamMsgSearch;
import com.baidu.hi.logic.ContactDataLogic;
import com.baidu.hi.search.entity.SearchGorupTopicResult;
import com.baidu.hi.search.entity.StaffSearchItem;
import com.baidu.hi.search.entity.json.MeetingItemsJsonEntity;
import com.baidu.hi.search.event.SearchEmployeeFinishEvent;
import com.baidu.hi.search.logic.GroupTopicSearchManager;
import com.baidu.hi.search.logic.MeetingSearchManager;
import com.baidu.hi.search.logic.SearchCallback;
import com.baidu.hi.search.logic.StaffSearcher;
import com.baidu.hi.utils.ActionLogUtil;
import com.baidu.hi.utils.BusinessReport;
import com.baidu.hi.utils.DelayedTask;
import com.baidu.hi.utils.IntentUtil;
import com.baidu.hi.utils.LocalLogReporter;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.LoginOpt;
import com.baidu.hi.utils.MediaCallback;
import com.baidu.hi.utils.MiscUtils;
import com.baidu.hi.utils.NetworkUtil;
import com.baidu.hi.utils.StringUtil3;
import com.baidu.hi.utils.UIEvent;
import com.baidu.hi.voice.presenter.VoiceManager;
import com.baidu.hi.voice.entities.VoiceCall;
import com.baidu.hi.voiceinput.VoiceBoardListener;
import com.baidu.hi.webapp.core.DialogItemFastJson;
import com.baidu.hi.webapp.core.MenuItemFastJson;
import com.baidu.hi.webapp.core.TitleItemFastJson;
import com.baidu.hi.webapp.core.webview.HiWebView;
import com.baidu.hi.webapp.core.webview.JsBridgeManager;
import com.baidu.hi.webapp.core.webview.WebViewController;
import com.baidu.hi.webapp.core.webview.WebViewListener;
import com.baidu.hi.webapp.core.webview.presenters.AppMsgPresenter;
import com.baidu.hi.webapp.core.webview.presenters.TaskJsonEntityFastJson;
import com.baidu.hi.webapp.core.webview.presenters.WebViewPresenter;
import com.baidu.hi.webapp.core.webview.views.HiAppActivity_;
import com.baidu.hi.webapp.utils.JsFunction;
import com.baidu.hi.webapp.utils.JsPromptResult2;
import com.baidu.hi.webapp.utils.WebAppUtils;
import com.baidu.webkit.sdk.WebResourceResponse;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements download, voice-board, web-view and web-presenter callbacks so the embedded
 * WebViewController can be attached to this activity; most presenter methods below do nothing or
 * return a fixed default.
 */
public class GlobalSearchActivity extends BaseActivity implements ISailorDownloadListener,
        VoiceBoardListener, WebViewListener, WebViewPresenter {
    private static final String TAG = "GlobalSearchActivity";
    /**
     * Message code posted 300 ms after onCreate; handleMessage answers it by running the staff
     * search for the current text.
     */
    private static final int INIT_SEARCH_STAFFS = 1001;
    /**
     * Request code that onActivityResult checks; either result code re-runs the staff search.
     */
    private static final int ACTIVITY_REQUEST_BIND_SEARCH_STAFF = 2;
    private static final boolean SEARCH_STAFF_NEED_AUTH = false;
    /**
     * Milliseconds for the slide-in and fade-in animations built in initSearchAnim.
     */
    private static final int ANIMATION_IN_DURATION = 300;
    /**
     * Milliseconds for the exit animations; startSearchAnimation also uses it as the delay before
     * focusing the field, and finish uses it as the delay before cleanFinish.
     */
    private static final int ANIMATION_OUT_DURATION = 300;

    /**
     * True from onCreate until finish; the local, eapp and cloud-message callbacks drop their
     * results once it is false, so late answers cannot touch a closing page.
     */
    boolean startGlobalSearch = false;
    GlobalSearchAdapter globalSearchAdapter;
    /**
     * Holds the last result set written by whichever of the local, eapp or cloud-message callbacks
     * ran last; any newly built adapter is seeded from it.
     */
    SparseArray<HashMap<String, String>> globalSerachMatcher;
    //定时器
    private DelayedTask timer;
    /**
     * One pending task per server search, kept so each new query can cancel the previous one
     * before replacing it.
     */
    private DelayedTask searchStaffsTimer;
    private DelayedTask searchGroupTimer;
    private DelayedTask searchTopicTimer;
    private DelayedTask searchMeetingsTimer;

    /**
     * Set true by searchLocal and cleared when the local result for the current query arrives;
     * refreshSearchHint does nothing while it is true, so the "no result" hint is not shown before
     * local results exist.
     */
    boolean isGlobalSearching = false;
    /**
     * Guards the entry and exit animations so each runs once: startSearchAnimation sets it, finish
     * clears it.
     */
    boolean isFadeIn = false;

    private RelativeLayout searchFrame;
    View searchContainer;
    TextView searchHint;
    ListView searchList;

    View menuContainer;
    EditText search;
    private ImageView searchDeleteBt, searchVoice;
    private Button searchCancelBt;
    /**
     * Query last sent to the cloud-message search; list clicks pass it on so "load more" pages
     * search the same words.
     */
    String queryKeyWords;

    /**
     * Field text captured when voice input starts or exits; partial and final voice text is
     * appended to it rather than replacing what was typed.
     */
    private String oldSearch = "";

    /**
     * Set by any text change; onDestroy reports a cancelled search only when the user never typed.
     */
    boolean searchDone = false;

    Animation showMenuAm;
    Animation hideMenuAm;
    Animation fadeOutMainAm;
    Animation fadeInMainAm;

    /**
     * A static handler class holding a weak reference, so delayed messages such as the 300 ms
     * staff-search start do not keep a finished activity alive.
     */
    private final ActivityHandler handler = new ActivityHandler(this);

    /**
     * Entities delivered through handleMessage (codes 131078 to 131080) that the adapter could not
     * update; each unmatched message appends one, and the eapp and cloud-message paths hand all
     * three lists to updateRoamMsgEntities.
     */
    List<Group> unExistGroups;
    List<Friend> unExistFriends;
    List<Topic> unExistTopics;
    /**
     * onAuthedChangeEvent re-runs the staff and web searches only when this is true; onCreate sets
     * it false.
     */
    boolean isAuthing = false;

    /**
     * Voice input panel; it is dismissed on taps in the field, on list clicks, and on resume
     * during a call.
     */
    final IVoiceInputStubCallBack inputStubCallBack = new VoiceInputStubView2();

    /**
     * Optional callback that onPageFinished forwards to when a web page finishes loading.
     */
    private PageFinishHandler globalSearchPageFinishHandler;
    private JsBridge jsBridge;
    private WebViewController mController;
    /**
     * Created lazily by getWebAppEvent and handed to the controller as its web event listener.
     */
    private AppMsgPresenter mHiAppWebEvent;

    // 本地搜索结果回调
    final SearchResultListener globalSearchListener = new SearchResultListener() {
        // Keyword set through setKeyword; results count for the list only when their keyword
        // equals this value, ignoring case.
        String query;

        public void setKeyword(String query) {
            this.query = query;
        }

        // Stores a copy of the results and sets the hint first, then touches the list only when
        // the keyword still matches the query.
        public void onSearchResult(final String keyword, final SparseArray<HashMap<String, String>> results) {
            HiApplication.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (GlobalSearchActivity.this.startGlobalSearch) {
                        if (results != null) {
                            // SparseArray.clone makes a shallow copy, so later changes to the
                            // caller's array do not change the stored matcher. A null result
                            // leaves the previous matcher in place, and that previous matcher is
                            // what gets tested below.
                            GlobalSearchActivity.this.globalSerachMatcher = results.clone();
                        }
                        if (globalSerachMatcher != null
                                && globalSerachMatcher.size() > 0) {
                            searchHint.setVisibility(View.GONE);
                        } else {
                            boolean isCN = MiscUtils.containsCjk(query);
                            int queryLen = query.length();
                            // Both halves of this test reduce to the query being non-empty, so any
                            // typed text with no matches shows the hint.
                            if (isCN && queryLen > 0 || !isCN && queryLen > 0) {
                                searchHint.setVisibility(View.VISIBLE);
                            } else {
                                searchHint.setVisibility(View.GONE);
                            }
                        }
                        // Results for an older keyword may still change the hint above but never
                        // replace list rows.
                        if (keyword.equalsIgnoreCase(query)) {
                            // The first result builds the adapter and attaches it; later results
                            // swap all data into the existing adapter.
                            if (null == globalSearchAdapter) {
                                globalSearchAdapter = new GlobalSearchAdapter(GlobalSearchActivity.this,
                                        globalSerachMatcher);
                                searchList.setAdapter(globalSearchAdapter);
                            } else {
                                globalSearchAdapter.replaceAllData(globalSerachMatcher);
                            }
                            // Local search for the current query is now done, so refreshSearchHint
                            // is allowed to recompute the hint.
                            isGlobalSearching = false;
                            refreshSearchHint();
                        }
                    }
                }
            });
        }
    };

    @Override
    public void setAppMsgRouteListener(AppMsgPresenter.AppMsgRouteListener listener) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.global_search;
    }

    @SuppressLint("InflateParams")
    @Override
    protected void initView(Context context) {
        // Fetches every view from the inflated layout; initListener relies on all of these being
        // present.
        searchFrame = (RelativeLayout) findViewById(R.id.layout_root);
        searchContainer = searchFrame.findViewById(R.id.search_container);
        searchHint = (TextView) searchFrame.findViewById(R.id.search_hint);
        searchList = (ListView) searchFrame.findViewById(R.id.search_list);
        TextView bgSearchView = (TextView) searchFrame.findViewById(R.id.bg_search_staff);
        // When staff search is not available, the background label uses the contact-search wording
        // instead.
        if (!EappManager.getInstance().isStaffSearchAvailable()) {
            bgSearchView.setText(R.string.search_contact_txt);
        }

        // The menu bar is inflated with no parent and then added to the root layout, so it sits
        // above the result area inside searchFrame.
        menuContainer = getLayoutInflater().inflate(R.layout.global_search_menu, null);
        searchFrame.addView(menuContainer);

        search = (EditText) menuContainer.findViewById(R.id.search_edit);
        searchDeleteBt = (ImageView) menuContainer.findViewById(R.id.search_delete);
        searchCancelBt = (Button) menuContainer.findViewById(R.id.cancel_bt);
        searchVoice = (ImageView) menuContainer.findViewById(R.id.search_voice);
        // The voice button starts visible because the field starts empty; enableDeleteBt swaps it
        // with the delete button as text changes.
        searchVoice.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initParam(Context context) {
        // Animations must exist before startSearchAnimation posts code that starts them.
        initSearchAnim();
        startSearchAnimation();
    }

    /**
     * True once the JsBridge script has been injected into the current page; it is reset on page
     * start and finish so each load gets one injection.
     */
    private boolean isInjected = false;

    /**
     * Registers for bus events, starts the delayed staff search and sets up the hidden web view
     * that renders web results.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Swipe-back is turned off; checkFling handles a right fling by calling finish, which
        // plays the exit animation.
        setSwipeBackEnable(false);
        // Paired with unregisterBus in onDestroy; the @Subscribe methods below only receive events
        // while registered.
        HiApplication.getInstance().registerBus(this);
        AnimationHelper.getInstance().onSearchStart();
        ActionLogUtil.reportEnterSearch();
        startGlobalSearch = true;
        isAuthing = false;
        // Runs the staff search 300 ms after creation through the handler instead of inline.
        handler.sendEmptyMessageDelayed(INIT_SEARCH_STAFFS, 300L);
        // The controller is set up in a fixed order: global init, web view, settings, then owner,
        // listeners and presenter; the web listener and event listener are this activity and its
        // lazily made AppMsgPresenter.
        WebViewController.init(this);
        mController = new WebViewController(this);
        mController.initWebView();
        mController.initSettings();
        mController.setProgressBarVisibility(View.GONE);
        mController.setActivity(this);
        mController.setDownloadListener((ISailorDownloadListener) this);
        mController.attach(this);
        mController.setWebViewListener((WebViewListener) this);
        mController.setWebEventListener(getWebAppEvent());
        // Builds the bridge from the shared module list; onProgressChanged injects it and
        // onDestroy releases it.
        jsBridge = JsBridge.loadModule(JsBridgeManager.getInstance().getModules());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // During an active voice call the voice input panel is dismissed on every resume.
        if (VoiceManager.getInstance().getCurrentCall() != null
                && VoiceCall.CallState.isCalling(VoiceManager.getInstance().getCurrentCall().getState())) {
            inputStubCallBack.dismiss(true);
        }
        // The controller is forwarded pause and resume so the web view follows the activity
        // lifecycle.
        if (mController != null) {
            mController.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mController != null) {
            mController.onPause();
        }
    }

    /**
     * Creates the presenter on first use and returns the same instance afterwards.
     */
    private AppMsgPresenter getWebAppEvent() {
        if (mHiAppWebEvent == null) {
            mHiAppWebEvent = new AppMsgPresenter(this);
        }
        return mHiAppWebEvent;
    }

    @Override
    protected void initListener(Context context) {
        // Back on the root view closes the page with the exit animation; returning false leaves
        // the event for other handlers.
        searchFrame.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    finish();
                }
                return false;
            }
        });
        //监听回车按钮
        search.setOnKeyListener(new View.OnKeyListener() {
            // With the keyboard inactive, the first Back press closes the page; with it active,
            // Back only drops focus, and Search or Enter runs the search at once and hides the
            // keyboard.
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                InputMethodManager inputManager =
                        (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputManager != null) {
                    boolean isActive = inputManager.isActive(view);
                    // Requiring a repeat count of 0 stops a held Back key from calling finish on
                    // each repeat.
                    if (!isActive && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                        finish();
                    } else if (isActive && keyCode == KeyEvent.KEYCODE_BACK) {
                        search.clearFocus();
                    } else if (isActive && (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_ENTER)) {
                        String key = search.getText().toString();
                        searchLocal(key);
                        //隐藏键盘
                        inputManager.hideSoftInputFromWindow(search.getWindowToken(), 0);
                    }
                }

                // Always returns false, so the EditText still performs its own handling of every
                // key.
                return false;
            }
        });


        //监听文本框变化进行搜索
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                RoamMsgSearch.getInstance().resetGlobalPage();
                searchDone = true;
                enableDeleteBt();

                //根据文本框架内容开始搜索
                String searchKey = s.toString();
                // Any non-empty text, even a single space, shows the list and starts a search; the
                // trimmed text is used only by the server searches.
                if (searchKey.length() > 0) {
                    if (searchList != null) {
                        searchList.setVisibility(View.VISIBLE);
                    }
                    searchLocal(searchKey);
                }

                // Clearing the field hides hint and list and drops the adapter, so the next result
                // builds a new adapter instead of reusing old rows.
                if (s.length() == 0) {
                    if (searchHint != null) {
                        searchHint.setVisibility(View.GONE);
                    }
                    if (searchList != null) {
                        searchList.setVisibility(View.GONE);
                        globalSearchAdapter = null;
                    }
                }
            }
        });
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping into the field closes the voice panel so the soft keyboard can be used.
                inputStubCallBack.dismiss(true);
            }
        });
        //搜索删除按钮
        searchDeleteBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged with an empty value, which hides the
                // list and drops the adapter.
                inputStubCallBack.reset(false);
                search.setText("");
                RoamMsgSearch.getInstance().resetGlobalPage();
            }
        });
        searchCancelBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel goes through the overridden finish, so it animates out before closing.
                finish();
            }
        });
        // 语音输入
        searchVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //---统计---
                BusinessReport.reportVoice(1, 0, 0);
                inputStubCallBack.init(GlobalSearchActivity.this, 0, GlobalSearchActivity.this);
                inputStubCallBack.setShowType(IVoiceInputStubCallBack.SHOW_TYPE.TYPE_KEYBOARD_RESULT_DISMISS);
                inputStubCallBack.setButtonText(getString(R.string.button_search));
                inputStubCallBack.show();
            }
        });
        //搜索内容列表开始滚动的时候，隐藏键盤
        searchList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    // Only a finger-driven scroll closes the keyboard; flings and idle states are
                    // ignored.
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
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

        searchContainer.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch in an empty result area closes the page only when the trimmed text is
                // empty; with text present, ACTION_DOWN falls through to default and returns
                // false.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        String key = search.getText().toString().trim();
                        if (key.isEmpty()) {
                            finish();
                            return true;
                        }
                    default:
                        return false;
                }
            }
        });
        //监听搜索结果点击事件
        searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtil.d(TAG, position + "#" + System.currentTimeMillis() + "#" + (staffSearchDetail == null ? "null" : (staffSearchDetail.first + "&" + (staffSearchDetail.second))));
                inputStubCallBack.dismiss(true);
                // The click is not redirected for friend rows and friends tails; all other row
                // types may be redirected.
                boolean directToChat = (!(view.getTag() != null
                        && (view.getTag() instanceof GlobalSearchAdapter.FriendHolder
                        || (view.getTag() instanceof GlobalSearchAdapter.TailHolder
                        && ((GlobalSearchAdapter.TailHolder) view.getTag()).loadMoreType.equals("friends")))));

                if (directToChat && staffSearchDetail != null && staffSearchDetail.second > 0
                        && (System.currentTimeMillis() - staffSearchDetail.first) <= 300
                        && (position + staffSearchDetail.second) >= 0
                        && (position + staffSearchDetail.second) < searchList.getChildCount()) {
                    View v = searchList.getChildAt(position + staffSearchDetail.second);
                    if (v != null && v.getTag() != null) {
                        globalSearchItemClick(GlobalSearchActivity.this, v, search, queryKeyWords);
                        return;
                    }
                }
                globalSearchItemClick(GlobalSearchActivity.this, view, search, queryKeyWords);
            }
        });
    }

    @Override
    protected void checkFling(int direction) {
        // A right fling acts like Cancel; other directions are ignored.
        if (direction == GESTURE_FLING_RIGHT) {
            finish();
        }
    }

    /**
     * Hides the soft keyboard for view's window, only when the view is focusable, the input method
     * is active and a window token exists; a null view does nothing.
     */
    static void closeKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager inputManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        IBinder token = view.getWindowToken();
        if (inputManager != null && token != null) {
            if (view.isFocusable() && inputManager.isActive()) {
                inputManager.hideSoftInputFromWindow(token, 0);
            }
        }
    }

    /**
     * The focus argument is ignored; the voice board closing only hides the keyboard.
     */
    public void dismissBoardListener(boolean getFirstFocus) {
        KeyboardUtil.hideKeyboard(search);
    }

    /**
     * Puts text into the search box, which searches it, with the cursor at its end. The keyboard
     * opens for it when showKeyboard is set, else it closes.
     */
    public void searchInputText(String text, boolean showKeyboard) {
        search.setText(text);
        search.setSelection(search.length());
        if (showKeyboard) {
            KeyboardUtil.showKeyboard(search);
        } else {
            hideKeyboard();
        }
    }

    public void hideKeyboard() {
        KeyboardUtil.hideKeyboard(search);
    }

    /**
     * Cancels the pending ContactDataLogic work, then searches the current text again. It is reached
     * through handler message 12397.
     */
    private void doCleanSearch() {
        // Clears ContactDataLogic's matched caches and then searches the untrimmed field text
        // again, so the matches are recomputed.
        if (search != null) {
            ContactDataLogic.getInstance().clearMatchedCaches();
            String sKeyWords = search.getText().toString();
            searchLocal(sKeyWords);
        }
    }

    /**
     * Used by the count-change event: when the adapter holds rows, the hint is hidden and the list
     * is refreshed; with no adapter or no rows nothing changes.
     */
    private void cleanResultHint() {
        if (globalSearchAdapter != null && globalSearchAdapter.getCount() > 0) {
            searchHint.setVisibility(View.GONE);
            globalSearchAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected Handler initHandler() {
        return handler;
    }

    @Override
    protected void onDestroy() {
        AnimationHelper.getInstance().onSearchEnd();
        HiApplication.getInstance().unregisterBus(this);
        ContactDataLogic.getInstance().clearMatchedCaches();
        // Only the local-search task is cancelled here.
        if (timer != null) {
            timer.cancel();
        }
        // Resets the static id set that finishSearchStaffs reads to skip staff already shown.
        ContactDataLogic.searchResultImIds = null;
        // Reports a cancelled search only when no text change ever happened.
        if (!searchDone) {
            ActionLogUtil.reportSearchCancel();
        }

        // The controller and bridge are released before super.onDestroy.
        if (mController != null) {
            mController.onDestroy();
        }
        if (jsBridge != null) {
            jsBridge.release();
        }
        super.onDestroy();
    }

    @Override
    public int getRelateMsgs() {
        return 0;
    }

    public String getEmailFolderList(String desc) {
        return null;
    }

    @Override
    public void onDownloadStart(String paramString1, String userAgent, String contentDisposition, String mimetype, long contentLength) {
    }

    @Override
    public void onDownloadFlash(String flashurl) {
    }

    @Override
    public void getQrCode() {
    }

    @Override
    public void getQrCodeCamera() {
    }

    /**
     * Callback for a finished page load in the hidden web view; onPageFinished calls it with the
     * view when one is set.
     */
    public interface PageFinishHandler {

        void onPageFinished(HiWebView webView);
    }

    public void setGlobalSearchPageFinishHandler(PageFinishHandler globalSearchPageFinishHandler) {
        this.globalSearchPageFinishHandler = globalSearchPageFinishHandler;
    }

    @Override
    public void loginPassportNormal() {
    }

    @Override
    public void calendarDetail(CalendarData paramString) {

    }

    @Override
    public boolean gotoLogin(LoginLogic.LoginInputData data) {

        return true;
    }

    public void loginPassport() {
    }

    public void selectCountryCode(String json) {

    }

    @Override
    public void luckyMoneyMyRecord() {
    }

    @Override
    public void msgSend(String msg, String clazz) {
    }

    @Override
    public void jsPrepareWebShare(String title, String imgUrl, String desc, String link) {
    }

    @Override
    public void jsSendWebShare(String title, String desc, String link, String imgUrl) {
    }

    /**
     * Each partial voice result rebuilds the text as oldSearch plus the partial text, which fires
     * afterTextChanged and starts a new search, then moves the cursor to the end.
     */
    public void onTempVoice(CharSequence s) {
        search.setText(new SpannableStringBuilder(oldSearch).append(s));
        search.setSelection(search.length());
    }

    /**
     * The final voice result replaces any partial text in the same way, so the text ends as
     * oldSearch plus the final result.
     */
    public void onResultVoice(CharSequence s) {
        search.setText(new SpannableStringBuilder(oldSearch).append(s));
        search.setSelection(search.length());
    }

    /**
     * Captures the typed text at voice start so voice text is appended to it.
     */
    public void onVoiceStart() {
        oldSearch = search.getText().toString();
    }

    /**
     * Captures the current text, including any voice text, and places the cursor at its end.
     */
    public void onExist() {
        oldSearch = search.getText().toString();
        search.setSelection(oldSearch.length());
    }

    public boolean hasVoiceResult() {
        return false;
    }

    @Override
    public View.OnClickListener getIconMenuClickListener() {
        return null;
    }

    @Override
    public View.OnClickListener getListMenuClickListener() {
        return null;
    }

    public void menuShare(int type, String title, String imgUrl) {

    }

    @Override
    public void quitApp() {

    }

    public void onReceivedTitle(HiWebView view, String url, String title) {

    }

    public boolean onJsPrompt(HiWebView view, String url, String message,
                              String defaultValue, JsPromptResult2 result) {
        // Returns true only when the bridge exists and handles the prompt; otherwise the web view
        // handles the prompt itself.
        if (jsBridge != null && jsBridge.callJsPrompt(message, result)) {
            return true;
        } else {
            return false;
        }
    }

    public void onPageStarted(HiWebView view, String url, Bitmap favicon) {
        // A new page needs the bridge script again.
        isInjected = false;
    }

    public void onPageFinished(HiWebView view, String url) {
        // Clears the injection flag, then notifies the registered page-finish handler, if any.
        isInjected = false;
        if (globalSearchPageFinishHandler != null) {
            globalSearchPageFinishHandler.onPageFinished(view);
        }
    }

    public void onProgressChanged(HiWebView view, int newProgress) {
        // Injects the bridge on the first progress event of each page load, then skips the rest.
        if (!isInjected && jsBridge != null) {
            jsBridge.injectJs(view);
            isInjected = true;
        }
    }

    public WebResourceResponse shouldInterceptRequest(HiWebView view, String url) {
        return null;
    }

    public boolean onMsgSender(String data) {
        return false;
    }

    public void onLongPressImgAnchor(String msg) {

    }

    public void onLongPressSrcAnchor(String msg) {

    }

    public void setLocation(String str) {


    }

    @Override
    public void notifySend(WebViewPresenter view, AppNotification message) {

    }

    public boolean pickPics(long b, int i, boolean paramService, boolean d,
                           MediaCallback<MediaItem> paramString) {
        return false;
    }

    @Override
    public boolean saveAccount(String account, String password) {
        return false;
    }

    @Override
    public void setConnectionListener(AppMsgPresenter.ConnectionListener connectionListener) {
    }

    @Override
    public void setHeightListener() {
    }

    @Override
    public void showEmotion(String params) {
    }

    @Override
    public void routeAppMsg(boolean normal, List<String> appIds, String msgType, String content) {

    }

    public void notifyListener(String back) {
    }

    public boolean takePic(long b, boolean flash, boolean paramService, MediaCallback<MediaItem> paramString) {
        return false;
    }

    public void registerJsFunction(String name, JsFunction callback) {
    }

    @Override
    public void setTabTitle(List<TitleItemFastJson> items) {

    }

    @Override
    public void setSelectTitle(List<TitleItemFastJson> items) {

    }

    @Override
    public void stopShakeListener() {

    }

    @Override
    public void verifyBeepCode(BeepEntity entity) {

    }

    public void onLongPressEmail(String email) {

    }

    public void onLongPressNumber(String number) {

    }

    public void setPublicAccountId(long id) {


    }

    public void onLongPressGEO(String desc) {
    }

    @Override
    public void setDefaultMenu() {

    }

    @Override
    public void setButtonMenu(String value, String callback) {

    }

    @Override
    public void setSelectMenu(List<MenuItemFastJson> items) {

    }

    @Override
    public void setIconMenu(List<MenuItemFastJson> items, View.OnClickListener listener) {

    }

    @Override
    public void setListMenu(String title, List<MenuItemFastJson> items, View.OnClickListener listener) {

    }

    @Override
    public void setNoneMenu() {

    }

    @Override
    public void setTextTitle(String text) {

    }

    @Override
    public void setClickTitle(String text, int titleId) {

    }

    @Override
    public int execSql(String desc, String name) {
        return 0;
    }

    @Override
    public int multipleExec(String desc, String key) {
        return 0;
    }

    @Override
    public int initWebDb(String dbName, String dbVersion) {
        return 0;
    }

    @Override
    public void shake() {

    }

    @Override
    public void hideInputBar(String key) {

    }

    @Override
    public void showCheckBoxDialog(String title, boolean contbck, List<DialogItemFastJson> itemss, DialogItemFastJson positive, DialogItemFastJson nagtive) {

    }

    @Override
    public void showLoadingProgress(String text) {

    }

    @Override
    public void hideLoadingProgressDelay() {

    }

    @Override
    public void showListDialog(String content, boolean cancelName, String title, List<DialogItemFastJson> items) {

    }

    @Override
    public void showInputBar(String title, ArrayList<String> buttons, boolean showAt, int atSelectPos,
                             String contentHint, int filetMax, String inputHint, List<String> atMembers, int type,
                             boolean isMulti, int isShortcutOpen, String currentPage) {

    }

    @Override
    public void startNewCommonWebview(String url) {

    }

    @Override
    public void showYesnoDialog(String message, boolean cancelable, String yesLable, DialogItemFastJson positive, DialogItemFastJson negative) {

    }

    @Override
    public void onAuthedStateChanged() {

    }


    @Override
    public void startShakeListener() {
    }

    @Override
    public void reportAppUnread(long uid, int num, boolean isMore) {
    }

    @Override
    public void startMessageChooser(long type, int position, int status) {
    }

    @Override
    public void checkUrlAndStartNewWebview(String url) {
        if (!TextUtils.isEmpty(url) && mController != null) {
            startNewWebview(this, getCompletedUrl(Constant.ALADIN_SEARCH_URL, url));
        }
    }

    /**
     * Opens HiAppActivity_ with the URL, a root flag and type 0 as intent extras.
     */
    private void startNewWebview(Context context, String url) {
        Intent intent = new Intent(context, HiAppActivity_.class);
        intent.putExtra("hi_app_url", url);
        intent.putExtra("is_root", true);
        intent.putExtra("type", 0);
        context.startActivity(intent);
    }

    /**
     * 将相对地址补全为完整地址
     *
     * @param baseUrl 基准地址
     * @param url     待补全的地址
     */
    private String getCompletedUrl(String baseUrl, String url) {
        // Returns the empty string for an empty url, an empty base, or a base with any scheme
        // other than file or http(s).
        if (!TextUtils.isEmpty(url)) {
            // Already absolute http, https or file URLs are returned unchanged; the scheme check
            // ignores case.
            if (url.toLowerCase(Locale.US).startsWith("http://") || url.toLowerCase(Locale.US).startsWith("https://")
                    || url.toLowerCase(Locale.US).startsWith("file:")) {
                return url;
            }
            if (!TextUtils.isEmpty(baseUrl)) {
                // The base's absolute directory is computed first, with the app's local web-app
                // folder as the root for file bases.
                String basePath = WebAppUtils.getAbsoluteBaseUrl(baseUrl, "file:///data/data/com.baidu.hi/files/BaiduHi/common/webapp/");
                if (baseUrl.toLowerCase(Locale.US).startsWith("file:")) {
                    // For file bases the relative path is joined to the base directory with the
                    // platform separator, normalised by formatPath, and put under the local
                    // web-app root.
                    String relativePath = StringUtil3.formatPath(basePath + File.separator + url, true);
                    return "file:///data/data/com.baidu.hi/files/BaiduHi/common/webapp/" + relativePath;
                }
                if (baseUrl.toLowerCase(Locale.US).startsWith("http://") || baseUrl.toLowerCase(Locale.US).startsWith("https://")) {
                    try {
                        // URI.resolve replaces the last path segment of the base, so a base path
                        // /a/b with url c gives /a/c, and ../c gives /c.
                        return new URI(basePath).resolve(url).toURL().toString();
                    } catch (Exception e) {
                        // A malformed base or a result that cannot become a URL is logged and
                        // yields the empty string.
                        LogUtil.e(TAG, "getCompletedUrl", e);
                        return "";
                    }
                }
            }
        }
        return "";
    }

    @Override
    public void checkUpdate() {
    }

    @Override
    public void walletMain() {
    }

    @Override
    public void walletPay(String params) {
    }

    @Override
    public void walletBrowse(String url) {
    }

    @Override
    public void walletBalance() {

    }

    @Override
    public void getSessionId(JSONObject jsonObj) {
    }

    @Override
    public void createMeeting() {

    }

    @Override
    public void createMeetingByTopicIdAndConfId(long topicId, long confId) {

    }

    @Override
    public void createMeetingByTopicIdConfIdAndBoxId(long topicId, long confId, long fileMaterialBoxId, String corpId) {

    }

    @Override
    public void addTask(TaskJsonEntityFastJson task) {

    }

    @Override
    public void updateTask(TaskJsonEntityFastJson task) {

    }

    @Override
    public void removeTask(String taskId) {

    }

    @Override
    public void addMsgKey(String msgKey) {

    }

    @Override
    public void removeMsgKey(String msgKey) {

    }

    @Override
    public void uploadFileToHiServer(String path, String logType) {

    }

    @Override
    public String decrptText(String encryptedText) {
        return null;
    }

    @Override
    public void detectFace(long account, String photoUrl) {

    }

    @Override
    public void refreshCookie(String cookieToken) {
    }

    @Override
    public boolean naviBarBgColor(String color) {
        return false;
    }

    /**
     * Forwards each message to the activity while it is still reachable; once the activity is
     * collected, messages are dropped.
     */
    private static class ActivityHandler extends Handler {

        private final WeakReference<GlobalSearchActivity> activityRef;

        ActivityHandler(GlobalSearchActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            GlobalSearchActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.handleMessage(msg);
        }
    }

    void handleMessage(Message msg) {
        // Several codes only refresh the adapter when it exists; the rest start searches, finish
        // the page, or merge results delivered in the message bundle.
        switch (msg.what) {
            case 0:
                if (globalSearchAdapter != null) {
                    globalSearchAdapter.notifyDataSetChanged();
                }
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

            // The delayed message from onCreate; it runs the staff search without excluded ids.
            case INIT_SEARCH_STAFFS:
                initSearchStaffs();
                break;

            // A request to close the page, handled with the animated finish.
            case 12396:
                finish();
                break;

            // Clears ContactDataLogic's matched caches and searches the current text again.
            case 12397:
                doCleanSearch();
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

            case 36905: {
                if (globalSearchAdapter != null) {
                    globalSearchAdapter.notifyDataSetChanged();
                }
                break;
            }

            // Staff results arrive in the bundle under "result" and "keyword". initSearchStaffs
            // sends an empty list with no keyword for texts shorter than 2 characters; the keyword
            // is then null and finishSearchStaffs clears the staff section.
            case 65537: {
                LinkedList<StaffSearchItem> staffList = (LinkedList<StaffSearchItem>) msg.getData().getSerializable("result");
                finishSearchStaffs(msg.getData().getString("keyword"), staffList);
                break;
            }
            case 65538: {
                // Code 401 in arg1 clears staff rows silently; 1400 only shows the timeout toast
                // and leaves existing rows; any other code shows the failure toast and clears
                // them.
                if (msg.arg1 == 401) {
                    finishSearchStaffs(null, null);
                } else if (msg.arg1 == 1400) {
                    Toast.makeText(this, R.string.bdstaff_search_timeout, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this, R.string.bdstaff_search_fail, Toast.LENGTH_LONG).show();
                    finishSearchStaffs(null, null);
                }
                break;
            }
            case 65539: {
                // Web result bundle sent by initSearchAladin; finishSearchWeb shows it only when
                // content is non-empty.
                finishSearchWeb(msg.getData().getString("keyword"),
                        msg.getData().getString("url"),
                        msg.getData().getString("content"));
                break;
            }
            // An updated group is passed to the adapter; if no row took it, it is kept in
            // unExistGroups for the next updateRoamMsgEntities call. The topic and friend cases
            // below follow the same pattern.
            case 131078: {
                Group group = (Group) msg.obj;
                boolean hasGroup = false;
                if (globalSearchAdapter != null) {
                    hasGroup = globalSearchAdapter.updateGroup(group);
                }

                if (!hasGroup) {
                    if (unExistGroups == null) {
                        unExistGroups = new ArrayList<>();
                    }
                    unExistGroups.add(group);
                }

                LogUtil.i(TAG, "handleMessage::group->" + group);
                break;
            }
            case 131079: {
                Topic topic = (Topic) msg.obj;
                boolean hasTopic = false;
                if (globalSearchAdapter != null) {
                    hasTopic = globalSearchAdapter.updateTopic(topic);
                }

                if (!hasTopic) {
                    if (unExistTopics == null) {
                        unExistTopics = new ArrayList<>();
                    }
                    unExistTopics.add(topic);
                }

                LogUtil.i(TAG, "handleMessage::topic->" + topic);
                break;
            }
            case 131080: {
                Friend friend = (Friend) msg.obj;
                LogUtil.i(TAG, "handleMessage::收到UIEvent 刷新好友信息");
                boolean hasFriend = false;

                if (globalSearchAdapter != null) {
                    hasFriend = globalSearchAdapter.updateFriend(friend);
                }

                if (!hasFriend) {
                    if (unExistFriends == null) {
                        unExistFriends = new ArrayList<>();
                    }
                    unExistFriends.add(friend);
                }

                LogUtil.i(TAG, "handleMessage::friends->" + friend);
                break;
            }
            default:
                break;
        }
    }

    @Subscribe
    public void onAuthedChangeEvent(AuthedChangeEvent event) {
        UserInfo2 selfUserInfo = AccountUtil.getInstance().getCurrentUser();
        if (event == null || selfUserInfo == null || !selfUserInfo.isAuthed()) {
            return;
        }
        if (isAuthing) {
            isAuthing = false;
            searchStaff();
            initSearchAladin();
        }
    }

    @Subscribe
    public void onGlobalSearchUiCountChangeEvent(GlobalSearchUiCountChangeEvent event) {
        if (event != null) {
            cleanResultHint();
        }
    }

    /**
     * Staff results arrive through the event bus from any thread and are handled on the UI thread.
     * An empty field clears the staff rows. Otherwise the event applies only when its query equals
     * the current text, trimmed as the search trims it.
     */
    @Subscribe
    public void onSearchEmployeeFinishEvent(final SearchEmployeeFinishEvent event) {
        if (event != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (search != null) {
                        // The field text is trimmed here to match the query that doSearchStaffs
                        // sent.
                        String keyword = search.getText().toString().trim();
                        if (TextUtils.isEmpty(keyword)) {
                            finishSearchStaffs(null, null);
                        } else if (keyword.equals(event.getQuery())) {
                            // Code 0 carries results; 444, 18010 and 18011 clear staff rows
                            // silently; the 180xx group listed first clears rows and shows the
                            // event's toast when its id is positive; unknown codes change nothing.
                            switch (event.getCode()) {
                                case 0:
                                    LogUtil.d(TAG, "finishSearchStaffs size-->" + (event.getResult() == null ? "0" : event.getResult().size() + ""));
                                    finishSearchStaffs(event.getQuery(), event.getResult());
                                    break;
                                case 444:
                                    finishSearchStaffs(null, null);
                                    break;
                                case 18000:
                                case 18001:
                                case 18002:
                                case 18050:
                                case 180100:
                                    finishSearchStaffs(null, null);
                                    if (event.getToastMsgId() > 0) {
                                        Toast.makeText(GlobalSearchActivity.this, event.getToastMsgId(), Toast.LENGTH_LONG).show();
                                    }
                                    break;
                                case 18010:
                                case 18011:
                                    finishSearchStaffs(null, null);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
            });
        }
    }

    private void initSearchAladin() {
        // The web search runs only for non-empty text, corp id 1 and available business features;
        // any other case returns without a request.
        if (this.search == null || this.search.getText() == null) {
            return;
        }
        final String keyword = this.search.getText().toString();
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        if (AccountUtil.getInstance().getCorpId() != 1) {
            return;
        }
        if (!EappManager.getInstance().isBizAvailable()) {
            return;
        }
        try {
            // The untrimmed text is URL-encoded as UTF-8 and appended to the search URL; the
            // encoding call can throw, which the catch below handles.
            final String Url = Constant.ALADIN_SEARCH_URL + URLEncoder.encode(keyword, "utf-8");
            final long aladinStartTime = System.currentTimeMillis();
            // Cancels any earlier web request so an older query cannot answer after a newer one
            // starts.
            SearchHistoryManager.getInstance().cancelRequest();
            SearchHistoryManager.getInstance().request(Url, new SearchHistoryManager.ReadCallback() {
                @Override
                public void onResult(Object data) {
                    long aladinEndTime = System.currentTimeMillis();
                    LogUtil.D("getAladinSearch", "aladin_search word = " + keyword + " time = " + (aladinEndTime - aladinStartTime));
                    String aladinContent;
                    // A null or empty response becomes empty content, which finishSearchWeb
                    // ignores.
                    if (TextUtils.isEmpty((String) data)) {
                        aladinContent = "";
                    } else {
                        aladinContent = (String) data;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("url", Url);
                    // Newlines and spaces are removed and HTML is reduced to plain text; when that
                    // text equals a fixed string, the content is emptied so no web row is shown.
                    String stripHtmlSting = Html.fromHtml(aladinContent.replace("\n", "").replace(" ", "")).toString();
                    aladinContent = "hi-neisou搜索".equals(stripHtmlSting) ? "" : aladinContent;
                    bundle.putString("content", aladinContent);
                    bundle.putString("keyword", keyword);
                    // The bundle carries the URL, content and keyword; handleMessage case 65539
                    // passes them to finishSearchWeb.
                    UIEvent.getInstance().sendBundle(65539, bundle);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void initSearchAnim() {
        // The menu slides from menuTransY pixels above its place to its place, and hideMenuAm
        // reverses that; setFillAfter keeps each end position after the animation.
        int menuTransY = getResources().getDimensionPixelSize(R.dimen.h_26);
        // 动画
        showMenuAm = new TranslateAnimation(Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -menuTransY,
                Animation.ABSOLUTE, 0);
        hideMenuAm = new TranslateAnimation(Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, -menuTransY);
        AccelerateInterpolator interpolator = new AccelerateInterpolator();
        hideMenuAm.setDuration(ANIMATION_OUT_DURATION);
        hideMenuAm.setInterpolator(interpolator);
        hideMenuAm.setFillAfter(true);
        showMenuAm.setDuration(ANIMATION_IN_DURATION);
        showMenuAm.setInterpolator(interpolator);
        showMenuAm.setFillAfter(true);

        // The result area fades out and in over the same durations; its listeners are empty.
        fadeOutMainAm = new AlphaAnimation(1f, 0f);
        fadeOutMainAm.setDuration(ANIMATION_OUT_DURATION);
        fadeOutMainAm.setFillAfter(true);
        fadeOutMainAm.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        fadeInMainAm = new AlphaAnimation(0f, 1f);
        fadeInMainAm.setDuration(ANIMATION_IN_DURATION);
        fadeInMainAm.setFillAfter(true);
        fadeInMainAm.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        // Only the bind request is handled; both outcomes re-run the staff search, and a failed
        // bind also shows a toast asking to bind the device.
        if (requestCode == ACTIVITY_REQUEST_BIND_SEARCH_STAFF) {
            if (resultCode == RESULT_OK) {
                initSearchStaffs();
            } else {
                initSearchStaffs();
                Toast.makeText(this, R.string.please_bind_device_to_search, Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * Type "my_group" uses the group timer; any other type uses the topic timer.
     * initSearchGroupTopic passes "my_discuss", so that path uses the topic timer and the topic
     * collection.
     */
    private void doSearchGroupAndTopic(@Nullable final HashMap<String, List<String>> excludedIds, final String type, final String keyword) {
        DelayedTask task;
        if (type.equals("my_group")) {
            task = searchGroupTimer;
        } else {
            task = searchTopicTimer;
        }
        // The pending task for this type is cancelled before anything else; a null keyword stops
        // here and creates no new task.
        if (task != null) {
            task.cancel();
        }
        if (keyword != null) {
            task = new DelayedTask(new Runnable() {

                @Override
                public void run() {
                    // Asks the server for page 1, 10 results, of the given type; a failure falls
                    // back to the local group and topic search with the same excluded ids.
                    GroupTopicSearchManager.getInstance().search(keyword, 1, 10, type, true, new SearchCallback<SearchGorupTopicResult>() {
                        @Override
                        public void onSearchFailed(String query, int code, int toastMsgId, int page, int total) {
                            LogUtil.d(TAG, "finishSearchGroupTopic error, search local");
                            GroupTopicSearchManager.getInstance().searchLocal(excludedIds, query, globalSearchAdapter, globalSearchListener);
                        }

                        @Override
                        public void onSearchSucceeded(String query, List<SearchGorupTopicResult> result, int page, int total) {
                            LogUtil.d(TAG, "searchGroups onsuccess");
                            String key;
                            if (type.equals("my_group")) {
                                key = "type_groups";
                            } else {
                                key = "type_topics";
                            }
                            // Server results whose gid appears under type_groups or type_topics in
                            // excludedIds are removed; ids are compared as decimal strings.
                            if (excludedIds != null && excludedIds.containsKey(key) && result != null && result.size() > 0) {
                                @SuppressWarnings("unchecked")
                                List<String> ids = excludedIds.get(key);
                                Iterator<SearchGorupTopicResult> iterator = result.iterator();
                                SearchGorupTopicResult StaffSearchItem;
                                while (iterator.hasNext()) {
                                    StaffSearchItem = iterator.next();
                                    if (ids.contains(StaffSearchItem.getGid() + "")) {
                                        iterator.remove();
                                    }
                                }
                            }

                            final String finalQuery = query;
                            final int finalTotal = total;
                            final List<SearchGorupTopicResult> results = result;
                            // Results are applied on the UI thread because finishSearchGroupTopic
                            // touches views.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LogUtil.d(TAG, "finishSearchGroupTopic size-->" + (results == null ? 0 : results.size()));
                                    finishSearchGroupTopic(finalQuery, finalTotal, type, results);
                                }
                            });
                        }
                    });
                }
            });
            // The new task replaces the one cancelled above, in the field that matches the type.
            if (!type.equals("my_group")) {
                searchTopicTimer = task;
            } else {
                searchGroupTimer = task;
            }
        }
    }

    private void doSearchStaffs(@Nullable final HashMap<String, List<String>> excludedIds, final String keyword) {
        // Any pending staff task is cancelled first; a keyword shorter than 2 characters then
        // returns without creating a new task.
        if (searchStaffsTimer != null) {
            searchStaffsTimer.cancel();
        }
        if (keyword != null) {
            if (keyword.length() < 2) {
                return;
            }
            searchStaffsTimer = new DelayedTask(new Runnable() {
                @Override
                public void run() {
                    StaffSearcher.getInstance().cancel();
                    // Cancels any request already in flight, then asks for 13 staff results from
                    // page 0.
                    StaffSearcher.getInstance().search(keyword, 0, 13, new SearchCallback<StaffSearchItem>() {
                        @Override
                        public void onSearchFailed(String query, int code, int toastMsgId, int page, int total) {
                            // Failures and successes are posted as SearchEmployeeFinishEvent on
                            // the bus, and onSearchEmployeeFinishEvent applies them on the UI
                            // thread.
                            SearchEmployeeFinishEvent event = new SearchEmployeeFinishEvent();
                            event.setQuery(query);
                            event.setCode(code);
                            event.setPage(page);
                            event.setTotal(total);
                            event.setToastMsgId(toastMsgId);
                            HiApplication.getInstance().postEvent(event);
                        }

                        @Override
                        public void onSearchSucceeded(String query, List<StaffSearchItem> result, int page, int total) {
                            // Removes staff whose uid is listed under type_staffs, comparing as
                            // decimal strings, before posting with code 0.
                            if (excludedIds != null && excludedIds.containsKey("type_staffs") && result != null && result.size() > 0) {
                                List<String> uids = excludedIds.get("type_staffs");
                                Iterator<StaffSearchItem> iterator = result.iterator();
                                StaffSearchItem StaffSearchItem;
                                while (iterator.hasNext()) {
                                    StaffSearchItem = iterator.next();
                                    if (uids.contains(StaffSearchItem.getUid() + "")) {
                                        iterator.remove();
                                    }
                                }
                            }
                            SearchEmployeeFinishEvent event = new SearchEmployeeFinishEvent();
                            event.setQuery(query);
                            event.setCode(0);
                            event.setPage(page);
                            event.setTotal(total);
                            event.setResult(result);
                            HiApplication.getInstance().postEvent(event);
                        }
                    });
                }
            });
        }
    }

    void doSearchMeetings(@Nullable final HashMap<String, List<String>> excludedIds) {
        // Searches meetings for the trimmed text when business features are available; any
        // exception while setting up the task is logged and swallowed.
        try {
            if (this.search == null) {
                return;
            }
            final String keyword = this.search.getText().toString().trim();

            if (!EappManager.getInstance().isBizAvailable()) {
                return;
            }
            // The hint is hidden as soon as a server search starts when staff search is available.
            if (EappManager.getInstance().isStaffSearchAvailable()) {
                this.searchHint.setVisibility(View.GONE);
            }
            if (searchMeetingsTimer != null) {
                searchMeetingsTimer.cancel();
            }

            searchMeetingsTimer = new DelayedTask(new Runnable() {
                @Override
                public void run() {
                    // Page 1, 10 results; failure clears the meeting section on the UI thread.
                    MeetingSearchManager.getInstance().searchMeetings(keyword, 1, 10, new SearchCallback<MeetingItemsJsonEntity>() {
                        @Override
                        public void onSearchFailed(String query, int code, int toastMsgId, int page, int total) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    finishSearchMeeting(null, 0, null);
                                }
                            });
                        }

                        @Override
                        public void onSearchSucceeded(String query, List<MeetingItemsJsonEntity> resultSparseArr, int page, int total) {
                            // Meetings whose id is listed under type_meetings are removed,
                            // comparing as decimal strings.
                            if (excludedIds != null
                                    && excludedIds.containsKey("type_meetings")
                                    && resultSparseArr != null && resultSparseArr.size() > 0) {
                                List<String> ids = excludedIds.get("type_meetings");
                                Iterator<MeetingItemsJsonEntity> iterator = resultSparseArr.iterator();
                                MeetingItemsJsonEntity item;
                                while (iterator.hasNext()) {
                                    item = iterator.next();
                                    if (ids.contains(item.getId() + "")) {
                                        iterator.remove();
                                    }
                                }
                            }
                            final String finalQuery = query;
                            final int finalTotal = total;
                            final List<MeetingItemsJsonEntity> results = resultSparseArr;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LogUtil.d(TAG, "finishSearchMeeting size-->" + (results == null ? 0 : results.size()));
                                    finishSearchMeeting(finalQuery, finalTotal, results);
                                }
                            });
                        }
                    });
                }
            });
        } catch (Exception e) {
            LogUtil.e(TAG, "search meeting error", e);
        }
    }

    void initSearchGroupTopic(@Nullable HashMap<String, List<String>> excludedIds) {
        if (this.search == null) {
            return;
        }
        final String keyword = this.search.getText().toString().trim();
        // The server search runs only with a positive corp id, a network connection and the
        // topic-search switch set to 1; otherwise the local group and topic search runs with the
        // same excluded ids.
        if (AccountUtil.getInstance().getCorpId() > 0 && NetworkUtil.isConnected() && PreferenceUtil.getUnitySearchTopicSwitch() == 1) {
            if (EappManager.getInstance().isStaffSearchAvailable()) {
                this.searchHint.setVisibility(View.GONE);
            }
            doSearchGroupAndTopic(excludedIds, "my_discuss", keyword);
        } else {
            GroupTopicSearchManager.getInstance().searchLocal(excludedIds, keyword, globalSearchAdapter, globalSearchListener);
        }
    }

    private void searchStaff() {
        // Reports the click and warns when the app is not fully logged in, but runs the staff
        // search either way.
        ActionLogUtil.reportStaffSearch();
        if (HiApplication.getAppStatus2() != HiApplication.AppStatus.LOGIN_READLY) {
            Toast.makeText(this, R.string.please_login_to_search, Toast.LENGTH_LONG).show();
        }
        initSearchStaffs();
    }

    private void initSearchStaffs() {
        initSearchStaffs(null);
    }

    /**
     * Runs only with a positive corp id. With a trimmed text of 2 or more characters it starts the
     * server search; a shorter text sends an empty list through code 65537, which clears the staff
     * section. For example, "a" yields no request and no staff rows.
     */
    void initSearchStaffs(@Nullable HashMap<String, List<String>> excludedIds) {
        if (this.search == null) {
            return;
        }
        if (AccountUtil.getInstance().getCorpId() > 0) {
            String keyword = this.search.getText().toString().trim();
            if (keyword.length() >= 2) {
                if (EappManager.getInstance().isStaffSearchAvailable()) {
                    this.searchHint.setVisibility(View.GONE);
                }
                doSearchStaffs(excludedIds, keyword);
            } else {
                LinkedList<StaffSearchItem> staffList = new LinkedList<>();
                Bundle bundle = new Bundle();
                bundle.putSerializable("result", staffList);
                UIEvent.getInstance().sendBundle(65537, bundle);
            }
        }
    }

    /**
     * 根据输入内容切换清除按钮和语音按钮
     */
    void enableDeleteBt() {


        // The raw length counts spaces, so a single space already shows the delete button.
        if (search.length() > 0) {
            //搜索内容不为空，显示清除按钮，隐藏语音按钮
            searchDeleteBt.setVisibility(View.VISIBLE);
            searchVoice.setVisibility(View.GONE);
        } else {
            //搜索内容为空，显示语音按钮，隐藏清除按钮
            searchDeleteBt.setVisibility(View.GONE);
            searchVoice.setVisibility(View.VISIBLE);
        }
    }

    private void startSearchAnimation() {
        // Posting to the frame delays the entry animation until the view is attached; isFadeIn
        // stops it from running twice.
        searchFrame.post(new Runnable() {
            @Override
            public void run() {
                if (!isFadeIn) {
                    menuContainer.startAnimation(showMenuAm);
                    searchContainer.startAnimation(fadeInMainAm);
                    isFadeIn = true;
                }
            }
        });
        // After the entry animation's duration the field takes focus and the soft keyboard is
        // toggled open.
        searchFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                search.requestFocus();
                InputMethodManager systemService = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (systemService != null) {
                    systemService.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }, ANIMATION_OUT_DURATION);
    }

    @Override
    public void finish() {
        startGlobalSearch = false;
        closeKeyboard(search);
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
        searchFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                GlobalSearchActivity.super.cleanFinish();
            }
        }, ANIMATION_OUT_DURATION);
    }

    void searchLocal(final String keyword) {
        // Empties the list and clears the recorded staff update at once, so old rows and click
        // redirection do not last into the new query.
        if (globalSearchAdapter != null) {
            globalSearchAdapter.clearAndNotify();
        }
        staffSearchDetail = null;
        // Keeps the hint from being recomputed until the local result for this query arrives.
        isGlobalSearching = true;
        //必须先取消，再生成新的
        if (timer != null) {
            timer.cancel();
        }
        // The task runs the searches in a fixed order and hands the same excludedIds map to every
        // source; each later source removes results whose ids appear under its own key.
        timer = new DelayedTask(new Runnable() {
            @Override
            public void run() {
                LogUtil.d(TAG, "search local keywords:" + keyword);
                HashMap<String, List<String>> excludedIds = new HashMap<>();
                //本地搜索
                ContactDataLogic.getInstance().searchAllCategories(excludedIds, keyword, globalSearchListener);
                //eapp搜索
                searchEapp(excludedIds, keyword);
                //云端消息搜索
                searchRoamMsg(keyword);
                //企业搜索
                initSearchStaffs(excludedIds);
                //搜索群和话题
                initSearchGroupTopic(excludedIds);
                //搜索会议
                doSearchMeetings(excludedIds);
            }
        });
        // The web search is not part of the task; it is called right away on the untrimmed field
        // text.
        initSearchAladin();
    }

    void filterMap(SparseArray<HashMap<String, String>> result, HashMap<String, List<String>> excludedIds) {
        // Without a type_eapp list nothing is removed.
        List<String> eappIds = excludedIds.get("type_eapp");
        if (eappIds == null) {
            return;
        }

        // Finds the first entry whose "id" value is in the list and removes only that one. If
        // exactly one entry then remains, the array is cleared; for example 3 entries with one
        // match leave 2, but 2 entries with one match leave none.
        int i = 0;
        for (; i < result.size(); i++) {
            HashMap<String, String> map = result.valueAt(i);

            if (eappIds.contains(SearchHistoryManager.getValue(map, "id"))) {
                break;
            }
        }
        if (i < result.size()) {
            result.removeAt(i);
            if (result.size() == 1) {
                result.clear();
            }
        }
    }

    /**
     * @param excludedIds 需要从结果中排除的 id
     * @param searchKey   搜索关键字
     */
    void searchEapp(@NonNull final HashMap<String, List<String>> excludedIds, final String searchKey) {
        // Asks EappManager2 for matches with result type 3; both callbacks switch to the main
        // thread before touching views.
        LogUtil.I(TAG, "EAPPSearch::searchEapp:: searchkeywords->" + searchKey);

        EappManager2.getInstance().search(searchKey,
                new EappManager2.EappSearchCallback() {
                    @Override
                    public void returnSearchResults(String query, SparseArray<HashMap<String, String>> results, int resultType) {
                        LogUtil.I(TAG, "EAPPSearch::returnRearchResults:: find matched result");

                        HiApplication.getInstance().runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                // manages the result
                                if (GlobalSearchActivity.this.startGlobalSearch) {
                                    // Excluded ids are removed before storing; this path stores
                                    // the callback's array without copying it.
                                    filterMap(results, excludedIds);
                                    GlobalSearchActivity.this.globalSerachMatcher = results;
                                    if (globalSerachMatcher != null
                                            && globalSerachMatcher.size() > 0) {
                                        searchHint.setVisibility(View.GONE);
                                    } else {
                                        boolean isCN = MiscUtils.containsCjk(query);
                                        int queryLen = query.length();
                                        if (isCN && queryLen > 0 || !isCN && queryLen > 0) {
                                            searchHint.setVisibility(View.VISIBLE);
                                        } else {
                                            searchHint.setVisibility(View.GONE);
                                        }
                                    }
                                    // Only results whose query equals searchKey, ignoring case,
                                    // update the eapp rows; the kept unmatched entities are pushed
                                    // to the adapter as well.
                                    if (searchKey.equalsIgnoreCase(query)) {
                                        if (null == globalSearchAdapter) {
                                            globalSearchAdapter = new GlobalSearchAdapter(GlobalSearchActivity.this,
                                                    globalSerachMatcher);
                                            searchList.setAdapter(globalSearchAdapter);
                                        } else {
                                            globalSearchAdapter.updateEappData(globalSerachMatcher);
                                        }
                                        globalSearchAdapter.updateRoamMsgEntities(unExistFriends, unExistGroups, unExistTopics);
                                        refreshSearchHint();
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void noResult(String query) {
                        LogUtil.I(TAG, "EAPPSearch::noResult:: find no matched result");

                        HiApplication.getInstance().runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                // No eapp match empties the eapp rows of an existing adapter;
                                // without an adapter nothing happens.
                                if (GlobalSearchActivity.this.globalSearchAdapter != null) {
                                    SparseArray<HashMap<String, String>> results = new SparseArray<>();
                                    globalSearchAdapter.updateEappData(results);
                                }
                            }
                        });
                    }
                }, 3);
    }

    void searchRoamMsg(String query) {
        // Records the query for "load more" clicks, cancels any pending request, and asks for page
        // 1 with 3 results per chat.
        LogUtil.i(TAG, "searchRoamMsg::云端消息搜索");
        queryKeyWords = query;
        RoamMsgSearch.getInstance().cancelPendingRequest();
        RoamMsgSearch.getInstance().requestGlobalSearch(query, 1, 3, new RoamMsgSearch.SearchCallback() {
            @Override
            public void onNetworkError() {
                LogUtil.i(TAG, "networkError::");
                HiApplication.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // A network error only shows a toast; existing rows stay.
                        MiscUtils.showSimpleToastRes(R.string.network_not_available);
                    }
                });
            }

            @Override
            public void onResult(String keyword, SparseArray<HashMap<String, String>> matchResult) {
                LogUtil.i(TAG, "returnRearchResults::matchResult->" + matchResult);
                HiApplication.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // manages the result
                        if (GlobalSearchActivity.this.startGlobalSearch) {
                            GlobalSearchActivity.this.globalSerachMatcher = matchResult;
                            if (globalSerachMatcher != null
                                    && globalSerachMatcher.size() > 0) {
                                searchHint.setVisibility(View.GONE);
                            } else {
                                boolean isCN = MiscUtils.containsCjk(keyword);
                                int queryLen = keyword.length();
                                if (isCN && queryLen > 0 || !isCN && queryLen > 0) {
                                    searchHint.setVisibility(View.VISIBLE);
                                } else {
                                    searchHint.setVisibility(View.GONE);
                                }
                            }
                            // Only answers for the current query, ignoring case, update the
                            // cloud-message rows.
                            if (query.equalsIgnoreCase(keyword)) {
                                if (null == globalSearchAdapter) {
                                    globalSearchAdapter = new GlobalSearchAdapter(GlobalSearchActivity.this,
                                            globalSerachMatcher);
                                    searchList.setAdapter(globalSearchAdapter);
                                } else {
                                    globalSearchAdapter.updateRoamMsg(globalSerachMatcher);
                                }
                                globalSearchAdapter.updateRoamMsgEntities(unExistFriends, unExistGroups, unExistTopics);
                                refreshSearchHint();
                            }
                        }
                    }
                });
            }

            @Override
            public void onSearchError() {
                // Search errors and "no more" results are only logged.
                LogUtil.i(TAG, "searchError::");
            }

            @Override
            public void onQueryMissing(String key) {
                LogUtil.i(TAG, "noMore::");
            }

            @Override
            public void onEmpty(String key) {
                LogUtil.i(TAG, "noResult::");
                HiApplication.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty answer empties the cloud-message rows of an existing adapter.
                        if (GlobalSearchActivity.this.globalSearchAdapter != null) {
                            SparseArray<HashMap<String, String>> data = new SparseArray<>();
                            GlobalSearchActivity.this.globalSearchAdapter.updateRoamMsg(data);
                        }
                    }

                });
            }
        }, LoginOpt.isEnabled());
    }

    void refreshSearchHint() {
        // With staff search available, the hint shows only for a 1-character text with no adapter
        // data, because 2 or more characters start the staff search. Otherwise it shows for any
        // non-empty text with no adapter or empty data. For example "ab" with no rows shows no
        // hint when staff search exists, and shows it when staff search is unavailable.
        if (isGlobalSearching) {
            return;
        }
        if (EappManager.getInstance().isStaffSearchAvailable()) {
            String keyword = search.getEditableText().toString();
            if (keyword.length() == 0) {
                searchHint.setVisibility(View.GONE);
            } else if (keyword.length() == 1) {
                if (globalSearchAdapter == null) {
                    searchHint.setVisibility(View.VISIBLE);
                } else {
                    if (globalSearchAdapter.isDataEmpty()) {
                        searchHint.setVisibility(View.VISIBLE);
                    } else {
                        searchHint.setVisibility(View.GONE);
                    }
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
                    } else {
                        if (globalSearchAdapter.isDataEmpty()) {
                            searchHint.setVisibility(View.VISIBLE);
                        } else {
                            searchHint.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    }

    /**
     * 搜索服务器人员结果
     *
     * @param query
     * @param resultList
     */
    @SuppressWarnings("unchecked")
    void finishSearchStaffs(String query, List<StaffSearchItem> resultList) {
        // Results are placed at 18502 + n. 18502 is the header, at most 3 visible staff rows
        // follow, and a "load more" tail is added when more remain. The current user and
        // ContactDataLogic.searchResultImIds are skipped. Results for a query other than the current text
        // are ignored.
        if (resultList != null && resultList.size() != 0) {
            // A non-empty list is applied only when query equals the trimmed field text; a null
            // query here would throw. Example: 6 results with one being the current user leave 5,
            // so rows go to 18503 to 18505, 2 are hidden, and the tail key is 18502 + 6 + 1 =
            // 18509.
            if (searchList != null && search != null && query.equals(search.getText().toString().trim())) {
                SparseArray<HashMap<String, String>> results = new SparseArray<>();
                int start = 1, indexofHiddenItem = 0;
                for (StaffSearchItem staffSearchItem : resultList) {
                    // 搜索出来的自己过滤掉
                    if (staffSearchItem.getUid() == AccountUtil.getInstance().getCurrentUserId() || (ContactDataLogic.searchResultImIds != null && ContactDataLogic.searchResultImIds.contains(staffSearchItem.getUid()))) {
                        continue;
                    }
                    HashMap<String, String> datas = new HashMap<>();
                    datas.put("name", staffSearchItem.getName());
                    datas.put("dept", staffSearchItem.getDepartment());
                    datas.put("email", staffSearchItem.getEmail());
                    datas.put("hi", staffSearchItem.getHiId());
                    datas.put("mobile", staffSearchItem.getMobile());
                    datas.put("phone", staffSearchItem.getPhone());
                    datas.put("seatNumber", staffSearchItem.getSeatNumber());
                    datas.put("username", staffSearchItem.getUserName());
                    datas.put("uid", staffSearchItem.getUid() + "");
                    datas.put("headUrl", staffSearchItem.getAvatarUrl());
                    datas.put("match_keywords", query);
                    datas.put("match_TYPE", "type_staffs");

                    // Only the first 3 kept staff get rows; the rest are counted as hidden.
                    if (results.size() < 3) {
                        results.put(18502 + start, datas);
                        start += 1;
                    } else {
                        indexofHiddenItem += 1;
                    }
                }
                if (results.size() > 0) {
                    HashMap<String, String> datas = new HashMap<>();
                    datas.put("match_TYPE", "type_staffs_divide");
                    results.put(18502, datas);
                }
                // The tail needs at least 3 results in the original list and at least one hidden
                // entry; its key uses the original list size, skipped entries included.
                if (resultList.size() >= 3) {
                    if (indexofHiddenItem > 0) {
                        HashMap<String, String> datas = new HashMap<>();
                        datas.put("match_TYPE", "type_roam_msg_divide_end");
                        datas.put("match_load_more_type", "staffs");
                        results.put(18502 + resultList.size() + 1, datas);
                    }
                }
                searchResultUpdate(18502, results);
            }
        } else {
            // An empty result replaces the staff range with nothing, clearing that section.
            searchResultUpdate(18502, new SparseArray<HashMap<String, String>>(6));
        }
        if (globalSearchAdapter != null) {
            globalSearchAdapter.notifyDataSetChanged();
        }
    }


    private void searchResultUpdate(int collectionId, SparseArray<HashMap<String, String>> results) {
        // Replaces one collection's range in the adapter, creating and attaching the adapter from
        // the current matcher when none exists.
        if (searchList != null) {
            if (null == globalSearchAdapter) {
                globalSearchAdapter = new GlobalSearchAdapter(this, globalSerachMatcher);
                searchList.setAdapter(globalSearchAdapter);
                globalSearchAdapter.replaceRange(collectionId, results);
            } else {
                int length = results.size();
                globalSearchAdapter.replaceRange(collectionId, results);
                // The time and entry count, header and tail included, are recorded only when the
                // adapter already existed and the staff range changed; onItemClick reads them
                // within 300 ms.
                if (collectionId == 18502) {
                    staffSearchDetail = Pair.create(System.currentTimeMillis(), length);
                }
            }
        }
        refreshSearchHint();
    }

    /**
     * Time in ms and entry count of the last staff-section replacement; searchLocal nulls it for
     * each new query.
     */
    Pair<Long, Integer> staffSearchDetail;

    /**
     * 结束搜索群和话题
     *
     * @param query   前缀字符串
     * @param count   成功搜索数目
     * @param type    类型
     * @param lstData 搜索结果
     */
    @SuppressWarnings("unchecked")
    void finishSearchGroupTopic(String query, int count, @NonNull String type, @Nullable List<SearchGorupTopicResult> lstData) {
        int collectionId;
        String subType;
        String divideType;
        // Groups use base key 20002 and the groups header; every other type uses 26002 and the
        // topics header. Rows take base + 1 to base + 3, the header the base, and the tail the
        // next free key.
        switch (type) {
            case "my_group":
                subType = "search_groups";
                collectionId = 20002;
                divideType = "type_groups_divide";
                break;
            default:
                collectionId = 26002;
                subType = "search_topics";
                divideType = "type_topics_divide";
                break;
        }
        // Empty results clear the section regardless of the query; non-empty results are applied
        // only when query equals the trimmed field text.
        if (lstData == null || lstData.size() == 0) {
            searchResultUpdate(collectionId, new SparseArray<HashMap<String, String>>(6));
        } else {
            if (searchList != null && search != null && query.equals(search.getText().toString().trim())) {
                SparseArray<HashMap<String, String>> lstResult = new SparseArray<>();
                int start = 1;
                for (SearchGorupTopicResult result : lstData) {
                    HashMap<String, String> item;
                    if (type.equals("my_group")) {
                        item = GroupTopicSearchManager.getInstance().toGroupItem(result, query);
                    } else {
                        item = GroupTopicSearchManager.getInstance().toTopicItem(result, query);
                    }
                    // The limit is checked after the item is built, so a fourth item is converted
                    // and dropped before the loop stops.
                    if (lstResult.size() >= 3) {
                        break;
                    }
                    lstResult.put(collectionId + start, item);
                    start += 1;

                }
                if (lstResult.size() > 0) {
                    HashMap<String, String> divideItem = new HashMap<>();
                    divideItem.put("match_TYPE", divideType);
                    lstResult.put(collectionId, divideItem);
                }
                // A tail appears only when the server total exceeds 3; with total 10, rows go to
                // 26003 to 26005, the header to 26002 and the tail to 26006.
                if (count > 3) {
                    HashMap<String, String> divideItem = new HashMap<>();
                    divideItem.put("match_TYPE", "type_roam_msg_divide_end");
                    divideItem.put("match_load_more_type", subType);
                    lstResult.put(collectionId + start, divideItem);
                }
                searchResultUpdate(collectionId, lstResult);
            }
        }

        if (globalSearchAdapter != null) {
            globalSearchAdapter.notifyDataSetChanged();
        }
    }


    /**
     * 结束搜索会议
     *
     * @param query 前缀字符串
     * @param count 成功搜索数目
     * @param rst   搜索结果
     */
    @SuppressWarnings("unchecked")
    void finishSearchMeeting(String query, int count, final List<MeetingItemsJsonEntity> rst) {
        // Meetings use base key 34002 in the same layout; empty or failed results clear the
        // section.
        if (rst == null || rst.size() == 0) {
            searchResultUpdate(34002, new SparseArray<HashMap<String, String>>(6));
        } else {
            if (searchList != null && search != null && query.equals(search.getText().toString().trim())) {
                SparseArray<HashMap<String, String>> lstResult = new SparseArray<>();
                int start = 1;
                for (MeetingItemsJsonEntity result : rst) {
                    HashMap<String, String> values = new HashMap<>();
                    values.put("_id", result.getId() + "");
                    values.put("name", result.getTitle());
                    values.put("address", result.getAddress());
                    values.put("phone", result.getPhone());
                    values.put("imid", result.getImid());
                    values.put("match_keywords", query);
                    values.put("match_TYPE", "type_meetings");
                    if (lstResult.size() >= 3) {
                        break;
                    }
                    lstResult.put(34002 + start, values);
                    start += 1;
                }
                if (lstResult.size() > 0) {
                    HashMap<String, String> divideItem = new HashMap<>();
                    divideItem.put("match_TYPE", "type_meetings_divide");
                    lstResult.put(34002, divideItem);
                }

                // Unlike groups and topics, the meetings tail appears when the total is 3 or more,
                // so exactly 3 meetings still get a tail at 34006.
                if (count >= 3) {
                    HashMap<String, String> divideItem = new HashMap<>();
                    divideItem.put("match_TYPE", "type_roam_msg_divide_end");
                    divideItem.put("match_load_more_type", "meetings");
                    lstResult.put(34002 + start, divideItem);
                }
                searchResultUpdate(34002, lstResult);
            }
        }
        if (globalSearchAdapter != null) {
            globalSearchAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 展示网页搜索结果
     *
     * @param keyword 搜索关键字
     * @param url     结果地址
     * @param content 结果内容
     */
    private void finishSearchWeb(String keyword, String url, String content) {
        // Empty content changes nothing; otherwise one web entry is stored under key 47503 with
        // its URL and content.
        if (content != null && content.length() > 0) {
            SparseArray<HashMap<String, String>> results = new SparseArray<>(6);
            HashMap<String, String> datas = new HashMap<>();
            datas.put("url", url);
            datas.put("content", content);
            datas.put("match_TYPE", "type_web");
            results.put(47503, datas);

            //为 WebView 开启 imcookie
            CookieLogic.getInstance().syncCookie(this, "http://im.example");
            // Both branches give the adapter the web controller before passing it the result
            // through updateEappFiles.
            if (null == globalSearchAdapter) {
                globalSearchAdapter = new GlobalSearchAdapter(this, globalSerachMatcher);
                globalSearchAdapter.setWebController(mController);
                searchList.setAdapter(globalSearchAdapter);
                globalSearchAdapter.updateEappFiles(results);
            } else {
                globalSearchAdapter.setWebController(mController);
                globalSearchAdapter.updateEappFiles(results);
            }
        }
    }

    public Activity getActivity() {
        return this;
    }

    /**
     * Closes the keyboard, then opens the screen that fits the clicked row's holder type and
     * records most choices in search history; rows with an unknown tag do nothing.
     */
    public static void globalSearchItemClick(Context context, View view, EditText search, String queryKeyWords) {
        GlobalSearchActivity.closeKeyboard(search);
        Object tag = view.getTag();

        // 好友
        if (tag instanceof GlobalSearchAdapter.FriendHolder) {
            GlobalSearchAdapter.FriendHolder holder = (GlobalSearchAdapter.FriendHolder) tag;
            ActionLogUtil.reportFriendClick();
            IntentUtil.startActivity(context, Chat.class, "chatUserImid", holder.id, "chat_from", "global_search");
            SearchHistoryManager.getInstance().addSearchHistory(holder.extras);

        } else if (tag instanceof GlobalSearchAdapter.GroupHolder) {
            // 群
            GlobalSearchAdapter.GroupHolder holder = (GlobalSearchAdapter.GroupHolder) tag;
            ActionLogUtil.reportGroupClick();
            //特殊处理，用户协助群
            if (holder.id == 1001L) {
                Intent intent = new Intent(context, GroupAssistantActivity.class);
                context.startActivity(intent);
            } else {
                IntentUtil.startActivity(context, Chat.class, "chatUserImid", holder.id, "chat_intent_type", 2);
                SearchHistoryManager.getInstance().addSearchHistory(holder.extras);
            }

        } else if (tag instanceof GlobalSearchAdapter.StaffHolder) {
            // 员工
            GlobalSearchAdapter.StaffHolder holder = (GlobalSearchAdapter.StaffHolder) tag;
            ActionLogUtil.reportStaffClick();

            // A staff id of 0 or the user's own imid only shows a toast. Meeting rows record
            // history and open the meeting detail with id, name, address and phone; other staff
            // open a chat.
            if (holder.id == 0) {
                Toast.makeText(context, R.string.bdstaff_search_nobind, Toast.LENGTH_LONG).show();
            } else if (holder.id == AccountUtil.getInstance().getCurrentUser().imid) {
                Toast.makeText(context, R.string.bdstaff_search_self, Toast.LENGTH_LONG).show();
            } else if (holder.type.equals("meetings")) {
                SearchHistoryManager.getInstance().addSearchHistory(holder.extras);
                Map<String, String> bundle = new HashMap<>();
                bundle.put("_id", holder.id + "");
                bundle.put("name", SearchHistoryManager.getValue(holder.extras, "name"));
                bundle.put("address", SearchHistoryManager.getValue(holder.extras, "address"));
                bundle.put("phone", SearchHistoryManager.getValue(holder.extras, "phone"));
                IntentUtil.startActivity(context, MeetingDetailActivity.class, bundle);
            } else {
                SearchHistoryManager.getInstance().addSearchHistory(holder.extras);
                IntentUtil.startActivity(context, Chat.class, "chatUserImid", holder.id, "chat_from", "global_search");
            }
        } else if (tag instanceof GlobalSearchAdapter.PublicHolder) {
            //公众号
            GlobalSearchAdapter.PublicHolder holder = (GlobalSearchAdapter.PublicHolder) tag;
            ActionLogUtil.reportPublicClick();
            IntentUtil.startActivity(context, Chat.class, "chatUserImid", holder.id, "chat_intent_type", 7, "chat_from", "global_search");
            SearchHistoryManager.getInstance().addSearchHistory(holder.extras);
        } else if (tag instanceof GlobalSearchAdapter.TopicHolder) {
            //话题
            GlobalSearchAdapter.TopicHolder holder = (GlobalSearchAdapter.TopicHolder) tag;
            ActionLogUtil.reportTopicClick();
            IntentUtil.startActivity(context, Chat.class, "chatUserImid", holder.id, "chat_intent_type", 6);
            SearchHistoryManager.getInstance().addSearchHistory(holder.extras);
        } else if (tag instanceof GlobalSearchAdapter.RoamMsgHolder) {
            GlobalSearchAdapter.RoamMsgHolder holder = (GlobalSearchAdapter.RoamMsgHolder) tag;
            Map<String, String> bundle = new HashMap<>(5);
            // A count of exactly "1" opens the chat at that message; any other count opens the
            // list of related messages for that chat.
            if ("1".equals(holder.count)) {
                // 如果查询云端消息的个数为1，那么直接跳转至对应的聊天界面即可
                int realChatType = RoamMsgSearch.getInstance().switchType(holder.chatType);
                MessageManager.getInstance().openChatAtMessage(context,
                        holder.imid,
                        realChatType,
                        holder.msgId2,
                        holder.baseMsgId);
            } else {
                bundle.put("chatid", holder.chatId);
                bundle.put("name", holder.name);
                bundle.put("count", holder.count);
                bundle.put("query", holder.query);
                bundle.put("type", String.valueOf(holder.chatType));
                IntentUtil.startActivity(context, MultiRelatedRoamMsgs.class, bundle);
            }
        } else if (tag instanceof GlobalSearchAdapter.EappHolder) {
            GlobalSearchAdapter.EappHolder holder = (GlobalSearchAdapter.EappHolder) tag;
            // An id that fails to parse stays -1 and is still looked up in the cache; a missing
            // entity makes the click do nothing.
            int eappId = -1;
            try {
                eappId = Integer.parseInt(holder.id);
            } catch (Exception e) {
                LogUtil.e(TAG, "onItemClick:: e->" + e);
            }

            EappEntity eappEntity = EappCache.getInstance().get(eappId);
            LogUtil.I(TAG, "EAPPSearch::onItemClick:: eappId->" + eappId);
            LogUtil.I(TAG, "EAPPSearch::onItemClick:: eappEntity->" + eappEntity);
            if (eappEntity != null) {
                // State 5 launches the eapp directly; other states log a report, set the download
                // manager's current entity and open the detail page.
                if (eappEntity.getState() == 5) {
                    EappManager2.getInstance().startEapp(context, eappEntity);
                } else {
                    EappReport eappReport = new EappReport(18);
                    LocalLogReporter.getInstance().reportLocalLog(eappReport);
                    Intent popIntent = new Intent(context, EappDetailActivity.class);
                    EappDownloadManager.getInstance().setCurrentState(eappEntity);
                    context.startActivity(popIntent);
                }
                SearchHistoryManager.getInstance().addSearchHistory(holder.extras);
            }
        } else if (tag instanceof GlobalSearchAdapter.PhoneContactHolder) {
            GlobalSearchAdapter.PhoneContactHolder holder = (GlobalSearchAdapter.PhoneContactHolder) tag;
            Intent intent = new Intent(context, PhoneContactDetail.class);
            intent.putExtra("phone_contact_detail_phone_key", holder.phoneNum);
            intent.putExtra("phone_contact_detail_type_key", 2);
            context.startActivity(intent);
            SearchHistoryManager.getInstance().addSearchHistory(holder.extras);
        } else if (tag instanceof GlobalSearchAdapter.TailHolder) {
            GlobalSearchAdapter.TailHolder holder = (GlobalSearchAdapter.TailHolder) tag;
            // "load more" needs a tail type and a non-empty last cloud query. Local types open
            // MoreOtherSearchResultActivity, server types open MoreHttpSearchResultActivity, and
            // roam_msg opens MoreRoamMsgSearchResult; any other type is ignored.
            if (holder.loadMoreType != null
                    && !TextUtils.isEmpty(queryKeyWords)) {
                if (holder.loadMoreType.equals("groups")
                        || holder.loadMoreType.equals("staffs")
                        || holder.loadMoreType.equals("topics")
                        || holder.loadMoreType.equals("public")
                        || holder.loadMoreType.equals("friends")
                        || holder.loadMoreType.equals("eapp")) {
                    IntentUtil.startActivity(context, MoreOtherSearchResultActivity.class, "query", queryKeyWords, "key_data_type", holder.loadMoreType);
                } else if (holder.loadMoreType.equals("search_groups")
                        || holder.loadMoreType.equals("search_topics")
                        || holder.loadMoreType.equals("meetings")) {
                    IntentUtil.startActivity(context, MoreHttpSearchResultActivity.class, "query", queryKeyWords, "load_more_type", holder.loadMoreType);
                } else if (holder.loadMoreType.equals("roam_msg")) {
                    ActionLogUtil.reportRoamMsgMore();
                    IntentUtil.startActivity(context, MoreRoamMsgSearchResult.class, "query", queryKeyWords);
                }
            }
        }
    }
}
