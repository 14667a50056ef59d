package com.baidu.hi.voice.record.report;

/**
 * 声音相关一级入口
 */
@interface RecordReportEntry {
}
