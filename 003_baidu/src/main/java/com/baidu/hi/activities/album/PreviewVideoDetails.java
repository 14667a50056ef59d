/*
 * Shows a received chat video's thumbnail and lets the user play it, downloading it first when
 * there is no local copy. initParam takes the message from the static TransactionManager.chatInfo.
 * Tapping the control image either opens the local file or runs a free-storage check and a network
 * check. It then registers a DownloadCluster with TransactionManager and submits it to
 * TaskExecutor. Progress and results arrive as OnVideoEvent posts on the application bus, which
 * the activity joins in onCreate and leaves in onDestroy; event codes 0 and 2 rebuild the views
 * from the running task's state. onDestroy cancels the held task unless its state is 3.
 */
package com.baidu.hi.activities.album;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.BaseBridgeActivity;
import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.activities.PictureWallActivity;
import com.baidu.hi.image.callback.ImageResponseListener;
import com.baidu.hi.cache.ImageResult;
import com.baidu.hi.entity.VideoEntity;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.file.util.FileIoUtils;
import com.baidu.hi.logic.HolyCardLogic;
import com.baidu.hi.logic.MessageManager;
import com.baidu.hi.logic.DialogManager;
import com.baidu.hi.logic.DialogManager.DialogCallback;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.ImageLoader2;
import com.baidu.hi.utils.StringUtil2;
import com.baidu.hi.utils.SystemIntentUtil;
import com.baidu.hi.utils.TaskExecutor;
import com.baidu.hi.video.download.DownloadCluster;
import com.baidu.hi.video.download.TransactionCluster;
import com.baidu.hi.video.download.TransactionManager;
import com.baidu.hi.video.otto.OnVideoEvent;
import com.baidu.hi.widget.progress.CustomProgressBar;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Implements ImageResponseListener because showVideoThumbnail passes this activity to
 * ImageLoader2, which reports the loaded thumbnail back through onImageResponse.
 */
public class PreviewVideoDetails extends BaseActivity implements ImageResponseListener {

    /**
     * Intent extra key read in initParam; its boolean value is handed to every DownloadCluster
     * created by this screen.
     */
    public static final String SELF = "self";

    private Button backBtn;

    ImageView displayImg;

    /**
     * Set only by initViewsAccordingToParams from TransactionManager's running tasks, so it stays
     * null until a download event has arrived; onDestroy uses it to cancel an unfinished download.
     */
    private TransactionCluster transactionCluster;

    private CustomProgressBar customProgressBar;

    private TextView progressTxt;

    private ImageView controlImg;

    private TextView errorTxt;

    TextView freeDataTips;

    private ImageButton goPicWallBtn;
    /**
     * Copied from the SELF extra (false when absent) and passed to DownloadCluster on both
     * download paths.
     */
    boolean isSelf;
    /**
     * Returned from initHandler so the base activity can route messages here; only what 131128 is
     * acted on.
     */
    private final Handler mUIHandler = new FreeDataTipsHandler(this);
    /**
     * True only between onResume and onPause; onVideoEvent checks it so a finished download opens
     * the player only while this screen is in front.
     */
    private boolean showNotification;
    /**
     * Shared with TransactionManager's static chatInfo; the click handlers, thumbnail loading and
     * event filtering all read this one message.
     */
    ChatMessage2 chatInfo;

    /**
     * Holds the activity through a WeakReference so queued messages do not keep a destroyed
     * activity reachable. msg.obj must be a Boolean: any other type throws ClassCastException, and
     * null fails on unboxing.
     */
    private static class FreeDataTipsHandler extends Handler {

        private final WeakReference<PreviewVideoDetails> activityRef;

