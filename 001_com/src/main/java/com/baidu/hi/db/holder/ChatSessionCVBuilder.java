/*
 * Converts between Conversation objects and database columns in both directions. readCursor fills
 * the wrapped Conversation from the current cursor row for whichever column names the caller
 * lists. Each with* method copies one Conversation property into the inherited values map under
 * its column key and returns this, so a caller chains just the columns an insert or update should
 * carry. The two sides cover different key sets: groupName, opposite_display_name, status and
 * head_md5 are only written, while _id and the draft_* columns are only read.
 */
package com.baidu.hi.db.holder;

import android.database.Cursor;

import com.baidu.hi.entity.Conversation;

/**
 * State is cumulative: every with* call adds to the same values map, and repeating a call replaces
 * that key with the current value.
 */
public class ChatSessionCVBuilder extends BaseCVBuilder<Conversation> {

    public ChatSessionCVBuilder(Conversation chatSession) {
        super(chatSession);
    }


    /**
     * Starts from an empty Conversation, the usual starting point before readCursor fills it; the
     * lock is the class monitor and covers only this construction.
     */
    public synchronized static ChatSessionCVBuilder create() {
        return new ChatSessionCVBuilder(new Conversation());
    }

    /**
     * Reads the cursor's current row, so the caller must have positioned it first. Each index
     * comes from getColumnIndex and is used without a check, so every listed name should be in the
     * cursor's projection. A name with no case below is looked up and then ignored.
     */
    public void readCursor(Cursor cursor, String[] columnNames) {
        for (String columnName : columnNames) {
            int columnIndex = cursor.getColumnIndex(columnName);
            switch (columnName) {
                case "_id":
                    value.setId(cursor.getInt(columnIndex));
                    break;
                case "msg_body":
                    value.setMsgBody(cursor.getString(columnIndex));
                    break;
                case "unread_count":
                    value.setUnreadCount(cursor.getInt(columnIndex));
                    break;
                case "opposite_uid":
                    value.setOppositeUid(cursor.getLong(columnIndex));
                    break;
                case "msg_type":
                    value.setMsgType(cursor.getInt(columnIndex));
                    break;
                case "gid":
                    value.setGid(cursor.getLong(columnIndex));
                    break;
                case "group_assistant_status":
                    value.setGroupAssistantStatus(cursor.getInt(columnIndex));
                    break;
                case "type":
                    value.setType(cursor.getInt(columnIndex));
                    break;
                case "sent_status":
                    value.setSentStatus(cursor.getInt(columnIndex));
                    break;
                case "msg_key_one":
                    value.setMsgKeyOne(cursor.getLong(columnIndex));
                    break;
                case "s_msg_id_2":
                    value.setsMsgId2(cursor.getLong(columnIndex));
                    break;
                case "effective":
                    // Integer flags become true only for exactly 1, so a stored 2 or -1 reads as
                    // false. withEffective writes 1 or 0, so its values read back unchanged.
                    value.setEffective(cursor.getInt(columnIndex) == 1);
                    break;
                case "msg_groupat_unread":
                    value.setMsgGroupAtUnread(cursor.getInt(columnIndex));
                    break;
                case "msg_groupat_unread_ids":
                    value.setMsgGroupAtUnreadIds(cursor.getString(columnIndex));
                    break;
                case "is_top":
                    value.setIsTop(cursor.getInt(columnIndex));
                    break;
                case "top_timestamp":
                    value.setTopTimestamp(cursor.getLong(columnIndex));
                    break;
                case "msg_receipt_unread":
                    value.setMsgReceiptUnread(cursor.getInt(columnIndex));
                    break;
                case "msg_receipt_unread_ids":
                    value.setMsgReceiptUnreadIds(cursor.getString(columnIndex));
                    break;
                case "user_unread_count":
                    value.setUserUnreadCount(cursor.getInt(columnIndex));
                    break;
                case "follow_msg_ids":
                    value.setFollowMsgIds(cursor.getString(columnIndex));
                    break;
                case "is_follow_me":
                    // Same exactly-1 rule as effective, matching the 1 or 0 that withIsFollowMe
                    // writes.
                    value.setFollowMe(cursor.getInt(columnIndex) == 1);
                    break;
                case "display_msg_type":
                    value.setDisplayMsgType(cursor.getInt(columnIndex));
                    break;
                case "draft_content":
                    value.setDraftContent(cursor.getString(columnIndex));
                    break;
                case "draft_is_receipt":
                    value.setDraftIsReceipt(cursor.getInt(columnIndex) == 1);
                    break;
                // The draft_* columns have no matching with* method here, so this class reads them
                // but never writes them.
                case "draft_edit_time":
                    value.setDraftEditTime(cursor.getLong(columnIndex));
                    break;
            }
        }
    }

