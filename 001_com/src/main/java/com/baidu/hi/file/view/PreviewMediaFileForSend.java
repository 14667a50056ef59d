/*
 * Previews the photos and videos picked for sending, one pager page each, and lets the user change
 * the selection, toggle the full-image flag and send. Each page is backed by a TouchHolder kept in
 * viewTouchContainer with a left, current, right or recycle priority; instantiateItem assigns or
 * rotates these holders, then decodes the image through TaskExecutor and posts a LoadResult
 * through PreviewHandler to handleMessage. handleMessage drops any result whose holder has since
 * moved to another position. Selection state lives in FileSelectionManager and the static
 * activityHandle, and every click listener indexes photoList with currentPosition, which
 * onPageSelected keeps current. initParam uses the views found in initView, so initView must run
 * first.
 */
package com.baidu.hi.file.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.baidu.hi.activities.album.PhotoCache;
import com.baidu.hi.activities.album.ImageViewTouch;
import com.baidu.hi.activities.album.ImageViewTouchBase;
import com.baidu.hi.activities.album.ViewPagerGestureCompat;
import com.baidu.hi.eapp.event.CallJsFunctionEvent;
import com.baidu.hi.entity.Photo;
import com.baidu.hi.file.bos.util.BOSNetworkTypeUtil;
import com.baidu.hi.file.util.FileSelectionManager;
import com.baidu.hi.logic.DialogManager;
import com.baidu.hi.logic.MessageManager;
import com.baidu.hi.push.R;
import com.baidu.hi.utils.BitmapUtil;
import com.baidu.hi.utils.FileTypeUtil;
import com.baidu.hi.utils.ImageLoader2;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.MemoryUtil;
import com.baidu.hi.utils.SystemInfo;
import com.baidu.hi.utils.TaskExecutor;
import com.baidu.hi.utils.UIEvent;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import pl.droidsonroids.gif.GifDrawable;

/**
 * 预览待发送的图片和视频文件
 */
@SuppressLint("InflateParams")
public class PreviewMediaFileForSend extends BaseActivity implements ImageViewTouch.ImageViewTouchListener, ViewPagerGestureCompat.OnPageSelectedListener {
    /**
     * Used both as the log tag and as the tag passed to ImageLoader2 when loading video
     * thumbnails.
     */
    private static final String TAG = "PreviewImageDetailsForSend";

    /**
     * The full-image key is read in initParam and written back in goBack. The array key is used
     * only in the result intent. The GIF key only links the loader task's Bundle to handleMessage.
     */
    private static final String KEY_IMAGES_ISFULLIMAGE = "key_images_isfullimage";
    private static final String KEY_IMAGE_POSITION = "key_image_position";
    private static final String KEY_IMAGES_ARRAY = "key_images_array";
    private static final String KEY_IMAGE_IS_GIF = "key_image_is_gif";

    /**
     * Gap between pages in pixels, painted with the black colour set in initParam.
     */
    private static final int MARGIN_PIXELS = 80;
    private Button bottomSendBtn;
    private CheckBox bottomOptionCheckbox;
    private TextView titleText;
    private TextView selectedFileSize;
    private CheckBox imageChecked;
    private LinearLayout imageCheckedContainer;
    private ViewPagerGestureCompat viewPager;
    private Button backBtn;
    /**
     * Static callback that accepts or refuses selection changes. The click listeners call it
     * without a null check, so it must be set before this activity is shown.
     */
    public static FileActivityHandle activityHandle;
    /**
     * Flipped by the bottom option checkbox and returned to the caller by goBack.
     */
    boolean isFullImage = false;

    //当前图片的position
    int currentPosition = 0;

    /**
     * Decode limits set in initParam: 1920 by 1920, or 800 by 800 when SystemInfo.getMaxMemory()
     * is below 100. They are static, so the last activity to run initParam sets them for all.
     */
    static int imageMaxWidth;
    static int imageMaxHeight;
    /**
     * Indexed by pager position. The isChecked flags are changed in place, and the whole array is
     * handed back in goBack.
     */
    Photo[] photoList;

    /**
     * These intent flags pick the send route in sendFile. isWebApp is checked first, so it wins
     * when both are set.
     */
    boolean isWebApp = false;
    boolean isInputBar = false;

    /**
     * changePriorityNext shifts holders one step along these values as the user pages. A holder
     * gets PRIORITY_RECYCLE only through recycle() in destroyItem, and the next changePriorityNext
     * call may reuse it.
     */
    private static final int PRIORITY_LEFT = 1;
    private static final int PRIORITY_CURRENT = 2;
    private static final int PRIORITY_RIGHT = 3;
    private static final int PRIORITY_RECYCLE = 4;

    /**
     * Keyed by file path. Holders are found by priority or position by scanning the values.
     * onDestroy sets the map to null.
     */
    ConcurrentHashMap<String, TouchHolder> viewTouchContainer = new ConcurrentHashMap<>();

