/*
 * Serializes commands of each kind and compares the text with the wire layout. The first line
 * holds the group, version, R and the command's seq, for example "event 1.0 R <seq>". Header lines
 * follow, one per line, then a CRLF and the body if there is one. Commands that need the signed-in
 * user read it from AccountManager, so uidLine builds the expected line from the same source, and
 * the login-ready test registers an account first when none is current. Bodies are checked both
 * through serialize() and through the command's body field.
 */
package com.baidu.hi.bean.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.baidu.hi.bean.parser.ProtocolType;
import com.baidu.hi.common.AccountManager;
import com.baidu.hi.common.UserDbUtil;
import com.baidu.hi.entity.AckEntity;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.entity.Contact;
import com.baidu.hi.entity.TopicMember;
import com.baidu.hi.entity.UserAccount;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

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
        // Key menu_1, sent from 5 to 9.
        EventClickCommand command = new EventClickCommand("menu_1", 5L, 9L);

        String text = command.serialize();

        String body = "<event source=\"url\" type=\"click\" key=\"menu_1\" />";
        // head is everything before the first CRLF: the protocol line and every header line.
        String head = text.substring(0, text.indexOf("\r\n"));
        assertTrue(head.startsWith("event 1.0 R " + command.seq + "\nmethod:event\n"));
        // content-length counts body bytes in the default charset; this body is ASCII, so bytes
        // and characters agree.
        assertTrue(head.contains("\ncontent-length:" + body.getBytes(Charset.defaultCharset()).length + "\n"));
        assertTrue(head.contains("\ncontent-type:text\n"));
        assertTrue(head.contains("\nfrom:5\n"));
        assertTrue(head.contains("\nto:9\n"));
        // The body follows the CRLF directly, with nothing after it.
        assertTrue(text.endsWith("\r\n" + body));
        assertEquals(ProtocolType.EVENT_EVENT, command.protocolType);
    }

    @Test
    public void commandWithoutBodyEndsAtTheBlankLine() throws Exception {
        VerifyCommand command = new VerifyCommand(VerifyCodeType.VerifyCodeAddFriend, 7L, "me", 8L, 0L);

        String text = command.serialize();

        // A verify command uses group security, version 2.0.
        assertTrue(text.startsWith("security 2.0 R " + command.seq + "\nmethod:verify\n"));
        assertFalse(text.contains("content-length"));
        // The fourth constructor argument, 8, appears as the friend header.
        assertTrue(text.contains("\nfriend:8\n"));
        assertFalse(text.contains("uid2"));
        // With no body, the text ends at the blank CRLF line.
        assertTrue(text.endsWith("\r\n"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void messageListPageOfZeroIsRefused() {
        // The constructor alone must throw; no serialize call is needed to reach the refusal.
        new GetMsgListCommand(1L, 1, null, null, 0, 0);
    }
    private static String uidLine() {
        // Read from AccountManager at call time, so it matches whatever account the command read.
        return "\nuid:" + AccountManager.getInstance().getCurrentUid() + "\n";
    }

    @Test
    public void friendCommandsCarryTheVerifyValuesAndTheEscapedNickname() throws Exception {
        FriendAddCommand add = new FriendAddCommand(42L, null, "img", "1700000000", "60", "abcd");

        String text = add.serialize();

        assertTrue(text.startsWith("friend 1.2 R " + add.seq + "\nmethod:add\n"));
        assertTrue(text.contains(uidLine()));
        assertTrue(text.contains("\nv_url:img\n"));
        assertTrue(text.contains("\nv_code:abcd\n"));
        // The target imid 42 goes in the body; team defaults to 0.
        assertTrue(add.body.contains("imid=\"42\""));
        assertTrue(add.body.contains("team=\"0\""));
        // The null second argument still yields request_note as an empty attribute.
        assertTrue(add.body.contains("request_note=\"\""));
        // time must be exactly ten digits, a count of seconds, where milliseconds would need
        // thirteen.
        assertTrue(add.body.matches(".*time=\"\\d{10}\".*"));

        Contact friend = new Contact(42L);
        // The & in the moniker must come out escaped as &amp; in the monicker attribute.
        friend.moniker = "A&B";
        String set = new FriendSetCommand(5L, friend).serialize();
        // FriendSetCommand takes uid from its first argument, 5, not from the current account.
        assertTrue(set.contains("\nuid:5\n"));
        assertTrue(set.endsWith("\r\n<friend_set><friend imid=\"42\" monicker=\"A&amp;B\" /></friend_set>"));
    }

    @Test
    public void groupCreateSendsOnlyTheGivenVerifyValuesAndQuitHasNoBody() throws Exception {
        // The empty and null verify values are left out, so only v_code "c" appears.
        GroupCreateCommand create = new GroupCreateCommand("team", "our desc", "", null, null, "c", false);

        String text = create.serialize();

        assertTrue(text.startsWith("group 2.0 R " + create.seq + "\nmethod:create\n"));
        assertTrue(text.contains(uidLine()));
        assertTrue(text.contains("\nv_code:c\n"));
        assertFalse(text.contains("v_url"));
        assertFalse(text.contains("v_time"));
        assertTrue(create.body.contains("friendly_level=\"2\" name=\"team\""));
        assertTrue(create.body.contains("desc=\"our desc\" inner_group=\"0\""));

        // Quit uses group version 1.0 and sends gid as a header with no body.
        String quit = new GroupQuitCommand(9L, "u", "t", "p", "c").serialize();
        assertTrue(quit.startsWith("group 1.0 R "));
        assertTrue(quit.contains("\nmethod:quit\n"));
        assertTrue(quit.contains("\ngid:9\n"));
        assertFalse(quit.contains("content-length"));
    }

    @Test
    public void topicCreateFallsBackToTheDefaultNameAndSendsAnInviterOnlyWhenComplete() throws Exception {
        TopicMember plain = new TopicMember();
        plain.friendId = 11L;
        plain.srcType = 2;
        TopicMember invited = new TopicMember();
        invited.friendId = 12L;
        invited.srcType = 3;
        invited.srcId = 77L;
        // The blank name "  " falls back to the second argument, "Ann, Bob".
        CreateTopicCommand create = new CreateTopicCommand("  ", "Ann, Bob", 1L, null, "", null, null,
                Arrays.asList(plain, invited));

        String text = create.serialize();

        assertTrue(text.startsWith("topic 3.1 R " + create.seq + "\nmethod:create\n"));
        assertTrue(text.contains(uidLine()));
        assertFalse(text.contains("v_time"));
        assertTrue(create.body.contains("<topic_info name=\"Ann, Bob\" inner_topic=\"1\" />"));
        // Member 11 has no srcId, so only imid is written even though srcType is 2.
        assertTrue(create.body.contains("<member imid=\"11\" />"));
        // Member 12 has both srcType 3 and srcId 77, so both are written.
        assertTrue(create.body.contains("<member imid=\"12\" src_type=\"3\" src_id=\"77\" />"));

        String quit = new QuitTopicCommand(9L, null).serialize();
        assertTrue(quit.contains("\ntopic_id:9\n"));
        // A null name leaves the topic_name header out.
        assertFalse(quit.contains("topic_name"));
        assertFalse(quit.contains("content-length"));
    }

    @Test
    public void messageAcksNameTheSenderForSingleChatsAndRecallNamesThePeer() throws Exception {
        AckEntity single = new AckEntity();
        single.type = 1;
        single.from = 5L;
        single.chatId = 99L;
        single.msgId = 7L;
        single.baseMsgId = 8L;
        AckEntity group = new AckEntity();
        group.type = 2;
        group.chatId = 99L;
        MsgReadAckCommand ack = new MsgReadAckCommand(Arrays.asList(single, group));

        String text = ack.serialize();

        assertTrue(text.startsWith("msg 1.0 R " + ack.seq + "\nmethod:msg_read_ack\n"));
        // For the single chat (type 1), chat_id is the sender 5, not chatId 99.
        assertTrue(ack.body.contains("<ack type=\"1\" chat_id=\"5\" s_msgid2=\"7\" s_basemsgid=\"8\" />"));
        // For the group ack (type 2), chat_id is chatId 99.
        assertTrue(ack.body.contains("<ack type=\"2\" chat_id=\"99\""));
        // An empty ack list serializes with no body.
        assertFalse(new MsgReadAckCommand(Collections.<AckEntity>emptyList()).serialize().contains("content-length"));

        ChatMessage2 message = new ChatMessage2();
        message.oppositeUid = 5L;
        message.serverMsgId2 = 31L;
        message.baseMsgId = 30L;
        MsgRecallCommand recall = new MsgRecallCommand(message);
        assertTrue(recall.serialize().contains("\nmethod:msg_cancel\n"));
        // Recall names the peer oppositeUid 5 as chat_id, with both message ids.
        assertTrue(recall.body.contains("chat_id=\"5\" s_msgid2=\"31\" s_basemsgid=\"30\""));
    }

    @Test
    public void queriesAskForTheirFieldsAndIdsWithBlanksSentEmpty() throws Exception {
        // The null qtid is sent as an empty attribute.
        QueryStatusDataCommand status = new QueryStatusDataCommand(null, "dev", "md5");

        String text = status.serialize();

        assertTrue(text.startsWith("query 1.0 R " + status.seq + "\nmethod:query_status_data\n"));
        // client_ability="1" follows the two device fields.
        assertTrue(text.endsWith("\r\n<query qtid=\"\" device_id=\"dev\" device_md5=\"md5\" client_ability=\"1\"/>"));

        List<Contact> members = new ArrayList<>();
        members.add(new Contact(11L));
        members.add(new Contact(12L));
        ContactQueryCommand query = new ContactQueryCommand(members, 2);
        assertTrue(query.serialize().startsWith("contact 4.0 R " + query.seq + "\nmethod:query\n"));
        // Member ids are joined with ";", and so are the requested fields.
        assertTrue(query.body.contains("fields=\"personal_comment;cli_type;psp_status\" id=\"11;12\""));
    }

    @Test
    public void loginReadySendsAHiddenUsersStatusAsStealthAndItsAbilities() throws Exception {
        // An account is registered only when none is current, since another test may already have
        // set one.
        if (AccountManager.getInstance().getCurrentAccount() == null) {
            UserAccount me = new UserAccount("me", "pw", true);
            me.imid = 4004L;
            me.account = "me";
            UserDbUtil.getInstance().insertUser(me);
            UserDbUtil.getInstance().setUserLogin(4004L);
        }
        UserAccount me = AccountManager.getInstance().getCurrentAccount();
        me.userStatus = 5;
        me.isHide = true;

        LoginReadyCommand ready = new LoginReadyCommand(true);
        String text = ready.serialize();

        assertTrue(text.startsWith("user 3.2 R " + ready.seq + "\nmethod:login_ready\n"));
        assertTrue(text.contains("\nuid:" + me.imid + "\n"));
        // With isHide set, userStatus 5 goes out as status 4.
        assertTrue(ready.body.contains("status=\"4\""));
        assertTrue(ready.body.contains("localeid=\"2052\""));
        // The constructor flag adds 1 to ability: 271 when true, 270 when false.
        assertTrue(ready.body.contains("ability=\"271\""));
        assertTrue(new LoginReadyCommand(false).serialize().contains("ability=\"270\""));

        UserSetStatusCommand busy = new UserSetStatusCommand(2, "busy");
        // Status and text are joined with ";" in the status attribute.
        assertTrue(busy.serialize().contains("<account status=\"2;busy\""));
    }

    @Test
    public void voiceAndImageServerRequestsTravelAsHeadersOnly() throws Exception {
        VoiceAsrCommand asr = new VoiceAsrCommand("m5", 7L);

        String text = asr.serialize();

        assertTrue(text.startsWith("voice 1.0 R " + asr.seq + "\nmethod:asr\n"));
        assertTrue(text.contains("\nmd5:m5\n"));
        assertTrue(text.contains("\nfid:7\n"));
        // Every value travels as a header; nothing follows the CRLF.
        assertFalse(text.contains("content-length"));

        ImageSrvCommand image = new ImageSrvCommand(5L, false,
                ImageSrvCommand.newLoginStatusBuilder().setDomain("d").setNet("wifi").build(), null);
        String imageText = image.serialize();
        assertTrue(imageText.startsWith("imagesvr 2.0 R " + image.seq + "\n"));
        // imagesvr commands carry no method header.
        assertFalse(imageText.contains("method:"));
        assertTrue(imageText.contains("\nfrom:5\n"));
        // imgtype:1 and times:0 appear even though neither was passed in here.
        assertTrue(imageText.contains("\nimgtype:1\n"));
        assertTrue(imageText.contains("\nnet:wifi\n"));
        assertTrue(imageText.contains("\ntimes:0\n"));
        // No lastIP header is written when none was set.
        assertFalse(imageText.contains("lastIP"));
        // Passing true as the second argument drops the version to 1.0.
        assertTrue(new ImageSrvCommand(5L, true, ImageSrvCommand.newLoginStatusBuilder().setNet("wifi").build(), null)
                .serialize().startsWith("imagesvr 1.0 R "));
    }
}
