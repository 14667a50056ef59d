/*
 * Runnable that replaces the fragment in the activity's call_record_container according to a type
 * code, creating a new fragment instance on every run.
 */
package com.baidu.hi.voice.record;

import android.support.v4.app.Fragment;

import com.baidu.hi.qr.R;
import com.baidu.hi.voice.record.list.ConferenceRecordListFragment;

class VoipRecordActivity$5 implements Runnable {
    final int fragmentType;
    final VoipRecordActivity activity;

    VoipRecordActivity$5(final VoipRecordActivity activity, final int fragmentType) {
        this.activity = activity;
        this.fragmentType = fragmentType;
    }

    @Override
    public void run() {
        // 0: empty, 1: recent contacts, 3: loading, anything else: conference records
        Fragment fragment = null;
        switch (fragmentType) {
            case 0:
                fragment = new VoipRecordEmptyFragment();
                break;
            case 3:
                fragment = new LoadingFragment();
                break;
            case 1:
                fragment = new VoipRecordListFragment();
                break;
            case 2:
            default:
                fragment = new ConferenceRecordListFragment();
                break;
        }
        // commitAllowingStateLoss lets the replacement go through even after the activity has
        // saved its state, at the cost that the change may be lost if the activity is later
        // restored.
        this.activity.getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.call_record_container, (Fragment)fragment)
                .commitAllowingStateLoss();
    }
}
