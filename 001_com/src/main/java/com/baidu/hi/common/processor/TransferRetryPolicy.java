package com.baidu.hi.common.processor;

import com.baidu.hi.file.retry.DefaultRetryPolicy;

/**
 * 传输任务的默认配置: the default retries and timeout of a transfer.
 */
public class TransferRetryPolicy extends DefaultRetryPolicy {
}
