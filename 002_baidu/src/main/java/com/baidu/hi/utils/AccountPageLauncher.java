package com.baidu.hi.utils;

import android.content.Context;
import android.content.Intent;

import com.baidu.hi.activities.CommonWebView;

/**
 * Opens the account provider's web pages in CommonWebView: registration, the two ways to recover
 * a password (by phone or by email), the two ways to release a frozen account, the account's
 * security settings, the user agreement and the privacy policy.
 */
public final class AccountPageLauncher {

    private static final String ACCOUNT_HOST = "https://passport.portal.example/";

    private AccountPageLauncher() {
    }

    public static void openRegisterPage(Context context) {
        open(context, ACCOUNT_HOST + "register");
    }

    /** Password recovery by the phone number bound to the account. */
    public static void openForgetPasswordFirstChannel(Context context) {
        open(context, ACCOUNT_HOST + "forget?channel=phone");
    }

    /** Password recovery by the account's email. */
    public static void openForgetPasswordSecondChannel(Context context) {
        open(context, ACCOUNT_HOST + "forget?channel=email");
    }

    /** Releasing a frozen account with the bound phone. */
    public static void openReleaseAccountFirstChannel(Context context) {
        open(context, ACCOUNT_HOST + "release?channel=phone");
    }

    /** Releasing a frozen account by an appeal. */
    public static void openReleaseAccountSecondChannel(Context context) {
        open(context, ACCOUNT_HOST + "release?channel=appeal");
    }

    public static String getAgreementUrl(Context context) {
        return ACCOUNT_HOST + "agreement";
    }

    public static void openUserAgreement(Context context) {
        open(context, getAgreementUrl(context));
    }

    public static void openPrivacyPolicy(Context context) {
        open(context, ACCOUNT_HOST + "privacy");
    }

    /** The account's security settings (password, bound phone and email). */
    public static void openAccountSecurity(Context context) {
        open(context, ACCOUNT_HOST + "security");
    }

    private static void open(Context context, String url) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, CommonWebView.class);
        intent.putExtra("common_webview_intent_url", url);
        intent.putExtra("common_webview_intent_mode", 0);
        context.startActivity(intent);
    }
}
