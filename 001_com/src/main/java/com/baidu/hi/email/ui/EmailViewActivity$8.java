/*
 * Listener for an attachment fetch on an already shown message. Every UI step is posted to the
 * activity's mHandler rather than run in the callback itself. An error with code 2 opens
 * authorization and other errors are only logged, progress is only logged, and on success the
 * message body is loaded into the WebView again from its data directory.
 */
package com.baidu.hi.email.ui;

import com.baidu.hi.email.store.EmailCalendarEvent;
import com.baidu.hi.email.store.EmailEntity;
import com.baidu.hi.email.store.ExchangeSyncTask;
import com.baidu.hi.email.store.Message2;
import com.baidu.hi.utils.LogUtil;

class EmailViewActivity$8 implements ExchangeSyncTask.ResultListener {
    final EmailViewActivity activity;
    final Message2 storeItem;

    EmailViewActivity$8(EmailViewActivity activity, Message2 storeItem) {
        this.activity = activity;
        this.storeItem = storeItem;
    }

    public void onError(final int errorCode, String errorInfo) {
    	LogUtil.e(EmailViewActivity.TAG, "NotifyMail::FetchAttachmentTask::onError " + errorCode + " " + errorInfo);
    	this.activity.mHandler.post(new Runnable() {
			@Override
			public void run() {
				switch(errorCode) {
	        	case 2:
	        		EmailViewActivity$8.this.activity.gotoAuthed();
	        		break;
	        	default:
	        		break;
	        	}
			}
    	});
    }

    public void onProgress(int percent) {
    	LogUtil.d(EmailViewActivity.TAG, "NotifyMail::FetchAttachmentTask::percent " + percent);
    }

    public void onResult(EmailEntity entity) {
    	LogUtil.d(EmailViewActivity.TAG, "NotifyMail::FetchAttachmentTask::onResult ");
    	this.activity.mHandler.post(new Runnable() {
			@Override
			public void run() {
				// The WebView is checked for null when the posted step runs, and the reload is
				// skipped if it is missing.
				if (null != EmailViewActivity$8.this.activity.mWebView) {
		    		// Same loading path as the non-file branch of EmailViewActivity$7: the data
		    		// directory is the base URL, and calendar events get a formatted prefix.
		    		EmailViewActivity$8.this.activity.mWebView.loadDataWithBaseURL(storeItem.getDataDir(), 
		    				storeItem.getBody().getHtmlBody(EmailViewActivity$8.this.activity.isEmail() 
		    						? "" : EmailViewActivity$8.this.activity.formatBodyPrefix((EmailCalendarEvent)storeItem)), "text/html", "utf-8", null);
				}
			}
    		
    	});
    }
}
