/*
 * Runs a note search screen. The typed text is tracked in searchWords, and startSearch resets the
 * per-search state and asks NoteSearchLogic to search. Results come back as
 * NoteSearchResultOttoEvent bus events. Non-empty batches go to NoteSearchResultTask, which merges
 * them into the shared noteDetailsEntitys map off the UI thread and then gives the whole map to
 * the adapter. Empty batches record a local or network status code and may replace the loading tip
 * with a no-result, no-network or failure tip. searchGeneration is bumped under the map's lock on
 * each search so that tasks from an older search drop their work, and finish delays the real close
 * by ANIMATION_OUT_DURATION.
 */
package com.baidu.hi.notes.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.common.chat.viewstub.IVoiceInputStubCallBack;
import com.baidu.hi.common.chat.viewstub.VoiceInputStubView2;
import com.baidu.hi.kpswitch.util.KeyboardUtil;
import com.baidu.hi.notes.adapter.NoteItemAdapter;
import com.baidu.hi.notes.bean.NoteSearchResult;
import com.baidu.hi.notes.logic.NoteSearchLogic;
import com.baidu.hi.notes.otto.DeleteNotesOtto;
import com.baidu.hi.notes.otto.NoteSearchResultOttoEvent;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.TaskExecutor;
import com.baidu.hi.utils.MiscUtils;
import com.baidu.hi.voice.presenter.VoiceManager;
import com.baidu.hi.voice.entities.VoiceCall.CallState;
import com.baidu.hi.voiceinput.VoiceBoardListener;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索页面
 * 
 */
public class NoteSearchActivity extends BaseActivity implements VoiceBoardListener {

    private static final String TAG = "NoteSearchActivity";
    /**
     * Tip states passed to showTips; TIPS_STARUS_HIDE hides the tip container and the others show
     * it with a message.
     */
    private static final int TIPS_STARUS_HIDE = 0;
    private static final int TIPS_STARUS_LOADING = 1;
    private static final int TIPS_STARUS_NO_RESULT = 2;
    private static final int TIPS_STARUS_FAIL = 3;
    private static final int TIPS_STARUS_NO_NETWORK = 4;

    private static final int ANIMATION_IN_DURATION = 300;
    private static final int ANIMATION_OUT_DURATION = 300;

    /**
     * mChatType and mChatId come from the launching intent and are forwarded to
     * NotesDisplayActivity when a result is tapped.
     */
    int mChatType;
    long mChatId;
    int mMode;
    /**
     * Set true by the fade-in animation's start callback and false when either fade animation
     * ends.
     */
    boolean isFadeIn = false;
    int lastVisibleItem;
    /**
     * -1 means this source has not reported a status for the current search; startSearch resets
     * both codes and the first empty-batch event for each source fills its code.
     */
    private int localOpCode;
    private int networkOpCode;
    /**
     * Incremented under the noteDetailsEntitys lock by startSearch; each NoteSearchResultTask
     * compares its snapshot with it to detect a newer search.
     */
    private int searchGeneration;

    /**
     * Notes collected for the current search, keyed by note id. Guarded by synchronizing on the
     * map itself, because NoteSearchResultTask writes it on a background thread while the UI
     * thread clears, reads and removes from it.
     */
    @SuppressLint("UseSparseArrays")
    final Map<Integer, NoteSearchResult> noteDetailsEntitys = new HashMap<>(); 

    ListView noteList;
    EditText searchInput;
    View menuContainer;
    View searchContainer;
    Animation showMenuAm, hideMenuAm, fadeOutMainAm, fadeInMainAm;

    NoteItemAdapter mSearchResultAdapter;
    private RelativeLayout searchFrame;
    private RelativeLayout bgContainner;
    private Button searchCancelBt;
    private ImageView searchDeleteBt;
    private ImageView searchVoice;
    private ProgressBar progressBar;
    private TextView searchTips;

    String searchWords;

