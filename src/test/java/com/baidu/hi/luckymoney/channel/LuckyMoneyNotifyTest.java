/*
 * Feeds server XML straight into `PayNotifyResponse.parsePayNotify` and
 * `OpenNotifyResponse.parseOpenNotify` and checks the fields read back. The pay test covers code 0
 * mapping to `RESULT_SUCCESS` and an unrecognised code falling back to `SERVER_UNKNOWN_ERROR`. The
 * open test parses a notice, writes it out with `toXml` and parses that output again, so every
 * field must survive a full write-and-read cycle.
 */
package com.baidu.hi.luckymoney.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.baidu.hi.luckymoney.channel.model.LuckyMoneyPayNotify;
import com.baidu.hi.luckymoney.channel.response2.OpenNotifyResponse;
import com.baidu.hi.luckymoney.channel.response2.PayNotifyResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The lucky money notices the server pushes: a paid packet, and a packet someone opened (which the
 * chat also writes back out as XML and reads again).
 */
@RunWith(RobolectricTestRunner.class)
public class LuckyMoneyNotifyTest {

    @Test
    public void aPayNoticeNamesThePaidPacketAndACodeNobodyKnowsIsNoSuccess() {
        LuckyMoneyPayNotify paid = PayNotifyResponse.parsePayNotify(
                "<luckymoney code=\"0\" id=\"m42\" chat_id=\"7\" chat_type=\"2\" type=\"1\" />");
        // `assertSame` requires the parsed code to be that exact constant object.
        assertSame(LM_CHANNEL_CODE.RESULT_SUCCESS, paid.getCode());
        assertEquals("m42", paid.getMoneyId());

        // A notice carrying only an unknown code and an id still parses, and the fallback constant
        // is asserted rather than a null or an exception.
        LuckyMoneyPayNotify odd = PayNotifyResponse.parsePayNotify("<luckymoney code=\"98765\" id=\"m42\" />");
        assertSame(LM_CHANNEL_CODE.SERVER_UNKNOWN_ERROR, odd.getCode());
    }

    @Test
    public void anOpenNoticeWrittenOutReadsBackTheSame() {
        // The opener name holds an escaped ampersand that the parser must unescape. `toXml` must
        // escape it again, since a bare ampersand makes the XML not well-formed and the second
        // parse could not read it.
        LuckyMoneyChannelMessage opened = OpenNotifyResponse.parseOpenNotify(
                "<luckymoney id=\"m9\" opener=\"11\" opener_name=\"Li &amp; Wang\" sender=\"22\""
                        + " sender_name=\"Zhao\" chat_id=\"33\" chat_type=\"6\" total_count=\"5\""
                        + " remain_count=\"3\" type=\"2\" />");
        assertEquals("m9", opened.getMoneyId());
        assertEquals(11L, opened.getOpenerUid());
        assertEquals("Li & Wang", opened.getOpenerLid());

        LuckyMoneyChannelMessage again = OpenNotifyResponse.parseOpenNotify(opened.toXml());
        assertEquals("m9", again.getMoneyId());
        assertEquals(11L, again.getOpenerUid());
        assertEquals("Li & Wang", again.getOpenerLid());
        assertEquals(22L, again.getSenderUid());
        assertEquals("Zhao", again.getSenderLid());
        assertEquals(33L, again.getChatId());
        assertEquals(6, again.getChatType());
        assertEquals(5, again.getTotalCount());
        assertEquals(3, again.getRemainCount());
        assertEquals(2, again.getType());
    }
}
