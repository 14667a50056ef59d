/*
 * Lets the user search public accounts by keyword, page through the results and open a detail
 * screen for a tapped row. The search button, the Enter or Search key and the hint row all lead to
 * startSearch, which asks SearchPublicAccountLoader for page 1; scrolling to the end of the list
 * asks for the page held in pageCnt. Replies arrive in onSuccess or onFailure, which parse rows
 * into lstDataTemp and post message codes to a handler. handleMessage then copies lstDataTemp into
 * lstData, the list the adapter shows. Between onCreate and onDestroy the activity is registered
 * on the event bus, so suggested accounts can fill the list while the search box is empty.
 */
package com.baidu.hi.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.common.AccountUtil;
import com.baidu.hi.eapp.event.GetPublicAccountSuggestEvent;
import com.baidu.hi.entity.PublicAccount;
import com.baidu.hi.callback.RequestTag;
import com.baidu.hi.callback.Callback;
import com.baidu.hi.net.SearchPublicAccountLoader;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.widget.LoadMoreListView;
import com.squareup.otto.Subscribe;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索公众号
 */
public class AddPublicAccount extends BaseActivity implements
		Callback {

	/**
	 * Message codes posted by the network callbacks and dispatched in handleMessage; each value
	 * must stay distinct.
	 */
	private static final int UPDATE_UI = 1;
	private static final int SEARCH_NO_RESULT = 2;
	private static final int LOAD_MORE_COMPLETE = 3;
	private static final int LOAD_FAIL = 4;

	private static final String TAG = "AddPublicAccount";

	/**
	 * Acts as the search button: it is disabled when the box is empty and by searchPublicAccount,
	 * and each of the four result messages re-enables it.
	 */
	Button btnCancel;
	EditText edtSearchContent;
	ImageView ivDelete;
	ProgressBar progressbar;
	ImageView ivSearch;

	private LoadMoreListView listview;
	/**
	 * Rows the adapter displays; network code never appends to it directly, it is refilled only
	 * from lstDataTemp on UPDATE_UI or from suggestion events, and cleared on every edit.
	 */
	List<PublicAccount> lstData = new ArrayList<>();
	/**
	 * Accumulates parsed rows across pages; cleared when a new search starts and when page 1
	 * arrives, and locked on itself while onSuccess fills it.
	 */
	private final List<PublicAccount> lstDataTemp = new ArrayList<>();
	com.baidu.hi.adapter.PublicAccountSearchAdapter adapter;
	/**
	 * Next page to request when loading more. New searches and last-page or unrecognised replies
	 * reset it to 1, and each code-210 reply increments it; a first search answered with 210
	 * leaves it at 2, so the next load-more asks for current_page 2.
	 */
	int pageCnt = 1;

	String strSearch;
	SearchPublicAccountLoader loader;
	TextView tvNoUser;
	/**
	 * Code from the last reply: 200 marks the last page, 210 means more pages exist. It starts at
	 * 200, so load-more requests are refused until some search has returned 210.
	 */
	int searchResult = 200;

	private final boolean isNeedHideSearchStyle = true;

	TextView tvSearchHint;
	LinearLayout layHint;

	@Override
	protected int getLayoutId() {
		return R.layout.add_public;
	}

	@Override
	protected void initView(final Context context) {

		// 搜索框
		edtSearchContent = (EditText) findViewById(R.id.search_edit);
		listview = (LoadMoreListView) findViewById(R.id.result_list);
		btnCancel = (Button) findViewById(R.id.search_bt);
		btnCancel.setEnabled(false);
		ivDelete = (ImageView) findViewById(R.id.search_delete);
		tvNoUser = (TextView) findViewById(R.id.no_user);
		initHintView();
	}

	/**
	 * The hint row starts hidden; tapping it runs startSearch directly, without resetting
	 * lstDataTemp or pageCnt as searchPublicAccount does.
	 */
	private void initHintView() {
		layHint = (LinearLayout) findViewById(R.id.lay_hint);
		layHint.setVisibility(View.GONE);
		tvSearchHint = (TextView) findViewById(R.id.tv_hint);
		ivSearch = (ImageView) findViewById(R.id.iv_enter);
		progressbar = (ProgressBar) findViewById(R.id.processBar);
		layHint.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startSearch();
			}
		});
	}

	@Override
	protected Handler initHandler() {
		return null;
	}

	@Override
	protected void initListener(final Context context) {
		// Each edit clears the shown rows at once; afterTextChanged then updates the controls and
		// keeps the text in strSearch for later requests.
		TextWatcher textWatcher = new TextWatcher() {
			@Override
			public void onTextChanged(final CharSequence s,
										 final int start,
										 final int before,
										 final int count) {
				// 输入时清空原列表
				if (lstData != null) {
					lstData.clear();
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void beforeTextChanged(final CharSequence s, final int start,
					final int count, final int after) {

			}

			@SuppressLint("SetTextI18n")
            @Override
			public void afterTextChanged(final Editable s) {
				LogUtil.d(TAG, "=============>" + s.toString());
				// 如果当前有字，则“搜索”可以直接点击
				if (s.toString().length() > 0) {
					btnCancel.setEnabled(true);
					ivDelete.setVisibility(View.VISIBLE);
				} else {
					layHint.setVisibility(View.GONE);
					btnCancel.setEnabled(false);
					ivDelete.setVisibility(View.GONE);
				}
				strSearch = s.toString();
				tvNoUser.setVisibility(View.GONE);
			}
		};
		edtSearchContent.addTextChangedListener(textWatcher);
		edtSearchContent.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// A search starts only on a key press, not the release, with Search or Enter while
				// the input method is active for this field; returning false lets every key
				// continue to the field's default handling.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (event.getAction() == KeyEvent.ACTION_DOWN && imm.isActive(v)
						&& (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_ENTER)) {
					searchPublicAccount();
				}
				return false;
			}
		});
		AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, final int position,
					final long id) {
				// Positions at or past the end of lstData are ignored; the chosen account goes to
				// PublicAccountDetail as a serializable extra under "account".
				if (position < lstData.size()) {
					PublicAccount info = lstData.get(position);
					if (info != null) {
						Bundle bundle = new Bundle();
						bundle.putSerializable("account", info);
						Intent intent = new Intent();
						intent.putExtras(bundle);
						intent.setClass(AddPublicAccount.this, PublicAccountDetail.class);
						startActivity(intent);
					}
				}
			}
		};
		listview.setOnItemClickListener(itemClickListener);
		listview.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				LogUtil.d(TAG, "=============>load more");
				// No request is made after a last-page reply (code 200), or before any search has
				// returned 210.
				if (searchResult == 200) {
					return;
				}
				// 滚动到最下部和到底全时开始加载更多
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("uid",AccountUtil.getInstance()
							.getCurrentUser().imid);
					jsonObject.put("current_page", pageCnt);
					jsonObject.put("page_size", 10);
					jsonObject.put("query", strSearch);
					jsonObject.put("client_type", "android");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				loader.setParams(jsonObject);
				loader.load(AddPublicAccount.this);
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				searchPublicAccount();
			}
		});

		ivDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Clearing the text also fires the text watcher, which hides the delete icon and
				// disables the button.
				edtSearchContent.setText("");
				if (lstData != null) {
					lstData.clear();
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * 查询公众号
	 */
	void searchPublicAccount() {
		// Starts a fresh search: the button stays disabled until a result message re-enables it,
		// and both lists are emptied and paging rewound to page 1 before the request goes out.
		btnCancel.setEnabled(false);
		if (lstData != null) {
			lstData.clear();
			adapter.notifyDataSetChanged();
		}
		lstDataTemp.clear();
		pageCnt = 1;
		startSearch();
	}

	void startSearch() {
		// Allows load-more again on the list; a last-page reply turns it off.
		listview.setContinueStatus(true);
		if (lstData != null) {
			lstData.clear();
			adapter.notifyDataSetChanged();
		}
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("uid", AccountUtil.getInstance()
					.getCurrentUser().imid);
			// Always page 1, whatever pageCnt holds; a null or empty strSearch is sent as an empty
			// query.
			jsonObject.put("current_page", 1);
			jsonObject.put("page_size", 10);
			jsonObject.put(
					"query",
					new String((TextUtils.isEmpty(strSearch) ? "" : strSearch)
							.getBytes(), "utf-8"));
			jsonObject.put("client_type", "android");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		loader.setParams(jsonObject);
		loader.load(AddPublicAccount.this);
		// Swaps the search icon for the progress bar while the request runs; only the LOAD_FAIL
		// message swaps them back.
		ivSearch.setVisibility(View.GONE);
		progressbar.setVisibility(View.VISIBLE);

    }

	@Override
	protected void initParam(final Context context) {
		// The loader is created once and reports to this activity's onSuccess and onFailure. The
		// adapter wraps lstData itself, so changes to that list must be followed by
		// notifyDataSetChanged.
		if (loader == null) {
			loader = new SearchPublicAccountLoader();
			loader.addListener(this);
		}
		adapter = new com.baidu.hi.adapter.PublicAccountSearchAdapter(this, lstData);
		listview.setAdapter(adapter);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registering here and unregistering in onDestroy bounds the period in which
		// onGetPublicAccountSuggestEvent can be called.
		HiApplication.getInstance().registerBus(this);
	}

	@Override
	protected void onDestroy() {
		HiApplication.getInstance().unregisterBus(this);
		super.onDestroy();
	}

	@Override
	public boolean dispatchTouchEvent(final MotionEvent ev) {
		return dispatchTouchProcess(ev);
	}

	@Override
	protected void checkFling(final int direction) {
		// A rightward fling closes the screen; other directions are ignored.
		if (direction == GESTURE_FLING_RIGHT) {
			AddPublicAccount.this.finish();
		}
	}

    /**
     * handler处理消息体
     */
    void handleMessage(final Message msg) {
        // Runs on the handler's thread, so the view changes caused by replies happen here rather
        // than in the callbacks.
        switch (msg.what) {
            case UPDATE_UI: {
                // Refills lstData in place from the accumulated pages, so after page 2 the list
                // shows pages 1 and 2 together.
                if (lstData != null) {
                    lstData.clear();
                } else {
                    lstData = new ArrayList<>();
                }
                lstData.addAll(lstDataTemp);
                btnCancel.setEnabled(true);
                adapter.notifyDataSetChanged();
                layHint.setVisibility(View.GONE);
            }
            break;
            case SEARCH_NO_RESULT: {
                tvNoUser.setVisibility(View.VISIBLE);
                layHint.setVisibility(View.GONE);
                btnCancel.setEnabled(true);
            }
            break;
            case LOAD_MORE_COMPLETE: {
                listview.onLoadMoreComplete();
                btnCancel.setEnabled(true);
            }
            break;
            case LOAD_FAIL: {
                ivSearch.setVisibility(View.VISIBLE);
                progressbar.setVisibility(View.GONE);
                btnCancel.setEnabled(true);
                Toast.makeText(AddPublicAccount.this, getText(R.string.fail_hint), Toast.LENGTH_SHORT).show();
            }
            break;
        }
    }

	@Override
	public void onSuccess(final RequestTag req, final String response) {
		// Locks on the activity so two replies are never parsed at the same time.
		synchronized (this) {
			if (req.getClass() == SearchPublicAccountLoader.class) {
				try {
					JSONObject resultObj = new JSONObject(response);
					JSONArray resultArray = null;
					String contacts = resultObj.optString("contacts");
					// The code is read before the contacts array; getInt throws when "code" is
					// absent, which lands in the catch and is only logged.
					searchResult = resultObj.getInt("code");
					// optString yields an empty string, not null, when "contacts" is missing, and
					// parsing that empty string throws into the catch below.
					if (contacts != null) {
						resultArray = new JSONArray(contacts);
						// An empty array shows the no-result label and skips UPDATE_UI, so the
						// list keeps its current contents.
						if (resultArray.length() == 0) { // 无结果
							Message msg = new Message();
							msg.what = SEARCH_NO_RESULT;
							handler.sendMessage(msg);
							return;
						}
						synchronized (lstDataTemp) {
							// Page 1 replaces earlier rows; later pages add to them.
							if (pageCnt == 1) {
								lstDataTemp.clear();
							}

							// Code 200 resets paging and disables load-more; code 210 advances
							// pageCnt for the next request. Any other code resets paging and
							// returns before adding rows or posting UPDATE_UI.
							if (searchResult == 200) {//最后一页
								pageCnt = 1;
								listview.setContinueStatus(false);

								Message msg = new Message();
								msg.what = LOAD_MORE_COMPLETE;
								handler.sendMessage(msg);

							} else if (searchResult == 210) {// 可加载下一页
								Message msg = new Message();
								msg.what = LOAD_MORE_COMPLETE;
								handler.sendMessage(msg);
								pageCnt++;

							} else {
								pageCnt = 1;
								return;
							}

							// Missing numbers become 0, missing strings become empty and ability
							// defaults to 1; menu and profile are stored as JSON text only when
							// present as objects.
							for (int i = 0; i < resultArray.length(); i++) {
								JSONObject contactObj = resultArray.getJSONObject(i);
								PublicAccount publicAccount = new PublicAccount();
								publicAccount.setPuid(contactObj.optLong("puid"));
								publicAccount.setCorpId(contactObj.optLong("corp_id"));
								publicAccount.setAgentId(contactObj.optLong("agent_id"));
								publicAccount.setName(contactObj.optString("name", ""));
								publicAccount.setCorpId(contactObj.optLong("corp_id"));
								publicAccount.setPicUrl(contactObj.optString("pic_url", ""));
								publicAccount.setDescription(contactObj.optString("description", ""));
								publicAccount.setVerifyInfo(contactObj.optString("verify_info", ""));
								publicAccount.setUpdateTime(contactObj.optLong("last_update_time"));
								publicAccount.setAbility(contactObj.optInt("ability", 1));
								publicAccount.setLm(contactObj.optLong("lm"));
								if (contactObj.has("menu")) {
									JSONObject menu = contactObj.optJSONObject("menu");
									if (menu != null) {
										publicAccount.setMenu(menu.toString());
									}
								}
								if (contactObj.has("profile")) {
									JSONObject profile = contactObj.optJSONObject("profile");
									if (profile != null) {
										publicAccount.setProfile(profile.toString());
									}
								}
								lstDataTemp.add(publicAccount);
							}
						}
					}
					// When rows were parsed, LOAD_MORE_COMPLETE was queued first, so the handler
					// ends the list's loading state before refreshing the rows.
					Message msg = new Message();
					msg.what = UPDATE_UI;
					handler.sendMessage(msg);
				} catch (JSONException e) {
					LogUtil.e(TAG, "", e);
				}
			}
		}
	}

	@Override
	public void onFailure(final RequestTag req, final String errorString) {
		// Any failure, whether from a first search or a load-more, restores the search icon,
		// re-enables the button and shows a toast.
		Message msg = new Message();
		msg.what = LOAD_FAIL;
		handler.sendMessage(msg);
	}

	/**
	 * Holds the activity weakly, so queued messages do not keep a finished activity alive;
	 * messages that arrive after it has been collected are dropped.
	 */
	private static class WeakActivityHandler extends Handler {
		private final WeakReference<AddPublicAccount> activityRef;

		WeakActivityHandler(final AddPublicAccount activity) {
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			AddPublicAccount activity = activityRef.get();
			if (activity == null) {
				return;
			}
			activity.handleMessage(msg);
		}
	}

	/**
	 * Built during construction, so it is bound to the looper of the thread that creates the
	 * activity.
	 */
	private final Handler handler = new WeakActivityHandler(this);

	/**
	 * 接收otto事件，搜索框为空时显示推荐的公众号
	 */
	@Subscribe
	public void onGetPublicAccountSuggestEvent(final GetPublicAccountSuggestEvent event) {
		// Suggestions are shown only when the event carries at least one account and the search
		// box is empty, so they do not replace the results of a typed search.
		if (event != null && event.getPublicAccounts() != null && event.getPublicAccounts().size() > 0
				&& edtSearchContent != null && lstData != null && adapter != null
				&& (edtSearchContent.getText() == null || TextUtils.isEmpty(edtSearchContent.getText().toString()))) {
			lstData.clear();
			lstData.addAll(event.getPublicAccounts());
			adapter.notifyDataSetChanged();
		}
	}
}
