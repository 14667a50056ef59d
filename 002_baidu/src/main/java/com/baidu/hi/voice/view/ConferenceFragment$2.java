/*
 * Pauses avatar loading while the member grid scrolls and resumes it when scrolling stops, so
 * photos are fetched only for rows at rest.
 */
package com.baidu.hi.voice.view;

import android.widget.AbsListView;

import com.baidu.hi.voice.presenter.VoiceManager;
import com.baidu.hi.voice.utils.AvatarLoader;

class ConferenceFragment$2 implements AbsListView.OnScrollListener {
    final ConferenceFragment fragment;

    ConferenceFragment$2(ConferenceFragment conferenceFragment) {
        this.fragment = conferenceFragment;
    }

    @Override // android.widget.AbsListView.OnScrollListener
    public void onScrollStateChanged(AbsListView absListView, int i) {
        AvatarLoader avatarLoader = VoiceManager.getInstance().getAvatarLoader();
        // State 0 is the idle state: resuming the loader and redrawing the adapter lets rows bound
        // during the scroll pick up their avatars, while states 1 and 2 (touch scroll and fling)
        // both pause it.
        switch (i) {
            case 0:
                avatarLoader.resume();
                this.fragment.memberAdapter.refresh();
                return;
            case 1:
                avatarLoader.pause();
                return;
            case 2:
                avatarLoader.pause();
                return;
            default:
                return;
        }
    }

    @Override // android.widget.AbsListView.OnScrollListener
    public void onScroll(AbsListView absListView, int i, int i2, int i3) {
    }
}
