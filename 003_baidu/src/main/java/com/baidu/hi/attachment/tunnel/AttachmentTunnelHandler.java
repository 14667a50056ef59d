/*
 * Receives MINA events for one attachment tunnel type: it configures new sockets, records failures
 * on the session's attached transfer, and forwards decoded responses to the
 * AttachmentUploadManager for its type. The type field starts empty and is set by AttachmentTunnel
 * before the handler is installed.
 */
package com.baidu.hi.attachment.tunnel;

import com.baidu.hi.attachment.model.AttachmentTransfer;
import com.baidu.hi.attachment.response.AttachmentsResponse;
import com.baidu.hi.utils.LogUtil;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.transport.socket.SocketSessionConfig;

class AttachmentTunnelHandler extends IoHandlerAdapter {
    public String type = "";

    @Override
    public void sessionCreated(IoSession session) {
        LogUtil.d("Attachments", "sessionCreated");
        // Keep-alive is on and linger is 0, so closing resets the socket instead of lingering to
        // send unsent data.
        SocketSessionConfig config = (SocketSessionConfig) session.getConfig();
        config.setKeepAlive(true);
        config.setSoLinger(0);
    }

    @Override
    public void sessionOpened(IoSession session) {
    }

    @Override
    public void sessionClosed(IoSession session) {
        LogUtil.w("Attachments", "AttachmentsTunnelEventHandler::sessionClosed!");
    }

    @Override
    public void sessionIdle(IoSession session, IdleStatus status) {
        handleIdle(session);
    }

    /**
     * Shared by the idle and exception paths: audio transfers get error code 5 and audio_download
     * transfers get 4; sessions without a transfer are only logged.
     */
    private void handleIdle(IoSession session) {
        LogUtil.w("Attachments", "AttachmentsTunnelEventHandler::sessionIdle!");
        AttachmentTransfer task = (AttachmentTransfer) session.getAttribute("key_attachment");
        if (task != null) {
            if (task.type.equals("audio")) {
                task.audioReport.setErrorCode(5);
            } else if (task.type.equals("audio_download")) {
                task.audioReport.setErrorCode(4);
            }
        }
    }


    @Override
    public void exceptionCaught(IoSession session, Throwable cause) {
        LogUtil.e("Attachments", "exceptionCaught:", cause);
        // Closes first, then asks the manager to reconnect, then still marks the transfer, which
        // stays readable as an attribute of the closed session.
        session.close(true);
        AttachmentUploadManager.getInstance(type).reconnect();
        handleIdle(session);
    }


    @Override
    public void messageReceived(IoSession session, Object message) {
        AttachmentsResponse response = (AttachmentsResponse) message;
        if (response == null) {
            return;
        }
        LogUtil.w("Attachments", "messageReceived=>" + response.toString());
        // Every non-null response goes to onUploadResponse with an empty string and 0 as its extra
        // arguments.
        AttachmentUploadManager.getInstance(type).onUploadResponse(response, "", 0);
    }

}
