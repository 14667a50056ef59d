/*
 * Called by TtsManager around each utterance it plays.
 */
package com.baidu.hi.tts;

/**
 * 语音播报的开始和结束回调
 */
public interface TtsCallback {

    void start();

    /**
     * @param isOk 播报是否完整结束
     */
    void finish(boolean isOk);
}
