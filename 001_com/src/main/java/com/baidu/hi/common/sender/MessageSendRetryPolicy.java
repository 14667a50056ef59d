package com.baidu.hi.common.sender;

import com.baidu.hi.file.retry.DefaultRetryPolicy;

/**
 * description: retry policy for message sending.
 */
class MessageSendRetryPolicy extends DefaultRetryPolicy {

    /**
     * One retry, with a timeout of Long.MAX_VALUE.
     */
    public MessageSendRetryPolicy() {
        // 重试一次
        setMaxRetries(1);
        // 永不超时
        setTimeout(Long.MAX_VALUE);
    }
}
