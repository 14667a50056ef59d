/*
 * Shows the user's notes in a pull-to-refresh list and, when opened in selector mode with a chat
 * type and id, lets the user pick a note to share into that chat instead of opening it. Up to 20
 * local notes load first on a background task; server pages are requested with the page, sessionId
 * and beginId cursors, and their results are consumed from NotesListOtto bus events in
 * listRefresh. Each batch, local or remote, goes through LoadNotesTask, which merges it into the
 * shared id-keyed map and hands the adapter a fresh snapshot, so the adapter shows the merged set
 * of batches since the last refresh. Edits and deletions received on the bus update both the map
 * and the adapter; the activity registers on the bus in onCreate and unregisters in onDestroy.
 */
package com.baidu.hi.notes.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.SparseArray;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.logic.DialogManager;
import com.baidu.hi.message.mergedmessage.MergedMessageLogic;
import com.baidu.hi.notes.adapter.NoteDetailsAdapter;
import com.baidu.hi.notes.bean.NoteDetailsEntity;
import com.baidu.hi.notes.logic.NotesLogic;
import com.baidu.hi.notes.otto.DeleteNotesOtto;
import com.baidu.hi.notes.otto.NotesListOtto;
import com.baidu.hi.notes.otto.NotesUpdateOtto;
import com.baidu.hi.ui.swaprefresh.CustomedSwipeRefreshLayout;
import com.baidu.hi.utils.MiscUtils;
import com.baidu.hi.utils.TaskExecutor;
import com.baidu.hi.widget.NaviBar;
import com.baidu.mail.utils.LogUtils;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 随手记列表
 */
