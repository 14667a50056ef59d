/*
 * Represents one open chat in a row of chat heads: each instance creates its own ChatFragment,
 * stores the chat type and id, and passes them to the fragment as a Bundle. It also holds the
 * unread count and message position that HeadsAdapter reads for its badge. Equality compares chat
 * identity rather than fragments, so a head can match another head or a ChatFragment for the same
 * conversation.
 */
package com.baidu.hi.common.chat.target;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.baidu.hi.activities.ChatFragment;
import com.baidu.hi.entity.Conversation;
import com.baidu.hi.receipt.MsgLocationInfo;

public class ChatHead {

    private Fragment fragment;

    /**
     * Stays -1 after the short constructor until updateFromMessage or the long constructor sets
     * it; HeadsAdapter hides the badge for any value of 0 or less.
     */
    private int unreadCount = -1;

    private MsgLocationInfo msgLocationInfo;

    /**
     * Kept only on this object; neither constructor writes it into the fragment's bundle.
     */
    private int secondaryCount = -1;

    private long chatId;

    private int chatType;

    public ChatHead(final int chatType, final long chatId) {
        fragment = new ChatFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("chat_intent_type", chatType);
        bundle.putLong("chatUserImid", chatId);
        this.chatType = chatType;
        this.chatId = chatId;
        // The cast in getFragmentCallback requires ChatFragment to implement ChatFragmentCallback,
        // or this line throws ClassCastException.
        getFragmentCallback().setBundle(bundle);
    }

    public ChatHead(int chatType, long chatId, int unreadCount,
                    int secondaryCount, MsgLocationInfo msgLocationInfo,
                    boolean isCloudMsgSearch, boolean fromChatSearch,
                    String msgBody, boolean isMessageChooser) {
        fragment = new ChatFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("chat_intent_type", chatType);
        bundle.putLong("chatUserImid", chatId);
        bundle.putInt("chat_unread_nums", unreadCount);
        bundle.putParcelable("msg_location_info", msgLocationInfo);
        bundle.putBoolean("is_cloud_msg_search", isCloudMsgSearch);
        bundle.putString("msg_body", msgBody);
        bundle.putBoolean("from_chat_search", fromChatSearch);
        bundle.putBoolean("IS_MESSAGE_CHOOSER", isMessageChooser);
        this.chatType = chatType;
        this.chatId = chatId;
        this.unreadCount = unreadCount;
        this.secondaryCount = secondaryCount;
        this.msgLocationInfo = msgLocationInfo;
        getFragmentCallback().setBundle(bundle);
    }

    private boolean isSameChat(ChatFragment fragment) {
        // Types 2, 6 and 7 match only the same type and id. Types 1 and 4 are treated as one kind,
        // so a head of type 1 matches a fragment of type 4 with the same id; when this head is of
        // another type, the case falls through to default and returns false.
        switch (fragment.getChatType()) {
            case 2:
            case 6:
            case 7:
                return chatType == fragment.getChatType()
                        && chatId == fragment.getChatImid();
            case 1:
            case 4:
                // chat types 1 and 4 count as the same conversation
                if (chatType == 1
                        || chatType == 4) {
                    return chatId == fragment.getChatImid();
                }
            default:
                return false;
        }
    }

    private boolean isSameChat(ChatHead head) {
        switch (head.getChatType()) {
            case 2:
            case 6:
            case 7:
                return chatType == head.getChatType()
                        && chatId == head.getChatId();
            case 1:
            case 4:
                if (chatType == 1
                        || chatType == 4) {
                    return chatId == head.getChatId();
                }
            default:
                return false;
        }
    }

    /**
     * Copies message ids and times from the conversation into a new MsgLocationInfo and takes its
     * unread count; a null conversation clears the position and sets the count to 0. Only these
     * fields change, not the bundle already given to the fragment.
     */
    public void updateFromMessage(Conversation conv) {
        if (conv != null) {
            MsgLocationInfo locationInfo = new MsgLocationInfo();
            locationInfo.setMsgId(String.valueOf(conv.getMsgId()));
            locationInfo.setTimestamp(conv.getMsgTime());
            locationInfo.setsMsgId(conv.getsMsgId());
            locationInfo.setsMsgTime(conv.getsMsgTime());
            locationInfo.setsMsgId2(conv.getsMsgId2());
            msgLocationInfo = locationInfo;
            unreadCount = conv.getUnreadCount();
        } else {
            msgLocationInfo = null;
            unreadCount = 0;
        }
    }

    public void setSecondaryCount(int secondaryCount) {
        this.secondaryCount = secondaryCount;
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof ChatHead) {
            return isSameChat((ChatHead) other);
        } else if (other instanceof ChatFragment) {
            return isSameChat((ChatFragment) other);
        } else {
            return false;
        }
    }

    public long getChatId() {
        return chatId;
    }

    public int getChatType() {
        return chatType;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public ChatFragmentCallback getFragmentCallback() {
        return (ChatFragmentCallback) fragment;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public int getSecondaryCount() {
        return secondaryCount;
    }

    public MsgLocationInfo getMsgLocationInfo() {
        return msgLocationInfo;
    }
}
