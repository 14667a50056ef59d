/*
 * Answers an input-bar request from the web page, with the reply shape chosen by the size of the
 * list. A single entry is a plain string: its backslashes are doubled and it is sent as is. With
 * two or more entries, the first is skipped and each remaining path that exists becomes a
 * FileAppChooseItem. That item holds the name, size, MIME type, path, MD5, SHA-256 and an optional
 * image thumbnail. The files and the request id are sent together as one JSON object through
 * HiMap.sendResult.
 */
package com.baidu.hi.webapp.core.webview.module.appnative;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.hi.file.bos.util.FileDigestUtil;
import com.baidu.hi.file.data.bean.FileAppChooseItem;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.Digest;
import com.baidu.hi.utils.FileHelper;
import com.baidu.hi.webapp.utils.HiMap;
import com.baidu.hi.webapp.utils.HiValueCallback;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * input包回调
 */
final class InputMethodCallback implements HiValueCallback<List<String>>{

    /**
     * owner.
     */
    private final NativeInputModule owner;

    /**
     * hiMap
     */
    private final HiMap hiMap;

    /**
     * 是否展示缩略图
     */
    private final int finalThumb;

    /**
     * 缩略图参数
     */
    private final int finalMultiple;

    /**
     * id
     */
    private final String id;

    /**
     * constructor.
     *
     * @param owner
     * @param hiMap
     * @param finalThumb
     * @param finalMultiple
     * @param id
     */
    InputMethodCallback(final NativeInputModule owner, final HiMap hiMap, int finalThumb, int finalMultiple, String id) {
        // Stores the request settings: finalThumb equal to 1 turns thumbnails on, finalMultiple
        // goes unchanged to FileHelper.getImageBase64, and id is echoed back in the multi-file
        // reply.
        this.owner = owner;
        this.hiMap = hiMap;
        this.finalThumb = finalThumb;
        this.finalMultiple = finalMultiple;
        this.id = id;
    }

    /**
     * @param paths 参数
     */
    @Override
    public void call(List<String> paths) {
        // A null or empty list falls through both branches, so no result is sent to the page.
        LogUtil.d("NativeInputModule", "LISTENER_INPUT_METHOD");
        if (paths != null && paths.size() == 1) { //单个值：转义反斜杠后直接返回
            String imageId = paths.get(0);
            LogUtil.d("NativeInputModule", "before replace: " + imageId);
            // Each backslash becomes two, so a\b is sent as a\\b; the log lines around it show the
            // value before and after.
            imageId = imageId.replace("\\", "\\\\");
            LogUtil.d("NativeInputModule", "after replace: " + imageId);
            hiMap.sendResult(imageId);
        } else if (paths != null && paths.size() > 1) { //多个值：跳过第一项，其余为文件路径
            JSONObject jsonObject = new JSONObject();
            List<FileAppChooseItem> fileList = new ArrayList<>();
            for (int i = 1; i < paths.size(); i++) {
                File file = new File(paths.get(i));
                // Missing paths are skipped, so the "files" array may be shorter than the input,
                // or even empty, while the reply is still sent.
                if (!file.exists()) {
                    continue;
                }
                FileAppChooseItem item = new FileAppChooseItem();
                item.setFileName(file.getName());
                item.setFileSize(file.length());
                item.setMime(FileHelper.getMimeType(file.getName()));
                item.setFileID(file.getAbsolutePath());
                byte[] md5Byte = FileDigestUtil.md5OfFile(file);
                // Same hashing as ChooseFileCallback: the digest bytes pass through new String as
                // ISO-8859-1 before Digest formats them.
                String md5Result = Digest.toMd5String(new String(md5Byte, Charset.forName("ISO-8859-1")));
                item.setMd5(md5Result);

                String sha256 = FileDigestUtil.sha256HexOfFile(file);
                String sha256Result = Digest.toSha256String(sha256);
                item.setSha256(sha256Result);

                // Thumbnails need finalThumb exactly 1 and an image MIME type. The data-URI header
                // is built as in ChooseFileCallback, but the image is read from the absolute path.
                if (finalThumb == 1 && FileHelper.isImageType(item.getMime())) {
                    LogUtil.d("NativeInputModule", "计算文件缩略图base64");
                    String base64Header = "data:" + item.getMime() + ";base64,";
                    String base64Result = FileHelper.getImageBase64(file.getAbsolutePath(), finalMultiple);
                    item.setThumbBase64(base64Header + base64Result);
                    LogUtil.d("NativeInputModule", "base64: " + item.getThumbBase64());
                }
                fileList.add(item);
            }
            // Unlike ChooseFileCallback, this reply carries no code, only the request id and the
            // files.
            jsonObject.put("id", id);
            jsonObject.put("files", JSONArray.parseArray(JSON.toJSONString(fileList)));
            hiMap.sendResult(jsonObject);
            LogUtil.d("NativeInputModule", "showinputbar: " + jsonObject.toString());
        }
    }
}
