/*
 * Holds the current user's conference records and searches them for a two-party call with a given
 * peer, a multi-party call being transferred, a pending call, or a call by session id. Each search
 * compares members with the current account's imid from AccountManager2 and returns the first
 * match or null. setRecords must run before any search, because each loop iterates records
 * directly.
 */
package com.baidu.hi.voice.multimedia;

import com.baidu.hi.common.AccountManager2;
import com.baidu.hi.voice.request.DialRequest;
import com.baidu.hi.voice.request.MultiConfRequest;
import com.baidu.hi.voice.entities.Conference;
import com.baidu.hi.voice.entities.Participant;
import com.baidu.hi.voice.entities.VoiceCall;

import java.util.List;

public class UsrConfResponse extends SeqBase {
    private boolean loaded;
    private List<Conference> records;

    public Conference findPeerRecord(DialRequest dialRequest) {
        for (Conference conference : records) {
            // Only two-party calls with exactly two members can match a dial request.
            if (conference.audioMode != VoiceCall.CallType.DOUBLE || conference.members.size() !=2) {
                continue;
            }
            
            Participant callSender = conference.members.get(0);
            Participant callRecver = conference.members.get(1);
            // Swaps the pair so that callSender is the current account whenever it is the second
            // member; for members [peer, self] the swap gives callSender self and callRecver peer.
            if (callRecver.imid == AccountManager2.getInstance().getCurrentImid()) {
                Participant tmp = callRecver;
                callRecver = callSender;
                callSender = tmp;
            }

            // && binds tighter than ||, so a match needs self as sender and a peer that is either
            // not an internal user with imid equal to oppositeUid, or an internal user whose phone
            // number equals the requested phone.
            if (callSender.imid == AccountManager2.getInstance().getCurrentImid() &&
                    (!callRecver.isInternalUser() && callRecver.imid == dialRequest.oppositeUid
                            || callRecver.isInternalUser() && callRecver.phoneNumber.equals(dialRequest.phone))) {
                return conference;
            }
        }
        return null;
    }

    public Conference findTransferRecord(MultiConfRequest request) {
        for (Conference conference : records) {
            if (conference.audioMode != VoiceCall.CallType.MULTI || conference.id != request.tid) {
                continue;
            }

            List<Participant> members = conference.members;
            int queryMemCnt;
            // Counts the requested members from whichever of phones and memberUids is present, or
            // from both.
            if (request.memberUids == null && request.phones != null) {
                queryMemCnt = request.phones.size();
            } else if (request.phones == null && request.memberUids != null) {
                queryMemCnt = request.memberUids.size();
            } else {
                queryMemCnt = request.memberUids.size() + request.phones.size();
            }

            // The conference needs exactly one more member than requested, the extra being the
            // current account; two phones and one uid give queryMemCnt 3, so only four-member
            // conferences go on.
            if (members.size() != queryMemCnt + 1) {
                continue;
            }

            int cnt = members.size();
            int i = 0;

            // Every other member must appear in the matching request list, internal users by phone
            // and the rest by uid; a miss breaks early and leaves i below cnt.
            for (; i < cnt; ++i) {
                Participant member = members.get(i);
                if (member.imid == AccountManager2.getInstance().getCurrentImid()) {
                    continue;
                } else if (member.isInternalUser()) {
                    boolean found = false;
                    if (request.phones == null) {
                        break;
                    }
                    for (String phone : request.phones) {
                        if (phone.equals(member.phoneNumber)) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        break;
                    }
                } else {
                    boolean found = false;
                    if (request.memberUids == null) {
                        break;
                    }
                    for (Long memberUid : request.memberUids) {
                        if (memberUid == member.imid) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        break;
                    }
                }
            }

            // i reaches cnt only when no member broke the loop. Membership is checked, not
            // one-to-one pairing, so two members with the same phone both pass.
            if (i == cnt) {
                return conference;
            }
        }
        return null;
    }

    public String getPlatformType(Conference conf){
    	String status = "";
    	// Returns the current account's pinyin value, or an empty string when it is not a member.
    	for (Participant participant : conf.members) {
    		if(participant.imid == AccountManager2.getInstance().getCurrentImid()){
    			return participant.pinyin;
    		}
    	}
    	return status;
    }
    
    public boolean isLoaded() {
        return loaded;
    }

    public Conference findPendingRecord() {
        for (Conference conference : records) {
            // Only ACTIVE or INCOMING conferences count, and then only when the current account's
            // member reports a speaker volume of 4.
            if ((conference.status != VoiceCall.CallState.ACTIVE)
                    && (conference.status != VoiceCall.CallState.INCOMING)) {
                continue;
            }

            for (Participant member : conference.members) {
                if (member.imid == AccountManager2.getInstance().getCurrentImid() &&
                        member.getSpeakerVolume() == 4) {
                    return conference;
                }
            }
        }

        return null;
    }

    public int getSelfStatus(Conference conference) {
        // Returns the current account's speaker volume, or 1 when it is not among the members.
        for (Participant member : conference.members) {
            if (member.imid == AccountManager2.getInstance().getCurrentImid()
                    && member.imid == AccountManager2.getInstance().getCurrentImid()) {
                return member.getSpeakerVolume();
            }
        }

        return 1;
    }

    public void setRecords(List<Conference> records) {
        this.records = records;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public Conference findRecordBySid(String sessionId) {
        // Compares the session id with each conference's subject and returns the first equal one.
        for (Conference item : records) {
            if (item.subject.equals(sessionId)) {
                return item;
            }
        }
        return null;
    }
}
