/*
 * Wraps one audio device setting under the JSON key audio_dev, supplied through the constructor.
 */
package com.baidu.hi.voice.entities;

import com.alibaba.fastjson.annotation.JSONField;

import com.baidu.hi.BaseEntity;

public class MediaSDKMuteConfig extends BaseEntity {
    @JSONField(name = "audio_dev")
    private AudioDev audioDev;

    public MediaSDKMuteConfig(AudioDev audioDev) {
        this.audioDev = audioDev;
    }

    public AudioDev getAudioDev() {
        return audioDev;
    }

    public void setAudioDev(AudioDev audioDev) {
        this.audioDev = audioDev;
    }
}
