/*
 * Extends the notes file entity with two string ids, fid and messageFid;
 * MergedMessageEntity.updateFileLocalPath matches entries by fid to copy a local path onto them.
 */
package com.baidu.hi.message.mergedmessage.entity;

import com.baidu.hi.notes.bean.NotesFilesEntity;

import java.io.Serializable;

/**
 * 类描述：融合消息文件实体
 */
public class FileEntity extends NotesFilesEntity implements Serializable {
    private String fid;

    private String messageFid;

    public String getFid() {
        return fid;
    }

    public String getMessageFid() {
        return messageFid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public void setMessageFid(String messageFid) {
        this.messageFid = messageFid;
    }
}
