/*
 * Configures a POST loader for the search_public_account path on the public-account base URL;
 * callers supply params and listeners before calling load.
 */
package com.baidu.hi.net;

import com.baidu.hi.common.Constant;
import com.baidu.hi.common.RequestMethod;

/**
 * 
 * 查询公众号
 */
public class SearchPublicAccountLoader extends BaseInfoLoader {

    public SearchPublicAccountLoader() {
        super();
        relativeUrl = "search_public_account";
        method = RequestMethod.POST;
        baseUrl = Constant.PUBLIC_ACCOUNT_BASE_URL;
    }
}
