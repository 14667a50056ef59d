/*
 * Describes a one-to-one dial, by user id or by phone number. matches says whether a VoiceCall is
 * that dial; only DOUBLE calls can match.
 */
package com.baidu.hi.voice.request;

import android.text.TextUtils;

import com.baidu.hi.voice.entities.VoiceCall;

public class DialRequest {
    public String phone;
    public long oppositeUid;

    public DialRequest(String phone) {
        this.phone = phone;
    }
    public DialRequest(long uid) {
        this.oppositeUid = uid;
    }

    public boolean matches(VoiceCall call) {
        if (call != null && call.getType() == VoiceCall.CallType.DOUBLE) {
            // A nonzero uid takes priority over the phone; the phone is compared with the outgoing
            // party's number.
            if (oppositeUid != 0) {
                return oppositeUid == call.getId();
            } else if (!TextUtils.isEmpty(phone)) {
                return call.getOutgoingParty() != null
                        && phone.equals(call.getOutgoingParty().phoneNumber);
            }
            return false;
        }
        return false;
    }
}
