/*
 * Shows a full-screen, zoomable preview of a sticker from a chat message. When that sticker is not
 * found among the stored custom faces, it also shows a button that opens ExpressionMarket.
 * initParam reads the serialized message from the intent extras and loads the file from the
 * expression directory as a GifDrawable or a BitmapDrawable. If that fails, it falls back to a
 * sampled bitmap or a default image. onCreate plays a scale-in and fade-in entry animation when
 * four float extras are supplied, and a single tap closes the screen only after that scale
 * animation has ended. onDestroy recycles whichever drawable was loaded.
 */
package com.baidu.hi.activities;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.R;
import com.baidu.hi.activities.album.ImageViewTouch;
import com.baidu.hi.activities.album.ImageViewTouchBase;
import com.baidu.hi.common.PreferenceUtil;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.logic.ExpressionLogic;
import com.baidu.hi.utils.BitmapUtil;
import com.baidu.hi.utils.ExpressionHelper;
import com.baidu.hi.utils.MiscUtils;

import java.io.File;
import java.util.Locale;

public class ExpressionPreview extends BaseActivity implements ImageViewTouch.ImageViewTouchListener{
    private static final String TAG = ExpressionPreview.class.getSimpleName();
    public static final String KEY_CHAT_INFORMATION_OBJECT = "KEY_CHAT_INFORMATION_OBJECT";
    /**
     * Touch view that displays the sticker; its single-tap callback is routed to this activity in
     * initListener.
     */
    private ImageViewTouch mImageViewTouch;
    private float mDensity;
    /**
     * Holds either a GifDrawable or a BitmapDrawable despite the name. It stays null when the file
     * is missing or loading throws, which selects the fallbacks in initParam, and it is recycled
     * in onDestroy.
     */
    private Drawable mGifDrawable = null;
    private View mRootContainner;
    /**
     * Made visible only by checkAlreadyDownloaded when no stored custom face matches; clicking it
     * opens ExpressionMarket.
     */
    Button mButton;
    /**
     * Gate for onSingleTapConfirmed. It is false until the entry scale animation finishes, so a
     * tap during the animation, or when no animation was started, does not close the activity.
     */
    boolean activityOnResumed = false;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void checkAlreadyDownloaded(final String originName) {
        AsyncTask task = new AsyncTask<String, Integer, Integer>() {
            @Override
            protected Integer doInBackground(String... urls) {
                return ExpressionLogic.getInstance().countCustomFaceByMd5(urls[0], false);
            }
            @Override
            protected void onPostExecute(Integer result) {
                showButtonIfNotDownloaded(result);
            }

            protected void showButtonIfNotDownloaded(Integer result) {
                if ((result <= 0) && (!"com.baidu.hi".contains("duenergy"))) {
                    mButton.setVisibility(View.VISIBLE);
                }
            }
        };
        if (task.getStatus() != AsyncTask.Status.RUNNING) {
            // executeOnExecutor with THREAD_POOL_EXECUTOR needs API 11, which is why the method
            // carries the Honeycomb target annotation.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{originName});
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before any content is added, so this precedes
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setSwipeBackEnable(false);
        mDensity = this.getResources().getDisplayMetrics().density;
        final Bundle bundle = getIntent().getExtras();
        float offsetX = bundle.getFloat("OFFSETX", -1);
        float offsetY = bundle.getFloat("OFFSETY", -1);
        float fromX = bundle.getFloat("FROMX", -1);
        float fromY = bundle.getFloat("FROMY", -1);
        // Each missing extra defaults to -1, so the entry animation runs only when the caller
        // supplied all four values. For example, FROMX 0.2 and FROMY 0.2 scale from 20% to full
        // size around the absolute pivot (OFFSETX, OFFSETY).
        if (offsetX != -1 && offsetY != -1 && fromX != -1 && fromY != -1) {
            if (null != mImageViewTouch) {
                ScaleAnimation scaleAnimation = new ScaleAnimation(fromX, 1.0f, fromY, 1.0f, Animation.ABSOLUTE, offsetX, Animation.ABSOLUTE, offsetY);
                scaleAnimation.setDuration(300);
                // Keeps the final full-size transform after the 300 ms run instead of snapping
                // back.
                scaleAnimation.setFillAfter(true);
                scaleAnimation.setInterpolator(this, android.R.anim.accelerate_interpolator);
                scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                    
                    @Override
                    public void onAnimationStart(Animation animation) {}
                    
                    @Override
                    public void onAnimationRepeat(Animation animation) {}
                    
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Tap-to-close becomes possible only once the zoom-in completes.
                        activityOnResumed = true;
                    }
                });
                mImageViewTouch.startAnimation(scaleAnimation);
            }
            if (null != mRootContainner) {
                // Fades the whole container in over the same 300 ms as the zoom.
                AlphaAnimation alphaAm = new AlphaAnimation(0.0f, 1.0f);
                alphaAm.setDuration(300);
                mRootContainner.startAnimation(alphaAm);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.expression_preview_details;
    }

    @Override
    protected void initView(Context context) {
        mRootContainner = findViewById(R.id.root_container);
        mImageViewTouch = (ImageViewTouch) findViewById(R.id.zoom_image_view);
        mButton = (Button) findViewById(R.id.goto_market);
    }

