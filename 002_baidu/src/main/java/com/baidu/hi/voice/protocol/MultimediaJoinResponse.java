/*
 * Adds nothing of its own. The constructor passes the raw response to JoinResponse, which parses
 * every field this reply exposes.
 */
package com.baidu.hi.voice.protocol;

import com.baidu.hi.bean.response.BaseResponse;
import com.baidu.hi.voice.multimedia.JoinResponse;

/**
 * Reply to multimedia:join, parsed as {@link JoinResponse} (cid, session id and relay id on
 * success).
 */
public class MultimediaJoinResponse extends JoinResponse {

    public MultimediaJoinResponse(BaseResponse response) {
        super(response);
    }
}
