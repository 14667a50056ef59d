/*
 * Reuses the MsgReceiptSummaryResponse parsing of the message id, then copies the log id from the
 * source reply.
 */
package com.baidu.hi.bean.response;

/**
 * msg:tmsg_request 的应答（A）：状态码，和 msg_request 的应答一样带服务器给消息的 id.
 */
public class TmsgRequestResponse extends MsgReceiptSummaryResponse {

    public TmsgRequestResponse(BaseResponse response) {
        super(response);
        this.setLogId(response.getLogId());
    }
}
