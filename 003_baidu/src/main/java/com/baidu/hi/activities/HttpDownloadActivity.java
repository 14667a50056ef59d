/*
 * Shows one HTTP-downloaded file and drives its download through the HttpFileDownloadLogic
 * singleton. initParam reads the HttpDownloadFile from the "http_file" intent extra and overwrites
 * its state with the logic's record. It renders the file with initViews and updateViews, and
 * starts the download itself when the file is not openable, paused or going. Button clicks forward
 * pause, resume, cancel, open or download to the logic, keyed by the file's primary key. Progress
 * and status come back as otto bus events, filtered by that key. A status change re-runs
 * updateViews, which hides every control and then shows the ones for the new status code.
 */
package com.baidu.hi.activities;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.entity.HttpDownloadFile;
import com.baidu.hi.file.otto.FileProgressEvent;
import com.baidu.hi.file.otto.FileStatusUpdateEvent;
import com.baidu.hi.logic.HolyCardLogic;
import com.baidu.hi.logic.HttpFileDownloadLogic;
import com.baidu.hi.utils.FileUtil;
import com.baidu.hi.utils.ImageLoader;
import com.baidu.hi.utils.JustifyTextView;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.widget.IconRoundImageView;
import com.baidu.hi.widget.NaviBar;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.lang.ref.WeakReference;

public class HttpDownloadActivity extends BaseActivity implements OnClickListener {
    private static final String TAG = "com.baidu.hi.activities.HttpDownloadActivity";

    private Button pauseBtn;
    private Button resumeBtn;
    private Button cancelBtn;
    private JustifyTextView nameTxt;
    private IconRoundImageView iconImg;
    private TextView statusTxt;
    private Button fileBtn;
    private ProgressBar progressPbr;
    /**
     * Package-private so the static HttpDownloadHandler can check it before re-rendering the size
     * line.
     */
    TextView infoTxt;

    private NaviBar naviBar;

    /**
     * Every button action and event filter uses this file's primary key. Its status is overwritten
     * from the logic's record in initParam and from status events afterwards.
     */
    private HttpDownloadFile file;

    /**
     * Passed to BaseActivity through initHandler; it holds the activity only weakly, so a queued
     * message does not keep a finished activity alive.
     */
    private final Handler uiHandler = new HttpDownloadHandler(this);

    private static class HttpDownloadHandler extends Handler {
        final WeakReference<HttpDownloadActivity> activityRef;

