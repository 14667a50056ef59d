/*
 * Represents one picture or video in a selection, passed between screens as a Parcelable. It holds
 * the file path, media id, selection state, the chat message it belongs to and the full-image
 * download flags. The copy constructor and the parcel round trip each carry only a subset of the
 * fields. A field can therefore survive a copy but not a parcel, as messageChat does.
 */
package com.baidu.hi.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Photo implements Parcelable {

    public String photoPath; // 图片路径

    /** The path before the picture was edited (the edited copy is in photoPath). */
    public String originalPath;

    public long photoId;

    /** The media id before the picture was edited. */
    public long originalPhotoId;

    public boolean isChecked;// 图片是否被选中

    public MessageChat messageChat;// 消息信息

    public String dateToken;
    
    public boolean isFullImage = false ;
    
    public boolean isFullImageDownloading = false ;

    /** Shown from a smaller copy while its original (the local full image) is not loaded yet. */
    public boolean hasThumbnail = false;
    
    public boolean isFromCamera = false;

    public boolean isLocalFile = false; // 图片是本地文件, 不是相册中的
    
    public boolean isVideo = false;
    
    public long photoDuration;
    
    public String type;

    public int selectedPosition;
    
    public String extraData = null;
    
    /**
     * Starts at -1 and is kept by both the copy constructor and the parcel round trip.
     */
    public long sortKey = -1;

    /**
     * Copies ten fields, and messageChat is shared by reference. originalPath, originalPhotoId,
     * dateToken, hasThumbnail, isLocalFile, isVideo, photoDuration and type keep their defaults in
     * the copy.
     */
    public Photo(Photo photo){
    	this.photoPath = photo.photoPath;
        this.photoId = photo.photoId;
        this.isChecked = photo.isChecked;
        this.messageChat = photo.messageChat;
        this.isFullImage = photo.isFullImage;
        this.isFullImageDownloading = photo.isFullImageDownloading;
        this.isFromCamera = photo.isFromCamera;
        this.selectedPosition = photo.selectedPosition;
        this.extraData = photo.extraData;
        this.sortKey = photo.sortKey;
    }
    
    /**
     * Assigns false to flags that already start false, so every field keeps its declared default.
     */
    public Photo(){
        this.isFullImage = false ;
        this.isFullImageDownloading = false ;
        this.isFromCamera = false;
    }
    
    /**
     * Builds a photo from its path, media id, selection state and message; the other fields keep
     * their defaults.
     */
    public Photo(String path, long id, boolean checked, MessageChat chat) {
        this.photoPath = path;
        this.photoId = id;
        this.isChecked = checked;
        this.messageChat = chat;
        this.isFullImage = false ;
        this.isFullImageDownloading = false ;
        this.isFromCamera = false;
    }

    Photo(final Parcel parcel) {
        readFromParcel(parcel);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Photo> CREATOR = new Parcelable.Creator<Photo>() {
        public Photo createPhoto(Parcel parcel) {
            return new Photo(parcel);
        }

        public Photo[] newPhotoArray(int size) {
            return new Photo[size];
        }

        @Override
        public Photo createFromParcel(Parcel source) {
            return createPhoto(source);
        }

        @Override
        public Photo[] newArray(int size) {
            return newPhotoArray(size);
        }
    };

    /**
     * Each boolean travels as its own one-element array, so each read needs a fresh array of
     * length 1 to match the written length. Fields are read in the order writeToParcel writes
     * them.
     */
    private void readFromParcel(Parcel in) {
        photoPath = in.readString();
        photoId = in.readLong();
        selectedPosition = in.readInt();
        boolean[] mlist;
        mlist = new boolean[1];
        in.readBooleanArray(mlist);
        isChecked = mlist[0];
        mlist = new boolean[1];
        in.readBooleanArray(mlist);
        isFullImage = mlist[0];

        mlist = new boolean[1];
        in.readBooleanArray(mlist);
        isFullImageDownloading = mlist[0];
        
        mlist = new boolean[1];
        in.readBooleanArray(mlist);
        isFromCamera = mlist[0];
        
        mlist = new boolean[1];
        in.readBooleanArray(mlist);
        isVideo = mlist[0];
        // messageChat, originalPath, originalPhotoId, dateToken, hasThumbnail, isLocalFile,
        // photoDuration and type are not read and stay at their defaults.
        extraData = in.readString();
        sortKey = in.readLong();
    }

    @Override
    public String toString() {
        // Leaves out originalPath, originalPhotoId, hasThumbnail, isLocalFile, extraData and
        // sortKey.
        StringBuilder strReturn = new StringBuilder();
        strReturn.append("Photo");
        strReturn.append("{photoPath='").append(photoPath).append('\'');
        strReturn.append(", photoId=").append(photoId);
        strReturn.append(", isChecked=").append(isChecked);
        strReturn.append(", messageChat=").append(messageChat);
        strReturn.append(", dateToken='").append(dateToken).append('\'');
        strReturn.append(", isFullImage=").append(isFullImage);
        strReturn.append(", isFullImageDownloading=").append(isFullImageDownloading);
        strReturn.append(", isFromCamera=").append(isFromCamera);
        strReturn.append(", isVideo=").append(isVideo);
        strReturn.append(", photoDuration=").append(photoDuration);
        strReturn.append(", type='").append(type).append('\'');
        strReturn.append(", selectedPosition=").append(selectedPosition);
        strReturn.append('}');
        return strReturn.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the format readFromParcel mirrors: path, id, position, five flags,
        // extraData, sortKey.
        dest.writeString(photoPath);
        dest.writeLong(photoId);
        dest.writeInt(selectedPosition);
        dest.writeBooleanArray(new boolean[]{isChecked});
        dest.writeBooleanArray(new boolean[]{isFullImage});
        dest.writeBooleanArray(new boolean[]{isFullImageDownloading});
        dest.writeBooleanArray(new boolean[]{isFromCamera});
        dest.writeBooleanArray(new boolean[]{isVideo});
        dest.writeString(extraData);
        dest.writeLong(sortKey);
    }
}
