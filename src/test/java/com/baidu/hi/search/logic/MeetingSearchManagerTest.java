/*
 * Parses device JSON through MeetingEntity's setDeviceInfo and getDeviceInfoList and hands the
 * resulting list to findHiboxUid.
 */
package com.baidu.hi.search.logic;

import static org.junit.Assert.assertEquals;

import com.baidu.hi.entity.MeetingEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/**
 * A meeting room's detail names its devices as a JSON array; the room's imid is the uid of its
 * first hibox, whatever the case of the type, or 0 without one.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetingSearchManagerTest {

    @Test
    public void theRoomImidIsTheUidOfItsFirstHibox() {
        MeetingEntity meeting = new MeetingEntity();
        // A phone comes first, then two hiboxes whose types differ only in case; 42 wins because
        // it is the first hibox, and the phone's uid 7 is never taken.
        meeting.setDeviceInfo("[{\"deviceType\":\"phone\",\"tel\":\"100\",\"uid\":7},"
                + "{\"deviceType\":\"HiBox\",\"uid\":42},{\"deviceType\":\"hibox\",\"uid\":43}]");

        assertEquals(42L, MeetingSearchManager.getInstance().findHiboxUid(meeting.getDeviceInfoList()));
    }

    @Test
    public void aRoomWithoutHiboxOrDevicesHasNoImid() {
        MeetingEntity meeting = new MeetingEntity();
        // The only device is a phone, so there is no hibox to take a uid from.
        meeting.setDeviceInfo("[{\"deviceType\":\"phone\",\"uid\":7}]");

        assertEquals(0L, MeetingSearchManager.getInstance().findHiboxUid(meeting.getDeviceInfoList()));
        // An empty list and null also give 0, so a caller needs no check for either before the
        // lookup.
        assertEquals(0L, MeetingSearchManager.getInstance().findHiboxUid(
                Collections.<MeetingEntity.MeetingDeviceEntity>emptyList()));
        assertEquals(0L, MeetingSearchManager.getInstance().findHiboxUid(null));
    }
}
