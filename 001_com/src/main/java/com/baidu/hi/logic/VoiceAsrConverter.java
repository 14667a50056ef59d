/*
 * Converts voice messages to text and caches the result. openTextDetail records the md5 and fid of
 * the audio being opened and looks for stored text, first in an in-memory map and then in the
 * key-value database. It then opens the text detail screen with whatever text was found.
 * requestConvertWithDelay sends a VoiceAsrCommand through NetManager. The singleton registers
 * itself as a command listener when it is built, so replies reach onResponse, which saves
 * non-empty text under its md5 in both stores and posts a VoiceAsrEvent; a timeout posts an event
 * with code 1. The md5 and fid fields link the message that was opened to a reply that lacks them.
 */
package com.baidu.hi.logic;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.hi.HiApplication;
import com.baidu.hi.activities.TextDetailActivity;
import com.baidu.hi.asr.VoiceAsrEvent;
import com.baidu.hi.bean.command.BaseCommand;
import com.baidu.hi.bean.command.VoiceAsrCommand;
import com.baidu.hi.bean.response.BaseResponse;
import com.baidu.hi.bean.response.VoiceAsrResponse;
import com.baidu.hi.db.ConversationDBUtil;
import com.baidu.hi.db.KeyValueDBUtil;
import com.baidu.hi.email.R;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.entity.Conversation;
import com.baidu.hi.entity.KeyValue;
import com.baidu.hi.net2.CommandListener;
import com.baidu.hi.net2.NetManager;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.NetworkUtil2;
import com.baidu.hi.utils.StringUtils2;
import com.baidu.hi.utils.TaskExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 将语音转换为文字，进行缓存，以md5 为key，text 为value 存入数据库和内存
 */
public class VoiceAsrConverter implements CommandListener {

    /**
     * Type tag for transcripts in the key-value table; lookups filter on both the md5 key and this
     * type.
     */
    private static final String ASR_TEXT = "asr_text";

    /**
     * md5-to-text map kept in front of the database; saveConvertResult empties it completely once
     * it holds more than 100 entries.
     */
    private final HashMap<String, String> convertCache;

    private static volatile VoiceAsrConverter instance;

    /**
     * md5 of the audio last opened through openTextDetail; onResponse uses it when a reply carries
     * no md5.
     */
    private String md5;

    /**
     * fid of the audio last opened; onResponse uses it for replies whose fid is 0.
     */
    private long fid = 0L;

    private VoiceAsrConverter() {
        convertCache = new HashMap<>();
        // Registration happens once, when the singleton is first built, so onResponse and
        // onCommandTimeout are reached only after getInstance has been called.
        NetManager.getInstance().getDispatcher().registerListener(this);
    }

    /**
     * Double-checked locking: the volatile field lets the unlocked first check see a fully built
     * instance, and the locked second check keeps two threads from each building one and
     * registering twice.
     */
    public static VoiceAsrConverter getInstance() {
        if (instance == null) {
            synchronized (VoiceAsrConverter.class) {
                if (instance == null) {
                    instance = new VoiceAsrConverter();
                }
            }
        }
        return instance;
    }

    /**
     * 保存转写文字
     *
     * @param md5 语音md5
     * @param text 转写文字
     */
    private void saveConvertResult(String md5, String text) {
        LogUtil.d("VoiceAsrLogic", "save convert result: " + md5 + "=" + text);
        // The size is checked before the insert, so the map can hold up to 101 entries; the next
        // save clears all of them and keeps only the new pair, and older texts are still found
        // through the database in queryConvertText.
        if (convertCache.size() > 100) {
            convertCache.clear();
        }
        convertCache.put(md5, text);
        KeyValue item = new KeyValue();
        item.setKey(md5);
        item.setType(ASR_TEXT);
        item.setContent(text);
        // The database copy outlives clears of the memory map; queryConvertText falls back to it.
        KeyValueDBUtil.getKeyValueDBUtil().insertEntity(item);
    }



