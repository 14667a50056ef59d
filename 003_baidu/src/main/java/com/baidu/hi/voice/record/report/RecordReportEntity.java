/*
 * Holds four integer codes for a recording report (entry, opt, optParam, extOpt) with plain
 * getters and setters. Each code starts at -1 and keeps it until its setter runs. The nested
 * annotations declare no members and no retention policy, so they carry no values and, by Java's
 * default, are not readable through reflection at run time; they only tag the fields, getters and
 * setter parameters that belong together.
 */
package com.baidu.hi.voice.record.report;

public class RecordReportEntity {

    @RecordReportEntity.RecordReportEntry
    private int entry = -1;

    @RecordReportEntity.RecordReportOpt
    private int opt = -1;

    @RecordReportEntity.RecordReportOptParam
    private int optParam = -1;

    @RecordReportEntity.RecordReportExtOpt
    private int extOpt = -1;

    @interface RecordReportEntry {
    }

    public @interface RecordReportOpt {
    }

    public @interface RecordReportOptParam {
    }

    public @interface RecordReportExtOpt {
    }

    public RecordReportEntity() {
    }

    /**
     * 获取录音入口
     */
    @RecordReportEntity.RecordReportEntry
    public int getEntry() {
        return entry;
    }

    /**
     * 获取按钮
     */
    @RecordReportEntity.RecordReportOpt
    public int getOpt() {
        return opt;
    }

    /**
     * 获取按钮参数
     */
    @RecordReportEntity.RecordReportOptParam
    public int getOptParam() {
        return optParam;
    }

    /**
     * 获取附属按钮
     */
    @RecordReportEntity.RecordReportExtOpt
    public int getExtOpt() {
        return extOpt;
    }

    public void setEntry(@RecordReportEntry int entry) {
        this.entry = entry;
    }

    public void setOpt(@RecordReportOpt int opt) {
        this.opt = opt;
    }

    public void setOptParam(@RecordReportOptParam int optParam) {
        this.optParam = optParam;
    }

    public void setExtOpt(@RecordReportExtOpt int extOpt) {
        this.extOpt = extOpt;
    }


}
