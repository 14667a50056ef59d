/*
 * Shows the state of one shared file and drives its upload or download through pause, resume,
 * cancel and open buttons. All state lives in the static mFShareFile, together with
 * chatInformation and fileRetrieveCallback; callers set these before starting the screen, and a
 * null file makes setupViews close it. initView must bind the views before initListener and
 * initParam use them. initListener installs this activity as FShareLogic's callback, and initParam
 * joins the event bus, corrects a missing local file and asks for the DB record. Progress and
 * result callbacks, matched by message id, update the shared file and redraw it on the UI thread.
 * finish restores the earlier callback and hands it the final result and progress.
 */
package com.baidu.hi.file.view;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.common.IMConstant;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.file.bos.FILE_LOAD_TYPE;
import com.baidu.hi.file.bos.FILE_STATUS;
import com.baidu.hi.file.fileshare.FShareFile;
import com.baidu.hi.file.fileshare.FileOpt;
import com.baidu.hi.file.fileshare.FileResultNotify;
import com.baidu.hi.file.fileshare.callback.FileRetrieveCallback;
import com.baidu.hi.file.fshare.FShareLogic;
import com.baidu.hi.file.otto.FileGetFileListItemFromDBEvent;
import com.baidu.hi.logic.HolyCardLogic;
import com.baidu.hi.utils.DownloadUtil;
import com.baidu.hi.utils.FileUtil;
import com.baidu.hi.utils.HiTextUtils;
import com.baidu.hi.utils.JustifyTextView;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.PreferenceUtils;
import com.baidu.hi.utils.SystemUtil;
import com.baidu.hi.utils.ToastUtil;
import com.baidu.hi.widget.IconRoundImageView;
import com.squareup.otto.Subscribe;

import java.io.File;

/**
 * 显示分享文件的状态，并控制其上传/下载
 * @see FShareActivity#fileRetrieveCallback
 * @see FShareActivity#chatInformation
 * @see FShareActivity#mFShareFile
 *
 */
public class FShareActivity extends BaseActivity implements FileRetrieveCallback {

    /**
     * Set through setFShareFile and changed in place by the buttons, the callbacks and the DB
     * event; when it is null, setupViews finishes the screen.
     */
    static FShareFile mFShareFile;
    /**
     * Chat message holding the file; finish sends it with the result, and the NOT_EXISTED layout
     * reads its sent status.
     */
    public static ChatMessage2 chatInformation;
    /**
     * The callback that was active before this screen. initListener replaces it in FShareLogic
     * with this activity, and finish puts it back and forwards the final state to it.
     */
    public static FileRetrieveCallback fileRetrieveCallback;
    private IconRoundImageView fileTypeIconView;
    private TextView fileNameView;
    TextView fileSizeView;
    TextView fileStatusView;
    ProgressBar fileProgressBar;
    Button filePauseButton;
    Button fileResumeButton;
    Button fileStatusCancel;
    Button fileButton;

    /**
     * Returned from initHandler and also used to post the redraw after a resume error.
     */
    private final Handler handler = new FShareHandler(this);

    /**
     * notify adapter with progress.
     */
    private void notifyAdapterProgress(int progress) {
        // Skipped when the file has no message id, because the receiver keys progress by that id.
        if(fileRetrieveCallback != null && mFShareFile != null
                && mFShareFile.msgId != null && mFShareFile.msgId.length() != 0) {
            fileRetrieveCallback.onProgress(mFShareFile.msgId, progress);
        }
    }

    /**
     * notify adapter with result.
     */
    private void notifyAdapterResult() {
        if(fileRetrieveCallback != null && chatInformation != null && mFShareFile != null) {
            fileRetrieveCallback.onResult(chatInformation, mFShareFile);
        }
    }

    /**
     * 静态设置FShareFile
     * @param mFShareFile 要显示的文件
     */
    public static void setFShareFile(FShareFile mFShareFile) {
        FShareActivity.mFShareFile = mFShareFile;
    }

