/*
 * Turns a root view into a card that flips about its X and/or Y axis. Finger drags rotate it
 * directly, and on release it snaps to the nearest multiple of 180°. start() runs automatic flips:
 * Timer ticks become Handler messages that call autoRotate. As a rotation angle crosses a quarter
 * turn, updateVisibility swaps the two faces, either two child views or two background drawables.
 * A Builder collects the options, and the constructor applies the pivots and faces and installs
 * itself as the root's touch listener. isLoading is shared state: it blocks touch while an
 * automatic flip run is active.
 */
package com.baidu.hi.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IntDef;
import android.util.DisplayMetrics;
import android.util.Property;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 自动旋转控件
 */

public class Rotatable implements View.OnTouchListener {
    /**
     * True from start() until stop(); with loop off it is also cleared when the single flip's
     * animation ends. onTouch ignores every event while it is true.
     */
    private boolean isLoading = false;
    private Timer timer = new Timer();
    /**
     * 是否可用（各种控件均可用）
     */
    private boolean enabled = true;
    /**
     * 根view
     */
    View rootView;
    /**
     * 屏幕宽度
     */
    private int screenWidth = -1;
    /**
     * 屏幕高度
     */
    private int screenHeight = -1;
    /**
     * 当前内容显示状态
     */
    private int visibilityState = 3;
    /**
     * 绘制区域旋转横轴角度
     */
    private float angleX = 0F;
    /**
     * 绘制区域旋转纵轴角度
     */
    private float angleY = 0F;
    /**
     * 屏幕滑动x轴起始点
     */
    private float lastX;
    /**
     * 屏幕滑动x轴手指当前位置
     */
    private float currentX;
    /**
     * 屏幕滑动y轴起始点
     */
    private float downY;
    /**
     * 屏幕滑动y轴手指当前位置
     */
    private float currentY;
    /**
     * 可滑动区域宽
     */
    private float widthRange = -1F;
    /**
     * 可滑动区域高
     */
    private float heightRange = -1F;
    /**
     * 第1个view
     */
    private View firstView;
    /**
     * 第2个view
     */
    private View secondView;
    /**
     * 是否设置了view
     */
    private final boolean hasBothViews;

    /**
     * Backgrounds of the root for its two faces, when it flips between two drawables instead of
     * two child views.
     */
    private final int firstDrawableId;
    /**
     * -1 means unset. Both ids must be set for the drawable faces to be used.
     */
    private final int secondDrawableId;
    private final boolean hasBothDrawables;

    /**
     * With loop off, start() makes a single flip.
     */
    private boolean loop = true;
    /**
     * 默认动画时间
     */
    private final long duration;
    /**
     * 监听角度改变
     */
    private final RotationListener listener;
    /**
     * 旋转方向
     */
    private int rotation;
    /**
     * 可滑动区域对应的180°旋转倍数
     */
    private final float rotationRangeX;
    /**
     * 对应180°旋转的滑动距离
     */
    private final float rotationRangeY;
    /**
     * 原始旋转中心
     */
    private final float originalPivotX;
    /**
     * Read from the root before any builder pivot is applied.
     */
    private final float originalPivotY;

    /**
     * A WeakHandler made with the no-arg Handler constructor, so it runs on the looper of the
     * thread that built this object and does not keep the object alive.
     */
    final Handler handler;

    /**
     * Pivot and view-id values of -1 leave the root's defaults in place. A face pair counts only
     * when both ids resolve or are set; with neither pair, the root still rotates but nothing is
     * swapped. Installing this as the touch listener replaces any listener already on the root.
     */
    Rotatable(Builder builder) {
        handler = new WeakHandler(this);
        rootView = builder.root;
        duration = builder.duration;
        originalPivotX = rootView.getPivotX();
        originalPivotY = rootView.getPivotY();
        listener = builder.listener;
        if (builder.pivotX != -1) {
            rootView.setPivotX(builder.pivotX);
        }
        if (builder.pivotY != -1) {
            rootView.setPivotY(builder.pivotY);
        }
        if (builder.firstViewId != -1) {
            firstView = rootView.findViewById(builder.firstViewId);
        }
        if (builder.secondViewId != -1) {
            secondView = rootView.findViewById(builder.secondViewId);
        }
        rotation = builder.rotation;
        rotationRangeX = builder.rotationRangeX;
        rotationRangeY = builder.rotationRangeY;
        hasBothViews = firstView != null && secondView != null;
        firstDrawableId = builder.firstDrawableId;
        secondDrawableId = builder.secondDrawableId;
        hasBothDrawables = firstDrawableId != -1 && secondDrawableId != -1;
        if (hasBothDrawables) {
            rootView.setBackgroundResource(firstDrawableId);
        }
        rootView.setOnTouchListener(this);
    }

