/*
 * Round-trips two entities through JSON. ClientInfo.fromJson is static and returns a new object,
 * while CustomEmotion.fromJson fills the object it is called on and keeps fields the text lacks.
 * The tests cover full text, text missing fields, text missing a required field, and empty text.
 */
package com.baidu.hi.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The JSON forms of a peer client's login (ClientInfo) and of a custom emotion (CustomEmotion):
 * what is written, what is read back, and what a partial or broken text leaves behind.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EntityJsonTest {

    @Test
    public void peerClientComesBackEqualFromItsJson() {
        ClientInfo info = new ClientInfo();
        info.platform = 2;
        // A value above the int range, to show that time is carried as a long.
        info.time = 1700000000123L;
        info.device = "phone";
        info.location = null;
        info.status = 1;

        ClientInfo back = ClientInfo.fromJson(info.toJson());

        // The null location comes back null and the objects are still equal, so equals and
        // hashCode accept two nulls in the same field.
        assertEquals(info, back);
        assertEquals(info.hashCode(), back.hashCode());
        assertEquals(1700000000123L, back.time);
        assertNull(back.location);
    }

    @Test
    public void peerClientsDifferingInOneNullableFieldAreNotEqual() {
        ClientInfo a = ClientInfo.fromJson("{\"platform\":1,\"time\":5,\"status\":0,\"device\":\"pc\"}");
        ClientInfo b = ClientInfo.fromJson("{\"platform\":1,\"time\":5,\"status\":0}");

        // Checked in both directions, so a null device on either side makes the objects unequal.
        assertFalse(a.equals(b));
        assertFalse(b.equals(a));
    }

    /**
     * Without status, fromJson fails with NullPointerException, while device and location may be
     * left out.
     */
    @Test(expected = NullPointerException.class)
    public void peerClientWithoutStatusIsRejected() {
        ClientInfo.fromJson("{\"platform\":1,\"time\":5}");
    }

    @Test
    public void emotionCarriesItsFileValuesThroughJson() {
        CustomEmotion emotion = new CustomEmotion();
        emotion.setFid("f-1");
        emotion.setType("gif");
        emotion.setOfficial(1);
        emotion.setSize(2048L);
        emotion.setName("smile");

        CustomEmotion back = new CustomEmotion();
        // The values are read into a separate object, so everything on it comes only from the JSON
        // text.
        back.fromJson(emotion.toJson());

        assertEquals("f-1", back.getFid());
        assertEquals("gif", back.getType());
        assertEquals(1, back.getOfficial());
        assertEquals(2048L, back.getSize());
        // Only the file values are written; the name stays behind.
        assertNull(back.getName());
    }

    @Test
    public void emotionKeepsSizeAndOfficialWhenTheyAreMissing() {
        CustomEmotion emotion = new CustomEmotion();
        emotion.setFid("old");
        emotion.setOfficial(3);
        emotion.setSize(99L);

        // Only fid is present: fid is replaced and type is set to null, while official 3 and size
        // 99 keep their earlier values.
        emotion.fromJson("{\"fid\":\"new\"}");

        assertEquals("new", emotion.getFid());
        assertNull(emotion.getType());
        assertEquals(3, emotion.getOfficial());
        assertEquals(99L, emotion.getSize());

        // Empty text changes nothing, so the values from the previous read stay.
        emotion.fromJson("");
        assertEquals("new", emotion.getFid());
        assertTrue(emotion.getSize() == 99L);
    }
}
