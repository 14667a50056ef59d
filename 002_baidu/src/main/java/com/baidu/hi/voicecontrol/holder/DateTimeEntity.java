/*
 * Plain holder for the three strings a reminder card shows. They are stored as display text;
 * nothing here parses or checks them, so each may stay null.
 */
package com.baidu.hi.voicecontrol.holder;

/**
 * Data of a reminder card (content type 12): its date, time and title, as shown.
 */
public class DateTimeEntity {
    private String date;
    private String time;
    private String title;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
