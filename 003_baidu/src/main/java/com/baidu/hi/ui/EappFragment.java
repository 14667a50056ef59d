/*
 * Binds EappPresenter's results to two RecyclerViews: a four-column grid of common and categorized
 * items, and a horizontal strip of suggested ones. The presenter is attached in initViews, queried
 * in onInitialized and init, and cancelled and detached in onDestroyView. Its EappView callbacks
 * find grid rows by agent id. Edit mode snapshots both lists in the presenter, enables dragging
 * and switches the adapter mode, sending 131111 on entry and 131110 on exit. Changes are committed
 * through editEappsFinished; back or a failed commit shows the snapshot again.
 */
package com.baidu.hi.ui;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import com.baidu.hi.R;
import com.baidu.hi.eapp.EappItemTouchCallback;
import com.baidu.hi.eapp.EappPresenter;
import com.baidu.hi.eapp.EappView;
import com.baidu.hi.eapp.ItemLongPressTouchListener;
import com.baidu.hi.eapp.adapter.EappCenterAdapter;
import com.baidu.hi.eapp.adapter.EappCenterSuggestedAdapter;
import com.baidu.hi.eapp.entity.EappDownloadManager;
import com.baidu.hi.eapp.entity.EappEntity;
import com.baidu.hi.eapp.event.DeleteEappEvent;
import com.baidu.hi.eapp.logic.EappManager2;
import com.baidu.hi.eapp.view.EappDetailActivity;
import com.baidu.hi.eapp.viewtype.EappViewType;
import com.baidu.hi.utils.UIEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页面的应用标签页：应用中心。建议应用横排在上，常用应用与分类按格子排列，点一个打开它。
 * 管理模式下可拖动排序、删除常用应用，确定后提交新的顺序；取消或返回键退出管理模式并恢复原来的列表。
 */
public class EappFragment extends MainTabFragment implements EappView {

    /**
     * 点击应用后通知主页面
     */
    public interface EappFragmentCallback {
        void onAllEappItemOnClick(int index);
    }

    /** 应用格子每行的列数 */
    private static final int SPAN_COUNT = 4;

    /**
     * Receives the grid position of each tapped item; taps on the suggested strip do not reach it.
     */
    private EappFragmentCallback listener;
    private final EappPresenter presenter = new EappPresenter();
    private EappCenterAdapter<EappViewType> adapter;
    private EappCenterSuggestedAdapter<EappViewType> suggestedAdapter;
    private RecyclerView suggestedList;
    private EappItemTouchCallback touchCallback;
    private ItemLongPressTouchListener longPressListener;
    /**
     * True from startEditMode until exitEditMode. While it is true, taps open nothing and a long
     * press does not restart edit mode.
     */
    private boolean editMode;

    public void setListener(EappFragmentCallback listener) {
        this.listener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_eapp;
    }

