package com.baidu.hi.common.sender;

import com.baidu.hi.common.transaction.TransactionCallback;
import com.baidu.hi.entity.ChatMessage2;

import java.util.List;

/**
 * Diff接口回调
 */
public interface DiffResultCallback extends TransactionCallback {

    /**
     * diff结果回调
     * @param hashCode 事务hashCode
     * @param resultCode 请求结果
     * @param hasMoreMessages 还是否有更多的消息.
     * @param list 实际数据的ChatMessage2列表
     */
    void onResult(int hashCode, int resultCode, boolean hasMoreMessages, List<ChatMessage2> list);
}
