/*
 * Runs runtime permission requests one at a time through a static queue and an in-flight flag. A
 * request is built fluently through Request (permissions, callback, options) and started with
 * check() or request(). Below Android M it is answered at once from the current grant state;
 * otherwise it is queued and, when no request is in flight, sent to the system prompt. The
 * activity must forward its permission result to onRequestPermissionResult, which takes the queue
 * head, splits the results, calls back on the right thread and then starts the next live queued
 * request. Denied permissions can also raise a PermissionDialog, held weakly so that later
 * requests it already covers are dropped.
 */
package com.baidu.hi.utils.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;

import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.overlaypermission.OverlayPermissionManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicBoolean;

public class PermissionHelper {

	/**
	 * True while a system prompt is out; compareAndSet in requestNow lets only one prompt start
	 * until a result clears the flag.
	 */
	private static AtomicBoolean requesting = new AtomicBoolean(false);

	/**
	 * Requests waiting to be prompted or waiting for an answer; the head is taken as the owner of
	 * each incoming result.
	 */
	private static Queue<Request> pendingRequests = new LinkedList<Request>();

	/**
	 * Precondition: the queue head is the request this result belongs to, since requestCode is
	 * only logged. With an empty queue the method just clears the in-flight flag.
	 */
	public static void onRequestPermissionResult(int requestCode, @NonNull final String[] permissions, @NonNull int[] grantResults) {
		LogUtil.d("PermissionUtil", "onRequestPermissionResult() :: requestCode = " + requestCode);
		final Request request = pendingRequests.poll();
		if(request == null){
			requesting.set(false);
		}else {
			final List<String> grantedPermissions = new ArrayList<String>();
			final List<String> deniedPermissions = new ArrayList<String>();
			// Results are matched to permissions by index. For example, [CAMERA, RECORD_AUDIO]
			// with [PERMISSION_GRANTED, PERMISSION_DENIED] gives granted [CAMERA] and denied
			// [RECORD_AUDIO]. Any result other than the three handled codes lands in neither list.
			for (int i = 0; i < permissions.length; i++ ) {
				String permission = permissions[i];
				switch (grantResults[i]){

					case PackageManager.PERMISSION_DENIED:
						deniedPermissions.add(permission);
						break;

					case PackageManager.PERMISSION_GRANTED:
						grantedPermissions.add(permission);
						break;
					case PermissionChecker.PERMISSION_DENIED_APP_OP:
						deniedPermissions.add(permission);
						break;
					default:
						break;
				}
			}
			LogUtil.d("PermissionUtil", "onRequestPermissionResult() :: grantedPermissions = " + grantedPermissions.toString());
			LogUtil.d("PermissionUtil", "onRequestPermissionResult() :: deniedPermissions = " + deniedPermissions.toString());
			// Dispatches here when the request runs on the main thread, or when its handler's
			// thread cannot run posted work. Otherwise the result is posted to that thread; a
			// looper this helper started is quit after dispatch, so the blocked Looper.loop() in
			// checkPermission returns.
			if (request.runOnMainThread || request.handler.getLooper() == null || !request.handler.getLooper().getThread().isAlive()) {
				dispatchResult(request, grantedPermissions, deniedPermissions, permissions);
			} else {
				request.handler.post(new Runnable() {
					@Override
					public void run() {
						dispatchResult(request, grantedPermissions, deniedPermissions, permissions);
						Looper looper = Looper.myLooper();
						if (looper != null && request.quitLooperOnFinish) {
							looper.quit();
						}
					}
				});
			}
			// Cleared before draining so the next check() can send its own prompt.
			requesting.set(false);
			Request next = pendingRequests.peek();
			// Each live request is re-checked. One that needs a prompt stays at the head and ends
			// the loop, while one already granted or invalid removes itself in check. Requests
			// whose activity is gone or finishing are removed here, so each pass either shrinks
			// the queue or stops.
			while(!pendingRequests.isEmpty()){
				if(next != null && next.activity != null && !next.activity.isFinishing()){
					LogUtil.d("PermissionUtil", "onRequestPermissionResult() :: next: " + Arrays.toString(next.permissions));
					next.check();
					if (pendingRequests.peek() == next) {
						break;
					}
				}else{
					removeRequest(next);
				}
				next = pendingRequests.peek();
			}
		}
	}

