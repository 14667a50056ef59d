/*
 * Describes a thumbnail upload as two ImageHeader objects, one for the thumbnail and one for the
 * original image, and encodes it as bytes. The short constructor fills the thumbnail's width,
 * height and quality from ImageLoader2 and picks the original's format from the file type. The
 * long constructor runs the short one first, then adds session, sqid, size, count and fragRange
 * and widens reserve to 12 bytes. getBytes(3) emits the full layout, with the session fields
 * before both headers; any other command emits only the headers, reserve and a length-prefixed
 * data block.
 */
package com.baidu.hi.image;

import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.ImageLoader2;
import com.baidu.hi.utils.StringUtils2;
import com.baidu.hi.utils.ToastUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;

/**
 * 上传缩略图
 */
class ThumbnailInfoRequest {

    private int sqid;
    private short count;
    private long sessionId;
    private int size;

    /**
     * len and data form an optional trailing block in encodeThumbnail; len itself is written even
     * when it is 0.
     */
    private int len;
    private byte[] data;
    private byte[] reserve;
    /**
     * One zero byte by default; the long constructor replaces it with the caller's array, and only
     * encodeFull writes it.
     */
    private byte[] fragRange = new byte[1];


    /**
     * 缩略图
     */
    public final ImageHeader thumbnail;

    /**
     * 原图
     */
    private final ImageHeader image;

    /**
     * @param sessionId 登录session
     * @param md5       用md5做图片id
     * @param fileName  图片类型，用于计算format
     * @param sqid      sqid 图片id
     * @param size      原图大小
     * @param count     原图分片个数
     */
    public ThumbnailInfoRequest(long sessionId, final String md5, final String fileName, int sqid, int size, short count, byte[] fragRange) {
        this(md5, fileName);
        this.sessionId = sessionId;
        this.sqid = sqid;
        this.size = size;
        this.count = count;
        // Overrides the 8-byte reserve set by the delegated constructor, giving encodeFull its 12
        // bytes.
        reserve = new byte[12];
        this.fragRange = fragRange;
    }

    public ThumbnailInfoRequest(final String md5, final String fileName) {
        reserve = new byte[8];
        thumbnail = new ImageHeader();
        thumbnail.imgWidth = ImageLoader2.getInstance().getThumbnailSize();
        thumbnail.imgHeight = ImageLoader2.getInstance().getThumbnailSize();
        thumbnail.imgQuality = ImageLoader2.getInstance().getThumbnailQuality();

        // The original image is keyed by its md5, which encodeFull later packs with
        // ImageHeader.md5ToBytes.
        image = new ImageHeader(md5);
        if (StringUtils2.isNotEmpty(fileName)) {
            int format;
            int micFormat;
            // The whole fileName, lowercased, is matched against "gif", "png" and "jpg". A name
            // such as "photo.jpg" falls to the default branch and gets the unknown format.
            switch (fileName.toLowerCase(Locale.getDefault())) {
                case "gif":
                    format = ImageFormatType.IMAGE_FORMAT_GIF.getValue();
                    micFormat = ImageFormatType.IMAGE_FORMAT_WEBPY.getValue();
                    break;
                case "png":
                    format = ImageFormatType.IMAGE_FORMAT_PNG.getValue();
                    micFormat = ImageFormatType.IMAGE_FORMAT_WEBPY.getValue();
                    break;
                case "jpg":
                    format = ImageFormatType.IMAGE_FORMAT_JPG.getValue();
                    micFormat = ImageFormatType.IMAGE_FORMAT_WEBPY.getValue();
                    break;
                default:
                    format = ImageFormatType.IMAGE_FORMAT_UNKNOWN.getValue();
                    // Every branch, and the empty-name case, gives the thumbnail the WEBPY format;
                    // only the original's format varies.
                    micFormat = ImageFormatType.IMAGE_FORMAT_WEBPY.getValue();
                    break;
            }
            image.imgType = format;
            thumbnail.imgType = micFormat;
        } else {
            image.imgType = ImageFormatType.IMAGE_FORMAT_UNKNOWN.getValue();
            thumbnail.imgType = ImageFormatType.IMAGE_FORMAT_WEBPY.getValue();
        }
    }


    /**
     * 获取请求的 bytes
     *
     * @param cmd 当前命令字
     * @return byte[]
     */
    public byte[] getBytes(final short cmd) {
        if (cmd == 3) {
            return encodeFull();
        } else {
            return encodeThumbnail();
        }
    }

    private byte[] encodeThumbnail() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        try {
            dos.write(thumbnail.getBytes());
            dos.write(image.getBytes());
            dos.write(reserve);
            // The length goes before the data so the block has a known size. data is appended only
            // when len is non-zero and data is non-null.
            dos.write(ToastUtil.intToBytes(len));
            if (len != 0 && null != data) {
                dos.write(data);
            }
            dos.flush();
            return bos.toByteArray();
        } catch (IOException e) {
            LogUtil.e("RQSTThumbnailInfo", "", e);
        } finally {
            try {
                dos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private byte[] encodeFull() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        try {
            // The order is session id, sqid, md5, size and count, then both headers, reserve and
            // fragRange.
            dos.write(ToastUtil.longToBytes(sessionId));
            dos.write(ToastUtil.intToBytes(sqid));
            dos.write(ImageHeader.md5ToBytes(image.md5));
            dos.write(ToastUtil.intToBytes(size));
            dos.write(ToastUtil.shortToBytes(count));
            dos.write(thumbnail.getBytes());
            dos.write(image.getBytes());
            dos.write(reserve);
            dos.write(fragRange);
            dos.flush();
            return bos.toByteArray();
        } catch (IOException e) {
            LogUtil.e("RQSTThumbnailInfo", "", e);
        } finally {
            try {
                dos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    @Override
    public String toString() {
        return "[sessionId=" + sessionId + ", sqid=" + sqid + ", size=" + size
                + ", count=" + count + " " + thumbnail.toString()
                + " " + image.toString() + ", reverse=" + Arrays.toString(reserve) + ", fragRange"
                + Arrays.toString(fragRange) + " ]";
    }
}
