/*
 * Reads which voice clip a transcription belongs to from the md5 and fid headers. The trimmed body
 * becomes the text.
 */
package com.baidu.hi.bean.response;

/**
 * voice:asr 的返回：语音转文字的结果。md5、fid 头标明是哪段语音，命令体是转写出的文字。
 */
public class VoiceAsrResponse extends BaseResponse {

    public String md5;
    public long fid;
    /**
     * 转写结果；没有命令体时为 null
     */
    public String text;

    public VoiceAsrResponse(BaseResponse response) {
        this.superCommand = response.superCommand;
        this.command = response.command;
        this.type = response.type;
        this.version = response.version;
        this.seq = response.seq;
        this.contentLength = response.contentLength;
        this.contentType = response.contentType;
        this.statusCode = response.statusCode;
        this.xml = response.xml;
        String md5Header = response.getHeader("md5");
        // Trimmed only when present, so a missing md5 header stays null.
        md5 = md5Header == null ? null : md5Header.trim();
        fid = response.getLongHeader("fid");
        // The body is used as plain text, not parsed as XML, with leading and trailing whitespace
        // removed.
        text = xml == null ? null : xml.trim();
    }
}
