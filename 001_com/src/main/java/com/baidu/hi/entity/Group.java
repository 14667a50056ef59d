/*
 * Holds one chat group's server fields plus local paging and read-state counters, and passes
 * between Android components as a Parcelable. The head string comes in two layouts: three
 * ';'-separated parts, or a plain file name. getHeadBaseName, splitHeadName and buildHeadUrl read
 * both layouts with the same branch order. writeToParcel and readFromParcel must list the same
 * fields in the same order. Fields left out of both, such as the paging counters, the id lists and
 * cardTimestamp, come back at their declared defaults after a round trip.
 */
package com.baidu.hi.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.hi.utils.StringUtils;

import java.util.List;

/**
 * 群实体属性类 ，定义一些基础属性，并提供部分使用工具调用接口
 */
public class Group implements Parcelable {

    // 群的唯一标识
    public long gid;
    // 群名称
    public String groupName;
    // 群设置消息状态，群消息是否开启
    public int chatOpt = 0;
    // 拉取消息的页数
    public int msgObtainPages = -1;
    // 拉取消息的起始索引
    public int msgObtainIndex = 0;
    // 最近已读消息
    public long msgReadId = 0;
    // 最近已读消息服务器时间
    public long msgReadSbmi = 0;

    /** 所在分组, 0 为不在分组中 */
    public int groupingId;

    /** 服务器上最新一条消息的序号 */
    public long latestSeq;

    /** 服务器上已读到的消息序号 */
    public long lastReadSeq;

    // 创建者id
    public long ownerId;
    // 备注
    public String remark;
    // 群公告
    public String bulletin;
    // 群描述
    public String desc;
    // 标签
    public String tag;
    // 时间戳
    public int timestamp;
    // 群成员列表时间戳
    public int memberTimestamp;
    // 最近一次，好友添加信息时间戳
    public long contactsTimestamp;
    // 联系程度
    public int friendlyLevel;
    // 群是否被禁封
    public int ban;
    // 头像
    public String head;
    public int scheme = 1;
    public String orderName;
    //群管理员
    public List<Long> menagerIdList;
    //群成员
    public List<Long> memberIdList;
    public int class1;
    public int class2;
    public long cardTimestamp;
    //群是否是企业
    public int corpId;
    /**
     * Both quiet flags are private with plain accessors, but they are still parceled and printed
     * by toString.
     */
    private int quietJoin;
    private int quietQuit;
    public int watermark = 1;
    public int shareFlag = 0;
    /** 0 while the group is valid for the user; any other value hides it from the lists. */
    public int validated;

    /**
     * Three ';' parts give part0 + "." + part2, e.g. "abc;x;png" -> "abc.png". Otherwise a head
     * with exactly one '.' (two parts) is returned as is, and any other head gets ".jpg" appended,
     * e.g. "abc" -> "abc.jpg". An empty head yields "" rather than null.
     */
    public String getHeadBaseName() {
        String headBaseName = "";
        if (StringUtils.isNotEmpty(head)) {
            // String.split drops trailing empty parts, so "abc;x;" splits into two parts and falls
            // through to the dot branch.
            String[] mlist = head.split(";");
            if (mlist.length != 3) {
                String[] slist = head.split("\\.");
                if (slist.length == 2) {
                    headBaseName = head;
                } else {
                    headBaseName = head + ".jpg";
                }
            } else {
                headBaseName = mlist[0] + "." + mlist[2];
            }
        }
        return headBaseName;
    }

    /**
     * Returns {name, extension} with the same branch order as getHeadBaseName, or null for an
     * empty head. The extension has no leading dot in the first two cases ("abc;x;png" ->
     * {"abc","png"}, "abc.png" -> {"abc","png"}), but in the fallback it is ".jpg" with its dot.
     * Callers joining the two parts must allow for both forms.
     */
    public String[] splitHeadName() {
        if (StringUtils.isNotEmpty(head)) {
            String[] result = new String[2];
            String[] mlist = head.split(";");
            if (mlist.length != 3) {
                String[] slist = head.split("\\.");
                if (slist.length == 2) {
                    // Replaces the preallocated array with split's own two-element result.
                    result = slist;
                } else {
                    result[0] = head;
                    result[1] = ".jpg";
                }
            } else {
                result[0] = mlist[0];
                result[1] = mlist[2];
            }
            return result;
        }
        return null;
    }

