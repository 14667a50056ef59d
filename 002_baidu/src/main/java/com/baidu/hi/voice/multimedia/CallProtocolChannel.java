/*
 * Carries voice-call traffic between the call logic and the network. Each public send method
 * builds a request command, stores it by seq when its reply must later be matched to it, and hands
 * it to NetManager or, when VoiceConfig.isVoipOverride() is true, to a mock responder. Replies and
 * server notifications come back through onResponse, which picks a converter by response type,
 * turns the wire object into a result object and passes that to the CallInteractor, either
 * directly or posted through VoiceDaemon. Notify converters drop a notify whose baseMsgId equals
 * the last one seen for that kind. The time of the last create notify is kept so that a later
 * cancel notify is delivered at least one second after it. setCallInteractor has to be called
 * before results can reach anyone; without an interactor most results are built and then
 * discarded.
 */
package com.baidu.hi.voice.multimedia;

import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.util.SparseArray;

import com.baidu.hi.bean.command.NetCommand;
import com.baidu.hi.bean.command.CallContactQueryCommand;
import com.baidu.hi.bean.parser.StausCode;
import com.baidu.hi.bean.response.BaseResponse;
import com.baidu.hi.bean.response.CallContactQueryResponse;
import com.baidu.hi.logic.FriendRelationLogic;
import com.baidu.hi.net2.NetManager;
import com.baidu.hi.net.ResponseListener;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.voice.entities.Conference;
import com.baidu.hi.voice.entities.ConferenceMessage;
import com.baidu.hi.voice.entities.Participant;
import com.baidu.hi.voice.entities.VoiceCall;
import com.baidu.hi.voice.interactor.CallInteractor;
import com.baidu.hi.voice.mock.AcceptMemberMock;
import com.baidu.hi.voice.mock.CancelCallMock;
import com.baidu.hi.voice.mock.GetMemberMock;
import com.baidu.hi.voice.mock.JoinAnswerMock;
import com.baidu.hi.voice.mock.MockCreateResponder;
import com.baidu.hi.voice.mock.MockLeaveResponder;
import com.baidu.hi.voice.mock.MockPstnResponder;
import com.baidu.hi.voice.mock.MockQuery;
import com.baidu.hi.voice.mock.RejectMock;
import com.baidu.hi.voice.utils.ContactCache;
import com.baidu.hi.voice.utils.VoiceConfig;
import com.baidu.hi.voice.utils.VoiceContactResolver;
import com.baidu.hi.voice.utils.VoiceDaemon;

import java.util.ArrayList;
import java.util.List;

/**
 * 协议层通道.
 */
public class CallProtocolChannel implements ResponseListener {

    /**
     * Requests waiting for a reply, keyed by seq. Converters look up the original request here to
     * recover data the reply lacks, such as the invitee list, the local timestamp, the create
     * caller or the query listener. They remove the entry once the reply arrives. Only some send
     * methods register, and queryMemberList and sendAddMembers register only on the network path.
     */
    private final SparseArray<NetCommand> pendingRequests;
    /**
     * 回调接口.
     */
    @Nullable
    CallInteractor callInteractor;

    /**
     * Gives the current user's imid. Each incoming notify's uid or from field is compared with it
     * to tell events from this account apart from events from other users.
     */
    private final ContactCache userInfoProvider;

    /**
     * Volatile, so the double-checked locking in getInstance can never hand out a reference to an
     * object that is only partly built.
     */
    private static volatile CallProtocolChannel instance;

    /**
     * Uptime in milliseconds used as the dispatch time for cancel notifies. It is set when a
     * create notify is accepted and pushed forward by each cancel notify. A cancel is therefore
     * delivered at least 1000 ms after the create and 1000 ms after the previous cancel.
     */
    private long createNotifyTime;

    /**
     * baseMsgId of the last create notify passed on. Only the latest id is kept, so a repeat is
     * caught only if no other create notify arrived in between.
     */
    private long lastCreateBaseMsgId;

    /**
     * Last baseMsgId seen by convertConnectNotify for add-member notifies.
     */
    private long lastConnectBaseMsgId;

    /**
     * Last baseMsgId seen by convertInviteNotify for member-list notifies.
     */
    private long lastInviteBaseMsgId;

    /**
     * Last baseMsgId seen by convertCancelNotify.
     */
    private long lastCancelBaseMsgId;

    /**
     * Last baseMsgId seen by convertTransferNotify for join results.
     */
    private long lastJoinBaseMsgId;

    /**
     * Last baseMsgId seen by convertArriveNotify for reject notifies.
     */
    private long lastArriveBaseMsgId;

    /**
     * Private, so the only instance is the one built in getInstance. The contact resolver
     * singleton is fetched once here and kept for the life of the channel.
     */
    private CallProtocolChannel() {
        pendingRequests = new SparseArray<>();
        userInfoProvider = VoiceContactResolver.getInstance();
    }

    /**
     * 取得实例.
     *
     * @return CallProtocolChannel
     */
    public static CallProtocolChannel getInstance() {
        // The first check runs without the lock, so calls after setup stay cheap. The second
        // check, inside the lock, stops two threads that both saw null from each building an
        // instance.
        if (instance == null) {
            synchronized (CallProtocolChannel.class) {
                if (instance == null) {
                    instance = new CallProtocolChannel();
                }
            }
        }
        return instance;
    }

    /**
     * 设置接口.
     *
     * @param callInteractor 回调接口.
     */
    public void setCallInteractor(CallInteractor callInteractor) {
        // Replaces any earlier interactor. Posted runnables read this field when they run, not
        // when they are posted, so an interactor set in between receives those results.
        this.callInteractor = callInteractor;
    }

    /**
     * 查询通话成员列表.
     *
     * @param callType 呼叫类型
     * @param imId 用户ID
     * @param cid 通话全局唯一ID
     * @param sessionId 会话ID
     * @param index 起始位置
     * @param limit 数量
     * @param timestamp 本地成员列表时间戳
     * @return 请求序号
     */
    public int queryMemberList(int callType, long imId, long cid, String sessionId, int index, int limit,
        long timestamp) {
        // The request carries the caller's local member-list timestamp. convertHangupResponse
        // later compares it with the server's timestamp to decide whether to pass on a new list.
        GetMemberCommand request = new GetMemberCommand(callType, imId, cid, sessionId, index,
                limit, timestamp);
        // The request is stored by seq only on the network path. The mock is handed the request
        // object itself instead.
        if (!VoiceConfig.isVoipOverride()) {
            pendingRequests.put(request.seq, request);
            NetManager.getInstance().send(request);
        } else {
            GetMemberMock.getInstance().sendMemberList(request);
        }
        // The seq is also copied into the GetMemberResponse the interactor later receives, which
        // lets the caller pair the reply with this query.
        return request.seq;
    }

    /**
     * 申请ID.
     *
     * @param type 类型
     * @param id 用户ID
     * @param phoneNumbers 电话号码列表
     * @return 请求序号
     */
    public int sendIdAlloc(int type, long id, List<String> phoneNumbers) {
        // Sent over NetManager whatever the mock override says. The reply's seq is copied into
        // IdAllocResponse2, so the caller can match it against this return value.
        IdAllocRequest request = new IdAllocRequest(type, id, phoneNumbers);
        pendingRequests.put(request.seq, request);
        NetManager.getInstance().send(request);
        return request.seq;
    }

