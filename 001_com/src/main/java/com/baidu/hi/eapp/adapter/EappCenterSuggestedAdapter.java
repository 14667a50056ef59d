/*
 * Shows a suggested-app list in a RecyclerView with one renderer, SuggestedEappRenderer,
 * registered for view type 1. Entries implement EappViewType, and each entry's getViewType code
 * selects the renderer. The adapter stores the caller's list by reference, and clearNewFlag edits
 * it in place and returns the changed index without notifying. Clicks on type 1 or 4 rows pass the
 * row's layout position to SuggestedItemClickListener.
 */
package com.baidu.hi.eapp.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.hi.eapp.ItemViewManager;
import com.baidu.hi.eapp.entity.EappEntity;
import com.baidu.hi.eapp.viewholder.EappViewHolder;
import com.baidu.hi.eapp.render.SuggestedEappRenderer;
import com.baidu.hi.eapp.viewtype.EappViewType;
import com.baidu.hi.utils.LogUtil;

import java.util.List;

/**
 * 应用中心AS的Adapter
 *
 * @param <T> 列表数据类型
 */
public class EappCenterSuggestedAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * Held by reference from the constructor or setDataList; null counts as empty.
     */
    private List<T> dataList;

    /**
     * Only view type 1 is registered, so entries reporting any other code have no layout here.
     */
    private final ItemViewManager<T> delegateManager = new ItemViewManager<>();

    /**
     * Read when a click happens, so it may be set after holders exist.
     */
    SuggestedItemClickListener itemClickListener;

    private final Context mContext;

    public EappCenterSuggestedAdapter(Context mContext, List<T> dataList) {
        this.mContext = mContext;
        this.dataList = dataList;
        registerDelegates();
    }


    public interface SuggestedItemClickListener {

        void onItemClick(View itemView, RecyclerView.ViewHolder viewHolder, int position);

    }


    private void setListener(final EappViewHolder viewHolder, int viewType) {
        LogUtil.I("EappCenterSuggestedAdapter", "setListener:: viewType->" + viewType);
        // Type 4 has no renderer registered here, so in practice only type 1 rows get this
        // listener.
        if (viewType == 1 || viewType == 4) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtil.I("EappCenterSuggestedAdapter", "setListener::onClick:: mOnItemClickListener->" + itemClickListener);
                    if (itemClickListener != null) {
                        // A negative layout position means the holder is not laid out, and the
                        // click is dropped.
                        int position = viewHolder.getLayoutPosition();
                        if (position >= 0) {
                            itemClickListener.onItemClick(v, viewHolder, position);
                        }
                    }
                }
            });
        }
    }


    private void registerDelegates() {
        delegateManager.addItemView(new SuggestedEappRenderer(), 1);

    }


    /**
     * set item click listener
     *
     * @param commentItemClickListener listener
     */
    public void setOnItemClickListener(SuggestedItemClickListener commentItemClickListener) {
        this.itemClickListener = commentItemClickListener;
    }


    public void setDataList(List<T> dataList) {
        // Swaps the reference only; the caller must notify the view.
        this.dataList = dataList;

    }

    public int clearNewFlag(long agentId) {
        // Clears the new flag on the first EappEntity with the given agentId and returns its
        // index, or -1 for a null list, an empty list or no match.
        int ret = -1;
        if (dataList == null || dataList.size() == 0) {
            return ret;
        }
        for (int i = 0; i < dataList.size(); i++) {
            T temp = dataList.get(i);
            if (temp instanceof EappEntity) {
                if (((EappEntity) temp).getAgentId() == agentId) {
                    ((EappEntity) temp).setNew(false);
                    ret = i;
                    break;
                }
            }
        }

        return ret;
    }


    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (dataList == null) {
            return super.getItemViewType(position);
        }
        if (position >= dataList.size()) {
            LogUtil.E("EappCenterSuggestedAdapter", "getItemViewType:: position->" + position + " mDatas.size()->" + dataList.size());
            return super.getItemViewType(position);
        }
        // Every element is cast to EappViewType, so the list must hold only such types.
        EappViewType homeViewType = (EappViewType) dataList.get(position);
        return homeViewType.getViewType();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (dataList == null) {
            return;
        }
        if (position >= dataList.size()) {
            LogUtil.E("EappCenterSuggestedAdapter", "getItemViewType:: position->" + position + " mDatas.size()->" + dataList.size());
            return;
        }
        // Mode is always 0 for this list.
        delegateManager.convert(holder, position, dataList.get(position), 0);
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layoutId = delegateManager.getItemLayoutId(viewType);
        EappViewHolder viewHolder = EappViewHolder.create(mContext, parent, layoutId);

        //设置监听
        setListener(viewHolder, viewType);
        return viewHolder;
    }

    public List<T> getDataList() {
        return dataList;
    }

}
