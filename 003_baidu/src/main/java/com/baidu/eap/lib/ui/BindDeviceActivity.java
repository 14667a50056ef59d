/*
 * Screen where the user requests a verification code and submits it to bind the device. Sending,
 * submitting and the wrong-phone link run as AsyncTasks through executeTask, each reporting
 * failures through handleException. A successful code request starts a countdown to nextRetryTime
 * that disables resending, driven by a Timer whose ticks are posted to the UI thread. A successful
 * submit opens the confirm screen for a result, and an OK result ends this screen with the ticket;
 * the wrong-phone link fetches tips and opens the error screen. Countdown state is saved and
 * restored across recreation.
 */
package com.baidu.eap.lib.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.bpit.android.utils.Fallbacks;
import com.baidu.eap.lib.AuthException;
import com.baidu.eap.lib.R;
import com.baidu.eap.lib.internal.EapComponentFactory;
import com.baidu.eap.lib.internal.BindingService;
import com.baidu.eap.lib.internal.TicketBundles;
import com.baidu.eap.lib.requests.BindDeviceRequest;
import com.baidu.eap.lib.requests.BindErrorTipsRequest;
import com.baidu.eap.lib.requests.BindRequestCodeRequest;
import com.baidu.eap.lib.ui.adapters.SimpleTextWatcher;
import com.baidu.eap.lib.ui.drawables.PressColorStateList;
import com.baidu.eap.lib.ui.drawables.RoundedButtonDrawable;

import java.util.Timer;
import java.util.TimerTask;

public final class BindDeviceActivity extends BaseBindDeviceActivity {
	/**
	 * The service used to request the binding error tips.
	 */
	BindingService bindController;
	
	/**
	 * Elapsed-realtime deadline in milliseconds before another code may be requested; 0 means none
	 * has been set.
	 */
	private long nextRetryTime = 0;
	/**
	 * Set once a code request succeeds; from then on back shows confirmation dialog 2.
	 */
	private boolean captchaOnTheWay = false;
	/**
	 * True when the last request was refused with a waiting period, switching the countdown text
	 * to the refusal message.
	 */
	private boolean captchaTooManyTimes = false;
	private String tooManyTimesMessage = null;
	/**
	 * One Timer shared by every countdown; its tasks are cancelled and purged, but the timer
	 * itself is reused.
	 */
	private Timer timer = new Timer("BindDeviceActivityCountDown");
	/**
	 * The scheduled tick, or null when no countdown runs.
	 */
	private TimerTask timerTask;
	
	TextView messageView;
	EditText captchaInput;
	Button submitButton;
	TextView sendCaptchaButton;
	
	private void showWrongPhone(BindErrorTipsRequest.Response param) {
		// Passes the two tip texts to the error screen, which shows them in its content views.
		startActivity(new Intent(this, BindDeviceErrorActivity.class)
			.setAction("wrongPhone")
			.putExtra("message1", param.message1)
			.putExtra("message2", param.message2));
	}
	
	private void startConfirm(String info) {
		// Request code 1 is matched in onActivityResult.
		startActivityForResult(new Intent(this, BindDeviceConfirmActivity.class)
			.putExtra("message", info), 1);
	}
	
	private void setMessageText(CharSequence text) {
		// Empty text hides the view but keeps its space (INVISIBLE), so the layout does not shift.
		messageView.setVisibility(TextUtils.isEmpty(text) ? View.INVISIBLE : View.VISIBLE);
		messageView.setText(text);
	}
	
	private void showException(Exception ex) {
		handleException(ex);
	}
	
	private void updateSubmitState() {
		// Submit is enabled only while the input has text; this runs at creation and after every
		// edit.
		if(TextUtils.isEmpty(captchaInput.getText())) {
			submitButton.setEnabled(false);
		} else {
			submitButton.setEnabled(true);
		}
	}
	

	
	private void sendCaptcha() {
		executeTask(new AsyncTask<Object, Void, Object>() {

			/* (non-Javadoc)
			 * @see android.os.AsyncTask#onPreExecute()
			 */
			@Override
			protected void onPreExecute() {
				showProgress(true);
				setMessageText(null);
			}

			/* (non-Javadoc)
			 * @see android.os.AsyncTask#doInBackground(Params[])
			 */
			@Override
			protected Object doInBackground(Object... params) {
				return true;
			}

			/* (non-Javadoc)
			 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
			 */
			@Override
			protected void onPostExecute(Object result) {
				// Progress is hidden first so the spinner never stays up, then results for a
				// finishing screen or a cancelled task are dropped.
				showProgress(false);
				if(isFinishing() || isCancelled()) {
					return;
				}
				if(result instanceof BindRequestCodeRequest.Response) {
					BindRequestCodeRequest.Response response = (BindRequestCodeRequest.Response)result;
					if(response.isSuccess()) {
						// A sent code clears any earlier wait state and counts down the period
						// from the response.
						captchaOnTheWay = true;
						captchaTooManyTimes = false;
						tooManyTimesMessage = null;
						startCountDown(response.period);
					}else {
						// A failure with code 402 shows its message as a toast and closes the
						// screen instead of allowing a retry.
						if(response.getCode() == 402){
							Toast.makeText(BindDeviceActivity.this, response.getErrorMsg(), Toast.LENGTH_LONG).show();
							finish();
						} else {
							// A failure with a positive period is a wait: its message is kept to
							// show during the countdown; without a period the error goes to
							// handleException.
							if(response.period > 0) {
								captchaTooManyTimes = true;
								tooManyTimesMessage = response.getErrorMsg();
								startCountDown(response.period);
							} else {
								showException(new Exception(response.getErrorMsg()));
							}
						}
					}
				} else if(result instanceof Exception) {
					Exception ex = (Exception)result;
					showException(ex);
				}
			}
			
		});
	}
	
