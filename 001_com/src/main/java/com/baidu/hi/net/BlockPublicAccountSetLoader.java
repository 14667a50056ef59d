/*
 * Configures a POST loader for the block_public_account_set path on the public-account base URL;
 * callers supply params and listeners before calling load.
 */
package com.baidu.hi.net;

import com.baidu.hi.common.Constant;
import com.baidu.hi.common.RequestMethod;

/**
 * 
 * 屏蔽公众号设置
 */
public class BlockPublicAccountSetLoader extends BaseInfoLoader { 

    public BlockPublicAccountSetLoader() {
        super();
        relativeUrl = "block_public_account_set";
        method = RequestMethod.POST;
        baseUrl = Constant.PUBLIC_ACCOUNT_BASE_URL;
    }
}
