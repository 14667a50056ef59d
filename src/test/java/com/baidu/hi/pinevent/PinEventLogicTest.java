/*
 * Feeds one pushed pin list through the logic's response handler, then checks what the chat shows
 * and what is stored. The raw push header is wrapped in a PinEventListResponse and passed to
 * onResponse with a null second argument. Afterwards getNormalEvents and the database helper both
 * see the same two live pins. The signed-in account is set up first, so the stored rows belong to
 * it.
 */
package com.baidu.hi.pinevent;

import static org.junit.Assert.assertEquals;

import com.baidu.hi.bean.response.BaseResponse;
import com.baidu.hi.bean.response.PinEventListResponse;
import com.baidu.hi.common.LoginSession;
import com.baidu.hi.common.UserDbUtil;
import com.baidu.hi.db.BaseDao;
import com.baidu.hi.entity.UserAccount;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * A pushed pin list ("N") for a chat: live pins are kept and stored, a pin with status 0 is taken
 * down, and the chat shows its NORMAL pins newest first.
 */
@RunWith(RobolectricTestRunner.class)
public class PinEventLogicTest {

    private static final long ME = 4004L;

    @After
    public void signOut() {
        BaseDao.clearAllDbCache();
    }

    @Test
    public void pushedPinsAreKeptNewestFirstAndRemovedOnesDropped() {
        UserAccount me = new UserAccount("me", "pw", true);
        me.imid = ME;
        me.account = "me";
        me.lastLoginTime = System.currentTimeMillis();
        UserDbUtil.getInstance().insertUser(me);
        UserDbUtil.getInstance().setUserLogin(ME);
        LoginSession.getInstance().addUser(me);
        LoginSession.getInstance().setCurrentImid(ME);

        BaseResponse head = new BaseResponse();
        // The command and the type N mark the header as a pin list push; its XML carries three
        // NORMAL items, all for chat 77.
        head.command = "event_push";
        head.type = "N";
        // Items old (createtime 100) and new (200) have status 1, while gone has status 0 and the
        // largest createtime, 300, so it is the newest item and still must not appear.
        head.xml = "<items chat_id=\"77\" chat_type=\"2\" timestamp=\"9\">"
                + "<item uuid=\"old\" chat_id=\"77\" chat_type=\"2\" agent_id=\"5\" msg_data=\"a\""
                + " msg_data_template=\"NORMAL\" status=\"1\" createtime=\"100\"/>"
                + "<item uuid=\"new\" chat_id=\"77\" chat_type=\"2\" agent_id=\"5\" msg_data=\"b\""
                + " msg_data_template=\"NORMAL\" status=\"1\" createtime=\"200\"/>"
                + "<item uuid=\"gone\" chat_id=\"77\" chat_type=\"2\" agent_id=\"5\" msg_data=\"c\""
                + " msg_data_template=\"NORMAL\" status=\"0\" createtime=\"300\"/>"
                + "</items>";
        PinEventLogic.getInstance().onResponse(new PinEventListResponse(head), null);

        // Newest first by createtime means new (200) comes before old (100).
        List<PinEventListResponse.EventItem> shown = PinEventLogic.getInstance().getNormalEvents(77L, 2);
        assertEquals(2, shown.size());
        assertEquals("new", shown.get(0).uuid);
        assertEquals("old", shown.get(1).uuid);
        // The store also holds exactly two rows for the chat, so the status-0 item was neither
        // kept nor left behind in the database.
        assertEquals(2, PinEventDBUtil.getInstance().findNormalByChat(77L, 2).size());
    }
}
