/*
 * Voice messages are tracked by upper-cased md5 from the moment they are saved until their upload
 * completes. Then sendAttachment takes the waiting message from AttachmentsLogic, stores the
 * server file id on it and sends it the way its message type requires. Received voice attachments
 * go the other way: their slices are joined into one file under the audio folder. Upper-casing
 * with Locale.US on every key keeps addMessage and sendAttachment in agreement whatever the md5's
 * case or the device locale. A single shared instance comes from getInstance.
 */
package com.baidu.hi.logic;

import com.baidu.hi.attachment.logic.AttachmentsLogic;
import com.baidu.hi.attachment.model.AttachmentSlice;
import com.baidu.hi.attachment.model.AttachmentTransfer;
import com.baidu.hi.audio.AudioReport;
import com.baidu.hi.common.Constant;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.entity.MessageChat;
import com.baidu.hi.utils.FileUtil3;
import com.baidu.hi.utils.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Voice messages whose sound goes through the attachment tunnel: a voice message is saved first
 * and sent once its attachment is uploaded; a received voice attachment is written to the audio
 * folder (named by its md5) once all its slices are in.
 */
public class AudioMessageLogic {

    private static final String TAG = "AudioMessageLogic";

    /**
     * Volatile, so the unlocked null check in getInstance sees either null or a fully built
     * instance.
     */
    private static volatile AudioMessageLogic instance;

    /**
     * md5 of the voice messages saved and not yet sent, and whether their attachment is uploaded.
     */
    private final Map<String, Boolean> pendingUploads = new ConcurrentHashMap<>();

    private AudioMessageLogic() {
    }

    public static AudioMessageLogic getInstance() {
        if (instance == null) {
            synchronized (AudioMessageLogic.class) {
                if (instance == null) {
                    instance = new AudioMessageLogic();
                }
            }
        }
        return instance;
    }

    /**
     * A voice message was saved; it is sent when its attachment is uploaded.
     *
     * @param uploaded whether its attachment is uploaded already
     */
    public void addMessage(MessageChat message, boolean uploaded) {
        // A message without an audio object is ignored, so nothing is recorded for it.
        if (message == null || message.getAudioObject() == null) {
            return;
        }
        // A second call for the same md5 overwrites the earlier flag rather than adding an entry.
        pendingUploads.put(message.getAudioObject().md5.toUpperCase(Locale.US), uploaded);
    }

    /**
     * An attachment was uploaded while no chat screen listened for it: its message is sent from
     * here.
     */
    public void onUploadSuccess(AttachmentTransfer transfer) {
        // The transfer is reported before the send is tried, so it is reported even when no
        // message waits for it.
        AudioReport.reportTransfer(transfer);
        sendAttachment(transfer);
    }

    /**
     * Sends the voice message of an uploaded attachment, with the file id the server gave it.
     */
    public void sendAttachment(AttachmentTransfer transfer) {
        // When no message comes back, or it has no audio object, nothing is sent and the pending
        // entry stays in the map.
        MessageChat message = AttachmentsLogic.getInstance().removeUploadMessage(transfer.md5);
        if (message == null || message.getAudioObject() == null) {
            LogUtil.w(TAG, "sendAttachment: no message waits for " + transfer.md5);
            return;
        }
        // Removed with the same upper-cased key that addMessage stored.
        pendingUploads.remove(transfer.md5.toUpperCase(Locale.US));
        // The server file id is set before updateAudioInfo, so the stored record holds it before
        // the message goes out.
        message.getAudioObject().fid = transfer.fid;
        MessageManager.updateAudioInfo(message);

        ChatMessage2 chat;
        // Type 2 is built as a group message and 6 as a topic message. Type 7 is built like a
        // one-to-one message but goes out through sendSimpleMessage; every other type is
        // one-to-one with a stranger check.
        switch (message.getMsgType()) {
            case 2:
                chat = MessageManager.buildGroupMessage(transfer.fromId, message.getMsgId(), message);
                MessageManager.getInstance().sendMessage(transfer.fromId, chat, transfer.toId, chat.msgType, false, null);
                break;
            case 6:
                chat = MessageManager.buildTopicMessage(transfer.fromId, message.getMsgId(), message);
                MessageManager.getInstance().sendMessage(transfer.fromId, chat, transfer.toId, chat.msgType, false, null);
                break;
            case 7:
                chat = MessageManager.buildChatMessage(transfer.fromId, message.getMsgId(), message);
                MessageManager.getInstance().sendSimpleMessage(transfer.fromId, chat, transfer.toId);
                break;
            default:
                chat = MessageManager.buildChatMessage(transfer.fromId, message.getMsgId(), message);
                // The stranger flag comes from ContactManager for this message type and recipient.
                MessageManager.getInstance().sendMessage(transfer.fromId, chat, transfer.toId, chat.msgType,
                        ContactManager.getInstance().isStrangerChat(chat.msgType, transfer.toId), null);
                break;
        }
    }

    /**
     * All slices of a received voice attachment are in: they are written, in order, to the audio
     * file named by its md5.
     */
    public void onDownloadFinished(AttachmentTransfer transfer) {
        // Example: md5 "ab12" and fileType "amr" give AUDIO_PATH + "AB12.amr". The name is the
        // same upper-cased md5 used as the pending key.
        String path = Constant.AUDIO_PATH + transfer.md5.toUpperCase(Locale.US) + "." + transfer.fileType;
        File file = new File(path);
        // A failed delete is only logged; the FileOutputStream opened below still writes the file
        // from its start.
        if (file.exists() && !file.delete()) {
            LogUtil.w(TAG, "onDownloadFinished: cannot replace " + path);
        }
        FileUtil3.createFile(path);
        // The slices are kept in segment order, so they are written one after the other.
        try (FileOutputStream out = new FileOutputStream(file)) {
            List<AttachmentSlice> slices = transfer.slices;
            for (AttachmentSlice slice : slices) {
                // Null slices and slices without data are skipped silently, so a gap only makes
                // the file shorter.
                if (slice != null && slice.data != null) {
                    out.write(slice.data);
                }
            }
            LogUtil.i(TAG, "onDownloadFinished: " + path);
        } catch (IOException e) {
            LogUtil.e(TAG, "onDownloadFinished: write " + path, e);
        }
    }

    /**
     * A voice attachment could not be received: nothing is written, so the message keeps offering
     * its download.
     */
    public void onDownloadFailed(AttachmentTransfer transfer) {
        LogUtil.w(TAG, "onDownloadFailed: " + transfer.md5);
    }
}
