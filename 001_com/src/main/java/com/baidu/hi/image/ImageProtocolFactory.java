/*
 * Decodes image-server replies that arrive on a MINA session and writes downloaded image data to
 * disk. decode chooses the path by header version: version 3 goes to segmented decoding, and every
 * other version goes to default handling. Both paths switch on serviceType and wrap the auth,
 * image-info or thumbnail response in an ImagePacket. For download replies they pull the payload
 * out of the IoBuffer through readBytes and save it under a directory chosen by image type. State
 * that spans packets lives in the session's "image" SessionAttachment: its ImageTask holds
 * fragment bookkeeping, and its finishTransferTime is stamped when a transfer ends.
 */
package com.baidu.hi.image;

import android.graphics.Bitmap;

import com.baidu.hi.common.Constant;
import com.baidu.hi.utils.FileUtil3;
import com.baidu.hi.utils.ImageCompressor;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.ThumbnailConfig;
import com.baidu.hi.utils.ToastUtil;

import java.io.File;
import java.util.Arrays;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;

/**
 * 图片协议解码器
 */
public class ImageProtocolFactory {
    /**
     * volatile is needed for the double-checked locking in getInstance, so a thread that skips the
     * lock never sees a half-built instance.
     */
    private static  volatile ImageProtocolFactory instance;
    private ImageProtocolFactory(){
    }

    /**
     * 获取实例
     * @return 协议单实例
     */
    public static  ImageProtocolFactory getInstance(){
        // The unlocked check avoids taking the lock once the instance exists. The second check
        // inside the lock stops two racing threads from each creating one.
        if(instance==null){
            synchronized (ImageProtocolFactory.class) {
                if(instance==null){
                    instance=new ImageProtocolFactory();
                }
            }
        }
        return instance;
    }

    /**
     * 将数据读入到指定字节数组中
     */
    private byte[] readBytes(IoBuffer buffer, int len) {
        // Negative lengths and lengths beyond the remaining bytes are rejected before allocating,
        // so a bad length field neither allocates a huge array nor partly consumes the buffer. For
        // example, with 10 bytes remaining and len 12 it throws and the position is unchanged.
        if (len < 0 || len > buffer.remaining()) {
            throw new java.nio.BufferUnderflowException();
        }
        byte[] b = new byte[len];
        // get(b) advances the buffer position by len, so successive readBytes calls read
        // consecutive fields of the body.
        buffer.get(b);
        return b;
    }

