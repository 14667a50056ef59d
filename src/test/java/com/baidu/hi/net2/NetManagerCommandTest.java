/*
 * Replaces NetManager's core service with an in-process stub that records every sendMessage call
 * as three list entries: text, channel type and sequence. The tests drive the manager from both
 * ends. Commands go out through sendCommand or the send queue, and server packets come back
 * through callbackStub. They check the recorded sends, which listener gets an answer, when
 * timeouts fire, how a retry is resent, and how login results set the connection state. NetManager
 * is a shared singleton, so each test first rebinds it to a fresh stub.
 */
package com.baidu.hi.net2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.baidu.hi.HiApplication;
import com.baidu.hi.bean.command.BaseCommand;
import com.baidu.hi.bean.command.VoiceAsrCommand;
import com.baidu.hi.bean.response.VoiceAsrResponse;
import com.baidu.hi.bean.response.BaseResponse;
import com.baidu.hi.common.message.TextMessageBuilder;
import com.baidu.hi.common.sender.MessageSendRequest;
import com.baidu.hi.push.hicore.ipc.CoreCallback;
import com.baidu.hi.push.hicore.ipc.ICoreService;
import com.baidu.hi.push.hicore.local.LocalLoginInfo;
import com.baidu.hi.push.hicore.local.LocalLoginResult;
import com.baidu.hi.push.hicore.local.LocalLoginState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.Charset;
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

    /**
     * Records only what the tests read, the sent messages and the last login info; every other
     * call does nothing and returns a fixed value.
     */
    static class Core extends ICoreService.CoreServiceStub {
        /**
         * Three entries per send, in the order text, msgType, seq, so a second send starts at
         * index 3. Synchronized, since sends may come from other threads.
         */
        final List<Object> sent = Collections.synchronizedList(new ArrayList<Object>());
        /**
         * volatile, so a value written by another thread is seen by the test thread.
         */
        volatile LocalLoginInfo loginInfo;

        @Override public void registerCallback(CoreCallback callback) { }
        @Override public void unregisterCallback(CoreCallback callback) { }
        @Override public int getState() { return 1; }
        @Override public void login(LocalLoginInfo info) { loginInfo = info; }
        @Override public void reconnect(LocalLoginInfo info) { }
        @Override public void logout() { }
        @Override public void cancel() { }
        @Override public void updateStatus(String status, long resourceId) { }

        @Override
        public boolean sendMessage(String msg, int msgType, long seq, long resourceId) {
            sent.add(msg);
            sent.add(msgType);
            sent.add(seq);
            // Always true, so the manager treats every send as handed to the core.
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

    /**
     * A command built from "user" and "query", a pair no listener in these tests registers, so
     * with no answer it can only end in a timeout.
     */
    static BaseCommand query() {
        return new BaseCommand("user", "query", "1.0") {
            @Override
            protected String buildContent() {
                return "<query/>";
            }
        };
    }

    /**
     * Sets the application context, then points the shared singleton at the stub and marks it
     * bound directly, without a real service binding.
     */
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

        // sendCommand returns the sequence it stamped onto the command, and the stub received that
        // same sequence as a long.
        assertEquals(command.seq, seq);
        assertEquals(command.serialize(), core.sent.get(0));
        // An ordinary command goes out with channel type 0; compare the 1 used for the
        // public-account text below.
        assertEquals(0, core.sent.get(1));
        assertEquals((long) seq, core.sent.get(2));
        // No answer is ever fed back in this test, so onCommandTimeout must fire within 15
        // seconds.
        assertTrue(timedOut.await(15, TimeUnit.SECONDS));
        assertEquals(command, reported[0]);
    }

    @Test
    public void aTextToAPublicAccountGoesOnThePublicAccountChannel() throws Exception {
        Core core = new Core();
        boundTo(core);
        // A text to a public account (chat type 7), as the send queue hands it on.
        TextMessageBuilder text = new TextMessageBuilder();
        text.setMessage("hello");
        text.setSenderId(1001L);
        text.setReceiverId(9009L);
        text.setChatType(7);
        text.setChatInformation(text.buildChatInformation(text.buildMessage(), 1L));

        // send hands the message on asynchronously, so the stub is polled for up to about 5
        // seconds until the first send's text and channel type are recorded.
        new MessageSendRequest(1001L, 9009L, 7, text, false).send();

        for (int i = 0; i < 100 && core.sent.size() < 2; i++) {
            Thread.sleep(50);
        }
        // Only the header prefix of the text is checked, not the rest of the packet.
        assertTrue(((String) core.sent.get(0)).startsWith("msg 1.4 R "));
        assertEquals(1, core.sent.get(1));
    }
    /** Listens for one "super:command" key, as the program's logic classes do. */
    static class Answers implements CommandListener {
        /**
         * Holds the response and then the command, read by the tests at indices 0 and 1; the latch
         * opens on the first answer.
         */
        final List<Object> got = Collections.synchronizedList(new ArrayList<Object>());
        final CountDownLatch answered = new CountDownLatch(1);
        private final String key;

        Answers(String key) {
            this.key = key;
        }

        @Override
        public List<String> getCommandNames() {
            // A single key, so the dispatcher hands this listener only answers under that key.
            return Collections.singletonList(key);
        }

        @Override
        public void onResponse(BaseResponse response, BaseCommand command) {
            got.add(response);
            got.add(command);
            answered.countDown();
        }

        @Override
        public void onCommandTimeout(BaseCommand command) {
        }
    }

    /** Records the commands reported as timed out. */
    static class Timeouts extends Answers {
        final List<BaseCommand> timedOut = Collections.synchronizedList(new ArrayList<BaseCommand>());
        final CountDownLatch any = new CountDownLatch(1);

        Timeouts() {
            // Registered under a key nothing answers, so it only collects timeouts for the
            // commands it was passed with.
            super("none:none");
        }

        @Override
        public void onCommandTimeout(BaseCommand command) {
            timedOut.add(command);
            any.countDown();
        }
    }

    /** The core hands the program a packet from the server. */
    private static void serverSends(NetManager netManager, String packet) {
        // Packs the packet as UTF-8 and passes its length with the bytes; the packet's own text
        // names the key and the sequence it answers.
        byte[] bytes = packet.getBytes(Charset.forName("UTF-8"));
        netManager.callbackStub.onReceiveBytes(bytes, bytes.length, 0L);
    }

    @Test
    public void answerReachesTheListenersOfItsKeyWithItsCommandAndEndsItsTimeout() throws Exception {
        NetManager netManager = boundTo(new Core());
        Answers answers = new Answers("voice:asr");
        netManager.getDispatcher().registerListener(answers);
        Timeouts timeouts = new Timeouts();
        // A 3000 ms timeout; sentAt records when the wait for it begins.
        VoiceAsrCommand command = new VoiceAsrCommand("m5", 7L);
        command.setTimeout(3000);
        long sentAt = System.currentTimeMillis();

        int seq = netManager.sendCommand(command, timeouts);
        // The header line names the voice type and the sequence just returned, and method:asr
        // completes the voice:asr key. The body after the blank line becomes the response text.
        serverSends(netManager, "voice 1.0 A " + seq + "\r\nmethod:asr\r\ncode:200\r\nmd5:m5\r\nfid:7\r\n\r\nhello");

        assertTrue(answers.answered.await(10, TimeUnit.SECONDS));
        assertEquals("hello", ((VoiceAsrResponse) answers.got.get(0)).text);
        // The listener receives the very command object that was sent, not a copy.
        assertSame(command, answers.got.get(1));
        // A command still unanswered once the first one's time is up: its timeout is reported, the
        // answered one's is not.
        Thread.sleep(Math.max(0, sentAt + 3100 - System.currentTimeMillis()));
        // The sleep above lasts until 3100 ms after the first send, 100 ms past its 3000 ms
        // timeout. If the answered command were still pending, its timeout would be reported too
        // and the list below would hold two entries.
        BaseCommand unanswered = query();
        // A 1 ms timeout makes this command expire at the next check.
        unanswered.setTimeout(1);
        netManager.sendCommand(unanswered, timeouts);
        assertTrue(timeouts.any.await(15, TimeUnit.SECONDS));
        // A single entry shows that the answered command stopped being tracked once its answer
        // arrived.
        assertEquals(Collections.singletonList(unanswered), timeouts.timedOut);
    }

    @Test
    public void serverAskingForARetryGetsTheCommandAgainUnderItsSequenceInsteadOfAnAnswer() throws Exception {
        Core core = new Core();
        NetManager netManager = boundTo(core);
        Answers answers = new Answers("voice:asr");
        netManager.getDispatcher().registerListener(answers);
        VoiceAsrCommand command = new VoiceAsrCommand("m6", 8L);

        // No listener is passed, so an answer could reach only the dispatcher's registered
        // listeners.
        int seq = netManager.sendCommand(command, null);
        // The answer has code 200 but also a retry header starting with 3, so the manager resends
        // the command instead of dispatching the answer.
        serverSends(netManager, "voice 1.0 A " + seq + "\r\nmethod:asr\r\ncode:200\r\nretry:3|0\r\n\r\nlater");

        // Waits for the second send, whose three entries fill indices 3 to 5.
        for (int i = 0; i < 100 && core.sent.size() < 6; i++) {
            Thread.sleep(50);
        }
        assertEquals(6, core.sent.size());
        String resent = (String) core.sent.get(3);
        // The resent text keeps the original sequence but ends its lines with \n rather than the
        // \r\n the answer used, and the 3 from the retry header returns as retry_id.
        assertTrue(resent.startsWith("voice 1.0 R " + seq + "\n"));
        assertTrue(resent.contains("\nretry_id:3\n"));
        assertEquals((long) seq, core.sent.get(5));
        // The latch stays closed for a full second, so the retry answer was never dispatched as a
        // response.
        assertFalse(answers.answered.await(1, TimeUnit.SECONDS));
    }
    /**
     * Polls up to 100 times at 50 ms (about 5 seconds), because the connection state changes
     * asynchronously after a login result. It returns quietly either way and leaves the check to
     * the caller.
     */
    private static void waitUntil(NetManager netManager, boolean connected) throws InterruptedException {
        for (int i = 0; i < 100 && netManager.isConnected() != connected; i++) {
            Thread.sleep(50);
        }
    }

    @Test
    public void loginGoesToTheCoreWithTheDeviceAndTheCoresStateDecidesTheConnection() throws Exception {
        Core core = new Core();
        NetManager netManager = boundTo(core);
        LocalLoginInfo info = new LocalLoginInfo();
        info.account = "me";

        // login passes the same info object to the core after filling in device fields such as the
        // OS version.
        assertTrue(netManager.login(info));
        assertSame(info, core.loginInfo);
        assertEquals(android.os.Build.VERSION.RELEASE, info.osVersion);

        // The state reported by the core, not the login call, sets the connection: this result
        // turns isConnected true, and the later one with another state and code turns it false
        // again.
        netManager.callbackStub.onLoginResult(new LocalLoginState(1), 200, new LocalLoginResult());
        waitUntil(netManager, true);
        assertTrue(netManager.isConnected());

        netManager.callbackStub.onLoginResult(new LocalLoginState(4), 100001, new LocalLoginResult());
        waitUntil(netManager, false);
        assertFalse(netManager.isConnected());
    }
}
