/*
 * Tracks every live screen of this hierarchy in a static stack and builds the app's navigation on
 * it: screens are pushed in onCreate, removed in onDestroy, and read by getTopActivity and the
 * bulk-close methods. Most launch methods first copy the top screen's drawing into
 * SwipeBackLayout.bitmap, then pair a no-animation intent flag with a slide transition;
 * swipeBackViewClean drops that bitmap once the top screen is MainActivity. onPause, onStop and
 * onResume share a static timestamp that decides whether returning to the foreground sends a
 * network heartbeat.
 */
package com.baidu.hi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.baidu.hi.activities.Guide;
import com.baidu.hi.activities.Login;
import com.baidu.hi.activities.Logo;
import com.baidu.hi.activities.SelectActivity;
import com.baidu.hi.activities.SelfData;
import com.baidu.hi.activities.Share;
import com.baidu.hi.bean.command.ContactsRequestCommand;
import com.baidu.hi.common.AccountUtil;
import com.baidu.hi.debug.LoginLogger;
import com.baidu.hi.logic.CacheRefreshManager;
import com.baidu.hi.logic.ContactDataLogic;
import com.baidu.hi.logic.ServerTimeManager;
import com.baidu.hi.net2.NetManager;
import com.baidu.hi.ui.MainActivity;
import com.baidu.hi.ui.swipe.SwipeBackLayout;
import com.baidu.hi.ui.swipe.SwipeBackLayout.SwipeBackListener;
import com.baidu.hi.utils.AppForegroundState;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.MiscUtils;
import com.baidu.hi.utils.TaskExecutor;
import com.baidu.hi.utils.permission.PermissionHelper;
import com.baidu.hi.utils.permission.PermissionGroups;
import com.baidu.hi.webapp.core.webview.views.HiAppActivity;

import java.util.Stack;

public abstract class BaseBridgeActivity extends SelectActivity {
    private final static String TAG = "BaseBridgeActivity";
    /**
     * Index 0 holds the oldest screen and the top holds the most recently created one still alive;
     * every access is synchronized on the class object.
     */
    protected static final Stack<BaseBridgeActivity> activities = new Stack<BaseBridgeActivity>();

    /**
     * Minimum time in ms that must pass between the last pause or stop and a resume before a
     * heartbeat is sent.
     */
    private static final long HEARTBEAT_MAX_BACKGROUND_TIME = 30 * 1000;
    /**
     * Shared across all instances and starting at 0, so the first resume always sends a heartbeat,
     * because now - 0 far exceeds 30000.
     */
    private static long heartbeatBackgroundStartTime = 0;


    /**
     * Cleared by disableRestartHeartbeat; it gates the timestamp updates in onPause and onStop as
     * well as all resume work.
     */
    private boolean enableRestartHeartbeat = true;


    /**
     * 增加一个activity
     *
     * @param act
     */
    private static void addActivity(BaseBridgeActivity act) {

        synchronized (BaseBridgeActivity.class) {
            activities.push(act);
        }
    }

    private void makeSwipeBackground(final Intent intent) {
        // The capture comes from the current top screen, the one doing the launching, because the
        // new screen is not on the stack yet.
        final Activity activity = getTopActivity();
        LogUtil.i(TAG, "Swipe::makeSwipeBackground " + activity);
        // Logo, Guide and Login screens capture nothing and leave any previous bitmap in place.
        if (activity instanceof Logo || activity instanceof Guide
                || activity instanceof Login) {
            return;
        }
        LogUtil.d(TAG, "Swipe::makeSwipeBackground start");
        try {
            if (activity != null) {
                Window localWindow = activity.getWindow();
                if (localWindow != null) {
                    View localView = ((ViewGroup) localWindow.getDecorView()).getChildAt(0);
                    if (localView != null) {
                        localView.buildDrawingCache();
                        Bitmap localBitmap = localView.getDrawingCache();
                        if (localBitmap != null) {
                            // The RGB_565 copy uses 2 bytes per pixel instead of ARGB_8888's 4,
                            // and making a copy keeps the image after the drawing cache is
                            // destroyed below.
                            SwipeBackLayout.bitmap = localBitmap.copy(Config.RGB_565, false);
                        }
                        localView.setDrawingCacheEnabled(true);
                        localView.destroyDrawingCache();
                    }
                }
            }
        } catch (Exception ex) {
            LogUtil.e(TAG, "Swipe::makeSwipeBackground exception." + ex.getMessage());
        }catch (OutOfMemoryError er) {
            LogUtil.e(TAG, "Swipe::makeSwipeBackground OOM.");
        }
        LogUtil.d(TAG, "Swipe::makeSwipeBackground end");
    }

