/*
 * Keeps one process-wide map from agent id to installed eapp. Single lookups fill it lazily from
 * EappDao, and getAllEapps fills it all at once. Every method that reads or changes the map holds
 * the instance lock, so a lookup and its table read cannot interleave with a refill. Updates
 * change the cached entity in place and then write to the table, so anyone holding the entity
 * returned by get sees the change at once.
 */
package com.baidu.hi.eapp.cache;

import android.support.v4.util.LongSparseArray;

import com.baidu.hi.eapp.database.EappDao;
import com.baidu.hi.eapp.entity.EappEntity;

import java.util.List;

/**
 * The user's installed eapps kept in memory by agent id, read through from the eapp table. Changes
 * made here are written back to the table.
 */
public class EappCache {

    /**
     * Created eagerly when the class loads; getInstance and getCache both hand out this one
     * object.
     */
    private static final EappCache INSTANCE = new EappCache();

    private final LongSparseArray<EappEntity> eapps = new LongSparseArray<>();

    private EappCache() {
    }

    public static EappCache getInstance() {
        return INSTANCE;
    }

    public static EappCache getCache() {
        return INSTANCE;
    }

    /**
     * The eapp with this agent id, loaded from the table the first time; null when it is not
     * installed.
     */
    public synchronized EappEntity get(long agentId) {
        EappEntity entity = eapps.get(agentId);
        if (entity == null) {
            // A miss goes to the table. An agent id that is not installed is not remembered, so
            // each later get for it reads the table again.
            entity = EappDao.getInstance().getEappByAgentId(agentId);
            if (entity != null) {
                eapps.put(agentId, entity);
            }
        }
        return entity;
    }

    /**
     * As get(long), for an agent id given as text (as search results carry it).
     */
    public EappEntity get(String agentId) {
        // Takes no lock itself; get(long) takes it. Text that is not a decimal long, or null,
        // makes Long.parseLong throw NumberFormatException.
        return get(Long.parseLong(agentId));
    }

    /**
     * Every installed eapp in the table's order; the cache is refilled from them.
     */
    public synchronized List<EappEntity> getAllEapps() {
        List<EappEntity> all = EappDao.getInstance().getAllEapps();
        // The map is cleared before the refill, so apps removed from the table also leave the
        // cache; an empty table list leaves the cache empty.
        eapps.clear();
        for (EappEntity entity : all) {
            eapps.put(entity.getAgentId(), entity);
        }
        return all;
    }

    /**
     * Marks the eapp common (spec class 1) or not (0).
     */
    public synchronized void updateIfCommon(long agentId, boolean common) {
        EappEntity entity = get(agentId);
        if (entity != null) {
            // Only an app found by get is changed and saved; for an unknown agent id nothing is
            // written.
            entity.setSpecClassId(common ? 1 : 0);
            EappDao.getInstance().saveEapp(entity);
        }
    }

    /**
     * Unlike updateIfCommon, this writes the state to the table even when get finds no app. When
     * the app is cached it gets the same state first, so cache and table agree.
     */
    public synchronized void updateState(long agentId, int state) {
        EappEntity entity = get(agentId);
        if (entity != null) {
            entity.setState(state);
        }
        EappDao.getInstance().setEappState(agentId, state);
    }
}
