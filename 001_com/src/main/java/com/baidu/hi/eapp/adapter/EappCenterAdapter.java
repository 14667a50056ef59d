/*
 * Shows a mixed list of app entries, category headers and other rows in a RecyclerView, where
 * every element implements EappViewType and supplies its own view type code. ItemViewManager maps
 * each code to a renderer: onCreateViewHolder gets the layout from it, and onBindViewHolder hands
 * it the entry and the current mode. The adapter keeps the same list reference it was given, and
 * the editing methods change that list in place and return the affected index. No method here
 * calls a notify method, so the caller must refresh the view after an edit. Clicks on view types 1
 * and 4 are passed to CenterItemClickListener with the row's layout position.
 */
package com.baidu.hi.eapp.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.hi.eapp.ItemViewManager;
import com.baidu.hi.eapp.entity.EappCategory;
import com.baidu.hi.eapp.entity.EappEntity;
import com.baidu.hi.eapp.entity.EappHeaderEntity;
import com.baidu.hi.eapp.entity.json.BaseEappJsonEntity;
import com.baidu.hi.eapp.viewholder.EappViewHolder;
import com.baidu.hi.eapp.render.EappItemRenderer;
import com.baidu.hi.eapp.render.GroupHeaderRenderer;
import com.baidu.hi.eapp.render.PlaceholderRenderer;
import com.baidu.hi.eapp.render.RedDotRenderer;
import com.baidu.hi.eapp.render.SpacerRenderer;
import com.baidu.hi.eapp.viewtype.EappViewType;
import com.baidu.hi.utils.LogUtil;

import java.util.List;

/**
 * T has no bound, but getItemViewType, findItemByAgentId and removeItem cast every element to
 * EappViewType, so a list holding any other type throws ClassCastException there.
 */
