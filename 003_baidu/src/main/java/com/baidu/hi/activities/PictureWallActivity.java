/*
 * Shows the images and videos of one chat as a grid that pages in from the server, and lets the
 * user select items to forward, save, collect or delete. initParam starts loading through
 * onRefresh; request posts the page query and parseRequest merges the reply into the adapter on
 * the UI thread. On the first non-empty page, parseRequest fires one more request to fill the
 * other side of the entry message. Bottom-bar taps go through onClick and showExpiredDialog to
 * each action. Saving BOS-hosted items waits for bus events that find the entity in videoDownList
 * and complete its callback; UiHandler drops recalled or deleted messages from the grid.
 */
package com.baidu.hi.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.baidu.hi.BaseActivity;
import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.adapter.PictureWallAdapter;
import com.baidu.hi.common.Constant;
import com.baidu.hi.entity.PictureWallEntity;
import com.baidu.hi.entity.MessageChat;
import com.baidu.hi.entity.VideoEntity;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.cache.ImageResult;
import com.baidu.hi.image.request.ImageRequest;
import com.baidu.hi.image.callback.ImageResponseListener;
import com.baidu.hi.file.fshare.FShareLogic;
import com.baidu.hi.file.config.FileStatus;
import com.baidu.hi.file.util.FileIoUtils;
import com.baidu.hi.file.fileshare.FShareFile;
import com.baidu.hi.file.otto.FileStatusUpdateEvent;
import com.baidu.hi.image.ImageLoader;
import com.baidu.hi.image.ImageManager;
import com.baidu.hi.http.HttpClientMgr;
import com.baidu.hi.http.HttpHeader;
import com.baidu.hi.http.MessageListener;
import com.baidu.hi.logic.ConversationLogic;
import com.baidu.hi.logic.ChatCacheLogic;
import com.baidu.hi.logic.MessageManager;
import com.baidu.hi.logic.DialogManager;
import com.baidu.hi.logic.DialogManager.DialogListener;
import com.baidu.hi.message.mergedmessage.MergedMessageLogic;
import com.baidu.hi.notes.logic.NotesLogic;
import com.baidu.hi.utils.BooleanCallback;
import com.baidu.hi.utils.BusinessReport;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.PathUtil;
import com.baidu.hi.utils.NetworkUtil;
import com.baidu.hi.utils.TaskExecutor;
import com.baidu.hi.utils.MiscUtils;
import com.baidu.hi.video.download.DownloadCluster;
import com.baidu.hi.video.otto.OnVideoEvent;
import com.baidu.hi.widget.EmptyView;
import com.baidu.hi.widget.NaviBar;
import com.baidu.hi.widget.XRecyclerView;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 消息图集显示界面
 */
public class PictureWallActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener {
    /**
     * Groups the entities of one message that carries several images, keyed by message key.
     * parseRequest fills it, and delete reads it so that removing one image also removes its
     * siblings.
     */
    final HashMap<String, List<PictureWallEntity>> oneMsgMultiImageMap = new HashMap<>();
    /**
     * Stays true until the first non-empty page reaches the UI thread. While it is true, request
     * uses currentEntityId as the base id, and a partial request asks for direction "3".
     */
    final AtomicBoolean isFirstLoad = new AtomicBoolean(true);
    public static final String CURRENT_PICTURE_ITEM = "CURRENT_PICTURE_ITEM";
    private static final String HOST = Constant.SERVER_URL;
    /**
     * Sent as pic_size, the number of items asked for per page.
     */
    private static final int PAGE_SIZE = 32;
    /**
     * Column count shared by the grid layout manager and the adapter's section indexer.
     */
    private static final int SPAN_COUNT = 4;
    private static final String TAG = "PictureWallActivity";
    /**
     * Returned from initHandler; it removes grid items when a recall or delete message for this
     * chat arrives.
     */
    private final UiHandler uiHandler = new UiHandler(this);
    /**
     * Entities whose save ends with a bus event instead of a direct image callback. download adds
     * to it, and onVideoEvent and onGetFileStatus remove matches while holding its lock.
     */
    private final List<PictureWallEntity> videoDownList = new ArrayList<>();
    PictureWallAdapter pictureWallAdapter;
    SwipeRefreshLayout swipeRefreshLayout;
    EmptyView emptyView;
    long chatId;
    int chatType;
    XRecyclerView recyclerView;
    ProgressDialog downloadDialog;
    /**
     * Pending delayed refresh scheduled when scrolling stops at the top; each new stop cancels the
     * previous one, so repeated stops give a single refresh.
     */
    Future scrollTime;
    private NaviBar naviBar;
    private LinearLayout toolLayout;
    /**
     * Number of bottom-bar actions taken in the current selection session. It is reset when
     * selection mode starts and counted in onClick; leaving selection with zero is reported as a
     * cancel.
     */
    private int optCount = 0;
    /**
     * 进入界面时定位的图片消息id
     */
    private long currentEntityId;
    /**
     * Last dialog opened by an action, dismissed before another is shown so two never stack.
     */
    private Dialog actionDialog;

