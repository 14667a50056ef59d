/*
 * Adds nothing of its own. The constructor passes the raw response to AckResponse, which reads the
 * status this reply carries.
 */
package com.baidu.hi.voice.protocol;

import com.baidu.hi.bean.response.BaseResponse;
import com.baidu.hi.voice.multimedia.AckResponse;

/**
 * Reply to multimedia:status: only its status, as {@link AckResponse}.
 */
public class MultimediaStatusResponse extends AckResponse {

    public MultimediaStatusResponse(BaseResponse response) {
        super(response);
    }
}
