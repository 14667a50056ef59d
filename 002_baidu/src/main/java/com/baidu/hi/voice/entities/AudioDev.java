/*
 * Carries a single integer mute value on top of BaseEntity, set and read through plain accessors.
 */
package com.baidu.hi.voice.entities;

import com.baidu.hi.BaseEntity;

/**
 * 声音路由在不同设备下的状态
 */
public class AudioDev extends BaseEntity{
    private int mute;

    public int getMute() {
        return mute;
    }

    public void setMute(int mute) {
        this.mute = mute;
    }
}
