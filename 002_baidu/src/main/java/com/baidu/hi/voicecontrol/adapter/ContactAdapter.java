/*
 * Binds a list of StaffSearchItem entries to list rows. getCount and getItem read the list given
 * to the constructor. getView inflates a contact row once, keeps its five child views in a
 * ContactHolder stored as the row's tag, and refills them for each position. Name, department and
 * email pass through SearchResultConverter.highlightEmTags, and the avatar goes to one of two
 * image loaders depending on its URL. The scroll callbacks do nothing.
 */
package com.baidu.hi.voicecontrol.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.hi.qr.R;
import com.baidu.hi.search.entity.StaffSearchItem;
import com.baidu.hi.search.logic.SearchResultConverter;
import com.baidu.hi.utils.HttpImageLoader;
import com.baidu.hi.utils.ImageLoader;

import java.util.List;

/**
 * 通讯录人员列表适配器
 *
 */
class ContactAdapter extends BaseAdapter implements AbsListView.OnScrollListener {

    /**
     * Kept by reference rather than copied, and may be null, which getCount reports as an empty
     * list.
     */
    private final List<StaffSearchItem> staffList;

    private final LayoutInflater inflater;

    /**
     * 构造方法
     *
     * @param context 上下文环境
     * @param staffs  员工列表
     */
    public ContactAdapter(final Context context, final List<StaffSearchItem> staffs) {
        staffList = staffs;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null list reads as zero rows, so the ListView never asks getView for a position and
        // the unchecked get in getView is not reached.
        if (staffList == null) {
            return 0;
        }
        return staffList.size();
    }

    @Override
    public Object getItem(final int position) {
        if (staffList == null) {
            return null;
        }
        return staffList.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {

        View view;
        ContactHolder holder;
        // A recycled row already carries the ContactHolder set as its tag below, so the
        // findViewById lookups run only once per inflated row.
        if (convertView != null) {
            view = convertView;
            holder = (ContactHolder) view.getTag();
        } else {
            // Inflated with no parent, so layout parameters declared on the layout's root are not
            // applied.
            view = inflater.inflate(R.layout.search_result_contact_item, null);
            holder = new ContactHolder();
            holder.avatarView = (ImageView) view.findViewById(R.id.portrait);
            holder.nameView = (TextView) view.findViewById(R.id.name);
            holder.departmentView = (TextView) view.findViewById(R.id.department);
            holder.emailView = (TextView) view.findViewById(R.id.email);
            holder.badgeView = (ImageView) view.findViewById(R.id.badge);
            view.setTag(holder);
        }

        final StaffSearchItem staff = staffList.get(position);
        // A null field becomes an empty string, which also clears text left from the row's
        // previous position.
        holder.nameView.setText(staff.getName() == null ? "" :
                SearchResultConverter.highlightEmTags(staff.getName()));
        holder.departmentView.setText(staff.getDepartment() == null ? "" :
                SearchResultConverter.highlightEmTags(staff.getDepartment()));
        holder.emailView.setText(staff.getEmail() == null ? "" :
                SearchResultConverter.highlightEmTags(staff.getEmail()));
        final String avatarUrl = staff.getAvatarUrl();
        // A non-empty value containing "http" goes to HttpImageLoader; null, empty and other
        // values go to ImageLoader with the default head icon and the staff's corp id.
        if (!TextUtils.isEmpty(avatarUrl) && avatarUrl.contains("http")) {
            HttpImageLoader.getInstance().displayHeadOnline(avatarUrl, holder.avatarView);
        } else {
            ImageLoader.getInstance().displayHead(avatarUrl,
                    R.drawable.default_headicon_online, holder.avatarView, staff.getCorpId(), true,
                    "friends");
        }
        // Hidden on every bind, so a recycled row never shows a badge.
        holder.badgeView.setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onScrollStateChanged(final AbsListView view, final int scrollState) {
    }

    @Override
    public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount,
                         final int totalItemCount) {

    }

    /**
     * 视图holder
     */
    static class ContactHolder {
        /**
         * 头像控件
         */
        ImageView avatarView;

        /**
         * 姓名控件
         */
        TextView nameView;

        /**
         * 部门控件
         */
        TextView departmentView;

        /**
         * 邮箱控件
         */
        TextView emailView;

        /**
         * 角标控件
         */
        ImageView badgeView;
    }
}
