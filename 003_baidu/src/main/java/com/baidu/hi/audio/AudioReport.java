/*
 * Gathers the measurements of one voice upload or download into a LocalLog, tagged with header
 * action "voice_trace" and log type 12, and passes it to LocalLogReporter. Callers fill codes,
 * progress and the retry flag through the public setters on the report attached to an
 * AttachmentTransfer. reportTransfer then fills the rest from the transfer, the upload message and
 * the tunnel. prepareContent writes every field into the body, and isReportImmediately asks for
 * immediate sending while the transfer is unfinished.
 */
package com.baidu.hi.audio;

import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import com.baidu.hi.attachment.model.AttachmentTransfer;
import com.baidu.hi.attachment.logic.AttachmentsLogic;
import com.baidu.hi.attachment.tunnel.AttachmentTunnel;
import com.baidu.hi.attachment.tunnel.TunnelManager;
import com.baidu.hi.entity.LocalLog;
import com.baidu.hi.entity.MessageChat;
import com.baidu.hi.utils.LocalLogReporter;
import com.baidu.hi.utils.LogUtil;

/**
 * <p>AudioReport.java</p>
 * 语音相关的日志上报
 */
public class AudioReport extends LocalLog {
    public int errorCode;
    private String voiceId;
    private long voiceSize;
    private long voiceDuration;
    private String voiceType;
    private long timeCost;
    private long chatType;
    private long ownerId;
    private long chatId;
    private String relayServer;
    private int relayType;
    private boolean isRetry;
    private int isEnd;
    private String failIndex;
    private int retCode;
    private long progress;
    private long pieceSize;
    private boolean needAppStateLog;

    public AudioReport() {
        addHeader("action", "voice_trace");
        setLogType(12);
    }

    /**
     * Acts only on types "audio" (upload) and "audio_download"; any other type returns untouched.
     * transfer.audioReport must be non-null, since it is used directly.
     */
    @WorkerThread
    public static void reportTransfer(@NonNull AttachmentTransfer transfer) {
        if (!transfer.type.equals("audio")
                && !transfer.type.equals("audio_download")) {
            return;
        }
        AudioReport report = transfer.audioReport;
        report.setVoiceId(transfer.md5);
        report.setVoiceSize(transfer.length);
        StringBuilder failIndex = new StringBuilder();
        if (transfer.type.equals("audio")) {
            // Both branches use the same fixed piece size of 7680.
            report.setPieceSize(7680L);
            report.setVoiceType("upload");
            // Elapsed milliseconds from the transfer's upload start until now.
            report.setTimeCost(System.currentTimeMillis() - transfer.uploadStartTime);
            MessageChat message = AttachmentsLogic.getInstance().getUploadMessage(transfer.md5);
            if (message != null) {
                report.setChatType(message.getChatType());
                report.setOwnerId(message.getGroupId());
                report.setChatId(message.getChatId());
            } else {
                // With no upload message found, both ids become negated transfer ids; for example,
                // toId 123 gives chatId -123.
                report.setChatId(-transfer.toId);
                report.setOwnerId(-transfer.fromId);
            }
            // Failed slices are joined with commas and no trailing comma; for example, slices [3,
            // 7] give "3,7".
            for (int i = 0; i < transfer.getFailedSlices().size(); i++) {
                failIndex.append(transfer.getFailedSlices().get(i));
                if (i != transfer.getFailedSlices().size() - 1) {
                    failIndex.append(',');
                }
            }
        } else if (transfer.type.equals("audio_download")) {
            report.setPieceSize(7680L);
            report.setTimeCost(System.currentTimeMillis() - transfer.downloadStartTime);
            report.setVoiceType("download");
            // Ids set earlier by a caller are kept; only when either one is 0 are both replaced
            // with the negated transfer ids.
            if (report.getChatId() == 0 || report.getOwnerId() == 0) {
                report.setChatId(-transfer.toId);
                report.setOwnerId(-transfer.fromId);
            }
            for (short[] info : transfer.getFailedSegments()) {
                if (info != null && info.length >= 2) {
                    int i = info[0];
                    int length = info[1];
                    // Each entry is info[0] and info[1] joined by '/'; for example {2,
                    // 5} gives "2/5". Entries end with a trailing comma.
                    failIndex.append(i).append('/').append(length);
                    failIndex.append(',');
                }
            }
        }
        report.setFailIndex(failIndex.toString());
        // isEnd is 0 for a finished transfer and 1 otherwise, which is what isReportImmediately
        // tests.
        report.setIsEnd(transfer.isFinish ? 0 : 1);
        report.setVoiceDuration(transfer.lastUpdateTime);

        // The tunnel is looked up by transfer type. relayType becomes 1 only when a tunnel exists;
        // otherwise both relay fields keep their earlier values.
        AttachmentTunnel tunnel = TunnelManager.getInstance().getTunnel(transfer.type);
        if (tunnel != null) {
            report.setRelayServer(tunnel.getAddress());
            report.setRelayType(1);
        }
        LogUtil.d("AudioReport", report.getContent());
        LocalLogReporter.getInstance().reportLocalLogError(report);
    }

    public void setNeedAppStateLog(boolean needAppStateLog) {
        this.needAppStateLog = needAppStateLog;
    }

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    private void setPieceSize(long pieceSize) {
        this.pieceSize = pieceSize;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    private void setVoiceId(String voiceId) {
        this.voiceId = voiceId;
    }

    private void setVoiceSize(long voiceSize) {
        this.voiceSize = voiceSize;
    }

    private void setVoiceDuration(long voiceDuration) {
        this.voiceDuration = voiceDuration;
    }

    private void setVoiceType(String voiceType) {
        this.voiceType = voiceType;
    }

    private void setTimeCost(long timeCost) {
        this.timeCost = timeCost;
    }

    public void setChatType(long chatType) {
        this.chatType = chatType;
    }

    public void setOwnerId(long ownerId) {
        this.ownerId = ownerId;
    }

    /**
     * Read only by the download branch of reportTransfer, to tell whether a caller already
     * supplied ids.
     */
    private long getOwnerId() {
        return ownerId;
    }

    public void setChatId(long chatId) {
        this.chatId = chatId;
    }

    private long getChatId() {
        return chatId;
    }

    private void setRelayServer(String relayServer) {
        this.relayServer = relayServer;
    }

    private void setRelayType(int relayType) {
        this.relayType = relayType;
    }

    public void setRetry(boolean retry) {
        isRetry = retry;
    }

    private void setIsEnd(int isEnd) {
        this.isEnd = isEnd;
    }

    private void setFailIndex(String failIndex) {
        this.failIndex = failIndex;
    }

    @Override
    public boolean isReportImmediately() {
        // True while the transfer is unfinished (isEnd 1).
        return isEnd != 0;
    }


    @Override
    protected void prepareContent() {
        // Runs the LocalLog step first, then adds every field under fixed keys, with isRetry sent
        // as 1 or 0.
        super.prepareContent();
        addBody("retcode", retCode);
        addBody("errorCode", errorCode);
        addBody("voice_type", voiceType);
        addBody("voice_id", voiceId);
        addBody("chat_type", chatType);
        addBody("owner_id", ownerId);
        addBody("chat_id", chatId);
        addBody("voice_size", voiceSize);
        addBody("voice_duration", voiceDuration);
        addBody("time_cost", timeCost);
        addBody("relay_server", relayServer);
        addBody("relay_type", relayType);
        addBody("is_retry", isRetry ? 1 : 0);
        addBody("is_end", isEnd);
        addBody("piece_size", pieceSize);
        addBody("failIndex", failIndex);
        addBody("progress", progress);
    }

}
