/*
 * Holds one note's full record as mapped to and from JSON by fastjson, along with local state such
 * as the sync flag and the attached files. Accessors read and write each field directly. The two
 * methods with real logic both walk the files list: one checks whether any attachment still lacks
 * a file id, and the other copies a local path onto the attachment whose id matches. setFiles
 * stores the caller's list itself, so updateFileLocalPath changes entries the caller also holds.
 */
package com.baidu.hi.notes.bean;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.baidu.hi.BaseEntity;

import java.io.Serializable;
import java.util.List;

public class NoteDetailsEntity extends BaseEntity implements Serializable {
    private int id;
    /**
     * Starts at 1 rather than 0, so the value stays 1 until setFormat or parsed JSON sets it.
     */
    private int format = 1;
    private long modifyTime;
    private long noteId;
    private int fromType;
    private int isShared;
    private int isSticked;
    private long createTime;
    private long updateTime;
    private long lastUpdateTime;
    private String directoryId;
    private String title;
    /**
     * Named remark in Java but read and written under the JSON key abstract, because abstract is a
     * reserved word and can't be a field name.
     */
    @JSONField(name = "abstract")
    private String remark;
    private String content;
    private String contentMD5;
    private String tags;
    private String sharedId;
    private String extraInfo;
    private boolean isDelete;
    private int code;
    private NotesChatSourceEntity chatSource;
    private List<NotesFilesEntity> files;
    /**
     * Starts true, so a record counts as synced until setSynced(false) is called.
     */
    private boolean isSynced = true;


    public NotesChatSourceEntity getChatSource() {
        return chatSource;
    }

    public int getCode() {
        return code;
    }

    public String getContent() {
        return content;
    }

    public String getContentMD5() {
        return contentMD5;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getDirectoryId() {
        return directoryId;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    /**
     * Returns the stored list, not a copy; changes made through it are seen by hasUnuploadedFile
     * and updateFileLocalPath.
     */
    public List<NotesFilesEntity> getFiles() {
        return files;
    }

    public int getFormat() {
        return format;
    }

    public int getFromType() {
        return fromType;
    }

    public int getId() {
        return id;
    }

    public int getIsShared() {
        return isShared;
    }

    public int getIsSticked() {
        return isSticked;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public long getNoteId() {
        return noteId;
    }

    public String getRemark() {
        return remark;
    }

    public String getSharedId() {
        return sharedId;
    }

    public String getTags() {
        return tags;
    }

    public String getTitle() {
        return title;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    /**
     * Returns true at the first attachment whose file id is null or empty. For files [a with id
     * f1, b with an empty id], the loop returns true at b. A null or empty list gives false.
     */
    public boolean hasUnuploadedFile(){
        if(files == null || files.isEmpty()){
            return false;
        }
        for(NotesFilesEntity file : files){
            if(TextUtils.isEmpty(file.getFileId())){
                return true;
            }
        }
        return false;
    }

    public boolean isDelete() {
        return isDelete;
    }

    public boolean isSynced() {
        return isSynced;
    }

    public void setChatSource(NotesChatSourceEntity chatSource) {
        this.chatSource = chatSource;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setContentMD5(String contentMD5) {
        this.contentMD5 = contentMD5;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setDelete(boolean delete) {
        isDelete = delete;
    }

    public void setDirectoryId(String directoryId) {
        this.directoryId = directoryId;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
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

    public void setId(int id) {
        this.id = id;
    }

    public void setIsShared(int isShared) {
        this.isShared = isShared;
    }

    public void setIsSticked(int isSticked) {
        this.isSticked = isSticked;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public void setNoteId(long noteId) {
        this.noteId = noteId;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setSharedId(String sharedId) {
        this.sharedId = sharedId;
    }

    public void setSynced(boolean synced) {
        isSynced = synced;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    public String toString() {
        // Leaves out format, code, isDelete, chatSource and files, so those never appear in this
        // text.
        return "id:" + id + ",noteId:" + noteId + ",fromType:" + fromType + ",title:" + title + ",remark:" +
                remark + ",content" + content + ",contentMD5:" + contentMD5 + ",isSticked:" + isSticked +
                ",isShared:" + isShared + ",createTime:" + createTime + ",updateTime:" + updateTime + ",lastUpdateTime:" +
                lastUpdateTime + "," + "modifyTime:" + modifyTime + ",tags:" + tags + ",directoryId:" + directoryId +
                ",sharedId:" + sharedId + ",extraInfo:" + extraInfo + ",isSynced:" + isSynced;
    }

    /**
     * 替换格式化内容文件的来源路径。
     */
    public void updateFileLocalPath(NotesFilesEntity sourceFile){
        // A source without a file id can't be matched, so nothing changes in that case. Otherwise
        // files must be non-null, since the loop iterates it directly.
        if (!TextUtils.isEmpty(sourceFile.getFileId())) {
            for (NotesFilesEntity notesFilesEntity : files) {
                // Only the first entry whose file id equals the source's gets the new local path;
                // the break keeps any later entry with the same id unchanged.
                if (sourceFile.getFileId().equals(notesFilesEntity.getFileId())) {
                    notesFilesEntity.setLocalPath(sourceFile.getLocalPath());
                    break;
                }
            }
        }
    }
}
