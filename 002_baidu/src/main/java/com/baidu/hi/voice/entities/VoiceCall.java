/*
 * Holds the live state of one voice call (type, direction, state, parties, members, flags and
 * identifiers) plus a CallReport created with it and filled as the state changes. Three nested
 * classes act as fixed enumerations whose constructors register each instance in a static list,
 * and CallState adds static predicates that group states for callers. setState is the main hook
 * into the report: entering CONNECTED, INCOMING or ACTIVE copies the current cid, entering ACTIVE
 * stamps relay id and times, and entering DISCONNECTED turns the connect time into a duration. For
 * a DOUBLE call, member lists, the id and the session check go through the current party chosen by
 * direction; other calls use the members list, id and session key.
 */
package com.baidu.hi.voice.entities;

import com.baidu.hi.common.AccountManager2;
import com.baidu.hi.eapp.logic.EappManager2;
import com.baidu.hi.voice.utils.VoiceCallUtils;
import com.baidu.hi.voice.utils.VoiceContactResolver;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

/**
 * 音频呼叫数据实体
 */
public final class VoiceCall {
    /**
     * a call state describes status of a call in progress
     */
    public static class CallState {
        /**
         * Declared before the constants so the list already exists when each constant's
         * constructor adds itself; moving it below them would leave it null during class
         * initialization and fail there.
         */
        static private final Vector<CallState> allValues = new Vector<CallState>();

        public static final CallState INVALID = new CallState(0, "Invalid");
        public static final CallState IDLE = new CallState(1, "Idel");
        public static final CallState CONNECTING = new CallState(2, "Connecting");
        public static final CallState CONNECTED = new CallState(3, "Connected");
        public static final CallState INCOMING = new CallState(4, "Incoming");
        public static final CallState JOINING = new CallState(5, "Joining");
        public static final CallState ACTIVE = new CallState(6, "Active");
        public static final CallState WAITING = new CallState(7, "Waiting");
        public static final CallState DISCONNECTED = new CallState(8, "Disconnected");
        public static final CallState REDIRECTING_PSTN = new CallState(9, "RedirectingPstn");
        public static final CallState REDIRECTED_PSTN = new CallState(10, "RedirectedPstn");
        public static final CallState NETWORK_PROBING = new CallState(11, "NetworkProbing");
        public static final CallState CREATING = new CallState(12, "Creating");
        public static final CallState RESTARTING = new CallState(13, "Restarting");

        /**
         * True for states where a call is being set up or running, from CONNECTING through ACTIVE
         * including both PSTN redirect states; CREATING, WAITING, NETWORK_PROBING and RESTARTING
         * are not included.
         */
        static public boolean isInCall(CallState state) {
            return (state == CONNECTING
                    || state == CONNECTED
                    || state == REDIRECTING_PSTN
                    || state == REDIRECTED_PSTN
                    || state == INCOMING
                    || state == JOINING
                    || state == ACTIVE);
        }

        /**
         * True while a call is still going out: being created, ringing out, or moving to PSTN.
         */
        static public boolean isCalling(CallState state) {
            return (state == CREATING
                    || state == CONNECTING
                    || state == REDIRECTING_PSTN
                    || state == REDIRECTED_PSTN);
        }

        /**
         * True while the call's audio runs: answered, joined or talking.
         */
        static public boolean isMediaActive(CallState state) {
            return (state == CONNECTED
                    || state == JOINING
                    || state == ACTIVE);
        }

        /**
         * True for any state of a call that has not ended or not yet begun.
         */
        static public boolean isActive(CallState state) {
            // Checks by exclusion, so besides the in-call states it also counts CREATING, WAITING,
            // NETWORK_PROBING and RESTARTING; a null state gives false.
            return state != null && state != INVALID && state != IDLE && state != DISCONNECTED;
        }

        /**
         * Only CONNECTED and INCOMING; ACTIVE is not included.
         */
        static public boolean isConnectedOrIncoming(CallState state) {
            return (state == CONNECTED
                    || state == INCOMING);
        }

