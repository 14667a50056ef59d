package com.baidu.hi.activities;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.adapter.ApprovalAdapter;
import com.baidu.hi.adapter.ChatListAdapter;
import com.baidu.hi.approval.ApprovalManager;
import com.baidu.hi.player.AudioPlayer;
import com.baidu.hi.bean.event.GetFriendeeRelation;
import com.baidu.hi.bean.response.ApprovalResponse.ApprovalInfo;
import com.baidu.hi.common.AccountUtil;
import com.baidu.hi.common.PreferenceUtil;
import com.baidu.hi.common.chat.listitem.ChatItemCallbacks;
import com.baidu.hi.common.chat.operation.ChatBack;
import com.baidu.hi.common.chat.target.ChatPanelCallback;
import com.baidu.hi.common.chat.viewstub.ChatSearchStub;
import com.baidu.hi.common.chat.viewstub.CommonLoadingStub;
import com.baidu.hi.common.chat.viewstub.CommonLoadingStubImpl;
import com.baidu.hi.common.chat.viewstub.LoadingStub;
import com.baidu.hi.common.chat.viewstub.LoadingStubImpl;
import com.baidu.hi.common.chat.viewstub.LocationTipController;
import com.baidu.hi.common.chat.viewstub.LocationTipView;
import com.baidu.hi.common.chat.viewstub.TipActionListener;
import com.baidu.hi.common.chat.viewstub.SensorTipStub;
import com.baidu.hi.common.chat.viewstub.SensorTipStubImpl;
import com.baidu.hi.common.chat.viewstub.StrangeFriendTipCallback;
import com.baidu.hi.common.chat.viewstub.UnreadTipController;
import com.baidu.hi.common.chat.viewstub.UnreadTipView;
import com.baidu.hi.common.chatdata.ChatDataCallback;
import com.baidu.hi.common.chatdata.ChatLogic;
import com.baidu.hi.common.chatdata.ChatLogicImpl;
import com.baidu.hi.common.chatdata.MsgLoader;
import com.baidu.hi.common.chatdata.MsgLoaderImpl;
import com.baidu.hi.dataload.DataLoader;
import com.baidu.hi.eapp.event.GetPublicAccountsEvent;
import com.baidu.hi.eapp.logic.EappContactLogic;
import com.baidu.hi.eapp.logic.EappManager;
import com.baidu.hi.eapp.logic.EappManager2;
import com.baidu.hi.eapp.logic.EappSessionManager;
import com.baidu.hi.email.EmailManager;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.entity.Friend;
import com.baidu.hi.entity.Group;
import com.baidu.hi.entity.LuckyMoneyEntity;
import com.baidu.hi.entity.PublicAccount;
import com.baidu.hi.entity.Topic;
import com.baidu.hi.file.fshare.FShareLogic;
import com.baidu.hi.group.app.GroupAppManager;
import com.baidu.hi.kpswitch.util.KeyboardUtil;
import com.baidu.hi.logic.AssistantLogic;
import com.baidu.hi.logic.MessageManager;
import com.baidu.hi.logic.UnreadMsg;
import com.baidu.hi.logic.ChatReadReporter;
import com.baidu.hi.logic.ChatCacheLogic;
import com.baidu.hi.logic.ConversationLogic;
import com.baidu.hi.logic.EasterEggLogic;
import com.baidu.hi.logic.EasterEggLogic.EggMatchType;
import com.baidu.hi.logic.FriendManager;
import com.baidu.hi.logic.GroupManager;
import com.baidu.hi.logic.ListPopupManager;
import com.baidu.hi.logic.PublicAccountLogic;
import com.baidu.hi.logic.TopicManager;
import com.baidu.hi.luckymoney.LuckyMoneyActivity;
import com.baidu.hi.luckymoney.channel.LM_CHANNEL_CODE;
import com.baidu.hi.luckymoney.channel.LuckyMoneyChannelMessage;
import com.baidu.hi.luckymoney.channel.model.LM_PACKET_TYPE;
import com.baidu.hi.luckymoney.channel.model.LuckyMoneyChannelModel;
import com.baidu.hi.luckymoney.logic.LuckyMoneyAuthManager;
import com.baidu.hi.luckymoney.logic.LuckyMoneyDetailsEvent;
import com.baidu.hi.luckymoney.logic.LuckyMoneyTryOpenEvent;
import com.baidu.hi.receipt.MsgLocationInfo;
import com.baidu.hi.receipt.ReceiptDetailActivity;
import com.baidu.hi.receipt.ReceiptLogger;
import com.baidu.hi.receipt.ReceiptMsgDetailGettedEvent;
import com.baidu.hi.ui.BaseFragment;
import com.baidu.hi.ui.WatermarkDrawable;
import com.baidu.hi.utils.FontSizeManager;
import com.baidu.hi.utils.DataLoadCallback;
import com.baidu.hi.utils.ImageLoader2;
import com.baidu.hi.utils.IntentUtil;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.MiscUtils;
import com.baidu.hi.utils.NetworkUtil;
import com.baidu.hi.utils.StringUtil2;
import com.baidu.hi.utils.TaskExecutor;
import com.baidu.hi.utils.UIEvent;
import com.baidu.hi.video.otto.OnVideoEvent;
import com.baidu.hi.video.download.TransactionCluster;
import com.baidu.hi.video.download.TransactionManager;
import com.baidu.hi.voice.presenter.CallEventListeners;
import com.baidu.hi.voice.presenter.VoiceManager;
import com.baidu.hi.voice.entities.VoiceCall;
import com.baidu.hi.voice.entities.VoiceCall.CallState;
import com.baidu.hi.voice.entities.Participant;
import com.baidu.hi.voice.utils.CallTimer;
import com.baidu.hi.widget.ChatListView;
import com.baidu.hi.widget.EasterEggView;
import com.baidu.hi.widget.PullRefreshListView;
import com.baidu.hi.widget.progress.CustomProgressBar;
import com.baidu.speech.mediasdk.VoiceModule;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Chat screen for one conversation, keyed by chatId and chatType. It routes broadcast UI messages,
 * bus events and voice-call callbacks into the list view and the status widgets. Every handler
 * here is bound to the main looper, so view work in handleMessage runs on the UI thread.
 */
