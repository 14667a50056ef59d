/*
 * Builds conferences that each have an owner and one member for the current user, wraps them in a
 * VoipBarModel, and checks the bar text and the cap on kept items. Two things choose between the
 * caller-naming text and the plain text: the state of the user's own member and the shared
 * CallInteractor.abortedConfIds set. With more than one conference, the text counts them instead.
 * This class never removes the cid it adds to abortedConfIds, so that entry stays in the static
 * set for any later test in the same run.
 */
package com.baidu.hi.voice.record.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.baidu.hi.common.AccountManager2;
import com.baidu.hi.voice.entities.Conference;
import com.baidu.hi.voice.entities.Participant;
import com.baidu.hi.voice.interactor.CallInteractor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The voice bar shows the conferences still going on: its text says who calls the user, or how
 * many conferences wait.
 */
@RunWith(RobolectricTestRunner.class)
public class VoipBarModelTest {

    /** An internal user, so the name comes from the participant itself. */
    private static final long BOSS = 4110000001L;

    /**
     * Every participant carries the same moniker, so any caller named in an expected text is this
     * value whichever imid it has.
     */
    private static Participant participant(long imid, int state) {
        Participant p = new Participant();
        p.imid = imid;
        p.moniker = "Boss";
        p.setState(state);
        return p;
    }

    /**
     * The owner's state is always 0; only the member carrying the current user's imid gets the
     * state under test.
     */
    private static Conference conference(long cid, long ownerImid, int myState) {
        Conference c = new Conference();
        c.cid = cid;
        c.owner = participant(ownerImid, 0);
        c.members.add(participant(AccountManager2.getInstance().getCurrentImid(), myState));
        return c;
    }

    /**
     * Copies the varargs into a mutable ArrayList before handing them to the model, and keeps only
     * the resulting text.
     */
    private static String text(Conference... conferences) {
        return new VoipBarModel(new ArrayList<>(Arrays.asList(conferences))).getBarText();
    }

    @Test
    public void barTextSaysWhoCallsOrHowManyWait() {
        // Used as owner so that the first conference belongs to the user and the expected text
        // names nobody.
        long me = AccountManager2.getInstance().getCurrentImid();
        // The user's own conference.
        assertEquals("Voice call notifiation bar style2", text(conference(1, me, 0)));
        // Invited and still ringing (state 1): the owner's name shows.
        assertEquals("Voice call notifiation bar style1: Boss", text(conference(2, BOSS, 1)));
        // Joined once (state 4): no caller is named.
        assertEquals("Voice call notifiation bar style2", text(conference(3, BOSS, 4)));
        // The user let the call time out (reject reason 4): the owner's name shows again.
        CallInteractor.abortedConfIds.add(5L);
        // Same member state 4 as cid 3 above, but cid 5 is now in abortedConfIds, so the set, not
        // the state, brings the owner's name back.
        assertEquals("Voice call notifiation bar style1: Boss", text(conference(5, BOSS, 4)));
        // Two conferences give the count form even though the cid 2 conference alone would name
        // its caller: 2 entries give style3 with 2.
        assertEquals("Voice call notifiation bar style3: 2", text(conference(2, BOSS, 1), conference(3, BOSS, 4)));
    }

    @Test
    public void atMostTheFirstTenConferencesAreKept() {
        List<Conference> list = new ArrayList<>();
        // Thirteen ringing conferences with cids 1 to 13, all owned by the same caller.
        for (int cid = 1; cid <= 13; cid++) {
            list.add(conference(cid, BOSS, 1));
        }
        VoipBarModel model = new VoipBarModel(list);
        // Only ten of the thirteen remain; the three added last are dropped.
        assertEquals(10, model.getItems().size());
        // The tenth kept item is the very object passed in, not a copy, and lookup by cid 10
        // reaches it.
        assertSame(list.get(9), model.findByCid(10));
        // cid 11 was the eleventh added and was dropped, so lookup yields null instead of
        // throwing.
        assertNull(model.findByCid(11));
        // The count in the text is the number of kept items, 10, not the 13 passed in.
        assertEquals("Voice call notifiation bar style3: 10", model.getBarText());
    }
}