    /**
     * 发起双人通话.
     *
     * @param callerId 呼叫方系统ID
     * @param callerImId 呼叫方UID
     * @param mediaType 媒体类型
     * @param callType 呼叫类型
     * @param id 通话对象ID
     * @param phoneCallerName 会话名称
     * @param callee 被叫方信息
     * @param isCameraOn 是否是摄像头打开
     * @return NetCommand 请求命令
     */
    public NetCommand createDoubleConference(int callerId, int callerImId, int mediaType, int callType,
        long id, String phoneCallerName, Participant callee, int isCameraOn) {
        // callee must not be null, because its display name is read for the log before the command
        // is built.
        LogUtil.voip(getClass().getSimpleName(), "createDoubleConference->type: "
                + callType + " id: " + id + " callee: " + callee.getDisplayName());
        CreateCommand request = new CreateCommand(callerId, callerImId, mediaType, callType, id,
                phoneCallerName, callee, isCameraOn);
        // Registered before sending in both modes, because convertDoubleCreateResponse reads the
        // command's caller back from the pending map to build the result.
        pendingRequests.put(request.seq, request);
        if (!VoiceConfig.isVoipOverride()) {
            NetManager.getInstance().send(request);
        } else {
            MockCreateResponder.getInstance().sendAnswer(request);
        }

        // Returns the command itself rather than only its seq, unlike queryMemberList.
        return request;
    }

    /**
     * 发送PSTN呼出请求.
     *
     * @param callerId 呼叫方系统ID
     * @param callerImId 呼叫方UID
     * @param mediaType 媒体类型
     * @param callType 呼叫类型
     * @param id 通话对象ID
     * @param phoneCallerName 会话名称
     * @param callee 被叫方信息
     * @param isCameraOn 是否是摄像头打开
     * @param regionCode 区码
     * @param phoneNumber 电话号码
     * @return NetCommand 请求命令
     */
    public NetCommand createDoublePstn(int callerId, int callerImId, int mediaType, int callType,
        long id, String phoneCallerName, Participant callee, int isCameraOn, int regionCode, String phoneNumber) {
        LogUtil.voip(getClass().getSimpleName(), "createDoublePstn->type: "
                + callType + " id: " + id + " callee: " + callee.getDisplayName());
        // Uses the CreateCommand constructor that takes a phone number. The reply goes through the
        // same create converter as a VoIP double call, and in override mode it comes from the PSTN
        // mock instead of the create mock.
        CreateCommand request = new CreateCommand(callerId, callerImId, mediaType, callType, id,
                phoneCallerName, callee, isCameraOn, phoneNumber);
        pendingRequests.put(request.seq, request);
        if (!VoiceConfig.isVoipOverride()) {
            NetManager.getInstance().send(request);
        } else {
            MockPstnResponder.getInstance().sendAnswer(request);
        }

        return request;
    }

    /**
     * 创建群组呼叫.
     *
     * @param callerId 呼叫方系统ID
     * @param callerImId 呼叫方UID
     * @param mediaType 媒体类型
     * @param callType 呼叫类型
     * @param id 通话对象ID
     * @param phoneCallerName 会话名称
     * @param callees 被叫方列表
     * @param isCameraOn 是否打开摄像头
     * @param regionCode 区码
     * @return NetCommand  请求命令
     */
    public NetCommand createMultiConference(int callerId, int callerImId, int mediaType, int callType, long id,
        String phoneCallerName, List<Participant> callees, int isCameraOn, int regionCode) {
        LogUtil.voip(getClass().getSimpleName(), "createMultiConference->type: "
                + callType + " id: " + id + " confName: " + phoneCallerName);
        // List form of CreateCommand. When the reply has confType 0, its members are copied into
        // the result's participants in every outcome.
        CreateCommand request = new CreateCommand(callerId, callerImId, mediaType, callType, id,
                phoneCallerName, callees, isCameraOn, regionCode);
        pendingRequests.put(request.seq, request);
        if (!VoiceConfig.isVoipOverride()) {
            NetManager.getInstance().send(request);
        } else {
            MockCreateResponder.getInstance().sendAnswer(request);
        }
        return request;
    }

    /**
     * 拒绝当别人呼叫当前，发送的包.
     *
     * @param callType 呼叫类型
     * @param imId 呼叫方UID
     * @param cid 通话全局唯一ID
     * @param reason 挂断原因
     * @param sessionId 本次会话的sessionId
     * @return NetCommand 请求命令
     */
    public NetCommand sendReject(int callType, long imId, long cid, int reason, String sessionId) {
        LogUtil.voip(getClass().getSimpleName(), "reject->type: "
                + callType + " id: " + imId + " cid: " + cid + " reason: " + reason + " sid" + sessionId);
        // No pending entry is kept, because the reject reply is reduced to a flag from its status
        // code alone.
        MultimediaRejectRequest request = new MultimediaRejectRequest(callType, imId, cid, reason, sessionId);
        if (!VoiceConfig.isVoipOverride()) {
            NetManager.getInstance().send(request);
        } else {
            RejectMock.getInstance().sendRejectAnswer(request);
        }
        return request;
    }

    /**
     * 发送cancel.
     *
     * @param callType 呼叫类型
     * @param imId 呼叫方系统ID
     * @param cid 通话全局唯一ID
     * @param sessionId 本次会话的sessionId
     * @param reason 取消原因
     *
     * @return NetCommand
     */
    public NetCommand sendCancel(int callType, long imId, long cid, String sessionId, int reason) {
        LogUtil.voip(getClass().getSimpleName(), "cancel->type: "
                + callType + " id: " + imId + " cid: " + cid + " reason: " + reason);
        // Not registered. convertCancelResponse builds its result from the reply's own seq and
        // cid.
        MultimediaCancelRequest request = new MultimediaCancelRequest(callType, imId, cid, sessionId, reason);
        if (!VoiceConfig.isVoipOverride()) {
            NetManager.getInstance().send(request);
        } else {
            CancelCallMock.getInstance().handleCancelRequest(request);
        }
        return request;
    }

    /**
     * 接受通话的消息.
     *
     * @param callerId 呼叫方系统ID
     * @param imId 接听者ID
     * @param confType 会议类型
     * @param callType 呼叫类型
     * @param conference 通话会议
     * @param keepAlive 是否保活
     */
    public void sendAccept(int callerId, int imId, int confType, int callType, VoiceCall conference,
        boolean keepAlive) {
        // conference must not be null. Its id and cid are read here for the log, and the whole
        // call object is passed into JoinRequest.
        long id = conference.getId();
        long cid = conference.getCid();
        LogUtil.voip(getClass().getSimpleName(), "accept->type: "
                + callType + " id: " + id + " cid: " + cid + " keepalive: " + keepAlive);
        JoinRequest request = new JoinRequest(callerId, imId, confType, callType, conference, keepAlive);
        if (!VoiceConfig.isVoipOverride()) {
            NetManager.getInstance().send(request);
        } else {
            JoinAnswerMock.getInstance().sendJoinAnswer(request);
        }
    }

    /**
     * 通话中挂断.
     *
     * @param callType 呼叫类型
     * @param imId 接听者ID
     * @param cid 通话全局唯一ID
     * @param sessionId 会话ID
     * @param reason 挂断原因
     * @param videoStream 是否需要视频流
     */
    public void sendHangup(int callType, long imId, long cid, String sessionId, int reason, boolean videoStream) {
        LogUtil.voip(getClass().getSimpleName(), "hangup->type: "
                + callType + " id: " + imId + " cid: " + cid + " sid:" + sessionId + " reason: " + reason);
        // Not registered. Multimedia responses whose command is leave are converted from their
        // status code alone.
        LeaveRequest request = new LeaveRequest(callType, imId, cid, sessionId, reason, videoStream);
        if (!VoiceConfig.isVoipOverride()) {
            NetManager.getInstance().send(request);
        } else {
            MockLeaveResponder.getInstance().sendLeave(request);
        }
    }

