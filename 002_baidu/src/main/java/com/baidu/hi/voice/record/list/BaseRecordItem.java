/*
 * Turns one ConferenceRecord into what a record list row needs. The constructor decides whether
 * the current account created the call, groups the record's JSON operation log by op name, and
 * builds the member list and its joined display name. The status checks (joined, rejected, left,
 * cancelled, declined, missed) then look up op keys such as "join", "reject", "leave" and
 * "cancel". Each check tests whether an entry belongs to the current user and which reason code it
 * carries. The member views are derived from the members field that loadMembers fills.
 */
package com.baidu.hi.voice.record.list;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.baidu.hi.HiApplication;
import com.baidu.hi.cache.EmployeeCache;
import com.baidu.hi.common.AccountManager2;
import com.baidu.hi.eapp.entity.EmployeeEntity;
import com.baidu.hi.eapp.logic.EappManager2;
import com.baidu.hi.eapp.logic.EappContactLogic;
import com.baidu.hi.entity.Contact;
import com.baidu.hi.entity.FriendInfo;
import com.baidu.hi.logic.ContactLogic;
import com.baidu.hi.qr.R;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.StringUtils2;
import com.baidu.hi.voice.record.logic.ConferenceRecord;
import com.baidu.hi.voice.record.logic.ConferenceRecordManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseRecordItem {
    /**
     * Filled by loadMembers. getMembers hands out this same list, so callers see later reloads and
     * can change it.
     */
    final List<Member> members = new ArrayList<>();
    /**
     * Operation entries keyed by their "op" string, each list in the JSON array's order. Stays
     * empty when the record has no log or its first entry fails to parse.
     */
    private final HashMap<String, List<RecordParticipant>> operationsByType =
            new HashMap<>();
    /**
     * Member display names joined with "、", rebuilt on each loadMembers call.
     */
    String name;
    protected ConferenceRecord record;
    /**
     * Fixed at construction, unlike isSelf, which rereads the current imid on every call.
     */
    private final boolean creatorIsSelf;

    protected BaseRecordItem(ConferenceRecord record) {
        this.record = record;

        final long selfImid = AccountManager2.getInstance().getCurrentImid();
        // The creator is stored as text, so the numeric imid is turned into a string to compare:
        // creator "100" with imid 100 gives true.
        creatorIsSelf = record.getConfCreator().equals(String.valueOf(selfImid));
        // Both steps read the record assigned above; parsing fills operationsByType, and
        // loadMembers fills members and name.
        parseRecords(record);
        loadMembers();
    }

    private boolean isSelf(Member member) {
        final long selfImid = AccountManager2.getInstance().getCurrentImid();

        return member.getImid() == selfImid;
    }

    /**
     * Each object needs "op" and "uid", while "reason" defaults to Integer.MIN_VALUE and "prejoin"
     * to null. A JSONException stops the loop and is logged, so entries grouped before the bad one
     * are kept and later ones are lost.
     */
    private void parseRecords(ConferenceRecord record) {
        final String incrementRecord = record.getRecords();
        if (StringUtils2.isNotBlank(incrementRecord)) {
            try {
                JSONArray jsonArray = new JSONArray(incrementRecord);

                for (int index = 0; index < jsonArray.length(); index++) {
                    JSONObject obj = jsonArray.getJSONObject(index);

                    String op = obj.getString("op");
                    String uid = obj.getString("uid");
                    int reason = obj.optInt("reason", Integer.MIN_VALUE);
                    String prejoin = obj.optString("prejoin", null);
                    // For example {"op":"join","uid":"7","prejoin":"1"} never reaches the map, so
                    // it counts toward none of the status checks.
                    if ("1".equals(prejoin)) {
                        continue;
                    }

                    RecordParticipant operation = new RecordParticipant(op, uid, reason, prejoin);
                    // The list for an op is created the first time that op is seen.
                    List<RecordParticipant> list = operationsByType.get(op);
                    if (list == null) {
                        list = new ArrayList<>();
                        operationsByType.put(op, list);
                    }

                    list.add(operation);
                }
            } catch (JSONException e) {
                LogUtil.e("RecordVisable",
                        "processEvent", e);
            }
        }
    }

    /**
     * Maps confClass to a localized label: -1, 0 and 1 pick the system, voip and video strings,
     * and any other value picks the unknown string.
     */
    protected String getClassLabel(ConferenceRecord record) {
        switch (record.getConfClass()) {
            case -1:
                return HiApplication.context.getString(R.string.voip_record_class_system);
            case 0:
                return HiApplication.context.getString(R.string.voip_record_class_voip);
            case 1:
                return HiApplication.context.getString(R.string.voip_record_class_video);
            default:
                return HiApplication.context.getString(R.string.voip_record_class_unknown);
        }
    }

    @NonNull
    public List<Member> getMembers() {
        return members;
    }

    /**
     * Builds members in three passes: the record's imid members, then its phone members, then the
     * current account for a private call. The list is cleared first, so a repeat call does not
     * duplicate entries. Example: imid members "100" and "200" with current imid 100, plus phone
     * "12345" matching no contact, give two entries and the name "<name of 200>、12345".
     */
    void loadMembers() {
        List<String> members = record.getConfMembers();
        this.members.clear();

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < members.size(); i++) {
            Member member;
            try {
                // An id that does not parse as a long is logged by the catch below and skipped,
                // and the rest of the list is still processed.
                long id = Long.parseLong(members.get(i));
                // The current account is left out here; only a private call adds it back at the
                // end.
                if (id == AccountManager2.getInstance().getCurrentImid()) {
                    continue;
                }

                FriendInfo friendInfo = ConferenceRecordManager
                        .getInstance().getContact(id);
                if (friendInfo != null) {
                    // fetch the employee info when it is not known yet
                    if (TextUtils.isEmpty(friendInfo.employeeId)
                            && EappManager2.getInstance().isEappEnabled()) {
                        EmployeeEntity entity =
                                EmployeeCache.getInstance().getOrLoad(id);

                        if (entity == null || TextUtils.isEmpty(entity.getName())) {
                            EappContactLogic.getInstance().queryEmployeeOfUid(id, 2 * 60 * 60 * 1000);
                        }
                    }
                    member = new Member(friendInfo);
                } else {
                    // An id with no known contact still gets a member, built from the id alone.
                    member = new Member(id, "", String.valueOf(id), "");
                }

                this.members.add(member);

                String name = member.getName();
                // The separator goes before every name but the first, so the result never starts
                // or ends with "、".
                if (sb.length() != 0) {
                    sb.append("、");
                }
                sb.append(name);
            } catch (NumberFormatException e) {
                LogUtil.e("VoipRecord", "processRecord id error", e);
            }
        }

        // Phone members are matched to contacts by number. A match takes the contact's name, or
        // its first cellphone when the name is empty; an unmatched number serves as its own name.
        if (record.getPhones() != null && !record.getPhones().isEmpty()) {
            for (String phone : (List<String>) (List) record.getPhones()) {
                Member member;
                Contact contact = ContactLogic.getInstance().findByPhone(phone);
                if (sb.length() > 0) {
                    sb.append("、");
                }

                if (contact != null) {
                    String name = StringUtils2.isNotEmpty(contact.getName())
                            ? contact.getName() : contact.getCellphone()[0];

                    // Contact type 2 keeps member type 2; every other contact type becomes member
                    // type 3.
                    if (contact.getType() == 2) {
                        member = new Member(name, contact.getCellphone()[0],
                                2);
                    } else {
                        member = new Member(name, contact.getCellphone()[0],
                                3);
                    }
                    sb.append(name);
                } else {
                    member = new Member(phone, phone);
                    sb.append(phone);
                }



                this.members.add(member);
            }
        }

        // For a private call the current account is appended last, after the imid pass above
        // skipped it.
        if (isPrivateCall()) {
            Member member;
            long uid = AccountManager2.getInstance().getCurrentAccount().imid;
            FriendInfo friendInfo = ConferenceRecordManager
                    .getInstance().getContact(uid);

            if (friendInfo != null) {
                member = new Member(friendInfo);
            } else {
                member = new Member(uid, "", String.valueOf(uid), "");
            }

            if (sb.length() > 0) {
                sb.append("、");
            }
            sb.append(member.getName());

            this.members.add(member);
        }

        this.name = sb.toString();
    }

    public boolean isPrivateCall() {
        return record.getConfType() == 0;
    }

    public boolean isCreatedBySelf() {
        return creatorIsSelf;
    }

    /**
     * When the current user started the call, any "join" entry counts, whoever it belongs to.
     * Otherwise only a join by the current user does.
     */
    protected boolean hasJoined() {
        if (isCreatedBySelf()) {
            List<RecordParticipant> operationList = operationsByType.get("join");
            return operationList != null && operationList.size() > 0;
        }

        List<RecordParticipant> operationList = operationsByType.get("join");

        if (operationList != null) {
            for (RecordParticipant op : operationList) {
                if (op.isSelf()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Only for calls started by someone else: true when one of the current user's "reject" entries
     * has reason 1.
     */
    protected boolean isRejected() {
        if (!isCreatedBySelf()) {
            List<RecordParticipant> operationList = operationsByType.get("reject");
            if (operationList != null) {
                for (RecordParticipant op : operationList) {
                    if (op.isSelf()) {
                        if (op.getReason() == 1) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Same test as isRejected, applied to "leave" entries.
     */
    protected boolean isLeft() {
        if (!isCreatedBySelf()) {
            List<RecordParticipant> operationList = operationsByType.get("leave");
            if (operationList != null) {
                for (RecordParticipant op : operationList) {
                    if (op.isSelf()) {
                        if (op.getReason() == 1) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * For group calls the current user started: true when another participant's reject carries any
     * reason other than 4.
     */
    protected boolean isRejectedByOthers() {
        if (isCreatedBySelf() && !isPrivateCall()) {
            List<RecordParticipant> operationList = operationsByType.get("reject");
            if (operationList != null) {
                for (RecordParticipant op : operationList) {
                    if (!op.isSelf()) {
                        if (op.getReason() != 4) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * For group calls the current user started: true when another participant's leave has reason
     * 1.
     */
    protected boolean isLeftByOthers() {
        if (isCreatedBySelf() && !isPrivateCall()) {
            List<RecordParticipant> operationList = operationsByType.get("leave");
            if (operationList != null) {
                for (RecordParticipant op : operationList) {
                    if (!op.isSelf()) {
                        if (op.getReason() == 1) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Counts distinct op names, not entries, so three "join" entries and nothing else still give
     * size 1.
     */
    protected boolean hasOnlyOneOperation() {
        return isCreatedBySelf() && operationsByType.size() == 1;
    }

    /**
     * A single-op record started by the current user whose confClass is -1.
     */
    public boolean isMissedCall() {
        return hasOnlyOneOperation() && record.getConfClass() == -1;
    }

    /**
     * False as soon as the current user has a join entry. Otherwise the first of the user's own
     * entries met while walking the map decides: a reject with reason 4 gives true, and any other
     * op gives false. With no own entries at all, including an empty log, the result is true.
     */
    public boolean isDeclined() {
        List<RecordParticipant> operations = operationsByType.get("join");
        if (operations != null) {
            for (RecordParticipant operation : operations) {
                if (operation.isSelf()) {
                    return false;
                }
            }
        }

        for (Map.Entry<String, List<RecordParticipant>> entry : operationsByType.entrySet()) {
            for (RecordParticipant operation : entry.getValue()) {
                if (operation.isSelf() && "reject".equals(entry.getKey())) {
                    return operation.getReason() == 4;
                } else if (operation.isSelf()) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * For group calls, returns the first member who is not the current account. Returns null when
     * every member is self or the list is empty; private calls always give null.
     */
    @Nullable
    public Member getFirstOtherMember() {
        if (!isPrivateCall()) {
            for (int index = 0; index < members.size(); index++) {
                Member participant = members.get(index);
                if (!isSelf(participant)) {
                    return participant;
                }
            }
        }

        return null;
    }

    /**
     * Returns a new list with each self entry moved to the front; if several match, the last one
     * found ends up first.
     */
    public List<Member> getMembersSelfFirst() {
        List<Member> members = new ArrayList<>();

        for (Member member : this.members) {
            if (isSelf(member)) {
                members.add(0, member);
            } else {
                members.add(member);
            }
        }

        return members;
    }

    /**
     * Returns a new list without the current account's entries; the members field is left
     * unchanged.
     */
    public List<Member> getMembersExcludingSelf() {
        List<Member> members = new ArrayList<>();

        for (Member member : this.members) {
            if (!isSelf(member)) {
                members.add(member);
            }
        }

        return members;
    }

    /**
     * Only for calls the current user started, and only the first "cancel" entry is checked; it
     * counts when its reason is 1.
     */
    protected boolean isCancelled() {
        if (isCreatedBySelf()) {
            List<RecordParticipant> operationList = operationsByType.get("cancel");
            if (operationList != null && operationList.size() > 0) {
                return operationList.get(0).getReason() == 1;
            }
        }
        return false;
    }
}
