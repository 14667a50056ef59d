/*
 * Plain mutable record of an app-center app's read and unread state: ids, group, last read and
 * update times, unread counts and extension text, with no logic.
 */
package com.baidu.hi.entity;

public class AppCenterApp {

    /**
     * 应用的id
     */
    public long appId;

    /**
     * 所属组的id
     */
    public long gid;

    /**
     * 所属组的name
     */
    public String groupName;

    /**
     * 最近一次看到的时间
     */
    public long lastRead;

    public long lastReadTime;

    /**
     * 最近一次更新的时间
     */
    public long lastUpdate;

    public long lastUpdateTime;

    /**
     * groupid对应的未读数
     */
    public int groupContactUnreadCount;

    public long groupContactLastRead;

    /**
     * 应用的未读数
     */
    public int unreadCount;

    /**
     * 已读回执的发出者uid
     */
    public long fromUid;

    /**
     * 应用的扩展信息
     */
    public String extendInfo;
}
