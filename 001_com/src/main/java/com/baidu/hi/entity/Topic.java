/*
 * Represents a group topic with its server state (id, names, owner, read positions, counts and
 * flags) and can be passed between Android components as a Parcelable. Display names fall back
 * from title to rawName to a default resource string, and buildDisplayName joins up to eight
 * member names. Identity is tid alone: equals and hashCode ignore every other field. A parcel
 * carries 17 fields in a fixed order, so fields left out, such as rawName, unreadCount and
 * memberIds, come back as their initializers or Java defaults after unparceling.
 */
package com.baidu.hi.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.hi.HiApplication;
import com.baidu.hi.email.R;
import com.baidu.hi.utils.StringUtils2;

import java.util.ArrayList;
import java.util.List;

public class Topic implements Parcelable {

    /**
     * 群ID
     */
    public long tid = 0;

    /**
     * 群头像
     */
    public String head;

    /**
     * 群名称
     */
    public String title;

    /**
     * 原始群名称
     */
    public String rawName;

    /**
     * 排序用的名称
     */
    public String orderName;

    /**
     * 群创建者
     */
    public long ownerId = 0;

    /**
     * 群组通知状态，默认1
     */
    public int notifyStatus = 1;

    /**
     * 群组可见性
     */
    public int visibility = 0;

    /**
     * 成员上限
     */
    public int maxMembers = 100;

    /**
     * 群备注
     */
    public String remark;

    public int reservedFlag;

    public int reservedValue;

    /**
     * 组织名
     */
    public String orgName;

    /**
     * 扩展字段
     */
    public String extraInfo;

    /**
     * 成员列表
     */
    public List<Long> memberIds;

    /**
     * 群模式
     */
    public int mode;

    public int corpId;

    /**
     * 免打扰设置，默认为0
     */
    public int chatOpt = 0;

    /**
     * 分组排序之后的顺序
     */
    public int sortOrder;

    /**
     * msgid for read
     */
    public long msgReadId = 0;

    public long msgReadSbmi = 0;

    /** 服务器上最新一条消息的序号 */
    public long latestSeq;

    /** 服务器上已读到的消息序号 */
    public long lastReadSeq;

    /**
     * 鉴权类型，默认1
     */
    public int scheme = 1;

    /**
     * 时间戳
     */
    public int timestamp;

    /**
     * Not parceled, so a Topic read from a parcel starts at 0.
     */
    public int unreadCount = 0;

    public long lastSeenTime = 0;

    /**
     * 最后活跃（最后一条消息）时间，服务器的 last_active_time
     */
    public long lastMsgTime;

    public int flags = 0;

    /**
     * watermark
     */
    public int watermark = 1;

    /**
     * 创建时间
     */
    public long createTime;

    /**
     * 是否标记
     */
    public int isMarked;

    /**
     * 当前成员数
     */
    public int memberCount;

    /**
     * 是否置顶
     */
    public int stickyOnTop;

    /**
     * 是否显示群成员昵称
     */
    public int showNicknames;

    /**
     * 我在群里的昵称
     */
    public String myNickname;

    /**
     * 我设置的聊天背景
     */
    public String myBackground;

    /**
     * 成员列表的时间戳
     */
    public int memberTimestamp;

    /**
     * 成员数的时间戳
     */
    public int memberNumTimestamp;

    /**
     * 成员状态的时间戳
     */
    public long memStatusTimestamp;

    /**
     * 验证时间
     */
    public int hasValid;

    /**
     * 是否需要刷新成员列表，1为需要
     */
    public int needRefreshMembers;

    /**
     * 话题状态，0为正常，1为已不在话题中
     */
    public int status;

    public Topic() {
        // Only this constructor creates the member list; the parcel constructor leaves memberIds
        // null.
        memberIds = new ArrayList<>();

    }

    /**
     * Field initializers still run, so defaults like maxMembers 100 apply before readFromParcel
     * overwrites the parceled fields.
     */
    Topic(Parcel Parcel) {
        readFromParcel(Parcel);
    }

    /**
     * 获取群名称
     */
    public String getDisplayName() {
        // Prefers title, then rawName, then the topic_default_name string, using
        // StringUtils2.isNotEmpty to decide whether each is present.
        if (!StringUtils2.isNotEmpty(title)) {
            if (StringUtils2.isNotEmpty(rawName)) {
                return rawName;
            } else {
               return HiApplication.context.getString(R.string.topic_default_name);
            }
        } else {
            return title;
        }
    }

    /**
     * The name shown for the topic, as getDisplayName.
     */
    public String getTopicName() {
        return getDisplayName();
    }

    /**
     * A second alias for getDisplayName, so all three name getters give the same text.
     */
    public String getName() {
        return getDisplayName();
    }

    /**
     * A name made of the members' names, as buildDisplayName.
     */
    public static String buildName(final List<TopicMember> members) {
        return buildDisplayName(members);
    }

    /**
     * 获取群名称，没有时返回空字符串
     */
    public String getTitle() {
        // Same fallback as getDisplayName, but ends with an empty string instead of the default
        // name, so a missing name can be told apart.
        if (!StringUtils2.isNotEmpty(title)) {
            if (StringUtils2.isNotEmpty(rawName)) {
                return rawName;
            } else {
                return "";
            }
        } else {
            return title;
        }
    }