    /**
     * Cached copy of FileSelectionManager's count, refreshed in updateImageSelectedNum.
     * optionClickListener caps selection at 9 with it.
     */
    int selectedImageNum;
    /**
     * Placeholder decoded from a black background in initParam. Each image page shows it until its
     * load finishes, and onDestroy recycles it.
     */
    Bitmap bitmapDefault;
    /**
     * Chat id and type from the intent, passed unchanged to MessageManager.sendFiles. Both default
     * to 0.
     */
    long mChatImid;
    int mChatType;
    /**
     * Holds the activity only weakly, so a load result still queued after the activity is gone is
     * dropped instead of keeping the activity reachable.
     */
    private static class PreviewHandler extends android.os.Handler {
        private final WeakReference<PreviewMediaFileForSend> activityRef;

        PreviewHandler(PreviewMediaFileForSend activity){
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            PreviewMediaFileForSend activity = activityRef.get();
            // The activity may already be collected when a late load result arrives.
            if(activity == null){
                return;
            }
            super.handleMessage(msg);
            activity.handleMessage(msg);
        }
    }

    /**
     * Created during construction on the main thread, so it is bound to the main looper and
     * handleMessage may touch views.
     */
    final Handler mHandler = new PreviewHandler(this);

    /**
     * Backing object for one pager page. createTouchHolder sets exactly one of imageView and
     * videoLayout, so a null imageView marks a video holder.
     */
    static final class TouchHolder {
        void recycle() {
            // Setting position to -1 makes any load still in flight for this holder fail the
            // position check in handleMessage. The view is cleared before its bitmap is recycled
            // so it never draws a recycled bitmap.
            priority = PRIORITY_RECYCLE;
            position = -1;
            if (imageView != null) {
                imageView.setImageBitmap(null);
            }
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
                bitmap = null;
            }
            if (imageView != null) {
                imageView.setImageDrawable(null);
            }
            if (gifDrawable != null) {
                gifDrawable.recycle();
                gifDrawable = null;
            }
        }

        ImageViewTouch imageView;
        RelativeLayout videoLayout;
        Bitmap bitmap;
        GifDrawable gifDrawable;
        int priority; // 表示左右位置, 1左, 2中, 3右, 4 废弃
        int position;
        String filePath;

