/*
 * Chooses and attaches the long-press listener for one chat row. The constructor reads the
 * message's display type once, and bindListener maps that number to one BaseLongClick subclass and
 * sets it on the view. Types 13, 14 and 15 look at the share message first. Types 27, 28 and 29
 * parse the message body as share XML and store the result on the message before choosing. Types
 * listed without a listener, unknown types and unparsable share XML leave the listener null, which
 * Android treats as removing any earlier one.
 */
package com.baidu.hi.common.chat.longclick;

import android.content.Context;
import android.view.View;

import com.baidu.hi.common.chat.listitem.ChatItem;
import com.baidu.hi.entity.ShareInfo;
import com.baidu.hi.entity.ShareMessage;
import com.baidu.hi.share.ContentType;

/**
 * 视图项的监听类
 */
public class LongClickBinder {
    private final Context context;
    private final ChatItem chatListItem;
    /**
     * Set once in the constructor, so a later change to the message's display type is not seen by
     * this binder.
     */
    private final int itemType;
    private final View view;

    public LongClickBinder(Context context, ChatItem chatListItem, View view) {
        this.context = context;
        this.chatListItem = chatListItem;
        this.view = view;
        itemType = chatListItem.getChatInformation().getDisplayType();
    }

    /**
     * Each call creates a fresh listener object for the cached type.
     */
    public void bindListener() {
        // longClick stays null for the types that break without assigning, for unknown types, and
        // for share XML that does not parse; that null then goes to setOnLongClickListener.
        BaseLongClick longClick = null;
        // Many types share a class: 0, 2, 4, 36, 54, 55 and 56 all get TextLongClick, and 39, 40,
        // 49, 50, 64 and 65 all get LeftSwitchLongClick.
        switch (itemType) {
            case 0:
            case 4:
                longClick = new TextLongClick(context, chatListItem);
                break;
            case 1:
            case 3:
            case 5:
                longClick = new GroupAppLongClick(context, chatListItem);
                break;
            case 2:
            case 36:
                longClick = new TextLongClick(context, chatListItem);
                break;
            // These types get no listener, so longClick stays null.
            case 6:
            case 10:
            case 11:
            case 12:
            case 21:
            case 23:
            case 24:
            case 25:
            case 35:
            case 41:
            case 42:
            case 43:
            case 47:
            case 48:
            case 51:
            case 53:
            case 57:
            case 62:
            case 63:
            case 67:
            case 68:
            case 71:
                break;
            case 7:
            case 8:
            case 9:
                longClick = new AudioLongClick(context, chatListItem);
                break;
            case 13:
            case 15:
                // Types 13 and 15 use LeftShareLongClick only for a share message whose content
                // type is WEB; a missing share message or content type falls back to
                // TextLongClick.
                ShareMessage shareMessage = chatListItem.getChatInformation().getShareMessage();
                if (shareMessage != null && shareMessage.getContentType() != null) {
                    if (shareMessage.getContentType() == ContentType.WEB) {
                        longClick = new LeftShareLongClick(context, chatListItem);
                    } else {
                        longClick = new TextLongClick(context, chatListItem);
                    }
                } else {
                    longClick = new TextLongClick(context, chatListItem);
                }
                break;
            case 14:
                // The same rule as for 13 and 15, except that WEB goes to RightShareLongClick.
                ShareMessage shareMessage2 = chatListItem.getChatInformation().getShareMessage();
                if (shareMessage2 != null && shareMessage2.getContentType() != null) {
                    if (shareMessage2.getContentType() == ContentType.WEB) {
                        longClick = new RightShareLongClick(context, chatListItem);
                    } else {
                        longClick = new TextLongClick(context, chatListItem);
                    }
                } else {
                    longClick = new TextLongClick(context, chatListItem);
                }
                break;
            case 16:
            case 17:
            case 22:
                longClick = new EmptyLongClick(context, chatListItem);
                break;
            case 18:
            case 19:
            case 20:
                longClick = new GenericLongClick(context, chatListItem);
                break;
            case 26:
            case 66:
                longClick = new LeftBasicLongClick(context, chatListItem);
                break;
            case 27:
            case 29:
                // The body is parsed again on every bind, and the ShareInfo is stored on the
                // message. Name card and contact types go to LeftVcardLongClick, IMAGE goes to
                // GroupAppLongClick, and the rest go to TextLongClick; a null parse leaves no
                // listener.
                ShareInfo shareInfo = ShareInfo.fromShareInfoXml(chatListItem.getChatInformation().getMsgBody());
                if (shareInfo != null) {
                    chatListItem.getChatInformation().setShareInfo(shareInfo);
                    switch (shareInfo.getContentType()) {
                        case NAMECARDERROR:
                        case VCARDPUBLIC:
                        case VCARDFRIEND:
                        case VCARDGROUP:
                        case PHONE_CONTACT:
                            longClick = new LeftVcardLongClick(context, chatListItem);
                            break;
                        case IMAGE:
                            longClick = new GroupAppLongClick(context, chatListItem);
                            break;
                        default:
                            longClick = new TextLongClick(context, chatListItem);
                            break;
                    }
                }
                break;
            case 28:
                // The same parsing as for 27 and 29, except that name card and contact types go to
                // RightVcardLongClick.
                ShareInfo oldshareInfo = ShareInfo.fromShareInfoXml(chatListItem.getChatInformation().getMsgBody());
                if (oldshareInfo != null) {
                    chatListItem.getChatInformation().setShareInfo(oldshareInfo);
                    switch (oldshareInfo.getContentType()) {
                        case NAMECARDERROR:
                        case VCARDPUBLIC:
                        case VCARDFRIEND:
                        case VCARDGROUP:
                        case PHONE_CONTACT:
                            longClick = new RightVcardLongClick(context, chatListItem);
                            break;
                        case IMAGE:
                            longClick = new GroupAppLongClick(context, chatListItem);
                            break;
                        default:
                            longClick = new TextLongClick(context, chatListItem);
                            break;
                    }
                }
                break;
            case 30:
            case 31:
            case 32:
                longClick = new RemoteGifLongClick(context, chatListItem);
                break;
            case 33:
                longClick = new LeftTodoLongClick(context, chatListItem);
                break;
            case 34:
                longClick = new RightTodoLongClick(context, chatListItem);
                break;
            case 37:
            case 38:
                longClick = new FileShareLongClick(context, chatListItem);
                break;
            case 39:
            case 40:
                longClick = new LeftSwitchLongClick(context, chatListItem);
                break;
            case 44:
                longClick = new LeftVideoLongClick(context, chatListItem);
                break;
            case 45:
                longClick = new LeftVideoShareLongClick(context, chatListItem);
                break;
            case 46:
                longClick = new VideoLongClick(context, chatListItem);
                break;
            case 49:
            case 50:
            case 64:
            case 65:
                longClick = new LeftSwitchLongClick(context, chatListItem);
                break;
            case 52:
                longClick = new BoothCardLongClick(context, chatListItem);
                break;
            case 54:
                longClick = new TextLongClick(context, chatListItem);
                break;
            case 55:
            case 56:
                longClick = new TextLongClick(context, chatListItem);
                break;
            case 58:
                longClick = new LeftDefaultLongClick(context, chatListItem);
                break;
            case 59:
                longClick = new RightDefaultLongClick(context, chatListItem);
                break;
            case 60:
                longClick = new LeftStatusLongClick(context, chatListItem);
                break;
            case 61:
                longClick = new LeftExtendedLongClick(context, chatListItem);
                break;
            case 69:
                longClick = new LeftAvatarLongClick(context, chatListItem);
                break;
            case 70:
                longClick = new LeftForwardLongClick(context, chatListItem);
                break;
            case 72:
                longClick = new LeftPlainLongClick(context, chatListItem);
                break;
            case 73:
                longClick = new EmptyLongClick2(context, chatListItem);
                break;
            default:
                break;
        }
        // With a null view nothing is bound, and the listener just created is dropped.
        if (view != null) {
            view.setOnLongClickListener(longClick);
        }
    }
}
