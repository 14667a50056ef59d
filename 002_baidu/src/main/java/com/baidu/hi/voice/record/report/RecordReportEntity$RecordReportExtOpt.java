package com.baidu.hi.voice.record.report;

/**
 * 通话记录行为关联的操作
 */
@interface RecordReportExtOpt {
}
