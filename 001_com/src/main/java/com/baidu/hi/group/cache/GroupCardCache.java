/*
 * Keeps an in-memory cache of group member cards keyed by group id and member id, plus a separate
 * queue of pending cards. getCard answers only from the cache. On a miss it returns null while a
 * background task loads the card from GroupMemberDao and stores it, so a later call can hit.
 * putCard and putCards fill the cache directly and mark cards initialized, while removeCard and
 * removeCards evict them. Pending cards are queued with addPendingCard and drained in one batch by
 * takePendingCards, both under the same lock.
 */
package com.baidu.hi.group.cache;

import com.baidu.hi.cache.TieredLruCache;
import com.baidu.hi.db.GroupMemberDao;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.TaskExecutor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 群Card的缓存
 *
 */
public class GroupCardCache {

    /**
     * Used by the calling thread and by the background load in getCard. Keys are new GroupFriendId
     * objects built on each call, so lookups depend on its equals and hashCode.
     */
    final TieredLruCache<GroupFriendId, GroupCard> cache;
    /**
     * Volatile so that the double-checked creation in getInstance hands other threads a fully
     * built instance.
     */
    private static volatile GroupCardCache _instance;

    /**
     * Guards pendingCards so that the copy and the clear in takePendingCards act as one step with
     * respect to addPendingCard and clear.
     */
    private final Object lock = new Object();

    private final List<GroupCard> pendingCards = Collections.synchronizedList(new ArrayList<GroupCard>());

    private GroupCardCache() {
        // default 1000
        cache = new TieredLruCache<>(1000);
    }

    public static GroupCardCache getInstance() {
        if (_instance == null) {
            synchronized (GroupCardCache.class) {
                // The second check inside the class lock stops two threads that both saw null from
                // each creating a cache.
                if (_instance == null) {
                    _instance = new GroupCardCache();
                }
            }
        }
        return _instance;
    }

    /**
     * Returns null, not an empty list, when nothing is queued. Otherwise it returns a new list of
     * every queued card in insertion order and empties the queue.
     */
    public List<GroupCard> takePendingCards() {
        synchronized (lock) {
            if (pendingCards.isEmpty()) {
                return null;
            }
            ArrayList<GroupCard> result = new ArrayList<>(pendingCards.subList(0, pendingCards.size()));
            // Cleared under the same lock as the copy, so a card added by addPendingCard cannot
            // slip in between the two steps and be dropped unseen.
            pendingCards.clear();
            return result;
        }
    }

    /**
     * 根据gid和imid取某个群成员Card
     *
     * @param gid  群号
     * @param imid 群成员imid
     * @return 不一定完整，查看initialized字段
     */
    public GroupCard getCard(final long gid, final long imid) {
        final GroupFriendId friendId = new GroupFriendId(gid, imid);
        final GroupCard card = cache.get(friendId);
        if (card != null) {
            return card;
        }
        //为空的话到数据库查询
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (GroupMemberDao.getInstance() == null) {
                    LogUtil.E("GroupFriendCache", "Get DB helper fail.");
                } else {
                    GroupCard rv = null;
                    if (GroupMemberDao.getInstance() != null) {
                        rv = GroupMemberDao.getInstance().getMemberDetail(gid, imid);
                    } else {
                        LogUtil.I("GroupFriendCache",
                            "Can not GroupCard from both cache and db by" + friendId.toString() + "db" + " is null");
                        return;
                    }
                    if (rv != null) {
                        // Only a found card is cached. When the database has no card, nothing is
                        // stored, so each later getCard for the same pair schedules another
                        // lookup.
                        GroupCardCache.this.cache.put(friendId, rv);
                    } else {
                        LogUtil.I("GroupFriendCache",
                            "Can not GroupCard from both cache and db by" + friendId.toString());
                    }
                }
            }
        });
        // Returns null on a miss even when the database holds the card. The card appears only in
        // calls made after the task has stored it.
        return null;
    }

    /**
     * 删除某个群成员Card
     *
     * @param gid  群号
     * @param imid 群成员imid
     */
    public void removeCard(final long gid, final long imid) {
        // Non-positive ids are ignored, which matches putCard, since putCard never stores such
        // keys.
        if (imid <= 0 || gid <= 0) {
            return;
        }
        GroupFriendId friendId = new GroupFriendId(gid, imid);
        cache.remove(friendId);
    }

    /**
     * 存入群成员Card数组，缓存
     *
     * @param fri 要缓存的成员数组
     */
    public void putCards(final List<GroupCard> fri) {
        if (null == fri) {
            return;
        }
        for (GroupCard card : fri) {
            putCard(card);
        }
    }

    /**
     * 清空Card缓存
     */
    public void clear() {
        // The cache is cleared outside the lock because only the pending list relies on it.
        cache.clear();
        synchronized (lock) {
            pendingCards.clear();
        }
    }

    /**
     * 存入群成员Card,缓存
     *
     * @param card 要缓存的群成员数据
     */
    public void putCard(final GroupCard card) {
        // A card whose uid or gid is zero or below is dropped without notice.
        if (null == card || card.uid <= 0 || card.gid <= 0) {
            return;
        }
        GroupFriendId id = new GroupFriendId(card.gid, card.uid);
        // Changes the caller's own card object. Cards stored here always read as initialized,
        // whereas getCard stores database results without setting this flag.
        card.initialized = true;
        cache.put(id, card);
    }

    public void addPendingCard(GroupCard card) {
        if (card == null) {
            return;
        }
        synchronized (lock) {
            pendingCards.add(card);
        }
    }

    /**
     * 删除某个群中多个成员的Card
     *
     * @param gid   群号
     * @param imids 群成员imid列表
     */
    public void removeCards(final long gid, final List<Long> imids) {
        if (imids == null) {
            return;
        }
        // Each element is unboxed to long, so the list must not contain null.
        for (Long uid : imids) {
            removeCard(gid, uid);
        }
    }

    /**
     * A non-static inner class, so each key holds its enclosing cache, and equals and hashCode
     * include that cache.
     */
    private class GroupFriendId {

        final long imid;
        final long gid;

        GroupFriendId(long gid, long imid) {
            this.gid = gid;
            this.imid = imid;
        }

        private GroupCardCache getOuterCache() {
            return GroupCardCache.this;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            GroupFriendId other = (GroupFriendId) obj;
            if (!getOuterCache().equals(other.getOuterCache())) {
                return false;
            }
            if (gid != other.gid) {
                return false;
            }
            if (imid != other.imid) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            // Mixes in the enclosing cache's hash, then folds each 64-bit id into an int by XORing
            // its high and low halves. For example, gid 5 gives (int)(5 ^ 0) = 5.
            result = prime * result + getOuterCache().hashCode();
            result = prime * result + (int) (gid ^ (gid >>> 32));
            result = prime * result + (int) (imid ^ (imid >>> 32));
            return result;
        }

        @Override
        public String toString() {
            return "GroupFriendId [imid=" + imid + ", gid=" + gid + "]";
        }
    }
}
