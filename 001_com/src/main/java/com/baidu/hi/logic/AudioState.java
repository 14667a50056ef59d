/*
 * One process-wide recording flag; volatile so a write on one thread shows on others.
 */
package com.baidu.hi.logic;

/**
 * 语音消息录制状态: completeFlag is false from the press that starts a recording until the
 * recorder has saved its file.
 */
public final class AudioState {

    public static volatile boolean completeFlag = true;

    private AudioState() {
    }
}
