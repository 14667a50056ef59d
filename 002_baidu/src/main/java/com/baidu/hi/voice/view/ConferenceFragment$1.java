/*
 * Handles taps on a member grid cell: when the tapped participant has video on and a speaker
 * volume of 0, 1, 3 or 6, it asks the fragment's presenter to kick that member, then marks the
 * local participant as volume 1 with video off so the next redraw shows the change.
 */
package com.baidu.hi.voice.view;

import android.view.View;
import android.widget.AdapterView;

import com.baidu.hi.voice.entities.Participant;
import com.baidu.hi.voice.presenter.ConferencePresenter;

class ConferenceFragment$1 implements AdapterView.OnItemClickListener {
    final ConferenceFragment fragment;

    ConferenceFragment$1(ConferenceFragment conferenceFragment) {
        this.fragment = conferenceFragment;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        // getItem returns null for a position past the end of the member list, hence the null
        // check below.
        Participant participant = (Participant) this.fragment.memberAdapter.getItem(i);
        if (participant != null && participant.isVideoOn()) {
            switch (participant.getSpeakerVolume()) {
                case 0:
                case 1:
                case 3:
                case 6:
                    ((ConferencePresenter) this.fragment.getPresenter()).kickMember(participant);
                    participant.setSpeakerVolume(1);
                    participant.setVideoOn(false);
                    return;
                case 2:
                case 4:
                case 5:
                default:
                    return;
            }
        }
    }
}
