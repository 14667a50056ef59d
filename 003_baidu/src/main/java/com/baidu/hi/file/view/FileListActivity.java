/*
 * Shows the file list of one chat, picked by the target type and gid read from the launching
 * intent, and lets the user page through it, search it, and delete, forward or send files. Loading
 * is asynchronous: initParam and onRefresh ask FilePresenter for a page starting at curIndex, and
 * the reply comes back on the event bus as a FileListGetEvent that replaces the adapter's list and
 * moves curIndex forward. Delete, download-status and transfer events from the same bus update the
 * list and show or hide the transfer button. Search runs through a FileSearchPanel built on first
 * use, which pages remote results with its own page counter and gets them back on the UI thread.
 */
package com.baidu.hi.file.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.common.Constant;
import com.baidu.hi.eapp.event.GetEmployeeEvent;
import com.baidu.hi.file.fshare.FilePresenter;
import com.baidu.hi.file.data.bean.FileListItem;
import com.baidu.hi.file.otto.FileAddTransferingEvent;
import com.baidu.hi.file.otto.FileDeleteEvent;
import com.baidu.hi.file.otto.FileListGetEvent;
import com.baidu.hi.file.otto.FileStatusUpdateEvent;
import com.baidu.hi.file.otto.FileTransferingEvent;
import com.baidu.hi.file.widget.PullToRefreshBase;
import com.baidu.hi.file.widget.PullToRefreshBase.Mode;
import com.baidu.hi.file.widget.PullToRefreshBase.OnRefreshListener;
import com.baidu.hi.file.widget.PullToRefreshListView;
import com.baidu.hi.logic.DialogManager;
import com.baidu.hi.logic.SdUrlManager;
import com.baidu.hi.menu.LongClickMenuBuilder;
import com.baidu.hi.search.SearchListHolder;
import com.baidu.hi.search.FileSearchPanel;
import com.baidu.hi.search.logic.FileSearchManager;
import com.baidu.hi.search.logic.SearchCallback;
import com.baidu.hi.search.entity.json.FileSearchItemsJsonEntity;
import com.baidu.hi.utils.BusinessReport;
import com.baidu.hi.utils.DateUtil;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.MonitorConstant;
import com.baidu.hi.utils.NetworkUtil;
import com.baidu.hi.utils.StringUtil2;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

/**
 * files界面
 */
public class FileListActivity extends BaseActivity implements OnClickListener, OnRefreshListener {
    /**
     * Given to the base activity through initHandler.
     */
    final Handler handler = new FileListHandler(this);
    /**
     * Filled only in onCreate, so they keep the day on which the activity was created.
     */
    String today;
    String yesterday;
    String dayBeforeYesterday;
    /**
     * Set when a query is submitted and cleared on the first result click, so at most one
     * result-click report is sent per query.
     */
    boolean isClickSearchResult = false;
    private static final String TAG = "FileListActivity";
    /**
     * Used as the page size for both the file list fetch and the remote search.
     */
    private static final int FILE_LIST_PAGE_SIZE = 15;
    private TextView searchTv;
    private PullToRefreshListView fileListView;
    private FileListAdapter fileListAdapter;
    private ImageButton backBtn;
    private GifImageView transferingBtn;
    private ImageButton openFileChooserBtn;
    private ProgressBar progressBar;
    private List<FileListItem> fileList;
    /**
     * Start offset of the next list request, also used to drop replies to other requests. For
     * target type 1 it grows by one per page; for other types it grows by the number of items
     * received.
     */
    private int curIndex = 0;
    FileSearchPanel searchListView;
    private RelativeLayout searchLayout;
    private TextView titleTxt;
    /**
     * Both come from the intent and default to -1; initParam and onRefresh fetch nothing unless
     * both are positive.
     */
    int targetType;
    long gid;
    /**
     * One-based search page; a new query or a refresh resets it to 1, and load more increments it.
     */
    int page = 1;
    /**
     * Last submitted query, reused by refresh and load more.
     */
    String queryWord;

