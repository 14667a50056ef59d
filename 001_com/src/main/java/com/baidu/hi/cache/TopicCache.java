/*
 * Keeps Topic objects in memory keyed by tid over a TieredLruCache, loading misses from the
 * TopicLogic2 database. Here get() loads inline and returns the topic, while getOrLoad() schedules
 * the load on TaskExecutor and returns null on a miss.
 */
package com.baidu.hi.cache;

import android.os.SystemClock;

import com.baidu.hi.entity.Topic;
import com.baidu.hi.logic.TopicLogic2;
import com.baidu.hi.utils.TaskExecutor;

import java.util.List;

/**
 * Topic Cache
 *
 */
public class TopicCache {

    private static long createdAt = SystemClock.elapsedRealtime();

    /**
     * 750 strong entries, plus up to 1500 soft ones after eviction.
     */
    final TieredLruCache<Long, Topic> cache = new TieredLruCache<Long, Topic>(750);

    private static volatile TopicCache instance = null;

    private TopicCache() {
    }

    /**
     * A database miss is not cached, so each later call for that tid queries again; a background
     * load only fills the cache for later calls.
     */
    private Topic load(final long topicId, boolean sync) {
        Topic topic = cache.get(topicId);
        if (topic == null) {
            if (sync) {
                topic = TopicLogic2.getInstance().getTopicFromDb(topicId);
                if (topic != null) {
                    cache.put(topicId, topic);
                }
            } else {
                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        Topic topic = TopicLogic2.getInstance().getTopicFromDb(topicId);
                        if (topic != null) {
                            cache.put(topicId, topic);
                        }
                    }
                });
            }
        }
        return topic;
    }

    public static TopicCache getInstance() {
        if (instance == null) {
            synchronized (TopicCache.class) {
                if (instance == null) {
                    instance = new TopicCache();
                }
            }
        }
        return instance;
    }

    public Topic get(long tid) {
        return load(tid, true);
    }

    public Topic getOrLoad(long tid) {
        return load(tid, false);
    }


    /**
     * An empty list does nothing; put skips null elements.
     */
    public void putAll(List<Topic> topics) {
        if (!topics.isEmpty()) {
            for (Topic topic : topics) {
                put(topic);
            }
        }
    }

    public void remove(long tid) {
        cache.remove(tid);
    }

    public void clear() {
        cache.clear();
    }

    /**
     * Keyed by topic.tid; a null topic is ignored.
     */
    public void put(Topic topic) {
        if (topic == null) {
            return;
        }
        cache.put(topic.tid, topic);
    }
}
