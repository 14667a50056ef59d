/*
 * Puts a caller card (head image, name, department) over other apps while a call rings, through
 * one shared instance that holds at most one card. showPopupWindow checks the overlay permission
 * and reports the result. It then removes any card still shown through hide, builds the new card
 * in code and adds it to the window manager. popupView keeps the attached card so hide can take it
 * off later. popupView is read and written without locking, and the doc comment places
 * showPopupWindow on the main thread.
 */
package com.baidu.hi.logic;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.IntDef;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.utils.HttpImageLoader;
import com.baidu.hi.utils.BusinessReport;
import com.baidu.hi.utils.LogUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Shows who is calling when a phone call from a colleague rings: a small window over other apps
 * with the caller's head, name and department. The window needs the system alert window
 * permission; whether it is granted and whether the window could be shown are reported.
 */
public class InComingLogic {

    /** 系统弹窗权限状态 */
    @IntDef({SYS_ALERT_WINDOW_DENIED, SYS_ALERT_WINDOW_GRANTED})
    @Retention(RetentionPolicy.SOURCE)
    public @interface SystemAlertWindowStatus {
    }

    /**
     * Passed to reportSysAlertStatus each time a card is asked for: denied when the overlay
     * permission is missing, granted otherwise.
     */
    public static final int SYS_ALERT_WINDOW_DENIED = 0;
    public static final int SYS_ALERT_WINDOW_GRANTED = 1;

    /** 弹窗操作结果 */
    @IntDef({SYS_ALERT_WINDOW_FAILED, SYS_ALERT_WINDOW_SHOWN})
    @Retention(RetentionPolicy.SOURCE)
    public @interface SystemAlertWindowOpt {
    }

    /**
     * Passed to reportSysAlertOpt after a granted try: shown when addView went through, failed
     * when it threw.
     */
    public static final int SYS_ALERT_WINDOW_FAILED = 0;
    public static final int SYS_ALERT_WINDOW_SHOWN = 1;

    private static volatile InComingLogic instance;

    /**
     * The card now attached to the window manager, or null when none is shown; only
     * showPopupWindow sets it, and only after addView succeeds.
     */
    private View popupView;

    private InComingLogic() {
    }

    /**
     * Double-checked locking on the class: the unlocked check skips the lock once the instance
     * exists, and the volatile field keeps another thread from seeing a half-built instance.
     */
    public static InComingLogic getInstance() {
        if (instance == null) {
            synchronized (InComingLogic.class) {
                if (instance == null) {
                    instance = new InComingLogic();
                }
            }
        }
        return instance;
    }

    /**
     * Shows the caller's card, replacing one already shown. Runs on the main thread.
     */
    public void showPopupWindow(long uid, String avatarUrl, String name, String department) {
        Context context = HiApplication.context;
        // Without the application context nothing is shown or reported.
        if (context == null) {
            return;
        }
        // Before Android M the overlay permission is granted at install, so only M and later check
        // it; a denied check returns before hide, so a card still shown stays up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
            BusinessReport.reportSysAlertStatus(SYS_ALERT_WINDOW_DENIED);
            return;
        }
        BusinessReport.reportSysAlertStatus(SYS_ALERT_WINDOW_GRANTED);
        // Removes the previous card first, so at most one card is ever attached.
        hide();

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        View view = buildView(context, avatarUrl, name, department);
        // Full width, as tall as its content; from Android O only TYPE_APPLICATION_OVERLAY may
        // draw over other apps, earlier versions use TYPE_PHONE; not focusable and not touch
        // modal, so keys and touches outside the card go on to the app beneath.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP;
        try {
            windowManager.addView(view, params);
            // Set only after a successful add, so hide never tries to remove a card that was never
            // attached.
            popupView = view;
            BusinessReport.reportSysAlertOpt(SYS_ALERT_WINDOW_SHOWN);
            LogUtil.d("InComingLogic", "show caller " + uid);
        } catch (RuntimeException e) {
            LogUtil.e("InComingLogic", "show caller window failed", e);
            BusinessReport.reportSysAlertOpt(SYS_ALERT_WINDOW_FAILED);
        }
    }

    /**
     * Removes the caller's card if one is shown.
     */
    public void hide() {
        if (popupView == null) {
            return;
        }
        WindowManager windowManager = (WindowManager) HiApplication.context.getSystemService(Context.WINDOW_SERVICE);
        try {
            // A failing remove is only logged.
            windowManager.removeView(popupView);
        } catch (RuntimeException e) {
            LogUtil.e("InComingLogic", "hide caller window failed", e);
        }
        // Cleared even after a failed remove, so the next hide does not try that view again.
        popupView = null;
    }

    private static View buildView(Context context, String avatarUrl, String name, String department) {
        // 12 dp turned into pixels, used all round the card and between head and text; at density
        // 2.0 that is 24 px.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                context.getResources().getDisplayMetrics());
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.HORIZONTAL);
        root.setGravity(Gravity.CENTER_VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        root.setBackgroundColor(Color.WHITE);

        // The head is a square with sides of the chat_head dimension.
        int head = context.getResources().getDimensionPixelSize(R.dimen.chat_head);
        ImageView avatar = new ImageView(context);
        root.addView(avatar, new LinearLayout.LayoutParams(head, head));
        // Without a URL the head image stays empty.
        if (!TextUtils.isEmpty(avatarUrl)) {
            HttpImageLoader.getInstance().displayPlain(avatarUrl, avatar);
        }

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(padding, 0, 0, 0);
        TextView nameView = new TextView(context);
        nameView.setTextColor(Color.BLACK);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        nameView.setText(name);
        texts.addView(nameView);
        TextView departmentView = new TextView(context);
        departmentView.setTextColor(Color.DKGRAY);
        departmentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        departmentView.setText(department);
        texts.addView(departmentView);
        root.addView(texts);
        return root;
    }
}
