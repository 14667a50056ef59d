package com.baidu.hi.bean.response;

/**
 * user:set_data 的返回，由 ResponseDispatcher 以此名构造；内容同 SetUserDataResponse.
 */
public class EmptyResponse3 extends SetUserDataResponse {

    public EmptyResponse3(BaseResponse response) {
        super(response);
    }
}
