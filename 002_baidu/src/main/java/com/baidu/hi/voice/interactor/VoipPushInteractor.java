/*
 * A lazily created singleton using double-checked locking; the volatile instance field keeps other
 * threads from seeing a half-built object. setVoipPush is synchronized, so storing the entity and
 * handing it to CallInteractor2 run as one step against other synchronized calls.
 */
package com.baidu.hi.voice.interactor;

import com.baidu.hi.voice.entities.VoipPushEntity;

/**
 * 保存推送通道带来的最近一次语音来电，直到长连接上收到呼叫；null 表示没有
 */
public class VoipPushInteractor {

    private static volatile VoipPushInteractor instance;

    private VoipPushEntity voipPush;

    public static VoipPushInteractor getInstance() {
        if (instance == null) {
            synchronized (VoipPushInteractor.class) {
                if (instance == null) {
                    instance = new VoipPushInteractor();
                }
            }
        }
        return instance;
    }

    /**
     * The call handler keeps the pushed call too, so a conference found in the offline query can
     * be answered from the pushed packet.
     */
    public synchronized void setVoipPush(VoipPushEntity entity) {
        voipPush = entity;
        CallInteractor2.getInstance().setTopicInfo(entity);
    }
}
