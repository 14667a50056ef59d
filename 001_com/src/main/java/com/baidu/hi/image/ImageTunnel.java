/*
 * Manages one shared MINA socket connector, through which each ImageTask gets its own TCP session.
 * open builds the connector lazily, with the image codec, a 10-second connect timeout and
 * ImageEventHandler, then connects asynchronously. ConnectListener stores a SessionAttachment
 * under the "image" attribute, or passes a failure to ImageEventHandler.onConnectFailed or to
 * ImageLoader's error callbacks. sendPacket writes packets and calls updateIdleTime before and
 * after each write, adjusting the reader and writer idle times by service type. checkSpeed turns
 * measured throughput into thread-count changes on ImageLoader. closeTunnel aborts every attached
 * task, closes the sessions and disposes the connector, with connectLock guarding the connector's
 * creation and disposal against open.
 */
package com.baidu.hi.image;

import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.ImageProgressHelper;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Collection;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.mina.core.filterchain.DefaultIoFilterChainBuilder;
import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.future.IoFuture;
import org.apache.mina.core.future.IoFutureListener;
import org.apache.mina.core.service.IoConnector;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.core.session.IoSessionConfig;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

/**
 *  图片传输通道的打开和关闭
 *  */
public class ImageTunnel {

    private static final String TAG = "ImageTunnel";

    /**
     * volatile, so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile ImageTunnel instance;

    /**
     * Shared by open and closeTunnel, so a connector cannot be disposed while another thread is
     * checking or connecting with it.
     */
    private final Object connectLock = new byte[0];  // create new session

    /**
     * Counts fast successful transfers in checkSpeed, and is reset to zero only by a slow timeout.
     */
    private final AtomicInteger stableSpeedCount = new AtomicInteger(0);

    IoConnector connector;

    private ImageTunnel() {
    }

    public static ImageTunnel getInstance() {
        if (instance == null) {
            synchronized (ImageTunnel.class) {
                if (instance == null) {
                    instance = new ImageTunnel();
                }
            }
        }
        return instance;
    }

    /**
     * close the image tunnel
     */
    public boolean closeTunnel() {
        // closeTunnel locks this object and then connectLock, while open takes only connectLock.
        synchronized (this) {
            boolean res = false;
            LogUtil.w(TAG, "ImageTunnel close!");
            if (connector != null) {
                Collection<IoSession> sessions = connector.getManagedSessions().values();
                if (!sessions.isEmpty()) {
                    for (IoSession session : sessions) {
                        SessionAttachment sessionAttachment = (SessionAttachment) session.getAttribute("image");
                        if (sessionAttachment != null) {
                            ImageTask image = sessionAttachment.image;
                            if (image != null) {
                                // Each attached task is marked inactive, given sendState 3 and
                                // aborted, with retCode 6 for direction 0 and 9 otherwise, the
                                // same codes handleTimeout uses.
                                sessionAttachment.active = false;
                                image.sendState = 3;
                                image.report.setAborted(true);
                                image.report.setRetCode(image.direction == 0 ? 6 : 9);
                            }
                        }

                        closeSession(session);
                    }
                }
            }
            synchronized (connectLock) {
                // res becomes true only when an active connector was disposed and cleared here.
                if (this.connector != null && connector.isActive()) {
                    connector.dispose();
                    connector = null;
                    res = true;
                }
            }
            return res;
        }

    }

    /**
     * Returns null when no connector exists yet, so callers must check for it.
     */
    Collection<IoSession> getSessions() {
        if (connector != null) {
            return connector.getManagedSessions().values();
        }

        return null;
    }

    public void open(ImageTask task, String serverIp, int port) {
        LogUtil.d(TAG, "ImageTunnel open!");
        synchronized (connectLock) {
            // A new connector is created only when none exists or the old one was disposed. Its
            // codec filter and handler must be in place before connect is called.
            if (connector == null || connector.isDisposed()) {
                connector = new NioSocketConnector();
                DefaultIoFilterChainBuilder chain = connector.getFilterChain();
                chain.addLast("codec", new ProtocolCodecFilter(new ImageCodecFactory()));
                connector.setConnectTimeoutMillis(10 * 1000);
                connector.setHandler(new ImageEventHandler());
            }

            // connect returns at once. Doing it under connectLock keeps closeTunnel from disposing
            // the connector between the check above and this call.
            ConnectFuture future = connector.connect(new InetSocketAddress(serverIp, port));
            future.addListener(new ConnectListener(task));
        }
    }

    /**
     * Completes a connect for one task: it attaches the task on success and reports a timeout
     * otherwise.
     */
    private final class ConnectListener implements IoFutureListener<ConnectFuture> {

        private final ImageTask image;

        ConnectListener(ImageTask image) {
            this.image = image;
        }