    /**
     * 添加通话成员.
     *
     * @param callType 呼叫类型
     * @param imId 接听者ID
     * @param cid 通话全局唯一ID
     * @param sessionId 会话ID
     * @param inviteeList 受邀人列表
     * @param isVideoStream 是否需要视频流
     */
    public void sendAddMembers(int callType, long imId, long cid, String sessionId,
        List<Participant> inviteeList, boolean isVideoStream) {
        LogUtil.voip(getClass().getSimpleName(), "addMembers->type: "
                + callType + " id: " + imId + " cid: " + cid);

        MultimediaAddMemberRequest request = new MultimediaAddMemberRequest(callType, imId,
                cid, sessionId, inviteeList, isVideoStream);
        // On the network path the request is stored so convertAddMemberResponse can copy its
        // invitee list into the result. The mock path passes the request straight to the mock's
        // add-member event.
        if (!VoiceConfig.isVoipOverride()) {
            pendingRequests.put(request.seq, request);
            NetManager.getInstance().send(request);
        } else {
            AcceptMemberMock.getInstance().onAddedMemberEvent(request);
        }
    }

    /**
     * 查询通话纪录.
     *
     * @param imId 用户UID
     * @param time 请求时间
     * @param index 起始位置
     * @param limit 请求的通话记录数量, 由客户端指定。
     * @param listener 回调接口
     */
    public void sendQuery(long imId, long time, int index, int limit, OfflineQueryResult listener) {
        // The listener travels inside the request. The reply handler fills that same listener and
        // reuses it for any follow-up page request, so one listener gathers every page.
        QueryConfListRequest request = new QueryConfListRequest(imId, time, index, limit, listener);
        pendingRequests.put(request.seq, request);
        if (!VoiceConfig.isVoipOverride()) {
            NetManager.getInstance().send(request);
        } else {
            MockQuery.getInstance().handleQueryConfList(request);
        }

    }

    /**
     * 转移通话.
     *
     * @param boxId 盒子ID
     * @param cid 通话全局唯一ID
     * @param tid 转移目标ID
     * @param info 附加信息
     */
    public void sendTransfer(long boxId, long cid, long tid, String info) {
        LogUtil.voip(getClass().getSimpleName(), "transfer->boxid: "
                + boxId + " tid: " + tid + " cid: " + cid);
        TransferRequest request = new TransferRequest(boxId, cid, tid, info);
        // In override mode nothing is sent and no mock is called, so no transfer reply is
        // produced.
        if (!VoiceConfig.isVoipOverride()) {
            NetManager.getInstance().send(request);
        }
    }

    /**
     * Returns null for a repeated baseMsgId, and onResponse then delivers nothing. confType 0, 1
     * and 2 map to MULTI, DOUBLE and DOUBLE_TO_MULTI; any other value leaves the conf type unset.
     * The notify's members and peers go into members and new members.
     */
    private AddMemberNotify convertConnectNotify(MultimediaAddMemberNotify notify) {
        if (lastConnectBaseMsgId == notify.baseMsgId) {
            return null;
        }
        lastConnectBaseMsgId = notify.baseMsgId;
        AddMemberNotify addMemberNotify = new AddMemberNotify();
        addMemberNotify.setBaseMsgId(notify.baseMsgId);
        // fromSelf is true when the notify's uid matches the current user's imid.
        if (notify.uid == userInfoProvider.getCurrentUser().imid) {
            addMemberNotify.setFromSelf(true);
        } else {
            addMemberNotify.setFromSelf(false);
        }
        if (notify.confType == 0) {
            addMemberNotify.setConfType(VoiceCall.CallType.MULTI);
        } else if (notify.confType == 1) {
            addMemberNotify.setConfType(VoiceCall.CallType.DOUBLE);
        } else if (notify.confType == 2) {
            addMemberNotify.setConfType(VoiceCall.CallType.DOUBLE_TO_MULTI);
        }
        addMemberNotify.setId(notify.id);
        addMemberNotify.setCid(notify.cid);
        addMemberNotify.setSessionId(notify.sessionId);
        addMemberNotify.setInviter(notify.inviter);
        addMemberNotify.setMembers(notify.members);
        addMemberNotify.setNewMembers(notify.peers);
        addMemberNotify.setScene(notify.scene);
        return addMemberNotify;
    }

    /**
     * Looks up and removes the add-member request by seq, then copies that request's members into
     * the result. SUCCESS sets both started and ended. ADD_PART_SUCCESS sets started only and
     * passes the response members as candidates. Any other code clears both flags and records a
     * numeric state.
     */
    private AddMemberResponse convertAddMemberResponse(MultimediaAddMemberResponse response) {
        AddMemberResponse addMemberResponse;
        MultimediaAddMemberRequest request = (MultimediaAddMemberRequest) pendingRequests.get(response.seq);
        pendingRequests.remove(response.seq);
        addMemberResponse = new AddMemberResponse();
        addMemberResponse.setMembers(request.members);
        if (response.statusCode == StausCode.SUCCESS) {
            addMemberResponse.setStarted(true);
            addMemberResponse.setEnded(true);
        } else if (response.statusCode == StausCode.ADD_PART_SUCCESS) {
            List<Participant> members = response.getMembers();
            addMemberResponse.setCandidates(members);
            addMemberResponse.setStarted(true);
            addMemberResponse.setEnded(false);
        } else {
            LogUtil.voip("CallProtocolChannel", "Add member Response code: " + response.statusCode.getValue());
            addMemberResponse.setStarted(false);
            addMemberResponse.setEnded(false);
            //错误原因
            if (response.statusCode == StausCode.PROTOCOL_ERROR) {
                addMemberResponse.setState(51);
            } else if (response.statusCode == StausCode.VO_RESULT_EXCEED_MEMBER) {
                addMemberResponse.setState(53);
            } else if (response.statusCode == StausCode.VO_RESULT_LOGIC_PRO_FAIL) {
                addMemberResponse.setState(55);
            } else if (response.statusCode == StausCode.VO_RESULT_ALL_FAIL) {
                List<Participant> members = response.getMembers();
                addMemberResponse.setCandidates(members);
                addMemberResponse.setState(56);
            } else if (response.statusCode == StausCode.SERVER_TIMEOUT) {
                addMemberResponse.setState(63);
            } else if (response.statusCode == StausCode.VO_RESULT_VOCOSERVER_FAIL) {
                addMemberResponse.setState(64);
            } else if (response.statusCode == StausCode.SERVER_ERROR) {
                addMemberResponse.setState(65);
            } else {
                addMemberResponse.setState(68);
            }
        }
        return addMemberResponse;
    }

    /**
     * Copies only the seq and phone entries. The result is always a new object.
     */
    private IdAllocResponse2 convertIdAllocResponse(IdAllocResponse response) {
        IdAllocResponse2 idAllocResponse2 = new IdAllocResponse2();
        idAllocResponse2.seq = response.seq;
        idAllocResponse2.setPhoneEntries(response.phoneEntries);
        return idAllocResponse2;
    }

    /**
     * Records are copied only on SUCCESS. Any other code yields loaded false with no records,
     * though the seq is kept either way.
     */
    private UsrConfResponse convertQueryResponse(MultimediaQueryUsrConfResponse response) {
        UsrConfResponse usrConfResponse = new UsrConfResponse();
        usrConfResponse.seq = response.seq;
        if (response.statusCode != StausCode.SUCCESS) {
            usrConfResponse.setLoaded(false);
        } else {
            usrConfResponse.setLoaded(true);
            usrConfResponse.setRecords(response.confs);
        }
        return usrConfResponse;
    }

    /**
     * Reduces the reject reply to a single flag, which is true only for SUCCESS.
     */
    private RejectResponse convertLeaveResponse(MultimediaRejectResponse response) {
        RejectResponse rejectResponse = new RejectResponse();
        if (response.statusCode != StausCode.SUCCESS) {
            rejectResponse.setFlag(false);
        } else {
            rejectResponse.setFlag(true);
        }
        return rejectResponse;
    }

    /**
     * Copies the sender, cid, status and network figures (net status, codec type, lost rate)
     * unchanged. fromSelf is true when the sender is the current user.
     */
    private NetworkStatus convertStatusNotify(MultimediaStatusNotify response) {
        NetworkStatus networkStatus = new NetworkStatus();
        if (response.from == userInfoProvider.getCurrentUser().imid) {
            networkStatus.setFromSelf(true);
        } else {
            networkStatus.setFromSelf(false);
        }
        networkStatus.setFrom(response.from);
        networkStatus.setCid(response.cid);
        networkStatus.setStatus(response.status);
        networkStatus.setNetStatus(response.netStatus);
        networkStatus.setCodecType(response.codecType);
        networkStatus.setLostRate(response.lostRate);
        return networkStatus;
    }

