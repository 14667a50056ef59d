/*
 * Receives each list response or notification that CloudListChannel forwards.
 */
package com.baidu.hi.cloud.list;

import com.baidu.hi.bean.response.BaseResponse;

/**
 * 协议返回监听器
 */

public interface CloudListListener {

    void onListResponse(BaseResponse baseResponse);
}
