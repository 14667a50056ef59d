package com.baidu.hi.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.hi.BaseEntity;

/**
 * Parceled as deviceType, tel, uid; the Parcel constructor and writeToParcel must keep this order.
 */
class MeetingDeviceEntity extends BaseEntity implements Parcelable {
	private String deviceType;
	private String tel;
	private long uid;

	public int describeContents() {
		return 0;
	}

	MeetingDeviceEntity() {
	}

	/**
	 * Reads in the same order writeToParcel writes. Reading a string where a long was written
	 * shifts every later field.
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
