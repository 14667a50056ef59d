/*
 * Holds one call participant: member id, uid, reason code and an optional phone, all fixed at
 * construction. `isSelf` converts the current account's uid to a string and compares it with
 * `uid`, ignoring case.
 */
package com.baidu.hi.voice.record.list;

import android.support.annotation.Nullable;

import com.baidu.hi.common.AccountManager2;

class RecordParticipant {
    private final String memberId;
    private final String uid;
    private final int reason;
    @Nullable
    private final String phone;

    RecordParticipant(String memberId, String uid, int reason, @Nullable String phone) {
        this.memberId = memberId;
        this.uid = uid;
        this.reason = reason;
        this.phone = phone;
    }

    public String getMemberId() {
        return memberId;
    }

    boolean isSelf() {
        return String.valueOf(AccountManager2.getInstance().getUid()).equalsIgnoreCase(uid);
    }

    public int getReason() {
        return reason;
    }
}
