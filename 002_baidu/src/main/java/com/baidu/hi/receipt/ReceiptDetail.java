/*
 * Plain public-field holder; nothing here checks that readers and readTimes stay aligned.
 */
package com.baidu.hi.receipt;

import java.util.List;

/**
 * 消息回执详情：已读人的 uid 及各自的阅读时间（同一顺序），未读人的 uid；没有收到的列表为 null
 */
public class ReceiptDetail {
    public List<Long> readers;
    public List<Long> readTimes;
    public List<Long> unreaders;
}
