/*
 * Drives press-to-talk voice messages for a chat screen, turning touch events into recorder
 * segments, saved chat messages and attachment uploads. A press calls init and then start, which
 * register file, data and speech-to-text callbacks on RecordManager and record into a temp file
 * named after recordIndex. A per-segment recordTimer advances recordTime every second and stops
 * the recorder at 300000 ms, while audioMsgTimer drives the visible clock and the last-ten-seconds
 * countdown. Finished segments collect in recordTimes, and sendMessage turns them into stored
 * messages or sends the recognized text instead. Upload results arrive via onUploaded and wait in
 * cachedAudioMsgs until their message exists, with recordLatch and synchronized(this) coordinating
 * the UI, timer and recorder threads.
 */
package com.baidu.hi.audio;

import android.app.Activity;
import android.support.annotation.AnyThread;
import android.support.annotation.CheckResult;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.common.AccountUtil;
import com.baidu.hi.common.Constant;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.entity.MessageChat;
import com.baidu.hi.logic.AudioMessageLogic;
import com.baidu.hi.logic.AudioState;
import com.baidu.hi.logic.MessageManager;
import com.baidu.hi.attachment.model.AttachmentTransfer;
import com.baidu.hi.attachment.logic.AttachmentsLogic;
import com.baidu.hi.attachment.tunnel.AttachmentUploadManager;
import com.baidu.hi.presenter.VoiceInputPresenter;
import com.baidu.hi.utils.ActionLogUtil;
import com.baidu.hi.utils.DateUtil;
import com.baidu.hi.utils.FileUtil;
import com.baidu.hi.utils.ListUtil;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.MiscUtils;
import com.baidu.hi.utils.NetworkUtil;
import com.baidu.hi.utils.UIEvent;
import com.baidu.hi.voice.utils.VoicePermissionUtil;
import com.example.audiomessage.AudioMessage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;

/**
 * 语音消息录制控制器
 */
public class AudioMsgPresenter implements AttachmentUploadManager.UploadCallback {

    /**
     * Screen side of the presenter: it supplies chat type, call and stranger state and receives
     * time, volume, text and send results. countdownReminder is called from the audioMsgTimer
     * thread, and the two send methods from whatever thread runs sendMessage.
     */
    public interface AudioMsgView {

        int getChatType();
        void setVolume(float volume);
        void initAudioMsgParams();
        void changeTime(long sec);
        boolean isOnTheCall();
        void setDispatchAble(boolean dispatchAble);
        boolean isStrangeFriend();
        void setStrangeFriendVisible();
        void setChatAudioTip(float distance);
        /**
         * Receives whole seconds left in the last ten seconds, e.g. audioMsgTime 290000 gives
         * (300000 - 290000 - 1000) / 1000 = 9.
         */
        @WorkerThread
        void countdownReminder(int countDown);
        void setButtonAble(boolean able);
        void setAudioText(CharSequence text);
        void changeAudioSendText(int resId);
        void recordCompleteCancel();
        void recordShort();
        void closeShield();
        @AnyThread
        void sendAudioMessage(ChatMessage2 info);
        @AnyThread
        void sendTextMsg(String content);
        void closeAudioMsgSendUi();
    }

    /**
     * Set once in the constructor; every UI change made by the presenter goes through it.
     */
    final AudioMsgView view;

    /**
     * Captured at class load and used only to name the audioMsgTimer thread with the elapsed time
     * since then.
     */
    private static final long appStartMillis = System.currentTimeMillis();

    // 语音状态
    private boolean inProgress = false;         // 语音消息已经开始录制
    /**
     * Set by the data callback when a segment file arrives without overMax; onTouchUp returns
     * false early while it is true.
     */
    private boolean isFinish = false;           // 语音消息录制结束

    /**
     * Gates changeTime, so the visible clock only moves after resetRecordState has enabled it.
     */
    private boolean timeUpdateEnabled = false;  // 时间更新使能
    /**
     * Set by onRecordTooShort; makes the data and file callbacks discard the segment and hand the
     * transfer back through retryAttachment.
     */
    private boolean shortRecord = false;        // 录音文件过短
    /**
     * Set by cancelRecording and cleared by initAudioMsgParams and resetRecordState; while true,
     * the data callback stores nothing and retries the transfer.
     */
    private boolean cancelFlag = false;         // 录音录制被取消

