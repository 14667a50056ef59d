/*
 * Describes one attachment of a note, mapped to and from JSON by fastjson: server ids, hashes,
 * size, type and the path of a local copy. getDownloadedFile combines localPath and size to decide
 * whether the local copy can be returned. The nested Params holds extra per-file data, and its
 * fileName and md5 are left out of JSON output. The FILE_TYPE_* and SOURCE_TYPE_* constants name
 * integer codes, but the setters accept any int and never check against them.
 */
package com.baidu.hi.notes.bean;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.baidu.hi.BaseEntity;

import java.io.File;
import java.io.Serializable;

public class NotesFilesEntity extends BaseEntity implements Serializable {

    /**
     * Codes: image 1, audio 2, video 3, other 4. Nothing in this class maps fileType onto them.
     */
    public static final int FILE_TYPE_AUDIO = 2;
    public static final int FILE_TYPE_IMAGE = 1;
    public static final int FILE_TYPE_OTHER = 4;
    public static final int FILE_TYPE_VIDEO = 3;
    private String bmd5;
    private String fileId;
    private String fileName;
    private int fileType;
    private int localNoteId;//关联的那个笔记id
    private long pageId;
    private Params params;
    private String sha256;
    private long size;
    private String md5;
    private int source;
    private String type;
    private boolean inline;
    private String name;
    /**
     * Path of the local copy; getDownloadedFile treats null or empty as having no local file.
     */
    private String localPath;

    /**
     * 如果本地文件存在并且文件大小与记录的大小一致，则返回该文件，否则返回null
     */
    public static File getDownloadedFile(NotesFilesEntity attachModel) {

        // With no path there is nothing to look up, so the file system is not touched.
        if (TextUtils.isEmpty(attachModel.getLocalPath())) {
            return null;
        }

        File localFile = new File(attachModel.getLocalPath());
        if (localFile.exists()) {
            // A file that exists but differs in length from the recorded size is treated as
            // absent. With size 1024 and 1000 bytes on disk, null is returned; a recorded size of
            // 0 matches an existing empty file.
            if (localFile.length() == attachModel.getSize()) {
                return localFile;
            }
        }

        return null;
    }

    /**
     * 笔记附件来源：聊消息的附件
     */
    public static final int SOURCE_TYPE_MSG = 1;

    /**
     * 笔记附件来源：用户新增附件
     */
    public static final int SOURCE_TYPE_USER_ADD = 2;
    /**
     * Left out when fastjson writes this object as JSON. It is not transient, so Java
     * serialization still includes it.
     */
    @JSONField(serialize = false)
    private String originalFid;

    public String getBmd5() {
        return bmd5;
    }

    public String getFileId() {
        return fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public int getFileType() {
        return fileType;
    }

    public int getLocalNoteId() {
        return localNoteId;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getMd5() {
        return md5;
    }

    public String getName() {
        return name;
    }

    public String getOriginalFid() {
        return originalFid;
    }

    public long getPageId() {
        return pageId;
    }

    public Params getParams() {
        return params;
    }

    public String getSha256() {
        return sha256;
    }

    public long getSize() {
        return size;
    }

    public int getSource() {
        return source;
    }

    public String getType() {
        return type;
    }

    public boolean isInline() {
        return inline;
    }

    public void setBmd5(String bmd5) {
        this.bmd5 = bmd5;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public void setInline(boolean inline) {
        this.inline = inline;
    }

    public void setLocalNoteId(int localNoteId) {
        this.localNoteId = localNoteId;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOriginalFid(String originalFid) {
        this.originalFid = originalFid;
    }

    public void setPageId(long pageId) {
        this.pageId = pageId;
    }

    public void setParams(Params params) {
        this.params = params;
    }

    public void setSha256(String sha256) {
        this.sha256 = sha256;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Omits localNoteId, name, type and originalFid. Params is added through its own toString.
        return "pageId:" + pageId + ",inline:" + inline + ",source:" + source + ",localPath:" + localPath + ",fileId:" +
                fileId + ",fileType:" + fileType + ",fileName:" + fileName + ",size:" + size + ",md5:" + md5 + ",bmd5:" +
                bmd5 + ",sha256:" + sha256 + ",params:" + params;
    }

    /**
     * Extra data nested under params. fastjson writes thumbnailId and timespan to JSON, while
     * fileName and md5 are skipped on output.
     */
    public static class Params extends BaseEntity implements Serializable {

        private String thumbnailId;

        private long timespan;

        @JSONField(serialize = false)
        private String fileName;

        @JSONField(serialize = false)
        private String md5;

        public String getFileName() {
            return fileName;
        }

        public String getMd5() {
            return md5;
        }

        public String getThumbnailId() {
            return thumbnailId;
        }

        public long getTimespan() {
            return timespan;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public void setMd5(String md5) {
            this.md5 = md5;
        }

        public void setThumbnailId(String thumbnailId) {
            this.thumbnailId = thumbnailId;
        }

        public void setTimespan(long timespan) {
            this.timespan = timespan;
        }
    }

}
