/*
 * Holds a start and end timestamp and checks whether the range is usable and whether a given time
 * falls inside it.
 */
package com.baidu.hi.task.models;

public class TaskDateRange {


    public long startTime;

    public long endTime;

    public boolean isValid() {
        boolean result = true;
        // Both ends must be positive and the end strictly later than the start, so start=5, end=5
        // is invalid.
        if (endTime <= 0 || startTime <= 0 || endTime <= startTime) {
            result = false;
        }
        return result;
    }

    public boolean isWithin(long targetTime) {
        boolean result = true;
        // The start is included and the end excluded.
        if (endTime <= targetTime || targetTime < startTime) {
            result = false;
        }
        return result;
    }

    @Override
    public String toString() {
        return "OATaskDate [startTime=" + startTime + ", endTime=" + endTime + "]";
    }

}
