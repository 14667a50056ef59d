package com.baidu.hi.callback;

import com.baidu.hi.entity.UpdateResult;

/**
 * 数据回调接口
 */
public interface DataCallback {
    /**
     * 处理结果
     * @param result 结果数据
     */
    void onData(UpdateResult result);
}