	/**
	 * Shows the dialog on the UI thread, so when called from another thread it appears after this
	 * call returns. The weak reference lets a closed dialog be collected.
	 */
	private static void showDialog(final Activity activity, final List<String> deniedList) {
		if (!activity.isFinishing()) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					currentDialog = new WeakReference<PermissionDialog>(new PermissionDialog(activity, deniedList));
					currentDialog.get().show();
				}
			});
		}
	}
	/**
	 * Also quits the looper that checkPermission started for this request, releasing the thread
	 * blocked in Looper.loop().
	 */
	private static void removeRequest(Request request) {
		pendingRequests.remove(request);
		if (request.quitLooperOnFinish && request.handler != null) {
			request.handler.getLooper().quit();
		}
	}

	private static WeakReference<PermissionDialog> currentDialog;
	/**
	 * Handle when permission request callback is invoked.
	 *
	 * @param grantedPermissions permission has been granted.
	 * @param deniedPermissions permission already denied.
	 * @param originalPermissions original permission collection in permission request.
	 */
	private static void dispatchResult(Request request, List<String> grantedPermissions, List<String> deniedPermissions, @NonNull String[] originalPermissions) {
		LogUtil.w("PermissionUtil", "callRequestResultBack()");
		// The granted callback runs before the denied one, and each runs only when its list is
		// non-empty, so a mixed result triggers both.
		if (!grantedPermissions.isEmpty()) {
			if (null != request.callback) {
				request.callback.onPermissionGranted(request.requestCode, grantedPermissions, request.params);
			}
		}

		if (!deniedPermissions.isEmpty()) {

			// One flag per denied permission at the same index, read against the request's
			// activity.
			boolean[] showRequestPermissionRationale = new boolean[deniedPermissions.size()];
			for(int i = 0;i < deniedPermissions.size();i++){
				showRequestPermissionRationale[i] = ActivityCompat.shouldShowRequestPermissionRationale(request.activity, deniedPermissions.get(i));
			}
			if (request.showDialogOnDenied) {
				if (!deniedPermissions.isEmpty()) {
					showDialog(request.activity, deniedPermissions);
				}
			}

			if (null != request.callback) {
				request.callback.onPermissionDenied(request.requestCode, deniedPermissions, request.params, showRequestPermissionRationale);
			}
		}
	}

	/**
	 * Checks only WRITE_EXTERNAL_STORAGE, not the read permission that PermissionGroups.STORAGE
	 * also holds.
	 */
	public static boolean hasStoragePermission(Context context){
		if(ContextCompat.checkSelfPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED){
			return true;
		}else{
			return false;
		}
	}

	public static boolean hasCallLogPermission(Context context){
		if(ContextCompat.checkSelfPermission(context, "android.permission.READ_CALL_LOG") == PackageManager.PERMISSION_GRANTED){
			return true;
		}else{
			return false;
		}
	}

	public static boolean hasRecordAudioPermission(Context context){
		if(ContextCompat.checkSelfPermission(context, "android.permission.RECORD_AUDIO") == PackageManager.PERMISSION_GRANTED){
			return true;
		}else{
			return false;
		}
	}

	public static boolean hasCameraPermission(Context context){
		if(ContextCompat.checkSelfPermission(context, "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED){
			return true;
		}else{
			return false;
		}
	}

	public static boolean hasContactsPermission(Context context){
		if(ContextCompat.checkSelfPermission(context, "android.permission.READ_CONTACTS") == PackageManager.PERMISSION_GRANTED){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Whether a permission prompt can be shown from the context: it is, or wraps, an activity that
	 * is not finishing.
	 */
	public static boolean isValidContext(Context context) {
		// Unwraps wrapper layers until an Activity is found. Stopping when a wrapper is its own
		// base prevents an endless loop, and a null base ends the loop with false.
		while (context instanceof android.content.ContextWrapper && !(context instanceof Activity)) {
			Context base = ((android.content.ContextWrapper) context).getBaseContext();
			if (base == context) {
				break;
			}
			context = base;
		}
		return context instanceof Activity && !((Activity) context).isFinishing();
	}

	public static boolean hasOverlayPermission(Context context) {
		return OverlayPermissionManager.hasPermission(context);
	}

	/**
	 * The name callers start a request with; the request itself is Request.
	 */
	public static final class PermissionRequest {
		/**
		 * Shortcut that returns a fresh Request, the same as Request.with.
		 */
		public static com.baidu.hi.utils.permission.PermissionRequest.PermissionGroupSelector with(Activity activity) {
			return Request.with(activity);
		}
	}

	/**
	 * Request definition.
	 */
	public static class Request  implements com.baidu.hi.utils.permission.PermissionRequest,
														 com.baidu.hi.utils.permission.PermissionRequest.PermissionRequestOptions,
														 com.baidu.hi.utils.permission.PermissionRequest.PermissionGroupSelector,
														 com.baidu.hi.utils.permission.PermissionRequest.PermissionCallbackSetter{
		private Activity activity;

		private PermissionCallback callback;

		private String[] permissions;

		/**
		 * Sent with the system prompt and passed to every callback; no method in Request changes
		 * it.
		 */
		private int requestCode = 42;

		private Object[] params;

		/**
		 * On by default: denied permissions raise a PermissionDialog unless showDeniedTip(false)
		 * is set.
		 */
		private boolean showDialogOnDenied = true;

		private boolean enabled = true;

		/**
		 * Defaults to true; setRunOnMainThread keeps it true only when called on the main thread,
		 * and false makes results return to the thread that ran check().
		 */
		private boolean runOnMainThread = true;

		/**
		 * Set when this helper prepared the calling thread's looper, so that looper is quit once
		 * the request ends.
		 */
		private boolean quitLooperOnFinish = false;

		/**
		 * Delivers results to the thread that ran check() when runOnMainThread is false.
		 */
		private Handler handler;

		private Request(Activity activity) {
			this.activity = activity;
		}

		public static PermissionGroupSelector with(Activity activity) {
			return new Request(activity);
		}

		/**
		 * Reports whether a dialog still showing already explains what this request asks for. A
		 * BOOT dialog covers requests holding both storage and phone state permissions, STORAGE
		 * covers any storage one, PHONE any phone state one, and other types cover none. A covered
		 * request is dropped in check.
		 */
		private boolean isDialogCovering(){
			if(currentDialog != null && currentDialog.get() != null && currentDialog.get().isShowing()){
				switch (currentDialog.get().getDialogType()){
					case BOOT:
						if(PermissionGroups.containsAny(permissions,PermissionGroups.STORAGE) &&
								PermissionGroups.containsAny(permissions,PermissionGroups.PHONE_STATE)){
							return true;
						}else{
							return false;
						}
					case STORAGE:
						return PermissionGroups.containsAny(permissions,PermissionGroups.STORAGE);
					case PHONE:
						return PermissionGroups.containsAny(permissions,PermissionGroups.PHONE_STATE);
					default:
						break;
				}
			}
			return false;
		}

		/**
		 * Below Android M this reads the current grant state with no prompt and no queue, and
		 * calls back at once on the calling thread. The denied callback receives null rationale
		 * flags, and results other than the three handled codes land in neither list.
		 */
		private void checkPreM() {
			LogUtil.d("PermissionUtil", "checkForLessThanM() :: permission = " + Arrays.toString(permissions));
			List<String> grantedPermissions = new ArrayList<String>();
			List<String> deniedPermissions = new ArrayList<String>();

			for(String permission : permissions) {
				switch (PermissionChecker.checkSelfPermission(activity, permission)){
					case PackageManager.PERMISSION_DENIED:
						deniedPermissions.add(permission);
						break;

					case PackageManager.PERMISSION_GRANTED:
						grantedPermissions.add(permission);
						break;
					case PermissionChecker.PERMISSION_DENIED_APP_OP:
						deniedPermissions.add(permission);
						break;
				}
			}

			if (!grantedPermissions.isEmpty()) {
				if (null != callback) {
					LogUtil.w("PermissionUtil", "checkForLessThanM() :: onPermissionGranted = " + Arrays.toString(permissions));

					callback.onPermissionGranted(requestCode, grantedPermissions, params);
				}
			}

			if (!deniedPermissions.isEmpty()) {
				if (showDialogOnDenied) {
					showDialog(activity, deniedPermissions);
				}

				if (null != callback) {
					LogUtil.w("PermissionUtil", "checkForLessThanM() :: onPermissionDenied = " + Arrays.toString(permissions));

					callback.onPermissionDenied(requestCode, deniedPermissions, params, null);
				}
			}
		}

		/**
		 * One denied permission is enough to need a prompt, and then the whole array is requested,
		 * already granted ones included. If all are granted, the request leaves the queue and gets
		 * a single granted callback listing every permission.
		 */
		private void checkPermission() {
			boolean needRequest = false;
			for(String permission : permissions){
				if(ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_DENIED){
					needRequest = true;
					break;
				}
			}
			if (needRequest) {
				// The contains check stops a request re-checked during the queue drain from being
				// added twice.
				if(!pendingRequests.contains(PermissionHelper.Request.this)){
					pendingRequests.add(PermissionHelper.Request.this);
					LogUtil.d("PermissionUtil", "checkPermission() :: Added to queue = " + Arrays.toString(permissions));
				}
				// Sends the prompt only if none is in flight; otherwise the request waits in the
				// queue for onRequestPermissionResult.
				requestNow();

				if (runOnMainThread || handler != null) {
					return;
				}

				// Keep a handler on the calling thread so the result can be delivered back to it
				if (Looper.myLooper() != null) {
					quitLooperOnFinish = false;
					handler = new Handler(Looper.myLooper());
				} else {
					// A thread without a looper gets one here. Looper.loop() then blocks this call
					// until the looper is quit, either after the result is dispatched or when the
					// request is removed.
					Looper.prepare();
					quitLooperOnFinish = true;
					handler = new Handler(Looper.myLooper());
					Looper.loop();
				}
			} else {
				removeRequest(this);
				if (null != callback) {
					LogUtil.i("PermissionUtil", "checkPermission() :: onPermissionGranted() :: " + Arrays.toString(permissions));
					callback.onPermissionGranted(requestCode, Arrays.asList(permissions), params);
				}
			}
		}
		
		private void requestNow() {
			if(requesting.compareAndSet(false, true)) {
				LogUtil.d("PermissionUtil", "realRequestPermission() :: request now");
				ActivityCompat.requestPermissions(activity, permissions, requestCode);
			}
		}
		
		/**
		 * Concatenates the arrays in order and keeps duplicates; for example, STORAGE and CAMERA
		 * on API 16+ give three entries.
		 */
		private static String[] mergePermissions(String[]... extraPermissions) {
			List<String> extra = new ArrayList<String>();
			for (String[] ep : extraPermissions) {
				extra.addAll(Arrays.asList(ep));
			}
			return extra.toArray(new String[extra.size()]);
		}

		@Override
		public PermissionRequestOptions setCallback(PermissionCallback callback) {
			this.callback = callback;
			return this;
		}

		@Override
		public PermissionCallbackSetter addPermissions(String[]... extraPermissions) {
			// Replaces any permissions chosen earlier instead of appending. The single-group
			// methods below do the same, storing the group array itself.
			this.permissions = mergePermissions(extraPermissions);
			return this;
		}

		@Override
		public void check() {
			LogUtil.d("PermissionUtil", "check() :: permission = " + Arrays.toString(permissions));
			// Disabled, invalid or covered requests are removed from the queue without any callback.
			if (!enabled || this.activity == null || this.permissions == null || this.permissions.length == 0 || isDialogCovering()) {
				LogUtil.d("PermissionUtil", "check() params invalid :: permission = " + Arrays.toString(permissions));
				PermissionHelper.removeRequest(this);
				return;
			}

			// Below M there is no runtime prompt, so the grant state is answered directly.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
				checkPreM();
				return;
			}

			checkPermission();
		}

		@Override
		public PermissionCallbackSetter forCamera() {
			return addCamera();
		}

		@Override
		public PermissionCallbackSetter callPhone() {
			return addPhone();
		}

		@Override
		public PermissionRequestOptions callback(PermissionCallback callback) {
			return setCallback(callback);
		}

		@Override
		public PermissionRequestOptions showDeniedTip(boolean show) {
			this.showDialogOnDenied = show;
			return this;
		}

		@Override
		public PermissionRequestOptions showRationale(boolean show) {
			return showDeniedTip(show);
		}

		@Override
		public void request() {
			check();
		}

		@Override
		public PermissionRequestOptions setEnabled(boolean enabled) {
			this.enabled = enabled;
			return this;
		}

		@Override
		public PermissionCallbackSetter requestArmoneyPermissions() {
			return addCamera();
		}

		@Override
		public PermissionCallbackSetter requestVoiceInputPermissions() {
			return addMicrophone();
		}

		@Override
		public PermissionCallbackSetter defaultPermissions() {
			// REQUIRED_GROUP holds storage then phone state, so on API 16+ this asks for four
			// permissions in one prompt.
			return addPermissions(PermissionGroups.REQUIRED_GROUP);
		}

		@Override
		public PermissionCallbackSetter addLocation() {
			this.permissions = PermissionGroups.LOCATION;
			return this;
		}

		@Override
		public PermissionCallbackSetter addContacts() {
			this.permissions =  PermissionGroups.CONTACTS;
			return this;
		}

		@Override
		public PermissionCallbackSetter addCalendar() {
			this.permissions =  PermissionGroups.CALENDAR;
			return this;
		}

		@Override
		public PermissionCallbackSetter addCamera() {
			this.permissions =  PermissionGroups.CAMERA;
			return this;
		}

		@Override
		public PermissionCallbackSetter addMicrophone() {
			this.permissions =  PermissionGroups.MICROPHONE;
			return this;
		}

		@Override
		public PermissionCallbackSetter addPhone() {
			this.permissions =  PermissionGroups.CALL_PHONE;
			return this;
		}

		@Override
		public PermissionCallbackSetter addStorage() {
			this.permissions =  PermissionGroups.STORAGE;
			return this;
		}

		@Override
		public com.baidu.hi.utils.permission.PermissionRequest setRunOnMainThread(boolean run) {
			// Calling setRunOnMainThread(true) from a worker thread stores false, so results
			// return to that worker.
			runOnMainThread = run && (Looper.getMainLooper() == Looper.myLooper());
			return this;
		}

		@Override
		public PermissionRequestOptions setParams(final Object... params) {
			// Passed unchanged to every callback of this request.
			this.params = params;
			return this;
		}
	}
}