    // 录音时间
    private Timer audioMsgTimer;
    /**
     * Created by getRecordTimer for each segment and named with recordIndex; stopRecordTimer
     * cancels it and sets it to null.
     */
    private Timer recordTimer;                  // 录制计时器
    /**
     * Milliseconds shown to the user, advanced by audioMsgTimer and reset to 0 by
     * stopAudioMsgTimer.
     */
    long audioMsgTime;
    /**
     * Milliseconds of the current segment, advanced by the recordTimer task; 300000 stops the
     * segment and under 1000 on the first segment counts as too short.
     */
    long recordTime;
    /**
     * Incremented by init before each start, so the first segment is 1 and records to temp1 plus
     * FORMAT; reset to 0 on normal finish, short record or cancel.
     */
    int recordIndex;
    /**
     * Starts at count 0 so the first getRecordTimer call does not wait; getRecordTimer arms a new
     * latch of 1 that timer ticks, finish, short and cancel count down, and a later getRecordTimer
     * call waits on it.
     */
    CountDownLatch recordLatch = new CountDownLatch(0);     // 语音线程操作锁

    /**
     * LinkedHashMap keeps insertion order, so sendMessage sends segments in recording order;
     * values are durations in ms, set to 300000 for overMax segments.
     */
    final Map<String, Integer> recordTimes = new LinkedHashMap<>();     // 文件路径-时长 对应
    /**
     * Uploaded transfers not yet sent; onUploaded keeps them sorted by seq and sendCachedAudioMsgs
     * empties it.
     */
    final List<AttachmentTransfer> cachedAudioMsgs = new ArrayList<>();
    /**
     * Latest recognized speech; it becomes the audio message's text, or the whole text message
     * when sendMessage takes the text path.
     */
    CharSequence audioText = "";                // 根据语音转出来的文字内容

    /**
     * Registers with the "audio" upload manager so onUploaded receives upload results; destory
     * removes that registration.
     */
    public AudioMsgPresenter(AudioMsgView view) {
        this.view = view;
        AttachmentUploadManager.getInstance("audio").addCallback(this);
    }

    @WorkerThread
    private ChatMessage2 buildAudioMessage(String filePath, long duration, int player) {
        String md5 = FileUtil.getFileMd5(filePath);
        LogUtil.w("AudioMsgPresenter", "sendAudioMessage:: tempPath->" + filePath
                + " recordTime->" + duration + ", md5=" + md5);

        long imId = AccountUtil.getInstance().getCurrentUser().imid;
        long myId = MessageManager.getInstance().getChatId();

        ChatMessage2 chatInformation = null;
        AudioObject audioObject = new AudioObject();
        audioObject.md5 = md5;
        audioObject.name = audioObject.md5;
        audioObject.mode = player;
        audioObject.audioText = audioText.toString();
        String newPath = null;
        MessageChat msgInfo;
        long msgId = 0;

        try {
            audioObject.fileSize = FileUtil.getFileSizeByPath(filePath);
            audioObject.duration = duration;
            // Type is FORMAT after its first dot, so ".amr" gives "amr" and the target becomes
            // CACHE_DIR + md5 + ".amr".
            audioObject.type = AudioMessage.FORMAT.substring(AudioMessage.FORMAT.indexOf(".") + 1);
            newPath = Constant.CACHE_DIR + audioObject.md5 + "." + audioObject.type;

            // Any file already at the target is deleted and an empty one created before copying;
            // an IOException is only logged and the copy is still attempted.
            File tempFile = new File(newPath);
            if (tempFile.exists()) {
                tempFile.delete();
            }
            tempFile.createNewFile();
        } catch (IOException e) {
            LogUtil.e("AudioMsgPresenter", "sendAudioMessage", e);
        }
        boolean copyRet = FileUtil.copyFile(filePath, newPath);
        if (copyRet) {
            audioObject.localPath = newPath;

            // A side file with the ".pcm" suffix is moved along so it keeps matching the new
            // md5-based name.
            File sourceAudioFile = new File(filePath + ".pcm");
            if (sourceAudioFile.exists()) {
                File targetAudioFile = new File(newPath + ".pcm");
                sourceAudioFile.renameTo(targetAudioFile);
            }

            // Chat type 2 saves a group message, 6 saves a chat message with kind 8, 7 saves a
            // message with subtype 7, and any other type saves a type-1 message; the returned row
            // id is written back into msgInfo.
            int chatType = view.getChatType();
            if (chatType == 2) {
                msgInfo = MessageChat.createAudioMessageWithKind(imId, myId, audioObject,
                        5,
                        2, 0,
                        8);
                msgId = MessageManager.getInstance().saveGroupMessage(msgInfo);
                msgInfo.setMsgId(msgId);
            } else if (chatType == 6) {
                msgInfo = MessageChat.createAudioMessageWithKind(imId, myId, audioObject,
                        5,
                        6, 0,
                        8);
                msgId = MessageManager.getInstance().saveChatMessage(msgInfo);
                msgInfo.setMsgId(msgId);
            } else if (chatType == 7) {
                msgInfo = MessageChat.createAudioMessage(imId, MessageManager.getInstance().getChatId(), audioObject,
                        5,
                        7,
                        0);
                msgInfo.setSubType(7);
                msgId = MessageManager.getInstance().saveMessage(msgInfo);
                msgInfo.setMsgId(msgId);
            } else {
                msgInfo = MessageChat.createAudioMessage(imId, myId, audioObject,
                        5,
                        1, 0);
                msgId = MessageManager.getInstance().saveMessage(msgInfo);
                msgInfo.setMsgId(msgId);
            }
            // 缓存到map里面
            AttachmentsLogic.getInstance().cacheUploadMessage(audioObject.md5, msgInfo);
            AudioMessageLogic.getInstance().addMessage(msgInfo, false);

            // Builds the info from the stored message, using the id returned by the insert.
            chatType = view.getChatType();
            if (chatType == 2) {
                chatInformation = MessageManager.buildGroupMessage(imId, msgId,
                        msgInfo);
            } else if (chatType == 6) {
                chatInformation = MessageManager.buildTopicMessage(imId, msgId,
                        msgInfo);
            } else if (chatType == 7) {
                chatInformation = MessageManager.buildChatMessage(imId, msgId,
                        msgInfo);
            }
            else {
                chatInformation = MessageManager.buildChatMessage(imId, msgId,
                        msgInfo);
            }
        }
        return chatInformation;
    }

