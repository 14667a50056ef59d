/*
 * Holds the call type, id, sid and cid needed to query a call's members, and exposes them through
 * getters.
 */
package com.baidu.hi.voice.request;

import com.baidu.hi.voice.entities.VoiceCall;

public class MemberQueryRequest {
    private final VoiceCall.CallType type;
    private final long id;
    private final String sid;
    private final long cid;

    public MemberQueryRequest(VoiceCall.CallType type, long id, String sid, long cid) {
        this.type = type;
        this.id = id;
        this.sid = sid;
        this.cid = cid;
    }

    public VoiceCall.CallType getType() {
        return type;
    }

    public String getSid() {
        return sid;
    }

    public long getCid() {
        return cid;
    }

    public long getId() {
        return id;
    }
}
