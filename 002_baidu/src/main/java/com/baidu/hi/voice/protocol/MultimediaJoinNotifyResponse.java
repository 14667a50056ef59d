/*
 * Gives the join notify a type in the protocol package. The constructor passes the raw response to
 * MemberListNotify, and all the fields, the scene among them, come from that class.
 */
package com.baidu.hi.voice.protocol;

import com.baidu.hi.bean.response.BaseResponse;
import com.baidu.hi.voice.multimedia.MemberListNotify;

/**
 * multimedia:join_notify: one member joined; parsed as {@link MemberListNotify} (the member and
 * the scene, "transfer" when a call moves to another device).
 */
public class MultimediaJoinNotifyResponse extends MemberListNotify {

    public MultimediaJoinNotifyResponse(BaseResponse response) {
        super(response);
    }
}
