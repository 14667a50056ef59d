/*
 * Resends a failed voice message by storing it again as a new record and re-uploading the audio.
 * onClick needs an audio object and, for sent status 6, a local audio file that still exists.
 * After the user confirms, the callback removes and deletes the old message and builds a
 * MessageChat with fresh times. It saves that record through MessageManager and copies the new key
 * and times back onto the cached ChatMessage2. Finally it hands the message back to the list view
 * and runs AudioLogic.resendAudio on a background task.
 */
package com.baidu.hi.common.chat.listener;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.baidu.hi.adapter.ChatListAdapter;
import com.baidu.hi.audio.AudioObject;
import com.baidu.hi.common.AccountManager;
import com.baidu.hi.common.Constant;
import com.baidu.hi.common.chat.listitem.ChatItem;
import com.baidu.hi.email.R;
import com.baidu.hi.entity.MessageChat;
import com.baidu.hi.logic.AudioLogic;
import com.baidu.hi.logic.DialogManager;
import com.baidu.hi.logic.MessageManager;
import com.baidu.hi.logic.ServerTimeManager;
import com.baidu.hi.utils.TaskExecutor;

import java.io.File;

class VoiceResendClickListener extends BaseChatClickListener {

    /**
     * Taken from the list view when the listener is built and reused inside the confirm callback.
     */
    final ChatListAdapter adapter;

    VoiceResendClickListener(final Context context, final ChatItem listItem) {
        super(context, listItem);
        adapter = listItem.getChatListView().getListAdapter();
    }

    @Override
    public void onClick(final View view) {
        view.setClickable(false);
        final AudioObject audio = chatInformation.getAudioObject();
        // Without an audio object no dialog is shown.
        if (audio == null) {
            return;
        }
        if (chatInformation.getSentStatus() == 6) {
            // For status 6 the path is rebuilt from the audio folder, md5 and type. For example,
            // md5 "ab" and type "amr" give AUDIO_PATH + "ab.amr". The path is then written onto
            // the message's audio object before the existence check.
            chatInformation.audioObject.localPath = Constant.AUDIO_PATH + audio.md5 + "." + audio.type;
            File file = new File(chatInformation.audioObject.localPath);
            if (!file.exists()) {
                Toast.makeText(context,
                        R.string.resent_fail_due_to_voice_file_not_existed,
                        Toast.LENGTH_SHORT).show();
                return;
            }
        }
        String title = context.getResources().getString(R.string.resend);
        String test = context.getResources().getString(R.string.resend_message);
        String left = context.getResources().getString(R.string.resend_cancel);
        String right = context.getResources().getString(R.string.resend_enter);


        DialogManager.getInstance().showDialog(title, test, left, right,
                new DialogManager.DialogCallback() {
                    @Override
                    public boolean leftLogic() {
                        return true;
                    }

                    @Override
                    public boolean rightLogic() {
                        // Without a current account, confirming does nothing.
                        if (AccountManager.getInstance().getCurrentAccount() != null) {
                            view.setVisibility(View.GONE); // 隐藏
                            adapter.removeMessage(chatInformation);
                            adapter.notifyDataSetChanged();
                            // The old entry is marked with status 5 and deleted from storage
                            // before the new record is saved.
                            chatInformation.setSentStatus(5);
                            MessageManager.getInstance().deleteMessage(chatInformation);
                            // The new record is derived from the updated message through the
                            // adapter, so it carries status 5 and the rebuilt audio path.
                            final MessageChat message = adapter.toShareEntity(chatInformation);
                            long msgKey = 0;
                            long currentTime = System.currentTimeMillis();
                            long serverTime = ServerTimeManager.getInstance().getServerTime();
                            message.setServerTimeText("" + serverTime);
                            message.setMsgTime("" + currentTime);
                            // Server time shifted left 20 bits, that is, multiplied by 1,048,576.
                            // For example, 1000 becomes 1,048,576,000. The result stays positive
                            // while the server time is below 2^43.
                            message.setMsgKeyOne(serverTime << 20);
                            // The message type picks the store: 2 goes to saveChatMessage, 6 to
                            // saveGroupMessage, and anything else to saveMessage. Each returns the
                            // key of the new record.
                            switch (message.getMsgType()) {
                                case 2:
                                    msgKey = MessageManager.getInstance().saveChatMessage(message);
                                    break;
                                case 6:
                                    msgKey = MessageManager.getInstance().saveGroupMessage(message);
                                    break;
                                default:
                                    msgKey = MessageManager.getInstance().saveMessage(message);
                                    break;
                            }
                            // The key, server time and account are copied back onto the cached
                            // message, so the list entry points at the new record. msgKeyOne is
                            // read back from the saved message's base key.
                            chatInformation.setMsgKey(msgKey);
                            chatInformation.setServerTimeText("" + serverTime);
                            chatInformation.setMsgKeyOne(message.getBaseMessageKey());
                            chatInformation.setAccount(message.getAccount());
                            message.setMsgId(msgKey);
                            // The updated message is handed back to the list view, which it was
                            // removed from above.
                            listItem.getChatListView().setAddView(chatInformation);
                            // The upload runs on TaskExecutor, so the click handler only does the
                            // local bookkeeping.
                            TaskExecutor.getInstance().execute(new Runnable() {
                                @Override
                                public void run() {
                                    AudioLogic.getInstance().resendAudio(message, true);
                                }
                            });
                        }
                        return true;
                    }
                }
        );
        // Reached only when neither early return above was taken.
        view.setClickable(true);
    }
}
