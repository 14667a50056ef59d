/*
 * Shows a three-tab history of balance transactions (all, income, outcome), one pull-to-refresh
 * list per ViewPager page. onCreate builds the tabs and pages, then requests the first page of the
 * "all" tab. Each request goes through queryRecords, which picks a bean by currentPage and sends
 * its own page cursor. The result comes back to handleResponse or handleFailure and is routed by
 * bean id (4, 9 or 16) or by currentPage. The per-tab lists, page cursors, currentPage, isLoading
 * and mLoadStatus are fields shared by every handler, all run on the activity's callbacks.
 */
package com.baidu.wallet.balance;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.baidu.apollon.base.widget.NetImageView;
import com.baidu.apollon.utils.GlobalUtils;
import com.baidu.apollon.utils.ResUtils;
import com.baidu.wallet.api.ILoginBackListener;
import com.baidu.wallet.api.WalletLoginHelper;
import com.baidu.wallet.balance.beans.BalanceBeanFactory;
import com.baidu.wallet.balance.beans.BalanceTransBean;
import com.baidu.wallet.balance.datamodel.BalanceTransResponse;
import com.baidu.wallet.balance.datamodel.BalanceTransResponse.AccountInfo;
import com.baidu.wallet.base.datamodel.AccountManager;
import com.baidu.wallet.base.widget.WalletBaseEmptyView;
import com.baidu.wallet.base.widget.pulltorefresh.PullToRefreshBase;
import com.baidu.wallet.base.widget.pulltorefresh.PullToRefreshListView;
import com.baidu.wallet.core.NoProguard;
import com.baidu.wallet.core.beans.BeanActivity;
import com.baidu.wallet.core.beans.BeanManager;
import com.baidu.wallet.core.utils.LogUtil;
import com.baidu.wallet.core.utils.WalletGlobalUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The activity is both the bean response callback (handleResponse/handleFailure) and the click
 * listener for the three tab labels.
 */
