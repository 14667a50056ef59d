/*
 * Lists the link messages of one chat and pages through them from a server endpoint. initParam
 * reads the chat id and type. initStartGetLinks then seeds lastBaseMsgId from the newest locally
 * stored message on a background task, and startGetLinks posts the paging request. processResponse
 * parses the reply and hands the items to LinksAdapter on the UI thread. lastBaseMsgId is the
 * cursor shared by these steps: each page resets it from the adapter, and the scroll listener
 * sends it with the next request. Three views take turns on screen: the list, an empty view, and a
 * gif view that shows errors and retries on tap.
 */
package com.baidu.hi.msgsearch;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.UiThread;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.baidu.hi.BaseActivity;
import com.baidu.hi.BaseBridgeActivity;
import com.baidu.hi.activities.Chat;
import com.baidu.hi.activities.ChatSearchActivity;
import com.baidu.hi.activities.FriendDataNotStranger;
import com.baidu.hi.activities.GroupInfo;
import com.baidu.hi.activities.SpecialFriendData;
import com.baidu.hi.activities.TopicData;
import com.baidu.hi.common.Constant;
import com.baidu.hi.common.chat.listitem.ShareLinkOpener;
import com.baidu.hi.db.GroupMessageDBUtil;
import com.baidu.hi.db.MessageDao;
import com.baidu.hi.db.TopicMessageDBUtil;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.entity.MessageChat;
import com.baidu.hi.entity.PictureWallEntity;
import com.baidu.hi.entity.ShareMessage;
import com.baidu.hi.logic.DialogManager;
import com.baidu.hi.logic.MessageManager;
import com.baidu.hi.http.HttpClientMgr;
import com.baidu.hi.http.MessageListener;
import com.baidu.hi.notes.logic.NotesLogic;
import com.baidu.hi.push.R;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.NetworkUtil2;
import com.baidu.hi.utils.StringUtil;
import com.baidu.hi.utils.TaskExecutor;
import com.baidu.hi.utils.ToastUtil;
import com.baidu.hi.widget.GifView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: MsgSearchLinksActivity
 * @Description: 消息搜索中的链接模块
 */
public class MsgSearchLinksActivity extends BaseActivity implements ItemClickListener<PictureWallEntity> {

    private static final String TAG = "MsgSearchLinksActivity";

    /**
     * Endpoint for every paging request made in startGetLinks, built on the Constant.XA base.
     */
    private static final String URL = Constant.XA + "/picture/get/pictureviewer";
    /**
     * Request code shared by openChatSearchResult and onActivityResult; the cleanup in
     * onActivityResult runs only for this value.
     */
    private static final int CHAT_SEARCH_REQUEST_CODE = 513;
    /**
     * Positions in the long-press dialog. They must stay in the same order as the entries of
     * R.array.link_long_click_list, because onItemLongClick switches on the clicked position.
     */
    private static final int FORWARD = 0;
    private static final int SHARE_NOTE = 1;
    private static final int LOCATION_CHAT_MESSAGE = 2;

    RecyclerView linkRecyclerview;
    LinksAdapter linksAdapter;
    RelativeLayout emptyListView;
    GifView gifview;

    long chatId;
    int chatType;
    Context context;
    /**
     * Returned by initHandler; the static handler holds this activity only through a weak
     * reference.
     */
    private final Handler mHandler = new LinksMessageHandler(this);
    private View roamMsgSearchLoadingView;

    /**
     * 分页请求使用的基准消息ID
     */
    long lastBaseMsgId;
    private ViewStub roamMsgSearchStub;
    private RecyclerView.OnScrollListener scrollListener;