    /**
     * setup views.
     */
    private void setupViews(String startErrorDesc, String notExistDesc) {
        if(mFShareFile != null) {
            ((JustifyTextView) fileNameView).setMText(mFShareFile.fileName);
            // When HolyCardLogic reports free mode, the size is wrapped in the free-data string
            // instead of being shown alone.
            if(HolyCardLogic.getInstance().isFree()) {
                fileSizeView.setText(getString(R.string.free_data_already_free, mFShareFile.getFileReadableLength()));
            } else {
                fileSizeView.setText(mFShareFile.getFileReadableLength());
            }
            // view icon
            int realFileRes = FileUtil.getFileIconRes(mFShareFile.fileType);
            fileTypeIconView.setImageResource(realFileRes);
            fileTypeIconView.setFileType(mFShareFile.fileType, FileUtil.getFileExtension(mFShareFile.fileName), true);

            // file status
            switch (mFShareFile.fileStatus) {
                // Each status sets which of the status text, progress bar, pause, resume, cancel
                // and main button are visible.
                case PROCESSING:
                    fileStatusView.setVisibility(View.VISIBLE);
                    if(mFShareFile.loadType == FILE_LOAD_TYPE.UPLOAD) {
                        // startErrorDesc carries the size already transferred and shows "--" when
                        // null; the total size fills the second slot.
                        fileStatusView.setText(getString(R.string.fshare_status_upload_processing,
                                startErrorDesc == null ? "--" : startErrorDesc, mFShareFile.getFileReadableLength()));
                    } else {
                        fileStatusView.setText(getString(R.string.fshare_status_download_processing,
                                startErrorDesc == null ? "--" : startErrorDesc, mFShareFile.getFileReadableLength()));
                    }
                    fileStatusView.setTextColor(getResources().getColor(R.color.c_1));

                    // progress is a percentage; callers divide it by 100 to get a fraction.
                    fileProgressBar.setProgress(mFShareFile.progress);
                    fileProgressBar.setVisibility(View.VISIBLE);
                    filePauseButton.setVisibility(View.VISIBLE);
                    fileResumeButton.setVisibility(View.GONE);
                    fileStatusCancel.setVisibility(View.VISIBLE);
                    fileButton.setVisibility(View.GONE);
                    break;
                case PENDING:
                    fileStatusView.setVisibility(View.VISIBLE);
                    // Bytes done come from the percentage, for example a fileSize of 2,000,000 at
                    // progress 45 gives 900,000, which is then formatted with one decimal.
                    long startSize = (mFShareFile.fileSize * mFShareFile.progress) / 100;
                    String startSizeStr = FileUtil.formatSizeOneDecimal(startSize);
                    fileStatusView.setText(getString(R.string.fshare_status_paused, TextUtils.isEmpty(startSizeStr) ? "--" : startSizeStr,
                            mFShareFile.getFileReadableLength()));

                    // A paused transfer is drawn as secondary progress with the primary progress
                    // at 0.
                    fileProgressBar.setProgress(0);
                    fileProgressBar.setSecondaryProgress(mFShareFile.progress);
                    fileStatusView.setTextColor(getResources().getColor(R.color.c_1));
                    fileProgressBar.setVisibility(View.VISIBLE);
                    fileResumeButton.setVisibility(View.VISIBLE);
                    filePauseButton.setVisibility(View.GONE);
                    fileStatusCancel.setVisibility(View.VISIBLE);
                    fileButton.setVisibility(View.GONE);
                    break;
                // Only the main button remains, labelled to open the file.
                case FINISHED:
                    fileStatusView.setVisibility(View.GONE);
                    fileProgressBar.setVisibility(View.GONE);
                    filePauseButton.setVisibility(View.GONE);
                    fileResumeButton.setVisibility(View.GONE);
                    fileStatusCancel.setVisibility(View.GONE);
                    fileButton.setVisibility(View.VISIBLE);
                    fileButton.setText(R.string.fshare_button_open);
                    break;
                case CANCELLED:
                    fileStatusView.setVisibility(View.GONE);
                    fileProgressBar.setVisibility(View.GONE);
                    filePauseButton.setVisibility(View.GONE);
                    fileResumeButton.setVisibility(View.GONE);
                    fileStatusCancel.setVisibility(View.GONE);
                    fileButton.setVisibility(View.VISIBLE);
                    fileButton.setText(R.string.fshare_button_retry);
                    break;
                case NOT_EXISTED:
                    fileStatusView.setVisibility(View.GONE);
                    fileStatusView.setTextColor(getResources().getColor(R.color.c_8));
                    fileProgressBar.setVisibility(View.GONE);
                    filePauseButton.setVisibility(View.GONE);
                    fileResumeButton.setVisibility(View.GONE);
                    fileStatusCancel.setVisibility(View.GONE);
                    fileButton.setVisibility(View.VISIBLE);
                    // A sent status of 1 gives the default button label; any other status, or no
                    // chat message, gives the open-failed label.
                    if(chatInformation != null && chatInformation.getSentStatus() == 1) {
                        fileButton.setText(R.string.fshare_button_default);
                    } else {
                        fileButton.setText(R.string.fshare_result_open_fail);
                    }
                    break;
                case FAILED:
                    fileStatusView.setVisibility(View.GONE);
                    fileProgressBar.setVisibility(View.GONE);
                    filePauseButton.setVisibility(View.GONE);
                    fileResumeButton.setVisibility(View.GONE);
                    fileStatusCancel.setVisibility(View.GONE);
                    fileButton.setVisibility(View.VISIBLE);
                    fileButton.setText(R.string.fshare_button_retry);
                    break;
                // Any other status, including UNKNOWN, offers to start the transfer, labelled as
                // upload or with the default text depending on the load type.
                default:
                    fileStatusView.setVisibility(View.GONE);
                    fileProgressBar.setVisibility(View.GONE);
                    filePauseButton.setVisibility(View.GONE);
                    fileResumeButton.setVisibility(View.GONE);
                    fileStatusCancel.setVisibility(View.GONE);
                    fileButton.setVisibility(View.VISIBLE);
                    if (mFShareFile.loadType == FILE_LOAD_TYPE.UPLOAD) {
                        fileButton.setText(R.string.fshare_button_upload);
                    } else {
                        fileButton.setText(R.string.fshare_button_default);
                    }
                    break;
            }
        } else {
            // With no file there is nothing to show, so the screen closes.
            finish();
        }
    }

