/*
 * Keeps Contact objects in memory keyed by imId over a TieredLruCache, loading misses through
 * ContactManager either in the background (get) or inline (getOrLoad). Incoming contacts are
 * either stored whole (put, replace) or merged field by field into the cached object by update
 * type (updateAllFields), and fillFromBuilder writes builder values into the cached object. Cached
 * Contacts are shared and changed in place, so any holder of a returned object sees later merges.
 * clear() also empties FriendBDIDCache and GroupCardCache.
 */
package com.baidu.hi.cache;

import android.os.SystemClock;

import com.baidu.hi.db.holder.FriendCVBuilder;
import com.baidu.hi.eapp.logic.CorpLogic;
import com.baidu.hi.entity.Contact;
import com.baidu.hi.group.cache.GroupCardCache;
import com.baidu.hi.logic.ContactManager;
import com.baidu.hi.utils.TaskExecutor;

import java.util.List;

/**
 * Friend Cache
 *
 */
public class FriendCache {

    /**
     * 1500 strong entries, with up to 3000 more held softly after eviction.
     */
    final TieredLruCache<Long, Contact> cache = new TieredLruCache<Long, Contact>(1500);

    private static volatile FriendCache instance = null;

    private static long createdAt = SystemClock.elapsedRealtime();

    private FriendCache() {
    }

    /**
     * Merges an incoming contact into the cached one. If nothing is cached for its imId, the
     * incoming object is stored whole, whatever the type. Otherwise only the fields chosen by type
     * are copied onto the existing object. Then updateTime and dataVersion are copied for every
     * type and the object is put back, which refreshes its recency and moves a soft-tier hit back
     * into the strong tier.
     */
    private void updateFields(Contact in, int type) {
        if (in == null) {
            return;
        }

        Contact target = cache.get(in.imId);
        if (target == null) {
            cache.put(in.imId, in);
            return;
        }

        // Types 8, 9 and 11 copy the same fields; the default branch copies these plus the corp
        // relation when a current corp exists. Example: type 10 changes only baiduId and name,
        // plus the common updateTime and dataVersion below.
        switch (type) {
            case 1:
                target.baiduId = in.baiduId;
                target.status = in.status;
                target.name = in.name;
                target.nickName = in.nickName;
                target.headMd5 = in.headMd5;
                target.setContactDetail(in.getContactDetail());
                target.personalComment = in.personalComment;
                target.relationFlag = in.relationFlag;
                target.relationExtra = in.relationExtra;
                target.setFriendeeRelation(in.getFriendeeRelation());
                target.displayName = in.displayName;
                target.setCorpRelation(in.getCorpRelation());
                break;

            case 2:
                target.personalComment = in.personalComment;
                target.relationFlag = in.relationFlag;
                target.relationExtra = in.relationExtra;
                target.updateTime = in.updateTime;
                target.setCommentDetail(in.getCommentDetail());
                break;

            case 3:
                target.gender = in.gender;
                target.birthday = in.birthday;
                target.region = in.region;
                target.updateTime = in.updateTime;
                target.headMd5 = in.headMd5;
                target.setProfileDetail(in.getProfileDetail());
                break;

            case 5:
                target.nickName = in.nickName;
                target.personalComment = in.personalComment;
                target.headMd5 = in.headMd5;
                break;

            case 9:
                target.baiduId = in.baiduId;
                target.status = in.status;
                target.personalComment = in.personalComment;
                target.nickName = in.nickName;
                target.headMd5 = in.headMd5;
                target.name = in.name;
                target.gender = in.gender;
                target.birthday = in.birthday;
                target.region = in.region;
                target.relationFlag = in.relationFlag;
                target.relationExtra = in.relationExtra;
                // With a current corp only corpInfo is taken; without one the friendee relation is
                // taken instead, never both.
                if (CorpLogic.getInstance().hasCurrentCorp()) {
                    target.corpInfo = in.corpInfo;
                } else {
                    target.setFriendeeRelation(in.getFriendeeRelation());
                }
                break;

            case 7:
                target.baiduId = in.baiduId;
                target.status = in.status;
                target.setFriendeeRelation(in.getFriendeeRelation());
                target.relationFlag = in.relationFlag;
                target.relationExtra = in.relationExtra;
                target.setCorpRelation(in.getCorpRelation());
                break;

            case 11:
                target.baiduId = in.baiduId;
                target.status = in.status;
                target.personalComment = in.personalComment;
                target.nickName = in.nickName;
                target.headMd5 = in.headMd5;
                target.name = in.name;
                target.gender = in.gender;
                target.birthday = in.birthday;
                target.region = in.region;
                target.relationFlag = in.relationFlag;
                target.relationExtra = in.relationExtra;
                if (CorpLogic.getInstance().hasCurrentCorp()) {
                    target.corpInfo = in.corpInfo;
                } else {
                    target.setFriendeeRelation(in.getFriendeeRelation());
                }
                break;

            case 8:
                target.baiduId = in.baiduId;
                target.status = in.status;
                target.personalComment = in.personalComment;
                target.nickName = in.nickName;
                target.headMd5 = in.headMd5;
                target.name = in.name;
                target.gender = in.gender;
                target.birthday = in.birthday;
                target.region = in.region;
                target.relationFlag = in.relationFlag;
                target.relationExtra = in.relationExtra;
                if (CorpLogic.getInstance().hasCurrentCorp()) {
                    target.corpInfo = in.corpInfo;
                } else {
                    target.setFriendeeRelation(in.getFriendeeRelation());
                }
                break;

            case 10:
                target.baiduId = in.baiduId;
                target.name = in.name;
                break;
            default:
                target.baiduId = in.baiduId;
                target.status = in.status;
                target.personalComment = in.personalComment;
                target.nickName = in.nickName;
                target.headMd5 = in.headMd5;
                target.name = in.name;
                target.gender = in.gender;
                target.birthday = in.birthday;
                target.region = in.region;
                target.relationFlag = in.relationFlag;
                target.relationExtra = in.relationExtra;
                if (CorpLogic.getInstance().hasCurrentCorp()) {
                    target.corpInfo = in.corpInfo;
                    target.setCorpRelation(in.getCorpRelation());
                } else {
                    target.setFriendeeRelation(in.getFriendeeRelation());
                }
                break;
        }

        // Applied after every type, so even a type that copies only names advances updateTime and
        // dataVersion.
        target.updateTime = in.updateTime;
        target.dataVersion = in.dataVersion;
        cache.put(target.imId, target);
    }

