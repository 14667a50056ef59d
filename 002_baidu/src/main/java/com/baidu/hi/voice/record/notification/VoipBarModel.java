package com.baidu.hi.voice.record.notification;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.baidu.hi.HiApplication;
import com.baidu.hi.common.AccountManager2;
import com.baidu.hi.qr.R;
import com.baidu.hi.voice.entities.Conference;
import com.baidu.hi.voice.entities.Participant;
import com.baidu.hi.voice.entities.VoiceCall;
import com.baidu.hi.voice.interactor.CallInteractor;
import com.baidu.hi.voice.presenter.VoiceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Rules for the conferences shown in the bar. The list passed in is filtered and cut down in
 * place. Only then is it copied into items.
 */
class VoipBarModel {
    @NonNull
    private final List<Conference> items;

    VoipBarModel(List<Conference> list) {
        VoiceCall voiceCall = VoiceManager.getInstance().getCurrentCall();
        // Walk from the end so remove(i) never shifts an entry not yet visited. The live call's
        // conference matches only when both cid and audio mode agree. Every DOUBLE call is
        // removed.
        if (voiceCall != null) {
            // Skip the conference of the ongoing call and all double calls
            for (int i = list.size() - 1; i >= 0; i--) {
                Conference conference = list.get(i);
                if ((conference.cid == voiceCall.getCid() && conference.audioMode == voiceCall.getType()) || conference.audioMode == VoiceCall.CallType.DOUBLE) {
                    list.remove(i);
                }
            }
        }
        // Keep at most 10 conferences
        if (list.size() > 10) {
            // Drop entries from the tail so indices 0..9 stay. For example, 13 entries lose
            // indices 12, 11 and 10.
            for (int i = list.size() - 1; i >= 10; i--) {
                list.remove(i);
            }
        }
        items = new ArrayList<>(list);
    }

    @Nullable
    private Conference firstItem() {
        if (items.isEmpty()) {
            return null;
        }
        return items.get(0);
    }

    @NonNull
    public List<Conference> getItems() {
        return items;
    }

    /**
     * With one item, the text depends on who the user is. The owner gets style2. A member whose
     * first entry has state 1, or a cid found in abortedConfIds, gets style1 with the owner's
     * name. Anyone else gets style2. With more items, style3 shows the count, and with none the
     * text is "unknown".
     */
    public String getBarText() {
        if (items.size() == 1) {
            Conference conference = firstItem();
            if (conference != null) {
                if (conference.owner.imid == AccountManager2.getInstance().getCurrentImid()) {
                    return HiApplication.context.getString(R.string.voip_notifiation_bar_style2);
                }
                for (Participant participant : conference.members) {
                    if (participant.imid == AccountManager2.getInstance().getCurrentImid()) {
                        if (participant.getState() == 1) {
                            return HiApplication.context.getString(R.string.voip_notifiation_bar_style1, new Object[]{conference.owner.getDisplayName()});
                        }
                        // Only the first participant entry for the current user is checked.
                        break;
                    }
                }
                if (CallInteractor.abortedConfIds.contains(conference.cid)) {
                    return HiApplication.context.getString(R.string.voip_notifiation_bar_style1, new Object[]{conference.owner.getDisplayName()});
                }
                return HiApplication.context.getString(R.string.voip_notifiation_bar_style2);
            }
        } else if (items.size() > 1) {
            return HiApplication.context.getString(R.string.voip_notifiation_bar_style3, new Object[]{Integer.valueOf(items.size())});
        }
        return "unknown";
    }

    @Nullable
    public Conference findByCid(long cid) {
        for (Conference conference : this.items) {
            if (conference.cid == cid) {
                return conference;
            }
        }
        return null;
    }
}
