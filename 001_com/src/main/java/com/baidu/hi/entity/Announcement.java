/*
 * Plain mutable holder for an announcement's content, title and a long time value.
 */
package com.baidu.hi.entity;

/**
 * 群公告Entity
 */
public class Announcement {
    public String content;
    public String title;
    public long time;
}
