/*
 * List adapter that shows one row per lucky-money detail item, with the getter's name, avatar,
 * formatted time, amount or status text, and a badge for the luckiest getter. Callers feed rows
 * through addItems, which appends and refreshes the list, and clear, which empties the backing
 * list. getView reuses recycled rows through a ViewHolder stored as the row's tag. It prefers the
 * locally known contact's name and avatar and falls back to the item's own values. The row's time
 * and amount text come from formatTime and from the item's type and status.
 */
package com.baidu.hi.luckymoney;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.hi.email.R;
import com.baidu.hi.entity.Contact;
import com.baidu.hi.logic.ContactManager;
import com.baidu.hi.luckymoney.logic.LuckyMoneyDetailsItem;
import com.baidu.hi.utils.ImageLoader2;
import com.baidu.hi.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;

class DetailAdapter extends BaseAdapter {

    private final String dayBeforeYesterday;

    private final Context mContext;

    private final ListView listView;

    private final List<LuckyMoneyDetailsItem> items;

    /**
     * today, yesterday and dayBeforeYesterday are read once when the adapter is built, so
     * formatTime keeps comparing against those days for as long as this adapter lives.
     */
    private final String today = TimeUtil.getToday();

    private final String yesterday = TimeUtil.getYesterday();

    /**
     * Only consulted for rows whose uid has no known contact; it decides whether displayNamed is
     * also called for the avatar.
     */
    private boolean avatarEnabled = true;

    public DetailAdapter(Context context, ListView listView) {
        this.mContext = context;
        this.listView = listView;
        this.items = new ArrayList<>();
        dayBeforeYesterday = TimeUtil.getDayBeforeYesterday();
    }

    /**
     * Formats as yyyy-MM-dd HH:mm and, when that text starts with today's, yesterday's or the day
     * before yesterday's value, swaps the date part for a localized word. substring(10) keeps the
     * leading space and time, so 13:45 today becomes the today word followed by " 13:45".
     */
    private String formatTime(long timestamp) {
        String time = TimeUtil.format(timestamp, "yyyy-MM-dd HH:mm");
        if (time.startsWith(today)) {
            return mContext.getString(R.string.chat_item_date_today) + time.substring(10);
        } else if (time.startsWith(yesterday)) {
            return mContext.getString(R.string.chat_item_date_yesterday) + time.substring(10);
        } else if (time.startsWith(dayBeforeYesterday)) {
            return mContext.getString(R.string.day_before_yestoday) + time.substring(10);
        } else {
            // Older times drop the first two year digits, leaving yy-MM-dd HH:mm.
            return time.substring(2);
        }
    }

    public void enableAvatars() {
        avatarEnabled = true;
    }

    public void disableAvatars() {
        avatarEnabled = false;
    }

    /**
     * Appends rather than replaces, so page loads accumulate; it calls notifyDataSetChanged so the
     * list redraws.
     */
    public void addItems(List<LuckyMoneyDetailsItem> item) {
        items.addAll(item);
        notifyDataSetChanged();
    }

    /**
     * Empties the rows without notifying observers; the list shows the change at the next
     * notifyDataSetChanged, such as the one addItems makes.
     */
    public void clear() {
        items.clear();
    }

    @Override
    public int getCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressLint("InflateParams")
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated and its child views are looked up once; recycled rows get them
        // back from the tag instead of calling findViewById again.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.activity_multigetterinfo_item, null);
            viewHolder.avatarView = (ImageView) convertView
                    .findViewById(R.id.head);
            viewHolder.displayName = (TextView) convertView
                    .findViewById(R.id.title);
            viewHolder.timeView = (TextView) convertView
                    .findViewById(R.id.time);
            viewHolder.moneyView = (TextView) convertView
                    .findViewById(R.id.description);
            viewHolder.badgeLayout = (LinearLayout) convertView
                    .findViewById(R.id.badge_layout);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        LuckyMoneyDetailsItem item = items.get(position);
        // A contact known to ContactManager takes priority. Its non-empty display name and its
        // headMd5 are used, and otherwise the item's own name and header md5 are used.
        Contact contact = ContactManager.getInstance().getContact(item.getUid());
        if (contact != null) {
            String contactName = contact.getDisplayName();
            if (!TextUtils.isEmpty(contactName)) {
                viewHolder.displayName.setText(contactName);
            } else {
                viewHolder.displayName.setText(item.getDisplayName());
            }
            ImageLoader2.getInstance()
                    .loadHeadIcon(contact.headMd5, com.baidu.hi.push.R.drawable.default_headicon_online,
                            viewHolder.avatarView, item.getUid(), true,
                            "LuckyMoneyGettersAdapter");
        } else {
            viewHolder.displayName.setText(item.getDisplayName());
            ImageLoader2.getInstance().loadHeadIcon(item.getHeaderMd5(),
                    com.baidu.hi.push.R.drawable.default_headicon_online, viewHolder.avatarView,
                    item.getUid(), true, "LuckyMoneyGettersAdapter");
            // Runs after loadHeadIcon on the same avatar view, and only when avatars are enabled
            // and no contact was found.
            if (avatarEnabled) {
                ImageLoader2.getInstance().displayNamed(com.baidu.hi.push.R.drawable.default_headicon_online,
                        viewHolder.avatarView, viewHolder.displayName,
                        item.getUid(), listView,
                        "LuckyMoneyGettersAdapter");
            }
        }

        // 时间
        viewHolder.timeView.setText(formatTime(item.getItemId()));

        // 金额
        String amountFormat = mContext.getString(R.string.lucky_money_item_num);
        // For type 3 items, status 2 shows the waiting-to-open text and status 4 shows the expired
        // text. Any other status, like every other type, shows the received amount formatted with
        // lucky_money_item_num.
        if (item.getType() == 3) {
            // 接龙详情
            if (item.getStatus() == 2) {
                // 等待拆开
                viewHolder.moneyView.setText(mContext
                        .getText(R.string.lucky_money_like_waiting_open));
            } else if (item.getStatus() == 4) {
                // 红包过期
                viewHolder.moneyView.setText(mContext
                        .getText(R.string.lucky_money_like_waiting_expired));
            } else {
                viewHolder.moneyView.setText(String.format(amountFormat,
                        item.getGetMoney()));
            }
        } else {
            viewHolder.moneyView.setText(String.format(amountFormat, item.getGetMoney()));
        }

        // The badge is set explicitly both ways because recycled rows may still show it from an
        // earlier item.
        if (item.isLuckiest()) {
            viewHolder.badgeLayout.setVisibility(View.VISIBLE);
        } else {
            viewHolder.badgeLayout.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Holds a row's child views so getView can rebind a recycled row without looking them up
     * again.
     */
    final class ViewHolder {
        ImageView avatarView;

        TextView displayName;

        TextView timeView;

        TextView moneyView;

        LinearLayout badgeLayout;

    }
}
