/*
 * Builds an identifier string tied to a device and an account. generateUuid fills a blank account
 * from the current logged-in user. It then puts a hash of a device identifier into the high 64
 * bits and a hash of prefix + account + suffix into the low 64 bits, and formats both as a UUID
 * string. getDeviceIdentifier takes the first non-empty value among the MD5 of the telephony
 * device id, the CUID, and the MD5 of the model plus device info. generateSimUuid uses the SIM
 * serial number as the prefix.
 */
package com.baidu.hi.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.baidu.hi.common.AccountManager2;
import com.baidu.hi.entity.UserAccount;
import com.baidu.hi.exception.HiException;

import java.util.UUID;

/**
 * 设备标识生产器
 * 生产算法 UUID(hash(DeviceID), hash(prefix + account + suffix))
 * DeviceID：IMEI的MD5,或者ClientIdUtil.getClientId(),或者Build.MODEL + AppInfoHelper.getDeviceInfo()的MD5
 */
public class UuidGenerator {

    private static final String TAG = "UuidGenerator";

    public static String generateUuid(Context context, String prefix, String account, String suffix)
            throws HiException {
        // 账户为空,使用当前登录用户的账号填充
        if (account == null || account.trim().length() == 0) {
            final UserAccount userInfo = AccountManager2.getInstance().getCurrentUser();
            if (userInfo == null || TextUtils.isEmpty(userInfo.getAccount())) {
                // Throws HiException when neither the argument nor the current user supplies an
                // account.
                throw new HiException("\u5e10\u53f7\u4e3a\u7a7a");
            } else {
                account = userInfo.getAccount();
            }
        }
        long mostSigBits;
        long leastSigBits;

        String deviceHashString = getDeviceIdentifier(context);

        // A null suffix becomes empty, but a null prefix is concatenated as the text "null".
        String nameString = prefix + account + (suffix == null ? "" : suffix);

        // String.hashCode is a 32-bit int that is sign-extended to long. So the upper 32 bits of
        // each half are all zeros or all ones; a hash of -1 becomes 0xffffffffffffffff. Equal
        // inputs always give the same UUID, because String.hashCode is fixed by the language.
        mostSigBits = deviceHashString.hashCode();
        leastSigBits = nameString.hashCode();

        return new UUID(mostSigBits, leastSigBits).toString();
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getDeviceIdentifier(Context context) {
        // 获取IMEI
        String deviceId = null;
        try {
            final TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
            deviceId = null != telephonyManager ? telephonyManager.getDeviceId() : null;
        } catch (Exception e) {
            LogUtil.e(TAG, "Error in TelephonyManager.getDeviceId(): " + e.getMessage());
        }
        // A telephony error is logged and the code falls through to the CUID and model-based
        // fallbacks.
        if (StringUtil.isNotEmpty(deviceId)) {
            return FileIdUtil.md5(deviceId);
        }
        // 兼容读取IMEI获取不到dev id的情况
        String cuid = CuidProvider.getCUID(context);
        if (StringUtil.isNotEmpty(cuid)) {
            return cuid;
        }
        // 其它辅助字段: Build.MODEL + AppInfoHelper.getDeviceInfo(context)
        String deviceName = Build.MODEL + ScreenUtil.getDeviceInfo(context);
        if (!StringUtil.isNotEmpty(deviceName)) {
            return "";
        } else {
            return FileIdUtil.md5(deviceName);
        }
    }

    public static String getDeviceName() {
        String deviceName = "";
        // 设备名称
        if (StringUtil.isNotEmpty(Build.MODEL)) {
            deviceName = Build.MODEL;
        }
        return deviceName;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String generateSimUuid(Context context, String account, String suffix) throws HiException {

        // If reading the SIM serial throws, the prefix stays empty, so the UUID then depends only
        // on device, account and suffix.
        String simSerialNumber = "";
        try {
            final TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
            simSerialNumber = null != telephonyManager ? telephonyManager.getSimSerialNumber() : "";
        } catch (Exception e) {
            LogUtil.d(TAG, "Error in TelephonyManager.getSimSerialNumber(): " + e.getMessage());
        }
        return generateUuid(context, simSerialNumber, account, suffix);
    }
}