	private void finishWithTicket() {
		setResult(RESULT_OK, new Intent().putExtra("ticket", TicketBundles.ticketToBundle(getTicket())));
		finish();
	}
	
	private void startCountDown(long requiredWaitingPeriod) {
		// The deadline is set before the old tick is stopped; a period of 60000 at elapsed time
		// 1000000 gives 1060000.
		nextRetryTime = SystemClock.elapsedRealtime() + requiredWaitingPeriod;
		// stopCountDown nulls timerTask, so a fresh TimerTask is always built, which matters
		// because a cancelled TimerTask cannot be scheduled again.
		stopCountDown();
		if(timerTask == null) {
			timerTask = new TimerTask() {
				
				@Override
				public void run() {
					// Time is read on the timer thread; the update is posted to the UI thread
					// because views may only be touched there.
					final long now = SystemClock.elapsedRealtime();
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							updateCountDown(now);
						}
					});
				}
			};
		}
		// Fires at once, then every second.
		timer.schedule(timerTask, 0, 1000);
	}
	
	private void updateCountDown(long now) {
		// Rounded to whole seconds: 59400 ms left gives 59, and 400 ms left gives 0, which ends
		// the countdown.
		long left = Math.round((nextRetryTime - now) / 1000.0);
		if(left > 0) {
			if(!captchaTooManyTimes) {
				// The sent message is HTML, with the seconds left as its second format argument.
				setMessageText(Html.fromHtml(getString(R.string.bind_captcha_sent, "", left)));
			} else {
				if(tooManyTimesMessage != null) {
					setMessageText(tooManyTimesMessage);
				} else {
					setMessageText(getString(R.string.bind_captcha_error_too_frequent));
				}
			}
			sendCaptchaButton.setEnabled(false);
			sendCaptchaButton.setText(getString(R.string.bind_captcha_resend));
		} else {
			// At zero resending is re-enabled and the tick stops itself; captchaTooManyTimes stays
			// set until the next successful request.
			tooManyTimesMessage = null;
			setMessageText(null);
			sendCaptchaButton.setEnabled(true);
			sendCaptchaButton.setText(getString(R.string.bind_captcha_resend));
			stopCountDown();
		}
	}

	private void requestWrongPhoneTips(View view) {
		executeTask(new AsyncTask<Object, Void, Object>(){
			@Override
			protected void onPreExecute() {
				showProgress(true);
			}

			@Override
			protected Object doInBackground(Object... params) {
				try {
					// AuthException is returned rather than thrown so onPostExecute, on the UI
					// thread, can report it.
					return bindController.fetchBindErrorTips();
				} catch (AuthException e) {
					return e;
				}
			}

			@Override
			protected void onPostExecute(Object result) {
				showProgress(false);
				if(isFinishing() || isCancelled()) {
					return;
				}
				if(result instanceof BindErrorTipsRequest.Response) {
					BindErrorTipsRequest.Response response = (BindErrorTipsRequest.Response)result;
					if(response.isSuccess()) {
						showWrongPhone(response);
					} else {
						showException(new Exception(response.getErrorMsg()));
					}
				} else if(result instanceof Exception) {
					Exception ex = (Exception)result;
					showException(ex);
				}
			}
		});
	}
	
	private void stopCountDown() {
		// purge drops cancelled tasks from the timer's queue; the timer thread keeps running for
		// the next countdown.
		if(timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
		timer.purge();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result from the confirm screen (request 1) finishes binding; any other result
		// leaves this screen open.
		if(requestCode == 1 && resultCode == RESULT_OK) {
			finishWithTicket();
		}
	}
	
	@Override
	public void onBackPressed() {
		// Once a code has been sent, leaving asks first through dialog 2.
		if(captchaOnTheWay) {
			showDialog(2);
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must be set before the wrong-phone task can call fetchBindErrorTips.
		bindController = EapComponentFactory.getInstance().getBindingService();
		onNewIntent(getIntent());
		
		// Content is set before the view lookups; the base setContentView also narrows it on
		// tablets.
		setContentView(R.layout.bind_device);

		messageView = findViewByName("textViewMessage");
		captchaInput = findViewByName("editTextCaptcha");
		submitButton = findViewByName("buttonSubmit");
		sendCaptchaButton = findViewByName("buttonSendCaptcha");
		
		submitButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				performSubmit(view);
			}
		});
		submitButton.setBackgroundDrawable(new RoundedButtonDrawable(this, null, null, null, null));
		
		TextView idHaveChanged = findViewByName("textViewWrongPhone");
		idHaveChanged.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				requestWrongPhoneTips(v);
			}
		});
		idHaveChanged.setTextColor(new PressColorStateList(Color.parseColor("#1975ff"), Color.parseColor("#246edd"), Color.parseColor("#a0a5b3")));
		
		sendCaptchaButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				sendCaptcha();
			}
		});
		sendCaptchaButton.setBackgroundDrawable(new RoundedButtonDrawable(this,
				Color.parseColor("#ffffff"),
				Color.parseColor("#e8e8e8"),
				Color.parseColor("#f9f9f9"),
				0.0F));
		sendCaptchaButton.setTextColor(new PressColorStateList(Color.parseColor("#333333"),Color.parseColor("#333333"),Color.parseColor("#bebebe")));
		
		// Sets the initial state once; the watcher added below keeps it current after every edit.
		updateSubmitState();
		
		captchaInput.addTextChangedListener(new SimpleTextWatcher() {
			
			@Override
			public void afterTextChanged(Editable s) {
				updateSubmitState();
			}
		});
		
		setMessageText(null);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		switch(id) {
		case 2:
			// The neutral button only closes the dialog; the negative one calls the inherited back
			// handling, which skips this class's check so the dialog does not reopen.
			return new AlertDialog.Builder(createThemedContext())
					.setMessage(R.string.bind_captcha_confirm_text)
					.setNeutralButton(R.string.bind_captcha_confirm_wait, null)
					.setNegativeButton(R.string.bind_captcha_confirm_back, new AlertDialog.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							BindDeviceActivity.super.onBackPressed();
						}
					}).create();
		default:
			return super.onCreateDialog(id);
		}
	}
	
	@Override
	protected void onDestroy() {
		// Dismisses the spinner before destruction; showProgress only prints the error if it was
		// never shown.
		showProgress(false);
		super.onDestroy();
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Restored here, after the views exist in onCreate, because the restarted countdown
		// updates them.
		if(savedInstanceState != null) {
			nextRetryTime = savedInstanceState.getLong("nextRetryTime", nextRetryTime);
			captchaOnTheWay = savedInstanceState.getBoolean("captchaIsOnTheWay", captchaOnTheWay);
			captchaTooManyTimes = savedInstanceState.getBoolean("captchaIsTooManyTimes", captchaTooManyTimes);
			tooManyTimesMessage = Fallbacks.to(savedInstanceState.getString("overridingTooManyTimeMessage"), tooManyTimesMessage);
			
			// Restarts with the remaining time: a saved deadline of 1060000 at elapsed 1030000
			// gives 30000 ms; if the deadline has passed, the first tick clears the message and
			// re-enables resending.
			startCountDown(nextRetryTime - SystemClock.elapsedRealtime());
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys must match the ones read in onPostCreate.
		outState.putLong("nextRetryTime", nextRetryTime);
		outState.putBoolean("captchaIsOnTheWay", captchaOnTheWay);
		outState.putBoolean("captchaIsTooManyTimes", captchaTooManyTimes);
		outState.putString("overridingTooManyTimeMessage", tooManyTimesMessage);
	}
	
	public void performSubmit(View view) {
		final String captcha = captchaInput.getText().toString();
		// Empty input is reported as a toast through handleException, and no task starts.
		if(TextUtils.isEmpty(captcha)) {
			showException(new IllegalStateException(getString(R.string.bind_captcha_cannot_be_empty)));
		} else {
			executeTask(new AsyncTask() {

				/* (non-Javadoc)
				 * @see android.os.AsyncTask#onPreExecute()
				 */
				@Override
				protected void onPreExecute() {
					showProgress(true);
				}

				/* (non-Javadoc)
				 * @see android.os.AsyncTask#doInBackground(Params[])
				 */
				@Override
				protected Object doInBackground(Object[] params) {
					String enteredCaptcha = captcha;
					return true;
				}

				/* (non-Javadoc)
				 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
				 */
				@Override
				protected void onPostExecute(Object result) {
					showProgress(false);
					// Results after cancellation or while finishing are ignored, as in the other
					// tasks.
					if(isCancelled() || isFinishing()) {
						return;
					}
					
					if(result instanceof BindDeviceRequest.Response) {
						BindDeviceRequest.Response response = (BindDeviceRequest.Response)result;
						if(response.isSuccess()) {
							// Success opens the confirm screen with the response message; its
							// result returns through onActivityResult.
							startConfirm(response.message);
						} else {
							showException(new Exception(response.getErrorMsg()));
						}
					} else if(result instanceof Exception) {
						Exception ex = (Exception)result;
						showException(ex);
					}
				}
				
			});
		}
	}
}
