/*
 * Two tests of MessageManager run without a signed-in core. buildForwardMessages is checked on the
 * list it returns, and the chat-opening methods on the Intents Robolectric records as started. The
 * first test passes two messages out of order by msgKeyOne and expects the copies sorted by that
 * key, followed by the leave message. The second test opens a chat once from an Activity and once
 * from the Application.
 */
package com.baidu.hi.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.baidu.hi.activities.Chat;

import com.baidu.hi.entity.ChatMessage2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.List;

/**
 * Forwarding: the copies go out in message order, addressed to the target chat as unsent, and
 * the leave message follows them.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageManagerTest {

    @Test
    public void forwardCopiesAreAddressedToTheTargetAndFollowedByTheLeaveMessage() {
        ChatMessage2 first = new ChatMessage2();
        // first has key 2 and second key 1, so the expected order "b" then "a" shows that the
        // copies follow msgKeyOne, not list order.
        first.setMsgBody("a");
        first.setMsgKeyOne(2);
        ChatMessage2 second = new ChatMessage2();
        second.setMsgBody("b");
        second.setMsgKeyOne(1);
        // Both were sent and acked: only such messages are forwarded.
        first.setSentStatus(1);
        second.setSentStatus(1);

        // The arguments are chat type 2, chat id 77 and leave message "note"; the three results
        // are the two copies plus one message for the note.
        List<ChatMessage2> copies = MessageManager.getInstance()
                .buildForwardMessages(Arrays.asList(first, second), 2, 77L, "note");

        assertEquals(3, copies.size());
        assertEquals("b", copies.get(0).getMsgBody());
        assertEquals("a", copies.get(1).getMsgBody());
        assertEquals("note", copies.get(2).getMsgBody());
        for (ChatMessage2 copy : copies) {
            assertEquals(2, copy.getChatType());
            assertEquals(77L, copy.getChatId());
            // Every result, the note included, has sent status 4, while the originals were set to
            // 1; the originals' status is not carried over.
            assertEquals(4, copy.getSentStatus());
        }
    }

    /**
     * A message found by search opens its chat at that message: from a screen, for a result with
     * the screen's request code; from elsewhere, in a new task.
     */
    @Test
    public void searchHitOpensItsChatAtTheMessage() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // The arguments are request code 31, chat 5005, type 2, message 77, base message 66 and
        // "Friday"; each number is then looked for in the Intent.
        MessageManager.getInstance().locateMessage(screen, 31, 5005L, 2, 77L, 66L, "Friday");

        // From an Activity the chat is started for a result, so it is read with
        // getNextStartedActivityForResult.
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(31, started.requestCode);
        Intent chat = started.intent;
        assertEquals(Chat.class.getName(), chat.getComponent().getClassName());
        assertEquals(5005L, chat.getLongExtra("chatUserImid", 0));
        assertEquals(2, chat.getIntExtra("chat_intent_type", 0));
        assertEquals(77L, chat.getLongExtra("msg_id2", 0));
        assertEquals(66L, chat.getLongExtra("base_msg_id", 0));
        assertTrue(chat.getBooleanExtra("from_chat_search", false));

        Application app = RuntimeEnvironment.getApplication();
        // Started from the Application, so the Intent is read from the application's shadow;
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started outside an activity
        // context.
        MessageManager.getInstance().openChatAtMessage(app, 8800L, 6, 78L, 67L);

        Intent topicChat = shadowOf(app).getNextStartedActivity();
        assertEquals(Chat.class.getName(), topicChat.getComponent().getClassName());
        assertEquals(8800L, topicChat.getLongExtra("chatUserImid", 0));
        assertEquals(6, topicChat.getIntExtra("chat_intent_type", 0));
        // A bit test, because other flags may be set as well.
        assertTrue((topicChat.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
