/*
 * Base fragment that joins a presenter to its view, turns touch input into swipe-back, and shows a
 * delayed loading indicator. The constructor creates the presenter. onCreate requires a
 * BackHandler host and builds the gesture detector and the main-looper handler. onActivityCreated
 * attaches the view, onStart registers with the host, onDestroyView detaches the view and
 * onDestroy releases the handler. Touch events passed to dispatchTouchProcess feed both the host
 * and the fling detector, which reports direction codes to checkFling.
 */
package com.baidu.hi.luckymoney;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.baidu.hi.utils.ToastUtil;

public abstract class SwipeBackFragment<T extends BasePresenter<U>, U extends BaseView>
        extends Fragment implements BaseView {

    /**
     * Called from the constructor, before subclass field initialisers run, so implementations must
     * not depend on instance state.
     */
    abstract T createPresenter();

    abstract U getMvpView();

    abstract boolean onBackPressed();

    abstract void setLoading(boolean isLoading);

    abstract protected void checkFling(int flingType);

    void onPrepare() {}

    private final T presenter;
    private BackHandler backHandler;
    private GestureDetector gestureDetector;
    /**
     * Reports direction codes: 1 for an upward fling, 2 downward, 3 left and 4 right. Right also
     * needs the distance limits recorded by dispatchTouchProcess; for example, velocityX 900 and
     * velocityY -200 count as horizontal and positive, so moveX and moveY decide.
     */
    private final GestureDetector.SimpleOnGestureListener flingListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            /** 监控/拦截/预判左右滑动 */
            if (Math.abs(velocityX) > Math.abs(velocityY)) {
                if (velocityX > 0) {
                    Log.d("TMP_MOVE", "x_move: " + moveX);
                    Log.d("TMP_MOVE", "y_move: " + moveY);
                    if (moveX > 80 && moveY < 80) {
                        checkFling(4);
                    }
                } else {
                    checkFling(3);
                }
            } else {
                if (velocityY > 0) {
                    checkFling(2);
                } else {
                    checkFling(1);
                }
            }
            return super.onFling(e1, e2, velocityX, velocityY);
        }
    };
    private Handler mHandler;
    private boolean canceled = false;
    private int downX;
    private int downY;
    /**
     * Signed horizontal and absolute vertical distance from the last ACTION_DOWN, updated on each
     * move.
     */
    int moveX;
    int moveY;
    DelayedMessageListener messageListener;

    SwipeBackFragment() {
        presenter = createPresenter();
    }

    T getPresenter() {
        return presenter;
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        presenter.attachView(getMvpView());
    }

    //滑动返回
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The host activity must implement BackHandler, or creation fails with ClassCastException.
        if (!(getActivity() instanceof BackHandler)) {
            throw new ClassCastException("Hosting Activity must implement BackHandledInterface");
        }
        gestureDetector = new GestureDetector(getActivity(), flingListener);
        this.backHandler = (BackHandler) getActivity();
        mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // message 1 is the delayed loading indicator, others go to the listener
                if (msg.what == 1) {
                    setLoading(true);
                } else {
                    if (messageListener != null) {
                        messageListener.handleMessage(msg);
                    }
                }
                // Returning false lets the Handler go on to its own handleMessage after this
                // callback.
                return false;
            }
        });
    }

    /**
     * The first move past the limits sends one ACTION_CANCEL copy to the host and returns without
     * feeding the gesture detector. For example, a down at (100,300) then a move to (190,320)
     * gives moveX 90 and moveY 20, so it cancels. The canceled flag stops any repeat until the
     * next down.
     */
    public boolean dispatchTouchProcess(MotionEvent event) {
        //处理显示交互的touchEvent
        try {
            boolean value;
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                canceled = false;
                moveX = 0;
                moveY = 0;
                downX = (int)event.getX();
                downY = (int)event.getY();
            } else if (event.getAction() ==  MotionEvent.ACTION_MOVE) {
                int curMoveX = (int) event.getX();
                int curMoveY = (int) event.getY();
                moveX = (curMoveX - downX);
                moveY = Math.abs(curMoveY - downY);
                if (moveX > 80 && moveY < 80 && !canceled) {
                    MotionEvent mm = MotionEvent.obtain(event);
                    mm.setAction(MotionEvent.ACTION_CANCEL);
                    canceled = true;
                    value = backHandler != null && backHandler.dispatchFragmentTouchEvent(mm);
                    return value;
                }
            }

            //处理gesture回调
            if (gestureDetector == null) {
                return false;
            } else {
                gestureDetector.onTouchEvent(event);
                if (backHandler == null) {
                    return false;
                } else {
                    value = backHandler.dispatchFragmentTouchEvent(event);
                }
                return value;
            }
        } catch (Exception e) {
            // Any exception while handling the event is swallowed and reported as not consumed.
            return false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            // Only pending loading messages are removed. The loading and delayed-message methods
            // need mHandler, so they belong between onCreate and onDestroy.
            mHandler.removeMessages(1);
            mHandler = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        presenter.detachView(getMvpView());
    }

    @Override
    public void onStart() {
        super.onStart();
        backHandler.setFragment(this);
    }

    @Override
    public void showLoading() {
        showLoading(false);
    }

    @Override
    public void showLoading(boolean force) {
        if (force) {
            setLoading(true);
        } else {
            // If hideLoading runs within 500 ms, the pending message is removed and the indicator
            // never appears.
            mHandler.sendEmptyMessageDelayed(1, 500);
        }
    }

    @Override
    public void hideLoading() {
        mHandler.removeMessages(1);
        setLoading(false);
    }

    @Override
    public void showToast(String message) {
        ToastUtil.showToast(message);
    }

    /**
     * Replaces any pending message with the same code. The single stored listener serves every
     * code, so a later call redirects earlier pending ones too. Code 1 always goes to setLoading
     * and never reaches the listener.
     */
    void sendDelayedMessage(int what, long delayMillis, DelayedMessageListener listener) {
        mHandler.removeMessages(what);
        messageListener = listener;
        mHandler.sendEmptyMessageDelayed(what, delayMillis);
    }

    void cancelMessages(int what) {
        mHandler.removeMessages(what);
    }
}
