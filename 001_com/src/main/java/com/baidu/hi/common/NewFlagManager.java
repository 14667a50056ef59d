/*
 * Stores red-dot notification flags as integer preference keys, grouped under numeric group ids.
 * markGroupShown sends a group id to a per-group writer that sets keys to 1, and that writer sets
 * fewer keys when the top activity already shows that area. checkVersionUpdate compares the
 * recorded and installed versions with the server's update version. It then either marks the
 * config group or sets two of its keys to 0, and in both cases posts a PostNotificationEvent for
 * the config group. checkVersionUpdateAsync runs that check as a TaskExecutor task, and loadIdList
 * parses a stored pipe-separated id list for a group.
 */
package com.baidu.hi.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.HiApplication;
import com.baidu.hi.activities.About;
import com.baidu.hi.activities.ExpressionMarket;
import com.baidu.hi.activities.PublicAccountActivity;
import com.baidu.hi.activities.Setting;
import com.baidu.hi.bean.event.PostNotificationEvent;
import com.baidu.hi.eapp.view.EappMoreActivity;
import com.baidu.hi.ui.MainActivity;
import com.baidu.hi.utils.TaskExecutor;
import com.baidu.hi.widget.MainTabWidgetState;

import java.util.HashSet;
import java.util.Set;

/**
 * new flag
 */
public class NewFlagManager {
    /**
     * Group ids passed to markGroupShown, loadIdList and PostNotificationEvent; the static
     * initializer pairs each one with one of the key sets below.
     */
    private static final long FLAG_GROUP_CHAT = 1000000;
    private static final long FLAG_GROUP_EMOTION = 1000001;
    private static final long FLAG_GROUP_THIRDTAB = 1000002;
    private static final long FLAG_GROUP_CONFIG = 1000003;
    private static final long FLAG_GROUP_APP = 1000004;

    /**
     * Lookup from group id to key set, filled once in the static initializer; the mark methods
     * below use the sets directly rather than this lookup.
     */
    private static final LongSparseArray<HashSet<String>> flagsByGroup = new LongSparseArray();
    private static final HashSet<String> emotionFlags = new HashSet<>();
    private static final HashSet<String> thirdTabFlags = new HashSet<>();
    private static final HashSet<String> configFlags = new HashSet<>();
    private static final HashSet<String> appFlags = new HashSet<>();
    private static final HashSet<String> popFlags = new HashSet<>();

    /**
     * EMOTION_FLAG_FOURTHTAB is added to both emotionFlags and configFlags, so the fallback branch
     * of either group's mark method sets it.
     */
    private static final String EMOTION_FLAG_FOURTHTAB = "flag_contact_fourth_tab";
    private static final String CHAT_EMOTION_FLAG = "flag_chat_emotion";
    private static final String FLAG_LIST_ITEM_EMOTION = "me_list_item_emotion";
    private static final String FLAG_LIST_ITEM_FOURTHTAB = "flag_contact_list_item_fourth";
    private static final String FLAG_LIST_ITEM_CONFIG = "me_list_item_config";
    private static final String FLAG_LIST_ITEM_VERSION = "setting_list_item_version";

    /**
     * Notification preference keys that hold the pipe-separated id lists read by loadIdList.
     */
    private static final String EMOTION_ID_LIST = "new_emotion_list";
    private static final String APP_ID_LIST = "new_app_list";
    private static final String PUBLIC_ACCOUNT_ID_LIST = "new_public_account_list";

    static {

        // 管理表情包的红点
        emotionFlags.add(EMOTION_FLAG_FOURTHTAB);
        emotionFlags.add(FLAG_LIST_ITEM_EMOTION);
        emotionFlags.add(CHAT_EMOTION_FLAG);

        // 管理应用小条目的红点
        thirdTabFlags.add("flag_contact_thrid_tab");
        thirdTabFlags.add("flag_contact_third_navi");

        // 管理公众号的红点
        appFlags.add("flag_contact_second_tab");
        appFlags.add(FLAG_LIST_ITEM_FOURTHTAB);

        // 管理设置页的红点
        configFlags.add(EMOTION_FLAG_FOURTHTAB);
        configFlags.add(FLAG_LIST_ITEM_CONFIG);
        configFlags.add(FLAG_LIST_ITEM_VERSION);

        // 管理弹出框的红点
        popFlags.add("flag_conversation_pop_create_topic");
        popFlags.add("flag_conversation_pop_add_contact");
        popFlags.add("flag_conversation_pop_qrcode");
        popFlags.add("flag_conversation_pop_create_todo");
        popFlags.add("flag_conversation_pop_create_notes");

        // FLAG_GROUP_CHAT holds the popup menu flags; the other four ids get the set of the same
        // name.
        flagsByGroup.put(FLAG_GROUP_CHAT, popFlags);
        flagsByGroup.put(FLAG_GROUP_EMOTION, emotionFlags);
        flagsByGroup.put(FLAG_GROUP_THIRDTAB, thirdTabFlags);
        flagsByGroup.put(FLAG_GROUP_CONFIG, configFlags);
        flagsByGroup.put(FLAG_GROUP_APP, appFlags);
    }

