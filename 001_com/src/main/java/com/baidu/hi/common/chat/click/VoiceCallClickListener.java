/*
 * Handles a tap on a voice call entry in a chat item. For chat type 6 it asks the voice manager to
 * query a multi-party conference. For other types it requires a pending edit, showing a toast when
 * there is none, and then offers a single-entry dialog whose first entry starts a two-party call
 * for chat type 1.
 */
package com.baidu.hi.common.chat.click;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.baidu.hi.common.chat.listitem.ChatItem;
import com.baidu.hi.common.chat.listitem.ChatItemCallbacks;
import com.baidu.hi.email.R;
import com.baidu.hi.logic.DialogManager;
import com.baidu.hi.utils.ToastUtil;
import com.baidu.hi.voice.presenter.VoiceManager;

class VoiceCallClickListener extends ChatClickListener {
    /**
     * Callbacks taken from the item. The constructor calls the holder directly, so unlike the base
     * class it needs a non-null holder.
     */
    final ChatItemCallbacks chatItem;
    private final Context mContext;

    /**
     * @param context 上下文
     * @param holder  列表项
     */
    VoiceCallClickListener(final Context context, final ChatItem holder) {
        super(context, holder);
        chatItem = holder.getInputMethodHelper();
        mContext = context;
    }

    @Override
    public void onClick(final View view) {

        // Without a callback object the tap does nothing.
        if (chatItem == null) {
            return;
        }

        if (chatItem.getChatType() != 6) {
            if (!chatItem.hasPendingEdit()) {
                ToastUtil.showToast(mContext.getResources().getString(R.string.no_friend_cant_call));
                return;
            }

            final AdapterView.OnItemClickListener itemOnClickListener = new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                    // The chat type is read again when the entry is picked, and for any type other
                    // than 1 the pick does nothing.
                    if (position == 0 && chatItem.getChatType() == 1) {
                        VoiceManager.getInstance().createDoubleCall(chatItem.getChatImid(), 2);
                    }
                }
            };

            String title = context.getResources().getString(
                    R.string.voice_call);
            final String content = context.getResources().getString(R.string.voice_call_reply);
            DialogManager.getInstance().showNonCancelableListDialog(context, title, new String[]{content}, itemOnClickListener);
        } else {
            // A group or topic chat: members are picked first (VoipTopicMemberChooseActivity).
            VoiceManager.getInstance().queryMultiConfBeforeCall(chatItem.getChatImid(), 2);
        }
    }
}
