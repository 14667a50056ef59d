/*
 * Checks whether a stored SIM hash still matches a SIM in the device and clears the saved slot
 * when it does not. findSimSlot hashes each active SIM's ICCID, or the single SIM serial before
 * API 22, together with the current account's name and uid via DeviceInfo.hashSim and compares the
 * result with the given hash. clearStaleUuid passes it the saved device id and compares the slot
 * found with the saved one.
 */
package com.baidu.hi.logic;

import android.content.Context;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.baidu.hi.HiApplication;
import com.baidu.hi.common.AccountManager;
import com.baidu.hi.common.PreferenceUtil;
import com.baidu.hi.entity.UserAccount;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.DeviceInfo;

import java.util.List;

public class UuidLogic {

    private UuidLogic() {
    }

    private static volatile UuidLogic instance;

    public static UuidLogic getInstance() {
        if (instance == null) {
            synchronized (UuidLogic.class) {
                if (instance == null) {
                    instance = new UuidLogic();
                }
            }
        }
        return instance;
    }

    /**
     * 保存的 sim 卡槽与当前读到的卡槽不一致时，清除保存的卡槽信息
     */
    public void clearStaleUuid() {
        try {
            // The saved slot is stored as a string, and an empty one means nothing to check; a
            // non-numeric value throws in parseInt and is only logged.
            String simSavedBySlot = PreferenceUtil.getSavedSimSlot();
            if (!TextUtils.isEmpty(simSavedBySlot)) {
                int savedSlot = Integer.parseInt(simSavedBySlot);
                int simByDeviceId = getInstance().findSimSlot(PreferenceUtil.getDeviceId());
                // Any mismatch clears it, including the -1 and -2 results, e.g. saved slot 1 with
                // no matching SIM (-2) leaves an empty slot.
                if (simByDeviceId != savedSlot) {
                    PreferenceUtil.saveSimSlot("");
                }
            }
        } catch (Exception e) {
            LogUtil.e("UuidLogic", "sim cache-->" + e.getMessage());
        }
    }

    /**
     * 返回与 mSim 匹配的 sim 卡槽；-1 表示没有可用的 sim 卡，-2 表示未匹配或出错
     */
    public int findSimSlot(String mSim) {
        // -2 is the default returned on every failure path: no account, empty hash, null manager,
        // no match or an exception.
        int result = -2;
        UserAccount account = AccountManager.getInstance().getCurrentAccount();
        if (account == null || TextUtils.isEmpty(mSim)) {
            return result;
        }

        try {
            // From API 22 (LOLLIPOP_MR1) each active subscription is tried in order, and the first
            // whose hash matches returns its slot index.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                SubscriptionManager manager = (SubscriptionManager) HiApplication.context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
                if (manager != null) {
                    List<SubscriptionInfo> subscriptionInfos = manager.getActiveSubscriptionInfoList();
                    if (subscriptionInfos != null && !subscriptionInfos.isEmpty()) {
                        for (SubscriptionInfo info: subscriptionInfos) {
                            if (info != null) {
                                String sim = DeviceInfo.hashSim(HiApplication.context, info.getIccId(), account.account, account.getUid());
                                if(mSim.equals(sim)) {
                                    return info.getSimSlotIndex();
                                }
                            }
                        }
                        // Subscriptions exist but none matched.
                        return result;
                    }
                    // -1 only when the active list is null or empty.
                    return -1;
                } else {
                    return result;
                }
            } else {
                // Before API 22 only one SIM is read, so a match is always reported as slot 0.
                TelephonyManager manager = (TelephonyManager) HiApplication.context.getSystemService(Context.TELEPHONY_SERVICE);
                String sim = DeviceInfo.hashSim(HiApplication.context, manager.getSimSerialNumber(), account.account, account.getUid());
                result = mSim.equals(sim) ? 0 : -2;
                return result;
            }
        } catch (Exception e) {
            // Errors such as a SecurityException from the telephony calls are logged and return
            // -2.
            LogUtil.e("UuidLogic", "sim error-->" + e.getMessage());
            return result;
        }
    }

    /**
     * Passes straight through to DeviceInfo.hashUuid.
     */
    public String hashUuid(Context context, String plainUuid, String userAccount) {
        return DeviceInfo.hashUuid(context, plainUuid, userAccount);
    }
}
