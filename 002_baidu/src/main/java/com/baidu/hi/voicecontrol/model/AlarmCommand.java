package com.baidu.hi.voicecontrol.model;

import com.baidu.hi.voicecontrol.result.TimeRange;

/**
 * Alarm or schedule command filled by CommandFactory from the "type", "time", "range", "date",
 * "interval" and "event" keys.
 */
public class AlarmCommand extends BaseCommand {
    /*
     * 解析结果，具体类型，不同返回值有区别
     */
    private String type;

    /*
     * 时间
     */
    private String time;

    /*
     * 日期
     */
    private String data;

    /*
     * 重复间隔
     */
    private int interval;

    /*
     * 时间范围
     */
    private TimeRange range;

    /*
     * 日程事件
     */
    private String event;

    /**
     * Stays null when the parsed JSON had no "range" object, so callers must check before use.
     */
    public void setRange(TimeRange range) {
        this.range = range;
    }

    public String getEvent() {
        return event;
    }

    /**
     * @return the data
     */
    public String getData() {
        return data;
    }

    /**
     * @return the interval
     */
    public int getInterval() {
        return interval;
    }

    /**
     * @return the time
     */
    public String getTime() {
        return time;
    }

    /**
     * @return the type
     */
    public String getType() {
        return type;
    }

    /**
     * @param event
     *            the event to set
     */
    public void setEvent(String event) {
        this.event = event;
    }

    /**
     * @param data
     *            the data to set
     */
    public void setData(String data) {
        this.data = data;
    }

    /**
     * @param interval
     *            the interval to set
     */
    public void setInterval(int interval) {
        // Zero when the source JSON had no interval, because optInt defaults to 0.
        this.interval = interval;
    }

    /**
     * @param time
     *            the time to set
     */
    public void setTime(String time) {
        this.time = time;
    }

    /**
     * @param type
     *            the type to set
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * The label reads "AlarmObject", not the class name; anything matching log text depends on it.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("AlarmObject [type=");
        builder.append(type);
        builder.append(", time=");
        builder.append(time);
        builder.append(", data=");
        builder.append(data);
        builder.append(", interval=");
        builder.append(interval);
        builder.append(", range=");
        builder.append(range);
        builder.append(", event=");
        builder.append(event);
        builder.append("]");
        return builder.toString();
    }

}
