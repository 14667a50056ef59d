package com.baidu.hi.voice.record.report;

/**
 * 声音相关行为类型
 */
@interface RecordReportOpt {
}
