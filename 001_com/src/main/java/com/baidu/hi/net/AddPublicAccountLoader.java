/*
 * Configures a POST loader for the add_public_account path on the public-account base URL; callers
 * set params and listeners, then call load.
 */
package com.baidu.hi.net;

import com.baidu.hi.common.Constant;
import com.baidu.hi.common.RequestMethod;

/**
 * 
 * 添加公众随
 */
public class AddPublicAccountLoader extends BaseInfoLoader {

    public AddPublicAccountLoader() {
        super();
        relativeUrl = "add_public_account";
        method = RequestMethod.POST;
        baseUrl = Constant.PUBLIC_ACCOUNT_BASE_URL;
    }
}