    /**
     * 触摸x轴转换为旋转角度
     * @param x float
     */
    private float toAngleX(float x) {
        // With a range multiple and a measured width, a drag across widthRange gives
        // rotationRangeX half-turns. Example: multiple 2, widthRange 540, x 270 gives
        // 2*270*180/540 = 180°. Otherwise rotationRangeY pixels map to 180°. With neither set,
        // pixels are used directly as degrees.
        if (rotationRangeX != -1F && widthRange != -1F) {
            return rotationRangeX * x * 180F / widthRange;
        }
        if (rotationRangeY != -1F) {
            return x * 180F / rotationRangeY;
        }
        return x;
    }

    /**
     * 触摸y轴转换为旋转角度
     * @param y float
     */
    private float toAngleY(float y) {
        // Same mapping as toAngleX, but with heightRange in place of widthRange.
        if (rotationRangeX != -1F && heightRange != -1F) {
            return rotationRangeX * y * 180F / heightRange;
        }
        if (rotationRangeY != -1F) {
            return y * 180F / rotationRangeY;
        }
        return y;
    }

    /**
     * 判断表面是否正面
     * @param angleX  角度
     * @return boolean
     */
    private boolean isFrontSide(float angleX) {
        // True within 90° of 0, 360 or -360, the angles where the first face points at the viewer.
        // Example: 120 gives false and 300 gives true.
        return (-270F >= angleX && angleX >= -360F)
                || (-90F <= angleX && angleX <= 90F)
                || (270F <= angleX && angleX <= 360F);
    }

    /**
     * 自吸附处理
     * 确定最终停留在0或180的角度
     * @param angle 旋转角度
     * @return  旋转角度
     */
    private float snapAngle(float angle) {
        // Maps an angle to the half-turn mark it is closest to. Example: 100 gives 180, -200 gives
        // -180, 300 gives 360. Values that fall in none of the open ranges, such as exactly 90 or
        // -90, also return 360.
        if (angle < -270F) {
            return -360F;
        }
        if (angle < -90F && angle > -270F) {
            return -180F;
        } else if (angle > -90F && angle < 90F) {
            return 0F;
        }
        if (angle > 90F && angle < 270F) {
            return 180F;
        }
        return 360F;
    }