public class EappCenterAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "EappCenterAdapter";

    /**
     * Holds the caller's list by reference, both from the constructor and from setDataList, so
     * edits made here and by the caller act on one list; null is treated as an empty list.
     */
    private List<T> dataList;

    /**
     * Filled by registerDelegates, then asked for layouts by type code and for binding by position
     * and item.
     */
    private final ItemViewManager<T> delegateManager = new ItemViewManager<>();

    /**
     * Passed unchanged to every convert call; it defaults to 0 and only affects rows bound after
     * setMode.
     */
    private int mode;

    /**
     * Read when the click happens, not when the holder is created, so a listener set later still
     * reaches existing rows.
     */
    CenterItemClickListener itemClickListener;


    private final Context mContext;

    public EappCenterAdapter(Context mContext, List<T> dataList) {
        LogUtil.I(TAG, "EappCenterAdapter:: ");
        this.mContext = mContext;
        this.dataList = dataList;
        // Renderers must be registered before RecyclerView asks for the first view holder.
        registerDelegates();
    }


    public interface CenterItemClickListener {

        void onItemClick(View itemView, RecyclerView.ViewHolder viewHolder, int position);

    }


    private void setListener(final ViewGroup parent, final EappViewHolder viewHolder, int viewType) {
        LogUtil.I(TAG, "setListener:: viewType->" + viewType);
        // Only view types 1 and 4 respond to clicks; rows of the other registered types get no
        // listener.
        if (viewType == 1 || viewType == 4) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtil.I(TAG, "setListener::onClick:: mOnItemClickListener->" + itemClickListener);
                    if (itemClickListener != null) {
                        // The position is read at click time so it follows insertions and
                        // removals; a holder that is not laid out reports a negative position and
                        // is skipped.
                        int position = viewHolder.getLayoutPosition();
                        if (position >= 0) {
                            itemClickListener.onItemClick(v, viewHolder, position);
                        }
                    }
                }
            });
        }
    }

    /**
     * 判断前一项是否为分类
     *
     * @param layoutPosition LayoutPosition
     * @return 是否前置为Category
     */
    private boolean isPrecededByCategory(int layoutPosition) {
        // Called by removeItem after the entity is gone, with the index it used to hold. If that
        // index is now the list size, the removed item was last: [Cat, A] becomes [Cat], index 1
        // equals size 1, and list[0] is a category, so the result is true. Otherwise both
        // neighbours must be categories: [CatX, A, CatY] becomes [CatX, CatY], and list[0] and
        // list[1] are both categories, so the result is true. In both cases the category left
        // empty can be dropped.
        boolean isPreceded = false;
        if (layoutPosition == dataList.size()) {
            int precededIndex = layoutPosition - 1;
            if (precededIndex >= 0) {
                EappViewType precededItem = (EappViewType) dataList.get(precededIndex);
                if (precededItem instanceof EappCategory) {
                    isPreceded = true;
                }
            }
        } else {
            int precededIndex = layoutPosition - 1;
            if (precededIndex >= 0 && layoutPosition <= dataList.size() - 1) {
                EappViewType precededItem = (EappViewType) dataList.get(precededIndex);
                EappViewType afterItem = (EappViewType) dataList.get(layoutPosition);
                if (precededItem instanceof EappCategory && afterItem instanceof EappCategory) {
                    isPreceded = true;
                }
            }
        }
        return isPreceded;
    }


    /**
     * Pairs each type code from 1 to 5 with one renderer; getViewType values returned by the
     * entries must be among these codes for onCreateViewHolder to find a layout.
     */
    private void registerDelegates() {
        delegateManager.addItemView(new EappItemRenderer(), 1);
        delegateManager.addItemView(new GroupHeaderRenderer(), 2);
        delegateManager.addItemView(new PlaceholderRenderer(), 3);
        delegateManager.addItemView(new RedDotRenderer(), 4);
        delegateManager.addItemView(new SpacerRenderer(), 5);

    }

    /**
     * Sets the state on the first EappEntity with the given agentId and returns its index, or -1
     * for a null list, an empty list or no match.
     */
    public int updateState(long agentId, int state) {
        int position = -1;
        if (dataList == null || dataList.size() == 0) {
            return position;
        }
        for (int i = 0; i < dataList.size(); i++) {
            T entry = dataList.get(i);
            if (entry instanceof EappEntity) {
                if (((EappEntity) entry).getAgentId() == agentId) {
                    ((EappEntity) entry).setState(state);
                    position = i;
                    break;
                }
            }
        }

        return position;
    }

    /**
     * set item click listener
     *
     * @param commentItemClickListener listener
     */
    public void setOnItemClickListener(CenterItemClickListener commentItemClickListener) {
        this.itemClickListener = commentItemClickListener;
    }


    /***
     * @param item      待移动数据
     * @param isAdd     是否为添加
     */
    public void insertItem(EappViewType item, boolean isAdd) {
        if (isAdd) {
            if (dataList != null) {
                if (dataList.size() == 0) {
                    // An empty list gets the item appended with no header or category search.
                    dataList.add((T) item);
                    return;
                }

                int lastCommonIndex = -1;
                for (int i = 0; i < dataList.size(); i++) {
                    T entry = dataList.get(i);
                    // Swaps only the first BaseEappJsonEntity for a new EappHeaderEntity; the
                    // break also ends the loop right after the list is changed.
                    if (entry instanceof BaseEappJsonEntity) {
                        dataList.remove(i);
                        dataList.add(i, (T) new EappHeaderEntity());
                        break;
                    }
                }

                // lastCommonIndex keeps the last common category seen before the first header. If neither a
                // header nor a common category is found, the item is not added.
                int headIndex = -1;
                for (int i = 0; i < dataList.size(); i++) {
                    T entry = dataList.get(i);
                    if (entry instanceof EappHeaderEntity) {
                        headIndex = i;
                        break;
                    } else if (entry instanceof EappCategory) {
                        if (((EappCategory) entry).isCommon()) {
                            lastCommonIndex = i;
                        }
                    }
                }

                //加到EappHeader前一位
                if (headIndex != -1) {
                    // Inserting at the header's index puts the item just before it: [Cat, A,
                    // Header] becomes [Cat, A, item, Header].
                    dataList.add(headIndex, (T) item);
                }
                // 插入到最后一个常用分类所在位置
                else if (lastCommonIndex != -1) {
                    dataList.add(lastCommonIndex, (T) item);
                }
            }
        } else {
            if (dataList != null) {
                // Defaults to the list size, so with no header the item is appended; for example,
                // with 5 entries it goes in at index 5.
                int headIndex = dataList.size();
                for (int i = 0; i < dataList.size(); i++) {
                    T entry = dataList.get(i);
                    if (entry instanceof EappHeaderEntity) {
                        headIndex = i;
                        break;
                    }
                }
                if (headIndex < dataList.size()) {
                    // When a header exists, it is replaced by the item at the same index.
                    dataList.remove(headIndex);
                }
                dataList.add(headIndex, (T) item);

            }
        }

    }

    public void setDataList(List<T> dataList) {
        // Only swaps the reference; the caller must notify the view.
        this.dataList = dataList;

    }

    public EappViewType findItemByAgentId(long agentId) {
        // Returns the first EappEntity whose agentId matches, or null for a null list, an empty
        // list or no match.
        EappViewType targetItem = null;
        if (dataList == null || dataList.size() == 0) {
            return targetItem;
        }

        for (int i = 0; i < dataList.size(); i++) {
            EappViewType item = (EappViewType) dataList.get(i);
            if (item instanceof EappEntity) {
                if (((EappEntity) item).getAgentId() == agentId) {
                    targetItem = item;
                    break;
                }
            }
        }
        return targetItem;
    }


    /**
     * 设置appAgentId rank
     *
     * @param agentId    agenetId
     * @param appAgentId appAgentId
     * @param rank       rank值
     * @return 索引
     */
    public int updateAppState(long agentId, long appAgentId, int rank) {
        int index = -1;

        if (dataList == null || dataList.size() == 0) {
            return index;
        }

        for (int i = 0; i < dataList.size(); i++) {
            T object = dataList.get(i);
            if (object instanceof EappEntity) {
                // A match on either agentId or appAgentId is enough, so an entry with only the
                // same appAgentId also gets the new rank.
                if (((EappEntity) object).getAgentId() == agentId || ((EappEntity) object).getAppAgentId() == appAgentId) {
                    ((EappEntity) object).setRank(rank);//设置rank
                    index = i;
                    break;
                }
            }
        }

        return index;
    }


    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (dataList == null) {
            // Out-of-range or missing data falls back to the base adapter's default type of 0.
            return super.getItemViewType(position);
        }
        if (position >= dataList.size()) {
            LogUtil.E(TAG, "getItemViewType:: position->" + position + " mDatas.size()->" + dataList.size());
            return super.getItemViewType(position);
        }
        EappViewType homeViewType = (EappViewType) dataList.get(position);
        return homeViewType.getViewType();
    }

    /**
     * 删除
     *
     * @param agentId    长id
     * @param isCategory 为true时不删除前面的分类
     * @return 删除项的索引，未找到返回-1
     */
    public int removeItem(long agentId, boolean isCategory) {
        LogUtil.I(TAG, "delete:: ");
        // Returns the new index of the first removed row. For [CatX, A, CatY], removing A finds
        // index 1, the now-empty CatX is also removed, and the method returns 0, leaving [CatY].
        int index = -1;
        if (dataList == null) {
            return index;
        }
        for (int i = 0; i < dataList.size(); i++) {
            EappViewType item = (EappViewType) dataList.get(i);
            if (item instanceof EappEntity) {
                if (((EappEntity) item).getAgentId() == agentId) {
                    index = i;
                    break;
                }
            }
        }

        if (index != -1) {
            dataList.remove(index);
            if (isCategory) {
                // 不需要
            } else {
                // Drops the category before the removed entity when isPrecededByCategory finds it
                // left without entries, and moves index back onto it.
                if (isPrecededByCategory(index)) {
                    dataList.remove(index - 1);
                    index--;
                }
            }
        }
        return index;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (dataList == null) {
            return;
        }
        // The same bounds check as getItemViewType, so a stale position is logged and skipped
        // rather than read.
        if (position >= dataList.size()) {
            LogUtil.E(TAG, "getItemViewType:: position->" + position + " mDatas.size()->" + dataList.size());
            return;
        }
        delegateManager.convert(holder, position, dataList.get(position), mode);
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The listener is attached once per created holder, not on each bind; recycled holders
        // keep it and read their position when clicked.
        int layoutId = delegateManager.getItemLayoutId(viewType);
        EappViewHolder viewHolder = EappViewHolder.create(mContext, parent, layoutId);

        //设置监听
        setListener(parent, viewHolder, viewType);
        return viewHolder;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public List<T> getDataList() {
        // Returns the live list, not a copy.
        return dataList;
    }

}