public class BalanceTransActivity extends BeanActivity implements
		OnClickListener {

	private BalanceRecordPageAdapter mBalanceRecordPageAdapter;

	private GuidePageChangeListener mGuidePageChangeListener;

	private ViewPager mViewPager;

	private ViewGroup mTransRecordAllTabIndicator;

	private ViewGroup mTransRecordInTabIndicator;

	private ViewGroup mTransRecordOutTabIndicator;

	private TextView mTransRecordAllTab;

	private TextView mTransRecordInTab;

	private TextView mTransRecordOutTab;

	private TableLayout mTableLayout;

	/**
	 * Index of the visible tab, 0 = all, 1 = income, 2 = outcome; queryRecords, handleFailure and
	 * the pull-to-refresh listeners read it to decide which list and cursor they act on.
	 */
	private int currentPage = 0;

	/**
	 * all
	 */
	private ListView mTransRecordsAllLv;
	private View mTransRecordsAllView;
	/**
	 * in
	 */
	private ListView mTransRecordsInLv;
	private View mTransRecordsInView;
	/**
	 * out
	 */
	private ListView mTransRecordsOutLv;
	private View mTransRecordsOutView;

	private PullToRefreshListView mContainerAll;
	private PullToRefreshListView mContainerIn;
	private PullToRefreshListView mContainerOut;

	/**
	 * all 当前page 
	 */
	private int mCurrPageAll = 0;
	/**
	 * in 当前page 
	 */
	private int mCurrPageIn = 0;
	/**
	 * out 当前page 
	 */
	private int mCurrPageOut = 0;

	/**
	 * 错误页面 
	 */
	private WalletBaseEmptyView mEmptyView;

	/**
	 * all 异常页面 
	 */
	private WalletBaseEmptyView mTransRecordsAllEmptyView;
	/**
	 * in 异常页面 
	 */
	private WalletBaseEmptyView mTransRecordsInEmptyView;
	/**
	 * out 异常页面 
	 */
	private WalletBaseEmptyView mTransRecordsOutEmptyView;

	/**
	 * Value 0 is both the initial state and the state reset by every successful response;
	 * showEmptyView treats it, like any value it does not match, as "no records".
	 */
	private final static int LOAD_STATUS_REQ = 0;
	/**
	 * 网络异常 
	 */
	private final static int LOAD_STATUS_NO_NET = 2;
	/**
	 * 服务器异常 
	 */
	private final static int LOAD_STATUS_REQ_ERROR = 3;
	/**
	 * 未登录 
	 */
	private final static int LOAD_STATUS_NO_LOGIN = 1;

	/**
	 * Set just before showEmptyView is called, which reads it to choose the error layout and
	 * button action.
	 */
	private int mLoadStatus = LOAD_STATUS_REQ;

	/**
	 * Raised by queryRecords and cleared by both response handlers; the reload buttons and
	 * onCreate check it so a second request is not started while one is pending.
	 */
	private boolean isLoading = false;

	/**
	 * Formats the "last updated" label of each pull-to-refresh container, for example a refresh at
	 * 14:05 on March 3 prints "03-03 14:05".
	 */
	@SuppressLint("SimpleDateFormat")
	private final SimpleDateFormat mDateFormat = new SimpleDateFormat(
			"MM-dd HH:mm");
	/**
	 * One adapter per tab, each bound to the matching account list below, so a list change shows
	 * after notifyDataSetChanged on its adapter.
	 */
	private AccountAdapter mTransAdapterAll, mTransAdapterIn, mTransAdapterOut;

	/**
	 * Pages for the ViewPager in tab order; filled once in setUpView and read by position in
	 * BalanceRecordPageAdapter.
	 */
	private List<View> mPageViews = new ArrayList<View>();

	/**
	 * Backing list of the "all" tab; cleared when a first-page response arrives and appended to
	 * for every later page.
	 */
	private List<AccountInfo> mAccountsAll = new ArrayList<AccountInfo>();;
	private List<AccountInfo> mAccountIn = new ArrayList<AccountInfo>();;
	private List<AccountInfo> mAccountOut = new ArrayList<AccountInfo>();;

	/**
	 * Tag given to every bean this screen creates, so onDestroy can drop them all in one call.
	 */
	private static final String BEAN_TAG = "BalanceTransActivity";

	/**
	 * Binds one tab's AccountInfo list to rows of the transaction item layout, reusing row views
	 * through a ViewHolder.
	 */
	private final class AccountAdapter extends BaseAdapter {

		private final LayoutInflater inflater;
		private List<AccountInfo> accounts;

		/**
		 * Keeps the list reference itself, so the activity's clear and addAll on the same field
		 * are what the adapter reads.
		 */
		private AccountAdapter(List<AccountInfo> account) {
			this.accounts = account;
			inflater = LayoutInflater.from(mAct);
		}

		public AccountInfo getAccountInfo(int position) {
			return accounts.get(position);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public int getCount() {
			// A null list counts as empty rather than failing.
			return accounts != null ? accounts.size() : 0;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public Object getItem(int position) {
			return getAccountInfo(position);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public long getItemId(int position) {
			// Rows have no stable key, so the position doubles as the id.
			return position;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolder holder;
			// Inflate and look up child views only for a new row; a recycled row gets its holder
			// back from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(
						ResUtils.layout(mAct, "wallet_balance_trans_item"),
						null);
				holder.goodsName = (TextView) convertView.findViewById(ResUtils
						.id(mAct, "bd_wallet_goods_name"));
				holder.transTime = (TextView) convertView.findViewById(ResUtils
						.id(mAct, "bd_wallet_trans_time"));
				holder.descImage = (NetImageView) convertView
						.findViewById(ResUtils.id(mAct, "bd_wallet_desc_img"));
				holder.amount = (TextView) convertView.findViewById(ResUtils
						.id(mAct, "bd_wallet_trans_amount"));

				// Storing the holder on the view lets later getView calls skip findViewById.
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			AccountInfo aInfo = getAccountInfo(position);

			// The amount is placed into a format string read from resources, so the currency text
			// and layout come from that resource.
			holder.amount.setText(String.format(
					ResUtils.getString(mAct, "bd_wallet_yuan"), aInfo.amount));
			holder.transTime.setText(aInfo.mCreateTime);
			holder.goodsName.setText(aInfo.remark);

			// Recycled rows may have shown an image before, so visibility is set on every bind,
			// not only when a URL exists.
			holder.descImage
					.setVisibility(TextUtils.isEmpty(aInfo.annotation_url) ? View.GONE
							: View.VISIBLE);
			if (!TextUtils.isEmpty(aInfo.annotation_url))
				holder.descImage.setImageUrl(aInfo.annotation_url);

			return convertView;
		}

	}

	/**
	 * Caches the four child views of one transaction row.
	 */
	private class ViewHolder {
		private TextView goodsName;
		private TextView transTime;
		private NetImageView descImage;
		private TextView amount;
	}

	/**
	 * Cancels or drops the beans tagged for this screen before the activity is torn down, so no
	 * response is delivered afterward.
	 */
	@Override
	public void onDestroy() {
		BeanManager.getInstance().removeAllBeans(BEAN_TAG);
		super.onDestroy();
	}

	/**
	 * Hides only the full-screen error view; the per-tab empty views are handled in the response
	 * handlers.
	 */
	private void hideEmptyView() {
		mEmptyView.setVisibility(View.GONE);
	}

	/**
	 * Finds the tab labels, indicator groups and pager, and wires the page-change and click
	 * listeners; it must run after setContentView and before setUpView and refreshUi.
	 */
	@SuppressLint({"InlinedApi", "NewApi"})
	private void initViews() {
		mEmptyView = (WalletBaseEmptyView) findViewById(ResUtils.id(mAct,
				"wallet_personal_record_reload_view"));

		mTransRecordAllTab = (TextView) findViewById(ResUtils.id(mAct,
				"wallet_balance_trans_all"));
		mTransRecordInTab = (TextView) findViewById(ResUtils.id(mAct,
				"wallet_balance_trans_income"));
		mTransRecordOutTab = (TextView) findViewById(ResUtils.id(mAct,
				"wallet_balance_trans_outcome"));

		mTransRecordAllTabIndicator = (ViewGroup) findViewById(ResUtils.id(
				mAct, "wallet_balance_trans_all_tab_indicator"));
		mTransRecordInTabIndicator = (ViewGroup) findViewById(ResUtils.id(mAct,
				"wallet_balance_trans_income_tab_indicator"));
		mTransRecordOutTabIndicator = (ViewGroup) findViewById(ResUtils.id(
				mAct, "wallet_balance_trans_outcome_tab_indicator"));

		mViewPager = (ViewPager) findViewById(ResUtils.id(mAct,
				"bd_wallet_viewPager"));
		// page之间的滑动监听
		mViewPager.setOnPageChangeListener(new OnPageChangeListener() {

			// Runs on swipe and, when the page actually changes, on setCurrentItem from onClick.
			@Override
			public void onPageSelected(int pageIndex) { // page滑动后显示

				// All three content descriptions are reset to the "not selected" suffix first,
				// then the chosen tab gets the "selected" suffix, so exactly one label reads as
				// selected.
				mTransRecordAllTab.setContentDescription(mTransRecordAllTab
						.getText() + "未选中");
				mTransRecordInTab.setContentDescription(mTransRecordInTab
						.getText() + "未选中");
				mTransRecordOutTab.setContentDescription(mTransRecordOutTab
						.getText() + "未选中");

				switch (pageIndex) {
				case 0:
					mTransRecordAllTab.setContentDescription(mTransRecordAllTab
							.getText() + "已选中");
					break;
				case 1:
					mTransRecordInTab.setContentDescription(mTransRecordInTab
							.getText() + "已选中");
					break;
				case 2:
					mTransRecordOutTab.setContentDescription(mTransRecordOutTab
							.getText() + "已选中");
					break;
				default:
					break;
				}

				// currentPage must be updated before queryRecords, because queryRecords picks the
				// bean from that field rather than from pageIndex.
				currentPage = pageIndex;
				refreshUi(pageIndex);

				showTabIndicatorLine(pageIndex);

				switch (pageIndex) {
				case 0:
					// A tab is loaded lazily the first time it is shown empty; a tab that already
					// holds records is not re-fetched by swiping.
					if (mAccountsAll.size() == 0) {
						queryRecords(true);
					}
					break;
				case 1:
					if (mAccountIn.size() == 0) {
						queryRecords(true);
					}
					break;

				case 2:
					if (mAccountOut.size() == 0) {
						queryRecords(true);
					}
					break;
				default:
					break;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		// The pager adapter serves the views in mPageViews, which stays empty until setUpView
		// fills it.
		mBalanceRecordPageAdapter = new BalanceRecordPageAdapter();// 填充ViewPager的数据适配器
		mGuidePageChangeListener = new GuidePageChangeListener();
		mViewPager.setAdapter(mBalanceRecordPageAdapter);

		// Tab taps are routed to onClick below.
		mTransRecordAllTab.setOnClickListener(this);
		mTransRecordInTab.setOnClickListener(this);
		mTransRecordOutTab.setOnClickListener(this);

		mTableLayout = (TableLayout) findViewById(ResUtils.id(mAct,
				"table_layout"));
	}

	/**
	 * Sends one page request for the current tab; the answer arrives in handleResponse or
	 * handleFailure with the same bean id.
	 */
	@SuppressLint("HandlerLeak")
	private void queryRecords(boolean isNeedShowDialog) {
		if (getActivity() == null)
			return;

		if (isNeedShowDialog) {
			// The progress dialog shown here is dismissed by both handleResponse and
			// handleFailure.
			WalletGlobalUtils.safeShowDialog(mAct, -1, "");
		}

		isLoading = true;

		// The bean id chosen here (4, 9, 16) is the "what" value handleResponse switches on, so
		// these three cases and those in handleResponse must stay paired.
		switch (currentPage) {
		case 0:
			// 拿bean
			BalanceTransBean bean = (BalanceTransBean) BalanceBeanFactory
					.getInstance().getBean(mAct, 4,
							BEAN_TAG);
			// A cursor of 0 asks for the first page; the response handler then clears the list
			// before adding rows.
			bean.setCurrentPage(mCurrPageAll);
			bean.setTransType(0);
			bean.setResponseCallback(this);
			bean.execBean();

			break;
		case 1:
			// 拿bean
			BalanceTransBean inBean = (BalanceTransBean) BalanceBeanFactory
					.getInstance().getBean(mAct, 9,
							BEAN_TAG);
			inBean.setCurrentPage(mCurrPageIn);
			inBean.setTransType(22);
			inBean.setResponseCallback(this);
			inBean.execBean();

			break;
		case 2:
			// 拿bean
			BalanceTransBean outBean = (BalanceTransBean) BalanceBeanFactory
					.getInstance().getBean(mAct, 16,
							BEAN_TAG);
			outBean.setCurrentPage(mCurrPageOut);
			outBean.setTransType(21);
			outBean.setResponseCallback(this);
			outBean.execBean();

			break;
		default:
			break;
		}
	}

	/**
	 * Colors the selected tab with the main color and the other two with the normal text color,
	 * shows the matching indicator line and re-lays out the pager; values outside 0..2 only
	 * trigger the last two steps.
	 */
	private void refreshUi(int pageIndex) {

		showTabIndicatorLine(pageIndex);

		switch (pageIndex) {
		case 0:
			mTransRecordAllTab.setTextColor(getResources().getColor(
					ResUtils.color(mAct, "wallet_base_mainColor")));
			mTransRecordInTab.setTextColor(getResources().getColor(
					ResUtils.color(mAct, "wallet_base_font_text1Color")));
			mTransRecordOutTab.setTextColor(getResources().getColor(
					ResUtils.color(mAct, "wallet_base_font_text1Color")));
			break;
		case 1:
			mTransRecordAllTab.setTextColor(getResources().getColor(
					ResUtils.color(mAct, "wallet_base_font_text1Color")));
			mTransRecordInTab.setTextColor(getResources().getColor(
					ResUtils.color(mAct, "wallet_base_mainColor")));
			mTransRecordOutTab.setTextColor(getResources().getColor(
					ResUtils.color(mAct, "wallet_base_font_text1Color")));
			break;

		case 2:
			mTransRecordAllTab.setTextColor(getResources().getColor(
					ResUtils.color(mAct, "wallet_base_font_text1Color")));
			mTransRecordInTab.setTextColor(getResources().getColor(
					ResUtils.color(mAct, "wallet_base_font_text1Color")));

			mTransRecordOutTab.setTextColor(getResources().getColor(
					ResUtils.color(mAct, "wallet_base_mainColor")));
			break;
		default:
			break;
		}
		// Asks the pager to refresh its pages after the tab change.
		mBalanceRecordPageAdapter.notifyDataSetChanged();
	}

	/**
	 * Configures one tab's pull-to-refresh container and its inner ListView; setUpView calls it
	 * once for each tab.
	 */
	private void setListView(PullToRefreshListView pScrollView, ListView pView) {
		// 设置下拉刷新可以使用
		pScrollView.setPullLoadEnabled(false);
		// Pulling down reloads from the first page; scroll-to-bottom loading stands in for a
		// pull-up gesture.
		pScrollView.setPullRefreshEnabled(true);
		// 设置为底部也可以下拉刷新
		pScrollView.setScrollLoadEnabled(true);
		pScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Resetting the cursor of the visible tab to 0 makes the next response
						// clear that list instead of appending, so a refresh replaces the content.
						switch (currentPage) {
						case 0:
							mCurrPageAll = 0;
							LogUtil.d("onActivityCreated. onRefresh. curr page = "
									+ mCurrPageAll);
							break;
						case 1:
							mCurrPageIn = 0;
							LogUtil.d("onActivityCreated. onRefresh. curr page = "
									+ mCurrPageIn);
							break;
						case 2:
							mCurrPageOut = 0;
							LogUtil.d("onActivityCreated. onRefresh. curr page = "
									+ mCurrPageOut);
							break;
						default:
							break;
						}
						queryRecords(false);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The cursor is left as is, so this asks for the next page and the
						// response appends to the list.
						queryRecords(false);
					}

				});
		pView.setAlwaysDrawnWithCacheEnabled(true);
		pView.setCacheColorHint(ResUtils.getColor(mAct, "bd_wallet_white"));
		pView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		pView.setDivider(null);
		pView.setFadingEdgeLength(0);
		pView.setFooterDividersEnabled(false);
		pView.setHeaderDividersEnabled(false);
		// Over-scroll mode exists from API 9, so older devices skip the call.
		if (android.os.Build.VERSION.SDK_INT >= 9) {
			pView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
	}

	/**
	 * Inflates the same records layout three times, one per tab, and ties each container, list,
	 * empty view and adapter to its own account list.
	 */
	private void setUpView() {

		final LayoutInflater inflater = getLayoutInflater();

		mTransRecordsAllView = inflater.inflate(
				ResUtils.layout(mAct, "wallet_base_records_content"), null);
		mContainerAll = (PullToRefreshListView) mTransRecordsAllView
				.findViewById(ResUtils.id(mAct, "bd_wallet_pull_up_view"));
		mTransRecordsAllEmptyView = (WalletBaseEmptyView) mTransRecordsAllView
				.findViewById(ResUtils.id(mAct,
						"wallet_personal_record_reload_view"));
		// The inner ListView is what holds the adapter and click listener; the container only adds
		// the refresh behavior.
		mTransRecordsAllLv = mContainerAll.getRefreshableView();
		setListView(mContainerAll, mTransRecordsAllLv);
		mTransRecordsAllEmptyView = (WalletBaseEmptyView) mTransRecordsAllView
				.findViewById(ResUtils.id(mAct,
						"wallet_personal_record_reload_view"));
		// The adapter and the click handler below both read mAccountsAll, so the tapped position
		// always indexes the list that is shown.
		mTransAdapterAll = new AccountAdapter(mAccountsAll);
		mTransRecordsAllLv.setAdapter(mTransAdapterAll);
		mTransRecordsAllLv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent intent = new Intent();
				intent.setClass(mAct, BalanceTransDetailActivity.class);
				Bundle bundle = new Bundle();
				// The tapped record is passed as a Serializable extra under this key for the
				// detail screen to read.
				bundle.putSerializable(
						"wallet_balance_trans_info",
						mAccountsAll.get(position));
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		mTransRecordsInView = inflater.inflate(
				ResUtils.layout(mAct, "wallet_base_records_content"), null);
		mContainerIn = (PullToRefreshListView) mTransRecordsInView
				.findViewById(ResUtils.id(mAct, "bd_wallet_pull_up_view"));
		mTransRecordsInEmptyView = (WalletBaseEmptyView) mTransRecordsInView
				.findViewById(ResUtils.id(mAct,
						"wallet_personal_record_reload_view"));
		mTransRecordsInLv = mContainerIn.getRefreshableView();
		setListView(mContainerIn, mTransRecordsInLv);
		mTransAdapterIn = new AccountAdapter(mAccountIn);
		mTransRecordsInLv.setAdapter(mTransAdapterIn);
		mTransRecordsInLv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent intent = new Intent();
				intent.setClass(mAct, BalanceTransDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable(
						"wallet_balance_trans_info",
						mAccountIn.get(position));
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		mTransRecordsOutView = inflater.inflate(
				ResUtils.layout(mAct, "wallet_base_records_content"), null);
		mContainerOut = (PullToRefreshListView) mTransRecordsOutView
				.findViewById(ResUtils.id(mAct, "bd_wallet_pull_up_view"));
		mTransRecordsOutEmptyView = (WalletBaseEmptyView) mTransRecordsOutView
				.findViewById(ResUtils.id(mAct,
						"wallet_personal_record_reload_view"));
		mTransRecordsOutLv = mContainerOut.getRefreshableView();
		setListView(mContainerOut, mTransRecordsOutLv);
		mTransAdapterOut = new AccountAdapter(mAccountOut);
		mTransRecordsOutLv.setAdapter(mTransAdapterOut);
		mTransRecordsOutLv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent intent = new Intent();
				intent.setClass(mAct, BalanceTransDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable(
						"wallet_balance_trans_info",
						mAccountOut.get(position));
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		// 填充各个界面
		mPageViews.add(mTransRecordsAllView);
		// Order of insertion is the page index: 0 all, 1 income, 2 outcome, matching currentPage
		// and the tab switch cases.
		mPageViews.add(mTransRecordsInView);
		mPageViews.add(mTransRecordsOutView);
	}

	/**
	 * Replaces the pager and tab row with the full-screen error view, chosen by mLoadStatus; error
	 * is shown only for request errors and falls back to the no-network text when empty or null.
	 */
	private void showEmptyView(String error) {

		if (mEmptyView == null || getActivity() == null)
			return;

		// The pager and tab table stay hidden until handleResponse makes them visible again.
		mViewPager.setVisibility(View.GONE);
		mTableLayout.setVisibility(View.GONE);

		mEmptyView.setVisibility(View.VISIBLE);

		// A server error shows the server message with a reload button; no network shows a fixed
		// reason; not logged in offers a login button; any other status shows the empty-history
		// tip with no button.
		if (mLoadStatus == LOAD_STATUS_REQ_ERROR) {
			mEmptyView.showTip1_NextBtn(
					ResUtils.drawable(mAct, "wallet_base_no_net"),
					TextUtils.isEmpty(error) ? ResUtils.getString(mAct,
							"wallet_base_no_network") : error,
					ResUtils.getString(getActivity(), "bd_wallet_reload"),
					new WalletBaseEmptyView.EmptyBtnClickListener() {

						@Override
						public void onBtnClick() {
							// Reloading is skipped while a request is pending, so repeated taps do
							// not stack requests.
							if (!isLoading)
								queryRecords(true);
						}
					});
		} else if (mLoadStatus == LOAD_STATUS_NO_NET) {
			mEmptyView.showTip1_Tip2_NextBtn(
					ResUtils.drawable(mAct, "wallet_base_no_net"),
					ResUtils.getString(mAct, "wallet_base_no_network"),
					ResUtils.getString(mAct, "wallet_base_no_network_reason"),
					ResUtils.getString(getActivity(), "bd_wallet_reload"),
					new WalletBaseEmptyView.EmptyBtnClickListener() {

						@Override
						public void onBtnClick() {
							if (!isLoading)
								queryRecords(true);
						}
					});
		} else if (mLoadStatus == LOAD_STATUS_NO_LOGIN) {
			mEmptyView.showTip1_NextBtn(
					ResUtils.drawable(mAct, "wallet_base_common_empty"),
					ResUtils.getString(getActivity(), "bd_wallet_not_login"),
					ResUtils.getString(getActivity(), "bd_wallet_login_now"),
					new WalletBaseEmptyView.EmptyBtnClickListener() {

						@Override
						public void onBtnClick() {
							// Login success triggers a fresh query through toLogin's callback.
							toLogin(true);
						}

					});
		} else {
			mEmptyView.showOnlyTip1(
					ResUtils.drawable(mAct, "wallet_base_common_empty"),
					ResUtils.getString(getActivity(),
							"wallet_balance_history_empty"));
		}
	}

	/**
	 * The first child of each indicator group is the underline; INVISIBLE rather than GONE keeps
	 * the tab layout from shifting.
	 */
	private void showTabIndicatorLine(int pageIndex) {

		switch (pageIndex) {
		case 0:
			mTransRecordAllTabIndicator.getChildAt(0).setVisibility(View.VISIBLE);
			mTransRecordInTabIndicator.getChildAt(0).setVisibility(View.INVISIBLE);
			mTransRecordOutTabIndicator.getChildAt(0).setVisibility(View.INVISIBLE);
			break;
		case 1:
			mTransRecordAllTabIndicator.getChildAt(0).setVisibility(View.INVISIBLE);
			mTransRecordInTabIndicator.getChildAt(0).setVisibility(View.VISIBLE);
			mTransRecordOutTabIndicator.getChildAt(0).setVisibility(View.INVISIBLE);
			break;
		case 2:
			mTransRecordAllTabIndicator.getChildAt(0).setVisibility(View.INVISIBLE);
			mTransRecordInTabIndicator.getChildAt(0).setVisibility(View.INVISIBLE);
			mTransRecordOutTabIndicator.getChildAt(0).setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}

	}

	/**
	 * Applies a response for the "all" tab: on rows it appends them and advances the cursor, on no
	 * rows it shows the tab's empty view only when this was the first page.
	 */
	private void handleResponseForAll(Object msg) {

		Date now = Calendar.getInstance().getTime();
		mContainerAll.setLastUpdatedLabel(String.format(ResUtils.getString(mAct,
				"bd_wallet_refresh_time"), mDateFormat.format(now)));
		mContainerAll.onPullUpRefreshComplete();
		mContainerAll.onPullDownRefreshComplete();

		BalanceTransResponse boughtEntries = (BalanceTransResponse) msg;
		// Any response that reaches here counts as a successful load, whatever earlier failure had
		// been recorded.
		mLoadStatus = LOAD_STATUS_REQ;

		if (boughtEntries != null && boughtEntries.account_info != null
				&& boughtEntries.account_info.length > 0) {
			// Example: after a pull-down the cursor is 0, so a 20-row answer clears the old rows,
			// leaves 20 rows and sets the cursor to 1.
			if (mCurrPageAll == 0) {
				mAccountsAll.clear();
			}
			mCurrPageAll++;
			mAccountsAll.addAll(Arrays.asList(boughtEntries.account_info));
			LogUtil.d("queryRecords. handleMessage. list size = " + mAccountsAll.size());
			mTransAdapterAll.notifyDataSetChanged();
			// More data remains while the shown count is below total_count; 20 shown of 35 keeps
			// loading on, 40 shown of 35 stops it.
			mContainerAll.setHasMoreData(mAccountsAll.size() >= boughtEntries.total_count ? false
					: true);
			hideEmptyView();
			refreshUi(currentPage);
			mTransRecordsAllEmptyView.setVisibility(View.GONE);
			mContainerAll.setVisibility(View.VISIBLE);
		} else {
			LogUtil.d("queryRecords. handleMessage. 没有交易记录");
			// An empty first page means the tab has no history; an empty later page only stops
			// further loading and keeps the rows already shown.
			if (mCurrPageAll == 0) {
				mTransRecordsAllEmptyView.setVisibility(View.VISIBLE);
				mTransRecordsAllEmptyView.showOnlyTip1(
						ResUtils.drawable(mAct, "wallet_base_common_empty"),
						ResUtils.getString(getActivity(),
								"wallet_balance_history_empty"));
				mContainerAll.setVisibility(View.GONE);
			} else {
				mContainerAll.setHasMoreData(false);
			}
		}
	}

	/**
	 * Same flow as handleResponseForAll, applied to the income list, cursor, container and empty
	 * view.
	 */
	private void handleResponseForIn(Object msg) {
		Date now = Calendar.getInstance().getTime();
		// The tab's empty view is hidden and the list shown up front; the branches below may hide
		// the list again.
		mTransRecordsInEmptyView.setVisibility(View.GONE);
		mTransRecordsInLv.setVisibility(View.VISIBLE);
		mContainerIn.setLastUpdatedLabel(String.format(ResUtils.getString(mAct,
				"bd_wallet_refresh_time"), mDateFormat.format(now)));
		mContainerIn.onPullUpRefreshComplete();
		mContainerIn.onPullDownRefreshComplete();

		BalanceTransResponse boughtEntries = (BalanceTransResponse) msg;
		mLoadStatus = LOAD_STATUS_REQ;

		if (boughtEntries != null && boughtEntries.account_info != null
				&& boughtEntries.account_info.length > 0) {
			// A first-page answer (cursor 0) replaces earlier income rows rather than adding to
			// them.
			if (mCurrPageIn == 0) {
				mAccountIn.clear();
			}
			mCurrPageIn++;
			mAccountIn.addAll(Arrays.asList(boughtEntries.account_info));
			LogUtil.d("queryRecords. handleMessage. list size = " + mAccountsAll.size());
			mTransAdapterIn.notifyDataSetChanged();
			mContainerIn.setHasMoreData(mAccountIn.size() >= boughtEntries.total_count ? false
					: true);
			hideEmptyView();
			mTransRecordsInEmptyView.setVisibility(View.GONE);
			mContainerIn.setVisibility(View.VISIBLE);
			refreshUi(currentPage);
		} else {
			LogUtil.d("queryRecords. handleMessage. 没有交易记录");
			// A first page with no rows shows the income-specific empty tip and hides the
			// container.
			if (mCurrPageIn == 0) {
				mTransRecordsInEmptyView.setVisibility(View.VISIBLE);
				mTransRecordsInEmptyView.showOnlyTip1(
						ResUtils.drawable(mAct, "wallet_base_common_empty"),
						ResUtils.getString(getActivity(),
								"wallet_balance_trans_in_empty"));
				mContainerIn.setVisibility(View.GONE);
			} else {
				mContainerIn.setHasMoreData(false);
			}
		}
	}

	/**
	 * Same flow as handleResponseForAll, applied to the outcome list, cursor, container and empty
	 * view.
	 */
	private void handleResponseForOut(Object obj) {
		Date now = Calendar.getInstance().getTime();
		mTransRecordsOutEmptyView.setVisibility(View.GONE);
		mTransRecordsOutLv.setVisibility(View.VISIBLE);
		mContainerOut.setLastUpdatedLabel(String.format(ResUtils.getString(mAct,
				"bd_wallet_refresh_time"), mDateFormat.format(now)));
		mContainerOut.onPullUpRefreshComplete();
		mContainerOut.onPullDownRefreshComplete();

		BalanceTransResponse boughtEntries = (BalanceTransResponse) obj;
		mLoadStatus = LOAD_STATUS_REQ;

		if (boughtEntries != null && boughtEntries.account_info != null
				&& boughtEntries.account_info.length > 0) {
			// A first-page answer (cursor 0) replaces earlier outcome rows rather than adding to
			// them.
			if (mCurrPageOut == 0) {
				mAccountOut.clear();
			}
			mCurrPageOut++;
			mAccountOut.addAll(Arrays.asList(boughtEntries.account_info));
			LogUtil.d("queryRecords. handleMessage. list size = " + mAccountsAll.size());
			mTransAdapterOut.notifyDataSetChanged();
			mContainerOut.setHasMoreData(mAccountOut.size() >= boughtEntries.total_count ? false
					: true);
			hideEmptyView();
			refreshUi(currentPage);
			mTransRecordsOutEmptyView.setVisibility(View.GONE);
			mContainerOut.setVisibility(View.VISIBLE);
		} else {
			LogUtil.d("queryRecords. handleMessage. 没有交易记录");
			// A first page with no rows shows the outcome-specific empty tip and hides the
			// container.
			if (mCurrPageOut == 0) {
				mTransRecordsOutEmptyView.setVisibility(View.VISIBLE);
				mTransRecordsOutEmptyView.showOnlyTip1(
						ResUtils.drawable(mAct, "wallet_base_common_empty"),
						ResUtils.getString(getActivity(),
								"wallet_balance_trans_out_empty"));
				mContainerOut.setVisibility(View.GONE);
			} else {
				mContainerOut.setHasMoreData(false);
			}
		}
	}

	/**
	 * Page listener that only syncs currentPage, tab colors and indicator; unlike the listener set
	 * in initViews it fetches nothing and leaves the content descriptions alone.
	 */
	public class GuidePageChangeListener implements OnPageChangeListener,
			NoProguard {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		public void onPageSelected(int pageIndex) {
			currentPage = pageIndex;
			refreshUi(pageIndex);

			showTabIndicatorLine(pageIndex);
		}
	}

	/**
	 * Starts the login flow and re-queries the current tab with a dialog once login succeeds; a
	 * failed login is only logged, leaving whatever view was already showing.
	 */
	private void toLogin(boolean isNeedShowDialog) {

		if (getActivity() == null)
			return;

		WalletLoginHelper.getInstance().login(new ILoginBackListener() {

			@Override
			public void onSuccess(int what, String msg) {
				queryRecords(true);
			}

			@Override
			public void onFail(int errorCode, String errorMsg) {
				LogUtil.d("onFail. 交易记录。 登陆失败了。。。");
			}
		});
	}

	/**
	 * Serves the three prebuilt page views from mPageViews by position, adding and removing them
	 * from the pager as it asks.
	 */
	public class BalanceRecordPageAdapter extends PagerAdapter implements
			NoProguard {// 定义一个ViewPager适配器

		@Override
		public int getCount() {
			return mPageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the view itself as the page key, so identity comparison is
			// enough.
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object arg2) {
			((ViewPager) container).removeView(mPageViews.get(position));
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The same view instance is added each time; destroyItem removes it first, so it never
			// has two parents.
			container.addView(mPageViews.get(position));
			return mPageViews.get(position);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, so pages are rebuilt from the fields after recreation.
			return null;
		}

	}

	/**
	 * Order matters: the layout must be set before initViews finds views, setUpView must fill
	 * mPageViews and adapters before refreshUi, and the first query needs both.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(ResUtils.layout(mAct, "wallet_balance_trans"));
		initActionBar("wallet_balance_history");

		initViews();

		setUpView();

		// currentPage is still 0 here, so the "all" tab starts selected.
		refreshUi(currentPage);

		mTransRecordAllTab.setContentDescription(mTransRecordAllTab.getText()
				+ "已选中");
		mTransRecordInTab.setContentDescription(mTransRecordInTab.getText()
				+ "未选中");
		mTransRecordOutTab.setContentDescription(mTransRecordOutTab.getText()
				+ "未选中");

		// Only the "all" tab is fetched at start; the other tabs load on first selection.
		if (!isLoading)
			queryRecords(true);
	}

	/**
	 * Ends the pending request for the current tab, then either starts the login path or records a
	 * network/server error state.
	 */
	@Override
	public void handleFailure(int what, int errorCode, String msg) {
		super.handleFailure(what, errorCode, msg);

		WalletGlobalUtils.safeDismissDialog(mAct, -1);
		isLoading = false;
		// Both refresh animations of the visible tab are stopped, whichever gesture started the
		// request.
		switch (currentPage) {
		case 0:
			mContainerAll.onPullDownRefreshComplete();
			mContainerAll.onPullUpRefreshComplete();
			break;
		case 1:
			mContainerIn.onPullDownRefreshComplete();
			mContainerIn.onPullUpRefreshComplete();
			break;
		case 2:
			mContainerOut.onPullDownRefreshComplete();
			mContainerOut.onPullUpRefreshComplete();
			break;

		default:
			break;
		}

		// Error code 5003 is handled as needing login: mLoadStatus becomes LOAD_STATUS_NO_LOGIN
		// and the login flow starts.
		if (errorCode == 5003) {
			mLoadStatus = LOAD_STATUS_NO_LOGIN;
			// When the helper still reports a login, the session is cleared, the server message is
			// toasted if present and the activity finishes before the login flow is started.
			if (WalletLoginHelper.getInstance().isLogin()) {// 已经登录，清除token
				WalletLoginHelper.getInstance().handlerWalletError(errorCode);
				AccountManager.getInstance(getActivity().getApplicationContext())
						.logout();
				if (!TextUtils.isEmpty(msg)) {// 提示token失效的msg
					GlobalUtils.toast(getActivity(), msg);
				}
				finish();
			}
			toLogin(true);
		} else {
			// The full error view replaces the pager only when the failing tab has no page loaded
			// yet (cursor 0); a failed later page keeps the rows shown.
			switch (currentPage) {
			case 0:
				if (mCurrPageAll == 0) {
					// A negative code is treated as no network and shows the fixed text; a
					// non-negative code is a server error and shows msg.
					if (errorCode < 0) {
						mLoadStatus = LOAD_STATUS_NO_NET;
						showEmptyView(null);
					} else {
						mLoadStatus = LOAD_STATUS_REQ_ERROR;
						showEmptyView(msg);
					}
				}

				break;
			case 1:
				if (mCurrPageIn == 0) {

					if (errorCode < 0) {
						mLoadStatus = LOAD_STATUS_NO_NET;
						showEmptyView(null);
					} else {
						mLoadStatus = LOAD_STATUS_REQ_ERROR;
						showEmptyView(msg);
					}
				}
				break;

			case 2:
				if (mCurrPageOut == 0) {
					if (errorCode < 0) {
						mLoadStatus = LOAD_STATUS_NO_NET;
						showEmptyView(null);
					} else {
						mLoadStatus = LOAD_STATUS_REQ_ERROR;
						showEmptyView(msg);
					}
				}

				break;
			default:
				break;
			}
		}

	}

	/**
	 * Routes a successful answer by bean id to the tab that asked, after closing the dialog and
	 * clearing the loading flag.
	 */
	@Override
	public void handleResponse(int what, Object response, String msg) {

		WalletGlobalUtils.safeDismissDialog(mAct, -1);
		Date now = Calendar.getInstance().getTime();
		isLoading = false;

		// Restores the pager and tab row in case showEmptyView had hidden them.
		mViewPager.setVisibility(View.VISIBLE);
		mTableLayout.setVisibility(View.VISIBLE);

		// The ids 4, 9 and 16 match the beans built in queryRecords; any other id only restores
		// the views and clears the loading state.
		switch (what) {

		case 4:
			mContainerAll.onPullUpRefreshComplete();
			mContainerAll.onPullDownRefreshComplete();
			mContainerAll.setLastUpdatedLabel(String.format(
					ResUtils.getString(mAct, "bd_wallet_refresh_time"),
					mDateFormat.format(now)));
			handleResponseForAll(response);
			break;
		case 9:
			mContainerIn.onPullUpRefreshComplete();
			mContainerIn.onPullDownRefreshComplete();
			mContainerIn.setLastUpdatedLabel(String.format(
					ResUtils.getString(mAct, "bd_wallet_refresh_time"),
					mDateFormat.format(now)));
			handleResponseForIn(response);
			break;
		case 16:
			mContainerOut.onPullUpRefreshComplete();
			mContainerOut.onPullDownRefreshComplete();
			mContainerOut.setLastUpdatedLabel(String.format(
					ResUtils.getString(mAct, "bd_wallet_refresh_time"),
					mDateFormat.format(now)));
			handleResponseForOut(response);
			break;

		default:
			break;
		}
	}

	/**
	 * Switches to the tapped tab without animation; when the page changes, the pager's listener
	 * also runs and may start the lazy load.
	 */
	@Override
	public void onClick(View v) {
		if (v == mTransRecordOutTab) {
			currentPage = 2;
			mViewPager.setCurrentItem(currentPage, false);
			refreshUi(currentPage);
		} else if (v == mTransRecordAllTab) {
			currentPage = 0;
			mViewPager.setCurrentItem(currentPage, false);
			refreshUi(currentPage);
		} else if (v == mTransRecordInTab) {
			currentPage = 1;
			mViewPager.setCurrentItem(currentPage, false);
			refreshUi(currentPage);
		}
	}

}
