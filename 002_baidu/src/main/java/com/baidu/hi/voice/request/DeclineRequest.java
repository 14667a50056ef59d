/*
 * Holds the details for declining a call: call type, ids, a type code, ring, an optional response
 * string, and whether a status response is wanted.
 */
package com.baidu.hi.voice.request;

import com.baidu.hi.voice.entities.VoiceCall;

public class DeclineRequest {
    public final VoiceCall.CallType confType;
    public final long id;
    public final long cid;
    public final int type;
    public final int ring;
    public final boolean flag;
    /**
     * Stays null when the shorter constructor is used.
     */
    public String response;

    public DeclineRequest(VoiceCall.CallType confType, long id, long cid, int type, int ring,
                          String response, boolean needStatusResponse) {
        this.confType = confType;
        this.id = id;
        this.cid = cid;
        this.type = type;
        this.ring = ring;
        this.response = response;
        // The needStatusResponse argument is kept in flag.
        this.flag = needStatusResponse;
    }

    public DeclineRequest(VoiceCall.CallType confType, long id, long cid, int type, int ring,
                          boolean needStatusResponse) {
        this.confType = confType;
        this.id = id;
        this.cid = cid;
        this.type = type;
        this.ring = ring;
        this.flag = needStatusResponse;
    }
}
