/*
 * Mutable event reporting a video thumbnail result: a result code, a message, the local path, the
 * video file id and the thumbnail id. Every field starts as 0 or null and is filled one at a time
 * through its setter, so a reader sees only the fields the sender chose to set.
 */
package com.baidu.hi.notes.otto;

import com.baidu.hi.BaseEvent;

public class VideoThumbnailOtto extends BaseEvent {

    private int code;
    private String localPath;
    private String message;
    private String videoFileId;
    private String thumbnailId;

    public int getCode() {
        return code;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getMessage() {
        return message;
    }

    public String getThumbnailId() {
        return thumbnailId;
    }

    public String getVideoFileId() {
        return videoFileId;
    }

    public void setCode(int coode) {
        this.code = coode;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setThumbnailId(String thumbnailId) {
        this.thumbnailId = thumbnailId;
    }

    public void setVideoFileId(String videoFileId) {
        this.videoFileId = videoFileId;
    }
}
