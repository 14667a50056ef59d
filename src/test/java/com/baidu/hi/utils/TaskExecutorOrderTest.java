/*
 * Exercises TaskExecutor's shared instance from plain threads. Five serial tasks each add their
 * index to a synchronized list and count down a latch, and a delayed task records how long after
 * submission it began. The tests wait on the latches with a five-second cap, so a stuck executor
 * fails the test instead of hanging it.
 */
package com.baidu.hi.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Background work through TaskExecutor: serial tasks run one after another in the order given;
 * a task with a delay waits for it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TaskExecutorOrderTest {

    @Test
    public void serialTasksRunInTheOrderGiven() throws Exception {
        // Synchronized because the tasks add from executor threads while the test thread reads the
        // list after the latch opens.
        final List<Integer> order = Collections.synchronizedList(new ArrayList<Integer>());
        final CountDownLatch done = new CountDownLatch(5);
        for (int i = 0; i < 5; i++) {
            final int n = i;
            TaskExecutor.getInstance().executeSerial(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Task 0 sleeps 5 ms and task 4 only 1 ms, so tasks run in parallel would
                        // tend to finish in reverse order; only serial running reliably gives
                        // 0,1,2,3,4.
                        Thread.sleep(5 - n);
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag instead of swallowing it; the task still
                        // records its index.
                        Thread.currentThread().interrupt();
                    }
                    order.add(n);
                    done.countDown();
                }
            });
        }

        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(Arrays.asList(0, 1, 2, 3, 4), order);
    }

    @Test
    public void delayedTaskWaitsForItsDelay() throws Exception {
        final CountDownLatch ran = new CountDownLatch(1);
        final long start = System.nanoTime();
        final long[] startedAfterMs = new long[1];
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Elapsed whole milliseconds since just before submission, kept in an array so the
                // anonymous task can write it.
                startedAfterMs[0] = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start);
                ran.countDown();
            }
        }, 200);

        assertTrue(ran.await(5, TimeUnit.SECONDS));
        // Allows 10 ms under the 200 ms delay for clock and scheduling granularity; on failure the
        // message shows the measured value.
        assertTrue("ran after " + startedAfterMs[0] + " ms", startedAfterMs[0] >= 190);
    }
}
