/*
 * Response holder for back-fill results; markLoaded has an empty body.
 */
package com.baidu.hi.common.sender;

import com.baidu.hi.common.request.ResponseHolder;

    class MsgGetDiffResponse extends ResponseHolder {

    /**
     * 标志消息结束了
     */
    public void markLoaded() {

    }
}