    /**
     * An ack reply becomes a status result whose confirmed flag is true only for SUCCESS.
     */
    private StatusResponse convertInviteResponse(AckResponse response) {
        StatusResponse statusResponse = new StatusResponse();
        if (response.statusCode != StausCode.SUCCESS) {
            statusResponse.setConfirmed(false);
        } else {
            statusResponse.setConfirmed(true);
        }
        return statusResponse;
    }

    /**
     * Keeps the reply's seq so the transfer result can be matched. ready is true only on SUCCESS.
     */
    private TransferResponse convertSwitchResponse(PlainResponse response) {
        TransferResponse transferResponse = new TransferResponse();
        transferResponse.setSeq(response.seq);
        if (response.statusCode != StausCode.SUCCESS) {
            transferResponse.setReady(false);
        } else {
            transferResponse.setReady(true);
        }
        return transferResponse;
    }

    /**
     * seq and uid are kept whatever the status. Entries are copied and loaded is set only on
     * SUCCESS.
     */
    private BatchConfStateResponse convertAcceptNotify(MultimediaQueryConfStateResponse response) {
        BatchConfStateResponse batchConfStateResponse = new BatchConfStateResponse();
        batchConfStateResponse.seq = response.seq;
        batchConfStateResponse.setUid(response.uid);
        if (response.statusCode == StausCode.SUCCESS) {
            batchConfStateResponse.setLoaded(true);
            batchConfStateResponse.setRecords(response.entries);
        } else {
            batchConfStateResponse.setLoaded(false);
        }
        return batchConfStateResponse;
    }

    /**
     * Dedupes on lastCancelBaseMsgId. Any confType other than 0 is labeled DOUBLE here, unlike the
     * add-member notify, which tells 2 apart. The uid is stored as the canceller and also decides
     * fromSelf.
     */
    private CancelNotify convertCancelNotify(MultimediaCancelResponse response) {
        LogUtil.voip(getClass().getSimpleName(), "processCancelNotify");
        if (lastCancelBaseMsgId == response.baseMsgId) {
            return null;
        }
        lastCancelBaseMsgId = response.baseMsgId;
        CancelNotify cancelNotify = new CancelNotify();
        if (response.uid == userInfoProvider.getCurrentUser().imid) {
            cancelNotify.setFromSelf(true);
        } else {
            cancelNotify.setFromSelf(false);
        }
        if (response.confType == 0) {
            cancelNotify.setConfType(VoiceCall.CallType.MULTI);
        } else {
            cancelNotify.setConfType(VoiceCall.CallType.DOUBLE);
        }

        cancelNotify.setCancellerUid(response.uid);
        cancelNotify.setId(response.id);
        cancelNotify.setCid(response.cid);
        cancelNotify.setReason(response.reason);
        return cancelNotify;

    }

    /**
     * No dedupe and no pending lookup. The result wraps the notify, copies its seq and cid, and
     * marks success only on SUCCESS.
     */
    private CancelResponse convertCancelResponse(MultimediaCancelNotify notify) {
        LogUtil.voip(getClass().getSimpleName(), "processCancelResponse");
        CancelResponse response = new CancelResponse(notify);
        response.setSeq(notify.seq);
        response.setCid(notify.cid);
        if (notify.statusCode != StausCode.SUCCESS) {
            response.setSuccess(false);
        } else {
            response.setSuccess(true);
        }
        return response;

    }

    /**
     * Dedupes on lastCreateBaseMsgId. The accepted notify's fields are copied into a
     * CreateConfNotify that onResponse delivers, after recording its arrival time.
     */
    private CreateConfNotify convertCreateConferenceNotify(CreateConferenceNotify notify) {
        LogUtil.voip(getClass().getSimpleName(), "processCreateConferenceNotify");
        if (lastCreateBaseMsgId == notify.baseMsgId) {
            return null;
        }
        lastCreateBaseMsgId = notify.baseMsgId;
        CreateConfNotify createConfNotify = new CreateConfNotify();
        // A notify without a code header is recorded as "error code not set".
        createConfNotify.setErrCodeUnset(notify.statusCode == null);
        createConfNotify.setBaseMsgId(notify.baseMsgId);
        //自己创建就返回本端
        if (notify.uid == userInfoProvider.getCurrentUser().imid) {
            // fromSelf marks a call started by the current user's own account.
            createConfNotify.setFromSelf(true);
        } else {
            createConfNotify.setFromSelf(false);
        }

        // 多人通话带成员列表, 双人通话取第一个成员
        if (notify.confType == 0) {
            createConfNotify.setConfType(VoiceCall.CallType.MULTI);
            createConfNotify.setParticipants(notify.members);
        } else {
            createConfNotify.setConfType(VoiceCall.CallType.DOUBLE);
            // For a non-zero confType, members must hold at least one entry, because index 0 is
            // read as the callee.
            createConfNotify.setCallee(notify.members.get(0));
        }
        createConfNotify.setId(notify.id);
        createConfNotify.setCid(notify.cid);
        createConfNotify.setSessionId(notify.sid);
        // The inviter is stored both as last participant and as caller.
        createConfNotify.setLastParticipant(notify.inviter);
        createConfNotify.setCaller(notify.inviter);
        createConfNotify.setVersion(notify.version);
        createConfNotify.setSessionId(notify.sid);

        // Only a ring value of 1 sets flagged; 0 or any other value clears it.
        if (notify.ring == 1) {
            createConfNotify.setFlagged(true);
        } else {
            createConfNotify.setFlagged(false);
        }
        return createConfNotify;

    }

