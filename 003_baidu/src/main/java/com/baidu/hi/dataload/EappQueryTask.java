/*
 * Each query records the generation counter before posting its work to TaskExecutor. The worker
 * reads apps and categories, then compares that record with the current counter. Because cancelAll
 * bumps the counter, a query started earlier returns without calling back or refreshing.
 */
package com.baidu.hi.dataload;

import com.baidu.hi.eapp.database.EappCategoryDatabase;
import com.baidu.hi.eapp.database.EappDao;
import com.baidu.hi.eapp.entity.EappEntity;
import com.baidu.hi.eapp.entity.json.EappCategoryJsonEntity;
import com.baidu.hi.eapp.logic.EappLogic;
import com.baidu.hi.utils.TaskExecutor;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Reads the corp's visible apps and their categories from the store on a worker thread and hands
 * both to the callback there. With refresh, the app list is then asked of the server as well; its
 * answer comes as a GetAllEappEvent. cancelAll drops the answers of every query started before it.
 */
public class EappQueryTask {

    public interface Callback {
        void onQueried(List<EappEntity> eapps, List<EappCategoryJsonEntity> categories);
    }

    private final AtomicInteger generation = new AtomicInteger();

    public void query(final Callback callback, final boolean refresh) {
        // For example, a query started at generation 3 sees 4 after cancelAll runs during its
        // reads. Since 3 differs from 4, it drops its result without a callback or a server
        // refresh.
        final int started = generation.get();
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                List<EappEntity> eapps = EappDao.getInstance().getEappListForCorp();
                EappLogic.getInstance().removeHiddenItems(eapps);
                EappCategoryDatabase categoryDatabase = EappCategoryDatabase.getInstance();
                // Categories are null when the category database singleton is null, so the
                // callback must accept null.
                List<EappCategoryJsonEntity> categories = categoryDatabase == null ? null : categoryDatabase.getAllSorted();
                if (started != generation.get()) {
                    return;
                }
                callback.onQueried(eapps, categories);
                // The refresh starts only after the callback returns, so the callback always gets
                // the stored list first.
                if (refresh) {
                    EappLogic.getInstance().refreshEapps();
                }
            }
        });
    }

    public void cancelAll() {
        generation.incrementAndGet();
    }
}
