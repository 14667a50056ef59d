/*
 * Feeds the conference member grid: each cell shows a participant's avatar and name, a status line
 * chosen from speaker volume, state and role, and icons for video and selection. Inflated cells
 * are reused through a MemberViewHolder kept as the view's tag. The fragment supplies the current
 * user, strings and bindMember; its runnables replace the list through setMembers and then call
 * notifyDataSetChanged, and the scroll listener calls refresh when scrolling stops. Contact
 * lookups for internal users run on TaskExecutor and are applied back on the UI thread.
 */
package com.baidu.hi.voice.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.hi.entity.Contact;
import com.baidu.hi.logic.ContactLogic;
import com.baidu.hi.qr.R;
import com.baidu.hi.utils.ImageLoader;
import com.baidu.hi.utils.TaskExecutor;
import com.baidu.hi.voice.entities.Participant;
import com.baidu.hi.voice.presenter.VoiceManager;
import com.baidu.hi.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;

class MemberAdapter extends BaseAdapter {
    private final Context mContext;
    final ConferenceFragment fragment;
    /**
     * Held by reference: setMembers stores the caller's list without copying, and the video-on
     * runnable edits participants in this list directly.
     */
    List<Participant> members = new ArrayList<>();

    MemberAdapter(ConferenceFragment conferenceFragment, Context context) {
        this.fragment = conferenceFragment;
        this.mContext = context;
    }

