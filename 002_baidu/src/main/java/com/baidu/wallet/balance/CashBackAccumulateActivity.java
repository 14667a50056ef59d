/*
 * Shows a paged, pull-to-refresh list of cash-back records with a running total above it. Every
 * load goes through queryRecords, which gets bean 6 from the balance bean factory, sets its start
 * index from the records already held and registers this screen as the callback. The result comes
 * back to handleResponse, which appends the page and updates the total and the "has more" flag, or
 * to handleFailure, which branches on the error code and may show an error view. mBalanceRecords,
 * mCurrPage and mHasExpandedSet are shared by both callbacks, the adapter and the row click
 * handler. Records, page count and last response are saved in onSaveInstanceState and shown again
 * in onCreate without a new request.
 */
package com.baidu.wallet.balance;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.apollon.base.widget.NetImageView;
import com.baidu.apollon.utils.DisplayUtils;
import com.baidu.apollon.utils.GlobalUtils;
import com.baidu.apollon.utils.ResUtils;
import com.baidu.wallet.api.BaiduWalletDelegate;
import com.baidu.wallet.api.WalletLoginHelper;
import com.baidu.wallet.balance.beans.BalanceBeanFactory;
import com.baidu.wallet.balance.beans.CashBackRecordsBean;
import com.baidu.wallet.balance.datamodel.CashBackAccumulateInfoResponse;
import com.baidu.wallet.balance.datamodel.CashBackAccumulateInfoResponse.CashBackItem;
import com.baidu.wallet.base.datamodel.AccountManager;
import com.baidu.wallet.base.widget.WalletBaseEmptyView;
import com.baidu.wallet.base.widget.WalletBaseEmptyView.EmptyBtnClickListener;
import com.baidu.wallet.base.widget.pulltorefresh.PullToRefreshBase;
import com.baidu.wallet.base.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener;
import com.baidu.wallet.base.widget.pulltorefresh.PullToRefreshListView;
import com.baidu.wallet.core.beans.BeanActivity;
import com.baidu.wallet.core.beans.BeanManager;
import com.baidu.wallet.core.utils.LogUtil;
import com.baidu.wallet.core.utils.PassUtil;
import com.baidu.wallet.core.utils.PassUtil.PassNormalize;
import com.baidu.wallet.core.utils.WalletGlobalUtils;
import com.baidu.wallet.rnauth.RNAuthCallBack;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 百赚分查询页.
 */
public class CashBackAccumulateActivity extends BeanActivity {

    private TextView mBzfCount;

    private ListView mListView;

    private CashBackAdapter mAdapter;

    private PullToRefreshListView mContainer;

    /**
     * Backing list for the adapter. It is replaced in initData, cleared on a page-0 response and
     * in showEmptyView, and appended to on each non-empty page.
     */
    private ArrayList<CashBackItem> mBalanceRecords;

    private CashBackAccumulateInfoResponse mResponse;

    /**
     * Positions of rows whose description is shown on several lines. It is keyed by list position,
     * so it is cleared whenever the list restarts from page 0, or the entries would point at the
     * wrong records.
     */
    private Set<Integer> mHasExpandedSet;

    /**
     * Count of pages loaded with records. At 0 the next request starts at index 0 and the next
     * non-empty response replaces the list instead of appending to it.
     */
    private int mCurrPage = 0;

    private View mEmptyView;

    /**
     * Picks what showEmptyView draws: 2 is set by handleFailure and gives the no-network view with
     * a reload button, 0 is set by handleResponse and gives the plain empty tip.
     */
    private int mLoadStatus = 0;

    private WalletBaseEmptyView walletBaseEmptyView;

    /**
     * Set in queryRecords and cleared in both callbacks; only initData checks it, so pull gestures
     * can still start a second request.
     */
    private boolean isLoading = false;

    /**
     * Pattern for the "last updated" label of the pull container: month-day, then hour:minute.
     */
    private final SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");

    /**
     * Beans are created under this tag in queryRecords and removed by it in onDestroy.
     */
    private static final String BEAN_TAG = CashBackAccumulateActivity.class.getSimpleName();

    /**
     * Reverses showEmptyView: the list container comes back and both empty views are hidden.
     */
    private void hideEmptyView() {
        mEmptyView.setVisibility(View.GONE);
        mContainer.setVisibility(View.VISIBLE);
        walletBaseEmptyView.setVisibility(View.GONE);
    }

