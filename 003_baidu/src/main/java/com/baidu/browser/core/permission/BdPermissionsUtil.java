/*
 * Answers whether the app holds runtime permissions for location, storage, camera, phone,
 * contacts, SMS and microphone, and builds arrays of permissions still missing for two request
 * groups. Each category check returns false for a null context, counts the category as granted
 * when any one of its listed permissions is granted, and on any thrown error logs it and returns
 * the inverse of the strict-mode setting. The group methods combine those checks. A private
 * SharedPreferences file named after the class records which request codes have been asked, so the
 * first-request query turns false after its first call for a code.
 */
package com.baidu.browser.core.permission;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.baidu.a.PermissionConfig;
import com.baidu.a.a.PermissionChecker;
import com.baidu.browser.core.util.BdLog;

import java.util.ArrayList;
import java.util.List;

public class BdPermissionsUtil {
    
    /**
     * Request codes run from 0x1001 upward, one per category plus two group codes. If callers pass
     * these to isFirstRequestPermissionGroup, its stored flag is keyed on the value, so
     * renumbering one makes that group look never requested.
     */
    public static final int REQUEST_LOCATION = 0x1001;

    public static final int REQUEST_STORAGE = 0x1002;

    public static final int REQUEST_CAMERA = 0x1003;

    public static final int REQUEST_PHONE = 0x1004;

    public static final int REQUEST_CONTACT = 0x1005;

    public static final int REQUEST_SMS = 0x1006;

    public static final int REQUEST_CALENDAR = 0x1007;

    public static final int REQUEST_MICROPHONE = 0x1008;

    public static final int REQUEST_SENSORS = 0x1009;

    public static final int REQUEST_ESSENTIAL_GROUP = 0x100a;

    public static final int REQUEST_TIE_BA_GROUP = 0x100B;

    public static final String INTENT_REQUEST = "request_code";

    public static final String INTENT_PERMISSIONS = "permissions";

    public static final String TAG = BdPermissionsUtil.class.getSimpleName();

    /**
     * Prefix of the preference key. String.valueOf prints decimal, so code 0x1001 yields the key
     * permission_request_code=4097.
     */
    public static final String PERMISSION_REQUEST_CODE = "permission_request_code=";

    /**
     * 定位权限：
     * android.permission.ACCESS_FINE_LOCATION，
     * android.permission.ACCESS_COARSE_LOCATION
     */
    public static boolean checkLocation(Context context) {
        if (context == null) {
            return false;
        }
        try {
            // Either fine or coarse location is enough. The OR short-circuits, so coarse is only
            // checked when fine is denied.
            return PermissionChecker.checkSelfPermission(context,Manifest.permission.ACCESS_FINE_LOCATION)
                   || PermissionChecker.checkSelfPermission(context,Manifest.permission.ACCESS_COARSE_LOCATION);
        } catch (Throwable t) {
            BdLog.e(TAG, t);
            // Fallback on any failure: the check reports granted unless strict mode is on, so a
            // failing checker blocks features only in strict mode.
            return !PermissionConfig.isStrictMode();
        }
    }

    /**
     * 存储权限：
     * android.permission.READ_EXTERNAL_STORAGE,
     * android.permission.WRITE_EXTERNAL_STORAGE
     */
    public static boolean checkStorage(Context context) {
        if (context == null) {
            return false;
        }
        try {
            boolean hasStorage = PermissionChecker.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // Below API 16 only the write permission decides. From 16 on, holding
            // READ_EXTERNAL_STORAGE alone also counts as storage granted.
            if (Build.VERSION.SDK_INT < 16)
                return hasStorage;
            if (!hasStorage)
                hasStorage =  PermissionChecker.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
            return hasStorage;
        } catch (Throwable t) {
            BdLog.e(TAG, t);
            return !PermissionConfig.isStrictMode();
        }
    }

    /**
     * 摄像头权限：android.permission.CAMERA
     */
    public static boolean checkCamera(Context context) {
        if (context == null) {
            return false;
        }
        try {
            return PermissionChecker.checkSelfPermission(context, Manifest.permission.CAMERA);
        } catch (Throwable t) {
            BdLog.e(TAG, t);
            return !PermissionConfig.isStrictMode();
        }
    }

