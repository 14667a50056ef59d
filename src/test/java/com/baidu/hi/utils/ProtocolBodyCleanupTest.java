package com.baidu.hi.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.baidu.hi.bean.response.BaseResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A protocol response is split into head and body; the body is made parseable XML by
 * StringUtil (a bare '&' in a message notification escaped, characters XML can't hold dropped)
 * and the head's content-length read through StringUtils2.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ProtocolBodyCleanupTest {

    private static byte[] response(String head, String body) throws Exception {
        return (head + "\r\n\r\n" + body).getBytes("UTF-8");
    }

    @Test
    public void messageNotificationBodyBecomesParseableXml() throws Exception {
        BaseResponse result = BaseResponse.parsePacket(response(
                "msg 1.0 N 7\r\nmethod:msg_notify\r\ncontent-length: 42",
                "<msg><text c=\"Tom & Jerry &amp; co\u0001\"/></msg>"));

        assertEquals("msg_notify", result.command);
        assertEquals(42, result.contentLength);
        assertEquals("<msg><text c=\"Tom &amp; Jerry &amp; co\"/></msg>", result.xml);
    }

    @Test
    public void otherBodiesKeepTheirAmpersandsButLoseControlCharacters() throws Exception {
        BaseResponse result = BaseResponse.parsePacket(response(
                "user 1.0 R 8\r\nmethod:query\r\ncontent-length: \u0020",
                "<r a=\"x & y\"/>\u0002\t"));

        assertEquals("<r a=\"x & y\"/>\t", result.xml);
        assertEquals(0, result.contentLength);
        assertFalse(result.xml.contains("\u0002"));
    }
}