    /**
     * Here target is the new contact and in is the one currently cached. The cached extra is
     * carried over only when the new contact has none; a null cached contact leaves target
     * unchanged.
     */
    private void mergeExtra(Contact target, Contact in) {
        if (in != null && target.extra == null) {
            target.extra = in.extra;
        }
    }

    /**
     * On a miss with sync false, null is returned now and the background load fills the cache for
     * later calls; a database miss is not cached, so it is queried again next time.
     */
    private Contact load(final long imId, boolean sync) {
        Contact friend = cache.get(imId);
        if (friend == null) {
            if (sync) {
                friend = ContactManager.getInstance().loadContact(imId);
                if (friend != null) {
                    cache.put(imId, friend);
                }
            } else {
                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        Contact freind = ContactManager.getInstance().loadContact(imId);
                        if (freind != null) {
                            cache.put(imId, freind);
                        }
                    }
                });
            }
        }
        return friend;
    }

    public static FriendCache getInstance() {
        if (instance == null) {
            synchronized (FriendCache.class) {
                if (instance == null) {
                    instance = new FriendCache();
                }
            }
        }
        return instance;
    }

    public Contact get(long imId) {
        return load(imId, false);
    }

    public Contact getOrLoad(long imId) {
        return load(imId, true);
    }

    /**
     * Only this cache is touched; a Baidu-ID mapping in FriendBDIDCache stays and later resolves
     * through getOrLoad, which reloads from ContactManager.
     */
    public void remove(long imId) {
        cache.remove(imId);
    }

    public void putAll(List<Contact> contacts) {
        for (Contact contact : contacts) {
            put(contact);
        }
    }

    /**
     * Only updates a contact already cached, in place through copyValuesTo; an uncached imId, a
     * null builder or a null value does nothing.
     */
    public void fillFromBuilder(FriendCVBuilder builder) {
        if (builder == null || builder.getValue() == null) {
            return;
        }

        Contact contact = cache.get(builder.getValue().imId);
        if (contact != null) {
            builder.copyValuesTo(contact);
        }
    }

    /**
     * Each contact is merged with the same type; updateFields skips null elements.
     */
    public void updateAllFields(List<Contact> contacts, int type) {
        for (Contact contact : contacts) {
            updateFields(contact, type);
        }
    }

    /**
     * Replaces the cached object with this one, keeping the old extra when the new contact has
     * none.
     */
    public void put(Contact contact) {
        if (contact == null) {
            return;
        }
        mergeExtra(contact, cache.get(contact.imId));
        cache.put(contact.imId, contact);
    }

    public void clear() {
        cache.clear();
        FriendBDIDCache.getInstance().clear();
        GroupCardCache.getInstance().clear();
    }

    /**
     * Unlike put, the old extra is not carried over. Removing first also drops any soft-tier copy
     * for this imId.
     */
    public void replace(Contact contact) {
        if (contact == null) {
            return;
        }
        Contact oldContact = cache.get(contact.imId);
        if (oldContact != null) {
            cache.remove(contact.imId);
        }
        cache.put(contact.imId, contact);
    }

}
