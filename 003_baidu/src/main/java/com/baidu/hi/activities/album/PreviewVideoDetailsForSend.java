/*
 * Previews a local video chosen for sending and, on confirmation, either sends it to the current
 * chat or hands its path back to a web input view. initParam reads the path, thumbnail id, caller
 * class name and optional accepted-extension list from the intent. The forward button checks size,
 * file existence, extension and network before calling sendVideoMessage. sendVideoMessage routes
 * by caller name and closes the screen. The free-data tip starts visible according to
 * HolyCardLogic and can be toggled through the handler.
 */
package com.baidu.hi.activities.album;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.R;
import com.baidu.hi.eapp.event.CallJsFunctionEvent;
import com.baidu.hi.entity.VideoEntity;
import com.baidu.hi.logic.HolyCardLogic;
import com.baidu.hi.logic.MessageManager;
import com.baidu.hi.logic.DialogManager;
import com.baidu.hi.logic.DialogManager.DialogCallback;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.UIEvent;
import com.baidu.hi.utils.ImageLoader2;
import com.baidu.hi.utils.NetworkUtil;
import com.baidu.hi.utils.SystemIntentUtil;
import com.baidu.hi.utils.FileUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 发送视频预览界面
 */
public class PreviewVideoDetailsForSend extends BaseActivity {

    private static final String TAG = "PreviewVideoDetailsForSend";

    /**
     * Intent extra holding the local video file path used for playback, checks and sending.
     */
    public static final String PARAMS_VIDEO_PATH = "video_path";

    /**
     * Intent extra holding the id used to load the thumbnail; it defaults to 0 when absent.
     */
    public static final String PARAMS_VIDEO_ID = "video_id";

    /**
     * Intent extra naming the calling class; its value decides both the extension filter and the
     * send route.
     */
    private static final String FROM_CLASS_NAME = "from_class_name";

    private Button backBtn;

    private ImageView displayImg;

    private ImageView controlImg;

    String videoPath;

    String fromClassName = "";

    /**
     * Stays null when the "accept" extra is missing, and then no extension filtering happens.
     */
    List<String> acceptArray = null;

    private Button forwardBtn;

    Button freeDataTips;

    /**
     * Final and assigned in the constructor so initHandler always returns the same handler.
     */
    private final Handler mUIHandler;

    /**
     * Same pattern as the receiving preview: a weak reference to the activity, and only what
     * 131128 toggles freeDataTips, with msg.obj required to be a Boolean.
     */
    private static class SendFreeDataTipsHandler extends Handler {

        private final WeakReference<PreviewVideoDetailsForSend> activityRef;