    /**
     * Each with* method reads one getter from the wrapped Conversation, puts it under its column
     * key and returns this. Calling none leaves values empty.
     */
    public ChatSessionCVBuilder withGroupAssistantStatus() {
            values.put("group_assistant_status", value.getGroupAssistantStatus());
            return this;
        }

    /**
     * Uses the camel-case key groupName, unlike the snake-case keys elsewhere, and readCursor has
     * no case for it.
     */
    public ChatSessionCVBuilder withGroupName() {
            values.put("groupName", value.getGroupName());
            return this;
        }

    public ChatSessionCVBuilder withType() {
            values.put("type", value.getType());
            return this;
        }

    public ChatSessionCVBuilder withOppositeDisplayName() {
            values.put("opposite_display_name", value.getOppositeDisplayName());
            return this;
        }

    public ChatSessionCVBuilder withSentStatus() {
            values.put("sent_status", value.getSentStatus());
            return this;
        }

    public ChatSessionCVBuilder withMsgKeyOne() {
            values.put("msg_key_one", value.getMsgKeyOne());
            return this;
        }

    public ChatSessionCVBuilder withSMsgId2() {
            values.put("s_msg_id_2", value.getsMsgId2());
            return this;
        }

    /**
     * Stores the boolean as 1 or 0 so it passes the exactly-1 test in readCursor on the way back.
     */
    public ChatSessionCVBuilder withEffective() {
            values.put("effective", value.isEffective() ? 1 : 0);
            return this;
        }

    public ChatSessionCVBuilder withMsgGroupAtUnread() {
            values.put("msg_groupat_unread", value.getMsgGroupAtUnread());
            return this;
        }

    public ChatSessionCVBuilder withMsgGroupAtUnreadIds() {
            values.put("msg_groupat_unread_ids", value.getMsgGroupAtUnreadIds());
            return this;
        }

    public ChatSessionCVBuilder withIsTop() {
            values.put("is_top", value.getIsTop());
            return this;
        }

    public ChatSessionCVBuilder withTopTimestamp() {
            values.put("top_timestamp", value.getTopTimestamp());
            return this;
        }

    public ChatSessionCVBuilder withMsgReceiptUnread() {
            values.put("msg_receipt_unread", value.getMsgReceiptUnread());
            return this;
        }

    public ChatSessionCVBuilder withMsgReceiptUnreadIds() {
            values.put("msg_receipt_unread_ids", value.getMsgReceiptUnreadIds());
            return this;
        }

    public ChatSessionCVBuilder withUserUnreadCount() {
            values.put("user_unread_count", value.getUserUnreadCount());
            return this;
        }

    public ChatSessionCVBuilder withFollowMsgIds() {
            values.put("follow_msg_ids", value.getFollowMsgIds());
            return this;
        }

    public ChatSessionCVBuilder withIsFollowMe() {
            values.put("is_follow_me", value.isFollowMe() ? 1 : 0);
            return this;
        }

    public ChatSessionCVBuilder withDisplayMsgType() {
            values.put("display_msg_type", value.getDisplayMsgType());
            return this;
        }

    public ChatSessionCVBuilder withMsgBody() {
            values.put("msg_body", value.getMsgBody());
            return this;
        }

    public ChatSessionCVBuilder withUnreadCount() {
            values.put("unread_count", value.getUnreadCount());
            return this;
        }

    public ChatSessionCVBuilder withOppositeUid() {
            values.put("opposite_uid", value.getOppositeUid());
            return this;
        }

    public ChatSessionCVBuilder withMsgType() {
            values.put("msg_type", value.getMsgType());
            return this;
        }

    public ChatSessionCVBuilder withGid() {
            values.put("gid", value.getGid());
            return this;
        }

    /**
     * status and head_md5 are write-only here, since readCursor reads neither back.
     */
    public ChatSessionCVBuilder withStatus() {
            values.put("status", value.getStatus());
            return this;
        }


    public ChatSessionCVBuilder withHeadMd5() {
            values.put("head_md5", value.getHeadMd5());
            return this;
        }
}