        FreeDataTipsHandler(PreviewVideoDetails activity) {
            activityRef = new WeakReference<PreviewVideoDetails>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 131128:
                    if (activityRef.get() != null) {
                        activityRef.get().freeDataTips.setVisibility((boolean) msg.obj ? View.VISIBLE : View.GONE);
                    }
                    break;
            }
        }
    }

    @Override
    protected void initParam(Context context) {
        // Without a pending message there is nothing to preview, so the activity finishes and
        // skips thumbnail loading.
        chatInfo = TransactionManager.chatInfo;

        if (chatInfo == null) {
            finish();
            return;
        }
        isSelf = getIntent().getBooleanExtra(SELF, false);
        VideoEntity videoEntity = chatInfo.getVideoEntity();
        // Builds the thumbnail name from the entity's thumbMD5 plus ".jpg"; the bitmap may arrive
        // later through onImageResponse.
        showVideoThumbnail(chatInfo, videoEntity.thumbMD5 + ".jpg", displayImg, true);
    }

    @Override
    protected void checkFling(int measureDirection) {

    }

    @Override
    protected int getLayoutId() {

        return R.layout.preview_video_detail;
    }

    @Override
    protected Handler initHandler() {

        return mUIHandler;
    }

    @Override
    protected void initListener(Context context) {

        // Opens the picture wall for the current chat, using MessageManager's chat id and type,
        // and positions it on this message's picture item.
        goPicWallBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(PreviewVideoDetails.this, PictureWallActivity.class);
                intent.putExtra("chat_id", MessageManager.getInstance().getChatId());
                intent.putExtra("chat_type", MessageManager.getInstance().getChatType());
                intent.putExtra("CURRENT_PICTURE_ITEM", chatInfo.getPictureItem());
                startActivity(intent);
            }
        });

        controlImg.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                VideoEntity videoEntity = chatInfo.getVideoEntity();
                // If a readable local path already exists, the video is played directly and no
                // download or checks happen.
                if (!TextUtils.isEmpty(videoEntity.localPath) && new File(videoEntity.localPath).exists()) {
                    SystemIntentUtil.openFile(PreviewVideoDetails.this, videoEntity.localPath, "video/mp4");
                } else {
                    // A download is refused if the video is larger than the free external space or
                    // if free space is below a fixed floor of 104857600 bytes. For example,
                    // 80,000,000 free bytes fails for any video, and 200,000,000 free bytes fails
                    // for a 250,000,000-byte video.
                    long storage_available = FileIoUtils.getExternalFreeSize();
                    if (chatInfo.getVideoEntity().videoSize > storage_available ||
                            104857600L > storage_available) {
                        HiApplication.getInstance().runOnMainThread(new Runnable() {

                            @Override
                            public void run() {

                                String titleStr
                                        = getResources().getString(R.string.video_storage_not_enough_title);
                                String contentStr
                                        = getResources().getString(R.string.video_storage_not_enough_content);
                                DialogManager.getInstance().showMessageDialog(PreviewVideoDetails.this, titleStr, contentStr);
                            }
                        });
                        LogUtil.e("vid_plm_ei",
                                "storage not enough: storage_available->"
                                        + FileIoUtils.getExternalFreeSize() + "video_size->"
                                        + chatInfo.getVideoEntity().videoSize);
                        return;
                    }

                    // 无网络模式下的下载操作
                    final int networkType = VideoEntity.getNetworkType();
                    if (networkType
                            == 2) {
                        Toast.makeText(PreviewVideoDetails.this, R.string.video_network_not_available,
                                Toast.LENGTH_LONG).show();
                        return;
                    } else {
                        // 非wif网络下载进行弹窗提示(流量卡用户除外)
                        if (networkType != 0
                                && !HolyCardLogic.getInstance().isFree()) {
                            // The dialog is shown on whatever activity is on top; its confirm
                            // button repeats the same register-then-submit steps as the direct
                            // path below, and cancel only closes it.
                            HiApplication.getInstance().runOnMainThread(new Runnable() {

                                @Override
                                public void run() {
                                    final DialogManager.DialogCallback call = new DialogCallback() {

                                        @Override
                                        public boolean leftLogic() {

                                            // 取消按钮
                                            return true;
                                        }

                                        @Override
                                        public boolean rightLogic() {
                                            // 确认按钮
                                            TransactionManager.getInstance()
                                                    .addRunningTask(
                                                            new DownloadCluster(chatInfo, isSelf),
                                                            chatInfo);
                                            TransactionCluster tc =
                                                    TransactionManager.getInstance()
                                                            .getRunningTask(chatInfo.getMsgId(), chatInfo.getMsgType());
                                            if (tc != null) {
                                                TaskExecutor.getInstance().submit(tc);
                                            }
                                            return true;
                                        }
                                    };

                                    // 弹出对话框,提示用户式行为
                                    DialogManager.getInstance().showChoiceDialog(
                                            BaseBridgeActivity.getTopActivity(),
                                            HiApplication.context
                                                    .getString(R.string.video_not_wifi_title),
                                            HiApplication.context
                                                    .getString(R.string.video_not_wifi_download_content),
                                            HiApplication.context
                                                    .getString(R.string.video_not_wifi_cancel_text),
                                            HiApplication.context
                                                    .getString(R.string.video_not_wifi_confirm_text),
                                            call);
                                }
                            });
                            // Returning here means the download starts only from the dialog's
                            // confirm callback, never in addition to it.
                            return;
                        }

                        // 下载视频
                        TransactionManager.getInstance()
                                .addRunningTask(
                                        new DownloadCluster(
                                                chatInfo, isSelf),
                                        chatInfo);

                        // 开始下载
                        TransactionCluster tc = TransactionManager.getInstance()
                                .getRunningTask(chatInfo.getMsgId(), chatInfo.getMsgType());
                        if (tc != null) {
                            TaskExecutor.getInstance().submit(tc);
                        }
                    }
                }
            }
        });

        backBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                finish();
            }
        });
    }

    /**
     * 根据传入的消息和视频id进行视频相关的view的初始化
     *
     * @param msgId 消息id
     * @param chatType 消息类型
     */
    private void initViewsAccordingToParams(long msgId, int chatType) {
        // Without a running task for this message, the views keep their current state.
        transactionCluster = TransactionManager.getInstance()
                .getRunningTask(msgId, chatType);
        if (transactionCluster == null) {
            return;
        }

        final int taskState = transactionCluster.getState();
        final int taskType = transactionCluster.getType();

        // 默认错误提示为不可见
        errorTxt.setVisibility(View.GONE);

        // State 0 hides the play control; only task types 0 and 3 show a progress bar reset to 0
        // and "0%".
        if (taskState == 0) {
            controlImg.setVisibility(View.GONE);
            if (taskType == 0
                    || taskType == 3) {
                customProgressBar.setVisibility(View.VISIBLE);
                progressTxt.setVisibility(View.VISIBLE);
                customProgressBar.setProgress(0.0f);
                progressTxt.setText("0%");
            } else {
                customProgressBar.setVisibility(View.GONE);
                progressTxt.setVisibility(View.GONE);
            }
        } else if (taskState == 2
                || taskState == 1) {
            customProgressBar.setVisibility(View.GONE);
            progressTxt.setVisibility(View.GONE);
            controlImg.setVisibility(View.VISIBLE);
            controlImg.setImageResource(R.drawable.preview_video_fail);

            errorTxt.setVisibility(View.VISIBLE);
        } else {
            customProgressBar.setVisibility(View.GONE);
            progressTxt.setVisibility(View.GONE);
            controlImg.setVisibility(View.VISIBLE);
            controlImg.setImageResource(R.drawable.preview_video_playicon);
        }

        // After states 1, 2 or 3, finished transactions are purged from TransactionManager;
        // transactionCluster still holds its own reference for onDestroy.
        if (taskState == 1
                || taskState == 3
                || taskState == 2) {
            TransactionManager.getInstance().removeFinishedTransactions();
        }
    }

    @Override
    protected void initView(Context context) {

        freeDataTips = (TextView) findViewById(R.id.free_data_tips_in_video_preview);

        displayImg = (ImageView) findViewById(R.id.display_img);
        customProgressBar = (CustomProgressBar) findViewById(R.id.video_progressbar);
        progressTxt = (TextView) findViewById(R.id.progress_txt);
        controlImg = (ImageView) findViewById(R.id.control_img);
        errorTxt = (TextView) findViewById(R.id.error_txt);

        backBtn = (Button) findViewById(R.id.back_btn);
        freeDataTips.setVisibility(HolyCardLogic.getInstance().isFree() ? View.VISIBLE : View.GONE);

        goPicWallBtn = (ImageButton) findViewById(R.id.btn_go_pic_wall);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setSwipeBackEnable(false);
        // Subscribes this instance to OnVideoEvent; the matching unregister is in onDestroy, and
        // both must stay paired.
        HiApplication.getInstance().registerBus(this);

        // chatInfo is non-null here only if it was set during super.onCreate; an existing local
        // file is then opened in the player straight away.
        if (chatInfo != null) {
            VideoEntity videoEntity = chatInfo.getVideoEntity();
            if (!TextUtils.isEmpty(videoEntity.localPath) && new File(videoEntity.localPath).exists()) {
                SystemIntentUtil.openFile(PreviewVideoDetails.this, videoEntity.localPath, "video/mp4");
                return;
            }
        }
    }

    @Override
    protected void onDestroy() {
        HiApplication.getInstance().unregisterBus(this);
        // Any task not in state 3 is cancelled when the screen goes away, so leaving stops an
        // unfinished download.
        if (transactionCluster != null) {
            if (transactionCluster.getState() != 3) {
                transactionCluster.cancel();
            }
        }
        super.onDestroy();
    }

    /**
     * The thumbnail owner id is the message's ToId for msgType 2 or 6 and its FromId otherwise.
     * Without a thumbMD5, a default drawable is shown only when the message status is 2.
     */
    private boolean showVideoThumbnail(
            ChatMessage2 mChatInfo, String url, ImageView iv,
            boolean returnBitmap) {

        boolean downLoadFlag = false;
        VideoEntity videoEntity = mChatInfo.getVideoEntity();

        if (!StringUtil2.isNull(videoEntity.thumbMD5)) {

            ImageLoader2.getInstance()
                    .loadVideoThumbnail(videoEntity.thumbMD5 + ".jpg", iv,
                            (mChatInfo.getMsgType() == 2 || mChatInfo.getMsgType() == 6)
                                    ? mChatInfo.getToId() : mChatInfo.getFromId(),
                            this, mChatInfo.getThumbnailWidth(),
                            mChatInfo.getThumbnailHeight(),
                            mChatInfo.getCutIndex(),
                            mChatInfo.getCutCount(), mChatInfo.getMsgType(),
                            R.drawable.chat_item_video_default);

            downLoadFlag = false;
        } else {

            if (mChatInfo.status == 2) {
                iv.setImageResource(R.drawable.chat_item_video_default);
            }
        }

        return downLoadFlag;
    }

    // 下载页面的加载图片
    @Override
    public void onImageResponse(final ImageResult imageResponse) {

        HiApplication.getInstance().runOnMainThread(new Runnable() {

            @Override
            public void run() {

                // Only responses with display type 5 are handled; others are ignored.
                switch (imageResponse.getImageRequest().displayImageType) {
                    case 5:
                        if (imageResponse.isSuccess() && imageResponse.getBitmap() != null) {
                            // The bitmap is cached under the file name plus "@2" (for example
                            // "abc.jpg" becomes "abc.jpg@2") and shown in displayImg, but only
                            // when the target id cast to int is non-zero and the name is present.
                            int message_id = (int) imageResponse.getImageRequest().targetId;
                            String thumb_url = imageResponse.getImageRequest().fileFullName;
                            if (message_id != 0 && !StringUtil2.isNull(thumb_url)) {
                                thumb_url += "@" + 2;

                                ImageLoader2.getInstance()
                                        .putBitmap(thumb_url, imageResponse.getBitmap());

                                if (displayImg != null) {
                                    displayImg.setImageBitmap(imageResponse.getBitmap());
                                }
                            }
                        }
                        break;

                    default:
                        break;
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        showNotification = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        showNotification = true;
    }

    /**
     * 下载的进度
     */
    @SuppressLint("SetTextI18n")
    @Subscribe
    public void onVideoEvent(OnVideoEvent event) {

        // Bus events for other messages are dropped: both msgId and msgType must match this
        // screen's message.
        if (chatInfo == null || (event.msgId != chatInfo.msgId
                || event.msgType != chatInfo.msgType)) {
            return;
        }
        // Code 1 is progress. The text truncates through the int cast, so a progress of 37.9 shows
        // "37%" while the bar gets 37.9.
        if (event.eventCode
                == 1) {
            if (chatInfo.getMsgId()
                    == event.msgId
                    && chatInfo.getMsgType()
                    == event.msgType) {
                customProgressBar.setProgress(event.progress);
                progressTxt.setText((int) event.progress + "%");
            }
        } else if (event.eventCode
                == 0) {
            // 下载
            if (!TextUtils.isEmpty(event.videoPath)
                    && new File(event.videoPath).exists()
                    && showNotification) {
                chatInfo.getVideoEntity().localPath = event.videoPath;
                SystemIntentUtil.openFile(this, event.videoPath, "video/mp4");
            }

            // A size of 0 in the event leaves the stored videoSize unchanged.
            if (event.videoSize != 0) {
                chatInfo.getVideoEntity().videoSize = event.videoSize;
            }
            initViewsAccordingToParams(chatInfo.msgId,
                    chatInfo.msgType);
        } else if (event.eventCode
                == 2) {
            // 显示视频上下为过期的提示
            Toast.makeText(this, R.string.video_expiration, Toast.LENGTH_LONG).show();
            initViewsAccordingToParams(chatInfo.msgId, chatInfo.msgType);
        } else if (event.eventCode
                == 3) {
            finish();
        }
    }

}
