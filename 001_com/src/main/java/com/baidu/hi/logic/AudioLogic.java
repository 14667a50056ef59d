/*
 * Coordinates voice-message transfer. Downloads are built as AudioTransferTask objects cached in
 * AttachmentsLogic by md5, and onDownloadFinish or onDownloadFail later join the received chunks
 * into a file under Constant.AUDIO_PATH or drop the task. Resending caches the MessageChat by md5
 * and hands an upload task to the "audio" AttachmentUploadManager. uploadSuccessAndSendMsg then
 * finds that message by the same md5, stores the server fid and sends a chat, group or topic
 * message. After a send, a delayed check may insert a one-off system message and record the
 * contacted target in preferences.
 */
package com.baidu.hi.logic;

import android.os.Looper;
import android.support.annotation.AnyThread;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.util.SparseArray;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.baidu.hi.adapter.ChatListAdapter;
import com.baidu.hi.transfer.task.AudioTransferTask;
import com.baidu.hi.attachment.logic.AttachmentsLogic;
import com.baidu.hi.attachment.model.AttachmentTransfer;
import com.baidu.hi.attachment.tunnel.AttachmentUploadManager;
import com.baidu.hi.audio.AudioObject;
import com.baidu.hi.audio.AudioReport;
import com.baidu.hi.common.AccountManager;
import com.baidu.hi.common.Constant;
import com.baidu.hi.common.PreferenceUtil;
import com.baidu.hi.common.sender.MessageEvent;
import com.baidu.hi.common.transaction.TransactionChannel;
import com.baidu.hi.db.MessageDao;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.entity.MessageChat;
import com.baidu.hi.utils.AppStateUtil;
import com.baidu.hi.utils.FileUtil3;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.TaskExecutor;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

/**
 * 语音消息及下载机制管理类
 */
public class AudioLogic {
    /**
     * Volatile so that the reference written inside the lock in getInstance is seen by other
     * threads.
     */
    private static volatile AudioLogic sInstance = null;
    /**
     * Filled lazily by the runnable in sendSystemMsgIfNeeded. Index 0 holds comma-joined targets
     * for messages where isInOut is false, and index 1 holds those where it is true.
     */
    SparseArray<String> uidLists;

    /**
     * Keyed by audio md5, with at most one listener per md5. downloadAudioWithListener ignores
     * later requests until onDownloadFinish or onDownloadFail removes the entry.
     */
    public final HashMap<String, DownloadListener> downloadListeners = new HashMap<>();

    /**
     * 获取AudioLogic实例
     * @return AudioLogic实例
     */
    public static AudioLogic getInstance(){
        // The class lock is taken on every call, so only one instance is created even when several
        // threads arrive first at once.
        synchronized (AudioLogic.class) {
            if (sInstance == null) {
                sInstance = new AudioLogic();
            }
        }
        return sInstance;
    }

    private AudioLogic() {};

    /**
     * getChatInformation supplies the message whose audioKey must equal ChatListAdapter.currentTag
     * before onSuccess or onFail is called.
     */
    public interface DownloadListener {
        public ChatMessage2 getChatInformation();

        public void onSuccess();

        public void onFail();
    }

    /**
     *  清楚发送语音消息的相关缓存
     */
    @AnyThread
    public void clearCacheAudioMessages(){
        LogUtil.w("AudioLogic", "clearCacheAudioMessages");
        // Drops the md5-to-message entries that resendAudio caches and uploadSuccessAndSendMsg
        // looks up, then clears the same "audio" manager that resendAudio uploads through.
        AttachmentsLogic.getInstance().clearUploadMessages();
        AttachmentUploadManager.getInstance("audio").clearAndStop();
    }

