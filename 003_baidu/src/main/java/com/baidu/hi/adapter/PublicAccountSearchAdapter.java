/*
 * Shows public-account search results in a list, one row per PublicAccount taken by position from
 * the list given to the constructor. getView inflates a row only when no recycled view is passed
 * in, keeps its three child views in a SearchViewHolder stored as the view tag, and on every call
 * rebinds the name and icon through bindView. The flag view is shown only when EappManager reports
 * the account's corp as available.
 */
package com.baidu.hi.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.hi.R;
import com.baidu.hi.eapp.logic.EappManager;
import com.baidu.hi.entity.PublicAccount;
import com.baidu.hi.utils.ImageLoader;
import com.baidu.hi.utils.LogUtil;

import java.util.List;

public class PublicAccountSearchAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private final List<PublicAccount> list;
    private final Context context;


    /**
     * The list is stored as given, so getCount and getItem read whatever the caller's list holds
     * at the time; this adapter never adds to or removes from it.
     */
    public PublicAccountSearchAdapter(Context context, List<PublicAccount> list) {
        this.list = list;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    private void bindView(SearchViewHolder holder, PublicAccount publicAccount) {
        holder.nameView.setText(publicAccount.getName());
        LogUtil.d("AddPublicAccountSearchListAdapter", "=============>url" + publicAccount.getIconUrl());
        // The URL and the target view go to ImageLoader together, and the loader sets the image on
        // that view.
        ImageLoader.getInstance().displayImage(publicAccount.getIconUrl(), holder.avatarView);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressLint("InflateParams")
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        LogUtil.d("AddPublicAccountSearchListAdapter", "=============>" + position + "+" + list.get(position).getName());
        // Only rows with no recycled view are inflated and given a holder; a recycled row keeps
        // the holder already in its tag.
        if (rowView == null) {
            // Fallback for a null inflater field; the constructor normally sets it from the
            // context.
            if (inflater == null)
                inflater = (LayoutInflater) context.getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null root is what the InflateParams suppression covers; the
            // layout's root layout parameters are not resolved against a parent here.
            rowView = inflater.inflate(R.layout.add_public_account_search, null);
            SearchViewHolder holder = new SearchViewHolder();
            holder.avatarView = (ImageView) rowView.findViewById(R.id.iv_header);
            holder.nameView = (TextView) rowView.findViewById(R.id.add_friend_contact_item_name);
            holder.flagView = (ImageView) rowView.findViewById(R.id.e_flag);
            rowView.setTag(holder);
        }
        PublicAccount publicAccount = (PublicAccount) getItem(position);
        SearchViewHolder holder = (SearchViewHolder) rowView.getTag();
        // A null item, or a view whose tag holds no holder, is returned without being bound.
        if (publicAccount == null || holder == null) {
            return rowView;
        }
        bindView(holder, publicAccount);
        EappManager eappManager = EappManager.getInstance();
        boolean available = eappManager.isCorpAvailable(publicAccount.getCorpId());
        // The flag is set on both branches because a recycled row may still show the previous
        // account's flag.
        if (!available) {
            holder.flagView.setVisibility(View.GONE);
        } else {
            holder.flagView.setVisibility(View.VISIBLE);
        }
        return rowView;
    }

    static class SearchViewHolder {
        ImageView avatarView;
        TextView nameView;
        ImageView flagView;
    }

}