    private void setShortRecord(boolean shortRecord) {
        this.shortRecord = shortRecord;
    }

    private void changeAudioSendText(final int stringId) {
        view.changeAudioSendText(stringId);
    }

    /**
     * 关闭屏蔽底部输入的状态
     */
    private void closeShield() {

        view.closeShield();
    }

    private void registerTextListener() {
        // Each init replaces the recorder's UI callback; partial and final results both overwrite
        // audioText, speech end clears it, and volume goes straight to the view.
        RecordManager.getInstance().setUiCallback(new RecordManager.RecordCallback() {
            @Override
            public void onResult(final CharSequence text) {
                audioText = text;
                view.setAudioText(text);
            }

            @Override
            public void onPartialResult(final CharSequence text) {
                audioText = text;
                view.setAudioText(text);
            }

            @Override
            public void onSpeechEnd() {
                audioText = "";
                view.setAudioText(audioText);
            }

            @Override
            public void onVolumeChanged(final float volume) {
                setVolume(volume);
            }
        });
    }

    /**
     * 批量发送已缓存的语音附件消息
     */
    @WorkerThread
    private void sendCachedAudioMsgs() {
        LogUtil.w("AudioMsgPresenter", "uploadFinishAndSendAudioMsg cache size："
                + cachedAudioMsgs.size());
        // Transfers are sent in list order, which onUploaded keeps sorted by seq, and removed
        // afterwards through a separate list instead of during the loop.
        List<AttachmentTransfer> tempList = new ArrayList<AttachmentTransfer>();
        for (int i = 0; i < cachedAudioMsgs.size(); i++) {
            AttachmentTransfer transfer = cachedAudioMsgs.get(i);
            AudioMessageLogic.getInstance().sendAttachment(transfer);    // 发送语音附件消息
            tempList.add(transfer);
        }
        ListUtil.removeAll(cachedAudioMsgs, tempList);
    }

    private void logRecordState() {
        LogUtil.w("AudioMsgPresenter", "audioMsgTime:" + this.audioMsgTime
                + ", recordIndex=" + this.recordIndex + ", recordTime=" + this.recordTime);
    }

    private void initAudioMsgParams() {
        // The cancel flag is cleared before the view resets so a new segment is not treated as
        // cancelled.
        this.cancelFlag = false;
        view.initAudioMsgParams();
    }

    private boolean isOnTheCall() {
        return view.isOnTheCall();
    }

    private boolean isStrangeFriend() {
        return view.isStrangeFriend();
    }

    private void resetRecordState() {
        // Marks a new segment in progress and clears finish, short and cancel flags, turning clock
        // updates back on.
        this.inProgress = true;
        this.isFinish = false;
        this.timeUpdateEnabled = true;
        this.shortRecord = false;
        this.cancelFlag = false;
    }

