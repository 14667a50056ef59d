/*
 * Holds one meeting room's details as a JSON-mapped, Parcelable entity, with a nested type for
 * each device attached to the room. The device list is kept twice: as the raw JSON string
 * deviceInfo and as MeetingDeviceEntity objects that setDeviceInfo parses from it. writeToParcel
 * and the Parcel constructor must keep the same field order. The nested list is rebuilt with
 * MeetingDeviceEntity's class loader, so its elements come back as that type.
 */
package com.baidu.hi.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.baidu.hi.BaseEntity;
import com.baidu.hi.utils.StringUtil2;

import java.util.ArrayList;
import java.util.List;

/**
 * 会议实体类
 */
public class MeetingEntity extends BaseEntity implements Parcelable {
    private long id;
    private String name;
    private int capacity;
    private int video;
    private String meetingTel;
    private String meetingEmail;
    private String model;
    private String serialNumber;
    private String location;
    /**
     * Mapped to the lowercase "deviceinfo" JSON key; the same string feeds deviceInfoList through
     * setDeviceInfo.
     */
    @JSONField(name = "deviceinfo")
    private String deviceInfo;
    /**
     * Parsed form of deviceInfo. setDeviceInfoList can also set it directly, and then it need not
     * match the string.
     */
    private List<MeetingDeviceEntity> deviceInfoList;
    private long imid;
    private long timestamp;

    public MeetingEntity() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; swapping two reads would shift
     * every later value.
     */
    MeetingEntity(Parcel in) {
        id = in.readLong();
        name = in.readString();
        capacity = in.readInt();
        video = in.readInt();
        meetingTel = in.readString();
        meetingEmail = in.readString();
        model = in.readString();
        serialNumber = in.readString();
        location = in.readString();
        deviceInfo = in.readString();
        deviceInfoList = new ArrayList<>();
        // readArrayList needs MeetingDeviceEntity's class loader to find that type's CREATOR for
        // each element that writeList wrote.
        deviceInfoList = in.readArrayList(MeetingDeviceEntity.class.getClassLoader());
        imid = in.readLong();
        timestamp = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeInt(capacity);
        dest.writeInt(video);
        dest.writeString(meetingTel);
        dest.writeString(meetingEmail);
        dest.writeString(model);
        dest.writeString(serialNumber);
        dest.writeString(location);
        dest.writeString(deviceInfo);
        // writeList records each element with its type, which lets the Parcel constructor read the
        // list back with readArrayList.
        dest.writeList(deviceInfoList);
        dest.writeLong(imid);
        dest.writeLong(timestamp);
    }

    public static final Parcelable.Creator<MeetingEntity> CREATOR = new Parcelable.Creator<MeetingEntity>() {
        @Override
        public MeetingEntity createFromParcel(Parcel in) {
            return new MeetingEntity(in);
        }

        @Override
        public MeetingEntity[] newArray(int size) {
            return new MeetingEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public int getCapacity() {
        return capacity;
    }

    public String getDeviceInfo() {
        return deviceInfo;
    }

    public List<MeetingDeviceEntity> getDeviceInfoList() {
        return deviceInfoList;
    }

    public long getId() {
        return id;
    }

    public long getImid() {
        return imid;
    }

    public String getLocation() {
        return location;
    }

    public String getMeetingEmail() {
        return meetingEmail;
    }

    public String getMeetingTel() {
        return meetingTel;
    }

    public String getModel() {
        return model;
    }

    public String getName() {
        return name;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getVideo() {
        return video;
    }

    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }

    public void setDeviceInfo(String deviceInfo) {
        // Only a non-empty string is parsed. A JSON array of two device objects gives a two-entry
        // list, while an empty or null string is stored but leaves the existing list in place. If
        // parsing throws, deviceInfo is not assigned.
        if (StringUtil2.isNotEmpty(deviceInfo)) {
            deviceInfoList = JSON.parseArray(deviceInfo,
                    MeetingDeviceEntity.class);
        }
        this.deviceInfo = deviceInfo;
    }

    public void setDeviceInfoList(List<MeetingDeviceEntity> meetDeviceEntities) {
        // Does not update deviceInfo, so the string and the list can differ afterwards.
        this.deviceInfoList = meetDeviceEntities;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setImid(long imid) {
        this.imid = imid;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setMeetingEmail(String meetingEmail) {
        this.meetingEmail = meetingEmail;
    }

    public void setMeetingTel(String meetingTel) {
        this.meetingTel = meetingTel;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setVideo(int video) {
        this.video = video;
    }

    /**
     * One device in the room: type, phone number and uid, parcelled as string, string, long.
     */
    public static class MeetingDeviceEntity extends BaseEntity implements Parcelable {
        private String deviceType;
        private String tel;
        private long uid;

        public int describeContents() {
            return 0;
        }

        public MeetingDeviceEntity() {
        }

        /**
         * Reads in the same order writeToParcel writes.
         */
        MeetingDeviceEntity(Parcel in) {
            this.deviceType = in.readString();
            this.tel = in.readString();
            this.uid = in.readLong();
        }

        /**
         * @return the deviceType
         */
        public String getDeviceType() {
            return deviceType;
        }

        /**
         * @return the tel
         */
        public String getTel() {
            return tel;
        }

        /**
         * @return the uid
         */
        public long getUid() {
            return uid;
        }

        /**
         * @param deviceType the deviceType to set
         */
        public void setDeviceType(String deviceType) {
            this.deviceType = deviceType;
        }

        /**
         * @param tel the tel to set
         */
        public void setTel(String tel) {
            this.tel = tel;
        }

        /**
         * @param uid the uid to set
         */
        public void setUid(long uid) {
            this.uid = uid;
        }

        @Override
        public void writeToParcel(Parcel outParcel, int flag) {
            // Must stay in the order the Parcel constructor reads.
            outParcel.writeString(deviceType);
            outParcel.writeString(tel);
            outParcel.writeLong(uid);
        }

        /**
         * Builds instances through the MeetingDeviceEntity Parcel constructor; the
         * helper methods only delegate.
         */
        public static final Parcelable.Creator<MeetingDeviceEntity> CREATOR = new Parcelable.Creator<MeetingDeviceEntity>() {

            public MeetingDeviceEntity createMeetingDevice(Parcel in) {
                return new MeetingDeviceEntity(in);
            }

            public MeetingDeviceEntity[] newMeetingDeviceArray(int size) {
                return new MeetingDeviceEntity[size];
            }

            @Override
            public MeetingDeviceEntity createFromParcel(Parcel source) {
                return createMeetingDevice(source);
            }
            @Override
            public MeetingDeviceEntity[] newArray(int size) {
                return newMeetingDeviceArray(size);
            }

        };
    }
}
