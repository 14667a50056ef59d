/*
 * Places a launcher shortcut to a given activity on the home screen, using either the
 * pinned-shortcut API or the legacy install broadcast. On Android O and later, createShortcut
 * first looks for an already pinned shortcut with a fixed id and, where pinning is supported,
 * requests a pin. Otherwise it asks ShortcutChecker whether a shortcut with the same name and
 * launch intent exists, and if not it sends the broadcast built by sendInstallShortcutBroadcast.
 * createLaunchIntent supplies the intent that the legacy shortcut opens.
 */
package com.baidu.hi.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;

import com.baidu.hi.qr.R;

import java.util.List;

public final class ShortcutUtils {

    /**
     * 向系统Home发送创建快捷方式的广播
     */
    private static void sendInstallShortcutBroadcast(final Context context, final Intent shortcutIntent,
                                                     final @StringRes int name, final boolean isDuplicate,
                                                     final Bitmap iconBitmap) {
        /** 安装快捷方式的广播 */
        Intent installShortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        /** 是否可以有多个快捷方式的副本，参数如果是true就可以生成多个快捷方式，否则就不会重复添加 */
        installShortcutIntent.putExtra("duplicate", isDuplicate);
        /** 设置Shortcut的名称 */
        installShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(name));
        // The decoded Bitmap itself goes into the extra, so the launcher receives the image rather
        // than a resource id.
        installShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, iconBitmap);
        installShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        context.sendBroadcast(installShortcutIntent);
    }

    /**
     * 创建快捷方式
     *
     * @param context 上下文
     * @param target  目标Activity
     * @param name    快捷方式名称
     * @param failId  快捷方式已存在时的提示
     * @param icon    快捷方式图标
     * @return 是否通过广播创建了快捷方式
     */
    public static boolean createShortcut(final Context context,
                                         final Class target,
                                         final @StringRes int name,
                                         final @StringRes int failId,
                                         final @DrawableRes int icon) {
        // The result is true only when the legacy broadcast is sent. Finding an existing pin and
        // requesting a new one both return false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
            List<ShortcutInfo> shortcutInfos = shortcutManager.getPinnedShortcuts();
            for (ShortcutInfo info : shortcutInfos) {
                // The match is on id alone, so any pinned shortcut with this id blocks a new one
                // whatever target or name is passed.
                if ("baiduHi_electronic_card_short_cut".equals(info.getId())) {
                    //已经存在
                    ToastUtil.showToast(failId);
                    return false;
                }
            }
            if (shortcutManager.isRequestPinShortcutSupported()) {
                Intent shortcutInfoIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
                shortcutInfoIntent.setClass(context, target);
                shortcutInfoIntent.putExtra("isDeskTop", true);
                ShortcutInfo pinShortcutInfo =
                        new ShortcutInfo.Builder(context, "baiduHi_electronic_card_short_cut")
                                .setShortLabel(context.getString(name))
                                .setLongLabel(context.getString(name))
                                .setIcon(Icon.createWithResource(context, R.drawable.electronice_card_short_cut_desktop))
                                .setIntent(shortcutInfoIntent)
                                .build();
                // No callback IntentSender is passed, so the caller is not told whether the user
                // accepted the pin.
                shortcutManager.requestPinShortcut(pinShortcutInfo, null);
                return false;
            }
        }
        // This is reached before O, or on O and later when the launcher does not support pin
        // requests. The checker gets the same kind of launch intent that would be installed, so
        // its comparison matches what the broadcast adds.
        boolean isShortcutInstall = ShortcutChecker.isShortcutInstalled(context, context.getString(name),
                createLaunchIntent(context, target));
        if (!isShortcutInstall) {
            sendInstallShortcutBroadcast(context, createLaunchIntent(context, target), name, false,
                    BitmapFactory.decodeResource(context.getResources(), icon));
            return true;
        } else {
            // A failId of zero means no message is wanted, so the toast is skipped.
            if (failId != 0) {
                ToastUtil.showToast(failId);
            }
            return false;
        }
    }

    /**
     * 创建快捷方式data
     *
     * @return 启动目标Activity的Intent
     */
    private static Intent createLaunchIntent(final Context context, final Class target) {
        // Builds an explicit ACTION_MAIN intent in the default category. Each call returns an
        // equal intent, and the isDeskTop extra marks launches that come from the shortcut.
        Intent shortcutInfoIntent = new Intent(Intent.ACTION_MAIN);
        shortcutInfoIntent.addCategory(Intent.CATEGORY_DEFAULT);
        shortcutInfoIntent.setClass(context, target);
        shortcutInfoIntent.putExtra("isDeskTop", true);
        return shortcutInfoIntent;
    }
}
