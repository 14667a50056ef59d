/*
 * Holds an incoming call's tid, cid, sid and member list. It splits the members into user ids and
 * phone numbers.
 */
package com.baidu.hi.voice.request;

import java.util.ArrayList;
import java.util.List;

import com.baidu.hi.voice.entities.Participant;

public class IncomingDialRequest {
    private final long tid;
    private final String sid;
    private final long cid;

    private final List<Participant> members;

    public IncomingDialRequest(long tid, long cid, String sid, List<Participant> members) {
        this.tid = tid;
        this.cid = cid;
        this.sid = sid;
        this.members = members;
    }

    public long getTid() {
        return tid;
    }

    public String getSid() {
        return sid;
    }

    /**
     * Collects the imid of every member that is not an internal user; getPhones takes the rest, so
     * each member lands in exactly one of the two lists.
     */
    public List<Long> getMemberUids() {
        List<Long> uids = new ArrayList<>();
        for (Participant member: members) {
            if (!member.isInternalUser()) {
                uids.add(member.imid);
            }
        }
        return uids;
    }

    public long getCid() {
        return cid;
    }

    /**
     * Collects the phone numbers of internal-user members, in list order.
     */
    public List<String> getPhones() {
        List<String> phones = new ArrayList<>();
        for (Participant member: members) {
            if (member.isInternalUser()) {
                phones.add(member.phoneNumber);
            }
        }
        return phones;
    }
}
