/*
 * Checks which TopChat and TopicIdEntry objects count as one item, using HashSet, equals and
 * hashCode. It also checks that SelectParameters keeps every option through a Parcel round trip,
 * with both set and unset values. Each round trip writes the object, rewinds the Parcel to
 * position 0, reads a new object through CREATOR and only then recycles the Parcel.
 */
package com.baidu.hi.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Which pinned chats and topic counters count as the same chat (TopChat, TopicIdEntry), and the
 * selection options handed between screens through a Parcel (SelectParameters).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EntityIdentityParcelTest {

    @Test
    public void pinnedAndUnpinnedEntriesOfOneChatAreOneItem() {
        Set<TopChat> tops = new HashSet<>();
        // The second add is dropped because it equals the first. Equality and hashing therefore
        // ignore the extra pin values and depend only on id 42 and chat type 2.
        tops.add(new TopChat(42L, 2, 1, 1000L));
        tops.add(new TopChat(42L, 2));

        assertEquals(1, tops.size());
        assertEquals(new TopChat(42L, 2, 1, 1000L), new TopChat(42L, 2, 0, 0L));
    }

    @Test
    public void sameIdInAnotherChatTypeIsAnotherChat() {
        // A change in either chat type (2 to 6) or id (42 to 43) alone is enough to make two
        // entries different.
        assertFalse(new TopChat(42L, 2).equals(new TopChat(42L, 6)));
        assertFalse(new TopChat(42L, 1).equals(new TopChat(43L, 1)));
    }

    @Test
    public void countsOfOneTopicAreOneEntryWhicheverKindTheyCount() {
        // The boolean decides which counter receives the count: true fills specialCount and false
        // fills normalCount, and the other counter stays 0.
        TopicIdEntry at = new TopicIdEntry(9L, 3, true);
        TopicIdEntry plain = new TopicIdEntry(9L, 5, false);

        assertEquals(3, at.specialCount);
        assertEquals(0, at.normalCount);
        assertEquals(5, plain.normalCount);
        assertEquals(0, plain.specialCount);
        // The two entries are equal even though their counts and kinds differ, because only topic
        // id 9 is compared; id 10 makes a different entry.
        assertEquals(at, plain);
        assertEquals(at.hashCode(), plain.hashCode());
        assertFalse(at.equals(new TopicIdEntry(10L, 3, true)));
    }

    @Test
    public void selectionOptionsSurviveAParcel() {
        SelectParameters params = new SelectParameters();
        params.setMode(3);
        params.setSelectType(2);
        params.setMaxCount(50);
        params.setTitle("pick");
        params.setRemark("note");
        params.setIncludeSelf(false);
        params.setSingleChoice(true);
        params.setMultiSelect(true);
        params.setFromId(7L);
        // addExclude returns the parameters, so calls chain. The two exclusions come back as
        // ExcludeEntity objects in the same order, compared with equals.
        params.addExclude(1, 100L).addExclude(2, 200L);
        params.setSelectedUids(Arrays.asList(11L, 12L));
        Map<Long, String> vip = new HashMap<>();
        vip.put(11L, "Ann");
        params.setVipPersonName(vip);

        Parcel parcel = Parcel.obtain();
        params.writeToParcel(parcel, 0);
        // Rewinds to the start; without this, createFromParcel would read from the end of the
        // written data.
        parcel.setDataPosition(0);
        SelectParameters back = SelectParameters.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals(3, back.getMode());
        assertEquals(2, back.getSelectType());
        assertEquals(50, back.getMaxCount());
        assertEquals("pick", back.getTitle());
        assertEquals("note", back.getRemark());
        assertFalse(back.isIncludeSelf());
        assertTrue(back.isSingleChoice());
        assertTrue(back.isMultiSelect());
        assertEquals(7L, back.getFromId());
        assertEquals(Arrays.asList(new SelectParameters.ExcludeEntity(1, 100L),
                new SelectParameters.ExcludeEntity(2, 200L)), back.getExcludes());
        assertEquals(Arrays.asList(11L, 12L), back.getSelectedUids());
        assertEquals("Ann", back.getVipPersonName().get(11L));
    }

    @Test
    public void unsetFlagsReadBackAsTheirDefaults() {
        SelectParameters params = new SelectParameters();

        Parcel parcel = Parcel.obtain();
        params.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        SelectParameters back = SelectParameters.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        // An untouched object reads back with include-self on, both choice flags off, and an empty
        // exclude list, not null.
        assertTrue(back.isIncludeSelf());
        assertFalse(back.isSingleChoice());
        assertFalse(back.isMultiSelect());
        assertTrue(back.getExcludes().isEmpty());
    }
}
