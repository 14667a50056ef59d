/*
 * Resolves a Baidu ID to a Contact by remembering the matching imId, while the Contact itself
 * lives in FriendCache. A known imId is looked up through FriendCache.getOrLoad; an unknown one
 * goes to ContactManager by Baidu ID, and both caches are filled from the result.
 */
package com.baidu.hi.cache;

import com.baidu.hi.entity.Contact;
import com.baidu.hi.logic.ContactManager;
import com.baidu.hi.utils.LogUtil;

/**
 * Contact BDID Cache
 *
 */
public class FriendBDIDCache {

    private final TieredLruCache<String, Long> bdIdToImId = new TieredLruCache<String, Long>(500);

    private static volatile FriendBDIDCache instance = null;

    private FriendBDIDCache() {
    }

    public static FriendBDIDCache getInstance() {
        if (instance == null) {
            synchronized (FriendBDIDCache.class) {
                if (instance == null) {
                    instance = new FriendBDIDCache();
                }
            }
        }
        return instance;
    }


    /**
     * An imId of 0 counts as unknown. If the remembered imId no longer yields a contact, the
     * mapping is dropped and null is returned this time; the next call then searches by Baidu ID.
     */
    public Contact getByBaiduId(String baiduId) {
        Contact contact = null;
        Long imid = bdIdToImId.get(baiduId);
        if (imid != null && imid != 0) {
            LogUtil.I("FriendBDIDCache", "Get imid by " + baiduId);
            contact = FriendCache.getInstance().getOrLoad(imid);
            if (contact != null) {
                LogUtil.I("FriendBDIDCache", "Get friend by imid from db");
            } else {
                LogUtil.I("FriendBDIDCache", "Dont get friend by imid from db");
                bdIdToImId.remove(baiduId);
            }
        } else {
            LogUtil.I("FriendBDIDCache", "Dont get imid by " + baiduId);
            contact = ContactManager.getInstance().loadContactByBaiduId(baiduId);
            if (contact != null) {
                LogUtil.I("FriendBDIDCache", "Get friend by bdid from db");
                bdIdToImId.put(baiduId, contact.imId);
                FriendCache.getInstance().put(contact);
            } else {
                LogUtil.I("FriendBDIDCache", "Dont get friend by bdid from db");
            }
        }
        return contact;
    }


    /**
     * FriendCache.clear() calls this too; the contacts themselves stay in FriendCache.
     */
    public void clear() {
        bdIdToImId.clear();
    }

}