    /**
     * 解码默认处理
     */
    private ImagePacket decodeDefault(IoSession s, ImagePacketHeader imageHead,
                                    ImageInfoResponse imageInfo,
                                    ThumbnailInfoResponse thumbInfo,
                                    IoBuffer buffer) {
        // Stays null for any service type not listed, and the caller receives that null.
        ImagePacket imagePacket = null;
        final ImageTask image;
        switch (imageHead.serviceType) {
            case (short) 0x8002: // 认证请求返回
            case (short) 0x8003:
            case (short) 0x8004:
                // In this protocol version the auth reply body is a single 4-byte integer.
                imagePacket = new ImagePacket(imageHead, new ImageAuthResponse(ToastUtil.bytesToInt(readBytes(buffer, 4))));
                break;
            case (short) 0x8020:
            case (short) 0x8021:
            case (short) 0x8022:
                imagePacket = new ImagePacket(imageHead, imageInfo, null);
                break;

            case (short) 0x8023:
            case (short) 0x8024:
            case (short) 0x8025:
                // The cast expects the session attribute "image" to hold a SessionAttachment. If
                // it is absent, the field write below throws NullPointerException.
                SessionAttachment sAttach = (SessionAttachment) s
                        .getAttribute("image");// 取出会话附件

                sAttach.finishTransferTime = System.currentTimeMillis();
                LogUtil.I("ImageProtocolFactory", "change thread num :: finshTransferTime:" + sAttach.finishTransferTime);
                imagePacket = new ImagePacket(imageHead, imageInfo, null);
                break;

            case (short) 0x8026: // 文件下载返回，包体为文件数据
            case (short) 0x8027:
            case (short) 0x8028:
                sAttach = (SessionAttachment) s.getAttribute("image");// 取出会话附件
                image = sAttach.image;
                sAttach.finishTransferTime = System.currentTimeMillis();
                LogUtil.I("ImageProtocolFactory", "change thread num :: finshTransferTime:" + sAttach.finishTransferTime);
                imagePacket = new ImagePacket(imageHead, imageInfo, null);

                LogUtil.i("ImageProtocolFactory", "下载成功， 写入文件 图片[" + imageInfo.md5
                        + "]大小为 " + imageInfo.len);

                // The whole file comes in this one packet. A zero length writes nothing, but the
                // packet is still returned.
                if (imageInfo.len > 0) {
                    byte[] b = readBytes(buffer, imageInfo.len);

                    // The key is md5, a dot, then imageType. For example, md5 "ab12" with type
                    // "jpg" gives "ab12.jpg". Each save helper prefixes its own directory.
                    String key =  image.md5 + "." + image.imageType;
                    switch (image.type) {
                        case 1:
                            saveType1File(key, b);
                            // This must follow saveType1File, because generateThumbnail reads the
                            // original from the type-1 directory under the same name.
                            generateThumbnail(key);
                            break;
                        case 2:
                            saveType2File(key, b);
                            break;
                        case 3:
                        case 5:
                            saveType3File(key, b);
                            break;
                        default:
                            saveDefaultFile(key, b);
                            break;
                    }
                }

                break;

            case (short) 0x802F: // 缩略图下载返回
                sAttach = (SessionAttachment) s.getAttribute("image");// 取出会话附件
                image = sAttach.image;

                imagePacket = new ImagePacket(imageHead, thumbInfo, null);

                LogUtil.i("ImageProtocolFactory", "下载成功， 写入文件 图片[" + thumbInfo.secondary.md5
                        + "]大小为 " + thumbInfo.primary.imgSize);

                // The byte count depends on ret. With ret 1, secondary.imgSize bytes are read and
                // stored as both the type-1 original and the thumbnail. With ret 0,
                // primary.imgSize bytes are stored as the thumbnail only. Bytes are consumed even
                // when image.type is not 0, which keeps the buffer position right, but in that
                // case nothing is saved.
                if (thumbInfo.len > 0) {
                    String key =  image.md5 + "." + image.imageType;
                    if (thumbInfo.ret == 1) {
                        byte[] b = readBytes(buffer, thumbInfo.secondary.imgSize);
                        if (image.type == 0) {
                            saveType1File(key, b);
                            saveThumbFile(key, b);
                        }
                    } else if (thumbInfo.ret == 0) {
                        byte[] b = readBytes(buffer, thumbInfo.primary.imgSize);
                        if (image.type == 0) {
                            saveThumbFile(key, b);
                        }
                    }
                }

                break;

            case (short) 0x8031: // 头像下载返回
                sAttach = (SessionAttachment) s.getAttribute("image");// 取出会话附件
                image = sAttach.image;

                imagePacket = new ImagePacket(imageHead, thumbInfo, null);

                // Falls back to the secondary size when the primary size is zero. For example,
                // primary 0 and secondary 2048 gives 2048 bytes read.
                int len = thumbInfo.primary.imgSize == 0 ? thumbInfo.secondary.imgSize : thumbInfo.primary.imgSize;
                LogUtil.i("ImageProtocolFactory", "下载成功， 写入文件 图片[" + thumbInfo.secondary.md5
                        + "]大小为 " + len);

                if (thumbInfo.len > 0) {
                    String key =  image.md5 + "." + image.imageType;
                    byte[] b = readBytes(buffer, len);
                    saveDefaultFile(key, b);
                }

                break;

            default:
                break;
        }
        return imagePacket;
    }

