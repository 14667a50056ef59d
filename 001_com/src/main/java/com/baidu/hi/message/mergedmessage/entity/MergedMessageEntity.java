/*
 * Body data of a merged message: title, abstract text, the list of sub-messages, their message
 * ids, attached files, and the source and destination chats. Content and mids start as empty lists
 * while files starts null, and the list setters replace the lists outright. updateFileLocalPath
 * copies a local path from a lookup entity onto the attached file with the same fid.
 */
package com.baidu.hi.message.mergedmessage.entity;

import android.text.TextUtils;

import com.baidu.hi.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：融合消息，body里面的data字段实体
 */
public class MergedMessageEntity extends BaseEntity implements Serializable {
    private String abstractInfo;
    private List<SubMessage> content = new ArrayList<>();
    private ChatDestinationEntity destinationChat;
    /**
     * Null until setFiles is called; updateFileLocalPath loops over it, so it must be set before
     * that method runs.
     */
    private List<FileEntity> files;
    private List<Long> mids = new ArrayList<>();
    private ChatSourceEntity sourceChat;
    private String title;

    public String getAbstractInfo() {
        return abstractInfo;
    }

    public List<SubMessage> getContent() {
        return content;
    }

    public ChatDestinationEntity getDestinationChat() {
        return destinationChat;
    }

    public List<FileEntity> getFiles() {
        return files;
    }

    public List<Long> getMids() {
        return mids;
    }

    public ChatSourceEntity getSourceChat() {
        return sourceChat;
    }

    public String getTitle() {
        return title;
    }

    public void setAbstractInfo(final String abstractInfo) {
        this.abstractInfo = abstractInfo;
    }

    public void setContent(final List<SubMessage> content) {
        this.content = content;
    }

    public void setDestinationChat(final ChatDestinationEntity destinationChat) {
        this.destinationChat = destinationChat;
    }

    public void setFiles(final List<FileEntity> files) {
        this.files = files;
    }

    public void setMids(final List<Long> mids) {
        this.mids = mids;
    }

    public void setSourceChat(final ChatSourceEntity sourceChat) {
        this.sourceChat = sourceChat;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    /**
     * 更新file的本地路径
     */
    public void updateFileLocalPath(FileEntity localPathEntity) {
        // A lookup entity with a null or empty fid cannot match any file, so nothing is changed.
        if (TextUtils.isEmpty(localPathEntity.getFid())) {
            return;
        }
        // Linear scan in which only the first file with an equal fid gets the path and later
        // duplicates keep theirs; for example, with fids a, b, a and a lookup of a, only index 0
        // is updated.
        for (FileEntity fileEntity : files) {
            if (localPathEntity.getFid().equals(fileEntity.getFid())) {
                fileEntity.setLocalPath(localPathEntity.getLocalPath());
                break;
            }
        }
    }
}
