/*
 * Signs account 4004 in before the test and clears the database cache after it, so the parse runs
 * with a logged-in user. The test then builds an offline packet by hand and counts the messages
 * OfflineMsgResponse yields.
 */
package com.baidu.hi.bean.response;

import static org.junit.Assert.assertEquals;

import com.baidu.hi.common.UserDbUtil;
import com.baidu.hi.db.BaseDao;
import com.baidu.hi.entity.UserAccount;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;

/**
 * The offline packet the server sends after a sign-in: one record a message, each a 12-byte
 * prefix, its length (4 bytes, low byte first) and the message packet.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineMsgResponseTest {

    @Before
    public void signIn() {
        UserAccount user = new UserAccount();
        user.imid = 4004L;
        user.account = "me";
        UserDbUtil.getInstance().insertUser(user);
        // Every message's to header is 4004, the id signed in here.
        UserDbUtil.getInstance().setUserLogin(4004L);
    }

    @After
    public void closeDatabases() {
        // Clears cached database handles so the next test's sign-in is not affected by this one.
        BaseDao.clearAllDbCache();
    }

    @Test
    public void packetLargerThanTheReadBufferGivesEveryMessage() throws Exception {
        // 40 friend's texts, each padded to 225 bytes, make a packet larger than the 8192-byte
        // read buffer.
        ByteArrayOutputStream packet = new ByteArrayOutputStream();
        packet.write("msg 1.0 A 5\r\nmethod:get_offline_msg\r\ncode:200\r\n\r\n".getBytes("UTF-8"));
        // 40 records of 12 + 4 + 225 bytes give 9640 bytes after the reply head, so the parse must
        // read past the first 8192-byte buffer fill.
        for (int i = 1; i <= 40; i++) {
            StringBuilder text = new StringBuilder("msg 1.0 N 0\r\nmethod:msg_notify\r\nfrom:5005\r\nto:4004"
                    + "\r\ntype:1\r\ntime:1700000000\r\nbasemsgid:" + i + "\r\nmsgid:" + i
                    + "\r\n\r\n<msg><text c=\"Text " + i + "\"/></msg>");
            // Padding makes each message exactly 225 ASCII characters, so the length field matches
            // its byte count.
            while (text.length() < 225) {
                text.append(' ');
            }
            packet.write(new byte[12]);
            // The length 225 as four bytes, low byte first. It fits in one byte, so the other
            // three are zero.
            packet.write(new byte[]{(byte) 225, 0, 0, 0});
            packet.write(text.toString().getBytes("UTF-8"));
        }

        OfflineMsgResponse resp = new OfflineMsgResponse(BaseResponse.parsePacket(packet.toByteArray()));

        assertEquals(40, resp.messages.size());
    }
}
