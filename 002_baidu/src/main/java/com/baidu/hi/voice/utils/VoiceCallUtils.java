/*
 * Gathers the checks and helpers the voice-call code consults before and during a call. Whether a
 * call can start depends on VoiceConfig's override flag, then on online state or network
 * availability. The notification check picks its method by API level and falls back to a
 * reflective AppOps lookup on older systems. Microphone permission is always requested on the main
 * thread, from the topmost usable activity. A few numeric helpers test ids against fixed
 * thresholds.
 */
package com.baidu.hi.voice.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.BaseBridgeActivity;
import com.baidu.hi.HiApplication;
import com.baidu.hi.qr.R;
import com.baidu.hi.utils.NetworkUtil;
import com.baidu.hi.utils.permission.PermissionCallback;
import com.baidu.hi.utils.permission.PermissionHelper.PermissionRequest;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Voip工具类
 */
public class VoiceCallUtils {


    public static boolean isCallAvailable() {
        // The override wins over login state, so with voipOverride set this returns true even
        // while HiApplication reports offline.
        return (VoiceConfig.isVoipOverride() || HiApplication.isOnline());
    }

    /*
    *  判断是否在通话中
    * */
    public static boolean isInCall(){
        // Any call state other than 0 counts as in a call, so 0 is the only idle value.
        return VoiceDaemonService.getCallState() != 0;
    }

    /**
     * 获取canned responses
     */

    public static List<String> getCannedResponses() {
        // A new list is built on every call, in resource order 1 to 4, so a caller may change it
        // without affecting others.
        List<String> result = new ArrayList<>();
        result.add(HiApplication.context.getResources().getString(R.string.respond_via_sms_canned_response_1));
        result.add(HiApplication.context.getResources().getString(R.string.respond_via_sms_canned_response_2));
        result.add(HiApplication.context.getResources().getString(R.string.respond_via_sms_canned_response_3));
        result.add(HiApplication.context.getResources().getString(R.string.respond_via_sms_canned_response_4));

        return result;
    }

    public static boolean canUseVoice() {
        // Same override rule as isCallAvailable, but it tests for a usable network rather than for
        // being logged in.
        return (VoiceConfig.isVoipOverride() || NetworkUtil.isNetworkAvailable());
    }

    @SuppressLint("ObsoleteSdkInt")
    public static boolean areNotificationsEnabled() {
        Context context = HiApplication.context;

        // API 24 and above ask NotificationManager directly, API 19 to 23 use the reflective
        // AppOps check, and anything older cannot be checked, so it reports enabled.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            return notificationManager.areNotificationsEnabled();
        } else {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                return checkNotificationOp(context);
            }
        }
        return true;
    }

    /**
     * 在最上层activity上请求权限
     *
     * @param callback 权限回调
     */
    public static void requestPermissionOnTop(final PermissionCallback callback) {

        // Posting to the main looper means the activity lookup and the permission dialog run on
        // the UI thread, whichever thread calls this.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Activity topActivity = BaseActivity.getTopActivity();
                BaseBridgeActivity it = (BaseBridgeActivity)topActivity;
                if (null == topActivity) {
                    return;
                }
                // A finishing top activity is passed over in favour of the second activity from
                // BaseActivity. If that is null, nothing is requested and the callback is never
                // invoked.
                if (topActivity.isFinishing()) {
                    it = BaseActivity.getSecondActivity();
                }
                if (null != it) {
                    // Only the microphone is requested, and a tip is shown if it is denied.
                    PermissionRequest.with(it).addMicrophone()
                            .setCallback(callback)
                            .showDeniedTip(true)
                            .request();
                }
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static boolean checkNotificationOp(Context context) {
        String appOpsClassName = "android.app.AppOpsManager";
        String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";
        String checkOpNoThrow = "checkOpNoThrow";
        int OP_POST_NOTIFICATION_INT;

        AppOpsManager manager = (android.app.AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;

        // Looks up checkOpNoThrow(int, int, String) and the OP_POST_NOTIFICATION constant by name,
        // then compares the mode for this uid and package with MODE_ALLOWED.
        try {
            Class appOpsClazz;
            appOpsClazz = Class.forName(appOpsClassName);
            Method checkOp =
                    appOpsClazz.getMethod(checkOpNoThrow, Integer.TYPE, Integer.TYPE, String.class);
            Field opPostNotification = appOpsClazz.getDeclaredField(OP_POST_NOTIFICATION);
            // The field is static, so the object passed to get is ignored.
            OP_POST_NOTIFICATION_INT = (Integer) opPostNotification.get(Integer.class);
            return (Integer) checkOp.invoke(manager, OP_POST_NOTIFICATION_INT, uid, pkg)
                    == AppOpsManager.MODE_ALLOWED;

        } catch (ClassNotFoundException | NoSuchMethodException | NoSuchFieldException
                | InvocationTargetException | IllegalAccessException | RuntimeException ignored) {
            // Any lookup or invocation failure counts as enabled, matching the default used on old
            // API levels.
            return true;
        }
    }

    public static boolean isOverFiveBillion(long who) {
        // Inclusive bound: 5000000000 returns true and 4999999999 returns false. The l suffix is
        // needed because the literal is beyond int range.
        if(who >= 5000000000l) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isZero(long who) {
        if(who == 0) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isInNumberRange(long number) {
        // Both bounds are inclusive: 4110000000 and 4119999999 pass, while 4109999999 and
        // 4120000000 fail.
        if(number >= 4110000000L && number <= 4119999999L) {
            return true;
        } else {
            return false;
        }
    }

}
