/*
 * A plain record of one forwarded file's result, with public fields set by whoever parses the
 * reply and a toString that prints every field for logs.
 */
package com.baidu.hi.file.data;

/**
 * 文件转发接口的单条结果.
 */
public class ForwardResponse {
    /**
     * fid of the new copy; empty when the forward failed.
     */
    public String fid;
    public long from;
    public long to;
    /**
     * 0 on success, otherwise an FSHARE_RESP_CODE value.
     */
    public int eCode;
    public long sTime;
    public String eMsg;

    @Override
    public String toString() {
        return "ForwardResponse [fid=" + fid + ", from=" + from + ", to=" + to + ", eCode=" + eCode
                + ", sTime=" + sTime + ", eMsg=" + eMsg + "]";
    }
}
