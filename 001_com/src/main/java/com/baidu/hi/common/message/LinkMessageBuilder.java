/*
 * Builds a link message from a URL plus title, summary and a start and end time. When an existing
 * ChatMessage2 is supplied through setChatInfo, buildMessage replaces the title, summary and times
 * with values derived from it through MessageManager and the stored Context. Otherwise it formats
 * the title and summary the caller set. The factory is picked by chat type, the status code
 * depends on whether a receipt is requested, and the base class's receipt and message flags are
 * passed along. buildChatInformation uses the link-specific MessageManager factories.
 */
package com.baidu.hi.common.message;

import android.content.Context;

import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.entity.MessageChat;
import com.baidu.hi.logic.MessageManager;
import com.baidu.hi.utils.StringUtil;

public class LinkMessageBuilder extends BaseMessage {

    /**
     * url
     */
    private String linkUrl;
    /**
     * 链接标题
     */
    private String title;
    /**
     * 链接摘要
     */
    private String summary;
    /**
     * 消息
     */
    private ChatMessage2 chatInfo;

    /**
     * 开始时间
     */
    private long startTime;
    /**
     * 结束时间
     */
    private long endTime;

    /**
     * 语言环境
     */
    private Context context;

    /**
     * Leaves context null, and buildMessage hands this context to the title and summary lookups
     * whenever chatInfo is set.
     */
    public LinkMessageBuilder() {
    }

    public LinkMessageBuilder(Context context) {
        this.context = context;
    }

    public void setChatInfo(ChatMessage2 chatInfo) {
        this.chatInfo = chatInfo;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    @Override
    public ChatMessage2 buildChatInformation(MessageChat messageChat, long localId) {
        long senderId = getSenderId();
        // Type 2 uses the room link factory and 6 the group one; every other type uses the contact
        // link factory.
        switch (getChatType()) {
            case 2:
                return MessageManager.createRoomLinkChatInformation(senderId, localId, messageChat);
            case 6:
                return MessageManager.createGroupLinkChatInformation(senderId, localId, messageChat);
            default:
                return MessageManager.createContactLinkChatInformation(senderId, localId, messageChat);
        }
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    @Override
    public MessageChat buildMessage() {
        long senderId = getSenderId();
        long receiverId = getReceiverId();
        int chatType = getChatType();
        // A set chatInfo overrides anything given through setTitle, setSummary, setStartTime and
        // setEndTime. Because the fields themselves are overwritten, a second build keeps the
        // derived values.
        if (chatInfo != null) {
            title = MessageManager.getInstance().getLinkTitle(context, chatInfo, false);
            summary = MessageManager.getInstance().getLinkSummary(context, chatInfo, false);
            startTime = chatInfo.getStartTime();
            endTime = chatInfo.getEndTime();
        } else {
            // Without chatInfo, the caller's summary and title are normalised in place, so
            // repeated builds format them again.
            summary = StringUtil.formatContent(summary);
            title = StringUtil.formatTitle(title);
        }
        MessageChat messageChat;
        // Receipt messages are created with code 56 and all others with 36.
        boolean receipt = isReceipt();
        // Type 2 uses createReplyMessageAlt2, 6 createQuoteReplyMessage, and 7 and all others
        // createReplyMessageAlt. Only the default branch replaces the chat type with 1, and the
        // URL is formatted in every branch.
        switch (chatType) {
            case 2:
                messageChat = MessageChat.createReplyMessageAlt2(senderId, receiverId, StringUtil.formatContent(linkUrl),
                        4, chatType, 0,
                        receipt ? 56 : 36,
                        0, title, summary, startTime, endTime,
                        getReceiptFlag(), getMsgFlag());
                break;
            case 6:
                messageChat = MessageChat.createQuoteReplyMessage(senderId, receiverId, StringUtil.formatContent(linkUrl),
                        4, chatType, 0,
                        receipt ? 56 : 36,
                        0, title, summary, startTime, endTime,
                        getReceiptFlag(), getMsgFlag());
                break;
            case 7:
                messageChat = MessageChat.createReplyMessageAlt(senderId, receiverId, StringUtil.formatContent(linkUrl),
                        4, chatType, 0,
                        receipt ? 56 : 36,
                        0, title, summary, startTime, endTime,
                        getReceiptFlag(), getMsgFlag());
                break;
            default:
                messageChat = MessageChat.createReplyMessageAlt(senderId, receiverId, StringUtil.formatContent(linkUrl),
                        4, 1, 0,
                        receipt ? 56 : 36,
                        0, title, summary, startTime, endTime,
                        getReceiptFlag(), getMsgFlag());
                break;
        }
        // Auto-send is only switched on here, never cleared, so the factory's own setting stands
        // when the flag is off.
        if (isAutoSend()) {
            messageChat.setAutoSend(true);
        }
        return messageChat;
    }
}
