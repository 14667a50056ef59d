/*
 * Runs the in-app share and forward flows: a caller picks one of the select* or share* entry
 * points, which configures a selection screen through SelectLauncher and registers a
 * SelectCallback that receives the chosen targets keyed by chat type. The callback builds a
 * confirmation dialog, and on confirm sendMessage, forwardToTargets or forwardMessage turns the
 * ShareMessage into messages for each target on TaskExecutor. While the dialog is open, image and
 * file content is prepared in the background: images are copied into Constant.SHARE_IMAGE_DIR and
 * file URIs are resolved to paths. The singleton keeps the open dialog, preview view, remark
 * editor, bitmap, last target and a dismiss flag in fields, so one flow's state is seen by the
 * next and the flows are expected to run one at a time.
 */
package com.baidu.hi.logic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.support.annotation.NonNull;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.hi.HiApplication;
import com.baidu.hi.activities.Chat;
import com.baidu.hi.activities.SelectActivity;
import com.baidu.hi.callback.Callback;
import com.baidu.hi.callback.RequestTag;
import com.baidu.hi.common.AccountManager;
import com.baidu.hi.common.Constant;
import com.baidu.hi.common.message.BaseMessage;
import com.baidu.hi.common.sender.MsgSenderManager;
import com.baidu.hi.crypto.CertificateUtil;
import com.baidu.hi.db.ShareAppInfoDBUtil;
import com.baidu.hi.eapp.database.EappDao;
import com.baidu.hi.eapp.entity.DepartmentEntity;
import com.baidu.hi.eapp.entity.EappEntity;
import com.baidu.hi.eapp.entity.EmployeeEntity;
import com.baidu.hi.eapp.logic.EappContactLogic;
import com.baidu.hi.eapp.logic.EappLogic;
import com.baidu.hi.email.R;
import com.baidu.hi.entity.AgentInfo;
import com.baidu.hi.entity.Contact;
import com.baidu.hi.entity.Group;
import com.baidu.hi.entity.SelectParameters;
import com.baidu.hi.entity.ShareAppInfo;
import com.baidu.hi.entity.ShareInfo;
import com.baidu.hi.entity.ShareMessage;
import com.baidu.hi.entity.Topic;
import com.baidu.hi.file.bos.util.BOSNetworkTypeUtil;
import com.baidu.hi.logic.DialogManager.DialogCallback;
import com.baidu.hi.luckymoney.channel.callback.EmployeeCallback;
import com.baidu.hi.luckymoney.channel.callback.UserInfoCallback;
import com.baidu.hi.luckymoney.channel.model.LM_CHAT_TYPE;
import com.baidu.hi.luckymoney.logic.LuckyMoneyLogic;
import com.baidu.hi.request.AppInfoRequest;
import com.baidu.hi.share.ContentType;
import com.baidu.hi.share.SelectCallback;
import com.baidu.hi.ui.MainActivity;
import com.baidu.hi.utils.AppInfoUtil;
import com.baidu.hi.utils.AppStateUtil;
import com.baidu.hi.utils.BitmapUtil;
import com.baidu.hi.utils.FileMd5Util;
import com.baidu.hi.utils.FileUtil2;
import com.baidu.hi.utils.FileUtil3;
import com.baidu.hi.utils.ImageLoader;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.SelectLauncher;
import com.baidu.hi.utils.ShareDialogManager;
import com.baidu.hi.utils.ShareMultiActionReporter;
import com.baidu.hi.utils.StringUtil;
import com.baidu.hi.utils.StringUtils2;
import com.baidu.hi.utils.TaskExecutor;
import com.baidu.hi.utils.ToastUtil;
import com.baidu.hi.utils.permission.PermissionHelper;
import com.baidu.hi.widget.RoundCornerImageView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Every flow reads and writes the same instance fields, so a second share started before the first
 * dialog closes reuses and overwrites the dialog, preview and target state.
 */
public class ShareLogic {

    /**
     * Result of processImageByType, called from a TaskExecutor thread and not the UI thread, with
     * the same type, imagePath and imageBytes that were passed in, so a receiver can tell which
     * request finished.
     */
    interface ImageResultCallback {
        void onImageReady(Context context, int type, String imagePath, byte[] imageBytes, String imageName, String localPath);

        void onImageError(Context context, int type, String imagePath, byte[] imageBytes, int errorCode, String errorMsg);
    }

    /**
     * Receives share app metadata from fetchAppInfo, either straight from the local cache on the
     * calling thread or later from the request callback.
     */
    public interface AppInfoCallback {
        void onAppInfo(ShareAppInfo shareAppInfo);

        void onFail(int code, String msg);
    }

    /**
     * Volatile so that the double-checked locking in getInstance never hands out a reference to a
     * half-built object.
     */
    private static volatile ShareLogic instance = null;

    /**
     * The "send_msg" text view of whichever dialog was built last; sendMessage and
     * forwardToTargets read the remark text from it, so it is refreshed each time a share dialog
     * is built.
     */
    TextView sendMsg = null;

    /**
     * Image view that receives the decoded preview; cleared to null when a dialog is cancelled or
     * sent, and loadPreviewImage then falls back to searching the current dialog for
     * share_image_view.
     */
    ImageView previewImageView = null;

    /**
     * The share or forward dialog currently shown by the select flows; send and cancel paths
     * dismiss it only when it is still showing, then recycle the preview bitmap.
     */
    Dialog dialog = null;

    /**
     * Preview bitmap owned by this class; always replaced through setBitmap and released through
     * recycleBitmap, both synchronized on this, so the old bitmap is recycled exactly when a new
     * one arrives or the dialog closes.
     */
    private Bitmap bitmap;

    /**
     * Card dialog of the vcard flows; while it is non-null a second onSelectFinish returns at
     * once, so it works as a one-dialog-at-a-time guard and is reset to null by both buttons.
     */
    Dialog shareDialog;

    /**
     * share title
     */
    String shareTitle;

    /**
     * forward chatId
     */
    long forwardChatId;

    /**
     * forward chat Type
     */
    int forwardChatType;

    /**
     * Target of the most recent send, written on the TaskExecutor thread in the per-target loops;
     * the follow-up dialog uses the pair to open that chat, and when several targets are picked
     * the last one iterated wins.
     */
    long lastChatUserId;
    int lastChatType;
    /**
     * Target chosen while the dialog title is being built, written on the UI thread; the card
     * branch of sendMessage opens this chat after a card is sent.
     */
    long chatId = 0;
    int chatType = 0;

    /**
     * Toggled by the card confirm buttons so only every other confirm actually forwards;
     * shareVCard resets it to false before a new selection.
     */
    boolean forwardPending = false;

    /**
     * Remark editor handed over by ShareDialogManager on confirm; when set, its text wins over
     * sendMsg as the extra message, and nothing in this class clears it again.
     */
    EditText inputEditText;

    /**
     * Read by the dismiss listeners: true means a dismiss counts as a cancel that closes the
     * selection screens, false means the dismiss came from a send or from a cancel that should
     * keep those screens open.
     */
    boolean shouldHandleDismiss = true;

    public ShareLogic() {
    }

    /**
     * Lazy double-checked singleton: the first null test avoids locking once the instance exists,
     * the second one inside the lock stops two threads that both saw null from each creating an
     * instance.
     */
    public static ShareLogic getInstance() {
        if (instance == null) {
            synchronized (ShareLogic.class) {
                if (instance == null) {
                    instance = new ShareLogic();
                }
            }
        }
        return instance;
    }

