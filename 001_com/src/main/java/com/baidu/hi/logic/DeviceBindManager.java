/*
 * Asks the server for the device bind status and keeps the result in a static field that every
 * caller shares. Both query methods set the security cookie for the current account, send the
 * request through HttpClientMgr and pass the reply to handleBindStatusResponse. That method reads
 * "code", sends a Message to the stored Handler and updates bindStatus. The Handler is stored only
 * by startBindStatusQuery, so that call must come first for any message or failure Toast to
 * appear; queryBindStatus reuses the last Handler and also reports to a callback.
 */
package com.baidu.hi.logic;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.baidu.hi.HiApplication;
import com.baidu.hi.common.AccountManager;
import com.baidu.hi.common.Constant;
import com.baidu.hi.entity.UserAccount;
import com.baidu.hi.exception.HiException;
import com.baidu.hi.http.HttpClientMgr;
import com.baidu.hi.http.MessageListener;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.StringUtil;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DeviceBindManager {
	
	private static final String bindStatusTag = Constant.SECURITY_BIND_STATUS_URL;

	private static DeviceBindManager instance = null;

	/**
	 * Starts at 1 and is reset to 1 by startBindStatusQuery; a reply with code -1 or 0 sets it to
	 * 2, and code 1 sets it to 3.
	 */
	static int bindStatus = 1;

	/**
	 * Null until startBindStatusQuery runs; while null, messages and Toasts are skipped.
	 */
	Handler mHandler;

	private DeviceBindManager() {
		
	}

	/**
	 * The null check and creation both sit inside the class lock, so every call takes the lock,
	 * but two threads can never build two instances.
	 */
	public static DeviceBindManager getInstance() {
		synchronized(DeviceBindManager.class) {
			if (instance == null) {
				instance = new DeviceBindManager();
			}
			return instance;
		}
	}

	public int getBindStatus() {
		return bindStatus;
	}
	
	/**
	 * Fails through the callback when no account is logged in (loginStatus must be 1) or the
	 * request fails; without a callback a failed request posts a Toast through the Handler.
	 */
	public void queryBindStatus(final BindStatusCallback callback) {
		
				UserAccount userAccount = AccountManager.getInstance().getCurrentAccount();
				if(null == userAccount || userAccount.isLogin != 1) {
					if (null != callback) {
						callback.onFail();
					}
					return;
				}
				try {
					UserAccount currentAccount = AccountManager.getInstance().getCurrentAccount();
					// Sets the security-and-privacy cookie for the current account before the
					// request is sent.
					CookieLogic.getInstance().setCookieForSecurityAndPrivacy(HiApplication.context, currentAccount);
					HttpClientMgr.getInstance().sendRequest(bindStatusTag, null, null, new MessageListener() {

						@Override
						public void receive(String errCode) {
							// For 40004 the caller is left waiting; any other code than -1, 0
							// and 1 gets neither onSuccess nor onFail.
							Integer status = handleBindStatusResponse(errCode);
							if (status != null && null != callback) {
								try {
									// An exception thrown by the callback is caught and logged
									// here, so it does not escape into the HTTP listener.
									callback.onSuccess(status);
								} catch (Exception e) {
									LogUtil.e("SecurityAndPrivacyLogic", "an error happend when parse response errcode");
								}
							}
						}

						@Override
						public void fail(int errCode, String error) {
							if (null != callback) {
								callback.onFail();
							} else if(mHandler != null) {
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										Toast
												.makeText(HiApplication.context,
														"获取绑定状态失败",
														Toast.LENGTH_LONG).show();
									}
								});
							}
						}
						
					});
					
				} catch (HiException tcde) {
					// Errors raised while setting the cookie or sending are only logged; neither
					// onSuccess nor onFail is called in that case.
					LogUtil.e("SecurityAndPrivacyLogic", tcde.getErrName());
					return;
				} catch (Exception e) {
					LogUtil.e("SecurityAndPrivacyLogic", e.getMessage());
					return ;
				}	
	}
	
	
	public void startBindStatusQuery(Handler handler) {
		this.mHandler = handler;
		// getBindStatus returns 1 from here until a reply with code -1, 0 or 1 arrives;
		// queryBindStatus does not reset the status this way.
		bindStatus = 1;
		
		try {
			UserAccount userAccount = AccountManager.getInstance().getCurrentAccount();
			CookieLogic.getInstance().setCookieForSecurityAndPrivacy(HiApplication.context, userAccount);
			HttpClientMgr.getInstance().sendRequest(bindStatusTag, null, null, new MessageListener() {

				@Override
				public void receive(String errCode) {
					// The returned status is discarded; this path reports only through Handler
					// messages and bindStatus.
					handleBindStatusResponse(errCode);
				}

				@Override
				public void fail(int errCode, String error) {
					if(mHandler != null) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(HiApplication.context, "获取绑定状态失败", Toast.LENGTH_LONG).show();
							}
						});
					}
				}
				
			});
		} catch (HiException tcde) {
			LogUtil.e("SecurityAndPrivacyLogic", tcde.getErrName());
			return;
		} catch (Exception e) {
			LogUtil.e("SecurityAndPrivacyLogic", e.getMessage());
			return ;
		}

	}
	
	public void setBindStatus(int status) {
		// bindStatus is static, so this write changes the status seen by every caller.
		this.bindStatus = status;
	}

	/**
	 * Copies seven string fields from the first element of the "result" array. If "errcode",
	 * "result" or any of these fields is missing, the JSONException stops parsing there and the
	 * map holds only the fields already copied, possibly none.
	 */
	HashMap<String, String> parseDeviceBindInfo(String response) {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		try {
			JSONObject json = (JSONObject) new JSONTokener(
							StringUtil.normalizeJson(response)).nextValue();
			int status = json.getInt("errcode");
			JSONArray arr = json.getJSONArray("result");
			JSONObject jObject = arr.getJSONObject(0);
			hashMap.put("device_id", jObject.getString("device_id"));
			hashMap.put("device_name", jObject.getString("device_name"));
			hashMap.put("uid", jObject.getString("uid"));
			hashMap.put("uuap", jObject.getString("uuap"));
			hashMap.put("due_time", jObject.getString("due_time"));
			hashMap.put("bind_md5", jObject.getString("bind_md5"));
			hashMap.put("bind_status", jObject.getString("bind_status"));
		} catch (JSONException e) {
			LogUtil.e("", "Exception", e);
		}
		return hashMap;
	}

	/**
	 * Message codes sent: 5 for -1, 2 for 0, and 3 for 1 with the parsed map under "response".
	 * Returns the status for those three; null (no message, no status change) for 40004, for any
	 * other code, which is only logged, and when parsing fails.
	 */
	Integer handleBindStatusResponse(String response) {
		try {
			// Throws when the reply is not a JSON object or has no "code"; the catch below turns
			// that into null.
			int status = parseResponseCode(response);
			// Message.setData keeps a reference to this Bundle, so the map added later in case 1
			// still reaches the Handler.
			Message msg = new Message();
			Bundle bundle = new Bundle();
			msg.setData(bundle);
			switch (status) {
			case -1 :
				msg.what = 5;
				if(mHandler != null)
					mHandler.sendMessage(msg);
				bindStatus = 2;
				return status;
			case 0 :
				msg.what = 2;
				if(mHandler != null)
					mHandler.sendMessage(msg);
				bindStatus = 2;
				return status;
			case 1 :
				msg.what = 3;
				HashMap<String, String> hashMap = parseDeviceBindInfo(response);
				bundle.putSerializable("response", hashMap);
				if(mHandler != null)
					mHandler.sendMessage(msg);
				setBindStatus(3);
				return status;
			// Returns null without logging, unlike the default case.
			case 40004:
				return null;
			default :
				LogUtil.e("SecurityAndPrivacyLogic", "must login before query device bind status");
				return null;
			}
		} catch (Exception e) {
			LogUtil.e("SecurityAndPrivacyLogic", "an error happend when parse response errcode");
			return null;
		}
	}

	
	/**
	 * Reads "code", for example 1 from {"code":1,...}; parseDeviceBindInfo reads "errcode" and
	 * "result" from the same reply.
	 */
	int parseResponseCode(String response) throws Exception {
		JSONObject json = (JSONObject) new JSONTokener(
				StringUtil.normalizeJson(response)).nextValue();
		return json.getInt("code");
	}
	
	/**
	 * onSuccess gets -1, 0 or 1; onFail runs when no account is logged in or the request fails.
	 */
	public interface BindStatusCallback {
		public void onSuccess(int status);
		public void onFail();
	}
}
