package com.baidu.hi.common.processor;

/**
 * 传输任务的结果. The transfers report through their listeners, so a task that only starts the
 * work returns no result object.
 */
public class TransferResult {
}