    /**
     * 解码分片处理
     */
    private ImagePacket decodeSegment(IoSession s, ImagePacketHeader imageHead,
                                      ImageInfoResponse imageInfo,
                                      ThumbnailInfoResponse thumbInfo,
                                      IoBuffer buffer) {
        // Version-3 handling, where file, thumbnail and avatar downloads arrive as numbered
        // fragments across several packets.
        ImagePacket imagePacket = null;
        final ImageTask image;
        SessionAttachment sAttach;
        switch (imageHead.serviceType) {
            case (short) 0x8002: // 认证请求返回
            case (short) 0x8003:
            case (short) 0x8004:
                // The auth reply layout is an 8-byte timestamp, a 4-byte sequence, one skipped
                // byte, one verify byte, then 12 skipped bytes, for 26 bytes consumed in all.
                long timestamp = ToastUtil.bytesToLong(readBytes(buffer, 8));
                int sequence = ToastUtil.bytesToInt(readBytes(buffer, 4));
                buffer.skip(1);
                byte verify = buffer.get();
                buffer.skip(12);
                imagePacket = new ImagePacket(imageHead, new ImageAuthResponse(
                        timestamp, sequence, verify));
                LogUtil.d("ImageProtocolFactory", "认证回包 :: " + imagePacket.toString());
                break;
            case (short) 0x8020:
            case (short) 0x8021:
            case (short) 0x8022:
            case (short) 0x8023:
            case (short) 0x8024:
            case (short) 0x8025:
                imagePacket = new ImagePacket(imageHead, imageInfo, null);
                break;

            case (short) 0x8026: // 文件下载返回，包体为文件分片数据
            case (short) 0x8027:
            case (short) 0x8028:
                sAttach = (SessionAttachment) s.getAttribute("image");// 取出会话附件
                image = sAttach.image;
                imagePacket = new ImagePacket(imageHead, imageInfo, null);

                // Fragment handling runs only for result 0, or for result 1 with a non-empty
                // payload. Any other result returns the packet with no disk work.
                if (imageInfo.result == 0 || (imageInfo.result == 1 && imageInfo.len > 0)) { // 没有错误时
                    String key;
                    String parentPath;
                    switch (image.type) {
                        case 1:
                            parentPath = Constant.TYPE1_IMAGE_DIR;
                            break;
                        case 2:
                            parentPath = Constant.TYPE2_IMAGE_DIR;
                            break;
                        case 3:
                        case 5:
                            parentPath = Constant.TYPE3_IMAGE_DIR;
                            break;
                        default:
                            parentPath = Constant.DEFAULT_IMAGE_DIR;
                            break;
                    }
                    // Fragments build up in a file named by md5 alone, with no extension. It gets
                    // its extension only after the md5 check passes.
                    key = parentPath + image.md5;

                    LogUtil.i("ImageProtocolFactory", "分片[" + imageInfo.status
                            + "]下载完成，开始位置为 " + imageInfo.pos + ", 大小为 "
                            + imageInfo.len);

                    // status is the fragment index. Fragment 0 deletes any leftover partial file.
                    // The flush loop below writes nothing until fragment 0 is held, so this cannot
                    // discard fragments already appended for the current transfer.
                    if (imageInfo.status == 0) {
                        FileUtil3.deleteFile(new File(key), false);
                    }

                    if (imageInfo.result == 1) {
                        image.fileSize = imageInfo.len;
                    }

                    // Fragment arrays are created lazily from the first 4 bytes of reserve. The
                    // count must be in 1..Short.MAX_VALUE because fragCount is a short, so 40000
                    // is rejected. break leaves the outer switch with failure code -0x283 set.
                    if (image.fragDone == null) { // 创建数组
                        byte[] temp = new byte[4];
                        System.arraycopy(imageInfo.reserve, 0, temp, 0, temp.length);
                        int count = ToastUtil.bytesToInt(temp);
                        if (count <= 0 || count > Short.MAX_VALUE) {
                            LogUtil.e("ImageProtocolFactory", "(分片)下载失败：分片数无效=" + count);
                            imagePacket.respImageInfo.result = -0x283; // 下载失败
                            break;
                        }
                        image.fragCount = (short) count;
                        image.fragDone = new boolean[image.fragCount];
                        Arrays.fill(image.fragDone, false);
                        image.fragData = new byte[image.fragCount][];
                    }

                    // Guards both array writes against an index outside the allocated fragment
                    // count.
                    if (imageInfo.status < 0 || imageInfo.status >= image.fragDone.length
                            || image.fragData == null || imageInfo.status >= image.fragData.length) {
                        LogUtil.e("ImageProtocolFactory", "(分片)下载失败：分片序号无效=" + imageInfo.status);
                        imagePacket.respImageInfo.result = -0x283; // 下载失败
                        break;
                    }

                    image.fragDone[imageInfo.status] = true;
                    image.fragData[imageInfo.status] = readBytes(buffer, imageInfo.len);
                    // 按顺序写入已连续收到的分片
                    for (short i = 0; i < image.fragDone.length; i++) {
                        if (image.fragDone[i] && image.fragData[i] != null) {
                            FileUtil3.appendToFile(key, image.fragData[i]);
                            image.fragData[i] = null;
                        } else if (!image.fragDone[i]) {
                            break;
                        }
                    }

                    // Finished only when every flag is true, and by then the flush loop has
                    // appended every fragment.
                    boolean finished = true; // 是否接收完所有分片
                    for (boolean part : image.fragDone) {
                        if (!part) {
                            finished = false;
                            break;
                        }
                    }

                    if (finished) {
                        sAttach.finishTransferTime = System.currentTimeMillis();
                        LogUtil.I("ImageProtocolFactory", "change thread num :: finshTransferTime:" + sAttach.finishTransferTime);

                        File file = new File(key);
                        // The assembled file is accepted only if its MD5 equals imageInfo.md5.
                        // Success sets code 644 and renames the file to md5.imageType, the same
                        // name generateThumbnail looks up in the type-1 directory.
                        if (file.exists() && FileUtil3.getFileMd5(key).equals(imageInfo.md5)) {
                            imagePacket.respImageInfo.result = 644; // 下载完成
                            file.renameTo(new File(key + "." + image.imageType));
                            if (image.type == 1) {
                                generateThumbnail(image.md5 + "." + image.imageType);
                            }
                        } else {
                            LogUtil.e("ImageProtocolFactory", "(分片)下载失败：正确大小="
                                    + imageInfo.extra + "实际大小="
                                    + FileUtil3.getFileSize(file) + " ，"
                                    + " 删除临时文件");

                            // On mismatch, the flags and buffers are cleared but the arrays are
                            // kept, so fragCount survives and the same task can be fetched again
                            // from fragment 0.
                            imagePacket.respImageInfo.result = -0x283; // 下载失败
                            Arrays.fill(image.fragDone, false);
                            Arrays.fill(image.fragData, null);
                            FileUtil3.deleteFile(file, false);
                        }
                    }
                }

                break;

            case (short) 0x802F: // 缩略图下载返回
                sAttach = (SessionAttachment) s.getAttribute("image");// 取出会话附件
                image = sAttach.image;
                imagePacket = new ImagePacket(imageHead, thumbInfo, null);

                // Thumbnail segments are appended in arrival order with no reordering, and status
                // 0 restarts the file. The payload is read even when image.type is not 0, which
                // keeps the buffer aligned.
                if (thumbInfo.ret == 0 && thumbInfo.dataLen > 0) { // 没有错误时
                    byte[] b = readBytes(buffer, thumbInfo.dataLen);

                    LogUtil.i("ImageProtocolFactory", "分片[" + thumbInfo.status
                            + "]下载完成，开始位置为 " + thumbInfo.pos + ", 大小为 "
                            + thumbInfo.dataLen);

                    String key =  Constant.THUMB_IMAGE_DIR + image.md5; // 图片地址
                    if (image.type == 0) {
                        if (thumbInfo.status == 0) {
                            FileUtil3.deleteFile(new File(key), false);
                        }
                        FileUtil3.appendToFile(key, b);
                    }

                    // reserved[0] set to 1 marks the last segment. The file counts as complete
                    // only if its size equals extra; otherwise ret becomes -1, status is reset and
                    // the partial file is deleted.
                    if (thumbInfo.reserved[0] == 1) { // 完成
                        File file = new File(key);
                        if (file.exists() && FileUtil3.getFileSize(file) == thumbInfo.extra) {
                            LogUtil.i("ImageProtocolFactory", "分片拼接成功[" + thumbInfo.secondary.md5
                                    + "] " + "图片总计 " + thumbInfo.extra);
                            file.renameTo(new File(key + "." + image.imageType));
                        } else {
                            LogUtil.e("ImageProtocolFactory", "分片拼接失败：正确大小="
                                    + thumbInfo.extra + "实际大小="
                                    + FileUtil3.getFileSize(file));

                            imagePacket.respThumbInfo.ret = -1; // 下载失败
                            thumbInfo.status = 0; // 重置
                            FileUtil3.deleteFile(file, false);
                        }
                    }
                }
                break;

            case (short) 0x8031: // 头像下载返回
                sAttach = (SessionAttachment) s.getAttribute("image");// 取出会话附件
                image = sAttach.image;
                imagePacket = new ImagePacket(imageHead, thumbInfo, null);
                if (thumbInfo.ret == 0 && thumbInfo.dataLen > 0) { // 没有错误时
                    byte[] b = readBytes(buffer, thumbInfo.dataLen);

                    LogUtil.i("ImageProtocolFactory", "分片[" + thumbInfo.status
                            + "]下载完成，开始位置为 " + thumbInfo.pos + ", 大小为 "
                            + thumbInfo.dataLen);

                    // Avatars always assemble under the default directory, whatever the task's
                    // type.
                    String key =  Constant.DEFAULT_IMAGE_DIR + image.md5;
                    if (thumbInfo.status == 0) {
                        FileUtil3.deleteFile(new File(key), false);
                    }
                    FileUtil3.appendToFile(key, b);

                    if (thumbInfo.reserved[0] == 1) { // 完成
                        File file = new File(key);
                        if (file.exists() && FileUtil3.getFileSize(file) == thumbInfo.extra) {
                            LogUtil.i("ImageProtocolFactory", "(分片)下载头像成功：图片["
                                    + thumbInfo.md5 + "]，" + "图片总计 "
                                    + thumbInfo.extra);
                            file.renameTo(new File(key + "." + image.imageType));
                        } else {
                            LogUtil.e("ImageProtocolFactory", "(分片)下载头像失败："
                                    + "正确大小="
                                    + thumbInfo.extra
                                    + "实际大小="
                                    + FileUtil3.getFileSize(file));

                            // When the final size does not match extra, the download is marked
                            // failed, the task's sendState is reset to 0 and the partial file is
                            // removed.
                            imagePacket.respImageInfo.result = -1; // 下载失败
                            image.sendState = 0; // 重置
                            FileUtil3.deleteFile(file, false);
                        }
                    }
                }
                break;

            case (short) 0x8032:
            {
                sAttach = (SessionAttachment) s
                        .getAttribute("image");// 取出会话附件
                sAttach.finishTransferTime = System.currentTimeMillis();
                LogUtil.I("ImageProtocolFactory", "change thread num :: finshTransferTime:" + sAttach.finishTransferTime);
                // errorCode is used as a count of 8-byte entries, read only if it is positive and
                // that many bytes remain. For example, errorCode 3 needs 24 bytes. buildIndexes
                // runs after data is set.
                if(imageInfo.errorCode > 0 && buffer.remaining() >=  (imageInfo.errorCode * 8)){
                    imageInfo.data = readBytes(buffer, imageInfo.errorCode * 8);
                    imageInfo.buildIndexes();
                }
                imagePacket = new ImagePacket(imageHead, imageInfo, null);
                break;
            }

            default:
                imagePacket = null;
                break;
        }
        return imagePacket;
    }

