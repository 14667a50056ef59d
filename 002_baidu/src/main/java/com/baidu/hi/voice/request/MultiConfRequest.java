/*
 * Describes a multi-party conference request as a tid, member uids, phone numbers, and pstn and
 * forward flags. matches checks whether a VoiceCall is a MULTI call with the same tid whose other
 * participants are exactly these uids and phones.
 */
package com.baidu.hi.voice.request;

import java.util.ArrayList;
import java.util.List;

import com.baidu.hi.common.AccountManager2;
import com.baidu.hi.voice.entities.Participant;
import com.baidu.hi.voice.entities.VoiceCall;

public class MultiConfRequest {
    public final long tid;
    public final List<Long> memberUids;
    public List<String> phones;

    public final boolean allowForward;
    public final boolean allowPstn;

    public MultiConfRequest(long tid, List<Long> members, List<String> phones,
                            boolean allowPstn, boolean allowForward) {
        this.tid = tid;
        this.memberUids = members;
        this.phones = phones;
        this.allowPstn = allowPstn;
        this.allowForward = allowForward;
    }

    public boolean matches(VoiceCall call) {
        if (call == null || call.getType() != VoiceCall.CallType.MULTI || tid != call.getId()) {
            return false;
        }

        // Participants are split as IncomingDialRequest splits them: internal users go by phone
        // number, everyone else by imid, and the current account is skipped.
        List<Participant> participants = call.getMembers();
        List<Long> memberIds = new ArrayList<>();
        List<String> phones = new ArrayList<>();
        for (Participant participant: participants) {
            // 跳过自己
            if (participant.imid == AccountManager2.getInstance().getImid()) {
                continue;
            }
            if (participant.isInternalUser()) {
                phones.add(participant.phoneNumber);
            } else {
                memberIds.add(participant.imid);
            }
        }

        // Null and empty lists count as equal; otherwise sizes must agree and every requested
        // entry must be present. For example, requested uids [1, 2] match participants 2 and 1,
        // since order is ignored.
        final boolean uidsMatched = (memberUids == null || memberUids.isEmpty()) && memberIds.isEmpty()
                || memberUids != null && memberUids.size() == memberIds.size()
                && memberIds.containsAll(memberUids);
        final boolean phoneMatched = (this.phones == null || this.phones.isEmpty()) && phones.isEmpty()
                || this.phones != null && this.phones.size() == phones.size()
                && phones.containsAll(this.phones);

        return uidsMatched && phoneMatched;
    }
}