public class NotesListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Modes read from the MODE extra: normal opens a tapped note in the editor, while selector
     * shares it into the chat given by CHAT_TYPE and CHAT_ID and blocks long-press delete.
     */
    public static final int MODE_NORMAL = 1;
    public static final int MODE_SELECTOR = 2;
    public static final String MODE = "mode";
    public static final String CHAT_TYPE = "chatType";
    public static final String CHAT_ID = "chatId";
    /**
     * Throttle window in milliseconds for onLoadMore and onRefresh: a request within 12,000 ms of
     * the previous one is dropped, e.g. a load-more at t=5,000 after one at t=0 returns early.
     */
    private static final int FETCH_TIME_OUT = 12 * 1000;
    /**
     * One past the index of the last visible row, kept by the scroll listener; it equals the
     * adapter count when the list is scrolled to its end.
     */
    int lastVisibleItem;
    ListView notesList;
    private NaviBar naviBar;
    /**
     * hasMore, sessionId, beginId and page form the paging cursor taken from the last successful
     * remote reply; onRefresh resets all four so paging starts again from page 0.
     */
    private boolean hasMore;
    long sessionId;
    long beginId;
    int page;
    NoteDetailsAdapter adapter;
    /**
     * Mode and chat target come from the launching intent in onCreate; chat id and type stay 0
     * unless the mode is selector.
     */
    int mMode = MODE_NORMAL;
    long mChatId;
    int mChatType;
    private View listEmpty;

    /**
     * Notes keyed by id, so a note delivered twice replaces the earlier copy; iteration follows
     * ascending id, which fixes the list order. Written from the background task and the UI
     * thread; every access holds the map's lock.
     */
    final SparseArray<NoteDetailsEntity> noteDetailsEntitys = new SparseArray<>();

    /**
     * 分享随手记条目
     */
    public static void sendNote(final Activity activity, final NoteDetailsEntity noteDetailsEntity, final int chatType, final long chatId) {

        // Builds a confirmation dialog showing the target chat's name and avatar, the note's
        // summary and a box for an optional message.
        String realname = NotesLogic.getChatName(chatType, chatId);
        View dialogContent = View.inflate(activity, R.layout.dialog_note_share, null);
        TextView username = (TextView) dialogContent.findViewById(R.id.username);
        TextView detail = (TextView) dialogContent.findViewById(R.id.detail);
        final EditText editText = (EditText) dialogContent.findViewById(R.id.leave_msg);
        ImageView usericon = (ImageView) dialogContent.findViewById(R.id.usericon);
        MergedMessageLogic.loadHeadIcon(chatType, chatId, usericon);

        username.setText(realname);

        String text = NotesLogic.getNoteSummary(activity, noteDetailsEntity);
        editText.setHint(activity.getResources().getString(R.string.merged_msg_leave_message_hint));
        detail.setText(text);

        DialogManager.getInstance().createCustomDialog(activity,
                activity.getResources().getString(R.string.merged_msg_sent_to),
                dialogContent,
                activity.getString(R.string.forward_dialog_leftbtn),
                activity.getString(R.string.forward_dialog_rightbtn),
                new DialogManager.DialogListener() {
                    @Override
                    public boolean rightLogic() {
                        // The message is trimmed, so a blank entry becomes an empty string; after
                        // sharing, the activity passed in gets RESULT_OK and is finished.
                        String leaveMsg = editText.getText().toString().trim();
                        NotesLogic.getInstance().shareNoteToChat(noteDetailsEntity, chatType, chatId, leaveMsg);
                        activity.setResult(Activity.RESULT_OK);
                        activity.finish();
                        return true;
                    }
                }).show();

    }

    /**
     * Merges a batch of notes into the activity's map off the UI thread, then delivers an
     * id-ordered snapshot to the adapter on the UI thread. The activity is held weakly so a task
     * finishing after the screen is gone does not keep it alive, and its result is then dropped.
     */
    static class LoadNotesTask extends AsyncTask<List<NoteDetailsEntity>, Integer, List<NoteDetailsEntity>> {
        private final WeakReference<NotesListActivity> activityRef;

        LoadNotesTask(final NotesListActivity activityWeakReference) {
            this.activityRef = new WeakReference<>(activityWeakReference);
        }

        @SafeVarargs
        protected final List<NoteDetailsEntity> loadNotes(List<NoteDetailsEntity>... params) {
            // Only a single non-null list is merged; otherwise, or if the activity is gone, the
            // result is null. Null entries inside the list are skipped.
            if (params.length == 1 && params[0] != null) {
                NotesListActivity reference = activityRef.get();
                if (reference != null) {
                    // The lock spans both the merge and the snapshot, so updateNote, onDeleteNotes
                    // and onRefresh cannot change the map between them. A note whose id is already
                    // present replaces the old copy: merging ids {7, 3} into {3, 5} gives the list
                    // 3, 5, 7, with note 3 taken from the new batch.
                    synchronized (reference.noteDetailsEntitys) {
                    for (NoteDetailsEntity noteDetailsEntity:params[0]) {
                        if (noteDetailsEntity != null) {
                            reference.noteDetailsEntitys.put(noteDetailsEntity.getId(), noteDetailsEntity);
                        }
                    }
                    // A new list is built on each run, so the adapter never holds a live view of
                    // the shared map.
                    List<NoteDetailsEntity> result = new ArrayList<>();
                    for(int i = 0 ;i < reference.noteDetailsEntitys.size(); i++) {
                        result.add(reference.noteDetailsEntitys.valueAt(i));
                    }

                    return result;
                    }
                }
            }

            return null ;
        }


        @Override
        protected List<NoteDetailsEntity> doInBackground(List<NoteDetailsEntity>... params) {
            return loadNotes(params) ;
        }

        /**
         * Called from onPostExecute on the UI thread and hands the snapshot to adapter.setData.
         */
        protected void postResult(List<NoteDetailsEntity> result) {
            super.onPostExecute(result);
            NotesListActivity reference = activityRef.get();
            if(reference != null) {
                reference.adapter.setData(result);
            }
        }

        @Override
        protected void onPostExecute(List<NoteDetailsEntity> result) {
            postResult(result);
        }
    }

    /**
     * 适配器改变数据
     */
    private DataSetObserver getAdapterDataChange() {
        // Each change the adapter reports re-evaluates whether the empty placeholder is shown.
        return new DataSetObserver() {

            @Override
            public void onChanged() {
                setAdapterEmptyView();
            }
        };
    }

    /**
     * 加载更多 监听
     */
    private OnScrollListener getScrollToBottomListener() {
        return new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // More notes load only once scrolling stops with the last row on screen; e.g.
                // first visible 10 plus 5 visible gives 15, which matches an adapter holding 15
                // notes.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && lastVisibleItem == adapter.getCount()) {
                    onLoadMore();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                lastVisibleItem = firstVisibleItem + visibleItemCount;

            }
        };
    }

    /**
     * 加载更多
     */
    void onLoadMore() {
        // hasMore starts false and onRefresh sets it false again, so until a successful remote
        // reply sets it, the user only gets a toast here.
        if (hasMore) {
            customedSwipeRefreshLayout.setRefreshing(true);
            // Requests inside the window are dropped; listRefresh zeroes lastFetchMoreTime on any
            // remote reply, so the next scroll can fetch at once.
            if (System.currentTimeMillis() - lastFetchMoreTime <= FETCH_TIME_OUT) {
                return;
            }
            lastFetchMoreTime = System.currentTimeMillis();
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // Sends the cursors from the last successful reply; the network call runs on
                    // the executor rather than the UI thread.
                    NotesLogic.getInstance().fetchNotesList(page, sessionId, beginId, null);
                }
            });
        } else {
            //已经没有更多了
            MiscUtils.showToast(R.string.pull_latest);
        }
    }

    private CustomedSwipeRefreshLayout customedSwipeRefreshLayout;

    @Override
    protected void initParam(Context context) {
        // notesList and customedSwipeRefreshLayout are dereferenced here, so initView must already
        // have bound them.
        customedSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.c_1));
        customedSwipeRefreshLayout.setProgressBackgroundColorSchemeColor(Color.WHITE);
        customedSwipeRefreshLayout.setOnRefreshListener(this);
        notesList.setOnScrollListener(getScrollToBottomListener());
        adapter = new NoteDetailsAdapter(this);
        notesList.setAdapter(adapter);
        // The observer is registered right after setAdapter, so the empty placeholder follows
        // every later data change.
        adapter.registerDataSetObserver(getAdapterDataChange());
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // 获取随手记列表
                List<NoteDetailsEntity> oldNdes = NotesLogic.getInstance().loadLocalNotes(20);
                // An empty local result leaves the list untouched; otherwise those notes are
                // merged before any server page arrives.
                if (!oldNdes.isEmpty()) {
                    new LoadNotesTask(NotesListActivity.this).execute(oldNdes);
                }
            }
        });
    }

    @Override
    protected Handler initHandler() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read before super.onCreate, so the mode and chat target are in place for
        // anything the base class runs during creation.
        Intent intent = getIntent();
        if (intent != null) {
            mMode = intent.getIntExtra(MODE, MODE_NORMAL);
            if (mMode == MODE_SELECTOR) {
                mChatType = intent.getIntExtra(CHAT_TYPE, 0);
                mChatId = intent.getLongExtra(CHAT_ID, 0);
            }
        }
        super.onCreate(savedInstanceState);
        // Paired with unregisterBus in onDestroy; without it none of the @Subscribe handlers
        // receive events.
        HiApplication.getInstance().registerBus(this);
        // Opening the list clears the notes unread count.
        NotesLogic.getInstance().clearUnreadCount();
    }

    long lastFetchMoreTime;

    @Subscribe
    public void listRefresh(final NotesListOtto notesListOtto) {
        // The spinner stops on every event, whether local or remote, successful or failed.
        customedSwipeRefreshLayout.setRefreshing(false);

        if (notesListOtto != null) {
            // Local data skips the paging state and goes straight to the merge.
            if (!notesListOtto.isLocalData()) {
                // Any remote reply lifts both throttles, so the user can retry at once, even after
                // a failure.
                lastFetchMoreTime = 0;
                lastFetchRefreshTime = 0;
                if (notesListOtto.isSucceeded()) {
                    hasMore = notesListOtto.isHasMore();
                    sessionId = notesListOtto.getSessionId();
                    beginId = notesListOtto.getBeginId();
                    // page counts successful remote pages and is what onLoadMore asks for next: a
                    // refresh fetches page 0, success sets page to 1, and the next load-more
                    // requests page 1.
                    page++;
                } else {
                    // A failed remote reply leaves the paging state and the list unchanged.
                    return;
                }
            }
            // getOld is dereferenced directly, so events must carry a non-null list; an empty one
            // merges nothing.
            List<NoteDetailsEntity> old = notesListOtto.getOld();
            if (!old.isEmpty()) {
                new LoadNotesTask(this).execute(old);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        HiApplication.getInstance().unregisterBus(this);
    }

    @Subscribe
    public void updateNote(final NotesUpdateOtto otto) {
        // Writing the edited note into the map keeps a later merged snapshot from bringing back
        // the older copy; the adapter is updated directly so the edit shows without waiting for a
        // merge.
        synchronized (noteDetailsEntitys) {
            noteDetailsEntitys.put(otto.getEntity().getId(), otto.getEntity());
        }
        adapter.upsertItem(otto.getEntity());
    }


    long lastFetchRefreshTime;

    @Override
    public void onRefresh() {
        LogUtils.d("", "Note::getNotesList onRefresh");
        if (System.currentTimeMillis() - lastFetchRefreshTime <= FETCH_TIME_OUT) {
            return;
        }
        lastFetchRefreshTime = System.currentTimeMillis();
        lastFetchMoreTime = 0;
        lastFetchRefreshTime = 0;
        // The map is cleared so the first page after a refresh replaces stale notes instead of
        // merging with them; the adapter keeps showing the old list until that page is merged.
        synchronized (noteDetailsEntitys) {
            noteDetailsEntitys.clear();
        }
        // hasMore stays false until a successful reply sets it, so load-more only shows a toast in
        // the meantime.
        page = 0;
        hasMore = false;
        sessionId = 0;
        beginId = 0;

        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Fetches with the cursors just reset: page 0 and zero session and begin ids.
                NotesLogic.getInstance().fetchNotesList(0, 0L, 0L, null);
            }
        });
    }

    /**
     * 初始化UI
     */
    @Override
    protected void initView(Context context) {
        //绑定控件
        naviBar = (NaviBar) findViewById(R.id.navibar_layout);

        // Selector mode turns the back label into Cancel, hides the second action button and shows
        // a search icon, which initListener wires to search.
        if (mMode == MODE_SELECTOR) {
            // 分享模式 改文字
            naviBar.setBackTitle(getString(R.string.cancel));
            // 隐藏第二个按钮
            naviBar.setForwardBtn2Visibility(View.GONE);
            // 放大镜  搜索
            naviBar.setForwardImg(R.drawable.global_search_selector);
        }

        notesList = (ListView) findViewById(R.id.notes_list);
        customedSwipeRefreshLayout =
                (CustomedSwipeRefreshLayout) findViewById(R.id.swipe_container);
        listEmpty = findViewById(R.id.list_empty);

        // 延时显示刷新
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 1.5 s after view setup; the spinner then stays until listRefresh stops it.
                customedSwipeRefreshLayout.setRefreshing(true);
            }
        }, 1500);
    }

    /**
     * 初始化事件监听
     */
    @Override
    protected void initListener(Context context) {
        findViewById(R.id.notes_create).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotesLogic.getInstance().openNewNoteEditor(NotesListActivity.this);
            }
        });

        naviBar.setForwardBtn2Listener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 matches no list position, so confirming this dialog deletes nothing and only
                // clears the unread count.
                alert(-1);
            }
        });
        naviBar.setForwardListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In selector mode the forward button opens search; otherwise it closes the list.
                if (mMode == MODE_SELECTOR) {
                    NotesLogic.getInstance().openSearch(NotesListActivity.this);
                } else {
                    finish();
                }
            }
        });

        naviBar.setCenterIconVisibility(View.GONE);
        naviBar.setCenterIconListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.d("", "Note::onClick");
                NotesLogic.getInstance().openNotesCenter(NotesListActivity.this);
            }
        });

        notesList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                String msg = "Note::";
                LogUtils.d("", msg + "setOnItemLongClickListener" + "::position = " + position);
                if (mMode == MODE_SELECTOR) {
                    // 分享模式 不给长按 给提示
                    MiscUtils.showToast(R.string.notes_del_noselect);
                } else {
                    alert(position);
                }
                // Returning true consumes the long press, so no item click follows it.
                return true;
            }
        });

        notesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtils.d("", "Note::setOnItemClickListener" + "::position = " + position);
                // Negative positions skip the handler; the log below treats them as the blank
                // first row.
                if (position >= 0) {
                    NoteDetailsEntity ndo = (NoteDetailsEntity) parent.getItemAtPosition(position);

                    if (mMode == MODE_SELECTOR) {
                        // 分享模式 给分享dialog
                        if (NotesLogic.getInstance().isSyncing(ndo)) {
                            Toast.makeText(NotesListActivity.this, R.string.notes_pull, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        sendNote((Activity) parent.getContext(), ndo, mChatType, mChatId);
                    } else {
                        // 普通打开 不分享
                        if (NotesLogic.getInstance().isSyncing(ndo)) {
                            Toast.makeText(NotesListActivity.this, R.string.notes_pull, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The note is set as the current one before the editor opens.
                        NotesLogic.getInstance().setCurrentNote(ndo);
                        NotesLogic.getInstance().openNoteEditor(parent.getContext(), ndo);
                    }
                } else {
                    LogUtils.d("", "Note::click the first blank item in the notesList");
                }
            }
        });
    }

    /**
     * Shows a delete confirmation for the row at position p; nothing changes until the user
     * presses the right button.
     */
    void alert(final int p) {
        DialogManager.getInstance().showDialog(null,
                getString(R.string.notes_delete_sure),
                getString(R.string.cancel),
                getString(R.string.ok),
                new DialogManager.DialogListener() {
                    @Override
                    public boolean rightLogic() {

                        // The range is checked at confirmation time against the adapter's current
                        // count; an out-of-range p, such as -1 from the second nav button, only
                        // clears the unread count.
                        if (p < 0 || p >= adapter.getCount()) {
                            NotesLogic.getInstance().clearUnreadCount();
                            return true;
                        }

                        NoteDetailsEntity deleteData = (NoteDetailsEntity) adapter.getItem(p);

                        // A note that is still syncing is kept, and a toast is shown instead.
                        if (NotesLogic.getInstance().isSyncing(deleteData)) {
                            Toast.makeText(NotesListActivity.this, R.string.notes_pull, Toast.LENGTH_SHORT).show();
                            return true;
                        }

                        final List<NoteDetailsEntity> deleteItems = new ArrayList<>();
                        deleteItems.add(deleteData);

                        // The row leaves the adapter at once while deletion runs on the executor;
                        // the map entry is removed only by onDeleteNotes or a refresh.
                        adapter.remove(deleteItems);
                        TaskExecutor.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                NotesLogic.getInstance().deleteNotes(deleteItems);
                            }
                        });

                        return true;
                    }
                });
    }

    @Subscribe
    public void onDeleteNotes(final DeleteNotesOtto deleteNotesOtto) {
        // Removes the id from the map, so later snapshots leave it out, and from the adapter; a
        // null event is ignored.
        if (deleteNotesOtto != null) {
            synchronized (noteDetailsEntitys) {
                noteDetailsEntitys.remove(deleteNotesOtto.getId());
            }
            adapter.removeItemById(deleteNotesOtto.getId());
        }
    }

    void setAdapterEmptyView() {
        // The placeholder shows only when an adapter exists and is empty; before initParam creates
        // the adapter it stays hidden.
        if ((adapter != null) && adapter.isEmpty()) {
            listEmpty.setVisibility(View.VISIBLE);
        } else {
            listEmpty.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK for request code 12 also closes this list.
        if (requestCode == 12 && resultCode == Activity.RESULT_OK) {
            finish();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_notes_list;
    }
}