    /**
     * 取消待发送的语音消息/取消待发送的文字消息
     */
    private void cancelPendingSends(final ChatMessage2 message, final boolean isMine, final boolean toCancel) {
        // Runs on the TaskExecutor, so openTextDetail does not wait for the database updates.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The user's own messages and messages without audio are left untouched.
                if (isMine || message == null || message.getAudioObject() == null) {
                    return;
                }
                // Only the first open of an unread voice message marks it read and may update the
                // database; later opens skip this block.
                if (!message.getAudioObject().isRead ) {
                    message.getAudioObject().isRead = true;
                    Conversation data = MessageManager.getInstance().getConversation(message.chatId, message.getChatType());
                    // toCancel alone is not enough: MessageManager must also know the
                    // conversation.
                    if (toCancel && data != null) {
                        // The row filter depends on chat type: type 2 matches gid and msg_type,
                        // type 6 matches gid and type only, and any other type matches
                        // opposite_uid. Every branch moves rows with sent_status -2 to -1, keyed
                        // by MessageManager's current chat id.
                        switch (message.getChatType()) {
                            case 2:
                                ConversationDBUtil.getInstance().updateSentStatus(-1,
                                        "gid =? and msg_type =? and type =? and sent_status =? ",
                                        new String[]{MessageManager.getInstance().getCurrentChatId() + "", "0", message.getChatType() + "",
                                                "-2"});
                                break;
                            case 6:
                                ConversationDBUtil.getInstance().updateSentStatus(-1,
                                        "gid =? and type =? and sent_status =? ",
                                        new String[]{MessageManager.getInstance().getCurrentChatId() + "",
                                                "6",
                                                "-2"});
                                break;
                            default:
                                ConversationDBUtil.getInstance().updateSentStatus(-1,
                                        "opposite_uid =? and msg_type =? and type =? and sent_status =? ",
                                        new String[]{MessageManager.getInstance().getCurrentChatId() + "", "0", message.getChatType() + "",
                                                "-2"});
                                break;
                        }
                    }
                }
            }
        });
    }

    /**
     * 根据音频的md5信息取转写文字
     *
     * @param md5 音频md5信息
     * @return 转写文字
     */
    @SuppressWarnings("squid:S1168")
    private String queryConvertText(String md5) {
        LogUtil.d("VoiceAsrLogic", "query text: md5=" + md5);
        String text = convertCache.get(md5);
        if (text != null) {
            LogUtil.d("VoiceAsrLogic", "query result: " + md5 + "=" + text);
            return text;
        }
        // A database hit is returned but not copied back into convertCache, so reopening an old
        // message queries the database again; null means neither store holds the md5.
        KeyValue entity = KeyValueDBUtil.getKeyValueDBUtil().queryByKeyAndType(md5, ASR_TEXT);
        if (entity == null) {
            return null;
        }
        LogUtil.d("VoiceAsrLogic", "db query result: " + md5 + "=" + entity.content);
        return entity.content;
    }

    @Override
    public List<String> getCommandNames() {
        // Lists the one command type this listener handles.
        List<String> names = new ArrayList<>();
        names.add(VoiceAsrCommand.getCommandName());
        return names;
    }

    @Override
    public void onCommandTimeout(BaseCommand command) {
        // The event carries only code 1, without md5 or fid, so it does not say which audio timed
        // out.
        if (command instanceof VoiceAsrCommand) {
            VoiceAsrEvent event = new VoiceAsrEvent(1);
            HiApplication.getInstance().postEvent(event);
        }
    }

    @Override
    public void onResponse(@NonNull BaseResponse response, BaseCommand command) {
        if (response instanceof VoiceAsrResponse) {
            VoiceAsrResponse resp = (VoiceAsrResponse) response;
            int code = resp.statusCode.getValue();
            // Missing md5 or a zero fid in the response are filled from the last opened message so
            // the posted event can still be matched by listeners; a filled-in md5 is not cached.
            boolean md5Missing = TextUtils.isEmpty(resp.md5);
            if(md5Missing) {
                resp.md5 = md5;
            }
            if (resp.fid == 0) {
                resp.fid = fid;
            }
            switch (code) {
                case 200:
                    if (StringUtils2.isNull(resp.text)) {
                        // A 200 whose text StringUtils2.isNull rejects is reported as 404 and
                        // returns before saving, so empty transcripts never reach either store.
                        code = 404;// 转写结果为空
                        VoiceAsrEvent event = new VoiceAsrEvent(code, resp.fid, resp.md5, resp.text);
                        HiApplication.getInstance().postEvent(event);
                        return;
                    }
                    if (!md5Missing) {
                        saveConvertResult(resp.md5, resp.text);
                    }
                    break;

                // Any other status is passed on in the event with whatever text the reply held,
                // and nothing is stored.
                default:
                    break;
            }
            VoiceAsrEvent event = new VoiceAsrEvent(code, resp.fid, resp.md5, resp.text);
            HiApplication.getInstance().postEvent(event);
            return;
        }
        return;
    }

    /**
     * 拉取语音转文字详情页面，取消待发送的待语音
     *
     * @param message 语音消息
     * @param isMine 是否自己消息
     * @param toCancel 是否原始的消息是否变成已读
     */
    public void openTextDetail(ChatMessage2 message, boolean isMine, boolean toCancel) {
        // Only a null message is guarded; the message must have an audio object, because
        // getAudioObject() is dereferenced below.
        if (message == null) {
            return;
        }
        // Marking as read is queued on the executor, and the screen opens whatever its outcome.
        cancelPendingSends(message, isMine, toCancel);
        // Stored in fields so that a later onResponse with a missing md5 or a zero fid is matched
        // to this message.
        md5 = message.getAudioObject().md5;
        fid = message.getAudioObject().fid;
        long time = message.getAudioObject().duration;
        String text = getInstance().queryConvertText(md5);
        // Connectivity matters only when no stored text exists, so cached text opens even offline.
        // The device network and HiApplication's online state must both be up; otherwise a toast
        // is shown and nothing opens.
        if (StringUtils2.isNull(text)) {
            if (!NetworkUtil2.isNetworkConnected(HiApplication.context)) {
                Toast.makeText(HiApplication.context, R.string.alert_network_error_and_retry, Toast.LENGTH_SHORT).show();
                return;
            }
            if (!HiApplication.isOnline()) {
                Toast.makeText(HiApplication.context, R.string.alert_network_error_and_retry, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // Started from the application context, which needs FLAG_ACTIVITY_NEW_TASK; text may be
        // null here, and the screen then gets no transcript.
        Intent intent = new Intent(HiApplication.context, TextDetailActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("detail_mode", 0);
        intent.putExtra("md5", md5);
        intent.putExtra("fid", fid);
        intent.putExtra("text", text);
        intent.putExtra("d", time);
        HiApplication.context.startActivity(intent);
    }

    /**
     * 发送请求转写的command
     */
    public void requestConvertWithDelay(String md5, long fid, long delay, long timeout) {
        LogUtil.d("VoiceAsrLogic", "requestConvertWithDelay md5=" + md5 + ", delay=" + delay);
        final VoiceAsrCommand command = new VoiceAsrCommand(md5, fid);
        command.setTimeout(timeout);
        // A delay of 1 or less, zero and negatives included, sends at once on the calling thread;
        // larger values defer the send through TaskExecutor. The command and its timeout are set
        // up before the branch, so both paths send the same object.
        if(delay <=1) {
            NetManager.getInstance().sendCommand(command, VoiceAsrConverter.this);
        } else {
            TaskExecutor.getInstance().executeDelayed(new Runnable() {

                @Override
                public void run() {
                    NetManager.getInstance().sendCommand(command, VoiceAsrConverter.this);
                }
            }, delay);
        }
    }
}