public class ChatFragment extends BaseFragment
        implements
            ChatDataCallback,
            ChatBack,
            ChatItemCallbacks,
            StrangeFriendTipCallback,
            EasterEggLogic.EggUi,
            DataLoadCallback,
            CallEventListeners.MemberJoinListener,
            CallEventListeners.MemberLeaveListener,
            CallEventListeners.StateChangeListener,
            CallEventListeners.TimerListener,
            ChatListView.ChatListListener,
            PullRefreshListView.RefreshListener {

    /**
     * Runs the easter-egg animation posts. clearEasterEggs(true) calls
     * removeCallbacksAndMessages(null) on it, so any other Runnable posted here is dropped at the
     * same moment.
     */
    final Handler uiHandler = new Handler(Looper.getMainLooper());

    private final Handler handler;

    /**
     * Loading indicator with a 500 ms delay. what == 1 shows it, and hideLoading removes the
     * pending message, so a reply that arrives in under half a second never shows the indicator.
     */
    private final Handler loadingHandler;

    private final Handler commonLoadingHandler;

    private final Handler unreadHandler;

    View view;

    int chatType;

    long chatId;

    private Friend friend;

    Group group;

    private PublicAccount publicAccount;

    Topic topic;
    //聊天背景
    RelativeLayout rootLayout;

    //特殊表情
    FrameLayout easterEggContainer;

    //特殊表情 正在显示
    boolean easterEggRunning;

    // 陌生人提醒标签
    TextView strangeFriendTip;

    private RelativeLayout voice_call_active_bar;

    private TextView voice_call_active_bar_desc;

    private TextView voice_call_active_bar_timer;

    private CallTimer mCallTimer;

    //chat activity handler
    @SuppressLint("ObsoleteSdkInt")
    final Handler chatHandler;

    int firstVisible;

    int visibleCount;

    int totalCount;

    boolean isTouchMoving = true;

    float touchStartY;

    /**
     * Sentinel larger than any touch Y, so the first upward MOVE always records a new minimum. It
     * is reset to the same value on UP and CANCEL.
     */
    float minTouchY = 2.1474836E09F;

    //chat listview
    ChatListView chatListView;

    CommonLoadingStub commonLoading;

    private LoadingStub loadingStub;

    private SensorTipStub sensorTipStub;

    private StrangeFriendTipHandler strangeFriendHandler;

    private ChatReadReporter chatReadReporter;

    ChatLogic chatLogic;

    private MsgLoader msgLoader;

    ApprovalAdapter approvalAdapter;

    int unReadCount;

    private boolean isCloudMsgSearch;

    private boolean isFromChatSearch;

    private boolean isMsgChooser;

    private String msgBody;

    /**
     * Caps the friend-not-loaded retry in checkStrangeFriendTip at one. It is never reset here, so
     * later calls with friend still null give up at once.
     */
    private int strangeTipRetryCount = 0;

    public ChatFragment() {
        handler = new Handler(Looper.getMainLooper());
        loadingHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    setLoading(true);
                }
            }
        };
        // Registered on UIEvent in onChatReady and unregistered in releaseChat. 131076 starts the
        // common loading view; 131077 dismisses it and shows msg.obj as a long toast when it is a
        // non-empty string.
        commonLoadingHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 131076:
                        startCommonLoading("");
                        return;
                    case 131077:
                        dismissCommonLoading("");
                        if (msg.obj != null) {
                            String text = (String) msg.obj;
                            if (!TextUtils.isEmpty(text) && getContext() != null) {
                                Toast.makeText(getContext(), text, Toast.LENGTH_LONG).show();
                                return;
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        // Registered on UIEvent in onActivityCreated, so it sees broadcasts meant for any chat.
        // Each branch filters by chatType or chatId before touching the list.
        chatHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(final Message msg) {
                // Stays 0 unless a case sets it. Only case 49 reads a basement id, from msg.obj.
                long sBasementId = 0L;
                switch (msg.what) {
                    case 41:
                        // arg2 == 0 means the broadcast is not tied to a chat type; any other arg2
                        // must match this chat's type. Cases 41, 42, 43 and 50 map to system item
                        // types 4, 5, 6 and 0.
                        if (msg.arg2 != 0 && msg.arg2 != chatType) {
                            return;
                        }
                        addSystemItem(msg.arg1, 0L, 4);
                        return;
                    case 42:
                        if (msg.arg2 != 0 && msg.arg2 != chatType) {
                            return;
                        }
                        addSystemItem(msg.arg1, 0L, 5);
                        return;
                    case 43:
                        if (msg.arg2 != 0 && msg.arg2 != chatType) {
                            return;
                        }
                        addSystemItem(msg.arg1, 0L, 6);
                        return;
                    case 49: {
                        if (msg.arg2 != 0 && msg.arg2 != chatType) {
                            return;
                        }
                        // msg.obj must be a Long here; the cast fails with any other type.
                        if (msg.obj != null) {
                            sBasementId = (Long) msg.obj;
                        }
                        Bundle data = msg.getData();
                        // A data bundle switches to the flagged variant so the receipt unread
                        // count, defaulting to 0, is carried on the system item.
                        if (data != null) {
                            int count = data.getInt("receipt_unread_count", 0);
                            ReceiptLogger.I("ChatFragment", "RECEIPT::handleMessage::count->" + count + "sBasementId->" + sBasementId);
                            addSystemItemWithFlag(msg.arg1, sBasementId, 1, count);
                            return;
                        }
                        addSystemItem(msg.arg1, sBasementId, 1);
                        return;
                    }
                    case 50:
                        if (msg.arg2 != 0 && msg.arg2 != chatType) {
                            return;
                        }
                        addSystemItem(msg.arg1, 0L, 0);
                        return;
                    // Group info changed. The group is refetched, and the watermark background is
                    // kept only for corp groups with watermark == 1. Otherwise the background is
                    // cleared, with setBackgroundDrawable below API 16.
                    case 4113:
                    case 65536:
                        group = GroupManager.getInstance().getGroup(getChatImid());
                        if (group != null && group.corpId > 0 && group.watermark == 1) {
                            loadChatBackground();
                            return;
                        }
                        if (rootLayout != null) {
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                                rootLayout.setBackground(null);
                                return;
                            }
                            rootLayout.setBackgroundDrawable(null);
                        }
                        return;
                    case 4164:
                        if (msg.getData() != null) {
                            long imId = msg.getData().getLong("friend_id");
                            notifyItemUpdated(imId, chatType);
                        }
                        return;
                    case 12350: {
                        // Drops queued progress messages of the same code so only the newest
                        // percentage is drawn.
                        ChatFragment.this.chatHandler.removeMessages(msg.what);
                        final String tag = (String) msg.obj;
                        if (!StringUtil2.isNull(tag)) {
                            final int progress = msg.arg1;
                            // A progress of 0 is ignored, so the bar is never reset to full
                            // through this path.
                            if (progress != 0 && chatListView != null) {
                                chatListView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Looks up the overlay by the tag "tag_overlay" + tag,
                                        // which uploadImageThumbnail may retag after upload.
                                        ProgressBar progressBar = (ProgressBar) chatListView.findViewWithTag("tag_overlay" + tag);
                                        if (progressBar != null) {
                                            TextView progressTv = (TextView) ((ViewGroup) progressBar.getParent())
                                                    .findViewById(R.id.chat_item_right_img_progress);
                                            if (progressTv != null && getContext() != null) {
                                                progressTv.setText(String.format(getContext().getString(R.string.upload_image_percent), progress));
                                                progressTv.setVisibility(View.VISIBLE);
                                            }
                                            // The overlay shrinks as the upload grows: at 30
                                            // percent uploaded the bar is set to 70.
                                            progressBar.setProgress(100 - progress);
                                            LogUtil.I("ImageProgressUtil", Integer.toString(progress));
                                            return;
                                        }
                                        LogUtil.I("ImageProgressUtil", "Could not find that view " + tag);
                                    }
                                });
                            }
                        }
                        return;
                    }
                    case 12352:
                        isStrangeFriend(true);
                        return;
                    case 12368:
                        // A non-null obj falls through to the topic background refresh after the
                        // switch; a null obj does nothing.
                        if (msg.obj != null) {
                            break;
                        }
                        return;
                    case 12410:
                        if (chatType == 2 && msg.arg1 == 1) {
                            runOnUiThreadNotifyAdapterChanged();
                        }
                        return;
                    // Falls through, like 12368, to the topic background refresh.
                    case 65540:
                        break;
                    case 65617:
                        if (msg.getData() != null && msg.getData().getInt("chat_type") == chatType
                                && msg.getData().getLong("chat_id") == chatId) {
                            // msg.obj must be a List of message ids, and only this chat's items
                            // are removed.
                            removeChatItems((List<Long>) msg.obj);
                        }
                        return;
                    case 131081: {
                        Bundle bundle = msg.peekData();
                        if (bundle != null) {
                            Long imid = (Long) msg.obj;
                            if (imid != null) {
                                long longImid = imid;
                                // An imid of 0 is never treated as a match, so an unset id cannot
                                // hit a chat whose id is 0.
                                if (longImid != 0L && longImid == chatId) {
                                    ChatMessage2 luckyMoneyNotice = (ChatMessage2) bundle.getSerializable("ADD_LUCKY_MONEY_NOTIFY");
                                    List<ChatMessage2> cis = new ArrayList<>();
                                    cis.add(luckyMoneyNotice);
                                    // The raw notice is converted before matching so the
                                    // easter-egg logic sees display-ready items. It is only added
                                    // when conversion yields something and the adapter exists.
                                    List<ChatMessage2> converted = chatLogic.convert(cis);
                                    if (converted != null && !converted.isEmpty() && chatListView != null
                                            && chatListView.chatAdapter != null) {
                                        EasterEggLogic.getInstance().matchMessages(converted, EggMatchType.SYSTEM_MSG);
                                        LogUtil.i("ChatFragment", "LUCKY_MONEY_NOTIFY::ChatLogic.getInstance().getNowChatId()->" + chatId);
                                        LogUtil.i("ChatFragment", "LUCKY_MONEY_NOTIFY::chatInfomation1->" + luckyMoneyNotice);
                                        LogUtil.i("ChatFragment", "LUCKY_MONEY_NOTIFY::longImid1->" + longImid);
                                        chatListView.chatAdapter.appendSorted(luckyMoneyNotice);
                                        chatListView.chatAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        }
                        return;
                    }
                    case 131088:
                    case 131108:
                        if (chatListView != null && chatListView.chatAdapter != null) {
                            chatListView.chatAdapter.notifyDataSetChanged();
                        }
                        return;
                    case 131093: {
                        ChatMessage2 chatInformation = (ChatMessage2) msg.obj;
                        if (chatInformation != null && chatListView != null) {
                            chatListView.setUpdateItemView(chatInformation);
                        }
                        return;
                    }
                    case 131095: {
                        Bundle bundle = msg.peekData();
                        if (bundle != null) {
                            Long imid = (Long) msg.obj;
                            if (imid != null) {
                                long longImid = imid;
                                if (longImid != 0L && longImid == chatId && chatListView != null
                                        && chatListView.chatAdapter != null) {
                                    ChatMessage2 receiptInfo = (ChatMessage2) bundle.getSerializable("ADD_RECEIPT_MESSAGE_NOTIFY");
                                    if (receiptInfo != null) {
                                        LogUtil.I("ChatFragment", "RECEIPT:: handleMessage:: msgKeyOne-> " + receiptInfo.getMsgKeyOne());
                                        chatListView.chatAdapter.appendSorted(receiptInfo);
                                        chatListView.chatAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        }
                        return;
                    }
                    case 131104:
                    case 131105:
                    case 131106:
                        if (chatListView != null && chatListView.chatAdapter != null) {
                            Bundle data = msg.getData();
                            // Receipt status updates carry their own chat type and chat id;
                            // updates for other chats are ignored.
                            if (data != null && data.getInt("chat_type") == chatType
                                    && data.getLong("chat_id") == chatId) {
                                chatListView.chatAdapter.updateReceiptStatus(data);
                                ReceiptLogger.I("ChatFragment", "RECEIPT:: handleMessage:: receiptStatus-> " + data);
                                runOnUiThreadNotifyAdapterChanged();
                            }
                        }
                        return;
                    case 131107:
                        if (chatListView != null && chatListView.chatAdapter != null) {
                            Bundle data = msg.getData();
                            if (data != null && data.getInt("chat_type") == chatType
                                    && data.getLong("chat_id") == chatId) {
                                chatListView.chatAdapter.updateReceiptUnreadCount(data);
                                ReceiptLogger.I("ChatFragment", "RECEIPT:: handleMessage:: receiptUnreadCountUpdate-> " + data);
                                runOnUiThreadNotifyAdapterChanged();
                            }
                        }
                        return;
                    case 589825:
                        if (chatListView != null && chatListView.chatAdapter != null) {
                            LogUtil.i("ChatFragment", "handleMessage::MSG_RECALL_SUCCESS_NOTIFY : ");
                            Bundle data = msg.getData();
                            chatListView.chatAdapter.applyMessageUpdate(data);
                            runOnUiThreadNotifyAdapterChanged();
                        }
                        return;
                    case 589826:
                        runOnUiThreadNotifyAdapterChanged();
                        return;
                    case 589827:
                        runOnUiThreadNotifyAdapterChanged();
                        return;
                    // 720897, 720898 and 720899 all reread the approvals for this chat. An empty
                    // or missing list hides the panel, clears both state flags and restores the
                    // input panel.
                    case 720897:
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    List<ApprovalInfo> approvalInfos = ApprovalManager.getInstance().getApprovals(chatId, chatType);
                                    if (approvalInfos == null || approvalInfos.size() == 0) {
                                        erpApprovalContainer.setVisibility(View.GONE);
                                        approvalExpanded = false;
                                        approvalShown = false;
                                        if (chatOperation != null) {
                                            chatOperation.showInputPanel();
                                        }
                                        return;
                                    }
                                    erpApprovalContainer.setVisibility(View.VISIBLE);
                                    // Only a fully hidden panel is redrawn in collapsed form; an
                                    // expanded or shown panel just refreshes its rows.
                                    if (!approvalExpanded && !approvalShown) {
                                        showApprovalList(approvalInfos.size(), false);
                                    } else {
                                        approvalAdapter.setItems(approvalInfos);
                                        approvalAdapter.notifyDataSetChanged();
                                    }
                                }
                            });
                        }
                        return;
                    case 720898:
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    List<ApprovalInfo> approvalInfos = ApprovalManager.getInstance().getApprovals(chatId, chatType);
                                    if (approvalInfos == null || approvalInfos.size() == 0) {
                                        erpApprovalContainer.setVisibility(View.GONE);
                                        approvalExpanded = false;
                                        approvalShown = false;
                                        if (chatOperation != null) {
                                            chatOperation.showInputPanel();
                                        }
                                        return;
                                    }
                                    erpApprovalContainer.setVisibility(View.VISIBLE);
                                    // When expanded, only the rows are refreshed; otherwise the
                                    // panel is redrawn in its shown state through
                                    // showApprovalCollapsed.
                                    if (approvalExpanded) {
                                        approvalAdapter.setItems(approvalInfos);
                                        approvalAdapter.notifyDataSetChanged();
                                    } else {
                                        showApprovalCollapsed();
                                    }
                                }
                            });
                        }
                        return;
                    case 720899:
                        if (getActivity() != null) {
                            final String reason = msg.getData().getString("REASON");
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A non-empty REASON means the delete failed, so the list is
                                    // left untouched.
                                    if (!TextUtils.isEmpty(reason)) {
                                        Toast.makeText(getActivity(), R.string.delete_pin_fail, Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(getActivity(), R.string.delete_pin_success, Toast.LENGTH_SHORT).show();
                                        List<ApprovalInfo> approvalInfos = ApprovalManager.getInstance().getApprovals(chatId, chatType);
                                        if (approvalInfos == null || approvalInfos.size() == 0) {
                                            erpApprovalContainer.setVisibility(View.GONE);
                                            approvalExpanded = false;
                                            approvalShown = false;
                                            if (chatOperation != null) {
                                                chatOperation.showInputPanel();
                                            }
                                            return;
                                        }
                                        erpApprovalContainer.setVisibility(View.VISIBLE);
                                        if (approvalExpanded || approvalShown) {
                                            approvalAdapter.setItems(approvalInfos);
                                            approvalAdapter.notifyDataSetChanged();
                                        } else {
                                            showApprovalList(approvalInfos.size(), false);
                                        }
                                    }
                                }
                            });
                        }
                        return;
                    default:
                        return;
                }
                // topic 信息更新后刷新聊天背景
                topic = TopicManager.getInstance().getTopicByImid(getChatImid());
                if (topic != null && topic.corpId > 0 && topic.watermark == 1) {
                    loadChatBackground();
                    return;
                }
                if (rootLayout != null) {
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                        rootLayout.setBackground(null);
                        return;
                    }
                    rootLayout.setBackgroundDrawable(null);
                }
            }
        };
        // Receives the unread count asked for in onChatReady when no count was passed in. The read
        // ids must be read before the reporter is prepared.
        unreadHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                LogUtil.d("ChatFragment", "UnreadMsgLocation::chatopt::handle MSG: " + msg.what);
                switch (msg.what) {
                    case 10003:
                        unReadCount = msg.arg1;
                        LogUtil.i("ChatFragment", "UnreadMsgLocation::UPDATE_MSG_UNREAD_NUMS : " + unReadCount);
                        updateLastReadIds();
                        initReadReporter();
                        return;
                    default:
                        return;
                }
            }
        };
    }

    /**
     * Routes a try-open result for a non-LIKE packet. Success opens the result screen with key 2.
     * A duplicate open turns into a detail query with the loading view still up, since the detail
     * reply hides it. Used-up, expired or missing packets open key 1, and any other code shows a
     * toast.
     */
    private void handleTryOpenResult(LuckyMoneyTryOpenEvent event) {
        LM_CHANNEL_CODE code = LM_CHANNEL_CODE.parse(event.getResponseCode());
        LogUtil.i("ChatFragment", "onTryOpenLuckyMoneyResponse: " + code.getName());
        if (getActivity() == null)
            return;


        Intent intent = new Intent(getActivity(), LuckyMoneyActivity.class);
        Bundle bundle = new Bundle();
        if (event.isSuccess()) {
            bundle.putInt("fragment_key", 2);
            bundle.putParcelable("parcelable_key", event);
            intent.putExtras(bundle);
            startActivityWithoutSwipe(intent);
            getActivity().overridePendingTransition(0, 0);
            hideLoading();
            return;
        } else {
            if (code == LM_CHANNEL_CODE.RESULT_TRY_OPEN_DUPLICATED) {
                LuckyMoneyAuthManager.getInstance().queryDetail(chatType, chatId, event.getMoneyId());
                return;
            }
            hideLoading();
            if (code == LM_CHANNEL_CODE.RESULT_TRY_OPEN_NO_MORE) {
                bundle.putInt("fragment_key", 1);
            } else if (code == LM_CHANNEL_CODE.RESULT_TRY_OPEN_EXPIRED) {
                bundle.putInt("fragment_key", 1);
            } else if (code == LM_CHANNEL_CODE.RESULT_TRY_OPEN_NOT_EXIST) {
                bundle.putInt("fragment_key", 1);
            }
            // Key 0 is the default, meaning none of the three "show the packet page" codes
            // matched.
            if (bundle.getInt("fragment_key", 0) > 0) {
                bundle.putParcelable("parcelable_key", event);
                intent.putExtras(bundle);
                startActivityWithoutSwipe(intent);
                getActivity().overridePendingTransition(0, 0);
                return;
            } else {
                if (code == LM_CHANNEL_CODE.RESULT_TRY_OPEN_NOT_ALLOW) {
                    MiscUtils.showToast(R.string.lucky_money_forbbiden_get);
                } else if (code == LM_CHANNEL_CODE.RESULT_CLIENT_AUTH_FAIL) {
                    MiscUtils.showToast(R.string.lucky_money_system_error);
                } else if (code == LM_CHANNEL_CODE.LOCAL_NETWORK_ERROR) {
                    MiscUtils.showToast(R.string.network_error);
                } else if (code == LM_CHANNEL_CODE.LOCAL_SEND_TIMEOUT) {
                    MiscUtils.showToast(R.string.network_error);
                } else {
                    MiscUtils.showToast(R.string.lucky_money_system_error);
                }
            }
        }
    }
    private void updateChatItem(ChatMessage2 chatInfo) {
        if (chatListView != null) {
            chatListView.setUpdateView(chatInfo);
        }
    }


    /**
     * Same flow as handleTryOpenResult for LIKE packets, with keys 7 and 6. A duplicate retries
     * tryOpen with entry type 15 instead of querying detail.
     */
    private void handleTryOpenLike(LuckyMoneyTryOpenEvent event) {
        LM_CHANNEL_CODE code = LM_CHANNEL_CODE.parse(event.getResponseCode());
        LogUtil.i("ChatFragment", "onTryOpenLuckyMoneyResponse: " + code.getName());
        if (getActivity() == null)
            return;
        Intent intent = new Intent(getActivity(), LuckyMoneyActivity.class);
        Bundle bundle = new Bundle();
        if (event.isSuccess()) {
            bundle.putInt("fragment_key", 7);
            bundle.putParcelable("parcelable_key", event);
            intent.putExtras(bundle);
            startActivityWithoutSwipe(intent);
            getActivity().overridePendingTransition(0, 0);
            hideLoading();
            return;
        } else {
            if (code == LM_CHANNEL_CODE.RESULT_TRY_OPEN_DUPLICATED) {
                LuckyMoneyAuthManager.getInstance().tryOpen(chatType, chatId, event.getMoneyId(), 15);
                return;
            }
            hideLoading();
            if (code == LM_CHANNEL_CODE.RESULT_TRY_OPEN_NO_MORE) {
                bundle.putInt("fragment_key", 6);
            } else if (code == LM_CHANNEL_CODE.RESULT_TRY_OPEN_EXPIRED) {
                bundle.putInt("fragment_key", 6);
            } else if (code == LM_CHANNEL_CODE.RESULT_TRY_OPEN_NOT_EXIST) {
                bundle.putInt("fragment_key", 6);
            }
            if (bundle.getInt("fragment_key", 0) > 0) {
                bundle.putParcelable("parcelable_key", event);
                intent.putExtras(bundle);
                startActivityWithoutSwipe(intent);
                getActivity().overridePendingTransition(0, 0);
                return;
            } else {
                if (code == LM_CHANNEL_CODE.RESULT_TRY_OPEN_NOT_ALLOW) {
                    MiscUtils.showToast(R.string.lucky_money_forbbiden_get);
                } else if (code == LM_CHANNEL_CODE.RESULT_CLIENT_AUTH_FAIL) {
                    MiscUtils.showToast(R.string.lucky_money_system_error);
                } else if (code == LM_CHANNEL_CODE.LOCAL_NETWORK_ERROR) {
                    MiscUtils.showToast(R.string.network_error);
                } else if (code == LM_CHANNEL_CODE.LOCAL_SEND_TIMEOUT) {
                    MiscUtils.showToast(R.string.network_error);
                } else {
                    MiscUtils.showToast(R.string.lucky_money_system_error);
                }
            }
        }
    }
    private void reportChatRead() {
        if (chatReadReporter != null) {
            chatReadReporter.reportRead(chatId, chatType);
        }
    }

    private void loadChatTarget() {
        switch (chatType) {
            case 2:
                group = GroupManager.getInstance().getGroupById(chatId);
                break;
            case 6:
                topic = TopicManager.getInstance().getTopicById(chatId);
                break;
            case 7:
                publicAccount = PublicAccountLogic.getInstance().getAccountFromCache(chatId);
                break;
            default:
                friend = FriendManager.getInstance().getFriendById(chatId);
                break;
        }
    }

    /**
     * Only single chats, chatType 1, are opened on the corp side, and only when eapp is enabled.
     */
    private void syncEappChat() {
        if(EappManager.getInstance().isEappEnabled() && chatType == 1){
            EappContactLogic.getInstance().queryOwnCorpAsync(chatId);
        }
    }

    private void hideLoading(){
        loadingHandler.removeMessages(1);
        setLoading(false);
    }

    private void initData() {
        // Same type mapping as loadChatTarget: 2 is group, 6 is topic, 7 is public account, and
        // anything else is a friend.
        switch (chatType) {
            case 2:
                getGroup(false);
                //异步调用获取群组信息
                if(EappManager.getInstance().isEappEnabled() && getChatType() == 2) {
                    TaskExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            GroupAppManager.getInstance().syncApps(getChatImid());
                        }
                    });

                    GroupAppManager.getInstance().loadApps(getChatImid());
                }
                break;
            case 6:
                getTopic(false);
                break;
            case 7:
                getPublicAccount(false);
                break;
            default:
                getFriend(false);
                break;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initListener() {
        chatListView.setPullRefreshListViewListener(this);
        chatListView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        hideInputMethod();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Only reacts when the last row is visible, so pulling up at the bottom of
                        // the list drives the input panel and scrolling mid-list does not.
                        if (firstVisible + visibleCount == totalCount) {
                            if (isTouchMoving) {
                                // The tracked minimum only ever decreases, so scrolling() gets a
                                // negative, growing drag distance. For a start at 800 and a finger
                                // at 650 it passes -150.
                                if (event.getY() < touchStartY && event.getY() < minTouchY) {
                                    minTouchY = event.getY();
                                    chatOperation.scrolling(minTouchY - touchStartY, true);
                                }
                            } else {
                                // The first MOVE after UP or CANCEL records the start point.
                                // isTouchMoving starts true, so the very first gesture skips this
                                // and keeps touchStartY at 0.
                                chatOperation.scrollStart();
                                touchStartY = event.getY();
                                hideInputMethod();
                            }
                            isTouchMoving = true;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        LogUtil.D("ChatFragment", "--onTouch---ActionUp--" + (firstVisible + visibleCount == totalCount));
                        isTouchMoving = false;
                        minTouchY = 2.1474836E09F;
                        if (firstVisible + visibleCount == totalCount) {
                            chatOperation.scrollComplete();
                        }
                        break;
                    default:
                        break;
                }
                // Returns false so the list still handles the touch and scrolls.
                return false;
            }
        });
        chatListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Image loading and conversation updates pause during any scroll and resume only
                // when the list is idle.
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        ImageLoader2.getInstance().pause();
                        ConversationLogic.getInstance().pause();
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        ImageLoader2.getInstance().pause();
                        ConversationLogic.getInstance().pause();
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        ImageLoader2.getInstance().resume();
                        ConversationLogic.getInstance().resume();
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                firstVisible = firstVisibleItem;
                visibleCount = visibleItemCount;
                totalCount = totalItemCount;
                chatListView.chatAdapter.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });

        voice_call_active_bar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VoiceCall info = VoiceManager.getInstance().getCurrentCall();
                // A tap on the bar does nothing unless a call is active. Another chat's call
                // results in joining a multi call for this chat.
                if (info != null && CallState.isActive(info.getState())) {
                    if (info.isDoubleCall() && info.getId() == chatId) {
                        VoiceManager.getInstance().showCallUiIfNeeded();
                    } else if (!info.isDoubleCall() && info.getId() == chatId) {
                        VoiceManager.getInstance().showCallUiIfNeeded();
                    } else {
                        VoiceManager.getInstance().queryMultiConfBeforeCall(chatId, 1);
                    }
                }
            }
        });
    }

    private void initParam() {
        chatListView.chatAdapter.setItemCallback(this);
    }

    private void bindViews(View view) {
        rootLayout = (RelativeLayout) view.findViewById(R.id.chatfragment_root);
        easterEggContainer = (FrameLayout) view.findViewById(R.id.easter_egg_view);
        strangeFriendTip = (TextView) view.findViewById(R.id.chat_strangefriend_tip);
        voice_call_active_bar = (RelativeLayout) view.findViewById(R.id.voice_call_active_bar);
        voice_call_active_bar_desc = (TextView) view.findViewById(R.id.voice_call_active_bar_desc);
        voice_call_active_bar_timer = (TextView) view.findViewById(R.id.voice_call_active_bar_timer);
        chatListView = (ChatListView) view.findViewById(R.id.chat_listview);
        erpApprovalTopRect = view.findViewById(R.id.erp_approval_top_rect);
        erpApprovalList = (ListView) view.findViewById(R.id.erp_approval_list);
        unreadCountApproval = (TextView) view.findViewById(R.id.unread_count_approval);
        erpApprovalArrow = (ImageView) view.findViewById(R.id.erp_approval_arrow);
        erpApprovalBottom = view.findViewById(R.id.erp_approval_bottom);
        erpApprovalContainer = view.findViewById(R.id.erp_approval_container);

        // The adapter is made here with the chatId and chatType known at view creation, so
        // setBundle must run before onCreateView.
        approvalAdapter = new ApprovalAdapter(chatId, chatType, getActivity(), new ApprovalAdapter.ApprovalCallback() {
            @Override
            public void onApprove(long requestId, long assigneeId, ApprovalInfo approvalInfo) {
                if (NetworkUtil.isNetworkAvailable()) {
                    ApprovalManager.getInstance().approve(requestId, assigneeId, approvalInfo);
                } else {
                    Toast.makeText(getActivity(), R.string.no_network, Toast.LENGTH_SHORT).show();
                }
            }
        });

        erpApprovalList.setAdapter(approvalAdapter);

        erpApprovalList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (AccountUtil.getInstance().getCurrentUser().isCorpUser()) {
                    ApprovalAdapter adapter = (ApprovalAdapter) erpApprovalList.getAdapter();
                    // The click index is used directly into the adapter items, so the list must
                    // have no header rows.
                    ApprovalInfo info = (ApprovalInfo) adapter.getItems().get(i);
                    String link = info.getDetail().getUrl();

                    if (!TextUtils.isEmpty(link)) {
                        EappManager2.getInstance().openApp(getActivity(), info.id, link);
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.group_app_notify, Toast.LENGTH_SHORT).show();
                }
            }
        });



        erpApprovalBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!approvalExpanded) {
                    expandApprovalList();
                } else {
                    expandApproval(approvalAdapter.getItems().size());
                }
            }
        });

        erpApprovalTopRect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (erpApprovalList.getVisibility() == View.VISIBLE) {
                    erpApprovalList.setVisibility(View.GONE);
                } else {
                    expandApprovalList();
                }
            }
        });


        // Draws the approvals already cached for this chat when the view is first built.
        showApprovalCollapsed();

        loadChatBackground();
    }

    private void showLoading() {
        showLoading(false);
    }

    private void showLoading(boolean isDirectShow) {
        if (isDirectShow) {
            setLoading(true);
        } else {
            loadingHandler.sendEmptyMessageDelayed(1, 500L);
        }
    }

    /**
     * Skips the swipe-back transition. A missing activity is only logged, and the transition
     * override still runs afterwards.
     */
    private void startActivityWithoutSwipe(Intent intent)
    {
        LogUtil.d("ChatFragment","Swipe::startActivityWithoutSwipe");
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        try {
            super.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        if(null != getActivity()) {
            getActivity().overridePendingTransition(R.anim.act_start_in_from_right, R.anim.act_start_out_to_left);
        }
    }

    /**
     * Hides the call bar and cancels its timer, clears the easter eggs, and unregisters
     * lucky-money handling. It is used from onStop and releaseChat.
     */
    private void stop() {
        updateVoiceCallActiveBar(true);

        clearEasterEggs(true);

        LuckyMoneyAuthManager.getInstance().unregister();
    }

    /**
     * Always cancels any running timer first. With isDismiss false the bar is shown only for an
     * active call that belongs to this chat: a single call with this peer, or a multi call with
     * this id.
     */
    private void updateVoiceCallActiveBar(boolean isDismiss) {
        if(mCallTimer != null){
            mCallTimer.cancel();
            mCallTimer = null;
        }
        if (voice_call_active_bar != null) {
            if (isDismiss) {
                voice_call_active_bar.setVisibility(View.GONE);
            } else {
                if (voice_call_active_bar_timer != null) {
                    voice_call_active_bar_timer.setText("");
                    voice_call_active_bar_timer.setBackgroundResource(R.drawable.go_next);
                    VoiceCall info = VoiceManager.getInstance().getCurrentCall();
                    if (info != null) {
                        boolean isSingleCall = info.isDoubleCall() && info.getCurrentParty().imid == chatId;
                        boolean isMultiCall = !info.isDoubleCall() && info.getId() == chatId;
                        // Parsed as (not single and not multi) or not active. Either condition
                        // alone hides the bar.
                        if (!isSingleCall && !isMultiCall || !CallState.isActive(info.getState())) {
                            voice_call_active_bar.setVisibility(View.GONE);
                            return;
                        }
                        if (chatOperation != null) {
                            chatOperation.dismissVoiceInput();
                        }

                        StringBuilder sb = new StringBuilder();
                        sb.append(getString(R.string.voice_call)).append(" ");
                        if (CallState.isCalling(info.getState())) {
                            if (info.isDoubleCall()) {
                                sb.append(getString(R.string.notification_outgoing_call));
                            } else {
                                sb.append(getString(R.string.voice_outgoing_call_waiting_join_multi));
                            }
                        } else if (info.getState() == CallState.INCOMING) {
                        } else if (info.getState() == CallState.ACTIVE) {
                            // A multi call that is talking counts only once at least one member
                            // has joined; before that the waiting text and arrow are shown.
                            if (info.isDoubleCall() || info.getMembers().size() >= 1) {
                                voice_call_active_bar_timer.setBackgroundResource(0);
                                if(mCallTimer == null){
                                    mCallTimer =  new CallTimer(new Runnable() {
                                        @Override
                                        public void run() {
                                            updateCallTime();
                                        }
                                    });
                                }
                                // Ticks once a second into updateCallTime.
                                mCallTimer.start(1000L);
                            } else {
                                sb.append(getString(R.string.voice_outgoing_call_waiting_join_multi));
                                voice_call_active_bar_timer.setBackgroundResource(R.drawable.go_next);
                            }
                        } else if (info.getState() == CallState.DISCONNECTED) {
                            voice_call_active_bar.setVisibility(View.GONE);
                        }
                        voice_call_active_bar_desc.setText(sb.toString());
                        voice_call_active_bar.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Formats the elapsed time since the call's start time. With a start time of 60000 ms and the
     * clock at 185000 ms it shows "02:05". The text is also stored on the call info.
     */
    void updateCallTime() {
        LogUtil.D("ChatFragment", "updateCallTime");
        VoiceCall info = VoiceManager.getInstance().getCurrentCall();
        // Cancels the timer once no call exists. mCallTimer keeps its reference until
        // updateVoiceCallActiveBar runs again.
        if (mCallTimer != null && info == null) {
            mCallTimer.cancel();
        } else if (info != null && info.getState() == CallState.ACTIVE && voice_call_active_bar_timer != null
                && (info.isDoubleCall() || info.getMembers().size() > 0)) {
            long startTime = info.getStartTimeStamp();
            String duration = DateUtils.formatElapsedTime((System.currentTimeMillis() - startTime) / 1000L);
            voice_call_active_bar_timer.setText(duration);
            info.setDuration(duration);
        }
    }

    public void openEmailAccount(int accountType) {
        if (getActivity() != null) {
            EmailManager.getInstance().openAccount(getActivity(), accountType);
        }
    }

    void expandApproval(int approvalSize) {
        showApprovalList(approvalSize, true);
    }

    boolean approvalExpanded;

    boolean approvalShown;

    // approval 相关
    ListView erpApprovalList; // 数据

    ImageView erpApprovalArrow; //上下箭头

    View erpApprovalBottom; //下部箭头以上部分

    View erpApprovalTopRect; //上部长方形

    View erpApprovalContainer; //总容器

    private TextView unreadCountApproval; //审批数量

    /**
     * Relocates the list around the first unread receipt and returns a state code. It returns 0
     * when the loader is busy and leaves everything unchanged.
     */
    public int computeReceiptState(int unReadCount) {
        if(msgLoader != null && msgLoader.isIdle() && chatListView!=null) {
            int chatLauncherState = MessageManager.getInstance().getUnreadState();
            chatListView.setPullRefreshEnableImmediate(false);
            chatListView.setPullDownRefreshEnableImmediate(false);
            msgLoader.setCloudMsgSearch(false);
            msgLoader.prepareLocate();
            msgLoader.setEndMsgId(0L);
            msgLoader.setUnreadLocate(false);
            msgLoader.setLastRead(lastReadBaseMsgId,lastReadMsgId);
            boolean latesMassge = false;
            if (chatLauncherState == 0) {
                latesMassge = true;
            } else {
                UnreadMsg unreadLocation = MessageManager.getInstance().getReceiptUnreadLocation();
                if (unreadLocation != null) {
                    // The receipt is the newest unread when the id span to the last message, plus
                    // 1, equals the unread count. For lastMsgId 110, msgId2 106 and 5 unread, 4 +
                    // 1 == 5 matches.
                    int diff = (int) (lastMsgId - unreadLocation.msgId2);
                    latesMassge = diff + 1 == unReadCount;
                    LogUtil.I("ChatFragment", "RECEIPT::onTouch:: unreadCount->" + unReadCount);
                    if (latesMassge) {
                        msgLoader.setLastRead(lastReadBaseMsgId, lastReadMsgId);
                    } else {
                        msgLoader.setLastRead(unreadLocation.msgKeyOne, unreadLocation.msgId2);
                    }
                }
            }
            // Messages are cleared and reloaded before the locate flag is set, so the order of
            // these calls is part of the loader protocol.
            msgLoader.clearMessages();
            msgLoader.loadAround();
            if (latesMassge) {
                msgLoader.setUnreadLocate(false);
            } else {
                msgLoader.setUnreadLocate(true);
            }

            if (latesMassge) {
                return 4;
            }
            UnreadMsg unreadLocation = MessageManager.getInstance().getRecoverLocation();
            if (unreadLocation != null) {
                if (unreadLocation.type == 0) {
                    return 2;
                } else if (unreadLocation.type == 2) {
                    return 5;
                } else {
                    return 3;
                }
            } else if (unreadDiff <= 0) {
                return 4;
            } else {
                return 1;
            }
        } else {
            LogUtil.I("ChatFragment", "RECEIPT::onTouch:: 正在batch_get_diff 不能点击");
            return 0;
        }
    }

    /**
     * 特殊表情
     */
    void clearEasterEggs(boolean clear) {
        if (clear) {
            easterEggRunning = false;
            uiHandler.removeCallbacksAndMessages(null);
        }
        if (easterEggContainer == null) {
            return;
        }
        // removeView shifts later children down while the index still advances, so a clear pass
        // can skip the child after each removed one.
        for (int index = 0; index < easterEggContainer.getChildCount(); index++) {
            if (easterEggContainer.getChildAt(index) instanceof EasterEggView) {
                final EasterEggView easterEggView = (EasterEggView) easterEggContainer.getChildAt(index);
                if (easterEggView != null && clear) {
                    easterEggView.stopAnim();
                    easterEggContainer.removeView(easterEggView);
                } else if (easterEggView != null) {
                    easterEggView.setAnimFinish(true);
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            clearEasterEggs(true);
                        }
                    }, 6000L);
                }
            }
        }
    }

    @Override
    public void checkStrangeFriendTip(final boolean forceCheck) {
        int tipType = 2;
        if (chatType != 6 && chatType != 2 && chatType != 7 && !FriendManager.getInstance().isSpecialFriend(chatId)) {
            if (friend == null) {
                // 好友信息未加载时延迟重试一次
                if (strangeTipRetryCount == 0) {
                    strangeTipRetryCount++;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            checkStrangeFriendTip(forceCheck);
                        }
                    }, 3000L);
                }
                return;
            }
            boolean corpMode = EappManager.getInstance().isCorpMode();
            boolean eappEnabled = EappManager.getInstance().isEappEnabled();
            boolean corpSupported = EappManager.getInstance().isCorpSupported(friend.getCorpId());
            boolean corpContact = friend.isCorpContact();
            // A forced check in corp mode, for a friend with no corp info yet, requests the corp
            // chat and returns. The tip waits for a later call.
            if (corpMode && eappEnabled && forceCheck && !friend.isEmployee()) {
                EappContactLogic.getInstance().queryOwnCorpAsync(friend.imId);
                return;
            }
            if (corpMode) {
                if (!eappEnabled || corpSupported || corpContact) {
                    if (corpContact) {
                        boolean sameCorp;
                        // Without eapp the friend's own same-corp flag decides; with eapp the corp
                        // support lookup decides.
                        if (!eappEnabled) {
                            sameCorp = friend.isCorpContact();
                        } else {
                            sameCorp = corpSupported;
                        }
                        if (!sameCorp) {
                            tipType = 1;
                        } else {
                            tipType = 0;
                        }
                    } else {
                        tipType = 0;
                    }
                }
            } else if (corpContact) {
                tipType = 1;
            } else {
                tipType = 0;
            }
            switch (tipType) {
                case 1:
                    // When the audio-mode stub is showing, the tip is delayed 2 seconds so the two
                    // do not overlap.
                    if (chatOperation != null && sensorTipStub != null && chatOperation.getAudioModeStubCallback().isVisible()) {
                        sensorTipStub.show(view, handler, 2000L, 1);
                        return;
                    }
                    if (sensorTipStub != null) {
                        sensorTipStub.show(view, handler, 0L, 1);
                    }
                    break;
                case 2:
                    if (chatOperation != null && sensorTipStub != null && chatOperation.getAudioModeStubCallback().isVisible()) {
                        sensorTipStub.show(view, handler, 2000L, 0);
                        return;
                    }
                    if (sensorTipStub != null) {
                        sensorTipStub.show(view, handler, 0L, 0);
                    }
                    break;
                default:
                    return;
            }
        }
    }

    void removeChatItems(List<Long> msgIds){
        if(chatListView!=null) {
            chatListView.setRemoveView(msgIds);
        }
    }

    public long getChatImid() {
        return chatId;
    }

    public int getChatType() {
        return chatType;
    }

    private int chaterState;
    @Override
    public int getChaterState(boolean forceUpdate) {
        // 0 means not yet fetched, so a real state of 0 is fetched again on every call.
        if (chaterState == 0 || forceUpdate) {
            chaterState = FriendManager.getInstance().getChaterState(chatId, chatType);
        }
        return chaterState;
    }

    @Override
    public Friend getFriend(boolean forceUpdate) {
        // A refresh also recomputes the stranger flag and the chatter state before reloading the
        // friend by imid.
        if (forceUpdate || friend == null) {
            isStrangeFriend(true);
            getChaterState(true);
            friend = FriendManager.getInstance().getFriendByImid(getChatImid());
        }
        return friend;
    }

    @Override
    public Group getGroup(boolean forceUpdate) {
        if (forceUpdate || group == null) {
            group = GroupManager.getInstance().getGroupById(getChatImid());
        }
        return group;
    }
    public Handler getHandler() {
        return handler;
    }

    @Override
    public PublicAccount getPublicAccount(boolean forceUpdate) {
        if (forceUpdate || publicAccount == null) {
            publicAccount = PublicAccountLogic.getInstance().getAccountFromCache(getChatImid());
        }
        return publicAccount;
    }
    @Override
    public Topic getTopic(boolean forceUpdate) {
        if (forceUpdate || topic == null) {
            topic = TopicManager.getInstance().getTopicByImid(getChatImid());
        }
        return topic;
    }

    public int getUnreadCount(){
        return unReadCount;
    }

    @Subscribe
    public void goToReceiptDetail(@NonNull ReceiptMsgDetailGettedEvent event) {
        // The event is global, so only replies for this chat are handled, and only while a context
        // exists.
        if (null == event || null == event.getChatInformation() ||
                event.getChatInformation().getChatId() != chatId ||
                event.getChatInformation().getChatType() != chatType || getContext() == null) {
            return;
        }
        if (event.isDeleted()) {
            LogUtil.E("ChatFragment", "RECEIPT::goToReceiptDetail:: 已经删除");
            MiscUtils.showToast(R.string.receipt_msg_deleted);
        } else if (!event.isSuccess()) {
            LogUtil.E("ChatFragment", "RECEIPT::goToReceiptDetail:: 获取失败");
            MiscUtils.showToast(R.string.receipt_msg_get_fail);
        } else { //跳转详情页面
            Bundle bundle = new Bundle();
            Intent intent = new Intent(getContext(), ReceiptDetailActivity.class);
            intent.putExtras(bundle);
            getContext().startActivity(intent);
        }
    }

    public void hideInputMethod() {
        if (chatOperation != null) {
            chatOperation.hideInput();
        }
    }

    /**
     * 加载初始化位置
     */
    public void initUnreadLocation(int unreadCount, long lastReadSbmi, long lastReadId2) {
        LogUtil.d("ChatFragment", "UnreadMsgLocation::initUnReadMsgLocationView ---> unreadCount: " + unreadCount
                + " lastReadSbmi: " + lastReadSbmi + " lastReadid2: " + lastReadId2);
        if (unreadCount > 0 && msgLocationTip != null) {
            unreadDiff = unreadCount - unreadDiff - 1L;
            msgLocationTip.showLocationTip(view, unreadCount, (int) unreadDiff);
        }
    }

    void notifyItemUpdated(long id, int sessionType){
        if(chatListView!=null && chatListView.chatAdapter!=null) {
            chatListView.chatAdapter.refreshDisplayNames(id, sessionType);
        }
    }

    @SuppressLint("SetTextI18n")
    void showApprovalList(final int showApprovalSize, boolean isAnimation) {
        final int approvalCollapseHeight = erpApprovalContainer.getHeight();
        final int approvalTargetHeight = MiscUtils.dip2px(getActivity(), 19.0F);

        // This GONE is undone by the next line, so a size of 0 still shows the strip with "0".
        if (showApprovalSize == 0) {
            erpApprovalContainer.setVisibility(View.GONE);
        }

        erpApprovalContainer.setVisibility(View.VISIBLE);
        unreadCountApproval.setText(showApprovalSize + "");
        unreadCountApproval.setTextColor(getActivity().getResources().getColor(R.color.s_3));

        if (isAnimation) {
            ValueAnimator animator = ValueAnimator.ofInt(approvalCollapseHeight, approvalTargetHeight);

            animator.setDuration(249L);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    //为控件设置变化的高度
                    int value = (Integer) valueAnimator.getAnimatedValue();
                    erpApprovalContainer.getLayoutParams().height = value;
                    erpApprovalContainer.setLayoutParams(erpApprovalContainer.getLayoutParams());

                    // The final animated frame equals the end value, so the end state is applied
                    // once, when it is reached.
                    if (value == approvalTargetHeight) {
                        erpApprovalList.setVisibility(View.GONE);
                        erpApprovalBottom.setVisibility(View.GONE);
                        erpApprovalTopRect.setVisibility(View.VISIBLE);
                        erpApprovalContainer.setBackgroundColor(getActivity().getResources().getColor(android.R.color.transparent));
                        AlphaAnimation animation = new AlphaAnimation(0f, 1.0f);
                        animation.setDuration(300L);
                        animation.setInterpolator(new AccelerateDecelerateInterpolator());
                        erpApprovalContainer.startAnimation(animation);
                        if (chatOperation != null) {
                            chatOperation.showInputPanel();
                        }
                        approvalExpanded = false;
                        approvalShown = false;
                    }
                }
            });
            animator.start();
        } else {
            erpApprovalList.setVisibility(View.GONE);
            erpApprovalBottom.setVisibility(View.GONE);
            erpApprovalTopRect.setVisibility(View.VISIBLE);
            erpApprovalContainer.setBackgroundColor(getActivity().getResources().getColor(android.R.color.transparent));
            if (chatOperation != null) {
                chatOperation.showInputPanel();
            }
            approvalExpanded = false;
            approvalShown = false;
        }
    }

    public void playEasterEgg(Drawable drawable) {
        showEasterEgg(drawable, 6000L);
    }

    @Override
    public void showEgg(Drawable eggImage, long duration) {
        showEasterEgg(eggImage, duration);
    }

    @Override
    public void playEgg(Drawable eggImage) {
        playEasterEgg(eggImage);
    }

    /** The chat screen has no egg tip of its own; see canShowTip. */
    @Override
    public void showTip() {
    }

    @Override
    public boolean canShowTip() {
        return false;
    }

    /**
     * 设置通话状态 显示或隐藏通话中的呼叫框
     */
    public void onTopicCallOnGoingChanged(boolean ongoing, long topicId) {
        onTopicCallChanged(!ongoing, topicId);
    }

    public void onTopicCallChanged(boolean dismiss, long groupChatId) {
        LogUtil.D("ChatFragment", "onTopicCallOnGoingChanged");
        // A group chat id of 0 applies the change to whichever chat is open.
        if (groupChatId == chatId || groupChatId == 0L) {
            updateVoiceCallActiveBar(dismiss);
        }
    }

    public void onMessageCopied(ChatMessage2 chatInfo) {
        if(chatOperation!=null) {
            chatOperation.onHeaderLongPressed(chatInfo.getFromImid());
        }
    }

    /**
     * Grows the container from its current height to the screen height minus the bottom bar and 50
     * dp, then pins it to MATCH_PARENT and hides input. On a 1920 px screen with a 150 px bar and
     * 50 dp of 150 px, the target is 1620 px.
     */
    void expandApprovalList() {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        final int screenHeight = dm.heightPixels;

        erpApprovalTopRect.setVisibility(View.GONE);
        erpApprovalContainer.setVisibility(View.VISIBLE);
        erpApprovalContainer.setBackgroundColor(getActivity().getResources().getColor(R.color.background_6_0));
        erpApprovalList.setVisibility(View.VISIBLE);

        approvalAdapter.setItems(ApprovalManager.getInstance().getApprovals(chatId, chatType));

        approvalAdapter.notifyDataSetChanged();
        final int approvalCollapseHeight = erpApprovalContainer.getHeight();  //小的时候高度
        final int approvalTargetHeight = screenHeight - erpApprovalBottom.getHeight() - MiscUtils.dip2px(getActivity(), 50.0F); //大的时候高度

        ValueAnimator animator = ValueAnimator.ofInt(approvalCollapseHeight, approvalTargetHeight);

        animator.setDuration(249L);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                //为控件设置变化的高度
                int value = (Integer) valueAnimator.getAnimatedValue();
                erpApprovalContainer.getLayoutParams().height = value;
                erpApprovalContainer.setLayoutParams(erpApprovalContainer.getLayoutParams());

                if (value == approvalTargetHeight) {
                    erpApprovalBottom.setVisibility(View.VISIBLE);
                    erpApprovalArrow.setImageResource(R.drawable.erp_approval_uparrow);
                    erpApprovalContainer.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                    if (chatOperation != null) {
                        chatOperation.hideInputPanel();
                        KeyboardUtil.hideKeyboard(erpApprovalBottom);
                    }
                    approvalExpanded = true;
                    approvalShown = false;
                }
            }
        });
        animator.start();
    }

    /**
     * The shown but not expanded state: a 195 dp list sliding down from above with a down arrow.
     * approvalShown becomes true, and no approvals hides the panel.
     */
    void showApprovalCollapsed() {
        List<ApprovalInfo> approvalInfos = ApprovalManager.getInstance().getApprovals(getChatImid(), getChatType());
        if (approvalInfos == null || approvalInfos.size() == 0) {
            erpApprovalContainer.setVisibility(View.GONE);
            return;
        }

        erpApprovalTopRect.setVisibility(View.GONE);
        erpApprovalContainer.setVisibility(View.VISIBLE);
        erpApprovalContainer.setBackgroundColor(getActivity().getResources().getColor(R.color.background_6_0));
        erpApprovalList.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams layoutParams = erpApprovalContainer.getLayoutParams();
        layoutParams.height = MiscUtils.dip2px(getActivity(), 195.0F);
        erpApprovalContainer.setLayoutParams(layoutParams);
        approvalAdapter.setItems(approvalInfos);
        approvalAdapter.notifyDataSetChanged();


        erpApprovalBottom.setVisibility(View.VISIBLE);
        erpApprovalArrow.setImageResource(R.drawable.erp_approval_downarrow);
        approvalExpanded = false;
        approvalShown = true;

        // Starts one full height above, so the panel slides in from the top edge.
        TranslateAnimation animation = new TranslateAnimation(0.0F, 0.0F, -erpApprovalContainer.getLayoutParams().height, 0.0F);
        animation.setDuration(500L);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        erpApprovalContainer.startAnimation(animation);
    }

    @SuppressLint("ObsoleteSdkInt")
    void loadChatBackground() {
        if(getActivity() != null) {
            MessageManager.getInstance().loadBackground(getActivity(), new MessageManager.ChatLauncherCallback() {
                public void onBackgroundLoaded(final WatermarkDrawable background) {
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Chat type, group and topic are read when the callback fires, not
                                // when loading began. A background is set only for watermarked
                                // corp groups or topics, and only when the "wm" preference is
                                // above 0.
                                if (rootLayout != null &&
                                        ((chatType == 2 &&
                                                group != null && group.corpId > 0 && group.watermark == 1) ||
                                                (chatType == 6 &&
                                                        topic != null && topic.corpId > 0 && topic.watermark == 1))
                                        && PreferenceUtil.getIntValue("wm") > 0 && background != null) {
                                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                                        rootLayout.setBackgroundDrawable(background);
                                        return;
                                    }
                                    rootLayout.setBackground(background);
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Ids between the last message and the first unread one, set in onChatReady.
     * initUnreadLocation reuses it, and the jump tip gets it as an int.
     */
    private long unreadDiff;

    @Override
    public void resetUnreadState() {
        if(chatListView!=null && msgLoader!=null && msgLoader.isLocateMode()) {
            unReadCount = 0;
            lastReadMsgId = 0L;
            lastReadBaseMsgId = 0L;
            chatListView.setPullRefreshEnableImmediate(false);
            chatListView.setPullDownRefreshEnableImmediate(false);
            chatListView.setRefreshEnableButPullDown(false);
            msgLoader.prepareLatest();
            msgLoader.setStartMsgId(0L);
            msgLoader.setLastRead(lastReadBaseMsgId, lastReadMsgId);
            if (msgLocationInfo != null) {
                msgLoader.setMsgLocationInfo(msgLocationInfo);
                LogUtil.I("ChatFragment", "RECEIPT::setUnreadInfo --- msgUnreadOverToLatestPosition::");
            }
            msgLoader.loadLatest();
        }
    }

    private LocationTipController msgLocationTip;

    private MsgLocationInfo msgLocationInfo;

    private UnreadTipController unreadTip;

    /**
     * Shared by the two bottom tips: tapping the unread count scrolls to the newest message, and
     * tapping the location tip relocates around the first unread receipt (computeReceiptState
     * gives the tip its next state, 1 to 5).
     */
    private final TipActionListener tipActionListener = new TipActionListener() {
        @Override
        public void onTipClick() {
            scrollToBottom();
        }

        @Override
        public int getTipAction(int position) {
            return computeReceiptState(position);
        }
    };

    private long lastMsgId;

    private long lastReadMsgId;

    private long lastReadBaseMsgId;

    private boolean isFirst;

    ChatPanelCallback chatOperation;

    private boolean isInit; //Chat 视图是否初始化完成

    private boolean strangeFriend;

    void setLoading(boolean needShow) {
        if (loadingStub != null && needShow) {
            loadingStub.show(view);
        } else if (loadingStub != null) {
            loadingStub.hide(view);
        }
    }

    public boolean isCorpFriend() {
        if (friend != null && (friend.isCorpMember()
                || EappManager.getInstance().isCorpSupported(friend.getCorpId()))) {
            return true;
        }
        return false;
    }

    private String accountUrl;

    private String lastAccountUrl;

    public void updateCommonLoading(final String tag) {
        if(getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (commonLoading != null) {
                        commonLoading.dismiss(view, tag);
                    }
                }
            });
        }
    }

    public void dismissCommonLoading(final String tag) {
        if(getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (commonLoading != null) {
                        commonLoading.dismiss(view, tag);
                    }
                }
            });
        }
    }

    public void startCommonLoading(String text) {
        if (commonLoading != null) {
            commonLoading.show(view, text);
        }
    }

    @Override
    public void onAccountUrlChanged(String url) {
        if (chatListView != null && chatListView.chatAdapter != null) {
            boolean isUpdate = false;
            accountUrl = url;
            // Flags a refresh for the first non-empty url and for any change after that; a repeat
            // of the same url does nothing.
            if (StringUtil2.isNotEmpty(lastAccountUrl)) {
                if (!accountUrl.equals(lastAccountUrl)) {
                    isUpdate = true;
                }
            } else {
                isUpdate = true;
            }
            if (isUpdate) {
                chatListView.chatAdapter.setAccountUrlChanged(true);
            }
            lastAccountUrl = accountUrl;
        }
    }

    @Override
    public void onFriendUpdated() {
        if (chatListView != null && chatListView.chatAdapter != null) {
            chatListView.chatAdapter.setFriend(friend);
        }
    }

    @Override
    public ChatListView getChatListView() {
        return chatListView;
    }

    @Override
    public void onAdapterPaused() {
        if (chatListView != null && chatListView.chatAdapter != null) {
            chatListView.chatAdapter.pause();
        }
    }

    @Override
    public void onAdapterResumed() {
        if(chatListView != null && chatListView.chatAdapter != null){
            chatListView.chatAdapter.resume();
        }
    }

    @Override
    public void onAdapterDestroyed() {
        if(chatListView != null && chatListView.chatAdapter != null){
            chatListView.chatAdapter.release();
        }
    }

    @Override
    public void showStrangeTipAnim() {
        if (sensorTipStub != null) {
            sensorTipStub.reset(view, handler, 0L);
        }
    }

    public ChatListAdapter getChatAdapter(){
        if(chatListView!=null){
            return chatListView.chatAdapter;
        }
        return null;
    }

    public List<ChatMessage2> getChatItems(){
        if(chatListView!=null){
            return chatListView.chatItems;
        }
        return null;
    }

    public void scrollToBottom(){
        if(chatListView!=null) {
            chatListView.scrollToBottom();
        }
    }
    public long getLastReadBaseMsgId() {
        return lastReadBaseMsgId;
    }

    public long getLastReadMsgId() {
        return lastReadMsgId;
    }


    /**
     * Assumes the host activity is Chat; any other host throws ClassCastException.
     */
    public void pauseMsgReceive(){
        if(getActivity() != null){
            ((Chat)getActivity()).msgReceivePresenter.pauseReceive();
        }
    }

    public void resumeMsgReceive(){
        if(getActivity() != null){
            ((Chat)getActivity()).msgReceivePresenter.resumeReceive();
        }
    }



    public void refreshChatView() {
        if (chatListView != null) {
            resetUnreadState();
            chatListView.reload();
        }
    }

    @Override
    public void onChatShown() {
        if (ChatCacheLogic.getInstance().takeCleared(chatId, chatType)) {
            refreshChatView();
        }
        if(chatListView != null){
            FShareLogic.getInstance().setFileRetrieveCallback(chatListView.getListAdapter());
        }

        LuckyMoneyAuthManager.getInstance().register();

        checkStrangeFriendTip(true);
        if(chatListView != null) {
            EappSessionManager.getInstance().setSessionListener(chatListView.chatAdapter);
        }
        if(chatListView != null && chatListView.chatAdapter != null) {
            chatListView.setUiController(this);
            chatListView.chatAdapter.notifyDataSetChanged();
        }
        if (!TextUtils.isEmpty(msgBody) && chatOperation != null) {
            chatOperation.setChatEditText(msgBody);
        }
        // 如果没有通话中的电话，则关闭听筒
        VoiceCall info = VoiceManager.getInstance().getCurrentCall();
        // The speaker is turned off only when no audio is playing and no call is active.
        if(!AudioPlayer.getInstance().isPlaying() && (info == null || !CallState.isActive(info.getState()))){
            VoiceModule.setSpeakerOn(getActivity(), false);
        }

        updateVoiceCallActiveBar(false);
        // Eggs that arrived while the app was in the background.
        EasterEggLogic.getInstance().showPendingDrawable(EggMatchType.BACKGROUND);
        EasterEggLogic.getInstance().showPendingChatDrawable(chatId, chatType);
        // An expanded approval panel covers the input, so the panel and keyboard stay hidden after
        // resume.
        if (approvalExpanded  && chatOperation!=null) {
            chatOperation.hideInputPanel();
            KeyboardUtil.hideKeyboard(erpApprovalBottom);
        }
        if (chatOperation != null) {
            chatOperation.displayDraftContent();
        }
    }

    void initReadReporter() {
        if (chatReadReporter == null) {
            chatReadReporter = new ChatReadReporter();
        }
        chatReadReporter.prepare(chatId, chatType);
    }

    @Override
    public void onChatReady(int lastReadMsgSbmi, MsgLocationInfo msgLocationInfo) {
        DataLoader.getInstance().load(getActivity(), 200, this);
        unReadCount = lastReadMsgSbmi;
        this.msgLocationInfo = msgLocationInfo;
        if (lastReadMsgSbmi != -1) {
            updateLastReadIds();
        }
        syncEappChat();
        //特殊表情 数据监听 初始化
        EasterEggLogic.getInstance().registerUi(this);

        // Room, error and update listeners are added only for topics, chatType 6, and releaseChat
        // removes them under the same check.
        VoiceManager.getInstance().addStateChangeListener(this);
        VoiceManager.getInstance().addMemberJoinListener(this);
        VoiceManager.getInstance().addMemberLeaveListener(this);
        if(chatType==6) {
            VoiceManager.getInstance().addTimerListener(this);
        }

        UIEvent.getInstance().register(commonLoadingHandler);
        if (lastReadMsgSbmi != -1) {
            initReadReporter();
        } else {
            AssistantLogic.getInstance().queryUnreadCount(chatId, chatType, unreadHandler);
        }
        // A repeat call only refreshes the unread tip. The first call sets up the loader, once per
        // view, guarded by isInit.
        if (isInit) {
            initUnreadLocation(lastReadMsgSbmi, lastReadBaseMsgId, lastReadMsgId);
        } else {
            if (chatListView != null && msgLoader != null) {
                msgLoader.setChat(chatId,chatType);
                msgLoader.setCloudMsgSearch(isCloudMsgSearch);
                msgLoader.setFromChatSearch(isFromChatSearch);
                // A cloud search result opens centred on the found message, with pull to refresh
                // turned off and the common loading view shown.
                if (isCloudMsgSearch) {
                    startCommonLoading("");
                    long cloudSMsgId2 = IntentUtil.getLong(getActivity(), "cloud_s_msg_id2");
                    long sBasementId = IntentUtil.getLong(getActivity(), "cloud_s_base_msg_id");
                    chatListView.setPullRefreshEnableImmediate(false);
                    chatListView.setPullDownRefreshEnableImmediate(false);
                    chatListView.locateMessage(cloudSMsgId2, sBasementId);
                    msgLoader.prepareLocate();
                    msgLoader.setLastRead(sBasementId, cloudSMsgId2);
                    msgLoader.loadAround();
                } else {
                    chatListView.setPullRefreshEnableImmediate(false);
                    chatListView.setPullDownRefreshEnableImmediate(false);
                    msgLoader.prepareLatest();
                    msgLoader.setStartMsgId(0L);
                    msgLoader.setLastRead(lastReadBaseMsgId, lastReadMsgId);
                    if (msgLocationInfo != null) {
                        msgLoader.setMsgLocationInfo(msgLocationInfo);
                        UnreadMsg unreadLocation = MessageManager.getInstance().getUnreadLocation();
                        if (unreadLocation != null) {
                            lastMsgId = msgLocationInfo.getLastMsgId();
                            // Stored for computeReceiptState and initUnreadLocation. A last id of
                            // 120 with the unread at 100 gives 20.
                            unreadDiff = lastMsgId - unreadLocation.msgId2;
                            ReceiptLogger.I("ChatFragment", "RECEIPT::updateMsgLocationView onCreate unReadCount2->" + unreadDiff);
                            ReceiptLogger.I("ChatFragment", "RECEIPT::updateMsgLocationView onCreate lastMsgId2->" + lastMsgId);
                        }
                    }
                    msgLoader.loadLatest();
                }
            }

            if (chatOperation != null) {
                chatOperation.findDraftFromDB();
            }
            isInit = true;
        }

    }

    /**
     * Plays one egg at a time. Earlier eggs are cleared, then a soft stop is scheduled after time
     * ms, 6000 from playEasterEgg, with the full clear 6 seconds after that.
     */
    public void showEasterEgg(final Drawable eggDrawable, final long time) {
        if(eggDrawable!=null && easterEggContainer!=null && getContext()!=null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    //停止其余的特殊表情动画
                    clearEasterEggs(true);
                    // The container holds the strong reference once the view is added, so get()
                    // stays non-null for the calls below.
                    WeakReference<EasterEggView> easterEggViewRef = new WeakReference<EasterEggView>(new EasterEggView(getContext(), null));
                    ViewGroup.LayoutParams easterLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    easterEggContainer.addView(easterEggViewRef.get(), easterLayoutParams);
                    easterEggViewRef.get().setEggDrawable(eggDrawable);
                    easterEggViewRef.get().setEggNum(30);
                    easterEggViewRef.get().startAnim();
                    LogUtil.d("ChatFragment", "EasterEggLogic :: start easterEgg anim");
                    easterEggRunning = true;
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            clearEasterEggs(false);
                        }
                    }, time);
                }
            });
        }
    }

    @Override
    public void addChatItem(ChatMessage2 chatInfo) { //单条添加
        if (chatListView != null) {
            chatListView.setAddView(chatInfo);
        }
    }

    public void addNewMessage(ChatMessage2 chatInformation, boolean isNewMessage) {
        // A new message first leaves locate mode, so it is added onto the latest page. Otherwise
        // it updates the item in place.
        if (isNewMessage) {
            resetUnreadState();
            if(chatListView != null) {
                List<ChatMessage2> chatInfos = new ArrayList<>();
                chatInfos.add(chatInformation);
                // A popup is dismissed only when the user is already at the bottom.
                if(firstVisible + visibleCount == totalCount) {
                    ListPopupManager.getInstance().dismiss();
                }
                chatListView.setAddView(chatInfos);
            }
        } else {
            updateChatItem(chatInformation);
        }
    }

    public void onMessageSelected(LuckyMoneyEntity lp, ChatMessage2 chatInformation) {
        // Shown at once rather than after 500 ms. The result event must hide it.
        showLoading(true);
        String userImid = AccountUtil.getInstance().getCurrentUserIdString();
        long toUid = chatInformation.oppositeUid;

        switch (LM_PACKET_TYPE.parse(lp.type)) {
            case NORMAL:
            case RANDOM:
                // Only normal and random packets get a single receiver set from the message.
                lp.receiverUid = chatInformation.oppositeUid;
                break;
            default:
                break;
        }

        LuckyMoneyAuthManager.getInstance().tryOpenLuckyMoney(userImid, chatType, chatId, toUid, lp);
    }

    public void onMessageToggled(LuckyMoneyEntity lp, boolean isMine) {
        showLoading();
        LuckyMoneyAuthManager.getInstance().queryDetail(chatType, chatId, lp.id);
    }

    public void onLuckyMoneyChanged(LuckyMoneyChannelMessage lp, boolean isMine) {
        showLoading();
        LuckyMoneyAuthManager.getInstance().queryDetail(chatType, chatId, lp.getMoneyId());
    }

    public void onLuckyMoneyOpened(LuckyMoneyChannelModel lp) {
        showLoading();
        LuckyMoneyAuthManager.getInstance().queryDetail(chatType, chatId, lp.getMoneyId());
    }

    /**
     * Uses reqId, not moneyId, as the packet id, with entry type 15 as in the duplicated LIKE
     * retry.
     */
    public void onSessionUpdate(int entryType, long moneyId, String reqId) {
        showLoading();
        LuckyMoneyAuthManager.getInstance().tryOpen(chatType, chatId, reqId, 15);
    }

    public void onMemberJoined(VoiceCall info, Participant mem) {
        LogUtil.D("ChatFragment","onMemberJoined() ");
        updateVoiceCallActiveBar(false);
    }

    public void onMemberLeaved(VoiceCall info, Participant mem) {
        LogUtil.D("ChatFragment","onMemberLeaved() ");
        updateVoiceCallActiveBar(false);
    }

    /**
     * Refreshes the list from any thread. Nothing happens once the fragment has no activity.
     */
    void runOnUiThreadNotifyAdapterChanged() {
        if(getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (chatListView != null && chatListView.chatAdapter != null) {
                        chatListView.chatAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    public void clearEasterEggsPost(){
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                clearEasterEggs(true);
            }
        });
    }

    public boolean isEasterEggRunning() {
        return easterEggRunning;
    }

    public Context getChatContext() {
        return getContext();
    }

    public boolean isMsgLoaderBusy() {
        if(msgLoader!=null && msgLoader.isLocateMode()){
            return true;
        }
        return false;
    }

    /**
     * A call can be started from a message only when the other side is no stranger.
     */
    public boolean hasPendingEdit() {
        return !isStrangeFriend(false);
    }

    public boolean isIdle() {
        if (msgLoader != null && msgLoader.isIdle()) {
            return true;
        }
        return false;
    }

    public void logMsgLocation() {
        if (msgLocationTip != null) {
            UnreadMsg unreadLocation = msgLocationTip.getLocationInfo(view, (int) unreadDiff);
            ReceiptLogger.I("ChatFragment", "RECEIPT::updateMsgLocationView:: 最近一条消息信息:" + unreadLocation);
            ReceiptLogger.I("ChatFragment", "RECEIPT::updateMsgLocationView:: unReadCount2->" + unreadDiff);
        }
    }

    public void showUnreadTip(){
        if(chatListView!=null && unreadTip!=null) {
            int n = chatListView.getUnReadMsgNums();
            LogUtil.d("ChatFragment", "ChatMsgOpt::showMsgUnreadNumTip show unread nums: " + n);
            if (n > 0) {
                unreadTip.showUnreadCount(view, n);
            }
        }
    }

    public void dismissUnreadTip(){
        if(unreadTip!=null){
            unreadTip.hideUnreadTip(view);
        }
    }

    public boolean isUnreadLocationShown(){
        if(msgLocationTip!=null && msgLocationTip.isLocationTipShown()){
            return true;
        }
        return false;
    }

    public void dismissMsgLocationTip(){
        if(msgLocationTip!=null){
            LogUtil.d("ChatFragment", "UnreadMsgLocation::dismissMsgUnreadTips");
            msgLocationTip.hideLocationTip(view);
        }
    }

    public int getUnreadNum(){
        return unReadCount;
    }


    /**
     * Copies the last read position from the cached chat target. Public accounts, type 7, keep
     * their previous values, and a null target leaves them unchanged.
     */
    void updateLastReadIds() {
        switch (chatType) {
            case 2:
                if (group != null) {
                    lastReadMsgId = group.msgReadId;
                    lastReadBaseMsgId = group.msgReadSbmi;
                }
                break;
            case 6:
                if (topic != null) {
                    lastReadMsgId = topic.msgReadId;
                    lastReadBaseMsgId = topic.msgReadSbmi;
                }
                break;
            case 7:
                break;
            default:
                if (friend != null) {
                    lastReadMsgId = friend.msgReadId;
                    lastReadBaseMsgId = friend.msgReadSbmi;
                }
                break;
        }
    }


    /**
     * A load is only started when the loader is idle. Otherwise the footer spinner is stopped so
     * it does not spin forever.
     */
    /** Pull up: the list's load-more gesture. */
    @Override
    public void onLoadMore() {
        loadMoreMessages();
    }

    public void loadMoreMessages(){
        LogUtil.d("ChatFragment","UnreadMsgLocation::onMore");
        if(msgLoader!=null && msgLoader.isIdle()) {
            msgLoader.loadMore();
        }
        else{
            if(chatListView!=null) {
                chatListView.stopLoadMore();
                chatListView.hideFooter();
            }
            return;
        }
    }

    @Override
    public boolean isInSelectMode() {
        if(chatListView!=null && chatListView.chatAdapter!=null && chatListView.chatAdapter.isBatchSelectMode()){
            return true;
        }
        return false;
    }

    @Override
    public boolean isMsgChooserMode() {
        return isMsgChooser;
    }

    @Override
    public void markFirstLoad(){
        isFirst = true;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        loadingStub = new LoadingStubImpl();
        commonLoading = new CommonLoadingStubImpl();
        msgLocationTip = new LocationTipView(tipActionListener);
        unreadTip = new UnreadTipView(tipActionListener);
        strangeFriendHandler = new StrangeFriendTipHandler(this);
        sensorTipStub = new SensorTipStubImpl();

        chatLogic = new ChatLogicImpl();
        msgLoader = new MsgLoaderImpl(this,chatLogic, TaskExecutor.getInstance());

        if(isFromChatSearch){
            ChatSearchStub searchStub = new ChatSearchStub(IntentUtil.getString(getActivity(), "chat_search_query_key"));
            searchStub.initTitleBar(getActivity());
            searchStub.initSearchBar(getActivity());
            searchStub.attach(getActivity());
            searchStub.setListener(new ChatSearchStub.ChatSearchListener() {
                public void onSearchClosed() {
                    if(chatOperation != null){
                        // A locate of 0 and 0 returns the list to normal, non-locate display.
                        chatListView.locateMessage(0L,0L);
                        chatOperation.configNaviBar(false);
                    }
                }
            });
        }

        chatOperation = (ChatPanelCallback)getActivity();

        chatLogic.init();
        initParam();
        initListener();

        HiApplication.getInstance().registerBus(this);
        UIEvent.getInstance().register(chatHandler);

        if (isFirst) {
            onChatReady(unReadCount, msgLocationInfo);
        }


        if (isMsgChooser) {
            chatListView.chatAdapter.enterMessageChooser();
        }
    }

    public void onChatClick() {
        if(chatOperation!=null) {
            chatOperation.onChatClick();
        }
    }

    /**
     * Shows the hosting activity's managed dialog with this id (12: mail account setup).
     */
    public void showDialog(int id) {
        if (getActivity() != null) {
            getActivity().showDialog(id);
        }
    }

    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_chat, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isInit = false;
        isFirst = false;
        isCloudMsgSearch = false;
        HiApplication.getInstance().unregisterBus(this);
        UIEvent.getInstance().unregister(chatHandler);
        if(chatLogic != null){
            chatLogic.destroy();
        }
        if(chatListView != null){
            chatListView.release();
        }
        if(chatListView != null && chatListView.chatAdapter != null) {
            FontSizeManager.getInstance().removeListener(chatListView.chatAdapter);
        }

        if(EappManager.getInstance().isEappEnabled() && getChatType() == 2){
            GroupAppManager.getInstance().release(chatId);
        }
        releaseChat(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        view = null;
        loadingStub = null;
        chatLogic = null;
        msgLoader = null;
        commonLoading = null;
        unreadTip = null;
        msgLocationTip = null;
        strangeFriendHandler = null;
        sensorTipStub = null;
    }

    /**
     * 释放chat资源
     */
    @Override
    public void releaseChat(boolean auth) {
        UIEvent.getInstance().unregister(commonLoadingHandler);
        if (getUserVisibleHint() || auth) {
            reportChatRead();
        }
        if(sensorTipStub != null){
            sensorTipStub.reset(view, handler, 0L);
        }

        EappSessionManager.getInstance().setSessionListener(null);

        stop();
        MessageManager.getInstance().reset();

        VoiceManager.getInstance().removeMemberJoinListener(this);
        VoiceManager.getInstance().removeStateChangeListener(this);
        VoiceManager.getInstance().removeMemberLeaveListener(this);
        if(chatType==6) {
            VoiceManager.getInstance().removeTimerListener(this);
        }

        //特殊表情 停止监听数据
        EasterEggLogic.getInstance().unregisterUi(this);
        ConversationLogic.getInstance().resume();
        ConversationLogic.getInstance().clear();
    }

    @Subscribe
    public void onGetFriendeeRelation(final GetFriendeeRelation event) {
        if (event != null) {
            // Friend relations apply only to single chats, so group, topic and public account
            // screens ignore them.
            if (MessageManager.getInstance().getCurrentChatType() == 2 ||
                    MessageManager.getInstance().getCurrentChatType() == 6 ||
                    MessageManager.getInstance().getCurrentChatType() == 7) {
                return;
            }
            if (event.getImid() == chatId && friend != null && chatOperation != null) {
                friend.setFriendeeRelation(event.getFriendeeRelation());
                friend.setCorpRelation(event.getCorpRelation());
                isStrangeFriend(true);
                chatOperation.initChatOperation();
            }
        }

    }

    @Subscribe
    public void onGetPublicAccountsEvent(GetPublicAccountsEvent event) {
        if (event == null) {
            return;
        }
        PublicAccount publicAccount = null;
        // Only the first account in the event is used, and it must match this chat.
        List accounts = event.getPublicAccounts();
        if (accounts != null && accounts.size() > 0) {
            publicAccount = (PublicAccount) accounts.get(0);
        }
        if (publicAccount == null || publicAccount.getChatType() != chatType
                || publicAccount.getImid() != chatId || chatListView == null || chatListView.chatAdapter == null) {
            return;
        }
        this.publicAccount = publicAccount;
        PublicAccountLogic.getInstance().updateAccount(this.publicAccount);
        if (this.publicAccount == null || !StringUtil2.isNotEmpty(this.publicAccount.getAccountUrl())) {
            return;
        }
        // 只刷新一次
        boolean isUpdate = false;
        accountUrl = this.publicAccount.getAccountUrl();
        if (StringUtil2.isNotEmpty(lastAccountUrl)) {
            if (!accountUrl.equals(lastAccountUrl)) {
                isUpdate = true;
            }
        } else {
            isUpdate = true;
        }
        if (isUpdate) {
            chatListView.chatAdapter.setAccountUrlChanged(true);
        }
        lastAccountUrl = accountUrl;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getUserVisibleHint()) {
            reportChatRead();
        }
    }

    @Subscribe
    public void onQueryLuckyMoneyDetailResponse(LuckyMoneyDetailsEvent event) {

        if (event == null || event.getFromChatId() != chatId || event.getFromChatType() != chatType) {
            return;
        }

        hideLoading();
        int moneyType = event.getMoneyType();
        event.setOpenFrom(1);

        if (getContext() != null && event.isSuccess()) {

            Intent intent = new Intent(getContext(), LuckyMoneyActivity.class);
            int type = 3;
            // Money type 3 opens key 8 and every other type opens key 3.
            if (moneyType == 3) {
                type = 8;
            }
            Bundle bundle = new Bundle();
            bundle.putInt("fragment_key", type);
            bundle.putParcelable("parcelable_key", event);
            intent.putExtras(bundle);
            startActivityWithoutSwipe(intent);
        } else if (getContext() != null) {
            // if fails, notify user in toast.
            LM_CHANNEL_CODE code = LM_CHANNEL_CODE.parse(event.getResponseCode());
            LogUtil.i("ChatFragment", "onQueryLuckyMoneyDetailResponse: " + code.getName());

            if (code == LM_CHANNEL_CODE.LOCAL_NETWORK_ERROR) {
                MiscUtils.showToast(R.string.network_error);
            } else if (code == LM_CHANNEL_CODE.LOCAL_SEND_TIMEOUT) {
                MiscUtils.showToast(R.string.network_error);
            } else {
                MiscUtils.showToast(R.string.lucky_money_system_error);
            }
        }
    }

    /**
     * Pull down loads older messages when the loader is idle; otherwise the header is closed at
     * once.
     */
    public void onRefresh() {
        LogUtil.d("ChatFragment","UnreadMsgLocation::onRefresh");
        if(msgLoader!=null && msgLoader.isIdle()){
            msgLoader.loadPrevious();
        }
        else{
            if(chatListView!=null) {
                chatListView.stopRefresh();
                chatListView.hideHeader();
            }
            return;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Single chats only: reload the stranger state through loadData task 201.
        if (!(getChatType() == 2 || getChatType() == 6 || getChatType() == 7)) {
            DataLoader.getInstance().load(getActivity(), 201, this);
        }
        if (getUserVisibleHint()) {
            onChatShown();
        }
    }

    public void onStateChange(VoiceCall info) {
        LogUtil.D("ChatFragment","onStateChange() " + info.getState());
        updateVoiceCallActiveBar(false);
    }

    public void onStateChanged(int status) {
    }

    @Override
    public void onStop() {
        super.onStop();

        if (getUserVisibleHint()) {
            stop();
        }
    }

    @Subscribe
    public void onTryOpenLuckyMoneyResponse(LuckyMoneyTryOpenEvent event) {
        if (event != null) {
            if (event.getFromChatId() != chatId || event.getFromChatType() != chatType) {
                return;
            }

            LM_CHANNEL_CODE code = LM_CHANNEL_CODE.parse(event.getResponseCode());
            LogUtil.i("ChatFragment", "onTryOpenLuckyMoneyResponse: " + code.getName());
            if (LM_PACKET_TYPE.parse(event.getMoneyType()) != LM_PACKET_TYPE.LIKE) {
                handleTryOpenResult(event);
            } else {
                handleTryOpenLike(event);
            }
        }
    }


    @Subscribe
    @SuppressLint("SetTextI18n")
    public void onVideoEvent(OnVideoEvent event) {
        if (event == null || event.chatId != chatId || event.msgType != chatType) {
            return;
        }
        if (event.eventCode == 1) {
            TransactionCluster tran = TransactionManager.getInstance().getRunningTask(event.msgId, event.msgType);
            if (null == tran || tran.getState() == 0) {
                CustomProgressBar progressBar = TransactionManager.getInstance().getProgressBar(event.msgId + "@" + event.msgType);

                TextView progressText = TransactionManager.getInstance().getTextView(event.msgId + "@" + event.msgType);

                if (progressBar != null && progressBar.getTag().equals(event.msgId + "@" + event.msgType)
                        && progressText != null && progressText.getTag().equals(event.msgId + "@" + event.msgType)) {
                    progressBar.setProgress(event.progress);
                    progressText.setText((int) event.progress + "%");
                }
                if (!TextUtils.isEmpty(event.eventMsg) && getContext() != null) {
                    Toast.makeText(getContext(), event.eventMsg, Toast.LENGTH_LONG).show();
                }
            }
        } else if (event.eventCode != 2) {
            if (chatListView != null && chatListView.chatAdapter != null) {
                chatListView.chatAdapter.notifyDataSetChanged();
            }
        }
    }

    public void registerSensor(){
        if(chatOperation != null){
            chatOperation.registerSensor();
        }
    }

    public void sendFailMessage(ChatMessage2 failedChatInfo){
        chatOperation.sendFailMessage(failedChatInfo);
    }

    public void showReplyMessage(ChatMessage2 chatInformation) {
        chatOperation.showReplyMessage(chatInformation);
    }

    //外部设置chat内容
    public void setBundle(Bundle chatParam){
        chatId = chatParam.getLong("chatUserImid");
        chatType = chatParam.getInt("chat_intent_type");
        unReadCount = chatParam.getInt("chat_unread_nums");
        msgLocationInfo = (MsgLocationInfo) chatParam.getParcelable("msg_location_info");
        isCloudMsgSearch = chatParam.getBoolean("is_cloud_msg_search");
        msgBody = chatParam.getString("msg_body");
        isFromChatSearch = chatParam.getBoolean("from_chat_search");
        isMsgChooser = chatParam.getBoolean("IS_MESSAGE_CHOOSER");
        MessageManager.getInstance().setCurrentChat(chatId, chatType);

        initData();
    }

    @Override
    public void notifyDataSetChanged(){
        if(chatListView!=null && chatListView.chatAdapter!=null){
            chatListView.chatAdapter.notifyDataSetChanged();
        }
    }

    public void unRegisterSensor(){
        if(chatOperation != null){
            chatOperation.unRegisterSensor();
        }
    }

    /**
     * Shows the stranger tip, fades it in over 300 ms, and hides it 2300 ms later with a 700 ms
     * fade. The fragment is held weakly so queued messages do not keep it alive.
     */
    private static class StrangeFriendTipHandler extends Handler {

        final WeakReference<ChatFragment> fragmentRef;

        StrangeFriendTipHandler(ChatFragment manager) {
            this.fragmentRef = new WeakReference<>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            if (fragmentRef.get() == null) {
                return;
            }
            switch (msg.what) {
                case 1: {
                    fragmentRef.get().strangeFriendTip.setVisibility(View.VISIBLE);
                    if (msg.arg1 == 1) {
                        fragmentRef.get().strangeFriendTip.setText(R.string.chat_strangefriend_tip_voice);
                    } else if (msg.arg1 == 2) {
                        fragmentRef.get().strangeFriendTip.setText(R.string.chat_strangefriend_tip_pic);
                    } else {
                        fragmentRef.get().strangeFriendTip.setText(R.string.chat_tmsg_policy_tip);

                    }
                    Animation showbarAlphaAnim = new AlphaAnimation(0f, 1.0f);
                    showbarAlphaAnim.setDuration(300L);
                    fragmentRef.get().strangeFriendTip.clearAnimation();
                    fragmentRef.get().strangeFriendTip.setAnimation(showbarAlphaAnim);
                    // Reposting replaces a pending hide, so repeated shows extend the tip instead
                    // of stacking.
                    this.removeMessages(2);
                    this.sendMessageDelayed(this.obtainMessage(2), 2300L);
                    break;
                }
                case 2: {
                    Animation goneAlphaAnim = new AlphaAnimation(1.0f, 0f);
                    goneAlphaAnim.setDuration(700L);
                    fragmentRef.get().strangeFriendTip.clearAnimation();
                    fragmentRef.get().strangeFriendTip.setAnimation(goneAlphaAnim);
                    fragmentRef.get().strangeFriendTip.setVisibility(View.GONE);
                    break;
                }
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }


    public void loadData(int taskId) {
        switch (taskId) {
            case 200:
                loadChatTarget();
                return;
            case 201:
                isStrangeFriend(true);
                return;
            default:
                return;
        }
    }

    public void loadFinish(int taskId){

    }

    @Override
    public void setStrangeFriendVisible(int type) {
        if (strangeFriendHandler != null) {
            strangeFriendHandler.removeMessages(1);
            strangeFriendHandler.removeMessages(2);
            strangeFriendHandler.removeMessages(3);
            Message msg = strangeFriendHandler.obtainMessage(1, type, 0);
            strangeFriendHandler.sendMessage(msg);
        }
    }

    @Override
    public boolean isStrangeFriend(boolean forceUpdate) {
        if (forceUpdate) {
            strangeFriend = FriendManager.getInstance().isStrangeFriend(chatType, chatId);
        }
        return strangeFriend;
    }

    @Override
    public void onMessagesReceived(final List<ChatMessage2> chatInformationList) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (chatOperation != null && chatOperation.isCurrentChat(chatId, chatType)) {
                    EasterEggLogic.getInstance().matchMessages(chatInformationList, EggMatchType.RECEIVE);
                    if (firstVisible + visibleCount == totalCount) {
                        ListPopupManager.getInstance().dismiss();
                    }
                } else {
                    EasterEggLogic.getInstance().matchMessages(chatInformationList, EggMatchType.OTHER);
                }
                if (chatListView != null && chatLogic != null) {
                    chatListView.setAddView(chatLogic.convert(chatInformationList));
                }
            }
        });
    }

    @Override
    public void appendMessages(List<ChatMessage2> chatInformationList) {
        if (chatListView != null) {
            chatListView.appendItems(chatInformationList);
        }
    }

    @Override
    public void insertItemIntoEnd(ChatMessage2 chatInformation) {
        LogUtil.d("ChatFragment", "2. MsgSender::ImageOpt::insertItemIntoEnd");
        resetUnreadState();
        if(chatListView!=null) {
            chatListView.setAddView(chatInformation);
        }
    }

    /**
     *会话长链通知状态变化消息
     */
    @Override
    public void updateMessageStatus(final ChatMessage2 chatInformation) {
        LogUtil.d("ChatFragment", "MsgSender::updateMessageStatus: " + chatInformation.toString());
        int msgChatType = chatInformation.getChatType();
        // Type 0 applies to any chat; otherwise the status must be for the chat type currently
        // open.
        if (msgChatType != 0 && msgChatType != MessageManager.getInstance().getCurrentChatType()) {
            return;
        }
        final int status = chatInformation.getStatus();
        final int attachType = (int) chatInformation.getAttachType();
        if(chatListView != null) {
            chatListView.post(new Runnable() {
                @Override
                public void run() {
                    switch (status) {
                        case 0:
                            addSystemItem(attachType, 0L, 0);
                            break;
                        case 1:
                            // Status 1 carries the receipt unread count and basement id into the
                            // system item.
                            int avQ = chatInformation.receiptUnreadCount;
                            long sBasementId = chatInformation.getMsgKeyOne();
                            addSystemItemWithFlag(attachType, sBasementId, 1, avQ);
                            break;
                        case 4:
                            addSystemItem(attachType, 0L, 4);
                            break;
                        case 5:
                            addSystemItem(attachType, 0L, 5);
                            break;
                        case 6:
                            addSystemItem(attachType, 0L, 6);
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    void addSystemItem(int attachType, long sBasementId, int systemMessage){
        addSystemItemWithFlag( attachType,  sBasementId,  systemMessage, 0);
    }
    void addSystemItemWithFlag(int attachType, long sBasementId, int systemMessage, int avQ){
        ChatMessage2 chatInformation = new ChatMessage2();
        chatInformation.setAttachType(attachType);
        chatInformation.setSystemType(systemMessage);
        chatInformation.setBasementId(sBasementId);
        chatInformation.receiptUnreadCount = avQ;
        updateChatItem(chatInformation);
    }


    @Override
    public void uploadImageProgress(final int progress, final String tag){
        if(chatListView != null) {
            chatListView.post(new Runnable() {
                @Override
                public void run() {
                    ProgressBar progressBar = (ProgressBar) chatListView.findViewWithTag("tag_overlay" + tag);
                    if (progressBar != null) {
                        int currentProgress = progressBar.getProgress();
                        int newProgress = 100 - progress;
                        if (currentProgress > newProgress) {
                            progressBar.setProgress(newProgress);
                            LogUtil.I("ImageProgressUtil", Integer.toString(progress));
                            TextView progressTv = (TextView) ((ViewGroup) progressBar.getParent()).findViewById(R.id.chat_item_right_img_progress);
                            if (progressTv != null && getContext() != null) {
                                progressTv.setText(String.format(getContext().getString(R.string.upload_image_percent), progress));
                                progressTv.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        LogUtil.I("ImageProgressUtil", "MsgSender::2. Could not find that view " + tag);
                    }
                }
            });
        }
    }

    @Override
    public void uploadImageThumbnail(String tmpHiId, String hiId) {
        if (chatListView != null) {
            ProgressBar progressBar = (ProgressBar) chatListView.findViewWithTag("tag_overlay" + tmpHiId);
            if (progressBar != null) {
                progressBar.setTag("tag_overlay" + hiId);
            } else {
                LogUtil.I("ImageProgressUtil", "MsgSender::1. Could not find that view " + tmpHiId);
            }
        }
    }

}
