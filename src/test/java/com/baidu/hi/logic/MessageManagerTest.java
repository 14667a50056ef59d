package com.baidu.hi.logic;

import static org.junit.Assert.assertEquals;

import com.baidu.hi.entity.ChatMessage2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        first.setMsgBody("a");
        first.setMsgKeyOne(2);
        ChatMessage2 second = new ChatMessage2();
        second.setMsgBody("b");
        second.setMsgKeyOne(1);

        List<ChatMessage2> copies = MessageManager.getInstance()
                .buildForwardMessages(Arrays.asList(first, second), 2, 77L, "note");

        assertEquals(3, copies.size());
        assertEquals("b", copies.get(0).getMsgBody());
        assertEquals("a", copies.get(1).getMsgBody());
        assertEquals("note", copies.get(2).getMsgBody());
        for (ChatMessage2 copy : copies) {
            assertEquals(2, copy.getChatType());
            assertEquals(77L, copy.getChatId());
            assertEquals(4, copy.getSentStatus());
        }
    }
}
