/*
 * Represents a member of a group topic, extending Member with the topic id, login name, alias,
 * inviter and ordering, and can be passed between components as a Parcelable. Both name getters
 * look up the contact through ContactManager first, then fall back to display_name, lid, the
 * numeric friendId and finally a default resource string. Two members are equal when topicId and
 * friendId match. A parcel carries only id, topicId, friendId, lid, moniker, srcType, srcId and
 * display_name.
 */
package com.baidu.hi.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.hi.HiApplication;
import com.baidu.hi.email.R;
import com.baidu.hi.logic.ContactManager;
import com.baidu.hi.utils.StringUtils2;

public class TopicMember extends Member implements Parcelable {
    public long topicId = 0; //所属群id
    public String lid;
    public String moniker; //在群组中人员的别名
    public String display_name;
    public int order;
    public int srcType; //邀请者类型
    public long srcId; //邀请者id
    public int topicAbility;
    /**
     * The member's name in pinyin and the md5 of their head, as the picker that chose them had
     * them.
     */
    public String pinyin;
    public String headMd5;

    public TopicMember() {
    }

    TopicMember(Parcel Parcel) {
        readFromParcel(Parcel);
    }

    /**
     * Order of fallbacks: contact name, display_name, lid, friendId as text, then the default;
     * moniker is never consulted. Example: no contact, empty display_name and lid, and friendId 42
     * give "42".
     */
    public String getUsername() {
        Contact contact = ContactManager.getInstance().getContact(friendId);
        if (contact != null) {
            String name = contact.getDisplayName();
            if (StringUtils2.isNotEmpty(name)) {
                return name;
            }
        }

        if (StringUtils2.isNotEmpty(display_name)) {
            return display_name;
        }

        if (StringUtils2.isNotEmpty(lid)) {
            return lid;
        }
        if (0 != friendId) {
            return Long.toString(friendId);
        }
        return HiApplication.context.getString(R.string.topic_member_default_name);
    }

    /**
     * Follows the same steps as getUsername, so both return the same text for a member.
     */
    public String getDisplayName() {
        Contact contact = ContactManager.getInstance().getContact(friendId);
        if (contact != null) {
            String contactName = contact.getDisplayName();
            if (StringUtils2.isNotEmpty(contactName)) {
                return contactName;
            }
        }

        if (StringUtils2.isNotEmpty(display_name)) {
            return display_name;
        }

        if (StringUtils2.isNotEmpty(lid)) {
            return lid;
        }

        if (friendId != 0) {
            return Long.toString(friendId);
        }

        return HiApplication.context.getString(R.string.topic_member_default_name);
    }

    /**
     * Must mirror writeToParcel: id, topicId, friendId, lid, moniker, srcType, srcId,
     * display_name. order, topicAbility, pinyin and headMd5 are not carried and come back as
     * defaults.
     */
    private void readFromParcel(Parcel Parcel) {
        id = Parcel.readLong();
        topicId = Parcel.readLong();
        friendId = Parcel.readLong();
        lid = Parcel.readString();
        moniker = Parcel.readString();
        srcType = Parcel.readInt();
        srcId = Parcel.readLong();
        display_name = Parcel.readString();
    }


    // 群id与联系人id都相同时视为同一个成员
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        TopicMember userRole = (TopicMember) o;

        // id, names and order do not count, so one person in two topics compares unequal.
        if (topicId != userRole.topicId) {
            return false;
        }
        if (friendId != userRole.friendId) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = 31;
        // Mixes friendId then topicId into an int, truncating the longs; it uses the same two
        // fields as equals, so equal members hash alike. Example: friendId 2 and topicId 3 give
        // (31 + 2) * 31 + 3 = 1026.
        result = (int) (result + friendId);
        result = (int) (result * 31 + topicId);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // Leaves out pinyin and headMd5 and prints raw fields, not the looked-up display name.
        final StringBuilder sb = new StringBuilder("TopicMember{");

        sb.append("id=");
        sb.append(id);
        sb.append(", ");

        sb.append("topicId=");
        sb.append(topicId);
        sb.append(", ");

        sb.append("friendId=");
        sb.append(friendId);
        sb.append(", ");

        sb.append("lid=");
        sb.append('\'');
        sb.append(lid);
        sb.append('\'');
        sb.append(", ");

        sb.append("moniker=");
        sb.append('\'');
        sb.append(moniker);
        sb.append('\'');
        sb.append(", ");

        sb.append("topicAbility=");
        sb.append(topicAbility);
        sb.append(", ");

        sb.append("order=");
        sb.append(order);
        sb.append(", ");


        sb.append("src_type=");
        sb.append(srcType);
        sb.append(", ");

        sb.append("src_id=");
        sb.append(srcId);
        sb.append(", ");

        sb.append("display_name=");
        sb.append('\'');
        sb.append(display_name);
        sb.append('\'');


        sb.append('}');

        return sb.toString();
    }

    /**
     * Used by Parcel to rebuild a member through the package-private Parcel constructor.
     */
    public static final Creator<TopicMember> CREATOR = new Creator<TopicMember>() {
        @Override
        public TopicMember createFromParcel(Parcel Parcel) {
            return new TopicMember(Parcel);
        }

        @Override
        public TopicMember[] newArray(int i) {
            return new TopicMember[i];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Writes the eight parceled fields in the order readFromParcel reads them.
        parcel.writeLong(id);
        parcel.writeLong(topicId);
        parcel.writeLong(friendId);
        parcel.writeString(lid);
        parcel.writeString(moniker);
        parcel.writeInt(srcType);
        parcel.writeLong(srcId);
        parcel.writeString(display_name);
    }
}
