package com.baidu.hi.net2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.baidu.hi.HiApplication;
import com.baidu.hi.bean.command.BaseCommand;
import com.baidu.hi.bean.response.BaseResponse;
import com.baidu.hi.push.hicore.ipc.CoreCallback;
import com.baidu.hi.push.hicore.ipc.CoreService2;
import com.baidu.hi.push.hicore.local.LocalLoginInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Commands as the program sends them through NetManager: each goes to the core service with its
 * sequence number on the channel its xp-type chooses, and a command that gets no answer is
 * reported to its listener as timed out.
 */
@RunWith(RobolectricTestRunner.class)
public class NetManagerCommandTest {

    static class Core extends CoreService2.CoreServiceStub {
        final List<Object> sent = Collections.synchronizedList(new ArrayList<Object>());

        @Override public void registerCallback(CoreCallback callback) { }
        @Override public void unregisterCallback(CoreCallback callback) { }
        @Override public int getState() { return 1; }
        @Override public void login(LocalLoginInfo info) { }
        @Override public void reconnect(LocalLoginInfo info) { }
        @Override public void logout() { }
        @Override public void cancel() { }
        @Override public void updateStatus(String status, long resourceId) { }

        @Override
        public boolean sendMessage(String msg, int msgType, long seq, long resourceId) {
            sent.add(msg);
            sent.add(msgType);
            sent.add(seq);
            return true;
        }

        @Override public boolean submitIds(List<String> ids, long resourceId) { return false; }
        @Override public int exchangeData(byte[] in, byte[] out, int startPos, int length) { return 0; }
        @Override public long getTimestamp() { return 0; }
        @Override public long getAccountId(String account) { return 0; }
        @Override public String getCoreVersion() { return null; }
        @Override public void setAccount(String account) { }
        @Override public void setToken(String token) { }
    }

    static BaseCommand query() {
        return new BaseCommand("user", "query", "1.0") {
            @Override
            protected String buildContent() {
                return "<query/>";
            }
        };
    }

    private static NetManager boundTo(Core core) {
        HiApplication.context = RuntimeEnvironment.getApplication();
        NetManager netManager = NetManager.getInstance();
        netManager.coreService = core;
        netManager.coreBound = true;
        return netManager;
    }

    @Test
    public void commandGoesToTheCoreWithItsSequenceAndTimesOutWithoutAnAnswer() throws Exception {
        Core core = new Core();
        NetManager netManager = boundTo(core);
        final CountDownLatch timedOut = new CountDownLatch(1);
        final BaseCommand command = query();
        final BaseCommand[] reported = new BaseCommand[1];

        int seq = netManager.sendCommand(command, new CommandListener() {
            @Override
            public List<String> getCommandNames() {
                return Collections.emptyList();
            }

            @Override
            public void onResponse(BaseResponse response, BaseCommand c) {
            }

            @Override
            public void onCommandTimeout(BaseCommand c) {
                reported[0] = c;
                timedOut.countDown();
            }
        });

        assertEquals(command.seq, seq);
        assertEquals(command.serialize(), core.sent.get(0));
        assertEquals(0, core.sent.get(1));
        assertEquals((long) seq, core.sent.get(2));
        assertTrue(timedOut.await(15, TimeUnit.SECONDS));
        assertEquals(command, reported[0]);
    }

    @Test
    public void xpCommandGoesOnThePublicAccountChannel() {
        Core core = new Core();
        NetManager netManager = boundTo(core);
        BaseCommand command = query();
        command.setXpType();

        netManager.send(command);

        assertEquals(1, core.sent.get(1));
    }
}