        /**
         * Only keeps the reference so recycle() can free the bitmap later.
         */
        void setBitmap (Bitmap bitmap) {
            this.bitmap = bitmap;
        }
    }

    /**
     * Adds the current photo to the selection when the callback accepts it; returns whether it did.
     */
    private boolean addCurrentPhoto() {
        // 21 表示添加成功
        if (activityHandle.addFileElement(photoList[currentPosition].photoPath) == 21) {
            // The local flag and FileSelectionManager are updated only after the callback accepts.
            // The manager feeds the count, size and checkbox refreshes, and UIEvent announces the
            // change.
            photoList[currentPosition].isChecked = true;
            FileSelectionManager.getInstance().addPhoto(photoList[currentPosition]);
            UIEvent.getInstance().sendEvent(16389, true);
            return true;
        }
        return false;
    }

    /**
     * Toggles the full-image flag. Switching it on also selects the current photo if it is not yet
     * checked and fewer than 9 are selected. Switching it off never deselects anything.
     */
    final OnClickListener optionClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            isFullImage = !isFullImage;
            if (isFullImage) {
                // The && chain calls addCurrentPhoto only when both earlier tests pass. For
                // example, with 9 already selected the flag still turns on but the selection stays
                // the same.
                if (!photoList[currentPosition].isChecked && selectedImageNum < 9 && addCurrentPhoto()) {
                    updateImageSelectedStatus();
                    updateImageSelectedNum();
                }
            }
            // The size label is refreshed on every toggle, whether or not the selection changed.
            updateImageSize();
        }
    };

    final OnClickListener sendListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Does nothing when the selection is null or empty.
            List<String> files = FileSelectionManager.getInstance().getSelectedIds();
            if (null == files || files.size() == 0) {
                return;
            }
            sendFile(files);
        }
    };

    final OnClickListener backListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            goBack();
        }
    };

    final OnClickListener checkContainerClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // A photo counts as selected if either its local flag or the callback says so; only
            // when neither does is it added. The views below refresh whether the add or remove
            // succeeded.
            if (!photoList[currentPosition].isChecked && !activityHandle.isFileElementSelected(photoList[currentPosition].photoPath)) {
                addCurrentPhoto();
            } else {
                // 31 表示移除成功
                if (activityHandle.removeFileElement(photoList[currentPosition].photoPath) == 31) {
                    // Undoes what addCurrentPhoto does, in the same order, and only once the
                    // callback reports the removal done.
                    photoList[currentPosition].isChecked = false;
                    FileSelectionManager.getInstance().removePhoto(photoList[currentPosition]);
                    UIEvent.getInstance().sendEvent(16389, true);
                }
            }
            updateImageSelectedStatus();
            updateImageSelectedNum();
            updateImageSize();
        }
    };
    private RelativeLayout navibarLayoutAbove;
    private RelativeLayout navibarLayoutBottom;
    boolean isNavibarVisiable = true;

    @Override
    public void onSingleTapConfirmed() {
        // Fades both bars out or back in over 300 ms. fillAfter keeps the final alpha after the
        // animation.
        if (isNavibarVisiable) {
            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0f);
            alphaAnimation.setDuration(300);
            alphaAnimation.setFillAfter(true);
            alphaAnimation.setFillEnabled(true);
            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The flag flips only when the fade ends, so a tap during a fade starts the
                    // same fade again.
                    isNavibarVisiable = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            navibarLayoutAbove.startAnimation(alphaAnimation);
            navibarLayoutBottom.startAnimation(alphaAnimation);
        } else {
            AlphaAnimation alphaAnimation = new AlphaAnimation(0f,1.0f);
            alphaAnimation.setDuration(300);
            alphaAnimation.setFillAfter(true);
            alphaAnimation.setFillEnabled(true);
            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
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
            navibarLayoutAbove.startAnimation(alphaAnimation);
            navibarLayoutBottom.startAnimation(alphaAnimation);
        }
    }

    @Override
    protected void checkFling(int change) {
    }

    @Override
    public void onBackPressed() {
        // A hardware back press returns the same result as the on-screen back button.
        goBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this runs before
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Frees the placeholder, then the bitmaps still shown in the page views, then drops the
        // holder map. The null check keeps this cleanup from running on a map that is already
        // gone.
        super.onDestroy();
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
        MemoryUtil.release();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.preview_media_file_view;
    }

    void updateImageSelectedNum() {
        // For example, a count of 3 enables the send button and puts 3 into the send label. A
        // count of 0 disables it and shows the plain send text.
        selectedImageNum = FileSelectionManager.getInstance().getSelectedCount();
        if (selectedImageNum > 0) {
            bottomSendBtn.setEnabled(true);
            bottomSendBtn.setText(getString(com.baidu.hi.email.R.string.folder_photos_send, selectedImageNum));
        } else {
            bottomSendBtn.setEnabled(false);
            bottomSendBtn.setText(getString(com.baidu.hi.email.R.string.button_send));
        }
    }

    void updateImageSelectedStatus() {
        // Guards against a position outside the photo array before the array is read.
        if (currentPosition >= photoList.length) {
            return;
        }
        // The check mark follows FileSelectionManager rather than the photo's isChecked flag.
        if (FileSelectionManager.getInstance().containsSelectedId(photoList[currentPosition].photoPath)) {
           imageChecked.setChecked(true);
        } else {
             imageChecked.setChecked(false);
        }
    }

    void updateImageSize() {
        // Returns without updating the label when no callback has been set.
        if (activityHandle == null) {
            return;
        }
        // Shows the total byte size of the whole selection, not just this page, formatted in short
        // form and placed into the label text.
        selectedFileSize.setText(String.format(getString(com.baidu.hi.email.R.string.file_send_choose_size_txt), Formatter.formatShortFileSize(this, FileSelectionManager.getInstance().getTotalSize())));
    }

    @SuppressLint("SetTextI18n")
    private void updateImageCurrentPosition(int position) {
        // Zero-based pager position shown one-based: position 0 of 5 photos reads "1/5".
        titleText.setText((position+1) + "/" + photoList.length);
    }

    @Override
    protected void initParam(Context context) {
        Intent extraIntent = getIntent();
        isWebApp = extraIntent.getBooleanExtra("isWebApp", false);
        isInputBar = extraIntent.getBooleanExtra("isInputBar", false);
        mChatImid = extraIntent.getLongExtra("com.baidu.hi.file.view.FileFolder.chatImid", 0L);
        mChatType = extraIntent.getIntExtra("com.baidu.hi.file.view.FileFolder.chatType", 0);
        Bundle mExtraBundle = extraIntent.getExtras();
        // Starting page. Defaults to 0 when the caller gives none.
        currentPosition = mExtraBundle.getInt(KEY_IMAGE_POSITION, 0);

        // Photos are fetched from PhotoCache by an id in the extras.
        photoList = PhotoCache.takePhotos(mExtraBundle.getInt("key_images_array_id", 0));
        isFullImage = mExtraBundle.getBoolean(KEY_IMAGES_ISFULLIMAGE, false);
        // Finishes before any adapter is set, so an empty list never reaches the pager.
        if (photoList == null || photoList.length == 0) {

            //图片的信息表如果为空, 就退出
            finish();
            return;
        }

        // 改变一下图片的最大尺寸
        imageMaxWidth = 1920;
        imageMaxHeight = 1920;
        if (SystemInfo.getMaxMemory() < 100) {
            imageMaxWidth = 800;
            imageMaxHeight = 800;
        }
        // Emptied before the adapter is attached, because instantiateItem fills the map as the
        // first pages are built.
        viewTouchContainer.clear();
        PhotoPagerAdapter adapter = new PhotoPagerAdapter();
        viewPager.setAdapter(adapter);
        // Set after the adapter. instantiateItem's first-layout branch compares each new page with
        // currentPosition, which was read above.
        viewPager.setCurrentItem(currentPosition);
        viewPager.setPageMarginDrawable(android.R.color.black);
        viewPager.setPageMargin(MARGIN_PIXELS);
        bitmapDefault = BitmapFactory.decodeResource(getResources(), R.drawable.black_bg);
        // Brings the title, send button, check mark and size label in line with the state loaded
        // above.
        updateImageCurrentPosition(currentPosition);
        updateImageSelectedNum();
        updateImageSelectedStatus();
        updateImageSize();
    }

    @Override
    protected Handler initHandler() {
        // No handler is supplied here; load results go through mHandler.
        return null;
    }

    @Override
    protected void initListener(Context context) {
        // Page changes drive currentPosition, which all the click listeners below depend on.
        viewPager.setOnPageSelectedListener(this);
        backBtn.setOnClickListener(backListener);
        bottomSendBtn.setOnClickListener(sendListener);
        bottomOptionCheckbox.setOnClickListener(optionClickListener);
        imageCheckedContainer.setOnClickListener(checkContainerClickListener);
    }

    @Override
    protected void initView(Context context) {
        // Back button and title come from one R class, the rest from the other.
        backBtn = (Button) findViewById(com.baidu.hi.email.R.id.back_btn);
        imageChecked = findViewById(R.id.image_checked);
        imageCheckedContainer = findViewById(R.id.image_checked_container);
        bottomSendBtn = (Button) findViewById(R.id.bottom_send_btn);
        bottomOptionCheckbox = (CheckBox) findViewById(R.id.bottom_option_checkbox);
        titleText = (TextView) findViewById(com.baidu.hi.email.R.id.title_text);
        viewPager = (ViewPagerGestureCompat) findViewById(R.id.image_details_pager);
        navibarLayoutAbove = (RelativeLayout) findViewById(R.id.navibar_layout_above);
        navibarLayoutBottom = (RelativeLayout) findViewById(R.id.navibar_layout_bottom);
        selectedFileSize = (TextView) findViewById(R.id.file_sel_size_txt);
    }

    //记录上一张图片的position
    int lastPosition = -1;
    /**
     * Direction of the latest page build, compared with lastPosition: true when the new position
     * is at or after the previous one.
     */
    boolean nextRight = true;

    /**
     * PagerAdapter
     */
    class PhotoPagerAdapter extends PagerAdapter {
        /**
         * One page per entry in photoList.
         */
        @Override
        public int getCount() {
            return photoList.length;
        }

        /**
         * instantiateItem returns the TouchHolder, so a page view matches when it is that holder's
         * image view or video layout.
         */
        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return (view == ((TouchHolder) object).imageView || view == ((TouchHolder) object).videoLayout);
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // The view to remove is picked by the photo's kind. recycle() then leaves the holder
            // in the map with PRIORITY_RECYCLE so changePriorityNext can reuse it.
            Photo item = photoList[position];
            if (item == null) {
                return;
            }
            TouchHolder holder = (TouchHolder) object;
            if (item.isVideo) {
                container.removeView(holder.videoLayout);
            } else {
                container.removeView(holder.imageView);
            }
            holder.recycle();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            if (lastPosition != -1) {
                // For example, lastPosition 3 and position 4 gives true, position 2 gives false,
                // and a repeat of 3 gives true.
                nextRight = (lastPosition <= position);
            }

            final Photo item = photoList[position];
            String filePath = item.photoPath;

            // During the first layout the pager creates the selected page and its neighbours in
            // some order. A holder before the current position is treated as the left neighbour,
            // one after it as the right.
            if (!hasInitTouchHolder) {
                if (currentPosition == position) {
                    Log.d("TMP_TEST", "add center");
                    viewTouchContainer.put(filePath, createTouchHolder(position, filePath, PRIORITY_CURRENT));
                } else {
                    if (position < currentPosition) {
                        Log.d("TMP_TEST", "add left");
                        viewTouchContainer.put(filePath, createTouchHolder(position, filePath, PRIORITY_LEFT));
                    } else {
                        Log.d("TMP_TEST", "add right");
                        viewTouchContainer.put(filePath, createTouchHolder(position, filePath, PRIORITY_RIGHT));
                    }
                }

                // The first set is complete once current and right exist when starting at the
                // first photo, current and left at the last, or all three elsewhere. For example,
                // with 5 photos starting at 0, that is after pages 0 and 1.
                if (getTouchHolderByPriority(PRIORITY_CURRENT) != null && getTouchHolderByPriority(PRIORITY_RIGHT) != null && currentPosition == 0
                        ||getTouchHolderByPriority(PRIORITY_CURRENT) != null && getTouchHolderByPriority(PRIORITY_LEFT) != null && currentPosition == (photoList.length - 1)
                        || getTouchHolderByPriority(PRIORITY_CURRENT) != null && getTouchHolderByPriority(PRIORITY_LEFT) != null && getTouchHolderByPriority(PRIORITY_RIGHT) != null) {
                    hasInitTouchHolder = true;
                    // lastPosition is recorded only once the first set is complete, so the first
                    // rotation compares against the last page of that set.
                    lastPosition = position;
                }
            } else {
                // After the first layout, each new page rotates the holders in the direction found
                // above. Recording the position lets the next call find its own direction.
                changePriorityNext(nextRight, position, filePath);
                lastPosition = position;
            }

            // Looked up by position, because the map key is the file path.
            final TouchHolder holder = getTouchHolderByPosition(position);

            if (item.isVideo) {
                RelativeLayout videoLayout = holder.videoLayout;
                if (videoLayout != null) {
                    // The poster loads from the photo id while playback uses the path. The play
                    // handler checks at tap time that the path is non-empty and the file exists.
                    ImageView previewImageView = videoLayout.findViewById(R.id.video_poster);
                    ImageLoader2.getInstance().loadThumbnail(item.photoId, 16, 3, 96, previewImageView, TAG);
                    ImageView playView = videoLayout.findViewById(R.id.video_play);
                    playView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!TextUtils.isEmpty(item.photoPath)) {
                                File videoFile = new File(item.photoPath);
                                if (videoFile.exists()) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    // The content URI plus the read-grant flag let the external
                                    // player open a private file. The authority is the package
                                    // name plus ".fileprovider" and must match the provider
                                    // declared for this app.
                                    Uri uri = FileProvider.getUriForFile(PreviewMediaFileForSend.this, getPackageName() + ".fileprovider", new File(item.photoPath));
                                    intent.setDataAndType(uri, "video/*");
                                    startActivity(intent);
                                }

                            }
                        }
                    });
                }
                container.addView(videoLayout);

                return holder;
            } else {
                ImageViewTouch imageView = holder.imageView;
                // 设置相册图片单击监听器
                imageView.setSingleTapListener(PreviewMediaFileForSend.this);

                imageView.setTag("image#" + position);

                // 设置加载中显示的默认图片
                imageView.setImageBitmap(bitmapDefault, null, 1.0f, 4.0f);
                // The placeholder is shown fit to screen until the real image replaces it.
                imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);

                // Taken at build time and compared with holder.position in handleMessage, so a
                // result that arrives after the holder was recycled or moved to another page is
                // thrown away.
                final int pagePosition = position;
                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        // 加载图片
                        GifDrawable gifDrawable = null;
                        Bitmap bitmapTmp = null;

                        LoadResult loadResult = new LoadResult();

                        // 需要处理GIF格式的图片
                        boolean isGif = FileTypeUtil.getExtension(item.photoPath).
                                equalsIgnoreCase("gif");
                        if (!isGif) {
                            //检查图片大小
                            int[] imageSize = getBitmapSize(item.photoPath);
                            // A width of zero or less means the bounds decode could not read the
                            // file, so the default bitmap already shown stays in place.
                            if (imageSize[0] <= 0) {
                                bitmapTmp = null;
                            } else if (imageSize[0] > imageMaxWidth || imageSize[1] > imageMaxHeight) {
                                //不能完全显示,需要减小
                                int degree = BitmapUtil.readPictureDegree(item.photoPath);
                                bitmapTmp = BitmapUtil.rotateBitmap(decodeBitmapFromFile(item.photoPath,
                                        imageSize[0], imageSize[1], imageMaxWidth, imageMaxHeight), degree);
                            } else {//可以完全显示
                                try {
                                    int degree = BitmapUtil.readPictureDegree(item.photoPath);
                                    bitmapTmp = BitmapUtil.rotateBitmap(BitmapFactory.decodeFile(item.photoPath), degree);
                                } catch (OutOfMemoryError e) {
                                    // When decoding runs out of memory, bitmapTmp stays null, so
                                    // handleMessage ignores the result and the placeholder stays.
                                    LogUtil.e(TAG, "decodeBitmapFromFile error: " +
                                            e.toString());
                                }
                            }
                        } else {
                            try {
                                gifDrawable = new GifDrawable(item.photoPath);
                            } catch (IOException | NullPointerException e) {
                                // A failed GIF also leaves nothing to show, and handleMessage
                                // drops the result.
                                LogUtil.e(TAG, "new GifDrawable error" + e.toString());
                            }
                        }

                        // The holder reference, the position snapshot and the GIF flag all travel
                        // to the main thread in this message; the task itself touches no view.
                        Message msg = mHandler.obtainMessage();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean(KEY_IMAGE_IS_GIF, isGif);

                        loadResult.touchHolder = holder;
                        loadResult.position = pagePosition;
                        if (!isGif) {
                            loadResult.bitmap = bitmapTmp;
                        } else {
                            loadResult.gifDrawable = gifDrawable;
                        }
                        msg.obj = loadResult;

                        msg.setData(bundle);
                        mHandler.sendMessage(msg);
                    }
                });
                // 添加ImageView
                container.addView(imageView);

                return holder;
            }
        }
    }

    /**
     * Inflates the video layout or the zoomable image view depending on the photo. The null parent
     * means the view gets its layout params only when the adapter adds it.
     */
    TouchHolder createTouchHolder(int position, String filePath, int priority) {
        Photo item = photoList[position];

        TouchHolder holder = new TouchHolder();
        if (item.isVideo) {
            holder.videoLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.preview_media_item_view, null);
        } else {

            ImageViewTouch imageView = (ImageViewTouch) LayoutInflater.from(this).inflate(R.layout.image_details_item_view, null);
            holder.imageView = imageView;
        }
        holder.filePath = filePath;
        holder.priority = priority;
        holder.position = position;
        return holder;
    }

    /**
     * Carries one decode result from the loader task to handleMessage. Only one of bitmap and
     * gifDrawable is filled, chosen by the GIF flag.
     */
    static final class LoadResult {
        TouchHolder touchHolder;
        int position;
        Bitmap bitmap;
        GifDrawable gifDrawable;
    }

    private void destroyBitmap() {
        // Recycles each bitmap still shown in a page's image view. Drawables that are not
        // BitmapDrawable, such as GIFs, are left alone here.
        for (Map.Entry<String, TouchHolder> item : viewTouchContainer.entrySet()) {
            TouchHolder holder = item.getValue();
            if (holder.imageView != null) {
                Drawable drawable = holder.imageView.getDrawable();
                if (drawable instanceof BitmapDrawable) {
                    Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
            }
        }
    }

    void goBack() {
        // Used by both back paths. The photo array goes back with its updated isChecked flags,
        // along with the full-image flag, as RESULT_OK.
        Intent resultIntent = new Intent();
        resultIntent.putExtra(KEY_IMAGES_ARRAY, photoList);
        resultIntent.putExtra(KEY_IMAGES_ISFULLIMAGE, isFullImage);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    /**
     * 根据给定的文件路径加载Bitmap对象
     *
     * @param filePath 文件路径
     * @param srcWidth 图片宽度
     * @param srcHeight 图片高度
     * @param dstWidth 最大宽度
     * @param dstHeight 最大高度
     * @return bitmap
     */
    Bitmap decodeBitmapFromFile(String filePath, int srcWidth, int srcHeight, int dstWidth,
                                       int dstHeight) {
        BitmapFactory.Options ops = new BitmapFactory.Options();
        int sample = 1;
        // When no side is over its limit, the sample stays 1 and the file decodes at full size.
        // Otherwise the larger rounded ratio wins: 3000x5000 with 1920 limits gives ratios 2 and
        // 3, so inSampleSize is 3.
        if (srcWidth > dstHeight || srcHeight > dstWidth) {
            final int widthRatio = Math.round((float) srcWidth / (float) dstWidth);
            final int heightRatio = Math.round((float) srcHeight / (float) dstHeight);
            sample = (heightRatio > widthRatio) ? heightRatio : widthRatio;
        }
        ops.inSampleSize = sample;
        ops.inJustDecodeBounds = false;
        try {
            // On OutOfMemoryError, null is returned and the caller shows nothing new.
            return BitmapFactory.decodeFile(filePath, ops);
        }
        catch (OutOfMemoryError e) {
            LogUtil.e(TAG, "decodeBitmapFromFile error: " + e.toString());
            return null;
        }
    }

    /**
     * 用以获取图片文件的宽度与高度
     * @param filePath 文件路径
     * @return width, height
     */
    int[] getBitmapSize(String filePath) {
        BitmapFactory.Options ops = new BitmapFactory.Options();
        // Reads only the header into outWidth and outHeight, so no pixel memory is allocated.
        ops.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, ops);
        return new int[]{ops.outWidth, ops.outHeight};
    }

    /**
     * 寻找唯一的一个优先级对应的holder
     */
    TouchHolder getTouchHolderByPriority(int priority) {
        TouchHolder holder;
        // Returns the first match in the map's iteration order. When several holders share a
        // priority, such as more than one recycled holder, which one is found is not fixed.
        for (Map.Entry<String, TouchHolder> item : viewTouchContainer.entrySet()) {
            holder = item.getValue();
            if (holder != null && holder.priority == priority) {
                return viewTouchContainer.get(item.getKey());
            }
        }
        return null;
    }

    TouchHolder getTouchHolderByPosition(int position) {
        TouchHolder holder;
        // Recycled holders hold position -1, so they never match a real page.
        for (Map.Entry<String, TouchHolder> item : viewTouchContainer.entrySet()) {
            holder = item.getValue();
            if (holder != null && holder.position == position) {
                return holder;
            }
        }
        return null;
    }

    private TouchHolder popTouchHolderByPriority(int priority) {
        TouchHolder holder;
        // Removes the holder from the map; callers must put back any holder they keep.
        for (Map.Entry<String, TouchHolder> item : viewTouchContainer.entrySet()) {
            holder = item.getValue();
            if (holder != null && holder.priority == priority) {
                return viewTouchContainer.remove(item.getKey());
            }
        }
        return null;
    }

    /**
     * Stays false until the first set of left, current and right holders is complete. After that,
     * every page build goes through changePriorityNext.
     */
    boolean hasInitTouchHolder = false;

    void changePriorityNext(boolean nextRight, int currentPosition, String filePath) {
        if (nextRight) {
            TouchHolder holderLeft;
            TouchHolder holderCurrent;
            TouchHolder holderRight;
            TouchHolder holderRecycle;

            // A recycled holder is reused only when its kind, with a null imageView meaning video,
            // matches the new photo; otherwise a new holder is built. For example, if page 1 was
            // recycled and pages 2 and 3 are current and right, showing page 4 makes the old
            // page-1 holder right, 3 current and 2 left.
            holderRecycle = popTouchHolderByPriority(PRIORITY_RECYCLE);
            holderLeft = popTouchHolderByPriority(PRIORITY_LEFT);
            holderCurrent = popTouchHolderByPriority(PRIORITY_CURRENT);
            holderRight = popTouchHolderByPriority(PRIORITY_RIGHT);

            if (holderRecycle == null || (holderRecycle.imageView == null) != photoList[currentPosition].isVideo) {
                // The new holder is stored under the new page's path; a reused holder was removed
                // from its old key when it was popped.
                viewTouchContainer.put(filePath, createTouchHolder(currentPosition, filePath, PRIORITY_RIGHT));
            } else {
                holderRecycle.priority = PRIORITY_RIGHT;
                holderRecycle.position = currentPosition;
                holderRecycle.filePath = filePath;
                viewTouchContainer.put(filePath, holderRecycle);
            }

            if (holderRight != null) {
                holderRight.priority = PRIORITY_CURRENT;
                viewTouchContainer.put(holderRight.filePath, holderRight);
            }

            if (holderCurrent != null) {
                holderCurrent.priority = PRIORITY_LEFT;
                viewTouchContainer.put(holderCurrent.filePath, holderCurrent);
            }
        } else {
            TouchHolder holderLeft;
            TouchHolder holderCurrent;
            TouchHolder holderRight;
            TouchHolder holderRecycle;

            // Mirror of the branch above for moving left. The new page becomes left, the old left
            // becomes current, and the old current becomes right.
            holderRecycle = popTouchHolderByPriority(PRIORITY_RECYCLE);
            holderLeft = popTouchHolderByPriority(PRIORITY_LEFT);
            holderCurrent = popTouchHolderByPriority(PRIORITY_CURRENT);
            holderRight = popTouchHolderByPriority(PRIORITY_RIGHT);

            if (holderRecycle == null || (holderRecycle.imageView == null) != photoList[currentPosition].isVideo) {
                viewTouchContainer.put(filePath, createTouchHolder(currentPosition, filePath, PRIORITY_LEFT));
            } else {
                holderRecycle.priority = PRIORITY_LEFT;
                holderRecycle.position = currentPosition;
                holderRecycle.filePath = filePath;
                viewTouchContainer.put(filePath, holderRecycle);
            }

            if (holderLeft != null) {
                holderLeft.priority = PRIORITY_CURRENT;
                viewTouchContainer.put(holderLeft.filePath, holderLeft);
            }

            if (holderCurrent != null) {
                holderCurrent.priority = PRIORITY_RIGHT;
                viewTouchContainer.put(holderCurrent.filePath, holderCurrent);
            }
        }
    }

    void handleMessage(Message msg) {
        LoadResult loadResult = (LoadResult) msg.obj;
        TouchHolder holder = loadResult.touchHolder;
        Bitmap bitmap = loadResult.bitmap;
        GifDrawable gifDrawable = loadResult.gifDrawable;
        Bundle bundle = msg.getData();
        boolean isGif = bundle.getBoolean(KEY_IMAGE_IS_GIF, false);
        // Drops the result when there is no holder, nothing was loaded, or the holder now serves
        // another position. For example, a load for page 5 that finishes after the user swiped
        // away finds position -1 or a new page number and is discarded.
        if (holder == null || bitmap == null && gifDrawable == null || holder.position != loadResult.position) {
            return;
        }
        holder.imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        // Storing the bitmap lets TouchHolder.recycle free it when the page is destroyed.
        holder.setBitmap(bitmap);

        if (Boolean.valueOf(isGif)) {
            // The bitmap is cleared before the GIF drawable is set, so only the animation is
            // shown.
            holder.imageView.setImageBitmap(null);
            holder.imageView.setImageDrawable(gifDrawable, null, 1.0f, 4.0f);
        } else {
            holder.imageView.setImageBitmap(bitmap, null, 1.0f, 4.0f);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Every click listener reads photoList at currentPosition, so this must be updated before
        // the check mark refreshes.
        currentPosition = position;
        updateImageCurrentPosition(currentPosition);
        updateImageSelectedStatus();
    }

    @Override
    public void onPageScrollStateChanged(ImageViewTouch view, int state) {
        // 重置缩放
        view.zoomTo(1.0f, 300);
    }

    void sendFile(final List<String> files) {
        // Wi-Fi sends at once, other networks ask first, and with no connection only a notice is
        // shown. On each path that sends, the selection is cleared and the activity finishes.
        if (BOSNetworkTypeUtil.isNetworkConnected(this)) {
            BOSNetworkTypeUtil.NETWORK_TYPE enmu_type = BOSNetworkTypeUtil.getNetworkType(this);
            if (BOSNetworkTypeUtil.NETWORK_TYPE.TYPE_WIFI == enmu_type) {
                if (isWebApp) {
                    CallJsFunctionEvent.callFunction("LISTENR_FILE_CHOOSER", files);
                    FileSelectionManager.getInstance().clear();
                    finish();
                    return;
                } else if (isInputBar) {
                    // The input-bar route passes a list whose first element is an empty string,
                    // followed by the currently selected paths.
                    List<String> uploadDatas = new ArrayList<>();
                    uploadDatas.add("");
                    List<String> localPaths = FileSelectionManager.getInstance().getSelectedIds();
                    uploadDatas.addAll(localPaths);
                    CallJsFunctionEvent.callFunction("LISTENER_INPUT_METHOD", uploadDatas);
                    FileSelectionManager.getInstance().clear();
                    finish();
                    return;
                }
                // The default route sends through MessageManager to the chat read from the intent,
                // then raises a UIEvent before finishing.
                MessageManager.getInstance().sendFiles(files, mChatImid, mChatType);
                FileSelectionManager.getInstance().clear();
                UIEvent.getInstance().sendEvent(16388, true);
                finish();
            } else {
                // Off Wi-Fi, the left button only closes the dialog. The right button runs the
                // same three routes as the Wi-Fi branch.
                DialogManager.getInstance().showTwoButtonDialog(this, getString(com.baidu.hi.email.R.string.fshare_title_toast),
                        getString(com.baidu.hi.email.R.string.fshare_networktoast_upload),
                        getString(com.baidu.hi.email.R.string.fshare_button_cancel),
                        getString(com.baidu.hi.email.R.string.fshare_button_send), new DialogManager.DialogCallback() {
                            @Override
                            public boolean leftLogic() {
                                return true;
                            }

                            @Override
                            public boolean rightLogic() {
                                if (isWebApp) {
                                    CallJsFunctionEvent.callFunction("LISTENR_FILE_CHOOSER", files);
                                    FileSelectionManager.getInstance().clear();
                                    finish();
                                    return true;
                                } else if (isInputBar) {
                                    List<String> uploadDatas = new ArrayList<>();
                                    uploadDatas.add("");
                                    List<String> localPaths = FileSelectionManager.getInstance().getSelectedIds();
                                    uploadDatas.addAll(localPaths);
                                    CallJsFunctionEvent.callFunction("LISTENER_INPUT_METHOD", uploadDatas);
                                    FileSelectionManager.getInstance().clear();
                                    finish();
                                    return true;
                                }
                                MessageManager.getInstance().sendFiles(files, mChatImid, mChatType);
                                FileSelectionManager.getInstance().clear();
                                UIEvent.getInstance().sendEvent(16388, true);
                                finish();
                                return true;
                            }
                        });
            }
        } else {
            // With no connection, nothing is sent and the selection is kept; both dialog callbacks
            // only return true.
            DialogManager.getInstance().showOneButtonDialog(this, getString(com.baidu.hi.email.R.string.fshare_title_network_toast),
                    getString(com.baidu.hi.email.R.string.fshare_no_network_toast),
                    getString(com.baidu.hi.email.R.string.fshare_no_network_button), new DialogManager.DialogCallback() {
                        @Override
                        public boolean leftLogic() {
                            return true;
                        }

                        @Override
                        public boolean rightLogic() {
                            return true;
                        }
                    });
        }
    }
}
