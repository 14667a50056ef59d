package com.baidu.hi.net;

import com.baidu.hi.common.Constant;
import com.baidu.hi.common.RequestMethod;

/**
 * 
 * 屏蔽或恢复公众号的消息 (params: the account's puid and type 1 to block, 0 to let through)
 */
public class BlockPublicAccountLoader extends BaseInfoLoader {

    /**
     * Posts to block_public_account; baseUrl repeats the superclass default.
     */
    public BlockPublicAccountLoader() {
        super();
        relativeUrl = "block_public_account";
        method = RequestMethod.POST;
        baseUrl = Constant.PUBLIC_ACCOUNT_BASE_URL;
    }
}
