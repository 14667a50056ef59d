/*
 * Pins and unpins a friend's chat through MessageTopLogic.toggleTopInfo, then reads the
 * conversation row from ConversationDBUtil and the set_vip command FakeCore recorded.
 * toggleAndWaitForSetVip clears the sent list first, so lastSent can only find this toggle's
 * command, and then polls until that command appears. The limit test records fifty pins through
 * processTopInfoOperation. It then clears the sent list and expects a toast and no command.
 */
package com.baidu.hi.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.baidu.hi.db.ConversationDBUtil;
import com.baidu.hi.email.R;
import com.baidu.hi.entity.Conversation;
import com.baidu.hi.entity.TopChat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * "Pin to top" on a chat's settings: the chat's row in the recent chats is pinned at once and
 * the server is told (set_vip, the time in seconds); unpinning clears the pin and its time. With
 * 50 chats pinned, pinning one more is refused with a note.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageTopLogicTest {

    private static final long FRIEND = 6006L;

    private FakeCore core;

    /**
     * Clearing first matters for the second call; otherwise lastSent would return the first
     * toggle's pin command.
     */
    private void toggleAndWaitForSetVip(TopChat chat) throws InterruptedException {
        core.sent.clear();
        MessageTopLogic.getInstance().toggleTopInfo(chat);
        FakeCore.waitFor(new FakeCore.Check() {
            @Override
            public boolean done() {
                return core.lastSent("method:set_vip") != null;
            }
        });
    }

    @Before
    public void setUp() throws Exception {
        core = FakeCore.signIn();
    }

    @After
    public void tearDown() {
        FakeCore.signOut();
    }

    @Test
    public void pinningStoresThePinAndTellsTheServerUnpinningClearsIt() throws Exception {
        // Whole seconds, so it can be compared with set_time, which the command carries in
        // seconds.
        long before = System.currentTimeMillis() / 1000;
        // A third argument of 0 makes the toggle pin; the second call passes 1 and unpins.
        toggleAndWaitForSetVip(new TopChat(FRIEND, 1, 0, 0));

        Conversation row = ConversationDBUtil.getInstance().findConversation(FRIEND, 1);
        assertEquals(1, row.isTop());
        assertTrue(row.isEffective());
        assertTrue(row.getTopTimestamp() > 0);
        String pin = core.lastSent("method:set_vip");
        assertTrue(pin, pin.contains("chat_id=\"" + FRIEND + "\" chat_type=\"1\" is_set=\"1\""));
        // Pulls the digits of set_time out of the command text; (?s) lets .* cross the line breaks
        // between header lines. Without a set_time, replaceAll returns the whole text and
        // parseLong throws.
        long setTime = Long.parseLong(pin.replaceAll("(?s).*set_time=\"(\\d+)\".*", "$1"));
        // set_time must fall between the time taken before the toggle and now; e.g. before 1000
        // and now 1002 allows 1000 to 1002.
        assertTrue(pin, setTime >= before && setTime <= System.currentTimeMillis() / 1000);

        toggleAndWaitForSetVip(new TopChat(FRIEND, 1, 1, 0));

        row = ConversationDBUtil.getInstance().findConversation(FRIEND, 1);
        assertEquals(0, row.isTop());
        assertEquals(0L, row.getTopTimestamp());
        String unpin = core.lastSent("method:set_vip");
        assertTrue(unpin, unpin.contains("is_set=\"0\" set_time=\"0\""));
    }

    @Test
    public void aFiftyFirstPinIsRefused() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        // Chats 7001 through 7050 are recorded as pinned at the current time, which fills the 50
        // pins the limit allows.
        for (long chat = 1; chat <= 50; chat++) {
            // Pins made on the user's other devices, as the server reports them.
            MessageTopLogic.getInstance().processTopInfoOperation(new TopChat(7000L + chat, 1, 1, now));
        }

        // Cleared so that the assertNull below proves the refused pin sent nothing.
        core.sent.clear();
        MessageTopLogic.getInstance().toggleTopInfo(new TopChat(FRIEND, 1, 0, 0));
        // The refusal shows as a toast, so the test waits for any toast text before comparing it.
        FakeCore.waitFor(new FakeCore.Check() {
            @Override
            public boolean done() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });

        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.topinfo_conversation_beyond_upper_limit),
                ShadowToast.getTextOfLatestToast());
        assertNull(core.lastSent("method:set_vip"));
        // The friend's chat must still have top status 0.
        assertEquals(0, ConversationDBUtil.getInstance().getTopStatus(FRIEND, 1));
    }
}
