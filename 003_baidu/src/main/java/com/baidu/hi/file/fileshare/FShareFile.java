/*
 * Holds the metadata of a shared file and converts it among three forms: the share_file and
 * bos_file XML elements carried in messages, an Android Parcel, and readable text for logs.
 * parseXml walks an XML string with a pull parser, builds an instance when it meets a share_file
 * or bos_file start tag, and stops at that element's end tag. toXml writes the same attribute set
 * back and picks the element name from targetType, so a parsed instance can be serialised again.
 * toBosFileXml and toShareFileXml emit shorter elements that carry only naming, size and a few
 * fixed attributes. writeToParcel and readFromParcel must handle fields in the same order, and
 * CREATOR reaches readFromParcel through the package-private Parcel constructor. Fields such as
 * fileName, filePath, fileHash, fileExtra, fileStatus, loadType and fileType are inherited rather
 * than declared here.
 */
package com.baidu.hi.file.fileshare;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Xml;

import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.file.bos.FILE_LOAD_TYPE;
import com.baidu.hi.file.bos.FILE_STATUS;
import com.baidu.hi.file.bos.FILE_TYPE;
import com.baidu.hi.file.bos.FileTypeHelper;
import com.baidu.hi.file.fileshare.report.FShareFileReport;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.TextCheckUtil;
import com.baidu.hi.utils.EscapeUtil;
import com.baidu.hi.utils.FileUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 文件分享的元数据
 */
public class FShareFile extends FileShareInfo implements Parcelable {
    /**
     * Log tag for every LogUtil call in this class, including parse errors and the logged result
     * of parseXml and toXml.
     */
    private static final String TAG = "FShareFile";

    /**
     * Filled from the c_path attribute of a share_file element or the fid attribute of a bos_file
     * element, and written back under the matching attribute by toXml.
     */
    public String fileId;

    /**
     * Within this class, category is only carried through the parcel and printed by toString.
     */
    public int category;

    /**
     * 文件数据库id
     */
    public long fileDbId;

    /**
     * 文件大小
     */
    public long fileSize;

    /**
     * 上传成功后 BOS 返回的 etag
     */
    public String etag;

    /**
     * BOS 上传请求的 Content-MD5
     */
    public String contentMd5;

    /**
     * 本次已上传的分片数
     */
    public int uploadedPartCount;

    /**
     * 文件来源类型
     */
    public int sourceType;

    /**
     * 群文件所在目录id
     */
    public long parentDirId;

    /**
     * 话题文件的分享id与存储key
     */
    public long shareId;

    public String key;

    /**
     * 文件创建者imid
     */
    public long creatorId;

    /**
     * 目标imid
     */
    public long  targetId;

    /**
     * 目标类型
     */
    public int targetType;

    /**
     * 存储桶名
     */
    public String bucketName;

    /**
     * 存储对象名
     */
    public String objectName;

    /**
     * Within this class, sign is only carried through the parcel.
     */
    public String sign;

    /**
     * 上传者
     */
    public long uploaderUid;

    /**
     * 上传者百度账号
     */
    public String uploadBaiduId;

    /**
     * 上传者昵称
     */
    public String uploadUserName;

    /**
     * 上传时间
     */
    public long uploadTime;

    /**
     * 更新时间
     */
    public long updateTime;

    /**
     * 上传id
     */
    public String uploadId;

    /**
     * 下载地址
     */
    public String url;

    /**
     * 下载次数
     */
    public long downloadTimes;

    /**
     * Within this class, extraInfo is only carried through the parcel.
     */
    public String extraInfo;

    /**
     * 是否是转发
     */
    public int forward;

    /**
     * 转发的文件的状态
     */
    public int forwardStatus;

    /**
     * 进度
     */
    public int progress;

    /**
     * Carried through the parcel and printed by toString; no XML attribute reads or writes it.
     */
    public String fromSrc;

    /**
     * Read from and written to the from_type attribute; stays 0 when the attribute is absent or
     * not a number.
     */
    public int fromType;

    /**
     * 从哪个用户的Imid
     */
    public long fromImid;

    /**
     * Read from and written to the a_transaction attribute; stays 0 when the attribute is absent
     * or not a number.
     */
    public int transactionId;

    /**
     * Carried through the parcel and printed by toString; the XML forms do not include it.
     */
    public String msgId;

    /**
     * Read from cur_frame_index; the initial 0 stays when the attribute is absent or cannot be
     * parsed, and toXml always writes the current value.
     */
    public int currentFrameIndex = 0;

    /**
     * Parcelled with FShareFilePart.CREATOR; after an instance is rebuilt from a parcel this list
     * is a new ArrayList, not null.
     */
    public List<FShareFilePart> partList;

    /**
     * Parcelled right after partList and rebuilt the same way, so the two lists must keep their
     * order in both parcel methods.
     */
    public List<FShareFilePart> resumePartList;

    /**
     * Not written to the parcel; each instance, including one rebuilt from a parcel, starts with
     * its own new report object from this initializer.
     */
    public FShareFileReport report = new FShareFileReport();

    /**
     * Cache filled by getFileReadableLength; it is parcelled as is, so cached text travels with
     * the object even if fileSize later changes.
     */
    public String fileReadableLength;

