/*
 * Receives content that other apps send through the system share actions or a custom share action
 * and turns it into a share message for this app. initParam first resolves the calling package
 * and, if login is required, forwards the original intent to Login; otherwise beginShare routes by
 * action and MIME type into one of the goto methods. Those methods build and validate a
 * ShareMessage and hand it to SelectCallbackManager together with the activity's handler. The
 * outcome comes back as a Message whose what is turned into an activity result. Every rejection
 * path ends with finish(), so a helper that returns false has already closed the page.
 */
package com.baidu.hi.activities;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.entity.DefaultShareMessage;
import com.baidu.hi.entity.ShareMessage;
import com.baidu.hi.logic.LoginLogic;
import com.baidu.hi.logic.SelectCallbackManager;
import com.baidu.hi.share.ContentType;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.StreamUtil;
import com.baidu.hi.utils.StringUtil2;
import com.baidu.hi.utils.FileOpenUtils;
import com.baidu.hi.utils.FileUtil;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 系统分享转发页面
 */
@SuppressLint("GoogleAppIndexingApiWarning")
public class Share extends BaseActivity {

    /**
     * 自定义分享的 action
     */
    private static final String HI_SHARE_ACTION = "com.baidu.hi.action.share";
    /**
     * Intent extra key that carries the caller's package across the detour through Login, where
     * getCallingPackage() would no longer identify the original sender.
     */
    private static final String CALLING_PACKAGE_NAME = "callingPackageName";
    /**
     * Lock taken in onCreate and onDestroy while the static instance reference is read or
     * replaced.
     */
    private final Object mLock = new Object();
    /**
     * The most recently created Share page; onCreate finishes an older one that is still running,
     * so only one share flow stays open.
     */
    private static Share instance = null;
    /**
     * Request code checked in onActivityResult to resume sharing after login; it is also put into
     * the login intent as an extra.
     */
    public static final int LOGIN_REQUEST_CODE = 4568;

    /**
     * Package of the app that started the share, resolved in initParam and reused when sharing
     * resumes after login.
     */
    private String callingPackage;

    private final Handler handler;

    public Share() {
        // The handler is created per activity and passed to every startShare call, so share
        // results reach handleMessage on this instance.
        handler = new ShareHandler(this);
    }

    /**
     * Holds the activity only weakly, so a queued result message does not keep a destroyed page
     * reachable; a message that arrives after collection is dropped.
     */
    private static class ShareHandler extends Handler {
        private final WeakReference<Share> shareRef;

        ShareHandler(Share share) {
            shareRef = new WeakReference<>(share);
        }

        @Override
        public void handleMessage(Message msg) {
            Share share = shareRef.get();
            if (share == null) {
                return;
            }
            super.handleMessage(msg);
            share.handleMessage(msg);
        }
    }

    /**
     * Turns a share result code into the activity result. 200 becomes RESULT_OK (-1), 401 becomes
     * RESULT_CANCELED (0) and any other code becomes 1; all three carry errorCode and its errorMsg
     * text, and the page then finishes.
     */
    void handleMessage(Message msg) {
        Intent intent = new Intent();
        intent.putExtra("errorCode", msg.what);
        intent.putExtra("errorMsg", ShareMessage.errorMessage(msg.what));
        if (msg.what == 200) {
            LogUtil.d("", "set result = -1, errorcode = " + msg.what);
            setResult(RESULT_OK, intent);
        } else if (msg.what == 401) {
            LogUtil.d("", "set result = 0, errorcode = " + msg.what);
            setResult(RESULT_CANCELED, intent);
        } else {
            LogUtil.d("", "set result = 1, errorcode = " + msg.what);
            setResult(1, intent);
        }
        LogUtil.w("Share", "errorCode" + msg.what);
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.share;
    }

    @Override
    protected Handler initHandler() {
        return null;
    }

    @Override
    protected void initListener(Context context) {

    }