    /**
     * 比较版本号
     * @param oldVersionName 旧版本号
     * @param versionNameConfig 新版本号
     * @return 是否需要显示新
     */
    public static boolean isVersionLower(String oldVersionName, String versionNameConfig) {
        // An empty server version never asks for the flag, even when the local version is empty
        // too.
        if (TextUtils.isEmpty(versionNameConfig)) {
            return false;
        }

        // A missing local record, null or empty, counts as lower than any non-empty server
        // version.
        if (TextUtils.isEmpty(oldVersionName)) {
            return true;
        }

        boolean isCanUpByteArray = false;
        // Both versions split on dots, and at most four segments are compared left to right,
        // stopping at the first difference; a fifth segment is never looked at.
        String [] localVersionArr = oldVersionName.split("\\.");
        String [] serverVersionArr = versionNameConfig.split("\\.");
        for (int i = 0; i < 4; i++) {
            // When both inputs run out with every segment equal, as with 1.2.3 against 1.2.3, the
            // result stays false.
            if (i >= localVersionArr.length && i >= serverVersionArr.length) {
                break;
            }
            int localValue;
            int serverValue;
            try {
                // A non-numeric local segment lands in this catch and returns true, and so does a
                // local version with fewer segments, because the index throws: 1.2 against 1.2.1
                // returns true.
                localValue = Integer.valueOf(localVersionArr[i]);
            } catch (Exception e) {
                return true;
            }
            try {
                // A non-numeric server segment returns false, and so does a server version shorter
                // than the local one: 1.2.1 against 1.2 parses the local 1 and then fails on the
                // server index.
                serverValue = Integer.valueOf(serverVersionArr[i]);
            } catch (Exception e) {
                return false;
            }

            // Segments compare as integers, not text, so 1.9 against 1.10 returns true (9 < 10)
            // and 1.10 against 1.9 returns false.
            if (localValue < serverValue) {
                isCanUpByteArray = true;
                break;
            } else if (localValue > serverValue) {
                isCanUpByteArray = false;
                break;
            }
        }
        return isCanUpByteArray;
    }

    /**
     * 取得id_list中需要显示new的id
     * @param flagGroup 分组
     * @return set<Long>
     */
    public static Set<Long> loadIdList (long flagGroup) {
        // Only the emotion, third tab and app groups have a stored list; any other group leaves
        // storedIds null and gets an empty set.
        Set<Long> result = new HashSet<Long>();
        String storedIds = null;
        if (flagGroup == FLAG_GROUP_EMOTION) {
            storedIds = PreferenceUtil.getNotificationString(EMOTION_ID_LIST, "");
        } else if (flagGroup == FLAG_GROUP_THIRDTAB) {
            storedIds = PreferenceUtil.getNotificationString(APP_ID_LIST, "");
        } else if (flagGroup == FLAG_GROUP_APP) {
            storedIds = PreferenceUtil.getNotificationString(PUBLIC_ACCOUNT_ID_LIST, "");
        }

        if (TextUtils.isEmpty(storedIds)) {
            return result;
        }
        // For example "12|34" gives {12, 34}. String.split drops trailing empty pieces, but any
        // other piece that is not a number makes Long.parseLong throw NumberFormatException out of
        // this method.
        String [] ids = storedIds.split("\\|");
        for (String id : ids) {
            result.add(Long.parseLong(id));
        }
        return result;
    }

    /**
     * Reads preferences and PackageManager on the calling thread; checkVersionUpdateAsync moves
     * this work onto a TaskExecutor task.
     */
    static void checkVersionUpdate(Context context) {
        String localShowVersion = PreferenceUtil.getVersionRecordString("local_shown_version");
        String showVersion = PreferenceUtil.getVersionRecordString("update_version_code");

        String curVersion = null;
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo;
            // If the app's own package is not found, the exception is only printed and curVersion
            // stays null, which isVersionLower treats as lower than any non-empty update version.
            packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            curVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The update version must be newer than both the last recorded shown version and the
        // installed one; with recorded 2.0, installed 2.1 and update 2.1, the second test is false
        // and the else branch runs.
        if (isVersionLower(localShowVersion, showVersion) && isVersionLower(curVersion, showVersion)) {
            markGroupShown(FLAG_GROUP_CONFIG);
            HiApplication.getInstance().postEvent(new PostNotificationEvent(FLAG_GROUP_CONFIG));
        } else {
            // Sets the fourth tab key and the config list item key to 0; the config group event is
            // posted in both branches.
            PreferenceUtil.setNotificationInt(EMOTION_FLAG_FOURTHTAB, 0);
            PreferenceUtil.setNotificationInt(FLAG_LIST_ITEM_CONFIG, 0);
            HiApplication.getInstance().postEvent(new PostNotificationEvent(FLAG_GROUP_CONFIG));
        }
    }

