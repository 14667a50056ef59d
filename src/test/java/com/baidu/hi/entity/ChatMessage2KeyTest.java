/*
 * Checks how ChatMessage2 names itself for chat types 1, 2 and 6: the identity key, the short key,
 * the chat id and equality. All of these come from one helper that fills distinct values, so each
 * part of an expected key string can be traced to a single field.
 */
package com.baidu.hi.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * How a chat message names itself: the identity and short keys by chat type, the chat id a group
 * message belongs to, and equality. Waits until ChatMessage2 builds (it needs LinkSpan,
 * EmojiManager, TranslateLogic, the rich-message classes and ContentType of other areas).
 */
@RunWith(RobolectricTestRunner.class)
public class ChatMessage2KeyTest {

    /**
     * Every field gets its own value (base id 10, msg id 20, sub id 0, opposite uid 5, ctime t,
     * owner 7, key one 9, display type 4), which makes each position in a key unambiguous.
     */
    private static ChatMessage2 message(int chatType, boolean inbound) {
        ChatMessage2 m = new ChatMessage2();
        m.setMsgType(chatType);
        m.setBaseMsgId(10L);
        m.setMsgId(20L);
        m.setSubId(0);
        m.setOppositeUid(5L);
        m.setMsgCtime("t");
        m.setOppositeOwner(7L);
        m.setMsgKeyOne(9L);
        m.setDisplayMsgType(4);
        m.setInbound(inbound);
        return m;
    }

    @Test
    public void keysNameTheChatByType() {
        ChatMessage2 group = message(2, true);
        // For type 2 the identity key ends with owner 7 where a type 1 key has the inbound flag.
        // The short key and the chat id use the owner 7 instead of the opposite uid 5.
        assertEquals("group@10@20@0@5@t@7@0", group.buildIdentityKey());
        assertEquals("group@7@9@4", group.buildShortKey());
        assertEquals(7L, group.getChatId());
        assertTrue(group.isGroupChat());

        ChatMessage2 single = message(1, true);
        assertEquals("normal@10@20@0@5@t@true@0", single.buildIdentityKey());
        assertEquals("normal@5@9@4", single.buildShortKey());
        assertEquals(5L, single.getChatId());
    }

    @Test
    public void messagesAreEqualWhenTheirIdentityKeysAre() {
        ChatMessage2 a = message(6, true);
        ChatMessage2 b = message(6, false);
        // Type 6 messages that differ only in direction are equal and share a hash. Type 1
        // messages that differ only in direction are not equal, since their identity key carries
        // true or false.
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());

        ChatMessage2 c = message(1, true);
        ChatMessage2 d = message(1, false);
        assertFalse(c.equals(d));
    }
}
