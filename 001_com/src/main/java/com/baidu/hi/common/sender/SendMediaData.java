/*
 * Holds the data for one media send: photos or a video, plus text, mention ids, a task, a
 * priority, a send type and a photo count. Each value is stored by its setter and returned
 * unchanged by its getter; only getPhotoPaths derives a new value.
 */
package com.baidu.hi.common.sender;

import com.baidu.hi.common.transaction.NotifyMessage;
import com.baidu.hi.entity.VideoEntity;
import com.baidu.hi.entity.Photo;
import com.baidu.hi.task.models.OATask;

import java.util.ArrayList;
import java.util.List;

/**
 * 发送多张图和视频的对象
 */
public class SendMediaData extends NotifyMessage {
    private int sendType;

    /**
     * (多张)图片列表
     */
    private Photo[] photos;

    /**
     * 视频数据
     */
    private VideoEntity videoEntity;

    public void setSendType(final int type) {
        this.sendType = type;
    }

    /**
     * 图片数组
     */
    public void setPhotos(final Photo[] list) {
        // The caller's array is stored itself, not copied, so later changes to it show through
        // getPhotos and getPhotoPaths.
        this.photos = list;
    }

    /**
     * 视频对象
     */
    public void setVideoEntity(final VideoEntity obj) {
        this.videoEntity = obj;
    }

    private int priority;
    /**
     * Stored separately from photos, so it need not equal the array's length.
     */
    private int photoCount;
    private OATask task;
    private String text;
    private List<String> mentionIds;

    public void setPriority(final int priority) {
        this.priority = priority;
    }

    public void setPhotoCount(final int count) {
        this.photoCount = count;
    }

    public void setTask(final OATask task) {
        this.task = task;
    }

    public void setMentionIds(final List<String> mentionIds) {
        this.mentionIds = mentionIds;
    }

    public void setText(final String text) {
        this.text = text;
    }

    /**
     * The paths of the photos, in their order; null when no photos were set.
     */
    public List<String> getPhotoPaths() {
        if (photos == null) {
            return null;
        }
        List<String> paths = new ArrayList<>(photos.length);
        // Each element must be non-null because photoPath is read directly; the list has the same
        // size and order as the array.
        for (Photo photo : photos) {
            paths.add(photo.photoPath);
        }
        return paths;
    }

    public Photo[] getPhotos() {
        return photos;
    }

    public VideoEntity getVideoEntity() {
        return videoEntity;
    }

    public OATask getTask() {
        return task;
    }

    public List<String> getMentionIds() {
        return mentionIds;
    }

    public int getSendType() {
        return sendType;
    }

    public String getText() {
        return text;
    }

    public int getPriority() {
        return priority;
    }

    public int getPhotoCount() {
        return photoCount;
    }
}