    /**
     * 将当前activity从vector中移出
     *
     * @param act
     */
    public static void removeActivity(BaseBridgeActivity act) {
        synchronized (BaseBridgeActivity.class) {
            activities.remove(act);
        }
    }

    public static BaseBridgeActivity getTopActivity() {
        synchronized (BaseBridgeActivity.class) {
            if (!activities.empty()) {
                return activities.peek();
            }

            return null;
        }
    }

    /**
     * Returns the entry just below the top, or null when the stack holds fewer than two.
     */
    public static BaseBridgeActivity getSecondActivity() {
        synchronized (BaseBridgeActivity.class) {
            if (!activities.empty()) {
                if (activities.size() < 2) {
                    return null;
                }

                return activities.get(activities.size() - 2);
            }

            return null;
        }
    }

    /**
     * 关闭第一个HiAppActivity及其之后打开的页面
     */
    protected static void closeActivitysBeforeHiAppActivity() {
        // Finds the lowest index holding a HiAppActivity and removes that entry and everything
        // above it. For example, [Main, HiApp, A, B] becomes [Main], and HiApp, A and B are
        // finished unless they are already finishing.
        synchronized (BaseBridgeActivity.class) {
            int hiActivitySize = -1;
            for (int i = 0; i < activities.size(); i++) {
                if (activities.get(i) != null
                        && activities.get(i) instanceof HiAppActivity) {
                    hiActivitySize = i;
                    break;
                }
            }
            if (hiActivitySize >= 0) {
                while (activities.size() > hiActivitySize) {
                    BaseBridgeActivity activity = activities.remove(hiActivitySize);
                    if (activity != null && !activity.isFinishing()) {
                        activity.finish();
                    }
                }
            }
        }
    }

    /**
     * 退出应用程序，所有已打开的页面执行自身的finish方法
     */
    public void closeApplication() {
        // Finishes screens from top to bottom, then clears the stack at once instead of waiting
        // for each onDestroy, whose removeActivity then finds nothing; the network is closed after
        // the lock is released.
        synchronized (BaseBridgeActivity.class) {
            // 遍历退出应用程序
            if (!activities.empty()) {
                for (int i = activities.size() - 1; i >= 0; i--) {
                    activities.get(i).finish();
                }
                activities.clear();
            }
        }

        NetManager.getInstance().close("close application");

    }

    // 关闭除share以外的所有画面
    protected void closeApplicationExceptShare() {
        synchronized (BaseBridgeActivity.class) {
            BaseBridgeActivity act = null;

            // 遍历退出应用程序
            if (!activities.empty()) {
                // Because iteration runs downward, act ends up as the Share closest to the bottom;
                // after clearing, only that one is put back, as the sole entry.
                for (int i = activities.size() - 1; i >= 0; i--) {
                    BaseBridgeActivity activity = activities.get(i);
                    if (activity instanceof Share) {
                        act = activity;
                    } else {
                        activity.finishSelf();
                    }
                }
                activities.clear();

                if (act != null) {
                    activities.add(act);
                }
            }
        }
    }

    // 关闭除MainActivity以外的所有画面
    public void closeApplicationExceptContact() {
        synchronized (BaseBridgeActivity.class) {

            // 遍历退出应用程序
            if (!activities.empty()) {
                // MainActivity instances stay open but the stack is still cleared, so
                // getTopActivity returns null until another screen is created.
                for (int i = activities.size() - 1; i >= 0; i--) {
                    BaseBridgeActivity activity = activities.get(i);
                    if (!(activity instanceof MainActivity)) {
                        activity.finishSelf();
                    }
                }
                activities.clear();
            }
        }
    }

    //关闭除selfdata以外的所有画面
    protected void closeApplicationExceptSelfData() {
        synchronized (BaseBridgeActivity.class) {

            // 遍历退出应用程序
            if (!activities.empty()) {
                // Follows the same pattern as the MainActivity variant, keeping SelfData screens
                // open while emptying the stack.
                for (int i = activities.size() - 1; i >= 0; i--) {
                    BaseBridgeActivity activity = activities.get(i);
                    if (!(activity instanceof SelfData)) {
                        activity.finishSelf();
                    }
                }
                activities.clear();
            }
        }
    }

    @Override
    public void startActivity(Intent intent) {
        LogUtil.d(TAG, "Swipe::startActivity");
        makeSwipeBackground(intent);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        try{
            super.startActivity(intent);
        }catch(ActivityNotFoundException e){
            e.printStackTrace();
        }
        overridePendingTransition(R.anim.act_start_in_from_right, R.anim.act_start_out_to_left);
    }

