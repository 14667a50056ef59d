/*
 * Screen that lists the senders, recipients and copy recipients of a mail. onCreate finds the
 * views, reads the from, to and cc string arrays from the intent extras, and then starts a
 * MemberLoadTask. The task parses each address into a MemberInfo in the background and, back on
 * the UI thread, hands the count to setData2List, which attaches a MemberAdapter. A right fling or
 * the back button closes the screen.
 */
package com.baidu.hi.email.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.email.R;
import com.baidu.hi.email.ui.member.MemberAdapter;
import com.baidu.hi.mail.eas.providers.Address;
import com.baidu.hi.utils.LogUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class EmailMemberDetailActivity extends BaseActivity {
	static final String TAG = EmailMemberDetailActivity.class.getSimpleName();
	/**
	 * One row of the member list; type records which field the address came from: 0 for from, 1
	 * for to, 2 for cc.
	 */
	public static class MemberInfo {
		public final String name;
		public final String address;
		public final int type;

		MemberInfo(String name, String address, int type) {
			this.name = name;
			this.address = address;
			this.type = type;
		}
	};

	// UI
	private Button mBackBtn;
	private ListView mListView;
	
	/**
	 * Filled by the background load and then handed to the adapter; it is cleared and rebuilt on
	 * each fillAddressLists call.
	 */
	private final ArrayList<MemberInfo> mMemberList = new ArrayList<MemberInfo>();

	private String[] mFrom;
	private String[] mTo;
	private String[] mCc;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Order matters: initView has to run first, because initListener sets a listener on
		// mBackBtn and the load started by initParam ends by setting an adapter on mListView.
		initView();
		initParam();
		initListener();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		return dispatchTouchProcess(event);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.hi_member_detail;
	}

	@Override
	protected Handler initHandler() {
		return null;
	}
	
	@Override
	protected void checkFling(int flingState) {
		switch (flingState) {
		case GESTURE_FLING_RIGHT:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * These Context overloads are left empty; the private no-argument versions below do the work,
	 * called from onCreate.
	 */
	@Override
	protected void initListener(Context context) {

	}
	
	@Override
	protected void initParam(Context context) {

	}

	@Override
	protected void initView(Context context) {

	}
	
	private void initListener() {
		mBackBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.d(TAG, "NotifyMail::Click back");
				EmailMemberDetailActivity.this.finish();
			}
		});
	}
	
	private void initParam() {
		// Without extras the three arrays stay null, renderMemberList skips them, and the list
		// ends up empty.
		final Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mFrom = bundle.getStringArray("from");
			mTo = bundle.getStringArray("to");
			mCc = bundle.getStringArray("cc");
		}
		
		initMemberData();
	}
	
	private void initMemberData() {
		MemberLoadTask task = new MemberLoadTask(this);
		if (task.getStatus() != Status.RUNNING) {
			executeAsyncTask(task);
		}
	}

	/**
	 * Runs the task on the shared thread pool executor rather than the default serial one, so it
	 * doesn't wait behind other queued AsyncTasks.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void executeAsyncTask(AsyncTask<String, Integer, Integer> task) {
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	private void initView() {
		mBackBtn = (Button) findViewById(R.id.back_btn);
		
		TextView titleTxt = (TextView) findViewById(R.id.title_text);
		if (titleTxt != null) {
			titleTxt.setText(R.string.member_detail);
			titleTxt.setVisibility(View.VISIBLE);
		}
		
		mListView = (ListView) findViewById(R.id.member_list);
	}
	
	private void renderMemberList(ArrayList<MemberInfo> list,
			String[] addrList, int type) {
		// Null or empty arrays add nothing, and entries that Address.getEmailAddress turns into
		// null are skipped, so the list can be shorter than the input.
		if (addrList == null || addrList.length == 0) {
			return;
		}

		LogUtil.d(TAG, "NotifyMail::Member " + type + " size is " + addrList.length);
		Address email;
		for (String addr : addrList) {
			email = Address.getEmailAddress(addr);
			if (email != null) {
				list.add(new MemberInfo(email.getName(), email.getAddress(), type));
			}
		}
	}

	/**
	 * 填充邮件地址列表
	 * 
	 * @return 联系人列表的总数
	 */
	int fillAddressLists() {
		mMemberList.clear();

		// Fills in from, to, cc order, so senders come first; for example, 1 sender, 2 recipients
		// and no cc give a count of 3 if every address parses.
		renderMemberList(mMemberList, mFrom, 0);
		renderMemberList(mMemberList, mTo, 1);
		renderMemberList(mMemberList, mCc, 2);

		return mMemberList.size();
	}
	
	void setData2List(int count) {
		LogUtil.d(TAG, "NotifyMail::Member size is " + count);
		// A zero count leaves the list view without an adapter and only logs an error.
		if ( count > 0 ) {
			MemberAdapter adapter = new MemberAdapter(this, mMemberList);
			mListView.setAdapter(adapter);
		}
		else {
			Log.e(TAG, "NotifyMail::Member size is Zero!");
		}
	}
	
	/**
	 * Holds the activity weakly so the background load doesn't keep a closed screen alive; both
	 * steps stop once the activity is gone or finishing.
	 */
	private static class MemberLoadTask extends AsyncTask<String, Integer, Integer> {
		private final WeakReference<EmailMemberDetailActivity> activityRef;
		
		MemberLoadTask(EmailMemberDetailActivity instance) {
			activityRef = new WeakReference<EmailMemberDetailActivity>(instance);
		}

		@Override
		protected Integer doInBackground(String... params) {
			return loadMembers(params);
		}

		protected Integer loadMembers(String... params){
			EmailMemberDetailActivity instance = activityRef.get();
			if (null == instance || instance.isFinishing()) {
				return null;
			}
			return instance.fillAddressLists();
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			showMembers(result);
		}
		
		protected void showMembers(Integer result) {
			EmailMemberDetailActivity parentActivity = activityRef.get();
			if (null == parentActivity || parentActivity.isFinishing()) {
				return;
			}
			
			parentActivity.setData2List(result);
		}
	}
}
