/*
 * Binds each position to the icon and the name at the same index and marks the checked cell as
 * selected. On a click, it stores the position, rebinds every cell so only that one is selected,
 * then tells the listener.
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
 * The cells of a grid dialog: each shows an icon and a name from two parallel arrays. The cell
 * last tapped is shown checked and handed to the {@link GridItemClickListener}.
 */
public class CheckableGridAdapter extends RecyclerView.Adapter<CheckableGridAdapter.GridItemHolder> {

    private final Context context;
    private final int[] icons;
    private final String[] names;
    /**
     * -1 means nothing is checked, so no cell is selected until the first tap.
     */
    private int checkedPosition = -1;
    private GridItemClickListener listener;

    public CheckableGridAdapter(Context context, int[] icons, String[] names) {
        this.context = context;
        this.icons = icons;
        this.names = names;
    }

    public void setOnGridItemClickListener(GridItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public GridItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.checkable_grid_item, parent, false);
        return new GridItemHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final GridItemHolder holder, int position) {
        holder.icon.setImageResource(icons[position]);
        holder.name.setText(names[position]);
        // Set on every bind, so a recycled cell loses the mark of the position it showed before.
        holder.itemView.setSelected(position == checkedPosition);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The holder's position is read at click time rather than the bound position, so
                // it stays right after items move; NO_POSITION means the holder is no longer in
                // the adapter.
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                checkedPosition = pos;
                // Rebinding all cells clears the old checked cell; the listener runs after the new
                // position is stored.
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onGridItemClick(v, pos);
                }
            }
        });
    }

    /**
     * A cell needs both an icon and a name, so the shorter array sets the count.
     */
    @Override
    public int getItemCount() {
        // Example: 5 icons and 4 names give 4 cells.
        return Math.min(icons.length, names.length);
    }

    static class GridItemHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        GridItemHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.grid_item_icon);
            name = view.findViewById(R.id.grid_item_text);
        }
    }

    public interface GridItemClickListener {
        void onGridItemClick(View v, int pos);
    }
}
