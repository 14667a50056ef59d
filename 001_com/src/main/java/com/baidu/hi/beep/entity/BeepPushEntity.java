/*
 * Holds an app name, auth id, time and action as mutable properties, which are filled by setters
 * after the no-argument constructor.
 */
package com.baidu.hi.beep.entity;

import com.baidu.hi.BaseEntity;

public class BeepPushEntity extends BaseEntity {

    private String appName;
    private String authId;
    private long time;
    private String action;


    public BeepPushEntity() {

    }

    public String getAction() {
        return action;
    }

    public String getAppName() {
        return appName;
    }

    public String getAuthId() {
        return authId;
    }

    public long getTime() {
        return time;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAuthId(String authId) {
        this.authId = authId;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public String toString() {
        // Joins the fields with "|" in the order appName, authId, time, action. Before any setter
        // runs, this gives "null|null|0|null".
        return appName + "|" + authId + "|" + time + "|" + action;
    }
}
