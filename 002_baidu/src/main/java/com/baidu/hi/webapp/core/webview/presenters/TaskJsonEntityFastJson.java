/*
 * Holds the task fields that WebAppPresenterImpl.createTask reads and passes on to the interactor:
 * id, title, description, start and end times, and alarm settings. Each getter and setter reads or
 * replaces one field and does no checks.
 */
package com.baidu.hi.webapp.core.webview.presenters;

import com.baidu.hi.BaseEntity;

public class TaskJsonEntityFastJson extends BaseEntity {
    /**
     * Passed unchanged as the final argument of the interactor's createTask call.
     */
    private int alarmminutes;
    private String description;
    /**
     * Both times are longs that are passed through unchanged; nothing here checks that endtime is
     * not before starttime.
     */
    private long endtime;
    /**
     * Stored as an int, but createTask turns it into a boolean with getHasalarm() == 1, so 1 means
     * true and any other value, including 0 or 2, means false.
     */
    private int hasalarm;
    private long starttime;
    /**
     * Unlike the numeric fields, the id is a string and is forwarded as it is.
     */
    private String taskid;
    private String title;

    public int getAlarmminutes() {
        return alarmminutes;
    }

    public String getDescription() {
        return description;
    }

    public long getEndtime() {
        return endtime;
    }

    public int getHasalarm() {
        return hasalarm;
    }

    public long getStarttime() {
        return starttime;
    }

    public String getTaskid() {
        return taskid;
    }

    public String getTitle() {
        return title;
    }

    public void setAlarmminutes(int alarmminutes) {
        this.alarmminutes = alarmminutes;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEndtime(long endtime) {
        this.endtime = endtime;
    }

    public void setHasalarm(int hasalarm) {
        this.hasalarm = hasalarm;
    }

    public void setStarttime(long starttime) {
        this.starttime = starttime;
    }

    public void setTaskid(String taskid) {
        this.taskid = taskid;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
