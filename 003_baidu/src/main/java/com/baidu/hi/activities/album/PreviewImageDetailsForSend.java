/*
 * Lets the user browse a batch of Photo objects full screen, check them in a numbered order,
 * switch full-size sending on or off, edit the photo on screen, and then send the checked ones or
 * go back. The photo array comes from PhotoCache under an id in the intent, is shown in a zoomable
 * pager and in a strip of checked thumbnails, and goes back to the caller through PhotoCache on
 * back. The pager pages are TouchHolder objects in viewTouchContainer, tagged LEFT, CURRENT, RIGHT
 * or RECYCLE, so that a holder whose page was destroyed is reused for the next new page. Each page
 * decodes its image on TaskExecutor and hands the result back through PreviewHandler. photoList
 * and currentPosition are shared by the pager, the strip and the click listeners, and selection
 * changes call updateImageSelectedStatus, updateImageSelectedNum and updateImageSize to bring the
 * controls back in line.
 */
package com.baidu.hi.activities.album;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.eapp.event.CallJsFunctionEvent;
import com.baidu.hi.eapp.event.PicJsUploadEvent;
import com.baidu.hi.entity.Photo;
import com.baidu.hi.image.ImageLoader;
import com.baidu.hi.logic.MessageManager;
import com.baidu.hi.logic.ExpressionLogic;
import com.baidu.hi.logic.HolyCardLogic;
import com.baidu.hi.utils.BooleanCallback;
import com.baidu.hi.utils.BitmapUtil;
import com.baidu.hi.utils.FileTypeUtil;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.SystemStatus;
import com.baidu.hi.utils.MiscUtils;
import com.baidu.hi.utils.TaskExecutor;
import com.baidu.hi.utils.ImageLoader2;
import com.baidu.hi.utils.UIEvent;
import com.baidu.hi.widget.NumberCheckBox;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import pl.droidsonroids.gif.GifDrawable;

/**
 * The screen implements ImageViewTouch's listener for single taps and scroll-state changes, and
 * the pager's page-selected listener, so it is passed to both the page views and the pager.
 */
