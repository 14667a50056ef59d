/*
 * A loading indicator that inflates an image and a white description into itself and can spin the
 * image endlessly. XML attributes in the app namespace choose the image, the text and whether
 * spinning starts at once. The spin is cancelled when the view leaves its window. In the layout
 * editor, the attribute constructors return before inflating, so the child views stay unset there.
 */
package com.baidu.hi.luckymoney;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.hi.R;

public class Loading extends RelativeLayout {
    private ImageView loadingImage = null;
    private TextView descText = null;

    public Loading(Context context) {
        super(context);
        initView(context);
    }

    public Loading(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (this.isInEditMode()) {
            return;
        }
        applyAttributes(attrs, context);
    }

    public Loading(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (this.isInEditMode()) {
            return;
        }
        applyAttributes(attrs, context);
    }

    /**
     * Cancels whatever animation is on the image, rotating or not.
     */
    private void stopRotation() {
        Animation anim = loadingImage.getAnimation();
        if (null != anim) {
            anim.cancel();
        }
    }

    /**
     * 获取attr属性
     */
    private void applyAttributes(AttributeSet attrs, Context context) {
        initView(context);

        // With no attributes, the inflated layout's own image and text stay.
        if (null == attrs) {
            return;
        }

        Resources res = getResources();
        int resImage = attrs.getAttributeResourceValue(
                "http://schemas.android.com/apk/res-auto", "loadingImage", 0);
        int resDesc = attrs.getAttributeResourceValue(
                "http://schemas.android.com/apk/res-auto", "desc", 0);
        boolean isRotate = attrs.getAttributeBooleanValue(
                "http://schemas.android.com/apk/res-auto", "isRotate", false);
        // Each attribute defaults to 0 when absent, so only a real resource id replaces the
        // layout's default.
        if (resImage > 0) {
            loadingImage.setImageResource(resImage);
        }
        if (resDesc > 0) {
            descText.setText(res.getString(resDesc));
        }
        if (isRotate) {
            startRotation();
        }
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.loading, this, true);
        loadingImage = (ImageView) findViewById(R.id.loading_image);
        descText = (TextView) findViewById(R.id.loading_desc);
        descText.setTextColor(Color.parseColor("#FFFFFF"));
    }

    /**
     * 旋转animation
     */
    public void startRotation() {
        // Any earlier animation is cancelled first, so repeated calls replace the spin rather than
        // stacking a second one.
        Animation anim = loadingImage.getAnimation();
        if (null != anim) {
            anim.cancel();
        }
        // Pivots on the image's own centre (0.5 of its width and height).
        Animation rotateAnim = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF,
                0.5F);
        // One full turn every two seconds, restarting forever until cancelled.
        rotateAnim.setDuration(2000);
        rotateAnim.setRepeatMode(Animation.RESTART);
        rotateAnim.setRepeatCount(Animation.INFINITE);
        // 保持线性等比
        rotateAnim.setInterpolator(new LinearInterpolator());
        loadingImage.setAnimation(rotateAnim);
        rotateAnim.start();
    }

    @Override
    public void onDetachedFromWindow() {
        // Ends the endless spin together with the view.
        stopRotation();
        super.onDetachedFromWindow();
    }

    public void setDesc(int strId) {
        // Resolves the id through the view's context before setting the text.
        descText.setText(this.getContext().getString(strId));
    }

    public void setDesc(String text) {
        descText.setText(text);
    }

    public void setImage(int drawableId) {
        loadingImage.setImageResource(drawableId);
    }
}