    /**
     * 向下滑动监听
     */
    private RecyclerView.OnScrollListener getScrollToBottomListener() {

        // Built once and cached, so repeated calls return the same listener instance.
        if (scrollListener == null) {

            scrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {

                    // Loads the next page only when the list stops at its end.
                    // canScrollVertically(1) is false when nothing more can scroll down, and the
                    // idle check waits until the scroll has settled. The request continues from
                    // the current lastBaseMsgId with isPullLatest false.
                    if (!recyclerView.canScrollVertically(1)
                            && scrollState == RecyclerView.SCROLL_STATE_IDLE) {

                        LogUtil.d(TAG, "is in end");
                        startGetLinks(false, lastBaseMsgId);
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                }
            };
        }

        return scrollListener;
    }

    /**
     * 显示加载菊花
     */
    @SuppressLint("ClickableViewAccessibility")
    @UiThread
    private void showSearchLoading() {

        // The loading view comes from inflating the ViewStub; if that yields nothing, a progress
        // bar already in the layout is used instead.
        if (roamMsgSearchStub == null) {
            roamMsgSearchStub = (ViewStub) findViewById(R.id.chat_pre_search_stub);

            if (null != roamMsgSearchStub) {
                roamMsgSearchLoadingView = roamMsgSearchStub.inflate();
            }

            if (roamMsgSearchLoadingView == null) {
                roamMsgSearchLoadingView = findViewById(R.id.util_wait_progressbar);
            }

            if (roamMsgSearchLoadingView != null) {
                LogUtil.d(TAG, "showSearchLoading");
                roamMsgSearchLoadingView.setVisibility(View.VISIBLE);
            }

            if (roamMsgSearchLoadingView != null) {

                // Returns true for every event, so touches on the loading overlay never reach the
                // list beneath it while it is visible.
                roamMsgSearchLoadingView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        switch (event.getAction()) {

                            case MotionEvent.ACTION_DOWN:
                            case MotionEvent.ACTION_MOVE:
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                break;
                            default:
                                return true;
                        }

                        return true;
                    }
                });
            }
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.group_msg_search_links;
    }

    @UiThread
    void hideSearchLoading() {
        LogUtil.d(TAG, "hideSearchLoading");
        // The field is cleared after hiding, so a second call with nothing shown does nothing.
        if (roamMsgSearchLoadingView != null) {
            roamMsgSearchLoadingView.setVisibility(View.GONE);
            roamMsgSearchLoadingView = null;
        }
    }

    @Override
    protected Handler initHandler() {
        return mHandler;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void initListener(Context context) {

        // Attaches the paging listener; the first page is requested separately, from initParam.
        linkRecyclerview.addOnScrollListener(getScrollToBottomListener());

        gifview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    // Only the end of a touch triggers a retry. When offline, the retry waits 1000
                    // ms; initStartGetLinks then checks connectivity again and shows the error
                    // once more if still offline.
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:

                        if (!NetworkUtil2.isConnected()) {

                            gifview.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    initStartGetLinks();
                                }
                            }, 1000);

                        } else {
                            initStartGetLinks();
                        }

                        break;
                    default:
                        break;
                }
                // Consuming ACTION_DOWN as well keeps the rest of the gesture, including
                // ACTION_UP, coming to this view.
                return true;
            }
        });
    }

    @Override
    protected void initParam(Context context) {
        this.context = context;

        // Both extras default to 0 when absent. Chat type 0 matches no local lookup case in
        // initStartGetLinks, so the first request then goes out with a cursor of 0.
        chatId = getIntent().getLongExtra("chat_intent_chatId", 0);
        chatType = getIntent().getIntExtra("chat_intent_type", 0);

        initStartGetLinks();
    }

    /**
     * 获取一次从本地或网络获取链接
     */
    void initStartGetLinks() {

        // Offline: error type 1 is shown in the gif view and nothing is sent; a tap on the gif
        // view retries.
        if (!NetworkUtil2.isConnected()) {
            showErrorView(1);
            return;
        }

        showSearchLoading();

        // Local database reads run on TaskExecutor, off the UI thread, and startGetLinks is then
        // also called from that worker.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {

                List<MessageChat> messageChatList = null;

                // Only chat types 1, 2 and 6 read a newest local message. For every other type
                // lastBaseMsgId keeps its previous value, which is 0 on the first load.
                switch (chatType) {
                    case 1:
                        messageChatList = MessageDao.getInstance().getLatestAsList(chatId, chatType);
                        break;
                    case 2:
                        messageChatList = GroupMessageDBUtil.getInstance().findNewestMessage(chatId, chatType);
                        break;
                    case 3:
                        break;
                    case 4:
                        break;
                    case 5:
                        break;
                    case 6:
                        messageChatList = TopicMessageDBUtil.getInstance().getSystemMessages(chatId);
                        break;
                    default:
                        break;
                }

                if (messageChatList != null && !messageChatList.isEmpty()) {
                    // The first element's base message key becomes the cursor for the initial
                    // request. For example, a stored key of 5000 is sent as last_basemsgid 5000
                    // with direction "3".
                    lastBaseMsgId = messageChatList.get(0).getBaseMessageKey();
                }

                // true marks this as the initial pull, which decides how an empty reply is shown
                // in processResponse.
                startGetLinks(true, lastBaseMsgId);
            }
        });
    }

    @Override
    protected void initView(Context context) {
        linkRecyclerview = (RecyclerView) findViewById(R.id.links_list);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context,
                LinearLayoutManager.VERTICAL, false);
        linkRecyclerview.setLayoutManager(linearLayoutManager);
        // Change and move animations each run for 300 ms.
        linkRecyclerview.getItemAnimator().setChangeDuration(300);
        linkRecyclerview.getItemAnimator().setMoveDuration(300);

        emptyListView = (RelativeLayout) findViewById(R.id.rl_empty_msg);
        gifview = (GifView) findViewById(R.id.links_gif);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == CHAT_SEARCH_REQUEST_CODE) {

                // activities is the base class's shared list of open screens; every screen of the
                // listed types is closed before this one.
                for (BaseBridgeActivity activity : activities) {

                    if (activity instanceof TopicData
                            || activity instanceof GroupInfo
                            || activity instanceof FriendDataNotStranger
                            || activity instanceof SpecialFriendData
                            || activity instanceof ChatSearchActivity
                            || activity instanceof MsgSearchMembersActivity) {

                        activity.cleanFinish();
                    }
                }

                // This activity is taken out of the shared list, then finished through
                // orignalFinish with a slide animation in place of the default one.
                removeActivity(this);
                orignalFinish();
                overridePendingTransition(R.anim.act_finish_in_from_left,
                        R.anim.act_finish_out_to_right);

            }
        }
    }

    @Override
    public void onItemClick(PictureWallEntity pictureWallEntity) {

        // Entities without a share message are ignored on click. Otherwise the link's URL, title
        // and app id are opened through ShareLinkOpener with the fixed arguments 0L and 7.
        ShareMessage shareMessage = pictureWallEntity.getShareMessage();
        if (null != shareMessage) {
            ShareLinkOpener forwarder = new ShareLinkOpener();
            forwarder.handleEappUrl(context, 0L, 7,
                    shareMessage.getUrl(),
                    shareMessage.getTitle(),
                    shareMessage.getAppId());
        }
    }

    @Override
    public void onItemLongClick(final PictureWallEntity entity) {

        String[] operations = getResources().getStringArray(R.array.link_long_click_list);

        DialogManager.getInstance().showListDialog(context, getString(com.baidu.hi.email.R.string.group_msg_search_links), operations, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                switch (position) {
                    case FORWARD: {

                        // A one-message list is built from the entity. Link cards carry their
                        // share message with kind 13; plain links use kind 0 and only the
                        // formatted display text.
                        ChatMessage2 tempMessage = new ChatMessage2();

                        if (entity.isLinksCard()) {

                            tempMessage.setShareMessage(entity.getShareMessage());
                            tempMessage.setMessageKind(13);

                        } else {
                            tempMessage.setMessageKind(0);
                        }

                        tempMessage.setDisplayMsg(StringUtil.formatDisplayMsg(
                                entity.getTextUrlMsg(context).toString()));

                        List<ChatMessage2> chatMessage2List = new ArrayList<>();
                        chatMessage2List.add(tempMessage);

                        MessageManager.getInstance().forwardMessages(
                                MsgSearchLinksActivity.this, chatMessage2List, false, true, false);

                        break;
                    }
                    case SHARE_NOTE: {

                        ChatMessage2 tempMessage = new ChatMessage2();

                        if (entity.isLinksCard()) {
                            tempMessage.setShareMessage(entity.getShareMessage());
                            tempMessage.setMessageKind(13);
                        } else {
                            tempMessage.setMessageKind(0);
                        }

                        // Unlike forwarding, newlines are stripped from the display text. The
                        // message also gets the raw XML body, chat type, chat id, sender and
                        // upload time before collectChatMessages receives it.
                        tempMessage.setDisplayMsg(StringUtil.formatDisplayMsg(
                                entity.getTextUrlMsg(context).toString().replace("\n", "")));
                        tempMessage.setMsgBody(entity.getMsgXml());

                        tempMessage.setMsgType(chatType);
                        tempMessage.setChatId(chatId);
                        tempMessage.setOppositeUid(entity.getFromUser());

                        tempMessage.setServerTimeText(String.valueOf(entity.getUploadTime()));

                        List<ChatMessage2> chatMessage2List = new ArrayList<>();
                        chatMessage2List.add(tempMessage);

                        NotesLogic.getInstance().collectChatMessages(context, chatMessage2List);

                        break;
                    }
                    case LOCATION_CHAT_MESSAGE: {

                        // Without network this menu choice does nothing and shows no message.
                        if (!NetworkUtil2.isNetworkAvailable()) {
                            break;
                        }

                        // Only the first Chat screen found in the list is closed before the search
                        // result screen opens.
                        for (BaseBridgeActivity activity : activities) {
                            if (activity instanceof Chat) {
                                activity.cleanFinish();
                                break;
                            }
                        }

                        // Opened with CHAT_SEARCH_REQUEST_CODE, so a RESULT_OK from that screen
                        // runs the cleanup in onActivityResult.
                        MessageManager.getInstance().openChatSearchResult(context, CHAT_SEARCH_REQUEST_CODE, chatId, chatType,
                                entity.getsMsgId2(), entity.getsBaseMsgId(),
                                getString(com.baidu.hi.email.R.string.group_msg_search_links));

                        overridePendingTransition(R.anim.chat_search_fade_in, R.anim.chat_search_up_out);

                        break;
                    }

                    default:
                        break;
                }
            }
        });
    }

    /**
     * 解析json处理结果
     *
     * @param isPullLatest 是否下拉获取
     * @param response     回包
     */
    void processResponse(final boolean isPullLatest, String response) {

        // A code other than 200 shows error type 6 and leaves the list untouched.
        JSONObject responseObject = JSONObject.parseObject(response);

        if (responseObject.getIntValue("code") != 200) {
            showErrorView(6);
            return;
        }

        // The picture field holds the page as a JSON array of PictureWallEntity.
        final List<PictureWallEntity> pictures = JSONArray.parseArray(
                responseObject.getString("picture"), PictureWallEntity.class);

        // Both getters are called here only for the work they do, which happens on the calling
        // thread before the list reaches the UI thread; their return values are dropped.
        for (PictureWallEntity picture : pictures) {
            picture.getShareMessage();
            picture.getTextUrlMsg(context);
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                hideSearchLoading();

                // Empty page: on the initial pull the empty view replaces everything. When paging,
                // a toast is shown and the list stays as it is.
                if (pictures.isEmpty()) {

                    if (isPullLatest) {
                        showEmptyView();
                        return;
                    }

                    ToastUtil.showShortToast(com.baidu.hi.email.R.string.pull_latest);

                    return;
                }

                showRecyclerView();

                // The first non-empty page creates the adapter; later pages are appended to it.
                if (linksAdapter == null) {
                    linksAdapter = new LinksAdapter(context, pictures, MsgSearchLinksActivity.this);
                    linkRecyclerview.setAdapter(linksAdapter);
                } else {
                    linksAdapter.addItems(pictures);
                }

                // Moves the cursor to the adapter's last entry. For example, after a page ending
                // with base message id 4200, the next scroll-end request sends last_basemsgid 4200
                // with direction "2".
                lastBaseMsgId = linksAdapter.getLastBaseMsgId();
            }

        });
    }

    @UiThread
    void showEmptyView() {
        emptyListView.setVisibility(View.VISIBLE);
        gifview.setVisibility(View.GONE);
        linkRecyclerview.setVisibility(View.GONE);
    }

    /**
     * Callable from any thread, because the view switch is posted with runOnUiThread. errorCode
     * reaches the gif view as 1 when offline and as 6 when the server call fails or returns a code
     * other than 200.
     */
    void showErrorView(final int errorCode) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                hideSearchLoading();
                gifview.setErrorType(errorCode);
                gifview.setVisibility(View.VISIBLE);
                emptyListView.setVisibility(View.GONE);
                linkRecyclerview.setVisibility(View.GONE);
            }
        });
    }

    @UiThread
    void showRecyclerView() {
        emptyListView.setVisibility(View.GONE);
        gifview.setVisibility(View.GONE);
        linkRecyclerview.setVisibility(View.VISIBLE);
    }

    /**
     * 开始从服务器获取链接
     *
     * @param isPullLatest 是否是下拉刷新，用来判别 在没有Link时是显示"没有更多啦"还是劝其下拉
     * @param lastBaseMsgId 消息ID
     */
    void startGetLinks(final boolean isPullLatest, long lastBaseMsgId) {

        // The request body sets last_basemsgid to the cursor, pic_size to 15, file_type to "6",
        // and direction to "3" for the initial pull or "2" when scrolling. A JSONException is only
        // logged, and the request is still sent.
        JSONObject jsonObject = new JSONObject();

        try {

            jsonObject.put("last_basemsgid", lastBaseMsgId);
            jsonObject.put("to_chat_id", chatId);
            jsonObject.put("to_chat_type", chatType);
            jsonObject.put("pic_size", 15);
            jsonObject.put("file_type", "6");

            if (isPullLatest) {
                jsonObject.put("direction", "3");
            } else {
                jsonObject.put("direction", "2");
            }

        } catch (JSONException e) {
            LogUtil.e(TAG, "", e);
        }

        LogUtil.d(TAG, "params: " + jsonObject);

        // Each callback ends in a view change: fail shows error type 6, and receive parses the
        // body in processResponse, which moves to the UI thread itself.
        HttpClientMgr.getInstance().post(URL, jsonObject, null, new MessageListener() {
            @Override
            public void fail(int code, String url) {

                LogUtil.e(TAG, "code-->" + code + "  url-->" + url);
                showErrorView(6);
            }

            @Override
            public void receive(String res) {
                processResponse(isPullLatest, res);
            }
        });

    }

    /**
     * 刷新链接列表的handler
     */
    private static class LinksMessageHandler extends Handler {

        /**
         * A weak reference, so the static handler does not hold the activity itself.
         */
        private final WeakReference<MsgSearchLinksActivity> activityRef;

        LinksMessageHandler(MsgSearchLinksActivity baseActivity) {
            activityRef = new WeakReference<>(baseActivity);
        }

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                // Either message code redraws the current adapter rows without a new request;
                // nothing happens before the first page has created the adapter.
                case 4377:
                case 36886: {

                    if (activityRef.get().linksAdapter != null) {
                        activityRef.get().linksAdapter.notifyDataSetChanged();
                    }
                }
                default:
                    break;
            }
        }

    }

}