    /**
     * Called by the scroll listener when scrolling stops, so rows redraw after avatar loading
     * resumes.
     */
    void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.members.size();
    }

    @Override
    public Object getItem(int i) {
        // A position past the end yields null instead of throwing; the click listener and getView
        // both check for that.
        if (i < this.members.size()) {
            return this.members.get(i);
        }
        return null;
    }

    /**
     * Ids are plain positions, so they change whenever the list is reordered.
     */
    public long getItemId(int i) {
        return (long) i;
    }

    @Override
    @SuppressLint("InflateParams")
    public View getView(int i, View view, ViewGroup viewGroup) {
        final MemberViewHolder memberViewHolder;
        String status;
        View itemView = view;
        final Participant participant = (Participant) getItem(i);
        // A new cell is inflated and its children looked up once; the holder is stored as the tag
        // so recycled cells skip findViewById.
        if (view == null) {
            memberViewHolder = new MemberViewHolder();
            itemView = LayoutInflater.from(this.mContext).inflate(R.layout.conference_header_item_new, null);
            memberViewHolder.header = (CircleImageView) itemView.findViewById(R.id.speakerHeader);
            memberViewHolder.speakingIcon = (ImageView) itemView.findViewById(R.id.speakingIcon);
            memberViewHolder.handIcon = (ImageView) itemView.findViewById(R.id.handIcon);
            memberViewHolder.displayName = (TextView) itemView.findViewById(R.id.header_name);
            memberViewHolder.subtitle = (TextView) itemView.findViewById(R.id.header_subtitle);
            memberViewHolder.volumeIcon = (ImageView) itemView.findViewById(R.id.audioSpeakerIcon);
            memberViewHolder.statusContainer = itemView.findViewById(R.id.statusContainer);
            memberViewHolder.statusText = (TextView) itemView.findViewById(R.id.statusTextView);
            memberViewHolder.avatarText = (TextView) itemView.findViewById(R.id.avatarText);
            ((AnimationDrawable) memberViewHolder.volumeIcon.getDrawable()).start();
            ((AnimationDrawable) memberViewHolder.speakingIcon.getDrawable()).start();
            // Both animation drawables were started just above, once per inflated cell; recycled
            // cells keep animating and are only shown or hidden below.
            itemView.setTag(memberViewHolder);
        } else {
            memberViewHolder = (MemberViewHolder) view.getTag();
        }
        if (memberViewHolder != null && participant != null) {
            // Tagging the name view with the participant lets the async contact callback detect
            // whether this holder has since been rebound to another row.
            memberViewHolder.displayName.setTag(participant);
            // The current user gets the localized "me" label and their own head image keyed by
            // their imid, with the subtitle hidden.
            if (participant.imid == this.fragment.currentUser.imid) {
                memberViewHolder.displayName.setText(this.fragment.getString(R.string.multi_conf_me));
                ImageLoader.getInstance().displayHeadImage(this.fragment.currentUser.head, R.drawable.default_headicon_online, memberViewHolder.header, this.fragment.currentUser.imid, true, "ConferenceFragment");
                memberViewHolder.subtitle.setVisibility(4);
            } else {
                memberViewHolder.displayName.setText(participant.getDisplayName());
                // Internal users have their contact resolved by phone number off the UI thread,
                // and bindMember fills the row; other users load a photo by imid and hide the
                // subtitle.
                if (participant.isInternalUser()) {
                    final String phoneNumber = participant.phoneNumber;
                    // The contact lookup runs in the background; the row is bound on the UI thread.
                    TaskExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            final Contact contact = ContactLogic.getInstance().getContactByPhone(participant.phoneNumber);
                            // If the fragment has left its activity by the time the lookup
                            // finishes, the result is discarded.
                            if (MemberAdapter.this.fragment.getActivity() != null) {
                                MemberAdapter.this.fragment.getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The holder may have been reused for another row by the
                                        // time this runs; the result is then dropped.
                                        if (memberViewHolder.displayName.getTag() == participant) {
                                            MemberAdapter.this.fragment.bindMember(contact, phoneNumber, memberViewHolder);
                                        }
                                    }
                                });
                            }
                        }
                    });
                } else {
                    VoiceManager.getInstance().getAvatarLoader().findContactPhoto(participant.imid, memberViewHolder.header);
                    memberViewHolder.subtitle.setVisibility(4);
                }
            }
            // Status by speaker volume: 0 and 6 show an offline or left label, 3 shows a rejection
            // reason taken from the role, and 4 hides the status area. 2 and unlisted values leave
            // the recycled cell's previous status as it was.
            switch (participant.getSpeakerVolume()) {
                case 0:
                    memberViewHolder.statusContainer.setVisibility(0);
                    memberViewHolder.statusText.setText(this.fragment.getString(R.string.multi_conf_header_status_offline));
                    memberViewHolder.speakingIcon.setVisibility(8);
                    break;
                case 1:
                    // With volume 1, state 1 or 2 counts as offline; any other state shows an
                    // empty status with the speaking icon. The case then falls into the empty case
                    // 2 and stops.
                    switch (participant.getState()) {
                        case 1:
                        case 2:
                            memberViewHolder.statusContainer.setVisibility(0);
                            memberViewHolder.statusText.setText(this.fragment.getString(R.string.multi_conf_header_status_offline));
                            memberViewHolder.speakingIcon.setVisibility(8);
                            break;
                        default:
                            memberViewHolder.statusContainer.setVisibility(0);
                            memberViewHolder.statusText.setText("");
                            memberViewHolder.speakingIcon.setVisibility(0);
                            break;
                    }
                case 2:
                default:
                    break;
                case 3:
                    memberViewHolder.statusContainer.setVisibility(0);
                    // Role 2 picks the busy text, 4 the timeout text and 13 an empty label; any
                    // other role gets the generic rejection text.
                    switch (participant.getRole()) {
                        case 2:
                            status = this.fragment.getString(R.string.multi_conf_header_status_rejected_busy_pstn);
                            break;
                        case 3:
                        default:
                            status = this.fragment.getString(R.string.multi_conf_header_status_rejected);
                            break;
                        case 4:
                            status = this.fragment.getString(R.string.multi_conf_header_status_rejected_timeout);
                            break;
                        case 13:
                            status = "";
                            break;
                    }
                    memberViewHolder.statusText.setText(status);
                    memberViewHolder.speakingIcon.setVisibility(8);
                    break;
                case 4:
                    memberViewHolder.statusContainer.setVisibility(8);
                    memberViewHolder.speakingIcon.setVisibility(8);
                    break;
                case 6:
                    memberViewHolder.statusContainer.setVisibility(0);
                    memberViewHolder.statusText.setText(this.fragment.getString(R.string.multi_conf_header_status_leaved));
                    memberViewHolder.speakingIcon.setVisibility(8);
                    break;
            }
            // Runs after the switch, so video-on overrides its status text and swaps the speaking
            // icon for the hand icon.
            if (participant.isVideoOn()) {
                memberViewHolder.statusText.setText("");
                memberViewHolder.handIcon.setVisibility(0);
                memberViewHolder.speakingIcon.setVisibility(8);
            } else {
                memberViewHolder.handIcon.setVisibility(4);
            }
            // The volume icon marks the selected participant.
            if (participant.selected) {
                memberViewHolder.volumeIcon.setVisibility(0);
            } else {
                memberViewHolder.volumeIcon.setVisibility(4);
            }
        }
        return itemView;
    }

    /**
     * Only stores the list; the fragment's runnables call notifyDataSetChanged right after it.
     */
    void setMembers(List<Participant> list) {
        this.members = list;
    }
}
