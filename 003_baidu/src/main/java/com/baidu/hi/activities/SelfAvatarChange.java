/*
 * Lets the user take or pick a new photo, crop it and upload it as their own avatar, then writes
 * the server's md5 into the account profile. initParam reads the mode from the intent and calls
 * getPhoto, which launches the camera or the gallery. onActivityResult reads back the saved file
 * name and, by request code, either crops the image or, after the thumbnail step, shows it and
 * starts the upload. View changes and the upload start go through avatarChangeHandler as
 * ENABLE_AVATAR, ENABLE_MENU and UPLOAD_AVATAR messages. UploadResultListener receives the
 * outcome, dismisses the progress dialog and closes the activity.
 */
package com.baidu.hi.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.common.AccountUtil;
import com.baidu.hi.common.Constant;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.entity.UserAccount;
import com.baidu.hi.image.ImageLoader;
import com.baidu.hi.listener.UploadCallback;
import com.baidu.hi.logic.PersonalInfoLogic;
import com.baidu.hi.utils.BitmapUtil;
import com.baidu.hi.utils.CompressResult;
import com.baidu.hi.utils.FileUtil;
import com.baidu.hi.utils.ImageLoader2;
import com.baidu.hi.utils.ImageCompressor;
import com.baidu.hi.utils.ImageCompressor.CompressCallback;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.MiscUtils;
import com.baidu.hi.utils.NetworkUtil;
import com.baidu.hi.utils.ScreenUtil;
import com.baidu.hi.utils.UIEvent;

import java.io.File;

/**
 * 改变头像的操作
 */
public class SelfAvatarChange extends BaseActivity {
    public static final String TAG = "SelfAvatarChange";
    private ImageView mAvatar;
    private View mMenu;
    private TextView mCancelBtn;
    private TextView mReshootBtn;
    private TextView mConfirmBtn;
    private AlertDialog mAlertDialog = null;
    /**
     * Name of the image file under Constant.IMAGE_DIR. getPhoto sets it, handleActivityResult
     * replaces it with the name read from imageFileName.txt, and the cancel, reshoot and confirm
     * buttons use it.
     */
    String fileName;
    /**
     * Mode read from the intent in initParam: 1 takes a photo with the camera and 2 picks one from
     * the gallery; any other value finishes the activity.
     */
    private int intentType;
    /**
     * Message codes for avatarChangeHandler. For the first two, arg1 == 1 means enable; obj
     * carries the file name for ENABLE_AVATAR and UPLOAD_AVATAR.
     */
    private static final int ENABLE_AVATAR = 1;

    private static final int ENABLE_MENU = 2;

    private static final int UPLOAD_AVATAR = 3;

    /**
     * Avatar upload listener of ImageLoader.uploadAvatar: status 1 with the server md5, the local
     * file and its extension on success, status 0 and nulls on failure.
     */
    public interface AvatarChangeListener extends com.baidu.hi.callback.ImageUploadListener {
        void onAvatarUploaded(int status, String md5, String fileName, String extension);
    }

    /**
     * Receives both chat-style and avatar upload callbacks. The avatar, message and error variants
     * forward to onUploadResult, onInfoChanged and onStatusChanged, so each kind of outcome has a
     * single handler.
     */
    public class UploadResultListener implements UploadCallback, AvatarChangeListener {

        @Override
        public void onInfoChanged(ChatMessage2 info) {
            // Only status 1 dismisses the dialog and closes the screen; any other status is just
            // logged.
            if (info.status == 1) {
                cancelUploadingAlert();
                finish();
            }
            LogUtil.i(TAG, "Image::msgSend::" + info.toString());
        }

        @Override
        public void onUploadResult(int status, String md5, String url, String extension) {
            // On success the profile avatar is saved as md5 + ";;" + extension, while
            // SelfData.md5Head keeps md5 + "." + extension. For md5 "ab12" and extension "jpg"
            // that gives "ab12;;jpg" and "ab12.jpg". Failure sends UI event 33 instead.
            if(status == 1) {
                UserAccount userInfo2 = new UserAccount();
                SelfData.md5Head = md5 + "." + extension;
                userInfo2.avatar = md5 + ";;" + extension;
                PersonalInfoLogic.getInstance().updateUserInfo(AccountUtil.getInstance().getCurrentUserId(), userInfo2, 4);
            } else {
                //修改头像失败
                UIEvent.getInstance().send(33);
            }

            // Success and failure both dismiss the dialog and finish, so the user leaves this
            // screen either way.
            cancelUploadingAlert();
            finish();
        }

        @Override
        public void onStatusChanged(int status, String errMsg) {
        }

        @Override
        public void onAvatarUploaded(int status, String md5, String fileName, String extension) {
            onUploadResult(status, md5, fileName, extension);
        }

        @Override
        public void onUploadMessage(ChatMessage2 msgSend) {
            onInfoChanged(msgSend);
        }

