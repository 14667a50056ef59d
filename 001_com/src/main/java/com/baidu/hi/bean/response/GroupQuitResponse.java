/*
 * Relies on the UnspecifiedResponse copy constructor, then sets the log id from the source as
 * well.
 */
package com.baidu.hi.bean.response;

/**
 * group:quit 的返回：只带状态码（QuitGroupLogic 以 UnspecifiedResponse 处理）.
 */
public class GroupQuitResponse extends UnspecifiedResponse {

    public GroupQuitResponse(BaseResponse response) {
        super(response);
        this.setLogId(response.getLogId());
    }
}
