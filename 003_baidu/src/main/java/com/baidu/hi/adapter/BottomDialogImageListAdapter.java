/*
 * Feeds a RecyclerView with rows that each pair an icon with a title, taken from two parallel
 * arrays at the same index. onCreateViewHolder and onBindViewHolder only delegate to
 * createItemViewHolder and bindItem, which inflate the row layout and fill its image and text.
 * Each bound row passes clicks to the one listener set through setOnItemClickListener, along with
 * the clicked view and its position.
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

/**
 * 底部图标列表式dialog的适配器
 */
public class BottomDialogImageListAdapter extends RecyclerView.Adapter {

    private final Context context;
    /**
     * Read at the same index as titles, so it must hold at least as many entries as titles,
     * because getItemCount counts titles only.
     */
    private final int[] iconIds;
    private final String[] titles;

    ItemClickListener itemClickListener;

    class ImageTextViewHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;
        final TextView textView;

        ImageTextViewHolder(View itemView) {
            super(itemView);

            imageView = (ImageView) itemView.findViewById(R.id.dialog_imglist_img);
            textView = (TextView) itemView.findViewById(R.id.dialog_imglist_text);
        }
    }

    public interface ItemClickListener {
        void onItemClick(View v, int position);
    }

    public BottomDialogImageListAdapter(Context context, int[] iconIds, String[] titles) {
        this.context = context;
        this.iconIds = iconIds;
        this.titles = titles;
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    @NonNull
    public ImageTextViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the row layout params from the RecyclerView
        // and leaves attaching the row to it.
        return new ImageTextViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.custom_bottom_dialog_imglist_item, parent, false));
    }

    public void bindItem(@NonNull ImageTextViewHolder imageTextViewHolder, int position) {
        imageTextViewHolder.imageView.setImageDrawable(context.getResources().getDrawable(iconIds[position]));
        imageTextViewHolder.textView.setText(titles[position]);

        // A new click listener is set on every bind, so a recycled row reports its current
        // position. The listener field is called directly, so one must be set before any row is
        // clicked.
        imageTextViewHolder.itemView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemClickListener.onItemClick(v, position);
                    }
                });
    }

    @Override
    public int getItemCount() {
        // A null titles array gives an empty list instead of failing.
        return titles == null ? 0 : titles.length;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates ImageTextViewHolder instances.
        bindItem((ImageTextViewHolder) holder, position);
    }
}