        @Override
        public void onUploadError(int errCode, String errMsg) {
            onStatusChanged(errCode, errMsg);
        }
    }

    /**
     * Dismisses the progress dialog only when it is showing, and drops the reference only then. It
     * is called before a new dialog opens, on upload results and in onDestroy.
     */
    void cancelUploadingAlert() {
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
    }

    private void showUploadingAlert() {
        cancelUploadingAlert();

        // The older dialog was dismissed just above, so only one progress dialog is held at a
        // time. Back-key cancel finishes the activity with an upload-failed toast; touches outside
        // the dialog are ignored.
        mAlertDialog = ProgressDialog.show(SelfAvatarChange.this, null, getString(R.string.uploading));
        mAlertDialog.setCancelable(true);
        mAlertDialog.setCanceledOnTouchOutside(false);
        mAlertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface arg0) {
                finish();
                MiscUtils.showToast(R.string.user_head_upload_failed);
            }
        });
    }

    @SuppressLint("HandlerLeak")
    final Handler avatarChangeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ENABLE_AVATAR:
                    SelfAvatarChange.this.enableAvatarImage(msg.arg1 == 1, (String)msg.obj);
                    break;
                case ENABLE_MENU:
                    SelfAvatarChange.this.enableMenu(msg.arg1 == 1);
                    break;

                case UPLOAD_AVATAR:
                    SelfAvatarChange.this.uploadAvatar((String)msg.obj);
                    break;

            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.self_avatar_change;
    }

    @Override
    protected void initView(Context context) {
        mAvatar = (ImageView)findViewById(R.id.change_avatar_image);
        mMenu = findViewById(R.id.change_avatar_menu);
        mCancelBtn = (TextView) findViewById(R.id.change_avatar_cancel);
        mReshootBtn = (TextView) findViewById(R.id.change_avatar_camera);
        mConfirmBtn = (TextView) findViewById(R.id.change_avatar_confirm);
    }

    @Override
    protected void initParam(Context context) {
        // The mode uses TAG as its extra key and defaults to 1 (camera). The mode also sets the
        // label of the third button.
        intentType = getIntent().getIntExtra(TAG, 1);
        switch (intentType) {
            case 1:
                mReshootBtn.setText(R.string.button_reshoot);
                break;
            case 2:
                mReshootBtn.setText(R.string.button_reselect);
                break;
            default:
                finish();
                break;
        }
        // Drops any pending avatar update and posts arg1 0, which empties the preview before a new
        // photo arrives.
        avatarChangeHandler.removeMessages(ENABLE_AVATAR);
        avatarChangeHandler.sendMessage(avatarChangeHandler.obtainMessage(ENABLE_AVATAR, 0, 0, null));
        getPhoto();
    }

    @SuppressLint("HandlerLeak")
    @Override
    protected Handler initHandler() {
        // No handler is handed to the base class; this screen uses avatarChangeHandler instead.
        return null;
    }

    @Override
    protected void initListener(Context context) {
        mCancelBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Removes the current image file before closing; the result of delete does not
                // change what follows.
                File file = new File(Constant.IMAGE_DIR + fileName);
                if (file.delete()) {
                    // successful
                }
                finish();
            }
        });

        mReshootBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Deletes the current file and starts a new capture or pick, which also assigns a
                // fresh fileName.
                File file = new File(Constant.IMAGE_DIR + fileName);
                if (file.delete()) {
                    // successful
                }
                getPhoto();
            }
        });

        mConfirmBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Nothing is cropped until a file name exists; otherwise this runs the same crop
                // as startPhotoZoom().
                if (fileName == null) {
                    return;
                }
                String localpath = Constant.IMAGE_DIR + fileName;
                BitmapUtil.cropImage(localpath, fileName, SelfAvatarChange.this);
            }
        });
    }

    @Override
    protected void checkFling(int direction) {
        // not finish activity when swipe
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any cancelled result closes this activity. Without mounted external storage, only a
        // toast appears and the result is not handled.
        if (resultCode == Activity.RESULT_CANCELED) {
            finish();
        } else {
            if (!ScreenUtil.isExternalStorageMounted()) {
                MiscUtils.showToast(R.string.chat_SD_none);
            } else {
                handleActivityResult(requestCode, resultCode, data);
            }
        }
    }

    private void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // fileName is read again from imageFileName.txt, because this class does not save the
        // field when the activity is recreated.
        fileName = FileUtil.readInternalText("imageFileName.txt", HiApplication.context);
        LogUtil.i(TAG, "requestCode:" + requestCode + ":resultCode:" + resultCode + ":data:" + data + ":fileName:" + fileName);

        switch (resultCode) {
            // resultCode 0 is skipped; any other result code picks a step by requestCode.
            case 0:
                break;
            default:
                switch (requestCode) {
                    // Request 1: once clearCachedImage reports result 1, the file at IMAGE_DIR +
                    // fileName goes to cropping.
                    case 1:
                        ImageCompressor.clearCachedImage(true, fileName, new CompressCallback() {

                            @Override
                            public void onResult(int result, CompressResult cropResult) {
                                switch(result) {
                                case 1:
                                    startPhotoZoom();
                                    break;
                                }
                            }
                        });
                        break;
                    // Request 3: the content URI in the result intent is cropped; a missing intent
                    // or URI does nothing.
                    case 3:
                        if (data != null) {
                            Uri uri = data.getData();
                            if (uri != null) {
                                startPhotoZoom(uri);
                            }
                        }
                        break;
                    // Request 4: once clearCachedThumbnail reports 1, the preview shows the file,
                    // the menu is hidden and the upload is queued. The handler runs these messages
                    // in the order they were posted.
                    case 4:
                        ImageCompressor.clearCachedThumbnail(true, fileName, new CompressCallback() {

                            @Override
                            public void onResult(int result, CompressResult cropResult) {
                                switch (result) {
                                    case 1:
                                        avatarChangeHandler.removeMessages(ENABLE_AVATAR);
                                        avatarChangeHandler.sendMessage(avatarChangeHandler.obtainMessage(ENABLE_AVATAR, 1, 0, fileName));
                                        avatarChangeHandler.removeMessages(ENABLE_MENU);
                                        avatarChangeHandler.sendMessage(avatarChangeHandler.obtainMessage(ENABLE_MENU, 0, 0));
                                        //启动上传
                                        avatarChangeHandler.sendMessage(avatarChangeHandler.obtainMessage(UPLOAD_AVATAR, 0, 0, fileName));
                                        break;
                                }
                            }
                        });
                        break;
                }
                break;
        }
    }

    /**
     * Hides the menu, makes a new file name and launches either the camera with that name or the
     * gallery picker. The result comes back through onActivityResult.
     */
    void getPhoto() {
        avatarChangeHandler.removeMessages(ENABLE_MENU);
        avatarChangeHandler.sendMessage(avatarChangeHandler.obtainMessage(ENABLE_MENU, 0, 0));
        fileName = BitmapUtil.getFileName();

        switch (intentType) {
            case 1:
                BitmapUtil.takePhoto(this, fileName);
                break;
            case 2:
                BitmapUtil.pickPhoto(this);
                break;
            default:
                finish();
                break;
        }

    }

    void startPhotoZoom() {
        if (fileName == null) {
            return;
        }
        String localpath = Constant.IMAGE_DIR + fileName;
        BitmapUtil.cropImage(localpath, fileName, this);
    }

    /**
     * Crops a gallery image by its URI. The output still uses fileName, so a null name stops the
     * crop.
     */
    private void startPhotoZoom(Uri uri) {
        if (fileName == null || uri == null) {
            return;
        }
        BitmapUtil.cropImageUri(uri, fileName, this);
    }

    /**
     * When want is true, loads fileName as the current user's head icon, with the default online
     * icon as placeholder; when false, clears the image.
     */
    void enableAvatarImage(boolean want, String fileName) {
        if (want) {
            ImageLoader2.getInstance().loadHeadIcon(fileName,R.drawable.default_headicon_online,mAvatar, AccountUtil.getInstance().getCurrentUserId(),true,TAG);
        } else {
            mAvatar.setImageDrawable(null);
        }
    }

    /**
     * Without a network connection, a toast shows and the screen closes without uploading.
     * Otherwise the progress dialog opens and the file under IMAGE_DIR is sent with a ChatMessage2
     * of status 2; results reach a new UploadResultListener.
     */
    void uploadAvatar(String fileName) {
        if (!NetworkUtil.isConnected()) {
            MiscUtils.showToast(R.string.chat_net_null);
            LogUtil.d(TAG, "updateUserInfo 无网络");
            finish();
            return;
        }

        showUploadingAlert();
        LogUtil.d(TAG, "fileName:" + fileName);
        if(fileName != null) {
            ChatMessage2 info = new ChatMessage2();
            info.status = 2;

            ImageLoader.getInstance().uploadAvatar(Constant.IMAGE_DIR + fileName, info, new UploadResultListener());
        }
    }

    /**
     * Sets clickability of the three buttons and the menu's visibility (VISIBLE or GONE) together
     * from one flag.
     */
    void enableMenu(boolean isEnable) {
        mCancelBtn.setClickable(isEnable);
        mReshootBtn.setClickable(isEnable);
        mConfirmBtn.setClickable(isEnable);
        if (isEnable) {
            mMenu.setVisibility(View.VISIBLE);
        } else {
            mMenu.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses a progress dialog that is still showing before the activity is destroyed.
        cancelUploadingAlert();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSwipeBackEnable(false);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

}
