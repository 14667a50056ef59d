/*
 * Plays a voice message from the chat list when its bubble is tapped, downloading the audio and
 * converting it to WAV first when needed. onClick flips the play icon and then pauses, resumes, or
 * calls playAudio. playAudio marks the message read and then starts a download, starts a
 * background decode, or plays the file through AudioPlayer. The download and decode steps never
 * play the audio themselves: they post a message to handler, whose 200 case calls playAudio again
 * so that the second pass finds the prepared file. The audioPath and playToggle fields are shared
 * between these passes, and ChatListAdapter.currentTag records which message the list shows as
 * active.
 */
package com.baidu.hi.common.chat.click;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.UiThread;
import android.view.View;

import com.baidu.hi.HiApplication;
import com.baidu.hi.adapter.ChatListAdapter;
import com.baidu.hi.audio.AudioObject;
import com.baidu.hi.audio.AudioPlayRequest;
import com.baidu.hi.bean.event.WakeLockChat;
import com.baidu.hi.common.AccountManager;
import com.baidu.hi.common.Constant;
import com.baidu.hi.common.chat.listitem.AudioItemHolder;
import com.baidu.hi.common.chat.listitem.ChatItem;
import com.baidu.hi.email.R;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.logic.AudioLogic;
import com.baidu.hi.logic.MessageManager;
import com.baidu.hi.logic.NotificationLogic;
import com.baidu.hi.player.AudioPlayer;
import com.baidu.hi.player.AudioPlayCallback;
import com.baidu.hi.progress.PlayProgressCallback;
import com.baidu.hi.presenter.AudioFileConverter;
import com.baidu.hi.utils.AmrCoder;
import com.baidu.hi.utils.FileUtil3;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.TaskExecutor;
import com.baidu.hi.utils.ToastUtil;
import com.baidu.hi.utils.UIEvent;
import com.baidu.hi.voice.entities.VoiceCall;
import com.baidu.hi.voice.presenter.VoiceManager;
import com.baidu.hi.widget.ChatListView;
import com.baidu.hi.widget.CheckableImageView;
import com.baidu.speech.mediasdk.RTInterphone;

import java.io.File;
import java.util.Locale;

/**
 * 音频点击的监听器
 */