    /**
     * 转换分享Xml节点文件属性
     *
     * @param xml 分享Xml
     * @return 解析出的文件，失败时为null
     */
    public static FShareFile parseXml(String xml){
        // Null or empty input returns null before any parser is created.
        if(xml == null || xml.length() == 0) {
            return null;
        }
        // Stays null unless a share_file or bos_file start tag is seen, so XML holding neither
        // element yields null.
        FShareFile file = null;

        XmlPullParser xmlPullParser = Xml.newPullParser();
        try {
            xmlPullParser.setInput(new ByteArrayInputStream(xml.getBytes()),"UTF-8");
            int eventType = xmlPullParser.getEventType();
            boolean isEnd = false;
            // The loop ends at the end of the document or as soon as a matching end tag sets
            // isEnd, so nothing after the first completed element is read.
            while(eventType != XmlPullParser.END_DOCUMENT && !isEnd) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        // A second matching start tag before the end tag would replace the
                        // instance built so far, because each match assigns a new FShareFile.
                        if ("share_file".equals(xmlPullParser.getName())) {
                            file = new FShareFile();

                            String path = xmlPullParser.getAttributeValue(null, "c_path");
                            // Values that TextCheckUtil.isValid rejects are turned into null and
                            // treated as absent; every attribute below goes through the same
                            // filter.
                            path = TextCheckUtil.isValid(path) ? path : null;
                            // c_path is HTML-unescaped before it becomes fileId, mirroring how
                            // names are escaped when written.
                            file.fileId = EscapeUtil.unescapeHtmlKeepLines(path);

                            String name = xmlPullParser.getAttributeValue(null, "name");
                            name = TextCheckUtil.isValid(name) ? name : null;
                            file.fileName = EscapeUtil.unescapeHtmlKeepLines(name);

                            String type = xmlPullParser.getAttributeValue(null, "type");
                            type = TextCheckUtil.isValid(type) ? type : null;
                            // toXml writes the extension with its leading dot, so appending type
                            // restores the full name: name="report" and type=".pdf" give
                            // "report.pdf", and fileType comes from the extension of ".pdf".
                            if (type != null && type.length() != 0) {
                                file.fileName = file.fileName + type;

                                file.fileType = FileTypeHelper.getFileType(FileUtil.getFileExtension(type));
                            }

                            String length = xmlPullParser.getAttributeValue(null, "size");
                            length = TextCheckUtil.isValid(length) ? length : null;
                            // A size that is not a valid long is logged and skipped, leaving
                            // fileSize at 0 while the other attributes are still read.
                            if (length != null && length.length() != 0) {
                                try {
                                    file.fileSize = Long.parseLong(length);
                                } catch (NumberFormatException e) {
                                    LogUtil.E(TAG, "Parsing File Size Error", e);
                                }
                            }

                            String md5 = xmlPullParser.getAttributeValue(null, "md5");
                            md5 = TextCheckUtil.isValid(md5) ? md5 : null;
                            // fileHash is set only for a non-empty md5, so an absent value keeps
                            // whatever default the inherited field has.
                            if (md5 != null && md5.length() != 0) {
                                file.fileHash = md5;
                            }

                            String bmd5 = xmlPullParser.getAttributeValue(null, "bmd5");
                            bmd5 = TextCheckUtil.isValid(bmd5) ? bmd5 : null;
                            // bmd5 is stored in fileExtra, which toXml writes back under the bmd5
                            // attribute.
                            if (bmd5 != null && bmd5.length() != 0) {
                                file.fileExtra = bmd5;
                            }

                            String fsdbid = xmlPullParser.getAttributeValue(null, "fsdbid");
                            fsdbid = TextCheckUtil.isValid(fsdbid) ? fsdbid : null;
                            // fsdbid becomes fileDbId; a bad number is logged and fileDbId stays
                            // 0.
                            if (fsdbid != null && fsdbid.length() != 0) {
                                try {
                                    file.fileDbId = Long.parseLong(fsdbid);
                                } catch (NumberFormatException e) {
                                    LogUtil.E(TAG, "Parsing File DBID Error", e);
                                }
                            }

                            String aPath = xmlPullParser.getAttributeValue(null, "a_path");
                            aPath = TextCheckUtil.isValid(aPath) ? aPath : null;
                            // a_path is stored as read, with no unescaping step, and may be null.
                            file.filePath = aPath;

                            String uploadId = xmlPullParser.getAttributeValue(null, "upload_id");
                            uploadId = TextCheckUtil.isValid(uploadId) ? uploadId : null;
                            // upload_id may be null here; toXml writes a null uploadId as an empty
                            // attribute.
                            file.uploadId = uploadId;

                            // Both the share_file and bos_file branches read upload_user_name.
                            String uploadUserName = xmlPullParser.getAttributeValue(null, "upload_user_name");
                            uploadUserName = TextCheckUtil.isValid(uploadUserName) ? uploadUserName : null;
                            file.uploadUserName = uploadUserName;

                            String currentFrameIndex = xmlPullParser.getAttributeValue(null, "cur_frame_index");
                            currentFrameIndex = TextCheckUtil.isValid(currentFrameIndex) ? currentFrameIndex : null;
                            // TextUtils.isEmpty gives the same null-or-empty test that the other
                            // attributes spell out by hand.
                            if(!TextUtils.isEmpty(currentFrameIndex)) {
                                try {
                                    file.currentFrameIndex = Integer.parseInt(currentFrameIndex);
                                } catch (NumberFormatException e) {
                                    LogUtil.E(TAG, "Parsing File CurrentFrameIndex Error", e);
                                }
                            }

                            String a_status = xmlPullParser.getAttributeValue(null, "a_status");
                            a_status = TextCheckUtil.isValid(a_status) ? a_status : null;
                            // Unescaping happens before the empty check, so the value is tested
                            // and parsed in its unescaped form.
                            a_status = EscapeUtil.unescapeHtmlKeepLines(a_status);
                            if (a_status != null && a_status.length() != 0) {
                                try {
                                    // The integer is mapped through FILE_STATUS.parse; for example
                                    // a_status="3" becomes FILE_STATUS.parse(3), and the code it
                                    // holds is what toXml writes back.
                                    file.fileStatus = FILE_STATUS.parse(Integer.parseInt(a_status));
                                } catch (NumberFormatException e) {
                                    LogUtil.E(TAG, "Parsing File STATUS Error", e);
                                }
                            }

                            String transactionId = xmlPullParser.getAttributeValue(null, "a_transaction");
                            transactionId = TextCheckUtil.isValid(transactionId) ? transactionId : null;
                            // a_transaction becomes transactionId; absent or non-numeric values
                            // leave it at 0.
                            if (transactionId != null && transactionId.length() != 0) {
                                try {
                                    file.transactionId = Integer.parseInt(transactionId);
                                } catch (NumberFormatException e) {
                                    LogUtil.E(TAG, "Parsing File TransactionId Error", e);
                                }
                            }

                            // The attribute name is case-sensitive and must match the a_Load_Type
                            // spelling used by toXml, or the load type is silently not read.
                            String loadType = xmlPullParser.getAttributeValue(null, "a_Load_Type");
                            loadType = TextCheckUtil.isValid(loadType) ? loadType : null;
                            if (loadType != null && loadType.length() != 0) {
                                try {
                                    // The integer code is mapped through FILE_LOAD_TYPE.parse, the
                                    // same way a_status is handled.
                                    file.loadType = FILE_LOAD_TYPE.parse(Integer.parseInt(loadType));
                                } catch (NumberFormatException e) {
                                    LogUtil.E(TAG, "Parsing File FileLoadType Error", e);
                                }
                            }

                            String forward = xmlPullParser.getAttributeValue(null, "forward");
                            forward = TextCheckUtil.isValid(forward) ? forward : null;
                            // forward, forward_status, from_type, from_imid, target_type and
                            // target_imid all follow one pattern: parse when non-empty, else keep
                            // 0, and log on a bad number.
                            if (forward != null && forward.length() != 0) {
                                try {
                                    file.forward = Integer.parseInt(forward);
                                } catch (NumberFormatException e) {
                                    // The same message is logged for several attributes, so the
                                    // attached exception text is what identifies the bad value.
                                    LogUtil.E(TAG, "Parsing File FileLoadType Error", e);
                                }
                            }

                            String forwardStatus = xmlPullParser.getAttributeValue(null, "forward_status");
                            forwardStatus = TextCheckUtil.isValid(forwardStatus) ? forwardStatus : null;
                            if (forwardStatus != null && forwardStatus.length() != 0) {
                                try {
                                    file.forwardStatus = Integer.parseInt(forwardStatus);
                                } catch (NumberFormatException e) {
                                    LogUtil.E(TAG, "Parsing File FileLoadType Error", e);
                                }
                            }

                            String fromType = xmlPullParser.getAttributeValue(null, "from_type");
                            fromType = TextCheckUtil.isValid(fromType) ? fromType : null;
                            if (fromType != null && fromType.length() != 0) {
                                try {
                                    file.fromType = Integer.parseInt(fromType);
                                } catch (NumberFormatException e) {
                                    LogUtil.E(TAG, "Parsing File FileLoadType Error", e);
                                }
                            }

                            String fromImid = xmlPullParser.getAttributeValue(null, "from_imid");
                            fromImid = TextCheckUtil.isValid(fromImid) ? fromImid : null;
                            if (fromImid != null && fromImid.length() != 0) {
                                try {
                                    // from_imid is parsed as a long because imids are held in long
                                    // fields.
                                    file.fromImid = Long.parseLong(fromImid);
                                } catch (NumberFormatException e) {
                                    LogUtil.E(TAG, "Parsing File FileLoadType Error", e);
                                }
                            }

                            String targetType = xmlPullParser.getAttributeValue(null, "target_type");
                            targetType = TextCheckUtil.isValid(targetType) ? targetType : null;
                            // targetType read here decides later, in toXml, whether the element is
                            // written as share_file or bos_file.
                            if (targetType != null && targetType.length() != 0) {
                                try {
                                    file.targetType = Integer.parseInt(targetType);
                                } catch (NumberFormatException e) {
                                    LogUtil.E(TAG, "Parsing File FileLoadType Error", e);
                                }
                            }

                            String targetImid = xmlPullParser.getAttributeValue(null, "target_imid");
                            targetImid = TextCheckUtil.isValid(targetImid) ? targetImid : null;
                            if (targetImid != null && targetImid.length() != 0) {
                                try {
                                    // target_imid is stored in targetId; the XML name and the
                                    // field name differ.
                                    file.targetId = Long.parseLong(targetImid);
                                } catch (NumberFormatException e) {
                                    LogUtil.E(TAG, "Parsing File FileLoadType Error", e);
                                }
                            }

                            String progress = xmlPullParser.getAttributeValue(null, "progress");
                            progress = TextCheckUtil.isValid(progress) ? progress : null;
                            if (progress != null && progress.length() != 0) {
                                try {
                                    // progress is taken as written, with no range check applied.
                                    file.progress = Integer.parseInt(progress);
                                } catch (NumberFormatException e) {
                                    LogUtil.E(TAG, "Parsing File Progress Error", e);
                                }
                            }
                        } else if("bos_file".equals(xmlPullParser.getName())) {
                            file = new FShareFile();

                            String fid = xmlPullParser.getAttributeValue(null, "fid");
                            fid = TextCheckUtil.isValid(fid) ? fid : null;
                            // fid is HTML-unescaped before it becomes fileId, like c_path in the
                            // other branch.
                            file.fileId = EscapeUtil.unescapeHtmlKeepLines(fid);

                            String name = xmlPullParser.getAttributeValue(null, "name");
                            name = TextCheckUtil.isValid(name) ? name : null;
                            file.fileName = EscapeUtil.unescapeHtmlKeepLines(name);

                            String type = xmlPullParser.getAttributeValue(null, "type");
                            type = TextCheckUtil.isValid(type) ? type : null;
                            if (type != null && type.length() != 0) {
                                // Same name rebuild as in share_file: base name plus the dotted
                                // extension taken from type.
                                file.fileName = file.fileName + type;

                                file.fileType = FileTypeHelper.getFileType(FileUtil.getFileExtension(type));
                            }

                            String length = xmlPullParser.getAttributeValue(null, "size");
                            length = TextCheckUtil.isValid(length) ? length : null;
                            if (length != null && length.length() != 0) {
                                try {
                                    file.fileSize = Long.parseLong(length);
                                } catch (NumberFormatException e) {
                                    LogUtil.E(TAG, "Parsing File Size Error", e);
                                }
                            }

                            String md5 = xmlPullParser.getAttributeValue(null, "md5");
                            md5 = TextCheckUtil.isValid(md5) ? md5 : null;
                            if (md5 != null && md5.length() != 0) {
                                file.fileHash = md5;
                            }

                            String bmd5 = xmlPullParser.getAttributeValue(null, "bmd5");
                            bmd5 = TextCheckUtil.isValid(bmd5) ? bmd5 : null;
                            if (bmd5 != null && bmd5.length() != 0) {
                                file.fileExtra = bmd5;
                            }

                            String fsdbid = xmlPullParser.getAttributeValue(null, "fsdbid");
                            fsdbid = TextCheckUtil.isValid(fsdbid) ? fsdbid : null;
                            if (fsdbid != null && fsdbid.length() != 0) {
                                try {
                                    file.fileDbId = Long.parseLong(fsdbid);
                                } catch (NumberFormatException e) {
                                    LogUtil.E(TAG, "Parsing File DBID Error", e);
                                }
                            }

                            String aPath = xmlPullParser.getAttributeValue(null, "a_path");
                            aPath = TextCheckUtil.isValid(aPath) ? aPath : null;
                            file.filePath = aPath;

                            String uploadId = xmlPullParser.getAttributeValue(null, "upload_id");
                            uploadId = TextCheckUtil.isValid(uploadId) ? uploadId : null;
                            file.uploadId = uploadId;

                            String uploadUserName = xmlPullParser.getAttributeValue(null, "upload_user_name");
                            uploadUserName = TextCheckUtil.isValid(uploadUserName) ? uploadUserName : null;
                            file.uploadUserName = uploadUserName;

                            String currentFrameIndex = xmlPullParser.getAttributeValue(null, "cur_frame_index");
                            currentFrameIndex = TextCheckUtil.isValid(currentFrameIndex) ? currentFrameIndex : null;
                            if(!TextUtils.isEmpty(currentFrameIndex)) {
                                try {
                                    file.currentFrameIndex = Integer.parseInt(currentFrameIndex);
                                } catch (NumberFormatException e) {
                                    LogUtil.E(TAG, "Parsing File CurrentFrameIndex Error", e);
                                }
                            }

                            String a_status = xmlPullParser.getAttributeValue(null, "a_status");
                            a_status = TextCheckUtil.isValid(a_status) ? a_status : null;
                            // As in the other branch, a_status is unescaped before it is checked
                            // and parsed.
                            a_status = EscapeUtil.unescapeHtmlKeepLines(a_status);
                            if (a_status != null && a_status.length() != 0) {
                                try {
                                    file.fileStatus = FILE_STATUS.parse(Integer.parseInt(a_status));
                                } catch (NumberFormatException e) {
                                    LogUtil.E(TAG, "Parsing File STATUS Error", e);
                                }
                            }

                            String transactionId = xmlPullParser.getAttributeValue(null, "a_transaction");
                            transactionId = TextCheckUtil.isValid(transactionId) ? transactionId : null;
                            if (transactionId != null && transactionId.length() != 0) {
                                try {
                                    file.transactionId = Integer.parseInt(transactionId);
                                } catch (NumberFormatException e) {
                                    LogUtil.E(TAG, "Parsing File TransactionId Error", e);
                                }
                            }

                            String loadType = xmlPullParser.getAttributeValue(null, "a_Load_Type");
                            loadType = TextCheckUtil.isValid(loadType) ? loadType : null;
                            if (loadType != null && loadType.length() != 0) {
                                try {
                                    // a_Load_Type is mapped through FILE_LOAD_TYPE.parse, exactly
                                    // as in the share_file branch.
                                    file.loadType = FILE_LOAD_TYPE.parse(Integer.parseInt(loadType));
                                } catch (NumberFormatException e) {
                                    LogUtil.E(TAG, "Parsing File FileLoadType Error", e);
                                }
                            }

                            String forward = xmlPullParser.getAttributeValue(null, "forward");
                            forward = TextCheckUtil.isValid(forward) ? forward : null;
                            if (forward != null && forward.length() != 0) {
                                try {
                                    file.forward = Integer.parseInt(forward);
                                } catch (NumberFormatException e) {
                                    LogUtil.E(TAG, "Parsing File FileLoadType Error", e);
                                }
                            }

                            String forwardStatus = xmlPullParser.getAttributeValue(null, "forward_status");
                            forwardStatus = TextCheckUtil.isValid(forwardStatus) ? forwardStatus : null;
                            if (forwardStatus != null && forwardStatus.length() != 0) {
                                try {
                                    file.forwardStatus = Integer.parseInt(forwardStatus);
                                } catch (NumberFormatException e) {
                                    LogUtil.E(TAG, "Parsing File FileLoadType Error", e);
                                }
                            }

                            String fromType = xmlPullParser.getAttributeValue(null, "from_type");
                            fromType = TextCheckUtil.isValid(fromType) ? fromType : null;
                            if (fromType != null && fromType.length() != 0) {
                                try {
                                    file.fromType = Integer.parseInt(fromType);
                                } catch (NumberFormatException e) {
                                    LogUtil.E(TAG, "Parsing File FileLoadType Error", e);
                                }
                            }

                            String fromImid = xmlPullParser.getAttributeValue(null, "from_imid");
                            fromImid = TextCheckUtil.isValid(fromImid) ? fromImid : null;
                            if (fromImid != null && fromImid.length() != 0) {
                                try {
                                    file.fromImid = Long.parseLong(fromImid);
                                } catch (NumberFormatException e) {
                                    LogUtil.E(TAG, "Parsing File FileLoadType Error", e);
                                }
                            }

                            String targetType = xmlPullParser.getAttributeValue(null, "target_type");
                            targetType = TextCheckUtil.isValid(targetType) ? targetType : null;
                            if (targetType != null && targetType.length() != 0) {
                                try {
                                    file.targetType = Integer.parseInt(targetType);
                                } catch (NumberFormatException e) {
                                    LogUtil.E(TAG, "Parsing File FileLoadType Error", e);
                                }
                            }

                            String targetImid = xmlPullParser.getAttributeValue(null, "target_imid");
                            targetImid = TextCheckUtil.isValid(targetImid) ? targetImid : null;
                            if (targetImid != null && targetImid.length() != 0) {
                                try {
                                    file.targetId = Long.parseLong(targetImid);
                                } catch (NumberFormatException e) {
                                    LogUtil.E(TAG, "Parsing File FileLoadType Error", e);
                                }
                            }

                            String progress = xmlPullParser.getAttributeValue(null, "progress");
                            progress = TextCheckUtil.isValid(progress) ? progress : null;
                            if (progress != null && progress.length() != 0) {
                                try {
                                    file.progress = Integer.parseInt(progress);
                                } catch (NumberFormatException e) {
                                    LogUtil.E(TAG, "Parsing File Progress Error", e);
                                }
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // Ending either element sets isEnd; the check below then skips next(), so
                        // the loop stops without moving past the end tag.
                        if ("share_file".equals(xmlPullParser.getName())) {
                            isEnd = true;
                        } else if("bos_file".equals(xmlPullParser.getName())) {
                            isEnd = true;
                        }
                        break;
                }
                // next() is called only while the element is still open, which is what keeps the
                // parser from reading past the end tag.
                if (!isEnd) {
                    eventType = xmlPullParser.next();
                }
            }
        } catch (XmlPullParserException e) {
            LogUtil.E(TAG, "Parsing xml parser error.", e);
            file = null;
        } catch (IOException e) {
            LogUtil.E(TAG, "Parsing xml io error.", e);
            file = null;
        }

        if (file != null) {
            // Logs the full field dump from toString for each successful parse.
            LogUtil.I(TAG, file.toString());
        }

        return file;
    }

