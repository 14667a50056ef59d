/*
 * Lists contact groups for selection, with a search bar at row 0 and later rows drawn from the
 * groups list. Loading runs through a ListUpdateHelper subclass built with 500, 1500 and 3500 and
 * an inline data source. The source queries MemberManager for groups and stores them with a blank
 * entry at index 0 for the search bar. On refresh it tells the optional listener (code 4 and the
 * size), then refreshes this adapter. startLoading and stopLoading start and cancel the helper.
 */
package com.baidu.hi.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.hi.R;
import com.baidu.hi.entity.ContactsSelectGroup;
import com.baidu.hi.list.ListDataSource;
import com.baidu.hi.logic.MemberManager;
import com.baidu.hi.utils.ListUpdateHelper;

import java.util.ArrayList;
import java.util.List;

public class GroupListAdapter extends BaseAdapter {

    ArrayList<ContactsSelectGroup> groups;

    private final RetryingItemLoader loader;

    private final Context mContext;

    com.baidu.hi.ui.AdapterDataListener adapterListener;

    private ListDataSource<ContactsSelectGroup> dataSource;

    static final class GroupViewHolder {
        TextView nameView;

        int type;
    }

    /**
     * Passes its arguments straight to ListUpdateHelper and adds no behavior.
     */
    private static class RetryingItemLoader extends ListUpdateHelper<ContactsSelectGroup> {

        RetryingItemLoader(ListDataSource<ContactsSelectGroup> dataSource, int interval, int retryOnceInterval,
                int retryTwiceInterval) {
            super(dataSource, interval, retryOnceInterval, retryTwiceInterval);
        }

    }

    public GroupListAdapter(Context context) {
        mContext = context;
        loader = new RetryingItemLoader(
                createDataSource(), 500, 1500, 3500);
    }

    private ListDataSource<ContactsSelectGroup> createDataSource() {
        // Builds the anonymous source once and caches it. The source reads and writes this
        // adapter's groups field.
        if (dataSource == null) {
            dataSource = new ListDataSource<ContactsSelectGroup>() {

                @Override
                public List<ContactsSelectGroup> queryList() {
                    return MemberManager.getInstance().getGroups();
                }

                @Override
                public boolean isListEmpty() {
                    // Emptiness is judged from the stored groups, not from a fresh query.
                    if (groups == null || groups.isEmpty()) {
                        return true;
                    } else {
                        return false;
                    }
                }

                @Override
                public void notifyDataSetChanged() {
                    if (adapterListener != null) {
                        // groups.size() is read without a null check, so setList must have stored
                        // a non-null list before this runs.
                        adapterListener.notifyAdapterDataSetChanged(4, groups.size());
                    }
                    GroupListAdapter.this.notifyDataSetChanged();
                }

                @Override
                public void setList(List<ContactsSelectGroup> items) {
                    // The cast needs queryList to return an ArrayList. The blank entry inserted at
                    // index 0 fills the row drawn as the search bar and shifts each real group
                    // down by one. A null or empty result is stored without that entry.
                    groups = (ArrayList<ContactsSelectGroup>) items;
                    if (groups != null && groups.size() > 0) {
                        groups.add(0, new ContactsSelectGroup());
                    }
                }
            };
        }
        return dataSource;
    }

    public void setAdapterListener(com.baidu.hi.ui.AdapterDataListener listener) {
        adapterListener = listener;
    }

    public void startLoading() {
        if (loader != null) {
            loader.requestImmediateLoad();
        }
    }

    public void stopLoading() {
        if (loader != null) {
            loader.cancelTimer();
        }
    }

    @Override
    public int getCount() {
        return null != groups ? groups.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Row 0 always inflates a new search bar, ignoring the convert view, and shows its text
        // view instead of the edit field.
        if (position == 0) {
            view = LayoutInflater.from(mContext).inflate(R.layout.search_bar, parent, false);
            view.findViewById(R.id.search_edit).setVisibility(View.GONE);
            view.findViewById(R.id.search_tv).setVisibility(View.VISIBLE);

        } else {
            GroupViewHolder viewHolder = null;
            // A recycled view is reused only when it contains the name view and its holder's kind
            // matches this row's kind; otherwise a new row is inflated for that kind.
            if (view == null
                    || view.findViewById(R.id.contacts_group_list_item_name) == null
                    || ((GroupViewHolder) (view.getTag())).type != groups.get(position).getKind()) {
                viewHolder = new GroupViewHolder();
                viewHolder.type = groups.get(position).getKind();
                if (viewHolder.type == 1) {
                    // Kind 1 rows use the divider layout and get no name view. Inflating with a
                    // null root drops the layout's own root params.
                    view = LayoutInflater.from(mContext).inflate(R.layout.contact_selector_divider, null);
                } else {
                    view = LayoutInflater.from(mContext).inflate(R.layout.contacts_group_list_item, null);
                    viewHolder.nameView = (TextView) view.findViewById(R.id.contacts_group_list_item_name);
                }
                view.setTag(viewHolder);
            } else {
                viewHolder = (GroupViewHolder) view.getTag();
            }
            if (viewHolder.type != 1) {
                // The name comes from the string resource, formatted with the team name and the
                // total count as its two arguments.
                String name = String.format(mContext.getResources().getString(R.string.contacts_group_name),
                        groups.get(position).getTeamName(), groups.get(position).getTotalCount());
                viewHolder.nameView.setText(name);
            }
        }
        return view;
    }

}
