/*
 * Gives the get_member reply a type in the protocol package. The constructor passes the raw
 * response to GetMemberResponse2, which does all the parsing.
 */
package com.baidu.hi.voice.protocol;

import com.baidu.hi.bean.response.BaseResponse;
import com.baidu.hi.voice.multimedia.GetMemberResponse2;

/**
 * Reply to multimedia:get_member, parsed as {@link GetMemberResponse2} (timestamp and members on
 * success).
 */
public class MultimediaGetMemberResponse extends GetMemberResponse2 {

    public MultimediaGetMemberResponse(BaseResponse response) {
        super(response);
    }
}
