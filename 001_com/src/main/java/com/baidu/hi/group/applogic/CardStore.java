/*
 * Writes member card fields (name, email, phone, remark) into the group_member table, then copies
 * the same cards into GroupCardManager's cache. saveCard handles one card inside a transaction: it
 * updates the matching member row or inserts a new one. saveCards matches a batch against the
 * group's loaded members and splits it into bulk updates and inserts. updateCardTimestamp stores a
 * card sync timestamp through GroupDBUtil on the row whose _id equals the group id.
 */
package com.baidu.hi.group.applogic;

import android.content.ContentValues;
import android.database.Cursor;

import com.baidu.hi.db.GroupDBUtil;
import com.baidu.hi.db.GroupMemberDao;
import com.baidu.hi.entity.GroupMember;
import com.baidu.hi.group.cache.GroupCard;
import com.baidu.hi.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

class CardStore {

    /**
     * Returns whatever updateWhere reports. GroupCardManager calls this after a paged fetch to
     * record the newest card timestamp.
     */
    static boolean updateCardTimestamp(long gid, long timestamp) {
        LogUtil.i("GroupCard", "updateCardTimestamp: " + gid + ", timestamp " + timestamp);
        ContentValues cv = new ContentValues();
        cv.put("card_timestamp", timestamp);
        return GroupDBUtil.getGroupDBUtil().updateWhere(cv, "_id=?",
                new String[] { String.valueOf(gid) });
    }

    /**
     * Returns true only when a row was updated or inserted. A null card, or a gid or uid that is
     * not positive, skips the database and the cache and returns false.
     */
    static boolean saveCard(GroupCard card) {
        int id = 0;
        if (card != null && card.gid > 0 && card.uid > 0) {
            SQLiteDatabase db = GroupMemberDao.getInstance().getDbHelper().getDatabase();
            db.beginTransaction();
            Cursor cursor = null;
            try {
            String gid = Long.toString(card.gid);
            String uid = Long.toString(card.uid);
            String limit = Integer.toString(1);
            // The limit of 1 fetches only the first member row for this group and user pair, and
            // its _id then becomes the update key.
            cursor = db.query("group_member",
                new String[]{"_id"},
                "group_id=? and friend_id=?",
                new String[] { gid, uid }, null, null, null, limit);
            if (cursor != null && cursor.moveToFirst()) {
                long mid = cursor.getLong(0);
                ContentValues cv = new ContentValues();
                cv.put("card_name", card.name);
                cv.put("card_email", card.email);
                cv.put("card_phone", card.phone);
                cv.put("card_remark", card.remark);
                // update returns the number of affected rows, so id is 1 when one row matched.
                // insert returns the new row id, or -1 on failure, which the id > 0 check below
                // treats as not saved.
                id = db.update("group_member", cv,
                    "_id=?",
                    new String[] { Long.toString(mid) });
            } else {
                ContentValues cv = new ContentValues();
                cv.put("group_id", card.gid);
                cv.put("friend_id", card.uid);
                cv.put("card_name", card.name);
                cv.put("card_email", card.email);
                cv.put("card_phone", card.phone);
                cv.put("card_remark", card.remark);
                id = (int) db.insert("group_member", null, cv);
            }

            db.setTransactionSuccessful();
            } finally {
                // endTransaction commits only if setTransactionSuccessful ran. An exception thrown
                // earlier rolls the change back and propagates after the cursor is closed.
                db.endTransaction();
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        if (id > 0) {
            GroupCardManager.getInstance().saveCardToDb(card);
        }
        return id > 0;
    }

    static void saveCards(long gid, List<GroupCard> cards) {
        if (cards != null && !cards.isEmpty()) {
            List<GroupMember> updateMembers = new ArrayList<>();
            List<GroupMember> newMembers = new ArrayList<>();
            // The group's members are loaded once, and each card is matched linearly on friendId,
            // so the work grows as cards times members.
            List<GroupMember> contacts =  GroupMemberDao.getInstance().getMembersByGroup(gid);
            for (GroupCard card : cards) {
                boolean find = false;
                if (contacts != null && !contacts.isEmpty()) {
                    for (GroupMember contact : contacts) {
                        // Only the first member with this uid is updated, and it keeps its own
                        // groupId. The card's remark goes into the member's remark field. A new
                        // member instead takes groupId and friendId from the card.
                        if (contact.friendId == card.uid) {
                            find = true;
                            contact.cardName = card.name;
                            contact.cardPhone = card.phone;
                            contact.cardEmail = card.email;
                            contact.remark = card.remark;
                            updateMembers.add(contact);
                            break;
                        }

                    }
                }
                if (!find) {
                    GroupMember contact = new GroupMember();
                    contact.cardName = card.name;
                    contact.cardPhone = card.phone;
                    contact.cardEmail = card.email;
                    contact.remark = card.remark;
                    contact.groupId = card.gid;
                    contact.friendId = card.uid;
                    newMembers.add(contact);
                }
            }
            if (!updateMembers.isEmpty()) {
                GroupMemberDao.getInstance().updateMembers(updateMembers);
            }
            if (!newMembers.isEmpty()) {
                GroupMemberDao.getInstance().insertMembers(newMembers);
            }
            // The cache receives every card in the list, both the matched ones and the new ones.
            GroupCardManager.getInstance().saveCardsToDb(cards);
        }
    }

}
