package com.baidu.hi.bean.response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.baidu.hi.bean.parser.StausCode;

import java.nio.charset.Charset;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A packet from the server is split by BaseResponse.parse2 into its protocol line, headers and
 * body, and then read by the response class that ResponseDispatcher picks for its command.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ServerResponseParseTest {

    private static byte[] packet(String head, String body) {
        String text = head + "\r\n\r\n" + (body == null ? "" : body);
        return text.getBytes(Charset.forName("UTF-8"));
    }

    @Test
    public void verifyReplyGivesTheValuesTheNextCommandSendsBack() {
        BaseResponse base = BaseResponse.parse2(packet("security 2.0 A 12\r\nmethod:verify\r\ncode:200"
                + "\r\nv_url:img42\r\nv_time:1700000000\r\nv_period:60", null));
        assertNotNull(base);

        VerifyResponse verify = new VerifyResponse(base);

        assertEquals("security", verify.superCommand);
        assertEquals("verify", verify.command);
        assertEquals("A", verify.type);
        assertEquals(Integer.valueOf(12), verify.seq);
        assertSame(StausCode.SUCCESS, verify.statusCode);
        assertEquals("img42", verify.vUrl);
        assertEquals("1700000000", verify.vTime);
        assertEquals("60", verify.vPeriod);
        assertNull(verify.vCode);
    }

    @Test
    public void statusCodesMapOneToOneAndUnknownCodesAreImUnknown() {
        assertSame(StausCode.HAS_MORE, BaseResponse.parse2(packet("group 1.0 A 3\r\nmethod:get_block\r\ncode:210", null)).statusCode);
        // 888 is a code the client does not know.
        assertSame(StausCode.IM_UNKNOWN, BaseResponse.parse2(packet("multimedia 1.0 A 4\r\nmethod:create\r\ncode:888", null)).statusCode);

        Set<Integer> codes = new HashSet<>();
        for (StausCode code : StausCode.values()) {
            assertSame(code, StausCode.valueOf(code.getValue()));
            codes.add(code.getValue());
        }
        assertEquals(StausCode.values().length, codes.size());
    }

    @Test
    public void packetWhoseProtocolLineIsNotFourWordsIsRejected() {
        assertNull(BaseResponse.parse2(packet("timestamp user A", "<timestamp/>")));
    }

    @Test
    public void timestampReplyReadsTheTimeOfEachList() {
        String body = "<timestamp query_user=\"11\" get_team=\"12\" get_block=\"13\" get_friend=\"14\""
                + " get_group=\"15\" get_topic=\"16\"/>";
        TimestampResponse resp = new TimestampResponse(BaseResponse.parse2(
                packet("timestamp 1.5 A 9\r\nmethod:user\r\ncode:200\r\ncontent-length:" + body.length(), body)));

        assertEquals(11L, resp.queryUserTime);
        assertEquals(12L, resp.teamTime);
        assertEquals(13L, resp.blockTime);
        assertEquals(14L, resp.friendTime);
        assertEquals(15L, resp.groupTime);
        assertEquals(16L, resp.topicTime);
        assertEquals(body.length(), resp.contentLength);
    }

    @Test
    public void timestampReplyWithoutBodyKeepsEveryTimeAtZero() {
        TimestampResponse resp = new TimestampResponse(BaseResponse.parse2(
                packet("timestamp 1.5 A 9\r\nmethod:user\r\ncode:500", null)));

        assertSame(StausCode.SERVER_ERROR, resp.statusCode);
        assertEquals(0L, resp.teamTime);
        assertEquals(0L, resp.topicTime);
    }

    @Test
    public void vipNotifyGivesTheChatThatWasPinned() {
        VipInfoResponse resp = new VipInfoResponse(BaseResponse.parse2(packet(
                "user 1.1 R 0\r\nmethod:set_vip_notify2",
                "<vip_info chat_id=\"77\" chat_type=\"2\" is_set=\"1\" set_time=\"1234\"/>")));

        assertEquals(77L, resp.vipInfo.getChatId());
        assertEquals(2, resp.vipInfo.getChatType());
        assertEquals(1, resp.vipInfo.isTop());
        assertEquals(1234L, resp.vipInfo.getTopTime());
    }

    @Test
    public void verifyReadAckNotifyKeepsTheNewestMessageOfAllAcks() {
        VerifyReadAckNotifyResponse resp = new VerifyReadAckNotifyResponse(BaseResponse.parse2(packet(
                "msg 1.0 R 0\r\nmethod:verify_read_ack_notify",
                "<verify_read_ack><ack from=\"1\" type=\"1\" last_vid=\"5\" last_s_basemsgid=\"900\"/>"
                        + "<ack from=\"1\" type=\"2\" last_vid=\"6\" last_s_basemsgid=\"300\"/></verify_read_ack>")));

        assertEquals(900L, resp.lastBaseMsgId);
    }
}
