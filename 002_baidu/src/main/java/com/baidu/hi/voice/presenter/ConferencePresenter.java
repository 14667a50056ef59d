/*
 * Feeds the conference member grid. setView registers for loaded and changed member lists, and
 * pullmembers asks VoiceManager for the current call's members. Both kinds of answer go through
 * showMembers, which updates the ConferenceMembers helper before the view. The pulling flag keeps
 * one query in flight and is cleared only by an answer carrying the current call's cid. onDetach
 * unregisters both listeners and clears the helper's tasks.
 */
package com.baidu.hi.voice.presenter;

import android.os.Handler;
import android.os.Looper;

import com.baidu.hi.common.AccountManager2;
import com.baidu.hi.voice.entities.Participant;
import com.baidu.hi.voice.entities.VoiceCall;
import com.baidu.hi.voice.utils.ConferenceMembers;
import com.baidu.hi.voice.view.BaseView;

import java.util.ArrayList;
import java.util.List;

/**
 * Presenter of the conference member grid: passes the current call's member lists to the view,
 * keeps the recall timers of the members in step, and asks for more members on request.
 */
public class ConferencePresenter extends ViewPresenter<ConferencePresenter.ConferenceView>
        implements CallEventListeners.MembersLoadedListener, CallEventListeners.MemberListListener {

    /**
     * The member grid.
     */
    public interface ConferenceView extends BaseView {

        /**
         * Shows the given members; the view may add itself to the list.
         */
        void updateMembers(List<Participant> members);

        /**
         * Nobody but the user is in the call yet.
         */
        void showOnlySelfHint();

        /**
         * The member's recall timer ran out: redraw it.
         */
        void onMemberChanged(long imid);
    }

    /**
     * Built with this presenter and given every member list before the view gets it.
     */
    private final ConferenceMembers members = new ConferenceMembers(this);

    /**
     * True from a member query until its answer, so scrolling asks once at a time.
     */
    private boolean pulling = false;

    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    /**
     * The members come later: the grid asks for them through pullmembers once it is laid out.
     */
    @Override
    public void setView(ConferenceView view) {
        super.setView(view);
        VoiceManager.getInstance().addMembersLoadedListener(this);
        VoiceManager.getInstance().addMemberListListener(this);
    }

    @Override
    void onDetach(ConferenceView viewObject) {
        VoiceManager.getInstance().removeMembersLoadedListener(this);
        VoiceManager.getInstance().removeMemberListListener(this);
        members.clearAllTasks();
    }

    /**
     * Asks the server for the current conference's members; the answer comes to onMembersLoaded.
     */
    public void pullmembers() {
        VoiceCall call = VoiceManager.getInstance().getCurrentCall();
        if (call == null || pulling) {
            return;
        }
        pulling = true;
        // The first argument is passed as null. The answer comes back through onMembersLoaded, not
        // as a return value.
        VoiceManager.getInstance().queryMultiConfMembers(null, call.getCid());
    }

    @Override
    public void onMembersLoaded(long cid, List<Participant> list) {
        VoiceCall call = VoiceManager.getInstance().getCurrentCall();
        // An answer for another cid returns before pulling is reset, so it neither clears the flag
        // nor redraws the grid.
        if (call == null || call.getCid() != cid) {
            return;
        }
        pulling = false;
        showMembers(list);
    }

    @Override
    public void onMemberListChanged(List<Participant> list) {
        // Pushed changes leave pulling alone, so a query in flight stays in flight.
        showMembers(list);
    }

    /**
     * Runs on the thread of the member callbacks; the view posts its own changes to the UI thread,
     * but the hint is posted here.
     */
    private void showMembers(List<Participant> list) {
        final ConferenceView view = getView();
        // A null list is ignored entirely, including the only-self hint.
        if (view == null || list == null) {
            return;
        }
        members.updateAvatarStatuses(list);
        long self = AccountManager2.getInstance().getCurrentImid();
        boolean othersIn = false;
        // Looks for any member other than the user. A list holding only the user's imid, or an
        // empty list, leaves othersIn false and posts the hint.
        for (Participant member : list) {
            if (member.imid != self) {
                othersIn = true;
                break;
            }
        }
        if (!othersIn) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    view.showOnlySelfHint();
                }
            });
        }
        // A copy is passed so the view can add itself without changing the list the callback
        // received.
        view.updateMembers(new ArrayList<>(list));
    }
}
