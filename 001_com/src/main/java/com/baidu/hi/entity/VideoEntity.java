/*
 * Holds one video message's card fields plus upload and download state, and converts the card to
 * and from XML. parseFromXml fills an entity from the first video element and its nested thumb,
 * and toXml writes back the same attribute names; fromJson reads a copy stored as JSON instead.
 * getKey returns the server fid, while getFileName and getFileKey build a local name from
 * videoName and videoType, whose leading dot parsing strips. The static helpers stand on their
 * own: they size an ImageView, copy a file into the public Movies folder, format sizes and
 * durations, check the 200 MB limit and report the network type.
 */
package com.baidu.hi.entity;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Xml;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.baidu.hi.HiApplication;
import com.baidu.hi.utils.FileUtil3;
import com.baidu.hi.utils.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Video card entity. It reads from and writes to the <video><thumb/></video> XML form, and it
 * holds static helpers for sizing, formatting and file handling.
 */
public class VideoEntity {

    public String fid;//云端的id
    public String originalVideoUrl;//原始视频地址
    public String compressedVideoUrl;//压缩视频地址
    public String videoName;
    public String videoType;
    /**
     * Read from the size attribute and written back as a plain number; 0 when the attribute is
     * absent or malformed.
     */
    public long videoSize;
    /**
     * Read from the d attribute; formatDuration treats its argument as seconds.
     */
    public long videoDuration;//视频时长
    public String videoMD5;
    /**
     * thumbSizeX and thumbSizeY come from the thumb tag's w and h attributes and are written back
     * there.
     */
    public int thumbSizeX;//封面的宽
    public int thumbSizeY;//封面的高
    public String thumbMD5;//封面的MD5
    /**
     * Shared by both tags: parseFromXml sets it from the video's compression_type and then
     * overwrites it with the thumb's, and toXml writes it only on the thumb tag.
     */
    public int compressionType;
    /**
     * Written on the video tag and read back from its handled attribute; it stays 0 when that
     * attribute is absent.
     */
    public int handled;
    /**
     * Not part of the XML form; neither toXml nor parseFromXml touches it.
     */
    public boolean enabled;

    /**
     * toXml writes it as thumb_url only when it is non-empty; parseFromXml sets no value for it.
     */
    private String thumbUrl;//封面的网络路径
    /**
     * Kept as text and written only when non-empty, so an absent attribute stays null after a
     * round trip.
     */
    private String lastModify;
    /**
     * Integer from the opType attribute; toXml always writes it, so 0 appears explicitly.
     */
    private int opType;

    /** Values of the upload and download pipeline, kept with the video while it is sent or saved. */
    public String originPath;
    public String compressedPath;
    public String compressedMd5;
    public String checksum;
    public String tempPath;
    public String localPath;
    public int width;
    public int height;
    public boolean rotated;
    public int sendOriginal;
    public int state;
    public int downloadState;

    /**
     * Fits a portrait image into the ratio of the out box. For out 200x400 and image 100x500,
     * outRatio is 2 and the image ratio is 5, so the width becomes 500/2=250 and the view is set
     * to 250x500.
     */
    public static void fitViewSize(final ImageView imageView, final double outWidth, final double outHeight,
                                   double imageWidth, double imageHeight) {
        //宽>高，即横图，暂不处理
        if (imageView == null || imageWidth > imageHeight) {
            return;
        }

        // The box is taken without regard to orientation: for 400x200 or 200x400, shortSide is
        // 200, longSide 400 and outRatio 2.
        final double shortSide = outWidth < outHeight ? outWidth : outHeight;
        final double longSide = outWidth > outHeight ? outWidth : outHeight;
        final double outRatio = longSide / shortSide;

        //比例不超过上限时，按原始比例缩放
        if (!(outRatio > imageHeight / imageWidth)) {
            // Reached only when the image is at least as elongated as the box; otherwise it keeps
            // its own size, so a 100x150 image in a 200x400 box is set to 100x150. A wide enough
            // image keeps its width and takes the box's ratio for its height, so 300x900 in a
            // 200x400 box becomes 300x600.
            if (shortSide <= imageWidth) {
                imageHeight = imageWidth * outRatio;
            } else {
                imageWidth = imageHeight / outRatio;
            }
        }

        //确定最终显示高和宽
        final int finalWidth = (int) (outWidth < outHeight ? imageWidth : imageHeight);
        // The image's short side goes to whichever box side is shorter; for a square box both
        // values come from imageHeight, so the view comes out square.
        final int finalHeight = (int) (outHeight < outWidth ? imageWidth : imageHeight);

        // If a dimension truncates to 0 after the int cast, the existing layout params are kept.
        if (0 == finalWidth || 0 == finalHeight) {
            return;
        }

        //设定图片的最终尺寸
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        // getLayoutParams must not be null here; the existing params are edited and set back so
        // that the view lays itself out again.
        layoutParams.width = finalWidth;
        layoutParams.height = finalHeight;
        imageView.setLayoutParams(layoutParams);
        return;
    }

