/*
 * Configures a GET loader whose path is the constructor argument appended to the GET base URL; GET
 * sends no body.
 */
package com.baidu.hi.net;

import com.baidu.hi.common.Constant;
import com.baidu.hi.common.RequestMethod;

/**
 * 
 * 获取地址
 */
public class GetUrlLoader extends BaseInfoLoader {

    public GetUrlLoader(String  head) {
        super();
        this.relativeUrl = head;
        method = RequestMethod.GET;
        baseUrl = Constant.GET_BASE_URL;
    }
}
