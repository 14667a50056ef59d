/*
 * Shows a loading icon and a description from one inflated layout, with the description forced to
 * white text. When built from XML, it reads the loadingImage, desc and isRotate attributes of the
 * app's own namespace, and isRotate starts an endless rotation of the icon. Rotation can be
 * started and stopped from outside, and detaching from the window always stops it.
 */
package com.baidu.hi.widget;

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

import com.baidu.hi.qr.R;

/**
 * 面对面创建时的加载图标
 *
 */
public class FaceToFaceCreateLoading extends RelativeLayout {
    /** 图标View */
    private ImageView loadingImageView = null;

    /** 描述TextView */
    private TextView descView = null;

    /**
     * Inflates the layout right away; no attributes are read.
     */
    public FaceToFaceCreateLoading(Context context) {
        super(context);
        initView(context);
    }

    public FaceToFaceCreateLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In the layout editor nothing is inflated and both views stay null.
        if (this.isInEditMode()) {
            return;
        }
        parseAttributes(attrs, context);
    }

    public FaceToFaceCreateLoading(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (this.isInEditMode()) {
            return;
        }
        parseAttributes(attrs, context);
    }

    /**
     * 初始化控件并解析自定义属性
     *
     * @param attrs 自定义属性的集合
     * @param context Context对象
     */
    private void parseAttributes(final AttributeSet attrs, final Context context) {
        initView(context);
        if (null != attrs) {
            final Resources resources = getResources();

            // Resource ids default to 0 and only ids above 0 are applied, so a missing attribute
            // leaves the layout's own image and text.
            final int resourceIdLoadingImage = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto",
                    "loadingImage", 0);
            final int resourceIdDesc = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto",
                    "desc", 0);

            final boolean isRotate = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res-auto",
                    "isRotate", false);

            if (resourceIdLoadingImage > 0) {
                loadingImageView.setImageResource(resourceIdLoadingImage);
            }

            if (resourceIdDesc > 0) {
                descView.setText(resources.getString(resourceIdDesc));
            }

            if (isRotate) {
                startRotateAnimation();
            }
        }
    }

    /**
     * 初始化控件.
     *
     * @param context 上下文
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.facetoface_create_loading, this, true);
        loadingImageView = (ImageView) findViewById(R.id.loadingImageView);
        descView = (TextView) findViewById(R.id.descView);
        descView.setTextColor(Color.parseColor("#FFFFFF"));
    }

    /**
     * 开始转动
     */
    public void startRotateAnimation() {

        final Animation animation = loadingImageView.getAnimation();
        if(null != animation) {
            animation.cancel();
        }

        // Replaces any running rotation, then spins the icon a full turn every 2000 ms about its
        // center. The linear interpolator keeps the speed even, and the repeat never ends until
        // cancelled.
        final Animation rotateAnimation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(2000);
        rotateAnimation.setRepeatMode(Animation.RESTART);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        loadingImageView.setAnimation(rotateAnimation);

        rotateAnimation.start();
    }

    /**
     * 停止转动
     */
    public void stopRotateAnimation() {
        final Animation animation = loadingImageView.getAnimation();
        // Does nothing when no rotation was ever set.
        if (null != animation) {
            animation.cancel();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // Stops the endless rotation before the view leaves the window.
        stopRotateAnimation();
        super.onDetachedFromWindow();
    }

    /**
     * 设置描述.
     *
     * @param stringId 描述String的Id
     */
    public void setDesc(final int stringId) {
        // Resolves the id through the context; an id with no string resource throws.
        descView.setText(getContext().getString(stringId));
    }

    /**
     * 设置描述.
     *
     * @param content 描述String
     */
    public void setDesc(final String content) {
        descView.setText(content);
    }

    /**
     * 设置图标图片.
     * @param imageResId 图标ImageView的资源ID
     */
    public void setImage(final int imageResId) {
        loadingImageView.setImageResource(imageResId);
    }
}
