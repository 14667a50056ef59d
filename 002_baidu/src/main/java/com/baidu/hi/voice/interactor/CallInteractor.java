package com.baidu.hi.voice.interactor;

import android.content.Context;
import android.media.AudioManager;
import android.os.SystemClock;
import android.text.TextUtils;

import com.baidu.hi.HiApplication;
import com.baidu.hi.cache.FriendInfoCache;
import com.baidu.hi.cache.FriendCache;
import com.baidu.hi.eapp.logic.EappManager2;
import com.baidu.hi.entity.FriendInfo;
import com.baidu.hi.logic.SettingLogic;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.ReportManager;
import com.baidu.hi.utils.StringUtils2;
import com.baidu.hi.utils.UIEvent;
import com.baidu.hi.voice.entities.CallReport;
import com.baidu.hi.voice.entities.Conference;
import com.baidu.hi.voice.entities.IdAllocResult;
import com.baidu.hi.voice.entities.Participant;
import com.baidu.hi.voice.entities.VoiceCall;
import com.baidu.hi.voice.multimedia.AddMemberNotify;
import com.baidu.hi.voice.multimedia.AddMemberResponse;
import com.baidu.hi.voice.multimedia.BatchConfStateResponse;
import com.baidu.hi.voice.multimedia.CallProtocolChannel;
import com.baidu.hi.voice.multimedia.CancelNotify;
import com.baidu.hi.voice.multimedia.CancelResponse;
import com.baidu.hi.voice.multimedia.ContactQueryResult;
import com.baidu.hi.voice.multimedia.CreateConfNotify;
import com.baidu.hi.voice.multimedia.CreateConfResponse;
import com.baidu.hi.voice.multimedia.GetMemberResponse;
import com.baidu.hi.voice.multimedia.IdAllocResponse2;
import com.baidu.hi.voice.multimedia.IncomingCall;
import com.baidu.hi.voice.multimedia.MultimediaFlag;
import com.baidu.hi.voice.multimedia.MultimediaRelayInfo;
import com.baidu.hi.voice.multimedia.MultimediaSessionInfo;
import com.baidu.hi.voice.multimedia.MultimediaState;
import com.baidu.hi.voice.multimedia.NetworkStatus;
import com.baidu.hi.voice.multimedia.OfflineQueryResult;
import com.baidu.hi.voice.multimedia.RejectNotify;
import com.baidu.hi.voice.multimedia.RejectResponse;
import com.baidu.hi.voice.multimedia.StatusResponse;
import com.baidu.hi.voice.multimedia.TransferResponse;
import com.baidu.hi.voice.multimedia.UsrConfResponse;
import com.baidu.hi.voice.record.logic.ConferenceRecordManager;
import com.baidu.hi.voice.request.AddMemberRequest;
import com.baidu.hi.voice.request.DeclineRequest;
import com.baidu.hi.voice.request.DialRequest;
import com.baidu.hi.voice.request.IncomingDialRequest;
import com.baidu.hi.voice.request.MemberQueryRequest;
import com.baidu.hi.voice.request.MultiConfRequest;
import com.baidu.hi.voice.utils.CallbackList;
import com.baidu.hi.voice.utils.ContactCache;
import com.baidu.hi.voice.utils.VoiceConfig;
import com.baidu.hi.voice.utils.VoiceContactResolver;
import com.baidu.hi.voice.utils.VoiceDaemon;
import com.baidu.hi.voice.utils.VoiceDaemonService;
import com.baidu.hi.voice.utils.WorkThreadDispatcher;
import com.baidu.kx.util.UtilPinyin;
import com.baidu.speech.mediasdk.RTInterphone;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 通话交互处理
 */
public class CallInteractor implements ValueCallback2 {

    private static final String TAG = "CallInteractor";

    /**
     * Static and shared by every instance: createCall copies its entry values into each new
     * report, handleCreateConfNotify replaces it with EntryState(21) before making an incoming
     * call, and release sets it back to null. When createCall finds it null, it installs
     * EntryState(0).
     */
    public static EntryState entryState;
    /**
     * Static set of conference cids that the current user rejected with reason 4, either on this
     * client or on another of their clients, as recorded in onRejectNotify; entries are only added
     * here.
     */
    public static final HashSet<Long> abortedConfIds = new HashSet<>();
    final ContactCache contactCache = VoiceContactResolver.getInstance();
    /**
     * The single active call. It is null between calls, is made by createCall in the dial, join
     * and incoming paths, and is set back to null only by release when the call mode matches.
     */
    VoiceCall currentCall;
    /**
     * Source of call modes for createCall. It starts at 1 and wraps to 1 after Integer.MAX_VALUE,
     * so the values handed out stay positive.
     */
    private final AtomicInteger callIdSeq = new AtomicInteger(1);
    VoiceCallback callback;
    CallProtocolChannel protocolChannel;
    /**
     * Outcome flag for the last create attempt: resetDoubleCallFlag and a ringing create response
     * set it true, and a failed create response sets it false. isDoubleCallFlag exposes it.
     */
    private boolean doubleCallFlag = true;
    /**
     * Holds at most one second incoming call that arrives while currentCall is active.
     * acceptAnotherIncomingCall turns it into the current call, and clearIncomingCall drops it and
     * notifies the callback.
     */
    private IncomingCall pendingIncomingCall = null;
    /**
     * Conferences known to have a live call, kept unique by id through addInCallTopic. Each add or
     * remove calls onAudioToggled(false, id); clearInCallTopic empties the set and calls
     * onAudioToggled(true, 0L).
     */
    private final HashSet<Conference> inCallTopics = new HashSet<>();
    /**
     * Pending-response registries, one per reply kind. Each response handler passes the reply to
     * every registered task, and only the task whose seq matches acts on it and removes itself;
     * the timeouts clear a whole list at once.
     */
    final CallbackList<ConfStateCallback> batchConfStateTasks = new CallbackList<>();
    final CallbackList<MemberQueryCallback> memberQueryTasks = new CallbackList<>();
    final CallbackList<UsrConfTask> sequencedTasks = new CallbackList<>();
    final CallbackList<ContactQueryCallback> contactQueryTasks = new CallbackList<>();
    final CallbackList<NetworkProbeBase> networkProbeTasks = new CallbackList<>();
    final CallbackList<IdQueryCallback> idQueryTasks = new CallbackList<>();
    final Context mContext;

    /**
     * Stores the context and callback, then takes the shared CallProtocolChannel instance and
     * registers this interactor with it, so the channel must be set before setCallInteractor is
     * called on it.
     */
    public CallInteractor(Context mContext, VoiceCallback callback) {
        this.mContext = mContext;
        setCallback(callback);
        setProtocolChannel(CallProtocolChannel.getInstance());
        protocolChannel.setCallInteractor(this);
    }