    private int chatType() {
        return view.getChatType();
    }

    private void onRecordTooShort() {
        // Resets recordIndex and flags the record short so the data callback drops the file and
        // shows recordShort; counting down the latch lets a later getRecordTimer proceed without
        // waiting.
        synchronized (this) {
            LogUtil.I("AudioMsgPresenter", "AUDIONEW::audioMsgshort:: 语音过短");
            this.recordIndex = 0;
            this.setShortRecord(true);
            this.stopRecordTimer();
            this.closeShield();
            this.recordLatch.countDown();
        }
    }

    private void cancelRecording() {
        // Stops the timer, cancels the recorder, restores the send button and text, drops buffered
        // uploads and recorded segments, resets the index and releases the latch, all under the
        // presenter lock.
        synchronized (this) {
            LogUtil.I("AudioMsgPresenter", "AUDIONEW::audioMsgshort:: 取消语音");
            this.stopRecordTimer();
            this.setCancelled(true);
            RecordManager.getInstance().cancel();
            changeAudioSendText(R.string.audio_send);
            setInProgress(false);
            setButtonAble(true);
            setFinish(false);
            cachedAudioMsgs.clear();
            recordTimes.clear();
            this.recordIndex = 0;
            this.recordLatch.countDown();
        }
    }

    private void prepareAudioMsg(final AttachmentTransfer attachmentTransfer){

        // Fills the transfer with sender, current chat id, type "audio", its format flag and start
        // time, and tells the upload manager which chat is current.
        synchronized (this) {
            attachmentTransfer.fromId = AccountUtil.getInstance().getCurrentUser().imid;
            attachmentTransfer.toId = MessageManager.getInstance().getChatId();
            attachmentTransfer.pattern = 0;
            attachmentTransfer.type = "audio";
            attachmentTransfer.typeFlag = attachmentTransfer.getFormatType();
            attachmentTransfer.optFlag = 0;
            attachmentTransfer.uploadStartTime = System.currentTimeMillis();
            AttachmentUploadManager.getInstance(attachmentTransfer.type).
                    setCurrentPerson(String.valueOf(MessageManager.getInstance().getChatId()));
        }
    }

