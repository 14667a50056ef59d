/*
 * Feeds a list of conference-record fragments to a ViewPager, one page per fragment. Callers can
 * drop or refresh a page by the conference id stored under "conference_cid" in each fragment's
 * arguments. The constructor keeps the caller's list reference rather than a copy. That list is
 * then changed in place, both by removal and by instantiateItem, which swaps in the fragment the
 * FragmentManager actually attached.
 */
package com.baidu.hi.voice.record;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.baidu.hi.voice.entities.Participant;
import com.baidu.hi.voice.record.notification.ConferenceRecordFragment;

import java.util.List;

public class RecordPagerAdapter extends FragmentPagerAdapter {
    private final List<ConferenceRecordFragment> mFragments;

    public RecordPagerAdapter(final FragmentManager fm, final List<ConferenceRecordFragment> fragments) {
        super(fm);
        this.mFragments = fragments;
    }

    @Override
    public int getCount() {
        return this.mFragments.size();
    }

    @Override
    public Fragment getItem(final int position) {
        return this.mFragments.get(position);
    }

    // POSITION_NONE, so pages are rebuilt on notifyDataSetChanged
    @Override
    public int getItemPosition(@NonNull final Object object) {
        return -2;
    }

    @Override
    public CharSequence getPageTitle(final int position) {
        // Titles come from the fragment's class name, so fragments of the same class share a
        // title.
        return this.mFragments.get(position).getClass().getSimpleName();
    }

    public void removeByConferenceCid(final long cid) {
        for (ConferenceRecordFragment fragment : mFragments) {
            // Stops at the first match, so only one page per cid is removed; breaking right after
            // remove also ends the loop before its iterator is used again.
            if (fragment.getArguments().getLong("conference_cid") == cid) {
                mFragments.remove(fragment);
                break;
            }
        }
        // Runs even when nothing matched; since getItemPosition returns POSITION_NONE, every page
        // is rebuilt.
        this.notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Object instantiateItem(final ViewGroup container, int position) {
        // The superclass may return a fragment restored by the FragmentManager rather than the one
        // in the list; its arguments are copied over and it replaces the list entry, so later
        // lookups by cid reach the attached instance.
        final Fragment fragment = (Fragment)super.instantiateItem(container, position);
        fragment.setArguments(this.mFragments.get(position).getArguments());
        this.mFragments.set(position, (ConferenceRecordFragment)fragment);
        return fragment;
    }


    public void updateRecordsByConferenceCid(final long cid, final List<Participant> members) {
        for (ConferenceRecordFragment fragment : mFragments) {
            // Only the first fragment with this cid is updated; with no match the members are
            // dropped.
            if (fragment.getArguments().getLong("conference_cid") == cid) {
                fragment.loadMembers(members);
                break;
            }
        }
    }
}
