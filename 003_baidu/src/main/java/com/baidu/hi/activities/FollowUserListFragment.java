/*
 * Shows the followed-user list in a RecyclerView and reloads it whenever the app-wide UIEvent bus
 * delivers message 10496. The handler is registered in onCreate and removed in onDestroy; it
 * forwards to handleMessage, which calls loadFollowUsers, the same method onViewCreated calls once
 * the views exist. loadFollowUsers hides the section when FollowManager reports no follow users;
 * otherwise it copies the manager's friend list on a TaskExecutor thread and builds or refreshes
 * the adapter back on the main thread. Layout ids come from the newInstance arguments, and the
 * layout-manager and item-listener setters must be called before the view and adapter are created
 * to take effect.
 */
package com.baidu.hi.activities;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.hi.R;
import com.baidu.hi.adapter.ContactListAdapter;
import com.baidu.hi.adapter.ContactListAdapter.OnItemClickListener;
import com.baidu.hi.entity.Friend;
import com.baidu.hi.logic.FollowManager;
import com.baidu.hi.ui.BaseFragment;
import com.baidu.hi.utils.TaskExecutor;
import com.baidu.hi.utils.UIEvent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 关注用户列表
 */
public class FollowUserListFragment extends BaseFragment {
    RecyclerView recyclerView;
    List<Friend> followUsers;
    ContactListAdapter followUserAdapter;
    int adapterLayoutId;
    /**
     * Messages arrive from UIEvent, which holds this handler between onCreate and onDestroy; the
     * weak wrapper lets a message that outlives the fragment be dropped instead of keeping the
     * fragment reachable.
     */
    private final Handler handler = new WeakHandler(this);
    OnItemClickListener itemListener;
    View followUserLayout;

    /**
     * Root layout inflated in onCreateView; a value of 0 or below falls back to
     * R.layout.fragment_follow_user_list.
     */
    private int customLayoutId;

    /**
     * Read only in onViewCreated, so changing it after the view is built has no effect on the
     * current RecyclerView.
     */
    private boolean useCustomLayoutManager = true;

    public FollowUserListFragment() {
    }

    /**
     * Both layout ids go into the arguments bundle so they survive fragment re-creation and are
     * read back in onCreate; passing 0 for customLayoutId selects the default layout.
     */
    public static FollowUserListFragment newInstance(@LayoutRes int customLayoutId, @LayoutRes int adapterLayoutId) {
        FollowUserListFragment fragment = new FollowUserListFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("KEY_CUSTOM_LAYOUT", customLayoutId);
        arguments.putInt("KEY_CUSTOM_ADAPTER_LAYOUT", adapterLayoutId);
        fragment.setArguments(arguments);
        return fragment;
    }

    private static class WeakHandler extends Handler {
        private final WeakReference<FollowUserListFragment> activityRef;

        WeakHandler(FollowUserListFragment activity) {
            super();
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // A null referent means the fragment has been garbage collected, so the message is
            // ignored.
            FollowUserListFragment activity = activityRef.get();
            if (activity == null) {
                return;
            }

            activity.handleMessage(msg);
        }
    }