    private void registerCompleteListener(final AttachmentTransfer attachmentTransfer) {
        // Runs when the recorder saves a file: it sets the shared completeFlag, retries the
        // transfer for cancelled or short records, stores md5 and size, posts recordCompleteCancel
        // to the main thread on cancel, and stops the segment timer.
        RecordManager.getInstance().setFileCallback(new RecordManager.FileSavedListener() {
            @Override
            public void onFileSaved(String tempPath, boolean toCancel) {
                AudioLog.i("AudioMsgPresenter", "AUDIONEW::registerRecordCompleteListener::complete cancel->" + toCancel
                        + " tempPath->" + tempPath);
                AudioState.completeFlag = true;
                if (toCancel) {
                    AttachmentUploadManager.getInstance(attachmentTransfer.type).
                            retryAttachment(attachmentTransfer);
                }

                if (isShortRecord() && attachmentTransfer != null) {
                    AttachmentUploadManager.getInstance(attachmentTransfer.type).
                            retryAttachment(attachmentTransfer);
                }

                attachmentTransfer.md5 = FileUtil.getFileMd5(tempPath);
                attachmentTransfer.length = FileUtil.getFileSize(new File(tempPath));

                if (toCancel) {
                    HiApplication.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            recordCompleteCancel();
                        }
                    });
                }

                stopRecordTimer();
            }
        });
    }

    private void registerRecordRunListener(final AttachmentTransfer attachmentTransfer) {

        // Recorder progress handler: newFile marks a finished segment file, and remain == -1 with
        // no new file marks the start of recording.
        RecordManager.getInstance().setDataListener(new RecordManager.AudioDataListener() {
            @Override
            public void onAudioData(String tempPath, byte[] header, long remain, boolean newFile,
                                             boolean overMax) {
                // A finished file is kept only if the record is neither cancelled nor short;
                // overMax files get the 300000 cap and leave isFinish unset, others store the
                // counted recordTime.
                if (newFile && !isCancelled() && !isShortRecord()) {
                    attachmentTransfer.md5 = FileUtil.getFileMd5(tempPath);

                    if (overMax) {
                        recordTimes.put(tempPath, 300000);
                        attachmentTransfer.lastUpdateTime = 300000L;
                    } else {
                        setFinish(true);
                        LogUtil.w("AudioMsgPresenter", "audio record finish. recordTime: " + recordTime);
                        recordTimes.put(tempPath, (int) recordTime);
                        attachmentTransfer.lastUpdateTime = recordTime;
                    }
                }
                // Branches are checked in order: cancel, then short, then a finished file, then
                // the recording-start signal.
                if(isCancelled()){
                    LogUtil.i("AudioMsgPresenter",
                            "AUDIONEW::registRecordRunListener:: --- 0 ---  cancel");
                    ActionLogUtil.logRecordCancel(
                            AccountUtil.getInstance().getCurrentUser().imid + "->" +
                                    MessageManager.getInstance().getChatId());
                    AttachmentUploadManager.getInstance(attachmentTransfer.type).
                            retryAttachment(attachmentTransfer);
                }
                else if(isShortRecord()){
                    stopRecordTimer();
                    LogUtil.i("AudioMsgPresenter",
                            "AUDIONEW::registRecordRunListener:: --- 1 ---  short");
                    AttachmentUploadManager.getInstance(attachmentTransfer.type).
                            retryAttachment(attachmentTransfer);
                    HiApplication.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            recordShort();
                        }
                    });
                }else if (newFile) {
                    LogUtil.i("AudioMsgPresenter",
                            "AUDIONEW::registRecordRunListener:: --- 2 ---  finish");
                    // An overMax segment with recordIndex below 1 starts another segment on the
                    // main thread through init and start; any other finished file ends recording
                    // and stops the visible clock.
                    if (overMax && recordIndex < 1) {
                        HiApplication.getInstance().runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                init();
                                start();
                            }
                        });
                    }else {
                        HiApplication.getInstance().runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                onRecordNormalFinish();
                                stopAudioMsgTimer();
                            }
                        });
                    }
                } else {
                    // Recording start: recordTime restarts at 0 and a one-second task is scheduled
                    // on a fresh recordTimer.
                    if (remain == -1) {
                        LogUtil.i("AudioMsgPresenter",
                                "AUDIONEW::registRecordRunListener:: 准备初始化定时器");
                        recordTime = 0;

                        TimerTask task = new TimerTask() {
                            @Override
                            public void run() {
                                // Each tick adds 1000 ms; at 300000 the recorder stops, continuing
                                // only when recordIndex is below 1, and otherwise the index
                                // resets. Every tick counts down the latch.
                                recordTime += 1000;
                                if (recordTime >= 300000L) {
                                    logRecordTime();
                                    boolean isContinue = recordIndex<1;
                                    AudioLog.i("AudioMsgPresenter",
                                            "AUDIONEW::registRecordRunListener:: 达到每段语音上线 begin");
                                    stopRecording(isContinue);
                                    LogUtil.i("AudioMsgPresenter",
                                            "AUDIONEW::registRecordRunListener:: 达到每段语音上线 end");
                                    if (!isContinue) {
                                        recordIndex = 0;
                                    }
                                }
                                recordLatch.countDown();
                            }
                        };
                        // 每1s更新语音时间
                        try {
                            // getRecordTimer may block until the previous segment releases the
                            // latch; the first segment starts 500 ms late, later ones at once. On
                            // InterruptedException the trace is printed and no task is scheduled.
                            getRecordTimer().schedule(task, getRecordTimerDelay(), 1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Only the first segment starts the visible clock and clears buffered
                        // uploads, so a follow-on segment keeps counting on the same display.
                        if (recordIndex == 1) {
                            startAudioMsgTimer();
                            cachedAudioMsgs.clear();
                        }
                    }
                }
            }
        });
    }

    private void setDispatchAble(boolean state) {
        view.setDispatchAble(state);
    }

    private void setStrangeFriendVisible() {
        this.view.setStrangeFriendVisible();
    }

    public void setInProgress(boolean inProgress) {
        this.inProgress = inProgress;
    }

    public void setFinish(boolean isFinish) {
        this.isFinish = isFinish;
    }

    public void setTimeUpdateEnabled(boolean timeUpdateEnabled) {
        this.timeUpdateEnabled = timeUpdateEnabled;
    }

    public void setCancelled(boolean cancelFlag) {
        this.cancelFlag = cancelFlag;
    }

    /**
     * continueAudioMsg goes straight to RecordManager.stop, under the presenter lock.
     */
    public void stopRecording(boolean continueAudioMsg){
        synchronized (this) {
            LogUtil.I("AudioMsgPresenter", "AUDIONEW::stop:: isContinue->" + continueAudioMsg);
            RecordManager.getInstance().stop(continueAudioMsg);
        }
    }

    @WorkerThread
    public boolean sendMessage(int player){

        synchronized (this) {
            if(player == 3 && !isCurrentChatSpecial()){
                HiApplication.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        view.closeAudioMsgSendUi();
                    }
                });
                if(TextUtils.isEmpty(audioText)){
                    MiscUtils.showToastResourceAsync(R.string.receipt_no_empty_msg);
                    return false;
                }
                view.sendTextMsg(audioText.toString());
                recordTimes.clear();
            }else{
                Set<String> keys = recordTimes.keySet();
                Iterator<String> iterator = keys.iterator();
                String filePath;
                int duration;
                LogUtil.i("AudioMsgPresenter",
                        "sendAudioMessage:: 发送语音消息 数量：" + recordTimes.size());
                while (iterator.hasNext()) {
                    filePath = iterator.next();
                    duration = recordTimes.get(filePath);

                    view.sendAudioMessage(buildAudioMessage(filePath,duration,player));
                }

                recordTimes.clear();
                HiApplication.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        view.closeAudioMsgSendUi();
                    }
                });
                sendCachedAudioMsgs();
            }

            return true;
        }
    }

    /**
     * Forwards to the view only while timeUpdateEnabled is true; otherwise the value is dropped.
     */
    void changeTime(final long sec) {
        if (timeUpdateEnabled) {
            view.changeTime(sec);
        }
    }

    /**
     * Releases the voice input presenter and stops receiving upload results.
     */
    public void destory() {
        VoiceInputPresenter.getInstance(HiApplication.context).release();

        AttachmentUploadManager.getInstance("audio").removeCallback(this);
    }

    /**
     * Returns true only when no record is in progress, the recorder is idle, the peer is not a
     * stranger, checkSdCardSpace(204800L) passes, the network is up, no call is active and
     * permission is granted. A still-running recorder is cancelled and false returned, so the next
     * press starts cleanly.
     */
    public boolean canStartRecording(Activity activity){
        if (!this.isInProgress()) {
            if (RecordManager.getInstance().isRecording) {
                RecordManager.getInstance().cancel();
                return false;
            }
            // 陌生人不能发送语音消息.
            if (isStrangeFriend()) {
                setStrangeFriendVisible();
                return false;
            }

            if (MiscUtils.checkSdCardSpace(204800L)) {
                if (!NetworkUtil.isConnected()) {
                    MiscUtils.showToastResourceAsync(R.string.audio_network_hint);
                    return false;
                }

                if (isOnTheCall()) {
                    MiscUtils.showToastResourceAsync(R.string.voice_call_inAvailable);
                    return false;
                }

                return VoicePermissionUtil.checkPermission(activity);
            }
        }

        return false;
    }
    /**
     * Visible clock: any existing timer is replaced, 1000 is shown at once, and each second shows
     * audioMsgTime + 1000 capped at 300000, so after four ticks audioMsgTime is 4000 and 5000 is
     * shown. Within the last 10000 ms the countdown is sent too.
     */
    void startAudioMsgTimer() {
        if (this.audioMsgTimer != null) {
            LogUtil.E("AudioMsgPresenter", "AUDIONEW::startaudioMsgTimer:: 可能出问题了 recordIndex->" + this.recordIndex);
            stopAudioMsgTimer();
        }
        if (this.audioMsgTimer == null) {
            this.audioMsgTime = 0;
            changeTime(audioMsgTime + 1000);

            // The timer thread name is the elapsed time since class load, which marks when the
            // timer was created.
            String threadName = DateUtil.formatElapsed(System.currentTimeMillis() - appStartMillis)
                    + "创建的定时器";
            this.audioMsgTimer = new Timer(threadName);
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    audioMsgTime += 1000;
                    changeTime(audioMsgTime >= 300000L
                            ? 300000L
                            : audioMsgTime + 1000);
                    //添加10秒提醒倒计时
                    if(300000L - audioMsgTime <= 10000){
                        view.countdownReminder((int)(300000L - audioMsgTime - 1000)/1000);
                    }
                }
            };
            // 每1s更新语音时间
            this.audioMsgTimer.schedule(task, 1000, 1000);
        }
    }

    public CharSequence getAudioText() {
        return audioText;
    }

    /**
     * Checked again inside the lock so two threads cannot both cancel; the null lets
     * getRecordTimer create a fresh timer.
     */
    public void stopRecordTimer(){
        if (this.recordTimer != null) {
            synchronized (this) {
                if (this.recordTimer != null) {
                    LogUtil.I("AudioMsgPresenter",
                            "AUDIONEW::stopRecordTimer:: " + this.recordTimer.toString());
                    this.recordTimer.cancel();
                    this.recordTimer = null;
                }
            }
        }
    }
    /**
     * audioMsgTime is reset even when no timer is running.
     */
    void stopAudioMsgTimer() {
        this.audioMsgTime = 0;
        if (this.audioMsgTimer != null) {
            synchronized (this) {
                if (this.audioMsgTimer != null) {
                    this.audioMsgTimer.cancel();
                    this.audioMsgTimer = null;
                }
            }
        }
    }

    long getRecordTimerDelay() {

        // The first segment waits 500 ms before its first tick; follow-on segments tick straight
        // away.
        return this.recordIndex == 1 ? 500 : 0;
    }

    public boolean isRecordShort() {
        // Only the first segment can be too short, e.g. a release before the first tick leaves
        // recordTime at 0.
        return (this.recordTime < 1000 && this.recordIndex == 1);
    }

    public boolean isRecordTimeout() {
        return (this.recordTime >= 300000L);
    }

    /**
     * True when nothing was recorded, or when the first recorded file exists with under 10 bytes;
     * a missing file is not reported as empty.
     */
    public boolean isRecordEmpty() {
        if(recordTimes.isEmpty()){
            return true;
        }
        Set<String> keys = recordTimes.keySet();
        Iterator<String> iterator = keys.iterator();
        String filePath = iterator.next();
        File tempFile = new File(filePath);
        return tempFile.exists() && tempFile.length() < 10;

    }
    void logRecordTime() {
        LogUtil.I("AudioMsgPresenter",
                "recordIndex=" + this.recordIndex
                        + ", recordTime=" + this.recordTime);
    }
    /**
     * 按下时初始化并开始录音
     */
    @UiThread
    public void onTouchDown() {
        UIEvent.getInstance().send(655461);
        AudioState.completeFlag = false;
        ActionLogUtil.logRecordStart(AccountUtil.getInstance().getCurrentUser().imid + "->"
                + MessageManager.getInstance().getChatId());

        init();
        start();
    }
    @UiThread
    public boolean onTouchUp(){
        logRecordState();
        stopAudioMsgTimer();
        if (isFinish()) {
            LogUtil.w("AudioMsgPresenter", "onTouch:: isFinish");
            return false;
        }

        // 录音过短，取消发送
        if (isRecordShort()) {
            LogUtil.w("AudioMsgPresenter", "onTouch:: isRecordShort");
            onRecordTooShort();
        }

        stopRecording(false);
        UIEvent.getInstance().send(655462);
        setDispatchAble(false);

        return true;
    }
    @UiThread
    public void cancelTouch(){
        stopAudioMsgTimer();
        cancelRecording();
        UIEvent.getInstance().send(655462);
        setDispatchAble(false);
    }
    @CheckResult
    public boolean isCurrentChatSpecial() {
        return MessageManager.getInstance().getChatType() == 7;
    }

    /**
     * Path for the next segment, recordIndex + 1, matching the name start uses after init
     * increments the index; e.g. index 0 gives temp1 plus FORMAT.
     */
    public String getTempAudioPath() {
        return Constant.CACHE_DIR + "temp" + (this.recordIndex + 1)
                + AudioMessage.FORMAT;
    }

    public void init() {

        // FORMAT is a static field, so this choice of ".amr" for chat type 7 or ".hd" otherwise
        // also sets the file name start uses and the type buildAudioMessage derives.
        LogUtil.I("AudioMsgPresenter", "AUDIONEW::init:: 初始化");

        if (chatType() == 7) {
            AudioMessage.FORMAT = ".amr";
        } else {
            AudioMessage.FORMAT = ".hd";
        }

        // One transfer per segment, shared by the complete and data listeners registered below.
        final AttachmentTransfer attachmentTransfer = new AttachmentTransfer();

        // 初始化参数
        this.recordIndex++;
        this.initAudioMsgParams();
        this.resetRecordState();
        this.prepareAudioMsg(attachmentTransfer);

        // 录制完成监听
        this.registerCompleteListener(attachmentTransfer);
        // 录制过程监听
        this.registerRecordRunListener(attachmentTransfer);

        // 语音转文字
        this.registerTextListener();
    }

    /**
     * Waits for the previous segment to release the latch, cancels a timer that is still set,
     * creates a timer named after recordIndex, then arms a new latch of 1 that the next caller
     * will wait on.
     */
    Timer getRecordTimer() throws InterruptedException {

        boolean isNotBlock = recordLatch.getCount() == 0;
        if (!isNotBlock) {
            AudioLog.d("AudioMsgPresenter", "AUDIONEW::getRecordTimer:: 阻塞住了---------");
            recordLatch.await();
            AudioLog.d("AudioMsgPresenter", "AUDIONEW::getRecordTimer:: 阻塞解开---------");
        }

        if (this.recordTimer != null) {
            synchronized (this) {
                if (this.recordTimer != null) {
                    AudioLog.e("AudioMsgPresenter", "AUDIONEW::getRecordTimer:: 可能出问题了");
                    this.recordTimer.cancel();
                    this.recordTimer = null;
                }
            }
        }
        if (this.recordTimer == null) {
            // 计时器名称， 用于查看是那个录音文件
            String threadName = "第" + this.recordIndex + "个定时器";
            this.recordTimer = new Timer(threadName);
            AudioLog.d("AudioMsgPresenter", "AUDIONEW::getRecordTimer:: recordTimer->"
                    + this.recordTimer);
        }

        recordLatch = new CountDownLatch(1);
        return this.recordTimer;
    }

    public boolean isInProgress() {
        return inProgress;
    }

    public boolean isFinish() {
        return isFinish;
    }

    boolean isShortRecord() {
        return shortRecord;
    }

    public boolean isCancelled() {
        return cancelFlag;
    }

    void onRecordNormalFinish() {
        // Ends recording under the lock: stops the segment timer, marks it not in progress,
        // restores the send text, resets the index and releases the latch.
        synchronized (this) {
            LogUtil.d("AudioMsgPresenter", "AUDIONEW::audioMsgNormalFinish:: 正常结束");
            stopRecordTimer();
            setInProgress(false);
            changeAudioSendText(R.string.audio_send);
            closeShield();
            recordIndex = 0;
            recordLatch.countDown();
        }
    }


    @Override
    public void onUploaded(final AttachmentTransfer transfer) {
        LogUtil.d("AudioMsgPresenter", "onAudioMsgUploadSuccess > " + transfer);

        if (transfer != null) {
            // 如果重试的是同一条消息，则不做重复发送处理
            if (cachedAudioMsgs.contains(transfer)) {
                return;
            }

            // 获取需要发送的该seq的消息
            if (!AttachmentsLogic.getInstance().hasUploadMessage(transfer.md5)) {
                cachedAudioMsgs.add(transfer);
                Collections.sort(cachedAudioMsgs, new Comparator<AttachmentTransfer>() {
                    @Override
                    public int compare(AttachmentTransfer lhs, AttachmentTransfer rhs) {
                        return MiscUtils.compare(lhs.seq, rhs.seq);
                    }
                });
                final int size = cachedAudioMsgs.size();
                if (size > 0) {
                    LogUtil.i("AudioMsgPresenter",
                            "onAudioMsgUploadSuccess:: 收到回调 --- 2 first seq->"
                                    + cachedAudioMsgs.get(0).seq
                                    + " last seq->" + cachedAudioMsgs.get(size - 1).seq);
                } else {
                    LogUtil.d("AudioMsgPresenter", "callBackAttachmentsList add");
                }
            } else {
                LogUtil.w("AudioMsgPresenter",
                        "onAudioMsgUploadSuccess:: 收到回调 --- 1 seq->" + transfer.seq);
                cachedAudioMsgs.add(transfer);

                AudioReport.reportTransfer(transfer);
                sendCachedAudioMsgs();
            }
        }
    }

    void recordCompleteCancel() {
        view.recordCompleteCancel();
    }

    void recordShort() {
        view.recordShort();
    }

    public void setAudioText(CharSequence audioText) {
        this.audioText = audioText;
    }

    public void setButtonAble(boolean state) {
        view.setButtonAble(state);
    }

    public void setChatAudioTip(float distance) {
        view.setChatAudioTip(distance);
    }

    void setVolume(float volume) {
        view.setVolume(volume);
    }

    /**
     * Points the recorder at CACHE_DIR + "temp" + recordIndex + FORMAT and starts it; init must
     * run first so the index, format and listeners are in place.
     */
    public void start() {
        RecordManager.getInstance().setFilePath(Constant.CACHE_DIR + "temp"
                + this.recordIndex + AudioMessage.FORMAT);
        RecordManager.getInstance().start();
    }
}