    /**
     * 下载语音操作
     * @param audioObject 语音数据
     * @param to 消息to
     * @param from 消息from
     */
    public void downloadAudio(AudioObject audioObject, long to, long from, int msgType) {
        LogUtil.w("AudioLogic", "downloadAudio md5 = " + audioObject.md5);
        AudioTransferTask downloadTask = new AudioTransferTask();
        downloadTask.fid = audioObject.fid;
        downloadTask.md5 = audioObject.md5;
        downloadTask.fromId = from;
        downloadTask.toId = to;
        downloadTask.lastUpdateTime = audioObject.duration;
        downloadTask.type = "audio_download";
        downloadTask.fileType = audioObject.type;
        downloadTask.extraInfo = audioObject.extraInfo;
        downloadTask.length = audioObject.fileSize;
        // This lookup makes the method keep a task already cached under this md5 rather than
        // replace it at the end.
        AttachmentTransfer downloadTaskExist = AttachmentsLogic.getInstance().getDownloadTask(downloadTask.md5);
        downloadTask.retryCount = 0;
        // The retry budget is three per 7680-byte chunk. A 20000-byte file gives 20000 / 7680 =
        // 2.6, rounded up to 3 chunks, so maxRetryCount is 9. A zero fileSize gives 0 retries.
        final int chunks = (int) Math.ceil(downloadTask.length
                / 7680.0F);
        final int retryCount = 3;
        downloadTask.maxRetryCount = retryCount * chunks;
        downloadTask.downloadStartTime = System.currentTimeMillis();
        downloadTask.reportInfo.setChatType(msgType);
        downloadTask.reportInfo.setChatId(from);
        downloadTask.reportInfo.setOwnerId(to);
        if (downloadTaskExist == null) {
            AttachmentsLogic.getInstance().cacheDownloadTask(downloadTask.md5, downloadTask);
        }
    }

    /**
     * 下载语音 回调形式
     * @param audioObject 语音数据
     * @param from 语音的from id
     * @param to 语音的to id
     * @param downloadListener 网络回调
     */
    public void downloadAudioWithListener(AudioObject audioObject, long from, long to, DownloadListener downloadListener) {
        AppStateUtil.logDownloadWithListener(from + "->" + to + "#md5=" +audioObject.md5);
        // Only the first request per md5 registers a listener and builds a task. A repeat call
        // while a download is waiting does nothing beyond the app-state log.
        if (!downloadListeners.keySet().contains(audioObject.md5)) {
            downloadListeners.put(audioObject.md5, downloadListener);
            LogUtil.i("AudioLogic", "downloadAudio md5 = " + audioObject.md5);
            AudioTransferTask downloadTask = new AudioTransferTask();
            downloadTask.fid = audioObject.fid;
            downloadTask.md5 = audioObject.md5;
            downloadTask.fromId = from;
            downloadTask.toId = to;
            downloadTask.type = "audio_download";
            downloadTask.fileType = audioObject.type;
            downloadTask.length = audioObject.fileSize;
            AttachmentTransfer downloadTaskExist = AttachmentsLogic.getInstance().getDownloadTask(downloadTask.md5);
            downloadTask.retryCount = 0;
            final int chunks = (int) Math.ceil(downloadTask.length
                    / 7680.0F);
            final int retryCount = 3;
            downloadTask.maxRetryCount = retryCount * chunks;
            downloadTask.downloadStartTime = System.currentTimeMillis();
            downloadTask.reportInfo.setNeedAppStateLog(true);
            if (downloadTaskExist == null) {
                AttachmentsLogic.getInstance().cacheDownloadTask(downloadTask.md5, downloadTask);
            }
        }
    }

    /**
     * 重发语音操作
     * @param messageChat 语音消息体
     */
    public void resendAudio(@NonNull MessageChat messageChat, boolean needAppStateLog) {
        LogUtil.w("AudioLogic", "resendAudio md5 = " + messageChat.getAudioObject().md5);
        // The message must be cached under its md5 before uploading, because
        // uploadSuccessAndSendMsg finds it by the task's md5.
        AttachmentsLogic.getInstance().cacheUploadMessage(messageChat.getAudioObject().md5, messageChat);
        AudioObject audioObject = messageChat.getAudioObject();
        AudioTransferTask downloadTask = new AudioTransferTask();
        // This builds an upload task: the current account is the sender, the pattern is 1, the
        // type is "audio", and the local file is read from offset 0.
        downloadTask.fromId = AccountManager.getInstance().getCurrentAccount().imid;
        downloadTask.toId = messageChat.getOppositeUid();
        downloadTask.pattern = 1;
        downloadTask.type = "audio";
        downloadTask.offset = 0;
        downloadTask.filePath = audioObject.localPath;
        downloadTask.md5 = messageChat.getAudioObject().md5;
        downloadTask.uploadStartTime = System.currentTimeMillis();
        downloadTask.prepare();
        downloadTask.taskId = downloadTask.buildTaskId();
        if (needAppStateLog) {
            downloadTask.reportInfo.setNeedAppStateLog(true);
            AppStateUtil.logResendAudio( AccountManager.getInstance().getCurrentAccount().imid + "->" + messageChat.getOppositeUid() + "#" + messageChat.getAudioObject().md5);
        }
        AttachmentUploadManager.getInstance(downloadTask.type)
                .uploadAttachment(downloadTask, true);
    }

