package com.baidu.hi.net;

import android.content.Context;

import com.baidu.hi.common.RequestMethod;

import org.json.JSONObject;

/**
 * 
 * 获取我的公众号
 */
public class GetMyPublicAccountLoader extends BaseInfoLoader {
    
    /**
     * baseUrl is not set, so it keeps the public account default.
     */
    public GetMyPublicAccountLoader() {
        super();
        relativeUrl = "get_my_public_account";
        method = RequestMethod.POST;
    }
    
    /**
     * path replaces relativeUrl as the request path; null params keep the previous params.
     */
    public void loadWithParams(Context context,String path, JSONObject params) {
        setParams(params);
        this.relativeUrl = path;
        load(context);
    }
}
