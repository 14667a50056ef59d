/*
 * Adds nothing to its superclass. The constructor passes the raw response to
 * MultimediaCancelNotify, so only the fields that class parses can be read here.
 */
package com.baidu.hi.voice.protocol;

import com.baidu.hi.bean.response.BaseResponse;
import com.baidu.hi.voice.multimedia.MultimediaCancelNotify;

/**
 * Reply to multimedia:cancel. CallProtocolChannel takes the reply as a {@link
 * MultimediaCancelNotify} (reason and cid only) and turns it into the cancel response.
 */
public class MultimediaCancelResponse extends MultimediaCancelNotify {

    public MultimediaCancelResponse(BaseResponse response) {
        super(response);
    }
}
