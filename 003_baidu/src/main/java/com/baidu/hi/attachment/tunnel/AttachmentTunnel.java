/*
 * Holds one MINA socket connection per transfer type to an attachment server and writes
 * authentication requests over it. getOrCreate keeps a single tunnel per type in a static map.
 * connect, or open, which calls it with one thread, tears down any earlier session and connector,
 * builds a fresh NioSocketConnector with the message codec and a handler tagged with the type,
 * then blocks for the connection. The pending attachment of that type is stored on the session
 * under "key_attachment", where send, close and the handler read it to update progress and error
 * codes.
 */
package com.baidu.hi.attachment.tunnel;

import com.baidu.hi.attachment.model.AttachmentTransfer;
import com.baidu.hi.attachment.request.AttachmentsAuthenticationRequest;
import com.baidu.hi.net2.NetManager;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.NetworkUtil;

import java.net.InetSocketAddress;
import java.util.HashMap;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.future.IoFuture;
import org.apache.mina.core.future.IoFutureListener;
import org.apache.mina.core.future.WriteFuture;
import org.apache.mina.core.service.IoConnector;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

public class AttachmentTunnel {
    /**
     * Keyed by type only: a later call with the same type but a different host or port gets back
     * the tunnel built with the first host and port.
     */
    private static final HashMap<String, AttachmentTunnel> instances = new HashMap<>();
    private final String host;
    private final int port;
    private final String type;

    private IoConnector connector;
    private ConnectFuture connectFuture;
    private IoSession session;

    private AttachmentTunnel(String host, int port, String type) {
        this.host = host;
        this.port = port;
        this.type = type;
    }

    /**
     * Lookup and insert happen under the class lock, so two threads asking for the same type
     * receive the same instance.
     */
    public static AttachmentTunnel getOrCreate(String host, int port, String type) {
        synchronized (AttachmentTunnel.class) {
            AttachmentTunnel tunnel = instances.get(type);
            if (tunnel == null) {
                tunnel = new AttachmentTunnel(host, port, type);
                instances.put(type, tunnel);
            }
            return tunnel;
        }
    }


    private boolean isSessionConnected() {
        return session != null && session.isConnected();

    }


    /**
     * close clears session but leaves connectFuture untouched, so this check can stay true after a
     * close; isReady therefore also checks the session.
     */
    private boolean isConnected() {
        return connectFuture != null
                && connectFuture.isConnected();
    }


    /**
     * Runs under the tunnel's monitor so a concurrent connect cannot interleave with the teardown.
     * A threadCount below 1 is raised to 1, so 0 or -3 both give a single-processor connector.
     */
    public void connect(int threadCount) {
        synchronized (this) {
            // Closing first marks any attached transfer with an error code and releases the
            // previous session and connector before reconnecting.
            close("close for open");

            if (connector == null || !connector.isActive()) {
                if (threadCount <= 0) {
                    threadCount = 1;
                }
                connector = new NioSocketConnector(threadCount);
                connector.getFilterChain().addLast("codec",
                        new ProtocolCodecFilter(new MessageCodecFactory()));
                connector.setConnectTimeoutMillis(60 * 1000);
                AttachmentTunnelHandler handler = new AttachmentTunnelHandler();
                // The handler needs the type to route received messages and errors to the matching
                // AttachmentUploadManager.
                handler.type = type;
                connector.setHandler(handler);
            }

            connectFuture = connector.connect(new InetSocketAddress(host, port));


            // Waits at most 60 seconds, matching the connect timeout; on timeout or failure
            // session becomes null and no task is attached.
            connectFuture.awaitUninterruptibly(60 * 1000);
            session = connectFuture.isConnected() ? connectFuture.getSession() : null;
            // Attaching the pending transfer lets close and the handler's idle and exception paths
            // set its error code later.
            AttachmentTransfer task = AttachmentUploadManager.getInstance(type).peekPendingAttachment();
            if (task != null && session != null) {
                session.setAttribute("key_attachment", task);
            }
        }
    }


    /**
     * Returns true once the write is queued, not when it completes; completion is only logged by
     * the listener. False means there was no connected future or session, or an exception was
     * thrown and printed.
     */
    public boolean send(final AttachmentsAuthenticationRequest request) {
        LogUtil.w("Attachments", "send AttachmentsPacket length=" + request.getBytes().length);
        try {
            if (connectFuture != null
                    && connectFuture.isConnected()) {
                if (session != null && session.isConnected()) {
                    final WriteFuture future = session.write(request);
                    AttachmentTransfer transfer = getAttachmentTask();
                    if (transfer != null) {
                        // Progress is set to the session's cumulative written byte count at queue
                        // time, which may not yet include this request.
                        transfer.audioReport.setProgress(session.getWrittenBytes());
                    }
                    future.addListener(new IoFutureListener<IoFuture>() {
                        @Override
                        public void operationComplete(IoFuture ioFuture) {
                            LogUtil.w("Attachments", "send Complete " + request.getAuthKey());
                        }
                    });
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.w("Attachments", "send end false");
        return false;
    }


    /**
     * The error code depends on the attached transfer's type: 7 for audio, 5 for audio_download,
     * none for any other type. connect calls this while already holding the monitor.
     */
    public void close(String from) {
        LogUtil.w("Attachments", "AttachmentTunnel close : " + from);
        if (session != null) {
            AttachmentTransfer task = (AttachmentTransfer) session.getAttribute("key_attachment");
            if (task != null) {
                if (task.type.equals("audio")) {
                    task.audioReport.setErrorCode(7);
                } else if (task.type.equals("audio_download")) {
                    task.audioReport.setErrorCode(5);
                }
            }
            // close(true) closes without flushing queued writes; clearing the field makes
            // isSessionConnected false and getAttachmentTask return null afterwards.
            session.close(true);
            session = null;
        }

        // The connector is disposed and cleared whether active or not, so connect() always
        // makes a new one.
        if (connector != null) {
            connector.dispose();
            connector = null;
        }
    }


    public String getAddress() {
        return host + ":" + port;
    }


    /**
     * The device network, the main NetManager link, the connect future and the session must all be
     * up.
     */
    boolean isReady() {
        return NetworkUtil.isConnected()
                && NetManager.getInstance().isConnected()
                && isConnected() && isSessionConnected();
    }

    public AttachmentTransfer getAttachmentTask() {
        if (session != null) {
            return (AttachmentTransfer) session.getAttribute("key_attachment");
        }
        return null;
    }

    /**
     * The extra lock is reentrant, since connect locks the same monitor.
     */
    public void open() {
        synchronized (this) {
            connect(1);
        }
    }


}