        /**
         * Counts CONNECTED, INCOMING, ACTIVE and both PSTN redirect states, but not CONNECTING or
         * JOINING.
         */
        static public boolean isEstablished(CallState state) {
            return (state == CONNECTED
                    || state == REDIRECTING_PSTN
                    || state == REDIRECTED_PSTN
                    || state == INCOMING
                    || state == ACTIVE);
        }

        /**
         * Covers CONNECTING, CONNECTED and both PSTN redirect states, but not CREATING or
         * INCOMING.
         */
        static public boolean isConnectingOrRedirecting(CallState state) {
            return (state == CONNECTING
                    || state == CONNECTED
                    || state == REDIRECTING_PSTN
                    || state == REDIRECTED_PSTN);
        }

        public final int value() {
            return mIntValue;
        }

        @Override
        public String toString() {
            return label;
        }

        /**
         * Every constant registers itself in allValues as it is built, in declaration order.
         */
        private CallState(int value, String label) {
            mIntValue = value;
            this.label = label;
            CallState.allValues.add(this);
        }

        private final int mIntValue;

        private final String label;
    }

    /**
     * the direction of the call
     */
    public static class CallDirection {

        /**
         * Same ordering rule as in CallState: the list must be declared before the constants that
         * add themselves to it.
         */
        static private final Vector<CallDirection> allValues = new Vector<CallDirection>();

        public static final CallDirection INCOMING = new CallDirection(1, "Incoming");
        public static final CallDirection OUTGOING = new CallDirection(2, "Outgoing");

        @Override
        public String toString() {
            return label;
        }

        private CallDirection(int value, String label) {
            mIntValue = value;
            this.label = label;
            CallDirection.allValues.add(this);
        }

        private final int mIntValue;

        private final String label;
    }
    /**
     * a call type tells current call is double or mulit type
     */
    public static class CallType {

        /**
         * Must precede the constants below, which add themselves to it as they are built;
         * fromValue depends on it being filled.
         */
        static private final Vector<CallType> allValues = new Vector<CallType>();

        public static final CallType MULTI = new CallType(0, "Multi");
        public static final CallType DOUBLE = new CallType(1, "Double");
        public static final CallType DOUBLE_TO_MULTI = new CallType(2, "Double2Multi");

        /**
         * Linear search over the registered constants by their integer value: fromValue(2) returns
         * DOUBLE_TO_MULTI, while a value with no constant, such as 5, throws a RuntimeException
         * instead of returning null.
         */
        static public CallType fromValue(int i) {
            int size = allValues.size();
            for (int k = 0; k < size; k++) {
                CallType item = allValues.elementAt(k);
                if (item.mIntValue == i)
                    return item;
            }
            throw new RuntimeException("type not found [" + i + "]");
        }

        public final int value() {
            return mIntValue;
        }

        @Override
        public String toString() {
            return label;
        }

        private CallType(int value, String label) {
            mIntValue = value;
            this.label = label;
            CallType.allValues.add(this);
        }

        private final int mIntValue;

        private final String label;

    };

    /**
     * Stays 0 until setCid runs; setState copies whatever value it holds at that moment into the
     * report.
     */
    private long cid = 0;

    private long id;

    private long[] memberIds;

    /**
     * Only the two lowest bits are ever kept, through setFlagBits, and can tests against them.
     */
    private int flagBits;

    private String sessionKey;

    private boolean paused = false;

    private boolean accepted = true;

    private String extraInfo;

    private CallType type;

    private CallDirection direction;

    /**
     * Starts as INVALID, which every CallState predicate treats as not in call, not calling and
     * not active.
     */
    private CallState state = CallState.INVALID;

    /**
     * Read and written through getParticipantCount and setParticipantCount.
     */
    private int pendingCount;

    /**
     * Starts at -1, and getDisconnectReason exposes it only while the state is DISCONNECTED or
     * IDLE.
     */
    private int disconnectReason = -1;

    private int callMode;

    private int retryTimes;

    private int retryRound = -1;

    private int errorCode = 0;

    private boolean recording = false;

