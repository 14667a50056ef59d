/*
 * Runnable that calls updateCallTime on the owning VoipRecordActivity when run.
 */
package com.baidu.hi.voice.record;

class VoipRecordActivity$6 implements Runnable {
    final VoipRecordActivity activity;

    VoipRecordActivity$6(final VoipRecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.updateCallTime();
    }
}
