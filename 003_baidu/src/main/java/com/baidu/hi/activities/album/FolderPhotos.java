/*
 * Shows the photos of one media bucket in a grid, or the device's MP4 videos when no bucket id is
 * given, and hands the chosen items to a destination picked by select_image_type. That destination
 * is one of: message sending, a web input callback, notes, custom faces, a JS upload event, or a
 * broadcast of one picked image. initView binds the views, initParam reads the intent extras and
 * builds the PhotoAdapter, and initListener wires the clicks, so the views must exist before
 * initParam touches them. UIEvent messages reach FolderPhotosHandler, which updates the send,
 * preview and original-size controls or closes the screen. Preview screens run as child activities
 * and exchange photo arrays through PhotoCache, keyed by the launching intent's hash code.
 */
package com.baidu.hi.activities.album;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.adapter.PhotoAdapter;
import com.baidu.hi.beep.BeepManager;
import com.baidu.hi.eapp.event.CallJsFunctionEvent;
import com.baidu.hi.eapp.event.PicJsUploadEvent;
import com.baidu.hi.entity.Photo;
import com.baidu.hi.image.ImageLoader;
import com.baidu.hi.logic.HolyCardLogic;
import com.baidu.hi.logic.PicUploadManager;
import com.baidu.hi.logic.MessageManager;
import com.baidu.hi.logic.ExpressionLogic;
import com.baidu.hi.notes.logic.NotesLogic;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.UIEvent;
import com.baidu.hi.utils.MediaLibrary;
import com.baidu.hi.utils.ImageLoader2;
import com.baidu.hi.widget.NaviBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FolderPhotos extends BaseActivity {

    /**
     * Extra key for the caller's class name, read in initParam and forwarded to every preview
     * launched from here.
     */
    private static final String FROM_CLASS_NAME = "from_class_name";
    private GridView photoFolderGridView;
    private LinearLayout menuBar;
    private View divider;
    private NaviBar navibar;
    /**
     * Filled once in initParam; item clicks read it by grid position.
     */
    List<Photo> photos;
    Button sendBtn;
    Button previewBtn;
    private CheckBox xLargeBtn;
    TextView freeDataTips;
    PhotoAdapter photoAdapter;
    String fromClassName = "";

    /**
     * Read from the intent, default 0, and passed on unchanged to the adapter and both preview
     * screens.
     */
    int curCustomFaceCount = 0;
    /**
     * Selection limit: 9 unless the intent supplies one, forced to 1 in video mode.
     */
    int maxCount = 9;
    boolean isVideo = false;
    /**
     * Original-size flag: flipped by the checkbox, cleared by enableImageOption(false), and
     * overwritten by each preview result.
     */
    boolean isFullImage = false;
    /**
     * Static, so the static handler class reads it directly; each new instance overwrites it in
     * initParam.
     */
    static int selectImageType;

    private final FolderPhotosHandler handler = new FolderPhotosHandler(this);

    /**
     * Request codes for the two preview launches; a result for the first replaces the adapter's
     * photos, a result for the second only reorders them.
     */
    private final static int START_PREVIEW_IMAGE_ALL = 1;
    private final static int START_PREVIEW_IMAGE_SELECTED = 2;

    boolean showBottomMenu = true;

    /**
     * Forwarded to the video preview as the "accept" list; null when the intent has no such extra.
     */
    List<String> acceptArray = null;

    /**
     * Static nested class with a weak reference, so queued messages do not keep a finished
     * activity in memory.
     */
    private static class FolderPhotosHandler extends Handler {

        private final WeakReference<FolderPhotos> activityRef;

        FolderPhotosHandler(FolderPhotos activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 12340:
                    // For example, arg1 of 3 with type 4 sets the button to
                    // cface_folder_photos_add_nums formatted with 3, while type 0 gives
                    // folder_photos_send with 3.
                    int selectedNum = msg.arg1;
                    switch (selectedNum) {
                        // Nothing selected: send and preview are disabled, and
                        // enableImageOption(false) also clears isFullImage, so updateImageSize
                        // falls through to resetting the label.
                        case 0:
                            activityRef.get().sendBtn.setEnabled(false);
                            if (selectImageType == 2
                                    || selectImageType == 3) {
                                activityRef.get().sendBtn.setText(R.string.cface_folder_photos_add);
                            } else {
                                activityRef.get().sendBtn.setText(R.string.button_send);
                            }
                            activityRef.get().previewBtn.setEnabled(false);
                            activityRef.get().enableImageOption(false);
                            activityRef.get().updateImageSize();
                            break;
                        default:
                            activityRef.get().sendBtn.setEnabled(true);
                            if (selectImageType == 2
                                    || selectImageType == 3
                                    || selectImageType == 4) {
                                activityRef.get().sendBtn.setText(activityRef.get().getString(
                                        R.string.cface_folder_photos_add_nums, selectedNum));
                            } else {
                                activityRef.get().sendBtn.setText(activityRef.get().getString(
                                        R.string.folder_photos_send, selectedNum));
                            }
                            activityRef.get().previewBtn.setEnabled(true);
                            activityRef.get().enableImageOption(true);
                            activityRef.get().updateImageSize();
                            break;
                    }
                    break;
                // A Boolean obj chooses cleanFinish over finish; a missing obj counts as false.
                case 12344:
                    //发送完图片界面就关闭
                    boolean isImage = false;
                    if (null != msg.obj) {
                        isImage = (Boolean)msg.obj;
                    }
                    // Unregisters this screen's handler from UIEvent before the activity closes.
                    UIEvent.getInstance().removeHandler(activityRef.get().initHandler());
                    if (isImage) {
                        activityRef.get().cleanFinish();
                    } else {
                        activityRef.get().finish();
                    }
                    break;
                // Both codes are sent by the item click in type 1 mode, for a failed and a
                // successful pick.
                case 12346:
                case 12347:
                    UIEvent.getInstance().removeHandler(activityRef.get().initHandler());
                    activityRef.get().cleanFinish();
                    break;
                case 12343:
                    activityRef.get().finish();
                    break;
                // obj is a Boolean that shows or hides the free data tip.
                case 131128:
                    activityRef.get().freeDataTips.setVisibility((Boolean)msg.obj ? View.VISIBLE : View.GONE);
                    break;
                // obj is the size text that is shown next to the original-size label.
                case 12398:
                    String message = (String) msg.obj;
                    activityRef.get().updateImageOptionStatus(message);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.folder_photos;
    }

    @Override
    protected Handler initHandler() {
        return handler;
    }

    @Override
    protected void initListener(Context context) {
        // Toggling on pre-uploads every photo the adapter returns for the "0" flag with the
        // full-size flag set; toggling off does not touch pending uploads.
        xLargeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isFullImage = !isFullImage;
                if (isFullImage) {
                    Photo[] mPhotos = photoAdapter.getSortedPhotos(
                            "0");
                    for (Photo photo : mPhotos) {
                        ImageLoader.getInstance().preUploadImage(photo, true);
                    }
                }
                // Resets the label at once; updateImageSize may later replace it with a computed
                // size.
                updateImageOptionStatus(null);
                updateImageSize();
            }
        });
        // Closing goes through UIEvent 12343, which the handler turns into finish().
        navibar.setForwardListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //发出返回事件
                UIEvent.getInstance().send(12343);
                if (selectImageType == 3) {
                    PicUploadManager.getInstance().setMode(2);
                }
            }
        });
        // Video mode opens a single-video preview and expects no result; types 0, 2, 3 and 4 open
        // the image preview at the tapped position; type 1 picks the photo immediately.
        photoFolderGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Photo photo = photos.get(position);
                if(isVideo){
                    Intent intent = new Intent(FolderPhotos.this, PreviewVideoDetailsForSend.class);
                    intent.putExtra("video_path", photo.photoPath);
                    intent.putExtra("video_id", photo.photoId);
                    intent.putExtra(FROM_CLASS_NAME, fromClassName);
                    intent.putStringArrayListExtra("accept", (ArrayList<String>) acceptArray);
                    startActivity(intent);
                    return;
                }
                if (selectImageType == 0
                        || selectImageType == 2
                        || selectImageType == 3
                        || selectImageType == 4) {
                    Intent intent = new Intent(FolderPhotos.this, PreviewImageDetailsForSend.class);
                    //将全部图片放入缓存中
                    PhotoCache.putPhotos(intent.hashCode(), photoAdapter
                            .getSortedPhotos("flag_image_all"));
                    intent.putExtra("key_images_array_id", intent.hashCode());
                    intent.putExtra("key_images_isfullimage",
                            isFullImage);
                    intent.putExtra("key_image_position", position);
                    intent.putExtra("KEY_SHOW_ORIGINAL_MENU", showBottomMenu);
                    intent.putExtra("select_image_type", selectImageType);
                    intent.putExtra("select_custom_face_count", curCustomFaceCount);
                    intent.putExtra("select_max_count", maxCount);
                    intent.putExtra(FROM_CLASS_NAME, fromClassName);
                    // Request code 1 means onActivityResult replaces the adapter's photos with the
                    // returned array.
                    startActivityForResult(intent, START_PREVIEW_IMAGE_ALL);
                } else if (selectImageType == 1) {
                    Intent intentAction = new Intent();
                    if (selectImageType == 1) {
                        if (photo == null) {
                            intentAction
                                    .setAction("com.baidu.hi.qr.event.QR_ALBUM_PICKER_FAIL");
                            //发送图片选择失败事件
                            UIEvent.getInstance().send(12347);
                        } else {
                            intentAction
                                    .setAction("com.baidu.hi.qr.event.QR_ALBUM_PICKER_SUCCESS");
                            intentAction.putExtra("photoPath",
                                    photo.photoPath);
                            //发送图片选择成功事件
                            UIEvent.getInstance().sendString(12346, photo.photoPath);
                            //播放Beep音
                            BeepManager.getInstance().playBeep(true);
                        }
                    }
                    //发出广播
                    sendBroadcast(intentAction);
                }
            }
        });
    }

    @Override
    protected void initParam(Context context) {
        Intent intent = getIntent();
        fromClassName = getIntent().getStringExtra(FROM_CLASS_NAME);
        acceptArray = intent.getStringArrayListExtra("accept");
        curCustomFaceCount = intent.getIntExtra("select_custom_face_count", 0);
        maxCount = intent.getIntExtra("select_max_count", 9);
        selectImageType = intent.getIntExtra("select_image_type",
                0);
        // A bucket id of 0, the default, switches the screen to video mode further down.
        long bucketId = getIntent().getLongExtra("bucket_id", 0);
        showBottomMenu = getIntent().getBooleanExtra("KEY_SHOW_ORIGINAL_MENU", true);
        // Device level 0 or 1 gets 3 columns, any higher level gets 4.
        if(ImageLoader2.getInstance().getDeviceLevel() <= 1){
            photoFolderGridView.setNumColumns(3);
        }else{
            photoFolderGridView.setNumColumns(4);
        }
        photos = new ArrayList<>();
        if(bucketId != 0){
            photos.addAll(MediaLibrary.getInstance().listImagesInBucket(this, bucketId));
        }else{
            // Video mode allows one item, hides the bottom menu bar and its divider, and lists MP4
            // files instead of bucket images.
            maxCount = 1;
            isVideo = true;
            menuBar.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            photos.addAll(MediaLibrary.getInstance().listMp4Videos(context));
            navibar.setTitle(context.getResources().getString(R.string.folder_photo_title));
        }

        // Built after maxCount and isVideo are final, since both go into the constructor.
        photoAdapter = new PhotoAdapter(this, photos, maxCount, curCustomFaceCount,
                isVideo);
        photoFolderGridView.setAdapter(photoAdapter);

        //如果不显示原图则隐藏
        if(!showBottomMenu) {
            xLargeBtn.setVisibility(View.GONE);
        }
        // Type 2 also hides the original-size option; type 3 keeps it and only relabels the
        // button.
        if (selectImageType == 2) {
            xLargeBtn.setVisibility(View.GONE);
            //表情/文件夹图片界面替换发送按钮为添加按钮
            sendBtn.setText(R.string.cface_folder_photos_add);
        } else if(selectImageType == 3){
            //表情/文件夹图片界面替换发送按钮为添加按钮
            sendBtn.setText(R.string.cface_folder_photos_add);
        }
    }

    @Override
    protected void initView(Context context) {
        // The three bottom buttons start disabled and are enabled only through handler message
        // 12340.
        photoFolderGridView = (GridView) findViewById(R.id.photo_folder_gridview);
        sendBtn = (Button) findViewById(R.id.bottom_forward_btn);
        previewBtn = (Button) findViewById(R.id.bottom_back_btn);
        xLargeBtn = (CheckBox) findViewById(R.id.bottom_option_checkbox);
        freeDataTips = (TextView) findViewById(R.id.free_data_tips_in_folder_photos);
        // The initial visibility of the free data tip comes from HolyCardLogic; message 131128 can
        // change it later.
        freeDataTips.setVisibility(HolyCardLogic.getInstance().isFree() ? View.VISIBLE : View.GONE);
        xLargeBtn.setEnabled(false);
        sendBtn.setEnabled(false);
        previewBtn.setEnabled(false);
        menuBar = (LinearLayout)findViewById(R.id.bottom_menu_bar);
        navibar = (NaviBar) findViewById(R.id.navibar_layout);
        divider = findViewById(R.id.divider);
    }

    @Override
    protected void checkFling(int path) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Preview results are ignored in video mode, because the video preview is started without
        // a request code.
        if(!isVideo){
            if (requestCode == START_PREVIEW_IMAGE_ALL
                    && resultCode == RESULT_OK) {
                // key_images_array_id echoes the PhotoCache key; it defaults to 0 when absent.
                int arrIndex = data.getIntExtra(
                        "key_images_array_id", 0);
                Photo[] photos = PhotoCache.takePhotos(arrIndex);
                isFullImage = data.getBooleanExtra(
                        "key_images_isfullimage", false);
                // A null or empty array leaves the adapter unchanged; only isFullImage is still
                // taken from the result.
                if (photos != null && photos.length > 0) {
                    photoAdapter.setPhotos(photos);
                }
            }

            if (requestCode == START_PREVIEW_IMAGE_SELECTED
                    && resultCode == RESULT_OK) {
                int arrIndex = data.getIntExtra(
                        "key_images_array_id", 0);
                Photo[] photoArr = PhotoCache.takePhotos(arrIndex);
                isFullImage = data.getBooleanExtra(
                        "key_images_isfullimage", false);
                if (photoArr != null && photoArr.length > 0) {
                    photoAdapter.sortPhotos(photoArr);
                }

            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //取消滑动返回
        setSwipeBackEnable(false);
        // photoAdapter is used straight after super.onCreate, so it must already be built by then.
        photoAdapter.notifyDataSetChanged();
        // Types 0, 2, 3 and 4 keep the bottom menu bar; any other type, such as 1, hides it.
        if (selectImageType == 0
                || selectImageType == 2
                || selectImageType == 3
                || selectImageType == 4) {
        } else {
            menuBar.setVisibility(View.GONE);
        }
    }

    /**
     * With the option on and a size such as "2.3M", the label reads button_xlarge_size formatted
     * with it; null or empty text falls back to the plain label.
     */
    void updateImageOptionStatus(String size) {
        if (isFullImage) {
            xLargeBtn.setChecked(true);
            if (size != null && size.length() > 0) {
                xLargeBtn.setText(getString(R.string.button_xlarge_size, size));
            } else {
                xLargeBtn.setText(R.string.button_xlarge);
            }
        } else {
            xLargeBtn.setChecked(false);
            xLargeBtn.setText(R.string.button_xlarge);
        }
    }

    /**
     * Called after each selection count message and each toggle, so the label follows both the
     * flag and the selection.
     */
    void updateImageSize() {
        if (isFullImage) {
            Photo[] sortedPhotos = photoAdapter
                    .getSortedPhotos("flag_image_selected");
            // The size is computed by MessageManager, which presumably reports back through a 12398
            // message. When nothing is selected the label is reset at once instead.
            if (sortedPhotos.length > 0) {
                MessageManager.getInstance().calculateImageSize(sortedPhotos);
                return;
            }
        }
        updateImageOptionStatus(null);
    }

    /**
     * Disabling also turns the option off; enabling leaves isFullImage as it was.
     */
    void enableImageOption(boolean enable) {
        if (enable) {
            xLargeBtn.setEnabled(true);
        } else {
            isFullImage = false;
            xLargeBtn.setEnabled(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Sends only the selected photos, in selection order, to the preview under request code 2, so
     * that the result reorders the selection rather than replacing the grid.
     */
    public void onPreview(View view){
        Intent selectIntent = new Intent(getBaseContext(), PreviewImageDetailsForSend.class);
        //将选中的图片放入缓存中
        PhotoCache.putPhotos(selectIntent.hashCode(), photoAdapter
                .getSortedPhotos("flag_image_selected_order"));
        selectIntent.putExtra("key_images_array_id", selectIntent.hashCode());
        selectIntent.putExtra("key_images_isfullimage",
                isFullImage);
        selectIntent.putExtra("select_image_type", selectImageType);
        selectIntent.putExtra("select_custom_face_count", curCustomFaceCount);
        selectIntent.putExtra("KEY_SHOW_ORIGINAL_MENU", showBottomMenu);
        selectIntent.putExtra("select_max_count", maxCount);
        selectIntent.putExtra(FROM_CLASS_NAME, fromClassName);
        startActivityForResult(selectIntent, START_PREVIEW_IMAGE_SELECTED);
    }

    /**
     * Sends the selected photos in selection order to the destination for the current type; types
     * 2 and 4 never set the full-image flag on the photos.
     */
    public void onSend(View view){
        if (sendBtn.isEnabled()) {
            Photo[] photoArr = photoAdapter
                    .getSortedPhotos("flag_image_selected_order");
            if (selectImageType == 0) {
                // For types 0 and 3 the original-size choice is stamped onto each photo before it
                // is handed off.
                if (isFullImage) {
                    for (Photo aPhotoArr : photoArr) {
                        aPhotoArr.isFullImage = true;
                    }
                }
                // A caller whose class name contains HiWebInputView gets the paths through a JS
                // callback instead of a chat message.
                if (fromClassName.contains("HiWebInputView")) {
                    List<String> imagePaths = new ArrayList<>();
                    // Slot 0 holds a placeholder, so for two photos the list is ["", path1,
                    // path2].
                    imagePaths.add(""); // 先把第0位置空
                    for (Photo photo : photoArr) {
                        LogUtil.d("HiWebInputView", "进入照片回调: " + photo.photoPath);
                        imagePaths.add(photo.photoPath);
                    }
                    CallJsFunctionEvent.callFunction("LISTENER_INPUT_METHOD", imagePaths);
                } else {
                    MessageManager.getInstance().sendPhotos(photoArr);
                }
            } else if(selectImageType == 4) {
                NotesLogic.getInstance().processSelectedPhotos(photoArr); // 添加到便签中
            } else if (selectImageType == 2) {
                ExpressionLogic.getInstance().addCustomFacesBatch(this, photoArr);
            } else if(selectImageType == 3){
                if(isFullImage){
                    for (Photo aPhoto : photoArr) {
                        aPhoto.isFullImage = true;
                    }
                }
                HiApplication.getInstance().postEvent(new PicJsUploadEvent(photoArr));
            }
        }
        // Sent even when the button is disabled; the handler then unregisters and finishes the
        // screen.
        UIEvent.getInstance().send(12344);
    }

    /**
     * Pre-uploads only in plain send mode (type 0), using the original-size choice at the time of
     * selection.
     */
    public void photoItemSelected(Photo photo) {
        if (selectImageType == 0) {
            ImageLoader.getInstance().preUploadImage(photo, isFullImage);
        }
    }

}