    /**
     * The save helpers each write the whole byte array to their directory joined with the
     * md5.imageType key.
     */
    private void saveType2File(String key, byte[] b) {
        FileUtil3.writeFile(Constant.TYPE2_IMAGE_DIR + key, b);
    }

    private void saveType1File(String key, byte[] b) {
        String parentPath = Constant.TYPE1_IMAGE_DIR;
        String fileName = parentPath + key;
        LogUtil.i("ImageProtocolFactory", "write image file " + fileName);
        FileUtil3.writeFile(fileName, b);
    }

    private void saveDefaultFile(String key, byte[] b) {
        FileUtil3.writeFile(Constant.DEFAULT_IMAGE_DIR + key, b);
    }

    private void saveType3File(String key, byte[] b) {
        FileUtil3.writeFile(Constant.TYPE3_IMAGE_DIR + key, b);
    }

    private void saveThumbFile(String key, byte[] b) {
        FileUtil3.writeFile(Constant.THUMB_IMAGE_DIR + key, b);
    }

    /**
     * 缩略图不存在或为空时，由原图生成缩略图
     */
    private void generateThumbnail(final String fileName) {
        // A thumbnail is generated only when it is missing or empty, so one already saved from a
        // thumbnail reply is kept. The type-1 original is compressed to WebP as RGB_565 at the
        // configured size and quality.
        String thumbPath = Constant.THUMB_IMAGE_DIR + fileName;
        File file = new File(thumbPath);
        if(!file.exists() || file.length() == 0) {
            ImageCompressor.compressToWebp(Constant.TYPE1_IMAGE_DIR + fileName,
                    thumbPath, ThumbnailConfig.getInstance().getThumbnailSize (), Bitmap.Config.RGB_565,
                    ThumbnailConfig.getInstance().getThumbnailQuality (),false, false, null, true);
        }
    }


    /**
     * 解码
     * @param session 会话
     * @param header 包头
     * @param body 包体
     * @param thumb 缩略图包体
     * @param buffer 字节缓存
     * @return  图片包
     */
    public ImagePacket decode(IoSession session, ImagePacketHeader header,
                               ImageInfoResponse body, ThumbnailInfoResponse thumb, IoBuffer buffer) {
        ImagePacket imagePacket;
        // Only version 0x03 uses segmented decoding, and any other value, known or not, takes the
        // default path. The default label coming first does not change Java switch matching.
        switch (header.version) {
            default:
                imagePacket = decodeDefault(session, header, body, thumb, buffer);
                break;
            case 0x03:
                imagePacket = decodeSegment(session, header, body, thumb, buffer);
                break;
        }
        return imagePacket;
    }
}