        SendFreeDataTipsHandler(PreviewVideoDetailsForSend activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 131128:
                    if (activityRef.get() != null) {
                        activityRef.get().freeDataTips.setVisibility((boolean)
                                msg.obj ?
                                View.VISIBLE : View.GONE);
                    }
                    break;
            }
        }
    }

    public PreviewVideoDetailsForSend() {
        mUIHandler = new SendFreeDataTipsHandler(this);
    }

    @Override
    protected void initParam(Context context) {
        Intent intent = getIntent();
        videoPath = intent.getStringExtra(PARAMS_VIDEO_PATH);

        long videoId = intent.getLongExtra(PARAMS_VIDEO_ID, 0);
        // The thumbnail is tagged with this class's TAG; the numeric arguments are passed through
        // to ImageLoader2 unchanged.
        ImageLoader2.getInstance()
                .loadThumbnail(videoId, 16, 3, 96,
                        displayImg, TAG);

        // fromClassName stays empty if the extra is absent, so the contains() and equals()
        // calls later are safe.
        fromClassName = intent.getStringExtra(FROM_CLASS_NAME) == null ? ""
                : intent.getStringExtra(FROM_CLASS_NAME);
        acceptArray = intent.getStringArrayListExtra("accept");
    }

    @Override
    protected void checkFling(int measureDirection) {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.preview_video_detail_send;
    }

    @Override
    protected Handler initHandler() {
        return mUIHandler;
    }

    @Override
    protected void initListener(Context context) {

        controlImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Tapping the control plays the file only if the path is set and exists; otherwise
                // the tap does nothing.
                if (!TextUtils.isEmpty(videoPath) && new File(videoPath)
                        .exists()) {
                    SystemIntentUtil.openFile(
                            PreviewVideoDetailsForSend.this,
                            videoPath,
                            "video/mp4");
                }
            }
        });
        forwardBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The size check runs before the existence check, so an oversized path gets the
                // size dialog rather than the missing-file toast.
                if (VideoEntity.isSizeTooLarge(videoPath)) {
                    String contentStr
                            = getResources()
                            .getString(R.string.video_size_too_large);
                    String cancelStr
                            = getResources()
                            .getString(R.string.video_confirm_button);
                    DialogManager.getInstance().showMessageDialog(
                            PreviewVideoDetailsForSend.this,
                            contentStr, cancelStr);
                    return;
                }


                // 弹出对话框确认发送
                if (!TextUtils.isEmpty(videoPath) && new File(videoPath)
                        .exists()) {

                    // A null extension becomes "" and others are lowercased, so an "MP4" extension
                    // is compared as "mp4".
                    String visitCardFileExtension =
                            FileUtil.getExtension(videoPath) == null ? "" :
                                    FileUtil.getExtension(videoPath).toLowerCase();

                    // 判断后缀是否符合
                    if (fromClassName.contains("HiWebInputView")
                            && acceptArray != null
                            && !acceptArray.contains(visitCardFileExtension)) {
                        // 显示toast
                        Toast.makeText(
                                PreviewVideoDetailsForSend.this,
                                getResources().getString(
                                        R.string.web_input_bar_file_no_accept),
                                Toast.LENGTH_SHORT).show();
                        finish();
                        return;
                    }
                    // 非wifi网络上传
                    if (NetworkUtil.isWifiConnected()
                            || HolyCardLogic.getInstance().isFree()) {
                        sendVideoMessage();
                    } else {
                        // 弹窗提醒
                        String titleStr =
                                getResources().getString(
                                        R.string.video_not_wifi_title);
                        String contentStr =
                                getResources().getString(
                                        R.string.video_not_wifi_upload_content);
                        String cancelStr =
                                getResources().getString(
                                        R.string.video_not_wifi_cancel_text);
                        String confirmStr =
                                getResources().getString(
                                        R.string.video_not_wifi_confirm_text);

                        DialogCallback callback = new DialogCallback() {

                            @Override
                            public boolean leftLogic() {
                                // 取消按钮
                                return true;
                            }

                            @Override
                            public boolean rightLogic() {
                                // 确认按钮
                                sendVideoMessage();
                                return true;
                            }
                        };
                        DialogManager.getInstance().showConfirmDialog(
                                PreviewVideoDetailsForSend.this,
                                titleStr, contentStr, cancelStr,
                                confirmStr, callback);
                    }
                } else {
                    // A missing or empty path reaches this toast and the screen stays open.
                    Toast.makeText(
                            PreviewVideoDetailsForSend.this,
                            R.string.video_no_file_exception,
                            Toast.LENGTH_LONG).show();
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

    @Override
    protected void initView(Context context) {
        freeDataTips = (Button) findViewById(R.id.free_data_tips_in_video_preview);

        displayImg = (ImageView) findViewById(R.id.image_img);
        controlImg = (ImageView) findViewById(R.id.control_img);
        forwardBtn = (Button) findViewById(R.id.bottom_forward_btn);
        backBtn = (Button) findViewById(R.id.back_btn);
        freeDataTips.setVisibility(HolyCardLogic.getInstance().isFree() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSwipeBackEnable(false);
    }

    /**
     * 发送视频信息
     */
    @SuppressLint("ObsoleteSdkInt")
    void sendVideoMessage() {
        // This uses an exact match, while the extension filter uses contains, so a caller whose
        // name only contains "HiWebInputView" is filtered but still takes the normal chat send
        // below.
        if (fromClassName.equals("HiWebInputView")) {
            // The JS callback gets a two-element list: an empty first entry followed by the video
            // path.
            List<String> dealParams = new ArrayList<String>();
            dealParams.add("");
            // add 视频路径
            LogUtil.d("HiWebInputView", "进入视频回调: " + videoPath);
            dealParams.add(videoPath);

            CallJsFunctionEvent
                    .callFunction("LISTENER_INPUT_METHOD",
                            dealParams);
            UIEvent.getInstance().send(12344);
            finish();
            return;
        }

        // From KITKAT on, the single-path sendVideo is used; older systems use sendVideos with a
        // one-item list and MessageManager's current chat id and type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            MessageManager.getInstance().sendVideo(videoPath);
        } else {
            MessageManager.getInstance().sendVideos(Collections.singletonList(videoPath),
                    MessageManager.getInstance().getChatId(),
                    MessageManager.getInstance().getChatType());
        }
        // Both send routes post UI event 12344 and then finish, so the preview always closes after
        // sending.
        UIEvent.getInstance().send(12344);
        finish();
    }
}
