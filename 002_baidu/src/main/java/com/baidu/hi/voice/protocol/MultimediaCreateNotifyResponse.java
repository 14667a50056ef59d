/*
 * Gives the create notify a type in the protocol package. The constructor passes the raw response
 * to CreateConferenceNotify, which does all the parsing.
 */
package com.baidu.hi.voice.protocol;

import com.baidu.hi.bean.response.BaseResponse;
import com.baidu.hi.voice.multimedia.CreateConferenceNotify;

/**
 * multimedia:create_notify (an incoming call), parsed as {@link CreateConferenceNotify}.
 */
public class MultimediaCreateNotifyResponse extends CreateConferenceNotify {

    public MultimediaCreateNotifyResponse(BaseResponse response) {
        super(response);
    }
}
