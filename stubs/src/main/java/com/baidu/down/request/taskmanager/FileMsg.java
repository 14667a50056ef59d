/*
 * Stand-in for a download of the download SDK (com.baidu.down): what to fetch and where to put it.
 */
package com.baidu.down.request.taskmanager;

import java.util.Map;

public class FileMsg {

    public String mUrl;
    public long mId;
    public String mSavePath;
    public String mFileName;
    public String mMimetype;
    public boolean mShowInList;
    public Map<?, ?> mParams;
    public long mReceivedSize;
    public long mTotalSize;
    public String mEtag;
    /** Keep the file name and folder as given, even if the server names the file otherwise. */
    public boolean mKeepNameAndPath;

    public FileMsg(String url, long id, String savePath, String fileName, String mimetype, boolean showInList,
            Map<?, ?> params, long receivedSize, long totalSize, String etag) {
        mUrl = url;
        mId = id;
        mSavePath = savePath;
        mFileName = fileName;
        mMimetype = mimetype;
        mShowInList = showInList;
        mParams = params;
        mReceivedSize = receivedSize;
        mTotalSize = totalSize;
        mEtag = etag;
    }
}
