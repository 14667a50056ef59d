/*
 * Adds no fields or logic of its own. The constructor passes the raw response to CreateResponse,
 * and everything read afterwards comes from that class.
 */
package com.baidu.hi.voice.protocol;

import com.baidu.hi.bean.response.BaseResponse;
import com.baidu.hi.voice.multimedia.CreateResponse;

/**
 * Reply to multimedia:create, parsed as {@link CreateResponse}, which CallProtocolChannel reads.
 */
public class MultimediaCreateResponse extends CreateResponse {

    public MultimediaCreateResponse(BaseResponse response) {
        super(response);
    }
}
