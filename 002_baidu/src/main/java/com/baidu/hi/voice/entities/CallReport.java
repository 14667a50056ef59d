/*
 * Collects the facts of one voice or video call as plain fields and a growing list of audio rate
 * changes, then writes them into a log record when the LocalLog base class asks for its content
 * through prepareContent. Callers fill the fields through setters at any point during the call,
 * and VoiceCall writes several of them as its own state changes. Nothing is sent from here; the
 * values reach the log head and body only when prepareContent runs. The constructor marks the
 * record as log type 2 and seeds the rate list with one 16k entry, so every report carries at
 * least one rate change.
 */
package com.baidu.hi.voice.entities;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.hi.entity.LocalLog;

/**
 * 音视频 通话 活动 上报实体
 */
public class CallReport extends LocalLog {
    /**
     * Fixed to "voip_trace" by the constructor and written to the log head rather than the body.
     */
    private String action;                 //活动上报类型
    private int entrance;
    private int isCaller;
    private int isDual2Multi;
    private int confType;
    private int callType;
    private int joinType;
    private long startTime;
    private long joinTime;
    private long exitTime;
    private int callDuration;
    private long cid;
    private int rid;
    private String stateTrack;
    private int createRcode;
    private int createPstnRcode;
    private int joinRcode;
    private int srv2Pstn;
    private int dcr;
    private int dcrCode;
    private String dcrMsg;
    private int onlineNum;
    private int addMemberNum;
    private String qualityTrack;
    /**
     * Final and only ever appended to, so rate entries pile up in call order over the whole life
     * of the report. Each entry is a one-key object mapping a rate string to the millisecond time
     * it was recorded.
     */
    private final JSONArray rateChanges = new JSONArray();
    private int micState;
    private int muteTimes;
    private long connectTime;
    private int pstnReason;
    private int interruptType;
    private boolean pusher;
    private boolean ringReceipt;
    private int selectDialPadNum;
    private int selectPhoneContactNum;
    private int selectPhoneBookNum;
    private int endType;

    /**
     * 添加自定义记录
     */
    public CallReport() {
        action = "voip_trace";

        entrance = 0;
        isCaller = 0;
        isDual2Multi = 0;
        confType = 0;
        callType = 0;
        joinType = 0;
        startTime = 0L;
        joinTime = 0L;
        exitTime = 0L;
        callDuration = 0;
        cid = 0L;
        rid = 0;
        stateTrack = "";
        createRcode = 0;
        createPstnRcode = 0;
        joinRcode = 0;
        srv2Pstn = 0;
        dcr = 0;
        onlineNum = 0;
        addMemberNum = 0;
        // Starts as the string "0" rather than empty, so an untouched report still sends a quality
        // value.
        qualityTrack = "0";
        // Seeding one entry here means rateChanges is never empty when prepareContent writes it,
        // and that entry carries the construction time.
        addRateChange(1);  //16k为初始log
        micState = 0;
        muteTimes = 0;
        connectTime = 0L;
        //设置 类型，voip
        setLogType(2);
    }

    /**
     * 获取stateTrack
     */
    public String getStateTrack() {
        return stateTrack;
    }

    /**
     * 获取onlineNum
     */
    public int getOnlineNum() {
        return onlineNum;
    }

    /**
     * 获取addMemberNum
     */
    public int getAddMemberNum() {
        return addMemberNum;
    }

    /**
     * 获取qualityTrack
     */
    public String getQualityTrack() {
        return qualityTrack;
    }


    /**
     * 获取muteTimes
     */
    public int getMuteTimes() {
        return muteTimes;
    }

    /**
     * 获取connectTime
     */
    public long getConnectTime() {
        // VoiceCall reads this back on disconnect; a value of 0 there means no duration is
        // computed.
        return connectTime;
    }

    /**
     * 设置 isDual2Multi
     */
    public void setDualToMulti(boolean aDualToMulti) {
        // Stored as 1 or 0 so the log body carries an integer flag instead of a boolean.
        this.isDual2Multi = aDualToMulti ? 1 : 0;
    }

    /**
     * 设置 srv2Pstn
     */
    public void setSrv2Pstn(boolean aSrv2Pstn) {
        this.srv2Pstn = aSrv2Pstn ? 1 : 0;
    }

    public void setRingReceipt(boolean ringReceipt) {
        this.ringReceipt = ringReceipt;
    }

    /**
     * Set once by the VoiceCall constructor from VoiceCallUtils.areNotificationsEnabled().
     */
    public void setPusher(boolean pusher) {
        this.pusher = pusher;
    }

