/*
 * Callback contract for a sender of NetCommands: it is told once when a request has gone out, and
 * again when the response to that request arrives.
 */
package com.baidu.hi.net;

import com.baidu.hi.bean.command.NetCommand;
import com.baidu.hi.bean.response.BaseResponse;

/**
 * Receives what happens to the requests it sent itself: that one went out, and the server's
 * response, handed in with the request it answers (matched by seq).
 */
public interface ResponseListener {
    void onRequestSent(NetCommand command);

    void onResponse(BaseResponse response, NetCommand command);
}
