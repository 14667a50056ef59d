/*
 * Carries the data for one call between components as public mutable fields with no methods;
 * references stay null and numeric ids stay 0 until assigned.
 */
package com.baidu.hi.voice.multimedia;

import com.baidu.hi.voice.request.DialRequest;
import com.baidu.hi.voice.request.MultiConfRequest;
import com.baidu.hi.voice.entities.Conference;
import com.baidu.hi.voice.entities.VoiceCall;

public class CallDataBundle {
    public String sessionId;
    public String desc;
    public int type;
    public Conference conversation;
    public VoiceCall callInfo;
    public DialRequest peerQuery;
    public MultiConfRequest transferQuery;
    public long cid;
    public long oppositeUid;
}
