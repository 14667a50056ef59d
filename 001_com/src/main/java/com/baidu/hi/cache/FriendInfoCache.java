/*
 * Copies fields from queried FriendInfo records onto the Contact objects FriendCache already
 * holds, matching them by imId. The cached objects are changed in place and none is created, so a
 * friend not yet in FriendCache gains nothing from the query.
 */
package com.baidu.hi.cache;

import com.baidu.hi.entity.Contact;
import com.baidu.hi.entity.FriendInfo;

import java.util.List;

/**
 * Takes friend details fetched by a contact query into the friend cache.
 */
public class FriendInfoCache {

    /**
     * volatile so the double-checked creation in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile FriendInfoCache instance = null;

    private FriendInfoCache() {
    }

    public static FriendInfoCache getInstance() {
        if (instance == null) {
            synchronized (FriendInfoCache.class) {
                if (instance == null) {
                    instance = new FriendInfoCache();
                }
            }
        }
        return instance;
    }

    /**
     * Copies the queried fields onto the contacts the friend cache already holds; friends it does
     * not hold are left out. A level below 0 means the query was not tagged, and nothing is saved.
     */
    public void saveFriends(List<FriendInfo> friends, int level) {
        if (friends == null || level < 0) {
            return;
        }
        for (FriendInfo friend : friends) {
            Contact contact = FriendCache.getInstance().get(friend.imId);
            if (contact == null) {
                continue;
            }
            // Each queried field overwrites the cached one as it stands, null values included, so
            // a field the query left empty clears what the cache had.
            contact.baiduId = friend.baiduId;
            contact.status = friend.status;
            contact.nickName = friend.nickName;
            contact.name = friend.name;
            contact.avatar = friend.avatar;
            contact.displayName = friend.displayName;
        }
    }
}
