/*
 * Gives the add-member notify a type in the protocol package. The constructor only passes the raw
 * response to MultimediaAddMemberNotify, which does all the parsing.
 */
package com.baidu.hi.voice.protocol;

import com.baidu.hi.bean.response.BaseResponse;
import com.baidu.hi.voice.multimedia.MultimediaAddMemberNotify;

/**
 * multimedia:add_member_notify, parsed as {@link MultimediaAddMemberNotify}.
 */
public class MultimediaAddMemberNotifyResponse extends MultimediaAddMemberNotify {

    public MultimediaAddMemberNotifyResponse(BaseResponse response) {
        super(response);
    }
}
