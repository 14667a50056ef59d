/*
 * Maps a page index to a fragment, building a new instance on every call.
 */
package com.baidu.hi.voice.record;

import android.support.v4.app.Fragment;

import com.baidu.hi.voice.record.list.RecordListFragment;

/**
 * The pages of the call record screen, by the index VoipRecordPresenter switches to: 0 no calls
 * yet, 1 recent one-to-one chats to call, 2 the call records, 3 loading.
 */
final class VoipRecordPageFactory {

    private VoipRecordPageFactory() {
    }

    static Fragment getInstance(int index) {
        // Any index other than 1, 2 or 3, including 0 and negative values, gives the empty page,
        // so no index makes this fail.
        switch (index) {
            case 1:
                return new VoipRecordListFragment();
            case 2:
                return new RecordListFragment();
            case 3:
                return new LoadingFragment();
            default:
                return new VoipRecordEmptyFragment();
        }
    }
}
