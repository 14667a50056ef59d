package com.baidu.hi.common.chat.click;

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
import com.baidu.hi.db.ConversationDBUtil;
import com.baidu.hi.email.R;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.entity.MessageChat;
import com.baidu.hi.logic.AudioLogic;
import com.baidu.hi.logic.MessageManager;
import com.baidu.hi.logic.NotificationLogic;
import com.baidu.hi.player.AudioPlayer;
import com.baidu.hi.player.AudioPlayCallback;
import com.baidu.hi.progress.PlayProgressCallback;
import com.baidu.hi.presenter.AudioFileConverter;
import com.baidu.hi.utils.AmrCoder;
import com.baidu.hi.utils.BusinessReport;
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
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;

/**
 * Click handler for a received voice or audio message: toggles playback, downloads and decodes the
 * file when it is not on disk yet, marks it read, and after playback ends plays the next unread
 * audio message.
 */
class AudioMessageClick extends ChatClickListener {
    final ChatListView listView;
    AudioItemHolder audioItem;
    private long lastMsgTime;
    private long lastMsgSeq;
    final List<ChatMessage2> messages;
    String audioPath;

    /**
     * Holds the click only weakly, so a pending "play next" message does not keep this listener,
     * and the list it references, alive after the chat goes away.
     */
    private static class WeakMessageHandler extends Handler {
        private final WeakReference<AudioMessageClick> owner;

        WeakMessageHandler(final AudioMessageClick owner) {
            this.owner = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            AudioMessageClick outer = owner.get();
            if (null == outer) {
                return;
            }
            outer.playNextUnread(message);
        }
    }

    /**
     * Scans forward from this item for the first unread audio or voice message no newer than the
     * latest message captured at click time, and plays it. Only one message is started per call.
     */
    void playNextUnread(Message message) {
        int position = listItem.getPosition();

        for (int i = position + 1; i < messages.size(); ++i) {
            ChatMessage2 msg = messages.get(i);
            // A separator is skipped by stepping over it. If it is the last entry, msg stays the
            // separator and fails the audio check below.
            if (msg.isSeparator()) {
                i++;
                if (i < messages.size()) {
                    msg = messages.get(i);
                }
            }

            if ((msg.isAudio() || msg.isVoice()) && !msg.getAudioObject().isRead
                    && (msgTime(msg) <= lastMsgTime || msg.getBaseMessageKey() <= lastMsgSeq)) {
                playAudio(msg, i);
                break;
            }
        }
    }

    /** The message's creation time (msgCtime, in ms as text); 0 when it has none. */
    private static long msgTime(ChatMessage2 msg) {
        try {
            return Long.parseLong(msg.getMsgTime());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    AudioMessageClick(Context context, ChatItem listItem) {
        super(context, listItem);
        this.listView = listItem.getChatListView();
        this.messages = listItem.getChatList();
    }

    @Override
    public void onClick(View v) {
        // Playback is refused while a voice call is busy, so the call audio is not disturbed.
        if (VoiceManager.getInstance().getCurrentCall() != null
                && VoiceCall.CallState.isInCall(VoiceManager.getInstance().getCurrentCall().getState())) {
            ToastUtil.showToast(R.string.voice_call_inAvailable);
            return;
        }

        audioItem = (AudioItemHolder) v.getTag();

        // Records the newest non-kind-42 message as the upper bound for auto-play. The loop stops
        // at index 0, so the first entry is used even if it is kind 42.
        List<ChatMessage2> messages = listItem.getChatList();
        if (null != messages && 0 < messages.size()) {
            int index = messages.size() - 1;
            ChatMessage2 latestMsg = messages.get(index);
            while (latestMsg.getMessageKind() == 42 && index > 0) {
                latestMsg = messages.get(--index);
            }
            if (latestMsg.isSeparator()) {
                lastMsgTime = 0L;
                lastMsgSeq = 0L;
            } else {
                lastMsgTime = msgTime(latestMsg);
                lastMsgSeq = latestMsg.getBaseMessageKey();
            }
        }

        CheckableImageView view = (CheckableImageView) v.findViewById(R.id.voice);
        // The toggled checked state is the user's intent: unchecked stops the current audio,
        // checked starts it unless it is already playing.
        view.toggle();
        String tempState = ChatListAdapter.audioKey(chatInformation);
        final boolean checked = view.isChecked();
        if (!checked) {
            AudioPlayer.getInstance().stop(tempState);
        } else {
            final boolean isPlaying = AudioPlayer.getInstance().isPlaying(tempState);
            if (!isPlaying) {
                playAudio(chatInformation, -1);
            }
        }

    }

    /**
     * Must run on the UI thread: the anonymous Handler below binds to the calling thread's looper,
     * and the adapter is refreshed directly.
     */
    @UiThread
    void playAudio(final ChatMessage2 chatMessage, final int position) {
        final AudioObject audioObject = chatMessage.getAudioObject();
        if (null == audioObject) {
            return;
        }

        // what 200 means the file is now ready, so playAudio is re-entered. Any other value
        // refreshes the list and shows a download error.
        Handler uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 200) {
                    listView.getListAdapter().notifyDataSetChanged();
                    playAudio(chatMessage, position);
                } else {
                    listView.getListAdapter().notifyDataSetChanged();
                    ToastUtil.showMessage(R.string.voice_download_error);
                }
            }
        };