    /**
     * Handles replies to all three create senders. It fetches and removes the pending
     * CreateCommand, copies the status code and ring flag, then follows the double path for
     * confType 1 and the multi path for confType 0. Any other confType returns null, so onResponse
     * delivers nothing.
     */
    private CreateConfResponse convertDoubleCreateResponse(CreateResponse response) {
        CreateCommand createConfRequest;
        CreateConfResponse createConfResponse = new CreateConfResponse();
        createConfRequest = (CreateCommand) pendingRequests.get(response.seq);
        pendingRequests.remove(response.seq);

        createConfResponse.setStatusCode(response.statusCode);
        createConfResponse.setFlag(response.ring);
        // This label treats every non-zero confType as DOUBLE, though only 1 and 0 continue past
        // the checks below.
        if (response.confType == 0) {
            createConfResponse.setConfType(VoiceCall.CallType.MULTI);
        } else {
            createConfResponse.setConfType(VoiceCall.CallType.DOUBLE);
        }

        if (response.confType == 1) {
            // The request's caller object is stored as the result's callee. On success, its
            // connect state is then overwritten from the first response member, which becomes the
            // result's caller.
            createConfResponse.setCallee(createConfRequest.caller);
            // For a double call, ADD_PART_SUCCESS counts the same as SUCCESS. In the multi path
            // below it instead yields candidates and a silent value of false.
            if (response.statusCode == StausCode.SUCCESS || response.statusCode == StausCode.ADD_PART_SUCCESS) {
                // On success the response must list at least one member, because index 0 is read
                // without a size check.
                Participant callee = response.getMembers().get(0);
                createConfRequest.caller.setConnectState(callee.getConnectState());
                createConfResponse.setCaller(callee);
                createConfResponse.setCid(response.cid);
                createConfResponse.setSessionId(response.sid);
                createConfResponse.setRelayId(response.relayId);

                createConfResponse.setRinging(true);
            } else {
                LogUtil.voip("CallProtocolChannel", "double create Response code: " + response.statusCode.getValue());
                createConfResponse.setRinging(false);
                // Failure codes map to fixed states. For example, VO_RESULT_MEETING_ON gives 52,
                // VO_RESULT_NUMBER_ERROR gives 58, and any unlisted code falls to 68.
                if (response.statusCode == StausCode.PROTOCOL_ERROR) {
                    createConfResponse.setState(51);
                } else if (response.statusCode == StausCode.VO_RESULT_LOGIC_PRO_FAIL) {
                    createConfResponse.setState(55);
                } else if (response.statusCode == StausCode.VO_RESULT_MEETING_ON) {
                    createConfResponse.setState(52);
                } else if (response.statusCode == StausCode.VO_RESULT_ALL_FAIL) {
                    List<Participant> participants = response.getMembers();
                    // With an empty or null member list the whole result is dropped, since null
                    // makes onResponse skip the interactor.
                    if (participants == null || participants.size() < 1) {
                        return null;
                    }
                    Participant participant = participants.get(0);
                    createConfResponse.setCaller(participant);
                    createConfResponse.setState(56);
                } else if (response.statusCode == StausCode.VO_RESULT_NO_PHONE_NUMBER) {
                    createConfResponse.setState(57);
                } else if (response.statusCode == StausCode.VO_RESULT_NUMBER_ERROR) {
                    createConfResponse.setState(58);
                } else if (response.statusCode == StausCode.VO_RESULT_NUMBER_FORBIDDEN_DAIL) {
                    createConfResponse.setState(59);
                } else if (response.statusCode == StausCode.VO_RESULT_NUMBER_FORBIDDEN_INTERNATIONAL) {
                    createConfResponse.setState(60);
                } else if (response.statusCode == StausCode.VO_RESULT_FORBIDDEN_CREATE) {
                    createConfResponse.setState(61);
                } else if (response.statusCode == StausCode.SERVER_TIMEOUT) {
                    createConfResponse.setState(63);
                } else if (response.statusCode == StausCode.VO_RESULT_VOCOSERVER_FAIL) {
                    createConfResponse.setState(64);
                } else if (response.statusCode == StausCode.SERVER_ERROR) {
                    createConfResponse.setState(65);
                } else if (response.statusCode == StausCode.VO_RESULT_CONNECT_VOICE_SERVER) {
                    createConfResponse.setState(66);
                } else if (response.statusCode == StausCode.VO_RESULT_ACCESS_REDIS) {
                    createConfResponse.setState(67);
                } else {
                    createConfResponse.setState(68);
                }
            }
        } else if (response.confType == 0) {
            // Participants come from the request in every multi outcome. SUCCESS and
            // ADD_PART_SUCCESS both copy cid, sid and relayId and set ringing; they differ in
            // silent (true versus false) and in whether candidates are set.
            createConfResponse.setParticipants(createConfRequest.members);
            if (response.statusCode == StausCode.SUCCESS) {
                createConfResponse.setCid(response.cid);
                createConfResponse.setSessionId(response.sid);
                createConfResponse.setRelayId(response.relayId);
                createConfResponse.setRinging(true);
                createConfResponse.setSilent(true);
            } else if (response.statusCode == StausCode.ADD_PART_SUCCESS) {
                createConfResponse.setCandidates(response.getMembers());
                createConfResponse.setCid(response.cid);
                createConfResponse.setSessionId(response.sid);
                createConfResponse.setRelayId(response.relayId);
                createConfResponse.setRinging(true);
                createConfResponse.setSilent(false);
            } else {
                LogUtil.voip("CallProtocolChannel", "multi create Response code: " + response.statusCode.getValue());
                createConfResponse.setRinging(false);
                createConfResponse.setSilent(false);
                // Multi failures use the same state numbers as the double path, plus
                // VO_RESULT_EXCEED_MEMBER as 53. VO_RESULT_ALL_FAIL also passes the response
                // members as candidates.
                if (response.statusCode == StausCode.PROTOCOL_ERROR) {
                    createConfResponse.setState(51);
                } else if (response.statusCode == StausCode.VO_RESULT_MEETING_ON) {
                    createConfResponse.setState(52);
                } else if (response.statusCode == StausCode.VO_RESULT_EXCEED_MEMBER) {
                    createConfResponse.setState(53);
                } else if (response.statusCode == StausCode.VO_RESULT_LOGIC_PRO_FAIL) {
                    createConfResponse.setState(55);
                } else if (response.statusCode == StausCode.VO_RESULT_ALL_FAIL) {
                    createConfResponse.setCandidates(response.getMembers());
                    createConfResponse.setState(56);
                } else if (response.statusCode == StausCode.VO_RESULT_FORBIDDEN_CREATE) {
                    createConfResponse.setState(61);
                } else if (response.statusCode == StausCode.SERVER_TIMEOUT) {
                    createConfResponse.setState(63);
                } else if (response.statusCode == StausCode.VO_RESULT_VOCOSERVER_FAIL) {
                    createConfResponse.setState(64);
                } else if (response.statusCode == StausCode.SERVER_ERROR) {
                    createConfResponse.setState(65);
                } else if (response.statusCode == StausCode.VO_RESULT_CONNECT_VOICE_SERVER) {
                    createConfResponse.setState(66);
                } else if (response.statusCode == StausCode.VO_RESULT_ACCESS_REDIS) {
                    createConfResponse.setState(67);
                } else {
                    createConfResponse.setState(68);
                }
            }
        } else {
            return null;
        }
        return createConfResponse;

    }

    /**
     * Converts the member-list query reply. The GetMemberCommand is fetched and removed by seq so
     * its timestamp can be compared with the reply's. Example: with request timestamp 100, a reply
     * timestamp of 100 gives confirmed true, timedOut false and no members, while a reply
     * timestamp of 120 gives timedOut true with timestamp 120 and the reply's member list.
     */
    private GetMemberResponse convertHangupResponse(GetMemberResponse2 response) {
        GetMemberResponse getMemberResponse;
        GetMemberCommand request = (GetMemberCommand) pendingRequests.get(response.seq);
        pendingRequests.remove(response.seq);
        getMemberResponse = new GetMemberResponse();
        getMemberResponse.seq = response.seq;
        if (response.statusCode == StausCode.SUCCESS) {
            getMemberResponse.setConfirmed(true);
            // 时间戳未变则成员列表无变化
            if (request.timestamp == response.timestamp) {
                getMemberResponse.setTimedOut(false);
            } else {
                getMemberResponse.setTimedOut(true);
                getMemberResponse.setTimestamp(response.timestamp);
                getMemberResponse.setParticipants(response.getMembers());
            }
        } else {
            LogUtil.voip("CallProtocolChannel", "Response code: " + response.statusCode.getValue());
            getMemberResponse.setConfirmed(false);
            //错误原因
            if (response.statusCode == StausCode.VO_RESULT_MEETING_RELEASE) {
                getMemberResponse.setState(54);
            } else if (response.statusCode == StausCode.SERVER_TIMEOUT) {
                getMemberResponse.setState(63);
            } else if (response.statusCode == StausCode.VO_RESULT_VOCOSERVER_FAIL) {
                getMemberResponse.setState(64);
            } else if (response.statusCode == StausCode.SERVER_ERROR) {
                getMemberResponse.setState(65);
            } else {
                getMemberResponse.setState(68);
            }
        }
        return getMemberResponse;
    }

    /**
     * Dedupes on lastInviteBaseMsgId. When the uid is the current user's, platform android sets
     * localAndroid and any other platform sets localOtherDevice; for other users both flags stay
     * unset. platform must not be null when the uid matches.
     */
    private MultimediaState convertInviteNotify(MemberListNotify response) {
        if (lastInviteBaseMsgId == response.baseMsgId) {
            return null;
        }
        lastInviteBaseMsgId = response.baseMsgId;
        MultimediaState multimediaState = new MultimediaState();
        if (response.uid == userInfoProvider.getCurrentUser().imid) {
            if (response.platform.equals("android")) {
                multimediaState.setLocalAndroid(true);
            } else {
                multimediaState.setLocalOtherDevice(true);
            }
        }
        // Any confType other than 0 is labeled DOUBLE.
        if (response.confType == 0) {
            multimediaState.setConfType(VoiceCall.CallType.MULTI);
        } else {
            multimediaState.setConfType(VoiceCall.CallType.DOUBLE);
        }
        multimediaState.setId(response.id);
        multimediaState.setCid(response.cid);
        multimediaState.setMember(response.member);
        multimediaState.setScene(response.scene);
        return multimediaState;
    }

