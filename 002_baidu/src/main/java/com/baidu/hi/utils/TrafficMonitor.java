/*
 * Records this app uid's sent and received byte totals and a wall-clock time under keys built from
 * a tag. start writes three start snapshots. stop writes three end snapshots and calls
 * resetRecord, whose body is empty. It then removes every map entry whose key contains the tag.
 */
package com.baidu.hi.utils;

import android.net.TrafficStats;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 流量数据监控
 *
 */

public class TrafficMonitor {

    /**
     * Read once at class load; the TrafficStats calls below count bytes for this uid only.
     */
    private static final int uid = android.os.Process.myUid();

    /**
     * ConcurrentHashMap lets start and stop run on different threads and lets stop remove entries
     * while iterating without ConcurrentModificationException.
     */
    private static final Map<String, Long> trafficSnapshots = new ConcurrentHashMap<>();

    /**
     * 流量数据记录，目前为空实现
     *
     * @param tag 数据分类
     */
    private static void resetRecord(String tag) {
    }

    /**
     * 获取上行流量数据
     *
     * @return 上行流量数据
     */
    private static long getTxBytes() {
        // TrafficStats.getUidTxBytes returns TrafficStats.UNSUPPORTED where per-uid counts are not
        // available.
        return TrafficStats.getUidTxBytes(uid);
    }

    /**
     * 获取下行流量数据
     *
     * @return 下行流量数据
     */
    private static long getRxBytes() {
        return TrafficStats.getUidRxBytes(uid);
    }

    /**
     * 停止流量统计
     *
     * @param tag 数据分类
     */
    public static void stop(String tag) {
        trafficSnapshots.put(tag + "-tx-end", getTxBytes());
        trafficSnapshots.put(tag + "-rx-end", getRxBytes());
        trafficSnapshots.put(tag + "-timestamp-end", System.currentTimeMillis());
        resetRecord(tag);

        Iterator<Map.Entry<String, Long>> iterator = trafficSnapshots.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Long> next = iterator.next();
            String key = next.getKey();
            // A plain substring test, so it matches every key containing the tag, including the
            // end entries written just above.
            if (key.contains(tag)) {
                iterator.remove();
            }
        }
    }

    /**
     * 开始流量统计
     *
     * @param tag 数据分类
     */
    public static void start(String tag) {
        // Each call overwrites the earlier start snapshots for the same tag.
        trafficSnapshots.put(tag + "-tx-start", getTxBytes());
        trafficSnapshots.put(tag + "-rx-start", getRxBytes());
        trafficSnapshots.put(tag + "-timestamp-start", System.currentTimeMillis());
    }
}