    /**
     * 设置 entrance
     */
    public void setEntrance(int aEntrance) {
        this.entrance = aEntrance;
    }

    /**
     * 设置 是否为主动拨打方
     */
    public void setCaller(int isCaller) {
        this.isCaller = isCaller;
    }

    /**
     * 设置 callType
     */
    public void setCallType(int callType) {
        this.callType = callType;
    }

    /**
     * 设置 joinType
     */
    public void setJoinType(int joinType) {
        this.joinType = joinType;
    }

    /**
     * 设置 通话时长，callDuration
     */
    public void setCallDuration(int callDuration) {
        // Whole seconds; VoiceCall fills it when its state becomes DISCONNECTED after a connect
        // time has been recorded.
        this.callDuration = callDuration;
    }

    /**
     * 设置 rid
     */
    public void setRid(int rid) {
        // Filled from VoiceCall's relayId when the call's state becomes ACTIVE.
        this.rid = rid;
    }

    /**
     * 设置 创建会话的srv响应码
     */
    public void setCreateRcode(int aCreateRcode) {
        createRcode = aCreateRcode;
    }

    /**
     * 设置 加入会议的srv响应码
     */
    public void setJoinRcode(int aJoinRcode) {
        joinRcode = aJoinRcode;
    }

    /**
     * 设置 退出时间
     */
    public void setExitTime(long time) {
        this.exitTime = time;
    }

    /**
     * 设置 接通时间
     */
    public void setConnectTime(long connectTime) {
        // VoiceCall stamps this on entering ACTIVE and subtracts it from the disconnect time to
        // get callDuration, so leaving it at 0 skips the duration.
        this.connectTime = connectTime;
    }

    /**
     * 设置 dcr
     */
    public void setDcr(int aDcr) {
        dcr = aDcr;
    }

    /**
     * 设置 dcr_code
     */
    public void setDcrCode(int aDcrCode) {
        dcrCode = aDcrCode;
    }

    /**
     * 设置 活动时在线参会人数
     */
    public void setOnlineNum(int aOnlineNum) {
        onlineNum = aOnlineNum;
    }

    /**
     * 设置 活动内添加的成员数
     */
    public void setAddMemberNum(int aAddMemberNum) {
        addMemberNum = aAddMemberNum;
    }

    /**
     * 设置 PSTN呼叫失败原因
     */
    public void setPstnReason(int pstnReason) {
        this.pstnReason = pstnReason;
    }

    /**
     * 设置 select_dial_pad_num
     */
    public void setSelectDialPadNum(int selectDialPadNum) {
        this.selectDialPadNum = selectDialPadNum;
    }

    /**
     * 设置 select_phone_contact_num
     */
    public void setSelectPhoneContactNum(int selectPhoneContactNum) {
        this.selectPhoneContactNum = selectPhoneContactNum;
    }

    /**
     * 设置 select_phone_book_num
     */
    public void setSelectPhoneBookNum(int selectPhoneBookNum) {
        this.selectPhoneBookNum = selectPhoneBookNum;
    }

    /**
     * 添加声音传输频率变化记录
     * @param audioRate 0:48k, 1:16k, 2/3:8k
     */
    public void addRateChange(int audioRate) {
        JSONObject rate = new JSONObject();
        long now = System.currentTimeMillis();
        String rateStr;
        // Maps the rate code to the key text: 0 gives "48", 1 gives "16", both 2 and 3 give "8",
        // and any other code, such as 7, gives "-1". Each call appends a new entry even when the
        // rate is the same as the last one.
        switch (audioRate) {
            case 0:
                rateStr = "48";
                break;
            case 1:
                rateStr = "16";
                break;
            case 2:
                rateStr = "8";
                break;
            case 3:
                rateStr = "8";
                break;
            default:
                rateStr = "-1";
                break;
        }
        // For example, a report built at time t0 and then given addRateChange(0) at t1 holds
        // [{"16":t0},{"48":t1}].
        rate.put(rateStr, now);
        rateChanges.add(rate);
    }

    /**
     * 设置 麦克风状态
     */
    public void setMicState(int micState) {
        this.micState = micState;
    }

    /**
     * 设置 muteTimes
     */
    public void setMuteTimes(int muteTimes) {
        this.muteTimes = muteTimes;
    }

    /**
     * 设置 interruptType
     */
    public void setInterruptType(int type) {
        interruptType = type;
    }

    /**
     * 设置 endType: 1 if the call connected at some point, 2 if it never did
     */
    public void setEndType(int endType) {
        this.endType = endType;
    }

