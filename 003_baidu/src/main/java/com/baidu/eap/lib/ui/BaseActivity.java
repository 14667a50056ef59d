/*
 * Base screen for the library's activities: it ties each screen to the session it was opened with,
 * applies the locale from the SDK config, and offers shared progress and error dialogs and
 * tracking of background tasks. onCreate records the current session id, or restores it from saved
 * state. onStart and a local login broadcast then compare that id with the SDK's current one and
 * finish the screen when they differ. Subclasses start work through executeTask, which records
 * each task so that cancelling the progress dialog cancels them. Dialog id 0 is the progress
 * spinner and id 1 the error alert, whose text is taken from the args bundle each time it is
 * shown.
 */
package com.baidu.eap.lib.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

import com.baidu.bpit.android.utils.LocaleOverrider;
import com.baidu.eap.lib.AuthException;
import com.baidu.eap.lib.R;
import com.baidu.eap.lib.AppConfig;
import com.baidu.eap.lib.AuthSdk;
import com.baidu.eap.lib.internal.SessionManagerBase;

import java.util.LinkedList;

public abstract class BaseActivity extends Activity {
	private String sessionId;

	/**
	 * Tasks started through executeTask, newest first; cancelTasks walks this list, and entries
	 * leave it only through removeTask.
	 */
	private LinkedList<AsyncTask> runningTasks = new LinkedList<AsyncTask>();
	
	/**
	 * With type 1 an empty or null message goes to showErrorDialog, which then dismisses the error
	 * dialog; with any other type an empty message shows nothing.
	 */
	private void showMessage(String message, int type) {
		// type 1 shows an alert dialog, anything else a toast
		if(type == 1) {
			showErrorDialog(message);
		} else if(!TextUtils.isEmpty(message)){
			Toast.makeText(createThemedContext(), message, Toast.LENGTH_LONG).show();
		}
	}
	
	// Closes the screen once the session differs from the one it was opened with.
	private void checkSession() {
		// TextUtils.equals treats two nulls as equal, so a screen opened with no session stays
		// open while there is still none; the cast throws ClassCastException if the SDK instance
		// is not a SessionManagerBase.
		if(!TextUtils.equals(((SessionManagerBase)AuthSdk.getInstance()).getSessionId(), sessionId)) {
			finish();
		}
	}
	
	/**
	 * Static so the same override can be applied to any context; with no config set, the context
	 * keeps its current locale.
	 */
	public static void applyLocale(Context context)
	{
		AppConfig config = AuthSdk.getInstance().getConfig();
		if(config != null)
		{
			LocaleOverrider.overrideLocale(context, config.getLocale());
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// Sets the configured locale again once the new configuration has been applied.
		applyLocale(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Applied before super.onCreate so resources loaded during creation already use the
		// override.
		applyLocale(this);
		super.onCreate(savedInstanceState);
		// After recreation the saved id is kept instead of the current one, so a session that
		// changed while the screen was gone still closes it in onStart.
		if(savedInstanceState != null) {
			sessionId = savedInstanceState.getString("hangingSessionId");
		} else {
			sessionId = ((SessionManagerBase)AuthSdk.getInstance()).getSessionId();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch(id) {
		case 0:
			ProgressDialog progress = new ProgressDialog(createThemedContext());
			progress.setIndeterminate(true);
			progress.setMessage(getString(R.string.progress));
			// Cancelling the spinner cancels every tracked task.
			progress.setOnCancelListener(new OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					cancelTasks();
				}
			});
			dialog = progress;
			break;
		case 1:
			// The default error text set here is replaced in onPrepareDialog each time the dialog
			// is shown.
			dialog = new Builder(createThemedContext()).setTitle(null).setMessage(R.string.error_default).setPositiveButton(android.R.string.ok, null).create();
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		super.onPrepareDialog(id, dialog, args);
		switch(id) {
		case 1:
			if(dialog instanceof AlertDialog) {
				((AlertDialog)dialog).setMessage(args.getString("errorMessage"));
			}
			break;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the id the screen was opened with, not the current one, so onCreate restores the
		// session the screen belongs to.
		outState.putString("hangingSessionId", sessionId);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Checked on every start because the session may have changed while the screen was stopped
		// and not listening for the broadcast.
		checkSession();
		IntentFilter filter = new IntentFilter("com.baidu.eap.action.DID_LOGIN");
		// Registered only between onStart and onStop; a login while stopped is caught by the check
		// above instead.
		LocalBroadcastManager.getInstance(this).registerReceiver(loginReceiver, filter);
	}

	@Override
	protected void onStop() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(loginReceiver);
		super.onStop();
	}
	
	public void showProgress(boolean show) {
		if(show) {
			// showDialog and dismissDialog can throw, for example dismissDialog when dialog 0 was
			// never shown; such errors are only printed.
			try {
				showDialog(0);
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		} else {
			try {
				dismissDialog(0);
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	protected void removeTask(AsyncTask task) {
		runningTasks.remove(task);
	}
	
	protected void showErrorDialog(String errorMessage) {
		// An empty message closes the error dialog instead of showing a blank one.
		if(TextUtils.isEmpty(errorMessage)) {
			try {
				dismissDialog(1);
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		} else {
			Bundle args = new Bundle();
			args.putString("errorMessage", errorMessage);
			
			try {
				showDialog(1, args);
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Type 0 always means a toast, so this never opens the dialog.
	 */
	protected void showErrorMessage(String message) {
		showMessage(message, 0);
	}
	
    protected void executeTask(AsyncTask task) {
    	// Tracked before execute because execute runs onPreExecute at once, which shows the
    	// cancellable progress dialog.
    	runningTasks.addFirst(task);
    	task.execute();
    }
	
    protected void handleException(Exception ex) {
    	// An AuthException carries its own message type, so it can choose the dialog (type 1) or a
    	// toast; any other exception becomes a toast.
    	if(ex instanceof AuthException) {
    		AuthException authException = (AuthException)ex;
    		showMessage(authException.getLocalizedMessage(), authException.getErrorMessageType());
    	} else {
    		showErrorMessage(ex.getLocalizedMessage());
    	}
    }
    
	protected Context createThemedContext() {
		// Wraps the activity in the theme from getThemeResId so dialogs and toasts use it whatever
		// the activity's own theme is.
		return new ContextThemeWrapper(this, getThemeResId());
	}
    
    public int getThemeResId() {
    	// Picks one of two theme resource ids by platform level: the first above API 10, the
    	// second otherwise.
    	if(Build.VERSION.SDK_INT > 10) {
    		return 16973934;
    	} else {
    		return 16973836;
    	}
    }
    
    protected void cancelTasks() {
    	for(AsyncTask task : runningTasks) {
    		// Tasks already cancelled are skipped; cancel(true) also interrupts a running
    		// doInBackground.
    		if(!task.isCancelled()) {
    			task.cancel(true);
    		}
    	}
    }

	/**
	 * Rechecks the session when the local login broadcast registered in onStart arrives.
	 */
	BroadcastReceiver loginReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			checkSession();
		}
	};
}
