/*
 * Base for the app's screens that fixes the order in which subclass setup hooks run, and adds
 * shared lifecycle, touch and pinch handling on top of BaseBridgeActivity. onCreate sets the
 * layout, starts the core network service, then calls initView and initParam, registers the
 * handler from initHandler with UIEvent, and calls initListener last. onDestroy removes the
 * handler returned by initHandler. Pause and resume record background timing, action logs and
 * crash-report hooks, and resume refreshes contact caches unless disableRefreshCaches was called.
 * Subclasses feed touch events to dispatchTouchProcess and dispatchDoubleTouchProcess: the pinch
 * path ends in FontSizeManager zoom calls and the fling path in checkFling.
 */
package com.baidu.hi;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.baidu.crabsdk.CrabSDK;
import com.baidu.hi.logic.ContactManager;
import com.baidu.hi.logic.DialogManager;
import com.baidu.hi.net2.NetManager;
import com.baidu.hi.utils.ActionLogUtil;
import com.baidu.hi.utils.AppForegroundState;
import com.baidu.hi.utils.FontSizeManager;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.UIEvent;
import com.baidu.hi.widget.MessageBox;
import com.baidu.hi.widget.showcase.target.ShowcaseManager;

import java.util.List;

/**
 * The parent of all activity
 *
 */
public abstract class BaseActivity extends BaseBridgeActivity {
    private static final String TAG = "BaseBridgeActivity";
    /**
     * Set by onSaveInstanceState and cleared at the start of onResume; while it is true, back
     * presses are dropped.
     */
    private boolean isSavedState = false;

    private GestureDetector gestureDetector;
    /**
     * Shared by all instances: incremented in onStart and decremented in onStop, so it counts
     * instances of this class that are between those two callbacks.
     */
    protected static int compatStartCount;

    /**
     * Direction codes passed to checkFling; only LEFT and RIGHT have names that subclasses can
     * see.
     */
    private static final int GESTURE_FLING_UP = 1;
    private static final int GESTURE_FLING_DOWN = 2;
    protected static final int GESTURE_FLING_LEFT = 3;
    protected static final int GESTURE_FLING_RIGHT = 4;

    /**
     * When getLayoutId returns this value, onCreate skips setContentView and leaves the subclass
     * to set its own content.
     */
    private static final int NO_LAYOUT = 0;

    /**
     * Touch origin and displacement recorded by dispatchTouchProcess: x_move is signed (positive
     * to the right), while y_move is the absolute vertical distance.
     */
    int x_start;
    int y_start;

    int x_move;
    int y_move;

    /** 多点触控 */
    private ScaleGestureDetector mMultiTouchDetector;
    /**
     * Cleared by disableRefreshCaches and checked on each onResume.
     */
    private boolean enableRefreshCaches = true;

    /**
     * Limits each gesture to at most one synthetic ACTION_CANCEL; it is reset on ACTION_DOWN.
     */
    private boolean canceled = false;

    public BaseActivity() {

    }

    /**
     * 初始化需要用到的控件
     *
     * @param context 上下文
     */
    protected abstract void initView(Context context);

    /**
     * 初始化控件的各种参数
     *
     * @param context 上下文
     */
    protected abstract void initParam(Context context);

    /**
     * 各种控件的点击监听
     *
     * @param context 上下文
     */
    protected abstract void initListener(Context context);

    /**
     * ui相关信息处理
     *
     * @return 处理UI的handler
     */
    protected abstract Handler initHandler();

    /**
     * activity的布局文件
     *
     * @return 布局文件id
     */
    protected abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final int layoutId = getLayoutId();
        if (layoutId != NO_LAYOUT) {
            setContentView(layoutId);
        }
        // The core network service is started on every creation, before any subclass hook runs.
        NetManager.getInstance().startCoreService();

