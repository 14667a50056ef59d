/*
 * Supplies the load-more callback for the file search list; refresh and state changes do nothing.
 */
package com.baidu.hi.file.view;

import com.baidu.hi.email.R;
import com.baidu.hi.search.SearchPanel;
import com.baidu.hi.utils.NetworkUtil2;
import com.baidu.hi.utils.ToastUtil;

class FileListActivity$2 implements SearchPanel.SearchRefreshCallback {
	final FileListActivity activity;

	FileListActivity$2(FileListActivity activity) {
		this.activity = activity;
	}

	public void onLoadMore() {
		// The work is posted to the activity's handler. With no network a toast is shown and the
		// footer is reset without moving the page. Otherwise page is incremented before the same
		// query is searched again.
		this.activity.handler.post(new Runnable() {
			public void run() {
				if (!NetworkUtil2.isConnected()) {
					ToastUtil.showToast(R.string.network_not_available);
					FileListActivity$2.this.activity.searchListView.resetListViewFooter();
					return;
				}
				FileListActivity$2.this.activity.page++;
				FileListActivity$2.this.activity.doSearchFiles(FileListActivity$2.this.activity.queryWord);
			}
		});
	}

	public void onRefresh() {
	}

	public void onStateChanged(int paramInt) {
	}
}