    /**
     * 电话权限：
     * android.permission.CALL_PHONE,
     * android.permission.MODIFY_PHONE_STATE,
     * android.permission.READ_PHONE_STATE,
     * android.permission.PROCESS_OUTGOING_CALLS
     */
    public static boolean checkPhone(Context context) {
        if (context == null) {
            return false;
        }
        try {
            boolean hasPhone = PermissionChecker.checkSelfPermission(context, Manifest.permission.CALL_PHONE) ||
                               PermissionChecker.checkSelfPermission(context, Manifest.permission.MODIFY_PHONE_STATE) ||
                               PermissionChecker.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) ||
                               PermissionChecker.checkSelfPermission(context, Manifest.permission.PROCESS_OUTGOING_CALLS);
            // Below API 16 READ_CALL_LOG is not consulted. From 16 on, it alone is enough when
            // none of the four phone permissions is granted.
            if (Build.VERSION.SDK_INT < 16)
                return hasPhone;
            if (!hasPhone)
                hasPhone =  PermissionChecker.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG);
            return hasPhone;
        } catch (Throwable t) {
            BdLog.e(TAG, t);
            return !PermissionConfig.isStrictMode();
        }
    }


    /**
     * 通讯录权限：
     * android.permission.READ_CONTACTS,
     * android.permission.WRITE_CONTACTS,
     * android.permission.GET_ACCOUNTS
     */
    public static boolean checkContact(Context context) {
        if (context == null) {
            return false;
        }
        try {
            // Any one of the three contact-related permissions makes the category count as
            // granted.
            return PermissionChecker.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) ||
                   PermissionChecker.checkSelfPermission(context, Manifest.permission.WRITE_CONTACTS) ||
                   PermissionChecker.checkSelfPermission(context, Manifest.permission.GET_ACCOUNTS);
        } catch (Throwable t) {
            BdLog.e(TAG, t);
            return !PermissionConfig.isStrictMode();
        }
    }

    /**
     * SMS权限：
     * android.permission.RECEIVE_SMS,
     * android.permission.SEND_SMS,
     * android.permission.READ_SMS,
     * android.permission.RECEIVE_MMS,
     * android.permission.RECEIVE_WAP_PUSH
     */
    public static boolean checkSMS(Context context) {
        if (context == null) {
            return false;
        }
        try {
            // Holding any single one of the five SMS/MMS/WAP permissions satisfies this check.
            return PermissionChecker.checkSelfPermission(context, Manifest.permission.RECEIVE_SMS) ||
                   PermissionChecker.checkSelfPermission(context, Manifest.permission.SEND_SMS) ||
                   PermissionChecker.checkSelfPermission(context, Manifest.permission.READ_SMS) ||
                   PermissionChecker.checkSelfPermission(context, Manifest.permission.RECEIVE_MMS) ||
                   PermissionChecker.checkSelfPermission(context, Manifest.permission.RECEIVE_WAP_PUSH);
        } catch (Throwable t) {
            BdLog.e(TAG, t);
            return !PermissionConfig.isStrictMode();
        }
    }

    /**
     * Checks only RECORD_AUDIO. Unlike the other categories, neither group method calls it.
     */
    public static boolean checkMicroPhone(Context context) {
        if (context == null) {
            return false;
        }
        try {
            return PermissionChecker.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO);
        } catch (Throwable t) {
            BdLog.e(TAG, t);
            return !PermissionConfig.isStrictMode();
        }
    }
    
    /**
     * Adds one representative permission per failing category, in the order location, phone,
     * storage. For example, with only location granted the result is [READ_PHONE_STATE,
     * WRITE_EXTERNAL_STORAGE]. All granted gives an empty array. A null context fails every check,
     * so all three are returned.
     */
    public static String[] getBrowserEssentialPermissions (Context context) {
        List<String> permissionsList = new ArrayList<>();
        if (!checkLocation(context)) {
            permissionsList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        if (!checkPhone(context)) {
            permissionsList.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (!checkStorage(context)) {
            permissionsList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return permissionsList.toArray(new String[permissionsList.size()]);
    }
    
    /**
     * Adds RECEIVE_SMS then CAMERA for each failing check. It returns an empty array when both
     * pass and both entries for a null context.
     */
    public static String[] getTiebaPermissions(Context context) {
        List<String> permissionsList = new ArrayList<>();
        if (!checkSMS(context)) {
            permissionsList.add(Manifest.permission.RECEIVE_SMS);
        }
        if (!checkCamera(context)) {
            permissionsList.add(Manifest.permission.CAMERA);
        }
        return permissionsList.toArray(new String[permissionsList.size()]);
    }
    
    /**
     * 
     * @return true if essential group has been permitted
     */
    public static boolean checkEssentialPermissions(Context context){
        if (context == null) {
            return false;
        }
        try {
            // All three categories must pass, and && stops at the first failure. Each called check
            // already catches its own errors and applies the strict-mode fallback itself.
            return checkLocation(context) &&
                    checkStorage(context) &&
                    checkPhone(context);
        } catch (Throwable t) {
            BdLog.e(TAG, t);
            return !PermissionConfig.isStrictMode();
            }
        }

    public static boolean checkTiebaPermissions(Context context){
        if (context == null) {
            return false;
        }
        try {
            // Both SMS and camera must pass. Missing either makes the group report not permitted.
            return checkSMS(context) &&
                    checkCamera(context);
        } catch (Throwable t) {
            BdLog.e(TAG, t);
            return !PermissionConfig.isStrictMode();
        }
    }

    /**
     * 判断当前groupRequest是否是第一次被请求
     */
    public static boolean isFirstRequestPermissionGroup(Context context, int requestCode) {
        if (context == null) {
            return false;
        }

        // Preference file name is TAG, i.e. "BdPermissionsUtil". setRequestFlag must open the same
        // name or the flag would never be seen here.
        SharedPreferences preference = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        // Without a preferences object the request is treated as first and nothing is recorded, so
        // every call keeps returning true.
        if (preference == null) { //默认异常
            return true;
        }
        String perRequestCode = PERMISSION_REQUEST_CODE + String.valueOf(requestCode);
        // Default true means a code never written counts as first. The value must be read before
        // the flag is set below, otherwise this would always return false.
        boolean isFirst = preference.getBoolean(perRequestCode, true);
        // Calling this method is itself the record. Even a query that leads to no actual request
        // uses up the first-time state, so a second call with the same code returns false.
        setRequestFlag(context, perRequestCode);
        return isFirst;
    }

    /**
     * 记录请求过的requestCode
     */
    private static void setRequestFlag(Context context, String requestCode) {
        if (context == null) {
            return ;
        }

        // Reopens the same private file by TAG so the flag lands where
        // isFirstRequestPermissionGroup reads it.
        SharedPreferences preference = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        if (preference == null) { //默认异常
            return ;
        }
        SharedPreferences.Editor editor = preference.edit();
        // Writes false under the full prefixed key, which is the value later reads treat as
        // already requested.
        editor.putBoolean(requestCode, false);
        // apply() updates the in-memory preferences at once and writes to disk asynchronously, so
        // an immediate second query in the same process already sees false.
        editor.apply();
    }

}
