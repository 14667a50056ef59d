/*
 * Shows one attached file and lets the user download, open, pause, resume or cancel it from a
 * single screen. The FileEntity arrives as a serializable intent extra. setupViews fills in the
 * name, size and type icon, then resets the controls so only the main button is visible. Transfer
 * progress comes back as otto bus events, which updateFileOpStatus filters by file id and maps
 * onto the status text, progress bar and buttons. A weakly held handler replays the main button
 * tap after a login message.
 */
package com.baidu.hi.activities;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.baidu.hi.file.bos.FileTypeHelper;
import com.baidu.hi.logic.DialogManager;
import com.baidu.hi.logic.DialogManager.DialogCallback;
import com.baidu.hi.message.mergedmessage.MergedMessageLogic;
import com.baidu.hi.message.mergedmessage.entity.FileEntity;
import com.baidu.hi.notes.logic.FileProxyLogic.TransferStatus;
import com.baidu.hi.notes.logic.NotesLogic;
import com.baidu.hi.notes.otto.UpdateFileOpStatusOttoEvent;
import com.baidu.hi.utils.FileUtil;
import com.baidu.hi.utils.JustifyTextView;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.NetworkUtil;
import com.baidu.hi.widget.IconRoundImageView;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;

public class NoteFileDetailActivity extends BaseActivity {
    public static final String EXTRA_FILE_OBJ = "EXTRA_FILE_OBJ";
    private static final String TAG = "NoteFileDetailActivity";

    /**
     * Handed to the base class through initHandler. It holds the activity only weakly, so queued
     * messages do not keep a closed screen alive.
     */
    private final FileDetailHandler handler = new FileDetailHandler(this);

    private IconRoundImageView fileTypeIconView;
    private TextView fileNameView;
    private TextView fileSizeView;
    private TextView fileStatusView;
    private ProgressBar fileProgressBar;
    private Button filePauseButton;
    private Button fileResumeButton;
    private Button fileStatusCancel;
    /**
     * fileButton, filesEntity and opStatus are package-private so the static FileDetailHandler can
     * read them through its weak reference.
     */
    Button fileButton;
    FileEntity filesEntity;
    /**
     * Holds the last status event from the bus. It is stored before the file-id check, so it may
     * belong to another file, and the login handler reads its status to decide whether to retry.
     */
    TransferStatus opStatus;

    /**
     * With no connection, only a notice dialog appears and nothing downloads. On a network
     * reported as "WIFI", the download starts at once. On any other network, it starts only when
     * the user confirms with the right-hand button.
     */
    private void analysisNetAndDownload(final FileEntity entity) {
        if (!NetworkUtil.isNetworkConnected(HiApplication.context)) {
            DialogManager.getInstance().showNoticeDialog(R.string.network_tile,
                    R.string.not_network_content, R.string.network_know_btn, new DialogCallback() {
                        @Override
                        public boolean leftLogic() {
                            return true;
                        }
                        @Override
                        public boolean rightLogic() {
                            return true;
                        }
                    }, false);
            return;
        }
        if ("WIFI".equals(NetworkUtil.getNetType(HiApplication.context))) {
            downLoadFile(entity);
            return;
        }
        DialogManager.getInstance().showConfirmDialog(
                R.string.network_tile, R.string.not_wifi_down_content,
                R.string.network_cancel_btn, R.string.network_down_btn, new DialogCallback() {

                    @Override
                    public boolean leftLogic() {
                        return true;
                    }

                    @Override
                    public boolean rightLogic() {
                        downLoadFile(entity);
                        return true;
                    }
                }, false);
    }

    private void notifyAdapterProgress(int progress) {
    }

    private void notifyAdapterResult() {
    }

