/*
 * setDeviceInfo keeps the raw JSON text and also parses it into a list of device objects. A Parcel
 * round trip of MeetingEntity keeps the scalar fields, the raw text and the parsed list together.
 * Setting empty text replaces the stored text but leaves the list already parsed.
 */
package com.baidu.hi.entity;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A meeting room's devices: read from the JSON text the server sends, and kept when the meeting
 * is handed to another screen through a Parcel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MeetingEntityTest {

    /**
     * Two devices. The second has an empty tel and uid 43, and its values are checked only after
     * the parcel, so the list must be rebuilt or carried on the reading side.
     */
    private static final String DEVICES = "[{\"deviceType\":\"phone\",\"tel\":\"1001\",\"uid\":42},"
            + "{\"deviceType\":\"box\",\"tel\":\"\",\"uid\":43}]";

    @Test
    public void meetingReadsItsDevicesAndKeepsThemThroughAParcel() {
        MeetingEntity meeting = new MeetingEntity();
        meeting.setId(3L);
        meeting.setName("Room A");
        meeting.setCapacity(12);
        meeting.setImid(9000L);
        meeting.setDeviceInfo(DEVICES);

        assertEquals(2, meeting.getDeviceInfoList().size());
        assertEquals("phone", meeting.getDeviceInfoList().get(0).getDeviceType());
        assertEquals("1001", meeting.getDeviceInfoList().get(0).getTel());

        Parcel parcel = Parcel.obtain();
        meeting.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        MeetingEntity back = MeetingEntity.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals(3L, back.getId());
        assertEquals("Room A", back.getName());
        assertEquals(12, back.getCapacity());
        assertEquals(9000L, back.getImid());
        // The raw text comes back character for character, alongside the parsed list.
        assertEquals(DEVICES, back.getDeviceInfo());
        assertEquals(2, back.getDeviceInfoList().size());
        assertEquals(43L, back.getDeviceInfoList().get(1).getUid());
        assertEquals("box", back.getDeviceInfoList().get(1).getDeviceType());
    }

    @Test
    public void emptyDeviceTextKeepsTheDevicesAlreadyRead() {
        MeetingEntity meeting = new MeetingEntity();
        meeting.setDeviceInfo(DEVICES);
        // Afterwards the stored text is empty but the list still holds the two devices read
        // before, so text and list no longer match.
        meeting.setDeviceInfo("");

        assertEquals(2, meeting.getDeviceInfoList().size());
        assertEquals("", meeting.getDeviceInfo());
    }
}