    @Override
    protected void initView(Context context) {

    }

    @Override
    protected void initParam(Context context) {
        // getCallingPackage() is only non-null when the page was started for a result; an explicit
        // extra, such as one set before the login detour, takes precedence.
        callingPackage = getCallingPackage();
        if (getIntent() != null) {
            if (getIntent().hasExtra(CALLING_PACKAGE_NAME)) {
                callingPackage = getIntent().getStringExtra(CALLING_PACKAGE_NAME);
            }
        }
        closeApplicationExceptShare();
        // The original intent is reused with its class switched to Login, so the action, type and
        // share extras survive and can be read again when sharing resumes.
        if (LoginLogic.getInstance().isLoginRequired(false)) {
            Intent intent = getIntent();
            intent.setClass(this, Login.class);
            intent.putExtra("requestCode", LOGIN_REQUEST_CODE);
            intent.putExtra(CALLING_PACKAGE_NAME, callingPackage);
            startActivity(intent);
            finish();
        } else {
            beginShare(callingPackage);
        }

    }

    @SuppressLint("NewApi")
    private void beginShare(String packageName) {

        // Maps the action to 0 for the custom action, 1 for ACTION_SEND, 2 for
        // ACTION_SEND_MULTIPLE and -1 otherwise; -1 ends with error code 477.
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        String intentAdditionText = getHiShareAdditionalText(intent);
        final int actionType;
        switch (action) {
            case HI_SHARE_ACTION:
                actionType = 0;
                break;
            case Intent.ACTION_SEND:
                actionType = 1;
                break;
            case Intent.ACTION_SEND_MULTIPLE:
                actionType = 2;
                break;
            default:
                actionType = -1;
                break;
        }

        switch (actionType) {
            case 0:
                gotoHiShareAction(intent, packageName);
                break;

            case 1:
                // A single send with a stream is an image when the type starts with "image/"; any
                // other type goes down the file path after the size and type check. Without a
                // stream, a "text/" type is shared as text.
                Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                if (type != null && uri != null) {
                    if (type.startsWith("image/")) {
                        gotoShareImageMessage(uri, null, intentAdditionText);
                    } else {
                        if (checkFileSizeAndTypeByUri(uri)) {
                            gotoShareFileMessage(uri, null, intentAdditionText);
                        }
                    }
                } else if (type != null && type.startsWith("text/")) {
                    gotoShareTextMessage(intent);
                } else {
                    setHiShareErrorCode(477);
                }
                break;

            case 2:
                // Multiple sends need both a type and a URI list, otherwise 477. An image batch
                // that contains any video is sent as files, and then every item must pass the
                // per-file check too.
                ArrayList<Uri> uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                if (type == null || uris == null) {
                    setHiShareErrorCode(477);
                    break;
                }
                if (type.startsWith("image/")) {
                    boolean isImagesContainVideo = checkIfMultiImageContainVideo(uris);
                    if (checkMultiImageAndFileCount(uris, true, isImagesContainVideo)) {
                        if (!isImagesContainVideo) {
                            gotoShareImageMessage(null, uris, intentAdditionText);
                        } else {
                            for (Uri tempUri : uris) {
                                if (!checkFileSizeAndTypeByUri(tempUri)) {
                                    // Returning here is enough, because a failed check has already
                                    // shown a toast and finished the page.
                                    return;
                                }
                            }
                            gotoShareFileMessage(null, uris, intentAdditionText);
                        }
                    }
                } else {
                    if (checkMultiImageAndFileCount(uris, false, false)) {
                        for (Uri tempUri : uris) {
                            if (!checkFileSizeAndTypeByUri(tempUri)) {
                                return;
                            }
                        }
                        gotoShareFileMessage(null, uris, intentAdditionText);
                    }
                }
                break;
            default:
                setHiShareErrorCode(477);
        }

    }

