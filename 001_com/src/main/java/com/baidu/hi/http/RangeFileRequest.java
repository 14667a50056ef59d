/*
 * An HttpTask that uploads a byte range of a file, using PUT when isPut is set and POST otherwise.
 * createRequest builds a FileRangeBody for the range and wraps it in
 * HttpClientMgr.ProgressRequestBody. A RangeFileRequestListener is given this request, which makes
 * the listener field reachable during the transfer. The file is only opened when the body is
 * written, not when the request is built.
 */
package com.baidu.hi.http;

import android.support.annotation.Nullable;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

class RangeFileRequest extends HttpClientMgr.HttpTask {
    final String filePath;
    final String mediaType;
    final long offset;
    final long length;
    final DownloadListener2 listener;
    final HttpClientMgr mgr;
    final boolean isPut;
    RangeFileRequest(HttpClientMgr mgr, final String url,
                     HttpHeader[] headers, BaseCallback callback,
                     String mediaType,String filePath, long offset, long length,
                     DownloadListener2 listener,boolean isPut) {
        mgr.super(url, headers, callback);
        this.mgr = mgr;
        this.mediaType = mediaType;
        this.filePath = filePath;
        this.offset = offset;
        this.length = length;
        this.listener = listener;
        this.isPut = isPut;
    }

    private RequestBody newFileBody(@Nullable final MediaType contentType,
                                 final String filePath,
                                 final long offset,
                                 final long length) {
        // A null path fails here, while the request is built, instead of later while it is being
        // written.
        if (filePath == null) throw new NullPointerException("filePath == null");

        return new FileRangeBody(this,contentType,length,filePath,offset);
    }

    @Override
    protected Request createRequest(Request.Builder builder, String url) {
        // MediaType.parse gives null for a malformed type string; FileRangeBody accepts a null
        // content type.
        HttpClientMgr.ProgressRequestBody body = new HttpClientMgr.ProgressRequestBody(
            newFileBody(MediaType.parse(mediaType), filePath, offset, length),
                new RangeFileRequestListener(RangeFileRequest.this));
        if (isPut){
            return builder.put(body).build();
        }
        return builder.post(body).build();
    }
}
