/*
 * Receives download progress and outcome from an ExchangeSyncTask and mirrors them into the
 * attachment activity's file status and views. Each callback moves to the UI thread with
 * runOnUiThread before touching fileStatus or calling setupViews, so the task may invoke it from
 * any thread. Progress sets status 1 and passes the percent, success sets 3, and an error sets 5
 * and then picks a toast or authorization by error code.
 */
package com.baidu.hi.email.ui;

import android.widget.Toast;

import com.baidu.hi.email.R;
import com.baidu.hi.email.store.EmailEntity;
import com.baidu.hi.email.store.ExchangeSyncTask;
import com.baidu.hi.utils.LogUtil;

class EmailAttachmentActivity$5 implements ExchangeSyncTask.ResultListener {
    final EmailAttachmentActivity activity;

    EmailAttachmentActivity$5(EmailAttachmentActivity activity) {
        this.activity = activity;
    }

    public void onError(final int errorCode, final String errorInfo) {
        LogUtil.e(EmailAttachmentActivity.TAG, "NotifyMail::FetchTaskListener::onError " + errorCode + " errorInfo: " + errorInfo);
        this.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Status 5 is drawn with no percent (-1), and it is the same value
				// AttachmentHandler treats as an auto-download request after login.
				EmailAttachmentActivity$5.this.activity.fileStatus = 5;
		        EmailAttachmentActivity$5.this.activity.setupViews(EmailAttachmentActivity$5.this.activity.fileStatus, -1);
		        // Code 1 shows a network error toast, code 2 switches to authorization through
		        // gotoAuthed, and any other code shows a generic download failure toast.
		        switch(errorCode) {
		    	case 1:
		    		Toast.makeText(EmailAttachmentActivity$5.this.activity, R.string.alert_network_error, Toast.LENGTH_LONG).show();
		    		break;
		    	case 2:
		    		EmailAttachmentActivity$5.this.activity.gotoAuthed();
		    		break;
		    	default:
		    		Toast.makeText(EmailAttachmentActivity$5.this.activity, R.string.file_download_error, Toast.LENGTH_LONG).show();
		    	}
			}
		
		});
    }

    public void onProgress(final int percent) {
        LogUtil.d(EmailAttachmentActivity.TAG, "NotifyMail::FetchTaskListener::onProgress " + percent);
        this.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Progress that arrives after the user cancelled is dropped, so it can't switch
				// the status back to 1 and redraw the progress.
				if (EmailAttachmentActivity$5.this.activity.hasDownloadCancel) {
					return;
				}

				EmailAttachmentActivity$5.this.activity.fileStatus = 1;
				EmailAttachmentActivity$5.this.activity.setupViews(EmailAttachmentActivity$5.this.activity.fileStatus, percent);
			}        	
        });
    }

    public void onResult(EmailEntity entity) {
        LogUtil.d(EmailAttachmentActivity.TAG, "NotifyMail::FetchTaskListener::onResult:" + entity);
        this.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				EmailAttachmentActivity$5.this.activity.fileStatus = 3;
		        EmailAttachmentActivity$5.this.activity.setupViews(EmailAttachmentActivity$5.this.activity.fileStatus, -1);
			}
        });
    }
}
