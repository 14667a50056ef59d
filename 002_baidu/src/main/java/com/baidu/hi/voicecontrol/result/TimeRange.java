/*
 * Holds a begin and end date and time as four strings, set one by one and read back only through
 * toString, which prints them in begin-date, end-date, begin-time, end-time order.
 */
package com.baidu.hi.voicecontrol.result;

public class TimeRange {
    private String beginDate;
    private String endDate;
    private String beginTime;
    private String endTime;

    public void setBeginDate(String beginDate) {
        this.beginDate = beginDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    @Override
    public String toString() {
        return "TimeRange [beginDate=" + beginDate + ", endDate=" + endDate
                + ", beginTime=" + beginTime + ", endTime=" + endTime + "]";
    }


}
