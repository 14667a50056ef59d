/*
 * Wraps an XML body in a contacts reply and checks how ContactsLatestResponse turns each info
 * element into a ContactInfo, including the fallbacks for bad or absent attributes and what
 * ContactInfo.copy carries over. Every test goes through parse, so the protocol line and headers
 * are the same in all of them.
 */
package com.baidu.hi.bean.response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.baidu.hi.entity.ContactInfo;

import java.nio.charset.Charset;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The recent-contacts reply lists one info per chat; the incremental update reads each info's
 * unread state and copies it before handing it on.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsLatestResponseTest {

    /**
     * Adds the protocol line, method and code 200 headers, and a content-length of body.length().
     * The bodies here are ASCII, so the character count equals the UTF-8 byte count.
     */
    private static ContactsLatestResponse parse(String body) {
        String text = "contacts 1.0 A 5\r\nmethod:latest\r\ncode:200\r\ncontent-length:" + body.length()
                + "\r\n\r\n" + body;
        return new ContactsLatestResponse(BaseResponse.parsePacket(text.getBytes(Charset.forName("UTF-8"))));
    }

    @Test
    public void groupInfoCarriesItsAtReceiptAndFollowState() {
        // at_me is upper-case TRUE yet still sets hasGroupAt, so case does not matter.
        // last_recv_time in seconds comes back as a millisecond string: 1500000000 becomes
        // 1500000000000.
        ContactsLatestResponse resp = parse("<infos><info type=\"2\" id=\"77\" name=\"team\" at_me=\"TRUE\""
                + " at_msgids=\"5,6\" unread_count=\"3\" last_recv_time=\"1500000000\" last_read=\"10\""
                + " last_recv=\"12\" receipt_msgids=\"9\" follow_me=\"true\" follow_msgids=\"8\"/></infos>");

        assertEquals(1, resp.infos.size());
        ContactInfo info = resp.infos.get(0);
        assertEquals(2, info.type);
        assertEquals(77L, info.chatId);
        assertTrue(info.hasGroupAt);
        assertEquals("5,6", info.groupAtMsgIds);
        assertEquals(3, info.unreadCount);
        assertEquals("1500000000000", info.lastRecvTime);
        assertEquals(10L, info.lastRead);
        assertEquals(12L, info.lastRecv);
        assertTrue(info.isReceipt);
        assertTrue(info.isFollowMe);
        assertEquals("8", info.followMsgIds);
    }

    @Test
    public void nonNumericUnreadCountIsMinusOneAndNoReceiptsMeansNoReceipt() {
        // An unread_count that is not a number gives -1. With no receipt_msgids and no at_me, both
        // flags stay false.
        ContactInfo info = parse("<infos><info type=\"1\" id=\"3\" unread_count=\"many\"/></infos>").infos.get(0);

        assertEquals(-1, info.unreadCount);
        assertFalse(info.isReceipt);
        assertFalse(info.hasGroupAt);
    }

    @Test
    public void copyKeepsTheUnreadStateButNotTheMessages() {
        ContactInfo info = parse("<infos><info type=\"6\" id=\"4\" topicname=\"t\" at_me=\"true\""
                + " last_recv=\"20\" receipt_msgids=\"1\"/></infos>").infos.get(0);
        // A message is added before copying, so the empty list on the copy shows that messages are
        // not carried over.
        info.messages.add(new com.baidu.hi.entity.ChatMessage());

        ContactInfo copy = info.copy();

        assertEquals("t", copy.topicName);
        assertTrue(copy.hasGroupAt);
        assertEquals(20L, copy.lastRecv);
        assertTrue(copy.isReceipt);
        assertTrue(copy.messages.isEmpty());
    }
}
