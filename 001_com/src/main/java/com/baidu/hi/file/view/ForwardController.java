/*
 * Forwards a single file, named by its fid, as a chat message from the chat selection screen.
 * FilePresenter builds the ChatMessage2 from a list item, and MessageManager forwards it as a
 * one-element list. The class holds no state, so its lazily created singleton only serves as a
 * shared entry point.
 */
package com.baidu.hi.file.view;

import android.content.Context;
import android.widget.Toast;

import com.baidu.hi.activities.SelectActivity;
import com.baidu.hi.email.R;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.file.data.bean.FileListItem;
import com.baidu.hi.file.fshare.FilePresenter;
import com.baidu.hi.logic.MessageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 把文件列表中的文件作为文件消息转发给会话。
 */
public class ForwardController {
    /**
     * volatile, so that under the double-checked locking in getInstance another thread never sees
     * a partly built instance.
     */
    private static volatile ForwardController instance;

    public static ForwardController getInstance() {
        if (instance == null) {
            synchronized (ForwardController.class) {
                if (instance == null) {
                    instance = new ForwardController();
                }
            }
        }
        return instance;
    }

    /**
     * Builds the file message for fid and lets the user pick the chats to forward it to. The pick
     * is made on a select screen, so context must be one; elsewhere the forward is refused.
     *
     * @param type 转发的内容类型，3 为文件
     */
    public void forwardFile(Context context, int type, String fid) {
        // A null fid is refused the same way, with the forward_fail toast, so the fid.equals call
        // below never runs on null.
        if (!(context instanceof SelectActivity) || fid == null) {
            Toast.makeText(context, R.string.forward_fail, Toast.LENGTH_SHORT).show();
            return;
        }
        // The list item being shown carries name and size; a bare fid is used otherwise.
        FileListItem item = FilePresenter.getInstance().getCurrentFileListItem();
        if (item == null || !fid.equals(item.getFid())) {
            item = new FileListItem();
            item.setFid(fid);
        }
        // The message is built from whichever item was chosen above, so its content depends on the
        // shown item's fid matching.
        ChatMessage2 message = FilePresenter.getInstance().produceChatMessage(item);
        List<ChatMessage2> messages = new ArrayList<>();
        messages.add(message);
        // The context is the SelectActivity checked at the start; the final flag is true only when
        // type is 3.
        MessageManager.getInstance().forwardMessages((SelectActivity) context, messages, true, false, type == 3);
    }
}
