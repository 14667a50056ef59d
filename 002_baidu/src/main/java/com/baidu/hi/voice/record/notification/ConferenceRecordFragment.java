/*
 * Shows one conference's members in a grid, with one button to rejoin that conference and one to
 * close the panel. newInstance packs the cid and sid into the arguments, and onCreateView reads
 * them back. onCreateView then looks up the Conference in VoipBarPresenter's current bar model,
 * shows an empty grid and asks VoiceManager to query the members. loadMembers stores a member list
 * on the conference and converts it into Members on a TaskExecutor thread. showMembers then fills
 * the grid on the UI thread.
 */
package com.baidu.hi.voice.record.notification;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.baidu.hi.HiApplication;
import com.baidu.hi.eapp.event.VoipEventCancelPanel;
import com.baidu.hi.entity.Contact;
import com.baidu.hi.entity.FriendInfo;
import com.baidu.hi.logic.ContactLogic;
import com.baidu.hi.logic.ContactManager;
import com.baidu.hi.qr.R;
import com.baidu.hi.utils.StringUtils2;
import com.baidu.hi.utils.TaskExecutor;
import com.baidu.hi.voice.entities.Conference;
import com.baidu.hi.voice.entities.Participant;
import com.baidu.hi.voice.presenter.VoiceManager;
import com.baidu.hi.voice.record.list.Member;
import com.baidu.hi.voice.record.widget.VoipMemberGridView;

import java.util.ArrayList;
import java.util.List;

public class ConferenceRecordFragment extends Fragment {
    long conferenceCid;
    String conferenceSid;
    Conference conference;
    VoipMemberGridView memberGrid;

    /**
     * Keeps both keys in the arguments bundle, so onCreateView can read them back even after the
     * system recreates the fragment. VoipBarPresenter.openRecordList passes a conference subject
     * as sid.
     */
    public static ConferenceRecordFragment newInstance(String sid, long cid) {
        ConferenceRecordFragment fragment = new ConferenceRecordFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("conference_cid", cid);
        bundle.putString("conference_sid", sid);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Converts one Participant into a Member and appends it. Internal users are matched by phone
     * number through ContactLogic, and with no match the phone number fills both fields. Other
     * users are matched by imid among friends, falling back to the participant's own imid, display
     * name and phone.
     */
    void addMember(List<Member> list, Participant participant) {
        Member member;
        if (participant.isInternalUser()) {
            Contact contact = ContactLogic.getInstance().findByPhone(participant.phoneNumber);
            if (contact != null) {
                String name;
                // An empty contact name falls back to the first cellphone entry, which is also the
                // member's number, so the contact needs at least one entry.
                if (StringUtils2.isNotEmpty(contact.getName())) {
                    name = contact.getName();
                } else {
                    name = contact.getCellphone()[0];
                }
                // A contact of type 2 yields a Member of kind 2, and every other type yields kind
                // 3.
                if (contact.getType() == 2) {
                    member = new Member(name, contact.getCellphone()[0], 2);
                } else {
                    member = new Member(name, contact.getCellphone()[0], 3);
                }
                list.add(member);
                return;
            }
            list.add(new Member(participant.phoneNumber, participant.phoneNumber));
            return;
        }
        FriendInfo friend = findContact(participant.imid);
        if (friend != null) {
            list.add(new Member(friend));
        } else {
            list.add(new Member(participant.imid, "", participant.getDisplayName(), participant.phoneNumber));
        }
    }

    /**
     * Stores the list on the conference at once, so the join button sends it even before the grid
     * updates.
     */
    public void loadMembers(final List<Participant> list) {
        if (this.conference != null) {
            this.conference.members = list;
        }
        TaskExecutor.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                List<Member> members = new ArrayList<>();
                for (Participant participant : list) {
                    ConferenceRecordFragment.this.addMember(members, participant);
                }
                ConferenceRecordFragment.this.showMembers(members);
            }
        });
    }

    void showMembers(final List<Member> list) {
        // A null activity means the fragment is detached, and the list is then dropped without
        // touching the grid.
        final FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Three members pass 3 into the void_record_dialog_title format.
                    ConferenceRecordFragment.this.memberGrid.setTitle(String.format(activity.getString(R.string.void_record_dialog_title), new Object[]{Integer.valueOf(list.size())}));
                    ConferenceRecordFragment.this.memberGrid.setShowName(false);
                    ConferenceRecordFragment.this.memberGrid.setList(list);
                }
            });
        }
    }

    FriendInfo findContact(long imid) {
        return ContactManager.getInstance().findFriend(imid);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Without arguments, cid stays 0 and sid stays null, and the lookup and member query below
        // receive those values.
        if (getArguments() != null) {
            this.conferenceCid = getArguments().getLong("conference_cid");
            this.conferenceSid = getArguments().getString("conference_sid");
        }
        View root = layoutInflater.inflate(R.layout.layout_voip_hangup_bar, viewGroup, false);
        this.memberGrid = (VoipMemberGridView) root.findViewById(R.id.voip_record_list);
        // Null when the presenter has no bar model or no conference with this cid, and the join
        // button then does nothing.
        this.conference = VoipBarPresenter.getInstance().findConference(this.conferenceCid);
        this.memberGrid.setTitle(getActivity().getString(R.string.void_record_dialog_item_multi));
        this.memberGrid.setShowName(false);
        this.memberGrid.setList(new ArrayList<Member>());
        VoiceManager.getInstance().queryMultiConfMembers(this.conferenceSid, this.conferenceCid);
        root.findViewById(R.id.voip_call_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ConferenceRecordFragment.this.conference != null) {
                    // Rejoins with the stored id, cid, subject and members, then posts the same
                    // close event as the hide button.
                    VoiceManager.getInstance().joinExistedMultiFromRecord(ConferenceRecordFragment.this.conference.id, ConferenceRecordFragment.this.conference.cid, ConferenceRecordFragment.this.conference.subject, ConferenceRecordFragment.this.conference.members);
                    HiApplication.getInstance().postEvent(new VoipEventCancelPanel());
                }
            }
        });
        root.findViewById(R.id.hide_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                HiApplication.getInstance().postEvent(new VoipEventCancelPanel());
            }
        });
        return root;
    }
}
