/*
 * Adds nothing of its own. The constructor passes the raw response to ConfTypeResponse, which
 * reads the only two fields kept.
 */
package com.baidu.hi.voice.protocol;

import com.baidu.hi.bean.response.BaseResponse;
import com.baidu.hi.voice.multimedia.ConfTypeResponse;

/**
 * Reply to multimedia:leave: only the status and the conference type, as {@link ConfTypeResponse}.
 */
public class MultimediaLeaveResponse extends ConfTypeResponse {

    public MultimediaLeaveResponse(BaseResponse response) {
        super(response);
    }
}
