/*
 * Builds and shows the long-press popup for an audio chat message. onLongClick fills a
 * ChatMenuBuilder from the message's send, download, copy and failure flags and from its
 * AudioObject. It then hands the builder's titles and icons to ListPopupManager. When a row is
 * picked, its action id is logged and ChatItemActionBuilder turns it into an action for the row's
 * list position. The method has a single return of true, so the press is always consumed.
 */
package com.baidu.hi.common.chat.longclick;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.baidu.hi.audio.AudioObject;
import com.baidu.hi.menu.ChatMenuBuilder;
import com.baidu.hi.common.chat.action.ChatItemActionBuilder;
import com.baidu.hi.common.chat.listitem.ChatItem;
import com.baidu.hi.email.R;
import com.baidu.hi.logic.ListPopupManager;
import com.baidu.hi.logic.MessageManager;
import com.baidu.hi.utils.BusinessReport;

/**
 * 音频的长按监听类
 */
class AudioLongClick extends BaseLongClick {

    public AudioLongClick(Context context, ChatItem chatListItem) {
        super(context, chatListItem);
    }

    @Override
    public boolean onLongClick(View view) {
        // Copy becomes 1 only when the message was sent, is downloaded and can be copied; it is
        // the only gate for the copy item below.
        int Copy = 0;
        ChatMenuBuilder menu = new ChatMenuBuilder(context);
        if (chatInformation.isSendSuccess() && chatInformation.isDownloaded() && chatInformation.canCopy()) {
            Copy = 1;
        }
        // Play mode 0 gets the earpiece item and any other mode gets the speaker item, so exactly
        // one of the two is added, before all other items.
        if (MessageManager.getInstance().getAudioPlayMode() == 0) {
            menu.addEarpieceItem();
        } else {
            menu.addSpeakerItem();
        }

        // The AudioObject may be null, and each use below checks for that. Speech-to-text needs a
        // non-sample object, while save, share and the info item need a sample.
        AudioObject object = chatInformation.getAudioObject();
        //仅在中文环境下添加该菜单项
        if (object != null && !object.isSample()
                && "zh".equals(context.getResources().getString(R.string.language_tag))) {
            menu.addSpeechToTextItem();
        }

        if (object != null && object.isSample()) {
            menu.addAudioSaveItem();
            menu.addShareItem();
        }
        // Copy is added at most once: on the sent path next to favorite, otherwise only when Copy
        // is set.
        if (chatInformation.isSendSuccess()) {
            if (Copy != 0) {
                menu.addCopyItem();
            }
            menu.addFavoriteItem();
        } else if (Copy != 0) {
            menu.addCopyItem();
        }

        if (object != null && object.isSample()) {
            menu.addAudioInfoItem();
        }
        // Delete is offered for sent or failed messages, and retry appears whenever the message
        // reports an audio or send failure.
        if (chatInformation.isSendSuccess() || chatInformation.isAudioFailed() || chatInformation.isSendFailed()) {
            if (chatInformation.isAudioFailed() || chatInformation.isSendFailed()) {
                menu.addRetryItem();
            }
            menu.addDeleteItem();
        }
        menu.addMoreItem();
        // The three arrays come from the same builder and are indexed by the clicked position, so
        // a row's title, icon and action id line up.
        final String[] title = menu.getTitles();
        final Integer[] actionIds = menu.getActionIds();
        final Integer[] icons = menu.getIcons();
        ListPopupManager.getInstance().show(context, view, chatListItem.getChatListView(), title, icons, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                //发送log
                BusinessReport.reportLongClick(8, actionIds[position]);

                ChatItemActionBuilder builder = new ChatItemActionBuilder();
                // createActionAt also receives the row's list position, unlike the plain
                // createAction used by the other listeners.
                builder.createActionAt(actionIds[position], context, chatListItem,
                        chatListItem.getPosition()).onClick();

            }
        });
        return true;
    }

}
