/*
 * Gathers one file transfer's base attributes, the timed steps it went through and an optional
 * failure, and hands itself to the LocalLogForwarder singleton as a log entry. prepareContent
 * writes those values out as header and body entries. With no failure the entry is a trace of log
 * type 9 listing every step; with a failure it is an alarm of log type 10 carrying the failure
 * fields in place of the steps. Callers should set base info, steps or the failure before calling
 * report, because report decides from them whether to forward.
 */
package com.baidu.hi.file.fileshare.report;

import com.baidu.hi.entity.LocalLog;
import com.baidu.hi.utils.LocalLogForwarder;

import java.util.ArrayList;
import java.util.List;

public class FShareFileReport extends LocalLog{

    /**
     * Set directly by callers; when non-null it switches both the forwarding rule and the content
     * to the alarm form.
     */
    public FailureDetail failure;
    /**
     * Kept in addProcess call order and written out only in the trace form.
     */
    private final List<ProcessStep> processes = new ArrayList<>();
    private String fid;
    private long chatId;
    private int chatType;
    private long fileSize;
    private String fileType;
    private int transType;
    private int transOpt;

    /**
     * Forwards when a failure is set, or otherwise only when at least one step was added; a report
     * with neither is dropped.
     */
    public void report(){
        if(failure != null){
            LocalLogForwarder.getInstance().addLog(this);
        }else {
            if(processes != null && processes.size() != 0){
                LocalLogForwarder.getInstance().addLog(this);
            }
        }
    }

    public void addProcess(ProcessStep process){
        processes.add(process);
    }

    /**
     * transOpt is not included here, so it stays 0 unless setTransOpt is called.
     */
    public void setBaseInfo(String fid, long chatId, int chatType, long fileSize, String fileType, int transType){
        this.fid = fid;
        this.chatId = chatId;
        this.chatType = chatType;
        this.fileSize = fileSize;
        this.fileType = fileType;
        this.transType = transType;
    }

    /**
     * A call after setBaseInfo overwrites the transfer type given there.
     */
    public void setTransType(int transType) {
        this.transType = transType;
    }

    public void setTransOpt(int transOpt) {
        this.transOpt = transOpt;
    }

    @Override
    protected void prepareContent() {
        super.prepareContent();

        if(failure == null){
            addHeader("action", "cfile_trace");
        }else {
            addHeader("action", "cfile_alarm");
        }

        addBody("fid", fid);
        addBody("chat_id", chatId);
        addBody("chat_type", chatType);
        addBody("file_size", fileSize);
        addBody("file_type", fileType);
        addBody("tran_type", transType);
        addBody("tran_opt", transOpt);

        if(failure == null){
            setLogType(9);
            // A step 2 running from 100 to 250 with 1 retry at ip "h" becomes "2:100:250:1:h".
            List<String> processSteps = new ArrayList<>();
            for(ProcessStep step : processes){
                processSteps.add(step.toString());
            }

            addBody("processes",processSteps);
        }else {
            // Steps added through addProcess are left out of the alarm form.
            setLogType(10);
            addBody("fail_stage", failure.failStage);
            addBody("http_code", failure.httpCode);
            addBody("ecode", failure.ecode);
            addBody("emsg", failure.emsg);
            addBody("http_head", failure.httpHead);
            addBody("http_cookies", failure.httpCookies);
            addBody("proxy", failure.proxy);
            addBody("host", failure.host);
            addBody("retry_times", failure.retryTimes);
            addBody("http_ip", failure.httpIp);
        }
    }

    public void setChatId(long chatId) {
        this.chatId = chatId;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }
}