    /**
     * The result is always a new object, and the status code is copied in every case. cid,
     * sessionId and relayId are filled only on SUCCESS. Failures get an error code, for example
     * VO_RESULT_FORBIDDEN_JOIN gives 62, VO_RESULT_NO_INVITATION gives 69, and any unlisted code
     * gives 68.
     */
    private MultimediaRelayInfo convertJoinResponse(JoinResponse response) {
        MultimediaRelayInfo multimediaRelayInfo = new MultimediaRelayInfo();
        if (response.confType == 0) {
            multimediaRelayInfo.setConfType(VoiceCall.CallType.MULTI);
        } else {
            multimediaRelayInfo.setConfType(VoiceCall.CallType.DOUBLE);
        }

        multimediaRelayInfo.setStatusCode(response.statusCode);
        if (response.statusCode == StausCode.SUCCESS) {
            multimediaRelayInfo.setCid(response.cid);
            multimediaRelayInfo.setSessionId(response.sessionId);
            multimediaRelayInfo.setConnected(true);
            multimediaRelayInfo.setRelayId(response.relayId);
        } else {
            LogUtil.voip("CallProtocolChannel", "Response code: " + response.statusCode.getValue());
            multimediaRelayInfo.setConnected(false);
            //错误原因
            if (response.statusCode == StausCode.PROTOCOL_ERROR) {
                multimediaRelayInfo.setErrorCode(51);
            } else if (response.statusCode == StausCode.VO_RESULT_LOGIC_PRO_FAIL) {
                multimediaRelayInfo.setErrorCode(55);
            } else if (response.statusCode == StausCode.VO_RESULT_MEETING_RELEASE) {
                multimediaRelayInfo.setErrorCode(54);
            } else if (response.statusCode == StausCode.VO_RESULT_FORBIDDEN_JOIN) {
                multimediaRelayInfo.setErrorCode(62);
            } else if (response.statusCode == StausCode.VO_RESULT_NO_INVITATION) {
                multimediaRelayInfo.setErrorCode(69);
            } else if (response.statusCode == StausCode.SERVER_TIMEOUT) {
                multimediaRelayInfo.setErrorCode(63);
            } else if (response.statusCode == StausCode.VO_RESULT_VOCOSERVER_FAIL) {
                multimediaRelayInfo.setErrorCode(64);
            } else if (response.statusCode == StausCode.SERVER_ERROR) {
                multimediaRelayInfo.setErrorCode(65);
            } else {
                multimediaRelayInfo.setErrorCode(68);
            }
        }
        return multimediaRelayInfo;
    }

    /**
     * Dedupes on lastJoinBaseMsgId and fills the same local-android or other-device flags as the
     * member-list notify. It also copies the joiner uid, alive count, reason, keep-alive flag and
     * session id.
     */
    private MultimediaSessionInfo convertTransferNotify(JoinResult response) {
        if (lastJoinBaseMsgId == response.baseMsgId) {
            return null;
        }
        lastJoinBaseMsgId = response.baseMsgId;
        MultimediaSessionInfo multimediaSessionInfo = new MultimediaSessionInfo();

        if (response.confType == 0) {
            multimediaSessionInfo.setConfType(VoiceCall.CallType.MULTI);
        } else {
            multimediaSessionInfo.setConfType(VoiceCall.CallType.DOUBLE);
        }
        if (response.uid == userInfoProvider.getCurrentUser().imid) {
            if (response.platform.equals("android")) {
                multimediaSessionInfo.setLocalAndroid(true);
            } else {
                multimediaSessionInfo.setLocalOtherDevice(true);
            }
        }
        multimediaSessionInfo.setId(response.id);
        multimediaSessionInfo.setCid(response.cid);
        multimediaSessionInfo.setJoinUid(response.uid);
        multimediaSessionInfo.setAliveNum(response.aliveNum);
        multimediaSessionInfo.setReason(response.reason);
        multimediaSessionInfo.setKeepAlive(response.keepAlive);
        multimediaSessionInfo.setSessionId(response.sessionId);
        // The null check comes first, so a missing scene is passed on as null. Only the exact
        // value transfer is renamed to transfer_inviter; every other scene is copied as is.
        if (response.scene != null && response.scene.equals("transfer")) {
            multimediaSessionInfo.setScene("transfer_inviter");
        } else {
            multimediaSessionInfo.setScene(response.scene);
        }

        return multimediaSessionInfo;
    }

    /**
     * A leave reply becomes a flag that is enabled only for SUCCESS.
     */
    private MultimediaFlag convertLeaveNotifyResponse(ConfTypeResponse response) {
        MultimediaFlag multimediaFlag = new MultimediaFlag();
        if (response.statusCode != StausCode.SUCCESS) {
            multimediaFlag.setEnabled(false);
        } else {
            multimediaFlag.setEnabled(true);
        }
        return multimediaFlag;
    }

    /**
     * Writes into the listener object passed in rather than into a new one, so entities from
     * successive pages build up in it. SUCCESS and HAS_MORE both count as loaded and append the
     * reply's conferences. Any other code sets loaded false and appends nothing. The same object
     * is returned.
     */
    private OfflineQueryResult fillQueryResult(MultimediaQueryConfListResponse response,
        OfflineQueryResult queryConfListResponse) {
        OfflineQueryResult callQueryResult;
        callQueryResult = queryConfListResponse;
        if (response.statusCode == StausCode.SUCCESS || response.statusCode == StausCode.HAS_MORE) {
            callQueryResult.setLoaded(true);
            List<ConferenceMessage> confs = response.getConfs();
            callQueryResult.addEntities(confs);
        } else {
            callQueryResult.setLoaded(false);
        }
        return callQueryResult;
    }

    /**
     * Dedupes on lastArriveBaseMsgId. A reject from the current user's account sets selfReject
     * when plat is android and selfOtherClientReject otherwise. The rejecting member, reason and
     * sid are copied.
     */
    private RejectNotify convertArriveNotify(MultimediaRejectNotify rejectNotify) {
        if (lastArriveBaseMsgId == rejectNotify.baseMsgId) {
            return null;
        }
        lastArriveBaseMsgId = rejectNotify.baseMsgId;
        RejectNotify rejNotify = new RejectNotify();
        if (rejectNotify.uid == userInfoProvider.getCurrentUser().imid) {
            if (rejectNotify.plat.equals("android")) {
                rejNotify.setSelfReject(true);
            } else {
                rejNotify.setSelfOtherClientReject(true);
            }
        }
        // Any confType other than 0 is labeled DOUBLE.
        if (rejectNotify.confType == 0) {
            rejNotify.setConfType(VoiceCall.CallType.MULTI);
        } else {
            rejNotify.setConfType(VoiceCall.CallType.DOUBLE);
        }
        rejNotify.setId(rejectNotify.id);
        rejNotify.setCid(rejectNotify.cid);
        rejNotify.setRejecter(rejectNotify.member);
        rejNotify.setRejectReason(rejectNotify.reason);
        rejNotify.setSessionId(rejectNotify.sid);
        return rejNotify;
    }

    /**
     * 发送通话记录更新.
     */
    public void sendRecordUpdate(long imId, String conference, int callType) {
        // Always sent straight to NetManager, whatever the mock override says, and not stored as
        // pending.
        StatusRequest recordUpdateRequest = new StatusRequest(imId, conference, callType);
        NetManager.getInstance().send(recordUpdateRequest);
    }

