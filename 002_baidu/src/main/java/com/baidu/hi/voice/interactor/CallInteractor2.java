/*
 * Singleton that connects the call UI to the CallInteractor worker. Public entry points run quick
 * guard checks on the caller's thread, then post the real work through the shared VoiceDaemon
 * executor. Events from VoiceController and VoiceCallback are passed back to the registered
 * listeners, mostly through executor.runUiThread. currentCall is the central shared state:
 * onCallCreated sets it, doInit starts the media service, and doStop tears down and clears it.
 * init must run first, because it creates the interactor, the CallLogManager and the message
 * handler that most methods use.
 */
package com.baidu.hi.voice.interactor;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.baidu.hi.HiApplication;
import com.baidu.hi.bean.parser.StausCode;
import com.baidu.hi.bean.response.BaseResponse;
import com.baidu.hi.crypto.Base64Util;
import com.baidu.hi.common.AccountManager2;
import com.baidu.hi.common.PreferenceUtil;
import com.baidu.hi.db.GroupMessageDBUtil;
import com.baidu.hi.db.MessageDao;
import com.baidu.hi.db.TopicMessageDBUtil;
import com.baidu.hi.eapp.logic.EappManager2;
import com.baidu.hi.entity.ChatMessage;
import com.baidu.hi.entity.LocalLog;
import com.baidu.hi.entity.Topic;
import com.baidu.hi.logic.GroupManager;
import com.baidu.hi.logic.ServerTimeManager;
import com.baidu.hi.logic.TopicManager;
import com.baidu.hi.net2.NetManager;
import com.baidu.hi.qr.R;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.NetworkUtil;
import com.baidu.hi.utils.TaskExecutor;
import com.baidu.hi.utils.ToastUtil;
import com.baidu.hi.utils.UIEvent;
import com.baidu.hi.voice.entities.Conference;
import com.baidu.hi.voice.entities.ConferenceMessage;
import com.baidu.hi.voice.entities.Participant;
import com.baidu.hi.voice.entities.VoipPushEntity;
import com.baidu.hi.voice.entities.VoiceCall;
import com.baidu.hi.voice.multimedia.AddMemberNotify;
import com.baidu.hi.voice.multimedia.CancelResponse;
import com.baidu.hi.voice.multimedia.CreateConfNotify;
import com.baidu.hi.voice.multimedia.GetMemberResponse;
import com.baidu.hi.voice.multimedia.IncomingCall;
import com.baidu.hi.voice.multimedia.NetworkStatus;
import com.baidu.hi.voice.multimedia.UsrConfResponse;
import com.baidu.hi.voice.presenter.CallLogManager;
import com.baidu.hi.voice.presenter.VoiceController;
import com.baidu.hi.voice.presenter.VoiceEventListeners;
import com.baidu.hi.voice.presenter.VoiceManager;
import com.baidu.hi.voice.request.AddMemberRequest;
import com.baidu.hi.voice.request.DeclineRequest;
import com.baidu.hi.voice.request.DialRequest;
import com.baidu.hi.voice.request.IncomingDialRequest;
import com.baidu.hi.voice.request.MemberQueryRequest;
import com.baidu.hi.voice.request.MultiConfRequest;
import com.baidu.hi.voice.utils.AudioRouteNames;
import com.baidu.hi.voice.utils.CallbackList;
import com.baidu.hi.voice.utils.LoadCallbacks;
import com.baidu.hi.voice.utils.AudioRecordUtil;
import com.baidu.hi.voice.utils.VoiceCallUtils;
import com.baidu.hi.voice.utils.VoiceConfig;
import com.baidu.hi.voice.utils.VoiceContactResolver;
import com.baidu.hi.voice.utils.VoiceDaemon;
import com.baidu.hi.voice.utils.VoiceDaemonService;
import com.baidu.hi.voice.utils.VoiceModeManager;
import com.baidu.hi.voice.utils.WorkThreadDispatcher;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 单例
 */
