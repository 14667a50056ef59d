/*
 * Finds an attachment server address over the main connection, then opens that type's tunnel and
 * authenticates a session on it, retrying on failure. startConnect runs retryTask once per
 * connecting cycle. The task reuses a ready tunnel, or else sends an AttachmentInfoCommand and
 * waits up to 5 s on ipLatch for handleResponse to fill in ip and port. It then connects the
 * tunnel and waits up to 5 s on sessionLatch for handleSessionResponse to set sessionId. Failures
 * go through scheduleRetry, which clears that state and reruns the task until 10 retries are
 * spent, then reports onFail; success resets and reports onSuccess.
 */
package com.baidu.hi.attachment.tunnel;

import com.baidu.hi.attachment.AttachmentsAuthenticationCommand;
import com.baidu.hi.attachment.response.AttachmentsAuthenticationResponse;
import com.baidu.hi.attachment.response.AttachmentsResponse;
import com.baidu.hi.attachment.request.AttachmentsAuthenticationRequest;
import com.baidu.hi.attachment.model.AttachmentHeader;
import com.baidu.hi.attachment.model.AttachmentTransfer;
import com.baidu.hi.bean.command.AttachmentInfoCommand;
import com.baidu.hi.bean.command.BaseCommand;
import com.baidu.hi.bean.parser.StausCode;
import com.baidu.hi.bean.response.Response;
import com.baidu.hi.bean.response.ServerInfoResponse;
import com.baidu.hi.common.AccountUtil;
import com.baidu.hi.net.CommandListener;
import com.baidu.hi.net2.NetManager;
import com.baidu.hi.utils.ActionLogUtil;
import com.baidu.hi.utils.ByteUtil;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.MiscUtils;
import com.baidu.hi.utils.NetworkUtil;
import com.baidu.hi.utils.TaskExecutor;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class AttachmentsClientManager implements CommandListener {
    private static final HashMap<String, AttachmentsClientManager> instances = new HashMap<>();
    private final String type;
    private final AtomicBoolean connecting;
    /**
     * 0 means there is no authenticated session; requestSession fails while it stays 0.
     */
    long sessionId;
    /**
     * Starts at 2000, is replaced by heartbeatTime from a successful authentication response, and
     * is set back to 2000 by scheduleRetry.
     */
    long retryDelay;
    private final long timeout;
    private int retriesLeft;
    private ConnectCallback callback;

    private CountDownLatch sessionLatch;
    /**
     * Recreated for each wait after the command is sent; handleResponse counts it down once the
     * address is parsed.
     */
    CountDownLatch ipLatch;

    private final Runnable retryTask;
    String ip;
    int port;
    private int token;
    /**
     * Sequence number of the last address command; handleResponse ignores responses with any other
     * seq, and scheduleRetry sets it to 0.
     */
    int requestSeq;

    private AttachmentsClientManager(String type) {
        sessionId = 0;
        retryDelay = 2000;
        timeout = 5000;
        connecting = new AtomicBoolean(false);
        retriesLeft = 10;
        retryTask = new Runnable() {
            @Override
            public void run() {
                AttachmentTunnel tunnel = TunnelManager.getInstance().getTunnel(type);
                try {
                    // An already ready tunnel skips the whole lookup and counts as success.
                    if (tunnel != null && tunnel.isReady()) {
                        onConnected();
                        LogUtil.w("AttachmentsClientManager", "getImageServerInfoSuccess");
                        return;
                    } else if (!NetworkUtil.isConnected() || !NetManager.getInstance().isConnected()) {
                        // With no device or main-server connection, each run sleeps 5 s and uses
                        // up a retry without sending anything, so the first run plus 10 retries
                        // sleep about 55 s before onFail.
                        Thread.sleep(5000);
                        scheduleRetry();
                        LogUtil.w("AttachmentsClientManager", "getImageServerInfoRetry");
                        return;
                    }
                    ActionLogUtil.recordServerAddressRequest("");
                    requestSeq = NetManager.getInstance().sendCommand(
                            new AttachmentInfoCommand(AccountUtil.getInstance().getCurrentUserId()));
                    ipLatch = new CountDownLatch(1);
                    // The await result is ignored; ip still being null is what shows that no
                    // address arrived.
                    ipLatch.await(5000, TimeUnit.MILLISECONDS);

                    // No server address arrived: mark the pending transfer as failed
                    if (ip == null && tunnel != null) {
                        AttachmentTransfer result = tunnel.getAttachmentTask();
                        if (result != null) {
                            if (result.type.equals("audio")) {
                                result.audioReport.setErrorCode(3);
                            } else if (result.type.equals("audio_download")) {
                                result.audioReport.setErrorCode(3);
                            }

                        }
                        scheduleRetry();
                        return;
                    }
                    LogUtil.w("AttachmentsClientManager", "getImageServerInfoSuccess, ip=" + ip + ", port=" + port);
                    // Any exception from connecting or authenticating lands in the catch and
                    // schedules another retry.
                    connectTunnel(ip, port);
                    onConnected();
                } catch (Exception e) {
                    scheduleRetry();
                    LogUtil.e("AttachmentsClientManager", "getImageServerInfoRetry", e);
                }

            }
        };
        this.type = type;
    }

    /**
     * One manager per type, created lazily under the class lock.
     */
    public static AttachmentsClientManager getInstance(String type) {

        if (instances.get(type) == null) {
            synchronized (AttachmentsClientManager.class) {
                if (instances.get(type) == null) {
                    AttachmentsClientManager temp = new AttachmentsClientManager(type);
                    instances.put(type, temp);
                }
            }
        }
        return instances.get(type);
    }

    private void notifySuccess() {
        synchronized (this) {
            if (null != callback) {
                callback.onSuccess();
            }
        }
    }

    private void notifyFailure() {
        synchronized (this) {
            if (null != callback) {
                callback.onFail();
            }
        }
    }

    /**
     * Sends a header carrying the current user's imid as sender, receiver and upload time, along
     * with the current sessionId, which is 0 after a retry reset. Throws when no response sets
     * sessionId within 5 s, and the caller turns that into a retry.
     */
    private void requestSession() throws Exception {
        AttachmentHeader header = new AttachmentHeader();
        header.fromId = AccountUtil.getInstance().getCurrentUser().imid;
        header.toId = AccountUtil.getInstance().getCurrentUser().imid;
        header.sessionId = sessionId;
        header.isRealtime = false;
        header.uploadTime = AccountUtil.getInstance().getCurrentUser().imid;

        TunnelManager.getInstance().getTunnel(type).send(new AttachmentsAuthenticationRequest(
                new AttachmentsAuthenticationCommand(header)));
        sessionLatch = new CountDownLatch(1);
        sessionLatch.await(5000, TimeUnit.MILLISECONDS);

        if (sessionId == 0) {
            throw new Exception();
        }

    }

    private void openTunnel() throws Exception {
        AttachmentTunnel tunnel = TunnelManager.getInstance().getTunnel(type);
        // audio opens with one connector thread and audio_download with one per CPU core; any
        // other type opens nothing but still requests a session.
        if (type.equals("audio")) {
            tunnel.open();
        } else if (type.equals("audio_download")) {
            tunnel.connect(MiscUtils.getNumCores());
        }

        requestSession();
    }


    /**
     * Restores the retry budget and clears connecting so startConnect can begin a new cycle.
     */
    private void reset() {
        retriesLeft = 10;
        connecting.set(false);
    }

    public static interface ConnectCallback {
        void onSuccess();

        void onFail();
    }

    void setCallback(ConnectCallback callback) {
        this.callback = callback;
    }

    void handleSessionResponse(AttachmentsResponse response) {
        // Only responses with this serverType and result 0 release the waiting requestSession; any
        // others leave it to time out.
        if (response.serverType == 0xffff8006) {
            AttachmentsAuthenticationResponse resp = (AttachmentsAuthenticationResponse) response;
            if (resp.result == 0) {
                sessionId = resp.sessionId;
                retryDelay = resp.heartbeatTime;
                sessionLatch.countDown();
            }
        }
    }

    @Override
    public void handleCommand(BaseCommand baseCommand) {

    }

    @Override
    public void handleResponse(Response response, BaseCommand baseCommand) {
        // Data layout: bytes 0-3 hold the token, 4-7 the IPv4 address and 8-9 the port. Data
        // shorter than 10 bytes makes arraycopy throw.
        if (response instanceof ServerInfoResponse && requestSeq == response.seq.intValue() && null != response.data && response
                .status == StausCode.SUCCESS) {
            byte[] tokenbt = new byte[4];
            byte[] ipbt = new byte[4];
            byte[] portbt = new byte[2];
            System.arraycopy(response.data, 0, tokenbt, 0, 4);
            System.arraycopy(response.data, 4, ipbt, 0, 4);
            System.arraycopy(response.data, 8, portbt, 0, 2);
            port = ByteUtil.twoBytesToInt(portbt);
            token = ByteUtil.bytesToInt(tokenbt);
            try {
                // With exactly 4 bytes getByAddress builds an address without any lookup; the
                // latch is released only after ip is set.
                ip = InetAddress.getByAddress(ipbt).getHostAddress();
                ipLatch.countDown();
                /**
                 * 统计地址
                 */
                ActionLogUtil.recordServerAddress("" + ip + ":" + port);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * An entry is created only when the type has no tunnel, so an existing tunnel keeps its
     * earlier host and port. If getOrCreateEntry rejects the address it returns null, and the
     * resulting NullPointerException reaches retryTask's catch.
     */
    void connectTunnel(String host, int port) throws Exception {
        if (TunnelManager.getInstance().getTunnel(type) == null) {
            TunnelEntry entry = TunnelManager.getInstance().getOrCreateEntry(type, host, port);
            entry.getTunnel();
        }

        openTunnel();
    }

    @Override
    public List<String> getPendingIds() {
        List<String> pendingIds = new ArrayList<String>();
        // Registers interest only in the address command's responses.
        pendingIds.add(AttachmentInfoCommand.getCommandName());
        return pendingIds;
    }

    /**
     * Clears all per-attempt state so the next run starts again from the address lookup. For
     * example, with retriesLeft at 1 the task runs once more and leaves 0, and the next failure
     * reports onFail.
     */
    void scheduleRetry() {
        if (retriesLeft > 0) {
            sessionId = 0;
            retryDelay = 2000;
            requestSeq = 0;
            ip = null;
            port = 0;
            token = 0;
            TaskExecutor.getInstance().execute(retryTask);

            retriesLeft--;
        } else {
            reset();
            notifyFailure();
        }
    }

    void onConnected() {
        reset();
        notifySuccess();
    }

    void startConnect() {
        synchronized (this) {
            // compareAndSet turns repeated calls during a cycle into no-ops until reset clears the
            // flag.
            if (connecting.compareAndSet(false, true)) {
                TaskExecutor.getInstance().execute(retryTask);
            }
        }
    }

    AttachmentTunnel getReadyTunnel() {
        AttachmentTunnel tunnel = TunnelManager.getInstance().getTunnel(type);
        if (tunnel != null && tunnel.isReady()) {
            return tunnel;
        }
        return null;
    }

    void disconnect() {
        // Closes the tunnel only when no connect cycle is running.
        if (!connecting.get() && TunnelManager.getInstance().getTunnel(type) != null) {
            TunnelManager.getInstance().getTunnel(type).close("closeTunnel");
            return;
        }
    }
}