    /**
     * A target list is still extended while it has fewer than MAX_AUDIO_MSG_COUNT + 1 entries.
     */
    private static final int MAX_AUDIO_MSG_COUNT = 2;

    @AnyThread
    synchronized private void sendSystemMsgIfNeeded(final MessageChat msg, final long delay) {
        if (msg == null || msg.getAudioObject() == null || msg.getMsgType() == 7) {
            return;
        }

        // When isInOut is false, only mix audio goes on; when it is true, any audio does.
        if (!msg.isInOut() && !msg.getAudioObject().isMixAudio()) {
            LogUtil.d("AudioLogic", "checkAndSendAudioSystemMsg: not mix audio msg give up");
            return;
        }

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Loaded once from preferences. A missing value, or an array without exactly two
                // entries, starts both lists empty.
                if (uidLists == null) {
                    uidLists = new SparseArray<>();
                    JSONArray ja = JSON.parseArray(PreferenceUtil.getAudioTipsUids());
                    if (ja != null && ja.size() == 2) {
                        uidLists.put(0, ja.getString(0));
                        uidLists.put(1, ja.getString(1));
                    } else {
                        uidLists.put(0, "");
                        uidLists.put(1, "");
                    }
                }

                String target = getTargetKey(msg);
                int key = msg.isInOut() ? 1 : 0;
                String uids = uidLists.get(key, "");
                LogUtil.w("AudioLogic", "checkAndSendAudioSystemMsg: target=" + target
                        + ", value=" + uids + ", key=" + key + ", [0]=" + uidLists.get(0)
                        + ", [1]=" + uidLists.get(1));

                // Splitting an empty string yields one empty element. Traced through: "" becomes
                // "a", "a" becomes "a,b", and "a,b" becomes "a,b,c". "a,b,c" has length 3 and is
                // left unchanged, so up to three targets per direction are recorded.
                String[] list = uids.split(",");
                if (list.length < MAX_AUDIO_MSG_COUNT + 1) {
                    if (Arrays.asList(list).contains(target)) {
                        LogUtil.d("AudioLogic", "checkAndSendAudioSystemMsg: uid exist:" + target);
                        return;
                    }
                    String newValue = TextUtils.isEmpty(uids) ? target : uids + "," + target;
                    uidLists.put(key, newValue);

                    // Both lists are written back as a two-element array, which the lazy load
                    // above requires.
                    JSONArray ja = new JSONArray();
                    ja.add(uidLists.get(0));
                    ja.add(uidLists.get(1));

                    PreferenceUtil.setAudioTipsUids(ja.toJSONString());

                    // The system message of type 32 is inserted only when isInOut is false;
                    // otherwise the target is only recorded.
                    if (!msg.isInOut()) {
                        deliverAudioMessage(Long.parseLong(target), msg.getMsgType(), 32);
                    }
                }
            }
        };
        // The check runs later on TaskExecutor after the delay, outside this method's lock.
        TaskExecutor.getInstance().executeDelayed(runnable, delay);
    }

    @AnyThread void deliverAudioMessage(final long id, final int chatType, final int msgType) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Chat type 6 sends a topic system message, 2 creates a group message and 1 stores
                // a local single-chat message. Any other value does nothing.
                switch (chatType) {
                    case 6:
                        // The sequence is the server time shifted left by 20 bits; for example, a
                        // server time of 5 gives 5 × 1048576 = 5242880.
                        long sequence = ServerTimeManager.getInstance().getServerTime();
                        TopicLogic2.getInstance().sendTopicSystemMessage(id, 0, "", msgType, sequence << 20, "", "", "");
                        break;

                    case 2:
                        GroupManager.getInstance().createGroupMessage(id, 0, msgType, "");
                        break;

                    case 1:
                        MessageChat msg = MessageChat.create(0, id, "", 1, 1, msgType, 23);
                        // The event is dispatched only when the insert returns a positive id,
                        // which is set on the message first.
                        long msgId = MessageDao.getInstance().insertEntity(msg);
                        LogUtil.d("AudioLogic", "insert success:" + msgId);
                        if (msgId > 0) {
                            msg.setMsgId(msgId);
                            MessageEvent event = new MessageEvent();
                            event.setEventType(1);
                            event.addConverted(msg);
                            TransactionChannel.getInstance().dispatchNotify(event);
                        }
                        break;

                    default:
                        break;
                }
            }
        };

        // 主线程中交给后台执行，其他线程直接执行
        if (Looper.getMainLooper() != Looper.myLooper()) {
            runnable.run();
        } else {
            TaskExecutor.getInstance().execute(runnable);
        }
    }

    @NonNull String getTargetKey(MessageChat msg) {
        // The string is both the entry stored in uidLists and, through Long.parseLong, the id
        // given to deliverAudioMessage, so it must be a decimal number.
        return msg.isGroupOrTopic() ? msg.getGroupId() + "" : msg.getOppositeUid() + "";
    }

    /**
     * 语音下载成功回调
     * @param downloadTask 语音文件信息
     */
    public void onDownloadFinish(AudioTransferTask downloadTask) {
        synchronized (this) {
            if (downloadListeners.keySet().contains(downloadTask.md5)) {
                // The name is the upper-cased md5 with the file type as extension; for example,
                // md5 "ab12" and type "amr" give "AB12.amr".
                String audioPath = Constant.AUDIO_PATH + downloadTask.md5.toUpperCase(Locale.US) + "." + downloadTask.fileType;
                File f = new File(audioPath);
                if (f.exists()) {
                    f.delete();
                }
                FileUtil3.createFile(audioPath);

                // Chunks are joined in list order. Sizes 7680, 7680 and 1000 give totalLen 16360,
                // copied at offsets 0, 7680 and 15360. Each chunk's data is nulled after copying.
                int len = downloadTask.chunkList.size();
                int totalLen = 0;
                for (int i = 0; i < len; i++) {
                    totalLen += downloadTask.chunkList.get(i).data.length;
                }
                byte[] totalData = new byte[totalLen];
                int srcPos = 0;
                for (int i = 0; i < len; i++) {
                    System.arraycopy(downloadTask.chunkList.get(i).data, 0,
                            totalData, srcPos, downloadTask.chunkList.get(i).data.length);
                    srcPos += downloadTask.chunkList.get(i).data.length;
                    downloadTask.chunkList.get(i).data = null;
                }
                FileUtil3.writeFile(audioPath, totalData);
                downloadTask.clear();
                // The listener is removed whether or not it is notified. onSuccess runs only when
                // the chat list's current tag matches this message's audio key.
                DownloadListener remove = downloadListeners.remove(downloadTask.md5);
                if (remove != null) {
                    ChatMessage2 chatMsg = remove.getChatInformation();
                    if (ChatListAdapter.currentTag.equals(ChatListAdapter.audioKey(chatMsg))) {
                        remove.onSuccess();
                    }
                }
                LogUtil.i("AttachmentsLogic", "downloadFinish md5 = " + downloadTask.md5);
                AppStateUtil.logListenerDownloadFinish("md5="+downloadTask.md5);
                AudioReport.reportTransfer(downloadTask);
            } else {
                try {
                    String audioPath = Constant.AUDIO_PATH + downloadTask.md5.toUpperCase(Locale.US) + "." + downloadTask.fileType;
                    File f = new File(audioPath);
                    LogUtil.i("AudioLogic", "downloadFinish start path= " + audioPath);
                    // The file is written only when the old one is absent or deleted and a new one
                    // can be created. Otherwise the task is still cleared and reported without
                    // writing.
                    if (!f.exists() || f.delete()) {
                        if (f.createNewFile()) {
                            int len = downloadTask.chunkList.size();
                            int totalLen = 0;
                            for (int i = 0; i < len; i++) {
                                totalLen += downloadTask.chunkList.get(i).data.length;
                            }
                            byte[] totalData = new byte[totalLen];
                            int srcPos = 0;
                            for (int i = 0; i < len; i++) {
                                System.arraycopy(downloadTask.chunkList.get(i).data, 0,
                                        totalData, srcPos, downloadTask.chunkList.get(i).data.length);
                                srcPos += downloadTask.chunkList.get(i).data.length;
                                downloadTask.chunkList.get(i).data = null;
                            }
                            FileUtil3.writeFile(audioPath, totalData);
                        }
                    }

                    downloadTask.clear();
                    LogUtil.i("AudioLogic", "downloadFinish end file");
                    LogUtil.i("AttachmentsLogic", "downloadFinish md5 = " + downloadTask.md5);
                    AppStateUtil.logDownloadFinish("md5="+downloadTask.md5);
                    AudioReport.reportTransfer(downloadTask);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 语音下载失败回调
     * @param downloadTask 语音文件信息
     */
    public void onDownloadFail(AudioTransferTask downloadTask) {
        synchronized (this) {
            if (downloadListeners.keySet().contains(downloadTask.md5)) {
                LogUtil.i("AudioLogic", "downloadFinishFail redownloadCacheMap");//下载失败
                // In this branch the listener is removed and onFail runs only for the currently
                // tagged message; the task is cleared only in the other branch.
                DownloadListener remove = downloadListeners.remove(downloadTask.md5);
                if (remove != null) {
                    ChatMessage2 chatMsg = remove.getChatInformation();
                    if (ChatListAdapter.currentTag.equals(ChatListAdapter.audioKey(chatMsg))) {
                        remove.onFail();
                    }
                }

                AppStateUtil.logListenerDownloadFail("md5="+downloadTask.md5);
            } else {
                LogUtil.i("AttachmentsLogic", "downloadFinishFail md5 = " + downloadTask.md5);
                AppStateUtil.logDownloadFail("md5="+downloadTask.md5);
                downloadTask.clear();
            }
        }
    }

    @WorkerThread
    public void uploadSuccessAndSendMsg(AudioTransferTask downloadTask) {
        LogUtil.i("AudioLogic", "AUDIONEW::realSendMsg:: seq->" + downloadTask.seq + ", fileId=" + downloadTask.fid
                + ", fileSize=" + downloadTask.serverFileSize);
        // Without a message cached by resendAudio under this md5, nothing is sent and the cached
        // keys are logged.
        MessageChat messageChat = AttachmentsLogic.getInstance().getUploadMessage(downloadTask.md5);
        if (null == messageChat) {
            LogUtil.w("AudioLogic", "uploadSuccessAndSendMsg find "
                    + downloadTask.md5
                    + " Msg Error: "
                    + AttachmentsLogic.getInstance().dumpUploadKeys());
            return;
        }

        messageChat.getAudioObject().fid = downloadTask.fid;
        // A non-positive server size keeps the local file size.
        if (downloadTask.serverFileSize > 0) {
            messageChat.getAudioObject().fileSize = downloadTask.serverFileSize;
        }

        MessageManager.updateAudioInfo(messageChat);
        AppStateUtil.logUploadSuccess("fid="+ downloadTask.fid+"#"+"md5=" + downloadTask.md5);

        downloadTask.clear();
        // Type 2 sends a group message, 6 a topic message and 7 goes through sendSimpleMessage.
        // Any other type is sent only when toId is a friend, with the stranger flag computed from
        // the message type.
        switch (messageChat.getMsgType()) {
            case 2:
                ChatMessage2 message = MessageManager.buildGroupMessage(downloadTask.fromId, messageChat.getMsgId(), messageChat);
                MessageManager.getInstance().sendMessage(downloadTask.fromId,
                        message,
                        downloadTask.toId,
                        message.msgType,
                        false,
                        null);
                break;
            case 6:
                ChatMessage2 message1 = MessageManager.buildTopicMessage(downloadTask.fromId, messageChat.getMsgId(), messageChat);
                MessageManager.getInstance().sendMessage(downloadTask.fromId,
                        message1,
                        downloadTask.toId,
                        message1.msgType,
                        false,
                        null);
                break;
            case 7:
                ChatMessage2 message4 = MessageManager.buildChatMessage(downloadTask.fromId, messageChat.getMsgId(), messageChat);
                MessageManager.getInstance().sendSimpleMessage(downloadTask.fromId,
                        message4,
                        downloadTask.toId);
                break;
            default:
                ChatMessage2 message2 = MessageManager.buildChatMessage(downloadTask.fromId, messageChat.getMsgId(), messageChat);
                if (ContactManager.getInstance().getFriend(downloadTask.toId) != null) {
                    MessageManager.getInstance().sendMessage(downloadTask.fromId,
                            message2,
                            downloadTask.toId,
                            message2.msgType,
                            ContactManager.getInstance().isStrangerChat(message2.msgType, downloadTask.toId),
                            null);
                }
                break;
        }

        // This runs 2000 ms later. sendSystemMsgIfNeeded returns at once for type 7.
        getInstance().sendSystemMsgIfNeeded(messageChat, 2000);
    }
}
