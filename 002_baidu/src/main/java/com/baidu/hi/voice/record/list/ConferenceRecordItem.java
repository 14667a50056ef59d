package com.baidu.hi.voice.record.list;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.baidu.hi.HiApplication;
import com.baidu.hi.common.AccountManager2;
import com.baidu.hi.entity.FriendInfo;
import com.baidu.hi.qr.R;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.voice.record.logic.ConferenceRecord;
import com.baidu.hi.voice.record.logic.ConferenceRecordManager;
import com.baidu.hi.widget.showcase.DateTimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 通话记录实体类.
 */
public class ConferenceRecordItem extends BaseRecordItem {

    private String info;
    private long memberCount;

    public ConferenceRecordItem(@NonNull final ConferenceRecord record) {
        super(record);
        buildInfo();
        countMembers();
    }

    private void buildInfo() {
        String name = getClassLabel(record);
        String time = formatBeginTime();
        info = name + " " + time;
    }

    private void countMembers() {
        int imidSize = 0;
        if (record.getConfMembers() != null && !record.getConfMembers().isEmpty()) {
            imidSize = imidSize + record.getConfMembers().size();
        }
        int phoneSize = 0;
        if (record.getPhones() != null && !record.getPhones().isEmpty()) {
            phoneSize = phoneSize + record.getPhones().size();
        }
        memberCount = imidSize + phoneSize;
    }

    private String formatBeginTime() {
        if (DateTimeUtil.isYesterday(record.getBeginTime())) {
            return HiApplication.getInstance().getString(R.string.yestoday);
        }
        if (DateTimeUtil.isSameDay(record.getBeginTime(), System.currentTimeMillis())) {
            return DateTimeUtil.formatTimeOfDay(record.getBeginTime());
        }
        if (DateTimeUtil.isSameYear(record.getBeginTime(), System.currentTimeMillis())) {
            return DateTimeUtil.format("M-d", record.getBeginTime());
        } else {
            return DateTimeUtil.format("yyyy-M-d", record.getBeginTime());
        }
    }

    @NonNull
    public ConferenceRecord getRecord() {
        return record;
    }

    public int getBackgroundColor() {
        try {
            switch ((int) (memberCount % 10)) {
                case 0:
                    return R.color.record_call_0;
                case 1:
                    return R.color.record_call_1;
                case 2:
                    return R.color.record_call_2;
                case 3:
                    return R.color.record_call_3;
                case 4:
                    return R.color.record_call_4;
                case 5:
                    return R.color.record_call_5;
                case 6:
                    return R.color.record_call_6;
                case 7:
                    return R.color.record_call_7;
                case 8:
                    return R.color.record_call_8;
                default:
                    return R.color.record_call_9;
            }
        } catch (Exception e) {
            LogUtil.e("VoipRecord", "getMultiBackgroundColor confId:" + memberCount, e);
            return R.color.record_call_9;
        }
    }

    @Nullable
    public FriendInfo getFirstOtherFriend() {
        long mineId = AccountManager2.getInstance().getCurrentImid();
        if (!isPrivateCall()) {
            return null;
        }
        List<String> imidMembers = record.getConfMembers();
        for (int i = 0; i < imidMembers.size(); i++) {
            String val = imidMembers.get(i);
            if (!String.valueOf(mineId).equals(val)) {
                long friendId = 0;
                try {
                    friendId = Long.valueOf(val);
                    return ConferenceRecordManager.getInstance().getContact(friendId);
                } catch (Exception e) {
                    LogUtil.e("VoipRecord", "getFriendsId:" + val, e);
                    break;
                }
            }
        }
        return null;
    }

    public List<FriendInfo> getFriends() {
        List<FriendInfo> friends = new ArrayList<>();
        for (Member m : members) {
            long imid = m.getImid();
            if (m.getType() == 1
                    || m.getType() == 2
                    || m.getType() == 3) {
                continue;
            }
            FriendInfo friend = ConferenceRecordManager.getInstance().getContact(imid);
            if (friend != null) {
                friends.add(friend);
            }
        }
        return friends;
    }

    @NonNull
    public List<Long> getMemberImids() {
        List<Long> memberImids = new ArrayList<Long>();
        for (int i = 0; i < members.size(); i++) {
            Member member = members.get(i);
            if (member.getType() == 1
                    || member.getType() == 2
                    || member.getType() == 3) {
                continue;
            }
            memberImids.add(member.getImid());
        }
        return memberImids;
    }

    @NonNull
    public List<String> getMemberPhones() {
        List<String> phones = new ArrayList<String>();
        for (int i = 0; i < members.size(); i++) {
            Member member = members.get(i);
            if (member.getType() == 1
                    || member.getType() == 2
                    || member.getType() == 3) {
                phones.add(member.getPhone());
            }
        }
        return phones;
    }

    public String getInfo() {
        return info;
    }

    public String getName() {
        loadMembers();
        return name;
    }
}