        // The raw file is named by md5 and type. Its absence triggers a download, and playback
        // resumes through uiHandler.
        audioPath = Constant.AUDIO_PATH + audioObject.md5 + "." + audioObject.type;
        if (!new File(audioPath).exists()) {
            // Set before the download so the adapter can show this item as loading. onFail clears
            // it again.
            ChatListAdapter.currentTag = ChatListAdapter.audioKey(chatMessage);
            final AudioPlayRequest playRequest = new AudioPlayRequest();
            playRequest.baseMessageId = chatMessage.baseMsgId;
            playRequest.isSelf = false;
            playRequest.isRead = false;
            playRequest.fromId = chatMessage.from;
            playRequest.fromAvatar = chatMessage.fromAvatar;
            playRequest.followUidText = chatMessage.getFollowUidText();
            playRequest.msgType = chatMessage.getMsgType();
            playRequest.subject = chatMessage.subject;
            playRequest.displayName = chatMessage.getDisplayName();
            playRequest.dateTime = chatMessage.dateTime;
            playRequest.audioObject = audioObject;

            AudioLogic.getInstance().downloadAudioWithListener(playRequest.audioObject,
                    AccountManager.getInstance().getCurrentAccount().imid,
                    AccountManager.getInstance().getCurrentAccount().imid, new AudioLogic.DownloadListener() {

                        @Override
                        public ChatMessage2 getChatInformation() {
                            return chatMessage;
                        }

                        @Override
                        public void onSuccess() {
                            // The downloaded stream is decoded to a ".wav" sibling. On the retry
                            // this makes the non-amr branch find the wav file and skip decoding.
                            boolean result = RTInterphone.DecodeStream(audioPath, audioPath + ".wav");
                            LogUtil.w("LeftAudioMsgOnClick", "download finish and decode wav result: " + result);

                            uiHandler.sendEmptyMessage(result ? 200 : 0);
                        }

                        @Override
                        public void onFail() {
                            ChatListAdapter.currentTag = "";
                            uiHandler.sendEmptyMessage(0);
                        }
                    });

            listView.getListAdapter().notifyDataSetChanged();
            return;
        }

