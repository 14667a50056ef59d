package com.baidu.hi.voice.record.logic;

import android.support.annotation.NonNull;

import java.util.List;

/**
 * 语音通话记录相关的回调监听
 */
public interface ConferenceRecordListener {

    /**
     * 历史通话记录返回通知
     *
     */
    void onRecordsReceived(@NonNull List<ConferenceRecord> records);

    /**
     * 通话记录同步完成通知
     */
    void onSyncCompleted();

    /**
     * 通话记录同步失败通知
     */
    void onSyncFailed();

}
