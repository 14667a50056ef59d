/*
 * Attachment record that travels between Android components as a Parcelable and maps to a file in
 * local storage. The parcel constructor reads fields in exactly the order writeToParcel writes
 * them, and CREATOR routes unparcelling to that constructor. getLocalFilePath picks the internal
 * or external mail root from internalFlag, appends the location and file name, and creates the
 * directory on the way.
 */
package com.baidu.hi.email.store;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.io.File;

public class HiEmailAttachment extends EmailItem implements Parcelable {
    private String cachedFile;
    private String contentId;
    private String attachmentServerId;
    private String mFileName;
    private String mMimeType;
    private String mContent;

    private String location;

    private String mEncoding;
    private int mSize;
    private int mFlags;

    // 0 means the file lives in internal storage, 1 in external storage
    private int internalFlag;

    private int messageKey;
    private int accountKey;

    /**
     * Starts at 0 from the public constructor; setUiState logs every new value.
     */
    private int uiState;

    private String remoteKey;

    private boolean inline;

    public HiEmailAttachment() {
        uiState = 0;
    }

    /**
     * Field order must match writeToParcel one for one, id first and internalFlag last; reordering
     * or adding a field on only one side shifts every value read after it.
     */
    HiEmailAttachment(Parcel parcel) {
        setId(parcel.readInt());
        mFileName = parcel.readString();
        mMimeType = parcel.readString();
        mSize = parcel.readInt();
        contentId = parcel.readString();
        attachmentServerId = parcel.readString();
        messageKey = parcel.readInt();
        location = parcel.readString();
        mEncoding = parcel.readString();
        mContent = parcel.readString();
        mFlags = parcel.readInt();
        accountKey = parcel.readInt();
        uiState = parcel.readInt();
        remoteKey = parcel.readString();
        // inline travels as an int: 1 reads back as true, any other value as false.
        inline = parcel.readInt() == 1;
        cachedFile = parcel.readString();
        internalFlag = parcel.readInt();
    }

    /**
     * Any value other than 0 counts as external storage.
     */
    private boolean isInternalStorage() {
        if (internalFlag == 0) {
            return true;
        } else {
            return false;
        }
    }

    void setInline(boolean inline) {
        this.inline = inline;
    }

    public void setInternalStorage(boolean internalStorage) {
        internalFlag = internalStorage ? 0 : 1;
    }

    void setMessageKey(int messageKey) {
        this.messageKey = messageKey;
    }

    void setAccountKey(int accountKey) {
        this.accountKey = accountKey;
    }

    void setUiState(int uiState) {
        Log.e("Attachment:", "" + uiState);
        this.uiState = uiState;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so 0.
        return 0;
    }


    void setCachedFile(String cachedFile) {
        this.cachedFile = cachedFile;
    }

    String getContentId() {
        return contentId;
    }

    public String getFileName() {
        return mFileName;
    }

    public String getLocation() {
        return location;
    }

    public String getMimeType() {
        return mMimeType;
    }

    public int getSize() {
        return mSize;
    }

    void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public void setFileName(String fileName) {
        this.mFileName = fileName;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setMimeType(String mimeType) {
        this.mMimeType = mimeType;
    }

    public void setSize(int fileSize) {
        this.mSize = fileSize;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeInt(getId());
        dest.writeString(mFileName);
        dest.writeString(mMimeType);
        dest.writeInt(mSize);
        dest.writeString(contentId);
        dest.writeString(attachmentServerId);
        dest.writeInt(messageKey);
        dest.writeString(location);
        dest.writeString(mEncoding);
        dest.writeString(mContent);
        dest.writeInt(mFlags);
        dest.writeInt(accountKey);
        dest.writeInt(uiState);
        dest.writeString(remoteKey);
        dest.writeInt(inline ? 1 : 0);
        dest.writeString(cachedFile);
        dest.writeInt(internalFlag);
    }

    /**
     * Static field Parcel uses to rebuild instances; newArray serves typed array creation.
     */
    public static final Parcelable.Creator<HiEmailAttachment> CREATOR =
            new Creator<HiEmailAttachment>() {
                @Override
                public HiEmailAttachment[] newArray(int size) {
                    return new HiEmailAttachment[size];
                }

                @Override
                public HiEmailAttachment createFromParcel(Parcel parcel) {
                    return fromParcel(parcel);
                }

                public HiEmailAttachment fromParcel(Parcel parcel) {
                    return new HiEmailAttachment(parcel);
                }
            };

    public int getUiState() {
        return uiState;
    }

    public boolean isInline() {
        return inline;
    }

    String getCachedFile() {
        return cachedFile;
    }

    public String getLocalFilePath() {
        // Creates root/location on every call and ignores the mkdirs result, so this getter has a
        // file-system side effect.
        new File(((isInternalStorage()) ? EmailAccountManager.getMailRootPath() : EmailAccountManager.getInstance().getMailDirectory()) + "/" + getLocation()).mkdirs();
        // Same root choice repeated; location "3/42" and file name "docs/a.pdf" yield
        // "<root>/3/42/a.pdf".
        return (isInternalStorage() ? EmailAccountManager.getMailRootPath() : EmailAccountManager.getInstance().getMailDirectory()) + "/" + getLocation() + "/" + localFileName();
    }

    private String localFileName() {
        String name = getFileName();
        // File.getName keeps only the last path component, so directory parts in the stored name
        // never reach the local path; a null name stays null.
        return name == null ? null : new File(name).getName();
    }

    int getMessageKey() {
        return messageKey;
    }

    int getAccountKey() {
        return accountKey;
    }
}
