package com.baidu.hi.utils.permission;

import java.util.List;

/**
 * Callback for permission request.
 */
public interface PermissionCallback {

	/**
	 * Handle when permission request is granted.
	 *
	 * @param requestCode original request code, has not position meaning and just for uniquely marking a permission request.
	 * @param grantedPermissions permission has been granted.
	 * @param params extra params that client passed in.
	 */
	void onPermissionGranted(final int requestCode, List<String> grantedPermissions, final Object[] params);

	/**
	 * Handle when permission request is denied.
	 *
	 * @param requestCode original request code, has not position meaning and just for uniquely marking a permission request.
	 * @param deniedPermissions permission already denied.
	 * @param params extra params that client passed in.
	 * @param showRequestPermissionRationale A element is marked {@code true} if you should show an educational
	 *     UI to the user and {@code false} otherwise.
	 *     This is because there are two states in which shouldShowRequestPermissionRationale() can return false,
	 *     and differential processing if you need to know the different states:
	 *     <ol>
	 *         <li>User has turned on &quot;Never ask again&quot; option when been asked for permission last time;</li>
	 *         <li>Device policy prohibits the app from having that permission.</li>
	 *     </ol>
	 */
	void onPermissionDenied(final int requestCode, final List<String> deniedPermissions, final Object[] params, final boolean[] showRequestPermissionRationale);
}
