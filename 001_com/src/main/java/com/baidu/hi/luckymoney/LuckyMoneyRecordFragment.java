/*
 * Shared base for the yearly record lists. onCreateView builds the year options and wires the
 * header, scroll paging and row clicks, then hands the newest year to the subclass through
 * setYear. onStart calls loadData once. Results come in through showPage, which fills the header
 * totals and appends rows to RecordAdapter, and through showDetails, which switches the host
 * activity's fragment. A year change clears the adapter, sets the new year and loads again.
 * selectedYear, the adapter and needLoad are the state that the view callbacks and the lifecycle
 * calls share.
 */
package com.baidu.hi.luckymoney;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.hi.common.AccountManager;
import com.baidu.hi.email.R;
import com.baidu.hi.entity.UserAccount;
import com.baidu.hi.logic.DialogManager;
import com.baidu.hi.logic.ServerTimeManager;
import com.baidu.hi.luckymoney.logic.LuckyMoneyDetailsEvent;
import com.baidu.hi.utils.AppStateUtil;
import com.baidu.hi.utils.ImageLoader2;
import com.baidu.hi.utils.TimeUtil;
import com.baidu.hi.widget.CircleImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 红包记录列表: what the records of lucky money received ({@link AllGettedLuckyMoneyFragment}) and
 * sent ({@link AllSendedLuckyMoneyFragment}) share: the head row with a year's totals over that
 * year's packets, the year picker, paging on scroll and the details a row opens. Each list makes
 * its own presenter's calls and fills its rows.
 */
public abstract class LuckyMoneyRecordFragment<I> extends SwipeBackFragment {

    /**
     * Made invisible in onStart before a load and shown again by showPage once the totals
     * arrive.
     */
    LinearLayout summaryLayout;

    // 空列表提示
    TextView emptyView;

    // 列表顶部的汇总行
    View headerView;

    // 红包列表
    RecordAdapter adapter;

    // 年份选择按钮
    TextView yearText;

    // 当前选择的年份
    int selectedYear;

    /**
     * Only the first onStart loads data; later starts keep the list as it is until
     * setNeedLoad(true) is called.
     */
    private boolean needLoad = true;

    // The tag the user's head icon in the head row is loaded under.
    private final String headTag;

    /**
     * headTag is fixed per subclass and is passed to ImageLoader2 when the head icon loads in
     * onCreateView.
     */
    LuckyMoneyRecordFragment(String headTag) {
        this.headTag = headTag;
    }

    /**
     * The presenter's year; it issues no request (loadData follows).
     */
    abstract void setYear(int year);

    /**
     * Called once from onStart and again after every year change, and always after setYear, so the
     * subclass reads the year it was last given.
     */
    abstract void loadData();

    /**
     * A row is clicked: the presenter opens its packet.
     */
    abstract void openItem(I item);

    /**
     * getView calls this for every row shown, new or recycled, so it must set every field of the
     * holder or a reused row keeps the previous item's text.
     */
    abstract void bindRow(ViewHolder holder, I item);

    private boolean isNeedLoad() {
        return this.needLoad;
    }

    // 年份选项
    public static class YearOption {

        // 显示的名称
        String label;

        // 年份
        int year;

        public String getLabel() {
            return label;
        }

        public int getYear() {
            return year;
        }

        void setLabel(String label) {
            this.label = label;
        }

        void setYear(int year) {
            this.year = year;
        }
    }

    /**
     * Labels come out in the same order as the options, so a position picked in the year dialog
     * indexes straight back into options.
     */
    public static String[] getYearNames(YearOption[] options) {
        // An empty options array gives an empty name array.
        String[] result = new String[options.length];
        for (int i = 0; i < options.length; i++) {
            result[i] = options[i].getLabel();
        }
        return result;
    }

    /**
     * Years run from 2016 to the later of 2018 and the current server year, newest first. A server
     * year of 2021 gives six options, 2021 down to 2016. Any server year up to 2018 gives 2018,
     * 2017 and 2016.
     */
    public static YearOption[] buildYearOptions(Context context) {

        // 年份从2016年起，最晚至少到2018年
        int startYear = 2016;
        int endYear = 2018;

        // Server time is used instead of the device clock, so a wrong phone date does not change
        // the range.
        final Calendar calendar = Calendar.getInstance();
        // getServerTime is read as epoch milliseconds; Calendar.getInstance uses the device's
        // default time zone, so the year is the local year at server time.
        calendar.setTime(new Date(ServerTimeManager.getInstance().getServerTime()));
        if (calendar.get(Calendar.YEAR) > endYear) {
            endYear = calendar.get(Calendar.YEAR);
        }

        // The range is inclusive: 2016 to 2018 gives 3 options.
        final int yearCount = endYear - startYear + 1;
        YearOption[] options = new YearOption[yearCount];
        int position = 0;
        // Descending order puts the newest year at index 0, which onCreateView uses as the default
        // selection.
        for (int year = endYear; year >= startYear; year--) {
            YearOption option = new YearOption();
            option.setYear(year);
            // The label is the year number followed by the localized year suffix string.
            option.setLabel(year + context.getResources().getString(R.string.lucky_money_list_item_year_tag));
            options[position++] = option;
        }
        return options;
    }

