package com.baidu.hi.bean.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.baidu.hi.bean.parser.ProtocolType;

import java.nio.charset.Charset;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A command is written as its protocol line, its params as header lines, a blank CRLF line and
 * its body, as NetManager sends it.
 */
@RunWith(RobolectricTestRunner.class)
public class CommandEncodingTest {

    @Test
    public void commandWithBodyCarriesItsLengthAndType() throws Exception {
        EventClickCommand command = new EventClickCommand("menu_1", 5L, 9L);

        String text = command.serialize();

        String body = "<event source=\"url\" type=\"click\" key=\"menu_1\" />";
        String head = text.substring(0, text.indexOf("\r\n"));
        assertTrue(head.startsWith("event 1.0 R " + command.seq + "\nmethod:event\n"));
        assertTrue(head.contains("\ncontent-length:" + body.getBytes(Charset.defaultCharset()).length + "\n"));
        assertTrue(head.contains("\ncontent-type:text\n"));
        assertTrue(head.contains("\nfrom:5\n"));
        assertTrue(head.contains("\nto:9\n"));
        assertTrue(text.endsWith("\r\n" + body));
        assertEquals(ProtocolType.EVENT_EVENT, command.protocolType);
    }

    @Test
    public void commandWithoutBodyEndsAtTheBlankLine() throws Exception {
        VerifyCommand command = new VerifyCommand(VerifyCodeType.VerifyCodeAddFriend, 7L, "me", 8L, 0L);

        String text = command.serialize();

        assertTrue(text.startsWith("security 2.0 R " + command.seq + "\nmethod:verify\n"));
        assertFalse(text.contains("content-length"));
        assertTrue(text.contains("\nfriend:8\n"));
        assertFalse(text.contains("uid2"));
        assertTrue(text.endsWith("\r\n"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void messageListPageOfZeroIsRefused() {
        new GetMsgListCommand(1L, 1, null, null, 0, 0);
    }
}
