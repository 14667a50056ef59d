/*
 * Shows SceneItem cards in a RecyclerView, each card a name and an icon in the
 * electronic_card_item layout. onCreateViewHolder and onBindViewHolder hand off to
 * createItemHolder and bindItem. As a result every holder is an ElectronicCardViewHolder, and
 * viewType is not used.
 */
package com.baidu.hi.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.hi.R;
import com.baidu.hi.entity.SceneItem;

import java.util.List;

public class ElectronicCardAdapter extends RecyclerView.Adapter {

    private List<SceneItem> items;
    private final Context mContext;

    public ElectronicCardAdapter(final Context context, List<SceneItem> items) {
        this.mContext = context;
        this.items = items;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem((ElectronicCardViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so bindItem is never asked to read it.
        if(items == null) {
            return 0;
        }
        return items.size();
    }

    @NonNull
    public ElectronicCardViewHolder createItemHolder(@NonNull ViewGroup parent, int viewType) {
        return new ElectronicCardViewHolder(LayoutInflater.from(mContext).inflate(R.layout.electronic_card_item, parent, false));
    }

    /**
     * Reads the item at position and sets its name text and icon resource on the recycled holder.
     */
    public void bindItem(@NonNull final ElectronicCardViewHolder holder, final int position) {
        SceneItem entity = items.get(position);
        holder.mName.setText(entity.getName());
        holder.avatarView.setImageResource(entity.getIconRes());
    }

    /**
     * Holds the name and icon views, which are found once when the card is inflated.
     */
    public class ElectronicCardViewHolder extends RecyclerView.ViewHolder {

        final ImageView avatarView;
        final TextView mName;

        ElectronicCardViewHolder(View view) {
            super(view);
            mName = (TextView) view.findViewById(R.id.item_name);
            avatarView = (ImageView) view.findViewById(R.id.item_img);
        }
    }
}