    @SuppressLint("ObsoleteSdkInt")
    private String getHiShareAdditionalText(Intent intent) {
        String additionalText = null;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            if (intent.getClipData() != null) {
                if (intent.getClipData().getItemCount() > 0) {
                    ClipData.Item item = intent.getClipData().getItemAt(0);
                    if (item == null || item.toString().equals("null") || item.getText() == null) {
                        additionalText = "";
                    } else {
                        additionalText = String.valueOf(item.getText());
                    }
                }
            }
        }

        return additionalText;
    }

    /**
     * 判断图片、文件发送总数量的限制
     * @param uris 图片的URI
     * @param isImage 类型是图片吗
     * @param isImagesContainVideo 内容含视频吗
     * @return 是否符合发送条件
     */
    private boolean checkMultiImageAndFileCount(ArrayList<Uri> uris, boolean isImage, boolean isImagesContainVideo) {
        // The limit is 9 either way; the image flag and the video flag only choose which toast is
        // shown. For example, 10 images give the image-count toast, finish the page and return
        // false, while a null list passes.
        if (isImage) {
            if (uris != null && uris.size() > 9) {
                if (!isImagesContainVideo) {
                    Toast.makeText(Share.this, getString(R.string.share_img_overnum_toast, 9), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(Share.this, getString(R.string.share_file_overnum_toast, 9), Toast.LENGTH_LONG).show();
                }
                finish();
                return false;
            }
        } else {
            if (uris != null && uris.size() > 9) {
                Toast.makeText(Share.this, getString(R.string.share_file_overnum_toast, 9), Toast.LENGTH_LONG).show();
                finish();
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true at the first URI whose extension maps to a media type other than 1. URIs with a
     * blank extension are skipped, so a list with no extensions returns false.
     */
    private boolean checkIfMultiImageContainVideo(ArrayList<Uri> uris) {
        for (Uri uri : uris) {
            String fileExtension = FileUtil.getUriFileExtension(uri);
            if (StringUtil2.isNotBlank(fileExtension)) {
                int mediaType = FileOpenUtils.getMediaType(fileExtension);
                if (mediaType != 1) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean checkFileSizeAndTypeByUri(Uri uri) {
        InputStream inputStream = null;
        try {
            AssetFileDescriptor fd = HiApplication.context.getContentResolver().openAssetFileDescriptor(uri, "r");
            inputStream = fd.createInputStream();
            // The descriptor knows the file's size; only a stream without one is counted.
            long size = fd.getLength();
            if (size == AssetFileDescriptor.UNKNOWN_LENGTH) {
                size = 0;
                byte[] buffer = new byte[8192];
                int read;
                // The count stops as soon as it passes the limit, so a very large stream is read
                // at most one 8 KB buffer beyond 314,572,800 bytes before it is rejected.
                while (size <= 300 * 1024 * 1024 && (read = inputStream.read(buffer)) != -1) {
                    size += read;
                }
            }
            if (size > 300 * 1024 * 1024) {
                Toast.makeText(Share.this, getString(R.string.share_file_size_over), Toast.LENGTH_SHORT).show();
                finish();
                return false;
            }
            if (size <= 0) {
                Toast.makeText(Share.this, getString(R.string.share_file_size_zero), Toast.LENGTH_SHORT).show();
                finish();
                return false;
            }
            String extension = FileUtil.getFileExtension(uri.toString());
            if (!uri.toString().startsWith("content://") && ((extension == null || extension.length() == 0) && !(uri.toString().startsWith("file://") && android.os.Build.MANUFACTURER.equalsIgnoreCase("Meizu")))) {
                Toast.makeText(Share.this, getString(R.string.share_file_not_supported), Toast.LENGTH_SHORT).show();
                finish();
                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("", "FileNotFoundException | IOException");
            finish();
            return false;
        } finally {
            StreamUtil.closeQuietly(inputStream);
        }
    }


    private void gotoHiShareAction(Intent intent, String packageName) {

        int errorCode;
        // Reads the custom share extras; type defaults to 1 when absent, and a blank pkgName extra
        // falls back to the package resolved in initParam.
        String apiKey = intent.getStringExtra("apiKey");
        String title = intent.getStringExtra("title");
        String desc = intent.getStringExtra("desc");
        byte[] thumbData = intent.getByteArrayExtra("thumbData");
        String thumbUrl = intent.getStringExtra("thumbUrl");
        int type = intent.getIntExtra("type", 1);
        String linkUrl = intent.getStringExtra("linkUrl");
        byte[] contentData = intent.getByteArrayExtra("contentData");
        String callingPackageName = intent.getStringExtra("pkgName");
        if (callingPackageName == null || callingPackageName.length() <= 0) {
            callingPackageName = packageName;
        }
        ShareMessage shareMessage;
        // Type 1 builds a plain ShareMessage and every other type builds a DefaultShareMessage; in
        // both cases the type goes through ContentType.valueOf.
        if (type == 1) {
            shareMessage = new ShareMessage("android", apiKey, callingPackageName, title, desc, thumbData, thumbUrl, ContentType.valueOf(type), linkUrl, contentData);
        } else {
            shareMessage = new DefaultShareMessage("android", apiKey, callingPackageName, title, desc, thumbData, thumbUrl, ContentType.valueOf(type), linkUrl, contentData);
        }
        // Only code 200 starts the share; any other validation code is written as result 1 and the
        // page finishes without reaching SelectCallbackManager.
        errorCode = shareMessage.validate();

        if (errorCode != 200) {
            setHiShareErrorCode(errorCode);
            return;
        }
        SelectCallbackManager.getInstance().startShare(Share.this, shareMessage, handler, true);

    }

    /**
     * 分享文件到百度HI中
     * @param uri 文件
     * @param additionText 附带文字
     */
    private void gotoShareFileMessage(Uri uri, ArrayList<Uri> uris, String additionText) {
        ContentType fileType = ContentType.SYS_FILE;
        int errorCode;
        // Starts from an empty message of type SYS_FILE, with empty byte arrays for the thumbnail
        // and content, then fills fileUris with either the single URI or the whole list.
        ShareMessage shareMessage = new DefaultShareMessage("android", null, null, null, null, new byte[0], null, fileType, null, new byte[0]);
        shareMessage.fileUris.clear();
        if (uris == null) {
            shareMessage.fileUris.add(uri);
        } else {
            shareMessage.fileUris.addAll(uris);
        }
        shareMessage.setTitle(getString(R.string.share_file_msg_title));
        // The digest is formatted with the number of files, so a batch of 3 gives a digest built
        // from the count 3.
        shareMessage.setDigest(getString(R.string.share_file_msg_digest, shareMessage.fileUris.size()));
        if (StringUtil2.isNotEmpty(additionText)) {//分享文件加入附带文字
            shareMessage.inputText = additionText;
        }
        errorCode = shareMessage.validate();
        if (errorCode != 200) {
            setHiShareErrorCode(errorCode);
            return;
        }
        SelectCallbackManager.getInstance().startShare(Share.this, shareMessage, handler, true);
    }

    /**
     * 分享图片到百度HI中
     * @param uri 图片
     */
    private void gotoShareImageMessage(Uri uri, ArrayList<Uri> uris, String additionText) {
        ContentType imageType = ContentType.SYS_IMAGE;
        int errorCode;
        // Mirrors the file path but fills imageUris and uses the SYS_IMAGE type and the image
        // title and digest strings.
        ShareMessage shareMessage = new DefaultShareMessage("android", null, null, null, null, new byte[0], null, imageType, null, new byte[0]);
        shareMessage.imageUris.clear();
        if (uris == null) {
            shareMessage.imageUris.add(uri);
        } else {
            shareMessage.imageUris.addAll(uris);
        }
        shareMessage.setTitle(getString(R.string.share_img_msg_title));
        shareMessage.setDigest(getString(R.string.share_img_msg_digest, shareMessage.imageUris.size()));

        if (StringUtil2.isNotEmpty(additionText)) {//分享图片加入附带文字
            shareMessage.inputText = additionText;
        }
        errorCode = shareMessage.validate();
        if (errorCode != 200) {
            setHiShareErrorCode(errorCode);
            return;
        }
        SelectCallbackManager.getInstance().startShare(Share.this, shareMessage, handler, true);
    }

    /**
     * 分享文本到Hi
     * 1.分享转发文本消息
     * @param intent intent
     */
    private void gotoShareTextMessage(Intent intent) {
        String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
        String title = intent.getStringExtra(Intent.EXTRA_TITLE);
        int errorCode;
        // With both extras present they are joined as title:text, so a title "News" and text "abc"
        // become "News:abc". A lone title is used as the text, and if both are empty error 478 is
        // recorded.
        if (StringUtil2.isNotEmpty(title) && StringUtil2.isNotEmpty(sharedText)) {
            sharedText = title + ":" + sharedText;
        } else if (StringUtil2.isNotEmpty(sharedText)) {
            // do nothing
        } else if (StringUtil2.isNotEmpty(title)) {
            sharedText = title;
        } else {
            setHiShareErrorCode(478);
            sharedText = "";
        }

        title = getString(R.string.share_txt_msg_title);
        ContentType shareType = ContentType.SYS_TEXT;

        ShareMessage shareMessage = new DefaultShareMessage("android", null, null, title, sharedText, new byte[0], null, shareType, null, new byte[0]);
        errorCode = shareMessage.validate();
        if (errorCode != 200) {
            // Code 479 also shows the text-too-long toast before the error result is set and the
            // page finishes.
            if (errorCode == 479) {
                Toast.makeText(this, getString(R.string.chat_text_length_beyond), Toast.LENGTH_SHORT).show();
            }
            setHiShareErrorCode(errorCode);
            return;
        }
        SelectCallbackManager.getInstance().startShare(Share.this, shareMessage, handler, true);
    }


    @Override
    protected void onStop() {
        // Each stop writes RESULT_CANCELED with no data, replacing any result stored before by
        // handleMessage or setHiShareErrorCode.
        setResult(0, null);
        super.onStop();
        LogUtil.d("", "set result = " + ", onStop ");

    }

    /**
     * 设置分享失败的结果并结束页面
     * @param errorCode errorCode
     */
    private void setHiShareErrorCode(int errorCode) {
        // Every failure path ends here with result code 1, the error code and its message,
        // followed by finish().
        Intent intent = new Intent();
        intent.putExtra("errorCode", errorCode);
        LogUtil.d("", "set result = 1, errorcode = " + errorCode);
        intent.putExtra("errorMsg", ShareMessage.errorMessage(errorCode));
        setResult(1, intent);
        finish();
    }

    @Override
    protected void checkFling(int x) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A second share request closes an older page that is still open before this one becomes
        // the tracked instance.
        synchronized (mLock) {
            if (instance != null && !instance.isFinishing()) {
                instance.finish();
            }
            instance = this;
        }
        super.onCreate(savedInstanceState);
        setSwipeBackEnable(false);//禁止滑动返回
    }

    @Override
    protected void onDestroy() {
        LogUtil.d("", "set result = " + ", onDestroy ");
        synchronized (mLock) {
            // The reference is cleared only when it still points to this page, so destroying an
            // older page cannot drop a newer one.
            if (instance == this) {
                instance = null;
            }
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for LOGIN_REQUEST_CODE resumes sharing with the saved package; any
        // other result closes the page.
        if (requestCode == LOGIN_REQUEST_CODE && resultCode == RESULT_OK) {
            beginShare(callingPackage);
        } else {
            finish();
        }
    }
}
