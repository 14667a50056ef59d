/*
 * Full-screen pager that previews web images: URLs and optional base64 thumbnails come from the
 * intent extras, and currentPosition tracks the visible page. Each page first shows its thumbnail
 * or a default bitmap. When the page becomes primary, ImageLoader fetches the full image into the
 * same view and posts progress through a Handler to the progress bar. A long press, the menu key
 * or the bottom button opens one menu offering forward, save, edit, add as custom face and QR
 * recognition. Every menu action works on the disk-cache file of the current URL and does nothing
 * if that file is absent.
 */
package com.baidu.hi.activities.album;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.baidu.hi.R;
import com.baidu.hi.beep.BeepManager;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.logic.MessageManager;
import com.baidu.hi.logic.DialogManager;
import com.baidu.hi.logic.ExpressionLogic;
import com.baidu.hi.logic.QrCodeLogic;
import com.baidu.hi.utils.BitmapUtil;
import com.baidu.hi.utils.CompressResult;
import com.baidu.hi.utils.FileTypeUtil;
import com.baidu.hi.utils.FileUtil;
import com.baidu.hi.utils.ImageLoader;
import com.baidu.hi.utils.ImageCompressor;
import com.baidu.hi.utils.ImageCompressor.CompressCallback;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.MiscUtils;
import com.baidu.hi.utils.QrScanThread;
import com.baidu.hi.utils.StringUtil2;
import com.baidu.hi.utils.TaskExecutor;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class PreviewWebImageDetails extends BasePreviewImageDetails implements ViewPagerGestureCompat.OnPageSelectedListener {

    private static final String TAG = "PreviewWebImageDetails";

    public static final String KEY_IMAGE_URL = "key_image_url";

    public static final String START_ACTIVITY_FROM_WEB = "start_activity_from_webview";

    public static final String KEY_IMAGE_THUMBS = "key_image_thumbs";

    /**
     * Index into imageUrls of the visible page; read by the adapter and every menu action, and
     * kept current by onPageSelected.
     */
    int currentPosition = 0;

    String[] imageUrls;

    String[] thumbs;

    /**
     * Position last instantiated; -1 until the initial page window is complete, and used only to
     * tell scroll direction.
     */
    int lastPosition = -1;

    /**
     * True when the latest instantiated position is not lower than the previous one.
     */
    boolean nextRight = true;

    /**
     * Stays false until the current page and the neighbours it needs have holders with their
     * starting priorities.
     */
    boolean hasInitTouchHolder = false;

    @Override
    protected void initParam(final Context context) {
        final Bundle bundle = getIntent().getExtras();
        currentPosition = bundle.getInt("key_image_position", 0);
        // Must be non-null, because getCount and the "n/total" label read its length.
        imageUrls = bundle.getStringArray(KEY_IMAGE_URL);
        // May be null or empty, in which case pages fall back to the default bitmap.
        thumbs = bundle.getStringArray(KEY_IMAGE_THUMBS);
        super.initParam(context);
        refreshPhotoAdapter();
    }

    private void refreshPhotoAdapter() {
        // Resetting both fields makes the new adapter rebuild the initial priority window from
        // scratch.
        lastPosition = -1;
        hasInitTouchHolder = false;
        final PreviewPagerAdapter photoAdapter = new PreviewPagerAdapter();
        viewPager.setAdapter(photoAdapter);
        // Selected only after the adapter is set, so the position is valid for the new adapter.
        viewPager.setCurrentItem(currentPosition);
        viewPager.setPageMarginDrawable(android.R.color.black);
        // Leaves an 80-pixel gap, painted black, between pages.
        viewPager.setPageMargin(80);
        LogUtil.d(TAG, "PreviewWebImageDebug::refreshPhotoAdapter: " + currentPosition);
        updateImageCurrentPosition(currentPosition);
    }

    @SuppressLint("SetTextI18n")
    private void updateImageCurrentPosition(final int pos) {
        // For example, pos 0 with 5 URLs shows "1/5".
        textView.setText((pos + 1) + "/" + imageUrls.length);
    }

    /**
     * 预览图片的 ViewPager 适配器
     */
    class PreviewPagerAdapter extends PagerAdapter {

        /**
         * Starts at -1 so the first setPrimaryItem call always passes the guard; it stops repeated
         * calls for the same page from reloading the image.
         */
        int primaryPosition = -1;

        /**
         * A Handler with no looper argument binds to the thread that creates the adapter, so the
         * loader's progress callbacks update the bar on that thread.
         */
        final Handler handler = new AdapterHandler(this);

        PreviewPagerAdapter() {
            super();
        }

        @Override
        public int getCount() {
            return imageUrls.length;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, final int position) {
            // Scroll direction: with lastPosition 3, position 4 or 3 gives right and position 2
            // gives left.
            if (PreviewWebImageDetails.this.lastPosition != -1) {
                PreviewWebImageDetails.this.nextRight = PreviewWebImageDetails.this.lastPosition <= position;
            }
            Object object;
            // Key joins position and URL, so the same URL at two positions gets two keys, for
            // example "2a.jpg" and "5a.jpg".
            final String key = position + imageUrls[position];
            // Until the first window of holders is set up, each page gets a priority from its
            // position: 2 for the current page, 1 for a page before it, 3 for a page after it.
            if (!PreviewWebImageDetails.this.hasInitTouchHolder) {
                if (currentPosition == position) {
                    viewTouchContainer.put(key, createTouchHolder(position, key, null, 2));
                } else {
                    if (position < currentPosition) {
                        viewTouchContainer.put(key, createTouchHolder(position, key, null, 1));
                    } else {
                        viewTouchContainer.put(key, createTouchHolder(position, key, null, 3));
                    }
                }
                // The initial window is complete once the current page has its needed neighbours:
                // only the next one on the first page, only the previous one on the last page, and
                // both otherwise.
                if ((getTouchHolderByPriority(2) != null && getTouchHolderByPriority(3) != null && currentPosition == 0)
                        || (getTouchHolderByPriority(2) != null && getTouchHolderByPriority(1) != null && currentPosition == (imageUrls.length - 1))
                        || (getTouchHolderByPriority(2) != null && getTouchHolderByPriority(1) != null && getTouchHolderByPriority(3) != null)) {
                    PreviewWebImageDetails.this.hasInitTouchHolder = true;
                    PreviewWebImageDetails.this.lastPosition = position;
                }
            } else {
                // After the window is complete, each new page is placed by scroll direction
                // instead of by comparison with currentPosition.
                changePriorityNext(PreviewWebImageDetails.this.nextRight, position, key, null);
                PreviewWebImageDetails.this.lastPosition = position;
            }
            // The holder returned to the pager is the one the container now holds for this
            // position.
            object = getTouchHolderByPosition(position);
            final ImageViewTouch imageViewTouch = ((TouchHolder) object).imageView;
            // Without a view nothing is added to the container, but the holder is still returned.
            if (imageViewTouch == null) {
                LogUtil.e(TAG, "PreviewDebug::ViewPagerAdapter::instantiateItem imageViewTouch is null.");
                return object;
            }
            imageViewTouch.setOnLongClickListener(new LongClickListener());
            imageViewTouch.setSingleTapListener(PreviewWebImageDetails.this);
            imageViewTouch.setTag("image#" + position);
            Bitmap bm = null;
            // The thumbnail is decoded once to test it and again to use it; thumbs, when
            // non-empty, is indexed as though it were as long as imageUrls.
            if (thumbs != null && thumbs.length != 0 && base64ToBitmap(thumbs[position]) != null) {
                bm = base64ToBitmap(thumbs[position]);
            } else {
                bm = bitmapDefault;
            }
            imageViewTouch.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
            imageViewTouch.setImageBitmap(bm, null, 1f, 4f);

            container.addView(imageViewTouch);
            return object;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, final int position, @NonNull Object object) {
            final TouchHolder touchHolder = (TouchHolder) object;
            container.removeView(touchHolder.imageView);
            // The view is removed before the holder is recycled, so the pager no longer shows a
            // view whose resources are released.
            touchHolder.recycle();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // A page is matched by its holder's imageView, the same view added in instantiateItem.
            return (view == ((TouchHolder) object).imageView);
        }

        @Override
        public void setPrimaryItem(@NonNull final ViewGroup container, final int position, @NonNull Object object) {
            // Skips the call when there are no pages, when the page is already primary, or when
            // the position is out of range.
            if (getCount() <= 0 || primaryPosition == position || getCount() <= position) {
                return;
            }
            primaryPosition = position;
            if (object != null) {
                final TouchHolder holder = (TouchHolder) object;
                // The primary page takes priority 2, the same value instantiateItem gives the
                // current page.
                holder.priority = 2;
            }
            final String imageUrl = imageUrls[position];
            // The full image replaces the thumbnail in the same view, and both listeners report to
            // the handler.
            ImageLoader.getInstance()
                    .displayImage(imageUrl, ((TouchHolder) object).imageView,
                            new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String s, View view) {
                                    // Each message carries progress in arg1 (0 to 100), with arg2
                                    // set to 1 on failure or cancel.
                                    handler.obtainMessage(0, 0, 0).sendToTarget();
                                }

                                @Override
                                public void onLoadingFailed(String s, View view, FailReason failReason) {
                                    // Failure and cancel report 100, so the bar hides even though
                                    // no image arrived.
                                    handler.obtainMessage(0, 100, 1).sendToTarget();
                                }

                                @Override
                                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                    handler.obtainMessage(0, 100, 0).sendToTarget();
                                }

                                @Override
                                public void onLoadingCancelled(String s, View view) {
                                    handler.obtainMessage(0, 100, 1).sendToTarget();
                                }
                            }, new ImageLoadingProgressListener() {
                                @Override
                                public void onProgressUpdate(final String s, final View view, final int current, final int total) {
                                    final int progress;
                                    if (total != 0) {
                                        // For example, current 30 of total 120 gives 25; the float
                                        // multiply avoids int overflow and early truncation. An
                                        // unknown total (0) shows 50.
                                        progress = (int) ((current * 100f) / total);
                                    } else {
                                        progress = 50;
                                    }
                                    handler.obtainMessage(0, progress, 0).sendToTarget();
                                }
                            });
        }

        void handleMessage(Message msg) {
            int progress = msg.arg1;
            // 100 or more hides the bar; any lower value keeps it visible.
            if (progress >= 100) {
                progressBar.setProgress(progress);
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setProgress(progress);
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onPageSelected(final int position) {
        // Keeps currentPosition in step, so the menu acts on the image the user sees.
        currentPosition = position;
        updateImageCurrentPosition(currentPosition);
    }

    @Override
    public void onPageScrollStateChanged(final ImageViewTouch view, final int itemPosition) {

    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent keyEvent) {
        // The menu key opens the same menu and is consumed.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            showMenu();
            return true;
        } else {
            return super.onKeyUp(keyCode, keyEvent);
        }
    }

    @Override
    protected void initListener(final Context context) {
        viewPager.setOnPageSelectedListener(this);
        final View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                showMenu();
            }
        };
        bottomOptionBtn.setOnClickListener(onClickListener);
    }

    void showMenu() {
        LogUtil.i(TAG, "showMenu");
        // Prevents a second dialog while one is already showing.
        if (customDialog != null && customDialog.dialog.isShowing()) {
            return;
        }

        // Stops when the index is out of range or the URL is empty.
        if (currentPosition >= imageUrls.length || TextUtils.isEmpty(imageUrls[currentPosition])) {
            return;
        }

        // The menu opens only once the image is in the disk cache; getImagePath returns ""
        // otherwise.
        final String path = getImagePath();
        if (TextUtils.isEmpty(path)) {
            return;
        }

        // A QR scan of the cached file starts each time the menu opens; option 4 shows the
        // qrResult it produces through qRScanHandler.
        qrScanThread = new QrScanThread(qRScanHandler, path);
        qrScanThread.start();
        // Only type 1 is acted on, and only when the result has a bitmap and a non-empty md5.
        CompressCallback forwardCallback = new CompressCallback() {
            @Override
            public void onResult(final int type, final CompressResult result) {
                switch (type) {
                case 1:
                    if (result == null || result.bitmap == null || !StringUtil2.isNotEmpty(result.md5)) {
                        return;
                    }
                    // The bitmap is recycled at once, because forwarding needs only the md5 and
                    // size fields.
                    result.bitmap.recycle();
                    ChatMessage2 chatInfo = new ChatMessage2();
                    chatInfo.setImageType(3);
                    chatInfo.setMd5(result.md5);
                    // Full-image results also carry the xlarge md5 and size.
                    if (result.isFullImage) {
                        chatInfo.setXlargeMd5(result.xlargeMd5);
                        chatInfo.setXlargeSize(result.xlargeSize);
                    }
                    List<ChatMessage2> chatInformations = new ArrayList<>();
                    chatInformations.add(chatInfo);
                    // Forwards a list holding this single image message.
                    MessageManager.getInstance().forwardMessages(PreviewWebImageDetails.this, chatInformations, false);
                    break;
                default:
                    break;

                }
            }
        };
        final String[] menus;
        final String title = getString(R.string.chat_image_menu_title);
        menus = getResources().getStringArray(R.array.chat_preview_image_menu_items_cface);
        customDialog = DialogManager.getInstance().showListDialog(this, title,
                menus, true,
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(final AdapterView<?> adapterView, final View view,final int index,final long l) {
                        File imageFile;
                        // The index follows the item order in the cface menu array.
                        switch (index) {
                        case 0://图片转发
                            String url = imageUrls[currentPosition];
                            final File forwardFile = ImageLoader.getInstance().getDiskCacheFile(url);
                            // If the URL is not in the disk cache, the menu item does nothing.
                            if (forwardFile == null || !forwardFile.exists()) {
                                return;
                            }
                            // File-type detection, md5 hashing and compression read the whole
                            // file, so they run on TaskExecutor instead of the click thread.
                            TaskExecutor.getInstance().execute(new Runnable() {
                                @Override
                                public void run() {
                                    String fileType = FileTypeUtil.getFileType(forwardFile);
                                    if (fileType == null) {
                                        fileType = "";
                                    }
                                    // A null file type counts as non-GIF, so the name is the file
                                    // md5 plus ".gif" for GIF files and ".png" for every other
                                    // type.
                                    boolean isGif = "gif".equalsIgnoreCase(fileType);
                                    String fileMd5;
                                    if (isGif) {
                                        fileMd5 = FileUtil.getFileMd5(forwardFile.getAbsolutePath()) + ".gif";
                                    } else {
                                        fileMd5 = FileUtil.getFileMd5(forwardFile.getAbsolutePath()) + ".png";
                                    }
                                    ImageCompressor.compressAndNotify(true, forwardFile.length(), false, forwardFile.getAbsolutePath(), fileMd5, forwardCallback);
                                }
                            });
                            break;
                        case 1://保存图片
                            imageFile = ImageLoader.getInstance().getDiskCacheFile(imageUrls[currentPosition]);
                            if (imageFile == null || !imageFile.exists()) {
                             return;
                            }
                            String dstPath = imageFile.getAbsolutePath();
                            BitmapUtil.saveToGallery(getApplicationContext(), dstPath);
                            break;
                        case 2://图片编辑
                            imageFile = ImageLoader.getInstance().getDiskCacheFile(imageUrls[currentPosition]);
                            if (imageFile == null || !imageFile.exists()) {
                                return;
                            }
                            MiscUtils.startImageEdit(PreviewWebImageDetails.this, imageFile.getAbsolutePath(), null, new Object[]{1});
                            break;
                        case 3:// 添加到自定义表情
                            imageFile = ImageLoader.getInstance().getDiskCacheFile(imageUrls[currentPosition]);
                            if (imageFile == null || !imageFile.exists()) {
                                return;
                            }
                            String filePath = imageFile.getAbsolutePath();
                            createImageFileToCustomFaceAsync(PreviewWebImageDetails.this, filePath);
                            break;
                        case 4://识别二维码
                            // Beeps, then shows the result of the scan started when the menu
                            // opened.
                            BeepManager.getInstance().playBeep();
                            QrCodeLogic.getInstance().showScanResult(PreviewWebImageDetails.this, qrResult);
                            break;
                        default:
                            break;
                        }
                    }
                });
    }

    private String getImagePath() {
        // An empty string means the URL is not cached; showMenu checks for it.
        String path = "";
        final File file = ImageLoader.getInstance().getDiskCacheFile(imageUrls[currentPosition]);
        if (file != null && file.exists()) {
            path = file.getAbsolutePath();
        }
        return path;
    }

    class LongClickListener implements View.OnLongClickListener {

        @Override
        public boolean onLongClick(final View v) {
            showMenu();
            // Returning false leaves the long click unconsumed.
            return false;
        }
    }

    /**
     * 将 base64 编码字符串转换为 bitmap，
     * 解码失败时返回 null
     *
     * @param base64Data 传入base64字符串
     * @return 传出bitmap
     */
    static Bitmap base64ToBitmap(final String base64Data) {
        //将字符串转换成Bitmap类型
        final Bitmap bitmap;
        try {
            // Base64.decode throws IllegalArgumentException on malformed input, which is caught
            // and turned into null; decodeByteArray returns null for bytes that are not an image.
            byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            return bitmap;
        } catch (IllegalArgumentException e) {
            LogUtil.e(TAG, "bad base-64" + e.toString());
        }
        return null;
    }


    /**
     * Checks that the file exists before passing its path and length to ExpressionLogic; the
     * outcome is shown as a toast.
     */
    public static void createImageFileToCustomFaceAsync(final Context context,final String imgPath){
        final File imgFile = new File(imgPath);
        if(!imgFile.exists()){
           LogUtil.e(TAG, "CFACE::add custom from WEB fail because file is not exists.");
            return;
        }
        ExpressionLogic.getInstance().addCustomFaceAsync(imgPath, imgFile.length(), new ExpressionLogic.CustomFaceCallback() {
            @Override
            public void onFailure(final int errorCode) {
               LogUtil.e(TAG, "CFACE::add custom from WEB fail beacuse errorCode: " + errorCode);
                String errMessage;
                // Error code 200 shows the duplicate message, 201 the limit message, 707 the
                // network error, and any other code the generic failure.
                if (errorCode == 200) {
                    errMessage = context.getString(R.string.cface_add_duplicate);
                } else if (errorCode == 201) {
                    errMessage = context.getString(R.string.cface_max_add_limit);
                } else if (errorCode == 707) {
                    errMessage = context.getString(R.string.alert_network_error);
                } else {
                    errMessage = context.getString(R.string.cface_add_loading_fail);
                }
                MiscUtils.showToast(errMessage);
            }

            @Override
            public void onSuccess() {
                MiscUtils.showToast(R.string.cface_add_loading_suc);
            }
        });
    }


    private static class AdapterHandler extends Handler {
        /**
         * A weak reference lets queued progress messages outlive the adapter, and through it the
         * activity, without keeping either alive.
         */
        private final WeakReference<PreviewPagerAdapter> adapterRef;

        AdapterHandler(PreviewPagerAdapter adapter) {
            adapterRef = new WeakReference<>(adapter);
        }

        @Override
        public void handleMessage(Message msg) {
            PreviewPagerAdapter adapter = adapterRef.get();
            // Messages that arrive after the adapter has been collected are dropped.
            if (adapter == null) {
                return;
            }
            super.handleMessage(msg);
            adapter.handleMessage(msg);
        }
    }

}
