/*
 * Adds nothing of its own. The constructor passes the raw response to PlainResponse, which reads
 * the status this reply carries.
 */
package com.baidu.hi.voice.protocol;

import com.baidu.hi.bean.response.BaseResponse;
import com.baidu.hi.voice.multimedia.PlainResponse;

/**
 * Reply to multimedia:transfer: only its status, as {@link PlainResponse}.
 */
public class MultimediaTransferResponse extends PlainResponse {

    public MultimediaTransferResponse(BaseResponse response) {
        super(response);
    }
}
