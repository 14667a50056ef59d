/*
 * Coordinates gesture-based identity verification. It turns push payloads, QR codes, JavaScript
 * requests and third-party app launches into BeepSdkManager calls. It reacts to the listener
 * callbacks by opening guide screens, agent apps or result dialogs, or by notifying web pages
 * through CallJsFunctionEvent. Code confirmation (verifyCode) and ticket refresh (updateTgt) go
 * over HttpClientMgr, and any ticket obtained is stored by saveTgt, which marks the account
 * authenticated and broadcasts refresh events. State is shared through the singleton and static
 * fields: verifying blocks new push and pull flows, status and closeOnSuccess record the
 * code-confirmation outcome, and pendingAgent remembers an agent app for onVerifySuccess to open.
 */
package com.baidu.hi.beep.auth;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.hi.BaseActivity;
import com.baidu.hi.BaseBridgeActivity;
import com.baidu.hi.HiApplication;
import com.baidu.hi.activities.CommonWebView;
import com.baidu.hi.activities.Logo;
import com.baidu.hi.activities.QrCodeEntrance;
import com.baidu.hi.beep.BeepGuideActivity;
import com.baidu.hi.beep.BeepListener;
import com.baidu.hi.beep.BeepListenerAdapter;
import com.baidu.hi.beep.BeepPushVerifyGuideActivity;
import com.baidu.hi.beep.entity.BeepEntity;
import com.baidu.hi.beep.entity.BeepPushEntity;
import com.baidu.hi.beep.entity.BeepStatus;
import com.baidu.hi.beep.entity.BeepUrlEntity;
import com.baidu.hi.beep.event.EmailRefreshEvent;
import com.baidu.hi.beep.event.RefreshEapp;
import com.baidu.hi.common.AccountManager;
import com.baidu.hi.common.Constant;
import com.baidu.hi.common.PreferenceUtil;
import com.baidu.hi.crypto.Base64Util;
import com.baidu.hi.eapp.event.AuthedChangeEvent;
import com.baidu.hi.eapp.event.CallJsFunctionEvent;
import com.baidu.hi.eapp.event.CloseHiAppEvent;
import com.baidu.hi.eapp.logic.CorpLogic;
import com.baidu.hi.eapp.logic.EappLogic;
import com.baidu.hi.email.R;
import com.baidu.hi.entity.UserAccount;
import com.baidu.hi.logic.DialogManager;
import com.baidu.hi.logic.ServerTimeManager;
import com.baidu.hi.http.HttpClientMgr;
import com.baidu.hi.http.HttpHeader;
import com.baidu.hi.http.MessageListener;
import com.baidu.hi.logic.VerifyBoxLogic;
import com.baidu.hi.proxy.event.WebRefreshEvent;
import com.baidu.hi.proxy.manager.WhiteListManager;
import com.baidu.hi.ui.MainActivity;
import com.baidu.hi.utils.AppInfoUtil;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.NetworkUtil2;
import com.baidu.hi.utils.ToastUtil;
import com.baidu.hi.webapp.core.webview.views.HiAppActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 随身认证的盒子类
 */

public class BeepLogic {
	/**
	 * Form-post target for confirmation codes, built from the shared server base URL.
	 */
	private static final String CONFIRM_URL = Constant.BEEP_SERVER_URL + "/seauth/success/confirm";
	private static BeepLogic instance;
	/**
	 * handleQr shows its result dialog only when this is true and dialogSuppressed is false.
	 */
	public static boolean showDialogOnResult = false;
	public static boolean dialogSuppressed = false;
	/**
	 * Set true by onVerifySuccess and launchPushVerifyGuide. While true, handlePush and
	 * pullBeepVerifyRequest return early. The gesture callbacks in onVerifySuccess or setVerifying
	 * clear it.
	 */
	static boolean verifying;
	/**
	 * When true, a code-200 confirmation dismisses the progress dialog and posts CloseHiAppEvent;
	 * resetVerifyState sets it back to false.
	 */
	static boolean closeOnSuccess;
	/**
	 * Set to SUCCESS by a code-200 confirmation and to FAILED on non-timeout failures;
	 * resetVerifyState restores DEFAULT.
	 */
	static BeepStatus status = BeepStatus.DEFAULT;
	/**
	 * Only stored and read through its accessors here; pullBeepVerifyRequest clears it once the
	 * activity-stack check passes.
	 */
	private boolean needPull;
	/**
	 * Created on the main thread by showProgress and cleared by dismissProgress; only one
	 * reference is kept, so a second showProgress overwrites the first.
	 */
	ProgressDialog progressDialog;
	/**
	 * Entity of the latest non-null verifyCode call; onVerifySuccess reads its ticket, start mode
	 * and extension URL from it.
	 */
	BeepEntity beepEntity;
	/**
	 * Agent app remembered when no gesture exists; openAgentApp and the failure paths clear it.
	 */
	BeepUrlEntity pendingAgent;