class ChatAudioClick extends ChatClickListener {
    /**
     * Holds the source path when playAudio starts and is replaced by the WAV path once one is
     * chosen. The download, decode and completion callbacks read it later, so they see whatever
     * the latest playAudio call stored.
     */
    String audioPath;
    /**
     * Set by onClick before playAudio runs, so that the handler can pass the same view when it
     * retries playback.
     */
    CheckableImageView playToggle;
    final ChatListView listView;

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * this listener; background decode results reach the list through it.
     */
    @SuppressLint("HandlerLeak")
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 200 means the file is now ready, so the list is refreshed and playAudio runs again
            // and finds the file. Any other code (0 from a failed download or decode, -1 from a
            // missing file) clears the active tag and shows the download error toast.
            if (msg.what == 200) {
                listView.getListAdapter().notifyDataSetChanged();
                playAudio(playToggle, chatInformation);
            } else {
                ChatListAdapter.currentTag = "";
                listView.getListAdapter().notifyDataSetChanged();
                ToastUtil.showLongToast(R.string.voice_download_error);
            }
        }
    };

    ChatAudioClick(Context context, ChatItem listItem) {
        super(context, listItem);
        this.listView = listItem.getListView();
    }

    /**
     * 播放音频消息
     *
     * @param ivPlay  播放图标
     * @param message 音频消息
     */
    @UiThread
    void playAudio(View ivPlay, final ChatMessage2 message) {
        final AudioObject audio = message.getAudioObject();
        // A message without an audio object is ignored, with no change to the list.
        if (null == audio) {
            return;
        }

        // The view's tag must be the item's AudioItemHolder, because the progress callbacks below
        // update it.
        final AudioItemHolder audioItemHolder = (AudioItemHolder) ivPlay.getTag();
        // The read flag and the stored read state are updated on the serial executor. The list
        // refresh below does not wait for that task.
        if (!message.audioObject.isRead) {
            TaskExecutor.getInstance().executeSerial(new Runnable() {
                @Override
                public void run() {
                    message.audioObject.isRead = true;
                    MessageManager.getInstance().markAudioRead(message.msgId, message.getMsgType());
                }
            });
        }
        listView.getListAdapter().notifyDataSetChanged();

        /**
         * 播放路径
         */
        audioPath = Constant.AUDIO_DIR + audio.md5 + "." + audio.type;
        // For example, md5 "ab12" and type "amr" give AUDIO_DIR + "ab12.amr". If that source file
        // is absent, it is downloaded and nothing plays on this pass.
        if (!new File(audioPath).exists()) {
            // Marks this message as the active one while it downloads; the handler's error case
            // clears the tag again.
            ChatListAdapter.currentTag = ChatListAdapter.audioKey(message);
            AudioPlayRequest req = new AudioPlayRequest();
            req.msgKey = message.msgKey;
            req.autoPlay = false;
            req.retry = false;
            req.fromId = message.from;
            req.toId = message.toUid;
            req.chatId = message.getChatId();
            req.msgType = message.getMsgType();
            req.sessionId = message.sessionId;
            req.displayName = message.getDisplayName();
            req.audioContent = message.audioContent;
            req.audioObject = audio;

            // Only req.audioObject is passed on, and the current account's imid fills both id
            // arguments.
            AudioLogic.getInstance().downloadAudioWithListener(req.audioObject, AccountManager.getInstance().getCurrentAccount().imid, AccountManager.getInstance().getCurrentAccount().imid, new AudioLogic.DownloadListener() {
                @Override
                public ChatMessage2 getChatInformation() {
                    return message;
                }

                @Override
                public void onSuccess() {
                    // Decodes the downloaded file into audioPath + ".wav", then posts 200 on
                    // success or 0 on failure, so the handler either replays or reports the error.
                    boolean success =
                            RTInterphone.DecodeStream(audioPath,
                                    audioPath + ".wav");

                    handler.sendEmptyMessage(success ?
                            200 : 00);
                    LogUtil.w("RightAudioOnClick", "decode wav result: " + success);
                }

                @Override
                public void onFail() {
                    handler.sendEmptyMessage(00);
                }
            });
            listView.getListAdapter().notifyDataSetChanged();
            return;
        }

        // AMR files are decoded on this thread to md5 + ".wav", which replaces the extension
        // ("ab12.amr" becomes "ab12.wav"). The completion callback deletes that WAV, so each
        // playback decodes again.
        if ("amr".equals(audio.type)) {
            AmrCoder.getInstance().decodeFile(audioPath, Constant.AUDIO_DIR + audio.md5 +
                    ".wav");
            audioPath = Constant.AUDIO_DIR + audio.md5 + ".wav";
        } else {
            // Other types keep their extension and append ".wav" ("ab12.x" gives "ab12.x.wav"). An
            // existing WAV is reused; otherwise it is built in the background and playback waits
            // for the handler.
            final String wavPath = audioPath + ".wav";
            if (!new File(wavPath).exists()) {
                TaskExecutor.getInstance().executeBackground(new Runnable() {
                    @Override
                    public void run() {
                        // A .pcm file beside the source is wrapped as WAV when present; otherwise
                        // the source stream is decoded.
                        File pcmFile = new File(audioPath + ".pcm");
                        boolean success;
                        if (pcmFile.exists()) {
                            success = AudioFileConverter.pcmToWav(pcmFile, new File(wavPath));
                        } else {
                            success = RTInterphone.DecodeStream(audioPath, wavPath);
                        }
                        LogUtil.w("RightAudioOnClick", "decode wav result: " + success + ", pcm exist:" + pcmFile.exists());
                        // The field is set before 200 is posted. The replayed playAudio rebuilds
                        // the path from md5 and type anyway and then finds the WAV.
                        audioPath = wavPath;
                        handler.sendEmptyMessage(success ? 200 : 0);
                    }
                });

                return;
            } else {
                audioPath = wavPath;
            }
        }

        /**
         * 检查音频文件是否存在
         */
        File file = new File(audioPath);
        // File.length() returns 0 for a missing file, so this branch runs whenever the file does
        // not exist. It reports -1 to the handler and deletes the downloaded source, so the next
        // tap downloads it again.
        if (!file.exists() && file.length() == 0) {
            LogUtil.w("RightAudioOnClick", "audio file not found: " + audioPath);
            handler.sendEmptyMessage(-1);
            FileUtil3.delete(Constant.AUDIO_DIR + audio.md5 + "." + audio
                .type);
            return;
        }

        // The key is computed from the message and given to the player, so that pause and resume
        // in onClick address the same playback.
        ChatListAdapter.currentTag = ChatListAdapter.audioKey(message);
        // Playback starts at audio.progress * 100, so a saved progress of 5 starts at 500. The
        // last two arguments are 0 for a WAV path and 1 otherwise, then true.
        AudioPlayer.getInstance().play(
                ChatListAdapter.currentTag,
                audioPath,
                new PlayProgressCallback(audio.progress * 100) {

                    @Override
                    public void onDuration(int totalDuration) {
                        LogUtil.d("RightAudioOnClick", "totalDuration=" + totalDuration + ", time=" + audio.duration);
                    }

                    //正在加载该音频文件时的回调
                    @Override
                    public void callback(String key) {
                        // Runs when the file starts loading: it registers the sensor, takes the
                        // wake lock, marks the item active, turns notifications off and sends UI
                        // event 655461.
                        if (listItem.getInputMethodHelper() != null) {
                            listItem.getInputMethodHelper().registerSensor();
                        }
                        WakeLockChat wakeLockChat = new WakeLockChat();
                        wakeLockChat.setWake(true);
                        HiApplication.getInstance().postEvent(wakeLockChat);
                        ChatListAdapter.currentTag = ChatListAdapter.audioKey(message);
                        NotificationLogic.enabled = false;
                        UIEvent.getInstance().sendEvent(655461);
                    }

                    @Override
                    public void onProgress(float seconds, float totalSeconds) {
                        audioItemHolder.updateProgressFromTouch(seconds, totalSeconds);
                        // The cast applies to seconds before the division, so 250.7 stores 2; the
                        // next playAudio multiplies that value by 100 to get its start point.
                        audio.progress = (int) seconds / 100;
                    }
                },
                new AudioPlayCallback() {
                    @Override
                    public void callback(String path) {
                        audioItemHolder.resetProgress();
                        // On completion the saved position goes back to 0, so the next play starts
                        // at the beginning. Each setting made in the loading callback is undone
                        // here.
                        audio.progress = 0;
                        WakeLockChat wakeLockChat = new WakeLockChat();
                        wakeLockChat.setWake(false);
                        HiApplication.getInstance().postEvent(wakeLockChat);
                        ChatListAdapter.currentTag = "";
                        UIEvent.getInstance().sendEvent(655462);
                        listView.getListAdapter().notifyDataSetChanged();
                        NotificationLogic.enabled = true;
                        if ("amr".equals(audio.type.toLowerCase(Locale
                            .US))) {
                            // For AMR this deletes the decoded WAV that audioPath now holds, not
                            // the downloaded source.
                            FileUtil3.deleteFile(new File(audioPath), false);
                        }
                        if (listItem.getInputMethodHelper() != null) {
                            listItem.getInputMethodHelper().unRegisterSensor();
                        }
                    }
                },
                new AudioPlayCallback() {
                    @Override
                    public void callback(String path) {
                    }
                },

                audioPath.endsWith(".wav") ? 0 : 1,
                true);
    }

    @Override
    public void onClick(View v) {
        // While a voice call is in the calling state, playback is refused with a toast and the
        // toggle is left as it was.
        if(VoiceManager.getInstance().getCurrentCall() != null && VoiceCall.CallState.isCalling(VoiceManager.getInstance().getCurrentCall().getState())) {
            ToastUtil.showToast(R.string.voice_call_inAvailable);
            return;
        }

        playToggle = (CheckableImageView) v.findViewById(R.id.toggle);
        // The toggle is flipped first, so its new state decides the action: unchecked pauses the
        // playback under this message's key.
        playToggle.toggle();
        String audioChatId = ChatListAdapter.audioKey(chatInformation);
        if (!playToggle.isChecked()) {
            AudioPlayer.getInstance().pause(audioChatId);
        } else {
            // resume returns false when there is nothing to resume for this key, and playback then
            // starts fresh through playAudio.
            if (!AudioPlayer.getInstance().resume(audioChatId)) {
                playAudio(playToggle, chatInformation);
            }
        }
    }
}
