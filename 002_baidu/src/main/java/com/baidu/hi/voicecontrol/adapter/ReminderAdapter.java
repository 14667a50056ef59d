/*
 * Shows a list of DateTime reminders as schedule_item rows. Each row's date, time and title views
 * are looked up once, kept in a ReminderHolder set as the row's tag, and refilled from getDate,
 * getTime and getText for each position. The list passed in is used as is, and a null list counts
 * as empty.
 */
package com.baidu.hi.voicecontrol.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.hi.qr.R;
import com.baidu.hi.voicecontrol.result.DateTime;

import java.util.List;

class ReminderAdapter extends BaseAdapter implements AbsListView.OnScrollListener {

    private final List<DateTime> reminderList;

    private final LayoutInflater inflater;

    ReminderAdapter(final Context context, final List<DateTime> reminders) {
        reminderList = reminders;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so getView, which indexes the list without a check, is
        // never called.
        if (reminderList == null) {
            return 0;
        }
        return reminderList.size();
    }

    @Override
    public Object getItem(final int position) {
        if (reminderList == null) {
            return null;
        }
        return reminderList.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View view;
        ReminderAdapter.ReminderHolder holder;
        // Reuses the holder stored on the recycled row, so the three lookups happen only when a
        // row is first inflated.
        if (convertView != null) {
            view = convertView;
            holder = (ReminderAdapter.ReminderHolder) view.getTag();
        } else {
            view = inflater.inflate(R.layout.schedule_item, null);
            holder = new ReminderAdapter.ReminderHolder();
            holder.dateView = (TextView) view.findViewById(R.id.date);
            holder.timeView = (TextView) view.findViewById(R.id.time);
            holder.titleView = (TextView) view.findViewById(R.id.title);
            view.setTag(holder);
        }
        final DateTime dateTime = reminderList.get(position);
        // All three fields are written on each bind, so a recycled row keeps no text from its
        // earlier position.
        holder.dateView.setText(dateTime.getDate());
        holder.timeView.setText(dateTime.getTime());
        holder.titleView.setText(dateTime.getText());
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
     * Tag object for one row, holding its three text views.
     */
    static class ReminderHolder {
        TextView dateView;
        TextView timeView;
        TextView titleView;
    }
}
