/*
 * Drives the receipt-detail flow end to end under Robolectric. A signed-in user and one validated
 * friend are stored first. A message carrying a read notice then asks MessageLogic for its receipt
 * detail. A hand-built server packet answering that request goes through the network dispatcher,
 * and the main looper is drained before the detail screen is built and checked for the
 * single-receiver layout. The after hook clears the database and friend caches, so the next test
 * starts without this user or contact.
 */
package com.baidu.hi.receipt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.baidu.hi.bean.response.BaseResponse;
import com.baidu.hi.cache.FriendCache;
import com.baidu.hi.common.LoginSession;
import com.baidu.hi.common.UserDbUtil;
import com.baidu.hi.db.BaseDao;
import com.baidu.hi.db.FriendsDBUtil;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.entity.Contact;
import com.baidu.hi.entity.UserAccount;
import com.baidu.hi.logic.MessageLogic;
import com.baidu.hi.net2.NetManager;
import com.baidu.hi.push.hicore.CoreService;
import com.baidu.hi.qr.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.Charset;

/**
 * A message's read receipts: the server's receipt detail for a one-to-one message is shown as the
 * one receiver, by name, with whether they read it, under the message's own text.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiptDetailTest {

    /**
     * ME is the signed-in user; FRIEND is both the notice's chat id and the one uid in the unread
     * list.
     */
    private static final long ME = 4004L;
    private static final long FRIEND = 5005L;

    @After
    public void signOut() {
        BaseDao.clearAllDbCache();
        FriendCache.getInstance().clear();
    }

    @Test
    public void showsTheOneReceiverAsNotYetRead() {
        Application app = RuntimeEnvironment.getApplication();
        // Binding CoreService yields this in-process binder, so code that binds the core gets a
        // live one rather than no service.
        IBinder core = Robolectric.setupService(CoreService.class).onBind(new Intent(app, CoreService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class), core);
        UserAccount me = new UserAccount("me", "pw", true);
        me.imid = ME;
        me.account = "me";
        me.nickname = "Myself";
        me.lastLoginTime = System.currentTimeMillis();
        // These four steps together make ME the current user, and they come before the friend is
        // inserted.
        UserDbUtil.getInstance().insertUser(me);
        UserDbUtil.getInstance().setUserLogin(ME);
        LoginSession.getInstance().addUser(me);
        LoginSession.getInstance().setCurrentImid(ME);
        Contact friend = new Contact();
        friend.imId = FRIEND;
        friend.name = "Zhang";
        friend.nickName = "Zhang";
        friend.validated = 1;
        friend.setIdentity(1);
        // Zhang is the name the screen must show for the receiver.
        FriendsDBUtil.getInstance().insertFriend(friend);

        // The message whose receipts the user asks for, with the read notice it carries.
        ChatMessage2 message = new ChatMessage2();
        message.setMsgType(1);
        message.setInbound(true);
        message.setDisplayMsgType(53);
        message.setDisplayMsg("Lunch?");
        MsgReceiptReadNotify notify = new MsgReceiptReadNotify();
        notify.setChatType(1);
        notify.setChatId(FRIEND);
        notify.setMsgId2(77L);
        message.setReadNotify(notify);
        // The sequence is read before the request goes out and stepped by one, so the hand-built
        // answer below carries the request's own sequence.
        int seq = NetManager.nextSequenceId() + 1;
        // Both calls must return true; the local lookup runs before any server answer exists.
        assertTrue(MessageLogic.getInstance().getReceiptDetailFromServer(message));
        assertTrue(MessageLogic.getInstance().getReceiptDetailFromLocal(message));
        // Head lines end in CRLF and a blank line separates head from body; code 200 is the
        // success status.
        String head = "msg 1.0 A " + seq + "\r\nmethod:receipt_detail\r\ncode:200";
        // chat_id and s_msgid2 repeat the notice's chat id and msgid2 (77); the unread list is
        // semicolon-terminated and holds only FRIEND, so the single receiver is unread.
        String body = "<msg_receipt><detail type=\"1\" chat_id=\"" + FRIEND
                + "\" s_msgid2=\"77\" unread_uid_list=\"" + FRIEND + ";\"/></msg_receipt>";
        BaseResponse response = BaseResponse.parsePacket((head + "\r\n\r\n" + body).getBytes(Charset.forName("UTF-8")));
        NetManager.getInstance().getDispatcher().parseResponse(response, null);
        // Draining the main looper lets whatever the answer posted there run before the screen is
        // built.
        shadowOf(Looper.getMainLooper()).idle();

        ReceiptDetailActivity screen = Robolectric.buildActivity(ReceiptDetailActivity.class).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_single_unread).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.rl_multi_unread).getVisibility());
        assertEquals("Zhang", text(screen, R.id.tv_name));
        assertEquals(screen.getString(R.string.receipt_msg_unread), text(screen, R.id.tv_read_is));
        // The read time stays hidden because the receiver has not read the message.
        assertEquals(View.GONE, screen.findViewById(R.id.tv_read_time).getVisibility());
        assertEquals("Lunch?", text(screen, R.id.tv_msg));
    }

    /**
     * The cast fails if id names a view that is not a TextView.
     */
    private static String text(ReceiptDetailActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