    private boolean ready = true;

    /**
     * hasConnected reports true once this holds a positive value; setState never changes it.
     */
    private long stateChangeTime = 0L;

    private boolean screenShared = false;//分享屏幕标记

    private int mediaFlags;

    /**
     * Copied into the report as rid when the state becomes ACTIVE, so it needs to be set before
     * that transition.
     */
    private int relayId = 0;

    private long lastUpdateTime;

    /**
     * Fixed at construction to the creation time in milliseconds.
     */
    private final long startTimeStamp;

    private Participant incomingParty = null;

    private Participant outgoingParty = null;

    /**
     * setPeer also sets mainPeer to the same participant; setMainPeer can afterwards point
     * mainPeer elsewhere.
     */
    private Participant peer = null;

    /**
     * Starts empty and non-null, but setMembers can replace it with whatever list the caller
     * passes; getSpeakingMembers checks for null.
     */
    private List<Participant> members = new ArrayList<Participant>();

    private Participant mainPeer = null;

    /**
     * Null until setPendingMembers is called.
     */
    private List<Participant> pendingMembers = null;

    public final HashSet<Long> joinedIds = new HashSet<Long>();

    /**
     * a report data object to collect logs about the lifecycle of the call.
     */
    private final CallReport report;

    private boolean joinDirectly;

    private boolean needHistoryChat;

    private int addMemberError;

    private int pstnBackType;

    private boolean allMembersAdded;

    private int callSource;

    private boolean memberRejected;

    /**
     * The call's running time as the call screens show it, such as "02:05".
     */
    private String duration;

    /**
     * The call mode is fixed here. The report is created once per call and is final, so every
     * state change of this call writes into the same report.
     */
    public VoiceCall(int pCallMode) {
        startTimeStamp = System.currentTimeMillis();
        callMode = pCallMode;
        this.report = new CallReport();
        report.setPusher(VoiceCallUtils.areNotificationsEnabled());
    }
    /**
     * check sessionkey version whether is the old version
     */
    private boolean checkSessionKey() {
        boolean result = false;
        // For a DOUBLE call the answer comes from the current party's isOldVersion, except in
        // REDIRECTED_PSTN where it is false; other call types decide from the session key text.
        if (isDoubleCall()) {
            if (getState() == CallState.REDIRECTED_PSTN) {
                result = false;
            } else {
                result = getCurrentParty().isOldVersion();
            }
        } else {
            // A null or empty key gives false. The key must split on "-" into exactly three parts
            // and the middle part is read as an integer: "a-0-b" gives true, "a-1-b" gives false,
            // and "a-b" or "a-0-b-c" gives false.
            if (sessionKey != null && sessionKey.length() > 0) {
                String[] split = sessionKey.split("-");
                if (split.length == 3) {
                    int keyVersion = Integer.valueOf(split[1]).intValue();
                    result = (keyVersion == 0);
                }
            }
        }
        return result;
    }

    /**
     * whether all others in the call are in the same given state
     *
     * @param state
     *            . the speaker state for checking
     * @return boolean
     */
    private boolean allOthersInState(int state) {
        // For a DOUBLE call this list holds just the current party; otherwise it is the live
        // members list.
        List<Participant> list = getAllMembers();
        // An empty list, or one holding only the current user, gives false, so a call with nobody
        // else never counts as all others being in a state.
        if (list == null || list.size() == 0) {
            return false;
        }
        if (list.size() == 1 && AccountManager2.getInstance().getCurrentImid() == list.get(0).imid) {
            return false;
        }
        // The current user is skipped; every remaining participant's speaker volume must equal the
        // given value. For example, others with volumes 3 and 3 checked against 3 give true, while
        // 3 and 1 give false.
        for (Participant participant : list) {
            if (AccountManager2.getInstance().getCurrentImid() == participant.imid) {
                continue;
            }
            if (participant.getSpeakerVolume() != state) {
                return false;
            }
        }
        return true;
    }

