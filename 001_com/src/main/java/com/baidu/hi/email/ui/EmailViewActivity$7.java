/*
 * Runnable that shows a loaded message: it removes the loading view, reveals the member detail
 * text and the content area, shows the formatted received time, and loads the body into the
 * WebView.
 */
package com.baidu.hi.email.ui;

import android.view.View;

import com.baidu.hi.email.store.EmailCalendarEvent;
import com.baidu.hi.email.store.Message2;
import com.baidu.hi.utils.LogUtil;

class EmailViewActivity$7 implements Runnable {
    final EmailViewActivity activity;
    final Message2 storeItem;

    EmailViewActivity$7(EmailViewActivity activity, Message2 storeItem) {
        this.activity = activity;
        this.storeItem = storeItem;
    }

	public void run() {
		this.activity.dismissMailLoading();

		if (null != this.activity.mMemberDetailTxt) {
			this.activity.mMemberDetailTxt.setVisibility(View.VISIBLE);
		}
		if (null != this.activity.mReceivedTimeTxt) {
			this.activity.mReceivedTimeTxt.setText(this.activity.formatDateTime(this.activity.mMessage.getTimeStamp()));
		}

		if (null != this.activity.mMailContentContainer) {
			this.activity.mMailContentContainer.setVisibility(View.VISIBLE);
		}
		LogUtil.d(EmailViewActivity.TAG, "NotifyMail::StoreManager::getDataDir "
				+ (this.storeItem.hasHtmlFile() ? this.storeItem.getHtmlFilePath() : this.storeItem.getDataDir()));
		if (this.storeItem.hasHtmlFile()) {
			this.activity.mWebView.loadUrl("file://" + this.storeItem.getHtmlFilePath());
		}
		else {
			// Plain mail gets an empty prefix; any other item is cast to EmailCalendarEvent, and
			// the text from formatBodyPrefix is passed to getHtmlBody as the prefix.
			this.activity.mWebView.loadDataWithBaseURL(this.storeItem.getDataDir(), this.storeItem.getBody().getHtmlBody(this.activity.isEmail() ? "" : this.activity.formatBodyPrefix((EmailCalendarEvent)this.storeItem)), "text/html", "utf-8", null);
		}
	}
}
