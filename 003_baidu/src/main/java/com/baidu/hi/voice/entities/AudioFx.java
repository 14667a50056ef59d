/*
 * Holds audio-effect settings for the media SDK config, read and written by fastjson;
 * aecStreamDelay is bound to the JSON key aec_stream_delay, while aec, hpf and ns use their own
 * property names as keys.
 */
package com.baidu.hi.voice.entities;

import com.alibaba.fastjson.annotation.JSONField;

import com.baidu.hi.BaseEntity;

public class AudioFx extends BaseEntity {
    private int aec;
    @JSONField(name = "aec_stream_delay")
    private int aecStreamDelay;
    private int hpf;
    private int ns;

    public int getAec() {
        return aec;
    }

    public int getAecStreamDelay() {
        return aecStreamDelay;
    }

    public int getHpf() {
        return hpf;
    }

    public int getNs() {
        return ns;
    }

    public void setAec(int aec) {
        this.aec = aec;
    }

    public void setAecStreamDelay(int aecStreamDelay) {
        this.aecStreamDelay = aecStreamDelay;
    }

    public void setHpf(int hpf) {
        this.hpf = hpf;
    }

    public void setNs(int ns) {
        this.ns = ns;
    }
}
