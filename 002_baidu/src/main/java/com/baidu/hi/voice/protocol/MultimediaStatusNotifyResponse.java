/*
 * Gives the status notify a type in the protocol package. The constructor passes the raw response
 * to MultimediaStatusNotify, which does all the parsing.
 */
package com.baidu.hi.voice.protocol;

import com.baidu.hi.bean.response.BaseResponse;
import com.baidu.hi.voice.multimedia.MultimediaStatusNotify;

/**
 * multimedia:status_notify (a peer's network status), parsed as {@link MultimediaStatusNotify}.
 */
public class MultimediaStatusNotifyResponse extends MultimediaStatusNotify {

    public MultimediaStatusNotifyResponse(BaseResponse response) {
        super(response);
    }
}
