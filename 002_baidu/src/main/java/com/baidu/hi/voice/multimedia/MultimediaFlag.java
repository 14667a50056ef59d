/*
 * Holds one on/off switch, false until setEnabled changes it.
 */
package com.baidu.hi.voice.multimedia;

/**
 * 多媒体开关标识类。
 */
public class MultimediaFlag {
    private boolean enabled;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

}
