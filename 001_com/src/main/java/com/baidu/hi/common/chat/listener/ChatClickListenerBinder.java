/*
 * Chooses a click listener for a chat message's view from the message kind and attaches it. The
 * kind is read once in the constructor, and bindListener maps it to one of the resend or failure
 * listeners in this package. For kinds 14, 28, 61 and 70 it also looks at the share content or the
 * sub-type. When no case fits, null is set as the view's listener.
 */
package com.baidu.hi.common.chat.listener;

import android.content.Context;
import android.view.View;

import com.baidu.hi.common.chat.listitem.ChatItem;
import com.baidu.hi.entity.ShareInfo;
import com.baidu.hi.entity.ShareMessage;
import com.baidu.hi.share.ContentType;

/**
 * 专门管理ChatListener的类
 */
public class ChatClickListenerBinder {

    private final ChatItem listItem;
    private final View view;
    private final Context context;
    private final int msgType;

    /**
     * 基础构造方法
     * @param context 基本context
     * @param listItem 参与聊天的ChatItem
     * @param view 需要挂上监听器的View
     */
    public ChatClickListenerBinder(final Context context, final ChatItem listItem, final View view) {
        this.context = context;
        this.listItem = listItem;
        this.view = view;
        // The kind is captured here, so bindListener dispatches on this value even if the
        // message's kind changes later.
        this.msgType = listItem.getChatInformation().getMessageKind();
    }

    /**
     * 给view注册事件监听器
     */
    public void bindListener() {
        // Stays null for unknown kinds and for the unmatched branches of 28, 61 and 70, and that
        // null is what the view receives.
        BaseChatClickListener listener = null;

        switch (msgType) {
            case 2:
            case 18:
            case 30:
            case 36:
            case 55:
            case 56:
            case 72:
                listener = new TextResendClickListener(context, listItem);
                break;

            case 3:
                listener = new ImageResendClickListener(context, listItem);
                break;

            case 8:
                listener = new VoiceResendClickListener(context, listItem);
                break;

            // Kind 14: only a WEB share goes to the share resend path. A missing share message, a
            // missing content type or any other type falls back to text resend.
            case 14:
                ShareMessage shareMessage = listItem.getChatInformation().getShareMessage();
                if (shareMessage != null && shareMessage.getContentType() != null
                        && shareMessage.getContentType() == ContentType.WEB) {
                    listener = new ShareResendClickListener(context, listItem);
                } else {
                    listener = new TextResendClickListener(context, listItem);
                }
                break;

            case 28:
                // Kind 28 parses the share XML held in the message body. If parsing gives null, no
                // listener is chosen.
                ShareInfo shareInfo = ShareInfo.fromShareInfoXml(listItem.getChatInformation().getMsgBody());
                if (shareInfo != null) {
                    // The parsed info is stored on the message, so code that reads the message
                    // later sees it too.
                    listItem.getChatInformation().setShareInfo(shareInfo);
                    switch (shareInfo.getContentType()) {
                        case VCARDPUBLIC:
                        case VCARDFRIEND:
                        case VCARDGROUP:
                        case NAMECARDERROR:
                        case PHONE_CONTACT:
                            listener = new ShareResendClickListener(context, listItem);
                            break;
                        case IMAGE:
                            listener = new ImageResendClickListener(context, listItem);
                            break;
                        default:
                            listener = new TextResendClickListener(context, listItem);
                            break;
                    }
                }
                break;

            case 34:
                listener = new TodoResendClickListener(context, listItem);
                break;

            case 38:
                listener = new FShareResendClickListener(context, listItem);
                break;

            case 46:
                listener = new VideoResendClickListener(context, listItem);
                break;

            case 52:
                listener = new FShareFailedClickListener(context, listItem);
                break;

            case 54:
                listener = new ChatActionClickListener(context, listItem);
                break;

            // Kinds 61 and 70 get text resend only for sub-type 3 and sub-type 1 respectively.
            // These are the same pairs that TextResendClickListener accepts; other sub-types get
            // no listener.
            case 61:
                if (listItem.getChatInformation().getSubType() == 3L) {
                    listener = new TextResendClickListener(context, listItem);
                }
                break;
            case 70:
                if (listItem.getChatInformation().getSubType() == 1L) {
                    listener = new TextResendClickListener(context, listItem);
                }
                break;
            default:
                break;
        }

        // With a null view the chosen listener is simply dropped.
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

}
