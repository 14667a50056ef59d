/*
 * Bean that fastjson fills through its setters. The property names taskid, fname and fsize are the
 * keys it reads from the page's JSON, so renaming a getter or setter changes which key is read.
 */
package com.baidu.hi.eapp.entity.json;

import com.baidu.hi.BaseEntity;

/**
 * One file an enterprise app page shares into the chat (parsed by fastjson from the page's
 * call): the app's task id for the file, its name and its size in bytes.
 */
public class EEShareFileEntity extends BaseEntity {
    private String taskid;
    private String fname;
    /**
     * A long, so sizes beyond 2 GB still fit; it stays 0 when the key is absent.
     */
    private long fsize;

    public String getTaskid() {
        return taskid;
    }

    public void setTaskid(String taskid) {
        this.taskid = taskid;
    }

    public String getFname() {
        return fname;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }

    public long getFsize() {
        return fsize;
    }

    public void setFsize(long fsize) {
        this.fsize = fsize;
    }
}