    /**
     * 将系统分享的图片URI复制到本地目录，并显示第一张图片的预览
     *
     * @param context            context
     * @param shareInfo          shareInfo
     * @param uiHandler          uiHandler
     * @param shareImageDescView shareImageDescView
     */
    private void resolveSysImageUris(final Context context, final ShareMessage shareInfo, final Handler uiHandler,
                                     final ImageView shareImageDescView) {
        // Runs off the UI thread because it queries content providers and copies files; only the
        // final preview decode is posted back through uiHandler.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                List<String> nameList = new ArrayList<String>();

                String mime = null;
                String uriStr = null;
                String realFile = null;
                Cursor cr = null;

                ContentResolver contentResolver = context.getContentResolver();
                // Each URI is resolved independently and failures are only logged, so one
                // unreadable URI drops that image but never the others; a null URI becomes an
                // empty string and is skipped.
                for (Uri uri : shareInfo.imageUris) {
                    uriStr = uri == null ? "" : uri.toString(); // may be null
                    if (StringUtils2.isNotEmpty(uriStr)) {
                        if (uriStr.startsWith("content://")) {
                            try {
                                cr = contentResolver.query(uri, null, null, null, null);
                                // getColumnIndexOrThrow raises IllegalArgumentException when the
                                // provider has no such column, and moveToFirst on an empty cursor
                                // leads getString into CursorIndexOutOfBoundsException; both go to
                                // the fallback catch below.
                                int file = cr.getColumnIndexOrThrow("_data");
                                int mimeType = cr.getColumnIndexOrThrow("mime_type");
                                cr.moveToFirst();
                                realFile = cr.getString(file);
                                mime = cr.getString(mimeType);
                                cr.close();

                                // The extension comes from the mime subtype: "image/png" splits
                                // into ["image","png"] giving ".png"; a null, empty or literal
                                // "null" mime, or one with no slash, keeps ".jpg".
                                String fileExt = ".jpg"; // default
                                if (mime != null && mime.length() != 0 && !"null".equals(mime)) {
                                    if (mime.split("/").length >= 2) {
                                        fileExt = "." + mime.split("/")[1];
                                    }
                                }

                                // Files inside the app's own data directory are never copied, so a
                                // shared URI cannot make the app re-send its private files; a
                                // copyFile result other than 1 is treated as failure and the name
                                // is not recorded.
                                if (realFile != null && realFile.length() > 0 && !isAppPrivatePath(context, realFile)) {
                                    String baseName = FileUtil3.getBaseName(realFile);
                                    String localPath = Constant.SHARE_IMAGE_DIR + baseName + fileExt;
                                    int copyState = FileUtil2.copyFile(realFile, localPath);
                                    if (copyState == 1) {
                                        nameList.add(baseName + fileExt);
                                    }
                                }
                            } catch (IllegalArgumentException | CursorIndexOutOfBoundsException e) {
                                e.printStackTrace();
                                LogUtil.e("ShareLogic", "getPathByUri4kitkat::getRealPathFromUri " + e.toString());

                                // 查询失败时改为按URI解析路径，仍失败则读取输入流
                                realFile = FileUtil3.getPathFromUri(context, uri);
                                if (realFile != null && realFile.length() > 0 && !isAppPrivatePath(context, realFile)) {
                                    String baseName = FileUtil3.getFileName(uri);
                                    String localPath = Constant.SHARE_IMAGE_DIR + baseName;
                                    int copyState = FileUtil2.copyFile(realFile, localPath);
                                    if (copyState == 1) {
                                        nameList.add(baseName);
                                    }

                                } else {
                                    // The stream is cast to FileInputStream for copyStream, and
                                    // closed both inside the try and in finally; the second close
                                    // after a successful first one is harmless for a stream.
                                    InputStream is = null;
                                    try {
                                        is = contentResolver.openInputStream(uri);
                                        if (is != null) {
                                            String baseName = FileUtil3.getBaseName(uriStr);
                                            String localPath = Constant.SHARE_IMAGE_DIR + baseName + ".jpg";
                                            int copyState = FileUtil2.copyStream((FileInputStream) is, localPath);
                                            if (copyState == 1) {
                                                nameList.add(baseName + ".jpg");
                                            }
                                            is.close();
                                        }
                                    } catch (IOException e1) {
                                        e1.printStackTrace();
                                        LogUtil
                                                .e("ShareLogic",
                                                        "getRealPathFromUri Chrome Browser share" + e1.toString());
                                    } finally {
                                        if (is != null) {
                                            try {
                                                is.close();
                                            } catch (IOException e1) {
                                                e1.printStackTrace();
                                                LogUtil.e("ShareLogic", "getRealPathFromUri " + e1.toString());
                                            }
                                        }
                                    }
                                }
                            } catch (SecurityException e) {
                                e.printStackTrace();
                                LogUtil.e("ShareLogic",
                                        "getPathByUri4kitkat::getRealPathFromUri" + e.toString());
                            }
                        } else if (uriStr.startsWith("file://")) {
                            FileInputStream fis = null;
                            try {
                                fis = context.openFileInput(uriStr);
                                if (fis != null) {
                                    String baseName = FileUtil3.getBaseName(uriStr);
                                    String localPath = Constant.SHARE_IMAGE_DIR + baseName + ".jpg";

                                    int copyState = FileUtil2.copyStream(fis, localPath);
                                    if (copyState == 1) {
                                        nameList.add(baseName + ".jpg");
                                    }
                                    try {
                                        fis.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } catch (Exception e) {
                                try {
                                    realFile = Uri.decode(uriStr.replace("file://", ""));
                                    if (!isAppPrivatePath(context, realFile)) {
                                        String baseName = FileUtil3.getBaseName(realFile);
                                        String localPath = Constant.SHARE_IMAGE_DIR + baseName + ".jpg";
                                        int copyState = FileUtil2.copyFile(realFile, localPath);
                                        if (copyState == 1) {
                                            nameList.add(baseName + ".jpg");
                                        }
                                    }
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }

                            } finally {
                                if (fis != null) {
                                    try {
                                        fis.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                }

                // The existing names are cleared only when at least one image was copied, so an
                // all-failed run leaves any earlier names in place for sendMessage to use.
                if (nameList.size() != 0) { // 获取到图片才替换原列表
                    shareInfo.imageNames.clear();
                }
                shareInfo.imageNames.addAll(nameList);

                // Only the first copied image is previewed; the rest are sent but never shown in
                // the dialog.
                if (nameList.size() > 0) {
                    final String previewPath = Constant.SHARE_IMAGE_DIR + nameList.get(0);
                    // 在主线程显示预览图
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != shareImageDescView) {
                                // Decoded with a 512 size bound and RGB_565 so the preview uses
                                // half the memory of ARGB_8888; setBitmap recycles the previous
                                // preview before this one is kept.
                                Bitmap showBmp = BitmapUtil.decodeFile(previewPath, 512,
                                        Bitmap.Config.RGB_565);
                                setBitmap(showBmp);
                                shareImageDescView.setImageBitmap(showBmp);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 上报分享统计数据
     *
     * @param from 目标聊天类型，6:话题 2:群 其他:个人
     */
    private void reportShareStats(ShareMessage shareInfo, boolean isFirst, int from) {
        // Chooses a statistics bucket from the content type and the target kind: 6 reports to
        // topic, 2 to group, anything else to friend; content types not listed here report
        // nothing.
        if (shareInfo != null) {
            if (shareInfo.getContentType() == ContentType.VCARDPUBLIC) {
                if (from == 6) {
                    AppStateUtil.reportShareToTopic("p_card");
                } else if (from == 2) {
                    AppStateUtil.reportShareToGroup("p_card");
                } else {
                    AppStateUtil.reportShareToFriend("p_card");
                }
                if ("global_search".equals(shareInfo.source))
                    AppStateUtil.reportGlobalSearchShare();
            } else if (shareInfo.getContentType() == ContentType.IMAGE
                    || shareInfo.getContentType() == ContentType.SYS_IMAGE) {
                if (from == 6) {
                    AppStateUtil.reportShareToTopic("image");
                } else if (from == 2) {
                    AppStateUtil.reportShareToGroup("image");
                } else {
                    AppStateUtil.reportShareToFriend("image");
                }
            } else if (shareInfo.getContentType() == ContentType.SYS_TEXT) {
                if (from == 6) {
                    AppStateUtil.reportShareToTopic("text");
                } else if (from == 2) {
                    AppStateUtil.reportShareToGroup("text");
                } else {
                    AppStateUtil.reportShareToFriend("text");
                }
            } else if (shareInfo.getContentType() == ContentType.WEB) {
                // isFirst receives the isSelf flag from the send paths, so a web share started
                // from outside is counted as "url" while in-app web shares are split into public
                // account or plain links below.
                if (isFirst) {
                    if (from == 6) {
                        AppStateUtil.reportShareToTopic("url");
                    } else if (from == 2) {
                        AppStateUtil.reportShareToGroup("url");
                    } else {
                        AppStateUtil.reportShareToFriend("url");
                    }
                } else {
                    // A positive public id or a non-empty public name marks the link as coming
                    // from a public account ("p_url"); otherwise it counts as "hi_url".
                    if ((shareInfo.getPublicId() > 0)
                            || (shareInfo.getPublicName() != null && shareInfo.getPublicName().length() > 0)) {
                        if (from == 6) {
                            AppStateUtil.reportShareToTopic("p_url");
                        } else if (from == 2) {
                            AppStateUtil.reportShareToGroup("p_url");
                        } else {
                            AppStateUtil.reportShareToFriend("p_url");
                        }
                    } else {
                        if (from == 6) {
                            AppStateUtil.reportShareToTopic("hi_url");
                        } else if (from == 2) {
                            AppStateUtil.reportShareToGroup("hi_url");
                        } else {
                            AppStateUtil.reportShareToFriend("hi_url");
                        }
                    }
                }
            }
        }
    }

    /**
     * Starts the selection screen for forwarding plain text; the context must be a SelectActivity
     * because the selection callback is registered on it, and any other context returns without
     * forwarding.
     */
    public void forwardText(@NonNull final Context context, @NonNull final String content) {
        //文字过长不支持转发
        boolean toastId = MessageManager.getInstance().isTextTooLong(context, content, false, null);
        if (toastId) {
            ToastUtil.showToast(R.string.chat_text_length_beyond);
        }
        if (!(context instanceof SelectActivity)) {
            return;
        }
        ShareMessage share = new ShareMessage();
        share.setContentType(ContentType.TEXT);
        share.inputText = content;
        //转发文本消息
        ShareLogic.getInstance().selectAndForward((SelectActivity) context, share, new Handler(), null, false);
    }


    /**
     * Synchronized with setBitmap because the preview is set from posted UI runnables while
     * dismiss paths recycle it; nulling the field prevents a second recycle of the same bitmap.
     */
    void recycleBitmap() {
        synchronized (this) {
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }
        }
    }

    /**
     * 根据分享对象的不同构建分享界面弹出框
     *
     * @param context      context
     * @param shareInfo    shareInfo
     * @param uiHandler    uiHandler
     * @param roomName     roomName
     * @param groupName    groupName
     * @param callback     dialog回调
     */
    @SuppressLint("ResourceAsColor")
    Dialog buildShareDialog(final Context context, final ShareMessage shareInfo, final Handler uiHandler,
                            String roomName, final String groupName, String shareAppInfo, DialogCallback callback) {

        // Text forwards get a plain text dialog whose body is the joined target names; every other
        // type needs the richer preview layouts below.
        if (shareInfo.getContentType() == ContentType.TEXT) { // 文本分享给
            return DialogManager.getInstance().createTextDialog(context,
                    context.getString(R.string.forward_dialog_title), groupName,
                    context.getString(R.string.forward_dialog_leftbtn),
                    context.getString(R.string.forward_dialog_rightbtn), callback);
        } else if (shareInfo.getContentType() == ContentType.WEB
                || shareInfo.getContentType() == ContentType.VCARDPUBLIC // 公众号名片
                || shareInfo.getContentType() == ContentType.VCARDFRIEND // 好友名片
                || shareInfo.getContentType() == ContentType.VCARDGROUP // 群名片
                || shareInfo.getContentType() == ContentType.IMAGE // 图片
                || shareInfo.getContentType() == ContentType.SYS_TEXT // 系统文本
                || shareInfo.getContentType() == ContentType.SYS_IMAGE // 系统图片
                || shareInfo.getContentType() == ContentType.SYS_FILE) { // 系统文件

            View shareMainView = null; // 分享整个界面
            View fileView = null; // 系统分享
            View webView = null; // 网页、名片、图片

            // Web pages and cards share one layout, app images another, and all system shares a
            // third; the three layouts are picked by raw resource ids.
            if ((shareInfo.getContentType() == ContentType.WEB)
                    || (shareInfo.getContentType() == ContentType.VCARDFRIEND)
                    || (shareInfo.getContentType() == ContentType.VCARDGROUP)
                    || (shareInfo.getContentType() == ContentType.VCARDPUBLIC)) { // 网页、名片
                webView = View.inflate(context, 2131362480, null);
            } else if (shareInfo.getContentType() == ContentType.IMAGE) { // 图片

                webView = View.inflate(context, 2131362481, null);
            } else if (shareInfo.getContentType() == ContentType.SYS_TEXT
                    || shareInfo.getContentType() == ContentType.SYS_IMAGE
                    || shareInfo.getContentType() == ContentType.SYS_FILE) {

                fileView = View.inflate(context, 2131362479, null);
                // For system shares the title in the ShareMessage is overwritten with "send to"
                // plus the target names, so a second dialog for the same message shows the newest
                // targets.
                shareInfo.setTitle(context.getString(R.string.share_img_send_to) + groupName);
            }

            shareMainView = webView != null ? webView : fileView;
            // Reached only if no layout was inflated, which the branch conditions above do not
            // allow; the caller still gets a non-null dialog saying the send failed.
            if (shareMainView == null) {
                Dialog retDialog = DialogManager.getInstance()
                        .createMessageDialog(context, context.getString(R.string.chat_send_fail),
                                context.getString(R.string.chat_send_fail));
                retDialog.setCanceledOnTouchOutside(false);
                return retDialog;
            }

            TextView dialogTitle = (TextView) shareMainView.findViewById(com.baidu.hi.push.R.id.title);
            if (dialogTitle != null) {
                dialogTitle.setText(shareInfo.getTitle());
            }

            TextView desc = (TextView) shareMainView.findViewById(com.baidu.hi.plugin.R.id.content);
            if (desc != null) {
                String stateOrAuthValue = null;
                // With no usable summary the link itself becomes the description; only this case
                // sets stateOrAuthValue.
                if (shareInfo.getSummary() == null || shareInfo.getSummary().trim().length() == 0) {
                    stateOrAuthValue = shareInfo.getLink();
                    desc.setText(stateOrAuthValue);
                } else {
                    desc.setText(StringUtil.formatSummary(shareInfo.getSummary()));
                }
                // Content shares get a small, top-aligned, muted description; cards get a larger
                // black, centred line, matching their short summary.
                if (shareInfo.getContentType() == ContentType.WEB || shareInfo.getContentType() == ContentType.SYS_TEXT
                        || shareInfo.getContentType() == ContentType.SYS_IMAGE
                        || shareInfo.getContentType() == ContentType.IMAGE
                        || shareInfo.getContentType() == ContentType.SYS_FILE) {
                    desc.setGravity(Gravity.TOP);
                    desc.setTextSize(14);
                    desc.setTextColor(HiApplication.context.getResources()
                            .getColor(com.baidu.hi.push.R.color.team_item_desc_font));
                } else {
                    desc.setGravity(Gravity.CENTER);
                    desc.setTextSize(18);
                    desc.setTextColor(Color.BLACK);
                }
            }

            // Any image view found in the layout becomes the shared preview target so that
            // background loaders can fill it later.
            final RoundCornerImageView imageView = (RoundCornerImageView) shareMainView.findViewById(R.id.share_image_view);
            if (imageView != null) {
                previewImageView = imageView;
            }

            if ((shareInfo.getContentType() == ContentType.WEB)
                    || (shareInfo.getContentType() == ContentType.VCARDFRIEND)
                    || (shareInfo.getContentType() == ContentType.VCARDGROUP)
                    || (shareInfo.getContentType() == ContentType.VCARDPUBLIC)) { // 网页、名片

                // A non-empty thumb path means the thumbnail bytes were supplied with the share
                // and are decoded here; otherwise the thumb URL is loaded asynchronously by
                // ImageLoader.
                if (shareInfo.getThumbPath() != null && shareInfo.getThumbPath().length() > 0) {
                    byte[] imageBytes = shareInfo.getThumbData();
                    if (null != imageBytes && imageBytes.length > 0) {
                        Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                        setBitmap(bitmap);
                        if (null != imageView) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                } else {
                    ImageLoader.getInstance().displayImage(shareInfo.getThumbUrl(), imageView);
                }
            } else if (shareInfo.getContentType() == ContentType.IMAGE
                    || shareInfo.getContentType() == ContentType.SYS_TEXT
                    || shareInfo.getContentType() == ContentType.SYS_IMAGE) { // 图片 系统分享
                // Image and system shares start their preview preparation now, so the copy or
                // download runs while the user is still reading the dialog.
                loadPreviewImage(context, uiHandler, previewImageView, shareInfo);
            } else if (shareInfo.getContentType() == ContentType.SYS_FILE) {
                // System file URIs are resolved in the background; sendMessage refuses to send
                // until filePaths has been filled.
                collectSysFiles(context, shareInfo, uiHandler);
            }

            TextView shareFrom = (TextView) shareMainView.findViewById(com.baidu.hi.plugin.R.id.app_name);
            ImageView shareFromIcon = (ImageView) shareMainView.findViewById(com.baidu.hi.plugin.R.id.app_icon);
            LinearLayout shareFromGroup = (LinearLayout) shareMainView.findViewById(R.id.app_info);
            if (shareFrom != null && shareFromIcon != null && shareFromGroup != null) {
                // Without an app name the whole source row, label, icon and container, is hidden
                // rather than showing an empty label.
                if (shareInfo.getAppName() == null || shareInfo.getAppName().length() == 0) {// 没有应用名时隐藏来源
                    shareFrom.setVisibility(View.GONE);
                    shareFromIcon.setVisibility(View.GONE);
                    shareFromGroup.setVisibility(View.GONE);
                } else {
                    shareFrom.setVisibility(View.VISIBLE);
                    shareFromIcon.setVisibility(View.VISIBLE);
                    shareFromGroup.setVisibility(View.VISIBLE);
                    shareFrom.setText(shareInfo.getAppName());
                    ImageLoader.getInstance().displayIcon(shareInfo.getAppIcon(), shareFromIcon);
                }
            }

            // Cleared so the remark field never carries text from an earlier dialog; only the
            // SYS_IMAGE and SYS_FILE branches prefill it.
            sendMsg = (TextView) shareMainView.findViewById(R.id.send_msg);
            if (sendMsg != null) {
                sendMsg.setText("");
            }

            String leftBtnText = context.getString(R.string.share_dialog_cancel);
            String rightBtnText = context.getString(R.string.share_dialog_submit);

            Dialog dialog;
            // Web and app image shares keep the cancel/submit labels and force the thumbnail
            // visible; system shares switch to no/yes labels.
            if (shareInfo.getContentType() == ContentType.WEB) {

                if (imageView != null) {
                    imageView.setVisibility(View.VISIBLE);
                }
                dialog = DialogManager.getInstance().createViewDialog(context,
                        context.getString(R.string.share_dialog_title), shareMainView, leftBtnText, rightBtnText,
                        callback);
                dialog.setCanceledOnTouchOutside(false);
                return dialog;
            } else if (shareInfo.getContentType() == ContentType.IMAGE) {

                if (imageView != null) {
                    imageView.setVisibility(View.VISIBLE);
                }
                dialog = DialogManager.getInstance().createViewDialog(context,
                        context.getString(R.string.share_dialog_title), shareMainView, leftBtnText, rightBtnText,
                        callback);
                dialog.setCanceledOnTouchOutside(false);
                return dialog;
            } else if (shareInfo.getContentType() == ContentType.SYS_TEXT) {

                leftBtnText = context.getString(R.string.share_dialog_no);
                rightBtnText = context.getString(R.string.share_dialog_yes);

                dialog = DialogManager.getInstance().createViewDialog(context,
                        context.getString(R.string.share_dialog_title), shareMainView, leftBtnText, rightBtnText,
                        callback);
                dialog.setCanceledOnTouchOutside(false);
                return dialog;
            } else if (shareInfo.getContentType() == ContentType.SYS_IMAGE) {
                leftBtnText = context.getString(R.string.share_dialog_no);
                rightBtnText = context.getString(R.string.share_dialog_yes);

                // Prefills the remark with text that arrived alongside the system share, except
                // the literal "null" which shows as empty.
                if (StringUtils2.isNotEmpty(shareInfo.inputText) && sendMsg != null) {
                    sendMsg.setText(shareInfo.inputText != null && !shareInfo.inputText.equals("null")
                            ? shareInfo.inputText : "");
                }

                dialog = DialogManager.getInstance().createViewDialog(context,
                        context.getString(R.string.share_dialog_title), shareMainView, leftBtnText, rightBtnText,
                        callback);
                dialog.setCanceledOnTouchOutside(false);
                return dialog;

            } else if (shareInfo.getContentType() == ContentType.SYS_FILE) {
                leftBtnText = context.getString(R.string.share_dialog_no);
                rightBtnText = context.getString(R.string.share_dialog_yes);

                if (StringUtils2.isNotEmpty(shareInfo.inputText) && sendMsg != null) {
                    sendMsg.setText(shareInfo.inputText != null && !shareInfo.inputText.equals("null")
                            ? shareInfo.inputText : "");
                }

                dialog = DialogManager.getInstance().createViewDialog(context,
                        context.getString(R.string.share_dialog_title), shareMainView, leftBtnText, rightBtnText,
                        callback);
                dialog.setCanceledOnTouchOutside(false);
                return dialog;

            } else {
                // Only the three card types reach this branch, and they are cast to ShareInfo, so
                // a card ShareMessage has to be a ShareInfo instance.
                dialog = DialogFactory.getInstance().showShareDialog(callback, (ShareInfo) shareInfo, groupName,
                        shareAppInfo);
                dialog.setCanceledOnTouchOutside(false);
                return dialog;
            }
        } else {
            return null;
        }
    }

    /**
     * Confirmation for a relay that shows only the joined target names; the title is a fixed
     * string instead of a resource.
     */
    Dialog buildForwardDialog(final Context context, String groupName, DialogCallback callback) {
        String leftBtnText = context.getString(R.string.share_dialog_cancel);
        String rightBtnText = context.getString(R.string.ok);
        return DialogManager.getInstance().createConfirmDialog("转发给", groupName, leftBtnText, rightBtnText, callback);
    }

    /**
     * Builds, without sending, the messages one target should receive; forwardToTargets collects
     * these lists for all targets and hands them to MsgSenderManager at once. Returns null for
     * system images or files with nothing prepared.
     */
    List<BaseMessage> buildShareItems(ShareMessage shareInfo, long chatId,
                                      int chatType, String content) {
        List<BaseMessage> ret = new ArrayList<BaseMessage>();
        // The reported target is "chatId#chatType#link", e.g. chat 42 of type 2 sharing link L
        // gives "42#2#L".
        AppStateUtil.reportShareTarget("" + chatId + "#" + chatType + "#" + shareInfo.getLink());
        if (ContentType.IMAGE.equals(shareInfo.getContentType())) {

            List<ShareMessage> li = new ArrayList<ShareMessage>();
            li.add(shareInfo);
            ret = MessageManager.getInstance().buildImageMessages(li, chatId, chatType);
        } else if (ContentType.SYS_TEXT.equals(shareInfo.getContentType())) {
            ret.add(MessageManager.getInstance().buildTextMessage(chatId, chatType, shareInfo.getSummary()));
            if (content != null && content.length() != 0) {
                ret.add(MessageManager.getInstance().buildTextMessage(chatId, chatType, content));
            }
        } else if (ContentType.SYS_IMAGE.equals(shareInfo.getContentType())) {
            // Each copied system image becomes its own IMAGE item pointing into the share
            // directory, and only the final item carries the remark.
            if (shareInfo.imageNames != null) {
                List<ShareMessage> li = new ArrayList<ShareMessage>();
                int i = 0;
                int size = shareInfo.imageNames.size();
                if (size > 0) {
                    for (String name : shareInfo.imageNames) {
                        ContentType type = ContentType.IMAGE;
                        ShareMessage item = new ShareInfo(null, null, null, null, null, new byte[]{}, null, type, null, new byte[]{});
                        // A name splits at dots: "photo.png" gives imageName "photo" and imageExt
                        // ".png"; "a.b.jpg" keeps only "a" and ".b"; a name without a dot gets an
                        // empty extension.
                        String[] imgParts = name.split("\\.");
                        item.imageName = imgParts[0];
                        item.imageExt = imgParts.length > 1 ? "." + imgParts[1] : "";
                        item.imagePath = Constant.SHARE_IMAGE_DIR + name;
                        i++;
                        // i is 1-based, so this matches only the final item; with three images the
                        // remark rides on the third with sendDelay 3*200+1000 = 1600.
                        if ((i - 1) == (size - 1)) {
                            item.inputText = content;
                            item.sendDelay = i * 200 + 1000;
                        }
                        li.add(item);
                    }
                    return MessageManager.getInstance().buildImageMessages(li, chatId, chatType);
                }
            }
            return null;
        } else if (ContentType.SYS_FILE.equals(shareInfo.getContentType())) {
            if (shareInfo.filePaths != null && shareInfo.filePaths.size() > 0) {
                return MessageManager.getInstance().buildFileMessages(shareInfo.filePaths, chatId, chatType, content);
            }
            return null;
        } else if (ContentType.VCARDPUBLIC.equals(shareInfo.getContentType())
                || ContentType.VCARDFRIEND.equals(shareInfo.getContentType())
                || ContentType.VCARDGROUP.equals(shareInfo.getContentType())) {
            // Cards go through buildVCardMessage with type before id, the reverse of the text
            // builder's argument order.
            ret.add(MessageManager.getInstance().buildVCardMessage((ShareInfo) shareInfo, chatType, chatId));
        } else {
            ret = MessageManager.getInstance().buildShareMessages(shareInfo, chatType, chatId);
        }
        return ret;
    }

    /**
     * 查询结果为1时显示角标
     *
     * @param userId   userId
     * @param imageView imageView
     */
    public void showBadgeWhenEnabled(final long userId, final ImageView imageView) {
        // Asks for the corp ids of one user; the placeholder 0 value only seeds the key for the
        // request.
        LongSparseArray<Integer> infos = new LongSparseArray<Integer>();
        infos.put(userId, 0);

        GroupManager.getInstance().fetchCorpIdsFromNet(new GroupManager.CorpIdsCallback() {
            @Override
            public void onCorpIdsReceived(LongSparseArray<List<Integer>> corpArray) {
                // The badge is shown only when the reply contains this user and the first value in
                // the list is 1; any other outcome leaves the view as it was.
                if (corpArray != null && corpArray.indexOfKey(userId) >= 0 && corpArray.get(userId).get(0) == 1) {
                    HiApplication.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        }, infos);
    }

    /**
     * 名片中展示部门信息
     *
     * @param userId    userId
     * @param groupText groupText
     * @param imageView imageView
     */
    @SuppressLint("SetTextI18n")
    public void displayVCardDept(final long userId, final TextView groupText, final ImageView imageView) {
        LogUtil.I("ShareLogic", "ShareLogic::displayVCardDept begin");
        // For the logged-in user the department comes from the local account and the view is
        // updated on the calling thread; for anyone else it is fetched and posted to the main
        // thread.
        if (AccountManager.getInstance().getUid() == userId) {
            if (AccountManager.getInstance().getCurrentUser().isCorpUser()) {
                List<DepartmentEntity> departmentEntities = AccountManager.getInstance().getCurrentUser().getEmployee()
                        .parseAndGetDepartmentEntities();
                if (departmentEntities.size() > 0) {
                    groupText.setVisibility(View.VISIBLE);
                    groupText.setText(HiApplication.getInstance().getResources()
                            .getString(R.string.vcard_group_dept_prefix) + departmentEntities.get(0).getDepartmentName());
                }
            }

        } else {
            // Only the first department is shown, prefixed by the resource text; an empty list
            // leaves the views hidden.
            EmployeeCallback successCallback = new EmployeeCallback() {
                @Override
                public void onEmployee(final EmployeeEntity employee) {

                    LogUtil.I("ShareLogic", "ShareLogic::displayLeftVCardFriend::onSuccess::获取名片中联系人企业信息成功");
                    if (employee != null) {
                        HiApplication.getInstance().runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                List<DepartmentEntity> departmentEntities = employee.parseAndGetDepartmentEntities();
                                LogUtil.I("ShareLogic", "ShareLogic::displayLeftVCardFriend::onSuccess::departmentEntities-》" + departmentEntities.toString());
                                if (0 < departmentEntities.size()) {
                                    imageView.setVisibility(View.VISIBLE);
                                    groupText.setVisibility(View.VISIBLE);
                                    groupText.setText(HiApplication.getInstance().getResources().
                                            getString(R.string.vcard_group_dept_prefix) + departmentEntities.get(0).getDepartmentName());
                                }
                            }
                        });
                    }
                }
            };
            EappContactLogic.getInstance().queryCorpInfo(userId, successCallback);
        }
    }

    /**
     * 名片中展示联系人信息
     *
     * @param userId    userId
     * @param name      name
     * @param groupText groupText
     * @param imageView imageView
     * @param isEnabled isEnabled
     */
    public void displayLeftVCardFriend(final long userId, final TextView name, final TextView groupText,
                                       final ImageView imageView, boolean isEnabled) {
        // Fills a card's name, corp icon and department for someone who is not a local friend; for
        // a local friend it returns immediately.
        LogUtil.I("ShareLogic", "ShareLogic::displayLeftVCardFriend begin");
        if (FriendManager.getInstance().getFriend(userId) != null) {
            return;
        }
        if (AccountManager.getInstance().getUid() == userId) {
            // Own card: display name from the account, and department only when the account is a
            // corp user.
            HiApplication.getInstance().runOnMainThread(new Runnable() {
                @SuppressLint("SetTextI18n")
                @Override
                public void run() {
                    name.setText(AccountManager.getInstance().getCurrentUser().getDisplayName());

                    if (AccountManager.getInstance().getCurrentUser().isCorpUser()) {
                        List<DepartmentEntity> departmentEntities = AccountManager.getInstance().getCurrentUser()
                                .getEmployee().parseAndGetDepartmentEntities();
                        if (departmentEntities.size() > 0) {
                            groupText.setVisibility(View.VISIBLE);
                            groupText.setText(HiApplication.getInstance().getResources()
                                    .getString(R.string.vcard_group_dept_prefix) + departmentEntities.get(0).getDepartmentName());
                        }
                    }
                }
            });
        } else {
            UserInfoCallback successCallback = new UserInfoCallback() {
                @Override
                public void onUserInfo(final Contact friends) {

                    LogUtil.I("ShareLogic", "ShareLogic::displayLeftVCardFriend::onSuccess::获取名片中非本地联系人成功");
                    if (friends != null) {
                        HiApplication.getInstance().runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                // The corp icon needs both sides to be corp members; otherwise it
                                // is hidden explicitly because the view may be reused.
                                if (friends.isCorpContact() && AccountManager.getInstance().getCurrentUser().isCorpUser()) {
                                    LogUtil.I("ShareLogic",
                                            "ShareLogic::displayLeftVCardFriend::onSuccess::run::显示企业icon");
                                    imageView.setVisibility(View.VISIBLE);
                                } else {
                                    LogUtil.I("ShareLogic",
                                            "ShareLogic::displayLeftVCardFriend::onSuccess::run::不显示企业icon");
                                    imageView.setVisibility(View.GONE);
                                }
                            }
                        });

                        // For a corp pair a second lookup fetches the employee record to fill the
                        // department, and the name view is not updated on this path; for everyone
                        // else only the show name is set.
                        if (friends.isCorpContact() && AccountManager.getInstance().getCurrentUser().isCorpUser()) {

                            EmployeeCallback successEmployeeCallback = new EmployeeCallback() {
                                @Override
                                public void onEmployee(final EmployeeEntity employee) {

                                    LogUtil.I("ShareLogic", "ShareLogic::displayLeftVCardFriend::onSuccess::获取名片中联系人企业信息成功");
                                    if (employee != null) {
                                        HiApplication.getInstance().runOnMainThread(new Runnable() {
                                            @SuppressLint("SetTextI18n")
                                            @Override
                                            public void run() {
                                                List<DepartmentEntity> departmentEntities = employee.parseAndGetDepartmentEntities();
                                                if (0 < departmentEntities.size()) {
                                                    LogUtil.I("ShareLogic", "ShareLogic::displayLeftVCardFriend::onSuccess::run::显示企业信息");
                                                    groupText.setVisibility(View.VISIBLE);
                                                    groupText.setText(HiApplication.getInstance().getResources().
                                                            getString(R.string.vcard_group_dept_prefix) + departmentEntities.get(0).getDepartmentName());
                                                }
                                            }
                                        });

                                    }
                                }
                            };
                            EappContactLogic.getInstance().queryCorpInfo(userId, successEmployeeCallback);

                        } else {
                            HiApplication.getInstance().runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    name.setText(friends.getShowName());
                                }
                            });
                        }
                    }
                }
            };
            ContactDataLogic.getInstance().bindFriendEntry(successCallback, userId);
        }
    }

    /**
     * Returns app metadata for an api key, preferring the local cache and requesting it from the
     * network when the cache is missing, too short or older than thirty hours.
     */
    public void fetchAppInfo(final Activity activity, final String apiKey,
                             final AppInfoCallback callback) {
        // Server time in seconds becomes the "t" parameter; using server time keeps the timestamp
        // consistent with the server rather than the device clock.
        long ts = ServerTimeManager.getInstance().getServerTime() / 1000;

        ShareAppInfo shareAppInfo = ShareAppInfoDBUtil.getInstance().findByAppKey(apiKey);
        // A cached entry whose JSON is null or at most 10 characters is treated as missing and
        // refetched.
        if (shareAppInfo == null || shareAppInfo.getJson() == null || shareAppInfo.getJson().length() <= 10) {
            // The signature is the MD5 of the api key, the timestamp and a constant suffix
            // concatenated, e.g. key "k" at 1000 signs "k1000" plus that suffix.
            String argList = "api_key=" + apiKey + "&t=" + ts + "&sign=" +
                    StringUtil.md5(apiKey + ts + "SIGN_SALT_PLACEHOLDER");
            AppInfoRequest request = new AppInfoRequest(argList);
            request.setCallback(new Callback() {

                @Override
                public void onSuccess(RequestTag tag, String method) {
                    LogUtil.d("ShareLogic", method + "");

                    ShareAppInfo shareAppInfo = ShareAppInfo.parseShareAppInfo(method);
                    // Only errorCode 200 counts as success; the caller is answered before the
                    // entry is stored, and any other code or an unparsable reply goes to onFail,
                    // with code 0 and a null message when parsing gave nothing.
                    if (shareAppInfo != null && shareAppInfo.getErrorCode() == 200) {
                        callback.onAppInfo(shareAppInfo);

                        // Only replies whose JSON is longer than 10 characters are cached, the
                        // same threshold the lookup above uses.
                        if (shareAppInfo.getJson() != null && shareAppInfo.getJson().length() > 10) {
                            ShareAppInfoDBUtil.getInstance().saveShareAppInfo(shareAppInfo);
                        }
                        return;
                    }
                    LogUtil.d("ShareLogic", method + "");
                    callback.onFail(shareAppInfo != null ? shareAppInfo.getErrorCode() : 0,
                            shareAppInfo != null ? shareAppInfo.getErrorMsg() : null);
                }

                @Override
                public void onFailure(RequestTag tag, String method) {
                    // All transport failures are reported to the caller as code 404 with the
                    // network error text.
                    callback.onFail(404, activity.getString(R.string.share_img_net_error));
                }
            });
            request.load(activity);
        } else {
            // 本地缓存超过30小时则重新获取
            if (ServerTimeManager.getInstance().getServerTime() - shareAppInfo.getFetchTime() > 30 * 60 * 60 * 1000) {
                // The age limit is 30*60*60*1000 = 108,000,000 ms; the refresh request is the same
                // signed query plus "&v=1".
                String argList = "api_key=" + apiKey + "&t=" + ts + "&sign=" +
                        StringUtil.md5(apiKey + ts + "SIGN_SALT_PLACEHOLDER") + "&v=1";
                AppInfoRequest request = new AppInfoRequest(argList);
                request.setCallback(new Callback() {

                    @Override
                    public void onSuccess(RequestTag tag, String method) {
                        ShareAppInfo shareAppInfo = ShareAppInfo.parseShareAppInfo(method);
                        if (shareAppInfo.getErrorCode() == 200) {
                            callback.onAppInfo(shareAppInfo);

                            if (shareAppInfo != null && shareAppInfo.getJson() != null
                                    && shareAppInfo.getJson().length() > 10) {
                                ShareAppInfoDBUtil.getInstance().saveShareAppInfo(shareAppInfo);
                            }
                        } else {
                            callback.onFail(shareAppInfo.getErrorCode(), shareAppInfo.getErrorMsg());
                        }
                    }

                    @Override
                    public void onFailure(RequestTag tag, String method) {
                        callback.onFail(404, activity.getString(R.string.share_img_net_error));
                    }
                });
                request.load(activity);
            } else {
                // A fresh cached entry answers synchronously, before fetchAppInfo returns.
                callback.onAppInfo(shareAppInfo);
            }
        }

    }

    /**
     * 按照不同格式的图片链接处理获取本地存储的图片名字和图片文件
     *
     * @param context      context
     * @param type         type
     * @param imagePath    imagePath
     * @param imageBytes   imageBytes
     * @param uiHandler    uiHandler
     * @param resultResult resultResult
     */
    void processImageByType(final Context context, final int type, final String imagePath, final byte[] imageBytes,
                            final Handler uiHandler, final ImageResultCallback resultResult) {
        // Resolves one image into a file in the share directory; each type path ends in exactly
        // one onImageReady or onImageError, except where it re-enters itself with type 0, which
        // schedules a new background task.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final String uriStr = imagePath;
                final byte[] imageData = imageBytes;
                String localImageName = null;
                String localImagePath = null;
                Cursor cr = null;
                int resultCode = 1;
                FileInputStream fis = null;
                switch (type) {
                    // A plain local path is copied as base name plus ".jpg"; 471 marks a failed
                    // copy and 472 an empty path.
                    case 0: // 本地文件

                        String uriNameStr = uriStr;
                        if (uriNameStr != null && uriNameStr.length() > 0) {
                            localImageName = FileUtil3.getBaseName(uriNameStr);
                            localImagePath = Constant.SHARE_IMAGE_DIR + localImageName + ".jpg";
                            resultCode = FileUtil2.copyFile(uriNameStr, localImagePath);
                            if (resultCode == 1) {
                                resultResult.onImageReady(context, type,
                                        imagePath, imageBytes, localImageName, localImagePath);
                            } else {
                                resultResult.onImageError(context, type, imagePath,
                                        imageBytes, 471, context.getString(R.string.share_img_copy_error));
                            }
                        } else {
                            resultResult.onImageError(context, type, imagePath, imageBytes,
                                    472, context.getString(R.string.share_img_path_error));
                        }
                        break;
                    case 1: {// 图片字节数据
                        if (imageData != null && imageData.length > 0) {
                            // Raw bytes are named by their MD5, so the same bytes always land on
                            // the same file; 473 marks a failed write and 474 empty data.
                            localImageName = FileMd5Util.toMd5(imageData, false);
                            localImagePath = Constant.SHARE_IMAGE_DIR + localImageName + ".jpg";

                            resultCode = FileUtil2.writeBytes(imageData, localImagePath);
                            if (resultCode == 1) {
                                resultResult.onImageReady(context, type,
                                        imagePath, imageBytes, localImageName, localImagePath);
                            } else {
                                resultResult.onImageError(context, type, imagePath,
                                        imageBytes, 473, context.getString(R.string.share_img_save_error));
                            }
                        } else {
                            resultResult.onImageError(context, type, imagePath, imageBytes,
                                    474, context.getString(R.string.share_img_content_error));
                        }
                        break;
                    }
                    case 2: { // 网络图片链接

                        final String sharePictureUrl = uriStr;
                        // Network images are named by the MD5 of the URL, so a URL downloaded
                        // before is found on disk and not fetched again.
                        localImageName = StringUtil.md5(sharePictureUrl);
                        localImagePath = Constant.SHARE_IMAGE_DIR + localImageName + ".jpg";

                        if (new File(localImagePath).exists()) {
                            processImageByType(context, 0, localImagePath, imageBytes, uiHandler, resultResult);
                        } else {
                            // The download is started from the UI handler and its listener may run
                            // on the UI thread, so the PNG encoding and file write below happen
                            // there.
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ImageLoader.getInstance().loadImage(sharePictureUrl,
                                            new ImageLoadingListener() {

                                                @Override
                                                public void onLoadingStarted(String imageUri, View view) {
                                                    resultResult.onImageError(context, type, uriStr, imageData,
                                                            476,
                                                            context.getString(R.string.share_img_download_error));
                                                }

                                                @Override
                                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                                    resultResult.onImageError(context, type, uriStr, imageData,
                                                            476,
                                                            context.getString(R.string.share_img_download_error));
                                                }

                                                @Override
                                                public void onLoadingCancelled(String imageUri, View view) {
                                                    resultResult.onImageError(context, type, uriStr, imageData,
                                                            475,
                                                            context.getString(R.string.share_img_download_error));
                                                }

                                                @Override
                                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                                                    // Completions for other URIs are ignored, so only
                                                    // the requested image is saved.
                                                    if (sharePictureUrl.equals(imageUri)) {
                                                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                                        // Re-encodes as PNG at quality 100 and writes those
                                                        // bytes to the MD5-named path; the loaded bitmap is
                                                        // recycled afterwards because only the file is used.
                                                        loadedImage.compress(Bitmap.CompressFormat.PNG, 100, baos);

                                                        byte[] netImageData = baos.toByteArray();
                                                        try {
                                                            baos.close();
                                                        } catch (IOException e) {
                                                            LogUtil.e("", "Exception", e);
                                                        }

                                                        loadedImage.recycle();

                                                        String name = StringUtil.md5(sharePictureUrl);
                                                        String localPath = Constant.SHARE_IMAGE_DIR + name + ".jpg"; // 本地文件
                                                        int copyState = FileUtil2.writeBytes(netImageData, localPath);
                                                        if (copyState == 1) {
                                                            // Once saved, the image is treated as a local file
                                                            // so the ready callback gets the same name and path
                                                            // as the cached case.
                                                            processImageByType(context, 0, localPath, imageBytes,
                                                                    uiHandler, resultResult);
                                                        } else {
                                                            resultResult.onImageError(context, type, uriStr,
                                                                    imageData, 473,
                                                                    context.getString(R.string.share_img_save_error));
                                                        }
                                                    }
                                                }
                                            }, null);
                                }
                            });
                        }
                        break;
                    }
                    case 3: // 内容提供者
                        Uri uri = Uri.parse(uriStr);
                        cr = context.getContentResolver().query(uri, null, null, null, null);
                        try {
                            int file = cr.getColumnIndexOrThrow("_data");
                            cr.moveToFirst();
                            localImagePath = cr.getString(file);
                            cr.close();
                            if (localImagePath != null && localImagePath.length() > 0
                                    && !isAppPrivatePath(context, localImagePath)) {
                                processImageByType(context, 0, localImagePath, imageBytes,
                                        uiHandler, resultResult);
                            } else {
                                resultResult.onImageError(context, type, uriStr, imageData,
                                        476,
                                        context.getString(R.string.share_img_download_error));
                            }
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                            resultResult.onImageError(context, type, uriStr, imageData,
                                    476,
                                    context.getString(R.string.share_img_download_error));
                        }
                        break;
                    case 4: // file:// 开头的文件
                        try {
                            fis = context.openFileInput(uriStr);
                            if (fis != null) {
                                try {
                                    localImageName = FileUtil3.getBaseName(uriStr);
                                    localImagePath = Constant.SHARE_IMAGE_DIR + localImageName + ".jpg";

                                    resultCode = FileUtil2.copyStream(fis, localImagePath);

                                    if (resultCode == 1) {
                                        resultResult.onImageReady(context, type,
                                                imagePath, imageBytes, localImageName, localImagePath);
                                    } else {
                                        resultResult.onImageError(context, type, imagePath,
                                                imageBytes, 471, context.getString(R.string.share_img_copy_error));
                                    }
                                    try {
                                        fis.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    resultResult.onImageError(context, type, uriStr,
                                            imageData, 476,
                                            context.getString(R.string.share_img_download_error));
                                }
                            } else {
                                resultResult.onImageError(context, type, uriStr,
                                        imageData, 476,
                                        context.getString(R.string.share_img_download_error));
                            }
                        } catch (Exception e) {
                            try {
                                String originalName = uriStr.replace("file://", "");
                                if (isAppPrivatePath(context, originalName)) {
                                    resultResult.onImageError(context, type, uriStr,
                                            imageData, 476,
                                            context.getString(R.string.share_img_download_error));
                                } else {
                                    localImageName = FileUtil3.getBaseName(originalName);
                                    localImagePath = Constant.SHARE_IMAGE_DIR + localImageName + ".jpg";

                                    resultCode = FileUtil2.copyFile(originalName, localImagePath);

                                    if (resultCode == 1) {
                                        // Here the ready callback receives the stripped path
                                        // rather than the original URI, unlike the other cases.
                                        resultResult.onImageReady(context, type,
                                                originalName, imageBytes, localImageName, localImagePath);
                                    } else {
                                        resultResult.onImageError(context, type, originalName,
                                                imageBytes, 471, context.getString(R.string.share_img_copy_error));
                                    }
                                }
                            } catch (Exception e1) {
                                e1.printStackTrace();
                                resultResult.onImageError(context, type, uriStr,
                                        imageData, 476,
                                        context.getString(R.string.share_img_download_error));
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    void loadPreviewImage(final Context context, final Handler handler, final ImageView imageView,
                          final ShareMessage shareMessage) {
        // Only IMAGE shares are resolved here; SYS_IMAGE is handed to resolveSysImageUris and
        // every other type returns without doing anything.
        if (shareMessage.getContentType() == ContentType.IMAGE) {
            int type;
            if (shareMessage.imageData != null && shareMessage.imageData.length > 0) {
                type = 1;
            } else if (shareMessage.imagePath != null && shareMessage.imagePath.length() > 0) {
                if (shareMessage.imagePath.startsWith("file://")) {
                    type = 4;
                } else if (shareMessage.imagePath.startsWith("content://")) {
                    type = 3;
                } else {
                    try {
                        File localFile = new File(shareMessage.imagePath);
                        if (localFile.exists()) {
                            type = 0;
                        } else {
                            type = 2;
                        }
                    } catch (Exception e) {
                        type = 2;
                    }
                }
            } else {
                return;
            }
            // imageState 2 means loading; sendMessage and forwardToTargets wait while it is 2,
            // treat 1 as ready and retry on 0 or 3.
            shareMessage.imageState = 2;
            processImageByType(context, type, shareMessage.imagePath, shareMessage.imageData, handler,
                    new ImageResultCallback() {
                @Override
                public void onImageReady(Context context, int type, String imagePath, byte[] imageBytes,
                                         String imageName, String localPath) {

                    // The message is switched to the local copy, so the send paths use the copied
                    // file and not the source URI.
                    shareMessage.imagePath = localPath;
                    shareMessage.imageName = imageName;
                    shareMessage.imageState = 1;
                    final Bitmap loadedImage = BitmapUtil
                            .decodeFile(shareMessage.imagePath, 512, Bitmap.Config.RGB_565);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ImageView im = imageView;
                            // previewImageView may have been cleared since the call; the open
                            // dialog is then searched for its share_image_view.
                            if (im == null && dialog != null) {
                                im = (ImageView) dialog.findViewById(R.id.share_image_view);
                            }
                            if (im != null) {
                                im.setImageBitmap(loadedImage);
                            }
                            setBitmap(loadedImage);
                        }
                    });
                }

                @Override
                public void onImageError(Context context, int type, String imagePath, byte[] imageBytes,
                                         int errorCode, String errorMsg) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Posted to the handler like the success path, so the state changes on
                            // the same thread that reads it when Send is pressed.
                            shareMessage.imageState = 3;
                        }
                    });
                }
            });
        } else if (shareMessage.getContentType() == ContentType.SYS_IMAGE) {
            resolveSysImageUris(context, shareMessage, handler, imageView);
        }
    }

    /**
     * Resolves shared file URIs to real paths in the background, skipping blanks and files inside
     * the app's data directory.
     */
    void collectSysFiles(final Context context, final ShareMessage shareMessage, final Handler uiHandler) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String fileRealPath = null;
                List<String> fileList = new ArrayList<String>();
                for (Uri uri : shareMessage.fileUris) {
                    fileRealPath = FileUtil3.getPathFromUri(context, uri);
                    if (StringUtils2.isNotBlank(fileRealPath) && !isAppPrivatePath(context, fileRealPath)) {
                        fileList.add(fileRealPath);
                    }
                }
                // Unlike the image list, filePaths is always replaced, so if every URI fails it
                // ends up empty and sending is refused.
                shareMessage.filePaths.clear();
                shareMessage.filePaths.addAll(fileList);
            }
        });
    }

    /**
     * Registers a card-forward callback without starting the selection screen; it sends to
     * forwardChatId and forwardChatType and titles the dialog with shareTitle, which in this class
     * only shareVCard assigns.
     */
    public void setupForwardSelect(final SelectActivity activity) {
        activity.setSelectCallback(new SelectCallback() {
            public void onSelectFinish(final Activity[] selectActivitys,
                                       final Map<Integer, List<Long>> selectedIds) {
                if (shareDialog != null) return;

                // An empty selection means the user backed out, so all selection screens are
                // closed without a dialog.
                if (selectedIds == null || selectedIds.size() <= 0) {
                    LogUtil.i("VCardShare", "ShareLogic::onSelectFinish [else] selectActivitys->"
                            + Arrays.toString(selectActivitys) + " selectedIds->" + selectedIds);
                    finishActivities(selectActivitys);
                    return;
                }

                LogUtil.i("VCardShare", "ShareLogic::onSelectFinish [if] selectActivitys->"
                        + Arrays.toString(selectActivitys) + " selectedIds->" + selectedIds);
                int type = -1;
                long id = -1;
                // Only one card is shared: each id overwrites the previous, so for {1:[5,9]} the
                // result is type 1, id 9, and the entry iterated last wins across types.
                for (Map.Entry<Integer, List<Long>> entry : selectedIds.entrySet()) {
                    if (entry.getValue() == null) {
                        continue;
                    }
                    for (Long l : entry.getValue()) {
                        id = l;
                        type = entry.getKey();
                    }
                }
                LogUtil.i("VCardShare", "ShareLogic::onSelectFinish [if] type->" + type + " id->" + id);

                final ShareInfo shareInfo = new ShareInfo();
                shareInfo.setPlatform("android");
                shareInfo.setSiteUrl("www.baidu.com");
                shareInfo.source = AccountManager.getInstance().getUid() + "";
                String desc = "";
                // 1 builds a friend card, 2 a group card and 7 an agent card; every other type, 6
                // included, and any id not found locally returns with no dialog.
                switch (type) {
                    case 1:
                        Contact user = FriendManager.getInstance().getFriend(id);
                        if (user != null) {
                            String ord = user.nickName;
                            desc = user.getShowName();
                            if (ord == null || ord.length() == 0) {
                                ord = "";
                            }
                            shareInfo.setTitle(ord);
                            shareInfo.setSummary(user.baiduId);//群名片为群id，个人名片此处为百度id
                            shareInfo.setContentType(ContentType.VCARDFRIEND);

                            String[] picture = user.getAvatarParts();
                            if (picture != null) {
                                shareInfo.setAvatarUrl(picture[0]);
                                shareInfo.setAvatarMd5(picture[1]);
                            }
                            // param carries the numeric id of the carded user, group or agent for
                            // the receiver.
                            shareInfo.param = user.imId + "";
                        } else {
                            return;
                        }
                        break;
                    case 2:
                        Group group = GroupManager.getInstance().getGroupById(id);
                        if (group != null) {
                            shareInfo.setTitle(group.getDisplayName());
                            shareInfo.setSummary(group.gid + "");//群名片为群id，个人名片此处为百度id
                            shareInfo.setContentType(ContentType.VCARDGROUP);

                            String[] picture = group.getAvatarParts();
                            if (picture != null) {
                                shareInfo.setAvatarUrl(picture[0]);
                                shareInfo.setAvatarMd5(picture[1]);
                            }
                            shareInfo.param = group.gid + "";
                        } else {
                            return;
                        }
                        break;
                    case 7:
                        AgentInfo agent = AgentInfoLogic.getInstance().getAgent(id);
                        if (agent != null) {
                            shareInfo.setTitle(agent.getShowName());
                            shareInfo.setSummary(agent.getDescription());
                            shareInfo.setContentType(ContentType.VCARDPUBLIC);
                            shareInfo.setIconUrl(agent.getAvatar());
                            shareInfo.param = agent.getAgentId() + "";
                        } else {
                            return;
                        }
                        break;
                    case 6:
                        return;
                    default:
                        return;
                }

                // leftLogic serves both the Cancel button and the dismiss listener, so it
                // dismisses and resets shareDialog whichever way the dialog closes.
                final DialogCallback cb = new DialogCallback() {

                    public boolean leftLogic() {
                        AppStateUtil.reportVCardCancel();
                        if (shareDialog != null) {
                            shareDialog.dismiss();
                        }
                        shareDialog = null;
                        return true;
                    }

                    public boolean rightLogic() {
                        AppStateUtil.reportVCardConfirm();
                        // The forward runs on TaskExecutor, so finishActivities is called from
                        // that thread as well.
                        TaskExecutor.getInstance().execute(new Runnable() {

                            @Override
                            public void run() {
                                // The first confirm forwards, closes the screens and sets the
                                // flag; a later confirm with the flag set only resets it without
                                // sending.
                                if (forwardPending) {
                                    forwardPending = false;
                                } else {
                                    forwardMessage(shareInfo, forwardChatId, forwardChatType, shareInfo.inputText);

                                    finishActivities(selectActivitys);
                                    forwardPending = true;
                                }
                            }

                        });

                        shareDialog = null;
                        return true;
                    }
                };
                if (shareDialog == null) {
                    shareDialog = DialogFactory.getInstance().showShareDialog(cb, shareInfo, shareTitle, desc);
                }
                LogUtil.i("VCardShare", "ShareLogic:");

                if (shareDialog != null) {
                    // Dismissal through back or outside touch also runs leftLogic, so shareDialog
                    // is reset and a cancel is reported.
                    shareDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        public void onDismiss(final DialogInterface dialog) {
                            if (cb != null) {
                                cb.leftLogic();
                            }
                        }
                    });
                    shareDialog.show();
                }
            }

            // Parcelable members required by SelectCallback; the callback writes nothing, so its
            // fields are not preserved if it is parcelled.
            public int describeContents() {
                return 0;
            }

            public void writeToParcel(final Parcel dest, final int flags) {
            }
        });
    }

    /**
     * Opens the selection screen to pick a card to send into the given chat; the target, title and
     * pending flag are kept in fields for the callback.
     */
    public void shareVCard(final SelectActivity activity, final long chatId,
                           final int chatType, final String title) {
        forwardPending = false;
        shareTitle = title;
        forwardChatId = chatId;
        forwardChatType = chatType;

        LogUtil.i("VCardShare", "ShareLogic::shareVCard");

        Bundle bundle = new Bundle();
        bundle.putBoolean("share", true);

        // Mode 0, select type 23 and filter 1 are SelectActivity settings; the title resource
        // labels the screen.
        SelectParameters parameters = new SelectParameters();
        parameters.setMode(0);
        parameters.setTitle(activity.getResources().getString(R.string.forward_vcard));
        parameters.setSelectType(23);
        parameters.setFilterType(1);

        activity.setSelectCallback(new SelectCallback() {
            public void onSelectFinish(final Activity[] selectActivitys,
                                       final Map<Integer, List<Long>> selectedIds) {
                if (shareDialog != null) return;

                if (selectedIds == null || selectedIds.size() <= 0) {
                    LogUtil.i("VCardShare", "ShareLogic::onSelectFinish [else] selectActivitys->"
                            + Arrays.toString(selectActivitys) + " selectedIds->" + selectedIds);
                    finishActivities(selectActivitys);
                    return;
                }

                LogUtil.i("VCardShare", "ShareLogic::onSelectFinish [if] selectActivitys->"
                        + Arrays.toString(selectActivitys) + " selectedIds->" + selectedIds);
                int type = -1;
                long id = -1;
                for (Map.Entry<Integer, List<Long>> entry : selectedIds.entrySet()) {
                    if (entry.getValue() == null) {
                        continue;
                    }
                    for (Long l : entry.getValue()) {
                        id = l;
                        type = entry.getKey();
                    }
                }
                LogUtil.i("VCardShare", "ShareLogic::onSelectFinish [if] type->" + type + " id->" + id);

                final ShareInfo shareInfo = new ShareInfo();
                shareInfo.setPlatform("android");
                shareInfo.setSiteUrl("www.baidu.com");
                shareInfo.source = AccountManager.getInstance().getUid() + "";
                String desc = "";
                switch (type) {
                    case 1:
                        Contact user = FriendManager.getInstance().getFriend(id);
                        if (user != null) {
                            String ord = user.nickName;
                            desc = user.getShowName();
                            if (ord == null || ord.length() == 0) {
                                ord = "";
                            }
                            shareInfo.setTitle(ord);
                            shareInfo.setSummary(user.baiduId);//群名片为群id，个人名片此处为百度id
                            shareInfo.setContentType(ContentType.VCARDFRIEND);

                            String[] picture = user.getAvatarParts();
                            if (picture != null) {
                                shareInfo.setAvatarUrl(picture[0]);
                                shareInfo.setAvatarMd5(picture[1]);
                            }
                            shareInfo.param = user.imId + "";
                        } else {
                            return;
                        }
                        break;
                    case 2:
                        Group group = GroupManager.getInstance().getGroupById(id);
                        if (group != null) {
                            shareInfo.setTitle(group.getDisplayName());
                            shareInfo.setSummary(group.gid + "");//群名片为群id，个人名片此处为百度id
                            shareInfo.setContentType(ContentType.VCARDGROUP);

                            String[] picture = group.getAvatarParts();
                            if (picture != null) {
                                shareInfo.setAvatarUrl(picture[0]);
                                shareInfo.setAvatarMd5(picture[1]);
                            }
                            shareInfo.param = group.gid + "";
                        } else {
                            return;
                        }
                        break;
                    case 7:
                        AgentInfo agent = AgentInfoLogic.getInstance().getAgent(id);
                        if (agent != null) {
                            shareInfo.setTitle(agent.getShowName());
                            shareInfo.setSummary(agent.getDescription());
                            shareInfo.setContentType(ContentType.VCARDPUBLIC);
                            shareInfo.setIconUrl(agent.getAvatar());
                            shareInfo.param = agent.getAgentId() + "";
                        } else {
                            return;
                        }
                        break;
                    case 6:
                        return;
                    default:
                        return;
                }

                final DialogCallback cb = new DialogCallback() {

                    public boolean leftLogic() {
                        AppStateUtil.reportVCardCancel();
                        if (shareDialog != null) {
                            shareDialog.dismiss();
                        }
                        shareDialog = null;
                        return true;
                    }

                    public boolean rightLogic() {
                        AppStateUtil.reportVCardConfirm();
                        // Same alternate-confirm toggle as in setupForwardSelect, but the forward
                        // runs here on the confirm callback's own thread and targets the chat
                        // passed in.
                        if (forwardPending) {
                            forwardPending = false;
                        } else {
                            forwardMessage(shareInfo, chatId, chatType, shareInfo.inputText);

                            finishActivities(selectActivitys);
                            forwardPending = true;
                        }

                        shareDialog = null;
                        return true;
                    }
                };
                if (shareDialog == null) {
                    shareDialog = DialogFactory.getInstance().showShareDialog(cb, shareInfo, title, desc);
                }
                LogUtil.i("VCardShare", "ShareLogic:");

                if (shareDialog != null) {
                    shareDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        public void onDismiss(final DialogInterface dialog) {
                            if (cb != null) {
                                cb.leftLogic();
                            }
                        }
                    });
                    shareDialog.show();
                }
            }

            public int describeContents() {
                return 0;
            }

            public void writeToParcel(final Parcel dest, final int flags) {
            }
        });
        // The callback must be registered before startSelect, because the selection screen reports
        // back through it.
        SelectLauncher.startSelect(activity, parameters, bundle);
    }


    /**
     * Lets the user pick chats to relay a lucky money packet to; chatType and chatId identify the
     * source chat and are passed to relayLuckyMoney as the sender.
     */
    public void selectLuckyMoneyTargets(final SelectActivity activity, final Handler uiHandler,
                                        final DialogCallback dialogCallback, final String blessTxt,
                                        final int chatType, final long chatId) {
        SelectParameters parameters = new SelectParameters();
        parameters.setMode(0);
        parameters.setSelectType(15);
        parameters.setFilterType(1);
        parameters.setFromId(chatId);
        parameters.setFromChat(chatType, chatId);

        activity.setSelectCallback(new SelectCallback() {
            public void onSelectFinish(final Activity[] selectActivitys,
                                       final Map<Integer, List<Long>> selectedIds) {
                // With nothing chosen the screens close and the caller's cancel runs, with no
                // dialog shown.
                if (selectedIds == null || selectedIds.size() <= 0) {
                    finishActivities(selectActivitys);
                    if (dialogCallback != null) {
                        dialogCallback.leftLogic();
                    }
                    return;
                }

                // Dialog creation is posted to uiHandler because onSelectFinish may not run on the
                // UI thread.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        shouldHandleDismiss = true;

                        String groupName = "";
                        StringBuilder groupNameBuilder = new StringBuilder();
                        for (Map.Entry<Integer, List<Long>> entry : selectedIds.entrySet()) {
                            if (entry.getValue() == null) {
                                continue;
                            }
                            for (Long l : entry.getValue()) {
                                lastChatType = entry.getKey();
                                // Qualified with ShareLogic.this because the chatType and chatId
                                // parameters shadow the fields; the fields end up holding the last
                                // target iterated.
                                ShareLogic.this.chatType = entry.getKey();
                                ShareLogic.this.chatId = l;
                                String dialogUserName = null;
                                switch (entry.getKey()) {
                                    case 2:
                                        // Groups come from the cache only here, so a group missing
                                        // from the cache is left out of the title but still
                                        // receives the relay.
                                        Group group = GroupManager.getInstance().getGroupFromCache(l);
                                        if (group != null) {
                                            groupName = groupName.concat(HiApplication.getInstance().getString(R.string.tab_group));
                                            dialogUserName = group.getDisplayName();
                                            groupNameBuilder.append(dialogUserName).append(",");
                                        }
                                        break;
                                    case 6:
                                        Topic topic = TopicLogic2.getInstance().getTopic(l);
                                        if (topic != null) {
                                            groupName = groupName.concat(HiApplication.getInstance().getString(R.string.tab_topic));
                                            dialogUserName = topic.getTopicName();
                                            groupNameBuilder.append(dialogUserName).append(",");
                                        }
                                        break;
                                    default:
                                        Contact user = FriendManager.getInstance()
                                                .getContact(l);
                                        if (user != null) {
                                            groupName = groupName.concat(HiApplication.getInstance()
                                                    .getString(R.string.tab_contact));
                                            dialogUserName = user.getShowName();
                                            groupNameBuilder.append(dialogUserName).append(",");
                                        }
                                        break;
                                }
                            }
                        }
                        // Drops the trailing separator: "A,B," becomes "A,B"; an empty builder
                        // stays empty.
                        if (groupNameBuilder != null && groupNameBuilder.length() > 0) {
                            groupNameBuilder = new StringBuilder(
                                    groupNameBuilder.substring(0, groupNameBuilder.length() - 1));
                        }
                        dialog = buildForwardDialog(selectActivitys[0],
                                groupNameBuilder.toString(),
                                new DialogCallback() {

                                    public boolean leftLogic() {
                                        // Cancel dismisses and frees the preview before
                                        // delegating, and returns false when the caller's
                                        // leftLogic returns false.
                                        previewImageView = null;
                                        shouldHandleDismiss = true;
                                        if (null != dialog && dialog.isShowing()) {
                                            dialog.dismiss();
                                            recycleBitmap();
                                        }
                                        if (dialogCallback != null) {
                                            if (!dialogCallback.leftLogic()) {
                                                return false;
                                            }
                                        }
                                        return true;
                                    }

                                    public boolean rightLogic() {
                                        // One relayLuckyMoney call per selected target, all from a
                                        // background task; no target entry with a null list is
                                        // relayed.
                                        TaskExecutor.getInstance().execute(new Runnable() {

                                            @Override
                                            public void run() {
                                                for (Map.Entry<Integer, List<Long>> entry :
                                                        selectedIds.entrySet()) {
                                                    if (entry.getValue() == null) {
                                                        continue;
                                                    }
                                                    for (Long targetId : entry.getValue()) {
                                                        LM_CHAT_TYPE senderType = LM_CHAT_TYPE.parse(chatType);
                                                        LM_CHAT_TYPE acceptType = LM_CHAT_TYPE.parse(entry.getKey());
                                                        long acceptId = targetId;
                                                        String senderId = AccountManager.getInstance().getUidString();

                                                        LuckyMoneyLogic.getInstance().relayLuckyMoney(senderId, blessTxt,
                                                                senderType, chatId, acceptType, acceptId, activity);
                                                    }
                                                }
                                            }
                                        });
                                        if (null != dialog && dialog.isShowing()) {
                                            dialog.dismiss();
                                            recycleBitmap();
                                        }
                                        // Screens are closed straight after the relay is queued,
                                        // without waiting for the relays to finish.
                                        finishActivities(selectActivitys);
                                        if (dialogCallback != null) {
                                            if (!dialogCallback.rightLogic()) {
                                                return false;
                                            }
                                        }
                                        return true;
                                    }
                                });

                        if (dialog != null) {
                            sendMsg = (TextView) dialog
                                    .findViewById(R.id.send_msg);
                            if (sendMsg != null) {
                                // The listener is attached only when the dialog has a send_msg
                                // view, so a dialog without one never turns its dismissal into a
                                // cancel.
                                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    public void onDismiss(
                                            final DialogInterface dialog) {
                                        if (shouldHandleDismiss) {
                                            finishActivities(selectActivitys);
                                            if (dialogCallback != null) {
                                                dialogCallback.leftLogic();
                                            }
                                        }
                                    }
                                });
                            }
                            dialog.show();
                        }
                    }
                });
            }

            public int describeContents() {
                return 0;
            }

            public void writeToParcel(final Parcel dest, final int flags) {
            }
        });
        SelectLauncher.startSelect(activity, parameters, null);
    }

    /**
     * Same selection-then-dialog flow as selectAndForward, but with the dialog from
     * buildShareDialog and sending through sendMessage one message at a time.
     */
    public void selectAndShareMessage(final SelectActivity activity,
                                      final ShareMessage shareInfo, final Handler uiHandler,
                                      final DialogCallback dialogCallback, final boolean isSelf) {
        SelectParameters parameters = new SelectParameters();
        parameters.setMode(0);
        // System images and files use select type 79 instead of 15; only targets under key 10 get
        // the app-delivery path in sendMessage.
        int selectableType = 15;
        if (ContentType.SYS_IMAGE.equals(shareInfo.getContentType())
                || ContentType.SYS_FILE.equals(shareInfo.getContentType())) {
            selectableType = 79;
        }
        parameters.setSelectType(selectableType);
        parameters.setFilterType(1);

        activity.setSelectCallback(new SelectCallback() {
            public void onSelectFinish(final Activity[] selectActivitys,
                                       final Map<Integer, List<Long>> selectedIds) {
                if (selectedIds == null || selectedIds.size() <= 0) {
                    finishActivities(selectActivitys);
                    if (dialogCallback != null) {
                        dialogCallback.leftLogic();
                    }
                    return;
                }
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        shouldHandleDismiss = true;

                        String groupName = "";
                        StringBuilder groupNameBuilder = new StringBuilder();
                        for (Map.Entry<Integer, List<Long>> entry : selectedIds.entrySet()) {
                            if (entry.getValue() == null) {
                                continue;
                            }
                            for (Long l : entry.getValue()) {
                                lastChatType = entry.getKey();
                                chatType = entry.getKey();
                                chatId = l;
                                String dialogUserName = null;
                                switch (entry.getKey()) {
                                    case 2:
                                        Group group = GroupManager.getInstance().getGroupById(l);
                                        if (group != null) {
                                            groupName = groupName.concat(HiApplication.getInstance().getString(R.string.tab_group));
                                            dialogUserName = group.getDisplayName();
                                            groupNameBuilder.append(dialogUserName).append(",");
                                        }
                                        break;
                                    case 6:
                                        Topic topic = TopicLogic2.getInstance().getTopic(l);
                                        if (topic != null) {
                                            groupName = groupName.concat(HiApplication.getInstance().getString(R.string.tab_topic));
                                            dialogUserName = topic.getTopicName();
                                            groupNameBuilder.append(dialogUserName).append(",");
                                        }
                                        break;
                                    // Key 10 targets are apps looked up by agent id within the
                                    // current corp; groupName is replaced rather than appended for
                                    // them.
                                    case 10:
                                        long corpId = AccountManager.getInstance().getCorpId();
                                        EappEntity entity = EappDao.getInstance().getEappByAgentIdAndCorpId(l, corpId);
                                        if (entity != null) {
                                            groupName = HiApplication.getInstance().getString(R.string.send_to_app_send);
                                            dialogUserName = EappLogic.getExtensionNameByFunc(entity, "contact_selector", 2);
                                            groupNameBuilder.append(dialogUserName).append(",");
                                        }
                                        break;
                                    default:
                                        Contact user = FriendManager.getInstance()
                                                .getFriend(l);
                                        if (user != null) {
                                            groupName = groupName.concat(HiApplication.getInstance()
                                                    .getString(R.string.tab_contact));
                                            dialogUserName = user.getShowName();
                                            groupNameBuilder.append(dialogUserName).append(",");
                                        }
                                        break;
                                }
                            }
                        }
                        if (groupNameBuilder != null && groupNameBuilder.length() > 0) {
                            groupNameBuilder = new StringBuilder(
                                    groupNameBuilder.substring(0, groupNameBuilder.length() - 1));
                        }
                        dialog = buildShareDialog(selectActivitys[0], shareInfo,
                                uiHandler,
                                groupName, groupNameBuilder.toString(),
                                shareInfo.getSourceInfo(),
                                new DialogCallback() {

                                    public boolean leftLogic() {
                                        previewImageView = null;
                                        shouldHandleDismiss = true;
                                        if (null != dialog && dialog.isShowing()) {
                                            dialog.dismiss();
                                            recycleBitmap();
                                        }

                                        // Cancelling a card only reports it; for media, system and
                                        // web shares the dismiss flag is cleared so the selection
                                        // screens stay open for a new pick, while other types
                                        // close them.
                                        if (shareInfo.getContentType().equals(ContentType.VCARDFRIEND)
                                                || shareInfo.getContentType().equals(ContentType.VCARDGROUP)
                                                || shareInfo.getContentType().equals(ContentType.VCARDPUBLIC)) {
                                            AppStateUtil.reportVCardCancel();
                                        } else {
                                            if (!shareInfo.getContentType().equals(ContentType.IMAGE)
                                                    && !shareInfo.getContentType().equals(ContentType.SYS_IMAGE)
                                                    && !shareInfo.getContentType().equals(ContentType.SYS_TEXT)
                                                    && !shareInfo.getContentType().equals(ContentType.WEB)
                                                    && !shareInfo.getContentType().equals(ContentType.SYS_FILE)) {
                                                finishActivities(selectActivitys);
                                            } else {
                                                shouldHandleDismiss = false;
                                            }
                                        }

                                        if (dialogCallback != null) {
                                            if (!dialogCallback.leftLogic()) {
                                                return false;
                                            }
                                        }
                                        return true;
                                    }

                                    public boolean rightLogic() {
                                        // A one-element array so the inner confirm callback can
                                        // write a result back.
                                        final boolean[] flag = new boolean[1];
                                        BOSNetworkTypeUtil.NETWORK_TYPE type = BOSNetworkTypeUtil.getNetworkType(activity);
                                        // On a connected non-WiFi network a SYS_FILE share asks
                                        // again before uploading; in that branch rightLogic
                                        // returns before the user answers, so it returns false and
                                        // sending happens later from the inner dialog.
                                        if (BOSNetworkTypeUtil.NETWORK_TYPE.TYPE_WIFI != type &&
                                                BOSNetworkTypeUtil.isNetworkConnected(activity) &&
                                                shareInfo.getContentType().equals(ContentType.SYS_FILE)) {
                                            DialogManager.getInstance().createTextDialog(selectActivitys[0],
                                                    activity.getString(R.string.fshare_title_toast),
                                                    activity.getString(R.string.fshare_networktoast_upload),
                                                    activity.getString(R.string.fshare_button_cancel),
                                                    activity.getString(R.string.fshare_button_send), new DialogCallback() {
                                                        @Override
                                                        public boolean leftLogic() {
                                                            if (null != dialog && dialog.isShowing()) {
                                                                dialog.dismiss();
                                                                recycleBitmap();
                                                            }
                                                            finishActivities(selectActivitys);
                                                            if (dialogCallback != null) {
                                                                dialogCallback.leftLogic();
                                                            }
                                                            return true;
                                                        }

                                                        @Override
                                                        public boolean rightLogic() {
                                                            flag[0] = sendMessage(activity, shareInfo,
                                                                    uiHandler, dialogCallback, isSelf,
                                                                    selectActivitys, selectedIds);
                                                            return true;
                                                        }
                                                    }).show();
                                        } else {
                                            flag[0] = sendMessage(activity, shareInfo,
                                                    uiHandler, dialogCallback, isSelf,
                                                    selectActivitys, selectedIds);
                                        }
                                        return flag[0];
                                    }
                                });

                        if (dialog != null) {
                            sendMsg = (TextView) dialog
                                    .findViewById(R.id.send_msg);
                            if (sendMsg != null) {
                                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    public void onDismiss(
                                            final DialogInterface dialog) {
                                        if (shouldHandleDismiss) {
                                            finishActivities(selectActivitys);
                                            if (dialogCallback != null) {
                                                dialogCallback.leftLogic();
                                            }
                                        }
                                    }
                                });
                            }
                            dialog.show();
                        }
                    }
                });
            }

            public int describeContents() {
                return 0;
            }

            public void writeToParcel(final Parcel dest, final int flags) {
            }
        });
        SelectLauncher.startSelect(activity, parameters, null);
    }

    public void shareToApp(final SelectActivity activity, final ShareMessage shareMessage, final Handler handler, final boolean isSelf) {
        int shareFlag = shareMessage.validate();
        if (shareFlag != 200) {
            if (handler != null) {
                handler.sendEmptyMessage(shareFlag);
            }
            return;
        }

        if (shareMessage.isSystemType()) {
            selectAndForward(activity, shareMessage, handler, new DialogCallback() {

                public boolean rightLogic() {
                    handler.sendEmptyMessage(200);
                    return true;
                }

                public boolean leftLogic() {
                    handler.sendEmptyMessage(401);
                    return true;
                }
            }, isSelf);
            return;
        }

        fetchAppInfo(activity, shareMessage.getAppKey(), new AppInfoCallback() {

            @Override
            public void onAppInfo(ShareAppInfo appInfo) {
                shareMessage.setAppIcon(appInfo.getAppLogo());
                shareMessage.setAppName(appInfo.getAppName());
                String packageName = shareMessage.getIntentPackage();
                LogUtil.i("ShareLogic", "app intent package= " + packageName);

                if (appInfo.getPkgName() != null && appInfo.getPkgName().equals(packageName)) {
                    String signInfo = CertificateUtil.getApkSignature(activity, appInfo.getPkgName());
                    LogUtil.i("ShareLogic", "app sign info= " + signInfo + " web json="
                            + appInfo.getJson());
                    if (signInfo != null && signInfo.equalsIgnoreCase(appInfo.getKeyHashes())) {
                        LogUtil.i("ShareLogic", "app validate success");
                        if (shareMessage.getSummary() == null || shareMessage.getSummary().length() == 0) {
                            shareMessage.setSummary(activity.getString(R.string.share_img_from)
                                    + appInfo.getAppName()
                                    + activity.getString(R.string.share_img_app));
                        }
                        selectAndForward(activity, shareMessage, handler, new DialogCallback() {

                            public boolean rightLogic() {
                                handler.sendEmptyMessage(200);
                                return true;
                            }

                            public boolean leftLogic() {
                                handler.sendEmptyMessage(401);
                                return true;
                            }
                        }, isSelf);

                        return;
                    } else {
                        LogUtil.w("ShareLogic", "check local apkSign error: " + signInfo);
                    }
                }
                handler.sendEmptyMessage(402);
            }

            @Override
            public void onFail(int code, String msg) {
                handler.sendEmptyMessage(code);
            }
        });
    }

    /**
     * 倒序关闭选择界面的activity
     *
     * @param selectActivitys selectActivitys
     */
    void finishActivities(Activity[] selectActivitys) {
        int i = selectActivitys.length - 1;
        for (; i >= 0; i--) {
            LogUtil.i("ShareLogic",
                    "finishAcitivitys  i = " + i + ",name = " + selectActivitys[i].getComponentName().getClassName());
            selectActivitys[i].finish();
        }
    }

    /**
     * Validates that the content is ready, collects the remark, sends to every selected target in
     * the background, then closes screens or offers a return dialog; returns false to keep the
     * dialog open when something is not ready.
     */
    boolean sendMessage(final SelectActivity activity,
                        final ShareMessage shareInfo, final Handler uiHandler,
                        final DialogCallback dialogCallback, final boolean isSelf,
                        final Activity[] selectActivitys,
                        final Map<Integer, List<Long>> selectedIds) {

        // Text goes out at once on the calling thread to each target, with the editor text as a
        // second message when an editor is set; a null id list would throw here, unlike the later
        // loops.
        if (shareInfo.getContentType().equals(ContentType.TEXT)) {
            boolean toastId = MessageManager.getInstance().isTextTooLong(activity, shareInfo.inputText, false, null);
            if (toastId) {
                ToastUtil.showToast(R.string.chat_text_length_beyond);
                return false;
            }
            for (Integer type : selectedIds.keySet()) {
                for (long id : selectedIds.get(type)) {
                    MessageManager.getInstance().sendText(id, type, shareInfo.inputText);
                    // The editor text is sent even when empty, so a forwarded text plus an unused
                    // remark box sends an empty second message.
                    if (null != inputEditText) {
                        MessageManager.getInstance().sendText(id, type,
                                (inputEditText.getText() == null ? "" : inputEditText.getText().toString()));
                    }
                }
            }
            finishActivities(selectActivitys);
            return true;
        }

        // An image still loading gets a "try later" toast; a failed or not-yet-started one gets an
        // error toast and a new load, and either way the dialog stays.
        if (shareInfo.getContentType().equals(ContentType.IMAGE)) {
            if (shareInfo.imageState != 1) { // 图片未就绪
                if (shareInfo.imageState == 0 || shareInfo.imageState == 3) {
                    Toast.makeText(activity, R.string.download_img_error_try_later,
                            Toast.LENGTH_LONG).show();
                    loadPreviewImage(activity, uiHandler, previewImageView, shareInfo);
                } else {
                    Toast.makeText(activity, R.string.downloading_img_try_later,
                            Toast.LENGTH_LONG).show();
                }
                return false;
            }
        } else if (shareInfo.getContentType().equals(ContentType.SYS_IMAGE)) {
            // No copied images means the copy is still running or storage permission is missing;
            // the toast names whichever applies.
            if (shareInfo.imageNames.size() == 0) { // 无文件
                int noteStringId = R.string.downloading_img_try_later;
                if (!PermissionHelper.hasStoragePermission(HiApplication.context)) {
                    noteStringId = R.string.share_img_no_permission;
                }
                Toast.makeText(activity, noteStringId, Toast.LENGTH_LONG).show();
                return false;
            }
        } else if (shareInfo.getContentType().equals(ContentType.SYS_FILE)) {
            if (shareInfo.filePaths.size() == 0) {
                Toast.makeText(activity, R.string.share_file_try_later, Toast.LENGTH_LONG).show();
                return false;
            }
        }

        // From here the send is committed, so the dismiss below must not be treated as a cancel.
        previewImageView = null;
        shouldHandleDismiss = false;

        // Remark precedence: the editor wins over sendMsg, and without either the remark is null.
        String content = null;
        if (sendMsg != null) {
            content = (sendMsg.getText() == null ? "" : sendMsg.getText().toString());
        }
        if (null != inputEditText) {
            content = (inputEditText.getText() == null ? "" : inputEditText.getText().toString());
        }
        shareInfo.inputText = content;

        //文字过长不支持转发
        boolean toastId = MessageManager.getInstance().isTextTooLong(activity, shareInfo.inputText, false, null);
        // The remark's length is checked only after the dismiss flag was cleared and inputText
        // overwritten, so a refused send keeps those changes.
        if (toastId) {
            ToastUtil.showToast(R.string.chat_text_length_beyond);
            return false;
        }

        // Delivery runs on TaskExecutor, so lastChatUserId and lastChatType are written there
        // while the code below may read them.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                for (Map.Entry<Integer, List<Long>> entry : selectedIds.entrySet()) {
                    // App targets are fetched by id and given the image names or file paths
                    // through EappLogic after bringing MainActivity forward; other content types
                    // give an empty list.
                    if (entry.getKey() == 10) {
                        if (entry.getValue() != null) {
                            for (Long id : entry.getValue()) {
                                EappLogic.getInstance().getEappDetail(id, new EappLogic.DetailCallback() {
                                    @Override
                                    public void onDetail(EappEntity entity) {
                                        if (null == shareInfo.filePaths && null == shareInfo.imageNames) {
                                            Toast.makeText(activity, activity.getString(R.string.send_to_app_send_failure), Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                        List<String> paths = new ArrayList<>();
                                        if (ContentType.SYS_IMAGE.equals(shareInfo.getContentType())) {
                                            paths = shareInfo.imageNames;
                                        } else if (ContentType.SYS_FILE.equals(shareInfo.getContentType())) {
                                            paths = shareInfo.filePaths;
                                        }
                                        Intent intent = new Intent();
                                        intent.setClass(selectActivitys[0], MainActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        selectActivitys[0].startActivity(intent);
                                        finishActivities(selectActivitys);
                                        EappLogic.getInstance().sendFilesToApp(activity, shareInfo.getContentType(), paths, entity);
                                    }

                                    @Override
                                    public void onFail() {
                                        Toast.makeText(activity, activity.getString(R.string.send_to_app_send_failure), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                        continue;
                    }
                    // Every other target gets the message through forwardMessage, and the last one
                    // iterated becomes the "last chat".
                    if (entry.getValue() != null) {
                        for (Long l : entry.getValue()) {
                            forwardMessage(shareInfo, l, entry.getKey(), shareInfo.inputText);
                            lastChatUserId = l;
                            lastChatType = entry.getKey();
                        }
                    }
                }
            }
        });

        // The dialog is dismissed only after the flag was cleared, so its listener does not close
        // the screens or call the caller's cancel.
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
            recycleBitmap();
        }

        // 统计分享次数
        reportShareStats(shareInfo, isSelf, lastChatType);
        // Calls the handler directly rather than posting, so the 200 code is processed on this
        // thread before the method goes on.
        uiHandler.handleMessage(uiHandler.obtainMessage(200));

        // Shares that came in from outside, with a target other than an app, end in a second
        // dialog offering to go back to the source app or open the chat.
        if (isSelf
                && lastChatType != 10) {
            uiHandler.post(new Runnable() {

                @Override
                public void run() {
                    View view = View.inflate(selectActivitys[0], 2131362493, null);

                    Dialog dialog = DialogManager.getInstance().createViewDialog(selectActivitys[0],
                            selectActivitys[0].getString(R.string.share_dialog_title), view,
                            selectActivitys[0].getString(R.string.share_dialog_back_to_app),
                            selectActivitys[0].getString(R.string.share_dialog_say_hi,
                                    AppInfoUtil.getAppName(selectActivitys[0])), new DialogCallback() {

                                @Override
                                public boolean leftLogic() {
                                    // Both choices report success to the caller's rightLogic; "say
                                    // hi" also opens the last chat with CLEAR_TASK so the app
                                    // starts a fresh task on the chat.
                                    if (dialogCallback != null) {
                                        dialogCallback.rightLogic();
                                    }
                                    finishActivities(selectActivitys);
                                    return true;
                                }

                                @Override
                                public boolean rightLogic() {
                                    Intent intent = new Intent();
                                    intent.setClass(selectActivitys[0], Chat.class);
                                    intent.putExtra("chatUserImid", lastChatUserId);
                                    intent.putExtra("chat_intent_type", lastChatType);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                                            | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    selectActivitys[0].startActivity(intent);

                                    if (dialogCallback != null) {
                                        dialogCallback.rightLogic();
                                    }
                                    finishActivities(selectActivitys);
                                    return true;
                                }

                            });
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                }
            });
            return true;
        } else {
            // 转发名片后跳转到聊天界面
            if (shareInfo.getContentType().equals(ContentType.VCARDFRIEND)
                    || shareInfo.getContentType().equals(ContentType.VCARDGROUP)
                    || shareInfo.getContentType().equals(ContentType.VCARDPUBLIC)) {
                // After a card is sent the app opens the chat chosen in the dialog title loop, not
                // the last chat from the background loop.
                AppStateUtil.reportVCardConfirm();

                Intent i_chat = new Intent();
                i_chat.setClass(selectActivitys[0], Chat.class);
                i_chat.putExtra("chatUserImid", chatId);
                i_chat.putExtra("chat_intent_type", chatType);
                i_chat.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                LogUtil.i("VCardShare", "lastId->" + lastChatUserId + "lastType->" + lastChatType);
                finishActivities(selectActivitys);
                selectActivitys[0].startActivity(i_chat);
            } else {
                finishActivities(selectActivitys);
            }
        }
        // Returns the caller's verdict for the in-app path; the external path above has already
        // returned true before its follow-up dialog is answered.
        if (dialogCallback != null) {
            if (!dialogCallback.rightLogic()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Sends one share to one target immediately through MessageManager; the other send paths call
     * it per target from background threads.
     */
    void forwardMessage(ShareMessage shareMessage, long chatId, final int chatType, String inputMsg) {
        AppStateUtil.reportShareTarget("" + chatId + "#" + chatType + "#" + shareMessage.getLink());
        if (ContentType.IMAGE.equals(shareMessage.getContentType())) {
            List<ShareMessage> list = new ArrayList<>();
            list.add(shareMessage);
            MessageManager.getInstance().sendImages(list, chatId, chatType);
        } else if (ContentType.SYS_TEXT.equals(shareMessage.getContentType())) {
            //先发送分享内容，若有附加信息，随后发送
            MessageManager.getInstance().sendText(chatId, chatType, shareMessage.getSummary());
            // The shared text goes first and the remark second, and only when the remark is
            // non-empty.
            if (inputMsg != null && inputMsg.length() != 0) {
                MessageManager.getInstance().sendText(chatId, chatType, inputMsg);
            }
        } else if (ContentType.SYS_IMAGE.equals(shareMessage.getContentType())) {
            // Same per-image expansion as buildShareItems, with the remark and extra delay on the
            // last image only.
            if (shareMessage.imageNames != null) {
                List<ShareMessage> list = new ArrayList<>();
                int i = 0;
                int size = shareMessage.imageNames.size();
                if (size > 0) {
                    for (String name : shareMessage.imageNames) {
                        ContentType type = ContentType.IMAGE;
                        ShareMessage item = new ShareInfo(null, null, null, null, null, new byte[]{}, null, type, null, new byte[]{});
                        String[] imgParts = name.split("\\.");
                        item.imageName = imgParts[0];
                        item.imageExt = imgParts.length > 1 ? "." + imgParts[1] : "";
                        item.imagePath = Constant.SHARE_IMAGE_DIR + name;
                        i++;
                        if ((i - 1) == (size - 1)) {
                            item.inputText = inputMsg;
                            item.sendDelay = i * 200 + 1000;
                        }
                        list.add(item);
                    }
                    MessageManager.getInstance().sendImages(list, chatId, chatType);
                }
            }
        } else if (ContentType.SYS_FILE.equals(shareMessage.getContentType())) {
            if (shareMessage.filePaths != null && shareMessage.filePaths.size() > 0) {
                MessageManager.getInstance().sendFiles(shareMessage.filePaths, chatId, chatType, inputMsg);
            }
        } else if (ContentType.VCARDPUBLIC.equals(shareMessage.getContentType())
                || ContentType.VCARDFRIEND.equals(shareMessage.getContentType())
                || ContentType.VCARDGROUP.equals(shareMessage.getContentType())) {
            // Cards require a ShareInfo, since the cast would fail on any other ShareMessage.
            MessageManager.getInstance().sendVCard((ShareInfo) shareMessage, chatType, chatId);

        } else {
            MessageManager.getInstance().sendShare(shareMessage, chatType, chatId);
        }
    }

    /**
     * Same checks and follow-up as sendMessage, but messages for all targets are built first and
     * handed to MsgSenderManager in one list.
     */
    boolean forwardToTargets(final SelectActivity activity,
                             final ShareMessage shareInfo, final Handler uiHandler,
                             final DialogCallback dialogCallback, final boolean isSelf,
                             final Activity[] selectActivitys,
                             final Map<Integer, List<Long>> selectedIds) {

        if (shareInfo.getContentType().equals(ContentType.TEXT)) {
            boolean toastId = MessageManager.getInstance().isTextTooLong(activity, shareInfo.inputText, false, null);
            if (toastId) {
                ToastUtil.showToast(R.string.chat_text_length_beyond);
                return false;
            }
            for (Integer type : selectedIds.keySet()) {
                for (long id : selectedIds.get(type)) {
                    MessageManager.getInstance().sendText(id, type, shareInfo.inputText);
                    if (null != inputEditText) {
                        MessageManager.getInstance().sendText(id, type,
                                (inputEditText.getText() == null ? "" : inputEditText.getText().toString()));
                    }
                }
            }
            finishActivities(selectActivitys);
            return true;
        }

        if (shareInfo.getContentType().equals(ContentType.IMAGE)) {
            if (shareInfo.imageState != 1) { // 图片未就绪
                if (shareInfo.imageState == 0 || shareInfo.imageState == 3) {
                    Toast.makeText(activity, R.string.download_img_error_try_later,
                            Toast.LENGTH_LONG).show();
                    loadPreviewImage(activity, uiHandler, previewImageView, shareInfo);
                } else {
                    Toast.makeText(activity, R.string.downloading_img_try_later,
                            Toast.LENGTH_LONG).show();
                }
                return false;
            }
        } else if (shareInfo.getContentType().equals(ContentType.SYS_IMAGE)) {
            if (shareInfo.imageNames.size() == 0) { // 无文件
                int noteStringId = R.string.downloading_img_try_later;
                if (!PermissionHelper.hasStoragePermission(HiApplication.context)) {
                    noteStringId = R.string.share_img_no_permission;
                }
                Toast.makeText(activity, noteStringId, Toast.LENGTH_LONG).show();
                return false;
            }
        } else if (shareInfo.getContentType().equals(ContentType.SYS_FILE)) {
            if (shareInfo.filePaths.size() == 0) {
                Toast.makeText(activity, R.string.share_file_try_later, Toast.LENGTH_LONG).show();
                return false;
            }
        }

        previewImageView = null;
        shouldHandleDismiss = false;

        String content = null;
        if (sendMsg != null) {
            content = (sendMsg.getText() == null ? "" : sendMsg.getText().toString());
        }
        if (null != inputEditText) {
            content = (inputEditText.getText() == null ? "" : inputEditText.getText().toString());
        }
        shareInfo.inputText = content;

        //文字过长不支持转发
        boolean toastId = MessageManager.getInstance().isTextTooLong(activity, shareInfo.inputText, false, null);
        if (toastId) {
            ToastUtil.showToast(R.string.chat_text_length_beyond);
            return false;
        }

        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Collects every target's messages so sending starts only after all were built;
                // app targets are handled separately and add nothing.
                List<BaseMessage> bmList = new ArrayList<>();
                for (Map.Entry<Integer, List<Long>> entry : selectedIds.entrySet()) {
                    if (entry.getKey() == 10) {
                        if (entry.getValue() != null) {
                            for (Long id : entry.getValue()) {
                                EappLogic.getInstance().getEappDetail(id, new EappLogic.DetailCallback() {
                                    @Override
                                    public void onDetail(EappEntity entity) {
                                        if (null == shareInfo.filePaths && null == shareInfo.imageNames) {
                                            Toast.makeText(activity, activity.getString(R.string.send_to_app_send_failure), Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                        List<String> paths = new ArrayList<>();
                                        if (ContentType.SYS_IMAGE.equals(shareInfo.getContentType())) {
                                            paths = shareInfo.imageNames;
                                        } else if (ContentType.SYS_FILE.equals(shareInfo.getContentType())) {
                                            paths = shareInfo.filePaths;
                                        }
                                        Intent intent = new Intent();
                                        intent.setClass(selectActivitys[0], MainActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        selectActivitys[0].startActivity(intent);
                                        finishActivities(selectActivitys);
                                        EappLogic.getInstance().sendFilesToApp(activity, shareInfo.getContentType(), paths, entity);
                                    }

                                    @Override
                                    public void onFail() {
                                        Toast.makeText(activity, activity.getString(R.string.send_to_app_send_failure), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                        continue;
                    }
                    if (entry.getValue() != null) {
                        for (Long l : entry.getValue()) {
                            // A null result, from system shares with nothing prepared, is skipped
                            // so addAll never receives null.
                            if (buildShareItems(shareInfo, l,
                                    entry.getKey(), shareInfo.inputText) != null) {
                                bmList.addAll(buildShareItems(shareInfo, l,
                                        entry.getKey(), shareInfo.inputText));
                            }
                            lastChatUserId = l;
                            lastChatType = entry.getKey();
                        }
                    }
                }
                // A single call sends the whole batch, including an empty list when no target
                // produced messages.
                MsgSenderManager.getInstance().sendMessageList(bmList);
            }
        });

        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
            recycleBitmap();
        }

        // 统计分享次数
        reportShareStats(shareInfo, isSelf, lastChatType);
        uiHandler.handleMessage(uiHandler
                .obtainMessage(200));

        if (isSelf
                && lastChatType != 10) {
            uiHandler.post(new Runnable() {

                @Override
                public void run() {
                    View view = View.inflate(selectActivitys[0], 2131362493, null);

                    Dialog dialog = DialogManager.getInstance().createViewDialog(selectActivitys[0],
                            selectActivitys[0].getString(R.string.share_dialog_title), view,
                            selectActivitys[0].getString(R.string.share_dialog_back_to_app),
                            selectActivitys[0].getString(R.string.share_dialog_say_hi,
                                    AppInfoUtil.getAppName(selectActivitys[0])), new DialogCallback() {

                                @Override
                                public boolean leftLogic() {
                                    if (dialogCallback != null) {
                                        dialogCallback.rightLogic();
                                    }
                                    finishActivities(selectActivitys);
                                    return true;
                                }

                                @Override
                                public boolean rightLogic() {
                                    Intent intent = new Intent();
                                    intent.setClass(selectActivitys[0], Chat.class);
                                    intent.putExtra("chatUserImid", lastChatUserId);
                                    intent.putExtra("chat_intent_type", lastChatType);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                                            | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    selectActivitys[0].startActivity(intent);

                                    if (dialogCallback != null) {
                                        dialogCallback.rightLogic();
                                    }
                                    finishActivities(selectActivitys);
                                    return true;
                                }

                            });
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                }
            });
            return true;
        } else {
            // 转发名片后跳转到聊天界面
            if (shareInfo.getContentType().equals(ContentType.VCARDFRIEND)
                    || shareInfo.getContentType().equals(ContentType.VCARDGROUP)
                    || shareInfo.getContentType().equals(ContentType.VCARDPUBLIC)) {
                AppStateUtil.reportVCardConfirm();

                Intent i_chat = new Intent();
                i_chat.setClass(selectActivitys[0], Chat.class);
                i_chat.putExtra("chatUserImid", chatId);
                i_chat.putExtra("chat_intent_type", chatType);
                i_chat.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                LogUtil.i("VCardShare", "lastId->" + lastChatUserId + "lastType->" + lastChatType);
                finishActivities(selectActivitys);
                selectActivitys[0].startActivity(i_chat);
            } else {
                finishActivities(selectActivitys);
            }
        }
        if (dialogCallback != null) {
            if (!dialogCallback.rightLogic()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Main in-app share entry: registers the selection callback, sets the reporter entry and opens
     * the share selection screen; the dialog comes from ShareDialogManager.
     */
    public void selectAndForward(final SelectActivity activity, final ShareMessage shareMessage, final Handler handler,
                                 final DialogCallback dialogCallback, final boolean isSelf) {
        SelectParameters parameters = new SelectParameters();
        parameters.setMode(0);
        int selectableType = 15;
        if (ContentType.SYS_IMAGE.equals(shareMessage.getContentType())
                || ContentType.SYS_FILE.equals(shareMessage.getContentType())) {
            selectableType = 79;
        }
        parameters.setSelectType(selectableType);
        parameters.setFilterType(1);

        activity.setSelectCallback(new SelectCallback() {
            public void onSelectFinish(final Activity[] selectActivitys,
                                       final Map<Integer, List<Long>> selectedIds) {
                if (selectedIds == null || selectedIds.size() <= 0) {
                    finishActivities(selectActivitys);
                    if (dialogCallback != null) {
                        dialogCallback.leftLogic();
                    }
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Reset for every selection so a fresh dialog's dismissal counts as a
                        // cancel until a send clears it.
                        shouldHandleDismiss = true;

                        //当分享类型为图片或系统文本、系统图片时生成预览图
                        if (shareMessage.getContentType() == ContentType.IMAGE
                                || shareMessage.getContentType() == ContentType.SYS_TEXT
                                || shareMessage.getContentType() == ContentType.SYS_IMAGE) {
                            // Preparation starts when the dialog opens, so the image copy or file
                            // resolution usually finishes before Send is pressed.
                            loadPreviewImage(activity, handler, previewImageView, shareMessage);
                        } else if (shareMessage.getContentType() == ContentType.SYS_FILE) {
                            collectSysFiles(activity, shareMessage, handler);
                        }

                        // ShareDialogManager shows the dialog; onCancel and onConfirm mirror the
                        // callbacks of selectAndShareMessage.
                        ShareDialogManager.getInstance().show(activity, shareMessage, selectActivitys,
                                selectedIds, new ShareDialogManager.Callback() {
                                    @Override
                                    public boolean onCancel() {
                                        previewImageView = null;
                                        shouldHandleDismiss = true;
                                        if (dialog != null && dialog.isShowing()) {
                                            dialog.dismiss();
                                            recycleBitmap();
                                        }

                                        if (shareMessage.getContentType().equals(ContentType.VCARDFRIEND)
                                                || shareMessage.getContentType().equals(ContentType.VCARDGROUP)
                                                || shareMessage.getContentType().equals(ContentType.VCARDPUBLIC)) {
                                            AppStateUtil.reportVCardCancel();
                                        } else {
                                            if (!shareMessage.getContentType().equals(ContentType.IMAGE)
                                                    && !shareMessage.getContentType().equals(ContentType.SYS_IMAGE)
                                                    && !shareMessage.getContentType().equals(ContentType.SYS_TEXT)
                                                    && !shareMessage.getContentType().equals(ContentType.WEB)
                                                    && !shareMessage.getContentType().equals(ContentType.SYS_FILE)) {
                                                finishActivities(selectActivitys);
                                            } else {
                                                // For media, system and web shares a cancel keeps
                                                // the selection screens open so the user can pick
                                                // other targets.
                                                shouldHandleDismiss = false;
                                            }
                                        }

                                        if (dialogCallback != null) {
                                            if (!dialogCallback.leftLogic()) {
                                                return false;
                                            }
                                        }
                                        return true;
                                    }

                                    @Override
                                    public boolean onConfirm(EditText remarkEditText) {
                                        // The remark editor is stored in inputEditText, which
                                        // forwardToTargets reads; a non-empty remark is flagged
                                        // for the action reporter.
                                        if (remarkEditText != null) {
                                            inputEditText = remarkEditText;
                                            if (!TextUtils.isEmpty(remarkEditText.getText().toString())) {
                                                ShareMultiActionReporter.addMsg = 1;
                                            }
                                        }
                                        final boolean[] flag = new boolean[1];
                                        BOSNetworkTypeUtil.NETWORK_TYPE type = BOSNetworkTypeUtil.getNetworkType(activity);
                                        // Same mobile-data confirmation for SYS_FILE as in
                                        // selectAndShareMessage; actions are reported only after
                                        // forwardToTargets runs.
                                        if (BOSNetworkTypeUtil.NETWORK_TYPE.TYPE_WIFI != type &&
                                                BOSNetworkTypeUtil.isNetworkConnected(activity) &&
                                                shareMessage.getContentType().equals(ContentType.SYS_FILE)) {
                                            DialogManager.getInstance().createTextDialog(selectActivitys[0],
                                                    activity.getString(R.string.fshare_title_toast),
                                                    activity.getString(R.string.fshare_networktoast_upload),
                                                    activity.getString(R.string.fshare_button_cancel),
                                                    activity.getString(R.string.fshare_button_send), new DialogCallback() {
                                                        @Override
                                                        public boolean leftLogic() {
                                                            if (null != dialog && dialog.isShowing()) {
                                                                dialog.dismiss();
                                                                recycleBitmap();
                                                            }
                                                            finishActivities(selectActivitys);
                                                            if (dialogCallback != null) {
                                                                dialogCallback.leftLogic();
                                                            }
                                                            return true;
                                                        }

                                                        @Override
                                                        public boolean rightLogic() {
                                                            flag[0] = forwardToTargets(activity, shareMessage,
                                                                    handler, dialogCallback, isSelf,
                                                                    selectActivitys, selectedIds);
                                                            ShareMultiActionReporter.reportActionsDefault(selectedIds);
                                                            return true;
                                                        }
                                                    }).show();
                                        } else {
                                            flag[0] = forwardToTargets(activity, shareMessage,
                                                    handler, dialogCallback, isSelf,
                                                    selectActivitys, selectedIds);
                                            ShareMultiActionReporter.reportActionsDefault(selectedIds);
                                        }
                                        return flag[0];
                                    }
                                });
                    }
                });
            }

            public int describeContents() {
                return 0;
            }

            public void writeToParcel(final Parcel dest, final int flags) {
            }
        });
        // Marks the reporter entry before the screen starts, so actions from this flow are
        // reported with it.
        ShareMultiActionReporter.entry = 4;
        SelectLauncher.startShareSelect(activity, parameters, null);
    }

    /**
     * Tells whether a path lies inside this app's data directory, by comparing canonical paths so
     * "..", symlinks and redundant separators cannot get around the check.
     */
    private static boolean isAppPrivatePath(Context context, String path) {
        try {
            String dataDir = new File(context.getApplicationInfo().dataDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // The separator is part of the test: with data dir "/d/app", "/d/app/files/x" is
            // inside but "/d/app2/x" is not, though it starts with "/d/app".
            return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            // If either path cannot be made canonical, the path counts as private, so callers skip
            // the file.
            return true;
        }
    }

    /**
     * Recycles the previous preview before keeping the new one, so at most one preview bitmap is
     * held; callers must not keep using a bitmap after replacing it.
     */
    void setBitmap(Bitmap bitmap) {
        synchronized (this) {
            if (this.bitmap != null) {
                this.bitmap.recycle();
                this.bitmap = null;
            }
            this.bitmap = bitmap;
        }
    }
}
