/*
 * Shows recent searches in a four-column grid and lets the user repeat or clear them. onAttach
 * picks eapp mode from the host activity type, and onCreateView then creates a
 * RecentSearchController, loads data for that mode, wires the list and clear button, and registers
 * on the event bus. setRecentData switches between placeholder and list, and bus events clear or
 * reload through the controller. In non-eapp mode a command fragment is added once the first load
 * finishes.
 */
package com.baidu.hi.search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.activities.GlobalSearchActivity;
import com.baidu.hi.activities.GlobalSearchEappActivity;
import com.baidu.hi.eapp.logic.EappManager;
import com.baidu.hi.search.entity.RecentEntity;
import com.baidu.hi.search.event.GlobalSearchClear;
import com.baidu.hi.search.event.GlobalSearchDataChange;
import com.squareup.otto.Subscribe;

import java.util.List;

/**
 * The recent-search list behaves differently when hosted by GlobalSearchEappActivity (eapp mode)
 * and when hosted by GlobalSearchActivity. The host must be one of the two, since the
 * listeners cast getActivity() to them.
 */
public class GlobalSearchRecentFragment extends Fragment {

    /**
     * Created in onCreateView, so the bus handlers and listeners rely on the view having been
     * created.
     */
    RecentSearchController recentHelper;
    public View rootView;

    public RecyclerView mRecyclerView;
    private RecentAdapter adapter;
    /**
     * Set in onAttach, which runs before onCreateView reads it.
     */
    private boolean eappMode = false;

    /**
     * After a 300 ms delay the button scales from 0 to full size around its center while fading
     * in, over 300 ms with acceleration.
     */
    private void revealWithDelay(final View clearBtn) {
        clearBtn.postDelayed(new Runnable() {
            @Override
            public void run() {
                final Animation scalAnimation = new ScaleAnimation(0, 1, 0, 1, 0.5f, 0.5f);
                final Animation alphaAnimation = new AlphaAnimation(0, 1);

                AnimationSet animationSet = new AnimationSet(true);
                animationSet.setInterpolator(new AccelerateInterpolator());
                animationSet.setDuration(300);

                animationSet.addAnimation(scalAnimation);
                animationSet.addAnimation(alphaAnimation);
                clearBtn.startAnimation(animationSet);
            }
        }, 300);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initRecyclerView() {
        mRecyclerView = (RecyclerView) rootView
                .findViewById(R.id.recycler_recent);

        // Four columns of recent entries.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(
                getActivity().getApplicationContext(), 4);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        // In eapp mode a tap records the name in the host's recents and starts a search. Otherwise
        // the host search runs first and then the controller stores the tapped item.
        adapter = new RecentAdapter(new RecentItemOnClickListener() {
            @Override
            public void onItemClick(RecentEntity data, String text, TextView bv) {
                if (eappMode) {
                    ((GlobalSearchEappActivity) getActivity()).putInRecent(data.name);
                    ((GlobalSearchEappActivity) getActivity()).startSearchText(data.name, true, true);
                } else {
                    ((GlobalSearchActivity) getActivity()).searchInputText(
                            data.name, false);
                    recentHelper.putItem(getActivity(), data, text, bv);
                }

            }

            @Override
            public void onLongClick(RecentEntity data) {

            }
        });
        mRecyclerView.setAdapter(adapter);
        // Any touch on the list hides the keyboard; returning false lets scrolling and item clicks
        // proceed.
        mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (eappMode) {
                    ((GlobalSearchEappActivity) getActivity()).hideKeyboard();
                } else {
                    ((GlobalSearchActivity) getActivity()).hideKeyboard();
                }
                return false;
            }
        });
    }


    /**
     * Eapp mode clears only EAPP entries; the global page clears STAFF, GROUP and EAPP.
     */
    private void bindClearButton(final Boolean eapp) {
        View clearBtn = rootView.findViewById(R.id.btn_clear);
        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eapp) {
                    recentHelper.remove(RecentSearchController.EAPP);
                } else {
                    recentHelper.remove(RecentSearchController.STAFF);
                    recentHelper.remove(RecentSearchController.GROUP);
                    recentHelper.remove(RecentSearchController.EAPP);
                }
            }
        });
        revealWithDelay(clearBtn);
    }

    public void setRecentData(List<RecentEntity> data) {
        // An empty list hides the list layout and shows the placeholder, except in eapp mode where
        // the placeholder is hidden too, leaving both gone.
        if (data.size() == 0) {
            // 空列表的处理
            rootView.findViewById(R.id.layout_placeholder).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.layout_list).setVisibility(View.GONE);
            if (eappMode) {
                rootView.findViewById(R.id.layout_placeholder).setVisibility(View.GONE);
            }
        } else {
            rootView.findViewById(R.id.layout_placeholder).setVisibility(View.GONE);
            rootView.findViewById(R.id.layout_list).setVisibility(View.VISIBLE);
        }

        // The adapter gets the data in both cases, so an empty list also clears the grid.
        adapter.setData(data);
    }

    public void addRecentItem(RecentEntity recentEntity) {
        adapter.addItem(recentEntity);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Decided by host type; any host other than GlobalSearchEappActivity is treated as
        // GlobalSearchActivity by the casts below.
        eappMode = (context instanceof GlobalSearchEappActivity);
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.global_recent_fragment, container, false);
        recentHelper = new RecentSearchController(this);

        if (eappMode) {
            recentHelper.loadEappData();
        } else {
            // Only this first load passes a callback, which adds GlobalCommandRecentFragment to
            // the command container with a back-stack entry when the host is GlobalSearchActivity.
            recentHelper.loadData(new DataLoadedCallback() {
                @Override
                public void onLoaded() {
                    if (getActivity() instanceof GlobalSearchActivity) {
                        // 如果是从全局过来的，激活指令与联系人
                        GlobalCommandRecentFragment gcrf = new GlobalCommandRecentFragment();
                        GlobalSearchRecentFragment.this.getActivity()
                                .getSupportFragmentManager()
                                .beginTransaction()
                                .add(R.id.global_recent_command, gcrf, "command")
                                .addToBackStack("command")
                                .commit();
                    }
                }
            });
        }

        // 未开启同事搜索时显示联系人文案
        TextView textView = (TextView) rootView.findViewById(R.id.bg_search_staff);
        // With staff search disabled the hint says contacts instead.
        if (!EappManager.getInstance().isStaffSearchEnabled()) {
            textView.setText(R.string.search_contact_txt);
        }

        initRecyclerView();
        bindClearButton(eappMode);

        // Registered here and unregistered in onDestroy, so bus events reach the fragment while it
        // lives.
        HiApplication.getInstance().registerBus(this);
        return rootView;
    }

    @Override
    public void onDestroy() {
        HiApplication.getInstance().unregisterBus(this);
        super.onDestroy();
    }

    @Subscribe()
    public void onGlobalSearchClear(GlobalSearchClear event) {
        // The event decides between clearing only eapp recents and clearing all of them.
        if (event.isClearEapp()) {
            recentHelper.clearEapp();
        } else {
            recentHelper.clearAll();
        }
    }

    @Subscribe()
    public void onGlobalSearchDataChange(GlobalSearchDataChange event) {
        // Reloads for the current mode; the null callback keeps the command fragment from being
        // added again.
        if (eappMode) {
            recentHelper.loadEappData();
        } else {
            recentHelper.loadData(null);
        }
    }

}
