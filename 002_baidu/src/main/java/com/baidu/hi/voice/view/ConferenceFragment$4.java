/*
 * Runnable that marks every listed participant with the given imid as video-on, then re-sorts the
 * adapter's own list through the fragment and redraws.
 */
package com.baidu.hi.voice.view;

import com.baidu.hi.voice.entities.Participant;

import java.util.List;

class ConferenceFragment$4 implements Runnable {
    final long imid;
    final ConferenceFragment fragment;

    ConferenceFragment$4(ConferenceFragment conferenceFragment, long j) {
        this.fragment = conferenceFragment;
        this.imid = j;
    }

    @Override // java.lang.Runnable
    public void run() {
        // The adapter's current list is changed in place before sorting, so the flag is kept in
        // whatever list sortMembers returns.
        List<Participant> list = this.fragment.memberAdapter.members;
        for (Participant participant : list) {
            if (participant.imid == this.imid) {
                participant.setVideoOn(true);
            }
        }
        this.fragment.memberAdapter.setMembers(this.fragment.sortMembers(list));
        this.fragment.memberAdapter.notifyDataSetChanged();
    }
}
