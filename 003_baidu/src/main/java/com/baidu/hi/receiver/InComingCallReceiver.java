/*
 * Shows a caller popup for incoming calls from known staff. On each call-state broadcast, if the
 * ringing state is active and the eapp check passes or throws, the receiver strips leading zeros
 * from the incoming number and runs one staff search for up to 10 results. It then posts a popup
 * on the main thread for the first result whose highlighted mobile or phone field matches the
 * number. Any other call state hides the popup through InComingLogic.
 */
package com.baidu.hi.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.baidu.hi.HiApplication;
import com.baidu.hi.eapp.logic.EappManager;
import com.baidu.hi.logic.CommonFunctionLogic;
import com.baidu.hi.logic.InComingLogic;
import com.baidu.hi.search.logic.SearchCallback;
import com.baidu.hi.search.logic.StaffSearcher;
import com.baidu.hi.search.entity.StaffSearchItem;
import com.baidu.hi.utils.LogUtil;

import java.util.List;

/**
 * 来电广播接收器
 */
public class InComingCallReceiver extends BroadcastReceiver {

    /**
     * Compares two numbers by their caller-ID minimum-match form, each cut to at most its first
     * seven characters. If either input is null or empty the result is false, so a missing field
     * never matches.
     */
    private boolean matchPhoneNumber(String phone1, String phone2) {
        if (!TextUtils.isEmpty(phone1) && !TextUtils.isEmpty(phone2)) {
            String pNumber1 = PhoneNumberUtils.toCallerIDMinMatch(phone1);
            String pNumber2 = PhoneNumberUtils.toCallerIDMinMatch(phone2);
            if (pNumber1.length() > 6) {
                pNumber1 = pNumber1.substring(0, 7);
            }
            if (pNumber2.length() > 6) {
                pNumber2 = pNumber2.substring(0, 7);
            }
            return pNumber2.equals(pNumber1);
        }
        return false;
    }

    /**
     * Only a field the search marked with <em> is checked, and phone is looked at only when mobile
     * has no highlight. Spaces, the em tags and dashes are removed first, so "138
     * <em>1234</em>-5678" becomes "13812345678". It must then both contain the searched number and
     * pass matchPhoneNumber.
     */
    private boolean matchesHighlightedNumber(final String phoneNumber, StaffSearchItem item) {
        String mobile = item.getMobile();
        String phone = item.getPhone();
        LogUtil.D("InComingCallReceiver", "mobile:" + mobile + "  phone:" + phone);

        if (!TextUtils.isEmpty(mobile) && mobile.contains("<em>")) {
            mobile = mobile.replaceAll(" ", "").replaceAll("<em>", "").replaceAll("</em>", "").replaceAll("-", "");
            if (mobile.contains(phoneNumber) && matchPhoneNumber(mobile, phoneNumber)) {
                return true;
            }
        } else if (!TextUtils.isEmpty(phone) && phone.contains("<em>")) {
            phone = phone.replaceAll(" ", "").replaceAll("<em>", "").replaceAll("</em>", "").replaceAll("-", "");
            if (phone.contains(phoneNumber) && matchPhoneNumber(phone, phoneNumber)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Single-item form of findMatchingContact: a popup is shown only if this item's highlighted
     * number matches.
     */
    void onMatchedContact(final String phoneNumber, final StaffSearchItem item) {
        if (matchesHighlightedNumber(phoneNumber, item)) {
            showCallPopup(item.getUid(),
                    item.getAvatarUrl(),
                    item.getName(),
                    item.getDepartment());
        }
    }

    /**
     * Work is posted to the main thread because this runs on the receiver or search callback
     * thread. The popup is shown only while CommonFunctionLogic.isShowInComing() returns false;
     * otherwise any popup is hidden.
     */
    void showCallPopup(final long uid, final String avaterUrl, final String name, final String depatment) {
        HiApplication.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (!CommonFunctionLogic.isShowInComing()) {
                    InComingLogic.getInstance().showPopupWindow(uid, avaterUrl, name, depatment);
                } else {
                    InComingLogic.getInstance().hide();
                }
            }
        });
    }

    /**
     * Stops at the first matching item, so at most one popup is requested per search result list.
     */
    void findMatchingContact(final String phoneNumber, final List<StaffSearchItem> staffSearchItems) {
        for (final StaffSearchItem i : staffSearchItems) {
            if (matchesHighlightedNumber(phoneNumber, i)) {
                showCallPopup(i.getUid(), i.getAvatarUrl(), i.getName(), i.getDepartment());
                break;
            }
        }
    }

    /**
     * If the eapp check throws, the error is logged and handling goes on as if eapp were enabled;
     * only an explicit false returns early.
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {
        try {
            if (!EappManager.getInstance().isEappEnabled()) {
                return;
            }
        } catch (Exception e) {
            // 查询失败时仍继续处理来电
            LogUtil.E("InComingCallReceiver", e.getMessage(), e);
        }
        //获取拨打电话话状态类
        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        //根据电话状态进行处理
        switch (tm.getCallState()) {
            // The state is read from TelephonyManager rather than from the intent, and only
            // ringing starts a lookup.
            case TelephonyManager.CALL_STATE_RINGING:
                String phoneNumber = null;
                // With no extras the number stays null, the empty check below fails, and nothing
                // is searched.
                if (intent.getExtras() != null) {
                    phoneNumber = intent.getExtras().getString(TelephonyManager.EXTRA_INCOMING_NUMBER);
                }
                if (!TextUtils.isEmpty(phoneNumber)) {
                    String number = phoneNumber;
                    // 去掉号码开头的 0
                    while (number.length() > 0 && "0".equals(number.substring(0, 1))) {
                        number = number.substring(1, number.length());
                    }
                    // Copied into a final local so the anonymous callback can use the stripped
                    // number.
                    final String searchNumber = number;
                    LogUtil.D("InComingCallReceiver", "number-->" + number);
                    // One page of the staff search; a failed search shows no popup.
                    StaffSearcher.getInstance().search(number, 0, 10,
                            new SearchCallback<StaffSearchItem>() {
                                @Override
                                public void onSearchSucceeded(String query, List<StaffSearchItem> items,
                                                              int page, int total) {
                                    // The stripped number is matched against the returned page;
                                    // the query echoed back by the callback is not used.
                                    findMatchingContact(searchNumber, items);
                                }

                                @Override
                                public void onSearchFailed(String query, int code, int msgId, int page, int total) {
                                    LogUtil.D("InComingCallReceiver", "staff search failed: " + code);
                                }
                            });
                }
                break;
            // Idle and off-hook states both hide any popup left from the ringing state.
            default:
                InComingLogic.getInstance().hide();
        }
    }
}
