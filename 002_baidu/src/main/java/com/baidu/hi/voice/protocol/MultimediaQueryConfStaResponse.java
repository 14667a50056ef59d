/*
 * Gives the query_confsta reply a type in the protocol package. The constructor passes the raw
 * response to MultimediaQueryConfStateResponse, which does all the parsing.
 */
package com.baidu.hi.voice.protocol;

import com.baidu.hi.bean.response.BaseResponse;
import com.baidu.hi.voice.multimedia.MultimediaQueryConfStateResponse;

/**
 * Reply to multimedia:query_confsta, parsed as {@link MultimediaQueryConfStateResponse}.
 */
public class MultimediaQueryConfStaResponse extends MultimediaQueryConfStateResponse {

    public MultimediaQueryConfStaResponse(BaseResponse response) {
        super(response);
    }
}