    /**
     * 设置分组的红点标志
     * @param flagGroup group
     */
    public static void markGroupShown(long flagGroup) {
        // A group id with no branch here, FLAG_GROUP_CHAT included, causes no writes.
        if (flagGroup == FLAG_GROUP_EMOTION) {
            markEmotionShown();
        } else if (flagGroup == FLAG_GROUP_THIRDTAB) {
            markThirdTabShown();
        } else if (flagGroup == FLAG_GROUP_APP) {
            markAppShown();
        } else if (flagGroup == FLAG_GROUP_CONFIG) {
            markConfigShown();
        }
    }

    /**
     * 异步检查版本
     * @param context 上下文
     */
    public static void checkVersionUpdateAsync(final Context context) {
        // The context is captured and used later on the task's thread.
        TaskExecutor.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                checkVersionUpdate(context);
            }
        });
    }

    private static void markEmotionShown() {
        // When MainActivity is on top with currentTab 3, or ExpressionMarket is on top, only the
        // list item and chat keys are set. The fourth tab key is set only in the fallback, which
        // writes every key in emotionFlags.
        if (BaseActivity.getTopActivity() instanceof MainActivity
                && MainTabWidgetState.currentTab == 3) {
            PreferenceUtil.setNotificationInt(FLAG_LIST_ITEM_EMOTION, 1);
            PreferenceUtil.setNotificationInt(CHAT_EMOTION_FLAG, 1);
        } else if (BaseActivity.getTopActivity() instanceof ExpressionMarket) {
            PreferenceUtil.setNotificationInt(FLAG_LIST_ITEM_EMOTION, 1);
            PreferenceUtil.setNotificationInt(CHAT_EMOTION_FLAG, 1);
        } else {
            for (String key : emotionFlags) {
                PreferenceUtil.setNotificationInt(key, 1);
            }
        }
    }

    private static void markAppShown() {
        // With MainActivity on currentTab 1, or PublicAccountActivity on top, only
        // FLAG_LIST_ITEM_FOURTHTAB is set; otherwise every appFlags key is set, which adds the
        // second tab key.
        if (BaseActivity.getTopActivity() instanceof MainActivity
                && MainTabWidgetState.currentTab == 1) {
            PreferenceUtil.setNotificationInt(FLAG_LIST_ITEM_FOURTHTAB, 1);
        } else if (BaseActivity.getTopActivity() instanceof PublicAccountActivity) {
            PreferenceUtil.setNotificationInt(FLAG_LIST_ITEM_FOURTHTAB, 1);
        } else {
            for (String key : appFlags) {
                PreferenceUtil.setNotificationInt(key, 1);
            }
        }
    }

    private static void markThirdTabShown() {
        // With MainActivity on currentTab 2, or EappMoreActivity on top, only the third navi key
        // is set; otherwise both thirdTabFlags keys are set.
        if (BaseActivity.getTopActivity() instanceof MainActivity
                && MainTabWidgetState.currentTab == 2) {
            PreferenceUtil.setNotificationInt("flag_contact_third_navi", 1);
        } else if (BaseActivity.getTopActivity() instanceof EappMoreActivity) {
            PreferenceUtil.setNotificationInt("flag_contact_third_navi", 1);
        } else {
            for (String key : thirdTabFlags) {
                PreferenceUtil.setNotificationInt(key, 1);
            }
        }
    }

    private static void markConfigShown() {
        // MainActivity on currentTab 3 sets the config and version list item keys, Setting or
        // About sets only the version key, and any other top activity sets all of configFlags,
        // including the shared fourth tab key. A MainActivity on another tab falls through to the
        // later checks.
        if (BaseActivity.getTopActivity() instanceof MainActivity
                && MainTabWidgetState.currentTab == 3) {
            PreferenceUtil.setNotificationInt(FLAG_LIST_ITEM_CONFIG, 1);
            PreferenceUtil.setNotificationInt(FLAG_LIST_ITEM_VERSION, 1);
        } else if (BaseActivity.getTopActivity() instanceof Setting) {
            PreferenceUtil.setNotificationInt(FLAG_LIST_ITEM_VERSION, 1);
        } else if (BaseActivity.getTopActivity() instanceof About) {
            PreferenceUtil.setNotificationInt(FLAG_LIST_ITEM_VERSION, 1);
        } else {
            for (String key : configFlags) {
                PreferenceUtil.setNotificationInt(key, 1);
            }
        }
    }
}
