/*
 * Shows the signed-in user's transaction records as a grouped, paged pull-to-refresh list, with
 * group header rows pinned above their items. onCreate reads the order type from the intent, binds
 * the views and asks loadData for the first page. Each request goes out through a
 * TransOrderListBean. handleResponse flattens the returned groups into adapter rows, and
 * handleFailure sends error codes to login, password, auth or empty-view handling.
 * mThroughDataBean is both the paging cursor and the first-page flag, so setFirstRefresh must
 * clear it before a first-page request. The filter popup and the long-press delete both lead back
 * into loadData or the bean callbacks.
 */
package com.baidu.wallet.personal.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.apollon.base.widget.NetImageView;
import com.baidu.apollon.utils.GlobalUtils;
import com.baidu.apollon.utils.ResUtils;
import com.baidu.wallet.api.BaiduWalletDelegate;
import com.baidu.wallet.api.IWalletLoginCallback;
import com.baidu.wallet.api.WalletLoginHelper;
import com.baidu.wallet.base.datamodel.AccountManager;
import com.baidu.wallet.base.widget.WalletBaseEmptyView;
import com.baidu.wallet.base.widget.listview.BaseListAdapter;
import com.baidu.wallet.base.widget.listview.ViewMappingUtil;
import com.baidu.wallet.base.widget.listview.bind;
import com.baidu.wallet.base.widget.listview.internal.BindLayout;
import com.baidu.wallet.base.widget.pulltorefresh.PinnedSectionListView;
import com.baidu.wallet.base.widget.pulltorefresh.PullToRefreshBase;
import com.baidu.wallet.base.widget.pulltorefresh.PullToRefreshPinnedSectionListView;
import com.baidu.wallet.core.beans.BeanActivity;
import com.baidu.wallet.core.beans.BeanManager;
import com.baidu.wallet.core.utils.PassUtil;
import com.baidu.wallet.core.utils.PasswordControlCallBack;
import com.baidu.wallet.core.utils.WalletGlobalUtils;
import com.baidu.wallet.paysdk.beans.DeleteOrderTask;
import com.baidu.wallet.personal.beans.PersonalBeanFactory;
import com.baidu.wallet.personal.beans.TransOrderListBean;
import com.baidu.wallet.personal.datamodel.TransOrderListResponse;
import com.baidu.wallet.rnauth.RNAuthCallBack;
import com.baidu.wallet.utils.BdWalletUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyTransRecordsActivity extends BeanActivity {
	/**
	 * Tag under which the list bean is registered with BeanManager; beans under it are removed in
	 * onDestroy and after a successful login.
	 */
	private static final String BEAN_TAG = "MyTransRecordsFragment";
	/**
	 * Request code for the detail screen; a cancelled result that carries data sets mNeedReload.
	 */
	private static final int REQUEST_CODE_TRANS_DETAIL = 1;
	/* 刷新分页数据需要 */
	TransOrderListResponse.ThroughDataBean mThroughDataBean;
	/**
	 * Set in onActivityResult and consumed in onResume, so the reload waits until this screen is
	 * visible again.
	 */
	private boolean mNeedReload = false;
	/**
	 * Sent with every request. It starts from the intent extra and is replaced by the filter menu
	 * choice; -1 makes isHceList true.
	 */
	private int mOrdertype = 0;
	private String mtitleName = "";
	private DeleteOrderTask deleteTask;
	boolean mLastDeleteInGroup;//删除是否在一个组里
	/**
	 * Kept across pages so that a group split between two pages gets one header only.
	 * setFirstRefresh resets it to "".
	 */
	String mLastGroupId;//记录上一次分组
	/**
	 * Built once, on the first response that carries a non-empty menu.
	 */
	MyTransSelectPopWindow mMyTransSelectPopWindow;
	@bind("bd_wallet_pull_up_view")
	PullToRefreshPinnedSectionListView pullListView;
	@bind("wallet_pay_pp_top_banner_ll")
	View mLlBanner;
	@bind("bg_view_pop")
	View bg_view_pop;
	@bind("wallet_pay_pp_top_banner_ib")
	ImageButton mIbX;
	@bind("wallet_personal_record_reload_view")
	WalletBaseEmptyView mEmptyView;
	private TransRecordAdapter mAdapter;// 列表数据适配器

	/**
	 * Flattens groups into rows: a header row with ITEM_TYPE 1 goes in whenever a group's group_di
	 * differs from mLastGroupId, followed by that group's trans_data. Example: mLastGroupId is "A"
	 * and the page holds groups A and B, giving A's items, then header B, then B's items.
	 */
	private void addListToAdapter(TransOrderListResponse.TransInfoBean[] list, TransRecordAdapter adapter) {
		List<TransOrderListResponse.TransDataBean> list_for_add = new ArrayList<TransOrderListResponse.TransDataBean>();
		final List<TransOrderListResponse.TransInfoBean> b_list = new ArrayList<TransOrderListResponse.TransInfoBean>(Arrays.asList(list));
		for (int i = 0; i < list.length; i++) {
			if (!TextUtils.equals(mLastGroupId, b_list.get(i).group_di)) {
				TransOrderListResponse.TransDataBean groupHead_No = new TransOrderListResponse.TransDataBean();
				groupHead_No.group_name = list[i].group_name;
				groupHead_No.ITEM_TYPE = 1;
				list_for_add.add(groupHead_No);
				mLastGroupId = b_list.get(i).group_di;
			}
			List<TransOrderListResponse.TransDataBean> items = new ArrayList<TransOrderListResponse.TransDataBean>(Arrays.asList(list[i].trans_data));
			list_for_add.addAll(items);
		}
		// handleResponse calls this before it stores the new cursor, so on the first page this is
		// still true and the rows replace the list; later pages append.
		if (isFirstRefresh()) {
			hideEmptyView();
			adapter.initList(list_for_add);
		} else {
			adapter.addList(list_for_add);
		}
	}

	/**
	 * A non-empty title fixes the action bar title and keeps the filter menu from retitling it; an
	 * order_type other than 0 hides the filter button.
	 */
	public static Intent getStartIntent(Context context, int order_type, String title) {
		Intent intent = new Intent(context, MyTransRecordsActivity.class);
		intent.putExtra("order_type", order_type);
		intent.putExtra("order_list_title", title);
		return intent;
	}

	private void hideEmptyView() {
		mEmptyView.setVisibility(View.GONE);
	}

	/**
	 * Pulling down reloads the first page. Pull-up loading is turned off and scroll loading is
	 * turned on, so reaching the end calls onPullUpToRefresh for the next page.
	 */
	private void initListViewActions() {
		pullListView.setPullLoadEnabled(false);
		pullListView.setPullRefreshEnabled(true);
		pullListView.setScrollLoadEnabled(true);
		pullListView.getRefreshableView().setBackgroundColor(ResUtils.getColor(mAct, "bd_wallet_white"));
		pullListView.getRefreshableView().setAlwaysDrawnWithCacheEnabled(true);
		pullListView.getRefreshableView().setCacheColorHint(ResUtils.getColor(mAct, "bd_wallet_white"));
		pullListView.getRefreshableView().setSelector(new ColorDrawable(0x00000000));
		pullListView.getRefreshableView().setDivider(null);
		pullListView.getRefreshableView().setFadingEdgeLength(0);
		pullListView.getRefreshableView().setFooterDividersEnabled(false);
		pullListView.getRefreshableView().setHeaderDividersEnabled(false);
		mAdapter = new TransRecordAdapter(this, getActivity());
		pullListView.getRefreshableView().setAdapter(mAdapter);
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<PinnedSectionListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<PinnedSectionListView> pullToRefreshBase) {
				// 刷新的时候，清空最后一次数据
				loadData(true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<PinnedSectionListView> pullToRefreshBase) {
				// Keeps the cursor, so the request continues after the last loaded item.
				loadData(false);
			}
		});
		pullListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Header rows return without navigating, and any failure while looking up or
				// casting the item just drops the click.
				TransOrderListResponse.TransDataBean transInfo;
				try {// itemclick传进来的id不正确，请防御
					transInfo = (TransOrderListResponse.TransDataBean) parent.getAdapter().getItem((int) id);
					if (transInfo != null) {
						if (transInfo.ITEM_TYPE == 1) {//如果点击的是分组栏，则不跳转，保留交易列表刷新前的样子
							return;
						}
						Intent intent = MyTransCenterDetailActivity.getStartIntent(MyTransRecordsActivity.this, transInfo);
						// Opened for a result so that a cancel carrying data triggers a reload on
						// resume.
						startActivityForResult(intent, REQUEST_CODE_TRANS_DETAIL);
					}
				} catch (Exception e) {
					return;
				}

			}
		});
		pullListView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Returning true in every case consumes the long press, so the click listener does
				// not also fire.
				TransOrderListResponse.TransDataBean transInfo = mAdapter.getItem(position);
				if (transInfo != null && transInfo.ITEM_TYPE == 1) {//列表头不需要响应长按
					return true;
				}
				// Only rows whose amount_type equals "11" offer deletion.
				if (transInfo != null && TextUtils.equals(transInfo.amount_type, "11")) {
					showDeleteOrderDialog(transInfo);
				}
				return true;
			}
		});
	}

	/**
	 * Acts only on the first-page response with a non-empty menu; paging responses leave the menu
	 * and title as they are.
	 */
	private void initSelectMenu(TransOrderListResponse.OrderTypeMenuBean[] menu) {
		if (!isFirstRefresh() || menu == null || menu.length == 0) {
			return;
		}
		// A title passed in the intent takes precedence over the menu-derived title.
		if (TextUtils.isEmpty(getIntent().getStringExtra("order_list_title"))) {
			refreshTitleBar(mOrdertype, menu);
		}

		if (mMyTransSelectPopWindow == null) {
			setTitleBartRightBtn("筛选");
			mMyTransSelectPopWindow = new MyTransSelectPopWindow(getActivity());
			mMyTransSelectPopWindow.setMenuData(menu);
			mMyTransSelectPopWindow.setOnMenuSelectedCallBack(new IPopWindowActionCallBack<Integer>() {
				@Override
				public void callBack(Integer menuID) {
					// A menu choice changes the order type, shows the refresh indicator and
					// restarts paging from the first page.
					mOrdertype = menuID;
					pullListView.doPullRefreshing(true, 0);
					loadData(true);
				}
			});
			mMyTransSelectPopWindow.setDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					bg_view_pop.setVisibility(View.GONE);
				}
			});
		}
	}

	/**
	 * The banner shows only when the prefs allow it and login data exists. The close button only
	 * hides the view.
	 */
	private void initTopTipLayout() {
		mIbX.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mLlBanner.setVisibility(View.GONE);
			}
		});
		if (com.baidu.wallet.personal.util.TransRecordsPrefs.shouldShowTopTip(mAct) && WalletLoginHelper.getInstance().getLoginData() != null) {
			mLlBanner.setVisibility(View.VISIBLE);
		} else {
			mLlBanner.setVisibility(View.GONE);
		}
	}

	/**
	 * initListViewActions creates mAdapter here, and onCreate's later loadData relies on it
	 * existing.
	 */
	private void initView() {
		initHomeActionBar("bd_wallet_tab_bill");
		if (!TextUtils.isEmpty(getIntent().getStringExtra("order_list_title"))) {
			getBdActionBar().setTitle(getIntent().getStringExtra("order_list_title"));
		}
		initListViewActions();
		initTopTipLayout();
		PassUtil.onCreate();
	}

	private boolean isFirstRefresh() {
		return (mThroughDataBean == null) ? true : false;
	}

	private boolean isHceList() {
		if (mOrdertype == -1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Takes the name of the first menu whose type_value matches; type 0 always ends with the fixed
	 * title, even if a menu matched. If nothing matches, the title set by initHomeActionBar stays.
	 */
	private void refreshTitleBar(int type, @NonNull TransOrderListResponse.OrderTypeMenuBean[] menus) {
		initHomeActionBar("bd_wallet_tab_bill");
		for (TransOrderListResponse.OrderTypeMenuBean menu : menus) {
			if (menu.type_value == type) {
				getBdActionBar().setTitle(menu.type_name);
				break;
			}
		}
		if (type == 0) {
			getBdActionBar().setTitle("交易记录");
		}
	}

	/**
	 * Must run before a first-page request, so the cursor goes out as null and the response
	 * replaces the list rather than appending to it.
	 */
	private void setFirstRefresh() {
		mThroughDataBean = null;
		mLastDeleteInGroup = false;
		mLastGroupId = "";
	}

	private void setTitleBartRightBtn(String content) {
		// Reads the original intent type, not the current mOrdertype, so the button exists only
		// when the screen opened with type 0.
		int origial_type = getIntent().getIntExtra("order_type", 0);
		if (origial_type == 0) {
			getBdActionBar().setRightImgZone2NotifyText(content);
			getBdActionBar().setRightImgZone2NotifyClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showPopWindow();
				}
			});
		} else {
			getBdActionBar().setRightImgZone2NotifyVisibility(View.GONE);
		}
	}

	/**
	 * Only the confirm button acts. handleResponse for method 521 calls onDeleteSuccess on the
	 * task stored here, so the field must hold the latest task.
	 */
	private void showDeleteOrderDialog(final TransOrderListResponse.TransDataBean transDataBean) {
		BdWalletUtils
				.showConfirmDialog(getActivity(), "确定删除本条交易？", "取消"//
						, "确认删除" //
						, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 取消时不做处理
			}
		} //
						, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteTask = new DeleteOrderTask(mAct);
				deleteTask.deleteOrder(transDataBean.order_no);
			}
		});
	}

	/**
	 * Skipped when the view or activity is missing, and after the first page unless type is -1, so
	 * paging errors keep the loaded rows. Types: 3 shows the server message or a no-network text,
	 * 2 shows no-network with a reason, 1 shows a login prompt, -1 shows a tip with retry, and any
	 * other type shows a no-record tip.
	 */
	private void showEmptyView(String msg_from_sever, int type) {
		if (this.mEmptyView == null
				|| this.getActivity() == null
				|| (!isFirstRefresh() && type != -1)) {
			return;
		}
		mEmptyView.setVisibility(View.VISIBLE);
		if (type == 3) {
			// Every retry button here calls loadData(true), which resets the cursor.
			mEmptyView.showTip1_NextBtn(ResUtils.drawable(mAct, "wallet_base_no_net")
					, TextUtils.isEmpty(msg_from_sever) ? ResUtils.getString(mAct, "wallet_base_no_network") : msg_from_sever
					, ResUtils.getString(getActivity(), "bd_wallet_reload")
					, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					loadData(true);
				}
			});
		} else if (type == 2) {
			mEmptyView.showTip1_Tip2_NextBtn(ResUtils.drawable(mAct, "wallet_base_no_net")
					, ResUtils.getString(mAct, "wallet_base_no_network")
					, ResUtils.getString(mAct, "wallet_base_no_network_reason")
					, ResUtils.getString(getActivity(), "bd_wallet_reload")
					, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					loadData(true);
				}
			});
		} else if (type == 1) {
			mEmptyView.showTip1_NextBtn(ResUtils.drawable(mAct, "wallet_base_common_empty")
					, ResUtils.getString(getActivity(), "bd_wallet_not_login")
					, ResUtils.getString(getActivity(), "bd_wallet_login_now")
					, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					toLogin();
				}
			});
		} else if (type == -1) {
			mEmptyView.showOnlyTip1(ResUtils.drawable(mAct, "wallet_base_common_empty")
					, "近期暂无交易");
			mEmptyView.setonEmptyListener(new WalletBaseEmptyView.OnEmptyClickListener() {
				@Override
				public void onRetry() {
					mEmptyView.setVisibility(View.GONE);
					pullListView.doPullRefreshing(true, 0);
					loadData(true);
				}
			});
			mEmptyView.setRetryBtnVisiablity(View.VISIBLE);
		} else {
			mEmptyView.showOnlyTip1(ResUtils.drawable(mAct, "wallet_base_common_empty")
					, ResUtils.getString(getActivity(), "bd_wallet_no_record"));
			mEmptyView.setRetryBtnVisiablity(View.GONE);
		}
		// Cleared so that no stale rows remain under the empty view.
		mAdapter.clearList();
	}

	private void showPopWindow() {
		// The dismiss listener set in initSelectMenu hides bg_view_pop again.
		mMyTransSelectPopWindow.show(getBdActionBar(), mOrdertype, bg_view_pop);
	}

	/**
	 * Result 0 clears the beans under BEAN_TAG, so the next load gets a fresh bean, then reloads
	 * page one.
	 */
	private void toLogin() {
		if (getActivity() == null) {
			return;
		}
		WalletLoginHelper.getInstance().login(new IWalletLoginCallback() {
			@Override
			public void onLoginResult(int i, String s) {
				if (i == 0) {
					BeanManager.getInstance().removeAllBeans(BEAN_TAG);
					loadData(true);
				}
			}
		});
	}

	/**
	 * The loading dialog is dismissed first, whatever the error. Only error 5003 while not logged
	 * in, and the final branch, reach super.handleFailure.
	 */
	@Override
	public void handleFailure(int method, int errorCode, String msg) {
		WalletGlobalUtils.safeDismissDialog(mAct, -1);
		// Shows the login prompt. If the helper still reports a login, it logs out, toasts any
		// message and finishes the screen.
		if (errorCode == 5003) {
			showEmptyView(null, 1);
			if (WalletLoginHelper.getInstance().isLogin()) {
				WalletLoginHelper.getInstance().handlerWalletError(5003);
				AccountManager.getInstance(mAct.getApplicationContext()).logout();
				if (!TextUtils.isEmpty(msg)) {
					GlobalUtils.toast(mAct, msg);
				}
				finish();
				return;
			}
		} else if (errorCode == 100035 || errorCode == 100036) {
			// Example: 100036 passes type 2 and 100035 passes type 1; the list reloads only when a
			// non-null password comes back.
			int type = errorCode == 100036 ? 2 : 1;
			PassUtil.passNormalized(getActivity(), msg, type, new PasswordControlCallBack.IPwdValidCallBack() {
				@Override
				public void onValid(String pwd) {
					if (pwd != null) {
						//刷新
						loadData(true);
					}
				}
			});
			return;
		} else if (errorCode == 5140
				|| errorCode == 5139) {
			Map params = new HashMap(1);
			params.put("sdk_from", "16");
			// 5140 sends service_type "9" and 5139 sends "0"; the callback reloads whatever the
			// auth result.
			final String frommm = (errorCode == 5140) ? "9" : "0";
			params.put("service_type", frommm);
			BaiduWalletDelegate.getInstance().doRNAuth(mAct, params, new RNAuthCallBack() {
				@Override
				public void onRNAuthResult(int i, String s) {
					loadData(true);
				}
			});
			return;
		} else {
			// On the first page, a negative code shows empty type 2 and any other code shows type
			// 3 with the server message. On later pages only the pull-up state ends and the rows
			// stay.
			if (isFirstRefresh()) {
				if (errorCode < 0)
					showEmptyView(null, 2);
				else
					showEmptyView(msg, 3);
			} else {
				pullListView.onPullUpRefreshComplete();
			}
		}
		super.handleFailure(method, errorCode, msg);
	}

	@Override
	public void handleResponse(int method, Object data, String msg) {
		WalletGlobalUtils.safeDismissDialog(mAct, -1);
		// Method 520 returns a TransOrderListResponse, which the cast relies on.
		if (method == 520) {
			pullListView.onPullDownRefreshComplete();
			TransOrderListResponse obj = (TransOrderListResponse) data;
			if (obj != null && obj.order_type_menu != null && obj.order_type_menu.length > 0)
				initSelectMenu(obj.order_type_menu);
			if (obj != null && obj.trans_info != null && obj.trans_info.length > 0) {
				addListToAdapter(obj.trans_info, mAdapter);
			} else {
				// On a paging response this is ignored by the guard in showEmptyView, so earlier
				// rows stay.
				showEmptyView(null, 0);
			}

			if (obj != null) {
				// Stored only after addListToAdapter, which is what lets that method still see the
				// first page as the first page.
				mThroughDataBean = obj.through_data;
				// Has more data only when is_exist_next_page equals exactly 1.
				pullListView.setHasMoreData(obj.is_exist_next_page == 1);
			}

			if (obj == null || obj.is_exist_next_page == 1) {
				pullListView.onPullUpRefreshComplete();
			}

		} else if (method == 521) {
			// No list change or reload happens here; the task handles its own success.
			deleteTask.onDeleteSuccess();
			GlobalUtils.toast(getActivity(), "交易删除成功");
			return;
		}
	}

	/**
	 * Without a login it shows the login prompt and sends nothing. A first-page call resets the
	 * paging state and shows a loading dialog that both handlers dismiss.
	 */
	public void loadData(boolean isFirstPage) {
		if (!WalletLoginHelper.getInstance().isLogin()) {
			showEmptyView(null, 1);
			return;
		}
		if (isFirstPage) {
			setFirstRefresh();
			WalletGlobalUtils.safeShowDialog(mAct, -1, "");
		}
		TransOrderListBean bean = (TransOrderListBean) PersonalBeanFactory.getInstance().getBean(getActivity(), 520, BEAN_TAG);
		bean.setResponseCallback(this);
		// Parameters: order type, last ctime, last di (both null on the first page), then 1 when
		// isHceList is true and 0 otherwise.
		bean.setRequestParams(mOrdertype, mThroughDataBean == null ? null : mThroughDataBean.last_query_order_ctime, mThroughDataBean == null ? null : mThroughDataBean.last_query_di, isHceList() ? 1 : 0);
		bean.execBean();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancel with null data does not trigger a reload.
		if (data != null) {
			if (requestCode == REQUEST_CODE_TRANS_DETAIL && resultCode == Activity.RESULT_CANCELED) {
				mNeedReload = true;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		com.baidu.wallet.personal.util.TransRecordsPrefs.setNewRecordTip(mAct, false);
		// The layout must be set before mapView fills the @bind fields from the decor view.
		setContentView(ResUtils.layout(mAct, "wallet_personal_trans_records"));
		ViewMappingUtil.mapView(this, getActivity().getWindow().getDecorView());
		// Read before initView and loadData, because the first request sends it.
		mOrdertype = getIntent().getIntExtra("order_type", 0);
		initView();
		loadData(true);
	}

	@Override
	public void onDestroy() {
		// Drops the beans registered under BEAN_TAG while this screen goes away.
		BeanManager.getInstance().removeAllBeans(BEAN_TAG);
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only a resume that reloads drops the paging cursor and group id, so that load asks for
		// the first page and replaces the list; otherwise the next pull-up appends the next page.
		if (mNeedReload) {
			setFirstRefresh();
			loadData(true);
			mNeedReload = false;
		}
	}

	/**
	 * Binds the header rows (ITEM_TYPE 1); only group_name is shown.
	 */
	@BindLayout("wallet_personal_trans_item_head")
	static class GroupHeaderHolder extends BaseListAdapter.BaseViewHolder<TransOrderListResponse.TransDataBean> {
		@bind("group_name")
		TextView groupName;

		public void bindData(TransOrderListResponse.TransDataBean c_item, int c_position, Context c_context, BaseListAdapter<TransOrderListResponse.TransDataBean> adapter) {
			groupName.setText(c_item.group_name);
		}

		@Override
		public void setView(final TransOrderListResponse.TransDataBean item, final int position, final Context c, final BaseListAdapter<TransOrderListResponse.TransDataBean> adapter) {
			bindData(item, position, c, adapter);
		}
	}

	/**
	 * Binds one transaction row: icon, time, name, status color and text, signed amount and the
	 * divider above it.
	 */
	@BindLayout("wallet_personal_trans_item")
	static class TransItemHolder extends BaseListAdapter.BaseViewHolder<TransOrderListResponse.TransDataBean> {
		@bind("bd_wallet_sp_icon")
		NetImageView spIcon;
		@bind("bd_wallet_trans_time")
		TextView transTime;
		@bind("bd_wallet_goods_name")
		TextView goodsName;
		@bind("bd_wallet_trans_status")
		TextView transStatus;
		@bind("bd_wallet_trans_amount")
		TextView transAmount;
		@bind("inner_divier")
		View innerDivider;

		/**
		 * 更新分割线显示情况
		 * 1、排除没有前一条数据的情况
		 * 2、当前数据为CONTENT时，前一条数据为HEAD，不显示分割线
		 *
		 * @param position
		 * @param adapter
		 */
		private void updateDividerVisibility(int position, BaseListAdapter<TransOrderListResponse.TransDataBean> adapter) {
			if (position - 1 < 0) {//当position为0时，不用判断前一条数据是不是分组
				innerDivider.setVisibility(View.GONE);
				return;
			}
			// Example: for rows header, item, item, the item at 1 hides its divider and the item
			// at 2 shows it.
			TransOrderListResponse.TransDataBean previous = adapter.getItem(position - 1);
			if (previous.ITEM_TYPE == 1) {
				innerDivider.setVisibility(View.GONE);
			} else {
				innerDivider.setVisibility(View.VISIBLE);
			}
		}

		public void bindData(TransOrderListResponse.TransDataBean c_item,
		                     int c_position,
		                     Context c_context, BaseListAdapter<TransOrderListResponse.TransDataBean> adapter) {
			spIcon.setVisibility(View.VISIBLE);
			// The default drawable is set first, then the URL is passed to NetImageView.
			spIcon.setImageResource(ResUtils.drawable(c_context, "wallet_base_trans_default_icon"));
			spIcon.setImageUrl(c_item.sp_url);

			com.baidu.wallet.personal.ui.TransStatusColorHelper orderTypeConv = new com.baidu.wallet.personal.ui.TransStatusColorHelper(c_context);
			// The color depends on both order_type and state.
			transStatus.setTextColor(orderTypeConv.getStatusColor(c_item.order_type, c_item.state));

			transStatus.setText(c_item.state_name);
			transTime.setText(c_item.create_time_desc);
			// behav 1 gives "-", behav 2 gives "+", and 0 or any other value gives no sign.
			// Example: behav 1 puts "-" before goods_amount formatted through the "bd_wallet_yuan"
			// string.
			String sign = "";
			if (c_item.behav == 0) {
				sign = "";
			} else if (c_item.behav == 1) {
				sign = "-";
			} else if (c_item.behav == 2) {
				sign = "+";
			}
			transAmount.setText(sign + String.format(ResUtils.getString(c_context, "bd_wallet_yuan"), c_item.goods_amount));

			goodsName.setText(c_item.goods_name);
			// Runs after the content is bound, because the divider depends on the previous row in
			// the adapter.
			updateDividerVisibility(c_position, adapter);
		}

		@Override
		public void setView(final TransOrderListResponse.TransDataBean item, final int position, final Context c, final BaseListAdapter<TransOrderListResponse.TransDataBean> adapter) {
			bindData(item, position, c, adapter);
		}
	}
}
