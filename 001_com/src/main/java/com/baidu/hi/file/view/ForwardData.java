/*
 * Made Serializable so the fid can travel as an Intent extra; it is final and set only by the
 * constructor.
 */
package com.baidu.hi.file.view;

import java.io.Serializable;

/**
 * 转发到云盘的数据：被转发文件的 fid，随 Intent 传给 UploadChooserActivity。
 */
public class ForwardData implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String fid;

    public ForwardData(String fid) {
        this.fid = fid;
    }

    public String getFid() {
        return fid;
    }
}