    @Override
    protected void checkFling(int direction) {
        // A rightward fling closes the screen through the overridden finish, the same path as the
        // back key.
        if (direction == GESTURE_FLING_RIGHT) {
            finish();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent evt) {
        // Routes every touch event through the base class's dispatchTouchProcess instead of the
        // default dispatch.
        return dispatchTouchProcess(evt);
    }

    /**
     * A non-empty message fid marks a file that belongs to a merged message, which is downloaded
     * against MergedMessageLogic's top entity. Otherwise the file is downloaded as part of the
     * current note.
     */
    void downLoadFile(final FileEntity entity) {
        if( !TextUtils.isEmpty(entity.getMessageFid()) ){
            MergedMessageLogic.getInstance().downloadFile(MergedMessageLogic.getInstance().getTopEntity(), entity);
        } else {
            NotesLogic.getInstance().downloadFile(NotesLogic.getInstance().getCurrentNote(), entity);
        }
    }

    /**
     * An empty local path means there is no copy on the device yet, so this downloads, subject to
     * the network check. Once a path exists, it opens the file instead. Both the main button and
     * the resume button land here.
     */
    void downloadOrOpen() {
        if (TextUtils.isEmpty(filesEntity.getLocalPath())) {
            analysisNetAndDownload(filesEntity);
        } else {
            NotesLogic.getInstance().openFileDetail(this, filesEntity);
        }
    }

    @Override
    public void finish() {
        LogUtil.I("FShareLogic", "NoteFileDetailActivity finished, notify Adapter result and progress");
        notifyAdapterResult();
        // fileProgressBar must already be bound by initView, because every close path through the
        // back key or a fling reaches this line.
        notifyAdapterProgress(fileProgressBar.getProgress());
        super.finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.note_file_detail;
    }

    @Override
    protected Handler initHandler() {
        return handler;
    }

    @Override
    protected void initListener(Context context) {
        // The main button's label changes between default, retry and open with the status, but its
        // action is always downloadOrOpen.
        fileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadOrOpen();
            }
        });

        filePauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause and cancel both call cancelFileTransfer. The screen changes only when the
                // next status event arrives, not here.
                NotesLogic.getInstance().cancelFileTransfer(filesEntity);
            }
        });

        fileResumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadOrOpen();
            }
        });

        fileStatusCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotesLogic.getInstance().cancelFileTransfer(filesEntity);
            }
        });
    }

    @Override
    protected void initParam(Context context) {
        // Pairs with unregisterBus in onDestroy; updateFileOpStatus receives events only between
        // the two.
        HiApplication.getInstance().registerBus(this);
        if(getIntent() != null){
            // filesEntity stays null when the intent lacks the extra, and setupViews and onCreate
            // read it without a check, so callers must always supply EXTRA_FILE_OBJ.
            filesEntity = (FileEntity) getIntent().getSerializableExtra(EXTRA_FILE_OBJ);
        }
        changeFileStatus();
        // setupViews reads neither argument, so nulls are passed.
        setupViews(null, null);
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // filesEntity must already be set when super.onCreate returns. Files that
        // FileUtil.canDownloadBySize accepts start the main action as if tapped; the null check
        // skips this if the button was never bound.
        if(FileUtil.canDownloadBySize(filesEntity.getSize()) && fileButton != null) {
            LogUtil.i("NoteFileDetailActivity:FileOpt", "auto download or upload " + filesEntity);
            fileButton.callOnClick();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        HiApplication.getInstance().unregisterBus(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The back key closes through the overridden finish so its logging runs, and the key
            // is consumed.
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void setupViews(String url, String imageKey) {

        ((JustifyTextView) fileNameView).setMText(filesEntity.getFileName());
        fileSizeView.setText(String.valueOf(FileUtil.formatSizeOneDecimal(filesEntity.getSize())));

        String fileType = "";
        if (!TextUtils.isEmpty(filesEntity.getFileName())) {
            // Uses the text after the last dot as the type. A name with no dot gives lastIndexOf
            // -1, so the whole name is used: "report.pdf" gives "pdf", and "README" gives
            // "README".
            fileType = filesEntity.getFileName().substring(filesEntity.getFileName().lastIndexOf(".") + 1);
        }
        int fileRes = FileUtil.getFileIconResByPath(fileType);
        fileTypeIconView.setImageResource(fileRes);
        // The numeric type code and the separately computed extension both come from the same file
        // name and together let the icon view draw its type badge.
        int fileId = FileTypeHelper.getFileType(fileType).getCode();
        String fileSuffix = FileUtil.getFileExtension(filesEntity.getFileName());
        fileTypeIconView.setFileInfo(fileId, fileSuffix, false);

        // This is the idle state: only the main button, with its default label, is visible until a
        // status event changes the layout.
        fileStatusView.setVisibility(View.GONE);
        fileProgressBar.setVisibility(View.GONE);
        filePauseButton.setVisibility(View.GONE);
        fileResumeButton.setVisibility(View.GONE);
        fileStatusCancel.setVisibility(View.GONE);
        fileButton.setVisibility(View.VISIBLE);
        fileButton.setText(R.string.fshare_button_default);
    }

    @Subscribe
    public void updateFileOpStatus(UpdateFileOpStatusOttoEvent event) {

        LogUtil.d(TAG, "UpdateFileOpStatusOttoEvent：" + event.getFileOpStatus().getFileId() + " status:" + event.getFileOpStatus().getStatus() + "progress:" + event.getFileOpStatus().getProgress());
        opStatus = event.getFileOpStatus();
        // Events for any other file leave the views untouched, though opStatus has already been
        // overwritten above.
        if (!filesEntity.getFileId().equals(opStatus.getFileId())) {
            return;
        }

        switch (opStatus.getStatus()) {
            // paused
            case 1:
                fileStatusView.setVisibility(View.VISIBLE);
                // Bytes done are estimated as fraction times total size. For example, progress
                // 0.25 of a 4,000,000-byte file gives 1,000,000. An empty formatted string is
                // shown as "--".
                String downSizeStrStop = FileUtil.formatSizeOneDecimal((long) (opStatus.getProgress() * filesEntity.getSize()));
                if (TextUtils.isEmpty(downSizeStrStop)) {
                    downSizeStrStop = "--";
                }
                fileStatusView.setText(getString(R.string.fshare_status_paused, downSizeStrStop, FileUtil.formatSizeOneDecimal(filesEntity.getSize())));
                fileProgressBar.setProgress(0);
                fileProgressBar.setSecondaryProgress(0);
                fileStatusView.setTextColor(getResources().getColor(R.color.c_1));
                fileProgressBar.setVisibility(View.VISIBLE);
                fileResumeButton.setVisibility(View.VISIBLE);
                filePauseButton.setVisibility(View.GONE);
                fileStatusCancel.setVisibility(View.VISIBLE);
                fileButton.setVisibility(View.GONE);
                break;
            // failed, can retry
            case 4:
                fileStatusView.setVisibility(View.GONE);
                fileProgressBar.setVisibility(View.GONE);
                filePauseButton.setVisibility(View.GONE);
                fileResumeButton.setVisibility(View.GONE);
                fileStatusCancel.setVisibility(View.GONE);
                fileButton.setVisibility(View.VISIBLE);
                // Statuses 4 and 5 produce the same retry layout, but only status 4 is treated as
                // a failure by the login handler's auto-download check.
                fileButton.setText(R.string.fshare_button_retry);
                break;
            // finished, can open
            case 3:
                fileStatusView.setVisibility(View.GONE);
                fileProgressBar.setVisibility(View.GONE);
                filePauseButton.setVisibility(View.GONE);
                fileResumeButton.setVisibility(View.GONE);
                fileStatusCancel.setVisibility(View.GONE);
                fileButton.setVisibility(View.VISIBLE);
                // Tapping the button in this state opens the file only if the entity's local path
                // is set; otherwise downloadOrOpen goes through the download path again.
                fileButton.setText(R.string.fshare_button_open);
                break;

            // failed, can retry
            case 5:
                fileStatusView.setVisibility(View.GONE);
                fileProgressBar.setVisibility(View.GONE);
                filePauseButton.setVisibility(View.GONE);
                fileResumeButton.setVisibility(View.GONE);
                fileStatusCancel.setVisibility(View.GONE);
                fileButton.setVisibility(View.VISIBLE);
                fileButton.setText(R.string.fshare_button_retry);
                break;

            // in progress
            case 2:
                fileStatusView.setVisibility(View.VISIBLE);
                // FileProxyLogic passes the bytes done so far as remainingTime.
                String upSizeStr = FileUtil.formatSizeOneDecimal(opStatus.getRemainingTime());
                // Operation 1 selects the upload wording; every other value is shown as a
                // download.
                if(opStatus.getOperation() == 1) {
                    fileStatusView.setText(getString(R.string.fshare_status_upload_processing, upSizeStr != null ? upSizeStr : "--", FileUtil.formatSizeOneDecimal(filesEntity.getSize())));
                }
                else {
                    fileStatusView.setText(getString(R.string.fshare_status_download_processing, upSizeStr != null ? upSizeStr : "--", FileUtil.formatSizeOneDecimal(filesEntity.getSize())));
                }
                fileStatusView.setTextColor(getResources().getColor(R.color.c_1));
                // The progress fraction is scaled by 100 and truncated by the cast, so 0.42
                // becomes 42 and 0.999 becomes 99.
                fileProgressBar.setProgress((int) (opStatus.getProgress() * 100));
                fileProgressBar.setSecondaryProgress(0);
                fileProgressBar.setVisibility(View.VISIBLE);
                filePauseButton.setVisibility(View.VISIBLE);
                fileResumeButton.setVisibility(View.GONE);
                fileStatusCancel.setVisibility(View.VISIBLE);
                fileButton.setVisibility(View.GONE);

                break;
        }

    }

    private void changeFileStatus() {
    }

    /**
     * Each message re-reads the activity from the weak reference and does nothing once it has been
     * collected.
     */
    private static class FileDetailHandler extends Handler {
        private final WeakReference<NoteFileDetailActivity> activityRef;

        FileDetailHandler(NoteFileDetailActivity activity) {
            this.activityRef = new WeakReference<NoteFileDetailActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // login succeeded
                case 0 :
                    final NoteFileDetailActivity activity = activityRef.get();
                    if (activity != null) {
                        FileEntity filesEntity = activity.filesEntity;
                        TransferStatus opStatus = activity.opStatus;
                        Button fileButton = activity.fileButton;
                        // All three must exist. In particular, if no status event has arrived yet,
                        // a login never triggers an automatic retry.
                        if(filesEntity != null && opStatus != null && fileButton != null) {
                            LogUtil.i("EmailAttachmentActivity:FileOpt", "login success");
                            // Only status 4 counts as failed here. FileUtil.isAutoDownloadAllowed
                            // decides from that flag and the file size whether to replay the main
                            // button tap.
                            boolean failed = (opStatus.getStatus() == 4);
                            if (FileUtil.isAutoDownloadAllowed(failed, filesEntity.getSize())) {
                                LogUtil.i("EmailAttachmentActivity:FileOpt", "auto download or upload since login success " + filesEntity);
                                fileButton.callOnClick();
                            }
                        }
                    }
                    break;
            }
        }
    }
}
