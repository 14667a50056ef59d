/*
 * Adds nothing of its own. The constructor passes the raw response to MultimediaRejectNotify,
 * which parses every field this notify exposes.
 */
package com.baidu.hi.voice.protocol;

import com.baidu.hi.bean.response.BaseResponse;
import com.baidu.hi.voice.multimedia.MultimediaRejectNotify;

/**
 * multimedia:reject_notify, parsed as {@link MultimediaRejectNotify}.
 */
public class MultimediaRejectNotifyResponse extends MultimediaRejectNotify {

    public MultimediaRejectNotifyResponse(BaseResponse response) {
        super(response);
    }
}
