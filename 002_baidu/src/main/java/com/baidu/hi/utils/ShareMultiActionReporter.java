/*
 * Collects share-to-multiple-chats statistics in static counters. reportActions adds the
 * destination map into them, sends all ten values through BusinessReport.reportShareMultiAction,
 * logs them and resets them. Most counters are public, so code outside this class can set them
 * before a report, and each report covers everything recorded since the previous reset.
 */
package com.baidu.hi.utils;

import java.util.List;
import java.util.Map;

/**
 * Collects and reports statistics for sharing to multiple chats.
 */
public class ShareMultiActionReporter {

    public static int entry = 5;
    public static int operate = 1;
    public static int forwardFrom = 0;
    private static int forwardDest = 0;
    public static int msgCount = 1;
    private static int userCount = 0;
    public static int addMsg = 0;
    public static int clickUserHeadImgCount = 0;
    public static int clickGroupHeadImgCount = 0;
    public static int numAlarmCount = 0;

    /**
     * Restores the starting values after each report: entry 5, operate 1, msgCount 1 and all other
     * counters 0.
     */
    private static void resetCounters() {
        entry = 5;
        operate = 1;
        forwardFrom = 0;
        forwardDest = 0;
        msgCount = 1;
        userCount = 0;
        addMsg = 0;
        clickUserHeadImgCount = 0;
        clickGroupHeadImgCount = 0;
        numAlarmCount = 0;
    }

    /**
     * A null map skips the accumulation and reports with operate 5; forceReport sets operate to 5
     * after the map is added; otherwise operate keeps its current value.
     */
    public static void reportActions(final Map<Integer, List<Long>> sharedInfoMap,
                                     boolean forceReport) {
        if (null != sharedInfoMap) {
            accumulateStats(sharedInfoMap);
            if (forceReport) {
                operate = 5;
            }
        } else {
            operate = 5;
        }
        BusinessReport.reportShareMultiAction(entry, operate, forwardFrom, forwardDest, msgCount, userCount, addMsg, clickUserHeadImgCount, clickGroupHeadImgCount, numAlarmCount);
        LogUtil.d("ShareMultiActionReportUtil", "ShareMultiActionReport{"
                + "ENTRY=" + entry
                + ", OPERATE=" + operate
                + ", FORWARD_FROM=" + forwardFrom
                + ", FORWARD_DEST=" + forwardDest
                + ", MSG_COUNT=" + msgCount
                + ", USER_COUNT=" + userCount
                + ", ADD_MSG=" + addMsg
                + ", CLICK_USER_HEADIMG_CNT=" + clickUserHeadImgCount
                + ", CLICK_GROUP_HEADIMG_CNT=" + clickGroupHeadImgCount
                + ", NUM_ALARM_CNT=" + numAlarmCount
                + '}');
        resetCounters();
    }

    public static void reportActionsDefault(final Map<Integer, List<Long>> sharedInfoMap) {
        reportActions(sharedInfoMap, false);
    }

    private static void accumulateStats(Map<Integer, List<Long>> sharedInfoMap) {
        // forwardDest is a bit mask of the destination chat types
        for (int i :
                sharedInfoMap.keySet()) {
            // Keys 1, 2, 6 and 7 add 1, 4, 8 and 16; {1: [a, b], 2: [c]} gives forwardDest 5 and
            // userCount 3. Other keys add no bit, but their list sizes still count toward
            // userCount.
            if (1 == i) {
                ShareMultiActionReporter.forwardDest += 1;
            } else if (2 == i) {
                ShareMultiActionReporter.forwardDest += 4;
            } else if (6 == i) {
                ShareMultiActionReporter.forwardDest += 8;
            } else if (7 == i) {
                ShareMultiActionReporter.forwardDest += 16;
            }
            ShareMultiActionReporter.userCount += sharedInfoMap.get(i).size();
        }
    }

}
