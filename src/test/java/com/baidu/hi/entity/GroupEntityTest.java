/*
 * Checks Group's head image name in its three stored forms ("base;x;ext", "base.ext" and a bare
 * base). getHeadBaseName and the static buildHeadUrl must give the same result for each. It also
 * checks splitHeadName, the display-name fallback, a Parcel round trip of the group's fields, and
 * which quiet-quit values count as on.
 */
package com.baidu.hi.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A group's head image name in its three stored forms, and a group handed between screens
 * through a Parcel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GroupEntityTest {

    @Test
    public void headNameIsBuiltTheSameWayFromEveryStoredForm() {
        // Each row pairs a stored head with its expected name. The semicolon form drops the middle
        // field, a bare name gets .jpg, and a.b.c gets .jpg appended even though abc.png is kept
        // as is.
        String[][] cases = {
                {"abc;1;png", "abc.png"},
                {"abc.png", "abc.png"},
                {"abc", "abc.jpg"},
                {"a.b.c", "a.b.c.jpg"},
        };
        for (String[] c : cases) {
            Group group = new Group();
            group.head = c[0];
            // The stored form is the assertion message, so a failure names the row that broke.
            assertEquals(c[0], c[1], group.getHeadBaseName());
            assertEquals(c[0], c[1], Group.buildHeadUrl(c[0]));
        }

        Group noHead = new Group();
        // With no head, the base name is an empty string, while buildHeadUrl(null) and
        // splitHeadName give null.
        assertEquals("", noHead.getHeadBaseName());
        assertNull(Group.buildHeadUrl(null));
        assertNull(noHead.splitHeadName());
    }

    @Test
    public void headNameSplitsIntoBaseAndExtension() {
        Group group = new Group();
        group.head = "abc;1;png";
        // The semicolon form splits into abc and png with no dot, but the bare form gives .jpg
        // with a leading dot, so callers see two extension shapes.
        assertEquals("abc", group.splitHeadName()[0]);
        assertEquals("png", group.splitHeadName()[1]);

        group.head = "abc";
        assertEquals("abc", group.splitHeadName()[0]);
        assertEquals(".jpg", group.splitHeadName()[1]);
    }

    @Test
    public void displayNameFallsBackOnlyWhenTheNameIsEmpty() {
        assertEquals("team", Group.getDisplayName("team", "fallback"));
        // Only an empty name falls back; when both values are null, the result is null.
        assertEquals("fallback", Group.getDisplayName("", "fallback"));
        assertNull(Group.getDisplayName(null, null));
    }

    @Test
    public void groupSurvivesAParcel() {
        Group group = new Group();
        group.gid = 1234567890123L;
        group.groupName = "devs";
        group.ownerId = 77L;
        group.bulletin = "hello";
        group.head = "abc;1;png";
        group.scheme = 4;
        // 2^40, beyond the int range, so the timestamp must travel as a long.
        group.contactsTimestamp = 1L << 40;
        group.corpId = 9;
        group.setQuietJoin(1);
        group.setQuietQuit(1);
        group.watermark = 0;

        Parcel parcel = Parcel.obtain();
        group.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Group back = Group.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals(1234567890123L, back.gid);
        assertEquals("devs", back.groupName);
        assertEquals(77L, back.ownerId);
        assertEquals("hello", back.bulletin);
        // The head survives the parcel in its semicolon form, which getHeadBaseName still turns
        // into abc.png.
        assertEquals("abc.png", back.getHeadBaseName());
        assertEquals(4, back.scheme);
        assertEquals(1L << 40, back.contactsTimestamp);
        assertEquals(9, back.corpId);
        assertEquals(1, back.getQuietJoin());
        assertTrue(back.isQuietQuitOn());
        assertEquals(0, back.watermark);
    }

    @Test
    public void onlyQuietQuitOneIsOn() {
        Group group = new Group();
        // Both 2 and 0 read as off, so only the value 1 turns quiet quit on.
        group.setQuietQuit(2);
        assertFalse(group.isQuietQuitOn());
        group.setQuietQuit(0);
        assertFalse(group.isQuietQuitOn());
    }
}