        @Override
        public void operationComplete(ConnectFuture future) {
            if (future.isConnected()) {
                final IoSession session = future.getSession();
                final SessionAttachment attachment = new SessionAttachment(image);
                // The attachment is set before the connected check so onConnectFailed and the
                // event handler can find the task under "image".
                session.setAttribute("image", attachment);
                // The future can report connected while the session is already closed, so the
                // session itself is checked too.
                if (!session.isConnected()) {
                    LogUtil.w(TAG, "session not connected! image=" + image.md5);
                    ImageEventHandler.onConnectFailed(session, true);

                } else {
                    LogUtil.w(TAG, "session create success! sessionId = " + session.getId() + " image md5 = " + image.md5);
                    LogUtil.d(TAG, "session num = " + ImageTunnel.this.connector.getManagedSessions().size());
                }
            } else {
                LogUtil.w(TAG, "future not connected! image=" + image.md5);
                handleTimeout();
            }
        }

        /**
         * Builds the timeout label from targetType alone (2, 6 and 7 have their own, anything else
         * gets the default). It then sets retCode 6 for downloads (direction 0) or 9 otherwise,
         * and picks the avatar upload path for type 4. For example, an upload with targetType 6
         * and type 1 gets "topic_download_local_timeout", retCode 9 and onUploadError.
         */
        private void handleTimeout() {
            String valueApi;
            image.progressFlag = 0;

            switch (image.targetType) {
                case 2:
                    valueApi = "group_download_local_timeout";
                    break;
                case 6:
                    valueApi = "topic_download_local_timeout";
                    break;
                case 7:
                    valueApi = "public_download_local_timeout";
                    break;
                default :
                    valueApi = "double_download_local_timeout";
            }
            image.result = valueApi;
            if (image.direction == 0) {
                image.report.setRetCode(6);
                ImageLoader.getInstance().onDownloadError(image, 0);
            } else {
                image.report.setRetCode(9);
                if (4 == image.type) {
                    ImageLoader.getInstance().onAvatarUploadError(image, 0);
                } else {
                    ImageLoader.getInstance().onUploadError(image, 0);
                }
            }
            // The thread is released after the error has been reported, whichever callback ran.
            ImageLoader.getInstance().releaseThread();
        }
    }


    /**
     * Does nothing by default. sendPacket calls onMessageSent once the write future completes, and
     * any IOException it throws is logged and not passed on.
     */
    public static class UploadCallback {
        public void onMessageSent() throws IOException {

        }

    }

    /**
     * A null session is ignored. Idle times are set for the send before the write and set again
     * for the reply when the write future completes. That listener runs on completion, without
     * checking whether the write succeeded.
     */
    public void sendPacket(final IoSession session, final ImagePacket packet, final UploadCallback callback) {

        if (session != null) {
            updateIdleTime(session, false, packet);
            session.write(packet).addListener(new IoFutureListener<IoFuture>() {
                @Override
                public void operationComplete(IoFuture iof) {
                    updateIdleTime(session, true, packet);

                    if (callback != null) {
                        try {
                            callback.onMessageSent();
                        } catch (IOException e) {
                            LogUtil.w(TAG, "UploadImageMessageSentCallback exception!");
                            e.printStackTrace();
                        }
                    }
                }
            });

            LogUtil.I("ImageEventHandler", "send packet serviceType=" + packet.header.serviceType + " session=" + session.toString() + "imagePacket = " + packet.toString());
            // For service type 0x25 (37), upload progress is recomputed when the task's fragments
            // can be retried. The "image" attachment is expected here, since ConnectListener sets
            // it on connect.
            if (packet.header.serviceType == 0x25) {
                SessionAttachment attachment = (SessionAttachment) session.getAttribute("image");
                ImageTask task = attachment.image;
                if (task.isFragmentRetryable()) {
                    ImageProgressHelper.calculateUploadProgress(task);
                }
            }
        }
    }

