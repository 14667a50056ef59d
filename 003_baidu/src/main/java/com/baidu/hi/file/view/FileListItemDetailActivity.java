/*
 * Shows one shared file's details and drives the buttons for its transfer. On start it takes the
 * presenter's current file item and draws the icon, name and size. It then asks the presenter for
 * the stored transfer record, which comes back as a bus event; that record's status decides which
 * of the status text, progress bar and pause, resume, cancel and file buttons appear. Later bus
 * events for progress, status and new transfers keep the record and the screen in step while the
 * activity is registered. A login message on the handler, or a file small enough to transfer
 * automatically, can press the file button in code; clicks pass the record, the chat type and the
 * chat id back to the presenter or the share logic.
 */
package com.baidu.hi.file.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.file.fshare.FShareLogic;
import com.baidu.hi.file.fshare.FilePresenter;
import com.baidu.hi.file.data.bean.FileDataBean;
import com.baidu.hi.file.data.bean.FileListItem;
import com.baidu.hi.file.fileshare.FShareFile;
import com.baidu.hi.file.otto.FileAddTransferingEvent;
import com.baidu.hi.file.otto.FileGetFileListItemFromDBEvent;
import com.baidu.hi.file.otto.FileProgressEvent;
import com.baidu.hi.file.otto.FileStatusUpdateEvent;
import com.baidu.hi.logic.HolyCardLogic;
import com.baidu.hi.utils.FileUtil;
import com.baidu.hi.utils.JustifyTextView;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.widget.IconRoundImageView;
import com.baidu.hi.widget.NaviBar;
import com.squareup.otto.Subscribe;

/**
 * 文件详细信息入口activity
 */