    @Override
    protected void checkFling(int direction) {
        // Only a fling to the right closes the screen; every other direction is ignored.
        if(direction == GESTURE_FLING_RIGHT) {
            finish();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch event goes through dispatchTouchProcess instead of the default dispatch.
        return dispatchTouchProcess(ev);
    }

    /**
     * notify adapter result.
     */
    @Override
    public void finish() {
        // Reached from the back key, a right fling, a successful cancel and setupViews when there
        // is no file.
        LogUtil.I("FShareLogic", "FShareActivity finished, notify Adapter result and progress");
        // Puts the saved callback back, undoing the registration of this activity made in
        // initListener.
        FShareLogic.getInstance().setFileRetrieveCallback(fileRetrieveCallback);
        notifyAdapterResult();
        // Reports the bar's primary progress, which the PENDING layout sets to 0.
        notifyAdapterProgress(fileProgressBar.getProgress());
        super.finish();
    }

    /**
     * A finished file whose local copy is missing is marked as not existed,
     * so that it can be downloaded again.
     */
    public void changeFileStatus() {
        // A null path counts as a missing local copy.
        if(mFShareFile != null && mFShareFile.fileStatus == FILE_STATUS.FINISHED
                && (mFShareFile.filePath == null || !new File(mFShareFile.filePath).exists())) {
            mFShareFile.fileStatus = FILE_STATUS.NOT_EXISTED;
            // Switching to download also selects the targetId-based preference keys that pause and
            // cancel use.
            mFShareFile.loadType = FILE_LOAD_TYPE.DOWNLOAD;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fshare_data;
    }

    @Override
    protected Handler initHandler() {
        return handler;
    }

    @Override
    protected void initListener(Context context) {
        // From here on FShareLogic reports progress and results to this activity until finish
        // restores the static callback.
        FShareLogic.getInstance().setFileRetrieveCallback(this);
        fileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFShareFile != null) {
                    // PENDING forwards to the resume button and PROCESSING ignores the click.
                    // Every other status, including failed and cancelled, reaches openFileUrl, and
                    // FINISHED first fixes a name that has no extension.
                    switch (mFShareFile.fileStatus) {
                        case PENDING:
                            fileResumeButton.performClick();
                            break;
                        case PROCESSING:
                            break;
                        default:
                            if (mFShareFile.fileStatus == FILE_STATUS.FINISHED) {
                                // 不带后缀的文件重命名
                                if(mFShareFile.filePath != null) {
                                    File file = new File(mFShareFile.filePath);
                                    String fileName = file.getName();
                                    String fileExtension = FileUtil.getFileExtension(fileName);
                                    // A name without an extension is renamed to the display name
                                    // plus the lowercased file type, for example display name
                                    // report with type PDF becomes report.pdf.
                                    if(TextUtils.isEmpty(fileExtension)) {
                                        String newFileName = mFShareFile.fileName + "." + mFShareFile.fileType.toString().toLowerCase();
                                        boolean status = SystemUtil.changeFName(file, newFileName);
                                        if(status) {
                                            // The path changes only if the rename worked; in that
                                            // case the DB record is reloaded and updated to
                                            // FINISHED with the new path.
                                            file = new File(file.getParentFile(), newFileName);
                                            mFShareFile.filePath = file.getAbsolutePath();
                                        }
                                        if(status && !HiTextUtils.isEmpty(file.getAbsolutePath())) {
                                            FShareLogic.getInstance().loadFileListItemFromDb(mFShareFile.fileId);
                                            FShareLogic.getInstance().updateFileStatus(mFShareFile.fileId,
                                                    FILE_STATUS.FINISHED.getCode(), file.getAbsolutePath());
                                        }
                                    }
                                }
                            }
                            // Gets the file's url together with the shared file itself.
                            FileOpt.openFileUrl(FShareActivity.this, mFShareFile.url, mFShareFile);
                            break;
                    }
                }
            }
        });

        filePauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFShareFile == null) {
                    return;
                }
                // The status changes only when the pause succeeded.
                boolean pauseResult = FileOpt.pauseFile(mFShareFile);
                // set file status as Pending
                if (pauseResult) {
                    mFShareFile.fileStatus = FILE_STATUS.PENDING;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            float startPercent = ((float) mFShareFile.progress) / 100;
                            String startSize = FileUtil.formatSizeOneDecimal(
                                    (long) (((float) mFShareFile.fileSize) * startPercent));
                            setupViews(startSize, startSize);
                        }
                    });
                    // A successful pause resets the stored transfer state to
                    // DownloadUtil.INITSTATUS, under SP_DS_FILE plus targetId for downloads or
                    // plus sign for uploads.
                    if(mFShareFile.loadType == FILE_LOAD_TYPE.DOWNLOAD) {
                        PreferenceUtils.setValue(HiApplication.context, IMConstant.SP_DS_FILE + mFShareFile.targetId,
                                mFShareFile.targetId, DownloadUtil.INITSTATUS);
                    } else {
                        PreferenceUtils.setValue(HiApplication.context, IMConstant.SP_DS_FILE + mFShareFile.sign,
                                mFShareFile.sign, DownloadUtil.INITSTATUS);
                    }
                }
            }
        });

        fileResumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFShareFile == null) {
                    return;
                }
                // Errors that carry a message redraw the current state through the handler; an
                // empty message is only logged.
                boolean resumeResult = FileOpt.resumeFile(mFShareFile, new FileResultNotify() {
                    @Override
                    public void onError(String error) {
                        LogUtil.e("FShareLogic", "error in resume");
                        if(!TextUtils.isEmpty(error)) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    float startPercent = ((float) mFShareFile.progress) / 100;
                                    String startSize = FileUtil.formatSizeOneDecimal(
                                            (long) (((float) mFShareFile.fileSize) * startPercent));
                                    setupViews(startSize, startSize);
                                }
                            });
                        }
                    }
                });
                // set file status as processing
                if (resumeResult) {
                    mFShareFile.fileStatus = FILE_STATUS.PROCESSING;
                }
            }
        });

        fileStatusCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFShareFile == null) {
                    return;
                }
                // The stored state is reset only when the show-flow flag for that key is true, and
                // a missing flag reads as true. Downloads key on targetId and uploads on sign, as
                // in pause.
                if(mFShareFile.loadType == FILE_LOAD_TYPE.DOWNLOAD) {
                    if(PreferenceUtils.getBoolean(HiApplication.context,
                            IMConstant.SP_SHOW_FLOW_FLAG + mFShareFile.targetId, true)) {
                        PreferenceUtils.setValue(HiApplication.context, IMConstant.SP_DS_FILE + mFShareFile.targetId,
                                mFShareFile.targetId, DownloadUtil.INITSTATUS);
                    }
                } else {
                    if(PreferenceUtils.getBoolean(HiApplication.context,
                            IMConstant.SP_SHOW_FLOW_FLAG + mFShareFile.sign, true)) {
                        PreferenceUtils.setValue(HiApplication.context, IMConstant.SP_DS_FILE + mFShareFile.sign,
                                mFShareFile.sign, DownloadUtil.INITSTATUS);
                    }
                }

                // The screen closes only after the cancel reports success, with finish posted to
                // the UI thread.
                FileOpt.cancelFile(mFShareFile, new FileOpt.SimpleFileResultNotify() {
                    @Override
                    public void onSuccess() {
                        FShareActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                FShareActivity.this.finish();
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    protected void initParam(Context context) {
        // Joins the bus so that onGetFileListItemFromDB receives the DB lookup; onDestroy leaves
        // it again.
        HiApplication.getInstance().registerBus(this);
        // Runs before setupViews so a finished file whose copy is gone is drawn as NOT_EXISTED
        // straight away.
        changeFileStatus();
        setupViews(null, null);
        if (null != mFShareFile) {
            // The answer arrives as a FileGetFileListItemFromDBEvent.
            FShareLogic.getInstance().loadFileListItemFromDb(mFShareFile.fileId);
        }
    }

    @Override
    protected void initView(Context context) {
        fileTypeIconView = (IconRoundImageView) findViewById(R.id.file_icon);
        fileNameView = (TextView) findViewById(R.id.file_name);
        fileSizeView = (TextView) findViewById(R.id.item_info);
        fileStatusView = (TextView) findViewById(R.id.file_status);
        fileProgressBar = (ProgressBar) findViewById(R.id.file_progress);
        filePauseButton = (Button) findViewById(R.id.file_pause);
        fileResumeButton = (Button) findViewById(R.id.file_resume);
        fileStatusCancel = (Button) findViewById(R.id.file_status_cancel);
        fileButton = (Button) findViewById(R.id.file_button);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        HiApplication.getInstance().unregisterBus(this);
    }

    @Subscribe
    public void onGetFileListItemFromDB(FileGetFileListItemFromDBEvent event) {
        if(event == null || mFShareFile == null) {
            return;
        }
        // Only an event that matches this file's id and carries a record updates status and path;
        // verifyProcessingFile sees the record first, and changeFileStatus then rechecks the local
        // copy.
        if(!TextUtils.isEmpty(event.fid) && event.fileListItemFromDB != null && event.fid.equals(mFShareFile.fileId)) {
            FShareLogic.getInstance().verifyProcessingFile(event.fileListItemFromDB);
            mFShareFile.fileStatus = FILE_STATUS.parse(event.fileListItemFromDB.getStatus());
            mFShareFile.filePath = event.fileListItemFromDB.getPath();
            changeFileStatus();
            setupViews(null, null);
        }
        // This check sits outside the id match, so it runs for every event received while a file
        // is set. If the size allows auto download it clicks the main button, whose effect depends
        // on the status, for example PENDING resumes and FINISHED opens.
        if(FileUtil.canDownloadBySize(mFShareFile.fileSize) && fileButton != null) {
            LogUtil.i("FShareActivity:FileOpt", "auto download or upload " + mFShareFile);
            fileButton.callOnClick();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back goes through the overridden finish so that the earlier callback is restored and
            // notified.
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    public void onMessage(int respCode, int respMessage) {
        // A respMessage of -1 shows nothing; any other value is shown as a toast on the UI thread.
        if(respMessage != -1) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showToast(respMessage);
                }
            });
        }
    }

    @Override
    public void onProgress(String sessionKey, int progress) {
        // Reports for other messages are dropped, because the key must equal the file's msgId.
        if(sessionKey == null || !sessionKey.equals(mFShareFile != null ? mFShareFile.msgId : "")) {
            return;
        }
        LogUtil.I("FShareLogic", "FShareActivity: Receive progress notify: " + sessionKey + " percent: " + progress);
        // Any progress report forces PROCESSING, even when the file was marked paused.
        mFShareFile.fileStatus = FILE_STATUS.PROCESSING;
        mFShareFile.progress = progress;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // For example, progress 25 on 4,000,000 bytes gives 1,000,000 bytes, shown with
                // one decimal in the processing label.
                float startPercent = ((float)progress)/100;
                String startSize = FileUtil.formatSizeOneDecimal((long)(((float)mFShareFile.fileSize) * startPercent));
                setupViews(startSize, null);
            }
        });
    }

    @Override
    public void onResult(ChatMessage2 information, FShareFile fShareFile) {
        // A result is matched by the message's buildIdentityKey against the file's msgId; a null
        // file in the result is ignored after logging.
        if(information == null || !information.buildIdentityKey().equals(mFShareFile != null ? mFShareFile.msgId : "")) {
            return;
        }
        LogUtil.I("FShareLogic", "FShareActivity: Receive result notify: " + (fShareFile != null ? fShareFile.fileName : "")
                + " status: " + (fShareFile != null ? fShareFile.fileStatus : ""));
        if(fShareFile == null) {
            return;
        }
        // Each known status is copied into the shared file and redrawn on the UI thread. Only
        // PROCESSING also copies the progress, and any status not listed becomes UNKNOWN, which
        // shows the start button.
        switch (fShareFile.fileStatus) {
            case PROCESSING:
                mFShareFile.fileStatus = FILE_STATUS.PROCESSING;
                mFShareFile.progress = fShareFile.progress;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The transferred size uses the incoming progress, for example 50 on
                        // 3,000,000 bytes gives 1,500,000.
                        float startPercent = ((float) fShareFile.progress) / 100;
                        String startSize = FileUtil.formatSizeOneDecimal(
                                (long) (((float) mFShareFile.fileSize) * startPercent));
                        setupViews(startSize, null);
                    }
                });
                break;
            case PENDING:
                mFShareFile.fileStatus = FILE_STATUS.PENDING;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        float startPercent = ((float) fShareFile.progress) / 100;
                        String startSize = FileUtil.formatSizeOneDecimal(
                                (long) (((float) mFShareFile.fileSize) * startPercent));
                        setupViews(startSize, null);
                    }
                });
                break;
            case FINISHED:
                mFShareFile.fileStatus = FILE_STATUS.FINISHED;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setupViews(null, null);
                    }
                });
                break;
            case CANCELLED:
                mFShareFile.fileStatus = FILE_STATUS.CANCELLED;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setupViews(null, null);
                    }
                });
                break;
            case FAILED:
                mFShareFile.fileStatus = FILE_STATUS.FAILED;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setupViews(null, null);
                    }
                });
                break;
            case NOT_EXISTED:
                mFShareFile.fileStatus = FILE_STATUS.NOT_EXISTED;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setupViews(null, null);
                    }
                });
                break;
            default:
                mFShareFile.fileStatus = FILE_STATUS.UNKNOWN;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        float startPercent = ((float) fShareFile.progress) / 100;
                        String startSize = FileUtil.formatSizeOneDecimal(
                                (long) (((float) mFShareFile.fileSize) * startPercent));
                        setupViews(startSize, null);
                    }
                });
                break;
        }
    }
}