    /**
     * Creates the DOUBLE call shell for a dial or double join and starts the probe: it returns the
     * seq of the queryUsrConf request, or -1 when the callee is not in the contact cache and a
     * contact query was sent instead. With an existing currentCall the shell step is skipped and
     * the call is simply put back into NETWORK_PROBING.
     */
    private int startDoubleProbe(DialRequest request, NetworkProbeType probeType) {
        if (currentCall == null) {
            Participant callee;
            // A non-zero uid means a known user whose contact must be resolved; otherwise the
            // callee is a bare phone number taken from the request.
            if (request.oppositeUid != 0L) {
                callee = contactCache.findContact(request.oppositeUid);
                if (callee == null) {
                    // The callee is unknown locally, so a contact query is sent;
                    // ContactDoubleCallTask rebuilds the call and repeats the probe once the
                    // answer arrives.
                    final ContactDoubleCallTask task = new ContactDoubleCallTask(
                            queryContactSeq(request.oppositeUid), request.oppositeUid, probeType);
                    contactQueryTasks.add(task);
                    // After 3000 ms every pending contact query is dropped and the callback is
                    // told of the timeout. This runnable carries no work-message tag.
                    VoiceDaemon.getInstance().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            contactQueryTasks.clear();
                            callback.onRequestTimeout((ContactQueryCallback) task);
                        }
                    }, 3000L);
                    // -1 tells startDoubleConf not to register a DialDoubleTask, since no
                    // queryUsrConf request was sent.
                    return -1;
                }
            } else {
                callee = new Participant();
                callee.phoneNumber = request.phone;
            }
            // In this outgoing DOUBLE shell the outgoing party is the callee and the incoming
            // party is the current user.
            resetDoubleCallFlag();
            currentCall = createCall();
            currentCall.setType(VoiceCall.CallType.DOUBLE);
            currentCall.setOutgoingParty(callee);
            currentCall.setIncomingParty(VoiceContactResolver.getInstance().getCurrentUser());
            callback.onCallCreated(currentCall);
        }
        // Both the new and the reused call pass through NETWORK_PROBING, which
        // onQueryUsrConfTimeout later looks for to fail the call.
        currentCall.setState(VoiceCall.CallState.NETWORK_PROBING);
        callback.onCallStateChanged();

        LogUtil.voip(TAG, "queryUsrConf and networkProbe");
        // The probe callback waits in networkProbeTasks for onValue; the returned seq is what the
        // caller ties to its UsrConfTask.
        NetworkProbeCallback networkProbeCallback = new NetworkProbeCallback(probeType);
        networkProbeTasks.add(networkProbeCallback);
        return queryUsrConf();
    }

    /**
     * Same probe start as startDoubleProbe but for MULTI calls and incoming joins, with no callee
     * to resolve, so it never returns -1 itself; the returned value is the seq from queryUsrConf.
     */
    private int startProbe(NetworkProbeType probeType) {
        if (currentCall == null) {
            resetDoubleCallFlag();
            currentCall = createCall();
            currentCall.setType(VoiceCall.CallType.MULTI);
            callback.onCallCreated(currentCall);
        }
        currentCall.setState(VoiceCall.CallState.NETWORK_PROBING);
        callback.onCallStateChanged();

        LogUtil.voip(TAG, "queryUsrConf and networkProbe");
        NetworkProbeCallback networkProbeCallback = new NetworkProbeCallback(probeType);
        networkProbeTasks.add(networkProbeCallback);
        return queryUsrConf();
    }

    /**
     * Ends the current call locally: sends hangup, marks the call DISCONNECTED, maps the hangup
     * reason to a disconnect reason and report codes, then releases now or after a delay. stopCode
     * -1 means no media stop code was supplied. The callId argument is not consulted; the current
     * call is the one ended.
     */
    private void hangup(int callId, int reason, boolean releaseNow, int stopCode,
                        String stopDetail, boolean keepAlive) {
        synchronized (this) {
            LogUtil.voip(TAG, "hangup");
            if (currentCall == null) {
                return;
            }

            // The first argument is 1 for DOUBLE calls and 0 otherwise, the same convention used
            // for every send on the channel in this class.
            protocolChannel.sendHangup(
                    currentCall.getType() == VoiceCall.CallType.DOUBLE ? 1 : 0,
                    currentCall.getId(), currentCall.getCid(),
                    currentCall.getSessionKey(), reason, keepAlive);
            currentCall.setState(VoiceCall.CallState.DISCONNECTED);
            // Reason to disconnect code: 13 gives 16, 12 gives 12, 7 gives 101, 6 gives 20,
            // anything else gives 1. For example hangupAfterLeave passes 7, so the call ends with
            // reason 101.
            int disconnectedReason;
            if (reason == 13) {
                disconnectedReason = 16;
            } else if (reason == 12) {
                disconnectedReason = 12;
            } else if (reason == 7) {
                disconnectedReason = 101;
            } else if (reason == 6) {
                disconnectedReason = 20;
            } else {
                disconnectedReason = 1;
            }
            currentCall.setDisconnectReason(disconnectedReason);
            // For two-party calls the hangup reason is also stored on the current party through
            // setLevel.
            if (currentCall.getType() == VoiceCall.CallType.DOUBLE) {
                currentCall.getCurrentParty().setLevel(reason);
            }

            callback.onCallStateChanged();

            // Report mapping: reason 12 records dcr 11 with the caller's stop code and detail; 13
            // and 6 record dcr 13 with interrupt type 1 or 2; any other reason records dcr 12 with
            // the mapped disconnect code. With reason 7 the report gets dcr 12, code 101 and the
            // multi-only-one message.
            if (reason == 12) {
                currentCall.getReport().setDcr(11);
                currentCall.getReport().setDcrCode(stopCode);
                currentCall.getReport().setDcrMsg(stopDetail);
            } else if (reason != 13 && reason != 6) {
                currentCall.getReport().setDcr(12);
                currentCall.getReport().setDcrCode(disconnectedReason);
                if (reason != 7) {
                    currentCall.getReport().setDcrMsg("loacal hangup");
                } else {
                    currentCall.getReport().setDcrMsg("local hangup muilti only one");
                }
            } else {
                // When stopCode is -1 the report falls back to the reason itself as code and a
                // fixed message; otherwise it keeps the stop code and detail passed in by
                // onMediaStopped.
                if (reason == 13) {
                    currentCall.getReport().setInterruptType(1);
                } else {
                    currentCall.getReport().setInterruptType(2);
                }
                currentCall.getReport().setDcr(13);
                currentCall.getReport().setDcrCode(stopCode != -1 ? stopCode : reason);
                currentCall.getReport().setDcrMsg(stopCode == -1 ? "pstn hangup" : stopDetail);
            }
            // releaseNow skips the 2000 ms grace period that releaseWithDelay gives the UI to show
            // the disconnected state.
            if (releaseNow) {
                release(currentCall.getCallMode());
            } else {
                releaseWithDelay(currentCall);
            }
        }
    }

    /**
     * Re-dials the two-party callee over the phone network after onCancelResponse confirms the
     * redirect; it uses the outgoing party's sortIndex and phoneNumber that createDoubleConf or
     * the create response stored.
     */
    private void redirectDoublePstn() {
        LogUtil.voip(TAG, "redirectDoublePstn");
        if (currentCall == null) {
            LogUtil.voip(TAG, "redirectDoublePstn mCall null");
            return;
        }
        int payloadCodec = Conference.getPayloadTypeForNetwork(mContext);
        Participant member = currentCall.getOutgoingParty();
        if (member.sortIndex == -1) {
        }

        // The phone call is created with the network-dependent payload codec and the callee's
        // display name and number type (sortIndex).
        protocolChannel.createDoublePstn(0, 2, payloadCodec, 1, member.imid, member.getDisplayName(), member,
                1, member.sortIndex, member.phoneNumber);
    }

    /**
     * 发送cancel的时候也需要移除这些超时错误
     */
    private void removeCallTimeouts() {
        // Cancels the timeouts tied to a call: 31 createTimeout, 32 remoteNoJoinTimeout, 34
        // localNoJoinTimeout, 35 noNetworkTimeout, 39 addMemberTimeout, 41 hangupAfterLeave, 44
        // notifyHandsFree, 46 onNoChatMessage and 51 the delayed release. Tags 33, 36, 38, 40 and
        // 48 are not in this list.
        VoiceDaemon.getInstance().removeWorkMessages(31);
        VoiceDaemon.getInstance().removeWorkMessages(32);
        VoiceDaemon.getInstance().removeWorkMessages(34);
        VoiceDaemon.getInstance().removeWorkMessages(35);
        VoiceDaemon.getInstance().removeWorkMessages(39);
        VoiceDaemon.getInstance().removeWorkMessages(41);
        VoiceDaemon.getInstance().removeWorkMessages(44);
        VoiceDaemon.getInstance().removeWorkMessages(46);
        VoiceDaemon.getInstance().removeWorkMessages(51);
    }

    /**
     * Records a conference as having a live call. The id is matched by hand, so a second add for
     * the same id keeps the existing entry, but the audio toggle callback fires on both paths.
     */
    private void addInCallTopic(long id, long cid) {
        LogUtil.voip(TAG, "addInCallTopic");
        for (Conference topic : inCallTopics) {
            if (topic.id == id) {
                callback.onAudioToggled(false, id);
                return;
            }
        }

        Conference conf = new Conference();
        conf.id = id;
        conf.cid = cid;
        inCallTopics.add(conf);
        callback.onAudioToggled(false, id);
    }

    /**
     * Sends a record update only while a call exists; notifyRingerStatus and notifyResumeConf use
     * it, the first with statuses 5 and 6, the second with 3.
     */
    private void reportStatus(long cid, String sid, int status) {
        LogUtil.voip(TAG, "status");
        if (currentCall == null) {
            return;
        }

        protocolChannel.sendRecordUpdate(cid, sid, status);
    }

    /**
     * Tells the server how the ringer will behave for an incoming DOUBLE call; MULTI notifies
     * report nothing.
     */
    private void notifyRingerStatus(CreateConfNotify notify) {
        if (notify.getConfType() == VoiceCall.CallType.DOUBLE) {
            AudioManager audioManager = (AudioManager) HiApplication.context
                    .getSystemService(Context.AUDIO_SERVICE);
            // Status is 6 when the ringer mode is silent or vibrate and 5 when it rings normally.
            int status;
            // 静音模式和震动
            if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
                status = 6;
            } else {
                status = 5;
            }

            // Sends the status unless do-not-disturb is on and the current time falls inside its
            // window; if either of those is false the report goes out.
            if (!SettingLogic.getInstance().isDontDisturb()
                    || !SettingLogic.getInstance().isInDontDisturbTime()) {
                reportStatus(notify.getCid(), notify.getSessionId(), status);
            }
        }
    }

    /**
     * Returns the seq of a batch member-state query; queryOfflineConfState ties a
     * BatchConfStateTask to it.
     */
    private int batchQueryConfState(List<Conference> confs) {
        LogUtil.voip(TAG, "batchQueryConfState");
        return protocolChannel.queryMembers(confs);
    }

    /**
     * Releases the call 2000 ms later under work tag 51, or at once when
     * VoiceConfig.isVoipOverride is set. The call mode is captured now, so if a newer call has
     * replaced this one by then, release sees a different mode and keeps the new call.
     */
    private void releaseWithDelay(final VoiceCall call) {
        if (VoiceConfig.isVoipOverride()) {
            release(call.getCallMode());
            return;
        }
        VoiceDaemon.getInstance().postTaskDelayed(new WorkThreadDispatcher.DispatchTask(51) {
            @Override
            public void run() {
                release(call.getCallMode());
            }
        }, 2000L);
    }

    /**
     * Removes the first topic with this id, if any, and always fires onAudioToggled(false,
     * topicId), even when nothing was removed.
     */
    private void removeInCallTopic(long topicId) {
        LogUtil.voip(TAG, "removeInCallTopic");
        Conference topic = null;
        for (Conference topic1 : inCallTopics) {
            if (topic1.id == topicId) {
                topic = topic1;
                break;
            }
        }

        if (topic != null) {
            inCallTopics.remove(topic);
        }

        callback.onAudioToggled(false, topicId);
    }

    /**
     * True only for a two-party call whose current party belongs to the same corp, per
     * EappManager2; createDoubleConf then attaches a phone number to the callee.
     */
    private boolean isSameCorpDoubleCall(VoiceCall call) {
        if (call != null && call.isDoubleCall()
                && EappManager2.getInstance().isSameCorp(call.getCurrentParty().corpId)) {
            return true;
        }
        return false;
    }

    /**
     * Runs 3000 ms after scheduleSequence when no usr-conf reply arrived. It drops every sequenced
     * task, tells the callback, and fails a call still in NETWORK_PROBING or a MULTI call still
     * CREATING with disconnect reason 11.
     */
    public void onQueryUsrConfTimeout(Object data) {
        synchronized (this) {
            sequencedTasks.clear();
            callback.onRequestTimeout(data);

            // Both checks can act in one run: if the first sets DISCONNECTED, the second no longer
            // matches CREATING.
            if (currentCall != null && currentCall.getState() == VoiceCall.CallState.NETWORK_PROBING) {
                currentCall.setState(VoiceCall.CallState.DISCONNECTED);
                currentCall.setDisconnectReason(11);

                callback.onCallStateChanged();
                releaseWithDelay(currentCall);
            }
            if (currentCall != null && currentCall.getType() == VoiceCall.CallType.MULTI
                    && currentCall.getState() == VoiceCall.CallState.CREATING) {
                currentCall.setState(VoiceCall.CallState.DISCONNECTED);
                currentCall.setDisconnectReason(11);

                callback.onCallStateChanged();
                releaseWithDelay(currentCall);
            }
        }
    }

    /**
     * Id-alloc timeout (tag 48): drops every pending id query, not only the one that timed out,
     * and reports it. It does not lock the interactor.
     */
    public void onQueryIdAllocTimeout(Object data) {
        idQueryTasks.clear();
        callback.onRequestTimeout(data);
    }

    /**
     * Member-query timeout (tag 38): clears every registered member query, including ones from
     * other callers, then reports the timed-out task.
     */
    public void queryConfMemberTimeout(Object data) {
        synchronized (this) {
            LogUtil.voip(TAG, "queryConfMemberTimeout");
            memberQueryTasks.clear();
            callback.onQueryMemberTimeout(data);
        }
    }

    /**
     * Sends an offline conference list query with a fresh result holder and returns 0 whatever the
     * outcome.
     */
    public int queryOfflineConfList(long cid, long cid2, int orderValue, int joinValue) {
        LogUtil.voip(TAG, "queryOfflineConfList");
        OfflineQueryResult resp = new OfflineQueryResult();
        protocolChannel.sendQuery(cid, cid2, orderValue, joinValue, resp);
        return 0;
    }

    /**
     * Queries up to 100 members from the start (last value 0) and registers a CallMemberQueryTask,
     * which forwards the list for the requested cid. The 3000 ms timeout uses tag 38, which any
     * member-query reply also removes.
     */
    public int queryMemberList(MemberQueryRequest request) {
        final CallMemberQueryTask task = new CallMemberQueryTask(queryConfMember(request.getType(),
                request.getId(), request.getCid(), request.getSid(), 0, 100, 0L), request.getCid());
        memberQueryTasks.add(task);
        VoiceDaemon.getInstance().postTaskDelayed(new WorkThreadDispatcher.DispatchTask(38) {
            @Override
            public void run() {
                queryConfMemberTimeout(task);
            }
        }, 3000L);
        return 0;
    }

    /**
     * Starts a DIAL-type probe and queues an IncomingDialTask on its usr-conf seq, with a 3000 ms
     * usr-conf timeout. Returns 0 regardless.
     */
    public int startIncomingDial(IncomingDialRequest request) {
        synchronized (this) {
            IncomingDialTask task = new IncomingDialTask(startProbe(NetworkProbeType.TYPE_DIAL), request);
            sequencedTasks.add(task);
            scheduleSequence(task);
        }
        return 0;
    }

    /**
     * Maps DOUBLE to type 1 and anything else to 0 and returns the request seq, which the member
     * query tasks match against.
     */
    public int queryConfMember(VoiceCall.CallType confType, long id, long cid,
                               String sid, int joinType, int orderValue, long lastValue) {
        LogUtil.voip(TAG, "queryConfMember");
        int type = confType == VoiceCall.CallType.DOUBLE ? 1 : 0;
        return protocolChannel.queryMemberList(type, id, cid, sid, joinType, orderValue, lastValue);
    }

    /**
     * Re-invites one member into a call that is in progress; nothing happens when there is no
     * call, it is not in an in-call state, or member is null.
     */
    public void recallMember(int useVideo, long id, Participant member) {
        LogUtil.voip(TAG, "recallMember");
        // The current user becomes the main peer, matching the inviter role addMembers uses.
        if (currentCall != null && VoiceCall.CallState.isInCall(currentCall.getState()) && member != null) {
            currentCall.setMainPeer(VoiceContactResolver.getInstance().getCurrentUser());
            int type = currentCall.getType() == VoiceCall.CallType.DOUBLE ? 1 : 0;

            List<Participant> members = new ArrayList<>();
            members.add(member);
            currentCall.setPendingMembers(members);
            // History chat is off for a recall; addMemberTimeout fires after 15 s under tag 39
            // unless onAddMemberResponse removes it first.
            protocolChannel.sendAddMembers(type, id, currentCall.getCid(), currentCall.getSessionKey(), members, false);

            VoiceDaemon.getInstance().postTaskDelayed(new WorkThreadDispatcher.DispatchTask(39) {
                @Override
                public void run() {
                    addMemberTimeout();
                }
            }, 15000L);
        }
    }

    /**
     * Joins a two-party conference that already exists, by cid and session id, and reuses
     * currentCall or makes a new one. A video join goes to CONNECTING and an audio join to JOINING
     * with joinDirectly set; joinTimeout fires 15 s after the accept unless a join response
     * removes tag 33.
     */
    public void joinExistedDoubleConf(long callId, long cid, String sid, boolean keepalive,
                                      boolean video, String version) {
        synchronized (this) {
            LogUtil.voip(TAG, "joinExistedDoubleConf keepalive: " + keepalive);

            // A finished call left DISCONNECTED is released first, then the thread pauses 1000 ms
            // while holding the lock; an interrupt abandons the join.
            if (currentCall != null && currentCall.getState() == VoiceCall.CallState.DISCONNECTED) {
                release(currentCall.getCallMode());
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    LogUtil.e(TAG, e.toString());
                    return;
                }
            }

            // A missing contact is logged but the join continues, so the outgoing party can be
            // null.
            Participant contact = contactCache.findContact(callId);
            if (contact == null) {
                LogUtil.e(TAG, "double call: the callee is null, information can not find in local");
            } else {
                contact.version = version;
            }

            if (currentCall == null) {
                resetDoubleCallFlag();
                currentCall = createCall();
            }

            currentCall.setType(VoiceCall.CallType.DOUBLE);
            currentCall.setId(callId);
            currentCall.setCid(cid);
            currentCall.setSessionKey(sid);
            currentCall.setDirection(VoiceCall.CallDirection.OUTGOING);
            currentCall.setStateChangeTime(0L);
            currentCall.setLastUpdateTime(0L);

            // The video flag decides the starting state: CONNECTING keeps onJoinResponse from
            // overwriting the state, whereas JOINING is moved to CONNECTED when the join succeeds.
            if (video) {
                currentCall.setJoinDirectly(false);
                currentCall.setState(VoiceCall.CallState.CONNECTING);
            } else {
                currentCall.setJoinDirectly(true);
                currentCall.setState(VoiceCall.CallState.JOINING);
            }

            currentCall.setIncomingParty(VoiceContactResolver.getInstance().getCurrentUser());
            currentCall.setOutgoingParty(contact);

            currentCall.getReport().setJoinTime(System.currentTimeMillis());
            currentCall.getReport().setCallType(3);
            callback.onCallCreated(currentCall);
            callback.onCallStateChanged();

            // A further 1000 ms pause between telling the callback and sending the accept; an
            // interrupt here is only printed.
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            int payloadCodec = Conference.getPayloadTypeForNetwork(mContext);
            LogUtil.voip(TAG, "join payloadCodec: " + payloadCodec);
            // The accept's fourth argument is 1 here although this is a two-party join;
            // joinExistedMultiConf passes 0 and accept derives it from the call type.
            protocolChannel.sendAccept(0, 2, payloadCodec, 1, currentCall, keepalive);
            VoiceDaemon.getInstance().postTaskDelayed(new WorkThreadDispatcher.DispatchTask(33) {
                @Override
                public void run() {
                    joinTimeout();
                }
            }, 15000L);
        }
    }

    /**
     * Creates an outgoing MULTI conference for topic tid with the given members, reusing or making
     * currentCall. Two timeouts start: 32 remoteNoJoinTimeout after
     * VoiceConfig.multiVoipOutcomingTimeout and 31 createTimeout after 15 s;
     * onCreateConferenceResponse removes 31.
     */
    void createMulti(long tid, List<Participant> members, boolean isVideo, boolean needHistoryChat) {
        synchronized (this) {
            LogUtil.voip(TAG, "createMulti tid: " + tid);
            // Same release-then-wait step as the join paths, but an interrupt is only logged and
            // creation goes on.
            if (currentCall != null && currentCall.getState() == VoiceCall.CallState.DISCONNECTED) {
                release(currentCall.getCallMode());
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    LogUtil.e(TAG, "sleep", e);
                }
            }

            if (currentCall == null) {
                resetDoubleCallFlag();
                currentCall = createCall();
            }

            currentCall.setType(VoiceCall.CallType.MULTI);
            currentCall.setId(tid);
            currentCall.setDirection(VoiceCall.CallDirection.OUTGOING);
            currentCall.setStateChangeTime(0L);
            currentCall.setLastUpdateTime(0L);
            currentCall.setNeedHistoryChat(needHistoryChat);
            currentCall.setMediaFlags(isVideo ? 1 : 0);
            currentCall.setState(VoiceCall.CallState.CREATING);
            currentCall.setPeer(VoiceContactResolver.getInstance().getCurrentUser());
            // Member imids go into joinedIds as well as the member list; with a null or empty
            // list, neither is touched.
            if (members != null && members.size() > 0) {
                currentCall.setMembers(members);
                for (Participant member : members) {
                    currentCall.joinedIds.add(member.imid);
                }
            }
            callback.onCallCreated(currentCall);
            callback.onCallStateChanged();
            currentCall.getReport().setStateTrack(String.valueOf(VoiceCall.CallState.CREATING.value()));

            // Media flags and the create message use 1 for video and 0 for audio; the topic name
            // comes from the contact cache display name for tid.
            int videoType = isVideo ? 1 : 0;
            String topicName = contactCache.getDisplayName(tid);
            int historyChat = needHistoryChat ? 1 : 0;
            protocolChannel.createMultiConference(0, 2, Conference.getPayloadTypeForNetwork(mContext), 0,
                    tid, topicName, members, videoType, historyChat);
            VoiceDaemon.getInstance().postTaskDelayed(new WorkThreadDispatcher.DispatchTask(32) {
                @Override
                public void run() {
                    remoteNoJoinTimeout();
                }
            }, VoiceConfig.multiVoipOutcomingTimeout);
            VoiceDaemon.getInstance().postTaskDelayed(new WorkThreadDispatcher.DispatchTask(31) {
                @Override
                public void run() {
                    createTimeout();
                }
            }, 15000L);
            currentCall.getReport().setCallType(1);
        }
    }

    /**
     * Adds people to the current call from phone numbers or from uids. Phones take priority: they
     * go through id allocation first (PhoneIdQueryTask), and uids are used only when no phones are
     * given. It reads currentCall's cid for the phone path and takes no lock.
     */
    public void startAddMembers(final AddMemberRequest request) {
        if (request.phones != null && !request.phones.isEmpty()) {
            int type;
            // The id allocation type is DOUBLE_TO_MULTI when request.enabled is set and MULTI
            // otherwise.
            if (request.enabled) {
                type = VoiceCall.CallType.DOUBLE_TO_MULTI.value();
            } else {
                type = VoiceCall.CallType.MULTI.value();
            }
            final PhoneIdQueryTask task = new PhoneIdQueryTask(
                    protocolChannel.sendIdAlloc(type, currentCall.getCid(), request.phones), request);
            idQueryTasks.add(task);
            VoiceDaemon.getInstance().postTaskDelayed(new WorkThreadDispatcher.DispatchTask(48) {
                @Override
                public void run() {
                    onQueryIdAllocTimeout(task);
                }
            }, 3000L);
        } else if (request.members != null && !request.members.isEmpty()) {
            List<Participant> contacts = new ArrayList<>();
            List<Long> unresolvedMembers = new ArrayList<>();
            // Known contacts are gathered now; the rest are looked up with a single contact query.
            for (Long member : request.members) {
                long uid = member;
                Participant contact = contactCache.findContact(uid);
                if (contact != null) {
                    contacts.add(contact);
                } else {
                    unresolvedMembers.add(uid);
                }
            }

            // The AddMemberContactTask carries the contacts already found and adds the looked-up
            // ones before calling addMembers; after 3000 ms every pending contact query is
            // dropped.
            if (!unresolvedMembers.isEmpty()) {
                final AddMemberContactTask task = new AddMemberContactTask(contactQuery(unresolvedMembers),
                        request, contacts);
                contactQueryTasks.add(task);
                VoiceDaemon.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        contactQueryTasks.clear();
                        callback.onRequestTimeout((ContactQueryCallback) task);
                    }
                }, 3000L);
                return;
            }
            addMembers(request.tid, contacts, request.enabled, request.muted);
        }
    }

    /**
     * Declines the current call. It does nothing when a current call exists but is not active. Reject reason 2 is
     * recorded as a phone reject (disconnect 15), and any other reason as a local reject
     * (disconnect 3). The state change applies only when callId matches.
     */
    public void reject(DeclineRequest request) {
        // Locking matters because reject is also called from inside other synchronized handlers
        // that auto-decline calls.
        synchronized (this) {
            LogUtil.voip(TAG, "reject with msg: " + request.response);
            if (currentCall != null && !VoiceCall.CallState.isActive(currentCall.getState())) {
                return;
            }

            int type = request.confType == VoiceCall.CallType.DOUBLE ? 1 : 0;
            // The reject is sent even when no call exists, in which case the session key is an
            // empty string.
            protocolChannel.sendReject(type, request.id, request.cid, request.ring,
                    currentCall != null ? currentCall.getSessionKey() : "");

            // Declining the call that is waiting as the second incoming call drops it from
            // pendingIncomingCall.
            if (pendingIncomingCall != null && request.cid == pendingIncomingCall.getCid()) {
                clearIncomingCall();
            }

            // Local state changes only when request.type equals the current call mode; a reject
            // for another conference leaves currentCall as it is.
            if (currentCall != null && currentCall.getCallMode() == request.type) {
                currentCall.setState(VoiceCall.CallState.DISCONNECTED);
                if (request.ring == 2) {
                    currentCall.setDisconnectReason(15);
                    currentCall.getReport().setInterruptType(2);
                    currentCall.getReport().setDcr(13);
                    currentCall.getReport().setDcrCode(15);
                    currentCall.getReport().setDcrMsg("pstn reject");
                } else {
                    currentCall.setDisconnectReason(3);
                    currentCall.getReport().setDcr(6);
                    currentCall.getReport().setDcrCode(3);
                    currentCall.getReport().setDcrMsg("local reject");
                }

                callback.onCallStateChanged();
                if (request.flag) {
                    release(currentCall.getCallMode());
                } else {
                    releaseWithDelay(currentCall);
                }
            }
        }
    }

    /**
     * Routes an add-member notice. It is passed straight to the callback when the user is invited
     * outside an upgrade, or when it extends the current MULTI call. Otherwise it records the
     * topic, may upgrade the current two-party call to MULTI, or treats the notice as a new
     * incoming call that is rung, queued as the waiting call, or rejected.
     */
    public void onAddMemberNotify(AddMemberNotify notify) {
        synchronized (this) {
            LogUtil.voip(TAG, "onAddMemberNotify");
            // Members invited by a transfer are tagged so the UI can tell them apart.
            if (notify.getScene() != null && notify.getScene().equals("transfer")) {
                for (Participant member : notify.getInvitedMembers()) {
                    member.tag = "transfer_invitee";
                }
            }

            // Self-invited notices pass through first, unless they are a DOUBLE_TO_MULTI upgrade,
            // which must reach the upgrade branch below.
            if (notify.isSelfInvited() && notify.getConfType() != VoiceCall.CallType.DOUBLE_TO_MULTI) {
                callback.onAddMemberNotify(notify);
            } else if (currentCall != null && currentCall.getType() == VoiceCall.CallType.MULTI
                    && currentCall.matchesCid(notify.getCid())
                    && notify.getConfType() != VoiceCall.CallType.DOUBLE_TO_MULTI) {
                callback.onInCallAddMemberNotify(notify);
                callback.onAddMemberNotify(notify);
            } else {
                // MULTI and DOUBLE_TO_MULTI conferences are remembered as having a live call.
                if (notify.getConfType() == VoiceCall.CallType.MULTI
                        || notify.getConfType() == VoiceCall.CallType.DOUBLE_TO_MULTI) {
                    addInCallTopic(notify.getId(), notify.getCid());
                }
                if (currentCall != null && currentCall.getCid() == notify.getCid()) {
                    currentCall.setMainPeer(notify.getInviter());
                }

                // The else branch runs only for a DOUBLE_TO_MULTI notice on the current call's
                // cid; every other case checks whether the current user is among the invitees.
                if (currentCall == null || currentCall.getCid() != notify.getCid()
                        || notify.getConfType() != VoiceCall.CallType.DOUBLE_TO_MULTI) {
                    Participant self = VoiceContactResolver.getInstance().getCurrentUser();
                    boolean invited = false;
                    for (Participant member : notify.getInvitedMembers()) {
                        if (member.imid == self.imid) {
                            invited = true;
                            break;
                        }
                    }

                    if (invited) {
                        // A non-zero call state from VoiceDaemonService makes the interactor
                        // decline the invitation at once.
                        if (VoiceDaemonService.getCallState() != 0) {
                            reject(new DeclineRequest(notify.getConfType(), notify.getId(), notify.getCid(),
                                    2, 2, false));
                        } else if (currentCall != null && VoiceCall.CallState.isActive(currentCall.getState())
                                && currentCall.getCid() != notify.getCid()) {
                            // While another call is active, the first extra invitation waits in
                            // pendingIncomingCall and its last participant is cached for display;
                            // a further one is auto-rejected.
                            if (pendingIncomingCall == null) {
                                contactCache.cacheContact(notify.getLastParticipant());
                                pendingIncomingCall = notify;
                                callback.onAnotherIncomingCall((IncomingCall) notify);
                            } else {
                                LogUtil.voip(TAG, "incoming third call, auto reject");
                                reject(new DeclineRequest(notify.getConfType(), notify.getId(), notify.getCid(),
                                        -1, 3, false));
                            }
                        } else {
                            // With no active call, a lingering DISCONNECTED call is released and
                            // the thread waits 2000 ms under the lock before ringing; an interrupt
                            // drops the notice.
                            if (currentCall != null && currentCall.getState() == VoiceCall.CallState.DISCONNECTED) {
                                release(currentCall.getCallMode());
                                try {
                                    Thread.sleep(2000L);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                    LogUtil.e(TAG, e.toString());
                                    return;
                                }
                            }
                            callback.onIncomingCall(notify);
                        }
                    }
                } else {
                    // 一对一升级为多人
                    currentCall.setType(VoiceCall.CallType.MULTI);
                    // The upgraded call takes the conference id from the notice.
                    currentCall.setId(notify.getId());
                    callback.onCallUpgraded(currentCall, notify.getId());
                    // Only a connected call folds the other party and the invitees into its member
                    // list; that party's speaker volume is set to 4, the value onJoinNotify uses
                    // for members who join.
                    if (currentCall.getState() == VoiceCall.CallState.CONNECTED) {
                        currentCall.getCurrentParty().setSpeakerVolume(4);
                        currentCall.addMember(currentCall.getCurrentParty());
                        currentCall.addMembers(notify.getInvitedMembers());
                        callback.onMembersChanged();
                    }
                    // The notice is rewritten to list only the current user as invitee before it
                    // is forwarded.
                    notify.getInvitedMembers().clear();
                    notify.getInvitedMembers().add(contactCache.getCurrentUser());
                    callback.onAddMemberNotify(notify);
                }
            }
        }
    }

    /**
     * Forwards the offline incoming call entries parsed into the result to the callback.
     */
    public void onQueryOfflineIncomingCallFinished(OfflineQueryResult result) {
        LogUtil.voip(TAG, "onQueryOfflineIncomingCallFinished");
        callback.onOfflineIncomingCalls(result.getEntities());
    }

    /**
     * Applies the server's answer to addMembers or recallMember. It cancels the create and add
     * timeouts, sets an error code on the call (0 for all added, 1 for partial with per-member
     * states, 2 for a failure with a specific add-member error) and notifies the callback.
     */
    public void onAddMemberResponse(AddMemberResponse response) {
        synchronized (this) {
            LogUtil.voip(TAG, "onAddMemberResponse");

            if (currentCall == null) {
                return;
            }

            // Tags 32 and 39 are cleared before the outcome is known, so a failed add still stops
            // remoteNoJoinTimeout.
            VoiceDaemon.getInstance().removeWorkMessages(32);
            VoiceDaemon.getInstance().removeWorkMessages(39);

            // isStarted with isEnded means every member was added, and the report's member count
            // grows by the size of the member list.
            if (response.isStarted()) {
                if (response.isEnded()) {
                    currentCall.setErrorCode(0);
                    int count = currentCall.getReport().getAddMemberNum();
                    currentCall.getReport().setAddMemberNum(count + response.getMembers().size());
                } else {
                    currentCall.setErrorCode(1);
                    // Partial success: each candidate with state 0 adds one to the report count,
                    // and its state is copied to the member with the same imid. With candidate
                    // states 0, 3 and 0 the count grows by 2.
                    List<Participant> results = response.getCandidates();
                    List<Participant> members = response.getMembers();
                    for (Participant result : results) {
                        if (result.getState() == 0) {
                            int count = currentCall.getReport().getAddMemberNum();
                            currentCall.getReport().setAddMemberNum(count + 1);
                        }

                        for (Participant member : members) {
                            if (member.imid == result.imid) {
                                member.setState(result.getState());
                                break;
                            }
                        }
                    }
                }
                callback.onAddMemberStateChanged();
            } else {
                currentCall.setErrorCode(2);

                // The failure path waits 1000 ms while holding the lock before it records the
                // error.
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                int reason = response.getState();

                // Known codes are copied to setAddMemberError; code 56 also copies per-candidate
                // states onto the members. Any other code leaves the previous add-member error in
                // place.
                if (reason == 51) {
                    LogUtil.voip(TAG, "Add member response error: RESPONSE_PROTOCOL_ERROR");
                    currentCall.setAddMemberError(51);
                } else if (reason == 55) {
                    LogUtil.voip(TAG, "Add member response error: RESPONSE_ERROR_LOGIC_PRO_FAIL");
                    currentCall.setAddMemberError(55);
                } else if (reason == 56) {
                    LogUtil.voip(TAG, "Add member response error: RESPONSE_ERROR_ALL_FAIL");
                    List<Participant> results = response.getCandidates();
                    List<Participant> members = response.getMembers();
                    for (Participant result : results) {
                        for (Participant member : members) {
                            if (member.imid == result.imid) {
                                member.setState(result.getState());
                                break;
                            }
                        }
                    }

                    currentCall.setAddMemberError(56);
                } else if (reason == 53) {
                    LogUtil.voip(TAG, "Add member response error: RESPONSE_ERROR_EXCEED_MEMBER");
                    currentCall.setAddMemberError(53);
                } else if (reason == 63) {
                    LogUtil.voip(TAG, "Add member response error: RESPONSE_SERVER_TIMEOUT");
                    currentCall.setAddMemberError(63);
                } else if (reason == 64) {
                    LogUtil.voip(TAG, "Add member response error: RESPONSE_VOICE_SERVER_ERROR");
                    currentCall.setAddMemberError(64);
                } else if (reason == 65) {
                    LogUtil.voip(TAG, "Add member response error: RESPONSE_SERVER_ERROR");
                    currentCall.setAddMemberError(65);
                } else if (reason == 68) {
                    LogUtil.voip(TAG, "Add member response error: RESPONSE_ERROR_UNKNOWN");
                    currentCall.setAddMemberError(68);
                }

                callback.onAddMemberStateChanged();
            }
        }
    }

    /**
     * Passes the id-alloc reply to each pending id query; only the one with the same seq acts on
     * it. No lock is taken here.
     */
    public void onQueryIdAllocResponse(IdAllocResponse2 resp) {
        LogUtil.voip(TAG, "onQueryIdAllocResponse");

        for (IdQueryCallback task : idQueryTasks.getList()) {
            task.onIdAllocResult(resp);
        }
    }

    /**
     * Passes the usr-conf reply to every sequenced task; only the task whose seq matches reports
     * onQueryUsrConfFinished and removes itself.
     */
    public void onQueryUsrConfResponse(UsrConfResponse resp) {
        synchronized (this) {
            LogUtil.voip(TAG, "onQueryUsrConfResponse:" + sequencedTasks.getList().size());
            for (UsrConfTask task : sequencedTasks.getList()) {
                task.onUsrConfResult(resp);
            }
        }
    }

    /**
     * Handles a reject from the server. Rejects by this client only record aborted cids. Rejects
     * from the user's other clients end a ringing call or drop the waiting one. A remote party's
     * reject ends a two-party call, or marks one member rejected in a MULTI call.
     */
    public void onRejectNotify(RejectNotify notify) {
        synchronized (this) {
            LogUtil.voip(TAG, "onRejectNotify->confType:" + notify.getConfType()
                    + " id:" + notify.getId()
                    + " cid:" + notify.getCid()
                    + " rejecter:" + notify.getRejecter().imid
                    + " reason:" + notify.getRejectReason());
            // Reject reason 4 adds the cid to abortedConfIds whether the reject came from this
            // client or another of the user's clients.
            if (notify.isSelfReject()) {
                if (notify.getRejectReason() == 4) {
                    abortedConfIds.add(notify.getCid());
                }
                return;
            }

            if (notify.isSelfOtherClientReject()) {
                if (notify.getRejectReason() == 4) {
                    abortedConfIds.add(notify.getCid());
                }

                // Another client of the same user rejected the call ringing here, so it ends with
                // disconnect reason 301.
                if (currentCall != null && currentCall.getCid() == notify.getCid()
                        && currentCall.getState() == VoiceCall.CallState.INCOMING) {
                    currentCall.setState(VoiceCall.CallState.DISCONNECTED);
                    currentCall.setDisconnectReason(301);
                    callback.onCallStateChanged();
                    releaseWithDelay(currentCall);
                    return;
                }

                // If the waiting second call was declined elsewhere, it is dropped without
                // touching currentCall.
                if (pendingIncomingCall != null && notify.getCid() == pendingIncomingCall.getCid()) {
                    clearIncomingCall();
                    return;
                }
            }

            // The condition holds only when the cid matches the current call and the call is not
            // in REDIRECTING_PSTN, so a reject during the phone redirect is left alone.
            if (currentCall != null && currentCall.getCid() == notify.getCid()
                    && (currentCall.getCid() != notify.getCid()
                    || currentCall.getState() != VoiceCall.CallState.REDIRECTING_PSTN)) {
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Only the callee of a two-party call can end it here; the no-chat timeout is
                // cancelled and a hangup with reason 2 is sent if the call had reached an in-call
                // state.
                if (notify.getConfType() == VoiceCall.CallType.DOUBLE
                        && notify.getRejecter().imid == currentCall.getOutgoingParty().imid) {
                    VoiceDaemon.getInstance().removeWorkMessages(46);

                    if (VoiceCall.CallState.isInCall(currentCall.getState())) {
                        protocolChannel.sendHangup(1, currentCall.getId(), currentCall.getCid(),
                                currentCall.getSessionKey(), 2, false);
                    }
                    currentCall.setState(VoiceCall.CallState.DISCONNECTED);
                    currentCall.setDisconnectReason(4);
                    currentCall.getOutgoingParty().setRejectReason(notify.getRejectReason());
                    callback.onCallStateChanged();

                    currentCall.getReport().setDcr(6);
                    currentCall.getReport().setDcrCode(4);
                    currentCall.getReport().setDcrMsg("remote reject");

                    // Every reject reason takes the default branch: the call is released 2000 ms
                    // later under tag 51.
                    switch (notify.getRejectReason()) {
                        default:
                            VoiceDaemon.getInstance().postTaskDelayed(new WorkThreadDispatcher.DispatchTask(51) {
                                @Override
                                public void run() {
                                    release(currentCall.getCallMode());
                                }
                            }, 2000L);
                            break;
                    }
                } else if (notify.getConfType() == VoiceCall.CallType.MULTI) {
                    // In a MULTI call one reject only marks that member; the call goes on.
                    currentCall.markMemberRejected();
                    Participant member = notify.getRejecter();
                    member.setRejectReason(notify.getRejectReason());
                    callback.onMemberRejected(member);
                }
            }
        }
    }

    /**
     * Reject, status and transfer responses are only logged; the local effects were applied when
     * the request was sent.
     */
    public void onRejectResponse(RejectResponse response) {
        synchronized (this) {
            LogUtil.voip(TAG, "onRejectResponse");
        }
    }

    public void onStatusResponse(StatusResponse response) {
        synchronized (this) {
            LogUtil.voip(TAG, "onStatusResponse");
        }
    }

    public void onTransferResponse(TransferResponse response) {
        synchronized (this) {
            LogUtil.voip(TAG, "onTransferResponse");
        }
    }

    /**
     * Passes the batch state reply to each pending BatchConfStateTask.
     */
    public void onBatchQueryConfStateResponse(BatchConfStateResponse response) {
        synchronized (this) {
            LogUtil.voip(TAG, "onBatchQueryConfStateResponse");
            for (ConfStateCallback task : batchConfStateTasks.getList()) {
                task.onBatchConfState(response);
            }
        }
    }

    public void setProtocolChannel(CallProtocolChannel channel) {
        this.protocolChannel = channel;
    }

    /**
     * Handles a cancel from the server: a MULTI cancel with reason 3 ends the topic for everyone,
     * other cancels end a ringing or connected call whose cid matches, drop the waiting call, or
     * release a call in another state.
     */
    public void onCancelNotify(CancelNotify notify) {
        synchronized (this) {
            LogUtil.voip(TAG, "onCancelNotify->confType:" + notify.getConfType()
                    + " callerId:" + notify.getCallerId()
                    + " id:" + notify.getId()
                    + " cid:" + notify.getCid());
            // Reason 3 on a MULTI conference clears the topic even for a cancel sent by this user,
            // and applies when there is no call or the cids match.
            if (notify.getConfType() == VoiceCall.CallType.MULTI && notify.getReason() == 3
                    && (currentCall == null || currentCall != null && currentCall.getCid() == notify.getCid())) {
                if (isTopicInCall(notify.getId())) {
                    removeInCallTopic(notify.getId());
                }

                callback.onTopicCallEnded(false, notify.getCallerId(), notify.getId());
            }

            // Cancels issued by this user stop here; the local side already did its own cleanup in
            // cancel.
            if (notify.isSelfCanceled()) {
                return;
            }

            // Other MULTI cancels remove the topic only if it was recorded, and report the end
            // with true as the first argument.
            if (notify.getConfType() == VoiceCall.CallType.MULTI && notify.getReason() != 3
                    && isTopicInCall(notify.getId())) {
                removeInCallTopic(notify.getId());
                callback.onTopicCallEnded(true, notify.getCallerId(), notify.getId());
            }

            // The waiting second call takes priority: if it matches, only it is dropped.
            if (pendingIncomingCall != null && notify.getCid() == pendingIncomingCall.getCid()) {
                clearIncomingCall();
            } else if (currentCall != null && (currentCall.getState() == VoiceCall.CallState.INCOMING
                    || currentCall.getState() == VoiceCall.CallState.CONNECTED)) {
                if (currentCall.getCid() == notify.getCid()) {
                    currentCall.setState(VoiceCall.CallState.DISCONNECTED);

                    // Cancel reason to disconnect code: 2 gives 13 with dcr 7, 3 gives 14 with dcr
                    // 12, and anything else gives 6 with dcr 7.
                    if (notify.getReason() == 2) {
                        currentCall.setDisconnectReason(13);
                        currentCall.getReport().setDcr(7);
                        currentCall.getReport().setDcrCode(13);
                        currentCall.getReport().setDcrMsg("timeout cancel");
                    } else if (notify.getReason() == 3) {
                        currentCall.setDisconnectReason(14);
                        currentCall.getReport().setDcr(12);
                        currentCall.getReport().setDcrCode(14);
                        currentCall.getReport().setDcrMsg("huangUp all");
                    } else {
                        currentCall.setDisconnectReason(6);
                        currentCall.getReport().setDcr(7);
                        currentCall.getReport().setDcrCode(6);
                        currentCall.getReport().setDcrMsg("remote cancel");
                    }

                    // For two-party calls the cancel reason is kept on the current party through
                    // setMicVolume.
                    if (currentCall.getType() == VoiceCall.CallType.DOUBLE) {
                        currentCall.getCurrentParty().setMicVolume(notify.getReason());
                    }

                    callback.onCallStateChanged();
                    releaseWithDelay(currentCall);
                }
            } else if (currentCall != null && currentCall.getCid() == notify.getCid()) {
                // A call with this cid in any other state, such as JOINING or NETWORK_PROBING, is
                // released at once without a disconnect state.
                release(currentCall.getCallMode());
            }
        }
    }

    /**
     * After the local cancel sent by setCancelState, a redirect answer for the same cid while
     * REDIRECTING_PSTN starts the phone-network call; any other answer goes to the callback.
     */
    public void onCancelResponse(CancelResponse resp) {
        synchronized (this) {
            LogUtil.voip(TAG, "onCancelResponse");
            if (currentCall == null) {
                return;
            }

            if (resp.isRedirect() && currentCall.getState() == VoiceCall.CallState.REDIRECTING_PSTN
                    && resp.getCid() == currentCall.getCid()) {
                redirectDoublePstn();
                callback.onCallStateChanged();
            } else {
                callback.onCancelResponse(resp);
            }
        }
    }

    /**
     * Passes the contact reply to pending contact tasks, then caches the friends with pinyin
     * display names. The first friend's imid is sent as UI event 12406.
     */
    public void onContactQueryFinished(ContactQueryResult result) {
        synchronized (this) {
            LogUtil.voip(TAG, "onContactQueryFinished");
            for (ContactQueryCallback task : contactQueryTasks.getList()) {
                task.onContactResult(result);
            }

            // The pinyin conversion overwrites displayName on the reply's objects, after the tasks
            // have already seen them.
            List<FriendInfo> friendInfos = result.getContacts();
            for (FriendInfo friendInfo : friendInfos) {
                friendInfo.displayName = UtilPinyin.getPinyin(friendInfo.getDisplayName());
            }
            FriendInfoCache.getInstance().saveFriends(friendInfos, result.getLevel());
            if (!friendInfos.isEmpty()) {
                FriendInfo first = friendInfos.get(0);
                UIEvent.getInstance().sendFriendId(12406, first.imId);
            }
        }
    }

    /**
     * Handles a conference creation notice. For calls this user created, it passes the notice to
     * the callback, except during a phone redirect. For an incoming one, it drops duplicates,
     * resolves a call both sides placed at once, then rings, queues as the waiting call, or
     * rejects.
     */
    public void onCreateConferenceNotify(CreateConfNotify notify) {
        synchronized (this) {
            LogUtil.voip(TAG, "onCreateConferenceNotify->caller:" + notify.getCaller().imid
                    + " confType:" + notify.getConfType());
            if (notify.isSelfCreated()) {
                LogUtil.voip(TAG, "---要开始发消息了----");
                // Self-created DOUBLE notices are withheld while the current call is redirecting
                // to a phone callee (sortIndex other than -1).
                if (notify.getConfType() != VoiceCall.CallType.DOUBLE || notify.getCallee().sortIndex == -1
                        || currentCall == null || currentCall.getState() != VoiceCall.CallState.REDIRECTING_PSTN) {
                    callback.onCreateConferenceNotify(notify);
                }

                // When the last participant is this call's incoming party, the thread pauses 800
                // ms under the lock.
                if (currentCall != null && currentCall.getCid() == notify.getCid() && currentCall.isDoubleCall()
                        && currentCall.getIncomingParty().imid == notify.getLastParticipant().imid) {
                    try {
                        Thread.sleep(800L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } else if (notify.isIncoming()) {
                // The id used for rejecting is the caller's imid for DOUBLE calls and the
                // conference id for MULTI.
                long id;
                if (notify.getConfType() == VoiceCall.CallType.DOUBLE) {
                    id = notify.getCaller().imid;
                } else {
                    id = notify.getId();
                }
                // A notice for the cid already held by currentCall is ignored.
                if (currentCall != null && currentCall.getCid() == notify.getCid()) {
                    LogUtil.voip(TAG, "duplicate incoming call, auto reject");
                } else if (currentCall == null
                        || (!currentCall.isDoubleCall() || notify.getConfType() != VoiceCall.CallType.DOUBLE
                        || currentCall.getIncomingParty().imid != notify.getCaller().imid)
                        && (currentCall.isDoubleCall() || !currentCall.matchesCid(notify.getCid()))
                        && (!currentCall.isDoubleCall() || notify.getConfType() != VoiceCall.CallType.DOUBLE
                        || currentCall.getIncomingParty().imid != notify.getCallee().imid
                        || currentCall.getOutgoingParty().imid != notify.getCaller().imid)) {
                    // Both sides dialed each other at once: the local create timeout and pending
                    // release are cancelled, a CONNECTING call is cancelled with reason 1, the
                    // call is released, and after 1200 ms the notice goes on as a fresh incoming
                    // call.
                    if (currentCall != null && VoiceCall.CallState.isActive(currentCall.getState())
                            && currentCall.getType() == VoiceCall.CallType.DOUBLE
                            && notify.getConfType() == VoiceCall.CallType.DOUBLE
                            && currentCall.getCurrentParty().imid == notify.getCaller().imid
                            && currentCall.getIncomingParty().imid == notify.getCallee().imid) {
                        // 双方同时呼叫，取消本方发起的通话
                        VoiceDaemon.getInstance().removeWorkMessages(31);
                        VoiceDaemon.getInstance().removeWorkMessages(51);
                        if (currentCall.getState() == VoiceCall.CallState.CONNECTING) {
                            protocolChannel.sendCancel(1, currentCall.getId(), currentCall.getCid(),
                                    currentCall.getSessionKey(), 1);
                        }

                        release(currentCall.getCallMode());
                        try {
                            Thread.sleep(1200L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    // Incoming MULTI conferences are recorded as having a live call before the
                    // ring decision.
                    if (notify.getConfType() == VoiceCall.CallType.MULTI) {
                        addInCallTopic(notify.getId(), notify.getCid());
                    }

                    // A non-zero call state from VoiceDaemonService means the user is busy, so the
                    // call is declined at once.
                    if (VoiceDaemonService.getCallState() != 0) {
                        reject(new DeclineRequest(notify.getConfType(), id, notify.getCid(), -1, 2, false));
                    } else if (currentCall != null && VoiceCall.CallState.isActive(currentCall.getState())
                            && currentCall.getCid() != notify.getCid()) {
                        // A notice from the current two-party peer, or for the current MULTI
                        // conference, is ignored; anything else becomes the waiting call.
                        if ((currentCall.getType() != VoiceCall.CallType.DOUBLE
                                || notify.getConfType() != VoiceCall.CallType.DOUBLE
                                || currentCall.getCurrentParty().imid != notify.getCaller().imid)
                                && (currentCall.getType() != VoiceCall.CallType.MULTI
                                || notify.getConfType() != VoiceCall.CallType.MULTI
                                || !currentCall.matchesCid(notify.getCid()))) {
                            // The first extra call reports ringer status, caches its last
                            // participant and waits; a third is auto-rejected.
                            if (pendingIncomingCall == null) {
                                notifyRingerStatus(notify);
                                contactCache.cacheContact(notify.getLastParticipant());
                                pendingIncomingCall = notify;
                                callback.onAnotherIncomingCall((IncomingCall) notify);
                            } else {
                                LogUtil.voip(TAG, "incoming third call, auto reject");
                                reject(new DeclineRequest(notify.getConfType(), id, notify.getCid(), -1, 3, false));
                            }
                        }
                    } else {
                        // Nothing active: a DISCONNECTED leftover is released and, after 2000 ms
                        // under the lock, onIncomingCall rings the new call.
                        if (currentCall != null && currentCall.getState() == VoiceCall.CallState.DISCONNECTED) {
                            release(currentCall.getCallMode());
                            try {
                                Thread.sleep(2000L);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                LogUtil.e(TAG, e.toString());
                                return;
                            }
                        }

                        callback.onIncomingCall(notify);
                    }
                }
            }
        }
    }

    /**
     * Applies the server's answer to createDoubleConf or createMulti. Ringing stores relay, cid
     * and session and moves to CONNECTING with per-callee follow-up timers. Code 52 restarts the
     * dial, and other failures end the call with a mapped disconnect reason and report codes.
     */
    public void onCreateConferenceResponse(CreateConfResponse response) {
        synchronized (this) {
            LogUtil.voip(TAG, "onCreateConferenceResponse->confType:" + response.getConfType()
                    + " cid:" + response.getCid()
                    + " relayId:" + response.getRelayId());
            // The failed-call record is saved before the null check, so it happens even without a
            // current call.
            ConferenceRecordManager.saveFailedCallRecord(response);

            if (currentCall == null) {
                return;
            }

            // The create timeout (tag 31) stops here whether the create succeeded or failed.
            currentCall.getReport().setCreateRcode(response.getStatusCode().getValue());
            VoiceDaemon.getInstance().removeWorkMessages(31);
            // A DOUBLE response is skipped when currentCall is a ringing incoming two-party call
            // whose current party is the callee, so the answer to our own create cannot override
            // it.
            if (currentCall == null || currentCall.getState() != VoiceCall.CallState.INCOMING
                    || currentCall.getType() != VoiceCall.CallType.DOUBLE
                    || response.getConfType() != VoiceCall.CallType.DOUBLE
                    || currentCall.getCurrentParty().imid != response.getCallee().imid) {
                if (response.getConfType() == VoiceCall.CallType.DOUBLE) {
                    // Ringing means the server accepted the create; the caller entry carries the
                    // callee's state, version and phone routing, and these are copied to the
                    // callee.
                    if (response.isRinging()) {
                        doubleCallFlag = true;
                        currentCall.setRelayId(response.getRelayId());
                        currentCall.setCid(response.getCid());
                        currentCall.setSessionKey(response.getSessionId());
                        currentCall.setMediaFlags(response.getVideoType());
                        currentCall.setState(VoiceCall.CallState.CONNECTING);

                        Participant result = response.getCaller();
                        Participant callee = response.getCallee();
                        callee.setState(result.getState());
                        callee.version = result.version;
                        callback.onCallStateChanged();
                        // A sortIndex other than -1 means the server routed the call to the
                        // callee's phone; the call becomes REDIRECTED_PSTN and the remote-no-join
                        // timer restarts with VoiceConfig.pstnOutcomingTimeout.
                        if (result.sortIndex != -1) {
                            // 转为手机拨打
                            currentCall.getOutgoingParty().sortIndex = result.sortIndex;
                            currentCall.getOutgoingParty().phoneNumber = result.phoneNumber;
                            currentCall.setState(VoiceCall.CallState.REDIRECTED_PSTN);

                            currentCall.getReport().setJoinType(2);
                            currentCall.getReport().setSrv2Pstn(true);

                            // Callee state to phone fallback type: 1 gives 2, 2 gives 3, anything
                            // else gives 4.
                            if (result.getState() == 1) {
                                currentCall.setPstnBackType(2);
                            } else if (result.getState() == 2) {
                                currentCall.setPstnBackType(3);
                            } else {
                                currentCall.setPstnBackType(4);
                            }

                            callback.onCallStateChanged();
                            VoiceDaemon.getInstance().removeWorkMessages(32);
                            VoiceDaemon.getInstance().postTaskDelayed(new WorkThreadDispatcher.DispatchTask(32) {
                                @Override
                                public void run() {
                                    remoteNoJoinTimeout();
                                }
                            }, VoiceConfig.pstnOutcomingTimeout);
                        } else if (currentCall.getOutgoingParty().getReceiptMode() == 1) {
                            // With receipt mode 1, notifyHandsFree(false) is due after
                            // VoiceConfig.callingReceiptTimeout, and a DesktopStatusProbe checks
                            // the callee's desktop status so it can shorten that wait.
                            VoiceDaemon.getInstance().postTaskDelayed(new WorkThreadDispatcher.DispatchTask(44) {
                                @Override
                                public void run() {
                                    notifyHandsFree(false);
                                }
                            }, VoiceConfig.callingReceiptTimeout);
                            int seq = queryContactSeq(response.getCallee().imid);
                            contactQueryTasks.add(new DesktopStatusProbe(seq));
                        }

                        // Ten seconds after ringing, onNoChatMessage runs under tag 46 unless a
                        // join notice or remote reject removes it first.
                        VoiceDaemon.getInstance().postTaskDelayed(new WorkThreadDispatcher.DispatchTask(46) {
                            @Override
                            public void run() {
                                onNoChatMessage();
                            }
                        }, 10000L);
                    } else {
                        // Failures wait 1000 ms under the lock before they are handled.
                        try {
                            Thread.sleep(1000L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        int reason = response.getState();

                        // Code 52 moves to RESTARTING and dials the same id again through
                        // startDoubleConf, which reuses currentCall.
                        if (reason == 52) {
                            currentCall.setState(VoiceCall.CallState.RESTARTING);
                            LogUtil.voip(TAG, "create double conf response error: RESPONSE_ERROR_MEETING_ON");
                            startDoubleConf(new DialRequest(currentCall.getId()));
                        } else {
                            // Any other code ends the call and clears the double call flag; codes
                            // with no branch here leave the disconnect reason and report fields
                            // unchanged.
                            doubleCallFlag = false;
                            currentCall.setState(VoiceCall.CallState.DISCONNECTED);

                            // Codes 51, 55, 56 and 57 to 61 are filed under dcr 4, and 63 to 68
                            // under dcr 5; each code is also used as the disconnect reason.
                            if (reason == 51) {
                                LogUtil.voip(TAG, "create double conf response error: RESPONSE_PROTOCOL_ERROR");
                                currentCall.setDisconnectReason(51);
                                currentCall.getReport().setDcr(4);
                                currentCall.getReport().setDcrCode(51);
                                currentCall.getReport().setDcrMsg(
                                        "create double conf response error: RESPONSE_PROTOCOL_ERROR");
                            } else if (reason == 55) {
                                LogUtil.voip(TAG, "create double conf response error: RESPONSE_ERROR_LOGIC_PRO_FAIL");
                                currentCall.setDisconnectReason(55);
                                currentCall.getReport().setDcr(4);
                                currentCall.getReport().setDcrCode(55);
                                currentCall.getReport().setDcrMsg(
                                        "create double conf response error: RESPONSE_ERROR_LOGIC_PRO_FAIL");
                            } else if (reason == 56) {
                                LogUtil.voip(TAG, "create double conf response error: RESPONSE_ERROR_ALL_FAIL");
                                Participant result = response.getCaller();
                                Participant callee = response.getCallee();
                                callee.setState(result.getState());
                                currentCall.setDisconnectReason(56);
                                currentCall.getReport().setDcr(4);
                                currentCall.getReport().setDcrCode(56);
                                currentCall.getReport().setDcrMsg(
                                        "create double conf response error: RESPONSE_ERROR_ALL_FAIL");

                                // For code 56 the callee state refines dcr: state 1 gives 3, state
                                // 2 gives 2, state 4 gives 14.
                                if (callee.getState() == 1) {
                                    currentCall.getReport().setDcr(3);
                                    currentCall.getReport().setDcrMsg("all members is offline");
                                } else if (callee.getState() == 2) {
                                    currentCall.getReport().setDcr(2);
                                    currentCall.getReport().setDcrMsg("all members is no ability");
                                } else if (callee.getState() == 4) {
                                    currentCall.getReport().setDcr(14);
                                    currentCall.getReport().setDcrMsg("all members is pstn busy");
                                }
                            } else if (reason == 57) {
                                LogUtil.voip(TAG, "create double conf response error: RESPONSE_NO_PHONE_NUMBER");
                                currentCall.setDisconnectReason(57);
                                currentCall.getReport().setDcr(4);
                                currentCall.getReport().setDcrCode(57);
                                currentCall.getReport().setDcrMsg(
                                        "create double conf response error: RESPONSE_NO_PHONE_NUMBER");
                            } else if (reason == 58) {
                                LogUtil.voip(TAG, "create double conf response error: RESPONSE_NUMBER_ERROR");
                                currentCall.setDisconnectReason(58);
                                currentCall.getReport().setDcr(4);
                                currentCall.getReport().setDcrCode(58);
                                currentCall.getReport().setDcrMsg(
                                        "create double conf response error: RESPONSE_NUMBER_ERROR");
                            } else if (reason == 59) {
                                LogUtil.voip(TAG, "create double conf response error: RESPONSE_NUMBER_FORBIDDEN_DAIL");
                                currentCall.setDisconnectReason(59);
                                currentCall.getReport().setDcr(4);
                                currentCall.getReport().setDcrCode(59);
                                currentCall.getReport().setDcrMsg(
                                        "create double conf response error: RESPONSE_NUMBER_FORBIDDEN_DAIL");
                            } else if (reason == 60) {
                                LogUtil.voip(TAG,
                                        "create double conf response error: RESPONSE_NUMBER_FORBIDDEN_INTERNATIONAL");
                                currentCall.setDisconnectReason(60);
                                currentCall.getReport().setDcr(4);
                                currentCall.getReport().setDcrCode(60);
                                currentCall.getReport().setDcrMsg(
                                        "create double conf response error: RESPONSE_NUMBER_FORBIDDEN_INTERNATIONAL");
                            } else if (reason == 61) {
                                LogUtil.voip(TAG, "create double conf response error: RESPONSE_FORBIDDEN_CREATE");
                                currentCall.setDisconnectReason(61);
                                currentCall.getReport().setDcr(4);
                                currentCall.getReport().setDcrCode(61);
                                currentCall.getReport().setDcrMsg(
                                        "create double conf response error: RESPONSE_FORBIDDEN_CREATE");
                            } else if (reason == 63) {
                                LogUtil.voip(TAG, "create double conf response error: RESPONSE_SERVER_TIMEOUT");
                                currentCall.setDisconnectReason(63);
                                currentCall.getReport().setDcr(5);
                                currentCall.getReport().setDcrCode(63);
                                currentCall.getReport().setDcrMsg(
                                        "create double conf response error: RESPONSE_SERVER_TIMEOUT");
                            } else if (reason == 64) {
                                LogUtil.voip(TAG, "create double conf response error: RESPONSE_VOICE_SERVER_ERROR");
                                currentCall.setDisconnectReason(64);
                                currentCall.getReport().setDcr(5);
                                currentCall.getReport().setDcrCode(64);
                                currentCall.getReport().setDcrMsg(
                                        "create double conf response error: RESPONSE_VOICE_SERVER_ERROR");
                            } else if (reason == 65) {
                                LogUtil.voip(TAG, "create double conf response error: RESPONSE_SERVER_ERROR");
                                currentCall.setDisconnectReason(65);
                                currentCall.getReport().setDcr(5);
                                currentCall.getReport().setDcrCode(65);
                                currentCall.getReport().setDcrMsg(
                                        "create double conf response error: RESPONSE_SERVER_ERROR");
                            } else if (reason == 66) {
                                LogUtil.voip(TAG,
                                        "create double conf response error: RESPONSE_CONNECT_VOICE_SERVER_ERROR");
                                currentCall.setDisconnectReason(66);
                                currentCall.getReport().setDcr(5);
                                currentCall.getReport().setDcrCode(66);
                                currentCall.getReport().setDcrMsg(
                                        "create double conf response error: RESPONSE_CONNECT_VOICE_SERVER_ERROR");
                            } else if (reason == 67) {
                                LogUtil.voip(TAG, "create double conf response error: RESPONSE_ACCESS_REDIS_ERROR");
                                currentCall.setDisconnectReason(67);
                                currentCall.getReport().setDcr(5);
                                currentCall.getReport().setDcrCode(67);
                                currentCall.getReport().setDcrMsg(
                                        "create double conf response error: RESPONSE_ACCESS_REDIS_ERROR");
                            } else if (reason == 68) {
                                LogUtil.voip(TAG, "create double conf response error: RESPONSE_ERROR_UNKNOWN");
                                currentCall.setDisconnectReason(68);
                                currentCall.getReport().setDcr(5);
                                currentCall.getReport().setDcrCode(68);
                                currentCall.getReport().setDcrMsg(
                                        "create double conf response error: RESPONSE_ERROR_UNKNOWN");
                            }

                            // The callback sees DISCONNECTED before the call is released 2000 ms
                            // later.
                            callback.onCallStateChanged();
                            releaseWithDelay(currentCall);
                        }
                    }
                } else if (response.getConfType() == VoiceCall.CallType.MULTI) {
                    // A ringing MULTI create stores the same session data and then tracks how many
                    // invitees are online in the report.
                    if (response.isRinging()) {
                        doubleCallFlag = true;
                        currentCall.setRelayId(response.getRelayId());
                        currentCall.setCid(response.getCid());
                        currentCall.setSessionKey(response.getSessionId());
                        currentCall.setState(VoiceCall.CallState.CONNECTING);

                        // Silent means every participant was added, so the whole participant count
                        // is added to the report's online number.
                        if (response.isSilent()) {
                            currentCall.setAllMembersAdded(true);
                            int count = currentCall.getReport().getOnlineNum();
                            currentCall.getReport().setOnlineNum(count + response.getParticipants().size());
                        } else {
                            currentCall.setAllMembersAdded(false);
                            // Otherwise only candidates with state 0 count as online, and each
                            // candidate's state is copied to the participant with the same imid;
                            // with states 0, 1 and 0 the online count grows by 2.
                            List<Participant> results = response.getCandidates();
                            List<Participant> members = response.getParticipants();
                            for (Participant result : results) {
                                if (result.getState() == 0) {
                                    int count = currentCall.getReport().getOnlineNum();
                                    currentCall.getReport().setOnlineNum(count + 1);
                                }
                                for (Participant member : members) {
                                    if (member.imid == result.imid) {
                                        member.setState(result.getState());
                                        break;
                                    }
                                }
                            }
                        }

                        callback.onCallStateChanged();
                        // The created conference is recorded as having a live call once it rings.
                        addInCallTopic(currentCall.getId(), currentCall.getCid());
                    } else {
                        try {
                            Thread.sleep(1000L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        int reason = response.getState();

                        // Code 52 restarts the MULTI dial with the current member imids, media
                        // flag and history-chat setting.
                        if (reason == 52) {
                            currentCall.setState(VoiceCall.CallState.RESTARTING);
                            LogUtil.voip(TAG, "create multi conf response error: RESPONSE_ERROR_MEETING_ON");

                            List<Participant> members = currentCall.getMembers();
                            List<Long> imids = new ArrayList<>();
                            for (Participant member : members) {
                                imids.add(member.imid);
                            }
                            startMultiConf(new MultiConfRequest(currentCall.getId(), imids, null,
                                    currentCall.getMediaFlags() != 0, currentCall.isNeedHistoryChat()));
                        } else {
                            // Other failures mirror the DOUBLE mapping, with dcr 4 for 51, 53, 55,
                            // 56 and 61 and dcr 5 for 63 to 68.
                            doubleCallFlag = false;
                            currentCall.setState(VoiceCall.CallState.DISCONNECTED);

                            if (reason == 51) {
                                LogUtil.voip(TAG, "create multi conf response error: RESPONSE_PROTOCOL_ERROR");
                                currentCall.setDisconnectReason(51);
                                currentCall.getReport().setDcr(4);
                                currentCall.getReport().setDcrCode(51);
                                currentCall.getReport().setDcrMsg(
                                        "create multi conf response error: RESPONSE_PROTOCOL_ERROR");
                            } else if (reason == 55) {
                                LogUtil.voip(TAG, "create multi conf response error: RESPONSE_ERROR_LOGIC_PRO_FAIL");
                                currentCall.setDisconnectReason(55);
                                currentCall.getReport().setDcr(4);
                                currentCall.getReport().setDcrCode(55);
                                currentCall.getReport().setDcrMsg(
                                        "create multi conf response error: RESPONSE_ERROR_LOGIC_PRO_FAIL");
                            } else if (reason == 56) {
                                LogUtil.voip(TAG, "create multi conf response error: RESPONSE_ERROR_ALL_FAIL");
                                List<Participant> results = response.getCandidates();
                                List<Participant> members = response.getParticipants();
                                for (Participant result : results) {
                                    for (Participant member : members) {
                                        if (member.imid == result.imid) {
                                            member.setState(result.getState());
                                            break;
                                        }
                                    }
                                }

                                // Code 56 also removes the topic recorded for this conference.
                                currentCall.setDisconnectReason(56);
                                removeInCallTopic(currentCall.getId());
                                currentCall.getReport().setDcr(4);
                                currentCall.getReport().setDcrCode(56);
                                currentCall.getReport().setDcrMsg(
                                        "create multi conf response error: RESPONSE_ERROR_ALL_FAIL");
                            } else if (reason == 53) {
                                LogUtil.voip(TAG, "create multi conf response error: RESPONSE_ERROR_EXCEED_MEMBER");
                                currentCall.setDisconnectReason(53);
                                currentCall.getReport().setDcr(4);
                                currentCall.getReport().setDcrCode(53);
                                currentCall.getReport().setDcrMsg(
                                        "create multi conf response error: RESPONSE_ERROR_EXCEED_MEMBER");
                            } else if (reason == 61) {
                                LogUtil.voip(TAG, "create double conf response error: RESPONSE_FORBIDDEN_CREATE");
                                currentCall.setDisconnectReason(61);
                                currentCall.getReport().setDcr(4);
                                currentCall.getReport().setDcrCode(61);
                                currentCall.getReport().setDcrMsg(
                                        "create double conf response error: RESPONSE_FORBIDDEN_CREATE");
                            } else if (reason == 63) {
                                LogUtil.voip(TAG, "create multi conf response error: RESPONSE_SERVER_TIMEOUT");
                                currentCall.setDisconnectReason(63);
                                currentCall.getReport().setDcr(5);
                                currentCall.getReport().setDcrCode(63);
                                currentCall.getReport().setDcrMsg(
                                        "create multi conf response error: RESPONSE_SERVER_TIMEOUT");
                            } else if (reason == 64) {
                                LogUtil.voip(TAG, "create multi conf response error: RESPONSE_VOICE_SERVER_ERROR");
                                currentCall.setDisconnectReason(64);
                                currentCall.getReport().setDcr(5);
                                currentCall.getReport().setDcrCode(64);
                                currentCall.getReport().setDcrMsg(
                                        "create multi conf response error: RESPONSE_VOICE_SERVER_ERROR");
                            } else if (reason == 65) {
                                LogUtil.voip(TAG, "create multi conf response error: RESPONSE_SERVER_ERROR");
                                currentCall.setDisconnectReason(65);
                                currentCall.getReport().setDcr(5);
                                currentCall.getReport().setDcrCode(65);
                                currentCall.getReport().setDcrMsg(
                                        "create multi conf response error: RESPONSE_SERVER_ERROR");
                            } else if (reason == 66) {
                                LogUtil.voip(TAG,
                                        "create double conf response error: RESPONSE_CONNECT_VOICE_SERVER_ERROR");
                                currentCall.setDisconnectReason(66);
                                currentCall.getReport().setDcr(5);
                                currentCall.getReport().setDcrCode(66);
                                currentCall.getReport().setDcrMsg(
                                        "create double conf response error: RESPONSE_CONNECT_VOICE_SERVER_ERROR");
                            } else if (reason == 67) {
                                LogUtil.voip(TAG, "create double conf response error: RESPONSE_ACCESS_REDIS_ERROR");
                                currentCall.setDisconnectReason(67);
                                currentCall.getReport().setDcr(5);
                                currentCall.getReport().setDcrCode(67);
                                currentCall.getReport().setDcrMsg(
                                        "create double conf response error: RESPONSE_ACCESS_REDIS_ERROR");
                            } else if (reason == 68) {
                                LogUtil.voip(TAG, "create multi conf response error: RESPONSE_ERROR_UNKNOWN");
                                currentCall.setDisconnectReason(68);
                                currentCall.getReport().setDcr(5);
                                currentCall.getReport().setDcrCode(68);
                                currentCall.getReport().setDcrMsg(
                                        "create multi conf response error: RESPONSE_ERROR_UNKNOWN");
                            }

                            callback.onCallStateChanged();
                            releaseWithDelay(currentCall);
                        }
                    }
                }
            }
        }
    }

    /**
     * Passes the member list reply to each pending member query task.
     */
    public void onGetMemberResponse(GetMemberResponse response) {
        synchronized (this) {
            LogUtil.voip(TAG, "onGetMemberResponse");
            for (MemberQueryCallback task : memberQueryTasks.getList()) {
                task.onMemberResult(response);
            }
        }
    }

    /**
     * Handles a member joining a conference. This user's own join is ignored. A join on another of
     * the user's clients ends the ringing or waiting call here. In a live call, a two-party join
     * connects the call and a MULTI join adds the member.
     */
    public void onJoinNotify(MultimediaState notify) {
        synchronized (this) {
            LogUtil.voip(TAG, "onJoinNotify->confType:" + notify.getConfType()
                    + " id:" + notify.getId()
                    + " cid:" + notify.getCid()
                    + " joinedMember:" + notify.getJoinedMember().imid);
            if (notify.isSelfJoined()) {
                return;
            }
            // Joined elsewhere: a ringing call with this cid ends with disconnect reason 302, and
            // a matching waiting call is dropped.
            if (notify.isJoinedElsewhere()) {
                if (currentCall != null && currentCall.getCid() == notify.getCid()
                        && currentCall.getState() == VoiceCall.CallState.INCOMING) {
                    currentCall.setState(VoiceCall.CallState.DISCONNECTED);
                    currentCall.setDisconnectReason(302);
                    callback.onCallStateChanged();
                    releaseWithDelay(currentCall);
                }

                if (pendingIncomingCall != null && pendingIncomingCall.getCid() == notify.getCid()) {
                    clearIncomingCall();
                }
            } else if (currentCall != null && (currentCall.getState() == VoiceCall.CallState.CONNECTED
                    || currentCall.getState() == VoiceCall.CallState.CONNECTING
                    || currentCall.getState() == VoiceCall.CallState.REDIRECTED_PSTN)) {
                // The callee joined a two-party call, so the remote-no-join, hands-free and
                // no-chat timers are cancelled.
                if (notify.getConfType() == VoiceCall.CallType.DOUBLE) {
                    VoiceDaemon.getInstance().removeWorkMessages(32);
                    VoiceDaemon.getInstance().removeWorkMessages(44);
                    VoiceDaemon.getInstance().removeWorkMessages(46);

                    currentCall.getOutgoingParty().version = notify.getJoinedMember().version;
                    // Only a calling state is promoted to CONNECTED, and the connect time is taken
                    // from SystemClock.elapsedRealtime.
                    if (VoiceCall.CallState.isCalling(currentCall.getState())) {
                        currentCall.setStateChangeTime(SystemClock.elapsedRealtime());
                        currentCall.setState(VoiceCall.CallState.CONNECTED);
                        callback.onCallStateChanged();

                        Participant member = currentCall.getOutgoingParty();
                        if (member != null) {
                            member.version = notify.getJoinedMember().version;
                        }
                    }
                } else {
                    // The first join into a CONNECTING MULTI call makes it CONNECTED and starts a
                    // full member query from lastUpdateTime.
                    boolean needQueryMembers = notify.getConfType() == VoiceCall.CallType.MULTI
                            && currentCall.getState() == VoiceCall.CallState.CONNECTING;
                    Participant member = notify.getJoinedMember();
                    member.setSpeakerVolume(4);
                    if (notify.getScene() != null && notify.getScene().equals("transfer")) {
                        member.tag = "transfer_invitee";
                    }
                    currentCall.addMember(member);

                    // The member query reply is handled by JoinMemberQueryTask, and the 3000 ms
                    // timeout uses tag 38.
                    if (needQueryMembers) {
                        currentCall.setStateChangeTime(SystemClock.elapsedRealtime());
                        currentCall.setState(VoiceCall.CallState.CONNECTED);
                        callback.onCallStateChanged();
                        final JoinMemberQueryTask task = new JoinMemberQueryTask(queryConfMember(
                                currentCall.getType(), currentCall.getId(), currentCall.getCid(),
                                currentCall.getSessionKey(), 0, 100, currentCall.getLastUpdateTime()));
                        memberQueryTasks.add(task);

                        VoiceDaemon.getInstance().postTaskDelayed(new WorkThreadDispatcher.DispatchTask(38) {
                            @Override
                            public void run() {
                                queryConfMemberTimeout(task);
                            }
                        }, 3000L);
                    }

                    // A join cancels a pending hangupAfterLeave (tag 41), so a call that briefly
                    // had one active member survives.
                    VoiceDaemon.getInstance().removeWorkMessages(41);
                    callback.onMemberJoined(member);
                }
            }
        }
    }

    /**
     * Applies the answer to an accept. It cancels create and join timeouts, ignores a repeat for a
     * connected two-party call on the same relay, stores the session on success, and starts a
     * member query for MULTI. Failures end the call with a mapped disconnect reason.
     */
    public void onJoinResponse(MultimediaRelayInfo resp) {
        synchronized (this) {
            LogUtil.voip(TAG, "onJoinResponse->failedReason: " + resp.getFailedReason()
                    + " relayId:" + resp.getRelayId()
                    + " confType:" + resp.getConfType()
                    + " cid:" + resp.getCid());
            if (currentCall == null) {
                return;
            }

            // The join result code is recorded in the report before any check.
            currentCall.getReport().setJoinRcode(resp.getStatusCode().getValue());
            VoiceDaemon.getInstance().removeWorkMessages(31);
            VoiceDaemon.getInstance().removeWorkMessages(33);

            // A second connected answer on the same relay for a connected two-party call changes
            // nothing.
            if (currentCall != null && currentCall.getType() == VoiceCall.CallType.DOUBLE
                    && currentCall.getState() == VoiceCall.CallState.CONNECTED
                    && currentCall.getRelayId() == resp.getRelayId()) {
                return;
            }

            if (resp.isConnected()) {
                currentCall.setRelayId(resp.getRelayId());
                currentCall.setCid(resp.getCid());
                currentCall.setSessionKey(resp.getSessionId());
                currentCall.setStateChangeTime(SystemClock.elapsedRealtime());

                // A CONNECTING call stays CONNECTING; onJoinNotify moves it to CONNECTED once the
                // other side joins.
                if (currentCall.getState() != VoiceCall.CallState.CONNECTING) {
                    currentCall.setState(VoiceCall.CallState.CONNECTED);
                }

                callback.onCallStateChanged();
                // MULTI joins fetch the member list from lastUpdateTime; the reply goes to
                // JoinMemberQueryTask.
                if (resp.getConfType() == VoiceCall.CallType.MULTI) {
                    final JoinMemberQueryTask task = new JoinMemberQueryTask(queryConfMember(
                            currentCall.getType(), currentCall.getId(), currentCall.getCid(),
                            currentCall.getSessionKey(), 0, 100, currentCall.getLastUpdateTime()));
                    memberQueryTasks.add(task);
                    VoiceDaemon.getInstance().postTaskDelayed(new WorkThreadDispatcher.DispatchTask(38) {
                        @Override
                        public void run() {
                            queryConfMemberTimeout(task);
                        }
                    }, 3000L);
                }
            } else {
                currentCall.setState(VoiceCall.CallState.DISCONNECTED);

                // Join failure codes 51, 54, 55, 62, 63, 64, 65, 68 and 69 become the disconnect
                // reason; other codes leave the reason as it was.
                if (resp.getFailedReason() == 51) {
                    LogUtil.voip(TAG, "join response error: RESPONSE_PROTOCOL_ERROR");
                    currentCall.setDisconnectReason(51);
                } else if (resp.getFailedReason() == 55) {
                    LogUtil.voip(TAG, "join response error: RESPONSE_ERROR_LOGIC_PRO_FAIL");
                    currentCall.setDisconnectReason(55);
                } else if (resp.getFailedReason() == 54) {
                    LogUtil.voip(TAG, "join response error: RESPONSE_CONF_RELEASE");
                    currentCall.setDisconnectReason(54);
                } else if (resp.getFailedReason() == 62) {
                    LogUtil.voip(TAG, "create double conf response error: RESPONSE_FORBIDDEN_JOIN");
                    currentCall.setDisconnectReason(62);
                } else if (resp.getFailedReason() == 69) {
                    LogUtil.voip(TAG, "create double conf response error: RESPONSE_NO_INVITATION");
                    currentCall.setDisconnectReason(69);
                } else if (resp.getFailedReason() == 63) {
                    LogUtil.voip(TAG, "join response error: RESPONSE_SERVER_TIMEOUT");
                    currentCall.setDisconnectReason(63);
                } else if (resp.getFailedReason() == 64) {
                    LogUtil.voip(TAG, "join response error: RESPONSE_VOICE_SERVER_ERROR");
                    currentCall.setDisconnectReason(64);
                } else if (resp.getFailedReason() == 65) {
                    LogUtil.voip(TAG, "join response error: RESPONSE_SERVER_ERROR");
                    currentCall.setDisconnectReason(65);
                } else if (resp.getFailedReason() == 68) {
                    LogUtil.voip(TAG, "join response error: RESPONSE_ERROR_UNKNOWN");
                    currentCall.setDisconnectReason(68);
                }

                callback.onCallStateChanged();
                releaseWithDelay(currentCall);
            }
        }
    }

    /**
     * Handles a member leaving. Leave type 0 on a MULTI conference ends the whole topic. In an
     * active call, the waiting call, a transfer, a mute, a two-party leave and a MULTI member
     * leave each have their own branch. With no active call, a plain two-party leave is answered
     * with a hangup.
     */
    public void onLeaveNotify(MultimediaSessionInfo info) {
        synchronized (this) {
            LogUtil.voip(TAG, "onLeaveNotify->confType: " + info.getConfType()
                    + " leaveUid:" + info.getLeaveUid()
                    + " id:" + info.getId()
                    + " cid:" + info.getCid());
            // Leave type 0 with no call or a matching cid removes the topic and tells the
            // callback; a ringing call is released at once and any other call ends with reason 1.
            if (info.getConfType() == VoiceCall.CallType.MULTI && info.getLeaveType() == 0
                    && (currentCall == null || currentCall != null && currentCall.getCid() == info.getCid())) {
                if (isTopicInCall(info.getId())) {
                    removeInCallTopic(info.getId());
                }

                callback.onTopicCallEnded(false, info.getLeaveUid(), info.getId());

                if (currentCall != null && currentCall.getState() == VoiceCall.CallState.INCOMING) {
                    release(currentCall.getCallMode());
                } else if (currentCall != null) {
                    currentCall.setState(VoiceCall.CallState.DISCONNECTED);
                    currentCall.setDisconnectReason(1);
                    callback.onCallStateChanged();
                    releaseWithDelay(currentCall);
                }
            } else if (currentCall != null && VoiceCall.CallState.isActive(currentCall.getState())) {
                // A leave for the waiting call's cid only drops it.
                if (pendingIncomingCall != null && pendingIncomingCall.getCid() == info.getCid()) {
                    clearIncomingCall();
                } else if (info.isTransfer()) {
                    // A transfer ends the call only when the leave reason is 10 and keep-alive is
                    // off; two-party calls store 10 on the current party.
                    if (currentCall != null && callback != null && !info.isKeepAlive()
                            && info.getLeaveReason() == 10) {
                        currentCall.setState(VoiceCall.CallState.DISCONNECTED);
                        currentCall.setDisconnectReason(1);
                        if (currentCall.isDoubleCall()) {
                            currentCall.getCurrentParty().setLevel(10);
                        }
                        callback.onCallStateChanged();
                        releaseWithDelay(currentCall);
                    }
                } else if (info.isMuted()) {
                    // A muted leave on this cid ends the call with disconnect reason 303.
                    if (currentCall != null && currentCall.getCid() == info.getCid()) {
                        currentCall.setState(VoiceCall.CallState.DISCONNECTED);
                        currentCall.setDisconnectReason(303);
                        callback.onCallStateChanged();
                        releaseWithDelay(currentCall);
                    }
                } else {
                    LogUtil.voip(TAG, "onLeaveNotify->mCall: cid:" + currentCall.getCid());
                    // A two-party leave on this call's cid is ignored when the other party left
                    // with keep-alive; otherwise this side rejects if still ringing or hangs up
                    // with reason 3.
                    if (info.getConfType() == VoiceCall.CallType.DOUBLE
                            && currentCall.getType() == VoiceCall.CallType.DOUBLE
                            && info.getCid() == currentCall.getCid()) {
                        if (info.getLeaveUid() == currentCall.getCurrentParty().imid && info.isKeepAlive()) {
                            LogUtil.voip(TAG, "holdon call and wait");
                        } else {
                            if (currentCall.getState() == VoiceCall.CallState.INCOMING) {
                                protocolChannel.sendReject(1, currentCall.getId(), currentCall.getCid(), 1,
                                        currentCall.getSessionKey());
                            } else {
                                protocolChannel.sendHangup(1, currentCall.getId(), currentCall.getCid(),
                                        currentCall.getSessionKey(), 3, false);
                            }
                            currentCall.setState(VoiceCall.CallState.DISCONNECTED);

                            // Leave reason 6 maps to disconnect 17 and any other to 2; the raw
                            // leave reason is kept on the current party.
                            if (info.getLeaveReason() == 6) {
                                currentCall.setDisconnectReason(17);
                            } else {
                                currentCall.setDisconnectReason(2);
                            }

                            currentCall.getCurrentParty().setLevel(info.getLeaveReason());
                            callback.onCallStateChanged();
                            currentCall.getReport().setDcr(12);
                            currentCall.getReport().setDcrCode(2);
                            currentCall.getReport().setDcrMsg("leave_notify remote hungup");
                            releaseWithDelay(currentCall);
                        }
                    } else if (currentCall.getType() == VoiceCall.CallType.MULTI) {
                        // A MULTI leave with keep-alive on this cid waits for the member to
                        // return.
                        if (info.getCid() == currentCall.getCid() && currentCall.matchesCid(info.getCid())
                                && info.isKeepAlive()) {
                            LogUtil.voip(TAG, "holdon call and wait");
                        } else {
                            // 离开会议的成员
                            Participant remoteMember = null;
                            // The leaving member is looked up by imid; its level takes the leave
                            // reason, its tag takes the scene, and its speaker volume is set to 6.
                            List<Participant> members = getCallMembers();

                            if (members != null) {
                                for (Participant member : members) {
                                    if (member.imid == info.getLeaveUid()) {
                                        member.setLevel(info.getLeaveReason());
                                        remoteMember = member;
                                        break;
                                    }
                                }
                            }

                            if (remoteMember != null) {
                                remoteMember.tag = info.getScene();
                                remoteMember.setSpeakerVolume(6);
                                callback.onMemberLeft(remoteMember);

                                // When at most one active member remains in a connected call,
                                // hangupAfterLeave is scheduled after
                                // VoiceConfig.multiVoipOnlyOneTimeout; a new join removes it.
                                if (currentCall.countActiveMembers() <= 1
                                        && currentCall.getState() == VoiceCall.CallState.CONNECTED) {
                                    VoiceDaemon.getInstance().postTaskDelayed(
                                            new WorkThreadDispatcher.DispatchTask(41) {
                                                @Override
                                                public void run() {
                                                    hangupAfterLeave();
                                                }
                                            }, VoiceConfig.multiVoipOnlyOneTimeout);
                                }
                            }
                        }
                    }
                }
            } else if (info.getConfType() == VoiceCall.CallType.DOUBLE && !info.isTransfer()
                    && !info.isMuted() && !info.isKeepAlive()) {
                // No active call but the other party left a two-party conference: a hangup with
                // reason 3 is sent using the notice's own ids.
                protocolChannel.sendHangup(1, info.getLeaveUid(), info.getCid(), info.getSessionId(), 3, false);
            }
        }
    }

    /**
     * Leave responses are only logged.
     */
    public void onLeaveResponse(MultimediaFlag response) {
        synchronized (this) {
            LogUtil.voip(TAG, "onLeaveResponse");
        }
    }

    /**
     * Gives a queued usr-conf task 3000 ms before onQueryUsrConfTimeout fails the probe; the task
     * removes tag 40 when its reply arrives.
     */
    void scheduleSequence(final UsrConfTask task) {
        VoiceDaemon.getInstance().postTaskDelayed(new WorkThreadDispatcher.DispatchTask(40) {
            @Override
            public void run() {
                onQueryUsrConfTimeout(task);
            }
        }, 3000L);
    }

    public void setCallback(VoiceCallback callback) {
        this.callback = callback;
    }

    /**
     * Accepts the ringing call if callId equals its call mode. It sends the accept, moves to
     * JOINING, swaps the local ring timeout (tag 34) for a 15 s join timeout (tag 33) and stamps
     * the join time.
     */
    public void accept(int callId) {
        synchronized (this) {
            LogUtil.voip(TAG, "accept");
            if (currentCall == null || currentCall.getCallMode() != callId) {
                return;
            }

            int payloadCodec = Conference.getPayloadTypeForNetwork(mContext);
            LogUtil.voip(TAG, "join payloadCodec: " + payloadCodec);
            protocolChannel.sendAccept(0, 2, payloadCodec,
                    currentCall.getType() == VoiceCall.CallType.DOUBLE ? 1 : 0,
                    currentCall, false);
            currentCall.getReport().setJoinTime(System.currentTimeMillis());
            currentCall.setState(VoiceCall.CallState.JOINING);
            callback.onCallStateChanged();
            // Removing tag 34 stops localNoJoinTimeout from rejecting a call the user has
            // answered.
            VoiceDaemon.getInstance().removeWorkMessages(34);
            VoiceDaemon.getInstance().postTaskDelayed(new WorkThreadDispatcher.DispatchTask(33) {
                @Override
                public void run() {
                    joinTimeout();
                }
            }, 15000L);
        }
    }

    /**
     * Returns the protocol seq that the probe callers tie to their UsrConfTask.
     */
    int queryUsrConf() {
        LogUtil.voip(TAG, "queryUsrConf");
        return protocolChannel.queryUsrConf();
    }

    public boolean isDoubleCallFlag() {
        return doubleCallFlag;
    }

    /**
     * Turns the waiting second call into the current call and accepts it. If currentCall is not
     * null, its object is reused and its fields overwritten, so the caller must already have ended
     * the first call. The waiting call is cleared last, which fires onAnotherIncomingCallCleared.
     */
    public void acceptAnotherIncomingCall() {
        synchronized (this) {
            LogUtil.voip(TAG, "acceptAnotherIncomingCall");
            if (pendingIncomingCall == null) {
                return;
            }

            if (currentCall == null) {
                resetDoubleCallFlag();
                currentCall = createCall();
            }

            VoiceCall.CallType type;
            if (pendingIncomingCall.getConfType() == VoiceCall.CallType.DOUBLE) {
                type = VoiceCall.CallType.DOUBLE;
            } else {
                type = VoiceCall.CallType.MULTI;
            }
            currentCall.setType(type);
            currentCall.setId(pendingIncomingCall.getId());
            currentCall.setCid(pendingIncomingCall.getCid());
            currentCall.setSessionKey(pendingIncomingCall.getSessionId());
            currentCall.setDirection(VoiceCall.CallDirection.INCOMING);
            currentCall.setStateChangeTime(0L);
            currentCall.setLastUpdateTime(0L);
            currentCall.setCallSource(3);
            currentCall.setState(VoiceCall.CallState.JOINING);
            // In a two-party call the caller becomes the incoming party and the current user the
            // outgoing party, the opposite of outgoing dials.
            if (currentCall.isDoubleCall()) {
                currentCall.setIncomingParty(pendingIncomingCall.getLastParticipant());
                currentCall.setOutgoingParty(VoiceContactResolver.getInstance().getCurrentUser());
            } else {
                currentCall.setPeer(pendingIncomingCall.getLastParticipant());
            }
            callback.onCallCreated(currentCall);
            callback.onCallStateChanged();

            int payloadCodec = Conference.getPayloadTypeForNetwork(mContext);
            LogUtil.voip(TAG, "join payloadCodec: " + payloadCodec);
            protocolChannel.sendAccept(0, 2, payloadCodec,
                    currentCall.getType() == VoiceCall.CallType.DOUBLE ? 1 : 0,
                    currentCall, false);
            currentCall.getReport().setJoinTime(System.currentTimeMillis());
            callback.onCallStateChanged();
            VoiceDaemon.getInstance().postTaskDelayed(new WorkThreadDispatcher.DispatchTask(33) {
                @Override
                public void run() {
                    joinTimeout();
                }
            }, 15000L);
            clearIncomingCall();
        }
    }

    /**
     * Fetches members added since lastUpdateTime for the current call and hands the reply to
     * RefreshMemberTask; it reads currentCall without a null check, so a call must exist.
     */
    public void refreshInCallMember() {
        synchronized (this) {
            LogUtil.voip(TAG, "refreshInCallMember");
            final RefreshMemberTask task = new RefreshMemberTask(queryConfMember(currentCall.getType(),
                    currentCall.getId(), currentCall.getCid(), currentCall.getSessionKey(), 0, 100,
                    currentCall.getLastUpdateTime()));
            memberQueryTasks.add(task);
            VoiceDaemon.getInstance().postTaskDelayed(new WorkThreadDispatcher.DispatchTask(38) {
                @Override
                public void run() {
                    queryConfMemberTimeout(task);
                }
            }, 3000L);
        }
    }

    /**
     * A connected call reports status 3 to the server when the conference resumes.
     */
    public void notifyResumeConf() {
        LogUtil.voip(TAG, "notifyResumeConf");
        if (currentCall != null && currentCall.getState() == VoiceCall.CallState.CONNECTED) {
            reportStatus(currentCall.getCid(), currentCall.getSessionKey(), 3);
        }
    }

    /**
     * Returns the live set itself, not a copy.
     */
    public HashSet<Conference> getInCallTopics() {
        return inCallTopics;
    }

    /**
     * Runs under tag 41 when a MULTI call has one active member left; hangup reason 7 gives
     * disconnect 101 and releases at once.
     */
    public void hangupAfterLeave() {
        if (currentCall == null) {
            return;
        }
        hangup(currentCall.getCallMode(), 7, true, false);
    }

    /**
     * Makes a fresh VoiceCall whose call mode comes from callIdSeq, then fills its report's join
     * type, entrance and start time from entryState.
     */
    VoiceCall createCall() {
        int current;
        int next;
        // 通话序号溢出后从1重新开始
        do {
            // The compare-and-set loop retries until no other thread changed the counter in
            // between. The call gets the old value: the first call is 1 and the counter moves to
            // 2; at Integer.MAX_VALUE the call gets MAX_VALUE and the counter restarts at 1.
            current = callIdSeq.get();
            if (current == Integer.MAX_VALUE) {
                next = 1;
            } else {
                next = current + 1;
            }
        } while (!callIdSeq.compareAndSet(current, next));
        VoiceCall call = new VoiceCall(current);
        call.getReport().setJoinType(1);
        // Entry 0 is the default; entryState stays set until release clears it.
        if (entryState == null) {
            entryState = new EntryState(0);
        }
        call.getReport().setEntrance(entryState.getEntry());
        // Only entry 11 copies the dial-pad, phone-contact and phone-book counts from entryState's
        // sequence, retries and timeout values.
        if (entryState.getEntry() == 11) {
            call.getReport().setSelectDialPadNum(entryState.getSequence());
            call.getReport().setSelectPhoneContactNum(entryState.getRetries());
            call.getReport().setSelectPhoneBookNum(entryState.getTimeout());
        }
        call.getReport().setStartTime(System.currentTimeMillis());
        return call;
    }

    /**
     * True is the starting value for each new call; only a failed create response sets it false.
     */
    void resetDoubleCallFlag() {
        doubleCallFlag = true;
    }

    /**
     * Runs 15 s after a create (tag 31) unless a create or join response removed it. A call still
     * calling ends with disconnect reason 7; the report gets dcr 1 and code 7 and the call is
     * released with delay.
     */
    public void createTimeout() {
        LogUtil.voip(TAG, "createTimeout");
        if (currentCall != null && VoiceCall.CallState.isCalling(currentCall.getState())) {
            currentCall.setDisconnectReason(7);
            currentCall.setState(VoiceCall.CallState.DISCONNECTED);
            callback.onCallStateChanged();
        }

        currentCall.getReport().setDcr(1);
        currentCall.getReport().setDcrCode(7);
        currentCall.getReport().setDcrMsg("create timeout");

        releaseWithDelay(currentCall);
    }

    /**
     * Runs 15 s after an add request (tag 39); a connected call gets error code 3 so the UI can
     * report that adding timed out.
     */
    public void addMemberTimeout() {
        LogUtil.voip(TAG, "addMemberTimeout");
        if (currentCall != null && currentCall.getState() == VoiceCall.CallState.CONNECTED) {
            currentCall.setErrorCode(3);
            callback.onAddMemberStateChanged();
        }
    }

    /**
     * Runs when the remote side did not join in time (tag 32). Only calling states are affected; a
     * cancel with reason 2 is sent when the state counts as in call, the topic is dropped for
     * MULTI calls, and the call ends with reason 8.
     */
    public void remoteNoJoinTimeout() {
        LogUtil.voip(TAG, "remoteNoJoinTimeout");
        if (currentCall == null || !VoiceCall.CallState.isCalling(currentCall.getState())) {
            return;
        }
        // isInCall and isCalling are separate state groups; the cancel goes out only when both
        // hold.
        if (VoiceCall.CallState.isInCall(currentCall.getState())) {
            protocolChannel.sendCancel(currentCall.getType() == VoiceCall.CallType.DOUBLE ? 1 : 0,
                    currentCall.getId(), currentCall.getCid(), currentCall.getSessionKey(), 2);
        }

        if (!currentCall.isDoubleCall() && isTopicInCall(currentCall.getId())) {
            removeInCallTopic(currentCall.getId());
        }

        // dcr 9 marks a phone-routed call that was not answered and dcr 8 a network call; the code
        // stays 8 for both.
        if (currentCall.getState() == VoiceCall.CallState.REDIRECTED_PSTN) {
            currentCall.getReport().setDcr(9);
        } else {
            currentCall.getReport().setDcr(8);
        }

        currentCall.getReport().setDcrCode(8);
        currentCall.getReport().setDcrMsg(currentCall.getState() == VoiceCall.CallState.REDIRECTED_PSTN
                ? "pstn no join" : "voip no join");

        currentCall.setDisconnectReason(8);
        currentCall.setState(VoiceCall.CallState.DISCONNECTED);
        callback.onCallStateChanged();

        releaseWithDelay(currentCall);
    }

    /**
     * Runs when the user did not answer in time (tag 34): only a ringing call is rejected with
     * reason 4, its topic dropped, and it ends with disconnect reason 9.
     */
    public void localNoJoinTimeout() {
        LogUtil.voip(TAG, "localNoJoinTimeout");
        if (currentCall == null || currentCall.getState() != VoiceCall.CallState.INCOMING) {
            return;
        }

        protocolChannel.sendReject(currentCall.getType() == VoiceCall.CallType.DOUBLE ? 1 : 0,
                currentCall.getId(), currentCall.getCid(), 4, currentCall.getSessionKey());

        if (!currentCall.isDoubleCall() && isTopicInCall(currentCall.getId())) {
            removeInCallTopic(currentCall.getId());
        }

        currentCall.setDisconnectReason(9);
        currentCall.setState(VoiceCall.CallState.DISCONNECTED);
        callback.onCallStateChanged();
        releaseWithDelay(currentCall);
    }

    /**
     * Runs 20 s after onNetworkChanged reports -100 (tag 35). An in-call call ends with reason 11
     * and dcr 10, and every topic is cleared.
     */
    public void noNetworkTimeout() {
        LogUtil.voip(TAG, "noNetworkTimeout");
        if (currentCall == null || !VoiceCall.CallState.isInCall(currentCall.getState())) {
            return;
        }

        clearInCallTopic();
        currentCall.setState(VoiceCall.CallState.DISCONNECTED);
        currentCall.setDisconnectReason(11);

        callback.onCallStateChanged();
        currentCall.getReport().setDcr(10);
        currentCall.getReport().setDcrCode(11);
        currentCall.getReport().setDcrMsg("no network timeout");
        releaseWithDelay(currentCall);
    }

    /**
     * Runs 15 s after an accept (tag 33) unless onJoinResponse removes it, and ends whatever call
     * exists with disconnect reason 10, regardless of its state.
     */
    public void joinTimeout() {
        LogUtil.voip(TAG, "joinTimeout");
        if (currentCall == null) {
            return;
        }

        currentCall.setState(VoiceCall.CallState.DISCONNECTED);
        currentCall.setDisconnectReason(10);

        callback.onCallStateChanged();
        releaseWithDelay(currentCall);
    }

    /**
     * Runs 3000 ms after a batch state query (tag 36): drops every pending batch task and clears
     * all in-call topics, since their state is unknown.
     */
    public void onBatchConfStateTimeout() {
        synchronized (this) {
            batchConfStateTasks.clear();
            clearInCallTopic();
            callback.onBatchConfStateTimeout();
        }
    }

    /**
     * Returns null rather than an empty list when there is no call or it has no members;
     * onLeaveNotify checks for this.
     */
    public List<Participant> getCallMembers() {
        if (currentCall != null) {
            List<Participant> members = currentCall.getMembers();
            if (members.size() > 0) {
                return members;
            }
        }
        return null;
    }

    /**
     * Fires onAnotherIncomingCallCleared only when a call was waiting, so repeated calls are
     * harmless.
     */
    public void clearIncomingCall() {
        if (pendingIncomingCall != null) {
            callback.onAnotherIncomingCallCleared();
            pendingIncomingCall = null;
        }
    }

    /**
     * Fires onNoChatTimeout for a two-party call that has connected, 10 s after the create
     * response rang.
     */
    public void onNoChatMessage() {
        if (currentCall != null && currentCall.isDoubleCall() && currentCall.hasConnected()) {
            callback.onNoChatTimeout();
        }
    }

    /**
     * Empties the topic set and fires onAudioToggled(true, 0L), where 0 stands for no particular
     * topic.
     */
    public void clearInCallTopic() {
        LogUtil.voip(TAG, "clearInCallTopic");
        inCallTopics.clear();
        callback.onAudioToggled(true, 0L);
    }

    /**
     * Ends the current call the way its state needs: a calling call is cancelled with reason 1, a
     * connected one hung up with reason 1, and a ringing one rejected; any other state leaves the
     * call alone, though topics are cleared first in every case.
     */
    public void endCurrentCall() {
        clearInCallTopic();
        if (currentCall == null) {
            return;
        }

        if (VoiceCall.CallState.isCalling(currentCall.getState())) {
            cancel(currentCall.getCallMode(), 1, true);
        } else if (currentCall.getState() == VoiceCall.CallState.CONNECTED) {
            hangup(currentCall.getCallMode(), 1, true, false);
        } else if (currentCall.getState() == VoiceCall.CallState.INCOMING) {
            reject(new DeclineRequest(currentCall.getType(), currentCall.getId(), currentCall.getCid(),
                    currentCall.getCallMode(), 1, true));
        }
    }

    /**
     * Transfer is allowed only with no call on this device: it returns 3 when a call exists,
     * otherwise it sends the transfer and returns 0.
     */
    public int transfer(long id, long cid, long target, String sid) {
        LogUtil.voip(TAG, "transfer");
        if (currentCall != null) {
            return 3;
        }
        protocolChannel.sendTransfer(id, cid, target, sid);
        return 0;
    }

    /**
     * Starts a two-party dial. startDoubleProbe returns -1 when it had to query the contact first,
     * in which case ContactDoubleCallTask queues the DialDoubleTask later; returns 0 in both
     * cases.
     */
    public int startDoubleConf(DialRequest request) {
        synchronized (this) {
            LogUtil.voip(TAG, "startDoubleConf");
            int seq = startDoubleProbe(request, NetworkProbeType.TYPE_DIAL);
            if (seq != -1) {
                DialDoubleTask task = new DialDoubleTask(seq, request);
                sequencedTasks.add(task);
                scheduleSequence(task);
            }
        }
        return 0;
    }

    /**
     * Public hangup without a media stop code: -1 and null select the plain report branches in the
     * private overload.
     */
    public void hangup(int callId, int reason, boolean releaseNow, boolean keepAlive) {
        synchronized (this) {
            hangup(callId, reason, releaseNow, -1, null, keepAlive);
        }
    }

    /**
     * Joins an existing MULTI conference by tid, cid and session id. Like joinExistedDoubleConf,
     * it clears any DISCONNECTED leftover and waits under the lock, and it starts with an empty
     * member list so the join member query can fill it.
     */
    public void joinExistedMultiConf(long tid, long cid, String sid, boolean keepalive) {
        synchronized (this) {
            LogUtil.voip(TAG, "joinExistedMultiConf->tid:" + tid + " cid:" + cid + " keepalive:" + keepalive);
            if (currentCall != null && currentCall.getState() == VoiceCall.CallState.DISCONNECTED) {
                release(currentCall.getCallMode());
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    LogUtil.e(TAG, "sleep", e);
                    return;
                }
            }

            if (currentCall == null) {
                resetDoubleCallFlag();
                currentCall = createCall();
            }

            currentCall.setType(VoiceCall.CallType.MULTI);
            currentCall.setId(tid);
            currentCall.setCid(cid);
            currentCall.setSessionKey(sid);
            currentCall.setDirection(VoiceCall.CallDirection.OUTGOING);
            currentCall.setStateChangeTime(0L);
            currentCall.setLastUpdateTime(0L);
            currentCall.setJoinDirectly(true);
            currentCall.setState(VoiceCall.CallState.JOINING);
            // The peer is cleared because the joining user did not start this conference; cancel
            // reads the peer to decide who may cancel.
            currentCall.setPeer(null);
            currentCall.getMembers().clear();
            callback.onCallCreated(currentCall);
            callback.onCallStateChanged();
            currentCall.getReport().setJoinTime(System.currentTimeMillis());
            currentCall.getReport().setCallType(3);

            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                LogUtil.e(TAG, "sleep", e);
            }

            int payloadCodec = Conference.getPayloadTypeForNetwork(mContext);
            LogUtil.voip(TAG, "join payloadCodec: " + payloadCodec);
            protocolChannel.sendAccept(0, 2, payloadCodec, 0, currentCall, keepalive);
            VoiceDaemon.getInstance().postTaskDelayed(new WorkThreadDispatcher.DispatchTask(33) {
                @Override
                public void run() {
                    joinTimeout();
                }
            }, 15000L);
        }
    }

    /**
     * Sends an add-member request for members to the current in-call conference and records them
     * as pending and joined. It does nothing with no call, a call that is not in progress, or an
     * empty list.
     */
    void addMembers(long tid, List<Participant> members, boolean isVideo, boolean needHistoryChat) {
        synchronized (this) {
            LogUtil.voip(TAG, "addMembers");
            if (currentCall == null || !VoiceCall.CallState.isInCall(currentCall.getState())
                    || members.size() < 1) {
                return;
            }

            currentCall.setMainPeer(VoiceContactResolver.getInstance().getCurrentUser());

            // Request type: 2 when isVideo is set, 1 for a two-party call, 0 otherwise.
            // startAddMembers passes request.enabled as isVideo and request.muted as
            // needHistoryChat.
            int type = 1;
            if (isVideo) {
                type = 2;
            } else if (currentCall.getType() != VoiceCall.CallType.DOUBLE) {
                type = 0;
            }

            // Pending members are what the UI shows until onAddMemberResponse reports their
            // states; addMemberTimeout fires after 15 s under tag 39.
            currentCall.setPendingMembers(members);
            for (Participant member : members) {
                currentCall.joinedIds.add(member.imid);
            }

            protocolChannel.sendAddMembers(type, tid, currentCall.getCid(), currentCall.getSessionKey(), members,
                    needHistoryChat);
            VoiceDaemon.getInstance().postTaskDelayed(new WorkThreadDispatcher.DispatchTask(39) {
                @Override
                public void run() {
                    addMemberTimeout();
                }
            }, 15000L);
        }
    }

    /**
     * Starts a MULTI dial only if the request has member uids or phones; otherwise the callback
     * decides. The DialMultiTask waits for the usr-conf reply of a DIAL-type probe. Returns 0 in
     * both cases.
     */
    public int startMultiConf(MultiConfRequest request) {
        synchronized (this) {
            LogUtil.voip(TAG, "startMultiConf");
            if (request.memberUids != null && !request.memberUids.isEmpty()
                    || request.phones != null && !request.phones.isEmpty()) {
                DialMultiTask task = new DialMultiTask(startProbe(NetworkProbeType.TYPE_DIAL), request);
                sequencedTasks.add(task);
                scheduleSequence(task);
            } else {
                callback.onMultiConfWithoutMembers(request);
            }
        }
        return 0;
    }

    /**
     * Dials a two-party call by phone number, which is resolved through id allocation, or by uid,
     * which is resolved from the contact cache or a contact query. Both roads end in
     * createDoubleConf; a request with neither does nothing.
     */
    public void dialDouble(DialRequest request) {
        synchronized (this) {
            if (!TextUtils.isEmpty(request.phone)) {
                List<String> phones = new ArrayList<>();
                phones.add(request.phone);
                // The id allocation is of type DOUBLE with cid 0, since no conference exists yet;
                // StrangerIdQueryTask finishes the dial.
                final StrangerIdQueryTask task = new StrangerIdQueryTask(
                        protocolChannel.sendIdAlloc(VoiceCall.CallType.DOUBLE.value(), 0L, phones), request.phone);
                idQueryTasks.add(task);
                VoiceDaemon.getInstance().postTaskDelayed(new WorkThreadDispatcher.DispatchTask(48) {
                    @Override
                    public void run() {
                        onQueryIdAllocTimeout((IdQueryCallback) task);
                    }
                }, 3000L);
            } else if (request.oppositeUid != 0L) {
                // A cached contact dials at once; otherwise OppositeContactTask does it once the
                // single matching contact arrives.
                Participant contact = contactCache.findContact(request.oppositeUid);
                if (contact == null) {
                    LogUtil.D(TAG, "double call: the callee: " + request.oppositeUid
                            + " is null, need contactQuery");
                    final OppositeContactTask task = new OppositeContactTask(queryContactSeq(request.oppositeUid),
                            request.oppositeUid);
                    contactQueryTasks.add(task);
                    VoiceDaemon.getInstance().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            contactQueryTasks.clear();
                            callback.onRequestTimeout((ContactQueryCallback) task);
                        }
                    }, 3000L);
                } else {
                    createDoubleConf(contact);
                }
            }
        }
    }

    /**
     * Turns a creation notice into the ringing call: sets entry 21, fills currentCall from the
     * notice, tells the callback, reports ringer status and starts the local no-answer timer. The
     * timer (tag 34) uses the dual or multi incoming timeout.
     */
    public void handleCreateConfNotify(CreateConfNotify notify) {
        synchronized (this) {
            LogUtil.voip(TAG, "createConferenceNotify");
            // entryState is set before createCall so the new call's report records entry 21; a
            // reused call keeps its earlier entry.
            entryState = new EntryState(21);
            if (currentCall == null) {
                resetDoubleCallFlag();
                currentCall = createCall();
            }
            currentCall.setType(notify.getConfType());
            currentCall.setId(notify.getId());
            currentCall.setCid(notify.getCid());
            currentCall.setSessionKey(notify.getSessionId());
            currentCall.setDirection(VoiceCall.CallDirection.INCOMING);
            currentCall.setStateChangeTime(0L);
            currentCall.setLastUpdateTime(0L);
            // Call source 2 marks a caller whose pinyin is "vhbox"; any other caller gives 3.
            currentCall.setCallSource("vhbox".equals(notify.getCaller().pinyin) ? 2 : 3);
            currentCall.setState(VoiceCall.CallState.INCOMING);
            if (currentCall.isDoubleCall()) {
                contactCache.cacheContact(notify.getCaller());
                currentCall.setIncomingParty(notify.getCaller());
                currentCall.setOutgoingParty(VoiceContactResolver.getInstance().getCurrentUser());
            } else {
                currentCall.setPeer(notify.getCaller());
                currentCall.setMembers(notify.getParticipants());
            }
            callback.onCallCreated(currentCall);
            callback.onCallStateChanged();
            callback.onIncomingCallReady(currentCall);
            currentCall.getReport().setCallType(2);
            notifyRingerStatus(notify);
            // Two-party calls use VoiceConfig.dualVoipIncomingTimeout and MULTI calls
            // multiVoipIncomingTimeout before localNoJoinTimeout rejects.
            long timeout;
            if (currentCall.isDoubleCall()) {
                timeout = VoiceConfig.dualVoipIncomingTimeout;
            } else {
                timeout = VoiceConfig.multiVoipIncomingTimeout;
            }
            VoiceDaemon.getInstance().postTaskDelayed(new WorkThreadDispatcher.DispatchTask(34) {
                @Override
                public void run() {
                    localNoJoinTimeout();
                }
            }, timeout);
            callback.onCreateConferenceNotify(notify);
        }
    }

    /**
     * 加入多人会议
     */
    public void startMultiJoin(String sid, boolean ring, boolean orderConf) {
        // Starts an INCOMING-type probe, which moves the call to INCOMING once the probe answers,
        // and queues a JoinMultiTask. Unlike the other start methods it takes no lock.
        LogUtil.voip(TAG, "startMultiJoin sid: " + sid + " isRing:" + ring + " isOrderConf:" + orderConf);
        JoinMultiTask task = new JoinMultiTask(startProbe(NetworkProbeType.TYPE_INCOMING), sid, ring, orderConf);
        sequencedTasks.add(task);
        scheduleSequence(task);
    }

    /**
     * Cancels the current call. A call still calling can be cancelled by anyone; otherwise only a
     * MULTI call's initiator may cancel, and a two-party call past calling is left alone. The
     * cancel reason is mapped to a disconnect reason and report codes.
     */
    public void cancel(int callId, int reason, boolean releaseNow) {
        synchronized (this) {
            LogUtil.voip(TAG, "cancel");
            if (currentCall == null) {
                return;
            }

            // Outside calling states the initiator check compares the peer's imid with the current
            // user, so the peer must be set.
            if (!VoiceCall.CallState.isCalling(currentCall.getState())) {
                if (currentCall.isDoubleCall()) {
                    return;
                }
                // 多人通话只有发起者可以取消
                boolean isMultiInitiator = currentCall.getPeer().imid
                        == VoiceContactResolver.getInstance().getCurrentUser().imid;
                if (!isMultiInitiator) {
                    return;
                }
            }

            // For MULTI calls the topic is removed and the end is reported with the peer as the
            // ender.
            protocolChannel.sendCancel(currentCall.getType() == VoiceCall.CallType.DOUBLE ? 1 : 0,
                    currentCall.getId(), currentCall.getCid(), currentCall.getSessionKey(), reason);
            if (currentCall.getType() == VoiceCall.CallType.MULTI && isTopicInCall(currentCall.getId())) {
                removeInCallTopic(currentCall.getId());
                callback.onTopicCallEnded(true, currentCall.getPeer().imid, currentCall.getId());
            }

            currentCall.setState(VoiceCall.CallState.DISCONNECTED);

            // Cancel reason to disconnect code: 14 gives 19, 9 gives 16, 8 gives 12, anything else
            // gives 5; endCurrentCall's reason 1 therefore ends with 5.
            if (reason == 14) {
                currentCall.setDisconnectReason(19);
            } else if (reason == 9) {
                currentCall.setDisconnectReason(16);
            } else if (reason == 8) {
                currentCall.setDisconnectReason(12);
            } else {
                currentCall.setDisconnectReason(5);
            }

            // The raw cancel reason is stored through setMicVolume on the incoming party for
            // two-party calls and on the peer for MULTI calls.
            if (currentCall.getType() == VoiceCall.CallType.DOUBLE) {
                currentCall.getIncomingParty().setMicVolume(reason);
            } else {
                currentCall.getPeer().setMicVolume(reason);
            }

            callback.onCallStateChanged();

            // Report: 6 records dcr 13 with interrupt 2 and code 5, 9 records dcr 13 with
            // interrupt 1, 8 records dcr 11, and others record dcr 7 with code 5.
            if (reason == 6) {
                currentCall.getReport().setDcr(13);
                currentCall.getReport().setInterruptType(2);
                currentCall.getReport().setDcrCode(5);
                currentCall.getReport().setDcrMsg("pstn seize");
            } else if (reason == 9) {
                currentCall.getReport().setInterruptType(1);
                currentCall.getReport().setDcr(13);
                currentCall.getReport().setDcrCode(reason);
                currentCall.getReport().setDcrMsg("media seize");
            } else if (reason == 8) {
                currentCall.getReport().setDcr(11);
                currentCall.getReport().setDcrCode(reason);
                currentCall.getReport().setDcrMsg("media stop");
            } else {
                currentCall.getReport().setDcr(7);
                currentCall.getReport().setDcrCode(5);
                currentCall.getReport().setDcrMsg("local canceled");
            }

            // onMediaStopped passes false so the UI sees the disconnect for 2000 ms before
            // release.
            if (releaseNow) {
                release(currentCall.getCallMode());
            } else {
                releaseWithDelay(currentCall);
            }
        }
    }

    /**
     * Dials a MULTI conference from phones or member uids and ends in createMulti. Phones first go
     * through id allocation (MultiNumberQueryTask); uids are resolved through FriendCache and a
     * contact query for the rest; an empty request is only logged.
     */
    public void dialMulti(MultiConfRequest request) {
        synchronized (this) {
            if (request.phones != null && !request.phones.isEmpty()) {
                final MultiNumberQueryTask task = new MultiNumberQueryTask(
                        protocolChannel.sendIdAlloc(VoiceCall.CallType.MULTI.value(), 0L, request.phones), request);
                idQueryTasks.add(task);
                VoiceDaemon.getInstance().postTaskDelayed(new WorkThreadDispatcher.DispatchTask(48) {
                    @Override
                    public void run() {
                        onQueryIdAllocTimeout(task);
                    }
                }, 3000L);
            } else if (request.memberUids != null && !request.memberUids.isEmpty()) {
                List<Participant> contacts = new ArrayList<>();
                List<Long> unresolvedMembers = new ArrayList<>();
                for (Long imid : request.memberUids) {
                    // Only the imid and account id are copied from the cached friend; names are
                    // filled in elsewhere.
                    FriendInfo friendInfo = FriendCache.getInstance().getOrLoad(imid);
                    if (friendInfo != null) {
                        Participant contact = new Participant();
                        contact.imid = friendInfo.imId;
                        contact.lid = friendInfo.baiduId;
                        contacts.add(contact);
                    } else {
                        unresolvedMembers.add(imid);
                    }
                }

                if (!unresolvedMembers.isEmpty()) {
                    final MultiConfContactTask task = new MultiConfContactTask(contactQuery(unresolvedMembers),
                            request, contacts);
                    contactQueryTasks.add(task);
                    VoiceDaemon.getInstance().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            contactQueryTasks.clear();
                            callback.onRequestTimeout((ContactQueryCallback) task);
                        }
                    }, 3000L);
                } else {
                    // allowPstn is passed as createMulti's isVideo and allowForward as
                    // needHistoryChat.
                    createMulti(request.tid, contacts, request.allowPstn, request.allowForward);
                }
            } else {
                LogUtil.voipError(TAG, "createMulti is Empty");
            }
        }
    }

    /**
     * Sends a batch state query for confs and registers a BatchConfStateTask on its seq; after
     * 3000 ms tag 36 runs onBatchConfStateTimeout unless the task's reply removes it.
     */
    public void queryOfflineConfState(List<Conference> confs) {
        LogUtil.voip(TAG, "queryOfflineConfState");
        int seq = batchQueryConfState(confs);
        batchConfStateTasks.add(new BatchConfStateTask(seq, confs));
        VoiceDaemon.getInstance().postTaskDelayed(new WorkThreadDispatcher.DispatchTask(36) {
            @Override
            public void run() {
                onBatchConfStateTimeout();
            }
        }, 3000L);
    }

    /**
     * Returns the seq of a contact query for several imids; the contact tasks compare it with the
     * reply's seq.
     */
    public int contactQuery(List<Long> imids) {
        LogUtil.voip(TAG, "contactQuery imid: " + imids);
        return protocolChannel.contactQuery(imids).seq;
    }

    /**
     * Returns a copy of members without the current user, so the caller's list is not changed. If
     * the user appears more than once, only the last matching entry is removed: with imids 5, 9
     * and 5 where 5 is the user, the result is 5 and 9.
     */
    List<Participant> filterSelf(List<Participant> members) {
        List<Participant> result = new ArrayList<>(members);
        Participant self = contactCache.getCurrentUser();
        Participant selfEntry = null;
        for (Participant member : result) {
            if (member.imid == self.imid) {
                selfEntry = member;
            }
        }
        if (selfEntry != null) {
            result.remove(selfEntry);
        }
        return result;
    }

    /**
     * Turns an add-member notice into a ringing call unless currentCall already matches the cid.
     * It fills the call from the notice, tells the callback, records report call type 4, and
     * starts the local no-answer timer with the multi incoming timeout.
     */
    public void handleAddMemberNotify(AddMemberNotify notify) {
        synchronized (this) {
            LogUtil.voip(TAG, "addMemberNotify");
            if (currentCall != null && currentCall.matchesCid(notify.getCid())) {
                return;
            }

            if (currentCall == null) {
                resetDoubleCallFlag();
                currentCall = createCall();
            }

            // MULTI and DOUBLE_TO_MULTI notices make a MULTI call; any other type makes a
            // two-party one.
            if (notify.getConfType() != VoiceCall.CallType.DOUBLE_TO_MULTI
                    && notify.getConfType() != VoiceCall.CallType.MULTI) {
                currentCall.setType(VoiceCall.CallType.DOUBLE);
            } else {
                currentCall.setType(VoiceCall.CallType.MULTI);
            }

            currentCall.setId(notify.getId());
            currentCall.setCid(notify.getCid());
            currentCall.setSessionKey(notify.getSessionId());
            currentCall.setDirection(VoiceCall.CallDirection.INCOMING);
            currentCall.setStateChangeTime(0L);
            currentCall.setLastUpdateTime(0L);
            currentCall.setCallSource("vhbox".equals(notify.getInviter().pinyin) ? 2 : 3);
            currentCall.setState(VoiceCall.CallState.INCOMING);
            currentCall.setMainPeer(notify.getInviter());
            currentCall.setMembers(notify.getMembers());

            callback.onCallCreated(currentCall);
            callback.onCallStateChanged();
            callback.onIncomingCallReady(currentCall);
            currentCall.getReport().setCallType(4);
            VoiceDaemon.getInstance().postTaskDelayed(new WorkThreadDispatcher.DispatchTask(34) {
                @Override
                public void run() {
                    localNoJoinTimeout();
                }
            }, VoiceConfig.multiVoipIncomingTimeout);
        }
    }

    /**
     * Reports whether the probe found a usable port; NetworkProbeCallback passes selectedPort !=
     * 0.
     */
    void notifySpeakerToggled(boolean hasPort) {
        callback.onNetworkProbeFinished(hasPort);
    }

    /**
     * Warns that the two-party callee's device has not confirmed ringing. It fires only while the
     * call is still CONNECTING, with receipt mode 1 and no ring receipt yet; desktopOffline tells
     * whether DesktopStatusProbe found the desktop client offline.
     */
    public void notifyHandsFree(boolean desktopOffline) {
        if (currentCall != null && currentCall.getState() == VoiceCall.CallState.CONNECTING
                && currentCall.getType() == VoiceCall.CallType.DOUBLE
                && !currentCall.getOutgoingParty().isRingReceived()
                && currentCall.getOutgoingParty().getReceiptMode() == 1) {
            callback.onNoRingReceipt(desktopOffline);
        }
    }

    /**
     * Only files a report with join type 3 for a call placed through the system dialer; no call
     * state is created.
     */
    public void startSystemCall(long uid) {
        synchronized (this) {
            LogUtil.voip(TAG, "startSystemCall: " + uid);
            CallReport report = new CallReport();
            report.setJoinType(3);
            ReportManager.getInstance().addReport(report);
        }
    }

    /**
     * Starts an INCOMING-type double probe for the given uid and queues an IncomingDoubleTask on
     * the returned seq.
     */
    public void startDoubleJoin(long oppositeUid) {
        synchronized (this) {
            LogUtil.voip(TAG, "startDoubleJoin oppositeUid: " + oppositeUid);
            IncomingDoubleTask task = new IncomingDoubleTask(
                    startDoubleProbe(new DialRequest(oppositeUid), NetworkProbeType.TYPE_INCOMING), oppositeUid);
            sequencedTasks.add(task);
            scheduleSequence(task);
        }
    }

    /**
     * Single-uid form of contactQuery; returns the seq the contact tasks match.
     */
    public int queryContactSeq(long oppositeUid) {
        LogUtil.voip(TAG, "contactQuery imid: " + oppositeUid);
        List<Long> list = new ArrayList<>();
        list.add(oppositeUid);
        return protocolChannel.contactQuery(list).seq;
    }

    /**
     * Linear search by id, since the set holds Conference objects made here and lookups go by
     * topic id.
     */
    public boolean isTopicInCall(long topicId) {
        LogUtil.voip(TAG, "isTopicInCall");
        for (Conference topic : inCallTopics) {
            if (topic.id == topicId) {
                return true;
            }
        }

        return false;
    }

    /**
     * Moves a two-party call to REDIRECTING_PSTN and cancels the network call so that
     * onCancelResponse can redial by phone. The remote-no-join timer restarts with
     * VoiceConfig.pstnOutcomingTimeout, and a call must exist.
     */
    public void setCancelState(int reason) {
        synchronized (this) {
            VoiceDaemon.getInstance().removeWorkMessages(32);
            VoiceDaemon.getInstance().postTaskDelayed(new WorkThreadDispatcher.DispatchTask(32) {
                @Override
                public void run() {
                    remoteNoJoinTimeout();
                }
            }, VoiceConfig.pstnOutcomingTimeout);
            currentCall.setState(VoiceCall.CallState.REDIRECTING_PSTN);
            protocolChannel.sendCancel(1, currentCall.getId(), currentCall.getCid(), currentCall.getSessionKey(), reason);

            // Cancel reason 4 records phone reason 2 and reason 5 records phone reason 1; other
            // reasons record none.
            if (reason == 4) {
                currentCall.getReport().setPstnReason(2);
            } else if (reason == 5) {
                currentCall.getReport().setPstnReason(1);
            }
        }
    }

    /**
     * State -100 schedules noNetworkTimeout in 20 s under tag 35; any other state removes that
     * pending timeout.
     */
    public void onNetworkChanged(int state) {
        LogUtil.voip(TAG, "onNetworkChanged: " + state);
        if (state == -100) {
            VoiceDaemon.getInstance().postTaskDelayed(new WorkThreadDispatcher.DispatchTask(35) {
                @Override
                public void run() {
                    noNetworkTimeout();
                }
            }, 20000L);
            return;
        }
        VoiceDaemon.getInstance().removeWorkMessages(35);
    }

    /**
     * Probe result from ValueCallback2: each pending probe callback receives the selected port and
     * removes itself.
     */
    @Override
    public void onValue(int selectedPort) {
        synchronized (this) {
            LogUtil.voip(TAG, "onQueryNetworkProbeResponse: " + selectedPort);
            for (NetworkProbeBase task : networkProbeTasks.getList()) {
                task.onProbeResult(selectedPort);
            }
        }
    }

    /**
     * Ends the call after the media engine stops. A CONNECTING call is cancelled and any other
     * call is hung up, with a code from RTInterphone.getMediaStopError and a delayed release. It
     * reads currentCall's state without a null check.
     */
    public void onMediaStopped(int reason, String msg) {
        LogUtil.voip(TAG, "onMediaStopped" + reason);
        clearInCallTopic();
        if (currentCall.getState() == VoiceCall.CallState.CONNECTING) {
            cancel(currentCall.getCallMode(), RTInterphone.getMediaStopError(false, reason), false);
            return;
        }

        // The raw reason and message become the hangup's stop code and detail, which reach the
        // report only for mapped reasons 12, 13 and 6.
        hangup(currentCall.getCallMode(), RTInterphone.getMediaStopError(true, reason), false, reason, msg, false);
    }

    /**
     * Handles a status notice: it may resync conference records, then routes member statuses to
     * onStatusNotify and conference statuses to onStatusChanged; statuses 5 and 6 are ring
     * receipts.
     */
    public void onStatusNotify(NetworkStatus status) {
        synchronized (this) {
            LogUtil.voip(TAG, "onStatusNotify:" + status.getStatus());
            if (status.needResetRecord()) {
                ConferenceRecordManager.getInstance().syncFromServer(0);
            }

            // A member uid of -1 means the status is about the whole conference rather than one
            // member.
            if (status.getStatus() != 5 && status.getStatus() != 6) {
                if (status.getMemberUid() != -1) {
                    callback.onStatusNotify(status);
                } else {
                    callback.onStatusChanged(status);
                }
            } else {
                LogUtil.voip(TAG, "--收到响铃回执--");
                if (currentCall != null) {
                    currentCall.getReport().setRingReceipt(true);
                }
                if (currentCall != null && currentCall.getType() == VoiceCall.CallType.DOUBLE) {
                    currentCall.getOutgoingParty().setRingReceived(true);
                }
                VoiceDaemon.getInstance().removeWorkMessages(44);
                callback.onRingReceipt();
            }
        }
    }

    /**
     * Ends the current call's lifetime: files its report, cancels the call timeouts, and clears
     * currentCall and entryState if callId equals its call mode.
     */
    public void release(int callId) {
        synchronized (this) {
            LogUtil.voip(TAG, "release");
            // The report is filed whenever a typed call exists, before the call mode is compared;
            // end type 1 means the call connected and 2 that it never did.
            if (currentCall != null && currentCall.getType() != null) {
                CallReport report = currentCall.getReport();
                report.setEndType(currentCall.hasConnected() ? 1 : 2);
                currentCall.getReport().setExitTime(System.currentTimeMillis());
                ReportManager.getInstance().addReport(currentCall.getReport());
            }
            // Timeouts are removed even when callId does not match, so a stale release also stops
            // the current call's timers.
            removeCallTimeouts();
            // A mismatched callId keeps the call, which protects a newer call from a delayed
            // release meant for an older one.
            if (currentCall != null && currentCall.getCallMode() == callId) {
                currentCall.getMembers().clear();
                currentCall.setPendingMembers(null);
                currentCall = null;
                entryState = null;
                callback.onCallReleased();
            }
        }
    }

    /**
     * Creates an outgoing two-party conference to callee, reusing or making currentCall. For
     * same-corp callees it attaches a phone number, then sends the create with video flag 1 and
     * starts the remote-no-join (dualVoipOutcomingTimeout) and 15 s create timers.
     */
    void createDoubleConf(Participant callee) {
        synchronized (this) {
            LogUtil.voip(TAG, "createDoubleConf oppositeUid: " + callee.imid);
            if (currentCall != null && currentCall.getState() == VoiceCall.CallState.DISCONNECTED) {
                release(currentCall.getCallMode());
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    LogUtil.e(TAG, "sleep", e);
                }
            }

            if (currentCall == null) {
                resetDoubleCallFlag();
                currentCall = createCall();
            }

            currentCall.setType(VoiceCall.CallType.DOUBLE);
            currentCall.setId(callee.imid);
            currentCall.setDirection(VoiceCall.CallDirection.OUTGOING);
            currentCall.setStateChangeTime(0L);
            currentCall.setLastUpdateTime(0L);
            currentCall.setMediaFlags(1);
            currentCall.setState(VoiceCall.CallState.CREATING);
            currentCall.setIncomingParty(VoiceContactResolver.getInstance().getCurrentUser());
            currentCall.setOutgoingParty(callee);
            // Phone choice: a valid mobile gives sortIndex 1, else a valid landline gives 0, else
            // -1 with an empty number. A same-corp callee with only a landline gets sortIndex 0
            // and that number.
            if (isSameCorpDoubleCall(currentCall)) {
                contactCache.cacheContact(callee);
                int phoneType = 1;
                String phoneNumber;
                if (StringUtils2.isPhoneNumber(callee.mobile)) {
                    phoneNumber = callee.mobile;
                } else if (StringUtils2.isPhoneNumber(callee.tel)) {
                    phoneNumber = callee.tel;
                    phoneType = 0;
                } else {
                    phoneType = -1;
                    phoneNumber = "";
                }
                callee.sortIndex = phoneType;
                callee.phoneNumber = phoneNumber;
                LogUtil.voip(TAG, "phoneType: " + phoneType + " phoneNumber: " + phoneNumber);
            }
            callback.onCallCreated(currentCall);
            callback.onCallStateChanged();
            currentCall.getReport().setStateTrack(String.valueOf(VoiceCall.CallState.CREATING.value()));

            int payloadCodec = Conference.getPayloadTypeForNetwork(mContext);
            LogUtil.voip(TAG, "create payloadCodec: " + payloadCodec);
            // The callee imid goes into joinedIds after the create request is sent.
            protocolChannel.createDoubleConference(0, 2, payloadCodec, 1, callee.imid, callee.getDisplayName(),
                    callee, 1);
            currentCall.joinedIds.add(callee.imid);
            VoiceDaemon.getInstance().postTaskDelayed(new WorkThreadDispatcher.DispatchTask(32) {
                @Override
                public void run() {
                    remoteNoJoinTimeout();
                }
            }, VoiceConfig.dualVoipOutcomingTimeout);
            VoiceDaemon.getInstance().postTaskDelayed(new WorkThreadDispatcher.DispatchTask(31) {
                @Override
                public void run() {
                    createTimeout();
                }
            }, 15000L);
            currentCall.getReport().setCallType(1);
        }
    }

    /**
     * DIAL probes leave the call in NETWORK_PROBING; INCOMING probes move it to INCOMING when the
     * probe answers.
     */
    public enum NetworkProbeType {
        TYPE_DIAL,
        TYPE_INCOMING
    }

    /**
     * Base for reply-matched tasks: the seq returned when the request was sent identifies the one
     * reply that belongs to the task.
     */
    private class SequencedTask {

        final int seq;

        SequencedTask(int seq) {
            this.seq = seq;
        }

        boolean matchesSeq(int seq2) {
            if (seq == seq2) {
                return true;
            }

            return false;
        }
    }

    /**
     * Implemented by BatchConfStateTask; onBatchQueryConfStateResponse passes each batch reply to
     * it.
     */
    private interface ConfStateCallback {

        void onBatchConfState(BatchConfStateResponse resp);
    }

    /**
     * Waits for the port probe answer. It removes itself, moves an INCOMING-type call out of
     * NETWORK_PROBING, and reports whether a port was found.
     */
    protected class NetworkProbeCallback extends NetworkProbeBase {

        final NetworkProbeType probeType;

        NetworkProbeCallback(NetworkProbeType probeType) {
            this.probeType = probeType;
        }

        @Override
        public void onProbeResult(int selectedPort) {
            networkProbeTasks.remove(this);
            // Only INCOMING probes change state; DIAL probes leave the move to the usr-conf flow.
            if (probeType == NetworkProbeType.TYPE_INCOMING && currentCall != null
                    && currentCall.getState() == VoiceCall.CallState.NETWORK_PROBING) {
                currentCall.setState(VoiceCall.CallState.INCOMING);
                callback.onCallStateChanged();
            }
            LogUtil.voip(TAG, "CallQueryNetworkProbeCallback::onNetworkProbeFinished selectedPort:" + selectedPort);
            notifySpeakerToggled(selectedPort != 0);
        }
    }

    /**
     * Implemented by the contact tasks; onContactQueryFinished passes each contact reply to them.
     */
    private interface ContactQueryCallback {

        void onContactResult(ContactQueryResult resp);
    }

    /**
     * Checks whether a two-party callee's desktop client is online when no ring receipt has come.
     * If not, it restarts the hands-free warning with VoiceConfig.pstnForwardWaitTimeout and
     * desktopOffline true.
     */
    class DesktopStatusProbe extends SequencedTask implements ContactQueryCallback {

        DesktopStatusProbe(int seq) {
            super(seq);
        }

        @Override
        public void onContactResult(ContactQueryResult resp) {
            if (!matchesSeq(resp.seq)) {
                LogUtil.voipError(TAG, resp.seq + "---" + seq);
                return;
            }

            contactQueryTasks.remove(this);

            // The check is dropped unless the call is still a CONNECTING two-party call that has a
            // pending hands-free timer, has no ring receipt yet and uses receipt mode 1.
            if (currentCall == null
                    || currentCall.getState() != VoiceCall.CallState.CONNECTING
                    || currentCall.getType() != VoiceCall.CallType.DOUBLE
                    || !VoiceDaemon.getInstance().hasWorkMessages(44)
                    || currentCall.getOutgoingParty().isRingReceived()
                    || currentCall.getOutgoingParty().getReceiptMode() != 1) {
                return;
            }

            LogUtil.voip(TAG, "--没有收到响铃回执--");

            List<FriendInfo> friendInfos = resp.getContacts();
            if (friendInfos == null || friendInfos.isEmpty()) {
                return;
            }

            FriendInfo friendInfo = friendInfos.get(0);
            // Offline means a login type other than 0 or 1, or a status other than 1.
            if (friendInfo.getLoginType() != 1 && friendInfo.getLoginType() != 0 || friendInfo.status != 1) {
                LogUtil.voip(TAG, "contactQuery-->桌面端不在线");
                VoiceDaemon.getInstance().removeWorkMessages(44);
                VoiceDaemon.getInstance().postTaskDelayed(new WorkThreadDispatcher.DispatchTask(44) {
                    @Override
                    public void run() {
                        notifyHandsFree(true);
                    }
                }, VoiceConfig.pstnForwardWaitTimeout);
                return;
            }
            LogUtil.voip(TAG, "contactQuery-->桌面端在线");
        }
    }

    /**
     * Member query for queryMemberList: the first reply with its seq removes the task and tag 38,
     * and a confirmed list is sent to the callback for cid.
     */
    public class CallMemberQueryTask extends SequencedTask implements MemberQueryCallback {

        private final long cid;

        CallMemberQueryTask(int seq, long cid) {
            super(seq);
            this.cid = cid;
        }

        @Override
        public void onMemberResult(GetMemberResponse response) {
            if (!matchesSeq(response.seq)) {
                LogUtil.voipError(TAG, response.seq + "---" + seq);
                return;
            }

            memberQueryTasks.remove(this);
            VoiceDaemon.getInstance().removeWorkMessages(38);
            if (response.isConfirmed()) {
                callback.onMemberListResult(cid, response);
            }
        }
    }

    /**
     * Member query after a join. A confirmed and timed-out reply stores its timestamp and replaces
     * the member list without the current user; an unconfirmed reply ends the call.
     */
    public class JoinMemberQueryTask extends SequencedTask implements MemberQueryCallback {

        JoinMemberQueryTask(int seq) {
            super(seq);
        }

        @Override
        public void onMemberResult(GetMemberResponse response) {
            // This lock is on the task; the interactor's lock is already held by
            // onGetMemberResponse, which calls this.
            synchronized (this) {
                if (!matchesSeq(response.seq)) {
                    LogUtil.voipError(TAG, response.seq + "---" + seq);
                    return;
                }

                memberQueryTasks.remove(this);
                VoiceDaemon.getInstance().removeWorkMessages(38);
                if (response.isConfirmed()) {
                    // The timestamp becomes lastUpdateTime, so later queries fetch only newer
                    // changes.
                    if (response.isTimedOut()) {
                        currentCall.setLastUpdateTime(response.getTimestamp());
                        List<Participant> members = response.getParticipants();
                        LogUtil.voip(TAG, "JoinResponseGetMemberCallback member size: " + members.size());
                        if (members != null && members.size() > 0) {
                            currentCall.setMembers(filterSelf(members));
                            if (currentCall.getType() == VoiceCall.CallType.MULTI
                                    && currentCall.getState() == VoiceCall.CallState.CONNECTED) {
                                callback.onMembersChanged();
                            }
                        }
                    }
                } else {
                    // Codes 54, 63, 64, 65 and 68 set the disconnect reason; 54 also clears every
                    // in-call topic.
                    currentCall.setState(VoiceCall.CallState.DISCONNECTED);
                    if (response.getState() == 54) {
                        LogUtil.voip(TAG, "State.Disconnected: RESPONSE_CONF_RELEASE");
                        currentCall.setDisconnectReason(54);
                        clearInCallTopic();
                    } else if (response.getState() == 63) {
                        LogUtil.voip(TAG, "State.Disconnected: RESPONSE_SERVER_TIMEOUT");
                        currentCall.setDisconnectReason(63);
                    } else if (response.getState() == 64) {
                        LogUtil.voip(TAG, "State.Disconnected: RESPONSE_VOICE_SERVER_ERROR");
                        currentCall.setDisconnectReason(64);
                    } else if (response.getState() == 65) {
                        LogUtil.voip(TAG, "State.Disconnected: RESPONSE_SERVER_ERROR");
                        currentCall.setDisconnectReason(65);
                    } else if (response.getState() == 68) {
                        LogUtil.voip(TAG, "State.Disconnected: RESPONSE_ERROR_UNKNOWN");
                        currentCall.setDisconnectReason(68);
                    }

                    callback.onCallStateChanged();
                    // The release runs 2000 ms later under tag 51 and reads currentCall when it
                    // runs, not now.
                    VoiceDaemon.getInstance().postTaskDelayed(new WorkThreadDispatcher.DispatchTask(51) {
                        @Override
                        public void run() {
                            release(currentCall.getCallMode());
                        }
                    }, 2000L);
                }
            }
        }
    }

    /**
     * Finishes startAddMembers or PhoneIdQueryTask: adds the looked-up friends to the contacts
     * already found and calls addMembers. An empty reply stops here without adding anyone.
     */
    public class AddMemberContactTask extends SequencedTask implements ContactQueryCallback {

        final AddMemberRequest request;
        final List<Participant> members;

        AddMemberContactTask(int seq, AddMemberRequest request, List<Participant> members) {
            super(seq);
            this.request = request;
            this.members = members;
        }

        @Override
        public void onContactResult(ContactQueryResult resp) {
            if (!matchesSeq(resp.seq)) {
                LogUtil.voipError(TAG, resp.seq + "---" + seq);
                return;
            }

            contactQueryTasks.remove(this);
            List<FriendInfo> friendInfos = resp.getContacts();
            // The task has already removed itself, so an empty reply ends this add request.
            if (friendInfos == null || friendInfos.isEmpty()) {
                return;
            }

            for (FriendInfo friendInfo : friendInfos) {
                Participant member = new Participant();
                member.imid = friendInfo.imId;
                member.lid = friendInfo.baiduId;
                member.nickname = friendInfo.nickName;
                member.moniker = friendInfo.moniker;

                if (StringUtils2.isNull(member.moniker)) {
                    member.moniker = friendInfo.getName();
                }

                member.corpId = friendInfo.getCorpId();
                member.alias = friendInfo.getAlias();
                member.mobile = friendInfo.getPhone();
                member.tel = friendInfo.getTel();
                members.add(member);
            }

            addMembers(request.tid, members, request.enabled, request.muted);
        }
    }

    /**
     * Implemented by the member query tasks; onGetMemberResponse passes each reply to them.
     */
    private interface MemberQueryCallback {

        void onMemberResult(GetMemberResponse resp);
    }

    /**
     * Finishes dialDouble for an uncached uid: a reply with exactly one contact whose imid matches
     * builds the callee and calls createDoubleConf. A non-matching reply leaves the task waiting.
     */
    public class OppositeContactTask extends SequencedTask implements ContactQueryCallback {

        private final long oppositeUid;

        OppositeContactTask(int seq, long oppositeUid) {
            super(seq);
            this.oppositeUid = oppositeUid;
        }

        @Override
        public void onContactResult(ContactQueryResult resp) {
            if (!matchesSeq(resp.seq)) {
                LogUtil.voipError(TAG, resp.seq + "---" + seq);
                return;
            }
            List<FriendInfo> friendInfos = resp.getContacts();
            // The task is removed only after the reply matches, so a reply with zero or several
            // contacts leaves it for the 3000 ms timeout.
            if (friendInfos == null || friendInfos.size() != 1 || friendInfos.get(0).imId != oppositeUid) {
                return;
            }

            contactQueryTasks.remove(this);
            VoiceDaemon.getInstance().removeWorkMessages(47);

            Participant member = new Participant();
            FriendInfo friendInfo = friendInfos.get(0);
            member.imid = friendInfo.imId;
            member.lid = friendInfo.baiduId;
            member.nickname = friendInfo.nickName;
            member.moniker = friendInfo.moniker;

            if (StringUtils2.isNull(member.moniker)) {
                member.moniker = friendInfo.getName();
            }

            member.corpId = friendInfo.getCorpId();
            member.alias = friendInfo.getAlias();
            member.mobile = friendInfo.getPhone();
            member.tel = friendInfo.getTel();

            createDoubleConf(member);
        }
    }

    /**
     * Finishes startDoubleProbe for an uncached callee: builds the callee from the one matching
     * contact, then makes a new call, restarts the probe and queues a DialDoubleTask on the fresh
     * usr-conf seq.
     */
    public class ContactDoubleCallTask extends SequencedTask implements ContactQueryCallback {

        private final NetworkProbeType probeType;
        private final long imid;

        ContactDoubleCallTask(int seq, long imid, NetworkProbeType probeType) {
            super(seq);
            this.imid = imid;
            this.probeType = probeType;
        }

        @Override
        public void onContactResult(ContactQueryResult resp) {
            if (!matchesSeq(resp.seq)) {
                LogUtil.voipError(TAG, resp.seq + "---" + seq);
                return;
            }
            List<FriendInfo> friendInfos = resp.getContacts();
            if (friendInfos == null || friendInfos.size() != 1 || friendInfos.get(0).imId != imid) {
                return;
            }

            contactQueryTasks.remove(this);
            VoiceDaemon.getInstance().removeWorkMessages(47);

            Participant member = new Participant();
            FriendInfo friendInfo = friendInfos.get(0);
            member.imid = friendInfo.imId;
            member.lid = friendInfo.baiduId;
            member.nickname = friendInfo.nickName;
            member.moniker = friendInfo.moniker;

            if (StringUtils2.isNull(member.moniker)) {
                member.moniker = friendInfo.getName();
            }

            member.corpId = friendInfo.getCorpId();
            member.alias = friendInfo.getAlias();
            member.mobile = friendInfo.getPhone();
            member.tel = friendInfo.getTel();

            // currentCall is replaced with a new call here without checking whether one exists.
            resetDoubleCallFlag();
            currentCall = createCall();
            currentCall.setType(VoiceCall.CallType.DOUBLE);
            currentCall.setOutgoingParty(member);
            currentCall.setIncomingParty(VoiceContactResolver.getInstance().getCurrentUser());
            callback.onCallCreated(currentCall);

            currentCall.setState(VoiceCall.CallState.NETWORK_PROBING);
            callback.onCallStateChanged();

            LogUtil.voip(TAG, "onContactQueryFinished queryUsrConf and networkProbe");
            NetworkProbeCallback networkProbeCallback = new NetworkProbeCallback(probeType);
            networkProbeTasks.add(networkProbeCallback);
            int usrConfSeq = queryUsrConf();
            DialDoubleTask doubleTask = new DialDoubleTask(usrConfSeq, new DialRequest(imid));
            sequencedTasks.add(doubleTask);
            scheduleSequence(doubleTask);
        }
    }

    /**
     * Finishes dialMulti or MultiNumberQueryTask: adds the looked-up friends (imid and account id
     * only) and calls createMulti even when the reply is empty, so already-resolved contacts still
     * get dialed.
     */
    public class MultiConfContactTask extends SequencedTask implements ContactQueryCallback {

        final List<Participant> contacts;
        final MultiConfRequest request;

        MultiConfContactTask(int seq, MultiConfRequest request, List<Participant> contacts) {
            super(seq);
            this.request = request;
            this.contacts = contacts;
        }

        @Override
        public void onContactResult(ContactQueryResult resp) {
            if (!matchesSeq(resp.seq)) {
                LogUtil.voipError(TAG, resp.seq + "---" + seq);
                return;
            }

            contactQueryTasks.remove(this);
            List<FriendInfo> friendInfos = resp.getContacts();
            if (friendInfos != null && !friendInfos.isEmpty()) {
                for (FriendInfo friendInfo : friendInfos) {
                    Participant member = new Participant();
                    member.imid = friendInfo.imId;
                    member.lid = friendInfo.baiduId;
                    contacts.add(member);
                }
            }

            createMulti(request.tid, contacts, request.allowPstn, request.allowForward);
        }
    }

    /**
     * Resolves phone numbers for startAddMembers. Strangers (user type 0) become phone members;
     * other numbers add their uid to request.members, which is then resolved like the uid path,
     * with a contact query if needed.
     */
    public class PhoneIdQueryTask extends SequencedTask implements IdQueryCallback {

        private final AddMemberRequest request;

        PhoneIdQueryTask(int seq, AddMemberRequest request) {
            super(seq);
            this.request = request;
        }

        @Override
        public void onIdAllocResult(IdAllocResponse2 resp) {
            if (!matchesSeq(resp.seq)) {
                LogUtil.voipError(TAG, resp.seq + "---" + seq);
                return;
            }

            idQueryTasks.remove(this);
            VoiceDaemon.getInstance().removeWorkMessages(48);

            List<Participant> contacts = new ArrayList<>();
            for (String phone : request.phones) {
                Participant member = new Participant();
                member.phoneNumber = phone;
                IdAllocResult alloc = resp.getAllocResult(phone);
                // A phone with no allocation or a zero uid stops the whole add, including numbers
                // already handled.
                if (alloc == null) {
                    return;
                }
                member.imid = alloc.getUid();
                if (member.imid == 0L) {
                    return;
                }

                // Appending to request.members changes the caller's request list.
                if (alloc.getUserType() == 0) {
                    contacts.add(member);
                } else {
                    // 非陌生号码交给联系人查询
                    request.members.add(member.imid);
                }
            }

            List<Long> unresolvedMembers = new ArrayList<>();
            for (Long member : request.members) {
                long uid = member;
                Participant contact = contactCache.findContact(uid);
                if (contact != null) {
                    contacts.add(contact);
                } else {
                    unresolvedMembers.add(uid);
                }
            }

            if (!unresolvedMembers.isEmpty()) {
                int contactSeq = contactQuery(unresolvedMembers);
                final AddMemberContactTask contactTask = new AddMemberContactTask(contactSeq, request, contacts);
                contactQueryTasks.add(contactTask);
                VoiceDaemon.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        contactQueryTasks.clear();
                        callback.onRequestTimeout((ContactQueryCallback) contactTask);
                    }
                }, 3000L);
                return;
            }

            addMembers(request.tid, contacts, request.enabled, request.muted);
        }
    }

    /**
     * Implemented by the id-alloc tasks; onQueryIdAllocResponse passes each reply to them.
     */
    private interface IdQueryCallback {

        void onIdAllocResult(IdAllocResponse2 resp);
    }

    /**
     * Finishes dialDouble for a phone number: the allocated uid and name become the callee, and
     * createDoubleConf dials. A missing allocation is only logged.
     */
    public class StrangerIdQueryTask extends SequencedTask implements IdQueryCallback {

        private final String number;

        StrangerIdQueryTask(int seq, String number) {
            super(seq);
            this.number = number;
        }

        @Override
        public void onIdAllocResult(IdAllocResponse2 resp) {
            if (!matchesSeq(resp.seq)) {
                LogUtil.voipError(TAG, resp.seq + "---" + seq);
                return;
            }

            idQueryTasks.remove(this);
            VoiceDaemon.getInstance().removeWorkMessages(48);
            IdAllocResult alloc = resp.getAllocResult(number);
            if (alloc == null) {
                LogUtil.voipError(TAG, "QueryIdAllocCreateStrange:uid is empty. number-->" + number);
                return;
            }

            LogUtil.voip(TAG, "onQueryAllocIdFinished: " + alloc.toString());
            Participant member = new Participant();
            member.imid = alloc.getUid();
            // Only stranger numbers (user type 0) keep the phone number on the callee.
            if (alloc.getUserType() == 0) {
                member.phoneNumber = number;
            }
            member.nickname = alloc.getName();
            createDoubleConf(member);
        }
    }

    /**
     * Phone resolution for dialMulti, matching PhoneIdQueryTask: strangers join as phone members
     * and known users are added to request.memberUids, then resolved through FriendCache or a
     * contact query before createMulti.
     */
    public class MultiNumberQueryTask extends SequencedTask implements IdQueryCallback {

        private final MultiConfRequest request;

        MultiNumberQueryTask(int seq, MultiConfRequest request) {
            super(seq);
            this.request = request;
        }

        @Override
        public void onIdAllocResult(IdAllocResponse2 resp) {
            if (!matchesSeq(resp.seq)) {
                LogUtil.voipError(TAG, resp.seq + "---" + seq);
                return;
            }

            idQueryTasks.remove(this);
            VoiceDaemon.getInstance().removeWorkMessages(48);

            List<Participant> contacts = new ArrayList<>();
            for (String phone : request.phones) {
                Participant member = new Participant();
                IdAllocResult alloc = resp.getAllocResult(phone);
                member.phoneNumber = phone;
                if (alloc == null) {
                    return;
                }
                member.imid = alloc.getUid();
                if (member.imid == 0L) {
                    return;
                }

                if (alloc.getUserType() == 0) {
                    contacts.add(member);
                } else {
                    request.memberUids.add(member.imid);
                }
            }

            List<Long> unresolvedMembers = new ArrayList<>();
            for (Long member : request.memberUids) {
                FriendInfo friendInfo = FriendCache.getInstance().getOrLoad(member);
                if (friendInfo != null) {
                    Participant contact = new Participant();
                    contact.imid = friendInfo.imId;
                    contact.lid = friendInfo.baiduId;
                    contacts.add(contact);
                } else {
                    unresolvedMembers.add(member);
                }
            }

            if (!unresolvedMembers.isEmpty()) {
                int contactSeq = contactQuery(unresolvedMembers);
                final MultiConfContactTask contactTask = new MultiConfContactTask(contactSeq, request, contacts);
                contactQueryTasks.add(contactTask);
                VoiceDaemon.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        contactQueryTasks.clear();
                        callback.onRequestTimeout((ContactQueryCallback) contactTask);
                    }
                }, 3000L);
                return;
            }

            createMulti(request.tid, contacts, request.allowPstn, request.allowForward);
        }
    }

    /**
     * Base for probe listeners; onValue passes the selected port to each one in networkProbeTasks.
     */
    private abstract class NetworkProbeBase {

        protected abstract void onProbeResult(int selectedPort);
    }

    /**
     * Applies the batch state reply to the conferences that were asked about: only active statuses
     * are copied, by cid, and the updated list goes to the callback.
     */
    private class BatchConfStateTask extends SequencedTask implements ConfStateCallback {

        private final List<Conference> states;

        BatchConfStateTask(int seq, List<Conference> states) {
            super(seq);
            this.states = states;
        }

        @Override
        public void onBatchConfState(BatchConfStateResponse resp) {
            if (!matchesSeq(resp.seq)) {
                LogUtil.voipError(TAG, resp.seq + "---" + seq);
                return;
            }

            LogUtil.voip(TAG, "onBatchQueryConfStateFinished");
            VoiceDaemon.getInstance().removeWorkMessages(36);
            // A reply that is not loaded skips the update, but the task still removes itself.
            if (resp.isLoaded()) {
                for (Conference topic : resp.getRecords()) {
                    if (VoiceCall.CallState.isActive(topic.status)) {
                        for (Conference state : states) {
                            if (state.cid == topic.cid) {
                                state.status = topic.status;
                                break;
                            }
                        }
                    }
                }

                callback.onConfStatesUpdated(states);
            }
            // Removal comes after the callback, unlike the other tasks, which remove themselves
            // first.
            batchConfStateTasks.remove(this);
        }
    }

    /**
     * Base for tasks waiting on the usr-conf reply that follows a probe; onQueryUsrConfResponse
     * passes the reply and onQueryUsrConfTimeout clears them.
     */
    private abstract class UsrConfTask extends SequencedTask {

        UsrConfTask(int seq) {
            super(seq);
        }

        protected abstract void onUsrConfResult(UsrConfResponse response);
    }

    /**
     * Same member handling as JoinMemberQueryTask, used by refreshInCallMember.
     */
    public class RefreshMemberTask extends SequencedTask implements MemberQueryCallback {

        RefreshMemberTask(int seq) {
            super(seq);
        }

        @Override
        public void onMemberResult(GetMemberResponse response) {
            synchronized (this) {
                if (!matchesSeq(response.seq)) {
                    LogUtil.voipError(TAG, response.seq + "---" + seq);
                    return;
                }

                memberQueryTasks.remove(this);
                VoiceDaemon.getInstance().removeWorkMessages(38);
                if (response.isConfirmed()) {
                    if (response.isTimedOut()) {
                        currentCall.setLastUpdateTime(response.getTimestamp());
                        List<Participant> members = response.getParticipants();
                        LogUtil.voip(TAG, "RefreshInCallMemberGetMemberCallback member size: " + members.size());
                        if (members != null && members.size() > 0) {
                            currentCall.setMembers(filterSelf(members));
                            if (currentCall.getType() == VoiceCall.CallType.MULTI
                                    && currentCall.getState() == VoiceCall.CallState.CONNECTED) {
                                callback.onMembersChanged();
                            }
                        }
                    }
                } else {
                    currentCall.setState(VoiceCall.CallState.DISCONNECTED);
                    if (response.getState() == 54) {
                        LogUtil.voip(TAG, "State.Disconnected: RESPONSE_CONF_RELEASE");
                        currentCall.setDisconnectReason(54);
                        clearInCallTopic();
                    } else if (response.getState() == 63) {
                        LogUtil.voip(TAG, "State.Disconnected: RESPONSE_SERVER_TIMEOUT");
                        currentCall.setDisconnectReason(63);
                    } else if (response.getState() == 64) {
                        LogUtil.voip(TAG, "State.Disconnected: RESPONSE_VOICE_SERVER_ERROR");
                        currentCall.setDisconnectReason(64);
                    } else if (response.getState() == 65) {
                        LogUtil.voip(TAG, "State.Disconnected: RESPONSE_SERVER_ERROR");
                        currentCall.setDisconnectReason(65);
                    } else if (response.getState() == 68) {
                        LogUtil.voip(TAG, "State.Disconnected: RESPONSE_ERROR_UNKNOWN");
                        currentCall.setDisconnectReason(68);
                    }

                    callback.onCallStateChanged();
                    VoiceDaemon.getInstance().postTaskDelayed(new WorkThreadDispatcher.DispatchTask(51) {
                        @Override
                        public void run() {
                            release(currentCall.getCallMode());
                        }
                    }, 2000L);
                }
            }
        }
    }

    /**
     * Usr-conf step of a two-party dial: the matching reply cancels tag 40, hands the reply and
     * original request to the callback, and removes the task.
     */
    public class DialDoubleTask extends UsrConfTask {

        private final DialRequest request;

        DialDoubleTask(int seq, DialRequest request) {
            super(seq);
            this.request = request;
        }

        @Override
        public void onUsrConfResult(UsrConfResponse response) {
            if (!matchesSeq(response.seq)) {
                LogUtil.voipError(TAG, response.seq + "---" + seq);
                return;
            }

            // Removing tag 40 cancels every pending usr-conf timeout, not only this task's.
            VoiceDaemon.getInstance().removeWorkMessages(40);
            callback.onQueryUsrConfFinished(response, request);
            sequencedTasks.remove(this);
        }
    }

    /**
     * Usr-conf step for startDoubleJoin; the callback gets the opposite uid.
     */
    protected class IncomingDoubleTask extends UsrConfTask {

        private final long oppositeUid;

        IncomingDoubleTask(int seq, long oppositeUid) {
            super(seq);
            this.oppositeUid = oppositeUid;
        }

        @Override
        public void onUsrConfResult(UsrConfResponse response) {
            if (!matchesSeq(response.seq)) {
                LogUtil.voipError(TAG, response.seq + "---" + seq);
                return;
            }

            VoiceDaemon.getInstance().removeWorkMessages(40);
            callback.onQueryUsrConfFinished(response, oppositeUid);
            sequencedTasks.remove(this);
        }
    }

    /**
     * Usr-conf step for startMultiConf; the callback gets the original MultiConfRequest.
     */
    public class DialMultiTask extends UsrConfTask {

        private final MultiConfRequest request;

        DialMultiTask(int seq, MultiConfRequest request) {
            super(seq);
            this.request = request;
        }

        @Override
        public void onUsrConfResult(UsrConfResponse response) {
            if (!matchesSeq(response.seq)) {
                LogUtil.voipError(TAG, response.seq + "---" + seq);
                return;
            }

            VoiceDaemon.getInstance().removeWorkMessages(40);
            callback.onQueryUsrConfFinished(response, request);
            sequencedTasks.remove(this);
        }
    }

    /**
     * Usr-conf step for startMultiJoin; the callback gets the session id, ring flag and orderConf
     * flag.
     */
    protected class JoinMultiTask extends UsrConfTask {

        private final boolean ring;
        private final boolean orderConf;
        private final String sid;

        JoinMultiTask(int seq, String sid, boolean ring, boolean orderConf) {
            super(seq);
            this.ring = ring;
            this.sid = sid;
            this.orderConf = orderConf;
        }

        @Override
        public void onUsrConfResult(UsrConfResponse response) {
            if (!matchesSeq(response.seq)) {
                LogUtil.voipError(TAG, response.seq + "---" + seq);
                return;
            }

            VoiceDaemon.getInstance().removeWorkMessages(40);
            callback.onQueryUsrConfFinished(response, sid, ring, orderConf);
            sequencedTasks.remove(this);
        }
    }

    /**
     * Usr-conf step for startIncomingDial; the callback gets the IncomingDialRequest.
     */
    protected class IncomingDialTask extends UsrConfTask {

        private final IncomingDialRequest request;

        IncomingDialTask(int seq, IncomingDialRequest request) {
            super(seq);
            this.request = request;
        }

        @Override
        protected void onUsrConfResult(UsrConfResponse response) {
            if (!matchesSeq(response.seq)) {
                LogUtil.voipError(TAG, response.seq + "---" + seq);
                return;
            }

            VoiceDaemon.getInstance().removeWorkMessages(40);
            callback.onQueryUsrConfFinished(response, request);
            sequencedTasks.remove(this);
        }
    }
}