        HttpDownloadHandler(final HttpDownloadActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 免流量状态更新
                case 131128: {
                    // A null referent means the activity was already collected, and the message is
                    // dropped. msg.obj must be a Boolean, because it is cast and unboxed for
                    // showFileSize.
                    HttpDownloadActivity activity = activityRef.get();
                    if (activity != null) {
                        if ((activity != null) && (activity.infoTxt != null)) {
                            activity.showFileSize((Boolean) (msg.obj));
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        // The extension's icon resource is handed to displayImage together with the thumbnail URL,
        // so a file with no usable thumbnail still has an icon to show.
        int fileIconResId = FileUtil.getFileIconResByPath(file.getExtension());
        iconImg.setFileType(file.getExtension(), true);
        ImageLoader.getInstance().displayImage(file.getThumbnail_url(), iconImg, fileIconResId);

        nameTxt.setMText(file.getName() + "." + file.getExtension());
        // The size line depends on HolyCardLogic's free flag at this moment; uiHandler re-renders
        // the same line when a message brings a new flag.
        showFileSize(HolyCardLogic.getInstance().isFree());

        // Stays 0 without a local path, and File.length is also 0 for a missing file. For example,
        // 1.5 MB already written of a 4.0 MB file gives the processing text with "1.5 MB" and "4.0
        // MB".
        long localFileSize = 0;
        if (file.getFileLocalPath() != null) {
            File localFile = new File(file.getFileLocalPath());
            localFileSize = localFile.length();
        }
        statusTxt.setText(getString(R.string.fshare_status_download_processing,
                FileUtil.formatSizeOneDecimal(localFileSize),
                FileUtil.formatSizeOneDecimal(file.getFile_size())));
    }

    /**
     * True only when the logic cannot open the file, the status is not 2 and the going flag is
     * off; initParam uses this to decide whether to start a download on entry.
     */
    private boolean isNotDownloading() {
        // 暂停/下载中/可打开的不需要下载
        if (HttpFileDownloadLogic.getInstance().canOpenFile(file.getPrimaryKey())
                || (file.getStatus() == 2) || file.isGoing()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Hides every optional control, so each branch of updateViews only has to switch on the ones
     * its state needs.
     */
    private void resetViews() {
        statusTxt.setVisibility(View.GONE);
        progressPbr.setVisibility(View.GONE);
        // 暂停、继续、取消
        pauseBtn.setVisibility(View.GONE);
        resumeBtn.setVisibility(View.GONE);
        cancelBtn.setVisibility(View.GONE);
        // 打开
        fileBtn.setVisibility(View.GONE);
    }

    /**
     * 更新视图
     */
    private void updateViews() {
        resetViews();

        // Without a file, only the download button is shown, with its default label.
        if (file == null) {
            fileBtn.setVisibility(View.VISIBLE);
            fileBtn.setText(R.string.fshare_button_default);
            return;
        }

        // The log lines name the codes: 0 and 3 are success or missing, 1 downloading, 2 paused, 5
        // failed and 4 cancelled. Code 9 relabels the text with the pending string.
        switch (file.getStatus()) {
            case 0:
            case 3:
                LogUtil.d(TAG, "下载成功/不存在");
                fileBtn.setVisibility(View.VISIBLE);
                // A finished file that the logic can open gets the open label; otherwise the
                // button offers a download again.
                if (HttpFileDownloadLogic.getInstance().canOpenFile(file.getPrimaryKey())) {
                    fileBtn.setText(R.string.fshare_button_open);
                } else {
                    fileBtn.setText(R.string.fshare_button_default);
                }
                break;
            case 1:
                LogUtil.d(TAG, "下载中");
                progressPbr.setVisibility(View.VISIBLE);
                statusTxt.setVisibility(View.VISIBLE);

                pauseBtn.setVisibility(View.VISIBLE);
                cancelBtn.setVisibility(View.VISIBLE);
                break;
            case 2:
                LogUtil.d(TAG, "下载暂停");
                // Swaps only the leading label and keeps the size part. For example,
                // "<downloading> 1.2 MB/4.0 MB" becomes "<pause> 1.2 MB/4.0 MB". String.replace
                // swaps every occurrence of the label, not only the prefix.
                if (statusTxt.getText().toString().startsWith(getString(R.string.fshare_status_download_downloading))) {
                    statusTxt.setText(statusTxt.getText().toString()
                            .replace(getString(R.string.fshare_status_download_downloading), getString(R.string.fshare_status_download_pause)));
                }
                if (statusTxt.getText().toString().startsWith(getString(R.string.fshare_status_download_pending))) {
                    statusTxt.setText(statusTxt.getText().toString()
                            .replace(getString(R.string.fshare_status_download_pending), getString(R.string.fshare_status_download_pause)));
                }
                progressPbr.setVisibility(View.VISIBLE);
                statusTxt.setVisibility(View.VISIBLE);

                resumeBtn.setVisibility(View.VISIBLE);
                cancelBtn.setVisibility(View.VISIBLE);
                break;
            case 9:
                // Same relabeling as the paused branch, but toward the pending string, starting
                // from either the downloading or the paused label.
                if (statusTxt.getText().toString().startsWith(getString(R.string.fshare_status_download_downloading))) {
                    statusTxt.setText(statusTxt.getText().toString()
                            .replace(getString(R.string.fshare_status_download_downloading), getString(R.string.fshare_status_download_pending)));
                }

                if (statusTxt.getText().toString().startsWith(getString(R.string.fshare_status_download_pause))) {
                    statusTxt.setText(statusTxt.getText().toString()
                            .replace(getString(R.string.fshare_status_download_pause), getString(R.string.fshare_status_download_pending)));
                }
                progressPbr.setVisibility(View.VISIBLE);
                statusTxt.setVisibility(View.VISIBLE);
                pauseBtn.setVisibility(View.VISIBLE);
                cancelBtn.setVisibility(View.VISIBLE);
                break;
            case 5:
                LogUtil.d(TAG, "下载失败");
                // A failed download clears the bar and offers retry; a click then reaches
                // startDownload unless canOpenFile has become true.
                progressPbr.setProgress(0);
                fileBtn.setVisibility(View.VISIBLE);

                fileBtn.setText(R.string.fshare_button_retry);
                break;
            case 4:
                // 设置进度
                LogUtil.d(TAG, "下载取消");

                // initViews rewrites the status text from whatever local file is left on disk
                // before the bar is zeroed.
                initViews();
                progressPbr.setProgress(0);

                fileBtn.setVisibility(View.VISIBLE);
                fileBtn.setText(R.string.fshare_button_default);
                break;
            default:
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fshare_data;
    }

    @Override
    protected Handler initHandler() {
        return uiHandler;
    }

    @Override
    protected void initListener(final Context context) {
        naviBar.setBackListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only closes the screen; the download keeps whatever state the logic gives it.
                finish();
            }
        });

        pauseBtn.setOnClickListener(this);
        resumeBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        fileBtn.setOnClickListener(this);
    }

    @Override
    protected void initParam(Context context) {
        // Paired with unregisterBus in onDestroy; until then the two @Subscribe methods receive
        // progress and status events.
        HiApplication.getInstance().registerBus(this);
        file = (HttpDownloadFile) getIntent().getSerializableExtra("http_file");

        // 设置当前正在浏览的文件板
        HttpFileDownloadLogic.getInstance().setCurrentFileKey(file.getPrimaryKey());

        if (file != null) {
            // 纠正状态
            HttpDownloadFile updateFile = HttpFileDownloadLogic.getInstance().getFileByKey(file.getPrimaryKey());
            // Copies the logic's local path, status and going flag over the intent's copy, so the
            // screen starts from the logic's current state rather than the state when the intent
            // was built.
            if (updateFile != null) {
                file.setFileLocalPath(updateFile.getFileLocalPath());
                file.setStatus(updateFile.getStatus());
                file.setGoing(updateFile.isGoing());
            }
            // 判断下文件是否存在
            if (file.getStatus() == 3) {
                // A finished file whose local copy is missing, or whose length differs from
                // file_size, has its cached record removed through deleteFile(null, key).
                if (file.getFileLocalPath() != null) {
                    File fileLocal = new File(file.getFileLocalPath());
                    if ((!fileLocal.exists()) || (fileLocal.length() != file.getFile_size())) {
                        // 文件不存在，删除缓存
                        HttpFileDownloadLogic.getInstance().deleteFile(null, file.getPrimaryKey());
                    }
                }

            }

            // initViews must come first, because the paused and pending branches of updateViews
            // edit the status text that initViews writes.
            initViews();
            updateViews();
            if ((file.getFileLocalPath() != null)
                    && ((file.getStatus() == 2) || (file.getStatus() == 1)
                            || (file.getStatus() == 9))) {
                File fileLocal = new File(file.getFileLocalPath());
                // Truncated percentage of bytes on disk. For example, 1023 of 2048 bytes gives
                // 49.95, which becomes 49; this matches the bar's max of 100.
                progressPbr.setProgress((int) (100.0 * (fileLocal.length()) / file.getFile_size()));
            }
        }

        // Entering the screen starts the download unless it is already openable, paused or
        // running.
        if (isNotDownloading()) {
            HttpFileDownloadLogic.getInstance().startDownload(file);
        }
    }

    @Override
    protected void initView(Context context) {
        naviBar = (NaviBar) findViewById(R.id.navibar_layout);
        // 共用
        iconImg = (IconRoundImageView) findViewById(R.id.file_icon);
        nameTxt = (JustifyTextView) findViewById(R.id.file_name);
        infoTxt = (TextView) findViewById(R.id.item_info);

        statusTxt = (TextView) findViewById(R.id.file_status);
        progressPbr = (ProgressBar) findViewById(R.id.file_progress);

        pauseBtn = (Button) findViewById(R.id.file_pause);
        resumeBtn = (Button) findViewById(R.id.file_resume);
        cancelBtn = (Button) findViewById(R.id.file_status_cancel);

        fileBtn = (Button) findViewById(R.id.file_button);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.file_button:
                // One button serves open, default download and retry: an openable file is opened,
                // and anything else is downloaded again.
                if (HttpFileDownloadLogic.getInstance().canOpenFile(file.getPrimaryKey())) {
                    HttpFileDownloadLogic.getInstance().openDownloadedFile(this, file.getPrimaryKey());
                } else {
                    HttpFileDownloadLogic.getInstance().startDownload(file);
                }
                break;
            case R.id.file_pause:
                HttpFileDownloadLogic.getInstance().pauseDownload(file.getPrimaryKey());
                break;
            case R.id.file_resume:
                HttpFileDownloadLogic.getInstance().resumeDownload(file.getPrimaryKey());
                break;
            case R.id.file_status_cancel:
                HttpFileDownloadLogic.getInstance().cancelDownload(file.getPrimaryKey());
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both initParam and onGetFileProgress set whole percentages, so the maximum is 100.
        progressPbr.setMax(100);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 清除当前正在浏览的文件板
        HttpFileDownloadLogic.getInstance().setCurrentFileKey(null);

        // Undoes registerBus from initParam, after the current file key has been cleared.
        HiApplication.getInstance().unregisterBus(this);

    }

    @Subscribe
    public void onGetFileProgress(FileProgressEvent event) {
        if (event == null) {
            LogUtil.E("FileListItemDetailActivity", "onGetFileProgress|event=null");
            return;
        }
        if (file == null) {
            LogUtil.E("FileListItemDetailActivity", "onGetFileProgress|fileListItem=null");
            return;
        }
        // Progress is applied only for this file's key and only while its status is 1, so late
        // events after a pause or cancel leave the bar alone.
        if ((file.getPrimaryKey().equals(event.fid)) && (file.getStatus() == 1)) {
            if (progressPbr != null) {
                progressPbr.setProgress(event.progress);
                // Bytes are estimated from the percentage instead of read from disk. For example,
                // progress 40 of a 2,500,000-byte file shows 1,000,000 bytes.
                double percent = event.progress / 100.0;
                double totalSize = file.getFile_size();
                long processSize = (long) (percent * totalSize);
                statusTxt.setText(getString(R.string.fshare_status_download_processing,
                        FileUtil.formatSizeOneDecimal(processSize), FileUtil.formatSizeOneDecimal(file.getFile_size())));
            }
        }
    }

    @Subscribe
    public void onGetFileStatusUpdate(FileStatusUpdateEvent event) {
        if (event == null) {
            LogUtil.E("FileListItemDetailActivity", "onGetFileStatusUpdate|event=null");
            return;
        }
        if (file == null) {
            LogUtil.E("FileListItemDetailActivity", "onGetFileStatusUpdate|fileListItem=null");
            return;
        }
        if (file.getPrimaryKey().equals(event.fid)) {
            // The event's status replaces the local one and the whole control set is redrawn; a
            // cancel (4) also runs initViews again.
            file.setStatus(event.status);
            updateViews();
        }
    }

    /**
     * 显示文件大小
     */
    void showFileSize(boolean bFreeModel) {
        // In free-data mode the formatted size is wrapped in the free_data_already_free string;
        // otherwise the size appears alone, formatted by Android's Formatter for the current
        // locale.
        if (bFreeModel) {
            infoTxt.setText(getString(R.string.free_data_already_free, Formatter.formatFileSize(this, file.getFile_size())));
        } else {
            infoTxt.setText(Formatter.formatFileSize(this, file.getFile_size()));
        }
    }
}