    @Override
    protected void initListener(Context context) {
        mImageViewTouch.setSingleTapListener(this);
        mButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // needUpdate is true only when the stored notification value for
                // "me_list_item_emotion" is exactly 1.
                boolean needUpdate = PreferenceUtil.getNotificationInt("me_list_item_emotion") == 1;
                Intent intent = new Intent(ExpressionPreview.this, ExpressionMarket.class);
                intent.putExtra("needUpdate", needUpdate);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initParam(Context context) {
        Bitmap bitmap = null;
        boolean isSubstache = false;
        String filePath = "";
        mImageViewTouch.setDisplayType(ImageViewTouchBase.DisplayType.NONE);
        mImageViewTouch.setScaleEnabled(true);
        mImageViewTouch.setDoubleTapEnabled(true);
        Bundle bundle = getIntent().getExtras();
        // Message whose file name locates the sticker. When it is absent or its name is empty,
        // nothing is loaded and the default image is shown.
        ChatMessage2 chatInfomation = (ChatMessage2) bundle.getSerializable(KEY_CHAT_INFORMATION_OBJECT);
        if (chatInfomation != null) {
            if ( !TextUtils.isEmpty(chatInfomation.getFileName())) {
                String originName = "";
                // Strips only the last extension, so "a.b.gif" becomes "a.b"; a name without a dot
                // leaves originName empty.
                int index = chatInfomation.getFileName().lastIndexOf(".");
                if (index != -1) {
                    originName = chatInfomation.getFileName().substring(0, index);
                }
                // Only messages of type 6 trigger the stored-face check; other types never show
                // the market button.
                if (chatInfomation.getMessageType() == 6) {
                    checkAlreadyDownloaded(originName);
                }
                try {
                    filePath = ExpressionHelper.expressionDir + chatInfomation.getFileName();
                    File file = new File(filePath);
                    if (file.exists()) {
                        // The extension test ignores case, so "X.GIF" also goes through
                        // GifDrawable.
                        if (filePath.toLowerCase(Locale.getDefault()).endsWith(".gif")) {
                            mGifDrawable = new pl.droidsonroids.gif.GifDrawable(file);
                        } else {
                            mGifDrawable = new BitmapDrawable(filePath);
                        }
                    }
                } catch (Exception ignore) {
                    ignore.printStackTrace();
                    // Only a thrown exception enables the fallback. A missing file throws nothing
                    // and leaves mGifDrawable null, which ends in the default image.
                    isSubstache = true;
                }
                // fall back to decoding the file as a plain bitmap
                if (isSubstache) {
                    if (mGifDrawable == null) {
                        try {
                            // Decodes the same path with a sample size of 1, that is, at full
                            // resolution; a failure leaves bitmap null.
                            bitmap = BitmapUtil.loadSampledBitmap(filePath, 1);
                        }catch (Exception e) {
                                e.printStackTrace();
                        }
                    }
                }
            }
        }
        // Clears any previous image before one of three sources is set: the loaded drawable first,
        // then the fallback bitmap, then the default sticker resource.
        mImageViewTouch.setImageBitmap(null);
        if (mGifDrawable != null) {
            final float density = mDensity;
            final float yDensity = mDensity;
            final Matrix defaultMatrix = new Matrix();
            // Both axes scale by 100 × density + 0.5; at density 2.0 each factor is 200.5.
            defaultMatrix.postScale(100f*density + 0.5f, 100f*yDensity + 0.5f);
            mImageViewTouch.setImageDrawable(mGifDrawable, defaultMatrix, -1, -1);
        } else if(isSubstache && bitmap != null) {
            mImageViewTouch.setImageBitmap(bitmap);
        } else {
            mImageViewTouch.setImageResource(R.drawable.chat_item_sticker_default);
        }
    }

    @Override
    protected Handler initHandler() {
        return null;
    }

    @Override
    protected void checkFling(final int origin) {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycles only a drawable that was loaded and not already recycled, either the GIF or the
        // bitmap behind a BitmapDrawable, then clears the field.
        if(mGifDrawable instanceof pl.droidsonroids.gif.GifDrawable && !((pl.droidsonroids.gif.GifDrawable) mGifDrawable).isRecycled()) {
            ((pl.droidsonroids.gif.GifDrawable) mGifDrawable).recycle();
            mGifDrawable = null;
        } else if(mGifDrawable instanceof BitmapDrawable && ((BitmapDrawable) mGifDrawable).getBitmap() != null && !((BitmapDrawable) mGifDrawable).getBitmap().isRecycled()) {
                ((BitmapDrawable) mGifDrawable).getBitmap().recycle();
                mGifDrawable = null;
        }
        MiscUtils.tryGc();
    }

    @Override
    public void onSingleTapConfirmed() {
        // Taps are ignored until the entry animation has ended.
        if (activityOnResumed) {
            goBack();
        }
    }

    private void goBack() {
        finish();
        // Replaces the default exit transition with zoom_exit; it is called right after finish()
        // so it applies to this close.
        overridePendingTransition(0, R.anim.zoom_exit);
    }
}