    /**
     * Maps the list's target type to the value the search request takes: 2 gives 3, 6 gives 4, and
     * anything else, including 1 or the default -1, gives 2.
     */
    private int changeTargetType(int targetType) {
        int searchTargetType;
        switch (targetType) {
            case 2:
                searchTargetType = 3;
                break;
            case 6:
                searchTargetType = 4;
                break;
            default:
                searchTargetType = 2;
                break;
        }
        return searchTargetType;
    }

    /**
     * Reports that search was opened, then builds the search panel once, aligned to the top of the
     * search box, and reuses it on later taps. The hint texts are set again on every call.
     */
    private void startSearch() {
        BusinessReport.reportFileSearch(targetType, 0, -1);
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.main_frame);
        RelativeLayout rootLayout = (RelativeLayout) findViewById(R.id.root);
        float align = searchLayout.getTop();

        if (searchListView == null) {
            searchListView = new FileSearchPanel(this, frameLayout, rootLayout, align, new SearchListHolder.SearchListCallback() {

                @Override
                public void onQuery(final String query) {
                    // The page is reset before doSearchFiles reads it, so a new query always
                    // starts at page 1.
                    page = 1;
                    doSearchFiles(query);
                    queryWord = query;
                    isClickSearchResult = true;
                }

                @Override
                public void onRefresh() {
                    page = 1;
                    doSearchFiles(queryWord);

                }

                @Override
                public void onLoadMore() {
                    // Repeats the last query one page further; after page 1 this asks for page 2
                    // with 15 items.
                    page++;
                    doSearchFiles(queryWord);
                }
            }, true, new FileSearchCallback() {
                @Override
                public void onBackDelete(final FileListItem item, final int position) {
                    confirmDelete(item);
                }

                @Override
                public void onSingleClick() {
                    // Only the first click after a query is reported.
                    if (isClickSearchResult) {
                        BusinessReport.reportFileSearch(targetType, MonitorConstant.FILE_CLICK_SEARCH_RESULT, -1);
                        isClickSearchResult = false;
                    }
                }
            });
        }
        searchListView.setHintTexts(getString(R.string.file_search_hint), getString(R.string.file_search_no_result));
        searchListView.showSearch(true);
    }

    /**
     * 删除确认框
     */
    void confirmDelete (final FileListItem item) {
        // Only the right button acts; the delete runs asynchronously, and its result comes back
        // later as a FileDeleteEvent handled in onGetFileDelete.
        DialogManager.getInstance().showConfirmDialog(null,
                HiApplication.context.getString(R.string.delete_content),
                HiApplication.context.getString(R.string.fshare_button_cancel),
                HiApplication.context.getString(R.string.delete_confirm),
                new DialogManager.OnConfirmListenerEmpty() {
                    @Override
                    public void onLeftBtnClick() { }

                    @Override
                    public void onRightBtnClick() {
                        // The delete request is chosen by the target type inside FilePresenter.
                        FilePresenter.getInstance().deleteFileAsync(gid, targetType, item);
                    }
                });
    }

    void doSearchFiles(String words) {
        // The search report is sent only for page 1 of a non-empty query, so loading more pages
        // does not count as a new search.
        if (page == 1 && StringUtil2.isNotNull(words)) {
            BusinessReport.reportFileSearch(targetType, 1, -1);
        }
        // An empty query or no network ends the search at once with code 0, which hands the panel
        // a null result.
        if (StringUtil2.isNull(words) || !NetworkUtil.checkNetworkWithToast()) {
            finishSearchFiles(words, 0, 0, null);
        } else {
            int searchTargetType = changeTargetType(targetType);
            // Success is passed on with code 1 and failure with code -1; finishSearchFiles turns
            // these into a panel update.
            FileSearchManager.getInstance().searchFiles(words, page, FILE_LIST_PAGE_SIZE, searchTargetType, gid, new SearchCallback<FileSearchItemsJsonEntity>() {
                @Override
                public void onSearchSucceeded(final String words, final List<FileSearchItemsJsonEntity> result, final int page, final int total) {
                    finishSearchFiles(words, page, 1, result);
                }

                @Override
                public void onSearchFailed(final String words, final int code, final int msgId, final int page, final int total) {
                    finishSearchFiles(words, page, -1, null);
                }
            });
        }
    }

    /**
     * Only a positive code passes the result list through; 0 (empty query or offline) and -1
     * (failure) both give the panel null. The update is posted with runOnUiThread, so the panel is
     * touched on the UI thread whichever thread the search callback uses.
     */
    void finishSearchFiles(final String words, final int page, final int code, final List<FileSearchItemsJsonEntity> result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (code > 0) {
                    searchListView.setSearchResult(words, page, result);
                } else {
                    searchListView.setSearchResult(words, page, null);
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_file_list;
    }

    /**
     * 处理n个消息事件
     */
    void handleMessage(Message msg) {
        // Only message 4164 is handled; it redraws the list without changing its data.
        switch (msg.what) {
            case 4164:
                fileListAdapter.notifyDataSetChanged();
                break;

            default:
                break;
        }
    }

    @Override
    protected Handler initHandler() {
        return handler;
    }

    @Override
    protected void initListener(Context context) {
        // Needs the views found in initView to be set first, or these calls throw
        // NullPointerException.
        searchTv.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        transferingBtn.setOnClickListener(this);
        openFileChooserBtn.setOnClickListener(this);
        fileListView.setOnRefreshListener(this);
    }

    @Override
    protected void initParam(Context context) {
        // Registered before the fetch below, so the events it triggers have a subscriber;
        // onDestroy unregisters.
        HiApplication.getInstance().registerBus(this);
        fileList = new ArrayList<>();
        fileListAdapter = new FileListAdapter(this, this, fileList);
        fileListView.getRefreshableView().setAdapter(fileListAdapter);
        // BOTH allows a pull from the start, which reloads from offset 0, and a pull from the end,
        // which loads the next page; onRefresh tells them apart.
        fileListView.setMode(Mode.BOTH);

        targetType = getIntent().getIntExtra("target_type", -1);
        gid = getIntent().getLongExtra("gid", -1);
        // Only types 2, 6 and 1 set a title; any other value keeps the layout's title text.
        if (targetType == 2) {
            titleTxt.setText(R.string.group_file_title);
        } else if (targetType == 6) {
            titleTxt.setText(R.string.topic_file_title);
        } else if (targetType == 1) {
            titleTxt.setText(R.string.file);
        }

        if (targetType > 0 && gid > 0) {
            // Requests the first page, as curIndex is still 0 here, and also asks for the transfer
            // sign, which comes back as a FileTransferingEvent.
            FilePresenter.getInstance().fetchFileListAsync(targetType, gid, FILE_LIST_PAGE_SIZE, curIndex, fileListAdapter.fileList);
            FilePresenter.getInstance().fetchTransferingSign(gid);
        }
    }

    @Override
    protected void initView(Context context) {
        searchLayout = (RelativeLayout) findViewById(R.id.search_box);
        // The editable field is hidden and a tappable text shown instead; tapping it opens the
        // search panel.
        findViewById(R.id.search_edit).setVisibility(View.GONE);
        searchTv = (TextView) findViewById(R.id.search_tv);
        searchTv.setVisibility(View.VISIBLE);
        searchTv.setText(R.string.file_search_hint);
        fileListView = (PullToRefreshListView) findViewById(R.id.file_list);
        backBtn = (ImageButton) findViewById(R.id.back_btn);
        transferingBtn = (GifImageView) findViewById(R.id.transfering_btn);
        openFileChooserBtn = (ImageButton) findViewById(R.id.open_file_chooser_btn);
        progressBar = (ProgressBar) findViewById(R.id.loading_pbr);
        RelativeLayout emptyView = (RelativeLayout) findViewById(R.id.empty_list_view);
        // Shown by the list view whenever the adapter is empty.
        fileListView.getRefreshableView().setEmptyView(emptyView);
        titleTxt = (TextView) findViewById(R.id.title_txt);
    }

    /**
     * 控制类操作
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.search_tv:
                startSearch();
                break;
            case R.id.back_btn:
                finish();
                break;

            case R.id.transfering_btn :
                // Both screens get the same gid and target type, but under different extra keys.
                intent = new Intent(this, TransferingFileListActivity.class);
                intent.putExtra("target_type", targetType);
                intent.putExtra("gid", gid);
                startActivity(intent);
                break;

            case R.id.open_file_chooser_btn :
                intent = new Intent(this, FileSendChooser.class);
                intent.putExtra("com.baidu.hi.file.view.FileFolder.chatImid", gid);
                intent.putExtra("com.baidu.hi.file.view.FileFolder.chatType", targetType);
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate( final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Computed once per activity instance.
        today = DateUtil.getToday();
        yesterday = DateUtil.getYesterday();
        dayBeforeYesterday = DateUtil.getDayBeforeYesterday();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        HiApplication.getInstance().unregisterBus(this);
    }

    @Subscribe
    public void onGetFileDelete(FileDeleteEvent fileDeleteEvent) {
        // A nonzero code means the delete failed, and the list is left unchanged. On success the
        // transfer sign is fetched again and the first item with the same fid is removed; the loop
        // breaks right after the removal, so the for-each iterator is never advanced over the
        // changed list.
        if (fileDeleteEvent == null) {
            LogUtil.E(TAG, "onGetFileDelete|event=null");
            return;
        }
        if (fileDeleteEvent.code != 0) {
            Toast.makeText(this, R.string.file_delete_fail, Toast.LENGTH_LONG).show();
            return;
        }
        FilePresenter.getInstance().fetchTransferingSign(gid);
        for (FileListItem item : fileListAdapter.fileList) {
            if (item.getFid().equals(fileDeleteEvent.fid)) {
                fileListAdapter.fileList.remove(item);
                fileListAdapter.notifyDataSetChanged();
                Toast.makeText(this, R.string.file_delete_success, Toast.LENGTH_LONG).show();
                break;
            }
        }
    }

    @Subscribe
    public void onGetFileList(FileListGetEvent fileListGetEvent) {
        // Drops replies for another chat, another target type or another start offset. For
        // example, a reply with start 0 that arrives after curIndex has moved to 15 is ignored, so
        // a late reply cannot overwrite a newer page.
        if (fileListGetEvent.imid != gid || fileListGetEvent.targetType != targetType|| fileListGetEvent.start != curIndex) {
            return;
        }
        // curSize above 0 means items were returned, 0 means no more items, and a negative value
        // means a network error.
        if (fileListGetEvent.curSize > 0) {
            if (fileList.size() == 0 && fileListGetEvent.fileList.size() == 0) {
                fileListView.setVisibility(View.GONE);
            } else {
                // The adapter's list is replaced by the event's list rather than appended to. For
                // target type 2, starting at curIndex 0 with 15 items gives curIndex 15, so the
                // next pull from the end asks from offset 15.
                fileListAdapter.fileList = fileListGetEvent.fileList;
                fileListAdapter.notifyDataSetChanged();

                if (targetType == 1) {
                    curIndex++;
                } else {
                    curIndex = curIndex + fileListGetEvent.fileList.size();
                }
            }
        } else if (fileListGetEvent.curSize == 0) {
            // When nothing is shown at all, the search box is hidden as there is nothing to
            // search.
            if (fileListAdapter == null || fileListAdapter.getCount() == 0) {
                searchLayout.setVisibility(View.GONE);
            }
            Toast.makeText(this, R.string.file_get_list_no_more, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, R.string.file_list_network_error, Toast.LENGTH_LONG).show();
        }
        // Reached in all three cases once the filter has passed, so the spinner and the pull
        // indicator always stop.
        progressBar.setVisibility(View.GONE);
        fileListView.onRefreshComplete();
    }

    @Subscribe
    public void onGetFileStatus(final FileStatusUpdateEvent fileStatusUpdateEvent) {
        if (fileStatusUpdateEvent == null) {
            LogUtil.E(TAG, "onGetFileStatus|event=null");
            return;
        }
        FilePresenter.getInstance().fetchTransferingSign(gid);
        // Only status 3 with a non-empty fid marks the matching item as downloaded, and it tells
        // the search panel as well if it has been created.
        if (fileStatusUpdateEvent.status == 3 && !TextUtils.isEmpty(fileStatusUpdateEvent.fid)) {
            for (FileListItem item : fileListAdapter.fileList) {
                if (item.getFid().equals(fileStatusUpdateEvent.fid)) {
                    item.setAlreadyDownload(true);
                    fileListAdapter.notifyDataSetChanged();
                    break;
                }
            }
            if (searchListView != null) {
                searchListView.onFileDownloaded(fileStatusUpdateEvent.fid);
            }
        }
    }

    @Subscribe
    public void onGetTransferingFileAdd(FileAddTransferingEvent event) {
        if (event == null) {
            LogUtil.E(TAG, "onGetTransferingFileList|event=null");
            return;
        }
        // A newly added transfer only triggers a new transfer-sign fetch, whose reply arrives in
        // onGetTransferingFileList.
        FilePresenter.getInstance().fetchTransferingSign(gid);
    }

    @Subscribe
    public void onGetTransferingFileList(final FileTransferingEvent event) {
        // Events for other chats are ignored; the transfer button is shown while the returned list
        // is non-empty and hidden otherwise.
        if (event == null || event.gid != gid) {
            LogUtil.E(TAG, "onGetTransferingFileList|event=null");
            return;
        }
        if (event.fileList != null && event.fileList.size() != 0) {
            transferingBtn.setVisibility(View.VISIBLE);
        } else {
            transferingBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the long-press menu item by item: delete only if the item allows it, forward always,
     * and forward to cloud only with agent permission for the current sdurl and a non-null fid.
     */
    void onLongClickListener(final int position, final Context context, final FileListItem item) {
        LongClickMenuBuilder longClickMenuBuilder = new LongClickMenuBuilder(context);
        if (item.isCanDelete()) {
            longClickMenuBuilder.addDelete();
        }
        longClickMenuBuilder.addForwardRecord();
        if (SdUrlManager.getInstance().checkAgentPermission(SdUrlManager.getInstance().getSdurl()) && item.getFid() != null) {
            longClickMenuBuilder.addForwardToCloud();
        }
        String[] items = longClickMenuBuilder.getTitles();
        // The types are built in the same order as the titles, so the clicked id indexes both
        // arrays.
        final Integer[] actions = longClickMenuBuilder.getTypes();
        DialogManager.getInstance().showLongClickMenu(position, context, item.getFn(), items, new LongMenuClickNewCallback() {
            @Override
            public void onClick(int id, String name, boolean isChecked) {
                if (actions[id] == LongClickMenuBuilder.MENU_DELETE) {
                    confirmDelete(item);
                } else if (actions[id] == LongClickMenuBuilder.MENU_FORWARD_RECORD) {
                    ForwardController.getInstance().forwardFile(context, 3, item.getFid());
                } else if (actions[id] == LongClickMenuBuilder.MENU_FORWARD_CLOUD) {
                    // The cloud upload screen receives the fid wrapped in ForwardData, together
                    // with a request to check the sdurl.
                    ForwardData forwardData = new ForwardData(item.getFid());
                    Intent intent = new Intent();
                    intent.setClass(context,
                            UploadChooserActivity.class);
                    intent.putExtra(Constant.CLOUDE_INTENT_KEY, Constant.CLOUDE_FILE_UPLOAD_MODE);
                    intent.putExtra(Constant.CLOUDE_INTENT_DATA, forwardData);
                    intent.putExtra(UploadChooserActivity.SHOULD_CHECK_SDURL, true);
                    intent.putExtra(UploadChooserActivity.FORWARD_DATA_TYPE, 3);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        // A pull from the start resets curIndex to 0 and reloads; a pull from the end keeps
        // curIndex and fetches the next page.
        if (targetType > 0 && gid > 0) {
            if (refreshView.getCurrentMode() == Mode.PULL_FROM_START) {
                curIndex = 0;
            }
            FilePresenter.getInstance().fetchFileListAsync(targetType, gid, FILE_LIST_PAGE_SIZE, curIndex, fileListAdapter.fileList);
        }

    }

    /**
     * 响应某个用户的信息发生变更的事件(EmployeeChanged).
     *
     * @param getEmployeeEvent 存储对应某用户信息的事件
     */
    @Subscribe
    public void updateEmployee(final GetEmployeeEvent getEmployeeEvent) {
        // The event's content is not read; the whole list is simply redrawn.
        fileListAdapter.notifyDataSetChanged();
    }

}
