/*
 * Drives QuitGroupLogic.requestQuit against FakeCore in two rounds. The test answers the verify
 * command with a check carrying v_code abcd, then waits for the quit command and checks that it
 * names the group and carries that code. It then answers the quit with code 200. A main-looper
 * Handler registered with UIEvent collects messages with what 4105, and the test waits for one
 * before checking the stored groups. Each answer reuses its request's sequence number, so the
 * program pairs it with that request.
 */
package com.baidu.hi.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baidu.hi.db.GroupDBUtil;
import com.baidu.hi.entity.Group;
import com.baidu.hi.utils.UIEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * "Quit group" on a group's info screen: the server's check comes first, then the quit goes out
 * with the check's code; once the server confirms, the group leaves the user's groups and the
 * screens are told which group it was.
 */
@RunWith(RobolectricTestRunner.class)
public class QuitGroupLogicTest {

    private static final long GROUP = 5005L;

    private FakeCore core;

    @Before
    public void setUp() throws Exception {
        core = FakeCore.signIn();
    }

    @After
    public void tearDown() {
        FakeCore.signOut();
    }

    /**
     * Searches the list returned by listUnvalidated(null) for the gid; the test calls it before
     * and after the quit to show the group was stored and then removed.
     */
    private static boolean isMyGroup(long gid) {
        for (Group group : GroupDBUtil.getGroupDBUtil().listUnvalidated(null)) {
            if (group.gid == gid) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aConfirmedQuitRemovesTheGroup() throws Exception {
        Group group = new Group();
        group.gid = GROUP;
        group.groupName = "Hikers";
        GroupDBUtil.getGroupDBUtil().insertGroup(group);
        assertTrue(isMyGroup(GROUP));
        final List<Object> quit = new ArrayList<>();
        Handler screen = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 4105) {
                    quit.add(msg.obj);
                }
            }
        };
        UIEvent.getInstance().addHandler(screen);

        // requestQuit must return true, and the command it sends first is verify; the quit only
        // follows the answer to the verify.
        assertTrue(QuitGroupLogic.getInstance().requestQuit(GROUP));
        String verify = core.lastSent("method:verify");
        assertNotNull(core.sent.toString(), verify);
        // v_url, v_time and v_period come along with v_code; only v_code is checked in the quit.
        core.serverAnswers("security 2.0 A " + FakeCore.seqOf(verify) + "\r\nmethod:verify\r\ncode:200"
                + "\r\nv_url:u1\r\nv_time:1700000000\r\nv_period:60\r\nv_code:abcd", null);
        FakeCore.waitFor(new FakeCore.Check() {
            @Override
            public boolean done() {
                return core.lastSent("method:quit") != null;
            }
        });
        String quitCommand = core.lastSent("method:quit");
        assertNotNull(core.sent.toString(), quitCommand);
        assertTrue(quitCommand, quitCommand.contains(String.valueOf(GROUP)));
        // abcd is the v_code from the verify answer, so the quit must carry the check's code.
        assertTrue(quitCommand, quitCommand.contains("abcd"));

        core.serverAnswers("group 1.0 A " + FakeCore.seqOf(quitCommand) + "\r\nmethod:quit\r\ncode:200", null);
        FakeCore.waitFor(new FakeCore.Check() {
            @Override
            public boolean done() {
                return !quit.isEmpty();
            }
        });
        UIEvent.getInstance().removeHandler(screen);

        // GROUP is boxed to Long here, so it equals the group id the event carries as its obj.
        assertEquals(GROUP, quit.get(0));
        assertFalse(isMyGroup(GROUP));
    }
}
