/*
 * Plain holder for one group-app notification's text, click target and ids.
 */
package com.baidu.hi.group.app.model;

public class AppNotification {
    public String title;
    public String content;
    public String url;
    public long gid;
    public long agentId;
    public String data;
    public String menuUrl;
    public String args;
}