    /**
     * Same as startActivity, but no background is captured.
     */
    protected void startActivityWithoutSwipe(Intent intent) {
        LogUtil.d(TAG, "Swipe::startActivityWithoutSwipe");
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        try{
            super.startActivity(intent);
        }catch(ActivityNotFoundException e){
            e.printStackTrace();
        }
        overridePendingTransition(R.anim.act_start_in_from_right, R.anim.act_start_out_to_left);
    }

    /**
     * Captures a background and starts with no transition at all; ActivityNotFoundException is not
     * caught here.
     */
    public void cleanStartActivity(Intent intent) {
        LogUtil.d(TAG, "Swipe::cleanStartActivity");
        makeSwipeBackground(intent);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        super.startActivity(intent);
        overridePendingTransition(0, 0);
    }

    /**
     * Bypasses every override in this class: no screenshot, no flags and no transition.
     */
    public void orignalStartActivity(Intent intent) {
        LogUtil.d(TAG, "Swipe::orignalStartActivity");
        super.startActivity(intent);
    }


    /**
     * Starts without a screenshot and plays only the exit animation for the current screen.
     */
    public void scaleOutStartActivity(Intent intent) {
        LogUtil.d(TAG, "Swipe::scaleOutStartActivity");
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        super.startActivity(intent);
        overridePendingTransition(0, R.anim.activity_exit_out);
    }

    public void orignalStartActivityForResult(Intent intent, int requestCode) {
        LogUtil.d(TAG, "Swipe::orignalStartActivityForResult");
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        LogUtil.d(TAG, "Swipe::startActivityForResult " + requestCode);
        // A request code of -1 asks for no result; such launches skip the screenshot and the
        // custom transition.
        if (requestCode == -1) {
            try{
                super.startActivityForResult(intent, requestCode); 
            }catch(ActivityNotFoundException e){
                e.printStackTrace();
            }
        } else {
            makeSwipeBackground(intent);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            try{
                super.startActivityForResult(intent, requestCode);
            }catch(ActivityNotFoundException e){
                e.printStackTrace();
            }
            overridePendingTransition(R.anim.act_start_in_from_right, R.anim.act_start_out_to_left);
        }
    }





    public void orignalStartActivityWithoutAnimation(Intent intent) {
        LogUtil.d(TAG, "Swipe::orignalStartActivityWithoutAnimation");
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        super.startActivity(intent);
        overridePendingTransition(0, 0);
    }

    public void orignalStartActivityWithoutBackground(Intent intent) {
        LogUtil.d(TAG, "Swipe::orignalStartActivityWithoutBackground");
        makeSwipeBackground(intent);
        super.startActivity(intent);
    }

    /**
     * Finish variants: orignalFinish cleans the swipe background first, cleanFinish suppresses the
     * transition, and cleanOrignalFinish uses the platform default. None of them plays the
     * slide-out from finish().
     */
    public void orignalFinish() {
        swipeBackViewClean();
        super.finish();
    }

    public void cleanFinish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    public void cleanOrignalFinish() {
        super.finish();
    }

    private void finishSelf() {
        swipeBackViewClean();
        finish();
    }