    @NonNull
    private RecyclerView.OnScrollListener getScrollToBottomListener() {
        // onScrollStateChanged only receives the new state, so the visible positions are cached
        // from onScrolled and read when scrolling settles.
        return new RecyclerView.OnScrollListener() {
            private int firstVisible;
            private int lastVisibleItem;

            @Override
            public void onScrollStateChanged(final RecyclerView view, final int newState) {
                final GridLayoutManager layoutManager = (GridLayoutManager) view.getLayoutManager();
                final int visibleItemCount = layoutManager.getChildCount();
                final int totalItemCount = layoutManager.getItemCount();
                LogUtil.d(TAG, "onScrollStateChanged:" + newState +
                        ", firstVisibleItem=" + firstVisible +
                        ", lastVisibleItem=" + lastVisibleItem +
                        ", visibleItemCount=" + visibleItemCount +
                        ", totalItemCount=" + totalItemCount);
                // Acts only once scrolling is idle with items on screen. Last item visible loads
                // the next page through onLoadMore; first item visible schedules onRefresh with a
                // delay of 200. Example: 64 items, last visible 63 → onLoadMore.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && visibleItemCount > 0) {
                    if (lastVisibleItem == totalItemCount - 1) {
                        onLoadMore();
                    } else if (firstVisible == 0) {
                        // cancel(false) drops a refresh that has not started but lets one already
                        // running finish.
                        if (scrollTime != null) {
                            scrollTime.cancel(false);
                        }
                        scrollTime = TaskExecutor.getInstance().schedule(new Runnable() {
                            @Override
                            public void run() {
                                onRefresh();
                            }
                        }, 200);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                final GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.
                        getLayoutManager();
                firstVisible = gridLayoutManager.findFirstVisibleItemPosition();
                lastVisibleItem = gridLayoutManager.findLastVisibleItemPosition();
            }
        };
    }

    @UiThread
    private void networkConfirm(@NonNull final Runnable runnable) {
        if (NetworkUtil.isWifiConnected()) {
            runnable.run();
        } else {
            DialogManager.getInstance().showDialog(this, getString(R.string.fshare_title_toast),
                    getString(R.string.fshare_networktoast_content),
                    getString(R.string.fshare_button_cancel),
                    getString(R.string.fshare_button_continue), new DialogListener() {
                        @Override
                        public boolean rightLogic() {
                            runnable.run();
                            return true;
                        }
                    });
        }
    }

    /**
     * Sends the action code and item count together with optCount. In this class 0 marks a
     * cancelled selection, 2, 3 and 5 mark a chosen forward, download or collect, and 7 to 10 mark
     * a completed follow-up.
     */
    void actionReport(final int actionTo, final int countTo) {
        BusinessReport.reportPictureWallAction(chatType, actionTo, countTo, optCount);
    }

    /**
     * Answers false without a request when there is no network or nothing to delete. Otherwise it
     * posts one JSON object per entity (picture id plus this chat's id and type), and the callback
     * gets true only when the reply's code is 200. The caller moves adapter changes to the main
     * thread itself.
     */
    void batchDelete(@NonNull final List<PictureWallEntity> pictureWallEntities,
                     @NonNull final BooleanCallback<Boolean> callback) {
        if (!NetworkUtil.checkNetworkWithToast()) {
            callback.onResult(false);
            return;
        }
        if (pictureWallEntities.isEmpty()) {
            callback.onResult(false);
            return;
        }

        String fullUrl = HOST + "/picture/del/pictureviewer";
        final JSONArray array = new JSONArray();
        for (final PictureWallEntity pictureWallEntity : pictureWallEntities) {
            final JSONObject object = new JSONObject();
            object.put("pic_id", pictureWallEntity.getPicId());
            object.put("to_chat_id", chatId);
            object.put("to_chat_type", chatType);
            array.add(object);
        }

        LogUtil.d(TAG, "batchDelete args: " + array);
        HttpClientMgr.getInstance().post(fullUrl, array, null, new MessageListener() {
            @Override
            public void fail(final int statucCode, final String msg) {
                callback.onResult(false);
            }

            @Override
            public void receive(String text) {
                JSONObject responseObj = JSONObject.parseObject(text);
                if (responseObj.getIntValue("code") == 200) {
                    callback.onResult(true);
                } else {
                    callback.onResult(false);
                }
            }
        });
    }

    /**
     * Ignored while the adapter is empty. Entering selection mode resets optCount, shows the
     * bottom bar and relabels the button to cancel. Leaving without any action reports (0, 0) and
     * hides the bar.
     */
    void changeForwardMenu() {
        if (pictureWallAdapter == null || pictureWallAdapter.isEmpty()) {
            return;
        }
        if (pictureWallAdapter.toggleSelectionMode()) {
            optCount = 0;
            naviBar.setForwardTitle(getString(R.string.cancel));
            toolLayout.setVisibility(View.VISIBLE);
        } else {
            if (optCount == 0) {
                // canceled
                actionReport(0, 0);
            }
            naviBar.setForwardTitle(getString(R.string.choose));
            toolLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Saves one entity and reports through callback; the batch loop in onClick waits up to 10
     * seconds for each result. A null message ends at once with false. BOS items either start a
     * DownloadCluster (finished in onVideoEvent) or open the shared file (finished in
     * onGetFileStatus). Other images are fetched into the local image cache and then copied to the
     * picture save directory.
     */
    @WorkerThread
    void download(@NonNull final PictureWallEntity entity, @NonNull final BooleanCallback<Boolean> callback) {
        final MessageChat messageChat = entity.toMessageChat();
        if (messageChat == null) {
            callback.onResult(false);
            return;
        }
        if (entity.isFromBos()) {
            if (!entity.showByFile()) {
                // The callback is stored on the entity and the entity is queued before the
                // download starts, so the bus handler can find it and complete it.
                entity.downloadCallback = callback;
                videoDownList.add(entity);
                final ChatMessage2 chatInformation = entity.toChatInformation();
                TaskExecutor.getInstance().execute(new DownloadCluster(chatInformation, false));
            } else {
                final FShareFile fShareFile = entity.getBosFile();
                if (fShareFile != null) {
                    entity.downloadCallback = callback;
                    videoDownList.add(entity);
                    FShareLogic.getInstance().openFile(this, fShareFile, entity.toChatInformation());
                } else {
                    callback.onResult(false);
                }
            }
        } else {
            // Decided once and captured by the listener, so the file is looked up under the same
            // key the request used.
            final boolean useUrl = !TextUtils.isEmpty(messageChat.getPicUrl());
            final ImageResponseListener listener = new ImageResponseListener() {
                @Override
                public void onImageResponse(final ImageResult response) {
                    if (response.isSuccess()) {
                        String path;
                        if (useUrl) {
                            path = PathUtil.getImagePathByUrl(messageChat.getPicUrl());
                        } else {
                            path = PathUtil.getImagePath(messageChat.getLocalFileName());
                        }
                        // When the primary cache path is missing, the fallback path for the local
                        // file name is tried before giving up.
                        if (!new File(path).exists()) {
                            path = PathUtil.getImagePathFallback(messageChat.getLocalFileName());
                        }
                        LogUtil.d(TAG, "download success path=" + path);
                        if (new File(path).exists()) {
                            // The copy status is only logged; the result is true whenever the
                            // cached source file exists.
                            final FileStatus status = FileIoUtils.copyFileTo(path, Constant.PICTURE_SAVE_DIR, null);
                            LogUtil.d(TAG, "download copy: " + status);
                            callback.onResult(true);
                        } else {
                            callback.onResult(false);
                        }
                    }
                }
            };
            final ImageRequest request = new ImageRequest(messageChat.getLocalFileName(), true, 3, entity.getFromUser(),
                    entity.getsBaseMsgId(), entity.getsMsgId2(), 0, entity.getCutCount(), entity.getChatType());
            // Images with a URL load through ImageManager with the URL as referer and mode 8; the
            // rest go through ImageLoader.
            if (useUrl) {
                request.referer = messageChat.getPicUrl();
                request.mode = 8;
                ImageManager.getInstance().loadWithCallback(request, listener);
            } else {
                ImageLoader.getInstance().requestImage(request, listener);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_picture_wall;
    }

    @Override
    protected Handler initHandler() {
        return uiHandler;
    }

    @Override
    protected void initListener(Context ctx) {
        // The navigation bar's forward button toggles selection mode.
        naviBar.setForwardListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeForwardMenu();
            }
        });
        // Each bottom-bar child is tagged with its index, and onClick uses that tag as the action:
        // 0 forward, 1 download, 2 collect, 3 delete. Reordering the layout's children changes
        // which action a button runs.
        for (int i = 0; i < toolLayout.getChildCount(); i++) {
            toolLayout.getChildAt(i).setTag(i);
            toolLayout.getChildAt(i).setOnClickListener(this);
        }
    }

    @Override
    protected void initParam(Context ctx) {
        // Missing extras default to 0. A currentEntityId of 0 makes the first request use base id
        // 0.
        chatId = getIntent().getLongExtra("chat_id", 0L);
        chatType = getIntent().getIntExtra("chat_type", 0);
        currentEntityId = getIntent().getLongExtra(CURRENT_PICTURE_ITEM, 0);
        pictureWallAdapter = new PictureWallAdapter(SPAN_COUNT, chatId, chatType);
        // recyclerView must already be set by initView, since the indexer decoration and the
        // adapter are attached to it here.
        recyclerView.addItemDecoration(pictureWallAdapter.getIndexer());
        recyclerView.setAdapter(pictureWallAdapter);
        // Starts the first load: isFirstLoad is still true and partial is true, so the request
        // asks for direction "3" around currentEntityId.
        onRefresh();
    }

    @Override
    protected void initView(Context ctx) {
        // Registers with the bus so onGetFileStatus and onVideoEvent receive events; onDestroy
        // unregisters.
        HiApplication.getInstance().registerBus(this);
        naviBar = (NaviBar) findViewById(R.id.navibar_layout);
        recyclerView = (XRecyclerView) findViewById(R.id.rv_content);
        // A GridLayoutManager is required, because the scroll listener casts the layout manager to
        // that type.
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(this, SPAN_COUNT);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.disableItemAnimations();
        recyclerView.setHasFixedSize(true);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setDistanceToTriggerSync(35);
        recyclerView.addOnScrollListener(getScrollToBottomListener());
        toolLayout = (LinearLayout) findViewById(R.id.bottom_layout);
        emptyView = (EmptyView) findViewById(R.id.empty_view);
        recyclerView.setEmptyView(emptyView);
    }

    @Override
    public void onClick(final View view) {
        // Every action needs at least one checked item and a network connection; otherwise it
        // stops with a toast. Expired items are then split out into availablePictures for the
        // action to use.
        final List<PictureWallEntity> selectedPictures = pictureWallAdapter.getCheckedItems();
        if (selectedPictures.isEmpty()) {
            MiscUtils.showToast(R.string.picture_wall_select_after_operation);
            return;
        } else if (!NetworkUtil.checkNetworkWithToast()) {
            return;
        }
        // Closes a dialog left over from an earlier action before this one opens its own.
        if (actionDialog != null) {
            actionDialog.dismiss();
        }
        optCount++;
        final List<PictureWallEntity> availablePictures = new ArrayList<>();
        for (final PictureWallEntity pictureWallEntity : selectedPictures) {
            if (!pictureWallEntity.isExpired()) {
                availablePictures.add(pictureWallEntity);
            }
        }
        // Index set in initListener; it selects the branch below and is also passed on to
        // showExpiredDialog to pick its warning text.
        final int tag = (Integer) view.getTag();
        switch (tag) {
            case 0: // forward
                // Forward first filters expired items through showExpiredDialog, then offers
                // one-by-one or merged forwarding; checks are cleared before either starts.
                actionReport(2, selectedPictures.size());
                showExpiredDialog(selectedPictures, availablePictures,
                        new BooleanCallback<List<PictureWallEntity>>() {
                            @Override
                            public void onResult(final List<PictureWallEntity> result) {
                                final String[] items = getResources().getStringArray(R.array.forward_msg_selection);
                                DialogManager.getInstance().showDialog(PictureWallActivity.this,
                                        PictureWallActivity.this.getString(R.string.long_click_items_forward),
                                        items, new AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                                                // Built from the filtered result, so expired items
                                                // are never forwarded. An empty list skips the
                                                // launch but is still reported.
                                                final List<MessageChat> messageChats =
                                                        PictureWallEntity.makeList(result);
                                                pictureWallAdapter.clearChecked(true);
                                                switch (index) {
                                                    case 0: //逐条转发
                                                        if (!messageChats.isEmpty()) {
                                                            MessageManager.getInstance().launch(PictureWallActivity.this,
                                                                    messageChats, true, false, false);
                                                        }
                                                        actionReport(7, selectedPictures.size());
                                                        break;
                                                    case 1: //合并转发
                                                        if (!messageChats.isEmpty()) {
                                                            MergedMessageLogic.getInstance().selectForwardMessages(
                                                                    PictureWallActivity.this,
                                                                    MessageManager.getInstance().toChatMessages(messageChats, false, false), false,
                                                                    false);
                                                        }
                                                        actionReport(8, selectedPictures.size());
                                                        break;
                                                }
                                            }
                                        });
                            }
                        }, tag);
                break;
            case 1: // download
                // When every selected item is expired, the dialog is shown before any Wi-Fi prompt
                // and nothing is saved.
                actionReport(3, selectedPictures.size());
                if (availablePictures.isEmpty()) {
                    actionDialog = DialogManager.getInstance().showDialog(R.string.title_dialog_title,
                            R.string.picture_wall_all_expired,
                            R.string.ok, null);
                    return;
                }
                networkConfirm(new Runnable() {
                    @Override
                    public void run() {
                        showExpiredDialog(selectedPictures, availablePictures,
                                new BooleanCallback<List<PictureWallEntity>>() {
                                    @Override
                                    public void onResult(final List<PictureWallEntity> result) {
                                        pictureWallAdapter.clearChecked(true);
                                        // The progress dialog is created once and reused for later
                                        // batches.
                                        if (downloadDialog == null) {
                                            downloadDialog = new ProgressDialog(PictureWallActivity.this);
                                            downloadDialog.setCancelable(true);
                                            downloadDialog.setMessage(getString(R.string.downloading));
                                        }
                                        downloadDialog.show();
                                        // Saves run one at a time on a worker thread, because
                                        // download expects a worker thread and the latch below
                                        // blocks.
                                        TaskExecutor.getInstance().execute(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Atomic because download callbacks may arrive on
                                                // other threads.
                                                final AtomicInteger success = new AtomicInteger(0);
                                                for (final PictureWallEntity pictureWallEntity : result) {
                                                    // A fresh latch per item makes the loop wait for
                                                    // that item's result. The await result is ignored,
                                                    // so after 10 seconds without an answer the loop
                                                    // moves on to the next item. Example: 3 items, one
                                                    // times out and two succeed → logs "2/3".
                                                    final CountDownLatch latch = new CountDownLatch(1);
                                                    download(pictureWallEntity, new BooleanCallback<Boolean>() {
                                                        @Override
                                                        public void onResult(Boolean res) {
                                                            if (res) {
                                                                success.incrementAndGet();
                                                            }
                                                            LogUtil.d(TAG, "download result:" + res +
                                                                    ", file=" + pictureWallEntity.getFileName());
                                                            latch.countDown();
                                                        }
                                                    });
                                                    try {
                                                        latch.await(10, TimeUnit.SECONDS);
                                                    } catch (InterruptedException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                                LogUtil.w(TAG, "download success: " + success.get() + "/" + result.size());
                                                MiscUtils.showToast(R.string.download_completed);
                                                HiApplication.getInstance().runOnMainThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // The dialog is dismissed on the main thread, and
                                                        // skipped if the activity is already finishing.
                                                        if (isFinishing()) {
                                                            return;
                                                        }
                                                        downloadDialog.dismiss();
                                                    }
                                                });
                                            }
                                        });
                                    }
                                }, tag);
                    }
                });
                break;
            case 2: // collect
                // Collect passes tag 2, which also strips BOS-hosted items from availablePictures
                // before the expiry check.
                actionReport(5, selectedPictures.size());
                showExpiredDialog(selectedPictures, availablePictures,
                        new BooleanCallback<List<PictureWallEntity>>() {
                            @Override
                            public void onResult(final List<PictureWallEntity> result) {
                                actionReport(10, selectedPictures.size());
                                pictureWallAdapter.clearChecked(true);
                                final List<MessageChat> messageChatList =
                                        PictureWallEntity.makeList(result);
                                NotesLogic.getInstance().collectChatMessages(
                                        PictureWallActivity.this,
                                        MessageManager.getInstance().toChatMessages(messageChatList, false, false));
                            }
                        }, tag);
                break;
            case 3: // delete
                boolean includeRichText = false;
                boolean includeMultiPic = false;
                // The scan stops at the first multi-image message; rich text is only flagged until
                // then. The warning then picks multi-image over rich text over a plain
                // confirmation.
                for (final PictureWallEntity entity : selectedPictures) {
                    if (entity.includeMultiImage()) {
                        includeMultiPic = true;
                        break;
                    }
                    if (entity.isRichMsg()) {
                        includeRichText = true;
                    }
                }
                final boolean hasMulti = includeMultiPic;
                final int stringId;
                if (includeMultiPic) {
                    stringId = R.string.picture_wall_delete_multi_image;
                } else if (includeRichText) {
                    stringId = R.string.picture_wall_delete_rich_image;
                } else {
                    stringId = R.string.msg_delete_for_sure;
                }
                actionDialog = DialogManager.getInstance().showDialog(this, getString(R.string.title_dialog_title),
                        getString(stringId), getString(R.string.cancel),
                        getString(R.string.ok),
                        new DialogListener() {
                            @Override
                            public boolean rightLogic() {
                                // A copy, so that adding sibling images does not change
                                // selectedPictures. Each sibling from oneMsgMultiImageMap is added
                                // once, using equals. Example: selecting 1 image of a 3-image
                                // message deletes all 3.
                                final List<PictureWallEntity> newList = new ArrayList<>(selectedPictures);
                                if (hasMulti) {
                                    for (final PictureWallEntity entity : selectedPictures) {
                                        if (oneMsgMultiImageMap.containsKey(entity.getMsgKey())) {
                                            final List<PictureWallEntity> picList = oneMsgMultiImageMap.get(entity.getMsgKey());
                                            for (final PictureWallEntity entity2 : picList) {
                                                if (!newList.contains(entity2)) {
                                                    newList.add(entity2);
                                                }
                                            }
                                        }
                                    }
                                }
                                batchDelete(newList, new BooleanCallback<Boolean>() {
                                    @Override
                                    public void onResult(Boolean res) {
                                        // On success the grid drops the whole newList on the main
                                        // thread. Only the entities the user selected are turned
                                        // into messages for the local message delete, and the chat
                                        // cache for this chat is cleared.
                                        if (res) {
                                            actionReport(9, selectedPictures.size());
                                            HiApplication.getInstance().runOnMainThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    pictureWallAdapter.clearChecked(true);
                                                    pictureWallAdapter.removeItems(newList);
                                                }
                                            });
                                            ChatCacheLogic.getInstance().clearCache(chatId, chatType);
                                            List<MessageChat> messageChats = PictureWallEntity
                                                    .makeList(selectedPictures);
                                            ConversationLogic.getInstance().deleteMessages(messageChats);
                                            MiscUtils.showToast(R.string.file_delete_success);
                                        } else {
                                            MiscUtils.showToast(R.string.conv_delete_fail);
                                        }
                                    }
                                });
                                return true;
                            }
                        });
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in initView so the bus no longer calls this activity.
        HiApplication.getInstance().unregisterBus(this);
        super.onDestroy();
    }

    @Subscribe
    public void onGetFileStatus(final FileStatusUpdateEvent event) {
        // Finishes shared-file saves started by download. Only status 3 with a non-empty fid
        // counts; the first queued entity with that fid gets true and is dequeued. Any other
        // status leaves the entity queued, and the batch loop moves on after its timeout.
        if (null == event) {
            LogUtil.E(TAG, "onGetFileStatus|event=null");
            return;
        }
        String fid = event.fid;
        int satus = event.status;
        if (satus == 3 && !TextUtils.isEmpty(fid)) {
            synchronized (videoDownList) {
                for (final Iterator<PictureWallEntity> iterator = videoDownList.iterator();
                     iterator.hasNext(); ) {
                    final PictureWallEntity pictureWallEntity = iterator.next();
                    if (fid.equals(pictureWallEntity.getFid())) {
                        if (pictureWallEntity.downloadCallback != null) {
                            pictureWallEntity.downloadCallback.onResult(true);
                        }
                        iterator.remove();
                        break;
                    }
                }
            }
        }
    }

    @SuppressWarnings("UnusedDeclaration")
    @UiThread
    void onLoadMore() {
        LogUtil.d(TAG, "onLoadMore");
        // Paging is blocked in selection mode and the spinner is cleared. Otherwise it requests
        // the page after the last item (direction "1") and appends it.
        if (pictureWallAdapter.isSelectionMode()) {
            showRefreshing(false);
            return;
        }
        showRefreshing(true);
        request(false, true);
    }

    @Override
    @UiThread
    public void onRefresh() {
        LogUtil.d(TAG, "onRefresh");
        if (pictureWallAdapter.isSelectionMode()) {
            showRefreshing(false);
            return;
        }
        showRefreshing(true);
        request(true, true);
    }

    @Subscribe
    public void onVideoEvent(final OnVideoEvent event) {
        // Finishes video saves started through DownloadCluster. Only event code 0 with an existing
        // file counts. The first queued entity whose video fid appears in the path is dequeued
        // before the copy, so it cannot match twice; the file is copied under its file key to the
        // video save directory.
        if (event != null && !TextUtils.isEmpty(event.videoPath) &&
                event.eventCode == 0 &&
                new File(event.videoPath).exists()) {
            synchronized (videoDownList) {
                for (final Iterator<PictureWallEntity> iterator = videoDownList.iterator();
                     iterator.hasNext(); ) {
                    final PictureWallEntity pictureWallEntity = iterator.next();
                    final VideoEntity videoEntity = pictureWallEntity.getVideoEntity();
                    if (videoEntity != null && event.videoPath.contains(videoEntity.fid)) {
                        iterator.remove();
                        FileIoUtils.copyFileTo(event.videoPath, Constant.VIDEO_SAVE_DIR, videoEntity.getFileKey());
                        if (pictureWallEntity.downloadCallback != null) {
                            pictureWallEntity.downloadCallback.onResult(true);
                        }
                        break;
                    }
                }
            }
        }
    }

    @WorkerThread
    void parseRequest(String response, final boolean forward, final boolean userTriggering) {
        synchronized (this) {
            JSONObject jsonObject = JSONObject.parseObject(response);
            if (jsonObject.getIntValue("code") != 200) {
                setEmptyText(R.string.picture_wall_empty);
            } else {
                final List<PictureWallEntity> entities = JSONArray.parseArray(
                        jsonObject.getString("picture"), PictureWallEntity.class);
                if (entities.isEmpty()) {
                    if (pictureWallAdapter.isEmpty()) {
                        setEmptyText(R.string.picture_wall_empty);
                    } else if (userTriggering) {
                        MiscUtils.showToast(R.string.pull_latest);
                    }
                } else {
                    LogUtil.d(TAG, "requestWall size=" + entities.size() +
                            ", first=" + entities.get(0).getsBaseMsgId() +
                            ", last=" + entities.get(entities.size() - 1).getsBaseMsgId());
                    // Drops entities the adapter already holds, so overlapping pages add nothing
                    // twice. New entities are prepared, and multi-image ones are grouped by
                    // message key.
                    for (final Iterator<PictureWallEntity> iterator = entities.iterator(); iterator.hasNext(); ) {
                        final PictureWallEntity entity = iterator.next();
                        if (pictureWallAdapter.contains(entity)) {
                            iterator.remove();
                        } else {
                            entity.prepare();
                            if (entity.includeMultiImage()) {
                                final List<PictureWallEntity> list;
                                // A key seen before reuses its list, so siblings that arrive on
                                // separate pages still end up in one group.
                                if (oneMsgMultiImageMap.containsKey(entity.getMsgKey())) {
                                    list = oneMsgMultiImageMap.get(entity.getMsgKey());
                                } else {
                                    list = new ArrayList<>();
                                }
                                list.add(entity);
                                oneMsgMultiImageMap.put(entity.getMsgKey(), list);
                            }
                        }
                    }
                    // Sorting happens before the hand-off to the UI thread, so prepend and append
                    // always receive entities in the entity's natural order.
                    Collections.sort(entities);
                    // Adapter changes and scrolling must happen on the UI thread, so the sorted
                    // list is handed over here.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Emptiness is captured before inserting, so only the very first
                            // insert jumps to the last position.
                            final boolean isEmpty = pictureWallAdapter.isEmpty();
                            if (forward) {
                                pictureWallAdapter.prepend(entities);
                            } else {
                                pictureWallAdapter.append(entities);
                            }
                            if (isEmpty) {
                                //第一次插入时自动定位到最后
                                recyclerView.scrollToPosition(pictureWallAdapter.getItemCount() - 1);
                            }
                            // getAndSet makes this happen once. Because the flag is already false,
                            // the follow-up request uses the last item as its base with direction
                            // "1". userTriggering is false, so an empty reply shows no "latest"
                            // toast.
                            if (isFirstLoad.getAndSet(false)) {
                                //刚进入的时候需要向上和向下分别拉取一次
                                request(false, false);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Builds the page query. Base id: currentEntityId during the first load; otherwise the first
     * non-placeholder (partial) or the last item, or 0 when the grid is empty. Direction: "3" on
     * the first partial load, else "2" for partial and "1" otherwise. Example: after the first
     * load, onLoadMore with last base id 500 sends last_basemsgid 500 with direction "1".
     */
    void request(final boolean partial, final boolean userTriggering) {
        synchronized (this) {
            long baseMsgId = 0L;
            if (isFirstLoad.get()) {
                baseMsgId = currentEntityId;
            } else {
                if (pictureWallAdapter != null && !pictureWallAdapter.isEmpty()) {
                    final PictureWallEntity entity = partial ? pictureWallAdapter.getFirstNonPlaceholder() :
                            pictureWallAdapter.getLastItem();
                    if (entity != null) {
                        baseMsgId = entity.getsBaseMsgId();
                    }
                }
            }

            String fullUrl = HOST + "/picture/get/pictureviewer";
            final JSONObject object = new JSONObject();
            object.put("last_basemsgid", baseMsgId);
            object.put("to_chat_id", chatId);
            object.put("to_chat_type", chatType);
            object.put("file_type", "2,4");
            object.put("pic_size", PAGE_SIZE);
            if (isFirstLoad.get() && partial) {
                object.put("direction", "3");
            } else {
                object.put("direction", partial ? "2" : "1");
            }
            LogUtil.w(TAG, "requestWall=> forward:" + partial
                    + ", lastBaseMsgId=" + baseMsgId
                    + ", isFirstLoad:" + isFirstLoad.get()
                    + ", userTriggering:" + userTriggering
                    + ", args=" + object);
            // The spinner is cleared on failure and after every reply, including a JSON error. A
            // failure or parse error only sets the empty text.
            HttpClientMgr.getInstance().post(fullUrl, object, (HttpHeader[]) null, new MessageListener() {
                @Override
                public void fail(int code, String response) {
                    setEmptyText(R.string.picture_wall_empty);
                    showRefreshing(false);
                }

                @Override
                public void receive(String response) {
                    try {
                        parseRequest(response, partial, userTriggering);
                    } catch (JSONException e) {
                        LogUtil.e(TAG, "request parse json error", e);
                        setEmptyText(R.string.picture_wall_empty);
                    }
                    showRefreshing(false);
                }
            });
        }
    }

    void setEmptyText(@StringRes final int res) {
        // Posted to the view so it can be called from HTTP callback threads.
        emptyView.post(new Runnable() {
            @Override
            public void run() {
                emptyView.setText(res);
            }
        });
    }

    /**
     * 是否存在失效的图片。如果有，弹框提示
     */
    void showExpiredDialog(@NonNull final List<PictureWallEntity> pictureWallEntities,
                           @NonNull final List<PictureWallEntity> availablePictures,
                           @NonNull final BooleanCallback<List<PictureWallEntity>> callback,
                           final int tag) {
        // Dismisses any earlier dialog and picks the warning by tag. Tag 2 also removes BOS items
        // from the caller's availablePictures list in place. Nothing available → an "all expired"
        // dialog and no callback. Some dropped → confirm, and continue passes availablePictures.
        // None dropped → callback runs at once with the full list. Example: 5 selected, 2 expired
        // → on continue the callback gets 3.
        final int stringId;
        if (actionDialog != null) {
            actionDialog.dismiss();
        }
        switch (tag) {
            case 1:
                stringId = R.string.picture_wall_image_invalid_download;
                break;
            case 2: // 收藏不能收藏过期的图片，也不能收藏大文件
                for (final Iterator<PictureWallEntity> iterator = availablePictures.iterator();
                     iterator.hasNext(); ) {
                    final PictureWallEntity entity = iterator.next();
                    if (entity.isFromBos()) {
                        iterator.remove();
                    }
                }
                stringId = R.string.picture_wall_image_invalid_collect;
                break;
            case 0:
            default:
                stringId = R.string.picture_wall_image_invalid_forwarded;
                break;
        }
        if (availablePictures.isEmpty()) {
            actionDialog = DialogManager.getInstance().showDialog(R.string.title_dialog_title,
                    R.string.picture_wall_all_expired,
                    R.string.ok, null);
        } else if (availablePictures.size() != pictureWallEntities.size()) {
            actionDialog = DialogManager.getInstance().showDialog(R.string.title_dialog_title,
                    stringId,
                    R.string.cancel, R.string.long_click_items_go, new DialogListener() {
                        @Override
                        public boolean rightLogic() {
                            callback.onResult(availablePictures);
                            return super.rightLogic();
                        }
                    });
        } else {
            callback.onResult(pictureWallEntities);
        }
    }

    void showRefreshing(final boolean refresh) {
        // Posted to the UI thread so it can be called from network callbacks.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(refresh);
            }
        });
    }

    /**
     * Removes grid items when messages in this chat are recalled or deleted elsewhere; messages
     * for other chats are ignored.
     */
    private static class UiHandler extends Handler {
        private final PictureWallActivity activity;

        UiHandler(PictureWallActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Recall: a matching chat removes the entity by base id and second message id, and
                // toasts a count of 1 only if something was removed.
                case 589825: // recall
                    final Bundle data = msg.getData();
                    if (data != null) {
                        final long chatId = data.getLong("chat_id");
                        final int chatType = data.getInt("chat_type");
                        final int originMsgType = data.getInt("origin_msg_type");
                        final long msgId2 = data.getLong("msg_id_2");
                        final long baseMsgId = data.getLong("base_msg_id");
                        LogUtil.d(TAG, "recall msg:" + chatId + "," + chatType
                                + ", " + originMsgType + ", " + msgId2 + ", " + baseMsgId);
                        if (chatId == activity.chatId && chatType == activity.chatType && activity.pictureWallAdapter != null) {
                            if (activity.pictureWallAdapter.removeByMsgId(baseMsgId, msgId2)) {
                                MiscUtils.postToastLong(HiApplication.context
                                        .getString(R.string.picture_wall_msg_recall, 1));
                            }
                        }
                    }
                    return;
                // Delete: msg.obj holds a list of base message ids. Each is removed with a second
                // id of 0, and the toast shows how many were actually removed.
                case 65617: // delete
                    final Bundle data2 = msg.getData();
                    final long chatId2 = data2.getLong("chat_id");
                    final int chatType2 = data2.getInt("chat_type");
                    LogUtil.d(TAG, "delete msg:" + chatId2 + "," + chatType2);
                    if (chatId2 == activity.chatId && chatType2 == activity.chatType && activity.pictureWallAdapter != null) {
                        if (msg.obj instanceof List) {
                            int deleteCount = 0;
                            for (final long message : (List<Long>) msg.obj) {
                                if (activity.pictureWallAdapter.removeByMsgId(message, 0)) {
                                    deleteCount++;
                                }
                            }
                            if (deleteCount > 0) {
                                MiscUtils.postToastLong(HiApplication.context
                                        .getString(R.string.picture_wall_msg_recall, deleteCount));
                            }
                        }
                    }
                    return;
            }
        }
    }
}
