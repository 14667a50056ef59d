/*
 * Sends contact-data queries for people a screen shows and forwards friend searches, handing both
 * off to NetManager and ContactDataLogic. A query goes out through NetManager, and its sequence
 * number is then registered in ContactDataLogic so that its reply is handled as contact info.
 * Searches pass through unchanged.
 */
package com.baidu.hi.logic;

import com.baidu.hi.bean.command.ContactQueryCommand;
import com.baidu.hi.callback.ResultListener;
import com.baidu.hi.entity.Contact;
import com.baidu.hi.entity.Friend;
import com.baidu.hi.net2.NetManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Relations to people the user meets outside the friend list: fetches the data of people a
 * screen shows but the client doesn't know yet, and searches the friends.
 */
public class FriendRelationLogic {

    /** Request type under which ContactDataLogic handles the answer to a contact query. */
    static final int REQUEST_TYPE_CONTACT_INFO = 11;

    private static volatile FriendRelationLogic instance;

    /** Sequence number of a contact query -> the level of detail it asked for. */
    public final Map<Integer, Integer> seqLevelMap = new ConcurrentHashMap<>();

    private FriendRelationLogic() {
    }

    public static FriendRelationLogic getInstance() {
        if (instance == null) {
            synchronized (FriendRelationLogic.class) {
                if (instance == null) {
                    instance = new FriendRelationLogic();
                }
            }
        }
        return instance;
    }

    /** Asks the server for the data of these people in one query. */
    public void requestFriendsInfo(List<? extends Friend> friends) {
        // A null or empty list sends nothing and registers no sequence.
        if (friends == null || friends.isEmpty()) {
            return;
        }
        // Each query contact carries only the friend's imId; repeated friends are sent as they
        // are.
        List<Contact> contacts = new ArrayList<>(friends.size());
        for (Friend friend : friends) {
            contacts.add(new Contact(friend.imId));
        }
        int seq = NetManager.getInstance().send(new ContactQueryCommand(contacts));
        // The seq is recorded in both ContactDataLogic tables, with type 11, so that the reply can
        // be matched to this query when it comes back.
        ContactDataLogic.getInstance().friendListSeqs.add(seq);
        ContactDataLogic.getInstance().requestTypes.put(seq, REQUEST_TYPE_CONTACT_INFO);
    }

    /** Searches the user's friends for text; the matches go to listener. */
    public void searchFriends(String text, ResultListener listener, boolean async) {
        // The text, listener and async flag are passed on unchanged.
        ContactDataLogic.getInstance().searchValidatedAsync(text, listener, async);
    }
}
