/*
 * Builds server packets as text and checks BaseResponse.parsePacket and the per-command response
 * classes built from its result. The protocol line gives super command, type and sequence; headers
 * give method, code and command-specific values; the body is XML or plain text. Each response
 * class takes the parsed BaseResponse in its constructor, so parsePacket always runs first, and a
 * null from it means the packet was refused. The tests cover success paths, status codes that
 * change what is read, and fallbacks for absent or malformed fields.
 */
package com.baidu.hi.bean.response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import com.baidu.hi.bean.parser.StausCode;
import com.baidu.hi.entity.SysMessage;

import java.nio.charset.Charset;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A packet from the server is split by BaseResponse.parsePacket into its protocol line, headers and
 * body, and then read by the response class that ResponseDispatcher picks for its command.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ServerResponseParseTest {

    /**
     * Joins head and body with the blank line that ends the headers. A null body leaves the packet
     * ending right after that line, which is how the body-less replies are built.
     */
    private static byte[] packet(String head, String body) {
        String text = head + "\r\n\r\n" + (body == null ? "" : body);
        return text.getBytes(Charset.forName("UTF-8"));
    }

    @Test
    public void verifyReplyGivesTheValuesTheNextCommandSendsBack() {
        // A reply with no body: the verify values come only from the v_url, v_time and v_period
        // headers. With no header for it, vCode stays null.
        BaseResponse base = BaseResponse.parsePacket(packet("security 2.0 A 12\r\nmethod:verify\r\ncode:200"
                + "\r\nv_url:img42\r\nv_time:1700000000\r\nv_period:60", null));
        assertNotNull(base);

        VerifyResponse verify = new VerifyResponse(base);

        assertEquals("security", verify.superCommand);
        assertEquals("verify", verify.command);
        assertEquals("A", verify.type);
        // seq is the fourth word of the protocol line, 12.
        assertEquals(Integer.valueOf(12), verify.seq);
        assertSame(StausCode.SUCCESS, verify.statusCode);
        assertEquals("img42", verify.vUrl);
        assertEquals("1700000000", verify.vTime);
        assertEquals("60", verify.vPeriod);
        assertNull(verify.vCode);
    }

    @Test
    public void statusCodesMapOneToOneAndUnknownCodesAreImUnknown() {
        assertSame(StausCode.HAS_MORE, BaseResponse.parsePacket(packet("group 1.0 A 3\r\nmethod:get_block\r\ncode:210", null)).statusCode);
        // 888 is a code the client does not know.
        assertSame(StausCode.IM_UNKNOWN, BaseResponse.parsePacket(packet("multimedia 1.0 A 4\r\nmethod:create\r\ncode:888", null)).statusCode);

        // Round trip over every StausCode: valueOf(getValue()) must give back the same constant. A
        // set size equal to the number of constants shows that no two constants share a value.
        Set<Integer> codes = new HashSet<>();
        for (StausCode code : StausCode.values()) {
            assertSame(code, StausCode.valueOf(code.getValue()));
            codes.add(code.getValue());
        }
        assertEquals(StausCode.values().length, codes.size());
    }

    @Test
    public void packetWhoseProtocolLineIsNotFourWordsIsRejected() {
        // The protocol line has only three words, so parsePacket returns null even though a body
        // follows.
        assertNull(BaseResponse.parsePacket(packet("timestamp user A", "<timestamp/>")));
    }

    @Test
    public void timestampReplyReadsTheTimeOfEachList() {
        String body = "<timestamp query_user=\"11\" get_team=\"12\" get_block=\"13\" get_friend=\"14\""
                + " get_group=\"15\" get_topic=\"16\"/>";
        // Each attribute of the timestamp element fills one time field. content-length is kept as
        // the header gives it.
        TimestampResponse resp = new TimestampResponse(BaseResponse.parsePacket(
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
        // Code 500 with no body: the status becomes SERVER_ERROR and every list time keeps its
        // default of 0.
        TimestampResponse resp = new TimestampResponse(BaseResponse.parsePacket(
                packet("timestamp 1.5 A 9\r\nmethod:user\r\ncode:500", null)));

        assertSame(StausCode.SERVER_ERROR, resp.statusCode);
        assertEquals(0L, resp.teamTime);
        assertEquals(0L, resp.topicTime);
    }

    @Test
    public void vipNotifyGivesTheChatThatWasPinned() {
        // This notify has no code header. vipInfo is read from the body alone, with is_set giving
        // isTop.
        VipInfoResponse resp = new VipInfoResponse(BaseResponse.parsePacket(packet(
                "user 1.1 R 0\r\nmethod:set_vip_notify2",
                "<vip_info chat_id=\"77\" chat_type=\"2\" is_set=\"1\" set_time=\"1234\"/>")));

        assertEquals(77L, resp.vipInfo.getChatId());
        assertEquals(2, resp.vipInfo.getChatType());
        assertEquals(1, resp.vipInfo.isTop());
        assertEquals(1234L, resp.vipInfo.getTopTime());
    }

    @Test
    public void verifyReadAckNotifyKeepsTheNewestMessageOfAllAcks() {
        // The two acks carry last_s_basemsgid 900 and 300. lastBaseMsgId takes 900, the larger
        // value, not the one from the later ack.
        VerifyReadAckNotifyResponse resp = new VerifyReadAckNotifyResponse(BaseResponse.parsePacket(packet(
                "msg 1.0 R 0\r\nmethod:verify_read_ack_notify",
                "<verify_read_ack><ack from=\"1\" type=\"1\" last_vid=\"5\" last_s_basemsgid=\"900\"/>"
                        + "<ack from=\"1\" type=\"2\" last_vid=\"6\" last_s_basemsgid=\"300\"/></verify_read_ack>")));

        assertEquals(900L, resp.lastBaseMsgId);
    }
    @Test
    public void friendAckNotifyBecomesASystemMessageOfTheAnswer() {
        // agree 0 gives status 2, with reject_reason as the message and imid as toUid. The time in
        // seconds, 1500000000, becomes 1500000000000 in milliseconds.
        SysMessage refused = new FriendAddNotifyResponse(BaseResponse.parsePacket(packet("friend 1.0 R 0\r\nmethod:ack_notify",
                "<ack_notify imid=\"42\" time=\"1500000000\" agree=\"0\" reject_reason=\"busy\"/>"))).getSysMessage();

        assertEquals(10001, refused.getReqType());
        assertEquals(42L, refused.getToUid());
        assertEquals("1500000000000", refused.getMsgTime());
        assertEquals(2, refused.getStatus());
        assertEquals("busy", refused.getMessage());

        // With an s_basemsgid header the time attribute is ignored. The header shifted right by 20
        // bits gives the time, so 1500000000123 << 20 yields 1500000000123. agree 1 gives status 1
        // and a single space as display text.
        SysMessage agreed = new FriendAddNotifyResponse(BaseResponse.parsePacket(packet(
                "friend 1.0 R 0\r\nmethod:ack_notify\r\ns_basemsgid:" + (1500000000123L << 20),
                "<ack_notify imid=\"42\" time=\"1\" agree=\"1\"/>"))).getSysMessage();
        assertEquals("1500000000123", agreed.getMsgTime());
        assertEquals(1, agreed.getStatus());
        assertEquals(" ", agreed.getDisplayMsg());

        // An ack with neither imid nor time gives no system message at all.
        assertNull(new FriendAddNotifyResponse(BaseResponse.parsePacket(packet("friend 1.0 R 0\r\nmethod:ack_notify",
                "<ack_notify agree=\"1\"/>"))).getSysMessage());
    }

    @Test
    public void groupCreateGivesTheNewIdAndFindReadsTheGroupOrNoneOnError() {
        // create takes the new gid from a header; the reply has no body.
        GroupCreateResponse created = new GroupCreateResponse(BaseResponse.parsePacket(
                packet("group 2.0 A 3\r\nmethod:create\r\ncode:200\r\ngid:1234", null)));
        assertSame(StausCode.SUCCESS, created.statusCode);
        assertEquals(1234L, created.getGid());

        GroupInfoResponse found = new GroupInfoResponse(BaseResponse.parsePacket(packet("group 1.0 A 4\r\nmethod:find\r\ncode:200",
                "<find_group gid=\"77\" name=\"team\" owner=\"5\" desc=\"d\" friendly_level=\"2\" ban=\"1\"/>")));
        assertEquals(77L, found.group.gid);
        assertEquals("team", found.group.groupName);
        assertEquals(5L, found.group.ownerId);
        assertEquals(2, found.group.friendlyLevel);
        assertEquals(1, found.group.ban);

        // Code 410 maps to GROUP_NOTEXIST. group is still an object, with gid left at 0.
        GroupInfoResponse missing = new GroupInfoResponse(BaseResponse.parsePacket(
                packet("group 1.0 A 5\r\nmethod:find\r\ncode:410", null)));
        assertSame(StausCode.GROUP_NOTEXIST, missing.statusCode);
        assertEquals(0L, missing.group.gid);
    }

    @Test
    public void topicCreateListsTheMembersNotAddedOnlyWhenPartlyDone() {
        String failed = "<create_topic><member imid=\"12\" lid=\"bob\"/></create_topic>";
        // Code 211 is the partly done case: the body lists the members not added, each with its
        // imid and lid.
        TopicCreateResponse part = new TopicCreateResponse(BaseResponse.parsePacket(packet(
                "topic 3.1 A 5\r\nmethod:create\r\ncode:211\r\ntopic_id:88\r\ntopic_name:plan", failed)));

        assertEquals(88L, part.topicId);
        assertEquals("plan", part.topicName);
        assertEquals(1, part.failedMembers.size());
        assertEquals(12L, part.failedMembers.get(0).friendId);
        assertEquals("bob", part.failedMembers.get(0).lid);

        // With the same body under code 200, failedMembers stays empty, so the list is not read on
        // success.
        TopicCreateResponse done = new TopicCreateResponse(BaseResponse.parsePacket(packet(
                "topic 3.1 A 6\r\nmethod:create\r\ncode:200\r\ntopic_id:89", failed)));
        assertTrue(done.failedMembers.isEmpty());
    }

    @Test
    public void recallNotifyNamesTheMessageAndRecallReplyKeepsItsStatus() {
        // The from header gives the sender. The cancel element gives type, chat id and both
        // message ids; canceled_msg is present but not asserted.
        MsgRecallNotifyResponse notify = new MsgRecallNotifyResponse(BaseResponse.parsePacket(packet(
                "msg 1.0 R 0\r\nmethod:msg_cancel_notify\r\nfrom:5",
                "<msg_cancel><cancel type=\"2\" chat_id=\"99\" s_msgid2=\"31\" s_basemsgid=\"30\"/>"
                        + "<canceled_msg body=\"hi\"/></msg_cancel>")));

        assertEquals(5L, notify.from);
        assertEquals(2, notify.msgType);
        assertEquals(99L, notify.chatId);
        assertEquals(31L, notify.msgId2);
        assertEquals(30L, notify.baseMsgId);

        MsgRecallResponse refused = new MsgRecallResponse(BaseResponse.parsePacket(
                packet("msg 1.0 A 8\r\nmethod:msg_cancel\r\ncode:500", null)));
        assertSame(StausCode.SERVER_ERROR, refused.statusCode);
    }

    @Test
    public void statusDataReadsPagingCorpAuthAndEventsAndCountsABadNumberAsAParseError() {
        // has_next and next_qtid drive paging: needRequery is true and getCorpId returns
        // next_qtid, 66. The corporation's own corp_id, 3, is reached through getCorpInfo.
        QueryStatusDataResponse resp = new QueryStatusDataResponse(BaseResponse.parsePacket(packet(
                "query 1.0 A 9\r\nmethod:query_status_data\r\ncode:200",
                "<query_rs has_next=\"true\" next_qtid=\"66\"><corporation corp_id=\"3\" logo=\"l\">"
                        + "<authenticator agent_id=\"9\" type=\"t\"/></corporation>"
                        + "<ee authed=\"true\" status=\"s\" user_id=\"u\"/>"
                        + "<event key=\"k\" source=\"src\" type=\"click\"/></query_rs>")));

        assertEquals(0, resp.getErrorCode());
        assertTrue(resp.needRequery());
        assertEquals(66L, resp.getCorpId());
        assertEquals(3L, resp.getCorpInfo().getCorpId());
        assertEquals(9L, resp.getCorpInfo().getAgentInfo().getAppAgentId());
        assertTrue(resp.getLoginInfo().isAuthed());
        assertEquals("u", resp.getLoginInfo().getUserId());
        assertEquals(1, resp.getEvents().size());
        assertEquals("k", resp.getEvents().get(0).getKey());

        // next_qtid x is not a number, so the error code is 3 and needRequery is false.
        QueryStatusDataResponse bad = new QueryStatusDataResponse(BaseResponse.parsePacket(packet(
                "query 1.0 A 10\r\nmethod:query_status_data\r\ncode:200", "<query_rs next_qtid=\"x\"/>")));
        assertEquals(3, bad.getErrorCode());
        assertFalse(bad.needRequery());
    }

    @Test
    public void voiceAsrReturnsTheTextAndImageServerItsAddressOnlyOnSuccess() {
        // The asr body is plain text, trimmed of the spaces and newline around it.
        VoiceAsrResponse asr = new VoiceAsrResponse(BaseResponse.parsePacket(packet(
                "voice 1.0 A 6\r\nmethod:asr\r\ncode:200\r\nmd5:m5\r\nfid:7", "  hello there \n")));
        assertEquals("m5", asr.md5);
        assertEquals(7L, asr.fid);
        assertEquals("hello there", asr.text);

        String server = "<server ip=\"img.local\" ports=\"8080,8081\" token=\"t\" times=\"2\"/>";
        // This reply has no method header. ports is split on the comma into an int array.
        ImageSrvResponse image = new ImageSrvResponse(BaseResponse.parsePacket(packet(
                "imagesvr 2.0 A 7\r\ncode:200\r\ncontent-type:text", server)));
        assertEquals("img.local", image.getIp());
        assertArrayEquals(new int[]{8080, 8081}, image.getPorts());
        assertEquals(2, image.getTimes());
        assertTrue(image.isValid());

        // The same body under code 502 gives isValid false, so validity follows the code, not the
        // body.
        ImageSrvResponse busy = new ImageSrvResponse(BaseResponse.parsePacket(packet(
                "imagesvr 2.0 A 8\r\ncode:502\r\ncontent-type:text", server)));
        assertFalse(busy.isValid());
    }
    @Test
    public void contactQueryReadsEachContactsPresenceAndHeadFile() {
        // status is read up to the semicolon. A head of three parts joins the first and third with
        // a dot; with fewer parts, the first part gets jpg.
        ContactQueryResponse resp = new ContactQueryResponse(BaseResponse.parsePacket(packet(
                "contact 4.0 A 11\r\nmethod:query\r\ncode:200",
                "<contact_set><contact imid=\"9011\" status=\"3;busy\" cli_type=\"1\" head=\"h;m;png\" nickname=\"Ann\"/>"
                        + "<contact imid=\"9012\" status=\"3\" cli_type=\"0\" psp_status=\"1\" head=\"face\"/>"
                        + "<contact imid=\"9013\" head=\"h;m\"/></contact_set>")));

        assertEquals(3, resp.contacts.size());
        com.baidu.hi.entity.Contact ann = resp.contacts.get(0);
        assertEquals(9011L, ann.imId);
        assertEquals(3, ann.status);
        assertEquals(1, ann.clientType);
        assertEquals("h.png", ann.head);
        assertEquals("Ann", ann.friendNickname);
        // psp_status 1 with client type 0 counts as online on client type 2.
        assertEquals(1, resp.contacts.get(1).status);
        assertEquals(2, resp.contacts.get(1).clientType);
        assertEquals("face.jpg", resp.contacts.get(1).head);
        // With no status attribute the contact counts as status 1.
        assertEquals(1, resp.contacts.get(2).status);
        assertEquals("h.jpg", resp.contacts.get(2).head);
    }

    @Test
    public void codeHeaderWithASpaceAfterTheColonIsRead() {
        // The space after each colon is dropped from the value, for the method as for the code.
        BaseResponse resp = BaseResponse.parsePacket(packet("group 1.0 A 3\r\nmethod: get_block\r\ncode: 210", null));

        assertEquals("get_block", resp.command);
        assertSame(StausCode.HAS_MORE, resp.statusCode);
    }
}