    /**
     * Masks to the lowest two bits: addFlag(1) then addFlag(2) leaves 3, but addFlag(4) leaves the
     * bits unchanged because 4 & 0x3 is 0.
     */
    private void setFlagBits(int value) {
        flagBits = value & 0x3;
    }

    /**
     * check the member by checking the the participant has the same imid as member in members
     * @param member
     */
    private boolean mergeMember(Participant member) {
        // Matches by imid only. The first match takes the incoming state and tag and keeps its
        // other fields, and true tells the caller not to add the member again. Both callers hold
        // the lock on this call while it runs.
        for (Participant participant : members) {
            if (participant.imid == member.imid) {
                participant.setState(member.getState());
                participant.tag = member.tag;
                return true;
            }
        }
        return false;
    }

    public void setDirection(CallDirection direction) {
        this.direction = direction;
    }

    public void setState(CallState state) {
        this.state = state;
        // Copies the cid held at this moment into the report; a later setCid alone does not update
        // the report.
        if (state == CallState.CONNECTED || state == CallState.INCOMING || state == CallState.ACTIVE) {
            report.setCid(cid);
        }
        // Entering ACTIVE records the relay id and stamps both join and connect time; entering
        // ACTIVE again restamps them, which moves the start of the duration.
        if (state == CallState.ACTIVE) {
            report.setRid(relayId);
            report.setJoinTime(System.currentTimeMillis());
            report.setConnectTime(System.currentTimeMillis());
        }
        // The duration is whole seconds from the last connect time, truncated: connected at 1,000
        // ms and disconnected at 126,500 ms gives 125. If the call never reached ACTIVE the
        // connect time is 0 and no duration is set. stateChangeTime is not touched here.
        if (state == CallState.DISCONNECTED) {
            if (report.getConnectTime() > 0) {
                long startTime = report.getConnectTime();
                long currentTime = System.currentTimeMillis();
                int durationTime = (int) ((currentTime - startTime) / 1000);
                report.setCallDuration(durationTime);
            }
        }
    }