    private void loadFollowUsers() {
        // With no follow users the whole section is hidden and no background load is started.
        if (FollowManager.getInstance().getFollowUsers().isEmpty()) {
            followUserLayout.setVisibility(View.GONE);
            return;
        }

        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The copy is made off the main thread into a new list, so later additions or
                // removals in the manager's list don't change the rows until the next reload.
                followUsers = new ArrayList<Friend>(FollowManager.getInstance().getFriendList());

                // Adapter and view changes have to happen on the UI thread, so the result is
                // posted to the main looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The item listener is attached only when the adapter is first created, so
                        // setItemListener has to be called before the first load that reaches this
                        // point.
                        if (followUserAdapter == null) {
                            followUserAdapter = new ContactListAdapter(followUsers, adapterLayoutId);
                            if (itemListener != null) {
                                followUserAdapter.setItemClickListener(itemListener);
                                followUserAdapter.setItemLongClickListener(itemListener);
                            }
                        } else {
                            followUserAdapter.setFriends(followUsers);
                            followUserAdapter.notifyDataSetChanged();
                        }
                        // setAdapter is called only when the RecyclerView doesn't already hold
                        // this adapter; later reloads rely on notifyDataSetChanged instead, and a
                        // null recyclerView skips this step.
                        if (recyclerView != null && recyclerView.getAdapter() != followUserAdapter) {
                            recyclerView.setAdapter(followUserAdapter);
                        }

                        if (followUserLayout != null) {
                            followUserLayout.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        });
    }

    /**
     * 设置是否使用不可滚动的LinearLayoutManager
     * @param useCustomLayoutManager 是否使用不可滚动的LinearLayoutManager
     */
    public void setUseCustomLayoutManager(boolean useCustomLayoutManager) {
        this.useCustomLayoutManager = useCustomLayoutManager;
    }

    /**
     * 设置item的监听器
     * @param itemListener item的监听器
     */
    public void setItemListener(OnItemClickListener itemListener) {
        this.itemListener = itemListener;
    }

    /**
     * Only message 10496 triggers a reload; every other UIEvent message is ignored.
     */
    void handleMessage(Message msg) {
        switch (msg.what) {
            case 10496:
                loadFollowUsers();
                break;
            default:
                break;
        }
    }

    /**
     * Turns off vertical scrolling and forces the RecyclerView's height to cover all rows, so
     * every item is laid out at once.
     */
    static class NonScrollingLinearLayoutManager extends LinearLayoutManager {
        private int measuredContentHeight;

        NonScrollingLinearLayoutManager(Context context) {
            super(context);
        }

        @Override
        public boolean canScrollVertically() {
            return false;
        }

        @Override
        public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
            // 按首项高度计算全部条目的总高度
            if (getItemCount() > 0 && state.getItemCount() > 0) {
                // Only row 0 is measured, with the real width spec and an unspecified height so it
                // reports its natural height; every row is assumed to be that tall.
                View item = recycler.getViewForPosition(0);
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) item.getLayoutParams();
                item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                // Example: a 48px row with 4px top and bottom margins and no padding gives
                // (48+0+0+4+4)*5 = 280px for five items; in this formula the padding is added once
                // per item.
                measuredContentHeight = (item.getMeasuredHeight()
                        + getPaddingTop()
                        + getPaddingBottom()
                        + layoutParams.topMargin
                        + layoutParams.bottomMargin) * getItemCount();
            } else {
                // An empty list measures to height 0, collapsing the RecyclerView.
                measuredContentHeight = 0;
            }

            // The computed height is passed as EXACTLY, so it replaces the height constraint that
            // came from the parent.
            super.onMeasure(recycler, state, widthSpec,
                    View.MeasureSpec.makeMeasureSpec(measuredContentHeight, View.MeasureSpec.EXACTLY));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UIEvent.getInstance().addHandler(handler);
        // Without arguments both ids stay 0; adapterLayoutId 0 is handed unchanged to
        // ContactListAdapter.
        if (getArguments() != null) {
            customLayoutId = getArguments().getInt("KEY_CUSTOM_LAYOUT", 0);
            adapterLayoutId = getArguments().getInt("KEY_CUSTOM_ADAPTER_LAYOUT", 0);
        }
        if (customLayoutId <= 0) {
            customLayoutId = R.layout.fragment_follow_user_list;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflating with a null parent means the root's XML layout_* attributes are not applied
        // against the container.
        return inflater.inflate(customLayoutId, null);
    }

    @Override
    public void onDestroy() {
        UIEvent.getInstance().removeHandler(handler);
        super.onDestroy();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        followUserLayout = view.findViewById(R.id.follow_user_layout);
        recyclerView = (RecyclerView) view.findViewById(R.id.follow_user_listView);
        // The choice is fixed here, so setUseCustomLayoutManager must be called before the view is
        // created.
        recyclerView.setLayoutManager(useCustomLayoutManager
                ? new NonScrollingLinearLayoutManager(getContext())
                : new LinearLayoutManager(getContext()));
        recyclerView.setHasFixedSize(true);

        // First load; later reloads come only through message 10496.
        loadFollowUsers();
    }

}
