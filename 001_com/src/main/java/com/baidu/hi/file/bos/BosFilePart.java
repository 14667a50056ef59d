/*
 * Immutable description of one slice of a file for part-wise transfer: its number, the MD5 of its
 * bytes, and its byte offset and length.
 */
package com.baidu.hi.file.bos;

public class BosFilePart {
    private int partNumber; // 分片序号
    private String md5; // 分片内容md5
    /**
     * Together with partSize this spans bytes [partStart, partStart + partSize); for example,
     * start 4096 and size 1024 cover bytes 4096 to 5119.
     */
    private long partStart; // 分片起始戳
    private long partSize; // 分片片长

    public BosFilePart(int partNumber, String md5, long partStart, long partSize) {
        this.partNumber = partNumber;
        this.md5 = md5;
        this.partStart = partStart;
        this.partSize = partSize;
    }

    /**
     * 获取序号
     */
    public int getPartNumber() {
        return partNumber;
    }

    /**
     * 获取文件分片起始位置
     */
    public long getPartStart() {
        return partStart;
    }

    /**
     * 获取分片文件片长
     */
    public long getPartSize() {
        return partSize;
    }

    /**
     * 获取分片md5
     */
    public String getMd5() {
        return md5;
    }

    @Override
    public String toString() {
        return "PartMD5 [" + "partNumber=" + partNumber + ", md5=" + md5 + ", partStart=" + partStart + ", partSize=" + partSize + "]";
    }
}
