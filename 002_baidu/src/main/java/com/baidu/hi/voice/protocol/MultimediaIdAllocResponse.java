/*
 * Adds nothing of its own. The constructor passes the raw response to IdAllocResponse, so the
 * per-number results are read through that class's members.
 */
package com.baidu.hi.voice.protocol;

import com.baidu.hi.bean.response.BaseResponse;
import com.baidu.hi.voice.multimedia.IdAllocResponse;

/**
 * Reply to multimedia:id_alloc, parsed as {@link IdAllocResponse} (the user found or allocated for
 * each phone number).
 */
public class MultimediaIdAllocResponse extends IdAllocResponse {

    public MultimediaIdAllocResponse(BaseResponse response) {
        super(response);
    }
}
