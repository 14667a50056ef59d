/*
 * Picks click behaviour for one chat row from its message display type, which is read once in the
 * constructor. attachClickListener maps the type to at most one ChatClickListener subclass and
 * sets it on the given view. bindItem separately maps types 26 and 46 to a ListItemAction and
 * calls its bind. For share types the choice also depends on the share content: web shares get web
 * click handlers, cards get ShareCardClick, images get nothing and the rest fall back to
 * TextClick. Types 27 to 29 also store the parsed ShareInfo back on the chat message.
 */
package com.baidu.hi.common.chat.click;

import android.content.Context;
import android.view.View;

import com.baidu.hi.common.chat.listitem.ChatItem;
import com.baidu.hi.entity.ShareInfo;
import com.baidu.hi.entity.ShareMessage;

public class ClickListenerBinder {
    private final ChatItem listItem;
    private final int contentType;
    private final Context context;

    public ClickListenerBinder(Context context, ChatItem listItem) {
        this.context = context;
        this.listItem = listItem;
        // Display type is fixed for this binder; a row whose message changes needs a new binder.
        this.contentType = listItem.getChatInformation().getDisplayType();
    }

    /**
     * setOnClickListener is called only when both the view and the chosen listener are non-null,
     * so a type with no handler leaves the view's current listener in place. Example: type 8 gives
     * ChatAudioClick, while type 5 sets nothing.
     */
    public void attachClickListener(View view) {
        ChatClickListener clickListener = null;
        switch (contentType) {
            case 0:
            case 4:
                clickListener = new TextClick(context, listItem);
                break;
            // These display types get no listener from this method; types 26 and 46 get their
            // behaviour from bindItem instead.
            case 1:
            case 3:
            case 5:
            case 6:
            case 10:
            case 11:
            case 12:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 30:
            case 31:
            case 32:
            case 41:
            case 42:
            case 43:
            case 46:
            case 48:
            case 51:
            case 52:
            case 53:
            case 57:
            case 62:
            case 63:
                break;
            case 2:
            case 36:
                clickListener = new TextClick(context, listItem);
                break;
            case 7:
            case 9:
                clickListener = new AudioMessageClick(context, listItem);
                break;
            case 8:
                clickListener = new ChatAudioClick(context, listItem);
                break;
            // For types 13 and 15, ShareWebClick is used only when the share message and its
            // content type are non-null and the type is WEB; anything else falls back to
            // TextClick.
            case 13:
            case 15:
                ShareMessage shareMessageInfo = listItem.getChatInformation().getShareMessage();
                if (shareMessageInfo != null &&
                        shareMessageInfo.getContentType() != null &&
                        shareMessageInfo.getContentType() == com.baidu.hi.share.ContentType.WEB) {
                    clickListener = new ShareWebClick(context, listItem);
                } else {
                    clickListener = new TextClick(context, listItem);
                }

                break;
            // Type 14 follows the same test as 13 and 15 but uses WebShareClick for web content.
            case 14:
                ShareMessage appShareMessageInfo = listItem.getChatInformation().getShareMessage();
                if (appShareMessageInfo != null &&
                        appShareMessageInfo.getContentType() != null &&
                        appShareMessageInfo.getContentType() == com.baidu.hi.share.ContentType.WEB) {
                    clickListener = new WebShareClick(context, listItem);
                } else {
                    clickListener = new TextClick(context, listItem);
                }
                break;
            case 27:
            case 29:
                // The share XML in the message body is parsed again on every attach. A null result
                // sets no listener and leaves the message's ShareInfo unchanged.
                ShareInfo tagInfo = ShareInfo.fromShareInfoXml(listItem.getChatInformation().getMsgBody());
                if (tagInfo != null) {
                    listItem.getChatInformation().setShareInfo(tagInfo);
                    // Card-like content types open the card, IMAGE gets no listener, and any other
                    // content type is handled as text.
                    switch (tagInfo.getContentType()) {
                        case NAMECARDERROR:
                        case VCARDPUBLIC:
                        case VCARDFRIEND:
                        case VCARDGROUP:
                        case PHONE_CONTACT:
                            clickListener = new ShareCardClick(context, listItem);
                            break;
                        case IMAGE:
                            break;
                        default:
                            clickListener = new TextClick(context, listItem);
                            break;
                    }
                }
                break;
            case 28:
                // Type 28 repeats the parse, store and mapping used for 27 and 29.
                ShareInfo shareInfo = ShareInfo.fromShareInfoXml(listItem.getChatInformation().getMsgBody());
                if (shareInfo != null) {
                    listItem.getChatInformation().setShareInfo(shareInfo);
                    switch (shareInfo.getContentType()) {
                        case NAMECARDERROR:
                        case VCARDPUBLIC:
                        case VCARDFRIEND:
                        case VCARDGROUP:
                        case PHONE_CONTACT:
                            clickListener = new ShareCardClick(context, listItem);
                            break;
                        case IMAGE:
                            break;
                        default:
                            clickListener = new TextClick(context, listItem);
                            break;
                    }
                }
                break;
            case 33:
            case 34:
                clickListener = new TaskClick2(context, listItem);
                break;
            case 35:
                clickListener = new TaskClick(context, listItem);
                break;
            case 37:
            case 38:
                clickListener = new FileShareClickListener(context, listItem);
                break;
            case 39:
            case 40:
                clickListener = new VoiceCallClickListener(context, listItem);
                break;
            case 44:
            case 45:
                clickListener = new VideoPreviewClick(context, listItem);
                break;
            case 47:
                clickListener = new EmailNotifyClick(context, listItem);
                break;
            case 49:
            case 64:
                clickListener = new MagicLuckyMoneyClick(context, listItem);
                break;
            case 50:
                clickListener = new LuckyMoneyClick(context, listItem);
                break;
            case 54:
                clickListener = new TextClick(context, listItem);
                break;
            case 55:
            case 56:
                clickListener = new TextClick(context, listItem);
                break;
            case 58:
                // Types 58 to 61 all map to AppClickListener, which depends on
                // chatInformation.groupApp being set.
                clickListener = new AppClickListener(context, listItem);
                break;
            case 59:
                clickListener = new AppClickListener(context, listItem);
                break;
            case 60:
                clickListener = new AppClickListener(context, listItem);
                break;
            case 61:
                clickListener = new AppClickListener(context, listItem);
                break;
            case 65:
                clickListener = new LikeLuckyMoneyClick(context, listItem);
                break;
            case 66:
                clickListener = new LuckyMoneyNotifyClick(context, listItem);
            default:
        }
        if (clickListener != null && view != null) {
            view.setOnClickListener(clickListener);
        }
    }

    /**
     * Independent of attachClickListener: only type 26 (LinkListClick) and type 46 (VideoClick)
     * produce an action, whose bind runs at once; every other type does nothing.
     */
    public void bindItem() {
        ListItemAction action = null;
        switch (contentType) {
            case 26:
                action = new LinkListClick(context, listItem);
                break;
            case 46:
                action = new VideoClick(context, listItem);
                break;
            default:
        }
        if (action != null) {
            action.bind();
        }
    }

}
