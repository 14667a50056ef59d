/*
 * Shared base for a full-screen, pageable image preview screen: it finds the pager, title and
 * bottom views, plays an opening zoom and fade, and closes with a zoom exit on back or on a single
 * tap. Page views are pooled in viewTouchContainer as TouchHolder entries tagged left, current,
 * right or recycled; changePriorityNext shifts those tags when the shown page moves one step, and
 * the lookup methods find holders by position, key or tag. Two weak-referencing handlers deliver
 * work to the activity: one toggles the free-data tip, the other passes QR scan results to
 * handleMessage. activityOnResumed holds back closing until the opening animation ends, and
 * onDestroy empties the pool and recycles the placeholder bitmaps.
 */
package com.baidu.hi.activities.album;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.R;
import com.baidu.hi.entity.Photo;
import com.baidu.hi.image.ImageLoader;
import com.baidu.hi.logic.HolyCardLogic;
import com.baidu.hi.openapis.model.QrScanResult;
import com.baidu.hi.utils.MiscUtils;
import com.baidu.hi.utils.QrScanThread;
import com.baidu.hi.widget.CustomDialog;
import com.baidu.hi.widget.TextProgressBar;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class BasePreviewImageDetails extends BaseActivity implements
        ImageViewTouch.ImageViewTouchListener {

    /**
     * Duration in milliseconds shared by the opening scale and fade animations.
     */
    public static final int ANIM_TIME = 300;
    /**
     * Intent extra keys read in onCreate; if any of the four is absent it defaults to -1 and the
     * plain fade is used instead of the zoom.
     */
    public static final String OFFSETX = "OFFSETX";
    public static final String OFFSETY = "OFFSETY";
    public static final String FROMX = "FROMX";
    public static final String FROMY = "FROMY";
    public static final String START_ACTIVITY_FROM = "start_activity_from";
    public static final String KEY_IMAGE_POSITION = "key_image_position";

    static final int FORWARD = 0;
    static final int SAVE = 1;
    static final int IMAGE_EDIT = 2;
    static final int SAVE_TO_STICKER = 3;
    static final int SCAN_QR_CODE = 4;

    /**
     * Tags for a holder's slot around the shown page; changePriorityNext writes the literal values
     * 1 to 4 rather than these names, so renumbering them means updating that method too.
     */
    static final int PRIORITY_LEFT = 1;
    static final int PRIORITY_CURRENT = 2;
    static final int PRIORITY_RIGHT = 3;
    private static final int PRIORITY_RECYCLE = 4;


    static final int MARGIN_PIXELS = 80;

    /**
     * One pooled page view with its slot tag, pager position, map key and photo; the holder is
     * stored in viewTouchContainer under its key.
     */
    static final class TouchHolder {

        ImageViewTouch imageView;
        int priority;
        int position;
        String key;
        Photo photo;

        /**
         * Marks the holder as free so that changePriorityNext can pick it up through
         * popTouchHolderByPriority(4) and reuse its inflated imageView; key and photo are left as
         * they were, so it stays in the map under its old key until reused.
         */
        public void recycle() {
            this.priority = PRIORITY_RECYCLE;
            this.position = -1;
        }
    }


    TextView textView;
    TextView bottomOption;
    TextView bottomFreeDataTips;
    Button bottomOptionBtn;
    ViewPagerGestureCompat viewPager;
    TextProgressBar progressBar;
    //标识当前Activity是否执行过打开动画的状态
    boolean activityOnResumed = false;
    final Handler qRScanHandler = new PreviewHandler(BasePreviewImageDetails.this);
    Bitmap bitmapDefault;
    Drawable drawableDefault;
    private Bitmap bitmapError;
    Bitmap bitmapInvalid;
    /**
     * Pool of page holders keyed by holder key; ConcurrentHashMap lets the lookup loops remove
     * entries while iterating without a ConcurrentModificationException. Set to null in onDestroy.
     */
    ConcurrentHashMap<String, BasePreviewImageDetails.TouchHolder> viewTouchContainer = new ConcurrentHashMap<String, BasePreviewImageDetails.TouchHolder>();
    CustomDialog customDialog = null;
    QrScanThread qrScanThread;
    QrScanResult qrResult;
    ImageView pictureWallEntry;

    private final Handler mHander = new FreeDataTipsHandler(BasePreviewImageDetails.this);
    private View rootContainer;
    private View contentContainer;

    /**
     * Holds the activity through a WeakReference so queued messages do not keep a destroyed
     * activity alive.
     */
    private static class FreeDataTipsHandler extends Handler {

        private final WeakReference<BasePreviewImageDetails> detailsRef;

        FreeDataTipsHandler(BasePreviewImageDetails me) {
            detailsRef = new WeakReference<>(me);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // For message code 131128 the obj must be a Boolean: true shows the tip, false
                // hides it. Other codes are ignored.
                case 131128:
                    if (null != detailsRef.get()) {
                        detailsRef.get().bottomFreeDataTips.setVisibility(((Boolean) msg.obj) ? View.VISIBLE : View.GONE);
                    }
                    break;
                default:
            }
        }
    }

    /**
     * Passes every message on to the activity's handleMessage, or drops it once the activity has
     * been collected.
     */
    private static class PreviewHandler extends Handler {

        private final WeakReference<BasePreviewImageDetails> detailsRef;

        PreviewHandler(BasePreviewImageDetails me) {
            detailsRef = new WeakReference<>(me);
        }

        @Override
        public void handleMessage(Message msg) {
            final BasePreviewImageDetails me = detailsRef.get();
            if (null == me){
                return;
            }
            super.handleMessage(msg);
            me.handleMessage(msg);
        }
    }


    /**
     * Linear scan that returns the first holder whose position matches, or null; recycled holders
     * have position -1, so they never match a real page.
     */
    BasePreviewImageDetails.TouchHolder getTouchHolderByPosition(int position) {
        for (Map.Entry<String, BasePreviewImageDetails.TouchHolder> entry : viewTouchContainer
                .entrySet()) {
            BasePreviewImageDetails.TouchHolder holder = entry
                    .getValue();
            if (holder != null && holder.position == position) {
                return holder;
            }
        }

        return null;
    }

    /**
     * Matches keys without regard to case and returns the first hit in map order, or null for an
     * empty or null map.
     */
    BasePreviewImageDetails.TouchHolder getTouchHolderByKey(String key) {

        if (viewTouchContainer != null && viewTouchContainer.size() > 0) {
            for (Map.Entry<String, BasePreviewImageDetails.TouchHolder> entry : viewTouchContainer
                    .entrySet()) {
                BasePreviewImageDetails.TouchHolder holder = entry
                        .getValue();
                if (holder != null &&
                        holder.key.equalsIgnoreCase(key)) {
                    return holder;
                }
            }
        }
        return null;
    }


    /**
     * Removes and returns the first holder found with the given tag, or null. If several holders
     * share the tag, only one is removed, and which one depends on map iteration order.
     */
    private BasePreviewImageDetails.TouchHolder popTouchHolderByPriority(int priority) {
        for (Map.Entry<String, BasePreviewImageDetails.TouchHolder> entry : viewTouchContainer
                .entrySet()) {
            BasePreviewImageDetails.TouchHolder holder = entry
                    .getValue();
            if (holder != null && holder.priority == priority) {
                return viewTouchContainer.remove(entry.getKey());
            }
        }
        return null;
    }

    /**
     * Like popTouchHolderByPriority but leaves the holder in the map; it returns the value
     * currently stored under the matching key.
     */
    BasePreviewImageDetails.TouchHolder getTouchHolderByPriority(int priority) {
        for (Map.Entry<String, BasePreviewImageDetails.TouchHolder> entry : viewTouchContainer
                .entrySet()) {
            BasePreviewImageDetails.TouchHolder holder = entry
                    .getValue();
            if (holder != null && holder.priority == priority) {
                return viewTouchContainer.get(entry.getKey());
            }
        }

        return null;
    }

    /**
     * 视图相关
     */
    @Override
    protected void initView(Context context) {
        rootContainer = findViewById(R.id.root_container);
        contentContainer = findViewById(R.id.content_container);
        bottomOption = (TextView) findViewById(R.id.bottom_option);
        bottomFreeDataTips = (TextView) findViewById(R.id.free_data_tips_in_preview_image);
        // The tip's first state comes from the free-data flag; later changes arrive through
        // FreeDataTipsHandler.
        bottomFreeDataTips.setVisibility(HolyCardLogic.getInstance().isFree() ? View.VISIBLE : View.GONE);
        bottomOptionBtn = (Button) findViewById(R.id.bottom_option_btn);
        textView = (TextView) findViewById(R.id.title_text);
        viewPager = (ViewPagerGestureCompat) findViewById(R.id.view_pager);
        progressBar = (TextProgressBar) findViewById(R.id.progressbar);
        pictureWallEntry = (ImageView) findViewById(R.id.pictureWallEntry);
    }

    /**
     * 事件监听函数
     */
    @Override
    protected void initListener(Context context) {

    }

    /**
     * 参数
     */
    @Override
    protected void initParam(Context context) {
        // Starts each setup with an empty pool so no holders from an earlier run are reused.
        viewTouchContainer.clear();

        // Placeholder bitmaps decoded once here and recycled in onDestroy.
        bitmapDefault = BitmapFactory.decodeResource(getResources(), R.drawable.black_bg);
        bitmapError = BitmapFactory.decodeResource(getResources(),
                R.drawable.image_download_error);
        bitmapInvalid = BitmapFactory.decodeResource(getResources(), R.drawable.image_invalid);
        // The theme-aware getDrawable overload exists only from API 21; older devices use the
        // single-argument form.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            drawableDefault = getResources().getDrawable(R.drawable.black_bg,
                    getTheme());
        } else {
            drawableDefault = getResources().getDrawable(R.drawable.black_bg);
        }

        // Subclasses that return false keep the page title hidden; onCreate shows it only when
        // showPageNum is true.
        if (!showPageNum()) {
            textView.setVisibility(View.GONE);
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 处理二维码识别结果
     */
    void handleMessage(Message msg) {

        // The scan result is kept only while a dialog exists. A null result replaces any earlier
        // qrResult but does not show the QR item.
        if (customDialog != null) {
            qrResult = (QrScanResult) msg.obj;
            if (qrResult != null) {
                customDialog.showQrCodeItem();
            }
        }

    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    /*
    * 显示效果是：点到哪张图片，就从那个位置开始放大出来
    *
    * */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before the window content is set, so this comes before
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        setSwipeBackEnable(false);

        Bundle bundle = getIntent().getExtras();
        float offsetX = bundle.getFloat(OFFSETX, -1);
        float offsetY = bundle.getFloat(OFFSETY, -1);
        float fromX = bundle.getFloat(FROMX, -1);
        float fromY = bundle.getFloat(FROMY, -1);

        // All four extras are needed for the zoom; -1 is the "not given" marker, so a real value
        // of exactly -1 also falls back to the plain fade.
        if (offsetX != -1 && offsetY != -1 && fromX != -1 && fromY != -1) {

            //从哪里跳转过来，就从那里点开 （都是跳转到指定位置开始显示）
            Animation anim;

            if (contentContainer != null) {

                // Scales X from fromX and Y from fromY up to full size around the absolute pivot
                // (offsetX, offsetY); for example fromX 0.25 and offsetX 100 grows the content
                // from a quarter of its width out of the point 100 px from its left edge.
                anim = new ScaleAnimation(fromX, 1, fromY, 1, Animation.ABSOLUTE,
                        offsetX, Animation.ABSOLUTE, offsetY);
                anim.setDuration(ANIM_TIME);
                // Keeps the final full-size transform after the animation ends.
                anim.setFillAfter(true);
                anim.setInterpolator(this, 17432581);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationStart(Animation animation) {
                    }

                    public void onAnimationRepeat(Animation animation) {
                    }

                    // The title and tap-to-close stay disabled during the zoom and are enabled
                    // here, once it has finished.
                    public void onAnimationEnd(Animation animation) {
                        if (showPageNum()) {
                            textView.setVisibility(View.VISIBLE);
                        }
                        //动画完成后，本Activity的UI就生成了
                        //表明可以接收消息和处理后续事件
                        activityOnResumed = true;
                    }
                });
                contentContainer.startAnimation(anim);
            }
            if (rootContainer != null) {
                // Black background faded in over the same duration, so the screen darkens while
                // the image zooms.
                rootContainer.setBackgroundColor(getResources().getColor(R.color.color_black_normal));
                anim = new AlphaAnimation(0, 1);
                anim.setDuration(ANIM_TIME);
                anim.setFillAfter(true);
                anim.setFillEnabled(true);
                rootContainer.startAnimation(anim);
            }

        } else {

            //没有起始位置参数时，直接淡入显示
            if (showPageNum()) {
                textView.setVisibility(View.VISIBLE);
            }
            // With no zoom there is nothing to wait for, so taps are accepted at once.
            activityOnResumed = true;

            if (rootContainer != null) {
                rootContainer.setBackgroundColor(getResources().getColor(R.color.color_black_normal));
                Animation alphaAnim = new AlphaAnimation(0, 1);
                alphaAnim.setDuration(ANIM_TIME);
                rootContainer.startAnimation(alphaAnim);
            }

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The pool is set to null after clearing; getTouchHolderByKey checks for null, but the
        // other lookups and changePriorityNext do not.
        if (viewTouchContainer != null) {
            viewTouchContainer.clear();
            viewTouchContainer = null;
        }
        // Each placeholder is recycled only if it still exists and is not already recycled, and is
        // then cleared.
        if (bitmapDefault != null && !bitmapDefault.isRecycled()) {
            bitmapDefault.recycle();
            bitmapDefault = null;
        }

        if (bitmapError != null && !bitmapError.isRecycled()) {
            bitmapError.recycle();
            bitmapError = null;
        }

        if (bitmapInvalid != null && !bitmapInvalid.isRecycled()) {
            bitmapInvalid.recycle();
            bitmapInvalid = null;
        }

        // Releases images the shared loader kept for the preview before asking for a garbage
        // collection.
        ImageLoader.getInstance().clearPreviewImage();
        MiscUtils.tryGc();
    }

    /**
     * 返回图片
     */
    private void goBack() {
        // The transition override must follow finish; 0 means no enter animation for the screen
        // underneath, and zoom_exit animates this one out.
        finish();
        overridePendingTransition(0, R.anim.zoom_exit);
    }

    @Override
    public void onSingleTapConfirmed() {

        // Taps during the opening zoom are ignored so the screen cannot close mid-animation.
        if (activityOnResumed) {
            goBack();
        }

    }

    /**
     * 是否显示页码
     */
    boolean showPageNum() {
        // Default keeps the page title; subclasses override to hide it.
        return true;
    }

    @Override
    protected Handler initHandler() {
        // Hands the free-data tip handler to the base activity as this screen's handler.
        return mHander;
    }

    @Override
    protected void checkFling(int direction) {
    }

    /**
     * Shifts slot tags by one page and puts the new page's holder in the freed edge slot. Forward,
     * with left A, current B, right C and recycled R: R becomes right (3) for key, C becomes
     * current, B becomes left, and A is removed without being put back. Backward, R becomes left
     * (1), A becomes current, B becomes right, and C is removed.
     */
    void changePriorityNext(boolean nextDirection, int position, String key, Photo photo) {
        if (nextDirection) {

            // All four slots are popped first so that the puts below re-add only the holders kept,
            // under their current keys.
            BasePreviewImageDetails.TouchHolder tmpRecycle = popTouchHolderByPriority(4);
            BasePreviewImageDetails.TouchHolder tmpLeft = popTouchHolderByPriority(1);
            BasePreviewImageDetails.TouchHolder tmpCurrent = popTouchHolderByPriority(2);
            BasePreviewImageDetails.TouchHolder tmpRight = popTouchHolderByPriority(3);

            // With no recycled holder, a fresh view is inflated for the new right-hand page.
            if (tmpRecycle == null) {
                viewTouchContainer.put(key, createTouchHolder(position, key,photo, 3));
            } else {
                // A reused holder keeps its imageView; priority, position, key and photo
                // are rewritten.
                tmpRecycle.priority = 3;
                tmpRecycle.position = position;
                tmpRecycle.key = key;
                tmpRecycle.photo = photo;
                viewTouchContainer.put(key, tmpRecycle);
            }

            if (tmpRight != null) {
                tmpRight.priority = 2;
                viewTouchContainer.put(tmpRight.key, tmpRight);
            }

            if (tmpCurrent != null) {
                tmpCurrent.priority = 1;
                viewTouchContainer.put(tmpCurrent.key, tmpCurrent);
            }
        } else {
            BasePreviewImageDetails.TouchHolder tmpRecycle = popTouchHolderByPriority(4);
            BasePreviewImageDetails.TouchHolder tmpLeft = popTouchHolderByPriority(1);
            BasePreviewImageDetails.TouchHolder tmpCurrent = popTouchHolderByPriority(2);
            BasePreviewImageDetails.TouchHolder tmpRight = popTouchHolderByPriority(3);

            // Backward move: the new page goes to the left slot, reusing a recycled holder when
            // there is one.
            if (tmpRecycle == null) {
                viewTouchContainer.put(key, createTouchHolder(position, key,photo, 1));
            } else {
                tmpRecycle.priority = 1;
                tmpRecycle.position = position;
                tmpRecycle.key = key;
                tmpRecycle.photo = photo;
                viewTouchContainer.put(key, tmpRecycle);
            }

            if (tmpLeft != null) {
                tmpLeft.priority = 2;
                viewTouchContainer.put(tmpLeft.key, tmpLeft);
            }

            if (tmpCurrent != null) {
                tmpCurrent.priority = 3;
                viewTouchContainer.put(tmpCurrent.key, tmpCurrent);
            }
        }
    }

    @SuppressLint("InflateParams")
    BasePreviewImageDetails.TouchHolder createTouchHolder(int position, String key, Photo photo, int priority) {
        BasePreviewImageDetails.TouchHolder holder = new BasePreviewImageDetails.TouchHolder();
        // Inflated with no parent; the caller attaches the view, which is why the InflateParams
        // lint warning is suppressed.
        holder.imageView = (ImageViewTouch) LayoutInflater.from(this)
                .inflate(R.layout.zoom_image_layout, null);
        holder.key = key;
        holder.priority = priority;
        holder.position = position;
        holder.photo = photo;
        return holder;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.preview_image_details;
    }
}