    /**
     * Returns false without creating the Movies folder when the source is missing. Otherwise it
     * returns the copy result.
     */
    public static boolean copyToMovies(String srcfilePath, String destFileName) {
        // Paths are built before the existence check, but nothing is created or written unless
        // srcFile exists.
        File srcFile = new File(srcfilePath);
        File moviesDirPath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getAbsolutePath());
        File destFilePath = new File(FileUtil3.resolveFilePath(moviesDirPath + "/" + destFileName));
        if (srcFile.exists()) {
            // The public Movies folder may not exist yet, so it is created before the copy.
            moviesDirPath.mkdirs();
            // The copy result is returned, but mkdirs's own result is not checked, so a folder
            // that can't be made shows up only as a failed copy.
            boolean isSuccessful = FileUtil3.copyFile(srcFile, destFilePath);
            // The new file is registered with the media scanner so galleries list it. This scan
            // runs even when the copy reports failure.
            MediaScannerConnection.scanFile(HiApplication.context, new String[]{destFilePath.getAbsolutePath()}, null, null);
            return isSuccessful;
        }
        return false;
    }

    /**
     * Divides by 1024 until the value is at most 100, then truncates to one decimal. For example,
     * 1536 gives "1.5K", 150 gives "0.1K" and 100 gives "100.0B". Inputs must stay within 100 T
     * (about 1.1e17 bytes) so that i stays inside sizes.
     */
    public static String formatFileSize(long size) {
        String[] sizes = {"B", "K", "M", "G", "T"};
        double longSize = size;
        int i = 0;
        // The loop stops at the first unit where the value is 100 or less; if it runs through all
        // five units, i reaches 5 and sizes[i] throws ArrayIndexOutOfBoundsException.
        for (; i < sizes.length; i++) {
            if (longSize <= 100) {
                break;
            }
            longSize /= 1024;
        }
        // Truncates rather than rounds: 1587 bytes is 1.549K and shows as 1.5K. A negative size is
        // already at most 100 and is never divided, so -2048 gives -2048.0B.
        return ((int) (longSize * 10)) * 1.0 / 10 + sizes[i];
    }

    /**
     * Formats seconds as mm:ss. For example, 65 gives "01:05" and 3700 gives "61:40", because
     * minutes never roll into hours. A seconds part of 0 or 1 is shown as 01, so 120 gives
     * "02:01".
     */
    public static String formatDuration(long duration) {
        long s = duration % 60;
        if (s <= 1) {
            s = 1;
        }
        long m = duration / 60;
        return (m < 10 ? "0" + m : m) + ":" + (s < 10 ? "0" + s : s);
    }

    //xml 字符串转videoEntity
    public static VideoEntity parseFromXml(String xml) {
        // Null or empty text, a parse error and an IO error all give null; otherwise the result is
        // the entity built from the first video element, or null when there is none.
        if (!TextUtils.isEmpty(xml)) {
            XmlPullParser parser = Xml.newPullParser();
            try {
                parser.setInput(new ByteArrayInputStream(xml.getBytes()), "UTF-8");
                int eventType = parser.getEventType();
                // info stays null until a video start tag appears, so a thumb tag that comes
                // before it is skipped.
                VideoEntity info = null;
                boolean disposed = false;

                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_DOCUMENT:
                            break;
                        case XmlPullParser.START_TAG:
                            if ("video".equals(parser.getName())) {
                                // A second video start tag before any closing one replaces the
                                // entity built so far.
                                info = new VideoEntity();
                                info.fid = parser.getAttributeValue(null, "fid");
                                info.compressedVideoUrl = parser.getAttributeValue(null, "compressed_video_url");
                                info.originalVideoUrl = parser.getAttributeValue(null, "original_video_url");
                                info.videoName = parser.getAttributeValue(null, "name");
                                String videoType = parser.getAttributeValue(null, "type");
                                // The leading dot is stripped so ".mp4" is stored as "mp4",
                                // because getFileName adds the dot back. A missing type attribute
                                // leaves videoType null.
                                if (videoType != null && videoType.startsWith(".")) {
                                    videoType = videoType.substring(1);
                                }
                                info.videoType = videoType;
                                String videoSize = parser.getAttributeValue(null, "size");
                                // A missing or malformed number is logged and leaves the field at
                                // 0. The same applies to every numeric attribute below.
                                if (!TextUtils.isEmpty(videoSize)) {
                                    try {
                                        info.videoSize = Long.parseLong(videoSize);
                                    } catch (NumberFormatException e) {
                                        LogUtil.E("VideoEntity", "Parsing File video size Error", e);
                                    }
                                }

                                String videoDur = parser.getAttributeValue(null, "d");
                                if (!TextUtils.isEmpty(videoDur)) {
                                    try {
                                        info.videoDuration = Long.parseLong(videoDur);
                                    } catch (NumberFormatException e) {
                                        LogUtil.E("VideoEntity", "Parsing File video size Error", e);
                                    }
                                }

                                info.lastModify = parser.getAttributeValue(null, "lastModify");
                                String opType = parser.getAttributeValue(null, "opType");
                                if (!TextUtils.isEmpty(opType)) {
                                    try {
                                        info.opType = Integer.parseInt(opType);
                                    } catch (NumberFormatException e) {
                                        LogUtil.E("VideoEntity", "Parsing File video size Error", e);
                                    }
                                }

                                info.videoMD5 = parser.getAttributeValue(null, "md5");

                                String compType = parser.getAttributeValue(null, "compression_type");
                                if (!TextUtils.isEmpty(compType)) {
                                    try {
                                        info.compressionType = Integer.parseInt(compType);
                                    } catch (NumberFormatException e) {
                                        LogUtil.E("VideoEntity", "Parsing File video compression type Error", e);
                                    }
                                }

                                String handled = parser.getAttributeValue(null, "handled");
                                if (!TextUtils.isEmpty(handled)) {
                                    try {
                                        info.handled = Integer.parseInt(handled);
                                    } catch (NumberFormatException e) {
                                        LogUtil.E("VideoEntity", "Parsing File video handled Error", e);
                                    }
                                }
                            } else if ("thumb".equals(parser.getName()) && null != info) {
                                // Thumb values go into the same entity, so a thumb outside a video
                                // element still fills the last video read.
                                String thumW = parser.getAttributeValue(null, "w");
                                if (!TextUtils.isEmpty(thumW)) {
                                    try {
                                        info.thumbSizeX = Integer.parseInt(thumW);
                                    } catch (NumberFormatException e) {
                                        LogUtil.E("VideoEntity", "Parsing File video size Error", e);
                                    }
                                }

                                String thumH = parser.getAttributeValue(null, "h");
                                if (!TextUtils.isEmpty(thumH)) {
                                    try {
                                        info.thumbSizeY = Integer.parseInt(thumH);
                                    } catch (NumberFormatException e) {
                                        LogUtil.E("VideoEntity", "Parsing File video size Error", e);
                                    }
                                }
                                info.thumbMD5 = parser.getAttributeValue(null, "md5");
                                // This overwrites the compressionType already read from the video
                                // tag, because both tags share one field.
                                String thumbCompType = parser.getAttributeValue(null, "compression_type");
                                if (!TextUtils.isEmpty(thumbCompType)) {
                                    try {
                                        info.compressionType = Integer.parseInt(thumbCompType);
                                    } catch (NumberFormatException e) {
                                        LogUtil.E("VideoEntity", "Parsing File video compression type Error", e);
                                    }
                                }
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            if ("video".equals(parser.getName())) {
                                disposed = true;
                            }
                            break;
                        default:
                            break;
                    }

                    // This check comes after the switch so the closing video tag ends parsing
                    // before parser.next() reads past it.
                    if (disposed) {
                        return info;
                    }

                    eventType = parser.next();
                }
                // Reached when the document ends without a closing video tag; the partly filled
                // entity, or null, is returned.
                return info;
            } catch (XmlPullParserException e) {
                // A malformed document gives null even when a video tag had already been read.
                LogUtil.E("VideoEntity", "Parsing xml parser error.", e);
                return null;
            } catch (IOException e) {
                LogUtil.E("VideoEntity", "Parsing xml io error.", e);
                return null;
            }

        }
        return null;
    }

    public static VideoEntity fromBody(String body) {
        // fromBody and parse are aliases that give the same result as parseFromXml for the same
        // text.
        return parseFromXml(body);
    }

    public static VideoEntity parse(String xml) {
        return parseFromXml(xml);
    }

    /**
     * Reads a video saved as JSON with the field names of this class; null for empty or broken
     * text.
     */
    public static VideoEntity fromJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // Any exception fastjson throws, not only a syntax error, is logged and turned into
            // null.
            return JSON.parseObject(json, VideoEntity.class);
        } catch (Exception e) {
            LogUtil.E("VideoEntity", "Parsing json error.", e);
            return null;
        }
    }

    /**
     * The server's file id, which names the video in transfers.
     */
    public String getKey() {
        return fid;
    }

    public String getFileKey() {
        // Unlike getKey, this is the local file name: name clip with type mp4 gives clip.mp4, and
        // with no type it also gives clip.mp4.
        return getFileName();
    }

    public static boolean isSizeTooLarge(String filePath) {
        // Same answer as isLargeFile.
        return isLargeFile(filePath);
    }

    public static boolean isLargeFile(String filePath) {
        // File.length is 0 for a missing file, so a missing file is never large; the limit
        // 209715200 is 200 x 1024 x 1024 and must be exceeded, not just reached.
        File f = new File(filePath);

        //大于200MB
        if (f.length() > 209715200L) {
            return true;
        }

        return false;
    }

    /**
     * 获取网络类型
     * 0 wifi
     * 1 手机流量
     * 2 离线
     */
    public static int getNetworkType() {
        ConnectivityManager cm = (ConnectivityManager) HiApplication.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the active network is checked; a null answer means offline, and any type other than
        // Wi-Fi, such as Ethernet, counts as 1.
        NetworkInfo netWorkInfo = cm.getActiveNetworkInfo();
        if (netWorkInfo != null) {
            if (netWorkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return 0;
            } else {
                return 1;
            }
        } else {
            return 2;
        }
    }

    @NonNull
    public String getFileName() {
        // Falls back to the "mp4" extension when videoType is empty.
        return videoName + "." + (TextUtils.isEmpty(videoType) ? "mp4" : videoType);
    }

    /**
     * Builds the same attribute names that parseFromXml reads. fid, lastModify and thumb_url are
     * written only when non-empty. The numeric fields are always written, so 0 values appear
     * explicitly.
     */
    public String toXml() {
        StringBuilder stringBuilder = new StringBuilder();
        // Builds the video start tag, its attributes, a nested self-closing thumb and the closing
        // tag, the shape that parseFromXml walks.
        stringBuilder.append("<video").append(" ");

        if (!TextUtils.isEmpty(fid)) {
            stringBuilder.append("fid").append("=").append("\"").append(fid).append("\"").append(" ");
        }

        // Text attributes go through escapeAttr, so quotes, ampersands and angle brackets become
        // entities and parseFromXml reads the original text back.
        stringBuilder.append("original_video_url").append("=").append("\"").append(escapeAttr(originalVideoUrl)).append("\"").append(" ")
                .append("compressed_video_url").append("=").append("\"").append(escapeAttr(compressedVideoUrl)).append("\"").append(" ")
                .append("name").append("=").append("\"").append(escapeAttr(videoName)).append("\"").append(" ")
                .append("type").append("=").append("\"").append(escapeAttr(videoType)).append("\"").append(" ")
                .append("size").append("=").append("\"").append(videoSize).append("\"").append(" ")
                .append("d").append("=").append("\"").append(videoDuration).append("\"").append(" ")
                .append("md5").append("=").append("\"").append(escapeAttr(videoMD5)).append("\"").append(" ")
                .append("opType").append("=").append("\"").append(opType).append("\"").append(" ");

        if (!TextUtils.isEmpty(lastModify)) {
            stringBuilder.append("lastModify").append("=").append("\"").append(lastModify).append("\"").append(" ");
        }

        // handled is the last attribute of the video start tag; the thumb element follows inside
        // it, before the closing tag.
        stringBuilder.append("handled").append("=").append("\"").append(handled).append("\"").append(" ").append(">");

        stringBuilder.append("<thumb").append(" ");

        if (!TextUtils.isEmpty(thumbUrl)) {
            stringBuilder.append("thumb_url").append("=").append("\"").append(thumbUrl).append("\"").append(" ");
        }

        // compression_type appears only on thumb, but parseFromXml accepts it on either tag.
        stringBuilder.append("w").append("=").append("\"").append(thumbSizeX).append("\"").append(" ")
                .append("h").append("=").append("\"").append(thumbSizeY).append("\"").append(" ")
                .append("md5").append("=").append("\"").append(thumbMD5).append("\"").append(" ")
                .append("compression_type").append("=").append("\"").append(compressionType).append("\"").append(" ")
                .append(" />");

        stringBuilder.append("</video>");
        return stringBuilder.toString();
    }

    private static String escapeAttr(String value) {
        // A null value stays null, and StringBuilder then appends it as the text null.
        return value == null ? null : TextUtils.htmlEncode(value);
    }

    @Override
    public String toString() {
        // Lists only the XML card fields, leaving out the upload and download fields.
        return "VideoEntity [fid=" + fid + ", originalVideoUrl=" + originalVideoUrl + ", compressedVideoUrl=" + compressedVideoUrl
                + ", videoName=" + videoName + ", videoType=" + videoType + ", videoSize=" + videoSize + ", videoDuration=" + videoDuration
                + ", videoMD5=" + videoMD5 + ", thumbUrl=" + thumbUrl + ", thumbSizeX=" + thumbSizeX + ", thumbSizeY=" + thumbSizeY
                + ", thumbMD5=" + thumbMD5 + ", lastModify=" + lastModify + ", opType=" + opType + ", compressionType=" + compressionType
                + ", handled=" + handled + "]";
    }
}