    /**
     * The head split into name and extension, as splitHeadName.
     */
    public String[] getAvatarParts() {
        return splitHeadName();
    }

    public String getHeadUrl() {
        return buildHeadUrl(head);
    }

    /**
     * Gives the same result as getHeadBaseName for a non-empty head, but returns null instead of
     * "" when head is empty; getHeadUrl and getShareInfo both go through here.
     */
    public static String buildHeadUrl(String head) {
        if (StringUtils.isNotEmpty(head)) {
            String[] mlist = head.split(";");
            if (mlist.length != 3) {
                String[] slist = head.split("\\.");
                if (slist.length == 2) {
                    return head;
                } else {
                    return head + ".jpg";
                }
            } else {
                return mlist[0] + "." + mlist[2];
            }
        }
        return null;
    }

    /**
     * What a shared card of the group shows under its name: the description, then the head's
     * file name (null without a head) as the thumbnail.
     */
    public String[] getShareInfo() {
        return new String[]{desc, buildHeadUrl(head)};
    }

    /**
     * Static helper that uses no instance state; when name is empty, fallbackName is returned
     * unchecked.
     */
    public static String getDisplayName(String name, String fallbackName) {
        if (StringUtils.isNotEmpty(name)) {
            return name;
        }
        return fallbackName;
    }

    /**
     * Only the value 1 counts as on; 0, 2 or any other value reads as off.
     */
    public boolean isQuietQuitOn() {
        boolean on = false;
        if (this.quietQuit == 1) {
            on = true;
        }
        return on;
    }

    public int getQuietJoin() {
        return quietJoin;
    }

    public int getQuietQuit() {
        return quietQuit;
    }

    public Group() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Called by CREATOR. Field initializers run first, so fields that are not parceled keep their
     * declared defaults, e.g. msgObtainPages stays -1.
     */
    Group(Parcel parcel) {
        readFromParcel(parcel);
    }

    /**
     * createFromParcel and newArray delegate to createGroup and newGroupArray, which call the
     * Parcel constructor and size a plain array.
     */
    public static final Parcelable.Creator<Group> CREATOR = new Parcelable.Creator<Group>() {
        public Group createGroup(Parcel parcel) {
            return new Group(parcel);
        }

        public Group[] newGroupArray(int size) {
            return new Group[size];
        }

        @Override
        public Group createFromParcel(Parcel source) {
            return createGroup(source);
        }

        @Override
        public Group[] newArray(int size) {
            return newGroupArray(size);
        }

    };

    /**
     * Reads 27 values in exactly the order writeToParcel writes them. Adding, removing or
     * reordering a field on one side only shifts every later read and corrupts the object.
     */
    private void readFromParcel(Parcel in) {
        gid = in.readLong();
        groupName = in.readString();
        chatOpt = in.readInt();
        ownerId = in.readLong();
        remark = in.readString();
        bulletin = in.readString();
        desc = in.readString();
        tag = in.readString();
        timestamp = in.readInt();
        friendlyLevel = in.readInt();
        ban = in.readInt();
        head = in.readString();
        scheme = in.readInt();
        orderName = in.readString();
        class1 = in.readInt();
        class2 = in.readInt();
        memberTimestamp = in.readInt();
        contactsTimestamp = in.readLong();
        corpId = in.readInt();
        quietJoin = in.readInt();
        quietQuit = in.readInt();
        watermark = in.readInt();
        shareFlag = in.readInt();
        validated = in.readInt();
        groupingId = in.readInt();
        latestSeq = in.readLong();
        lastReadSeq = in.readLong();
    }

