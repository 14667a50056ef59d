/*
 * Response listener for back-fill requests: it receives the diff response and exposes the sequence
 * number of the command it waits on.
 */
package com.baidu.hi.common.sender;

import com.baidu.hi.bean.response.MessagesGetDiffResponse;
import com.baidu.hi.common.transaction.ResponseListener;

public interface MsgGetDiffListener extends ResponseListener {

    /**
     * 补发的回调处理方法
     *
     * @param data response
     */
    void onDiffResponse(MessagesGetDiffResponse data);

    /**
     * 获取请求Command中的seq
     *
     * @return seq
     */
    public int  getSeq();

}