    /**
     * 设置 stateTrack
     */
    public void setStateTrack(String stateTrack) {
        this.stateTrack = stateTrack;
    }

    /**
     * 设置 dcrMsg
     */
    public void setDcrMsg(String dcrMsg) {
        this.dcrMsg = dcrMsg;
    }

    /**
     * 设置 qualityTrack
     */
    public void setQualityTrack(String qualityTrack) {
        this.qualityTrack = qualityTrack;
    }

    /**
     * 通过额外字段 产生content
     */
    @Override
    protected void prepareContent() {
        //设置 日志 头
        super.prepareContent();

        //设置 日志 type
        headObject.put("action", action);

        //设置 日志 body
        bodyObject.put("entrance", entrance);
        // Runs after super.prepareContent() and writes into the headObject and bodyObject held by
        // the base class. The key strings form the log format, and several differ from the field
        // names (dcr_code, dcr_msg, addmemberNum, qulityTrack, rate_change, ringrecipt,
        // pstn_reason, end_type), so renaming a key changes what receivers of the log see.
        bodyObject.put("isCaller", isCaller);
        bodyObject.put("isDual2Multi", isDual2Multi);
        bodyObject.put("confType", confType);
        bodyObject.put("callType", callType);
        bodyObject.put("joinType", joinType);
        bodyObject.put("startTime", startTime);
        bodyObject.put("joinTime", joinTime);
        bodyObject.put("exitTime", exitTime);
        bodyObject.put("callDuration", callDuration);
        bodyObject.put("cid", cid);
        bodyObject.put("rid", rid);
        bodyObject.put("stateTrack", stateTrack);
        bodyObject.put("createRcode", createRcode);
        bodyObject.put("createPstnRcode", createPstnRcode);
        bodyObject.put("joinRcode", joinRcode);
        bodyObject.put("srv2Pstn", srv2Pstn);
        bodyObject.put("dcr", dcr);
        bodyObject.put("dcr_code", dcrCode);
        // dcrMsg is not set in the constructor, so it stays null unless setDcrMsg is called.
        bodyObject.put("dcr_msg", dcrMsg);
        bodyObject.put("onlineNum", onlineNum);
        bodyObject.put("addmemberNum", addMemberNum);
        bodyObject.put("qulityTrack", qualityTrack);
        // The whole accumulated rate list goes out, including the 16k entry seeded at
        // construction.
        bodyObject.put("rate_change", rateChanges);
        bodyObject.put("micState", micState);
        bodyObject.put("muteTimes", muteTimes);
        // Filled from getIdentity() of the LocalLog base rather than from any field of this class.
        bodyObject.put("md5", getIdentity());
        // pusher and ringReceipt go out as the strings "1" and "0", unlike isDual2Multi and
        // srv2Pstn, which are stored and sent as integers.
        bodyObject.put("pusher", pusher ? "1" : "0");
        bodyObject.put("ringrecipt", ringReceipt ? "1" : "0");
        bodyObject.put("pstn_reason", pstnReason);
        // Always written as 1, whatever interruptType holds.
        bodyObject.put("interrupt", 1);
        bodyObject.put("interrupt_type", interruptType);
        bodyObject.put("end_type", endType);
        // The three selection counters are written only when entrance equals 11, and each is
        // skipped while it is zero; for example, entrance 11 with selectDialPadNum 3 and the other
        // two at 0 adds only select_dial_pad_num: 3.
        if (entrance == 11) {
            if (selectDialPadNum != 0) {
                bodyObject.put("select_dial_pad_num", selectDialPadNum);
            }
            if (selectPhoneContactNum != 0) {
                bodyObject.put("select_phone_contact_num", selectPhoneContactNum);
            }
            if (selectPhoneBookNum != 0) {
                bodyObject.put("select_phone_book_num", selectPhoneBookNum);
            }
        }
    }

    /**
     * 设置 cid
     */
    public void setCid(long cid) {
        // VoiceCall copies its cid here each time its state becomes CONNECTED, INCOMING or ACTIVE.
        this.cid = cid;
    }

    /**
     * 设置 会话类型 1双人 2多人
     */
    public void setConfType(int confType) {
        // VoiceCall.setType sends 1 for DOUBLE and 2 for MULTI and leaves this untouched for any
        // other type.
        this.confType = confType;
    }

    /**
     * 设置 joinTime
     */
    public void setJoinTime(long joinTime) {
        // Set together with connectTime when the VoiceCall's state becomes ACTIVE.
        this.joinTime = joinTime;
    }

    /**
     * 设置 startTime
     */
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
}
