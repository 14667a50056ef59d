/*
 * Gives the leave notify a type in the protocol package. The constructor passes the raw response
 * to JoinResult, which does all the parsing.
 */
package com.baidu.hi.voice.protocol;

import com.baidu.hi.bean.response.BaseResponse;
import com.baidu.hi.voice.multimedia.JoinResult;

/**
 * multimedia:leave_notify: a member left; parsed as {@link JoinResult} (reason, members still
 * alive, keepalive).
 */
public class MultimediaLeaveNotifyResponse extends JoinResult {

    public MultimediaLeaveNotifyResponse(BaseResponse response) {
        super(response);
    }
}