    /**
     * The bitmap is released only when the top of the stack is MainActivity, whose window
     * background is then set transparent; otherwise the bitmap is kept.
     */
    private void swipeBackViewClean() {
        try {
            if (SwipeBackLayout.bitmap != null) {
                Activity act = getTopActivity();
                if (act instanceof MainActivity) {
                    SwipeBackLayout.bitmap = null;
                    act.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    LogUtil.i(TAG, "Swipe::reset to transparent.");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "Swipe::orignalFinish exception.");
        }
    }



    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.act_finish_in_from_left, R.anim.act_finish_out_to_right);
    }



    protected void checkBootPermission() {
        // Requests the storage and phone-state groups with a denial tip and no callback; it runs
        // on every resume while heartbeat restart is enabled.
        PermissionHelper.PermissionRequest.with(this).addPermissions(new String[][]{PermissionGroups.STORAGE, PermissionGroups.PHONE_STATE})
        .callback(null).showDeniedTip(true).request();
    }

    @Override
    public void onRequestPermissionsResult(int i, @NonNull String[] strings, @NonNull int[] ints) {
        // Every permission result is handed to PermissionHelper, the same helper the request above
        // goes through.
        PermissionHelper.onRequestPermissionResult(i, strings, ints);
    }


    /**
     * 滑动时被调用
     *
     * @param scrollPercent 滑动百分比
     */
    protected void onScroll(float scrollPercent) {
    }

    /**
     * disable restart heartbeat
     */
    protected void disableRestartHeartbeat() {
        enableRestartHeartbeat = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pushed after super.onCreate, so stack order follows creation order.
        addActivity(this);
        MiscUtils.applyLanguageConfig(this);

        SwipeBackLayout mSwipeBackLayout = getSwipeBackLayout();
        // 设置滑动方向
        mSwipeBackLayout.setEdgeTrackingEnabled(1);
        // Only onScroll is forwarded, to the overridable hook; the other swipe events are ignored.
        mSwipeBackLayout.addSwipeListener(new SwipeBackListener() {

            @Override
            public void onStateChange(int state, float scrollPercent) {
            }

            @Override
            public void onScroll(float scrollPercent) {
                BaseBridgeActivity.this.onScroll(scrollPercent);
            }

            @Override
            public void onScrollFinish() {
            }

            @Override
            public void onEdgeTouched(int edgeFlag) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        removeActivity(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (enableRestartHeartbeat) {
            // When appState is 2 and login is ready, appState is set to 1 before posting, so this
            // delayed contact refresh is queued only once until appState becomes 2 again.
            if (AppForegroundState.appState == 2
                    && HiApplication.getAppStatus2() == HiApplication.AppStatus.LOGIN_READLY) {
                AppForegroundState.appState = 1;

                // After 5000 ms this sends a contacts request and, only once login has completed,
                // asks the cache manager whether to refresh online status using server time.
                TaskExecutor.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ContactsRequestCommand commandContactsRequest = new ContactsRequestCommand(AccountUtil
                                .getInstance().getCurrentUserId(), 1, 5);
                        NetManager.getInstance().sendCommand(commandContactsRequest);
                        if (LoginLogger.isLoginComplete()) {
                            LogUtil.d(TAG, "Login Process has finished. Start to refresh contacts.");
                            CacheRefreshManager.getInstance().shouldRefresh(31, ContactDataLogic.getInstance().getOnlineStatusQuery(0),
                                    ServerTimeManager.getInstance().getServerTime());
                            ContactDataLogic.getInstance().removePendingLogId(0);
                        } else {
                            LogUtil.d(TAG, "Login Process has not finished.");
                        }
                    }
                }, 5000);
            }

            long now = System.currentTimeMillis();
            // Example: paused at t = 100000 and resumed at 112000 gives 12000 < 30000, so no
            // heartbeat is sent; resuming at 131000 gives 31000, so one is sent.
            if (now - heartbeatBackgroundStartTime < HEARTBEAT_MAX_BACKGROUND_TIME) {
                LogUtil.d(TAG, "Change to foreground but it's too soon to heartbeat. " + now + HiApplication.getAppStatus2());
            } else {
                LogUtil.d(TAG, "Change to foreground and it's time to heartbeat. " + now + HiApplication.getAppStatus2());
                NetManager.getInstance().sendHeartbeat(HiApplication.getAppStatus2().name());
            }

            checkBootPermission();
        }
    }

  
    @Override
    protected void onStop() {
        super.onStop();
        if (enableRestartHeartbeat) {
            // Both onPause and onStop stamp the time; when both run, the later stamp from onStop
            // is the reference for the next resume.
            heartbeatBackgroundStartTime = System.currentTimeMillis();
            LogUtil.d(TAG, "Change to background. " + heartbeatBackgroundStartTime);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (enableRestartHeartbeat) {
            heartbeatBackgroundStartTime = System.currentTimeMillis();
            LogUtil.d(TAG, "Change to background. " + heartbeatBackgroundStartTime);
        }
    }

    /**
     * Colours the status bar, once the screen is shown and focused, with the theme's dark primary
     * colour (colorPrimaryDark) where the theme sets one; otherwise the status bar stays as it is.
     */
    protected void onFocusChangeForStatusBar(boolean hasFocus) {
        if (!hasFocus || android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        android.util.TypedValue value = new android.util.TypedValue();
        // resolveAttribute follows references, and the type range check accepts only a literal
        // colour integer, so a reference to a colour state list or any non-colour value leaves the
        // bar unchanged.
        if (getTheme().resolveAttribute(android.R.attr.colorPrimaryDark, value, true)
                && value.type >= android.util.TypedValue.TYPE_FIRST_COLOR_INT
                && value.type <= android.util.TypedValue.TYPE_LAST_COLOR_INT) {
            getWindow().setStatusBarColor(value.data);
        }
    }
}
