/*
 * Adds nothing to its superclass. The constructor hands the raw response straight to
 * multimedia.MultimediaCancelResponse, so the readable fields are exactly those of that class.
 */
package com.baidu.hi.voice.protocol;

import com.baidu.hi.bean.response.BaseResponse;

/**
 * multimedia:cancel_notify. CallProtocolChannel takes the notify as a
 * multimedia.MultimediaCancelResponse (uid, id, cid, base msg id) and turns it into the cancel
 * notify.
 */
public class MultimediaCancelNotifyResponse
        extends com.baidu.hi.voice.multimedia.MultimediaCancelResponse {

    public MultimediaCancelNotifyResponse(BaseResponse response) {
        super(response);
    }
}