        // initView runs after setContentView so that the layout's views exist; initListener runs
        // last, once views, parameters and the UIEvent handler are set up.
        initView(this);
        initParam(this);
        // 添加handler
        UIEvent.getInstance().addHandler(initHandler());
        initListener(this);
    }

    @Override
    protected void onDestroy() {

        // 删除handler
        UIEvent.getInstance().removeHandler(initHandler());
        DialogManager.getInstance().onActivityDestroy(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored from onSaveInstanceState until onResume clears the flag, so the back
        // action never runs on a screen whose state has already been saved.
        if (isSavedState) {
            return;
        }

        super.onBackPressed();
    }




    @Override
    protected void onSaveInstanceState(Bundle outState) {
        isSavedState = true;
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The timestamp is written only while isInBackground() is false, so an earlier value is
        // not overwritten once it reports true; onResume sets it back to 0.
        if (!AppForegroundState.isInBackground()) {
            AppForegroundState.backgroundStartTime = System.currentTimeMillis();
        }
        ActionLogUtil.onActivityPause(this);
        // Failures from the crash-report SDK are logged and swallowed, so pausing always
        // completes.
        try {
            CrabSDK.onPause(this);
        } catch (Exception ex) {
            LogUtil.e(TAG, "Crab.onPause Exception" + ex.getMessage());
        }
    }

    @Override
    protected void onResume() {
        // Cleared before super.onResume, so back presses work again from this point on.
        isSavedState = false;
        super.onResume();

        MessageBox.getInstance().cancelNotifications();

        // Contact caches are refreshed on every resume unless the subclass called
        // disableRefreshCaches.
        if (enableRefreshCaches) {
            ContactManager.getInstance().refreshCaches(true);
        }
        AppForegroundState.backgroundStartTime = 0;
        ActionLogUtil.onActivityResume(this);
        try {
            CrabSDK.onResume(this);
        } catch (Exception ex) {
            LogUtil.e(TAG, "Crab.onResume Exception" + ex.getMessage());
        }
        // The showcase overlay is requested last, after all other resume work.
        ShowcaseManager.getInstance().show(this);

    }

    /**
     * Returns true only if a running process whose name equals this package has foreground
     * importance; a missing ActivityManager or process list yields false.
     */
    public boolean isAppOnForeground() {

        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(
                Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();

        List<ActivityManager.RunningAppProcessInfo> appProcesses =
                activityManager == null ? null : activityManager.getRunningAppProcesses();
                if (appProcesses == null) {
                    return false;
                }

                for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                    if (appProcess.processName.equals (packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        return true;
                    }
                }
                return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        compatStartCount++;
    }

    @Override
    protected void onStop() {
        super.onStop();
        compatStartCount--;
    }

    /**
     * disable refresh cache
     */
    protected void disableRefreshCaches() {
        enableRefreshCaches = false;
    }

    /**
     * Feeds the event to a pinch detector that is created on first use with a ScaleListener;
     * returns the detector's result, or false if it throws.
     */
    protected boolean dispatchDoubleTouchProcess(MotionEvent ev) {
        boolean result = false;
        try {
            if (mMultiTouchDetector == null) {
                synchronized (ScaleListener.class) {
                    if (mMultiTouchDetector == null) {
                        mMultiTouchDetector = new ScaleGestureDetector(this, new ScaleListener());
                    }
                }
            }
            result = mMultiTouchDetector.onTouchEvent(ev);
        } catch (Exception e) {
            LogUtil.e(TAG, "FontSize::ScaleGestureDetector got into a bad state!", e);
        }
        return result;
    }

    /**
     * On the normal path this returns super.dispatchTouchEvent directly; the swipe and fling
     * tracking below runs only when that dispatch throws.
     */
    protected boolean dispatchTouchProcess(MotionEvent ev) {

        try {
            return super.dispatchTouchEvent(ev);
        } catch (Exception ex) {
            LogUtil.e(TAG, "dispatchTouchProcess has exception. " + ex.getMessage());

            try {
                // Example: down at (100,200), then move to (190,230), gives x_move = 90 and y_move
                // = 30, so a copy of the move event re-tagged ACTION_CANCEL is dispatched once and
                // its result is returned.
                if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                    x_move = 0;
                    y_move = 0;
                    canceled = false;
                    x_start = (int) ev.getX();
                    y_start = (int) ev.getY();
                } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                    int x_end = (int) ev.getX();
                    int y_end = (int) ev.getY();

                    x_move = x_end - x_start;
                    y_move = Math.abs(y_end - y_start);

                    if (x_move > 80 && y_move < 80 && canceled == false) {
                        MotionEvent motionEvent = MotionEvent.obtain(ev);
                        motionEvent.setAction(MotionEvent.ACTION_CANCEL);
                        canceled = true;
                        return super.dispatchTouchEvent(motionEvent);
                    }
                }

                // The gesture detector is built once, on first use in this fallback path.
                if (gestureDetector == null) {
                    synchronized (GestureDetector.class) {
                        if (null == gestureDetector) {
                            gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
                                @Override
                                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                                    // Horizontal flings win when horizontal speed dominates. A
                                    // rightward fling also needs the tracked move to exceed 80 px
                                    // to the right with under 80 px of vertical drift; left, up
                                    // and down are reported from velocity alone.
                                    if (Math.abs(velocityX) > Math.abs(velocityY)) {
                                        if (velocityX > 0) {
                                            if (x_move > 80 && y_move < 80) {
                                                checkFling(GESTURE_FLING_RIGHT);
                                            }
                                        } else {
                                            checkFling(GESTURE_FLING_LEFT);
                                        }
                                    } else {
                                        if (velocityY > 0) {
                                            checkFling(GESTURE_FLING_DOWN);
                                        } else {
                                            checkFling(GESTURE_FLING_UP);
                                        }
                                    }
                                    return super.onFling(e1, e2, velocityX, velocityY);
                                }
                            });
                        }
                    }
                }

                // The detector sees the event before it is dispatched again; an IndexOutOfBounds
                // or IllegalArgument exception from either call makes the method return false.
                gestureDetector.onTouchEvent(ev);

                return super.dispatchTouchEvent(ev);
            } catch (IndexOutOfBoundsException ex2) {
                return false;
            } catch (IllegalArgumentException ex1) {
                return false;
            }
        }
    }

    /**
     * Hook for subclasses; it receives one of the GESTURE_FLING_* codes.
     */
    protected void checkFling(int action) {
        // do nothing
    }

    /**
     * Keeps the last three scale factors that differ from 1. When the pinch ends, it zooms the top
     * activity's font in or out according to the direction of the oldest of the three.
     */
    class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {

        private float scaleTwoAgo = 1;
        private float scalePrevious = 1;
        private float scaleCurrent = 1;

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float currentScale = detector.getScaleFactor();
            LogUtil.d(TAG, "FontSize::onScale: " + currentScale);
            // Factors within the tolerance of 1 (1e-6 below, 1e-5 above) count as no change and
            // are not recorded.
            if ((currentScale < (1 - 0.000001)) || (currentScale > (1 + 0.00001))) {
                scaleTwoAgo = scalePrevious;
                scalePrevious = scaleCurrent;
                scaleCurrent = currentScale;
            }
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            LogUtil.d(TAG, "FontSize::onScaleBegin");
            // Only the two older slots are reset; scaleCurrent keeps the last factor of the
            // previous pinch (initially 1).
            scaleTwoAgo = 1;
            scalePrevious = 1;
            FontSizeManager.getInstance().setScaling(true);
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            LogUtil.d(TAG, "FontSize::onScaleEnd: " + scaleCurrent + " -->" + detector.getScaleFactor());
            // Example: factors 1.05, 1.03 and 1.02 leave scaleTwoAgo = 1.05, so zoomIn runs. With
            // a single recorded change scaleTwoAgo stays 1 and neither zoom runs. Scaling is
            // cleared in every case.
            if (scaleTwoAgo > 1.0) {
                FontSizeManager.getInstance().zoomIn(getTopActivity(), false);
            } else if (scaleTwoAgo < 1.0) {
                FontSizeManager.getInstance().zoomOut(getTopActivity(), false);
            }
            FontSizeManager.getInstance().setScaling(false);
        }
    }
}