public class FileListItemDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Handed to the base activity through initHandler; it is built with this activity as its
     * argument when the instance is created, before any lifecycle callback runs.
     */
    private final DetailHandler handler = new DetailHandler(this);

    /**
     * Set once in initParam from the presenter; every bus handler compares event fids against its
     * fid, and each handler returns early while it is null.
     */
    private FileListItem fileListItem; // 文件信息

    /**
     * Stored transfer record for the same file; stays null until a bus event delivers one, and
     * onGetFileListItemFromDB may set it back to null. Its status picks the visible controls, and
     * pause, resume and cancel do nothing while it is null.
     */
    private FileDataBean fileListItemFromDB;  //DB获取到的fileListItem

    private IconRoundImageView iconImg; // icon

    private JustifyTextView nameTxt; // 文件名称字段

    private TextView infoTxt; // 文件信息字段

    private TextView statusTxt; // 文件状态字段

    private ProgressBar progressPbr; // 进度字段

    private Button pauseBtn; // 暂停按钮

    private Button resumeBtn; // 继续按钮

    private Button cancelBtn; // 取消按钮

    private Button fileBtn; // 文件开始按钮

    private NaviBar naviBar; //naviBar

    /**
     * Read from the target_type extra, 0 when absent, and passed unchanged, together with
     * targetImid, to every presenter call that starts, opens or cancels a transfer.
     */
    private int targetType; // 群还是个人

    /**
     * Read from the gid extra, 0 when absent.
     */
    private long targetImid; //群还是个人ID

    /**
     * 处理跟文件相关事务
     */
    private void getData(String fid) {

        // Only requests the load; the record comes back later as a FileGetFileListItemFromDBEvent,
        // which onGetFileListItemFromDB accepts once its fid matches.
        FilePresenter.getInstance().fetchFileListItemFromDb(fid);
    }

    /**
     * 初始化view
     */
    private void initViews(FileListItem fileItem) {

        // 显示默认icon
        String extension = FileUtil.getExtension(fileItem.getFn());
        // The extension picks both the icon resource and the label drawn on the icon.
        int fileDrawableId = FileUtil.getFileIconResId(extension);
        iconImg.setImageResource(fileDrawableId);
        iconImg.showExtension(extension, true);

        // 文件名称
        nameTxt.setMText(fileItem.getFn());

        // When the free-data state holds, the size is wrapped in the free-data string;
        // handleMessage makes the same choice again when message 131128 arrives.
        if (HolyCardLogic.getInstance().isFree()) {
            // 文件信息
            infoTxt.setText(getString(R.string.free_data_already_free, Formatter.formatFileSize(this, fileItem.getFs())));
        } else {
            // 文件信息
            infoTxt.setText(Formatter.formatFileSize(this, fileItem.getFs()));
        }

        // Hides every transfer control until the stored record arrives, so at first only the icon,
        // name and size show.
        resetViews();
    }

    /**
     * Rebuilds the transfer controls from the stored record. It reads the size from fileListItem,
     * so callers must have checked that field for null, as each bus handler does before calling
     * here.
     */
    private void initViews(FileDataBean fileItemFromDB) {

        // Runs before the null check, so the share logic is called even when no record exists.
        FShareLogic.getInstance().verifyProcessingFile(fileItemFromDB);
        // Clearing first means each case below only has to show its own controls; an unknown
        // status leaves everything hidden.
        resetViews();
        if (fileItemFromDB == null) {
            // status无，显示准备状态
            fileBtn.setVisibility(View.VISIBLE);
            fileBtn.setText(R.string.fshare_button_default);
            return;
        }

        switch (fileItemFromDB.getStatus()) {

            case 1:
                // 下载中
                progressPbr.setVisibility(View.VISIBLE);
                statusTxt.setVisibility(View.VISIBLE);
                pauseBtn.setVisibility(View.VISIBLE);
                cancelBtn.setVisibility(View.VISIBLE);

                // No byte count is known yet, so the current size shows as "--" until
                // onGetFileProgress fills it in.
                statusTxt.setText(getString(R.string.fshare_status_download_processing, "--", FileUtil.formatSize(fileListItem.getFs())));
                if (fileItemFromDB.getProgress() > 0) {
                    // While running, progress goes in the primary bar and the secondary bar is
                    // cleared, the reverse of the paused case.
                    progressPbr.setProgress(fileItemFromDB.getProgress());
                    progressPbr.setSecondaryProgress(0);
                }

                break;

            case 2:

                // 暂停状态
                progressPbr.setVisibility(View.VISIBLE);
                statusTxt.setVisibility(View.VISIBLE);
                resumeBtn.setVisibility(View.VISIBLE);
                cancelBtn.setVisibility(View.VISIBLE);
                // Progress is a percentage of the file size, and the cast makes the product a
                // long. For 25 percent of 4,000 bytes, 100,000 / 100 gives 1,000.
                long nowsize = ((long) fileItemFromDB.getProgress() * fileListItem.getFs()) / 100;
                statusTxt.setText(getString(R.string.fshare_status_paused, FileUtil.formatSize(nowsize), FileUtil.formatSize(fileListItem.getFs())));
                if (fileItemFromDB.getProgress() > 0) {
                    // Paused progress is drawn only in the secondary bar; the running case and
                    // onGetFileProgress clear it again.
                    progressPbr.setProgress(0);
                    progressPbr.setSecondaryProgress(fileItemFromDB.getProgress());
                }

                break;

            case 3:
                // 完成状态，显示文件按钮
                fileBtn.setVisibility(View.VISIBLE);
                // A completed record shows the open label only when isFileDownloaded returns true;
                // otherwise the default start label is used.
                if (FilePresenter.getInstance().isFileDownloaded(fileItemFromDB)) {
                    fileBtn.setText(R.string.fshare_button_open);
                } else {
                    fileBtn.setText(R.string.fshare_button_default);
                }
                break;

            // Status 4 shows only the default start button, the same as when no record exists.
            case 4:
                // 显示文件按钮
                fileBtn.setVisibility(View.VISIBLE);
                fileBtn.setText(R.string.fshare_button_default);

                break;

            case 5:
                // 失败,显示文件按钮
                fileBtn.setVisibility(View.VISIBLE);
                // The retry label pairs with onClick, which sends a status 5 record back through
                // shareFileFromDbAsync instead of starting a fresh download.
                fileBtn.setText(R.string.fshare_button_retry);
                break;

            default:
                break;
        }

        return;
    }

    /**
     * Called at the start of both initViews variants, so the screen never keeps controls from an
     * earlier status.
     */
    private void resetViews() {

        // 重置界面，除名称，图标外。
        statusTxt.setVisibility(View.GONE);
        progressPbr.setVisibility(View.GONE);
        pauseBtn.setVisibility(View.GONE);
        resumeBtn.setVisibility(View.GONE);
        cancelBtn.setVisibility(View.GONE);
        fileBtn.setVisibility(View.GONE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fshare_data;
    }

    /**
     * Handles two message codes: code 0 is the login case, and code 131128 carries a Boolean in
     * obj.
     */
    void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                // 登录成功后，文件大小在自动传输范围内时自动点击文件按钮
                final FileDataBean listItem = fileListItemFromDB;
                final Button button = fileBtn;
                if (listItem != null && button != null) {
                    LogUtil.i("FileListItemDetailActivity:FileOpt", "login success");
                    // isComplete is true only for status 3, the completed state, and is passed to
                    // canAutoTransfer along with the size.
                    boolean isComplete = listItem.getStatus() == 3 ? true : false;
                    // Only status 3 counts as complete. canAutoTransfer decides from that flag and
                    // the stored size whether to act, and callOnClick then runs the file_button
                    // branch of onClick as if the user had tapped it.
                    if (FileUtil.canAutoTransfer(isComplete, listItem.getSize())) {
                        LogUtil.i("FileListItemDetailActivity:FileOpt", "auto download or upload since login success " + listItem);
                        button.callOnClick();
                    }
                }
                break;
            case 131128:
                if (fileListItem != null) {
                    // obj is unboxed as a Boolean: true shows the size inside the free-data
                    // string, false shows the plain size.
                    if ((Boolean) msg.obj) {
                        infoTxt.setText(getString(R.string.free_data_already_free, Formatter.formatFileSize(this, fileListItem.getFs())));
                    } else {
                        infoTxt.setText(Formatter.formatFileSize(this, fileListItem.getFs()));
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected Handler initHandler() {
        return handler;
    }

    @Override
    protected void initListener(Context context) {

        // Back only finishes the activity; nothing here pauses or cancels the transfer.
        naviBar.setBackListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // All four transfer buttons share this activity's onClick, which branches on the view id.
        pauseBtn.setOnClickListener(this);
        resumeBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        fileBtn.setOnClickListener(this);

    }

    @Override
    protected void initParam(Context context) {
        // 注册订阅者
        HiApplication.getInstance().registerBus(this);

        // 群聊还是单聊
        targetType = getIntent().getIntExtra("target_type", 0);
        targetImid = getIntent().getLongExtra("gid", 0);
        // If there is no current item, the screen keeps its empty layout and every bus handler
        // returns at its null check.
        fileListItem = FilePresenter.getInstance().getCurrentFileListItem();
        if (fileListItem == null) {
            LogUtil.E("FileListItemDetailActivity", "initParam|fileListItem=null");
            return;
        }
        // initViews uses the views looked up in initView, so those must already be bound when this
        // runs.
        initViews(fileListItem);
        getData(fileListItem.getFid());
    }

    @Override
    protected void initView(Context context) {

        naviBar = (NaviBar) findViewById(R.id.navibar_layout);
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

            case R.id.file_pause:

                // 暂停
                if (fileListItemFromDB != null) {
                    // The bar's current value is copied into the record before it is handed over,
                    // so the presenter receives the progress at the moment of pausing.
                    fileListItemFromDB.setProgress(progressPbr.getProgress());// 记录暂停时的进度
                    FilePresenter.getInstance().handleFileListItemAsync(fileListItemFromDB, targetType, targetImid);
                }
                break;

            case R.id.file_resume:

                // 继续
                if (fileListItemFromDB != null) {
                    FilePresenter.getInstance().shareFileFromDbAsync(this, fileListItemFromDB, targetType, targetImid);
                }
                break;

            case R.id.file_status_cancel:

                // 取消
                if (fileListItemFromDB != null) {
                    // The chat message is parsed from the share file, so the share file has to be
                    // built from the record first; both then go to the cancel call.
                    FShareFile shareFile = FilePresenter.getInstance().produceFShareFileFromDb(fileListItemFromDB, targetType, targetImid);
                    ChatMessage2 chatInfo = FilePresenter.getInstance().parseFileMessage(shareFile, targetType);
                    FShareLogic.getInstance().cancelFileWithContext(this, shareFile, chatInfo);
                }
                break;

            case R.id.file_button:

                // 处理本地打开文件或表示开始点击的读取按钮
                if (fileListItem != null) {
                    // The record may still be null here, because the file button is also shown
                    // when no record exists.
                    if (FilePresenter.getInstance().isFileDownloaded(fileListItemFromDB)) {
                        // 打开文件
                        FilePresenter.getInstance().openFile(this, fileListItem, targetType, targetImid);
                    } else {
                        // 去准备读取文件
                        if (fileListItemFromDB != null && fileListItemFromDB.getStatus() == 5) {
                            // 传输失败，重试
                            FilePresenter.getInstance().shareFileFromDbAsync(this, fileListItemFromDB, targetType, targetImid);
                        } else {
                            // 走下载文件
                            FilePresenter.getInstance().openOrDownloadFile(this, fileListItem, targetType, targetImid);
                        }
                    }
                }

                break;


            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {

        // Unregistering stops further bus events from updating the views of a finished activity.
        super.onDestroy();
        // 注销订阅者
        HiApplication.getInstance().unregisterBus(this);
    }

    /**
     * Ot广播获取事件，进度信息显示。
     */
    @Subscribe
    public void onGetFileProgress(FileProgressEvent event) {

        if (event == null) {
            LogUtil.E("FileListItemDetailActivity", "onGetFileProgress|event=null");
            return;
        }
        if (fileListItem == null) {
            LogUtil.E("FileListItemDetailActivity", "onGetFileProgress|fileListItem=null");
            return;
        }

        // Only events for this file update the screen; the extra check skips the update while the
        // progress bar is unbound.
        if (fileListItem.getFid().equals(event.fid) && progressPbr != null) {
            // Visibility is left alone, so updates only show once initViews has made the bar
            // visible.
            progressPbr.setProgress(event.progress);
            progressPbr.setSecondaryProgress(0);
            // Same percent-to-bytes step as the paused case: 50 percent of 1,048,576 bytes gives
            // 524,288.
            long nowsize = ((long) event.progress * fileListItem.getFs()) / 100;
            statusTxt.setText(getString(R.string.fshare_status_download_processing, FileUtil.formatSize(nowsize), FileUtil.formatSize(fileListItem.getFs())));
        }
    }

    /**
     * Ot广播获取事件，文件单个信息更新
     */
    @Subscribe
    public void onGetFileAddTransfering(FileAddTransferingEvent event) {

        if (event == null) {

            LogUtil.E("FileListItemDetailActivity", "onGetFileAddTransfering|event=null");
            return;
        }
        if (fileListItem == null) {
            LogUtil.E("FileListItemDetailActivity", "onGetFileAddTransfering|fileListItem=null");
            return;
        }
        LogUtil.E("FileListItemDetailActivity", "onGetFileAddTransfering|" + event.fid + "|" + fileListItem.getFid() + "|" + event.fileListItemFromDB);
        if (fileListItem.getFid().equals(event.fid)) {
            // 判断显示什么按钮
            if (event.fileListItemFromDB == null) {
                LogUtil.E("FileListItemDetailActivity", "onGetFileAddTransfering|event.fileListItemFromDB=null");
                return;
            }
            // A new transfer record replaces the stored one whole; a null record was rejected
            // above, so the previous one stays.
            fileListItemFromDB = event.fileListItemFromDB;
            initViews(fileListItemFromDB);
        }
    }

    /**
     * Ot广播获取事件，文件单个信息更新
     */
    @Subscribe
    public void onGetFileStatusUpdate(FileStatusUpdateEvent event) {

        if (event == null) {

            LogUtil.E("FileListItemDetailActivity", "onGetFileStatusUpdate|event=null");
            return;
        }
        LogUtil.E("FileListItemDetailActivity", "onGetFileStatusUpdate|status=" + event.status);
        if (fileListItem == null) {
            LogUtil.E("FileListItemDetailActivity", "onGetFileStatusUpdate|fileListItem=null");
            return;
        }
        if (fileListItem.getFid().equals(event.fid)) {
            // 判断显示什么按钮
            if (fileListItemFromDB == null) {
                LogUtil.E("FileListItemDetailActivity", "onGetFileStatusUpdate|fileListItemFromDB=null");
                return;
            }
            // transactionId 不为0时更新传输id
            if (event.transactionId != 0) {
                fileListItemFromDB.setTransactionId(event.transactionId);
            }
            fileListItemFromDB.setStatus(event.status);
            // An empty path keeps the stored one, so an event that only changes status does not
            // erase the file's location.
            if (!TextUtils.isEmpty(event.filePath)) {
                fileListItemFromDB.setPath(event.filePath);
            }
            initViews(fileListItemFromDB);
        }
    }

    /**
     * listener获取事件，文件信息更新
     */
    @Subscribe
    public void onGetFileListItemFromDB(FileGetFileListItemFromDBEvent event) {
        if (event == null) {
            LogUtil.E("FileListItemDetailActivity", "onGetFileListItemFromDB|event=null");
            return;
        }
        LogUtil.E("FileListItemDetailActivity", "onGetFileListItemFromDB|fid=" + event.fid + "|" + event.fileListItemFromDB);
        if (fileListItem == null) {
            LogUtil.E("FileListItemDetailActivity", "onGetFileListItemFromDB|fileListItem=null");
            return;
        }
        if (fileListItem.getFid().equals(event.fid)) {
            // Unlike the other handlers, this one stores the record even when it is null, which
            // makes initViews show the default start button.
            fileListItemFromDB = event.fileListItemFromDB;
            initViews(event.fileListItemFromDB);
            // The size comes from the record when one exists, otherwise from the list item, so the
            // auto-transfer check also works before any transfer has been recorded.
            long size = 0;
            if (fileListItemFromDB != null) {
                size = fileListItemFromDB.getSize();
            } else if (fileListItem != null) {
                size = fileListItem.getFs();
            }
            // Within the auto-transfer size, the file button is pressed in code and runs onClick's
            // file_button branch, which opens, retries or downloads the file.
            if (FileUtil.isAutoTransferSize(size) && fileBtn != null) {
                LogUtil.i("FileListItemDetailActivity:FileOpt", "auto download or upload " + fileListItemFromDB);
                fileBtn.callOnClick();
            }
        }
    }
}