    @Override
    protected void initViews(View rootView) {
        RecyclerView eappList = (RecyclerView) rootView.findViewById(R.id.eapp_list);
        adapter = new EappCenterAdapter<>(rootView.getContext(), new ArrayList<EappViewType>());
        GridLayoutManager layoutManager = new GridLayoutManager(rootView.getContext(), SPAN_COUNT);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // 应用（1）与红点格（4）占一格，分类标题、占位与分隔占整行
                int viewType = adapter.getItemViewType(position);
                // Example: four items of type 1 followed by a title fill one row with four cells,
                // and the title then takes a full row of its own.
                return viewType == 1 || viewType == 4 ? 1 : SPAN_COUNT;
            }
        });
        eappList.setLayoutManager(layoutManager);
        eappList.setAdapter(adapter);
        adapter.setOnItemClickListener(new EappCenterAdapter.CenterItemClickListener() {
            @Override
            public void onItemClick(View itemView, RecyclerView.ViewHolder viewHolder, int position) {
                if (listener != null) {
                    // This is the raw adapter position, which also counts title and divider rows.
                    listener.onAllEappItemOnClick(position);
                }
                // openEapp checks bounds, item type and edit mode again, so a tap on a title or
                // during editing stops there.
                openEapp(adapter.getDataList(), position);
            }
        });
        touchCallback = new EappItemTouchCallback(adapter);
        // Dragging starts off and startEditMode turns it on, so outside edit mode a long press
        // goes only to the long-press listener.
        touchCallback.setLongPressDragEnabled(false);
        new ItemTouchHelper(touchCallback).attachToRecyclerView(eappList);
        // Gets the same list object as the adapter; showEapps passes each new list to both, so
        // positions keep matching.
        longPressListener = new ItemLongPressTouchListener(eappList, adapter.getDataList()) {
            @Override
            protected void onItemLongPress(EappViewType item) {
                // Only a long press on an app item enters edit mode; titles and other rows are
                // ignored.
                if (!editMode && item instanceof EappEntity) {
                    startEditMode();
                }
            }
        };
        eappList.addOnItemTouchListener(longPressListener);

        suggestedList = (RecyclerView) rootView.findViewById(R.id.suggested_eapp_list);
        suggestedAdapter = new EappCenterSuggestedAdapter<>(rootView.getContext(), new ArrayList<EappViewType>());
        suggestedList.setLayoutManager(new LinearLayoutManager(rootView.getContext(), LinearLayoutManager.HORIZONTAL, false));
        suggestedList.setAdapter(suggestedAdapter);
        suggestedAdapter.setOnItemClickListener(new EappCenterSuggestedAdapter.SuggestedItemClickListener() {
            @Override
            public void onItemClick(View itemView, RecyclerView.ViewHolder viewHolder, int position) {
                openEapp(suggestedAdapter.getDataList(), position);
            }
        });
        // Attached last, so any presenter callback finds both adapters already built.
        presenter.attach(this);
    }

    @Override
    public void onInitialized() {
        presenter.queryEapp();
    }

    @Override
    public void onDestroyView() {
        presenter.cancelAll();
        presenter.detach();
        super.onDestroyView();
    }

    /**
     * 打开应用：已可用（状态 5）的直接打开，其余进入详情页
     */
    private void openEapp(List<EappViewType> items, int position) {
        // Guards against stale positions after the list is replaced, and against rows such as
        // titles that are not apps.
        if (editMode || items == null || position >= items.size() || !(items.get(position) instanceof EappEntity)) {
            return;
        }
        EappEntity eapp = (EappEntity) items.get(position);
        if (eapp.getState() == 5) {
            EappManager2.getInstance().startEapp(getActivity(), eapp);
        } else {
            // The item is stored in EappDownloadManager before the detail screen starts, so it is
            // already set when that screen opens.
            EappDownloadManager.getInstance().setCurrentState(eapp);
            startActivity(new Intent(getActivity(), EappDetailActivity.class));
        }
    }

    public boolean isViewVisible() {
        // True only while attached to a live activity with views and marked visible by the pager.
        return isFragmentActive() && getUserVisibleHint();
    }

    /**
     * 重新查询应用列表
     */
    public void refreshData() {
        init();
    }

    @Override
    public void init() {
        // Before initViews there is nothing to show, so no query is made.
        if (adapter == null) {
            return;
        }
        // Leaving edit mode does not restore the old list; the edited order stays on screen until
        // the new results arrive.
        exitEditMode();
        presenter.queryEapp();
    }

    @Override
    public void showEapps(List<EappViewType> items, List<EappViewType> suggestedItems) {
        if (adapter == null) {
            return;
        }
        adapter.setDataList(items);
        // The long-press listener must see the same list as the adapter, or it would map touches
        // to stale items.
        longPressListener.setData(items);
        adapter.notifyDataSetChanged();
        suggestedAdapter.setDataList(suggestedItems);
        suggestedAdapter.notifyDataSetChanged();
        // The strip is hidden when there are no suggestions, including when the list is null.
        suggestedList.setVisibility(suggestedItems == null || suggestedItems.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void showEapps(int unreadCount, int newCount, List<EappViewType> commonItems,
                          List<EappViewType> categorizedItems, int eappCount) {
        showEappLists(commonItems, categorizedItems, unreadCount, newCount);
    }

    @Override
    public void showEappLists(List<EappViewType> commonItems, List<EappViewType> categorizedItems,
                              int unreadCount, int newCount) {
        List<EappViewType> items = new ArrayList<>();
        if (commonItems != null) {
            items.addAll(commonItems);
        }
        if (categorizedItems != null) {
            items.addAll(categorizedItems);
        }
        // Suggestions are not part of this callback, so the strip keeps its current list.
        showEapps(items, suggestedAdapter == null ? null : suggestedAdapter.getDataList());
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
    }

    @Override
    public void update() {
        // This null check also covers suggestedAdapter, because initViews creates both.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            suggestedAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void updateEappView(long agentId) {
        notifyEappChanged(agentId);
    }

    @Override
    public void showEappDetail(EappEntity eapp) {
        if (adapter == null || eapp == null) {
            return;
        }
        // The row is found by agent id and replaced with the new object; a negative index leaves
        // the list untouched.
        int index = adapter.getDataList().indexOf(adapter.findItemByAgentId(eapp.getAgentId()));
        if (index >= 0) {
            adapter.getDataList().set(index, eapp);
            adapter.notifyItemChanged(index);
        }
    }

    private void notifyEappChanged(long agentId) {
        if (adapter == null) {
            return;
        }
        int index = adapter.getDataList().indexOf(adapter.findItemByAgentId(agentId));
        if (index >= 0) {
            adapter.notifyItemChanged(index);
        }
    }

    @Override
    public void setEappState(long agentId, int state) {
        if (adapter != null) {
            // Only a non-negative index from updateState triggers a redraw.
            int index = adapter.updateState(agentId, state);
            if (index >= 0) {
                adapter.notifyItemChanged(index);
            }
        }
    }

    @Override
    public void updateEappStatus(long agentId, long extra, int status) {
        setEappState(agentId, status);
    }

    @Override
    public void setProgress(long agentId, int progress) {
        notifyEappChanged(agentId);
    }

    @Override
    public void setNewMark(long agentId, int mark) {
        if (adapter == null) {
            return;
        }
        EappViewType item = adapter.findItemByAgentId(agentId);
        if (item instanceof EappEntity) {
            ((EappEntity) item).setNew(mark > 0);
            notifyEappChanged(agentId);
        }
        // A mark above zero sets the grid flag. Zero or less clears it in the grid, and in the
        // suggested strip too when the item is found there.
        if (mark <= 0 && suggestedAdapter.clearNewFlag(agentId) >= 0) {
            suggestedAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setUnreadCount(long agentId, int count) {
        // With only one id given, the agent is treated as its own app agent.
        setUnreadCount(agentId, agentId, count);
    }

    @Override
    public void setUnreadCount(long agentId, long appAgentId, int count) {
        if (adapter != null) {
            int index = adapter.updateAppState(agentId, appAgentId, count);
            if (index >= 0) {
                adapter.notifyItemChanged(index);
            }
        }
    }

    /**
     * 管理模式下点了应用的删除标记：从列表里拿掉，并提交删除后的常用应用
     */
    @Override
    public void onDeleteEapp(DeleteEappEvent event) {
        // A negative result means the item was not found, so nothing is committed.
        if (adapter == null || adapter.removeItem(event.getAgentId(), event.isCommon()) < 0) {
            return;
        }
        adapter.notifyDataSetChanged();
        // Each deletion is committed at once, before the user confirms the edit.
        presenter.editEappsFinished(adapter.getDataList());
    }

    @Override
    public void onEappRemoved(long agentId) {
        if (adapter != null && adapter.removeItem(agentId, false) >= 0) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 提交失败：恢复编辑前的列表
     */
    @Override
    public void onEditFailed() {
        // Leaves edit mode before restoring, so the mode flag is already off when the snapshot is
        // shown.
        exitEditMode();
        showEapps(presenter.getBeforeEditDataSource(), presenter.getSuggestedBeforeEditDataSource());
    }

    /**
     * 进入管理模式：保存当前列表以便取消，主页面收起底部导航
     */
    @Override
    public void startEditMode() {
        // A second call while editing would overwrite the snapshot with the edited list, which is
        // why it returns early.
        if (editMode || adapter == null) {
            return;
        }
        editMode = true;
        // The snapshots are taken before any change, so handleBackPress and onEditFailed can
        // restore them.
        presenter.saveViewDataSourceBeforeEdit(adapter.getDataList());
        presenter.saveSuggestedViewDataSourceBeforeEdit(suggestedAdapter.getDataList());
        adapter.setMode(1);
        touchCallback.setLongPressDragEnabled(true);
        adapter.notifyDataSetChanged();
        UIEvent.getInstance().send(131111);
    }

    /**
     * 确认编辑：提交编辑后的顺序并结束管理模式
     */
    public void commitEdit() {
        if (editMode) {
            // The adapter's current order is submitted first, then edit mode ends.
            presenter.editEappsFinished(adapter.getDataList());
            exitEditMode();
        }
    }

    @Override
    public void exitEditMode() {
        // Does nothing outside edit mode, so init and onEditFailed can call it at any time.
        if (editMode) {
            editMode = false;
            adapter.setMode(0);
            touchCallback.setLongPressDragEnabled(false);
            adapter.notifyDataSetChanged();
            UIEvent.getInstance().send(131110);
        }
    }

    /**
     * @return 返回键已被处理（退出了管理模式，列表恢复原样）
     */
    public boolean handleBackPress() {
        if (editMode) {
            exitEditMode();
            // Shows both lists from the snapshot taken in startEditMode, undoing drags and
            // deletions on screen.
            showEapps(presenter.getBeforeEditDataSource(), presenter.getSuggestedBeforeEditDataSource());
            return true;
        }
        return false;
    }
}
