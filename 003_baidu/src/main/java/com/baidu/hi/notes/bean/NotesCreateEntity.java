/*
 * Carries the fields used to create a note, mapped by fastjson with remark under the JSON key
 * abstract. Every setter stores its argument unchanged except setTitle, which caps the title at
 * MAX_TITLE_LEN characters.
 */
package com.baidu.hi.notes.bean;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.baidu.hi.BaseEntity;

import java.util.List;

public class NotesCreateEntity extends BaseEntity {
    private int format;
    private String title;
    @JSONField(name = "abstract")
    private String remark;
    private String content;
    private long createTime;
    private long updateTime;
    private int fromType;//添加笔记的来源
    private NotesChatSourceEntity chatSource;
    private List<NotesFilesEntity> files;
    /**
     * Limit in Java chars (UTF-16 units) that setTitle applies to the title.
     */
    private static final int MAX_TITLE_LEN = 30;

    public NotesChatSourceEntity getChatSource() {
        return chatSource;
    }

    public String getContent() {
        return content;
    }

    public long getCreateTime() {
        return createTime;
    }


    public List<NotesFilesEntity> getFiles() {
        return files;
    }

    public int getFormat() {
        return format;
    }

    public int getFromType() {
        return fromType;
    }

    public String getRemark() {
        return remark;
    }

    public String getTitle() {
        return title;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setChatSource(NotesChatSourceEntity chatSource) {
        this.chatSource = chatSource;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }


    public void setFiles(List<NotesFilesEntity> files) {
        this.files = files;
    }

    public void setFormat(int format) {
        this.format = format;
    }

    public void setFromType(int fromType) {
        this.fromType = fromType;
    }


    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * 如果超过了限制的最大的长度的话就直接截取限制的长度。
     */
    public void setTitle(String title) {
        // Null and empty titles skip the length check and are stored exactly as given.
        if(!TextUtils.isEmpty(title)){
            // A title shorter than 30 is kept whole, and a 45-char title becomes its first 30
            // chars. A title of exactly 30 goes through substring(0, 30), which gives back the
            // same text.
            if(title.length() < MAX_TITLE_LEN){
                this.title = title;
            }else{
                this.title = title.substring(0,MAX_TITLE_LEN);
            }
        }else{
            this.title = title;
        }
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    public String toString() {
        // Omits format, createTime, chatSource and files.
        return "fromType:" + fromType + ",title:" + title + ",remark:" + remark + ",content:" + content + ",updateTime:" + updateTime;
    }
}
