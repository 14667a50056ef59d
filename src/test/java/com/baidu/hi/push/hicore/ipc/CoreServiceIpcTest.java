/*
 * Runs the ICoreService and CoreCallback binder interfaces through their real marshalling proxies
 * inside one process. remote wraps a stub in a plain Binder that forwards transact but doesn't
 * expose the stub's local interface. Stub.asInterface therefore returns the proxy, and every call
 * is written to a Parcel, crosses onTransact and is read back by the stub. RecordingService keeps
 * what reaches the service side, and the callback test uses an anonymous CoreCallbackStub. The
 * checks cover argument order, return values, an out byte array copied back, a null parcelable,
 * and a kickout notice with all-empty fields arriving as null.
 */
package com.baidu.hi.push.hicore.ipc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.baidu.hi.push.hicore.local.LocalKickoutNotify;
import com.baidu.hi.push.hicore.local.LocalLoginAckExtension;
import com.baidu.hi.push.hicore.local.LocalLoginInfo;
import com.baidu.hi.push.hicore.local.LocalLoginResult;
import com.baidu.hi.push.hicore.local.LocalLoginState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The binder contract between NetManager and the core service: commands and data go out through
 * ICoreService's proxy, login results come back through CoreCallback's proxy, each arriving at the
 * other side's stub as it was sent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CoreServiceIpcTest {

    /**
     * A remote binder: it carries transactions to the stub but hides the stub's interface, so
     * asInterface hands out the marshalling proxy, as it does across processes.
     */
    static IBinder remote(final Binder stub) {
        // This Binder has no attached interface, so queryLocalInterface finds nothing and
        // asInterface falls back to the proxy.
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                // The same code, parcels and flags reach the stub, so the reply parcel the proxy
                // reads is the one the stub filled.
                return stub.transact(code, data, reply, flags);
            }
        };
    }

    /** The service side: records what arrives and answers as the core would. */
    static class RecordingService extends ICoreService.CoreServiceStub {
        /**
         * sent holds each sendMessage call's four arguments in order, all flattened into one list.
         */
        final List<Object> sent = new ArrayList<>();
        /**
         * exchangeOut keeps the buffer the stub received, so a test can check its length.
         */
        byte[] exchangeOut;
        /**
         * loginInfo is overwritten on every login, including by null.
         */
        LocalLoginInfo loginInfo;

        @Override public void registerCallback(CoreCallback callback) { }
        @Override public void unregisterCallback(CoreCallback callback) { }
        /**
         * The fixed 1 lets a test see an int reply come back.
         */
        @Override public int getState() { return 1; }
        @Override public void login(LocalLoginInfo info) { loginInfo = info; }
        @Override public void reconnect(LocalLoginInfo info) { }
        @Override public void logout() { }
        @Override public void cancel() { }
        @Override public void updateStatus(String status, long resourceId) { }

        @Override
        public boolean sendMessage(String msg, int msgType, long seq, long resourceId) {
            sent.addAll(Arrays.<Object>asList(msg, msgType, seq, resourceId));
            // The result depends on the text: a message starting with "msg " answers true and
            // anything else false, so both boolean replies are exercised.
            return msg.startsWith("msg ");
        }

        @Override public boolean submitIds(List<String> ids, long resourceId) { return false; }

        @Override
        public int exchangeData(byte[] inBuf, byte[] outBuf, int startPos, int length) {
            exchangeOut = outBuf;
            // Each byte is incremented, bounded by both arrays, so an empty outBuf gets nothing
            // written.
            for (int i = 0; i < inBuf.length && i < outBuf.length; i++) {
                outBuf[i] = (byte) (inBuf[i] + 1);
            }
            // The input length is returned, not the number of bytes written, so an empty outBuf
            // still yields 3.
            return inBuf.length;
        }

        @Override public long getTimestamp() { return 0; }
        @Override public long getAccountId(String account) { return 0; }
        @Override public String getCoreVersion() { return null; }
        @Override public void setAccount(String account) { }
        @Override public void setToken(String token) { }
    }

    @Test
    public void commandSentThroughTheProxyArrivesWithItsSequenceAndResult() throws Exception {
        RecordingService service = new RecordingService();
        // The forwarding binder makes asInterface hand back a proxy distinct from the service, as
        // checked just below.
        ICoreService proxy = ICoreService.CoreServiceStub.asInterface(remote(service));

        assertNotSame(service, proxy);
        assertTrue(proxy.sendMessage("msg 1.0 R 42\nmethod:text\r\n", 1, 42L, 7L));
        assertFalse(proxy.sendMessage("user 1.0 R 43\r\n", 0, 43L, 0L));

        // Arguments arrive in send order with their types intact; the int 1 and the long 42 stay
        // Integer and Long, which the list equality depends on.
        assertEquals(Arrays.<Object>asList("msg 1.0 R 42\nmethod:text\r\n", 1, 42L, 7L,
                "user 1.0 R 43\r\n", 0, 43L, 0L), service.sent);
        assertEquals(1, proxy.getState());
    }

    @Test
    public void exchangedDataIsCopiedBackIntoTheCallersBuffer() throws Exception {
        RecordingService service = new RecordingService();
        ICoreService proxy = ICoreService.CoreServiceStub.asInterface(remote(service));

        byte[] out = new byte[4];
        // Start and length are 0, yet the whole four-byte out array is handled: inputs 1, 2, 3
        // become 2, 3, 4, the last byte stays 0, and the stub's writes show up in the caller's
        // array.
        assertEquals(3, proxy.exchangeData(new byte[] {1, 2, 3}, out, 0, 0));
        assertArrayEquals(new byte[] {2, 3, 4, 0}, out);

        byte[] empty = new byte[0];
        // A zero-length out buffer reaches the stub as a non-null empty array, and the return is
        // still 3.
        assertEquals(3, proxy.exchangeData(new byte[] {1, 2, 3}, empty, 0, 0));
        assertNotNull(service.exchangeOut);
        assertEquals(0, service.exchangeOut.length);
    }

    @Test
    public void loginInfoReachesTheServiceAndNullLoginInfoStaysNull() throws Exception {
        RecordingService service = new RecordingService();
        ICoreService proxy = ICoreService.CoreServiceStub.asInterface(remote(service));

        // Only account and cachePort are set, and both arrive unchanged on the service side.
        LocalLoginInfo info = new LocalLoginInfo();
        info.account = "alice";
        info.cachePort = 1863;
        proxy.login(info);
        assertEquals("alice", service.loginInfo.account);
        assertEquals(1863, service.loginInfo.cachePort);

        // A null info is sent as null and arrives as null, replacing the earlier value.
        proxy.login(null);
        assertNull(service.loginInfo);
    }

    @Test
    public void loginResultReachesTheClientCallbackAndAnEmptyKickoutIsDropped() throws Exception {
        // The array collects state, sequence and result from the stub, whose callback runs within
        // the proxy call because the transact here is in-process.
        final Object[] got = new Object[3];
        CoreCallback.CoreCallbackStub client = new CoreCallback.CoreCallbackStub() {
            @Override
            public void onLoginResult(LocalLoginState state, long seq, LocalLoginResult result) {
                got[0] = state;
                got[1] = seq;
                got[2] = result;
            }

            @Override public void onReceiveBytes(byte[] buf, int type, long seq) { }
            @Override public void onReceiveMessage(long seq, int type, byte[] buf, int length) { }
        };
        CoreCallback proxy = CoreCallback.CoreCallbackStub.asInterface(remote(client));

        LocalLoginResult result = new LocalLoginResult();
        result.imid = "10001";
        result.domain = "im.example";
        result.port = 1863;
        // The notice is built from a null KickoutNotify_T and then given empty strings in every
        // field; a notice like that is dropped in transit and arrives as null.
        result.kickoutNotify = new LocalKickoutNotify((com.baidu.hi.hicore.KickoutNotify_T) null);
        result.kickoutNotify.method = "";
        result.kickoutNotify.reason = "";
        result.kickoutNotify.fromPlat = "";
        result.kickoutNotify.clearAcc = "";
        // The ack extension is built the same way but given a cache address and port, so unlike
        // the empty notice it arrives with its values.
        result.loginAckExt = new LocalLoginAckExtension((com.baidu.hi.hicore.LoginAckExtension_T) null);
        result.loginAckExt.cacheIp = "127.0.0.1";
        result.loginAckExt.cachePort = 8000;

        // The state built from 1 reads back as LS_LOGGEDIN on the client side.
        proxy.onLoginResult(new LocalLoginState(1), 100001L, result);

        LocalLoginState state = (LocalLoginState) got[0];
        LocalLoginResult received = (LocalLoginResult) got[2];
        assertEquals(LocalLoginState.state_enum.LS_LOGGEDIN, state.toStateEnum());
        // The sequence comes back boxed as a Long, so it equals 100001L.
        assertEquals(100001L, got[1]);
        assertEquals("10001", received.imid);
        assertEquals("im.example", received.domain);
        assertEquals(1863, received.port);
        assertNull(received.kickoutNotify);
        assertEquals("127.0.0.1", received.loginAckExt.cacheIp);
        assertEquals(8000, received.loginAckExt.cachePort);
    }
}
