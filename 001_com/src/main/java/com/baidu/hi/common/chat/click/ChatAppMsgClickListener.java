/*
 * Sends a click on an app-style rich-media message to the right opener, chosen by the chat type
 * given at construction and by the runtime type of the message item. For chat type 1, an
 * AppInfoItem opens an enterprise app through EappLogic. For chat type 2, it opens a group app
 * through GroupAppLogic. In both cases the current corp must be authed, or a notice toast is shown
 * instead. FuncInfoItem items, under chat types 1, 2, 6 and 7, go to handleSpecialMessage, which
 * opens a note, merged message or task by function id using the ActionItem's selector ref.
 */
package com.baidu.hi.common.chat.click;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.baidu.hi.eapp.entity.EappEntity;
import com.baidu.hi.eapp.logic.CorpLogic;
import com.baidu.hi.eapp.logic.EappLogic;
import com.baidu.hi.email.R;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.group.applogic.GroupAppLogic;
import com.baidu.hi.group.bean.GroupApp;
import com.baidu.hi.message.mergedmessage.MergedMessageLogic;
import com.baidu.hi.message.richmedia.ActionItem;
import com.baidu.hi.message.richmedia.AppInfoItem;
import com.baidu.hi.message.richmedia.ArticleBlockV5;
import com.baidu.hi.message.richmedia.FuncInfoItem;
import com.baidu.hi.message.richmedia.NamedItem;
import com.baidu.hi.notes.logic.NotesLogic;
import com.baidu.hi.task.logics.TaskLogic;
import com.baidu.hi.utils.LogUtil;

public class ChatAppMsgClickListener implements View.OnClickListener {

    private final NamedItem messageItem;
    private ActionItem chatMessage;
    /**
     * Not final: when onClick finds this null, it replaces it with a placeholder built from the
     * AppInfoItem, and later clicks on the same listener reuse that placeholder.
     */
    private GroupApp groupApp;
    /**
     * Not final for the same reason as groupApp: a null entity is replaced on click by one built
     * from the message's app id and name.
     */
    private EappEntity appEntity;
    /**
     * Only chat types 1, 2, 6 and 7 lead to any action in onClick; every other value hits the
     * empty default.
     */
    private final int chatType;

    private final Context context;
    private final ChatMessage2 chatInformation;

    public ChatAppMsgClickListener(Context context, NamedItem messageItem, ActionItem chatMessage, GroupApp groupApp,
                                   EappEntity appEntity, int chatType, ChatMessage2 chatInformation) {
        this.context = context;
        this.messageItem = messageItem;
        this.chatMessage = chatMessage;
        this.groupApp = groupApp;
        this.appEntity = appEntity;
        this.chatType = chatType;
        this.chatInformation = chatInformation;
    }

    /**
     * Dispatches on the function id, each case keyed by the selector ref of chatMessage: 1 opens a
     * shared note, 2 opens a merged message and 3 opens a task. A null message or any other id
     * does nothing.
     */
    private void handleSpecialMessage(FuncInfoItem message) {
        if (message != null) {
            if (message.getFuncId() == 1) {
                NotesLogic.getInstance().openSharedNote(context, chatMessage.getSelector().ref, chatInformation);
            } else if (message.getFuncId() == 2) {
                // Assumes the chat message's item is an ArticleBlockV5 whenever funcId is 2; any
                // other item type throws ClassCastException here.
                ArticleBlockV5 messageItem = (ArticleBlockV5) chatInformation.getMessageItem();
                // The title is null when the article has no title item, and the merged message is
                // then opened with that null title.
                String title = messageItem.getTitleItem() != null ? messageItem.getTitleItem().getContent() : null;
                MergedMessageLogic.getInstance().openMergedMessage(context, chatMessage.getSelector().ref, title);
            } else if (message.getFuncId() == 3) {
                TaskLogic.getInstance().openTask(context, chatMessage.getSelector().ref);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The auth state is read once per click, before the switch, and it gates both app-opening
        // branches.
        final boolean isAuthed = CorpLogic.getInstance().isCurrentCorpAuthed();
        switch (chatType) {
            case 1:
                if (messageItem instanceof  AppInfoItem) {
                    // The local shadows the field so the AppInfoItem getters can be used below.
                    AppInfoItem messageItem = (AppInfoItem) this.messageItem;
                    LogUtil.d("ChatListItemAppMsgClickListener", "onclick eapp: " + chatMessage.toString());
                    if (isAuthed) {
                        // With no known entity, a placeholder gets the message's app id, cast to
                        // int, and its name. The launch then goes through startEappFromUrlItem
                        // with the whole ActionItem rather than through openEapp with a ref.
                        if (appEntity == null ) {
                            appEntity = new EappEntity();
                            appEntity.setAgentId((int) messageItem.getAppId());
                            appEntity.setName(messageItem.getName());
                            EappLogic.getInstance().startEappFromUrlItem(context, chatMessage, appEntity);
                        } else {
                            // A known entity opens only when its state is 0; any other state shows
                            // the group_app_notify toast.
                            if (appEntity.getState() == 0) {
                                EappLogic.getInstance().openEapp(context, chatMessage.getSelector().ref, appEntity);
                            } else {
                                Toast.makeText(context, R.string.group_app_notify, Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        Toast.makeText(context, R.string.group_app_notify, Toast.LENGTH_SHORT).show();
                    }
                } else if (messageItem instanceof FuncInfoItem) {
                    handleSpecialMessage((FuncInfoItem) messageItem);
                }
                break;
            case 2:
                if (messageItem instanceof  AppInfoItem) {
                    AppInfoItem messageItem = (AppInfoItem) this.messageItem;
                    LogUtil.d("ChatListItemAppMsgClickListener", "onclick groupapp: " + chatMessage.toString());
                    if (isAuthed) {
                        // A missing group app becomes a placeholder with status 1, so the status
                        // check below lets it open; the placeholder stays in the field for later
                        // clicks.
                        if (groupApp == null) {
                            groupApp = new GroupApp();
                            groupApp.setAgent_id((int) messageItem.getAppId());
                            groupApp.setName(messageItem.getName());
                            groupApp.setStatus(1);
                        }
                        // A supplied group app with any status other than 1 is not opened and only
                        // shows the notice toast.
                        if (groupApp.getStatus() == 1) {
                            GroupAppLogic.getInstance().openGroupAppByUrl(context, chatMessage, groupApp);
                        } else {
                            Toast.makeText(context, R.string.group_app_notify, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, R.string.group_app_notify, Toast.LENGTH_SHORT).show();
                    }
                } else if (messageItem instanceof FuncInfoItem) {
                    handleSpecialMessage((FuncInfoItem)messageItem);
                }
                break;
            // Chat types 6 and 7 act only on FuncInfoItem; an AppInfoItem here is ignored.
            case 6:
                if (messageItem instanceof FuncInfoItem) {
                    handleSpecialMessage((FuncInfoItem) messageItem);
                }
                break;
            case 7:
                if (messageItem instanceof FuncInfoItem) {
                    handleSpecialMessage((FuncInfoItem) messageItem);
                }
                break;
            default:
                break;
        }
    }
}
