/*
 * Describes one chunk of a file being uploaded: its number, byte range, MD5, ETag, signature and
 * upload ids. It travels through a Parcel: writeToParcel writes it, and CREATOR reads it back
 * through readFromParcel in the same field order. Equality and hashing use only the chunk number.
 * Two parts with the same number therefore count as one in sets and maps, whatever their other
 * fields hold.
 */
package com.baidu.hi.file.fileshare;

import android.os.Parcel;
import android.os.Parcelable;

public class FShareFilePart implements Parcelable {
    // fid
    private String fileId;
    // upid
    private String uploadId;
    // 上传类型
    private int type;

    // 文件分片的编号
    private int num;
    // 分片的MD5值
    private String md5;
    // 分片的ETag值
    private String eTag;
    // 分片的签名
    private String sign;

    // 分片文件的起始位置
    private long start;
    // 当前分片的长度（bytes）
    private long size;

    // 是否已存在
    private boolean existed;

    /** Parcelable.Creator */
    public static final Creator<FShareFilePart> CREATOR = new Creator<FShareFilePart>() {
        // Delegates to the package-private Parcel constructor, which fills every field through
        // readFromParcel.
        public FShareFilePart createPart(Parcel source) {
            return new FShareFilePart(source);
        }

        @Override
        public FShareFilePart createFromParcel(Parcel source) {
            return createPart(source);
        }

        public FShareFilePart[] newPartArray(int size) {
            return new FShareFilePart[size];
        }

        @Override
        public FShareFilePart[] newArray(int size) {
            return newPartArray(size);
        }
    };

    public FShareFilePart() {

    }

    /**
     * Builds a part known only by its number; the other fields keep Java defaults (null, 0, false)
     * until set.
     */
    public FShareFilePart(int num) {
        this.num = num;
    }

    FShareFilePart(Parcel in) {
        readFromParcel(in);
    }

    /**
     * A Parcel is read by position, so the field order and types here must mirror writeToParcel
     * exactly. Any new field has to be added at the same position in both methods.
     */
    private void readFromParcel(Parcel in) {
        fileId = in.readString();
        uploadId = in.readString();
        type = in.readInt();
        num = in.readInt();
        md5 = in.readString();
        eTag = in.readString();
        sign = in.readString();
        start = in.readLong();
        size = in.readLong();
        // The flag travels as an int, 1 for true and 0 for false, matching writeToParcel.
        existed = (in.readInt() == 1) ? true : false;
    }

    public String getUploadId() {
        return uploadId;
    }

    public String getETag() {
        return eTag;
    }

    public String getSign() {
        return sign;
    }

    public long getStart() {
        return start;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setStart(long start) {
        this.start = start;
    }

    /**
     * Only num is compared, so two parts numbered 3 with different sizes or upload ids are equal.
     * Because getClass is compared, a subclass instance never equals an instance of this class.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        FShareFilePart other = (FShareFilePart) obj;
        if (num != other.num)
            return false;
        return true;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getFileId() {
        return this.fileId;
    }

    public String getMd5() {
        return this.md5;
    }

    public int getNum() {
        return this.num;
    }

    public long getSize() {
        return this.size;
    }

    public int getType() {
        return this.type;
    }

    /**
     * Returns num so that equal parts share a hash, keeping the contract with equals.
     */
    @Override
    public int hashCode() {
        return num;
    }

    public void setUploadId(String uploadId) {
        this.uploadId = uploadId;
    }

    public void setETag(String eTag) {
        this.eTag = eTag;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "FShareFilePart [fileId=" + fileId + " uploadId=" + uploadId + " type=" + type + " num=" + num
                + ", md5=" + md5 + ", eTag=" + eTag + ", sign=" + sign + ", start=" + start + ", size=" + size
                + ", existed=" + existed + "]";
    }

    /**
     * Any change to this order or these types must be matched in readFromParcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fileId);
        dest.writeString(uploadId);
        dest.writeInt(type);
        dest.writeInt(num);
        dest.writeString(md5);
        dest.writeString(eTag);
        dest.writeString(sign);
        dest.writeLong(start);
        dest.writeLong(size);
        dest.writeInt(existed ? 1 : 0);
    }
}
