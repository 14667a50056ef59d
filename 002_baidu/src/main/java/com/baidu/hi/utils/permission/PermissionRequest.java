package com.baidu.hi.utils.permission;

/**
 * Permission request. This interface defines how to filled in a permission request and check.
 */
public interface PermissionRequest {

	/** Starts a request for the given activity; the same as PermissionHelper.PermissionRequest.with. */
	static PermissionGroupSelector with(android.app.Activity activity) {
		return PermissionHelper.Request.with(activity);
	}
	/**
	 * Start checking permission request.
	 */
	void check();

	/**
	 * Options for a permission request.
	 */
	public interface PermissionRequestOptions {

		/**
		 * Run permission request on main thread or on a new single thread. If not invoked, default value is
		 * {@code true}.
		 * For Android OS version less than M, permission check and result callback are invoked on this thread.
		 * <em>Do NOT run permission heavily on the main thread.</em>
		 * You should create a thread, e.g. HandlerThread, and invoke the method on that thread to specify the thread
		 * to run permission check and result callback.
		 *
		 * @param run {@code true} to run permission check and result callback on the main thread.
		 * @return Permission request.
		 * @see PermissionRequestOptions#setParams(Object[])
		 */
		PermissionRequest setRunOnMainThread(boolean run);

		/**
		 * Params that will be passed to callback {@link PermissionCallback} via a parameter.
		 *
		 * @param params Params that will be passed to callback via a parameter.
		 * @see #setRunOnMainThread(boolean)
		 * @return Permission request.
		 */
		PermissionRequestOptions setParams(Object... params);

		/** Whether a dialog explains the denied permissions (it does unless set off). */
		PermissionRequestOptions showDeniedTip(boolean show);

		PermissionRequestOptions showRationale(boolean show);

		/** A request set off is dropped at check() without asking; requests are on unless set off. */
		PermissionRequestOptions setEnabled(boolean enabled);

		/** Asks for the permissions; the same as check(). */
		void request();
	}

	/**
	 * Set callback for the permission request defined by {@link PermissionRequest}.
	 */
	public interface PermissionCallbackSetter {

		/**
		 * Set callback for the permission request defined by {@link PermissionRequest}.
		 *
		 * @param callback Callback for the permission request.
		 * @return Request options.
		 */
		PermissionRequestOptions setCallback(final PermissionCallback callback);

		PermissionRequestOptions callback(PermissionCallback callback);
	}

	/**
	 * Add permission group to request.
	 */
	public interface PermissionGroupSelector {

		/**
		 * Add permission collection to be requested. All added permissions are requested in a single batch.
		 *
		 * Though this method can be used to add any permissions, it is strongly suggest to use the other methods
		 * with permission group identity to explicitly specify and restrict permissions to be requested.
		 *
		 * @param extraPermissions Permission collections that will be added and requested.
		 * @return Permission callback setter.
		 */
		PermissionCallbackSetter addPermissions(final String[]... extraPermissions);

		/**
		 * Add {@link android.Manifest.permission_group#LOCATION} permission group to request.
		 *
		 * @return Permission callback setter.
		 */
		PermissionCallbackSetter addLocation();

		/**
		 * Add {@link android.Manifest.permission_group#CONTACTS} permission group to request.
		 *
		 * @return Permission callback setter.
		 */
		PermissionCallbackSetter addContacts();

		/**
		 * Add {@link android.Manifest.permission_group#CALENDAR} permission group to request.
		 *
		 * @return Permission callback setter.
		 */
		PermissionCallbackSetter addCalendar();

		/**
		 * Add {@link android.Manifest.permission_group#CAMERA} permission group to request.
		 *
		 * @return Permission callback setter.
		 */
		PermissionCallbackSetter addCamera();

		/**
		 * Add {@link android.Manifest.permission_group#MICROPHONE} permission group to request.
		 *
		 * @return Permission callback setter.
		 */
		PermissionCallbackSetter addMicrophone();

		/**
		 * Add {@link android.Manifest.permission#CALL_PHONE} permission to request.
		 *
		 * @return Permission callback setter.
		 */
		PermissionCallbackSetter addPhone();

		/**
		 * Add {@link android.Manifest.permission_group#STORAGE} permission group to request.
		 *
		 * @return Permission callback setter.
		 */
		PermissionCallbackSetter addStorage();

		PermissionCallbackSetter forCamera();

		PermissionCallbackSetter callPhone();

		/** The camera, which the AR lucky money plugin films with. */
		PermissionCallbackSetter requestArmoneyPermissions();

		/** The microphone, which the voice input plugin records with. */
		PermissionCallbackSetter requestVoiceInputPermissions();

		/** What the app needs to run: storage and phone state ({@link PermissionGroups#REQUIRED_GROUP}). */
		PermissionCallbackSetter defaultPermissions();
	}
}
