/*
 * Top-level media SDK settings bound by fastjson: audio effects and UDP ping limits nest as
 * AudioFx and DynamicCfg objects under audio_fx and dynamic_cfg, beside the audio type, media
 * timeout and user id. Each field maps to a fixed snake_case JSON key, so renaming a Java field
 * leaves the wire format unchanged.
 */
package com.baidu.hi.voice.entities;

import com.alibaba.fastjson.annotation.JSONField;

import com.baidu.hi.BaseEntity;

public class MediaSDKConfig extends BaseEntity {
    @JSONField(name = "audio_fx")
    private AudioFx audioFx;
    @JSONField(name = "audio_type")
    private int audioType;
    @JSONField(name = "dynamic_cfg")
    private DynamicCfg dynamicCfg;
    @JSONField(name = "media_timeout")
    private int mediaTimeout;
    @JSONField(name = "user_id")
    private long userId;

    public AudioFx getAudioFx() {
        return audioFx;
    }

    public int getAudioType() {
        return audioType;
    }

    public DynamicCfg getDynamicCfg() {
        return dynamicCfg;
    }

    public int getMediaTimeout() {
        return mediaTimeout;
    }

    public long getUserId() {
        return userId;
    }

    public void setAudioFx(AudioFx audioFx) {
        this.audioFx = audioFx;
    }

    public void setAudioType(int audioType) {
        this.audioType = audioType;
    }

    public void setDynamicCfg(DynamicCfg dynamicCfg) {
        this.dynamicCfg = dynamicCfg;
    }

    public void setMediaTimeout(int mediaTimeout) {
        this.mediaTimeout = mediaTimeout;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