    /**
     * The update listener is attached only when there are faces to swap. It refreshes the stored
     * angles without notifying anyone and swaps the faces in the middle of the animation.
     */
    private Animator createRotationAnimator(Property property,
                                            final int direction,
                                            float value) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(rootView,
                property, value);
        if (hasBothViews || hasBothDrawables) {
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    updateAngles(false);
                    updateVisibility(direction);
                }
            });
        }
        return animator;
    }

    /**
     * 动画旋转
     *
     * @param direction 方向
     * @param value     旋转角度
     */
    private void animateRotation(int direction, float value, long duration) {
        animateRotationWithListener(direction, value, duration, null);
    }

    /**
     * The caller's listener is added before the internal end listener. On end, updateAngles(true)
     * passes the final angles to the RotationListener. For ROTATE_X_OR_Y, both axes are animated
     * to the same value.
     */
    private void animateRotationWithListener(int direction, float value, long duration,
                                             Animator.AnimatorListener animatorListener) {
        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(duration);
        animatorSet.setInterpolator(new LinearInterpolator());
        ArrayList<Animator> rotationAnimators = new ArrayList<>();
        if (direction == ROTATE_X || direction == ROTATE_X_OR_Y) {
            rotationAnimators.add(createRotationAnimator(View.ROTATION_X, direction, value));
        }
        if (direction == ROTATE_Y || direction == ROTATE_X_OR_Y) {
            rotationAnimators.add(createRotationAnimator(View.ROTATION_Y, direction, value));
        }
        if (animatorListener != null) {
            animatorSet.addListener(animatorListener);
        }
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                updateAngles(true);
            }
        });
        animatorSet.playTogether(rotationAnimators);
        animatorSet.start();
    }


    /**
     * 获取屏幕高
     * @return int
     */
    private int getScreenHeight() {
        if (screenHeight == -1) {
            initScreenSize();
        }
        return screenHeight;
    }

    /**
     * 获取屏幕宽
     * @return int
     */
    private int getScreenWidth() {
        if (screenWidth == -1) {
            initScreenSize();
        }
        return screenWidth;
    }

    /**
     * 自动旋转
     */
    private void autoRotate() {
        // Under ROTATE_X_OR_Y this reads the Y rotation, but animateRotation then drives both
        // axes.
        float curRotation;
        if (rotation == ROTATE_X) {
            curRotation = rootView.getRotationX();
        } else {
            curRotation = rootView.getRotationY();
        }
        // Moves one half-turn ahead and rounds up to the next multiple of 180. Example: 30 becomes
        // 210, then 210 + (180-30) = 360; 0 becomes 180 and stays 180.
        curRotation = 180F + curRotation;
        // 对齐到180°的整数倍
        if (curRotation % 180 != 0F) {
            curRotation = curRotation + (180F - (curRotation % 180F));
        }
        // With loop on, each timer tick starts another flip and isLoading stays set until stop().
        // With loop off, the end listener clears it so touch works again.
        if (loop) {
            rotateTo(rotation, curRotation);
        } else {
            animateRotationWithListener(rotation, curRotation, duration,
                    new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            isLoading = false;
                        }
                    });
        }

    }

    /**
     * 初始化屏幕尺寸
     */
    private void initScreenSize() {
        Display display = ((WindowManager) rootView.getContext()
                .getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    /**
     * 是否可以在x轴滑动旋转
     *
     * @return boolean
     */
    private boolean canRotateX() {
        return rotation == ROTATE_X
                || rotation == ROTATE_X_OR_Y;
    }

    /**
     * 是否可以在y轴滑动旋转
     *
     * @return boolean
     */
    private boolean canRotateY() {
        return rotation == ROTATE_Y
                || rotation == ROTATE_X_OR_Y;
    }

    /**
     * The value from the previous event is replaced after each step, so every move adds only its
     * own delta. Dragging up (smaller Y) raises the X rotation.
     */
    private void updateRotation() {
        if (canRotateX()) {
            float newRotation = (rootView.getRotationX() + (downY - currentY)) % 360F;
            rootView.setRotationX(newRotation);
            angleX = newRotation;
            downY = currentY;
        }
        if (canRotateY()) {
            float newRotation;
            // While the X rotation shows the back face, the horizontal delta is subtracted instead
            // of added.
            if (isFrontSide(angleX)) {
                newRotation = (rootView.getRotationY() + (currentX - lastX)) % 360F;
            } else {
                newRotation = (rootView.getRotationY() - (currentX - lastX)) % 360F;
            }
            rootView.setRotationY(newRotation);
            angleY = newRotation;
            lastX = currentX;
        }
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onAngleChanged(angleX, angleY);
        }
    }

    /**
     * 自吸附到最近位置
     */
    private void snapToNearestAngle() {
        // Runs for a fixed 300 ms, separate from the builder's duration. Resetting both ranges
        // lets the next gesture measure its own range on its first move.
        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(300L);
        animatorSet.setInterpolator(new LinearInterpolator());
        ArrayList<Animator> animators = new ArrayList<>();
        if (canRotateY()) {
            animators.add(ObjectAnimator.ofFloat(rootView,
                    View.ROTATION_Y, snapAngle(rootView.getRotationY())));
        }
        if (canRotateX()) {
            animators.add(ObjectAnimator.ofFloat(rootView,
                    View.ROTATION_X, snapAngle(rootView.getRotationX())));
        }
        animatorSet.playTogether(animators);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                updateAngles(true);
            }
        });
        animatorSet.start();
        widthRange = -1F;
        heightRange = -1F;
    }


    /**
     * 旋转到特定角度
     * @param direction 方向
     * @param degree 角度
     */
    private void rotateTo(int direction, float degree) {
        animateRotation(direction, degree, duration);
    }

    /**
     * 旋转方向
     */
    @IntDef({ROTATE_X, ROTATE_Y, ROTATE_X_OR_Y})
    public @interface Direction {
    }

    /**
     * ROTATE_X_OR_Y is 0, so under the builder's -1 id convention it is not an unset marker.
     */
    private static final int ROTATE_X = 1;
    private static final int ROTATE_Y = 2;
    private static final int ROTATE_X_OR_Y = 0;


    static boolean isValidDirection(int direction) {
        return direction == ROTATE_X
                || direction == ROTATE_Y
                || direction == ROTATE_X_OR_Y;
    }

    /**
     * 触摸控件
     * @param event MotionEvent
     */
    private void onTouchDown(MotionEvent event) {
        // Only the axes that can rotate record a start point. Until a range is measured, toAngleY
        // and toAngleX return pixels or rotationRangeY-scaled values.
        if (canRotateX()) {
            downY = toAngleY(event.getRawY());
        }
        if (canRotateY()) {
            lastX = toAngleX(event.getRawX());
        }
    }

    /**
     * 位置滑动
     * @param event  MotionEvent
     */
    private void onTouchMove(MotionEvent event) {
        if (canRotateX()) {
            // On the first move after a down, the range becomes the distance from the touch point
            // to the screen edge in the drag direction. Example: height 1920, touch at 400, moving
            // down gives 1520. The start point is then converted again using that range.
            if (rotationRangeX != -1F && heightRange == -1F) {
                heightRange = event.getRawY() - downY > 0F ?
                        getScreenHeight() - downY : downY;
                downY = toAngleY(downY);
            }
            currentY = toAngleY(event.getRawY());
        }
        if (canRotateY()) {
            if (rotationRangeX != -1F && widthRange == -1F) {
                widthRange = event.getRawX() - lastX > 0F ?
                        getScreenWidth() - lastX : lastX;
                lastX = toAngleX(lastX);
            }
            currentX = toAngleX(event.getRawX());
        }


    }

    /**
     * 设置是否可用
     * @param enabled boolean
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Copies the root's live rotations. Only callers passing true reach the RotationListener.
     */
    void updateAngles(boolean notify) {
        angleX = rootView.getRotationX();
        angleY = rootView.getRotationY();
        if (notify) {
            notifyListener();
        }
    }

    void handleMessage(Message msg) {
        autoRotate();
    }

    void updateVisibility(int rotateDirection) {
        // Keeps angleX and angleY within (-360, 360) for the range tests below.
        angleX %= 360F;
        angleY %= 360F;
        // For a single axis, the first face shows when both axes are on the same side. For
        // ROTATE_X_OR_Y, the table lists each quadrant pair in which the first face points at the
        // viewer.
        boolean shouldBeVisible = false;
        //判断其正反面状态来设定第一个view 第二个view的显隐状态
        if (rotateDirection == ROTATE_X) {
            shouldBeVisible = isFrontSide(angleX)
                    == isFrontSide(angleY);
        }
        if (rotateDirection == ROTATE_Y) {
            shouldBeVisible = isFrontSide(angleY)
                    == isFrontSide(angleX);
        }
        if (rotateDirection == ROTATE_X_OR_Y) {
            shouldBeVisible = (angleY > -90F && angleY < 90F && angleX > -90F && angleX < 90F)
                    || (angleY > -90F && angleY < 90F && angleX > -360F && angleX < -270F)
                    || (angleY > -360F && angleY < -270F && angleX > -90F && angleX < 90F)
                    || (angleY > -90F && angleY < 90F && angleX > 270F && angleX < 360F)
                    || (angleY > 270F && angleY < 360F && angleX > -90F && angleX < 90F)
                    || (angleY > 90F && angleY < 270F && angleX > -270F && angleX < -90F)
                    || (angleY > -270F && angleY < -90F && angleX > 90F && angleX < 270F)
                    || (angleY > 90F && angleY < 270F && angleX > 90F && angleX < 270F)
                    || (angleY > -270F && angleY < -90F && angleX > -270F && angleX < -90F);
        }
        // visibilityState 3 means the first face is shown and 4 means the second. The faces are
        // touched only when the wanted state differs from the current one, not on every frame.
        boolean shouldToggle = (shouldBeVisible && visibilityState == 4)
                || (!shouldBeVisible && visibilityState == 3);
        if (shouldToggle) {
            if (hasBothViews) {
                firstView.setVisibility(shouldBeVisible ? View.VISIBLE : View.GONE);
                secondView.setVisibility(shouldBeVisible ? View.GONE
                        : View.VISIBLE);
            } else {
                // Reached only with drawable faces, because callers invoke this only when views or
                // drawables are paired.
                rootView.setBackgroundResource(shouldBeVisible ? firstDrawableId : secondDrawableId);
            }

            visibilityState = shouldBeVisible ? 3 : 4;
        }
    }

    /**
     * 触摸自动旋转区域，手动旋转操作
     * @param v View
     * @param event MotionEvent
     * @return boolean
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true for every handled event keeps the gesture stream coming to this listener
        // through the later MOVE and UP events.
        if (!enabled || isLoading) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                onTouchMove(event);
                updateRotation();
                if (hasBothViews || hasBothDrawables) {
                    updateVisibility(rotation);
                }
                notifyListener();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Cancel is treated like a lift, so an interrupted drag still settles on a
                // half-turn.
                snapToNearestAngle();
                break;
        }
        return true;
    }

    /**
     * 开始自动翻转
     */
    public void start() {
        // A second start() while a run is active does nothing; stop() must be called first.
        if (isLoading) {
            return;
        }
        isLoading = true;
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // The Timer thread only sends message 0; autoRotate runs on the handler's thread.
                handler.sendEmptyMessage(0);
            }
        };
        // The first flip happens at once, then one every duration ms. Each flip animation also
        // lasts duration, so flips run back to back. Without loop only the first flip runs.
        if (loop) {
            timer.schedule(task, 0, duration);
        } else {
            timer.schedule(task, 0);
        }
    }

    /**
     * Read each time autoRotate runs, so changing it mid-run affects the next flip.
     */
    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    /**
     * 停止自动翻转
     */
    public void stop() {
        // Cancelling stops future ticks. A flip animation already running finishes on its own.
        isLoading = false;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Holds the Rotatable weakly and drops messages once it has been collected.
     */
    private static class WeakHandler extends Handler {
        private final WeakReference<Rotatable> rotatableRef;

        WeakHandler(Rotatable rotatable) {
            rotatableRef = new WeakReference<>(rotatable);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Rotatable rotatable = rotatableRef.get();
            if (rotatable == null) {
                return;
            }
            super.handleMessage(msg);
            rotatable.handleMessage(msg);
        }
    }

    private @interface Side {}

    /**
     * Defaults: 500 ms duration, Y-axis rotation, and -1 for every id, pivot and range, meaning
     * unset.
     */
    public static class Builder {
        final View root;
        int firstViewId = -1;
        long duration = 500L;
        int secondViewId = -1;
        int firstDrawableId = -1;
        int secondDrawableId = -1;
        RotationListener listener;
        int rotation = ROTATE_Y;
        int pivotX = -1;
        int pivotY = -1;
        float rotationRangeY = -1F;
        float rotationRangeX = -1F;

        public Builder(View root) {
            this.root = root;
        }

        /**
         * 通过view 的id 来设置view 设置两个后会自动实现显隐旋转交替
         * @param firstViewId int
         * @param secondViewId int
         * @return Builder
         */
        public Builder setViewIds(int firstViewId, int secondViewId) {
            this.firstViewId = firstViewId;
            this.secondViewId = secondViewId;
            return this;
        }

        /**
         * Flips the root between two backgrounds, the first shown at rest.
         */
        public Builder setDrawables(int firstDrawableId, int secondDrawableId) {
            this.firstDrawableId = firstDrawableId;
            this.secondDrawableId = secondDrawableId;
            return this;
        }

        public Rotatable build() {
            // Throws for any rotation value other than the three direction constants.
            if (rotation == -1 || !isValidDirection(rotation)) {
                throw new IllegalArgumentException("You must specify a direction!");
            }
            return new Rotatable(this);
        }

        /**
         * 设置动画旋转时长
         * @param duration long
         * @return Builder
         */
        public Builder setDuration(long duration) {
            this.duration = duration;
            return this;
        }
    }

    /**
     * Receives the angles after each drag move and after each animation ends.
     */
    interface RotationListener {
        void onAngleChanged(final float angleX, final float angleY);
    }
}
