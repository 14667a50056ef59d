/*
 * Plain public fields, set and read directly with no checks.
 */
package com.baidu.hi.entity;

/**
 * A system message shown as a notification: its title, text and the id a click opens.
 */
public class SysMessageEntity {

    public String title;

    public String content;

    public long vid;
}