    final IVoiceInputStubCallBack inputStubCallBack = new VoiceInputStubView2();
    /**
     * Text present before voice input started; partial and final voice results are appended to
     * this base, so each partial replaces the previous one instead of piling up (base "plan",
     * partial "mee" then "meeting" gives "planmee" then "planmeeting").
     */
    private String oldSearch = "";

    /**
     * Removes a note deleted elsewhere from both the map and the adapter. Dropping it from the map
     * matters because later batches rebuild the adapter from the full map and would otherwise
     * bring it back.
     */
    @Subscribe
    public void onDeleteNotes(DeleteNotesOtto event) {
        if (event != null) {
            synchronized (noteDetailsEntitys) {
                noteDetailsEntitys.remove(event.getId());
            }
            mSearchResultAdapter.removeItemById(event.getId());
        }
    }

    @Subscribe
    public void onNoteSearchResultOttoEvent(NoteSearchResultOttoEvent event) {
        LogUtil.d(TAG, "onNoteSearchResultOttoEvent:localOpCode " + localOpCode + " networkOpCode " + networkOpCode);
        // Compares against the current input text, not the text that started the search, so events
        // are ignored once the user edits the query; getKeyWords() is dereferenced and must not be
        // null.
        if (event != null && event.getKeyWords().equals(searchWords)) {
            if (event.getmNoteSearchResultEntitys() != null && !event.getmNoteSearchResultEntitys().isEmpty()) {
                showTips(TIPS_STARUS_HIDE);
                // A new task is started for every non-empty batch, and each merges into the same
                // map.
                new NoteSearchResultTask(this).execute(event.getmNoteSearchResultEntitys());
            } else {
                // A searchWay of 1 records into localOpCode; any other value records into
                // networkOpCode.
                if (event.getSearchWay() == 1) {
                    // Only the first status per search is kept, since startSearch sets the code
                    // back to -1.
                    if (localOpCode == -1) {
                        localOpCode = event.getCode();
                    }
                    // No tip is chosen until localOpCode is 0 and nothing has been collected.
                    // Example: network reports 2 while localOpCode is still -1, so this returns;
                    // local later reports 0 with an empty map, and the switch on networkOpCode 2
                    // shows the no-network tip.
                    if (localOpCode != 0 || !noteDetailsEntitys.isEmpty()) {
                        return;
                    }
                    // Codes 0, 2 and 3 pick a tip; any other value, including -1 when the network
                    // has not reported, leaves the loading tip showing.
                    switch (networkOpCode) {
                        case 0:
                            showTips(TIPS_STARUS_NO_RESULT);
                            break;
                        case 2:
                            showTips(TIPS_STARUS_NO_NETWORK);
                            break;
                        case 3:
                            showTips(TIPS_STARUS_FAIL);
                            break;
                        default:
                            break;
                    }
                } else {
                    // Same gate and switch as the branch above, reached when the network status
                    // arrives.
                    if (networkOpCode == -1) {
                        networkOpCode = event.getCode();
                    }
                    if (localOpCode != 0 || !noteDetailsEntitys.isEmpty()) {
                        return;
                    }
                    switch (networkOpCode) {
                        case 0:
                            showTips(TIPS_STARUS_NO_RESULT);
                            break;
                        case 2:
                            showTips(TIPS_STARUS_NO_NETWORK);
                            break;
                        case 3:
                            showTips(TIPS_STARUS_FAIL);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * 过滤搜索结果
     */
    private static class NoteSearchResultTask extends AsyncTask<List<NoteSearchResult>, Integer, List<NoteSearchResult>> {
        /**
         * Held weakly so a pending task does not keep a finished activity alive.
         */
        private final WeakReference<NoteSearchActivity> activityRef;
        /**
         * Set during the background merge and read in showResults to skip adapter updates when the
         * batch added nothing.
         */
        private boolean hasNewResult = false;
        private final int generation;
        NoteSearchResultTask(NoteSearchActivity activity) {
            activityRef = new WeakReference<NoteSearchActivity>(activity);
            // Snapshot taken on the UI thread when the task is created, before execute.
            generation = activity.searchGeneration;
        }

        @SafeVarargs
        protected final List<NoteSearchResult> doInBackground(List<NoteSearchResult>... params) {
            // Runs on the AsyncTask background thread.
            return collectNewNotes(params);
        }

        @Override
        protected void onPostExecute(List<NoteSearchResult> noteBeans) {
            // Runs on the UI thread after the merge.
            showResults(noteBeans);
        }

        /**
         * The first entity seen for an id wins, and later duplicates are ignored. The map is read
         * and written here on the background thread. The returned list is every collected note,
         * not just this batch, in map order. It returns null when the input is missing, the
         * activity is gone or a newer search has started.
         */
        @SafeVarargs
        protected final List<NoteSearchResult> collectNewNotes(List<NoteSearchResult>... params) {
            // Only a single list argument is accepted; any other arity returns null.
            if (params.length == 1 && params[0] != null) {
                LogUtil.d(TAG, String.valueOf(params[0].size()));
                NoteSearchActivity activity = activityRef.get();
                if (activity == null) {
                    return null;
                }
                // The generation check and the inserts happen under the same lock that startSearch
                // uses to bump the generation and clear the map. This keeps a stale batch from
                // landing in a freshly cleared map.
                synchronized (activity.noteDetailsEntitys) {
                    if (activity.searchGeneration != generation) {
                        return null;
                    }
                    for (NoteSearchResult entity : params[0]) {
                        // entity.getNote() must be non-null. Example: the map holds id 5 and the
                        // batch is [5, 7, 7]; only the first 7 is added, hasNewResult becomes
                        // true, and two notes are returned.
                        if (entity != null && activity.noteDetailsEntitys.get(entity.getNote().getId()) == null) {
                            activity.noteDetailsEntitys.put(entity.getNote().getId(), entity);
                            hasNewResult = true;
                        }
                    }

                    return new ArrayList<>(activity.noteDetailsEntitys.values());
                }
            } else {
                return null;
            }
        }

        /**
         * The adapter is updated only when this batch added at least one note and no newer search
         * has started. The list is made visible the first time results appear.
         */
        protected void showResults(List<NoteSearchResult> noteBeans) {
            super.onPostExecute(noteBeans);
            LogUtil.d(TAG, "hasNewResult:" + hasNewResult + "result size:" + (noteBeans == null ? 0 : noteBeans.size()));
            NoteSearchActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // The generation is checked again because a new search may have started between the
            // background merge and this UI-thread callback.
            if (hasNewResult && activity.searchGeneration == generation) {
                if (activity.noteList.getVisibility() != View.VISIBLE) {
                    activity.noteList.setVisibility(View.VISIBLE);
                }
                synchronized (activity.noteDetailsEntitys) {
                    // Rebuilt from the map rather than from noteBeans, so notes merged by other
                    // tasks since this one finished are included.
                    activity.mSearchResultAdapter.setData(new ArrayList<>(activity.noteDetailsEntitys.values()));
                }
            }
        }

    }
    @Override
    public boolean hasVoiceResult() {
        return false;
    }

    @Override
    public void onVoiceStart() {
        // Captures the current text as the base that voice results are appended to.
        oldSearch = searchInput.getText().toString();
    }

    @Override
    public void onTempVoice(CharSequence charSequence) {
        searchInput.setText(new SpannableStringBuilder(oldSearch).append(charSequence));
        // Moves the cursor to the end of the combined text.
        searchInput.setSelection(searchInput.length());
    }

    @Override
    public void onResultVoice(CharSequence charSequence) {
        searchInput.setText(new SpannableStringBuilder(oldSearch).append(charSequence));
        searchInput.setSelection(searchInput.length());
    }

    @Override
    public void dismissBoardListener(boolean inputOpen) {
        // When the voice board closes, the soft keyboard is shown again for the search box.
        KeyboardUtil.showKeyboard(searchInput);
    }

    @Override
    public boolean onMsgSender(String msg) {
        return false;
    }

    @Override
    public void onExist() {
        // Adopts the current text as the new base for later voice results and puts the cursor at
        // its end.
        oldSearch = searchInput.getText().toString();
        searchInput.setSelection(oldSearch.length());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_notes_search;
    }

    @Override
    protected Handler initHandler() {
        return null;
    }

    @Override
    @SuppressLint("InflateParams")
    protected void initView(Context mCxt) {
        // The search box and its buttons live in global_search_menu, which is inflated without a
        // parent and added on top of searchFrame; the list, tips and progress bar are found in the
        // activity layout.
        searchFrame = (RelativeLayout) findViewById(R.id.layout_root);
        searchContainer = searchFrame.findViewById(R.id.search_container);
        noteList = (ListView) searchFrame.findViewById(R.id.search_list);

        menuContainer = getLayoutInflater().inflate(R.layout.global_search_menu, null);
        searchFrame.addView(menuContainer);

        searchInput = (EditText) menuContainer.findViewById(R.id.search_edit);
        searchDeleteBt = (ImageView) menuContainer.findViewById(R.id.search_delete);
        searchCancelBt = (Button) menuContainer.findViewById(R.id.cancel_bt);
        searchVoice = (ImageView) menuContainer.findViewById(R.id.search_voice);
        // The voice button is hidden, and its click listener below does nothing.
        searchVoice.setVisibility(View.INVISIBLE);

        bgContainner = (RelativeLayout) searchFrame.findViewById(R.id.bg_containner);
        progressBar = (ProgressBar) searchFrame.findViewById(R.id.progressBar);
        searchTips = (TextView) searchFrame.findViewById(R.id.bg_search);
    }

    @Override
    protected void initListener(Context mCxt) {
        // checkFling finishes on BACK. The frame's listener returns true and consumes every key,
        // while the input's returns false so typed keys still reach the EditText.
        searchFrame.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                checkFling(keyCode);
                return true;
            }
        });
        searchInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                checkFling(keyCode);
                return false;
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Kept in step with every edit; onNoteSearchResultOttoEvent uses it to accept only
                // events for the text now shown.
                searchWords = s.toString();
                enableDeleteBt();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        searchInput.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                KeyboardUtil.showKeyboard(searchInput);
            }
        });
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView arg0, int actionId, KeyEvent event) {
                // Hides the keyboard before searching, so the tip and results are not covered.
                if (event != null && actionId == KeyEvent.ACTION_DOWN || actionId == EditorInfo.IME_ACTION_SEARCH) {
                    closeKeyboard(searchInput);
                    startSearch();
                    return true;
                }
                return false;
            }
        });

        searchDeleteBt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Clearing the text fires onTextChanged, which updates searchWords and hides this
                // button.
                searchInput.setText("");
            }
        });
        searchCancelBt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        searchVoice.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
            }
        });
        noteList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Hides the keyboard as soon as the user starts dragging the result list.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    closeKeyboard(searchInput);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        // Touching the container outside the search UI closes the screen on finger-up; returning
        // true for the down event is what makes the later up event arrive here.
        searchContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    closeKeyboard(searchInput);
                    finish();
                }
                return true;
            }
        });

        noteList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                closeKeyboard(searchInput);
                // The adapter item is cast to NoteSearchResult, and its note id plus the chat type
                // and id open the note display.
                NoteSearchResult entity = (NoteSearchResult) mSearchResultAdapter.getItem(position);
                NotesDisplayActivity.newInstance(NoteSearchActivity.this, entity.getNote().getId(), mChatType, mChatId);
            }
        });
    }

    @Override
    protected void initParam(Context mCxt) {

        // setOnScrollListener keeps only one listener, so this one and the keyboard-hiding
        // listener set in initListener replace each other, and whichever is set last is the one
        // that runs.
        noteList.setOnScrollListener(getScrollToBottomListener());
        // The adapter is created and assigned here, so onDeleteNotes and startSearch need
        // initParam to have run first.
        noteList.setAdapter(mSearchResultAdapter = new NoteItemAdapter(this));
        mSearchResultAdapter.registerDataSetObserver(getAdapterDataChange());
        initSearchAnim();
        // Dims the background at once and slides the menu in after ANIMATION_IN_DURATION.
        startSearchAnimation();//开始动画
    }

    private DataSetObserver getAdapterDataChange() {
        return new DataSetObserver() {
            @Override
            public void onChanged() {

            }

            @Override
            public void onInvalidated() {

            }
        };
    }

    private AbsListView.OnScrollListener getScrollToBottomListener() {
        return new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Index of the last row on screen, for example first row 10 with 5 visible gives
                // 14.
                lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
            }
        };
    }

    @Override
    protected void checkFling(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
    }

    /**
     * No-op for a null view. The keyboard is hidden only when the view is attached (has a window
     * token), is focusable and the input method manager is active.
     */
    static void closeKeyboard(View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            IBinder binder = view.getWindowToken();
            if (imm != null && binder != null && view.isFocusable()) {
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(binder, 0);
                }
            }
        }

    }

    private void initSearchAnim() {
        // h is the menu's vertical slide distance: showMenuAm moves it from h pixels above its
        // place down to rest, and hideMenuAm moves it back up.
        int h = getResources().getDimensionPixelSize(R.dimen.h_26); //向下偏移量
        showMenuAm = new TranslateAnimation(
                TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0,
                TranslateAnimation.ABSOLUTE, -h, TranslateAnimation.ABSOLUTE, 0);
        hideMenuAm = new TranslateAnimation(
                TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0,
                TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, -h);

        AccelerateInterpolator ai = new AccelerateInterpolator();
        hideMenuAm.setDuration(ANIMATION_OUT_DURATION);
        hideMenuAm.setInterpolator(ai);
        // setFillAfter keeps the view at the end position once the animation stops.
        hideMenuAm.setFillAfter(true);

        showMenuAm.setDuration(ANIMATION_IN_DURATION);
        showMenuAm.setInterpolator(ai);
        showMenuAm.setFillAfter(true);

        //透明度的变化
        fadeOutMainAm = new AlphaAnimation(1.0f, 0.0f);
        fadeOutMainAm.setDuration(ANIMATION_OUT_DURATION);
        fadeOutMainAm.setFillAfter(true);
        fadeOutMainAm.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // At the end of the fade-out the frame is hidden and its animation cleared, so the
                // filled-after alpha no longer applies.
                searchFrame.setVisibility(View.GONE);
                searchFrame.clearAnimation();
                isFadeIn = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        fadeInMainAm = new AlphaAnimation(0.0f, 1.0f);
        fadeInMainAm.setDuration(ANIMATION_IN_DURATION);
        fadeInMainAm.setFillAfter(true);
        fadeInMainAm.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                isFadeIn = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isFadeIn = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Empty input returns without touching the current results, tips or status codes.
     */
    void startSearch() {
        if (TextUtils.isEmpty(searchInput.getText().toString())) {
            return;
        }
        showTips(TIPS_STARUS_LOADING);
        // Both sources are marked as not reported, so the tip logic waits for fresh status codes.
        localOpCode = -1;
        networkOpCode = -1;
        mSearchResultAdapter.clear();
        synchronized (noteDetailsEntitys) {
            // Bumping the generation inside the lock invalidates every task created for an earlier
            // search, including ones already merging.
            searchGeneration++;
            noteDetailsEntitys.clear();
        }
        // The search uses the text at this moment; results are later matched against searchWords,
        // which holds the same text unless the user edits it.
        NoteSearchLogic.getInstance().startSearch(this, searchInput.getText().toString());
    }

    void onLoadMore() {
        // Loads the next page on TaskExecutor when NoteSearchLogic reports more; otherwise shows
        // the pull_latest toast.
        if (NoteSearchLogic.getInstance().hasMore()) {
            TaskExecutor.getInstance().execute(new Runnable() {

                @Override
                public void run() {
                    NoteSearchLogic.getInstance().loadMore(NoteSearchActivity.this);
                }
            });
        } else {
            MiscUtils.showToast(R.string.pull_latest);
        }

    }

    void enableDeleteBt() {
        // The delete button is visible only while the input has at least one character.
        if (searchInput.length() > 0) {
            searchDeleteBt.setVisibility(View.VISIBLE);
        } else {
            searchDeleteBt.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSwipeBackEnable(false);
        Intent inbundle = this.getIntent();
        if (inbundle != null) {
            // Missing extras fall back to mode 1, chat type 0 and chat id 0.
            mMode = inbundle.getIntExtra("mode", 1);
            mChatType = inbundle.getIntExtra("chatType", 0);
            mChatId = inbundle.getLongExtra("chatId", 0);
        }
        // Registers for bus events after super.onCreate; the matching unregister is in onDestroy.
        HiApplication.getInstance().registerBus(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 如果有通话 插入观察，视频通话，语音通话
        if (VoiceManager.getInstance().getCurrentCall() != null && CallState.isInCall(VoiceManager.getInstance().getCurrentCall().getState())) {
            inputStubCallBack.setInCall(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void finish() {
        closeKeyboard(searchInput);
        searchFrame.post(new Runnable() {
            @Override
            public void run() {
                searchFrame.setBackgroundColor(Color.TRANSPARENT);
            }
        });
        searchFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                NoteSearchActivity.super.cleanFinish();
                overridePendingTransition(0, 0);
            }
        }, ANIMATION_OUT_DURATION);

    }

    @Override
    protected void onDestroy() {
        // Unregistering first stops bus events for this activity before the search is stopped and
        // the activity is torn down.
        HiApplication.getInstance().unregisterBus(this);
        NoteSearchLogic.getInstance().stopSearch();
        super.onDestroy();
    }

    /**
     * HIDE only hides the tip container; the other states show it, with the progress bar shown
     * only for LOADING.
     */
    void showTips(int tipType) {
        switch (tipType) {
            case TIPS_STARUS_HIDE:
                bgContainner.setVisibility(View.INVISIBLE);
                break;
            case TIPS_STARUS_LOADING:
                bgContainner.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                searchTips.setText(R.string.note_search_tip_searching);
                break;
            case TIPS_STARUS_NO_RESULT:
                bgContainner.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                searchTips.setText(R.string.note_search_tip_no_result);
                break;
            case TIPS_STARUS_NO_NETWORK:
                bgContainner.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                searchTips.setText(R.string.note_search_tip_no_network);
                break;
            case TIPS_STARUS_FAIL:
                bgContainner.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                String failText = getString(R.string.note_search_tip_fail_try1);
                String retryText = getString(R.string.note_search_tip_fail_try2);
                // The message is the fail text followed by the retry text, and only the retry part
                // is clickable. For example, lengths 10 and 4 give a span covering characters 10
                // to 14, which calls startSearch again.
                Spannable sp = new SpannableString(failText + retryText);
                sp.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        startSearch();
                    }
                }, failText.length(), failText.length() + retryText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                searchTips.setText(sp);
                // LinkMovementMethod is what delivers taps to the ClickableSpan; without it the
                // retry text would not respond.
                searchTips.setMovementMethod(LinkMovementMethod.getInstance());
                break;
        }
    }

    private void startSearchAnimation() {
        searchFrame.post(new Runnable() {
            @Override
            public void run() {
                // Alpha 127 out of 255 gives about half-transparent black behind the search UI.
                searchFrame.setBackgroundColor(Color.argb(127, 0, 0, 0));
            }
        });
        searchFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The menu slides in only after the delay, once the background is already dimmed.
                menuContainer.startAnimation(showMenuAm);
            }
        }, ANIMATION_IN_DURATION);
    }

}
