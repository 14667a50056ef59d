/*
 * Holds text, date and time strings exposed through getters only; nothing in the class assigns
 * them.
 */
package com.baidu.hi.voicecontrol.result;

public class DateTime {
    private String text;
    private String date;
    private String time;

    public String getText() {
        return text;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }
}