    /**
     * Each member's name comes from getUsername, which looks up ContactManager for every member it
     * visits.
     */
    public static String buildDisplayName(final List<TopicMember> members) {
        int count = 0;
        StringBuilder buffer = new StringBuilder();
        if (members != null) {
            // Stops once 8 names are appended; null members and members whose name is empty are
            // skipped and not counted.
            for (int i = 0; i < members.size() && count < 8; i++) { //最多8个成员名
                TopicMember friend = members.get(i);
                if (friend == null) {
                    continue;
                }

                // count, not i, decides the separator, so it goes only before names after the
                // first appended one and skipped leading members add none.
                if (count != 0 && StringUtils2.isNotEmpty(friend.getUsername())) {
                    buffer.append(HiApplication.context.getString(R.string.topic_name_comma));
                }

                String firstName = friend.getUsername();
                if (StringUtils2.isNotEmpty(firstName)) {
                    buffer.append(firstName);
                    count++;
                }
            }
        }
        String name = buffer.toString();
        if (StringUtils2.isNotEmpty(name)) {
            // Names over 30 chars are cut to their first 29; a 35-char result returns chars 0
            // through 28.
            if (name.length() > 30) {
                name = name.substring(0, 29); //截取到最大长度为止
            }
            return name;
        } else {
            // A null or empty member list, or one with no usable name, gives the default topic
            // name.
            return HiApplication.context.getString(R.string.topic_default_name);
        }
    }

    /**
     * 获取群头像图片
     */
    public String getHeadUrl() {
        return getHeadImageName();
    }

    /**
     * Returns null when head is empty. Three ;-separated parts become part0.part2; otherwise a
     * head with exactly one dot is used as it is and any other gets .jpg appended. Example:
     * "a;b;png" gives "a.png", "a.png" stays and "a" gives "a.jpg".
     */
    public String getHeadImageName() {
        String headImg = null;
        if (StringUtils2.isNotEmpty(head)) {
            String[] headInfo = head.split(";");

            if (headInfo.length == 3) {
                headImg = headInfo[0] + "." + headInfo[2];
            } else {
                if (head.split("\\.").length == 2) {
                    // origin file name, eg: xxx.jpg
                    headImg = head;
                } else {
                    // incomplete file name
                    headImg = head + ".jpg";
                }
            }
        }
        return headImg;
    }

    /**
     * Reads in exactly the order writeToParcel writes; adding or moving a field needs the same
     * change on both sides, or every later value is read from the wrong position.
     */
    private void readFromParcel(Parcel Parcel) {
        tid = Parcel.readLong();
        head = Parcel.readString();
        title = Parcel.readString();
        orderName = Parcel.readString();
        ownerId = Parcel.readLong();
        notifyStatus = Parcel.readInt();
        visibility = Parcel.readInt();
        maxMembers = Parcel.readInt();
        remark = Parcel.readString();
        orgName = Parcel.readString();
        extraInfo = Parcel.readString();
        chatOpt = Parcel.readInt();
        msgReadId = Parcel.readLong();
        msgReadSbmi = Parcel.readLong();
        timestamp = Parcel.readInt();
        corpId = Parcel.readInt();
        watermark = Parcel.readInt();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Topic topic = (Topic) o;

        if (tid != topic.tid) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = 31;
        // 31 plus tid, truncated to int; equal topics share a tid, so they hash alike. Example:
        // tid 5 hashes to 36.
        result = (int) (result + tid);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Topic[");
        builder.append("tid=");
        builder.append(tid);
        builder.append(", ");

        builder.append("name=");
        // Goes through getDisplayName, so a topic with no title or rawName prints the default name
        // resource.
        builder.append(getDisplayName());
        builder.append(", ");

        builder.append("chat_opt=");
        builder.append(chatOpt);
        builder.append(", ");

        builder.append("msgReadId=");
        builder.append(msgReadId);
        builder.append(", ");

        builder.append("msgReadSbmi=");
        builder.append(msgReadSbmi);
        builder.append(", ");

        builder.append("ownerId=");
        builder.append(ownerId);
        builder.append(", ");

        builder.append("remark=");
        builder.append(remark);
        builder.append(", ");

        builder.append("timestamp=");
        builder.append(timestamp);
        builder.append(", ");

        builder.append("head=");
        builder.append(head);
        builder.append(", ");

        builder.append("orderName=");
        builder.append(orderName);
        builder.append(", ");

        builder.append("watermark=");
        builder.append(watermark);

        builder.append("]");

        return builder.toString();
    }

    /**
     * Used by Parcel to rebuild a Topic through the package-private Parcel constructor.
     */
    public static final Creator<Topic> CREATOR = new Creator<Topic>() {
        @Override
        public Topic createFromParcel(Parcel Parcel) {
            return new Topic(Parcel);
        }

        @Override
        public Topic[] newArray(int i) {
            return new Topic[i];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Writes the 17 parceled fields; the order must match readFromParcel.
        parcel.writeLong(tid);
        parcel.writeString(head);
        parcel.writeString(title);
        parcel.writeString(orderName);
        parcel.writeLong(ownerId);
        parcel.writeInt(notifyStatus);
        parcel.writeInt(visibility);
        parcel.writeInt(maxMembers);
        parcel.writeString(remark);
        parcel.writeString(orgName);
        parcel.writeString(extraInfo);
        parcel.writeInt(chatOpt);
        parcel.writeLong(msgReadId);
        parcel.writeLong(msgReadSbmi);
        parcel.writeInt(timestamp);
        parcel.writeInt(corpId);
        parcel.writeInt(watermark);
    }
}
