/*
 * Runs against Robolectric's Android database. The test registers a model, inserts four rows,
 * waits for the asynchronous insert through a latch, then queries the rows back synchronously. The
 * rows are chosen so that each part of the condition removes exactly one row.
 */
package com.baidu.browser.core.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.baidu.browser.core.BdCore;
import com.baidu.browser.core.database.annotation.BdDbColumn;
import com.baidu.browser.core.database.callback.BdDbCallBack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Rows written with the browser core's commands come back through its queries: the columns of a
 * model, a where condition of two parts, the order and the count.
 */
@RunWith(RobolectricTestRunner.class)
public class BdDbCommandsTest {

    /** A visited page. */
    public static class Visit extends BdDbDataModel {
        /**
         * The annotations give each field's column name and type; _id is filled in by the database
         * on insert.
         */
        @BdDbColumn(name = "_id", type = BdDbColumn.TYPE.INTEGER, autoIncrement = true)
        long id;
        @BdDbColumn(name = "title", type = BdDbColumn.TYPE.TEXT)
        String title;
        @BdDbColumn(name = "visits", type = BdDbColumn.TYPE.INTEGER)
        int visits;

        public Visit() {
        }

        Visit(String title, int visits) {
            this.title = title;
            this.visits = visits;
        }
    }

    /** Counts down once the command is done. */
    private static class Done extends BdDbCallBack {
        final CountDownLatch latch = new CountDownLatch(1);
        volatile Exception failure;

        Done() {
            super(false);
        }

        @Override
        protected void onPreTask() {
        }

        @Override
        protected void onTaskFailed(Exception e) {
            // A failure is recorded but doesn't count down, so a failed insert shows up as the
            // latch timing out after 10 seconds.
            failure = e;
        }

        @Override
        protected void onTaskSucceed(int res) {
            latch.countDown();
        }
    }

    @Test
    public void insertedRowsComeBackByConditionInOrderAndAreCounted() throws Exception {
        BdCore.getInstance().init(RuntimeEnvironment.application);
        // Registered under the table name visit before any command runs on the model.
        BdDbManager.getInstance().registerModel(Visit.class, "visit");

        Done done = new Done();
        new Insert(Arrays.asList(new Visit("daily news", 5), new Visit("old news", 1),
                new Visit("weather", 9), new Visit("sports news", 3))).into(Visit.class).excute(done);
        assertTrue(done.latch.await(10, TimeUnit.SECONDS));
        assertEquals(null, done.failure);

        // visits > 2 drops old news (1) and LIKE %news% drops weather (9); of daily news (5) and
        // sports news (3), DESC order puts 5 first.
        List<Visit> often = new Select().from(Visit.class)
                .where(new Condition("visits", Condition.Operation.GREAT, "2")
                        .and(new Condition("title", Condition.Operation.LIKE, "%news%")))
                .orderBy("visits DESC").query();
        assertEquals(2, often.size());
        assertEquals("daily news", often.get(0).title);
        assertEquals(5, often.get(0).visits);
        assertEquals("sports news", often.get(1).title);
        // A positive id shows that the autoincremented key was filled in and read back.
        assertTrue(often.get(1).id > 0);

        // The count has no condition, so all four rows count.
        assertEquals(4, new Select().from(Visit.class).queryCount());
    }
}
