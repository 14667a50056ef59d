/*
 * Shows the members of a voice conference in a grid, with the current user first and a count of
 * joined members. The presenter pushes lists through updateMembers, which puts the user at the
 * head and orders the list with buildMemberList by speaker-volume value. It counts the entries
 * whose value is 4 and then posts the adapter update and the count text to the UI thread. onCreate
 * builds the adapter and selfMember before any update can arrive, and onCreateView must run before
 * the grid, count or hint views are touched. Bus and UIEvent handlers registered in onCreate are
 * removed in onDestroy, and scrolling near the end asks the presenter for more members.
 */
package com.baidu.hi.voice.view;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.common.AccountUtil;
import com.baidu.hi.eapp.event.GetEmployeeEvent;
import com.baidu.hi.entity.Contact;
import com.baidu.hi.entity.UserInfo2;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.UIEvent;
import com.baidu.hi.utils.StringUtil2;
import com.baidu.hi.voice.presenter.ConferencePresenter;
import com.baidu.hi.voice.entities.Participant;
import com.baidu.hi.voice.utils.NameAbbreviator;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class ConferenceFragment extends VoiceBaseFragment implements ConferencePresenter.ConferenceView {

    GridView gridView;
    TextView memberCountView;
    private TextView emptyView;

    /**
     * Created in onCreate and attached to the grid in onCreateView; updateMembers replaces its
     * list.
     */
    MemberAdapter adapter;

    /**
     * Kept in a field so the same instance can be removed from UIEvent in onDestroy.
     */
    private ConferenceHandler busListener;

    UserInfo2 currentUser;
    Participant selfMember;

    /**
     * Appends members with speaker volume 1 that are not removed, not yet listed, not in state 1
     * or 2 and not tagged transfer_inviter. For example, a volume-1 member in state 0 lands here,
     * ahead of the other volume-1 members that the next pass adds.
     */
    private void addIdleMembers(List<Participant> members, List<Participant> orderedMembers, LongSparseArray<Boolean> memberStatus) {
        for (Participant member : members) {
            if (member.getSpeakerVolume() == 1
                    && !member.isRemoved()) {
                // memberStatus marks imids already placed, so each imid appears once and later
                // passes skip it.
                if ((memberStatus.get(member.imid) == null || !memberStatus.get(member.imid))) {
                    if (member.getState() != 1
                            && member.getState() != 2
                            && (member.tag == null || !member.tag.equals("transfer_inviter"))) {
                        orderedMembers.add(member);
                        memberStatus.put(member.imid, true);
                    }
                }
            }
        }
    }

    /**
     * Appends members whose speaker volume equals type, skipping removed or already listed imids.
     * For type 4 the transfer_inviter tag does not exclude a member; for every other type it does.
     */
    private void addMembersOfType(List<Participant> members, List<Participant> orderedMembers, LongSparseArray<Boolean> memberStatus, int type) {
        for (Participant member : members) {
            if (member.getSpeakerVolume() == type
                    && !member.isRemoved()) {
                if ((memberStatus.get(member.imid) == null || !memberStatus.get(member.imid))) {
                    if (type == 4
                            || (member.tag == null || !member.tag.equals("transfer_inviter"))) {
                        orderedMembers.add(member);
                        memberStatus.put(member.imid, true);
                    }
                }
            }
        }
    }

    /**
     * Needs a logged-in user, because the result of getCurrentUser is read without a null check.
     */
    private void initSelfMember() {
        selfMember = new Participant();
        selfMember.setSpeakerVolume(4);
        currentUser = AccountUtil.getInstance().getCurrentUser();
        selfMember.imid = currentUser.imid;
    }

    /**
     * Counts entries with speaker volume 4, which includes selfMember since it is created with 4.
     */
    private int countJoined(List<Participant> members) {
        int count = 0;
        for (Participant member : members) {
            if (member.getSpeakerVolume() == 4) {
                ++count;
            }
        }
        return count;
    }

    // 联系人显示姓名或号码，陌生人显示号码后四位
    void bindMember(final Contact phoneContact, final String phoneNumber, final MemberViewHolder holder) {
        // Contacts of type 2 get one header color and all other types get another; when the name
        // is empty, the first cellphone entry is shown and abbreviated instead.
        if (phoneContact != null) {
            if (phoneContact.getType() == 2) {
                holder.header.setImageResource(R.color.record_call_2);
            } else {
                holder.header.setImageResource(R.color.record_call_9);
            }
            holder.displayName.setText(phoneContact.getName());
            holder.displayName.setText(StringUtil2.isNotEmpty(phoneContact.getName()) ? phoneContact.getName() : phoneContact.getCellphone()[0]);
            holder.avatarText.setText(NameAbbreviator.abbreviateName(StringUtil2.isNotEmpty(phoneContact.getName()) ? phoneContact.getName() : phoneContact.getCellphone()[0]));
            holder.avatarText.setVisibility(View.VISIBLE);
        } else { // 陌生人
            if (phoneNumber != null) {
                String showNumber = phoneNumber;
                // A stranger's avatar shows the last four characters, e.g. "5551234" gives "1234";
                // numbers shorter than four are shown whole.
                if (phoneNumber.length() >= 4) {
                    showNumber = phoneNumber.substring(phoneNumber.length() - 4, phoneNumber.length());
                }
                holder.avatarText.setText(showNumber);
                holder.avatarText.setVisibility(View.VISIBLE);
            }

            holder.header.setImageResource(R.color.call_stranger_head);
            holder.displayName.setText(phoneNumber);
        }
    }

    @Override
    public BaseView getMvpView() {
        return getViewInterface();
    }

    @Override
    public void showOnlySelfHint() {
        LogUtil.voip("ConferenceFragment", "setOnlySelfHint");
        emptyView.setText(getResources().getString(R.string.voice_outgoing_call_waiting_join_multi));
    }

    @Override
    public ConferencePresenter getPresenter() {
        return (ConferencePresenter) super.getPresenter();
    }

    public ConferencePresenter.ConferenceView getViewInterface() {
        return this;
    }

    public ConferencePresenter createPresenter() {
        return new ConferencePresenter();
    }

    void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void updateMembers(final List<Participant> members) {
        // A null list leaves the grid unchanged.
        if (members == null) {
            return;
        }

        // Inserts self into the caller's own list unless the first entry already has the user's
        // imid. An empty list gets nothing inserted, yet buildMemberList still puts self first.
        if (members.size() > 0 && members.get(0).imid != selfMember.imid) {
            members.add(0, selfMember);
        }

        // Ordering and counting happen on the calling thread; only the view changes are posted to
        // the UI thread.
        final List<Participant> orderedMembers = buildMemberList(members);
        //重新计算友聊来电已接入人数
        final int hiJoinCount = countJoined(orderedMembers);

        // When the fragment is detached, the update is dropped.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    adapter.setMembers(orderedMembers);
                    refreshAdapter();
                    memberCountView.setText(String.format(getResources().getString(R.string.voice_outgoing_call_member_count_format), hiJoinCount));
                }
            });
        }
    }

    /**
     * Ordering is self, then volume 4, idle volume 1, remaining volume 1, then 3, 6, 0 and 2. Any
     * leftovers that are not tagged transfer_inviter come last. For example, volumes [2, 4, 1]
     * give self, the 4, the 1, the 2. A member with the user's imid is skipped because self is
     * marked first.
     */
    List<Participant> buildMemberList(List<Participant> members) {
        List<Participant> orderedMembers = new ArrayList<>();
        LongSparseArray<Boolean> memberStatus = new LongSparseArray<>();

        orderedMembers.add(selfMember);
        memberStatus.put(selfMember.imid, true);

        addMembersOfType(members, orderedMembers, memberStatus, 4);
        // status 1 members whose state is neither 1 nor 2
        addIdleMembers(members, orderedMembers, memberStatus);
        addMembersOfType(members, orderedMembers, memberStatus, 1);
        addMembersOfType(members, orderedMembers, memberStatus, 3);
        addMembersOfType(members, orderedMembers, memberStatus, 6);
        addMembersOfType(members, orderedMembers, memberStatus, 0);
        addMembersOfType(members, orderedMembers, memberStatus, 2);

        // Catches members whose volume matches no pass (e.g. 5) and removed members, since this
        // loop does not check isRemoved.
        for (Participant member : members) {
            if (!(member.tag != null && member.tag.equals("transfer_inviter")) && (memberStatus.get(member.imid) == null || !memberStatus.get(member.imid))) {
                orderedMembers.add(member);
                memberStatus.put(member.imid, true);
            }
        }

        return orderedMembers;
    }

    public void onMemberChanged(long imid) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Redraws the whole grid on the UI thread.
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built here, before onCreateView sets it on the grid.
        adapter = new MemberAdapter(this, getActivity());
        busListener = new ConferenceHandler(this);
        HiApplication.getInstance().registerBus(this);
        UIEvent.getInstance().addHandler(busListener);
        initSelfMember();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.voice_conf_grid_view, container, false);
        gridView = (GridView) view.findViewById(R.id.gridview);
        memberCountView = (TextView) view.findViewById(R.id.incall_all_member_count);
        gridView.setAdapter(adapter);
        // A transparent selector, so tapped cells show no highlight.
        gridView.setSelector(new ColorDrawable(0));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        emptyView = (TextView) view.findViewById(R.id.empty);
        // The grid shows emptyView while the adapter is empty; showOnlySelfHint sets its text.
        gridView.setEmptyView(emptyView);
        return view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        HiApplication.getInstance().unregisterBus(this);
        UIEvent.getInstance().removeHandler(busListener);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                LogUtil.log("ConferenceFragment", "##onScrollStateChanged scrollState: " + scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Asks for more members when within two items of the end, e.g. 10 + 9 + 2 = 21 >
                // 20. This fires on every scroll callback while the condition holds.
                if (firstVisibleItem + visibleItemCount + 2 > totalItemCount) {
                    getPresenter().pullmembers();
                }
            }
        });
    }

    /**
     * INVISIBLE keeps the layout space; before the view exists this does nothing.
     */
    public void setVisible(boolean visible) {
        View view = getView();
        if (view != null) {
            getView().setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Subscribe
    public void updateEmpoyeeName(GetEmployeeEvent event) {
        if (event == null || this.adapter == null) {
            return ;
        }
        adapter.notifyDataSetChanged();
    }
}
