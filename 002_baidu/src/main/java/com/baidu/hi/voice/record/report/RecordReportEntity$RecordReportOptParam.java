package com.baidu.hi.voice.record.report;

/**
 * 通话记录行为关联的详情页通话行为拨号
 */
@interface RecordReportOptParam {

}