    /**
     * 联系人获取.
     *
     * @param list 联系人列表
     * @return NetCommand NetCommand
     */
    public NetCommand contactQuery(List<Long> list) {
        LogUtil.voip(getClass().getSimpleName(), "contactQuery: " + list);
        // Unlike the multimedia requests, this reply is handled at the top of onResponse, before
        // the superCommand check.
        CallContactQueryCommand request = new CallContactQueryCommand(list, true);
        pendingRequests.put(request.seq, request);
        NetManager.getInstance().send(request);
        // Records level 8 for this seq in FriendRelationLogic's map. The contact reply later
        // removes the entry and copies the level into its result.
        FriendRelationLogic.getInstance().seqLevelMap.put(request.seq, 8);
        return request;
    }

    /**
     * 查询会议状态.
     *
     * @param conferenceList 会议列表
     * @return 请求序号
     */
    public int queryMembers(List<Conference> conferenceList) {
        // Registered in both modes. The seq is returned and is also carried in the
        // BatchConfStateResponse built from the reply.
        MultimediaQueryConfStateRequest request = new MultimediaQueryConfStateRequest(conferenceList);
        pendingRequests.put(request.seq, request);
        if (!VoiceConfig.isVoipOverride()) {
            NetManager.getInstance().send(request);
        } else {
            MockQuery.getInstance().handleQueryConfState(request);
        }
        return request.seq;
    }

    /**
     * Nothing happens when a command goes out; all handling happens when a reply arrives in
     * onResponse.
     */
    @Override
    public void onRequestSent(NetCommand command) {

    }

    @Override
    public void onResponse(BaseResponse response, NetCommand command) {

        LogUtil.d(getClass().getSimpleName(), response.getClass().getSimpleName());
        LogUtil.d(getClass().getSimpleName(), response.toString());

        // Contact replies are checked first and need no multimedia superCommand. A seq with no
        // pending command is ignored, for example a second reply carrying a seq that has already
        // been handled and removed.
        if (response instanceof CallContactQueryResponse) {

            CallContactQueryResponse taskContactsResponse = (CallContactQueryResponse) response;
            CallContactQueryCommand todoPushCommand = (CallContactQueryCommand) pendingRequests.get(taskContactsResponse.seq);

            if (todoPushCommand == null) {
                return;
            }

            pendingRequests.remove(taskContactsResponse.seq);

            // The level stays -1 when FriendRelationLogic holds no entry for the seq. It is copied
            // into the result only on SUCCESS.
            int level = -1;
            if (FriendRelationLogic.getInstance().seqLevelMap.containsKey(response.seq)) {
                level = FriendRelationLogic.getInstance().seqLevelMap.remove(response.seq);
            }

            ContactQueryResult contactQueryResult;

            LogUtil.voip(getClass().getSimpleName(), "ContactQueryResponse");
            contactQueryResult = new ContactQueryResult();
            contactQueryResult.seq = taskContactsResponse.seq;
            if (response.statusCode == StausCode.SUCCESS) {
                contactQueryResult.setLoaded(true);
                contactQueryResult.setContacts(taskContactsResponse.contacts);
                contactQueryResult.setLevel(level);
            } else {
                contactQueryResult.setLoaded(false);
            }
            if (callInteractor != null) {
                callInteractor.onContactQueryFinished(contactQueryResult);
            }

            return;
        }

        // Every other response must carry superCommand multimedia, or it falls through with no
        // effect. The first matching branch wins and returns, so the order of checks decides which
        // converter a response reaches if it would match more than one.
        if (response.superCommand.equals("multimedia")) {
            if (response instanceof CreateResponse) {
                // Create replies are delivered on the calling thread. A null result, from an
                // unexpected confType or an all-fail double call with no members, delivers
                // nothing.
                final CreateConfResponse createConfResponse = convertDoubleCreateResponse(
                        (CreateResponse) response);

                if (callInteractor != null && createConfResponse != null) {
                    callInteractor.onCreateConferenceResponse(createConfResponse);
                }

                return;
            } else if (response instanceof CreateConferenceNotify) {
                final CreateConfNotify createConfNotify = convertCreateConferenceNotify(
                        (CreateConferenceNotify) response);

                if (createConfNotify != null) {
                    // The arrival time is recorded only for accepted create notifies that are not
                    // repeats, because the cancel branch below schedules from this value.
                    createNotifyTime = SystemClock.uptimeMillis();
                    LogUtil.voip(getClass().getSimpleName(), "createNotify atTime: " + createNotifyTime);
                    if (callInteractor != null) {
                        callInteractor.onCreateConferenceNotify(createConfNotify);
                    }
                }

                return;
            } else if (response instanceof MultimediaCancelNotify) {
                CancelResponse cancelResponse = convertCancelResponse((MultimediaCancelNotify) response);
                if (callInteractor != null) {
                    callInteractor.onCancelResponse(cancelResponse);
                }

                return;
            } else if (response instanceof MultimediaCancelResponse) {
                final CancelNotify cancelNotify = convertCancelNotify((MultimediaCancelResponse) response);

                if (cancelNotify != null) {
                    // 取消通知至少晚于创建通知1秒派发
                    createNotifyTime = createNotifyTime + 1000;
                    long now = SystemClock.uptimeMillis();
                    if (createNotifyTime <= now) {
                        createNotifyTime = now + 1000;
                    }
                    LogUtil.voip(getClass().getSimpleName(), "cancelNotify atTime: " + createNotifyTime);

                    if (callInteractor != null) {
                        // Handed to VoiceDaemon with the computed uptime as its target time. The
                        // runnable uses whichever interactor is set when it runs.
                        VoiceDaemon.getInstance().postAtTime(new Runnable() {
                            @Override
                            public void run() {
                                callInteractor.onCancelNotify(cancelNotify);
                            }
                        }, createNotifyTime);
                    }
                }

                return;
            } else if (response instanceof MultimediaAddMemberResponse) {
                final AddMemberResponse addMemberResponse = convertAddMemberResponse((MultimediaAddMemberResponse)
                        response);
                if (callInteractor != null) {
                    callInteractor.onAddMemberResponse(addMemberResponse);
                }

                return;
            } else if (response instanceof MultimediaAddMemberNotify) {
                final AddMemberNotify addMemberNotify = convertConnectNotify((MultimediaAddMemberNotify) response);

                if (addMemberNotify != null && callInteractor != null) {
                    // An add-member notify is delivered through VoiceDaemon after a fixed 2000 ms
                    // delay rather than at once. Repeats have already been filtered out by
                    // convertConnectNotify.
                    VoiceDaemon.getInstance().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            callInteractor.onAddMemberNotify(addMemberNotify);
                        }
                    }, 2000);
                }