public class CallInteractor2 implements VoiceEventListeners.AudioModeListener, VoiceEventListeners.NetworkTypeListener,
        VoiceController.VoiceListener, VoiceCallback {
    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * reference to a partly constructed object.
     */
    private static volatile CallInteractor2 instance;
    /**
     * Receive multi-party events: call over, call log changes and topic call ongoing changes. As a
     * HashSet, adding the same listener twice keeps one entry.
     */
    private final Set<VoiceListeners.UserListener> multiCallListeners = new HashSet<>();
    /**
     * Only onStatusChanged reads this set; it forwards every NetworkStatus to each listener on the
     * calling thread.
     */
    private final Set<VoiceListeners.ResultListener> conferenceListeners = new HashSet<>();
    /**
     * Shared dispatcher for all work. post queues a Runnable for the interactor, runUiThread
     * delivers listener callbacks, and postTaskDelayed with DispatchTask(3) schedules the 6 second
     * fallbacks that the lookup callbacks cancel by code 3.
     */
    final VoiceDaemon executor = VoiceDaemon.getInstance();
    /**
     * Receives the decisions of the usr-conf queries, such as prompts, warnings and refusals. Most
     * branches of the onQueryUsrConfFinished overloads call it without a null check, so it must be
     * set before such a query is started.
     */
    VoiceListeners.TransferListener queryUsrConfListener;
    /**
     * Target of the offline conference results: onItemsLoaded gets the alive list,
     * onMembersRemoved the ongoing multi-party list, and onParticipantsChanged the member lists.
     */
    VoiceListeners.ParticipantListListener offlineQueryListener;
    /**
     * Debounce flag for handleTopicJoinNotify. It is set under the instance lock and cleared by
     * the delayed refresh task after its sleep.
     */
    boolean topicJoinPending = false;
    CallInteractor interactor;
    /**
     * Holds the same object as interactor, typed as ValueCallback2, so onNetworkProbeResponse can
     * hand probe quality straight to it.
     */
    ValueCallback2 interactorRef;
    /**
     * The same instance must be passed to bindService in doInit and to unbindService in doStop;
     * unbinding a different connection object would not release the binding. Both callbacks do
     * nothing, because the binding is used only to keep the daemon service created.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(final ComponentName name, final IBinder service) {
        }

        @Override
        public void onServiceDisconnected(final ComponentName name) {
        }
    };

    /**
     * Assigned in doInit and nulled in doStop. setAudioMode dereferences it whenever currentCall
     * is non-null.
     */
    private VoiceModeManager audioController;
    /**
     * Holds AddMemberCallback and CreateConfCallback objects that wait for group or topic info.
     * dispatchGroupMessage drains them, each callback removes itself, and the 6 second fallback
     * clears the whole list.
     */
    final CallbackList<QueryCallback> pendingCallbacks = new CallbackList<>();

    /**
     * Created lazily on the first registerEventHandler call and kept for the lifetime of the
     * singleton, so later contexts are ignored.
     */
    private Handler eventHandler;
    /**
     * Created once in init and registered with UIEvent whenever a conference is created or joined,
     * so that group and topic lookup results reach dispatchGroupMessage.
     */
    private Handler messageHandler;
    private final Object lock = new Object();
    /**
     * Pairs doInit with doStop. A second doInit returns early, and doStop does nothing unless
     * doInit has completed.
     */
    private boolean initialized = false;

    Context mContext;
    /**
     * Latest VoIP push entity. onConfStatesUpdated replays its raw packet when a queried
     * conference has the same cid.
     */
    private VoipPushEntity topicInfo;
    VoiceCall currentCall;
    /**
     * Call engine set up in doInit with the current call, the audio controller and this object as
     * callback. doStop tears it down and clears it.
     */
    private VoiceInteractor callService;
    /**
     * Single UI listener for the current call. setCallStateListener replaces it and immediately
     * replays the current state to it.
     */
    VoiceListeners.ConferenceListener callStateListener = null;
    private final Set<VoiceListeners.LifecycleListener> anotherCallListeners = new HashSet<>();

    /**
     * Writes call-related chat messages and call log entries, such as create, add-member and state
     * logs, for the conversation the call belongs to.
     */
    CallLogManager messageSender;

    /**
     * Private so that getInstance is the only way to obtain the object.
     */
    private CallInteractor2() {
    }

    /**
     * Shortcut used when a dial finds an existing conference with the peer: joins with keepalive
     * false.
     */
    private void joinDoubleConfQuick(long oppositeUid, long cid, String tid, boolean keepConnected) {
        joinExistedDoubleConf(oppositeUid, cid, tid, false, keepConnected);
    }

    /**
     * Double-checked locking: the unsynchronized first read avoids the lock after creation, and
     * the second read inside the lock stops two threads from each creating an instance.
     */
    public static CallInteractor2 getInstance() {
        if (instance == null) {
            synchronized (CallInteractor2.class) {
                if (instance == null) {
                    instance = new CallInteractor2();
                }
            }
        }
        return instance;
    }

    /**
     * Reports not blocked in every case. startDoubleConf and startMultiConf still consult it
     * before the voice availability checks.
     */
    private boolean isCallBlocked() {
        return false;
    }

    /**
     * Must run before doStop clears currentCall, because it reads the start time stamp and cid
     * from it; with no call nothing is reported.
     */
    private void reportCallStat() {
        if (currentCall == null) {
            return;
        }

        EappManager2.getInstance().reportCallEnd(currentCall.getStartTimeStamp(), currentCall.getCid());
    }

    /**
     * 通知离线会议查询结果
     *
     * @param offlineConfList 离线会议列表
     */
    private void notifyOfflineAliveConfQueried(final List<Conference> offlineConfList) {
        // Unlike notifyOfflineOngoingConfQueried, this is not posted to the UI thread; it runs on
        // whatever thread delivered onConfStatesUpdated.
        LogUtil.voip("CallHandler", "notifyQueryOfflineAliveConfFinished");
        if (offlineQueryListener != null) {
            offlineQueryListener.onMembersRemoved(offlineConfList);
        }
    }

    /**
     * Removing before adding keeps the handler registered exactly once, even though many entry
     * points call this on every create or join.
     */
    private void registerUiEvents(final Handler handler) {
        UIEvent.getInstance().removeHandler(handler);
        UIEvent.getInstance().addHandler(handler);
    }

    private void unregisterUiEvent(final Handler handler) {
        UIEvent.getInstance().removeHandler(handler);
    }

    /**
     * 服务端通知多人通话加入状态
     *
     * @param tid 主题id
     */
    private void handleTopicJoinNotify(final long tid) {
        // Synchronized so that concurrent notifications see and set topicJoinPending consistently.
        // Example: notifications at 0 s and 2 s schedule one refresh at about 5 s; a notification
        // at 6 s, after the flag was cleared, schedules another.
        synchronized (this) {
            LogUtil.voip("CallHandler", "processTopicJoinNotify tid: " + tid);
            // 在一定时间内仅处理第一个通知
            if (!topicJoinPending) {
                // The 5 second sleep runs inside the TaskExecutor task, not on the thread that
                // delivered the notification. The flag is cleared only after refreshTopic returns.
                TaskExecutor.getInstance().addTask(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(5 * 1000);
                            TopicManager.getInstance().refreshTopic(tid, 0, 0);
                            topicJoinPending = false;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Set inside the same lock that checked it, so only the first notification in the
                // window schedules a task.
                topicJoinPending = true;
            }
        }
    }

    @Override
    public void onRequestTimeout(final Object request) {
        // Every request timeout first tells the transfer listener. Only the dial and contact query
        // task types listed below also show the create-failure toast.
        LogUtil.voip("CallHandler", "onQueryUsrConfTimeout");
        if (queryUsrConfListener != null) {
            queryUsrConfListener.onTimeout();
        }

        if (request instanceof CallInteractor.DialDoubleTask
                || request instanceof CallInteractor.DialMultiTask
                || request instanceof CallInteractor.OppositeContactTask
                || request instanceof CallInteractor.ContactDoubleCallTask
                || request instanceof CallInteractor.StrangerIdQueryTask
                || request instanceof CallInteractor.MultiNumberQueryTask
                || request instanceof CallInteractor.PhoneIdQueryTask) {
            ToastUtil.showToastSafe(R.string.error_create_voice_conf_fail);
        }
    }

    @Override
    public void onQueryMemberTimeout(final Object response) {
        // A join member query timeout uses showToast, while a refresh member timeout uses
        // showToastSafe; other response types are ignored.
        if (response instanceof CallInteractor.JoinMemberQueryTask) {
            ToastUtil.showToast(R.string.error_create_voice_no_network);
        } else if (response instanceof CallInteractor.RefreshMemberTask) {
            ToastUtil.showToastSafe(R.string.error_create_voice_no_network);
        }
    }

    /**
     * 查询离线会议列表
     *
     * @param userId    主体id
     * @param startTime 起始时间
     * @param offset    偏移量
     * @param max       单页最大个数
     */
    public int queryOfflineConfList(final long userId, final long startTime, final int offset, final int max) {
        // Posts the query and always returns 0. The results arrive later through
        // onOfflineIncomingCalls.
        LogUtil.voip("CallHandler", "queryOfflineConfList");
        executor.post(new Runnable() {
            @Override
            public void run() {
                interactor.queryOfflineConfList(userId, startTime, offset, max);
            }
        });
        return 0;
    }


    /**
     * 获取群成员
     *
     * @param request 群成员查询请求参数
     */
    public int queryMemberByCid(final MemberQueryRequest request) {
        // Return codes: 1 when canUseVoice fails, 2 when isCallAvailable fails, otherwise 0 after
        // posting. The member list comes back through onMemberListResult.
        LogUtil.voip("CallHandler", "getMemberByCid:" + request.getCid());
        if (!VoiceCallUtils.canUseVoice()) {
            return 1;
        }
        if (!VoiceCallUtils.isCallAvailable()) {
            return 2;
        }
        executor.post(new Runnable() {
            @Override
            public void run() {
                interactor.queryMemberList(request);
            }
        });
        return 0;
    }

    /**
     * 从记录加入已有的多人通话
     *
     * @param request 加入请求参数
     */
    public int joinMultiFromRecord(final IncomingDialRequest request) {
        // Same checks as queryMemberByCid plus isInCall, which returns 5. A 0 means
        // startIncomingDial was posted, and its query answer arrives in the IncomingDialRequest
        // overload of onQueryUsrConfFinished.
        LogUtil.voip("CallHandler", "joinExistedMultiFromRecord sid:" + request.getSid());
        if (!VoiceCallUtils.canUseVoice()) {
            return 1;
        }
        if (!VoiceCallUtils.isCallAvailable()) {
            return 2;
        }
        if (VoiceCallUtils.isInCall()) {
            return 5;
        }
        executor.post(new Runnable() {
            @Override
            public void run() {
                interactor.startIncomingDial(request);
            }
        });
        return 0;
    }

    /**
     * 重邀成员
     *
     * @param mode        通话标识
     * @param cid         cid
     * @param participant 被邀请者
     */
    public void recallMember(final int mode, final long cid, final Participant participant) {
        LogUtil.voip("CallHandler", "recallMember");
        // The mode must equal the current call's mode, so a request from a screen of an earlier
        // call is ignored.
        if (currentCall.getCallMode() != mode) {
            return;
        }
        executor.post(new Runnable() {
            @Override
            public void run() {
                interactor.recallMember(mode, cid, participant);
            }
        });
    }

    /**
     * 加入通话
     *
     * @param oppositeUid 发起方id
     * @param cid         cid
     * @param tid         tid
     */
    public void joinDoubleConfDefault(long oppositeUid, long cid, String tid) {
        // Forwards to joinExistedMultiConf, passing oppositeUid as the tid, cid unchanged, the
        // String tid as the check code, and keepalive false.
        joinExistedMultiConf(oppositeUid, cid, tid, false);
    }

    /**
     * 加入通话
     *
     * @param oppositeUid   发起方id
     * @param cid           cid
     * @param tid           tid
     * @param keepalive     是否存活
     * @param keepConnected 是否保持连接
     */
    public void joinExistedDoubleConf(long oppositeUid, long cid, String tid, boolean keepalive, boolean keepConnected) {
        // Passes a null code, so the interactor joins without a peer version.
        joinDoubleConfWithCheck(oppositeUid, cid, tid, keepalive, keepConnected, null);
    }

    /**
     * 加入通话
     *
     * @param oppositeUid   发起方id
     * @param cid           cid
     * @param keepalive     是否存活
     * @param keepConnected 是否保持连接
     * @param code          版本
     */
    public void joinDoubleConfWithCheck(final long oppositeUid, final long cid, final String tid, final boolean keepalive, final boolean keepConnected, final String code) {
        // Unlike the start methods, failed checks show a toast instead of returning a code, and no
        // isInCall check is made.
        LogUtil.voip("CallHandler", "joinExistedDoubleConf keepalive: " + keepalive + "  keepConnected:" + keepConnected);
        if (!VoiceCallUtils.canUseVoice()) {
            ToastUtil.showToastSafe(R.string.network_error_when_join);
            return;
        }
        if (!VoiceCallUtils.isCallAvailable()) {
            ToastUtil.showToastSafe(R.string.error_create_voice_no_login);
            return;
        }
        executor.post(new Runnable() {
            @Override
            public void run() {
                interactor.joinExistedDoubleConf(oppositeUid, cid, tid, keepalive, keepConnected, code);
            }
        });
    }

    /**
     * @param cid     cid
     * @param members 人员列表
     */
    @Override
    public void onMemberListResult(final long cid, final GetMemberResponse members) {
        // Nothing is posted when no offline listener is set. The listener field is read again when
        // the Runnable runs on the UI thread.
        if (offlineQueryListener != null) {
            executor.runUiThread(new Runnable() {
                @Override
                public void run() {
                    offlineQueryListener.onParticipantsChanged(cid, members.getParticipants());
                }
            });
        }
    }

    /**
     * 添加成员
     *
     * @param cid 群聊id
     * @param uids uids集合
     * @param phones phone集合
     * @param prompt 是否提示
     * @param multiple 邀请多人标记
     *
     * */
    void addInvitedMembers(final long cid, final List<Long> uids, final List<String> phones, final boolean prompt, final boolean multiple) {
        // Members can be added only while the call is CONNECTED or ACTIVE; otherwise the user is
        // told the conference is over.
        if (currentCall == null || (currentCall.getState() != VoiceCall.CallState.CONNECTED && currentCall.getState() != VoiceCall.CallState.ACTIVE)) {
            ToastUtil.showToastSafe(R.string.multi_conf_over);
            return;
        }

        // The request type is the current call mode, so the mode check in addMembers passes for
        // this path.
        AddMemberRequest request = new AddMemberRequest(currentCall.getCallMode(), cid, uids, phones, prompt, multiple);
        addMembers(request);
    }

    /**
     * 处理群组和主题信息回调
     */
    void dispatchGroupMessage(Handler handler, Message message) {
        // Delivers group and topic lookup results to every pending callback. Each callback ignores
        // ids that are not its own. The group success case reads the id from the "friend_id"
        // bundle entry; the other cases read it from message.obj as a Long.
        final Bundle data = message.getData();
        switch (message.what) {
            case 4113:
                LogUtil.voip("CallHandler", "GROUP_INFO_REFRESH");
                for (QueryCallback callback : pendingCallbacks.getList()) {
                    callback.onSuccess(data.getLong("friend_id"));
                }
                break;
            case 4165:
                LogUtil.voip("CallHandler", "GROUP_INFO_REFRESH_FAILE");
                // Drops queued messages with code 3 before the callbacks run, for the failure and
                // topic cases.
                executor.removeUiMessages(3);
                for (QueryCallback callback : pendingCallbacks.getList()) {
                    callback.onFailure((Long) message.obj);
                }
                break;
            case 12364:
                LogUtil.voip("CallHandler", "TOPIC_GET_SUCCESS");
                executor.removeUiMessages(3);
                for (QueryCallback callback : pendingCallbacks.getList()) {
                    callback.onSuccess((Long) message.obj);
                }
                break;
            case 12365:
                LogUtil.voip("CallHandler", "TOPIC_GET_FAILED");
                executor.removeUiMessages(3);
                for (QueryCallback callback : pendingCallbacks.getList()) {
                    callback.onFailure((Long) message.obj);
                }
                break;
            default:
                break;
        }
    }

    /**
     * @param request 成员邀请请求参数
     */
    public void addMembers(final AddMemberRequest request) {
        LogUtil.voip("CallHandler", "addMembers");
        // Drops requests whose type differs from the current call mode.
        if (currentCall.getCallMode() != request.type) {
            return;
        }

        executor.post(new Runnable() {
            @Override
            public void run() {
                interactor.startAddMembers(request);
            }
        });
    }

    public void rejectCall(final DeclineRequest request) {
        // A mode of -1 skips the current-call check. Example: a decline with type -1 is posted
        // even when currentCall is null, while type 2 with a current mode of 1 is dropped.
        final long mode = request.type;
        LogUtil.voip("CallHandler", "reject: " + mode);
        if (mode != -1 && (currentCall == null || currentCall.getCallMode() != mode)) {
            return;
        }
        // A non-empty text reply is saved to the call log on the calling thread before the reject
        // is posted.
        if (!TextUtils.isEmpty(request.response)) {
            messageSender.saveCallLogText(currentCall, request.response);
        }
        executor.post(new Runnable() {
            @Override
            public void run() {
                interactor.reject(request);
            }
        });
    }

    /**
     * 加成员通知
     *
     *  @param result 通知内容
     */
    @Override
    public void onIncomingCall(final AddMemberNotify result) {
        LogUtil.voip("CallHandler", "onAddMemberNotify");

        // Registers the message handler first, so the group or topic refresh started below can
        // reach dispatchGroupMessage.
        registerUiEvents(messageHandler);

        // Two-party notifications need no group lookup and are handled at once; they also skip the
        // add-member chat message.
        if (result.getConfType() == VoiceCall.CallType.DOUBLE) {
            interactor.handleAddMemberNotify(result);
            return;
        }

        long msgId = result.getId();
        // Ids for which isOverFiveBillion holds are looked up as topics, other non-zero ids as
        // groups, and a zero id needs no lookup.
        if (VoiceCallUtils.isOverFiveBillion(msgId)) {
            Topic topic = TopicManager.getInstance().findTopic(msgId);
            if (topic != null) {
                interactor.handleAddMemberNotify(result);
            } else {
                // Unknown topic: park a callback, arm a 6000 ms fallback that clears every pending
                // callback and handles the notify anyway, then request a refresh whose success or
                // failure message reaches dispatchGroupMessage.
                final AddMemberCallback callback = new AddMemberCallback(result, pendingCallbacks);
                pendingCallbacks.add(callback);

                executor.postTaskDelayed(new WorkThreadDispatcher.DispatchTask(3) {
                    @Override
                    public void run() {
                        pendingCallbacks.clear();
                        interactor.handleAddMemberNotify(result);
                    }
                }, 6000);

                // Returning here leaves the add-member chat message to
                // AddMemberCallback.onSuccess. A failed or timed-out lookup handles the notify
                // without writing the message.
                TopicManager.getInstance().refreshTopic(msgId, 0, 0);
                return;
            }
        } else if (!VoiceCallUtils.isZero(msgId)) {
            if (GroupManager.getInstance().getGroup(msgId) != null) {
                interactor.handleAddMemberNotify(result);
            } else {
                // Same deferral as the topic case, but the lookup is a group info request.
                final AddMemberCallback callback = new AddMemberCallback(result, pendingCallbacks);
                pendingCallbacks.add(callback);

                executor.postTaskDelayed(new WorkThreadDispatcher.DispatchTask(3) {
                    @Override
                    public void run() {
                        pendingCallbacks.clear();
                        interactor.handleAddMemberNotify(result);
                    }
                }, 6000);

                GroupManager.getInstance().sendGroupInfoRequest(msgId);
                return;
            }
        } else {
            interactor.handleAddMemberNotify(result);
        }
        // Reached only when the group or topic was already known, or the id is zero; then the chat
        // message is written at once.
        messageSender.sendMultiConfAddMemberCf(result.getBaseMsgId(), result.getInviter().imid, result.getId(), result.getMembers());
    }

    @Override
    public void onQueryUsrConfFinished(final UsrConfResponse response, final long oppositeUid) {
        // Answers the usr-conf query made before accepting a two-party call. It checks whether
        // this account is already in a conference on another client. A failed load disconnects and
        // releases the current call.
        LogUtil.voip("CallHandler", "onStartDoubleJoinQueryUsrConfFinished");
        if (!response.isLoaded()) {
            ToastUtil.showToastSafe(R.string.error_join_conf_fail);
            if (currentCall != null) {
                currentCall.setState(VoiceCall.CallState.DISCONNECTED);
                release(currentCall.getCallMode());
            }
        } else {
            // No pending record on another client, so the call is accepted directly.
            Conference incoming = response.findPendingRecord();
            if (incoming == null) {
                accept(getCurrentCall().getCallMode());
                return;
            }

            // The other client is in a multi-party conference: an android client lets this one
            // accept, pstn is refused, and iphone, unknown or any other platform string asks the
            // user through onConferenceResult.
            if (incoming.audioMode != VoiceCall.CallType.DOUBLE) {
                String versionNum = response.getPlatformType(incoming);
                switch (versionNum) {
                    case "iphone":
                        String msg = mContext.getResources().getString(R.string.warning_other_client_incall_accept);
                        queryUsrConfListener.onConferenceResult(getCurrentCall(), msg);
                        break;
                    case "pstn":
                        msg = mContext.getResources().getString(R.string.error_trans_call_unsupport);
                        queryUsrConfListener.onMessage(msg);
                        break;
                    case "android":
                        accept(getCurrentCall().getCallMode());
                        break;
                    case "unknown":
                    default:
                        msg = mContext.getResources().getString(R.string.warning_other_client_incall_accept);
                        queryUsrConfListener.onConferenceResult(getCurrentCall(), msg);
                        break;
                }

                return;
            }

            // The other client is in a two-party call: pstn is refused, android accepts, and any
            // other platform prompts the user. Example: "iphone" leads to onConferenceResult with
            // the accept warning.
            String iphoneVersion = response.getPlatformType(incoming);
            switch (iphoneVersion) {
                case "pstn":
                    String msg = mContext.getResources().getString(R.string.error_trans_call_unsupport);
                    queryUsrConfListener.onMessage(msg);
                    break;
                case "android":
                    accept(getCurrentCall().getCallMode());
                    break;
                case "iphone":
                default:
                    msg = mContext.getResources().getString(R.string.warning_other_client_incall_accept);
                    queryUsrConfListener.onConferenceResult(getCurrentCall(), msg);
                    break;
            }
        }
    }

    /**
     * 处理双人通话查询结果
     *
     * @param response  接口返回
     * @param request   拨打参数
     */
    @Override
    public void onQueryUsrConfFinished(final UsrConfResponse response, final DialRequest request) {
        // Answers the usr-conf query made before dialing one person. It first looks for an
        // existing conference with that peer, then for this account's own pending conference, and
        // based on the platform strings it joins, creates, refuses or asks the user. A failed load
        // disconnects and releases the current call.
        LogUtil.voip("CallHandler", "onStartDoubleConfQueryUsrConfFinished");
        if (!response.isLoaded()) {
            ToastUtil.showToastSafe(R.string.error_create_voice_conf_fail);
            if (currentCall != null) {
                currentCall.setState(VoiceCall.CallState.DISCONNECTED);
                release(currentCall.getCallMode());
            }
        } else {
            Conference incoming = response.findPeerRecord(request);
            if (incoming != null) {
                // The peer already has a conference with us. If we have no pending one, that
                // conference is joined directly.
                Conference outgoing = response.findPendingRecord();
                if (outgoing == null) {
                    joinDoubleConfQuick(request.oppositeUid, incoming.cid, incoming.subject, false);
                    return;
                }

                String msg;
                String versionNum = response.getPlatformType(incoming);
                switch (versionNum) {
                    case "iphone":
                    case "android":
                        // Joins the peer's conference with keepConnected true only when it is
                        // INCOMING, our self status there is 4 and both records share one id.
                        // Otherwise our own pending conference is joined. Both calls read the
                        // version from the second member, so at least two members are required.
                        if (incoming.status == VoiceCall.CallState.INCOMING
                                && response.getSelfStatus(incoming) == 4
                                && incoming.id == outgoing.id) {
                            joinDoubleConfWithCheck(request.oppositeUid, incoming.cid, incoming.subject, false, true, incoming.members.get(1).version);
                        } else {
                            joinDoubleConfWithCheck(request.oppositeUid, outgoing.cid, outgoing.subject, false, false, incoming.members.get(1).version);
                        }
                        break;
                    // Both pstn and unknown are refused with the same message; any other platform
                    // string, including "" or a new value, goes to onInviteResult.
                    case "pstn":
                        msg = mContext.getResources().getString(R.string.error_trans_call_unsupport);
                        queryUsrConfListener.onMessage(msg);
                        break;
                    case "unknown":
                        msg = mContext.getResources().getString(R.string.error_trans_call_unsupport);
                        queryUsrConfListener.onMessage(msg);
                        break;
                    default:
                        msg = mContext.getResources().getString(R.string.warning_trans_current_client);
                        queryUsrConfListener.onInviteResult(request.oppositeUid, incoming.cid, incoming.subject, msg);
                        break;
                }

                return;
            }

            // No conference with the peer: with no pending record of our own, a fresh two-party
            // call is dialed.
            Conference outgoing = response.findPendingRecord();
            if (outgoing == null) {
                createDouble(request);
                return;
            }

            // Our pending record is multi-party: android allows a new call, pstn is refused, and
            // other platforms ask through onAudioResult.
            if (outgoing.audioMode != VoiceCall.CallType.DOUBLE) {
                String versionNum = response.getPlatformType(outgoing);
                String msg;
                switch (versionNum) {
                    case "iphone":
                        msg = mContext.getResources().getString(R.string.warning_other_client_incall_create);
                        queryUsrConfListener.onAudioResult(request, msg);
                        break;
                    case "pstn":
                        msg = mContext.getResources().getString(R.string.error_trans_call_unsupport);
                        queryUsrConfListener.onMessage(msg);
                        break;
                    case "android":
                        createDouble(request);
                        break;
                    case "unknown":
                    default:
                        msg = mContext.getResources().getString(R.string.warning_other_client_incall_create);
                        queryUsrConfListener.onAudioResult(request, msg);
                        break;
                }

                return;
            }

            // Our pending record is two-party: pstn is refused, android dials, and any other
            // platform asks through onAudioResult.
            String android = response.getPlatformType(outgoing);
            switch (android) {
                case "pstn":
                    String msg = mContext.getResources().getString(R.string.error_trans_call_unsupport);
                    queryUsrConfListener.onMessage(msg);
                    break;
                case "android":
                    createDouble(request);
                    break;
                case "iphone":
                default:
                    msg = mContext.getResources().getString(R.string.warning_other_client_incall_create);
                    queryUsrConfListener.onAudioResult(request, msg);
                    break;
            }
        }
    }

    /**
     * 处理群聊查询回调
     *
     * @param response 接口返回
     * @param request 群聊请求参数
     */
    @Override
    public void onQueryUsrConfFinished(final UsrConfResponse response, final MultiConfRequest request) {
        // Answers the usr-conf query made before starting a group call. It compares the conference
        // this group may already have (the transfer record) with this account's own pending
        // conference. A failed load disconnects and releases the current call.
        LogUtil.voip("CallHandler", "onStartMultiConfQueryUsrConfFinished");
        if (!response.isLoaded()) {
            ToastUtil.showToastSafe(R.string.error_create_voice_conf_fail);
            if (currentCall != null) {
                currentCall.setState(VoiceCall.CallState.DISCONNECTED);
                release(currentCall.getCallMode());
            }
        } else {
            String msg;
            Conference incoming = response.findTransferRecord(request);
            if (incoming != null) {
                Conference outgoing = response.findPendingRecord();
                // The group already has a conference and we have no pending one, so the user is
                // told a call is ongoing instead of creating a second one.
                if (outgoing == null) {
                    msg = mContext.getResources().getString(R.string.warning_incall_on_going);
                    queryUsrConfListener.onGroupError(incoming, msg);
                    return;
                }

                // Our pending conference is that same group conference: pstn is refused, android
                // reports the ongoing call, and unknown or any other platform offers to join
                // through onConferenceJoinResult.
                if (outgoing.cid == incoming.cid) {
                    String versionNum = response.getPlatformType(incoming);
                    switch (versionNum) {
                        case "pstn":
                            msg = mContext.getResources().getString(R.string.error_trans_call_unsupport);
                            queryUsrConfListener.onMessage(msg);
                            break;
                        case "android":
                            msg = mContext.getResources().getString(R.string.warning_incall_on_going);
                            queryUsrConfListener.onGroupError(incoming, msg);
                            break;
                        case "unknown":
                            msg = mContext.getResources().getString(R.string.warning_other_client_incall_join);
                            queryUsrConfListener.onConferenceJoinResult(incoming, msg);
                            break;
                        default:
                            msg = mContext.getResources().getString(R.string.warning_trans_current_client);
                            queryUsrConfListener.onConferenceJoinResult(incoming, msg);
                            break;
                    }

                    return;
                }

                // Our pending conference is a two-party call: iphone, unknown and other platforms
                // offer to join it, pstn is refused, and android reports the ongoing group call.
                if (outgoing.audioMode == VoiceCall.CallType.DOUBLE) {
                    String versionNum = response.getPlatformType(outgoing);
                    switch (versionNum) {
                        case "iphone":
                            msg = mContext.getResources().getString(R.string.warning_other_client_incall_join);
                            queryUsrConfListener.onConferenceJoinResult(outgoing, msg);
                            break;
                        case "pstn":
                            msg = mContext.getResources().getString(R.string.error_trans_call_unsupport);
                            queryUsrConfListener.onMessage(msg);
                            break;
                        case "android":
                            msg = mContext.getResources().getString(R.string.warning_incall_on_going);
                            queryUsrConfListener.onGroupError(incoming, msg);
                            break;
                        case "unknown":
                        default:
                            msg = mContext.getResources().getString(R.string.warning_other_client_incall_join);
                            queryUsrConfListener.onConferenceJoinResult(outgoing, msg);
                            break;
                    }

                    return;
                }

                // Our pending conference is another multi-party one on android, which is reported
                // as ongoing.
                if (response.getPlatformType(outgoing).equals("android")) {
                    msg = mContext.getResources().getString(R.string.warning_incall_on_going);
                    queryUsrConfListener.onGroupError(outgoing, msg);
                    return;
                }

                // The remaining platforms for another multi-party conference: pstn is refused,
                // everything else offers to join.
                String versionNum = response.getPlatformType(outgoing);
                switch (versionNum) {
                    case "pstn":
                        msg = mContext.getResources().getString(R.string.error_trans_call_unsupport);
                        queryUsrConfListener.onMessage(msg);
                        break;
                    case "iphone":
                    case "unknown":
                    default:
                        msg = mContext.getResources().getString(R.string.warning_other_client_incall_join);
                        queryUsrConfListener.onConferenceJoinResult(outgoing, msg);
                        break;
                }

                return;
            }

            // The group has no conference: create one if we have no pending conference, otherwise
            // decide by our pending record's mode and platform as in the two-party case.
            Conference outgoing = response.findPendingRecord();
            if (outgoing == null) {
                createMulti(request);
                return;
            }

            if (outgoing.audioMode != VoiceCall.CallType.DOUBLE) {
                String versionNum = response.getPlatformType(outgoing);
                switch (versionNum) {
                    case "iphone":
                        msg = mContext.getResources().getString(R.string.warning_other_client_incall_create);
                        queryUsrConfListener.onVideoResult(request, msg);
                        break;
                    case "pstn":
                        msg = mContext.getResources().getString(R.string.error_trans_call_unsupport);
                        queryUsrConfListener.onMessage(msg);
                        break;
                    case "android":
                        createMulti(request);
                        break;
                    case "unknown":
                    default:
                        msg = mContext.getResources().getString(R.string.warning_other_client_incall_create);
                        queryUsrConfListener.onVideoResult(request, msg);
                        break;
                }

                return;
            }

            String android = response.getPlatformType(outgoing);
            switch (android) {
                case "pstn":
                    msg = mContext.getResources().getString(R.string.error_trans_call_unsupport);
                    queryUsrConfListener.onMessage(msg);
                    break;
                case "android":
                    createMulti(request);
                    break;
                case "iphone":
                default:
                    msg = mContext.getResources().getString(R.string.warning_other_client_incall_create);
                    queryUsrConfListener.onVideoResult(request, msg);
                    break;
            }
        }
    }

    /**
     * 处理从记录加入多人通话的查询回调
     *
     * @param response  接口返回
     * @param request   加入请求参数
     */
    @Override
    public void onQueryUsrConfFinished(final UsrConfResponse response, final IncomingDialRequest request) {
        // Answers the query made by joinMultiFromRecord. A record matching the sid is joined,
        // unless our self status there is 4 and the platform is not android. With no record, a new
        // group call is created from the request's members. A failed load only shows a toast.
        if (response.isLoaded()) {
            Conference conf = response.findRecordBySid(request.getSid());
            if (conf != null) {
                // Self status 4: android rejoins with keepalive true, pstn is refused, and other
                // platforms offer to move the call through onConferenceJoinResult.
                if (response.getSelfStatus(conf) == 4) {
                    String versionNum = response.getPlatformType(conf);
                    switch (versionNum) {
                        case "android":
                            joinExistedMultiConf(request.getTid(), request.getCid(), request.getSid(), true);
                            break;
                        case "pstn":
                            String msg = mContext.getResources().getString(R.string.error_trans_call_unsupport);
                            queryUsrConfListener.onMessage(msg);
                            break;
                        default:
                            msg = mContext.getResources().getString(R.string.warning_trans_current_client);
                            queryUsrConfListener.onConferenceJoinResult(conf, msg);
                            break;
                    }
                } else {
                    joinExistedMultiConf(request.getTid(), request.getCid(), request.getSid(), true);
                }
            } else {
                // The record's conference no longer exists, so a new one is created for the same
                // tid with the stored uids and phones.
                createMulti(new MultiConfRequest(request.getTid(), request.getMemberUids(), request.getPhones(), true, false));
            }
        } else {
            ToastUtil.showToastSafe(R.string.error_join_conf_fail);
        }
    }

    /**
     * 处理多人加入查询回调
     *
     * @param response  接口返回
     * @param sid       sid
     * @param keepalive 活动标志
     * @param isPushArg 推送状态
     */
    @Override
    public void onQueryUsrConfFinished(final UsrConfResponse response, final String sid, final boolean keepalive, final boolean isPushArg) {
        // Answers the query made before joining a multi-party call by sid. It uses the same accept
        // rules as the two-party accept overload, but the failure toast is the create-failure one.
        // The sid, keepalive and isPushArg values are only logged.
        LogUtil.voip("CallHandler", "onStartMultiJoinQueryUsrConfFinished->sid: " + sid);
        if (response.isLoaded()) {
            Conference incoming = response.findPendingRecord();
            if (incoming == null) {
                accept(getCurrentCall().getCallMode());
                return;
            }

            String msg;
            if (incoming.audioMode != VoiceCall.CallType.DOUBLE) {
                String versionNum = response.getPlatformType(incoming);
                switch (versionNum) {
                    case "iphone":
                        msg = mContext.getResources().getString(R.string.warning_other_client_incall_accept);
                        queryUsrConfListener.onConferenceResult(getCurrentCall(), msg);
                        break;
                    case "pstn":
                        msg = mContext.getResources().getString(R.string.error_trans_call_unsupport);
                        queryUsrConfListener.onMessage(msg);
                        break;
                    case "android":
                        accept(getCurrentCall().getCallMode());
                        break;
                    case "unknown":
                    default:
                        msg = mContext.getResources().getString(R.string.warning_other_client_incall_accept);
                        queryUsrConfListener.onConferenceResult(getCurrentCall(), msg);
                        break;
                }

                return;
            }

            String iphoneVersion = response.getPlatformType(incoming);
            switch (iphoneVersion) {
                case "pstn":
                    msg = mContext.getResources().getString(R.string.error_trans_call_unsupport);
                    queryUsrConfListener.onMessage(msg);
                    break;
                case "android":
                    accept(getCurrentCall().getCallMode());
                    break;
                case "iphone":
                default:
                    msg = mContext.getResources().getString(R.string.warning_other_client_incall_accept);
                    queryUsrConfListener.onConferenceResult(getCurrentCall(), msg);
                    break;
            }
        } else {
            ToastUtil.showToastSafe(R.string.error_create_voice_conf_fail);
            if (currentCall != null) {
                currentCall.setState(VoiceCall.CallState.DISCONNECTED);
                release(currentCall.getCallMode());
            }
        }
    }


    /**
     * @param status 状态通知
     */
    @Override
    public void onStatusChanged(final NetworkStatus status) {
        // Listeners are called on the thread that delivered the status, without switching to the
        // UI thread.
        if (conferenceListeners.size() > 0) {
            for (VoiceListeners.ResultListener listener : conferenceListeners) {
                listener.onResultReceived(status);
            }
        }
    }

    @Override
    public void onCancelResponse(final CancelResponse response) {
        // The cancel response is passed to the UI listener on the UI thread; with no listener it
        // is dropped.
        if (callStateListener != null) {
            executor.runUiThread(new Runnable() {
                @Override
                public void run() {
                    callStateListener.onCallCancelled(response);
                }
            });
        }
    }

    /**
     * 创建会议通知
     *
     * @param result 通知内容
     */
    @Override
    public void onIncomingCall(final CreateConfNotify result) {
        LogUtil.voip("CallHandler", "onCreateConferenceNotify");

        // Same flow as the add-member onIncomingCall, but no chat message is written here;
        // onCreateConferenceNotify writes it later.
        registerUiEvents(messageHandler);

        if (result.getConfType() == VoiceCall.CallType.DOUBLE) {
            interactor.handleCreateConfNotify(result);
            return;
        }

        if (VoiceCallUtils.isOverFiveBillion(result.getId())) {
            Topic topic = TopicManager.getInstance().findTopic(result.getId());
            // A topic is also refreshed when it is known but its status is not 0. Example: a
            // cached topic with status 1 is refreshed and the notify waits, while status 0 is
            // handled at once.
            if (topic == null || topic.status != 0) {
                final CreateConfCallback callback = new CreateConfCallback(result);
                pendingCallbacks.add(callback);

                // Fallback after 6000 ms: every pending callback is dropped and the notify is
                // handled with whatever info is cached.
                executor.postTaskDelayed(new WorkThreadDispatcher.DispatchTask(3) {
                    @Override
                    public void run() {
                        pendingCallbacks.clear();
                        interactor.handleCreateConfNotify(result);
                    }
                }, 6000);


                TopicManager.getInstance().refreshTopic(result.getId(), 0, 0);
                return;
            }
        } else if (!VoiceCallUtils.isZero(result.getId())) {
            // An unknown group is handled the same way, through a group info request.
            if (GroupManager.getInstance().getGroup(result.getId()) == null) {
                final CreateConfCallback callback = new CreateConfCallback(result);
                pendingCallbacks.add(callback);

                executor.postTaskDelayed(new WorkThreadDispatcher.DispatchTask(3) {
                    @Override
                    public void run() {
                        pendingCallbacks.clear();
                        interactor.handleCreateConfNotify(result);
                    }
                }, 6000);


                GroupManager.getInstance().sendGroupInfoRequest(result.getId());
                return;
            }
        }
        // Reached for a known group, a topic with status 0, or a zero id.
        interactor.handleCreateConfNotify(result);
    }


    /**
     * 另一个来电，通知界面
     *
     * @param call 来电
     */
    @Override
    public void onAnotherIncomingCall(final IncomingCall call) {
        LogUtil.voip("CallHandler", "incomingAnotherCall");

        // The create-confirmation message is sent on the calling thread before the listeners hear
        // of the second call.
        messageSender.sendMultiConfCreateMsgCf(currentCall, call);
        executor.runUiThread(new Runnable() {
            @Override
            public void run() {
                notifyAnotherIncomingCall(call);
            }
        });
    }

    /**
     * 单人变多人通知, 通知界面
     *
     * @param call 通话
     * @param cid  cid
     */
    @Override
    public void onCallUpgraded(final VoiceCall call, final long cid) {
        LogUtil.voip("CallHandler", "onDoubleChangeToMultiCall");
        // The listener is told on the UI thread; onCallStateChanged then records the new state and
        // logs it on the calling thread.
        executor.runUiThread(new Runnable() {
            @Override
            public void run() {
                notifyDoubleToMulti();
            }
        });

        onCallStateChanged();
    }

    /**
     * Stored until the next onConfStatesUpdated, which replays the packet when its cid matches an
     * ongoing conference.
     */
    public void setTopicInfo(final VoipPushEntity info) {
        topicInfo = info;
    }

    /**
     * 添加另一来电监听
     *
     * @param listener 监听
     */
    public void addAnotherCallListener(final VoiceListeners.LifecycleListener listener) {
        anotherCallListeners.add(listener);
        LogUtil.voip("CallHandler", "mAnotherIncomingCallListeners.size(): " + anotherCallListeners.size());
    }

    /**
     * Setting a listener replays the current call at once, so a screen opened mid-call shows the
     * right state. Passing null clears the listener and replays nothing.
     */
    public void setCallStateListener(final VoiceListeners.ConferenceListener listener) {
        callStateListener = listener;
        if (currentCall == null || listener == null) {
            return;
        } else {
            listener.onCallStateChanged(currentCall);
        }
    }

    /**
     * 添加监听
     *
     * @param listener 监听
     */
    public void addConferenceListener(final VoiceListeners.ResultListener listener) {
        conferenceListeners.add(listener);
    }


    /**
     * 添加多人监听
     *
     * @param listener 监听
     */
    public void addMultiCallListener(final VoiceListeners.UserListener listener) {
        multiCallListeners.add(listener);
        LogUtil.voip("CallHandler", "mMultiCallHandlerListeners.size(): " + multiCallListeners.size());
    }

    public void setOfflineQueryListener(final VoiceListeners.ParticipantListListener listener) {
        offlineQueryListener = listener;
    }

    public void setQueryUsrConfListener(final VoiceListeners.TransferListener listener) {
        LogUtil.voip("CallHandler", "setQueryUsrConfListener");
        queryUsrConfListener = listener;
    }

    /**
     * 通话邀请
     *
     * @param selectedContacts 联系人id集合
     * @param prompt           是否提示
     */
    public void inviteSelectedContacts(final List<Long> selectedContacts, final List<String> phones, final boolean prompt) {
        // The null check must come first, because the log line reads selectedContacts and the
        // later code uses currentCall.
        if (currentCall == null) {
            return;
        }

        LogUtil.voip("CallHandler", "selectedContacts size: " + selectedContacts.size());
        // Invites into the current call with cid 0 and prompt fixed to true; the method's own
        // prompt flag becomes the multiple flag. The report is marked as a two-to-many upgrade
        // before the request.
        registerUiEvents(messageHandler);
        if (currentCall == null || (currentCall.getState() != VoiceCall.CallState.ACTIVE
                && currentCall.getState() != VoiceCall.CallState.CONNECTED)) {
            ToastUtil.showToastSafe(R.string.multi_conf_over);
        } else {
            currentCall.getReport().setDualToMulti(true);
            addInvitedMembers(0, selectedContacts, phones, true, prompt);
        }

        // Shown after both branches, including after the conference-over toast.
        ToastUtil.showToastSafe(R.string.voice_member_invited);
    }

    /**
     * 多人通话结束
     *
     * @param stopped 状态
     * @param cid     cid
     * @param tid     tid
     */
    @Override
    public void onTopicCallEnded(final boolean stopped, final long cid, final long tid) {
        LogUtil.voip("CallHandler", "onMultiCallOver");
        messageSender.onMemberUpdate(currentCall, stopped, cid, tid);
        executor.runUiThread(new Runnable() {
            @Override
            public void run() {
                notifyMultiCallOver(stopped, cid, tid);
            }
        });
    }

    /**
     * 接听
     */
    public void accept(final int mode) {
        // Accepting requires a current call whose mode matches, so stale accept buttons do
        // nothing.
        LogUtil.voip("CallHandler", "accept");
        if (currentCall == null || currentCall.getCallMode() != mode) {
            return;
        }
        executor.post(new Runnable() {
            @Override
            public void run() {
                interactor.accept(mode);
            }
        });
    }

    public void unregisterEventHandler() {
        // Does nothing if registerEventHandler was never called.
        if (eventHandler != null) {
            UIEvent.getInstance().removeHandler(eventHandler);
        }
    }

    public VoiceCall getCurrentCall() {
        return currentCall;
    }

    public CallInteractor getInteractor() {
        return interactor;
    }

    /**
     * 释放通话
     **/
    @Override
    public void onCallReleased() {
        // Teardown runs on the UI thread, because doStop calls unbindService or stopService on the
        // context.
        LogUtil.voip("CallHandler", "releaseCall");
        executor.runUiThread(new Runnable() {
            @Override
            public void run() {
                doStop();
            }
        });
    }

    /**
     * 通话状态变化
     **/
    @Override
    public void onCallStateChanged() {
        // Called on the interactor's side for every state change. It appends the state to the
        // report, writes logs for reason 56, clears the incoming call for reasons 11, 12 and 16,
        // then notifies the UI.
        if (currentCall == null) {
            return;
        }

        // Appends by string concatenation. Example: a track "12" and a state value 3 give "123".
        String statusString = currentCall.getReport().getStateTrack();
        currentCall.getReport().setStateTrack(statusString + currentCall.getState().value());
        LogUtil.voip("CallHandler", "onCallStateChanged: " + currentCall.getState());
        messageSender.onCallStateChanged(currentCall);
        // Only a DISCONNECTED state with reason 56 writes a message: a two-party call logs the
        // state with message id 0 for the current party, a multi-party call sends a create
        // confirmation with id 0 and false.
        if (currentCall.getType() == VoiceCall.CallType.DOUBLE) {
            boolean cancel = false;
            if (currentCall.getState() == VoiceCall.CallState.DISCONNECTED
                   && currentCall.getDisconnectReason() == 56) {
               cancel = true;
            }
            if (cancel) {
                messageSender.sendCallStateLog(0, VoiceContactResolver.getInstance().getCurrentUser().imid,
                        currentCall.getCurrentParty().imid, currentCall.getState());
            }
        } else if (currentCall.getType() == VoiceCall.CallType.MULTI) {
            if (currentCall.getState() == VoiceCall.CallState.DISCONNECTED
                    && currentCall.getDisconnectReason() == 56) {
                messageSender.sendMultiConfCreateCf(0, VoiceContactResolver.getInstance().getCurrentUser().imid, currentCall.getId(), false);
            }
        }

        if (currentCall.getState() == VoiceCall.CallState.DISCONNECTED) {
            LogUtil.voip("CallHandler", "DISCONNECTED CAUSE: " + currentCall.getDisconnectReason());
            // Only reasons 11, 12 and 16 clear the interactor's incoming call; other reasons keep
            // it.
            if (currentCall.getDisconnectReason() == 11
                    || currentCall.getDisconnectReason() == 12
                    || currentCall.getDisconnectReason() == 16) {
                interactor.clearIncomingCall();
            }
        }
        // The UI hears of the change after the report and chat messages have been updated on this
        // thread.
        executor.runUiThread(new Runnable() {
            @Override
            public void run() {
                notifyCallStateChanged();
            }
        });
    }

    /**
     * 成员列表刷新
     **/
    @Override
    public void onMembersChanged() {
        // Member refreshes are only relayed; the list itself is read from currentCall by the
        // listener.
        LogUtil.voip("CallHandler", "onCallMembersRefreshed");
        executor.runUiThread(new Runnable() {
            @Override
            public void run() {
                notifyCallMembersRefreshed();
            }
        });
    }

    /**
     * 添加成员完成，通知界面
     */
    @Override
    public void onAddMemberStateChanged() {
        // Completion is checked against currentCall's error code in notifyAddMemberFinished on the
        // UI thread.
        executor.runUiThread(new Runnable() {
            @Override
            public void run() {
                notifyAddMemberFinished();
            }
        });
    }

    /**
     * 接听第二个来电
     */
    public void acceptAnotherIncomingCall() {
        LogUtil.voip("CallHandler", "acceptAnotherIncomingCall");
        // Posted without checks, so the interactor decides whether a second incoming call exists.
        executor.post(new Runnable() {
            @Override
            public void run() {
                interactor.acceptAnotherIncomingCall();
            }
        });
    }

    /**
     * 刷新成员列表
     */
    public void refreshInCallMember() {
        LogUtil.voip("CallHandler", "refreshInCallMember");
        // Only an ACTIVE multi-party call has members to refresh; anything else returns quietly.
        if (currentCall == null || currentCall.getType() != VoiceCall.CallType.MULTI
                || currentCall.getState() != VoiceCall.CallState.ACTIVE) {
            return;
        }

        executor.post(new Runnable() {
            @Override
            public void run() {
                interactor.refreshInCallMember();
            }
        });
    }

    public void notifyResumeConf() {
        LogUtil.voip("CallHandler", "notifyResumeConf");
        // Only an ACTIVE call is resumed; handleCallEvent calls this after a successful login.
        if (currentCall == null || currentCall.getState() != VoiceCall.CallState.ACTIVE) {
            return;
        }

        executor.post(new Runnable() {
            @Override
            public void run() {
                interactor.notifyResumeConf();
            }
        });
    }

    /**
     * Undoes doInit in order: stop receiving group messages, tear down the engine, release the
     * daemon service with the same API level branch used to start it, report statistics while
     * currentCall is still set, then reset the state so a new call can call doInit again.
     */
    void doStop() {
        LogUtil.voip("CallHandler", "doStop");
        if (!initialized) {
            return;
        }
        unregisterUiEvent(messageHandler);
        callService.tearDown();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mContext.unbindService(serviceConnection);
        } else {
            mContext.stopService(new Intent(mContext, VoiceDaemonService.class));
        }
        reportCallStat();

        initialized = false;
        currentCall = null;
        callService = null;
        audioController = null;
    }


    public boolean isCallInProgress() {
        // Answers from the interactor's two-party flag, not from currentCall.
        return interactor.isDoubleCallFlag();
    }

    /**
     * 第二个来电取消
     */
    @Override
    public void onAnotherIncomingCallCleared() {
        LogUtil.voip("CallHandler", "incomingAnotherCallCancelled");
        // Listeners for a second call hear of its cancellation on the UI thread.
        executor.runUiThread(new Runnable() {
            @Override
            public void run() {
                notifyAnotherCallCancelled();
            }
        });
    }

    @Override
    public void onBatchConfStateTimeout() {
    }

    /**
     * 回执等待超时
     */
    @Override
    public void onNoChatTimeout() {
        // The listener is checked here and again in notifyReceiptWaitTimeout, because it may
        // change before the Runnable runs.
        if (callStateListener != null) {
            executor.runUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyReceiptWaitTimeout();
                }
            });
        }
    }

    /**
     * 通话状态改变
     */
    void notifyCallStateChanged() {
        // Runs on the UI thread. With no call, or once doStop cleared it, nothing is reported.
        if (currentCall == null) {
            return;
        }
        LogUtil.voip("CallHandler", "ON_CALL_STATE_CHANGED: " + currentCall.getState());

        if (callStateListener != null) {
            callStateListener.onCallStateChanged(currentCall);
        }
    }

    /**
     * 刷新成员列表
     */
    void notifyCallMembersRefreshed() {
        if (currentCall == null) {
            return;
        }

        // Passes the updated member list through the current call object.
        if (callStateListener != null) {
            callStateListener.onMultiConfMembersRefreshed(currentCall);
        }
    }

    /**
     * 单人变多人通知
     */
    void notifyDoubleToMulti() {
        if (currentCall == null) {
            return;
        }
        // Tells the listener that a two-party call became a multi-party one.
        if (callStateListener != null) {
            callStateListener.onDoubleToMultiCall(currentCall);
        }
    }

    /**
     * 添加成员结果
     */
    void notifyAddMemberFinished() {
        LogUtil.voip("CallHandler", "notifyAddMemberFinished");
        if (currentCall == null) {
            return;
        }

        // Error codes 3 and 2 show the same invite-failure toast and return before the listener;
        // any other code reaches onEnded.
        if (currentCall.getErrorCode() == 3) {
            ToastUtil.showToastSafe(R.string.error_voice_member_invite);
            return;
        } else if (currentCall.getErrorCode() == 2) {
            ToastUtil.showToastSafe(R.string.error_voice_member_invite);
            return;
        }


        if (callStateListener != null) {
            callStateListener.onEnded();
        }
    }

    /**
     * 回执等待超时
     */
    void notifyReceiptWaitTimeout() {
        LogUtil.voip("CallHandler", "notifyReceiptWaitTimeout");
        if (currentCall == null) {
            return;
        }

        if (callStateListener != null) {
            // A receipt wait timeout is reported to the listener as onLeft.
            callStateListener.onLeft();
        }
    }

    /**
     * 显示状态回执
     */
    void notifyStatusReceiptShow() {
        LogUtil.voip("CallHandler", "notifyStatusReceiptShow");
        if (currentCall == null) {
            return;
        }

        if (callStateListener != null) {
            // The ring receipt is reported to the listener as onReset.
            callStateListener.onReset();
        }
    }

    /**
     * 第二个来电取消
     */
    void notifyAnotherCallCancelled() {
        LogUtil.voip("CallHandler", "onAnotherIncomingCallCancelled");
        // Iterated on the UI thread; adding or removing listeners during this loop would disturb
        // the HashSet iteration.
        for (VoiceListeners.LifecycleListener listener : anotherCallListeners) {
            listener.onFinish();
        }
    }

    /**
     * 双人呼出响铃时显示状态回执
     */
    @Override
    public void onRingReceipt() {
        // The receipt applies only to an outgoing two-party call that is CONNECTED, which covers
        // ringing on the far side.
        if (currentCall == null || currentCall.getType() != VoiceCall.CallType.DOUBLE
                || currentCall.getState() != VoiceCall.CallState.CONNECTED
                || currentCall.getDirection() != VoiceCall.CallDirection.OUTGOING) {
            return;
        }
        executor.runUiThread(new Runnable() {
            @Override
            public void run() {
                notifyStatusReceiptShow();
            }
        });
    }

    /**
     * 转接
     */
    public int transferCall(final long boxid, final long cid, final long tid, final String checkCode) {
        // Return codes in check order: 6 when there is no call and recording is unavailable, 1, 2,
        // 5, otherwise 0 after posting. Only the first 32 characters of checkCode are sent, so it
        // needs at least 32 characters or substring throws.
        LogUtil.voip("CallHandler", "transfer");

        if (currentCall == null && !AudioRecordUtil.checkAudioRecordAvailable(mContext, false)) {
            return 6;
        }

        if (!VoiceCallUtils.canUseVoice()) {
            return 1;
        }

        if (!VoiceCallUtils.isCallAvailable()) {
            return 2;
        }
        if (VoiceCallUtils.isInCall()) {
            return 5;
        }
        LogUtil.voip("CallHandler", "boxid: " + boxid + " cid: " + cid + " tid: " + tid + " checkCode: " + checkCode);
        String tsCheckCode = checkCode.substring(0, 32);

        executor.post(new Runnable() {
            @Override
            public void run() {
                interactor.transfer(boxid, cid, tid, tsCheckCode);
            }
        });
        return 0;
    }

    /**
     * 拨打单人
     *
     * @param request 单人拨打参数
     */
    public int startDoubleConf(final DialRequest request) {
        // Return codes in check order: 6 when there is no call and the recorder check fails, 4
        // when blocked, 1, 2, 5 from the VoiceCallUtils checks, 3 when another call is in
        // progress, otherwise 0. The outcome of the post arrives through onQueryUsrConfFinished or
        // the timeout callbacks.
        LogUtil.voip("CallHandler", "startDoubleConf");

        if (currentCall == null && !AudioRecordUtil.checkAudioRecordAvailable(mContext, false)) {
            return 6;
        }

        if (isCallBlocked()) {
            return 4;
        }

        if (!VoiceCallUtils.canUseVoice()) {
            return 1;
        }

        if (!VoiceCallUtils.isCallAvailable()) {
            return 2;
        }
        if (VoiceCallUtils.isInCall()) {
            return 5;
        }
        // Dialing the same target again while in a call just reattaches the engine and returns 0.
        // Example: calling the current peer brings back the screen, while calling someone else
        // returns 3.
        if (currentCall != null) {
            if (VoiceCall.CallState.isInCall(currentCall.getState())) {
                if (request.matches(currentCall)) {
                    callService.onAttached();
                    return 0;
                }
                return 3;
            }
        }

        executor.post(new Runnable() {
            @Override
            public void run() {
                interactor.startDoubleConf(request);
            }
        });

        return 0;
    }

    /**
     * 挂断
     *
     * @param mode       通话标识
     * @param reason     原因
     * @param isHangup   是否挂断
     * @param isMultiple 群聊邀请方
     */
    public void hangup(final int mode, final int reason, final boolean isHangup, final boolean isMultiple) {
        LogUtil.voip("CallHandler", "hangup");
        // Ignored when there is no call or the mode belongs to another call.
        if (currentCall == null || currentCall.getCallMode() != mode) {
            return;
        }
        executor.post(new Runnable() {
            @Override
            public void run() {
                interactor.hangup(mode, reason, isHangup, isMultiple);
            }
        });
    }

    /**
     * 加入通话
     *
     * @param tid         tid
     * @param cid         cid
     * @param checkCode   sid
     * @param keepalive   是否存活
     */
    public void joinExistedMultiConf(final long tid, final long cid, final String checkCode, final boolean keepalive) {
        // Failed checks show toasts, but a missing topic, a topic with status 1 or an unknown
        // group returns silently. A zero tid skips the lookups and joins directly.
        LogUtil.voip("CallHandler", "joinExistedMultiConf keepalive: " + keepalive);
        if (!VoiceCallUtils.canUseVoice()) {
            ToastUtil.showToastSafe(R.string.network_error_when_join);
            return;
        }
        if (!VoiceCallUtils.isCallAvailable()) {
            ToastUtil.showToastSafe(R.string.error_create_voice_no_login);
            return;
        }
        if (VoiceCallUtils.isOverFiveBillion(tid)) {
            Topic topic = TopicManager.getInstance().getTopic(tid);
            if (topic == null || topic.status == 1) {
                return;
            }
        } else if (!VoiceCallUtils.isZero(tid)) {
            if (GroupManager.getInstance().getGroup(tid) == null) {
                return;
            }
        }

        executor.post(new Runnable() {
            @Override
            public void run() {
                interactor.joinExistedMultiConf(tid, cid, checkCode, keepalive);
            }
        });
    }

    /**
     * 创建群聊
     *
     * @param request 群聊请求参数
     */
    @Override
    public void onMultiConfWithoutMembers(final MultiConfRequest request) {
        // The interactor reports a group call request without members here, and it is created the
        // normal way.
        createMulti(request);
    }

    /**
     * 成员邀请结果发送消息
     *
     * @param result 加成员通知
     */
    @Override
    public void onAddMemberNotify(final AddMemberNotify result) {
        // Writes the add-member chat message only while a call exists; null results are ignored.
        if (currentCall == null || result == null) {
            return;
        }

        LogUtil.voip("CallHandler", "onAddMemberSendMsg");
        messageSender.sendMultiConfAddMemberCf(result.getBaseMsgId(), result.getInviter().imid,
                result.getId(), result.getMembers());
    }

    /**
     * 创建会议后发送消息
     *
     * @param result 创建会议通知
     */
    @Override
    public void onCreateConferenceNotify(final CreateConfNotify result) {
        // Two-party notifies write a CONNECTED log only when the version parses to 3.0 or more;
        // the peer is the callee if this account is the caller, otherwise the caller. Example:
        // "3.1" writes the log and "2.9" only logs locally. A version that does not parse as a
        // number throws NumberFormatException.
        if (currentCall == null || result == null) {
            return;
        }

        LogUtil.voip("CallHandler", "onCreateSendMsg");
        if (result.getConfType() == VoiceCall.CallType.DOUBLE) {
            if (Double.parseDouble(result.getVersion()) >= 3.0) {
                LogUtil.voip("CallHandler", "onCreateSendMsg:双人>3.0");
                long userID = 0;
                if (AccountManager2.getInstance().getImid() == result.getCaller().imid) {
                    userID = result.getCallee().imid;
                } else {
                    userID = result.getCaller().imid;
                }
                messageSender.sendCallStateLog(result.baseMsgId,
                        result.getCaller().imid, userID,
                        VoiceCall.CallState.CONNECTED);
            } else {
                LogUtil.voip("CallHandler", "onCreateSendMsg:双人<3.0");
            }
        } else {
            // Multi-party notifies write the create confirmation with the current call's id, not
            // the notify's id.
            messageSender.sendMultiConfCreateCf(result.baseMsgId,
                    result.getCaller().imid, currentCall.getId(), true);
        }
    }

    /**
     * 通知有新来电
     *
     * @param call IncomingCall
     */
    void notifyAnotherIncomingCall(final IncomingCall call) {
        LogUtil.voip("CallHandler", "notifyAnotherIncomingCall");
        // Runs on the UI thread through onAnotherIncomingCall.
        for (VoiceListeners.LifecycleListener listener : anotherCallListeners) {
            listener.onAnotherIncomingCall(call);
        }
    }

    /**
     * 初始化通话
     *
     * @param call 通话
     */
    @Override
    public void onCallCreated(final VoiceCall call) {
        // currentCall is set on the calling thread, so the guard checks in the entry points see
        // the new call before doInit runs on the UI thread.
        LogUtil.voip("CallHandler", "initCall");
        this.currentCall = call;
        executor.runUiThread(new Runnable() {
            @Override
            public void run() {
                doInit(currentCall);
            }
        });
    }

    public void removeAnotherCallListener(final VoiceListeners.LifecycleListener listener) {
        anotherCallListeners.remove(listener);
    }

    /**
     * 删除监听
     *
     * @param listener 监听
     */
    public void removeConferenceListener(final VoiceListeners.ResultListener listener) {
        // Null listeners are skipped here, while the other remove methods pass them to the set.
        if (listener == null) {
            return;
        }
        conferenceListeners.remove(listener);
    }

    /**
     * 删除多人监听
     *
     * @param listener 监听
     */
    public void removeMultiCallListener(final VoiceListeners.UserListener listener) {
        multiCallListeners.remove(listener);
    }

    /**
     * 通话邀请
     *
     * @param uids   uids
     * @param prompt 是否提示
     */
    public void inviteMembers(final List<Long> uids, final List<String> phones, final boolean prompt) {
        // Invites into the current call by its id, with prompt fixed to false; the method's prompt
        // flag becomes the multiple flag.
        if (currentCall == null) {
            return;
        }
        registerUiEvents(messageHandler);
        addInvitedMembers(currentCall.getId(), uids, phones, false, prompt);
    }

    /**
     * 主题通话进行状态变化
     *
     * @param isInmcall 是否在通话中
     * @param tid       tid
     */
    @Override
    public void onAudioToggled(final boolean isInmcall, final long tid) {
        // The topic id and ongoing flag are relayed to every multi-call listener on the UI thread.
        LogUtil.voip("CallHandler", "onTopicCallOnGoingChanged");
        executor.runUiThread(new Runnable() {
            @Override
            public void run() {
                notifyQueryConfStateFinished(isInmcall, tid);
            }
        });
    }

    /**
     * 多人通话结束
     */
    void notifyMultiCallOver(final boolean stopped, final long cid, final long tid) {
        LogUtil.voip("CallHandler", "notifyMultiCallOver tid: " + tid);
        // Passes currentCall as it is when the Runnable runs, which may already be null after
        // doStop.
        for (VoiceListeners.UserListener multiCallListener : multiCallListeners) {
            multiCallListener.onMemberUpdate(currentCall, stopped, cid, tid);
        }
    }

    /**
     * 发起多人通话
     *
     * @param request 群聊请求参数
     */
    public int startMultiConf(final MultiConfRequest request) {
        // Same checks and return codes as startDoubleConf, but a matching multi-party request
        // reattaches and anything else posts startMultiConf.
        LogUtil.voip("CallHandler", "startMultiConf");
        if (currentCall == null && !AudioRecordUtil.checkAudioRecordAvailable(mContext, false)) {
            return 6;
        }

        if (isCallBlocked()) {
            return 4;
        }

        if (!VoiceCallUtils.canUseVoice()) {
            return 1;
        }

        if (!VoiceCallUtils.isCallAvailable()) {
            return 2;
        }
        if (VoiceCallUtils.isInCall()) {
            return 5;
        }
        if (currentCall != null) {
            if (VoiceCall.CallState.isInCall(currentCall.getState())) {
                if (request.matches(currentCall)) {
                    callService.onAttached();
                    return 0;
                }
                return 3;
            }
        }

        executor.post(new Runnable() {
            @Override
            public void run() {
                interactor.startMultiConf(request);
            }
        });

        return 0;
    }

    /**
     * 通话日志变化
     *
     * @param chatMessage 消息
     * @param isSend      是否发送消息
     */
    public void notifyCallLogUpdated(final ChatMessage chatMessage, final boolean isSend) {
        // Chat message changes are posted so multi-call listeners see them on the UI thread.
        executor.runUiThread(new Runnable() {
            @Override
            public void run() {
                notifyCallLogChanged(chatMessage, isSend);
            }
        });
    }

    /**
     * 创建单人
     *
     * @param request 单人拨打参数
     */
    public void createDouble(final DialRequest request) {
        // While a call is in progress, a request for the same target only reattaches and any other
        // request is dropped without feedback.
        if (currentCall != null && VoiceCall.CallState.isInCall(currentCall.getState())) {
            if (request.matches(currentCall)) {
                callService.onAttached();
            }
            return;
        }

        // Registers for group messages before dialing, because the interactor's dial may trigger
        // group lookups.
        registerUiEvents(messageHandler);
        executor.post(new Runnable() {
            @Override
            public void run() {
                LogUtil.voip("CallHandler", "createDouble");
                interactor.dialDouble(request);
            }
        });
    }

    /**
     * 其他人添加成员完成，通知页面
     *
     * @param result 加成员通知
     */
    @Override
    public void onInCallAddMemberNotify(final AddMemberNotify result) {
        // The new member list from another participant's invite is applied on the UI thread.
        executor.runUiThread(new Runnable() {
            @Override
            public void run() {
                notifyOthersAddMemberFinished(result);
            }
        });
    }

    /**
     * 来电，通知界面
     *
     * @param call 通话
     */
    @Override
    public void onIncomingCallReady(final VoiceCall call) {
        // The state track is appended from currentCall, not from the call parameter, so
        // currentCall must already be set by onCallCreated.
        LogUtil.voip("CallHandler", "onIncomingCall");
        String statusString = currentCall.getReport().getStateTrack();
        currentCall.getReport().setStateTrack(statusString + currentCall.getState().value());
        executor.runUiThread(new Runnable() {
            @Override
            public void run() {
                notifyIncoming(call);
            }
        });
    }

    /**
     * 加入多人通话
     *
     * @param sid         sid
     * @param isRing      是否响铃
     * @param isOrderConf 是否预约会议
     */
    public void startMultiJoin(final String sid, final boolean isRing, final boolean isOrderConf) {
        // Results come back through the sid overload of onQueryUsrConfFinished.
        LogUtil.voip("CallHandler", "startMultiJoin sid: " + sid + " isRing:" + isRing + " isOrderConf:" + isOrderConf);
        executor.post(new Runnable() {
            @Override
            public void run() {
                interactor.startMultiJoin(sid, isRing, isOrderConf);
            }
        });
    }

    public void registerEventHandler(final Context context) {
        // The handler keeps the first context's main looper; later contexts only re-register the
        // same handler.
        if (eventHandler == null) {
            eventHandler = new CallEventHandler(context, this);
        }
        UIEvent.getInstance().removeHandler(eventHandler);
        UIEvent.getInstance().addHandler(eventHandler);
    }

    /**
     * 取消
     *
     * @param mode     通话标识
     * @param reason   原因
     * @param multiple 标记
     */
    public void cancelCall(final int mode, final int reason, final boolean multiple) {
        LogUtil.voip("CallHandler", "cancel");
        // Unlike hangup, no null check is made here, so currentCall must be set; a mismatched mode
        // is logged and ignored.
        if (currentCall.getCallMode() != mode) {
            LogUtil.voip("CallHandler", "getCallId: " + currentCall.getCallMode() + " callId: " + mode);
            return;
        }

        executor.post(new Runnable() {
            @Override
            public void run() {
            interactor.cancel(mode, reason, multiple);
            }
        });
    }

    /**
     * 通话日志变化
     *
     * @param chatMessage 消息
     * @param isSend      是否发送消息
     */
    void notifyCallLogChanged(final ChatMessage chatMessage, final boolean isSend) {
        LogUtil.voip("CallHandler", "notifyCallLogChanged");
        for (VoiceListeners.UserListener multiCallListener : multiCallListeners) {
            multiCallListener.onUserInfo(chatMessage, isSend);
        }

    }

    /**
     * 创建群聊
     *
     * @param request 创建群聊参数
     */
    public void createMulti(final MultiConfRequest request) {
        // Either setting of isVoipOverride posts interactor.dialMulti with the same request.
        LogUtil.voip("CallHandler", "createMulti");
        registerUiEvents(messageHandler);
        if (VoiceConfig.isVoipOverride()) {
            executor.post(new Runnable() {
                @Override
                public void run() {
                interactor.dialMulti(request);
                }
            });
        } else {
            executor.post(new Runnable() {
                @Override
                public void run() {
                    interactor.dialMulti(request);
                }
            });
        }
    }

    /**
     * 其他人添加成员完成
     *
     * @param result 加成员通知
     */
    void notifyOthersAddMemberFinished(final AddMemberNotify result) {
        LogUtil.voip("CallHandler", "notifyOthersAddMemberFinished");
        if (currentCall == null) {
            return;
        }

        // Replaces the call's member list before telling the listener through onEnded.
        currentCall.setMembers(result.getMembers());
        if (callStateListener != null) {
            callStateListener.onEnded();
        }
    }

    /**
     * Runs on the UI thread after onCallCreated. It initializes the engine, then starts the daemon
     * service, binding on API 26 and later and starting it on older versions. The exceptions are
     * logged and swallowed, so initialized is still set and doStop will later try to unbind or
     * stop.
     */
    void doInit(final VoiceCall call) {
        LogUtil.voip("CallHandler", "doInit");
        if (initialized) {
            LogUtil.voip("CallHandler", "call has initailized");
            return;
        }
        if (!VoiceConfig.isVoipEnabled()) {
            callService = VoiceManager.getInstance();
        }
        audioController = VoiceModeManager.getInstance();
        callService.initialize(mContext, call, audioController, this);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mContext.bindService(new Intent(mContext, VoiceDaemonService.class), serviceConnection, Context.BIND_AUTO_CREATE);
            } else {
                mContext.startService(new Intent(mContext, VoiceDaemonService.class));
            }
        } catch (final SecurityException | IllegalStateException e) {
            e.printStackTrace();
        }
        initialized = true;
    }

    /**
     * 离线会议列表查询完成，合并后查询状态
     *
     * @param result 离线会议消息
     */
    @Override
    public void onOfflineIncomingCalls(final List<ConferenceMessage> result) {
        // Handles the last 24 hours of offline conference messages. Missing chat messages are
        // rewritten, each conference keeps only its newest message, and up to the last 10 are
        // turned into Conference objects whose states are then queried. An empty result does
        // nothing.
        LogUtil.voip("CallHandler", "onQueryOfflineConfListFinished");
        if (result.size() > 0) {
            List<ConferenceMessage> offlineConfMessageList = new ArrayList<>();
            for (ConferenceMessage message : result) {
                boolean isContinue = false;
                // Multi-party messages with a non-zero id are rewritten only when no local record
                // exists, in the topic table when isOverFiveBillion holds and in the group table
                // otherwise.
                if (message.getAudioMode() == VoiceCall.CallType.MULTI) {
                    // 本地没有消息记录时补发
                    if (!VoiceCallUtils.isZero(message.getId())
                            && (VoiceCallUtils.isOverFiveBillion(message.getId())
                            && TopicMessageDBUtil.getInstance().getByKeyAndOwner(message.getBaseMsgId(), message.getId()) == null
                            || !VoiceCallUtils.isOverFiveBillion(message.getId())
                            && GroupMessageDBUtil.getInstance().findByKeys(message.getBaseMsgId(), message.getId()) == null)) {
                        messageSender.sendMultiConfCreateCf(message.getBaseMsgId(),
                                message.getOwner().imid, message.getId(), true);
                    }
                } else {
                    // Two-party messages read the first member, so at least one member is
                    // required. Versions below 3.0 skip the log check.
                    Participant participant = message.getMembers().get(0);
                    if (Double.parseDouble(message.getVersion()) >= 3.0) {
                        if (participant != null && participant.sortIndex != -1) {
                            // A member with a sortIndex other than -1 drops the whole message; it
                            // joins neither the log check nor the merge list.
                            continue;
                        }
                        // The log is kept against the other party: the member if this account owns
                        // the conference, otherwise the owner.
                        long userID = 0;
                        if (AccountManager2.getInstance().getImid() == message.getOwner().imid) {
                            userID =  participant.imid;
                        } else {
                            userID =  message.getOwner().imid;
                        }
                        if (MessageDao.getInstance().findByKeyAndOpposite(message.getBaseMsgId(), userID) == null) {
                            messageSender.sendCallStateLog(message.getBaseMsgId(),
                                    message.getOwner().imid, userID,
                                    VoiceCall.CallState.CONNECTED);
                        }

                    }

                }
                // 同一会议只保留最新的消息
                ConferenceMessage same = null;
                // Merge keeps the newest message per conference: two-party by owner, multi-party
                // by cid. Example: with A (base id 5, cid 7) listed, B (9, cid 7) replaces A, and
                // a later C (3, cid 7) is dropped. Equal base ids keep the earlier message.
                for (ConferenceMessage other : offlineConfMessageList) {
                    boolean sameDoubleConf = message.getAudioMode() == VoiceCall.CallType.DOUBLE
                            && other.getAudioMode() == VoiceCall.CallType.DOUBLE
                            && message.getOwner().imid == other.getOwner().imid;
                    boolean sameMultiConf = message.getAudioMode() == VoiceCall.CallType.MULTI
                            && other.getAudioMode() == VoiceCall.CallType.MULTI
                            && message.getCid() == other.getCid();

                    if (sameDoubleConf || sameMultiConf) {
                        if (message.getBaseMsgId() > other.getBaseMsgId()) {
                            same = other;
                        } else {
                            same = null;
                            isContinue = true;
                        }

                        // Only the first match is examined, which is enough because the list holds
                        // at most one message per conference.
                        break;
                    }
                }

                if (same != null) {
                    offlineConfMessageList.remove(same);
                }

                if (isContinue) {
                    continue;
                }

                offlineConfMessageList.add(message);
            }
            int size = offlineConfMessageList.size();
            LogUtil.voip("CallHandler", "offlineCallMerge size: " + size);
            if (size > 0) {
                List<Conference> confList = new ArrayList<>();
                for (ConferenceMessage message : offlineConfMessageList) {
                    Conference conf = new Conference();
                    conf.cid = message.getCid();
                    conf.id = message.getId();
                    conf.subject = message.getSubject();
                    conf.owner = message.getOwner();
                    conf.recording = message.isRecording();
                    conf.audioMode = message.getAudioMode();
                    conf.members = new ArrayList<>(message.getMembers());
                    confList.add(conf);
                }

                final int confSize = confList.size();
                // Only the last 10 conferences in list order are queried. Example: with 14
                // entries, indexes 4 to 13 are sent.
                if (confSize > 10) {
                    List<Conference> fetchList = new ArrayList<>();
                    for (int i = confSize - 10; i < confSize; ++i) {
                        fetchList.add(confList.get(i));
                    }
                    queryOfflineConfState(fetchList);
                } else {
                    queryOfflineConfState(confList);
                }
            }
        }
    }

    /**
     * 离线会议状态查询完成
     *
     * @param availableConfList 会议列表
     */
    @Override
    public void onConfStatesUpdated(final List<Conference> availableConfList) {
        // Sorts the queried conferences. Invalid ones only affect the tip flag. Multi-party live
        // ones go to the ongoing list, unjoined ones to the alive list, and ones unrelated to the
        // current call to the normal list. Then a pending push is replayed and the results are
        // sent to the listener.
        LogUtil.voip("CallHandler", "onQueryOfflineConfStateFinished");
        List<Conference> onGoingConfList = new ArrayList<>();
        List<Conference> invalidConfList = new ArrayList<>();
        List<Conference> normalConfList = new ArrayList<>();
        List<Conference> aliveConfList = new ArrayList<>();
        for (Conference conf : availableConfList) {
            // A conference that is neither connected or incoming nor in call is skipped; only
            // INVALID ones are counted.
            if (!VoiceCall.CallState.isConnectedOrIncoming(conf.status) && !VoiceCall.CallState.isInCall(conf.status)) {
                if (conf.status == VoiceCall.CallState.INVALID) {
                    invalidConfList.add(conf);
                }
                continue;
            }
            // Inserting at index 0 reverses the query order in the ongoing list.
            if (conf.audioMode == VoiceCall.CallType.MULTI) {
                onGoingConfList.add(0, conf);
            }
            // Alive means not recording, or incoming from another owner, and in both cases not the
            // current call's cid. Example: a recording conference we own stays out, and an
            // incoming one from someone else is added even while recording.
            if ((!conf.recording || conf.status == VoiceCall.CallState.INCOMING
                    && conf.owner.imid != AccountManager2.getInstance().getImid())
                    && (currentCall == null || currentCall.getCid() != conf.cid)) {
                LogUtil.voip("CallHandler", "cid: " + conf.cid + " is active");
                aliveConfList.add(conf);
            }

            // With a call in progress, its own conference is skipped, and during a two-party call
            // involving this account every conference is kept out of the normal list.
            if (currentCall != null) {
                if (currentCall.matchesCid(conf.cid)) {
                    continue;
                }

                long myId = VoiceContactResolver.getInstance().getCurrentUser().imid;
                if (currentCall.getType() == VoiceCall.CallType.DOUBLE && (currentCall.getIncomingParty().imid == myId
                        || currentCall.getOutgoingParty().imid == myId)) {
                    continue;
                }
            }
            if (VoiceCall.CallState.isConnectedOrIncoming(conf.status)) {
                normalConfList.add(conf);
            }

        }

        LogUtil.voip("CallHandler", "onGoingConfList size: " + normalConfList.size());
        String tempInfo = null;
        if (topicInfo != null) {
            tempInfo = topicInfo.getRaw();
        }
        LogUtil.voip("CallHandler", tempInfo);

        // If the stored push names a normal conference, its Base64 packet is decoded, parsed and
        // dispatched as if just received. Once handled, the conference is removed from the alive
        // list so the UI does not list it as well.
        if (normalConfList.size() > 0 && topicInfo != null) {
            for (Conference conf : normalConfList) {
                if (conf.cid == topicInfo.getCid()) {
                    LogUtil.voip("CallHandler", "push cid: " + conf.cid);
                    BaseResponse response = BaseResponse.parsePacket(Base64Util.decode(topicInfo.getRaw()));
                    if (response != null && response.statusCode != StausCode.IM_UNKNOWN) {
                        NetManager.getInstance().getDispatcher().parseResponse(response, null);
                        aliveConfList.remove(conf);
                    }

                }
            }
        }

        if (aliveConfList.size() > 0) {
            executor.runUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyOfflineOngoingConfQueried(aliveConfList);
                }
            });
        }

        // With no invalid conference left, the stored cancelled-call tips are cleared.
        if (invalidConfList.size() == 0) { // 没有无效通话的，清除本地标记
            LogUtil.voip("CallHandler", "---clearCancelCallAllTips--");
            PreferenceUtil.clearCancelCallAllTips();

        }
        // Sent even when the list is empty, so the listener can clear old entries; this goes out
        // on the calling thread.
        notifyOfflineAliveConfQueried(onGoingConfList);
    }

    /**
     * 查询离线会议状态
     *
     * @param confList 会议列表
     */
    public void queryOfflineConfState(final List<Conference> confList) {
        LogUtil.voip("CallHandler", "queryOfflineConfState");
        // States come back through onConfStatesUpdated.
        executor.post(new Runnable() {
            @Override
            public void run() {
            interactor.queryOfflineConfState(confList);
            }
        });
    }

    /**
     * 界面通知
     *
     * @param availableConfList 会议列表
     */
    void notifyOfflineOngoingConfQueried(final List<Conference> availableConfList) {
        LogUtil.voip("CallHandler", "notifyQueryOfflineOngoingConfFinished");
        // Runs on the UI thread; without a listener the alive list is dropped.
        if (offlineQueryListener != null) {
            offlineQueryListener.onItemsLoaded(availableConfList);
        }
    }

    /**
     * 通知界面有来电
     *
     * @param call 通话
     */
    void notifyIncoming(final VoiceCall call) {
        // With no current call the incoming notice is dropped, even though the call is passed in.
        if (currentCall == null) {
            return;
        }

        LogUtil.voip("CallHandler", "notifyIncoming");
        if (callStateListener != null) {
            callStateListener.onIncomingCall(call);
        }
    }

    /**
     * 通知更新tid状态
     *
     * @param isInmcall 是否在通话中
     * @param tid       tid
     */
    void notifyQueryConfStateFinished(final boolean isInmcall, long tid) {
        LogUtil.voip("CallHandler", "notifyQueryConfStateFinished tid: " + tid);
        // Delivered on the UI thread from onAudioToggled.
        for (VoiceListeners.UserListener multiCallListener : multiCallListeners) {
            multiCallListener.onTopicCallOnGoingChanged(isInmcall, tid);
        }

    }

    /**
     * 回执超时
     *
     * @param isHandsFree 状态
     */
    @Override
    public void onNoRingReceipt(final boolean isHandsFree) {
        // The listener is checked again in notifyReceiptTimeout once on the UI thread.
        if (callStateListener != null) {
            executor.runUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyReceiptTimeout(isHandsFree);
                }
            });
        }
    }

    /**
     * 回执超时
     *
     * @param isHandsFree 状态
     */
    void notifyReceiptTimeout(final boolean isHandsFree) {
        LogUtil.voip("CallHandler", "notifyReceiptTimeout");
        if (currentCall == null) {
            return;
        }

        if (callStateListener != null) {
            // Unless hands-free, the outgoing party's connect state is set to 101 before the
            // listener redraws.
            if (!isHandsFree) {
                currentCall.getOutgoingParty().setConnectState(101);
            }

            callStateListener.onHandsFreeChanged(isHandsFree);
        }
    }

    @Override
    public void onNetworkProbeFinished(final boolean result) {
        // callStateListener is used without a null check here, so a listener must be set when
        // probe results arrive.
        executor.runUiThread(new Runnable() {
            @Override
            public void run() {
                callStateListener.onSpeakerChanged(result);
            }
        });
    }

    /**
     * 麦克风状态
     *
     * @param isVoiceStarted 是否可用
     */
    @Override
    public void onVoiceStarted(final boolean isVoiceStarted) {
        // The report gets mic state 1 when voice started and 2 otherwise, and the accepted flag
        // mirrors the same value.
        LogUtil.voipWarning("CallHandler", "notifyMicEnabled: " + isVoiceStarted);
        if (currentCall == null) {
            return;
        }

        if (isVoiceStarted) {
            currentCall.getReport().setMicState(1);
        } else {
            currentCall.getReport().setMicState(2);
        }
        currentCall.setAccepted(isVoiceStarted);

        if (callStateListener != null) {
            callStateListener.onMuteStateChanged(currentCall);
        }
    }

    /**
     * 最近24h离线会议查询
     *
     * @param userId 主体id
     */
    public void queryRecentOfflineConfs(final long userId) {
        // Quietly does nothing when voice is unusable. The window starts one day (86400 s) before
        // server time converted from milliseconds. Example: 1,700,000,000,000 ms gives
        // 1,699,913,600. The first page of up to 20 is requested.
        if (!VoiceCallUtils.canUseVoice()) {
            return;
        }
        if (!VoiceCallUtils.isCallAvailable()) {
            return;
        }
        int ret = queryOfflineConfList(userId, (ServerTimeManager.getInstance().getServerTime() / 1000) - 86400, 0, 20);
        LogUtil.voip("CallHandler", "queryOfflineConfList24h:" + ret);
    }

    /**
     * @param userId 主体id
     */
    public void clearDoubleJoin(final long userId) {
        // The null check runs on the executor thread, so an early call before init is dropped
        // instead of throwing.
        executor.post(new Runnable() {
            @Override
            public void run() {
                if(interactor != null) {
                    interactor.startSystemCall(userId);
                }

            }
        });
    }

    /**
     * @param userId 对方id
     */
    public void startDoubleJoin(final long userId) {
        // The target id is passed to the interactor's two-party join flow; results come back
        // through the oppositeUid overload of onQueryUsrConfFinished.
        LogUtil.voip("CallHandler", "startDoubleJoin oppositeUid: " + userId);
        executor.post(new Runnable() {
            @Override
            public void run() {
                interactor.startDoubleJoin(userId);
            }
        });
    }

    /**
     * 查询联系人
     *
     * @param userId 主体id
     */
    public int contactQuery(final long userId) {
        // Returns 0 on every path. The contact query is posted only for ids outside
        // isInNumberRange while a call exists.
        LogUtil.voip("CallHandler", "contactQuery imid: " + userId);
        if (VoiceCallUtils.isInNumberRange(userId)) {
            return 0;
        }
        if (currentCall == null) {
            return 0;
        }
        executor.post(new Runnable() {
            @Override
            public void run() {
                interactor.queryContactSeq(userId);
            }
        });
        return 0;
    }

    /**
     * @param context 上下文
     */
    public void init(final Context context) {
        // Order matters: mContext must be set before CallMessageHandler reads its main looper, and
        // startDaemon runs before any post. Calling init again builds a new interactor and
        // CallLogManager but keeps the first message handler.
        mContext = context;
        interactor = new CallInteractor(mContext, this);
        interactorRef = interactor;
        executor.startDaemon();
        messageSender = new CallLogManager(mContext);
        synchronized (lock) {
            if (messageHandler == null) {
                messageHandler = new CallMessageHandler(this);
            }
        }
    }

    /**
     * Receives the group or topic id from dispatchGroupMessage; each implementation compares it
     * with its own notify's id.
     */
    private interface QueryCallback {
        void onSuccess(long requestId);

        void onFailure(long requestId);
    }

    /**
     * Deferred add-member notify. On success for its id, it cancels the code 3 fallback, writes
     * the add-member chat message and handles the notify on the UI thread. On failure, it handles
     * the notify without the message. It removes itself either way, even for other ids.
     */
    private class AddMemberCallback implements QueryCallback {
        final AddMemberNotify addMemberEvent;
        final CallbackList<QueryCallback> callbackList;

        AddMemberCallback(final AddMemberNotify result, final CallbackList<QueryCallback> callbacks) {
            addMemberEvent = result;
            callbackList = callbacks;
        }

        @Override
        public void onSuccess(final long requestId) {
            VoiceDaemon.getInstance().removeWorkMessages(3);
            if (addMemberEvent != null && requestId == addMemberEvent.getId()) {
                messageSender.sendMultiConfAddMemberCf(addMemberEvent.getBaseMsgId(),
                        addMemberEvent.getInviter().imid, addMemberEvent.getId(), addMemberEvent.getMembers());
                interactor.handleAddMemberNotify(addMemberEvent);
            }
            callbackList.remove(this);
        }

        @Override
        public void onFailure(final long requestId) {
            if (addMemberEvent != null && requestId == addMemberEvent.getId()) {
                interactor.handleAddMemberNotify(addMemberEvent);
            }
            callbackList.remove(this);
        }

    }

    /**
     * 处理群组和主题消息
     */
    private static class CallMessageHandler extends Handler {
        /**
         * A weak reference, so the handler does not keep the singleton reachable on its own.
         */
        private final WeakReference<CallInteractor2> activityRef;

        CallMessageHandler(CallInteractor2 activity) {
            // Bound to the main looper, so dispatchGroupMessage and the AddMemberCallback work it
            // triggers run on the UI thread.
            super(activity.mContext.getMainLooper());
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final CallInteractor2 activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.dispatchGroupMessage(this, msg);
        }
    }

    /**
     * Deferred create-conference notify. Unlike AddMemberCallback, it posts handleCreateConfNotify
     * through the executor instead of running it on the UI thread. It cancels the fallback only on
     * success.
     */
    private class CreateConfCallback implements QueryCallback {
        final CreateConfNotify confEvent;

        CreateConfCallback(final CreateConfNotify result) {
            confEvent = result;
        }

        @Override
        public void onSuccess(long requestId) {
            VoiceDaemon.getInstance().removeWorkMessages(3);

            if (confEvent.getId() == requestId) {
                executor.post(new Runnable() {
                    @Override
                    public void run() {
                    interactor.handleCreateConfNotify(confEvent);
                    }
                });
            }
            // Removed on every call, so a result for another id still ends this callback's wait
            // and leaves only the fallback to handle the notify if it was not cleared.
            pendingCallbacks.remove(this);
        }

        @Override
        public void onFailure(long requestId) {
            if (confEvent.getId() == requestId) {
                executor.post(new Runnable() {
                    @Override
                    public void run() {
                    interactor.handleCreateConfNotify(confEvent);
                    }
                });
            }

            pendingCallbacks.remove(this);
        }

    }

    /**
     * Main-looper handler for UIEvent messages such as login and topic events, forwarding them to
     * handleCallEvent.
     */
    private static class CallEventHandler extends Handler {
        private final WeakReference<CallInteractor2> activityRef;

        CallEventHandler(Context context, CallInteractor2 activity) {
            super(context.getMainLooper());
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final CallInteractor2 activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.handleCallEvent(msg);
        }
    }

    public void redirectDoublePstn(final int reason) {
        LogUtil.voip("CallHandler", "redirectDoublePstn:" + reason);
        // The reason is passed to the interactor's cancel state without checks or a current-call
        // requirement.
        executor.post(new Runnable() {
            @Override
            public void run() {
                interactor.setCancelState(reason);
            }
        });
    }

    /**
     * PSTN状态变化
     *
     * @param pstnState 状态
     */
    @Override
    public void onAudioModeChanged(final int pstnState) {
        // PSTN state changes are passed to the listener on the calling thread, not posted to the
        // UI thread.
        LogUtil.voipWarning("CallHandler", "onPstnStateChanged pstnState: " + pstnState);
        if (currentCall == null) {
            return;
        }
        if (callStateListener != null) {
            callStateListener.onPstnStateChanged(pstnState);
        }
    }

    /**
     * 音频模式
     *
     * @param mode  音频路由
     * @param muted 是否静音
     */
    public void setAudioMode(final int mode, final boolean muted) {
        // Each muted call increments the report's mute count, even if the call was already muted.
        // Nothing is changed when there is no call.
        LogUtil.voip("CallHandler", "ON_AUDIO_MODE: " + AudioRouteNames.toString(mode) +
                ", muted (" + muted + ")");
        if (currentCall != null) {
            if (muted) {
                int mutedTimes = currentCall.getReport().getMuteTimes();
                currentCall.getReport().setMuteTimes(mutedTimes + 1);
            }

            audioController.setState(mode, muted);
        }
    }

    /**
     * 成员加入
     *
     * @param request 成员
     */
    @Override
    public void onMemberJoined(final Participant request) {
        LogUtil.voip("CallHandler", "onCallMemberJoined");
        // Joined members are reported on the UI thread through notifyMemberJoined.
        executor.runUiThread(new Runnable() {
            @Override
            public void run() {
                notifyMemberJoined(request);
            }
        });
    }

    /**
     * 消息分发
     *
     * @param msg 消息
     */
    void handleCallEvent(final Message msg) {
        // Reacts to login and topic events from UIEvent on the main thread. The current user's
        // imid is read up front, so a current user must be available for every message.
        final long myId = VoiceContactResolver.getInstance().getCurrentUser().imid;
        switch (msg.what) {
            case 0:
                LogUtil.voip("CallHandler", "LOGIN_SUCCESS");
                // After login, an ongoing call is resumed and its members refreshed, and the last
                // 24 hours of offline conferences are queried.
                if (currentCall != null) {
                    notifyResumeConf();
                    refreshInCallMember();
                }
                long startTime = (ServerTimeManager.getInstance().getServerTime() / 1000) - 86400;

                queryOfflineConfList(myId, startTime, 0, 20);
                break;
            case 8:
                LogUtil.voip("CallHandler", "LOGIN_KICKOUT");
                // When kicked out, the current call is ended and the in-call topic cleared on the
                // main thread.
                interactor.endCurrentCall();
                interactor.clearInCallTopic();
                break;
            case 12406:
                LogUtil.voip("CallHandler", "VOICE_CONTACT_QUERY_FINISHED");
                LoadCallbacks.refreshContactPhotoAsync((Long) msg.obj);
                break;
            case 12386:
                LogUtil.voip("CallHandler", "TOPIC_QUIT_NOTIFY");
                Bundle data1 = msg.peekData();
                if (data1 != null) {
                    long topicId = data1.getLong("topic_id");
                    long friendId = data1.getLong("friend_id");
                    // Hangs up with reason 1 only when this account left the topic of the current
                    // non-two-party call. Example: a quit for another member or another topic is
                    // ignored.
                    if (currentCall != null && !currentCall.isDoubleCall() && currentCall.getId() == topicId &&
                            friendId == myId) {
                        hangup(currentCall.getCallMode(), 1, true, false);
                    }
                }
                break;
            case 12405:
                if (msg.obj != null) {
                    // The topic id from message.obj goes through the 5 second debounce in
                    // handleTopicJoinNotify.
                    handleTopicJoinNotify((Long) msg.obj);
                }
                break;

            default:
                break;

        }
    }

    /**
     * 成员离开
     *
     * @param request 成员
     */
    @Override
    public void onMemberLeft(final Participant request) {
        LogUtil.voip("CallHandler", "onCallMemberLeaved");
        // Departures are reported on the UI thread through notifyMemberLeft.
        executor.runUiThread(new Runnable() {
            @Override
            public void run() {
                notifyMemberLeft(request);
            }
        });
    }

    /**
     * @param mediaType 类型
     * @param reason    原因
     */
    @Override
    public void onMediaStopped(final int mediaType, final String reason) {
        LogUtil.voipWarning("CallHandler", "onMediaStopped" + mediaType + ":" + reason);
        // Media stops are forwarded to the interactor only during an in-call state, on the calling
        // thread.
        if (currentCall == null || !VoiceCall.CallState.isInCall(currentCall.getState())) {
            return;
        }
        interactor.onMediaStopped(mediaType, reason);
    }

    @Override
    public void onNetworkProbeResponse(int quality) {
        LogUtil.voip("CallHandler", "onNetworkProbeResponse :: " + quality);

        // The probe quality goes straight to the interactor through its ValueCallback2 view.
        interactorRef.onValue(quality);
    }

    /**
     * 网络质量变化
     *
     * @param netConfig 质量
     */
    @Override
    public void onNetworkQualityChanged(int netConfig) {
        LogUtil.voipWarning("CallHandler", "onNetworkQualityChanged: " + netConfig);

        // A status built from a quality change is always active, with from 0 and the quality as
        // its net status.
        final NetworkStatus status = new NetworkStatus();
        status.setActive(true);
        status.setFrom(0);
        status.setNetStatus(netConfig);

        if (callStateListener != null) {
            executor.runUiThread(new Runnable() {
                @Override
                public void run() {
                    callStateListener.onStatusNotify(status);
                }
            });
        }
    }

    /**
     * 网络类型变化
     *
     * @param networkType 网络类型
     */
    @Override
    public void onNetworkTypeChanged(final int networkType) {
        LogUtil.voipWarning("CallHandler", "onNetworkTypeChanged: " + networkType);
        if (currentCall == null || !VoiceCall.CallState.isInCall(currentCall.getState())) {
            return;
        }

        // Stores the current network type name, mapped through LocalLog, in the report before the
        // interactor reacts. Changes outside an in-call state are ignored.
        int newValue = LocalLog.getNetworkType(NetworkUtil.getNetworkTypeName(HiApplication.context));
        currentCall.getReport().setNetworkType(newValue);
        interactor.onNetworkChanged(networkType);
    }

    @Override
    public void onSpeakerChanged(final int reason, final long[] members) {
        if (currentCall == null) {
            return;
        }

        // Stores the speaking ids, then marks each member selected exactly when its imid is among
        // them. Example: with members 1, 2 and 3 and speakers [2], only member 2 is selected.
        currentCall.setMemberIds(members);
        for (Participant request : currentCall.getMembers()) {
            boolean isSpeaking = false;
            for (long uid : members) {
                if (request.imid == uid) {
                    request.selected = true;
                    isSpeaking = true;
                    break;
                }
            }

            if (!isSpeaking) {
                request.selected = false;
            }
        }

        if (callStateListener != null) {
            executor.runUiThread(new Runnable() {
                @Override
                public void run() {
                    callStateListener.onCallInfoChanged(currentCall);
                }
            });
        }
    }


    /**
     * @param request 状态
     */
    @Override
    public void onStatusNotify(final NetworkStatus request) {
        // Records the state change first; the status itself then reaches the listener on the UI
        // thread.
        onCallStateChanged();
        if (callStateListener != null) {
            executor.runUiThread(new Runnable() {
                @Override
                public void run() {
                    callStateListener.onStatusNotify(request);
                }
            });
        }
    }

    /**
     * 成员拒接
     *
     * @param self 成员
     */
    @Override
    public void onMemberRejected(final Participant self) {
        // Rejections are relayed on the UI thread through notifyMemberRejected.
        executor.runUiThread(new Runnable() {
            @Override
            public void run() {
                notifyMemberRejected(self);
            }
        });
    }

    /**
     * 通过sid加入
     *
     * @param sid sid
     */
    public void joinMultiConfBySid(final String sid) {
        // Joins by sid with ringing on and the scheduled-conference flag off.
        startMultiJoin(sid, true, false);
    }

    void notifyMemberJoined(final Participant request) {
        if (currentCall == null) {
            return;
        }

        // Only while a call exists; the listener receives both the call and the new member.
        if (callStateListener != null) {
            callStateListener.onMemberAdded(currentCall, request);
        }
    }

    void notifyMemberLeft(final Participant request) {
        if (currentCall == null) {
            return;
        }

        // Only while a call exists; the listener receives both the call and the departed member.
        if (callStateListener != null) {
            callStateListener.onMemberRemoved(currentCall, request);
        }
    }

    public void release() {
        // Clears the in-call topic and quits the shared daemon executor; posts made after this
        // depend on VoiceDaemon restarting through startDaemon.
        interactor.clearInCallTopic();
        VoiceDaemon.getInstance().quit();
    }

    /**
     * 释放
     *
     * @param mode 通话标识
     */
    public void release(final int mode) {
        LogUtil.voip("CallHandler", "release");
        // Only a DISCONNECTED call is released. The mode is passed to the interactor without
        // comparing it to the call's mode.
        if (currentCall == null || currentCall.getState() != VoiceCall.CallState.DISCONNECTED) {
            return;
        }
        executor.post(new Runnable() {
            @Override
            public void run() {
                interactor.release(mode);
            }
        });
    }

    void notifyMemberRejected(final Participant request) {
        LogUtil.voip("CallHandler", "notifyMemberRejected");
        // A rejected member is passed to the listener's onParticipantSpeaking; null members are
        // ignored.
        if (currentCall == null || request == null) {
            return;
        }

        if (callStateListener != null) {
            callStateListener.onParticipantSpeaking(request);
        }
    }
}