@SuppressLint("InflateParams")
public class PreviewImageDetailsForSend extends BaseActivity
        implements ImageViewTouch.ImageViewTouchListener, ViewPagerGestureCompat.OnPageSelectedListener {
    /**
     * Intent extra keys: the page to open at, the PhotoCache id of the photo array, and the
     * full-size flag. goBack reuses the last two for its result.
     */
    public static final String KEY_IMAGE_POSITION = "key_image_position";
    public static final String KEY_IMAGES_ARRAY_ID = "key_images_array_id";
    public static final String KEY_IMAGES_ISFULLIMAGE = "key_images_isfullimage";
    public static final String FLAG_IMAGE_ALL = "flag_image_all";
    public static final String FLAG_IMAGE_SELECTED = "flag_image_selected";
    public static final String FLAG_IMAGE_SELECTED_ORDER = "flag_image_selected_order";
    /**
     * Key in the Bundle of each load message, telling handleMessage whether to show the GIF
     * drawable or the bitmap.
     */
    private static final String KEY_IMAGE_IS_GIF = "key_image_is_gif";
    /**
     * Gap between pager pages in pixels, painted with the black drawable set in initParam.
     */
    private static final int MARGIN_PIXELS = 80;
    private static final String TAG = "PreviewImageDetailsForSend";
    /**
     * Role tags for TouchHolder. LEFT, CURRENT and RIGHT mark the holders before, at and after the
     * current page. RECYCLE marks a holder whose page destroyItem removed, waiting to be reused by
     * changePriorityNext.
     */
    private static final int PRIORITY_LEFT = 0x01;
    private static final int PRIORITY_CURRENT = 0x02;
    private static final int PRIORITY_RIGHT = 0x03;
    private static final int PRIORITY_RECYCLE = 0x04;
    static int image_max_width; //图片最大宽
    static int image_max_height; //图片最大高
    /**
     * Static value read from the intent in initParam. Type 0 pre-uploads a photo when it is
     * checked. Types 2 and 3 change the button wording and the send target, and type 2 also hides
     * the full-size option.
     */
    static int selectImageType;
    TouchPagerAdapter adapter;
    /**
     * Count passed in by the caller. Checking is refused once it plus selected_image_num reaches
     * 400.
     */
    int curCustomFaceCount = 0;
    /**
     * The same Photo objects are changed in place (isChecked, selectedPosition, paths, ids,
     * isFullImage) and handed back by goBack.
     */
    Photo[] photoList;
    /**
     * Cached count, rebuilt only by updateImageSelectedNum, so any change to isChecked must be
     * followed by that call before the next limit check reads it.
     */
    int selected_image_num;
    boolean isFullImage = false; // 发送图片时，是否是高清图片
    PhotoAdapter previewAdapter;
    String fromClassName;
    /**
     * Index into photoList of the page on screen, kept in step by onPageSelected and by clicks in
     * the thumbnail strip.
     */
    int currentPosition = 0;
    int maxCount;
    /**
     * mHandler takes decode results (PreviewHandler) and handler takes UI events and posted
     * runnables (MessageHandler). Both are created here, on the thread that builds the activity,
     * and hold it only weakly.
     */
    final Handler mHandler;
    final MessageHandler handler;
    private Button back_btn;
    private NumberCheckBox image_checked;
    private TextView title_text;
    private LinearLayout image_checked_container;
    private Button bottom_send_btn;

    private CheckBox bottomOptionCheckbox;
    TextView dataFreeTips;
    ViewPagerGestureCompat view_pager;
    private boolean showBottomMenu;

    private RelativeLayout navibar_layout_above;
    private RelativeLayout navibar_layout_bottom;
    private RecyclerView recyclerView;
    /**
     * Placeholder decoded once in initParam. Every new page shows it until its load ends, and a
     * load of an unreadable file returns it. It is recycled in onDestroy.
     */
    Bitmap bitmapDefault;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Holders keyed by photoPath, covering live pages and recycled holders. A put with an existing
     * path replaces that entry.
     */
    ConcurrentHashMap<String, TouchHolder> viewTouchContainer = new ConcurrentHashMap<>();
    /**
     * Set by the 12344 message after sending. While it is false, onDestroy deletes a single camera
     * photo.
     */
    boolean isSent;

    public PreviewImageDetailsForSend() {
        this.mHandler = new PreviewHandler(this);
        handler = new MessageHandler(this);
    }

    private final View.OnClickListener optionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            isFullImage = !isFullImage;
            // Switching full size on asks ImageLoader to pre-upload every photo in the list at
            // full size, checked or not. Switching it off starts nothing here.
            if (isFullImage) {
                for (Photo photo : photoList) {
                    ImageLoader.getInstance().preUploadImage(photo, true);
                }
            }

            // Switching full size on also checks the photo on screen when it is unchecked and
            // maxCount allows, giving it the next order number. For example, with 2 photos checked
            // it gets selectedPosition 3.
            if (isFullImage && !photoList[currentPosition].isChecked &&
                    selected_image_num < maxCount) {
                //统计高清图片数量
                photoList[currentPosition].isChecked = true;
                photoList[currentPosition].selectedPosition = selected_image_num + 1;
                updateImageSelectedStatus();
                updateImageSelectedNum();
            }
            // The label is first reset without size text. updateImageSize then asks MessageManager
            // for the total, and a String that arrives later as message 12398 is written into the
            // label.
            updateImageOptionStatus(null);
            updateImageSize();
        }
    };

    private final View.OnClickListener imageEditListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Captured before editing starts. When the edit returns, originalPath keeps it and
            // photoPath points at the edited file.
            String currentPath = photoList[currentPosition].photoPath;
            MiscUtils.startImageEdit(PreviewImageDetailsForSend.this, currentPath, new BooleanCallback<String>() {

                @Override
                public void onResult(String newPath) {
                    photoList[currentPosition].originalPath = currentPath;
                    photoList[currentPosition].photoPath = newPath;
                    // Reloads the current page from the edited file. The callback runs only when
                    // that decode gives a non-null bitmap.
                    adapter.loadCurrentBitmap(new BooleanCallback<Bitmap>() {
                        @Override
                        public void onResult(Bitmap result) {
                            try {
                                // Registers the edited file with MediaStore and parses the id from
                                // the returned content URI. If the result is null or has no
                                // numeric id, the exception is logged and photoId stays as it was.
                                // A -1 id also leaves it unchanged. On success the old id moves to
                                // originalPhotoId.
                                String savedPath = MediaStore.Images.Media.insertImage(getContentResolver(),
                                        newPath,
                                        "name",
                                        "desc");
                                long photoId = ContentUris.parseId(Uri.parse(savedPath));
                                if (photoId != -1) {
                                    photoList[currentPosition].originalPhotoId = photoList[currentPosition].photoId;
                                    photoList[currentPosition].photoId = photoId;
                                }
                            } catch (Exception e) {
                                LogUtil.e(TAG, e.getMessage(), e);
                            }

                            // Posted to the main thread because the adapter has to be notified
                            // there. Thumbnails load by photoId, so a new id makes the strip show
                            // the edited image.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    previewAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    });
                }
            });
        }
    };

    private final View.OnClickListener sendListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            LogUtil.d(TAG, "MsgSender::send IMG");
            // Collects the checked photos in list order. The sort below puts them into their final
            // order.
            ArrayList<Photo> checkedPhotos = new ArrayList<>();
            for (Photo photo : photoList) {
                if (photo.isChecked) {
                    checkedPhotos.add(photo);
                }
            }

            Photo photos[];
            int size = checkedPhotos.size();
            // With nothing checked, only the photo on screen is sent, as a new Photo marked
            // checked, so the entry in photoList itself is not checked.
            if (size > 0) {
                photos = new Photo[size];
                for (int i = 0; i < size; i++) {
                    photos[i] = checkedPhotos.get(i);
                    photos[i].isFullImage = isFullImage;
                    if (photos[i].isFromCamera){
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + photos[i].photoPath)));
                    }
                }
            } else {
                photos = new Photo[1];
                Photo photo = new Photo(photoList[currentPosition]);
                photo.isChecked = true;
                photo.isFullImage = isFullImage;
                if (photo.isFromCamera){
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + photo.photoPath)));
                }
                photos[0] = photo;
            }
            // Sorting happens before any dispatch, so every target below gets the photos in the
            // same order.
            Arrays.sort(photos, new com.baidu.hi.adapter.PhotoAdapter.PhotoOrderComparator());
            // The target is chosen first by selectImageType, then by caller. Type 2 adds custom
            // faces, type 3 posts PicJsUploadEvent, a caller whose name contains HiWebInputView
            // gets the paths through a JavaScript call, and any other caller sends through
            // MessageManager.
            if (selectImageType == 2) {
                ExpressionLogic.getInstance().addCustomFacesBatch(PreviewImageDetailsForSend.this, photos);
            } else if (selectImageType == 3) {
                HiApplication.getInstance().postEvent(new PicJsUploadEvent(photos));
            } else if (fromClassName.contains("HiWebInputView")) {
                //webView输入框选择相册回调输入框
                List<String> paramList = new ArrayList<>();
                // The parameter list starts with an empty string, followed by one path per photo
                // in sorted order.
                paramList.add("");
                for (Photo photo : photos) {
                    LogUtil.d("HiWebInputView", "进入照片回调: " + photo.photoPath);
                    paramList.add(photo.photoPath);
                }
                CallJsFunctionEvent.callFunction("LISTENER_INPUT_METHOD", paramList);
            } else {
                MessageManager.getInstance().sendPhotos(photos);
            }
            // When message 12344 reaches MessageHandler, it unregisters the handler, marks isSent
            // and finishes the screen. This keeps onDestroy from deleting a camera photo that was
            // just sent.
            UIEvent.getInstance().sendEvent(12344, true);
        }
    };
    private final View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            goBack();
        }
    };

    private final View.OnClickListener checkContainerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Checking is refused with a toast when maxCount photos are already checked, or when
            // custom faces plus checked photos reach 400. Unchecking is never refused.
            boolean isSelected = photoList[currentPosition].isChecked;
            if (!isSelected && selected_image_num >= maxCount) {
                MiscUtils.showFormattedToast(R.string.photo_select_overnum_toast, maxCount);
                return;
            }
            if (!isSelected && ((curCustomFaceCount + selected_image_num) >= 400)) {
                MiscUtils.showToast(R.string.cface_max_add_limit);
                return;
            }
            photoList[currentPosition].isChecked = !isSelected;
            // Checking appends the photo at count + 1. Unchecking closes the gap: with A=1, B=2
            // and C=3, unchecking B moves C down to 2 and sets B to 0.
            if (photoList[currentPosition].isChecked) {
                photoList[currentPosition].selectedPosition = selected_image_num + 1;
            } else {
                for (Photo photo : photoList) {
                    if (photo.selectedPosition > photoList[currentPosition].selectedPosition) {
                        photo.selectedPosition--;
                    }
                }
                photoList[currentPosition].selectedPosition = 0;
            }
            updateImageSelectedStatus();
            updateImageSelectedNum();
            updateImageSize();
            // Only type 0 pre-uploads on a check, using the current full-size setting.
            if (selectImageType == 0) {
                ImageLoader.getInstance().preUploadImage(photoList[currentPosition], isFullImage);
            }
        }
    };
    /**
     * Changes only in onAnimationEnd, so it keeps the old value while a fade is running.
     */
    boolean isNavibarVisiable = true;
    /**
     * Position of the page instantiated last, -1 until the initial phase ends. nextRight is
     * derived from it.
     */
    int last_position = -1;
    boolean nextRight = true;
    /**
     * True once the first holders match the neighbours of the starting page. After that, new pages
     * go through changePriorityNext.
     */
    boolean hasInitTouchHolder = false;

    @Override
    protected int getLayoutId() {
        return R.layout.preview_image_details_send;
    }

    @Override
    protected void checkFling(int i) { //禁用ViewPager的fling功能

    }

    @Override
    protected void initParam(Context context) {
        // Reads the caller's settings. The defaults are type 0, zero custom faces, page 0, the
        // option menu shown and a limit of 9.
        fromClassName = getIntent().getStringExtra("from_class_name");
        selectImageType = getIntent().getIntExtra("select_image_type", 0);
        curCustomFaceCount = getIntent().getIntExtra("select_custom_face_count", 0);

        Bundle extras = getIntent().getExtras();
        currentPosition = extras.getInt(KEY_IMAGE_POSITION, 0);
        showBottomMenu = getIntent().getBooleanExtra("KEY_SHOW_ORIGINAL_MENU", true);
        maxCount = getIntent().getIntExtra("select_max_count", 9);

        //图片卡片url只能上传一张图片
        if ((maxCount == 1) && (selectImageType == 3)) {
            image_checked_container.setVisibility(View.GONE);
        }

        // 发送图片时，是否是高清图片
        isFullImage = extras.getBoolean(KEY_IMAGES_ISFULLIMAGE, false);

        // Takes the array the caller stored under this id. A missing or empty array closes the
        // screen before the pager is set up, and nothing below runs.
        photoList = PhotoCache.takePhotos(extras.getInt(KEY_IMAGES_ARRAY_ID));

        if (photoList == null || photoList.length == 0) {
            finish();
            return;
        }

        // Caps the decode size at 1920 pixels, or 800 when SystemStatus reports less than 100
        // available. These are static, so every instance shares the last value set.
        image_max_width = 1920; //图片最大宽
        image_max_height = 1920; //图片最大高
        int memory = SystemStatus.getAvailableMemory();
        if (memory < 100) {
            image_max_width = 800;
            image_max_height = 800;
        }
        // Cleared before the new adapter is attached, because the pager builds its holders into
        // this map.
        viewTouchContainer.clear();
        adapter = new TouchPagerAdapter();
        view_pager.setAdapter(adapter);
        view_pager.setCurrentItem(currentPosition);
        view_pager.setPageMarginDrawable(android.R.color.black);
        view_pager.setPageMargin(MARGIN_PIXELS);
        isSent = false;

        bitmapDefault = BitmapFactory.decodeResource(getResources(), R.drawable.black_bg);

        // Brings the title, send label, check box, full-size label and size in line with the
        // incoming state. updateImageSelectedNum also fills the thumbnail strip.
        updateImageCurrentPosition(currentPosition);
        updateImageSelectedNum();
        updateImageSelectedStatus();
        updateImageOptionStatus(null);
        updateImageSize();
    }

    /**
     * Recycles the bitmap each page view currently shows. The isRecycled test matters because a
     * page still waiting for its load shows bitmapDefault, which onDestroy recycles just before
     * this runs. GIF and other non-bitmap drawables are left alone.
     */
    private void destroyBitmap() {
        for (Map.Entry<String, TouchHolder> entry : viewTouchContainer.entrySet()) {
            TouchHolder tmpHolder = entry.getValue();
            if (tmpHolder.imageViewTouch == null) {
                continue;
            }
            //回收bitmap
            Drawable drawable = tmpHolder.imageViewTouch.getDrawable();
            if (drawable instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
    }

    @Override
    protected void initView(Context context) {
        back_btn = ((Button) findViewById(R.id.back_btn));
        image_checked = (NumberCheckBox) findViewById(R.id.image_checked);
        image_checked_container = (LinearLayout) findViewById(R.id.image_checked_container);
        bottom_send_btn = (Button) findViewById(R.id.bottom_send_btn);
        bottomOptionCheckbox = (CheckBox) findViewById(R.id.bottom_option_checkbox);
        dataFreeTips = ((TextView) findViewById(R.id.data_free_tips_in_image_preview_send));
        // Initial state comes from HolyCardLogic. Message 131128 later toggles it with a Boolean.
        dataFreeTips.setVisibility(HolyCardLogic.getInstance().isFree() ? View.VISIBLE : View.GONE);
        title_text = ((TextView) findViewById(R.id.title_text));
        view_pager = ((ViewPagerGestureCompat) findViewById(R.id.view_pager));

        navibar_layout_above = (RelativeLayout) findViewById(R.id.navibar_layout_above);
        navibar_layout_bottom = (RelativeLayout) findViewById(R.id.navibar_layout_bottom);

        recyclerView = (RecyclerView) findViewById(R.id.listView_preview);
        // A horizontal strip. Its adapter is attached only when updatePhotos first finds a checked
        // photo.
        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        previewAdapter = new PhotoAdapter(recyclerView);
    }

    @Override
    protected void initListener(Context context) {
        view_pager.setOnPageSelectedListener(this);
        back_btn.setOnClickListener(backListener);
        bottom_send_btn.setOnClickListener(sendListener);
        bottomOptionCheckbox.setOnClickListener(optionClickListener);
        findViewById(R.id.btn_edit).setOnClickListener(imageEditListener);
        image_checked_container.setOnClickListener(checkContainerClickListener);
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    /**
     * Returns the current photoList, with its checks, order numbers and edits, through PhotoCache.
     * It is stored under this Intent's hashCode and the same value is put in the extra. Both calls
     * are on one Intent object, so they give the same key. Back always reports RESULT_OK.
     */
    void goBack() {
        Intent intent = new Intent();
        PhotoCache.putPhotos(intent.hashCode(), photoList);
        intent.putExtra(KEY_IMAGES_ARRAY_ID, intent.hashCode());
        intent.putExtra(KEY_IMAGES_ISFULLIMAGE, isFullImage);
        setResult(RESULT_OK, intent);
        finish();
    }

    // 在主线程显示后台加载好的图片
    void handleMessage(Message msg) {
        // The result is applied only if the holder still carries the page the load was for and
        // something was decoded. For example, a load for page 4 that ends after its holder moved
        // to page 7 is dropped, and a failed decode (both values null) leaves the placeholder in
        // place.
        LoadResult loadResult = (LoadResult) msg.obj;
        TouchHolder touchHolder = loadResult.touchHolder;
        Bitmap bitmap = loadResult.bitmap;
        GifDrawable gifDrawable = loadResult.gifDrawable;
        boolean isGifImage = msg.getData().getBoolean(KEY_IMAGE_IS_GIF, false);
        if (touchHolder != null && touchHolder.position == loadResult.position
                && (bitmap != null || gifDrawable != null)) {
            touchHolder.imageViewTouch.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
            // bitmapDefault is stored as null, so TouchHolder.recycle cannot free the shared
            // placeholder. A real bitmap is stored so that recycle can free it.
            touchHolder.setBitmap(bitmap == bitmapDefault ? null : bitmap);
            // For GIFs the bitmap is cleared first, then the drawable is shown with the same 1.0
            // and 4.0 scale arguments used for bitmaps.
            if (isGifImage) {
                touchHolder.imageViewTouch.setImageBitmap(null);
                touchHolder.imageViewTouch.setImageDrawable(gifDrawable, null, 1.0f, 4.0f);
                return;
            }
            touchHolder.imageViewTouch.setImageBitmap(bitmap, null, 1.0f, 4.0f);
        }
    }

    @Override
    protected Handler initHandler() {
        return handler;
    }

    @Override
    public void onPageScrollStateChanged(ImageViewTouch child, int state) {
        child.zoomTo(1.0f, 300f);
    }

    @SuppressLint("SetTextI18n")
    private void updateImageCurrentPosition(int position) {
        // The title is 1-based: position 0 of 5 reads "1/5".
        title_text.setText((position + 1) + "/" + photoList.length);
    }

    /**
     * Moves the strip highlight with notifyDataSetChanged, then scrolls the strip to the shown
     * photo, matched by identity. An unchecked photo is not in the strip, so the strip does not
     * scroll for it.
     */
    @Override
    public void onPageSelected(int position) {
        currentPosition = position;
        updateImageCurrentPosition(currentPosition);
        updateImageSelectedStatus();
        previewAdapter.notifyDataSetChanged();
        for (int i = 0; i < previewAdapter.getPhotos().size(); i++) {
            if (previewAdapter.getPhotos().get(i) == photoList[currentPosition]) {
                linearLayoutManager.smoothScrollToPosition(recyclerView, new RecyclerView.State(), i);
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unless the photos were sent, a single camera photo is deleted when the screen closes.
        // The scanner is told only after a successful delete. Lists with more than one photo, or
        // without a camera photo, are never deleted here.
        if (!isSent) {
            if (photoList != null && photoList.length == 1 && photoList[0].isFromCamera) {
                File file = new File(photoList[0].photoPath);
                if (file.exists()) {
                    if (!file.delete()) {
                        LogUtil.E("ImageEventHandler", "Delete camera photo failed");
                    } else{
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + photoList[0].photoPath)));
                    }
                }
            }
        }
        super.onDestroy();
        // The placeholder is recycled before the page bitmaps. The map is then set to null, so
        // nothing may use it after onDestroy.
        if (bitmapDefault != null) {
            if (!bitmapDefault.isRecycled()) {
                bitmapDefault.recycle();
            }
            bitmapDefault = null;
        }
        if (viewTouchContainer != null) {
            destroyBitmap();
            viewTouchContainer.clear();
            viewTouchContainer = null;
        }
        MiscUtils.tryGc();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this comes before
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setSwipeBackEnable(false);
    }

    @Override
    public void onSingleTapConfirmed() {
        // The strip is shown only when it has items and the bars are hidden, that is, about to
        // fade in. It switches at once, without a fade.
        if (!(previewAdapter.getItemCount() > 0) || isNavibarVisiable) {
            recyclerView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
        }

        // Because isNavibarVisiable flips only when a fade ends, a second tap during the 300 ms
        // restarts the same fade. setFillAfter keeps the end alpha, and the visibility of the bars
        // is never changed.
        if (isNavibarVisiable) { //开始动画
            AlphaAnimation myAnimationOut = new AlphaAnimation(1.0f, 0.0f);
            myAnimationOut.setDuration(300);
            myAnimationOut.setFillAfter(true);
            myAnimationOut.setFillEnabled(true);
            myAnimationOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    isNavibarVisiable = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            navibar_layout_above.startAnimation(myAnimationOut);
            navibar_layout_bottom.startAnimation(myAnimationOut);
        } else {
            AlphaAnimation myAnimationOut = new AlphaAnimation(0.0f, 1.0f);
            myAnimationOut.setDuration(300);
            myAnimationOut.setFillAfter(true);
            myAnimationOut.setFillEnabled(true);
            myAnimationOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    isNavibarVisiable = true;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            navibar_layout_above.startAnimation(myAnimationOut);
            navibar_layout_bottom.startAnimation(myAnimationOut);
        }
    }

    /**
     * The label shows the text only when full size is on and the text is non-empty, otherwise it
     * shows the plain label. The box is hidden when the caller turned the menu off or for type 2.
     */
    void updateImageOptionStatus(String text) {
        if (isFullImage) {
            bottomOptionCheckbox.setChecked(true);
            if (text != null && text.length() > 0) {
                bottomOptionCheckbox.setText(getString(R.string.button_xlarge_size, text));
            } else {
                bottomOptionCheckbox.setText(R.string.button_xlarge);
            }
        } else {
            bottomOptionCheckbox.setChecked(false);
            bottomOptionCheckbox.setText(R.string.button_xlarge);
        }
        if (!showBottomMenu) {
            bottomOptionCheckbox.setVisibility(View.GONE);
        } else {

            if (selectImageType == 2) {
                bottomOptionCheckbox.setVisibility(View.GONE);
            } else {
                bottomOptionCheckbox.setVisibility(View.VISIBLE);
            }
        }


    }

    /**
     * Recounts instead of adjusting, so the count stays right after any change to isChecked. Types
     * 2 and 3 use the add wording and the others use the send wording, with the count formatted in
     * when it is above zero. The strip is then rebuilt from the same array.
     */
    void updateImageSelectedNum() {
        int checkedNum = 0;
        for (Photo photo : photoList) {
            if (photo.isChecked) {
                checkedNum++;
            }
        }
        selected_image_num = checkedNum;
        if (selected_image_num > 0) {
            if ((selectImageType == 2)
                    || (selectImageType == 3)) {
                bottom_send_btn.setText(getString(R.string.cface_folder_photos_add_nums, selected_image_num));
            } else {
                bottom_send_btn.setText(getString(R.string.folder_photos_send, selected_image_num));
            }
        } else {
            if ((selectImageType == 2)
                    || (selectImageType == 3)) {
                bottom_send_btn.setText(getString(R.string.cface_folder_photos_add));
            } else {
                bottom_send_btn.setText(getString(R.string.button_send));
            }
        }
        previewAdapter.updatePhotos(photoList);
    }

    void updateImageSelectedStatus() {
        // Hidden for a camera photo. That photo can still become checked through the full-size
        // option.
        if (photoList[currentPosition].isFromCamera) {
            image_checked.setVisibility(View.GONE);
        } else {
            image_checked.setVisibility(View.VISIBLE);
        }
        // selectedPosition 0 means the photo is not in the order, so a number is shown only from 1
        // up.
        if (photoList[currentPosition].selectedPosition >= 1) {
            image_checked.setNumber(photoList[currentPosition].selectedPosition);
        } else {
            image_checked.setText("");
        }
        if (photoList[currentPosition].isChecked) {
            image_checked.setChecked(true);
        } else {
            image_checked.setChecked(false);
        }
    }

    //获取图片总大小
    void updateImageSize() {
        // Runs only with full size on. It sets isFullImage on each checked Photo and passes them
        // to calculateImageSize. With nothing checked, the label is reset without a size. With
        // full size off nothing happens here.
        if (isFullImage) {
            ArrayList<Photo> photos = new ArrayList<>();
            for (Photo photo : photoList) {
                if (photo.isChecked) {
                    photos.add(photo);
                }
            }
            //剔除无效的item,包了一层数组
            int totalSize = photos.size();
            if (totalSize <= 0) {
                updateImageOptionStatus(null);
                return;
            }

            Photo all[] = new Photo[totalSize];
            for (int i = 0; i < totalSize; i++) {
                all[i] = photos.get(i);
                all[i].isFullImage = isFullImage;
            }

            MessageManager.getInstance().calculateImageSize(all);
        }
    }

    /**
     * Holds the activity weakly, so queued UI events do not keep a closed screen alive. 12398
     * carries a String for the full-size label, 12344 ends the screen after sending, and 131128
     * carries a Boolean for the tips view.
     */
    private static class MessageHandler extends Handler {
        private final WeakReference<PreviewImageDetailsForSend> activityRef;

        MessageHandler(PreviewImageDetailsForSend activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 12398:
                    String text = (String) msg.obj;
                    activityRef.get().updateImageOptionStatus(text);
                    break;
                case 12344:
                    // Unregistered before finish, so later UI events no longer reach this handler.
                    UIEvent.getInstance().unregisterHandler(activityRef.get().initHandler());
                    activityRef.get().isSent = true;
                    activityRef.get().finish();
                    break;
                case 131128:
                    PreviewImageDetailsForSend activity = activityRef.get();
                    if (activity != null) {
                        activity.dataFreeTips.setVisibility(((boolean) msg.obj) ? View.VISIBLE : View.GONE);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /************************************* Image Loader *************************************/
    int[] getBitmapSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[]{options.outWidth, options.outHeight};
    }

    /**
     * Returns null when decoding fails or runs out of memory. The caller then gets no bitmap.
     */
    Bitmap decodeBitmapFromFile(String path, int widthImage, int heightImage, int widthScreen, int heightScreen) {
        //缩放处理
        BitmapFactory.Options options = new BitmapFactory.Options();

        //设置解析的样本大小(缩放比例,如果设置为 n 则缩小n*n倍)
        int sampleSize = 1;
        // The sample size is the larger of the two rounded ratios of image to cap. For a 4000x3000
        // image with a 1920 cap, round(2.08)=2 and round(1.56)=2, so sampleSize is 2 and the
        // decode is about 2000x1500. The decoder uses powers of two and rounds other values down,
        // so 3 acts as 2.
        if (widthImage > heightScreen || heightImage > widthScreen) {
            final int heightRatio = Math.round((float) widthImage / (float) widthScreen);
            final int widthRatio = Math.round((float) heightImage / (float) heightScreen);
            sampleSize = heightRatio;
            if (widthRatio > heightRatio) {
                sampleSize = widthRatio;
            }
        }
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            LogUtil.e(TAG, "decodeBitmapFromFile error: " + e.toString());
        }
        return bitmap;
    }
    /************************************* Image Loader *************************************/

    static final class LoadResult {
        TouchHolder touchHolder;
        int position;
        Bitmap bitmap;
        GifDrawable gifDrawable;
    }

    /**
     * Holds the activity weakly, and drops a decode result that arrives after the activity was
     * collected.
     */
    private static class PreviewHandler extends Handler {
        private final WeakReference<PreviewImageDetailsForSend> activityRef;

        PreviewHandler(PreviewImageDetailsForSend activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            PreviewImageDetailsForSend activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.handleMessage(msg);
        }
    }

    /**
     * The page objects are TouchHolders, not views. isViewFromObject matches them through their
     * ImageViewTouch.
     */
    class TouchPagerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position,
                                @NonNull Object object) {
            // The view is detached and the holder is tagged RECYCLE with position -1. It stays in
            // the map, where changePriorityNext can reuse it.
            TouchHolder holder = (TouchHolder) object;
            container.removeView(holder.imageViewTouch);
            holder.recycle();
        }

        @Override
        public int getCount() {
            return photoList.length;
        }

        @Override
        @NonNull
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Direction of travel: a new page at or after the last one counts as rightward. For
            // example, last 3 and new 4 gives right, and new 2 gives left.
            if (last_position != -1) {
                nextRight = last_position <= position;
            }
            final Photo photo = photoList[position];
            final String path = photo.photoPath;
            // Until the first three pages exist, holders are tagged by position: the page at
            // currentPosition is CURRENT, a page before it is LEFT and a page after it is RIGHT.
            // After that, changePriorityNext rotates the tags on each new page.
            if (!hasInitTouchHolder) { // 尚未初始化，需要按照当前的选择page，在container容器里建立包含三个item的映射关系
                if (currentPosition == position) {
                    Log.d("TMP_TEST", "add center");
                    viewTouchContainer.put(path, createTouchHolder(position, path, PRIORITY_CURRENT));
                } else if (position < currentPosition) {
                    Log.d("TMP_TEST", "add left");
                    viewTouchContainer.put(path, createTouchHolder(position, path, PRIORITY_LEFT));
                } else {
                    Log.d("TMP_TEST", "add right");
                    viewTouchContainer.put(path, createTouchHolder(position, path, PRIORITY_RIGHT));
                }
                // The initial phase ends when the holders fit the starting page: CURRENT and RIGHT
                // on the first page, CURRENT and LEFT on the last, or all three. && binds tighter
                // than ||. With a single photo none of these holds, and every page creation stays
                // in this branch.
                if (getTouchHolderByPriority(PRIORITY_CURRENT) != null
                        && getTouchHolderByPriority(PRIORITY_RIGHT) != null
                        && currentPosition == 0
                        || getTouchHolderByPriority(PRIORITY_CURRENT) != null
                        && getTouchHolderByPriority(PRIORITY_LEFT) != null
                        && currentPosition == photoList.length - 1
                        || getTouchHolderByPriority(PRIORITY_CURRENT) != null
                        && getTouchHolderByPriority(PRIORITY_LEFT) != null
                        && (getTouchHolderByPriority(PRIORITY_RIGHT) != null)
                        ) {
                    hasInitTouchHolder = true;
                    last_position = position;
                }
            } else {
                changePriorityNext(nextRight, position, path); //优先级重排序
                last_position = position;
            }

            // Found by a scan over positions. Both branches above have just stored a holder with
            // this position.
            final TouchHolder touchHolder = getTouchHolderByPosition(position);
            final int loadPosition = position;
            final ImageViewTouch imageViewTouch = touchHolder.imageViewTouch;
            imageViewTouch.setSingleTapListener(PreviewImageDetailsForSend.this);
            imageViewTouch.setTag("image#" + position);
            // The placeholder is shown, fitted to the screen, until the background load ends.
            imageViewTouch.setImageBitmap(bitmapDefault, null, 1, 4);
            imageViewTouch.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
            // Decoding runs off the main thread. The result returns through mHandler, where
            // handleMessage applies it to this holder. If the holder has been recycled or reused
            // in the meantime, the late result is dropped.
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = null;
                    GifDrawable gifDrawable = null;
                    LoadResult loadResult = new LoadResult();
                    // A GIF is recognised by its file extension only, ignoring case.
                    boolean isGifImage = FileTypeUtil.getFileExtension(photo.photoPath).equalsIgnoreCase("gif");
                    if (!isGifImage) {
                        final int[] bitmapSize = getBitmapSize(photo.photoPath);
                        if (bitmapSize[0] <= 0) {
                            bitmap = bitmapDefault;
                        } else {
                            // An image larger than the cap in either dimension gets a sampled
                            // decode, anything else is decoded whole. Both paths rotate by the
                            // degree from readPictureDegree. The sampled path catches
                            // OutOfMemoryError inside decodeBitmapFromFile, the full path catches
                            // it here.
                            if (bitmapSize[0] > image_max_width || bitmapSize[1] > image_max_height) {
                                final int rotation = BitmapUtil.readPictureDegree(photo.photoPath);
                                bitmap = BitmapUtil.rotateBitmap(decodeBitmapFromFile(photo.photoPath,
                                        bitmapSize[0],
                                        bitmapSize[1],
                                        image_max_width,
                                        image_max_height), rotation);
                            } else {
                                try {
                                    final int rotation = BitmapUtil.readPictureDegree(photo.photoPath);
                                    bitmap = BitmapUtil.rotateBitmap(BitmapFactory.decodeFile(photo.photoPath), rotation);
                                } catch (OutOfMemoryError e) {
                                    LogUtil.e(TAG, "decodeBitmapFromFile error: " + e.toString());
                                }
                            }
                        }
                    } else {
                        try {
                            gifDrawable = new GifDrawable(photo.photoPath);
                        } catch (IOException | NullPointerException e) {
                            LogUtil.e(TAG, "new GifDrawable error" + e.toString());
                        }
                    }

                    // Sent from the worker thread. mHandler handles the message on the thread that
                    // created the activity.
                    final Message message = mHandler.obtainMessage();
                    final Bundle data = new Bundle();
                    data.putBoolean(KEY_IMAGE_IS_GIF, isGifImage);
                    loadResult.touchHolder = touchHolder;
                    loadResult.position = loadPosition;
                    if (!isGifImage) {
                        loadResult.bitmap = bitmap;
                    } else {
                        loadResult.gifDrawable = gifDrawable;
                    }
                    message.obj = loadResult;
                    message.setData(data);
                    mHandler.sendMessage(message);
                }
            });
            // Added after the load is queued. A reused holder's view was detached in destroyItem,
            // so it can be attached again here.
            container.addView(imageViewTouch);
            return touchHolder;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            if (view == ((TouchHolder) object).imageViewTouch) {
                return true;
            }
            return false;
        }

        /**
         * Reloads the page on screen, used after an edit. It does nothing when no holder has
         * currentPosition, and exceptions thrown while queuing are logged. A missing file or a
         * failed decode ends the work without calling the callback.
         */
        void loadCurrentBitmap(@Nullable final BooleanCallback<Bitmap> callback) {
            try {
                final Photo photo = photoList[currentPosition];
                final TouchHolder touchHolder = getTouchHolderByPosition(currentPosition);
                if (touchHolder == null || touchHolder.imageViewTouch == null || photo == null) {
                    return;
                }

                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        final File file = new File(photo.photoPath);
                        if (file.exists()) {
                            // Decodes with sampling to the size cap but no rotation. The callback runs
                            // on the worker thread before the view update is posted.
                            final int[] bitmapSize = getBitmapSize(photo.photoPath);
                            final Bitmap bitmap = decodeBitmapFromFile(photo.photoPath,
                                    bitmapSize[0],
                                    bitmapSize[1],
                                    image_max_width,
                                    image_max_height);
                            if (bitmap != null) {
                                if (callback != null) {
                                    callback.onResult(bitmap);
                                }
                                // The view is updated on the main thread through the posted
                                // runnable.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        touchHolder.imageViewTouch.setImageBitmap(bitmap);
                                    }
                                });
                            }
                        }
                    }
                });

            } catch (Throwable e) {
                LogUtil.e(TAG, e.getMessage(), e);
            }
        }
    }

	/***********************************TouchHolder的优先级重排序处理**********************************/

    /*
     * 创建TouchHolder
     * */
    TouchHolder createTouchHolder(int position, String key, int priority) {
        TouchHolder tmpHolder = new TouchHolder();
        View imgLayout = LayoutInflater.from(PreviewImageDetailsForSend.this)
                .inflate(R.layout.zoom_image_layout, null);
        tmpHolder.imageViewTouch = (ImageViewTouch) imgLayout;
        tmpHolder.key = key;
        tmpHolder.priority = priority;
        tmpHolder.position = position;
        return tmpHolder;
    }

    /*
     * 按滑动方向重排序优先级
     * */
    void changePriorityNext(boolean isRight, int position, String key) {
        if (isRight) {  // 下一个
            TouchHolder recycleHolder = popTouchHolderByPriority(PRIORITY_RECYCLE);
            TouchHolder leftHolder = popTouchHolderByPriority(PRIORITY_LEFT);
            TouchHolder centerHolder = popTouchHolderByPriority(PRIORITY_CURRENT);
            TouchHolder rightHolder = popTouchHolderByPriority(PRIORITY_RIGHT);
            if (recycleHolder == null) {
                viewTouchContainer.put(key, createTouchHolder(position, key, PRIORITY_RIGHT));
            } else {
                recycleHolder.priority = PRIORITY_RIGHT;
                recycleHolder.position = position;
                recycleHolder.key = key;
                viewTouchContainer.put(key, recycleHolder);
            }
            if (rightHolder != null) {
                rightHolder.priority = PRIORITY_CURRENT;
                viewTouchContainer.put(rightHolder.key, rightHolder);
            }
            if (centerHolder != null) {
                centerHolder.priority = PRIORITY_LEFT;
                viewTouchContainer.put(centerHolder.key, centerHolder);
            }
        } else { // 上一个
            TouchHolder recycleHolder = popTouchHolderByPriority(PRIORITY_RECYCLE);
            TouchHolder leftHolder = popTouchHolderByPriority(PRIORITY_LEFT);
            TouchHolder centerHolder = popTouchHolderByPriority(PRIORITY_CURRENT);
            TouchHolder rightHolder = popTouchHolderByPriority(PRIORITY_RIGHT);
            if (recycleHolder == null) {
                viewTouchContainer.put(key, createTouchHolder(position, key, PRIORITY_LEFT));
            } else {
                recycleHolder.priority = PRIORITY_LEFT;
                recycleHolder.position = position;
                recycleHolder.key = key;
                viewTouchContainer.put(key, recycleHolder);
            }
            if (leftHolder != null) {
                leftHolder.priority = PRIORITY_CURRENT;
                viewTouchContainer.put(leftHolder.key, leftHolder);
            }
            if (centerHolder != null) {
                centerHolder.priority = PRIORITY_RIGHT;
                viewTouchContainer.put(centerHolder.key, centerHolder);
            }
        }
    }

    /*
     * 根据优先级获取
     * */
    TouchHolder getTouchHolderByPriority(int priority) {
        Iterator iterator = viewTouchContainer.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            TouchHolder data = (TouchHolder) entry.getValue();
            if (data != null && data.priority == priority) {
                return viewTouchContainer.get(entry.getKey());
            }
        }
        return null;
    }

    /*
     * 根据priority取出一个对象
     * */
    private TouchHolder popTouchHolderByPriority(int priority) {
        Iterator iterator = viewTouchContainer.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            TouchHolder data = (TouchHolder) entry.getValue();
            if (data != null && data.priority == priority) {
                return viewTouchContainer.remove(entry.getKey());
            }
        }
        return null;
    }

    /*
     * 根据position获取holder
     * */
    TouchHolder getTouchHolderByPosition(int position) {
        Iterator iterator = viewTouchContainer.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            TouchHolder data = (TouchHolder) entry.getValue();
            if (data != null && data.position == position) {
                return data;
            }
        }
        return null;
    }

    /**
     * key mirrors the map key (photoPath). position is the page shown, or -1 once recycled.
     */
    static final class TouchHolder {
        int position;
        int priority;
        ImageViewTouch imageViewTouch;
        Bitmap bitmap;
        GifDrawable gifDrawable;
        String key;

        /**
         * Clearing position makes any load still in flight for this holder fail the position test
         * in handleMessage. The view drops the bitmap before it is recycled, so the view never
         * draws a recycled bitmap.
         */
        void recycle() {
            priority = PRIORITY_RECYCLE;
            position = -1;
            imageViewTouch.setImageBitmap(null);
            // The bitmap field never holds the shared bitmapDefault, so recycling it here leaves
            // the placeholder intact for later pages.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
                bitmap = null;
            }
            imageViewTouch.setImageDrawable(null);
            if (gifDrawable != null) {
                gifDrawable.recycle();
                gifDrawable = null;
            }
        }

        void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }
    }

    /**
     * The thumbnail strip. It holds the same Photo objects as photoList, so identity tests link
     * the two.
     */
    private class PhotoAdapter extends RecyclerView.Adapter {
        final List<Photo> photos;
        private final RecyclerView recyclerView;

        PhotoAdapter(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
            this.photos = new ArrayList<>();
        }

        @Override
        @NonNull
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
            PhotoViewHolder photoViewHolder = (PhotoViewHolder) holder;
            bindPhoto(photoViewHolder, position);
        }

        @Override
        public int getItemCount() {
            return photos.size();
        }

        @NonNull
        public PhotoViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
            View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.preview_image_item, null);
            return new PhotoViewHolder(item);
        }

        public void bindPhoto(@NonNull PhotoViewHolder holder, final int position) {
            Photo photo = photos.get(position);
            // Thumbnails load by photoId, and updatePhotos keeps only photos with photoId above 0.
            ImageLoader2.getInstance().loadThumbnail(photo.photoId, 1,
                    3, 96,
                    holder.getImageView(), "PHOTOADAPTER");
            // The shown photo is highlighted with a fixed colour. The others get a transparent
            // background.
            if (photoList[currentPosition] == photo) {
                holder.getImageView().setBackgroundColor(Color.parseColor("#59A6FF"));
            } else {
                holder.getImageView().setBackgroundColor(0);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click on a different thumbnail finds that photo in photoList by identity
                    // and moves the pager there. The position is fixed at bind time, and
                    // notifyDataSetChanged rebinds it.
                    if (photoList[currentPosition] != photos.get(position)) {
                        for (int i = 0; i < photoList.length; i++) {
                            if (photoList[i] == photos.get(position)) {
                                currentPosition = i;
                                view_pager.setCurrentItem(currentPosition);
                                notifyDataSetChanged();
                                break;
                            }
                        }

                    }

                }
            });
        }

        /**
         * 更新照片流
         *
         * @param loadtos 最新加载
         */
        @UiThread
        void updatePhotos(Photo[] loadtos) {
            // Rebuilds the strip from the checked photos in photoList order, not in selection
            // order. An empty result hides the strip. The adapter is attached on the first
            // non-empty build, and later builds only notify.
            if (loadtos == null) {
                return;
            }
            photos.clear();
            for (Photo photo : loadtos) {
                if (photo.isChecked && photo.photoId > 0) {
                    photos.add(photo);
                }
            }
            if (photos.isEmpty()) {
                recyclerView.setVisibility(View.GONE);
                return;
            }
            recyclerView.setVisibility(View.VISIBLE);
            if (recyclerView.getAdapter() == null) {
                recyclerView.setAdapter(this);
            } else {
                notifyDataSetChanged();
            }

        }

        List<Photo> getPhotos() {
            return this.photos;
        }
    }

    private class PhotoViewHolder extends RecyclerView.ViewHolder {
        private final ImageView imageView;

        PhotoViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.image);
        }

        ImageView getImageView() {
            return imageView;
        }
    }
}