    public CallType getType() {
        return type;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    /**
     * For DOUBLE calls a fresh one-element list with the current party is built on every call; for
     * other types the live members list itself is returned, so changes made to it change this
     * call's members.
     */
    public List<Participant> getAllMembers() {
        if (isDoubleCall()) {
            List<Participant> list = new ArrayList<Participant>();
            list.add(getCurrentParty());
            return list;
        } else {
            return getMembers();
        }
    }

    /**
     * Checks if is all others are busy.
     *
     * @return true, if successful
     */
    public boolean isAllOthersBusy() {
        // Compares each other participant's speaker volume with 3 through allOthersInState.
        return allOthersInState(3);
    }

    /**
     * Checks if is all others are idle.
     *
     * @return true, if successful
     */
    public boolean isAllOthersIdle() {
        // Compares each other participant's speaker volume with 1 through allOthersInState.
        return allOthersInState(1);
    }

    /**
     * whether the session key is of the old version
     */
    public boolean isSessionValid() {
        // Returns true when checkSessionKey finds an old-version party or a key whose middle part
        // is 0.
        return checkSessionKey();
    }

    /**
     * get the call mode
     */
    public int getCallMode() {
        return callMode;
    }

    public CallDirection getDirection() {
        return direction;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public boolean isDoubleCall() {
        return type == CallType.DOUBLE;
    }

    public CallState getState() {
        return state;
    }

    public int getDisconnectReason() {
        // Outside DISCONNECTED and IDLE this returns 0 whatever reason is stored; in those states
        // an unset reason returns -1.
        return (state == CallState.DISCONNECTED || state == CallState.IDLE) ? disconnectReason : 0;
    }

    public Participant getIncomingParty() {
        return incomingParty;
    }

    public Participant getOutgoingParty() {
        return outgoingParty;
    }

    public Participant getPeer() {
        return peer;
    }

    public Participant getMainPeer() {
        return mainPeer;
    }

    /**
     * Gets the current user of the call.
     */
    public Participant getCurrentParty() {

        // Direction INCOMING picks the incoming party; OUTGOING or a null direction picks the
        // outgoing party. The lock is the same one the member-adding methods take.
        synchronized (this) {
            if (this.getDirection() == CallDirection.INCOMING) {
                return this.getIncomingParty();
            } else {
                return this.getOutgoingParty();
            }
        }
    }

    /**
     * Counts members whose speaker volume equals 4; for DOUBLE calls this still reads the members
     * list, not getAllMembers.
     */
    public int countActiveMembers() {
        int count = 0;
        for (Participant member : members) {
            if (member.getSpeakerVolume() == 4) {
                count++;
            }
        }
        return count;
    }

    public List<Participant> getMembers() {
        return this.members;
    }

    public List<Participant> getPendingMembers() {
        return this.pendingMembers;
    }

    public int getParticipantCount() {
        return this.pendingCount;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public boolean isReady() {
        return ready;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public boolean isAccepted() {
        return accepted;
    }

    public int getRetryTimes() {
        return retryTimes;
    }

    public long getStateChangeTime() {
        return stateChangeTime;
    }

    public boolean isRecording() {
        return recording;
    }

    public boolean isScreenShared() {
        return screenShared;
    }

    public boolean isLocalParty() {
        long localId = VoiceContactResolver.getInstance().getCurrentUser().imid;
        // For a DOUBLE call the local user must be the incoming party; otherwise the local user
        // must be the peer, and a missing peer gives false.
        if (isDoubleCall()) {
            if (getIncomingParty().imid != localId) {
                return false;
            }
        } else {
            Participant peer = getPeer();
            if (peer == null || peer.imid != localId) {
                return false;
            }
        }
        return true;
    }

    /**
     * Counts every member whose tag is not "transfer_invitee", members with no tag included.
     */
    public int countNonTransferMembers() {
        int count = 0;
        for (Participant member : members) {
            if (member.tag == null || !member.tag.equals("transfer_invitee")) {
                count++;
            }
        }
        return count;
    }

    public ArrayList<Participant> getSpeakingMembers() {
        // Returns null only when the members list has been replaced by null; otherwise a new list
        // of the members for which isInternalUser is true.
        if (members == null) {
            return null;
        }
        ArrayList<Participant> speakingMembers = new ArrayList<Participant>();
        for (Participant cm : members) {
            if (cm.isInternalUser()) {
                speakingMembers.add(cm);
            }
        }
        return speakingMembers;
    }

    public CallReport getReport() {
        return this.report;
    }

    public void setType(CallType type) {
        // DOUBLE_TO_MULTI and null change no report field, so the report keeps the conference type
        // from any earlier setType, or 0.
        this.type = type;
        //通话类型1双人 2多人
        if (type == CallType.DOUBLE) {
            report.setConfType(1);
        } else if (type == CallType.MULTI) {
            report.setConfType(2);
        }
    }

    /**
     * True only when every bit of flag is set in flagBits: with flagBits 3, can(2) is true; with
     * flagBits 1, can(3) is false; can(0) is always true.
     */
    public boolean can(int flag) {
        return flag == (flagBits & flag);
    }

    /**
     * Under the call's lock, each incoming member either updates an existing member with the same
     * imid or is appended, so repeated imids in the input list collapse into one entry.
     */
    public void addMembers(List<Participant> members) {
        synchronized (this) {
            for (Participant member : members) {
                if (!mergeMember(member)) {
                    this.members.add(member);
                }
            }
        }
    }

    public void setMembers(List<Participant> members) {
        this.members = members;
    }

    public void setPendingMembers(List<Participant> pendings) {
        this.pendingMembers = pendings;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public void setAccepted(boolean accepted) {
        this.accepted = accepted;
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    public void setScreenShared(boolean screenShared) {
        this.screenShared = screenShared;
    }

    public long getCid() {
        return cid;
    }

    public long getId() {
        //若为双人通话则ID使用对方IMID
        if (getType() == CallType.DOUBLE) {
            // The current party is chosen by direction, as in getCurrentParty; other call types
            // return the value given to setId.
            return getCurrentParty().imid;
        } else {
            return id;
        }
    }

    public int getRelayId() {
        return relayId;
    }

    public long getStartTimeStamp() {
        return startTimeStamp;
    }

    public void setIncomingParty(Participant incomingParty) {
        this.incomingParty = incomingParty;
    }

    public void setParticipantCount(int participantCount) {
        this.pendingCount = participantCount;
    }

    public void setDisconnectReason(int reason) {
        this.disconnectReason = reason;
    }

    public void setRetryRound(int round) {
        this.retryRound = round;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setMediaFlags(int mediaFlags) {
        this.mediaFlags = mediaFlags;
    }

    public void setRetryTimes(int times) {
        this.retryTimes = times;
    }

    /**
     * Flags accumulate with bitwise OR and are then masked by setFlagBits, so this method can only
     * add bits, never clear them.
     */
    public void addFlag(int newFlag) {
        setFlagBits(flagBits | newFlag);
    }

    /**
     * Before setCid runs, cid is 0, so only 0 matches.
     */
    public boolean matchesCid(long pCid) {
        return pCid == cid;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public void setStateChangeTime(long changeTime) {
        this.stateChangeTime = changeTime;
    }

    public void setOutgoingParty(Participant pOutgoingParty) {
        this.outgoingParty = pOutgoingParty;
    }

    public void setPeer(Participant pPeer) {
        // Setting the peer always resets the main peer to the same participant.
        this.peer = pPeer;
        setMainPeer(pPeer);
    }

    public void setMainPeer(Participant pMainPeer) {
        this.mainPeer = pMainPeer;
    }

    public void setMemberIds(long[] pMemberIds) {
        this.memberIds = pMemberIds;
    }

    /**
     * Adds the member.
     *
     * @param participant
     */
    public void addMember(Participant participant) {
        // Same merge-or-append rule as addMembers, for a single participant.
        synchronized (this) {
            if (!mergeMember(participant)) {
                members.add(participant);
            }
        }
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setCid(long cid) {
        this.cid = cid;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setRelayId(int relayId) {
        this.relayId = relayId;
    }

    /**
     * True when every member of the call belongs to the current user's corp.
     */
    public boolean isInternalOnly() {
        // Checks each entry of getAllMembers with EappManager2.isSameCorp on its corpId; an empty
        // member list gives true.
        for (Participant member : getAllMembers()) {
            if (!EappManager2.getInstance().isSameCorp(member.corpId)) {
                return false;
            }
        }
        return true;
    }

    public int getMediaFlags() {
        return mediaFlags;
    }

    /**
     * The connect time is set when the call gets connected and reset to 0 for a new call.
     */
    public boolean hasConnected() {
        // Reads stateChangeTime, which setState does not touch; it turns true only after
        // setStateChangeTime is given a positive value.
        return stateChangeTime > 0;
    }

    public void setJoinDirectly(boolean joinDirectly) {
        this.joinDirectly = joinDirectly;
    }

    public boolean isJoinDirectly() {
        return joinDirectly;
    }

    public void setNeedHistoryChat(boolean needHistoryChat) {
        this.needHistoryChat = needHistoryChat;
    }

    public boolean isNeedHistoryChat() {
        return needHistoryChat;
    }

    public void setAddMemberError(int addMemberError) {
        this.addMemberError = addMemberError;
    }

    public void setPstnBackType(int pstnBackType) {
        this.pstnBackType = pstnBackType;
    }

    public int getPstnBackType() {
        return pstnBackType;
    }

    public void setAllMembersAdded(boolean allMembersAdded) {
        this.allMembersAdded = allMembersAdded;
    }

    public void setCallSource(int callSource) {
        this.callSource = callSource;
    }

    public int getCallSource() {
        return callSource;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getDuration() {
        return duration;
    }

    public void markMemberRejected() {
        // The flag only goes from false to true here; nothing in this class resets it.
        this.memberRejected = true;
    }

    @Override
    public String toString() {
        // Returns only the call mode as text, so a call in mode 2 prints as "2".
        return String.valueOf(getCallMode());
    }

}