    /**
     * Restarts from the first page: resets page, expansions and records, then notifies the adapter
     * so old rows disappear at once, and queries with the loading dialog. Does nothing while a
     * request is in flight.
     */
    private void initData() {
        if (!isLoading) {
            mCurrPage = 0;
            mHasExpandedSet.clear();
            mBalanceRecords = new ArrayList<CashBackItem>();
            mAdapter.notifyDataSetChanged();
            queryRecords(true);
        }
    }

    /**
     * Rebuilds the screen from restored state with no network call. It uses the same total and
     * has-more logic as handleResponse but neither appends nor advances the page; if no record
     * list was restored, the list views are left as they are.
     */
    private void initDataFromSavedInstanceState() {
        if (mResponse != null) {
            String bzfCount = mResponse.total_amount;

            // A missing total is shown as "0".
            if (TextUtils.isEmpty(bzfCount)) {
                bzfCount = "0";
            }

            SpannableString ss = new SpannableString(bzfCount);
            ss.setSpan(new AbsoluteSizeSpan(15, true), ss.length(), ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mBzfCount.setText(ss);

            if (mBalanceRecords != null) {
                mAdapter.notifyDataSetChanged();
                // Example: 20 records held and total_count 35 gives more to load; 35 of 35 stops
                // scroll loading. A total_count of 0 or less also stops it.
                if (mResponse.total_count > 0) {
                    boolean havemore = true;
                    try {
                        havemore = mBalanceRecords.size() < mResponse.total_count;
                    } catch (Exception ex) {
                        havemore = false;
                    }
                    mContainer.setHasMoreData(havemore);
                } else {
                    mContainer.setHasMoreData(false);
                }
                hideEmptyView();
            }
        }
    }

    /**
     * Binds the views and sets up the pull container: pull-down refreshes, the pull-up gesture is
     * off, and scrolling to the end loads the next page.
     */
    @SuppressLint("NewApi")
    private void initView() {
        mBzfCount = (TextView) findViewById(ResUtils.id(mAct, "bd_wallet_balance"));

        mEmptyView = findViewById(ResUtils.id(mAct, "bd_wallet_empty_list"));

        mContainer = (PullToRefreshListView) findViewById(ResUtils.id(mAct, "bd_wallet_pull_up_view"));

        mContainer.setPullLoadEnabled(false);
        mContainer.setPullRefreshEnabled(true);
        mContainer.setScrollLoadEnabled(true);

        mListView = mContainer.getRefreshableView();
        mListView.setBackgroundColor(ResUtils.getColor(mAct, "ebpay_white"));
        mListView.setAlwaysDrawnWithCacheEnabled(true);
        mListView.setCacheColorHint(ResUtils.getColor(mAct, "ebpay_white"));
        mListView.setDivider(new ColorDrawable(ResUtils.getColor(mAct, "bd_wallet_text_e4e4e4")));
        mListView.setDividerHeight(DisplayUtils.dip2px(mAct, 0.5f));
        mListView.setFadingEdgeLength(0);

        walletBaseEmptyView = (WalletBaseEmptyView) findViewById(ResUtils.id(mAct, "wallet_transfer_empty_view"));

        mListView.setFooterDividersEnabled(false);
        mListView.setHeaderDividersEnabled(false);

        mAdapter = new CashBackAdapter(mListView);
        mListView.setAdapter(mAdapter);

        // Tapping a row toggles its description between one line and full text. The position is
        // recorded so getView can apply the same state when the row view is recycled.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RecordViewHolder holder = (RecordViewHolder) view.getTag();
                if (mHasExpandedSet.contains(position)) {
                    holder.actionDesc.setSingleLine();
                    mHasExpandedSet.remove(position);
                } else {
                    holder.actionDesc.setSingleLine(false);
                    mHasExpandedSet.add(position);
                }
            }
        });

        //pull to refresh
        mContainer.setOnRefreshListener(new OnRefreshListener<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down resets the page to 0, so the request starts at index 0 and its
                // response replaces the list. No loading dialog is shown here.
                mCurrPage = 0;
                LogUtil.d("onActivityCreated. onRefresh. curr page = " + mCurrPage);
                queryRecords(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Loads the next page; queryRecords uses the current record count as the start
                // index.
                LogUtil.d("onActivityCreated. onRefresh. curr page = " + mCurrPage);
                queryRecords(false);
            }

        });

    }

    /**
     * True only for 5003, -2, -3, -4 and -8. handleFailure tests 5003 and -8 before calling this,
     * so only -2, -3 and -4 reach the base class.
     */
    private boolean isSuperFailure(int errorCode) {
        if (errorCode == 5003 || errorCode == -2 || errorCode == -3
            || errorCode == -4 || errorCode == -8) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * showLoading is true only from initData and the reload button; pull gestures use the
     * container's own indicator.
     */
    private void queryRecords(boolean showLoading) {
        if (showLoading) {
            WalletGlobalUtils.safeShowDialog(mAct, -1, "");
        }
        isLoading = true;
        CashBackRecordsBean bean = (CashBackRecordsBean) BalanceBeanFactory.getInstance().getBean(
            mAct, 6, BEAN_TAG);

        // Example: page 0 starts at 0; after two pages holding 40 records the request starts at
        // 40.
        if (mCurrPage == 0) {
            bean.setStartIndex(0);
        } else {
            int size = mBalanceRecords == null ? 0 : mBalanceRecords.size();
            bean.setStartIndex(size);
        }
        // The result returns through handleResponse or handleFailure with task id 6.
        bean.setResponseCallback(this);
        bean.execBean();
    }

    /**
     * Shows the no-network view with reload for status 2, the plain tip for status 0, then hides
     * the list and empties the records. Returns early if the views are not bound yet.
     */
    private void showEmptyView() {
        if (mEmptyView == null) {
            return;
        }

        if (mLoadStatus == 2) {
            walletBaseEmptyView.setVisibility(View.VISIBLE);
            walletBaseEmptyView.showTip1_Tip2_NextBtn(ResUtils.drawable(mAct, "wallet_base_no_net"),
                ResUtils.getString(mAct, "wallet_base_no_network"),
                ResUtils.getString(mAct, "wallet_base_no_network_reason"),
                ResUtils.getString(getActivity(), "bd_wallet_reload"), new EmptyBtnClickListener() {

                    @Override
                    public void onBtnClick() {
                        // Reload keeps mCurrPage, but the records were cleared when this view was
                        // shown, so the start index is 0 either way.
                        queryRecords(true);
                    }
                });
        } else if (mLoadStatus == 0) {
            walletBaseEmptyView.setVisibility(View.VISIBLE);
            walletBaseEmptyView.showOnlyTip1(ResUtils.drawable(mAct, "wallet_base_common_empty"),
                ResUtils.getString(mAct, "wallet_cashback_no_tip"));
        }

        mEmptyView.setVisibility(View.VISIBLE);
        mContainer.setVisibility(View.GONE);
        mBalanceRecords.clear();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void handleFailure(int taskId, int self, String msg) {
        isLoading = false;
        switch (taskId) {
            case 6:
                mContainer.onPullDownRefreshComplete();
                mContainer.onPullUpRefreshComplete();
                // 5003: dismiss the dialog, toast a login prompt, hand the code to the login
                // helper, log the account out and close the screen.
                if (self == 5003) {
                    WalletGlobalUtils.safeDismissDialog(mAct, -1);
                    GlobalUtils.toast(mAct,
                        ResUtils.getString(getActivity(), "wallet_base_please_login"));
                    WalletLoginHelper.getInstance().handlerWalletError(5003);
                    AccountManager.getInstance(mAct.getApplicationContext()).logout();
                    finish();
                } else if (self == 100035
                    || self == 100036) {
                    WalletGlobalUtils.safeDismissDialog(mAct, -1);
                    // Entry type 1 for 100035, 2 for 100036. The callback reloads from page 0 when
                    // the base normalization succeeds and closes the screen otherwise, returning
                    // false in both cases. The early return keeps the empty view from showing.
                    int passEntryType = 1;
                    if (self == 100036) {
                        passEntryType = 2;
                    }
                    PassNormalize pn = new PassNormalize() {

                        @Override
                        public boolean onNormalize(Context ctx, int code,
                            Map<String, String> params) {
                            if (super.onNormalize(ctx, code, params)) {
                                initData();
                            } else {
                                finish();
                            }
                            return false;
                        }

                    };
                    PassUtil.passNormalized(getActivity(), msg, passEntryType, pn);
                    return;
                } else if (self == 5140 || self == 5139) {
                    // For 5139 and 5140 an auth flow starts with sdk_from "32" and service_type
                    // "0" or "9". Result code 0 reloads from page 0; any other code closes the
                    // screen. The early return keeps the empty view from showing.
                    final Map<String, String> passReqMap = new HashMap<String, String>();
                    passReqMap.put("sdk_from", "32");
                    String serviceType = "0";
                    if (self == 5140) {
                        serviceType = "9";
                    }
                    passReqMap.put("service_type", serviceType);

                    BaiduWalletDelegate
                            .getInstance()
                            .doRNAuth(mAct, passReqMap, new RNAuthCallBack() {

                                @Override
                                public void onRNAuthResult(int resultCode,
                                                           String resultStr) {
                                    if (resultCode == 0) {
                                        initData();
                                    } else {
                                        finish();
                                    }
                                }
                            });
                    return;

                } else {
                    WalletGlobalUtils.safeDismissDialog(mAct, -1);
                    // -8 is tested before isSuperFailure, so it gets its own toast. Other codes
                    // show the server message when it is non-empty, otherwise a generic failure
                    // text.
                    if (self == -8) {
                        GlobalUtils.toast(mAct, ResUtils.getString(getActivity(), "ebpay_no_network"));
                    } else if (isSuperFailure(self)) {
                        super.handleFailure(taskId, self, msg);
                    } else {
                        GlobalUtils.toast(getActivity(),
                            TextUtils.isEmpty(msg) ? ResUtils.getString(getActivity(), "fp_get_data_fail") : msg);
                    }
                    // The error view appears only when nothing is loaded; a failure on a later
                    // page leaves the rows already shown.
                    if (mBalanceRecords == null || mBalanceRecords.size() == 0) {
                        mLoadStatus = 2;
                        showEmptyView();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Success for task 6: dismiss the dialog, stamp the update time, stop both indicators, keep
     * the response and set status 0.
     */
    public void handleResponse(int taskId, Object obj, String param) {
        LogUtil.d("walletbalance. handleResponse");
        isLoading = false;
        switch (taskId) {
            case 6:
                WalletGlobalUtils.safeDismissDialog(mAct, -1);
                Date now = Calendar.getInstance().getTime();
                mContainer.setLastUpdatedLabel(String.format(
                    ResUtils.getString(mAct, "bd_wallet_refresh_time"), mDateFormat.format(now)));
                mContainer.onPullUpRefreshComplete();
                mContainer.onPullDownRefreshComplete();
                mResponse = (CashBackAccumulateInfoResponse) obj;
                mLoadStatus = 0;
                if (mResponse != null) {
                    String bzfMoneyCount = mResponse.total_amount;

                    if (TextUtils.isEmpty(bzfMoneyCount)) {
                        bzfMoneyCount = "0";
                    }

                    SpannableString ss = new SpannableString(bzfMoneyCount);
                    ss.setSpan(new AbsoluteSizeSpan(15, true), ss.length(), ss.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    // 设置余额数值.
                    mBzfCount.setText(ss);
                    if (mResponse.detail != null && mResponse.detail.length > 0) {

                        // A non-empty page replaces the list and collapses all rows on page 0, or
                        // appends otherwise. The page counter advances only here.
                        if (mCurrPage == 0) {
                            mBalanceRecords.clear();
                            mHasExpandedSet.clear();
                        }
                        mCurrPage++;
                        mBalanceRecords.addAll(Arrays.asList(mResponse.detail));
                        mAdapter.notifyDataSetChanged();
                        if (mResponse.total_count > 0) {
                            boolean havemore = true;
                            try {
                                havemore = mBalanceRecords.size() < mResponse.total_count;
                            } catch (Exception ex) {
                                havemore = false;
                            }
                            mContainer.setHasMoreData(havemore);
                        } else {
                            mContainer.setHasMoreData(false);
                        }
                        hideEmptyView();
                    } else if (mBalanceRecords == null || mBalanceRecords.size() == 0) {
                        showEmptyView();
                        break;
                    }

                } else {
                    if (mBalanceRecords == null || mBalanceRecords.size() == 0) {
                        showEmptyView();
                        break;
                    }
                }
            // Case 6 falls through into default, which only breaks.
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtils.layout(mAct, "wallet_balance_cashbackaccumulate"));
        initActionBar("wallet_cashback");
        mHasExpandedSet = new HashSet<Integer>();
        initView();

        if (savedInstanceState != null) {
            Serializable obj = savedInstanceState.getSerializable("mBalanceRecords");
            if (obj != null) {
                mBalanceRecords = (ArrayList<CashBackItem>) obj;
            }
            // mCurrPage was stored with putInt; the bundle keeps it boxed, so getSerializable
            // returns an Integer.
            Serializable currPage = savedInstanceState.getSerializable("mCurrPage");
            if (currPage != null) {
                mCurrPage = (Integer) currPage;
            }
            mResponse = (CashBackAccumulateInfoResponse) savedInstanceState.getSerializable("mResponse");
            initDataFromSavedInstanceState();
        } else {
            initData();
        }
    }

    @Override
    public void onDestroy() {
        // Releases the beans created under this screen's tag before the base teardown.
        BeanManager.getInstance().removeAllBeans(BEAN_TAG);
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("mCurrPage", mCurrPage);
        // Records and response are stored as Serializable so onCreate can rebuild the list without
        // a request.
        outState.putSerializable("mBalanceRecords", mBalanceRecords);
        outState.putSerializable("mResponse", mResponse);
        super.onSaveInstanceState(outState);
    }

    /**
     * Reads directly from mBalanceRecords and mHasExpandedSet of the activity, so changes show
     * after notifyDataSetChanged.
     */
    private final class CashBackAdapter extends BaseAdapter {

        private final LayoutInflater inflater;

        private CashBackAdapter(ListView list) {
            inflater = LayoutInflater.from(mAct);
        }

        /**
         * Returns null when the list is absent or the index is past its end; bind ignores a null
         * record.
         */
        public CashBackItem getRecord(int index) {
            if (mBalanceRecords != null && mBalanceRecords.size() > index) {
                return mBalanceRecords.get(index);
            } else {
                return null;
            }
        }

        @Override
        public int getCount() {
            return mBalanceRecords != null ? mBalanceRecords.size() : 0;
        }

        @Override
        public Object getItem(int index) {
            return getRecord(index);
        }

        @Override
        public long getItemId(int index) {
            // The position doubles as the id.
            return index;
        }

        @Override
        public View getView(int index, View itemView, ViewGroup parent) {
            RecordViewHolder holder = null;
            if (itemView == null) {
                holder = new RecordViewHolder();
                itemView = inflater.inflate(ResUtils
                    .layout(mAct, "wallet_balance_cashback_item"), null);
                holder.icon = (NetImageView) itemView
                    .findViewById(ResUtils.id(mAct, "cashback_icon"));
                holder.actionDesc = (TextView) itemView.findViewById(ResUtils.id(mAct,
                    "banzhuanfen_action_desc"));
                holder.logTime = (TextView) itemView.findViewById(ResUtils
                    .id(mAct,
                        "banzhuanfen_log_time"));
                holder.score = (TextView) itemView.findViewById(ResUtils
                    .id(mAct,
                        "baizhuanfen_score"));
                holder.deduction = (TextView) itemView.findViewById(ResUtils
                    .id(mAct,
                        "baizhuanfen_deduction"));
                itemView.setTag(holder);
            } else {
                holder = (RecordViewHolder) itemView.getTag();
            }

            CashBackItem record = getRecord(index);

            holder.actionDesc.setSingleLine(!mHasExpandedSet.contains(index));

            holder.bind(record);

            return itemView;
        }
    }

    /**
     * Caches one row's child views; each field is null-checked in bind.
     */
    private class RecordViewHolder {

        private NetImageView icon; // 图标

        private TextView actionDesc; // 描述

        private TextView logTime; // 时间

        private TextView score; // 变动

        private TextView deduction; // 类型

        /**
         * Fills a row from one record. A null record leaves the view's previous contents in place.
         */
        public void bind(CashBackItem record) {
            if (record == null) {
                return;
            }
            if (actionDesc != null) {
                actionDesc.setText(!TextUtils.isEmpty(record.remark) ? record.remark : "");
            }
            if (logTime != null) {
                logTime.setText(!TextUtils.isEmpty(record.date) ? record.date : "");
            }

            if (score != null) {
                StringBuffer sb = new StringBuffer();
                // behav 2 adds "+", behav 1 adds "-", any other value adds no sign, and the amount
                // goes through the ebpay_yuan format. Example: behav 1 and amount "5" give "-"
                // then that format applied to "5". An empty amount clears the text.
                if (!TextUtils.isEmpty(record.amount)) {
                    switch (record.behav) {
                        case 2:
                            sb.append("+").append(String.format(ResUtils.getString(mAct, "ebpay_yuan"), record.amount));
                            break;
                        case 1:
                            sb.append("-").append(String.format(ResUtils.getString(mAct, "ebpay_yuan"), record.amount));
                            break;
                        default:
                            sb.append(String.format(ResUtils.getString(mAct, "ebpay_yuan"), record.amount));
                            break;
                    }
                }
                score.setText(sb.toString());
            }

            if (deduction != null) {
                deduction.setText(!TextUtils.isEmpty(record.type_name) ? record.type_name : "");
            }

            // With no URL the icon is not reloaded but made INVISIBLE rather than GONE, so the row
            // keeps its layout space.
            if (icon != null) {
                if (!TextUtils.isEmpty(record.banner_url)) {
                    icon.setImageUrl(record.banner_url);
                }
                icon.setVisibility(!TextUtils.isEmpty(record.banner_url) ? View.VISIBLE : View.INVISIBLE);
            }

        }

    }
}
