// Stand-in for the wallet SDK's list adapter (com.baidu.wallet.base.widget.listview
// .BaseListAdapter): holds the rows; each row's view holder (chosen by the subclass) builds its
// view, from its @BindLayout layout or in createView, gets its @bind fields, and binds the row.
package com.baidu.wallet.base.widget.listview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.baidu.wallet.base.widget.listview.internal.BindLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {
    protected final Context context;
    private final List<T> list = new ArrayList<>();

    public BaseListAdapter(Context context) {
        this.context = context;
    }

    /** A new view holder for the row at this position. */
    protected abstract BaseViewHolder<T> onCreateViewHolder(int position);

    public void initList(List<T> items) {
        list.clear();
        addList(items);
    }

    public void addList(List<T> items) {
        if (items != null) {
            list.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void clearList() {
        list.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseViewHolder<T> holder = convertView == null ? null : (BaseViewHolder<T>) convertView.getTag();
        if (holder == null || holder.getClass() != onCreateViewHolder(position).getClass()) {
            holder = onCreateViewHolder(position);
            convertView = holder.create(context, parent);
            convertView.setTag(holder);
        }
        holder.setView(getItem(position), position, context, this);
        return convertView;
    }

    public abstract static class BaseViewHolder<T> {

        public abstract void setView(T data, int position, Context context, BaseListAdapter<T> adapter);

        /** The row's view, for holders marked NOT_USE_XML. */
        public View createView(Context context) {
            return null;
        }

        View create(Context context, ViewGroup parent) {
            BindLayout layout = getClass().getAnnotation(BindLayout.class);
            View view;
            if (layout == null || BindLayout.NOT_USE_XML.equals(layout.value())) {
                view = createView(context);
            } else {
                int id = context.getResources().getIdentifier(layout.value(), "layout", context.getPackageName());
                view = LayoutInflater.from(context).inflate(id, parent, false);
            }
            ViewMappingUtil.mapView(this, view);
            return view;
        }
    }
}