        boolean newRead = false;
        // The read flag is set in memory at once so a second click does not redo this. The list
        // refresh and conversation status update run on a worker thread.
        if (!chatMessage.audioObject.isRead) {
            chatMessage.audioObject.isRead = true;

            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    MessageChat messageChat = MessageManager.getInstance().findMessageChat(chatMessage.targetId, chatMessage.getMsgType());
                    HiApplication.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            listView.getListAdapter().notifyDataSetChanged();
                        }
                    });

                    boolean isUpdated = false;
                    // The conversation's unread status (-2 to -1) is updated only when the played
                    // message is the last one, or the second to last before a trailing tip
                    // message.
                    if (listItem.getPosition() == messages.size() - 1) {
                        isUpdated = true;
                    } else if (position != -1 && position == messages.size() - 1) {
                        isUpdated = true;
                    } else {
                        ChatMessage2 msg = messages.get(messages.size() - 1);
                        if (msg != null && msg.isTipMessage() && listItem.getPosition() == messages.size() - 2) {
                            isUpdated = true;
                        }
                    }

                    if (isUpdated && messageChat != null) {
                        // Type 6 rows are matched by gid and type, type 2 rows by gid and msg_type
                        // 0, and all other types by opposite_uid.
                        switch (chatMessage.getMsgType()) {
                            case 6:
                                ConversationDBUtil.getInstance().updateSentStatus(-1, "gid =? and type =? and sent_status =? ",
                                        new String[]{MessageManager.getInstance().getCurrentChatId() + "", "6", "-2"});
                                break;
                            case 2:
                                ConversationDBUtil.getInstance().updateSentStatus(-1, "gid =? and msg_type =? and type =? and sent_status =? ",
                                        new String[]{MessageManager.getInstance().getCurrentChatId() + "", "0", chatMessage.getMsgType() + "", "-2"});
                                break;
                            default:
                                ConversationDBUtil.getInstance().updateSentStatus(-1, "opposite_uid =? and msg_type =? and type =? and sent_status =? ",
                                        new String[]{MessageManager.getInstance().getCurrentChatId() + "", "0", chatMessage.getMsgType() + "", "-2"});
                        }
                        return;
                    }
                }
            });

            newRead = true;
        }

        // Amr is decoded synchronously, and the wav under AUDIO_WAV_PATH is played. Other types
        // are decoded in the background and re-enter playAudio through uiHandler.
        if ("amr".equals(audioObject.type)) {
            audioPath = Constant.AUDIO_WAV_PATH + audioObject.md5 + ".wav";
            AmrCoder.getInstance().decodeFile(Constant.AUDIO_PATH + audioObject.md5 + "." + audioObject.type, Constant.AUDIO_PATH + audioObject.md5 + ".wav");
        } else {
            String wavPath = audioPath + ".wav";
            if (!new File(wavPath).exists()) {
                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        boolean result;
                        File pcmFile = new File(audioPath + ".pcm");
                        // A leftover ".pcm" file is wrapped as wav instead of decoding the raw
                        // stream.
                        if (pcmFile.exists()) {
                            result = AudioFileConverter.pcmToWav(pcmFile, new File(wavPath));
                        } else {
                            result = RTInterphone.DecodeStream(audioPath, wavPath);
                        }

                        LogUtil.w("LeftAudioMsgOnClick", "play and decode wav result: " + result);
                        uiHandler.sendEmptyMessage(result ? 200 : 0);
                    }
                });
                return;
            }

            audioPath = wavPath;
        }

        if (!new File(audioPath).exists()) {
            LogUtil.w("LeftAudioMsgOnClick", "audio file not found: " + audioPath);
            // -1 takes uiHandler's error path. The raw file is deleted so the next click downloads
            // it again.
            uiHandler.sendEmptyMessage(-1);
            FileUtil3.deletePath(Constant.AUDIO_PATH + audioObject.md5 + "." + audioObject.type);
            return;
        }

        ChatListAdapter.currentTag = ChatListAdapter.audioKey(chatMessage);
        listView.getListAdapter().notifyDataSetChanged();

        final Handler weakHandler = new WeakMessageHandler(this);
        AudioPlayer.getInstance().play(
                ChatListAdapter.currentTag,
                audioPath,
                new PlayProgressCallback(audioObject.progress * 100) {
                    @Override
                    public void callback(String param) {
                        if (listItem.getInputMethodHelper() != null) {
                            listItem.getInputMethodHelper().registerSensor();
                        }
                        WakeLockChat wakeLockChat = new WakeLockChat();
                        wakeLockChat.setWake(true);
                        HiApplication.getInstance().postEvent(wakeLockChat);
                        ChatListAdapter.currentTag = ChatListAdapter.audioKey(chatMessage);
                        NotificationLogic.enabled = false;
                        UIEvent.getInstance().send(655461);
                        if (chatMessage.isBusinessMessage()) {
                            BusinessReport.reportClick(chatMessage, -1);
                        }
                    }

                    @Override
                    public void onProgress(float pro, float max) {
                        audioItem.updateProgressFromTouch(pro, max);
                        audioObject.progress = (int)pro / 100;
                    }
                },
                new AudioPlayCallback() {
                    @Override
                    public void callback(String param) {
                        WakeLockChat wakeLockChat = new WakeLockChat();
                        wakeLockChat.setWake(false);
                        HiApplication.getInstance().postEvent(wakeLockChat);
                        UIEvent.getInstance().send(655462);
                        ChatListAdapter.currentTag = "";
                        listView.getListAdapter().notifyDataSetChanged();
                        NotificationLogic.enabled = true;
                        // Only the decoded wav made for amr audio is deleted after playback. Other
                        // types keep their wav cached next to the raw file.
                        if ("amr".equals(audioObject.type.toLowerCase(Locale.US))) {
                            FileUtil3.deleteFile(new File(audioPath), false);
                        }
                        if (listItem.getInputMethodHelper() != null) {
                            listItem.getInputMethodHelper().unRegisterSensor();
                        }
                        audioItem.resetProgress();
                        audioObject.progress = 0;
                    }
                },
                new AudioPlayCallback() {
                    @Override
                    public void callback(String param) {
                        // The completion hook starts playNextUnread through the weak handler
                        // instead of calling it directly.
                        weakHandler.obtainMessage().sendToTarget();
                    }
                },
                audioPath.endsWith(".wav") ? 0 : 1, newRead);
    }
}
