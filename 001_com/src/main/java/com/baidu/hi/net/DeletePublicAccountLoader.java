/*
 * Configures a POST loader for the delete_public_account path on the public-account base URL;
 * callers supply params and listeners before calling load.
 */
package com.baidu.hi.net;

import com.baidu.hi.common.Constant;
import com.baidu.hi.common.RequestMethod;

/**
 * 
 * 从公众号中删除
 */
public class DeletePublicAccountLoader extends BaseInfoLoader {

    public DeletePublicAccountLoader() {
        super();
        relativeUrl = "delete_public_account";
        method = RequestMethod.POST;
        baseUrl = Constant.PUBLIC_ACCOUNT_BASE_URL;
    }
}