                return;
            } else if (response instanceof JoinResponse) {
                final MultimediaRelayInfo relayInfo = convertJoinResponse((JoinResponse) response);

                if (relayInfo != null && callInteractor != null) {
                    // Join replies, member-list notifies, join results, reject notifies, batch
                    // state and member-list replies are all posted through VoiceDaemon rather than
                    // called directly on this thread.
                    VoiceDaemon.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            callInteractor.onJoinResponse(relayInfo);
                        }
                    });
                }

                return;
            } else if (response instanceof MemberListNotify) {
                final MultimediaState multimediaState = convertInviteNotify((MemberListNotify) response);

                if (multimediaState != null && callInteractor != null) {
                    VoiceDaemon.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            callInteractor.onJoinNotify(multimediaState);
                        }
                    });
                }

                return;
            } else if (response.command.equals("leave")) {
                MultimediaFlag multimediaFlag = convertLeaveNotifyResponse((ConfTypeResponse) response);
                if (callInteractor != null) {
                    callInteractor.onLeaveResponse(multimediaFlag);
                }

                return;
            } else if (response instanceof JoinResult) {
                // A JoinResult reaches the interactor as onLeaveNotify, after the dedupe and scene
                // rewrite in convertTransferNotify.
                final MultimediaSessionInfo multimediaSessionInfo = convertTransferNotify((JoinResult) response);

                if (multimediaSessionInfo != null && callInteractor != null) {
                    VoiceDaemon.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            callInteractor.onLeaveNotify(multimediaSessionInfo);
                        }
                    });
                }

                return;
            } else if (response instanceof MultimediaRejectResponse) {
                RejectResponse rejectResponse = convertLeaveResponse((MultimediaRejectResponse) response);
                if (callInteractor != null) {
                    callInteractor.onRejectResponse(rejectResponse);
                }

                return;
            } else if (response instanceof MultimediaRejectNotify) {
                final RejectNotify rejectNotify = convertArriveNotify((MultimediaRejectNotify) response);

                if (rejectNotify != null && callInteractor != null) {
                    VoiceDaemon.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            callInteractor.onRejectNotify(rejectNotify);
                        }
                    });
                }

                return;
            } else if (response instanceof MultimediaQueryConfStateResponse) {
                final BatchConfStateResponse batchConfStateResponse = convertAcceptNotify(
                        (MultimediaQueryConfStateResponse) response);

                if (callInteractor != null) {
                    VoiceDaemon.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            callInteractor.onBatchQueryConfStateResponse(batchConfStateResponse);
                        }
                    });
                }

                return;
            } else if (response instanceof GetMemberResponse2) {
                final GetMemberResponse getMemberResponse = convertHangupResponse((GetMemberResponse2)
                        response);

                if (callInteractor != null) {
                    VoiceDaemon.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            callInteractor.onGetMemberResponse(getMemberResponse);
                        }
                    });
                }

                return;
            } else if (response instanceof PlainResponse) {
                // Plain replies, ack replies and status notifies are delivered directly on the
                // calling thread, without VoiceDaemon.
                TransferResponse transferResponse = convertSwitchResponse((PlainResponse) response);
                if (callInteractor != null) {
                    callInteractor.onTransferResponse(transferResponse);
                }

                return;
            } else if (response instanceof AckResponse) {
                StatusResponse statusResponse = convertInviteResponse((AckResponse) response);
                if (callInteractor != null) {
                    callInteractor.onStatusResponse(statusResponse);
                }

                return;
            } else if (response instanceof MultimediaStatusNotify) {
                NetworkStatus networkStatus = convertStatusNotify((MultimediaStatusNotify) response);
                if (callInteractor != null && networkStatus != null) {
                    callInteractor.onStatusNotify(networkStatus);
                }

                return;
            } else if (response instanceof MultimediaQueryConfListResponse) {
                MultimediaQueryConfListResponse queryConfListResponse = (MultimediaQueryConfListResponse) response;

                QueryConfListRequest queryConfListRequest = (QueryConfListRequest) pendingRequests.get
                        (queryConfListResponse.seq);

                // A reply whose request is no longer pending is dropped. The entry is removed
                // before any follow-up, so each seq is handled at most once.
                if (queryConfListRequest == null) {
                    return;
                }

                pendingRequests.remove(queryConfListResponse.seq);

                OfflineQueryResult queryResult = fillQueryResult(queryConfListResponse,
                        queryConfListRequest.listener);

                if (queryResult != null) {
                    // A failed load is reported at once. A SUCCESS reply is reported only when the
                    // listener now holds at least one entity, counting earlier pages. A SUCCESS
                    // with nothing gathered reports nothing.
                    if (callInteractor != null && !queryResult.isLoaded()) {
                        callInteractor.onQueryOfflineIncomingCallFinished(queryResult);
                        return;
                    } else if (callInteractor != null && queryConfListResponse.statusCode == StausCode.SUCCESS
                            && queryResult.getEntities().size() > 0) {
                        callInteractor.onQueryOfflineIncomingCallFinished(queryResult);
                        return;
                    }

                    // 还有更多记录时从返回的位置继续查询
                    if (queryConfListResponse.statusCode == StausCode.HAS_MORE) {
                        QueryConfListRequest nextPageRequest = new QueryConfListRequest(queryConfListRequest.uid,
                                queryConfListRequest.time, queryConfListResponse.nextIndex, queryConfListRequest.limit,
                                queryConfListRequest.listener);

                        pendingRequests.put(nextPageRequest.seq, nextPageRequest);
                        NetManager.getInstance().send(nextPageRequest);
                    }
                }

                return;
            } else if (response instanceof MultimediaQueryUsrConfResponse) {
                final UsrConfResponse usrConfResponse = convertQueryResponse((MultimediaQueryUsrConfResponse)
                        response);

                if (usrConfResponse == null) {
                    LogUtil.voip(getClass().getSimpleName(), "response: " + usrConfResponse);
                    return;
                }
                if (callInteractor != null) {
                    VoiceDaemon.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            callInteractor.onQueryUsrConfResponse(usrConfResponse);
                        }
                    });
                }

                return;
            } else if (response instanceof IdAllocResponse) {
                // The IdAlloc result is posted without an interactor check at post time; the field
                // is read when the runnable runs.
                final IdAllocResponse2 idAllocResponse2 = convertIdAllocResponse((IdAllocResponse) response);

                if (idAllocResponse2 != null) {
                    VoiceDaemon.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            callInteractor.onQueryIdAllocResponse(idAllocResponse2);
                        }
                    });
                } else {
                    LogUtil.voip(getClass().getSimpleName(), "idAllocResponse: " + idAllocResponse2);
                }

                return;
            }
        }
    }

    /**
     * 查询用户会议.
     *
     * @return 请求序号
     */
    public int queryUsrConf() {

        LogUtil.voip(getClass().getSimpleName(), "queryUsrConf");
        // Not stored as pending. The reply is converted from its own seq and status alone.
        MultimediaQueryUsrConfRequest request = new MultimediaQueryUsrConfRequest();
        if (!VoiceConfig.isVoipOverride()) {
            NetManager.getInstance().send(request);
        } else {
            MockQuery.getInstance().handleQueryUsrConf(request);
        }
        return request.seq;
    }

    @Override
    public String toString() {
        // Returns a fixed class name string instead of one built from the object's state.
        return "com.baidu.hi.voice.interactor.CallProtocolChannel";
    }

    /**
     * Gathers 21 command and notify names from the request classes, one pair for each request kind
     * that also has a notify. A new list is built on each call.
     */
    public List<String> getSupportedCommandNames() {
        List<String> supportedNames = new ArrayList<String>();
        supportedNames.add(CallContactQueryCommand.commandName());
        supportedNames.add(CreateCommand.getCreateCommand());
        supportedNames.add(CreateCommand.getNotifyCommand());
        supportedNames.add(MultimediaCancelRequest.getCancelCommand());
        supportedNames.add(MultimediaCancelRequest.getCancelNotifyCommand());
        supportedNames.add(MultimediaAddMemberRequest.getAddMemberCommand());
        supportedNames.add(MultimediaAddMemberRequest.getAddMemberNotifyCommand());
        supportedNames.add(JoinRequest.commandName());
        supportedNames.add(JoinRequest.notifyCommandName());
        supportedNames.add(LeaveRequest.commandName());
        supportedNames.add(LeaveRequest.notifyCommandName());
        supportedNames.add(MultimediaRejectRequest.commandName());
        supportedNames.add(MultimediaRejectRequest.notifyName());
        supportedNames.add(MultimediaQueryConfStateRequest.getQueryConfStateCommand());
        supportedNames.add(GetMemberCommand.getCommandName());
        supportedNames.add(TransferRequest.getTransferCommand());
        supportedNames.add(StatusRequest.getStatusCommand());
        supportedNames.add(StatusRequest.getStatusNotifyCommand());
        supportedNames.add(QueryConfListRequest.commandName());
        supportedNames.add(MultimediaQueryUsrConfRequest.commandName());
        supportedNames.add(IdAllocRequest.commandName());
        return supportedNames;
    }
}