    /**
     * Returns the cached text when one is set. Otherwise it formats fileSize once and stores the
     * result. A length of zero or less yields null and caches nothing. A later change to
     * fileSize does not refresh text that is already cached.
     */
    public String getFileReadableLength() {
        // The cached text wins even if fileSize has changed since it was stored.
        if (fileReadableLength != null && fileReadableLength.length() != 0) {
            return fileReadableLength;
        } else if (fileSize > 0) {
            fileReadableLength = FileUtil.formatSizeOneDecimal(fileSize);
            return fileReadableLength;
        } else {
            return null;
        }
    }

    /**
     * 生成bos_file节点xml
     */
    public String toBosFileXml() {
        // Builds a self-closing bos_file element carrying only fid, name, type, size and md5,
        // unlike the much fuller element from toXml.
        StringBuilder result = new StringBuilder();

        result.append("<");
        result.append("bos_file");
        result.append(" ");

        result.append("fid");
        result.append("=\"");
        // fileId is appended without escaping; a null value is appended by StringBuilder as the
        // text "null".
        result.append(fileId);
        result.append("\" ");

        // The name is split into base and extension so that parseXml can rebuild it by
        // concatenation: "report.pdf" becomes name="report" and type=".pdf".
        String fileNameBase = FileUtil.getFileBaseName(fileName);
        result.append("name");
        result.append("=\"");
        result.append(EscapeUtil.escapeHtml(fileNameBase));
        result.append("\" ");

        String fileNameExtension = FileUtil.getFileExtension(fileName);
        result.append("type");
        result.append("=\"");
        // A name with no extension yields type="" rather than a lone dot.
        if (fileNameExtension != null && fileNameExtension.length() != 0) {
            result.append(".").append(EscapeUtil.escapeHtml(fileNameExtension));
        }
        result.append("\" ");

        result.append("size");
        result.append("=\"");
        result.append(fileSize);
        result.append("\" ");

        result.append("md5");
        result.append("=\"");
        // fileHash is appended raw, and like fileId a null becomes the text "null".
        result.append(fileHash);
        result.append("\" ");

        // The space left after the last attribute plus this one gives two spaces before the slash,
        // which XML accepts.
        result.append(" />");

        return result.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getConvFshareName() {
        // Looks up the string resource on each call through the application context, so
        // HiApplication.context must already be set.
        return HiApplication.context.getResources().getString(R.string.conv_fshare);
    }

    /**
     * 分享文件xml
     */
    public String toShareFileXml() {
        // Produces a share_file element whose fid and path are always empty and whose fileId
        // travels in c_path, the attribute parseXml reads for this element.
        StringBuilder result = new StringBuilder();

        result.append("<");
        result.append("share_file");
        result.append(" ");

        result.append("fid");
        result.append("=\"");
        result.append("\" ");

        result.append("path");
        result.append("=\"");
        result.append("\" ");

        result.append("c_path");
        result.append("=\"");
        // c_path is written without escaping, though parseXml unescapes it when reading.
        result.append(fileId);
        result.append("\" ");

        String fileNameBase = FileUtil.getFileBaseName(fileName);
        result.append("name");
        result.append("=\"");
        // Only the base name is escaped; the extension goes into type with a dot so the two join
        // back into the full name.
        result.append(EscapeUtil.escapeHtml(fileNameBase));
        result.append("\" ");

        String fileNameExtension = FileUtil.getFileExtension(fileName);
        result.append("type");
        result.append("=\"");
        if (fileNameExtension != null && fileNameExtension.length() != 0) {
            result.append(".").append(EscapeUtil.escapeHtml(fileNameExtension));
        }
        result.append("\" ");

        result.append("size");
        result.append("=\"");
        result.append(fileSize);
        result.append("\" ");

        result.append("mode");
        result.append("=\"");
        // mode is "7" only when targetType is 6; every other value, such as 2 or 0, gives "5".
        if(targetType == 6) {
            result.append("7");
        } else {
            result.append("5");
        }
        result.append("\" ");

        result.append(" />");

        return result.toString();
    }

    /**
     * 生成发送数据XML
     */
    public String toXml() {
        // Writes every attribute parseXml reads, so a parsed instance can be turned back into XML
        // under the same element name.
        StringBuilder result = new StringBuilder();

        // targetType 2 or 6 gives a share_file element keyed by c_path; any other value, including
        // the default 0, gives bos_file keyed by fid. Both keys map back to fileId in parseXml.
        if(targetType == 2 || targetType == 6) {
            result.append("<share_file ");
            result.append("c_path");
            result.append("=\"");
            // A null fileId is written as an empty attribute, not the text "null" that
            // toBosFileXml would produce.
            result.append(fileId == null ? "" : fileId);
            result.append("\" ");
        } else {
            result.append("<bos_file ");
            result.append("fid");
            result.append("=\"");
            result.append(fileId == null ? "" : fileId);
            result.append("\" ");
        }

        String fileNameBase = FileUtil.getFileBaseName(fileName);
        result.append("name");
        result.append("=\"");
        result.append(EscapeUtil.escapeHtml(fileNameBase));
        result.append("\" ");

        // Same base-and-extension split as the other writers; for "report.pdf" it yields
        // name="report" type=".pdf".
        String fileNameExtension = FileUtil.getFileExtension(fileName);
        result.append("type");
        result.append("=\"");
        if (fileNameExtension != null && fileNameExtension.length() != 0) {
            result.append(".").append(EscapeUtil.escapeHtml(fileNameExtension));
        }
        result.append("\" ");

        result.append("size");
        result.append("=\"");
        result.append(fileSize);
        result.append("\" ");

        result.append("md5");
        result.append("=\"");
        // md5 and bmd5 are written empty when their fields are null or empty, keeping every
        // attribute present in the element.
        if (!TextUtils.isEmpty(fileHash)) {
            result.append(fileHash);
        }
        result.append("\" ");


        result.append("bmd5");
        result.append("=\"");
        if (!TextUtils.isEmpty(fileExtra)) {
            result.append(fileExtra);
        }
        result.append("\" ");

        result.append("fsdbid");
        result.append("=\"");
        // Numeric fields are always written, so an unset fsdbid appears as "0" and parses back to
        // 0.
        result.append(fileDbId);
        result.append("\" ");

        result.append("a_path");
        result.append("=\"");
        // filePath is escaped here, while parseXml stores a_path without unescaping it.
        result.append(EscapeUtil.escapeHtml(filePath));
        result.append("\" ");

        result.append("upload_id");
        result.append("=\"");
        result.append(uploadId == null ? "" : uploadId);
        result.append("\" ");

        result.append("upload_user_name");
        result.append("=\"");
        // Only a non-null user name is escaped; null becomes an empty attribute.
        result.append(uploadUserName == null ? "" : EscapeUtil.escapeHtml(uploadUserName));
        result.append("\" ");

        result.append("cur_frame_index");
        result.append("=\"");
        // cur_frame_index always carries the current value, 0 when nothing set it.
        result.append(this.currentFrameIndex);
        result.append("\" ");

        result.append("a_status");
        result.append("=\"");
        // fileStatus must be non-null here, since getCode is called on it directly; the code
        // written is what FILE_STATUS.parse turns back into a status.
        result.append(fileStatus.getCode());
        result.append("\" ");

        result.append("a_transaction");
        result.append("=\"");
        // a_transaction carries transactionId, 0 if it was never set.
        result.append(transactionId);
        result.append("\" ");

        result.append("a_Load_Type");
        result.append("=\"");
        // loadType must also be non-null, for the same reason as fileStatus.
        result.append(loadType.getCode());
        result.append("\" ");

        result.append("forward");
        result.append("=\"");
        // forward, forward_status, from_type, from_imid, target_type, target_imid and progress are
        // written as plain integers, matching how parseXml reads them back.
        result.append(forward);
        result.append("\" ");

        result.append("forward_status");
        result.append("=\"");
        result.append(forwardStatus);
        result.append("\" ");

        result.append("from_type");
        result.append("=\"");
        result.append(fromType);
        result.append("\" ");

        result.append("from_imid");
        result.append("=\"");
        result.append(fromImid);
        result.append("\" ");

        result.append("target_type");
        result.append("=\"");
        result.append(targetType);
        result.append("\" ");

        result.append("target_imid");
        result.append("=\"");
        // targetId goes out under target_imid, the name parseXml reads it from.
        result.append(targetId);
        result.append("\" ");

        result.append("progress");
        result.append("=\"");
        result.append(progress);
        result.append("\" ");

        result.append(" />");
        String aXml = result.toString();
        // The full XML is logged on every call.
        LogUtil.I(TAG, aXml);

        return aXml;
    }

    @Override
    public String toString() {
        // Used by parseXml to log each parsed result; some fields, such as sign, extraInfo and the
        // part lists, are not printed.
        return "FShareFile [fileReadableLength=" + fileReadableLength
                + ", fileDBId=" + fileDbId
                + ", fileId=" + fileId
                + ", targetId=" + targetId
                + ", targetType=" + targetType
                + ", bucketName=" + bucketName
                + ", objectName=" + objectName
                + ", uploaderUid=" + uploaderUid
                + ", uploadBaiduId=" + uploadBaiduId
                + ", uploadUserName=" + uploadUserName
                + ", uploadTime=" + uploadTime
                + ", updateTime=" + updateTime
                + ", fromSrc=" + fromSrc
                + ", fromType=" + fromType
                + ", fromImid=" + fromImid
                + ", downloadTimes=" + downloadTimes
                + ", uploadId=" + uploadId
                + ", url=" + url
                + ", transactionId=" + transactionId
                + ", msgId=" + msgId
                + ", fileName=" + fileName
                + ", filePath=" + filePath
                + ", fileMD5=" + fileHash
                + ", fileBMD5=" + fileExtra
                + ", fileSize=" + fileSize
                + ", fileStatus=" + fileStatus
                + ", fileLoadType=" + loadType
                + ", fileType=" + fileType
                + ", currentFrameIndex=" + currentFrameIndex
                + ",forward=" + forward
                + ",forwardStatus=" + forwardStatus
                + ",progress=" + progress
                + ",category=" + category
                + "]";
    }

    /**
     * Must read values in exactly the order and types that writeToParcel writes them; adding a
     * field means adding it at the same position in both methods, or every later value is misread.
     */
    private void readFromParcel(Parcel in) {
        this.fileName = in.readString();
        this.filePath = in.readString();
        this.fileHash = in.readString();
        this.fileExtra = in.readString();
        this.fileSize = in.readLong();
        // The three enums travel as integer codes and are mapped back through their parse methods.
        this.fileStatus = FILE_STATUS.parse(in.readInt());
        this.loadType = FILE_LOAD_TYPE.parse(in.readInt());
        this.fileType = FILE_TYPE.parse(in.readInt());
        // Restores the cached readable length exactly as written, so getFileReadableLength returns
        // it without reformatting.
        this.fileReadableLength = in.readString();

        this.fileDbId = in.readLong();
        this.fileId = in.readString();
        this.targetId = in.readLong();
        this.targetType = in.readInt();
        this.bucketName = in.readString();
        this.objectName = in.readString();
        this.uploaderUid = in.readLong();
        this.uploadBaiduId = in.readString();
        this.uploadUserName = in.readString();
        this.uploadTime = in.readLong();
        this.updateTime = in.readLong();
        this.fromSrc = in .readString();
        this.fromType = in.readInt();
        this.fromImid = in.readLong();
        this.downloadTimes = in.readLong();
        this.uploadId = in.readString();
        this.url = in.readString();
        this.currentFrameIndex = in.readInt();

        // New lists are created before reading, so after unparcelling both part lists are non-null
        // ArrayLists.
        this.partList = new ArrayList<FShareFilePart>();
        in.readTypedList(partList, FShareFilePart.CREATOR);

        this.resumePartList = new ArrayList<FShareFilePart>();
        in.readTypedList(resumePartList, FShareFilePart.CREATOR);

        this.transactionId = in.readInt();
        this.msgId = in.readString();
        // sign and extraInfo travel only through the parcel.
        this.sign = in.readString();
        this.extraInfo = in.readString();

        this.forward = in.readInt();
        this.forwardStatus = in.readInt();
        this.progress = in.readInt();
        // category is the last value in the parcel and must stay last in writeToParcel as well.
        this.category = in.readInt();
    }

    /**
     * fileStatus, loadType and fileType must be non-null, since getCode is called on each. Fields
     * such as etag, contentMd5, uploadedPartCount, sourceType, parentDirId, shareId, key,
     * creatorId and report are not written and come back as their defaults.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.fileName);
        dest.writeString(this.filePath);
        dest.writeString(this.fileHash);
        dest.writeString(this.fileExtra);
        dest.writeLong(this.fileSize);
        dest.writeInt(this.fileStatus.getCode());
        dest.writeInt(this.loadType.getCode());
        dest.writeInt(this.fileType.getCode());
        // The cached readable length is written even when null, keeping the slot so that later
        // values stay aligned.
        dest.writeString(this.fileReadableLength);
        dest.writeLong(this.fileDbId);
        dest.writeString(this.fileId);
        dest.writeLong(this.targetId);
        dest.writeInt(this.targetType);
        dest.writeString(this.bucketName);
        dest.writeString(this.objectName);
        dest.writeLong(this.uploaderUid);
        dest.writeString(this.uploadBaiduId);
        dest.writeString(this.uploadUserName);
        dest.writeLong(this.uploadTime);
        dest.writeLong(this.updateTime);
        dest.writeString(this.fromSrc);
        dest.writeInt(this.fromType);
        dest.writeLong(this.fromImid);
        dest.writeLong(this.downloadTimes);
        dest.writeString(this.uploadId);
        dest.writeString(this.url);
        dest.writeInt(this.currentFrameIndex);
        // The two part lists are written in the same order readFromParcel reads them, partList
        // first.
        dest.writeTypedList(this.partList);
        dest.writeTypedList(this.resumePartList);
        dest.writeInt(this.transactionId);
        dest.writeString(this.msgId);
        dest.writeString(this.sign);
        dest.writeString(this.extraInfo);
        // forward, forwardStatus, progress and category close the parcel, in the same order
        // readFromParcel uses.
        dest.writeInt(forward);
        dest.writeInt(forwardStatus);
        dest.writeInt(progress);
        dest.writeInt(category);
    }

    /**
     * Required by Parcelable to rebuild instances; createFromParcel reaches readFromParcel through
     * the package-private constructor.
     */
    public static final Creator<FShareFile> CREATOR = new Creator<FShareFile>() {
        public FShareFile createFromParcel(Parcel source) {
            return new FShareFile(source);
        }

        public FShareFile[] newArray(int size) {
            // Returns an array with every slot null, for code that needs a typed array of this
            // class.
            return new FShareFile[size];
        }
    };

    /**
     * Leaves every field at its declared default; parseXml starts from this before filling
     * attributes.
     */
    public FShareFile() {

    }

    /**
     * Package-private so that rebuilding from a parcel goes through CREATOR.
     */
    FShareFile(Parcel in) {
        readFromParcel(in);
    }
}
