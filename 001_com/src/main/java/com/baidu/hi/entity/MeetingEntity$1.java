package com.baidu.hi.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator for MeetingEntity. It only delegates to MeetingEntity(Parcel), which fixes
 * the read order.
 */
final class MeetingEntity$1 implements Parcelable.Creator<MeetingEntity> {
	
	public MeetingEntity createMeeting(Parcel parcel)
	{
		return new MeetingEntity(parcel);
	}

	public MeetingEntity[] newMeetingArray(int size)
	{
		return new MeetingEntity[size];
	}

	@Override
	public MeetingEntity createFromParcel(Parcel source) {
		return createMeeting(source);
	}

	@Override
	public MeetingEntity[] newArray(int size) {
		return newMeetingArray(size);
	}
}
