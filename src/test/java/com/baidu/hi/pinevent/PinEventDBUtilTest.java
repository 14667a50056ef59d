/*
 * Stores three pin events for the signed-in account, then checks two things: a chat's query
 * returns only that chat's rows whose template is NORMAL, and deleting one pin by its uuid leaves
 * the other chat's pin in place. The account is inserted, marked logged in, added to the session
 * and made current before the pin helper is used, so the rows are written for that account. The
 * @After hook drops the cached databases.
 */
package com.baidu.hi.pinevent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
 * A chat's pinned events are kept per account: the chat shows only its NORMAL ones, and a pin
 * taken down is removed by its uuid.
 */
@RunWith(RobolectricTestRunner.class)
public class PinEventDBUtilTest {

    private static final long ME = 4004L;

    @After
    public void signOut() {
        // Dropping the cached databases after the test keeps the rows written here out of any
        // later test in the same process.
        BaseDao.clearAllDbCache();
    }

    /**
     * Every pin gets chat type 2 and a msgData built from its uuid (u1 gives "text u1"), so the
     * test can check that the stored payload comes back unchanged.
     */
    private static PinEventListResponse.EventItem event(String uuid, long chatId, String template) {
        PinEventListResponse.EventItem e = new PinEventListResponse.EventItem();
        e.uuid = uuid;
        e.chatId = chatId;
        e.chatType = 2;
        e.msgDataTemplate = template;
        e.msgData = "text " + uuid;
        e.agentName = "agent";
        return e;
    }

    @Test
    public void chatListsItsNormalPinsAndDeleteRemovesByUuid() {
        UserAccount me = new UserAccount("me", "pw", true);
        me.imid = ME;
        me.account = "me";
        me.lastLoginTime = System.currentTimeMillis();
        UserDbUtil.getInstance().insertUser(me);
        UserDbUtil.getInstance().setUserLogin(ME);
        LoginSession.getInstance().addUser(me);
        LoginSession.getInstance().setCurrentImid(ME);

        PinEventDBUtil db = PinEventDBUtil.getInstance();
        // Chat 10 gets one NORMAL and one OTHER pin, and chat 11 gets one NORMAL pin, so the query
        // for chat 10 must filter on both chat id and template to return just u1.
        db.insertEntity(event("u1", 10L, "NORMAL"));
        db.insertEntity(event("u2", 10L, "OTHER"));
        db.insertEntity(event("u3", 11L, "NORMAL"));

        List<PinEventListResponse.EventItem> pins = db.findNormalByChat(10L, 2);
        assertEquals(1, pins.size());
        assertEquals("u1", pins.get(0).uuid);
        assertEquals("text u1", pins.get(0).msgData);

        // All three pins share chat type 2, so chat 11's pin surviving shows that the delete
        // matched the uuid alone.
        assertTrue(db.deleteEvent(pins.get(0)));
        assertEquals(0, db.findNormalByChat(10L, 2).size());
        assertEquals(1, db.findNormalByChat(11L, 2).size());
    }
}