    /**
     * 发送前(revc 为 false)和发送完成后(revc 为 true)调整读写空闲时间
     */
    void updateIdleTime(IoSession session, boolean revc, ImagePacket packet) {
        // Before a send (revc false), the writer idle timer is normally armed and the reader timer
        // switched off. After the send completes (revc true), the reader timer is armed and the
        // writer timer switched off. In MINA an idle time of 0 disables that check.
        if (session == null || packet == null || packet.header == null) {
            return;
        }
        IoSessionConfig sessionConfig = session.getConfig();

        int readTime;
        int writeTime;

        long curTime = System.currentTimeMillis();
        long lastReadTime = session.getLastReadTime();
        // Whole seconds since the last read. MINA measures reader idle from the last read, so
        // diff+30 fires about 30 seconds from now. For example, 12.7 s since the last read gives
        // diff 12 and a read idle of 42.
        int diff = Long.valueOf((curTime - lastReadTime) / 1000).intValue();

        if (sessionConfig != null) {
            switch (packet.header.serviceType) {
                case 2:
                case 3:
                case 4:
                    readTime = revc ? 5 : 0;
                    writeTime = revc ? 0 : 5;
                    sessionConfig.setIdleTime(IdleStatus.READER_IDLE, readTime);
                    sessionConfig.setIdleTime(IdleStatus.WRITER_IDLE, writeTime);
                    break;
                case 35:
                case 36:
                case 37:
                    // For version three, only a send with status 0 arms the 10 s writer timer, and
                    // only a completion whose reserved4 flag is 1 arms the reader timer. Any other
                    // case returns without changing or logging anything.
                    if (packet.header.isVersionThree()) {
                        if (!revc && packet.respImageInfo.status == 0) {
                            sessionConfig.setIdleTime(IdleStatus.READER_IDLE, 0);
                            sessionConfig.setIdleTime(IdleStatus.WRITER_IDLE, 10);
                            readTime = 0;
                            writeTime = 10;
                        } else if (revc && packet.respImageInfo.reserved4[0] == 1) {
                            readTime = diff + 30;
                            writeTime = 0;
                            sessionConfig.setIdleTime(IdleStatus.READER_IDLE, readTime);
                            sessionConfig.setIdleTime(IdleStatus.WRITER_IDLE, 0);
                        } else {
                            return;
                        }
                    } else {
                        // Older versions always use 10 s for the writer before the send and
                        // diff+30 for the reader after it.
                        readTime = revc ? diff + 30 : 0;
                        writeTime = revc ? 0 : 10;
                        sessionConfig.setIdleTime(IdleStatus.READER_IDLE, readTime);
                        sessionConfig.setIdleTime(IdleStatus.WRITER_IDLE, writeTime);
                    }
                    break;
                case 49:
                case 47:
                case 40:
                case 39:
                    readTime = revc ? 5 : 0;
                    writeTime = revc ? 0 : 5;
                    sessionConfig.setIdleTime(IdleStatus.READER_IDLE, readTime);
                    sessionConfig.setIdleTime(IdleStatus.WRITER_IDLE, writeTime);
                    break;
                case 33:
                    readTime = revc ? 5 : 0;
                    writeTime = revc ? 0 : 5;
                    sessionConfig.setIdleTime(IdleStatus.READER_IDLE, readTime);
                    sessionConfig.setIdleTime(IdleStatus.WRITER_IDLE, writeTime);
                    break;
                case 32:
                case 34:
                    readTime = revc ? 5 : 0;
                    writeTime = revc ? 0 : 5;
                    sessionConfig.setIdleTime(IdleStatus.READER_IDLE, readTime);
                    sessionConfig.setIdleTime(IdleStatus.WRITER_IDLE, writeTime);
                    break;
                case 0x32:
                    // For 0x32 (50), the writer timer stays off and only a short reader timeout of
                    // diff+5 is set after the send.
                    readTime = revc ? diff + 5 : 0;
                    writeTime = 0;
                    sessionConfig.setIdleTime(IdleStatus.READER_IDLE, readTime);
                    sessionConfig.setIdleTime(IdleStatus.WRITER_IDLE, writeTime);
                    break;
                default:
                    readTime = revc ? 5 : 0;
                    writeTime = revc ? 0 : 5;
                    sessionConfig.setIdleTime(IdleStatus.READER_IDLE, readTime);
                    sessionConfig.setIdleTime(IdleStatus.WRITER_IDLE, writeTime);
            }
            LogUtil.I("ImageEventHandler", "setIdleTime READER_IDLE:" + readTime + " WRITER_IDLE:" + writeTime + " serviceType:" + packet.header.serviceType + " writeTimeout: " + session.getConfig().getWriteTimeout());
        }
    }

    // 根据发送成功或超时时，完成发送的图片大小以及整个发送的时长，判断出网络的状态，
    // 并据此调整用于发送图片的线程数
    void checkSpeed(boolean isUpdated, long totalSize, long startTime, long endTime) {
        // bytes/ms × 1000 / 1024 gives KB/s. For example, 512000 bytes over 2000 ms gives 250
        // KB/s. Equal start and end times give infinity, not an exception, since the division is
        // in double.
        double speed = (double) totalSize / (endTime - startTime) * 1000.0 / 1024.0;   // 图片发送的速度
        // isUpdated marks the timeout path. A speed below 80 KB/s resets the fast count and asks
        // ImageLoader for fewer threads.
        if (isUpdated) {
            LogUtil.d(TAG, "change thread num :: checkNetworkStatus --> transferBytes = " + totalSize + " speed " + "= " + speed + " kb/s, timeout!");
            if (speed < 80.0) {
                stableSpeedCount.set(0);
                ImageLoader.getInstance().changeThreadNumber(false);
            }
        } else {
            LogUtil.d(TAG, "change thread num :: checkNetworkStatus --> transferBytes = " + totalSize + " speed " + "= " + speed + " kb/s, success!");
            // Each success above 240 KB/s adds one to the count, and slower successes leave it as
            // it is. From the third fast success since the last slow timeout onward, every further
            // one asks for more threads, because the count is not reset here.
            if (speed > 240.0 && stableSpeedCount.incrementAndGet() > 2) {
                LogUtil.d(TAG, "change thread num :: throughOut is stable enough");
                //网络速度好
                ImageLoader.getInstance().changeThreadNumber(true);
            }
        }
    }

    /**
     * 关闭IoSession
     */
    public boolean closeSession(IoSession ioSession) {
        LogUtil.d(TAG, "主动close Session, id = " + ioSession.getId());
        // close(true) closes the session at once without flushing queued writes. The method always
        // returns true.
        ioSession.close(true); // 立即关闭当前session
        return true;
    }

}
