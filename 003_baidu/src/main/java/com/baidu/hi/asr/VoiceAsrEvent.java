/*
 * Holds a result code and, through the longer constructor, an id, md5 and text, packaged as a
 * BaseEvent. The one-argument constructor leaves fid at 0 and text and md5 null.
 */
package com.baidu.hi.asr;

import com.baidu.hi.BaseEvent;

public class VoiceAsrEvent extends BaseEvent {

    public final int result;

    public final static int ASR_SUCCESS = 200;
    public final static int ASR_EXFIRED = 404;
    public final static int ASR_TIMEOUT = 1;
    public final static int ASR_FAILED = 500;
    public final static int ASR_MORE = 210;

    public VoiceAsrEvent(int result){
        this.result = result;
    }

    /**
     * Written only by the four-argument constructor and not exposed by this class.
     */
    private long fid;
    public String text;
    public String md5;

    public VoiceAsrEvent(int result, long fid, String md5, String text){
        this.result = result;
        this.fid = fid;
        this.text = text;
        this.md5 = md5;
    }
}