    /**
     * @param quietJoin the quietJoin to set
     */
    public void setQuietJoin(int quietJoin) {
        this.quietJoin = quietJoin;
    }

    /**
     * @param quietQuit the quietQuit to set
     */
    public void setQuietQuit(int quietQuit) {
        this.quietQuit = quietQuit;
    }

    /**
     * Prefers the local remark, then the server groupName, and falls back to "--" when both are
     * empty.
     */
    public String getDisplayName() {
        String showName = "--";
        if (StringUtils.isNotEmpty(remark)) {
            showName = remark;
        } else if (StringUtils.isNotEmpty(groupName)) {
            showName = groupName;
        }
        return showName;
    }

    @Override
    public String toString() {
        // Lists most fields but not shareFlag, validated, groupingId, latestSeq or lastReadSeq.
        // The paging counters, which are not parceled, do appear here.
        StringBuilder strReturn = new StringBuilder();
        strReturn.append("Group");
        strReturn.append("{gid=").append(gid);
        strReturn.append(", groupName='").append(groupName).append('\'');
        strReturn.append(", chatOpt=").append(chatOpt);
        strReturn.append(", msgObtainPages=").append(msgObtainPages);
        strReturn.append(", msgObtainIndex=").append(msgObtainIndex);
        strReturn.append(", msgReadId=").append(msgReadId);
        strReturn.append(", msgReadSbmi=").append(msgReadSbmi);
        strReturn.append(", ownerId=").append(ownerId);
        strReturn.append(", remark='").append(remark).append('\'');
        strReturn.append(", bulletin='").append(bulletin).append('\'');
        strReturn.append(", desc='").append(desc).append('\'');
        strReturn.append(", tag='").append(tag).append('\'');
        strReturn.append(", timestamp=").append(timestamp);
        strReturn.append(", member_timestamp=").append(memberTimestamp);
        strReturn.append(", contacts_timestamp=").append(contactsTimestamp);
        strReturn.append(", friendlyLevel=").append(friendlyLevel);
        strReturn.append(", ban=").append(ban);
        strReturn.append(", head='").append(head).append('\'');
        strReturn.append(", scheme=").append(scheme);
        strReturn.append(", orderName='").append(orderName).append('\'');
        strReturn.append(", menagerIdList=").append(menagerIdList);
        strReturn.append(", memberIdList=").append(memberIdList);
        strReturn.append(", class1=").append(class1);
        strReturn.append(", class2=").append(class2);
        strReturn.append(", cardTimestamp=").append(cardTimestamp);
        strReturn.append(", corpId=").append(corpId);
        strReturn.append(", quietJoin=").append(quietJoin);
        strReturn.append(", quietQuit=").append(quietQuit);
        strReturn.append(", watermark=").append(watermark);
        strReturn.append('}');
        return strReturn.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the wire format that readFromParcel mirrors. msgObtainPages,
        // msgObtainIndex, msgReadId, msgReadSbmi, menagerIdList, memberIdList and cardTimestamp
        // are not written.
        dest.writeLong(gid);
        dest.writeString(groupName);
        dest.writeInt(chatOpt);
        dest.writeLong(ownerId);
        dest.writeString(remark);
        dest.writeString(bulletin);
        dest.writeString(desc);
        dest.writeString(tag);
        dest.writeInt(timestamp);
        dest.writeInt(friendlyLevel);
        dest.writeInt(ban);
        dest.writeString(head);
        dest.writeInt(scheme);
        dest.writeString(orderName);
        dest.writeInt(class1);
        dest.writeInt(class2);
        dest.writeInt(memberTimestamp);
        dest.writeLong(contactsTimestamp);
        dest.writeInt(corpId);
        dest.writeInt(quietJoin);
        dest.writeInt(quietQuit);
        dest.writeInt(watermark);
        dest.writeInt(shareFlag);
        dest.writeInt(validated);
        dest.writeInt(groupingId);
        dest.writeLong(latestSeq);
        dest.writeLong(lastReadSeq);
    }

}
