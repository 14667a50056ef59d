/*
 * Turns the file paths returned by a native file picker into a JSON reply for the web page. Each
 * path becomes a FileAppChooseItem holding the name, size, MIME type, absolute path as its ID, MD5
 * and SHA-256 digests and, when requested, a base64 image thumbnail. The items go under "files"
 * with code 200. A bare code 400 is sent when no paths arrive. The reply goes to the JBCallback
 * given at construction, and thumb and finalMultiple stay fixed for the whole request.
 */
package com.baidu.hi.webapp.core.webview.module.appnative;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.hi.file.bos.util.FileDigestUtil;
import com.baidu.hi.file.data.bean.FileAppChooseItem;
import com.baidu.hi.jsbridge.module.JBCallback;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.Digest;
import com.baidu.hi.utils.FileHelper;
import com.baidu.hi.webapp.utils.HiValueCallback;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择文件回调
 */

final class ChooseFileCallback implements HiValueCallback<List<String>>{

    /**
     * owner.
     */
    private final NativeFileModule owner;

    /**
     * 是否需要缩略图
     */
    private final int thumb;

    /**
     * 缩略图参数
     */
    private final int finalMultiple;

    /**
     * result
     */
    private final JBCallback completeCallback;

    /**
     * constructor.
     *
     * @param owner
     * @param thumb
     * @param finalMultiple
     * @param completeBack
     */
    ChooseFileCallback(final NativeFileModule owner, int thumb, int finalMultiple, final JBCallback completeBack) {
        // Stores the request settings: thumb equal to 1 turns thumbnails on, any other value
        // leaves them off, and finalMultiple is passed unchanged to FileHelper.getImageBase64.
        this.owner = owner;
        this.thumb = thumb;
        this.finalMultiple = finalMultiple;
        this.completeCallback = completeBack;
    }

    /**
     * @param paths 参数
     */
    @Override
    public void call(List<String> paths) {
        JSONObject result = new JSONObject();
        // A null or empty list is answered with code 400 and no "files" key.
        if (paths != null && paths.size() > 0) {
            List<FileAppChooseItem> fileList = new ArrayList<>();
            for (int i = 0; i < paths.size(); i++) {
                File file = new File(paths.get(i));
                FileAppChooseItem item = new FileAppChooseItem();
                item.setFileName(file.getName());
                // File.length gives 0 for a missing path, and unlike InputMethodCallback this loop
                // does not skip files that do not exist.
                item.setFileSize(file.length());
                item.setMime(FileHelper.getMimeType(file.getName()));
                item.setFileID(file.getAbsolutePath());
                byte[] md5Byte = FileDigestUtil.md5OfFile(file);
                // The digest bytes pass through new String as ISO-8859-1, one char a byte, which
                // Digest reads back the same way before hex formatting.
                String md5Result = Digest.toMd5String(new String(md5Byte, Charset.forName("ISO-8859-1")));
                item.setMd5(md5Result);

                String sha256 = FileDigestUtil.sha256HexOfFile(file);
                String sha256Result = Digest.toSha256String(sha256);
                item.setSha256(sha256Result);

                // Thumbnails are built only when thumb is exactly 1 and the MIME type counts as an
                // image, so other items get no thumbnail value at all.
                if (thumb == 1 && FileHelper.isImageType(item.getMime())) {
                    // The header embeds the full MIME string, so for image/png it reads
                    // data:image/png;base64,.
                    String base64Header = "data:" + item.getMime() + ";base64,";
                    String base64Result = FileHelper.getImageBase64(paths.get(i), finalMultiple);
                    item.setThumbBase64(base64Header + base64Result);
                }
                fileList.add(item);
            }
            result.put("code", 200);
            // Writing the bean list to a JSON string and parsing it back turns it into a JSONArray
            // of plain JSON objects for the reply.
            result.put("files", JSONArray.parseArray(JSON.toJSONString(fileList)));

            // With a null callback the result is built but neither sent nor logged.
            if (completeCallback != null) {
                completeCallback.apply(result);
                LogUtil.d("NativeFileModule", "chooseFile: " + result.toString());
            }
        } else {
            result.put("code", 400);
            if (completeCallback != null) {
                completeCallback.apply(result);
            }
        }
    }
}