    /**
     * Setting true makes the next onStart hide the summary and load again, but it does not clear
     * the adapter, so the reloaded rows are appended after the existing ones.
     */
    public void setNeedLoad(boolean needLoad) {
        this.needLoad = needLoad;
    }

    @Override
    public void setLoading(boolean loading) {
        // Loading state is shown only when the host is LuckyMoneyActivity; in any other host this
        // does nothing.
        if (getActivity() instanceof LuckyMoneyActivity) {
            ((LuckyMoneyActivity) getActivity()).showLoading(loading);
        }
    }

    /**
     * A further page is loading; the host's loading cover shows meanwhile.
     */
    public void showLoadingMore(boolean show) {
        setLoading(show);
    }

    /**
     * The summary is overwritten on every call, but items are appended. A reload for another
     * year therefore depends on the adapter being cleared first.
     */
    void showPage(String summary, String money, List<I> items) {
        // The totals views are looked up in headerView on each call, so this must only run after
        // onCreateView has built the header.
        summaryLayout.setVisibility(View.VISIBLE);
        TextView summaryLucky = (TextView) headerView.findViewById(R.id.lucky_money_extra);
        TextView summaryMoney = (TextView) headerView.findViewById(R.id.lucky_money_num);
        summaryLucky.setText(summary);
        summaryMoney.setText(money);
        // An empty page leaves the rows as they were but still replaces the totals.
        adapter.addItems(items);
    }

    public void showDetails(LuckyMoneyDetailsEvent event) {
        // Assumes the host is LuckyMoneyActivity. When detached, getActivity() is null and nothing
        // happens. Money type 3 opens fragment 8; every other type opens fragment 4.
        LuckyMoneyActivity activity = (LuckyMoneyActivity) getActivity();
        if (activity != null) {
            if (event.getMoneyType() != 3) {
                activity.changeFragment(4, event);
            } else {
                activity.changeFragment(8, event);

            }
        }
    }


    @Override
    protected void checkFling(int type) {
        // Only fling type 4 closes the screen, through the activity's back handling.
        if (type == 4) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.onBackPressed();
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate rather than onCreateView, so loaded rows survive view recreation.
        // This matters because onStart loads only once.
        adapter = new RecordAdapter(getActivity());
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Built first so that yearOptions[0] can serve as the default below; both click listeners
        // capture this same array.
        final YearOption[] yearOptions = buildYearOptions(getActivity());

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.lucky_money_fragment_get_record_all,
                container, false);

        // Inflated without a parent because the ListView takes the header over in addHeaderView.
        headerView = inflater.inflate(R.layout.lucky_money_fragment_get_record_all_head, null);
        summaryLayout = (LinearLayout) headerView.findViewById(R.id.lucky_money_summary_layout);
        yearText = (TextView) headerView.findViewById(R.id.lucky_money_list_item_year);
        emptyView = (TextView) view.findViewById(R.id.lucky_money_empty);
        ListView detailListView = (ListView) view.findViewById(R.id.lucky_money_detail_list);
        // A non-selectable header sits at list position 0, so click positions are one ahead of
        // adapter indexes.
        detailListView.addHeaderView(headerView, null, false);
        // The header is added before setAdapter, which older Android versions require for header
        // views.
        detailListView.setAdapter(adapter);

        DetailScrollListener listener = new DetailScrollListener();
        // The presenter must also implement DetailScrollListener.ScrollCallback, or this cast
        // throws.
        listener.setCallback((DetailScrollListener.ScrollCallback) getPresenter());
        detailListView.setOnScrollListener(listener);

        detailListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 减去列表头
                openItem(adapter.getItemAt(position - 1));
                AppStateUtil.notifyUserAction();
            }
        });

        // The newest year is the default. The presenter receives it here, before onStart triggers
        // the first load.
        selectedYear = yearOptions[0].getYear();
        setYear(selectedYear);
        yearText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String title = getString(R.string.lucky_money_dialog_title_year);
                final AdapterView.OnItemClickListener yearListener =
                        new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Worked example: with options 2018, 2017, 2016, picking position
                                // 1 gives 2017.
                                int year = yearOptions[position].getYear();
                                // Picking the year already selected causes no reload and no
                                // cleared list.
                                if (year == selectedYear) {
                                    // 选择的还是之前的年份
                                    return;
                                }
                                selectedYear = year;
                                // Old rows are dropped first because addItems appends rather than
                                // replaces.
                                adapter.clear();
                                // clear does not notify, so this call is what empties the visible
                                // list while the new year loads.
                                adapter.notifyDataSetChanged();
                                // setYear must come before loadData so that the request uses the
                                // new year.
                                setYear(year);
                                yearText.setText(yearOptions[position].getLabel());
                                // Unlike onStart, this path leaves summaryLayout visible, so the
                                // previous year's totals stay on screen until showPage overwrites
                                // them.
                                loadData();
                            }
                        };
                // The dialog is built again on every tap, from the same yearOptions captured when
                // the view was created.
                DialogManager.getInstance().showListDialog(getActivity(), title, getYearNames(yearOptions),
                        yearListener);
            }
        });
        // This matches the default year passed to setYear above, so the button and the presenter
        // agree before the first load.
        yearText.setText(yearOptions[0].getLabel());

        CircleImageView head = (CircleImageView) headerView.findViewById(R.id.lucky_money_list_item_head);
        // getCurrentUser is dereferenced without a check, so a signed-in user is required when
        // this view is created.
        final UserAccount userAccount = AccountManager.getInstance().getCurrentUser();
        // The icon falls back to the default online head icon; the user's imid and this fragment's
        // headTag go with the request.
        ImageLoader2.getInstance().loadHeadIcon(userAccount.avatar, com.baidu.hi.push.R.drawable.default_headicon_online,
                head, userAccount.imid, true, headTag);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // needLoad is cleared right after the load, so a later start neither reloads nor appends
        // the same rows a second time.
        if (isNeedLoad()) {
            // INVISIBLE rather than GONE keeps the header's height while the totals are still
            // missing.
            summaryLayout.setVisibility(View.INVISIBLE);
            loadData();
            setNeedLoad(false);
        }
    }

    /**
     * The row views are looked up once per inflated row and kept in its tag, so a recycled row
     * skips findViewById.
     */
    final static class ViewHolder {
        TextView nameText;
        TextView timeText;
        TextView amountText;
        TextView extraText;
    }

    /**
     * Backs the ListView. Its indexes exclude the header row, which the ListView counts at
     * position 0.
     */
    class RecordAdapter extends BaseAdapter {

        /**
         * Rows stay in the order received across loads. The three date strings below are taken
         * once when the adapter is built, so the relative labels stay tied to that day until the
         * fragment is recreated.
         */
        final List<I> items = new ArrayList<>();

        // 当前日期
        private final String today = TimeUtil.getToday();
        // 昨天日期
        private final String yesterday = TimeUtil.getYesterday();
        // 前天日期
        private final String dayBeforeYesterday = TimeUtil.getDayBeforeYesterday();

        /**
         * The activity passed in onCreate; it is used to inflate rows and to fetch the day label
         * strings.
         */
        private final Context mContext;

        RecordAdapter(Context context) {
            mContext = context;
        }

        /**
         * A leading date of today, yesterday or the day before is replaced with a label and the
         * time is kept; any other date loses the century. For "2017-03-05 14:20", a match on today
         * gives the today label plus " 14:20" (substring(10) keeps the space); otherwise it gives
         * "17-03-05 14:20". Prefix matching needs the TimeUtil day strings in the same yyyy-MM-dd
         * form.
         */
        String formatTimestamp(long timestamp) {
            String originTimeStr = TimeUtil.formatTime(timestamp, "yyyy-MM-dd HH:mm");
            if (originTimeStr.startsWith(today)) {
                return mContext.getString(R.string.chat_item_date_today) + originTimeStr.substring(10);
            } else if (originTimeStr.startsWith(yesterday)) {
                return mContext.getString(R.string.chat_item_date_yesterday) + originTimeStr.substring(10);
            } else if (originTimeStr.startsWith(dayBeforeYesterday)) {
                return mContext.getString(R.string.day_before_yestoday) + originTimeStr.substring(10);
            } else {
                //去掉年份的前两位
                return originTimeStr.substring(2);
            }

        }

        /**
         * Appends and redraws; an empty list still triggers a redraw.
         */
        void addItems(List<I> items) {
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        /**
         * Does not notify the list by itself.
         */
        void clear() {
            items.clear();
        }

        /**
         * Adapter index with no header offset; ListView callers subtract 1 first.
         */
        public I getItemAt(int position) {
            // A position outside 0 to size-1 throws IndexOutOfBoundsException, as List.get does.
            return items.get(position);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        @Override
        public long getItemId(int position) {
            // Position doubles as the id, so ids are not stable across clear or reload.
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A null convertView means there is no row to recycle, so a row is inflated and a
            // holder built; otherwise the holder stored in the tag is reused.
            if (convertView == null) {
                holder = new ViewHolder();
                // Inflated with a null parent, so the ListView supplies the layout params and the
                // root's own layout_ attributes are not applied.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.lucky_money_fragment_get_record_all_item,
                        null);
                holder.nameText = (TextView) convertView.findViewById(R.id.lucky_money_list_item_me);
                holder.timeText = (TextView) convertView.findViewById(R.id.lucky_money_list_item_time);
                holder.amountText = (TextView) convertView.findViewById(R.id.lucky_money_num);
                holder.extraText = (TextView) convertView.findViewById(R.id.lucky_money_extra);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Runs on every call, so each row shows the item at its own position whether the row
            // is new or recycled.
            bindRow(holder, getItemAt(position));
            return convertView;
        }
    }

}