	private BeepLogic() {
	}

	/**
	 * Checks for null again inside the class lock, so two threads racing past the first check
	 * build only one instance.
	 */
	public static BeepLogic getInstance() {
		if (instance == null) {
			synchronized (BeepLogic.class) {
				if (instance == null) {
					instance = new BeepLogic();
				}
			}
		}
		return instance;
	}


	/**
	 * Acts only when no tracked activity is on top. It then starts MainActivity with NEW_TASK
	 * because the context may not be an activity; otherwise nothing happens.
	 */
	private void backToMain(Context context) {
		BaseBridgeActivity top = BaseActivity.getTopActivity();
		LogUtil.i("BeepLogic", "backtoMainActivity::top activity:" + top);
		if (top == null) {
			Intent intent = new Intent(context, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	/**
	 * Returns false when no account is logged in, so an id can never match without a current
	 * account.
	 */
	public boolean isCurrentBeep(long beepId) {
		boolean isBeep = false;
		UserAccount temBeepAcount = AccountManager.getInstance().getCurrentAccount();
		if (temBeepAcount != null) {
			LogUtil.D("BeepLogic", "---isBeepId---" + beepId + "|beepId:"
					+ temBeepAcount.getBeepId());
			if (beepId == temBeepAcount.getBeepId()) {
				isBeep = true;
			}
		}
		return isBeep;
	}

	/**
	 * Does nothing without a current account; otherwise passes its imid, beep id and corp id along
	 * with the message id.
	 */
	public void markAppCenterRead(long msgId) {
		LogUtil.D("BeepLogic", "--readAppCenter--" + msgId);
		UserAccount temBeepAcount = AccountManager.getInstance().getCurrentAccount();
		if (temBeepAcount != null) {
			VerifyBoxLogic.getInstance().readAppCenter(temBeepAcount.imid, temBeepAcount.getBeepId(),
					temBeepAcount.getCorpId(), msgId);
		}
	}

	/**
	 * Runs after the confirmation code was accepted. It needs the beepEntity stored by verifyCode
	 * and a current account with a nonzero beep id; otherwise it only dismisses the progress
	 * dialog.
	 */
	public void onVerifySuccess(final Context context) {

		dismissProgress();
		if (beepEntity != null
				&& AccountManager.getInstance().getCurrentAccount() != null
				&& AccountManager.getInstance().getCurrentAccount().getBeepId() != 0) {
			LogUtil.E("BeepLogic", "---verifySuccess--校验code成功");
			// Storing the ticket first marks the account authenticated before the SDK continues.
			saveTgt(beepEntity.getTgt());
			verifying = true;
			// The three special entity modes all reach the SDK as 125, e.g. 11129 becomes 125, and
			// other modes pass unchanged. The listener below still reads the original getStartMode
			// to pick its follow-up.
			int startMode = beepEntity.getStartMode();
			if(startMode == 11128 || startMode == 11129){
				startMode = 125;
			}
			if(startMode == 11130){
				startMode = 125;
			}
			BeepListenerAdapter listenerAdapter = new BeepListenerAdapter() {
				@Override
				public void onGestureFound(String gesture) {
					verifying = false;
					// 11128 opens the remembered agent app, 11129 shows a registration toast, and
					// 11130 reports true to the page; other modes do nothing here.
					if (beepEntity.getStartMode() == 11128) {
						openAgentApp(context, pendingAgent);
					} else if (beepEntity.getStartMode() == 11129) {
						ToastUtil.showToast(R.string.beep_qr_register_success);
					} else if (beepEntity.getStartMode() == 11130){
						callJsListener("LISTENER_BEEP_GESTURE_VERIFY", true);
					}
				}

				@Override
				public void onError(String msg) {
					verifying = false;
					// Dropping the pending agent on error keeps a later success from opening it.
					pendingAgent = null;
				}
			};
			BeepSdkManager.getInstance().afterEidAuthSuccess(startMode, context, beepEntity.getExtensionUrl(),
					listenerAdapter);

		}
	}

	public void onTgtInvalid(Context context) {
		LogUtil.E("BeepLogic", "--tgtInvalid---");
		// Request code -1 means a refreshed ticket posts no EmailRefreshEvent; the calling web
		// page is then closed if it is one of the two web activity types.
		updateBeepTgt(context, -1);
		//同时关闭webview页面
		if(context instanceof HiAppActivity){
			((HiAppActivity)context).finish();
		}else if(context instanceof CommonWebView){
			((CommonWebView)context).finish();
		}
	}

	void openBeepGuide(final Context context, int startId, int requestCode) {
		Intent intent = new Intent(context, BeepGuideActivity.class);
		intent.putExtra("type", startId);
		intent.putExtra("request_code", requestCode);
		// Starting an activity from a non-activity context requires NEW_TASK, so the flag is set
		// only in that case.
		if (!(context instanceof Activity)) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public void checkGestureExist(final Context context, BeepListener listener) {
		LogUtil.D("BeepLogic", "---gestureExist---");
		BeepSdkManager.getInstance().checkGesture(context, listener);
	}

	/**
	 * pendingAgent is cleared even when entity is null, so a remembered agent is opened at most
	 * once through here.
	 */
	void openAgentApp(Context context, BeepUrlEntity entity) {
		if (entity != null) {
			EappLogic.getInstance().startEappByAgentId(context, entity.getAgentId(),
					entity.getUrl());

		}
		pendingAgent = null;
	}

	/**
	 * Verifies the gesture for a third-party app. On success the SDK returns JSON whose agent_id
	 * and url, defaulting to 0 and null when absent, select the app to open, and parse errors are
	 * only printed. Without a gesture, the agent is remembered and the guide opens with 11128, so
	 * onVerifySuccess can open it later. Errors are ignored.
	 */
	public void verifyThirdApp(final Context context, String impId, long agentId, final String url) {
		LogUtil.E("BeepLogic", "--verifyThirdApp---");
		BeepListener listener = new BeepListener() {
			@Override
			public void onGestureFound(String gesture) {
				try {
					JSONObject json = JSON.parseObject(gesture);
					long id = 0;
					String openUrl = null;
					if (json.containsKey("agent_id")) {
						id = json.getLong("agent_id");
					}
					if (json.containsKey("url")) {
						openUrl = json.getString("url");
					}
					BeepUrlEntity entity = new BeepUrlEntity(id, openUrl);
					openAgentApp(context, entity);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onGestureNotFound(String gesture) {
				BeepLogic.getInstance().pendingAgent = new BeepUrlEntity(agentId,
						url);
				openBeepGuide(context, 11128, -1);
			}

			@Override
			public void onError(String error) {

			}
		};
		BeepSdkManager.getInstance().verifyThirdApp(context, impId, agentId, url,	listener);

	}
	/**
	 * A null entity is ignored. The entity is stored before the network check so onVerifySuccess
	 * can read it later. With no network, a toast shows and the page's LISTENER_BEEP_GESTURE
	 * callback gets 0.
	 */
	public void verifyCode(final BeepEntity entity, final Context context) {
		if(entity == null) {
			return;
		}
		beepEntity = entity;
		if (!NetworkUtil2.isConnected()) {
			ToastUtil.showToast(R.string.alert_no_network);
			callJsListener("LISTENER_BEEP_GESTURE", 0);
			return;
		}
		LogUtil.E("BeepLogic", "---verifyCodeToServe---" + entity.getCode());

		showProgress(context, R.string.beep_authentating);

		Map<String, String> param = new HashMap<String, String>();
		// The code travels as the single form field confirmCode.
		param.put("confirmCode", entity.getCode());

		HttpClientMgr.getInstance().postForm(CONFIRM_URL, param,
				null, new MessageListener() {
					@Override
					public void fail(final int code, final String msg) {
						pendingAgent = null;
						if(code == -1){
							LogUtil.E("BeepLogic", "--addTimeOut---code验证超时");
							HiApplication.getInstance().runOnMainThread(new Runnable() {
								@Override
								public void run() {
									resetVerifyState();
									dismissProgress();
									ToastUtil.showToast(R.string.timeout);
									callJsListener("LISTENER_BEEP_GESTURE", 0);
								}
							});
							return;
						}
						status = BeepStatus.FAILED;
						LogUtil.E("BeepLogic", "---verifyCodeToServe---onFailed---");
						HiApplication.getInstance().runOnMainThread(new Runnable() {
							@Override
							public void run() {
								resetVerifyState();
								showVerifyFailed(code);
								callJsListener("LISTENER_BEEP_GESTURE", 0);
							}
						});

					}

					@Override
					public void receive(String response) {
						LogUtil.E("BeepLogic", "---verifyCodeToServe---onSuccess---"
								+ "|response:" + response);
						try {
							JSONObject json = JSON.parseObject(response);
							if(json != null && json.containsKey("code") && 200 == json.getInteger("code")) {
								HiApplication.getInstance().runOnMainThread(new Runnable() {
									@Override
									public void run() {
										status = BeepStatus.SUCCESS;
										LogUtil.E("BeepLogic", "---verifyCodeToServe---onSuccess---"
												+ closeOnSuccess);
										// Without closeOnSuccess, success only records the status
										// and leaves the dialog and page to other callers.
										if(closeOnSuccess) {
											dismissProgress();
											HiApplication.getInstance().postEvent(new CloseHiAppEvent());
										}
									}
								});

							}else if(json != null && json.containsKey("code")) {
								fail(Integer.parseInt(json.getString("code")), null);
							}else {
								fail(-1, null);
							}
						} catch (Exception e) {
							fail(-2, null);
						}
					}

				});
	}


	public void setCloseOnSuccess(boolean flag) {
		closeOnSuccess = flag;
	}

	public void setVerifying(boolean state) {
		verifying = state;
	}

	public void setNeedPull(boolean needPull) {
		this.needPull = needPull;
	}

	/**
	 * RefreshEapp is posted before the account flag changes; AuthedChangeEvent follows, carrying
	 * the new value.
	 */
	public void updateBeepAuthed(boolean isBeepAuthed) {
		LogUtil.E("BeepLogic", "---updateBeepAuthed---" + isBeepAuthed);
		HiApplication.getInstance().postEvent(new RefreshEapp());
		AccountManager.getInstance().setBeepAuthed(isBeepAuthed);
		AuthedChangeEvent event = new AuthedChangeEvent();
		event.setAuthed(isBeepAuthed);
		HiApplication.getInstance().postEvent(event);
	}

	/**
	 * Shows the outcome dialog over the second activity from the top. If there is none, the screen
	 * was already left: a QrCodeEntrance on top is finished and no dialog appears.
	 */
	void showBeepDialogFromWeb(boolean isSuccess) {
		BaseBridgeActivity current = BaseActivity.getSecondActivity();

		LogUtil.d("BeepLogic", "showBeepDialogFromWeb #" + current + "#" + isSuccess);

		// 界面已经不存在，直接返回，针对扫码二级页面直接返回的情况
		if (current == null) {
			BaseBridgeActivity originActivity = BaseActivity.getTopActivity();
			if (originActivity instanceof QrCodeEntrance) {
				originActivity.finish();
			}
			return;
		}

        View verifyFinishView = View.inflate(current,
                R.layout.beep_verify_finish_layout, null);
        ImageView resultImage = (ImageView) verifyFinishView.findViewById(com.baidu.hi.push.R.id.beep_verify_result_img);
		resultImage.setImageResource(isSuccess ? com.baidu.hi.push.R.drawable.ic_beep_auth_success :
				com.baidu.hi.push.R.drawable.ic_beep_auth_fail);
        TextView resultTextView = (TextView) verifyFinishView.findViewById(com.baidu.hi.push.R.id.title);
        resultTextView.setText(isSuccess ? R.string.beep_verify_success : R.string.beep_error_web);
		Dialog dialog = DialogManager.getInstance().createViewDialog(
                current,
                current.getString(R.string.share_dialog_title),
                verifyFinishView,
                current.getString(R.string.share_dialog_back_to_app),
                current.getString(R.string.share_dialog_say_hi, AppInfoUtil.getAppName(current)),
                new DialogManager.DialogCallback() {
                    @Override
                    public boolean leftLogic() {
                        // 左按钮,退回应用
                        BaseBridgeActivity originActivity = BaseActivity.getTopActivity();
                        while (originActivity != null) {
                            originActivity.finish();
                            BaseActivity.removeActivity(originActivity);
                            originActivity = BaseActivity.getTopActivity();
                        }
                        return true;
                    }

                    @Override
                    public boolean rightLogic() {
                        // 右按钮,退回聊天界面
                        BaseBridgeActivity originActivity = BaseActivity.getTopActivity();
                        // Only a QR scanning screen on top is finished; MainActivity is started
                        // first when nothing lies beneath it, so the user lands in the app.
                        if ((originActivity instanceof QrCodeEntrance)) {
							if(BaseActivity.getSecondActivity() == null) {
								originActivity.startActivity(new Intent(originActivity, MainActivity.class));
							}
                            originActivity.finish();
                        }
                        return true;
                    }
                });

		// Tapping outside does not dismiss the dialog, so the choice is made through its buttons.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	void showVerifyFailed(final int code) {
		dismissProgress();
		// The numeric code is inserted into the failure text as a string, e.g. 500 becomes "500".
		ToastUtil.showToast(HiApplication.context.getString(R.string.beep_verify_failed, code + ""));
	}

	public void unRegisterGesture(final Context context, BeepListener listener){
		LogUtil.E("BeepLogic", "---unRegisterGesture---");
		BeepSdkManager.getInstance().unregBeepServer(context, listener);
	}

	/**
	 * Fetches a fresh ticket from url, the gesture string handed over by updateBeepTgt, sending
	 * the current ticket and device id as headers. With no network only a toast shows; the request
	 * goes out only when there is a current account.
	 */
	void updateTgt(final Context context, final String url, final int requestCode) {
		if (!NetworkUtil2.isConnected()) {
			ToastUtil.showToast(R.string.alert_no_network);
			return;
		}
		LogUtil.E("BeepLogic", "---updateTgt---url" + url);
		showProgress(context, R.string.beep_authentating);
		final UserAccount acount = AccountManager.getInstance().getCurrentAccount();
		if (acount != null) {
			HttpHeader tgtHeader = new HttpHeader("tgt", acount.getTgt());
			HttpHeader deviceID = new HttpHeader("deviceId",
					PreferenceUtil.getDeviceId());
			HttpClientMgr.getInstance().getDirect(url, new HttpHeader[]{tgtHeader, deviceID}, new MessageListener() {
				@Override
				public void fail(int code, String msg) {
					LogUtil.E("BeepLogic", "---updateTgt---onFailed--" + code);
					dismissProgress();
					// 401 and 403 show their message and then open security certification with
					// 125; 402 only shows its message; any other code, including -1 and -2 from
					// receive, gets the generic failure toast.
					switch (code){
						case 401:
							ToastUtil.showToast(R.string.beep_error_401);
							toSecurityCertification(context, 125);
							break;
						case 402:
							ToastUtil.showToast(R.string.beep_error_402);
							break;
						case 403:
							ToastUtil.showToast(R.string.beep_error_403);
							toSecurityCertification(context, 125);
							break;
						default:
							showVerifyFailed(code);
							break;
					}

				}

				@Override
				public void receive(String reason) {
					LogUtil.E("BeepLogic", "---updateTgt---onSuccess--");
					try {
						JSONObject json = JSON.parseObject(reason);
						// Success needs code 200 plus a tgt in data. Then the ticket is saved, the
						// whitelist re-requested and an EmailRefreshEvent posted unless
						// requestCode is -1. A 200 without data.tgt does nothing further. Other
						// results map to fail as in verifyCode.
						if(json != null && json.containsKey("code")
								&& 200 == json.getInteger("code")) {
							JSONObject body = json.getJSONObject("data");
							if(body != null && body.containsKey("tgt")) {
								ToastUtil.showToast(R.string.beep_verify_success);
								dismissProgress();
								saveTgt(body.getString("tgt"));
								WhiteListManager.getInstance().requestWhiteList();
								if(requestCode != -1) {
									EmailRefreshEvent event = new EmailRefreshEvent(requestCode);
									HiApplication.getInstance().postEvent(event);
								}
							}
						}else if(json != null && json.containsKey("code")) {
							fail(Integer.parseInt(json.getString("code")), null);
						}else {
							fail(-1, null);
						}
					} catch (Exception e) {
						e.printStackTrace();
						fail(-2, null);
					}

				}
			});
		}

	}

	/**
	 * Besides persisting the ticket, this marks the account authenticated and posts
	 * WebRefreshEvent(true) so web pages reload with it.
	 */
	public void saveTgt(String tgt) {
		LogUtil.E("BeepLogic", "---saveTgt---");
		AccountManager.getInstance().saveTgt(tgt);
		updateBeepAuthed(true);

		WebRefreshEvent event = new WebRefreshEvent(true);
		HiApplication.getInstance().postEvent(event);
	}
	public void modifyBeepGesture(Context context, BeepListener listener) {
		LogUtil.D("BeepLogic", "---modifyBeepGesture---");
		BeepSdkManager.getInstance().modifyGesture(context, listener);
	}
	
	/**
	 * Names used in this class are LISTENER_BEEP_GESTURE, given 0 on failure, and
	 * LISTENER_BEEP_GESTURE_VERIFY, given a boolean.
	 */
	public void callJsListener(String functionName, Object param) {
		CallJsFunctionEvent.callFunction(functionName, param);
	}
	/**
	 * Posted to the main thread because HTTP callbacks call it. Only a showing dialog is dismissed
	 * and its reference cleared.
	 */
	void dismissProgress() {
		HiApplication.getInstance().runOnMainThread(new Runnable() {
			@Override
			public void run() {
				if(progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
		});

	}

	public void updateBeepTgt(final Context context, final int requestCode) {
		LogUtil.E("BeepLogic", "---updateBeepTgt---");
		// The gesture string the SDK delivers is used as the URL for updateTgt.
		BeepListenerAdapter listener = new BeepListenerAdapter(context, 125){
			@Override
			public void onGestureFound(String gesture) {
				updateTgt(context, gesture, requestCode);
			}

			@Override
			public void onError(String log) {
				LogUtil.E("BeepLogic", "---updateBeepTgt---获取手势失败");
			}
		};
		BeepSdkManager.getInstance().verifyBeepUrl(context, listener);
	}

	/**
	 * Always passes -1 as the request code to CorpLogic.
	 */
	public void toSecurityCertification(Context context, int startId) {
		LogUtil.E("BeepLogic", "---toSecurityCertification---" + startId);
		CorpLogic.getInstance().startAuthActivity(context, startId, -1);
	}

	public void forgotPassword(final Context context, int startId) {
		LogUtil.E("BeepLogic", "---forgotPassW---" + startId);
		toSecurityCertification(context, startId);
	}

	void launchPushVerifyGuide(final Context context, int startId) {
		// Raising the flag before the guide starts makes handlePush and pullBeepVerifyRequest
		// ignore requests while the guide runs.
		verifying = true;
		Intent intent = new Intent(context, BeepPushVerifyGuideActivity.class);
		intent.putExtra("type", startId);
			if (!(context instanceof Activity)) {
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
		context.startActivity(intent);
	}

	/**
	 * The payload is Base64 of JSON. It is ignored when parsing fails or a verification is already
	 * running. A registered user is verified with the payload's authId, appName and time, and the
	 * guide (126) opens only if no gesture exists. An unregistered logged-in user goes straight to
	 * the guide.
	 */
	public void handlePush(final Context context, String params) {
		BeepPushEntity entity = parsePushEntity(params);
		LogUtil.E("BeepLogic", "--push--" + verifying);
		if (entity == null || verifying) {
			return;
		}
		backToMain(context);
		LogUtil.E("BeepLogic", "---push---" + entity.toString());
		UserAccount user = AccountManager.getInstance().getCurrentAccount();
		if (user != null && user.isBeepRegistered()) {
			BeepListenerAdapter listener = new BeepListenerAdapter() {
				@Override
				public void onGestureFound(String gestureId) {
				}

				@Override
				public void onGestureNotFound(String gestureId) {
					launchPushVerifyGuide(context, 126);
				}

			};
			startVerify(context, entity.getAuthId(), entity.getAppName(), entity.getTime(),
					listener);
		} else if(user != null) {
			launchPushVerifyGuide(context, 126);
		}

	}

	private void startVerify(Context context, String authId, String appName, long time,
							 BeepListener listener) {
		BeepSdkManager.getInstance().verifyBeepServer(context, authId, appName, time, listener);
	}

	private BeepPushEntity parsePushEntity(String string) {
		final byte[] decode = Base64Util.decode(string);
		try {
			// Returns null when parsing throws, which handlePush treats as an ignored push.
			return JSON.parseObject(decode, BeepPushEntity.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Runs on the main thread. The context only supplies the text; the dialog attaches to the
	 * current top activity, and nothing shows when no activity is tracked.
	 */
	private void showProgress(final Context context, final int id) {
		HiApplication.getInstance().runOnMainThread(new Runnable() {
			@Override
			public void run() {
				if (context != null) {
					String loadText = context.getString(id);
					if (BaseActivity.getTopActivity() != null) {
						progressDialog = ProgressDialog.show(BaseActivity.getTopActivity(), null,
								loadText);
					}
				}
			}
		});

	}

	public boolean isCloseOnSuccess() {
		return closeOnSuccess;
	}

	public BeepStatus getStatus() {
		return status;
	}

	public boolean isVerifying() {
		return verifying;
	}

	public boolean isNeedPull() {
		return needPull;
	}


	public void wipeBeepData() {
		LogUtil.E("BeepLogic", "---wipeBeepData---");
		BeepSdkManager.getInstance().wipeBeepData(HiApplication.context, null);
		HiApplication.getInstance().postEvent(new RefreshEapp());
	}

	public void schedulePullVerify() {
		// Defers the pull to the main thread, where pullBeepVerifyRequest inspects the activity
		// stack.
		HiApplication.getInstance().runOnMainThread(new Runnable() {
			@Override
			public void run() {
				pullBeepVerifyRequest();
			}
		});
	}

	void pullBeepVerifyRequest() {
		LogUtil.E("BeepLogic", "---pullBeepVerifyRequest---" + verifying);
		// Skip when no activity is shown, or when the splash or a web app is the only one on the stack
		if (BaseActivity.getTopActivity() == null ||
				((BaseActivity.getSecondActivity() == null) && ((BaseActivity.getTopActivity() instanceof Logo)
				|| (BaseActivity.getTopActivity() instanceof HiAppActivity)))) {
			LogUtil.E("BeepLogic", "---pullBeepVerifyRequest---界面不满足要求");
			return;
		}
		// Cleared only after the screen check passes, so a pull skipped for screen reasons leaves
		// needPull set.
		needPull = false;
		if (verifying) {
			return;
		}
		UserAccount user = AccountManager.getInstance().getCurrentAccount();
		// Same split as handlePush, using the application context: registered users pull from the
		// SDK, unregistered users go to the guide (126).
		if (user != null && user.isBeepRegistered()) {
			BeepListener listener = new BeepListener() {
				@Override
				public void onGestureFound(String gestureId) {
				}

				@Override
				public void onGestureNotFound(String gestureId) {
					launchPushVerifyGuide(HiApplication.context, 126);
				}

				@Override
				public void onError(String error) {
				}

			};
			BeepSdkManager.getInstance().pullBeepVerifyRequest(HiApplication.context, listener);
		} else if (user != null) {
			launchPushVerifyGuide(HiApplication.context, 126);
		}else{
			LogUtil.E("BeepLogic", "---pullBeepVerifyRequest---user is empty");
		}
	}

	/**
	 * Called on both verifyCode failure paths so the next confirmation starts from DEFAULT without
	 * closing on success.
	 */
	public void resetVerifyState() {
		closeOnSuccess = false;
		status = BeepStatus.DEFAULT;
	}

	/**
	 * Re-runs SDK initialisation with the application context.
	 */
	public void releaseBeep() {
		BeepSdkManager.getInstance().init(HiApplication.context);
	}


	/**
	 * Expects "authId:appName", e.g. "abc:Mail" gives authId abc and appName Mail, stamped with
	 * the current server time. A null code is ignored; fewer than two parts logs and returns;
	 * parts after the second are dropped.
	 */
	public void handleQr(Context context, String qrCode) {
		BeepPushEntity entity = new BeepPushEntity();
		if (qrCode != null) {
			String[] split = qrCode.split(":");
			if (split.length < 2) {
				LogUtil.e("BeepLogic", "---qrError---" + qrCode);
				return;
			}
			entity.setAppName(split[1]);
			entity.setAuthId(split[0]);
			entity.setTime(ServerTimeManager.getInstance().getServerTime());
			LogUtil.D("BeepLogic", "---qr---" + entity.toString());
			UserAccount user = AccountManager.getInstance().getCurrentAccount();
			if (user != null && user.isBeepRegistered()) {
				BeepListenerAdapter listener = new BeepListenerAdapter() {
					@Override
					public void onGestureFound(String gestureId) {
						if (showDialogOnResult && !dialogSuppressed) {
							showBeepDialogFromWeb(true);
						}
					}

					@Override
					public void onGestureNotFound(String gestureId) {
						launchPushVerifyGuide(context, 11129);
					}

					@Override
					public void onError(String error) {
						// The adapter's own error handling runs before the optional failure
						// dialog.
						super.onError(error);
						if (showDialogOnResult && !dialogSuppressed) {
							showBeepDialogFromWeb(false);
						}
					}

				};
				BeepSdkManager.getInstance().verifyBeepServerWithQrCode(context, entity.getAuthId(), entity.getAppName(), entity.getTime(), listener);
			} else if(user != null) {
				// A logged-in user without a registered gesture goes straight to the guide with
				// 11129.
				launchPushVerifyGuide(context, 11129);
			}
		}
	}

	public void verifyGestureFromJs(Context context, String id) {
		// Requires a current account with a nonzero beep id. The SDK call uses agent id 0 and a
		// null url, so only the found, not-found and error outcomes matter.
		if(AccountManager.getInstance().getCurrentAccount() != null && AccountManager.getInstance().getCurrentAccount().getBeepId() != 0) {
			LogUtil.E("BeepLogic", "--beepGestureJsVerify---" + id);
			BeepListener beepListener = new BeepListener(){
				@Override
				public void onGestureFound(String gesture) {
					callJsListener("LISTENER_BEEP_GESTURE_VERIFY", true);
				}

				@Override
				public void onGestureNotFound(String gesture) {
					// 11130 is also the start mode that onVerifySuccess answers with the same true
					// callback.
					toSecurityCertification(context, 11130);
				}

				@Override
				public void onError(String log) {
					callJsListener("LISTENER_BEEP_GESTURE_VERIFY", false);

				}

			};
			BeepSdkManager.getInstance().verifyThirdApp(context, id, 0L, null, beepListener);
		}else {
			LogUtil.E("BeepLogic", "--beepGestureJsVerify--- user is empty or agentId = 0");
		}
	}
}
