package com.baidu.hi.luckymoney.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.baidu.hi.HiApplication;
import com.baidu.hi.activities.PeopleScreens;
import com.baidu.hi.common.AccountManager;
import com.baidu.hi.db.MessageDao;
import com.baidu.hi.luckymoney.channel.model.LuckyMoneyPayNotify;
import com.baidu.hi.luckymoney.channel.response2.OpenNotifyResponse;
import com.baidu.hi.luckymoney.channel.response2.PayNotifyResponse;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The lucky money notices the server pushes: a paid packet, a packet someone opened (which the
 * chat also writes back out as XML and reads again), and a packet all taken.
 */
@RunWith(RobolectricTestRunner.class)
public class LuckyMoneyNotifyTest {

    @After
    public void tearDown() {
        PeopleScreens.signOut();
        HiApplication.setAppStatus(HiApplication.AppStatus.OFFLINE);
    }

    /**
     * Notices that a one-to-one packet was all taken, as the server pushes them: each is stored once
     * in the chat with the other person, for the user's own packet and for a friend's.
     */
    @Test
    public void aOneToOneFinishNoticeIsStoredOnceInTheChatWithTheOtherPerson() throws Exception {
        PeopleScreens.signInThroughLogin();
        long me = AccountManager.getInstance().getCurrentUid();
        long mine = (System.currentTimeMillis() << 20) + 1;
        long theirs = mine + 1;

        finishNotice(mine, 5005L, me);
        finishNotice(mine, 5005L, me);
        finishNotice(theirs, me, 6006L);

        assertEquals(1, MessageDao.getInstance().listByKey(mine, 5005L).size());
        assertEquals(1, MessageDao.getInstance().listByKey(theirs, 6006L).size());
    }

    /** The server's notice that a one-to-one packet of this sender, in this chat, was all taken. */
    private static void finishNotice(long key, long chatId, long sender) {
        PeopleScreens.serverAnswers("luckymoney 1.0 N 0\r\nmethod:finish_notify\r\ns_basemsgid:" + key,
                "<luckymoney id=\"m" + key + "\" chat_id=\"" + chatId + "\" chat_type=\"1\" total_count=\"1\""
                        + " remain_count=\"0\" total_money=\"100\" type=\"2\" sender=\"" + sender
                        + "\" sender_name=\"Zhao\" />", null);
    }

    @Test
    public void aPayNoticeNamesThePaidPacketAndACodeNobodyKnowsIsNoSuccess() {
        LuckyMoneyPayNotify paid = PayNotifyResponse.parsePayNotify(
                "<luckymoney code=\"0\" id=\"m42\" chat_id=\"7\" chat_type=\"2\" type=\"1\" />");
        assertSame(LM_CHANNEL_CODE.RESULT_SUCCESS, paid.getCode());
        assertEquals("m42", paid.getMoneyId());

        LuckyMoneyPayNotify odd = PayNotifyResponse.parsePayNotify("<luckymoney code=\"98765\" id=\"m42\" />");
        assertSame(LM_CHANNEL_CODE.SERVER_UNKNOWN_ERROR, odd.getCode());
    }

    @Test
    public void anOpenNoticeWrittenOutReadsBackTheSame() {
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
