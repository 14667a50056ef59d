/*
 * Shows one email attachment, taken from EmailManager's current attachment, and lets the user
 * download it through AttachmentTaskManager, watch progress, cancel, retry and open the result.
 * onCreate binds the views and reads the extras. It sets the first status from the local file or a
 * running task, then clicks the file button itself when the size allows a download. A download
 * passes through downloadConfirm, which checks the network, to downloadFile, whose request reports
 * to fetchTask, and fetchTask drives fileStatus and setupViews. A missing-credentials error leads
 * to a verification screen under request code 13; its result, or an EmailRefreshEvent from the
 * bus, retries with the current user's stored credentials.
 */
package com.baidu.hi.email.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.beep.event.EmailRefreshEvent;
import com.baidu.hi.common.AccountUtil;
import com.baidu.hi.common.CommonConstant;
import com.baidu.hi.email.EmailManager;
import com.baidu.hi.email.store.AttachmentDownloadRequest;
import com.baidu.hi.email.store.AttachmentFetchTask;
import com.baidu.hi.email.store.AttachmentTaskManager;
import com.baidu.hi.email.store.EmailAccountManager;
import com.baidu.hi.email.store.HiEmailAttachment;
import com.baidu.hi.entity.UserInfo2;
import com.baidu.hi.file.fileshare.FShareFile;
import com.baidu.hi.file.view.FileOpenExcess;
import com.baidu.hi.http.HiSignUtil;
import com.baidu.hi.logic.DialogManager;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.MimeTypeUtils;
import com.baidu.hi.utils.FileOpenUtils;
import com.baidu.hi.utils.FileUtil;
import com.baidu.hi.widget.IconRoundImageView;
import com.squareup.otto.Subscribe;

import java.io.File;

/**
 * 文件下载
 *
 */
public class EmailAttachmentActivity extends BaseActivity {

    /**
     * 组件
     */
    private Button mBackBtn;
    private TextView mTitleTxt;
    private IconRoundImageView fileTypeIconView;
    private TextView fileNameView;
    private TextView fileSizeView;
    private TextView fileStatusView;
    private ProgressBar fileProgressBar;
    private Button fileStatusCancel;
    /**
     * Single action button; depending on fileStatus a click starts a download, retries one, opens
     * the file or does nothing.
     */
    Button fileButton;

    /**
     * 检查网络路径
     */
    private static enum NetType { TYPE_UNKNOW, TYPE_2G, TYPE_3G, TYPE_4G, TYPE_WIFI }

    /**
     * 文件状态
     */
    private static final int UNKNOWN = 0;
    /**
     * These codes are the values held in fileStatus and passed to setupViews.
     */
    private static final int PROCESSING = 1;
    private static final int PENDING = 2;
    private static final int FINISHED = 3;
    private static final int CANCELLED = 4;
    private static final int FAILED = 5;
    private static final int NOT_EXISTED = 6;

    /**
     * 检查网络状态信息
     *
     * @param context 应用上下文
     * @return 网络状态信息
     */
    private static NetType getNetworkType(final Context context) {
        final ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null == connectivityManager) {
            return NetType.TYPE_UNKNOW;
        }
        final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (null != networkInfo) {
            final int netType = networkInfo.getType();
            if (netType == ConnectivityManager.TYPE_MOBILE) { // 非wifi
                final int nSubType = networkInfo.getSubtype();
                if (nSubType == TelephonyManager.NETWORK_TYPE_GPRS || nSubType == TelephonyManager.NETWORK_TYPE_EDGE
                        || nSubType == TelephonyManager.NETWORK_TYPE_CDMA) {
                    return NetType.TYPE_2G;
                } else if (nSubType == TelephonyManager.NETWORK_TYPE_UMTS
                        || nSubType == TelephonyManager.NETWORK_TYPE_HSDPA
                        || nSubType == TelephonyManager.NETWORK_TYPE_EVDO_A
                        || nSubType == TelephonyManager.NETWORK_TYPE_EVDO_B
                        || nSubType == TelephonyManager.NETWORK_TYPE_EVDO_0) {
                    return NetType.TYPE_3G;
                }
                // Mobile subtypes outside both lists above land here: only LTE counts as 4G, and
                // every other subtype ends at TYPE_UNKNOW.
                if (nSubType == TelephonyManager.NETWORK_TYPE_LTE) {
                    return NetType.TYPE_4G;
                }
            } else if (netType == ConnectivityManager.TYPE_WIFI) {
                return NetType.TYPE_WIFI;
            }
        }
        return NetType.TYPE_UNKNOW;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch goes through the base class's dispatchTouchProcess instead of the default
        // dispatch.
        return dispatchTouchProcess(ev);
    }

    @Override
    protected void checkFling(int direction) {
        // A right fling closes the screen like the back button; other directions are ignored.
        if (direction == GESTURE_FLING_RIGHT) {
            finish();
        }
    }

    /**
     * True only when an active network exists and reports itself available. A null context, no
     * ConnectivityManager or no active network gives false, and downloadConfirm then does nothing.
     */
    private static boolean isNetworkConnected(final Context context) {
        if (context != null) {
            final ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                final NetworkInfo ni = cm.getActiveNetworkInfo();
                if (ni != null) {
                    return ni.isAvailable();
                }
            }
        }
        return false;
    }

    static final String TAG = EmailAttachmentActivity.class.getSimpleName();

    /**
     * Server id read from the extras and handed to every AttachmentDownloadRequest.
     */
    private String mServerId;

    /**
     * Credentials come from the extras at start and are replaced by the current user's stored ones
     * after a verification succeeds in onActivityResult.
     */
    private String mUser;

    private String mPassword;

    /**
     * Read from the "operation" extra; the request gets true as its last argument only when this
     * equals 1.
     */
    private int mOperation;
    /**
     * Set by stopDownload and cleared by downloadFile. While it is true, fetchTask drops progress
     * and stop callbacks, so a cancelled download can't redraw the views.
     */
    boolean hasDownloadCancel;
    /**
     * The file button's click listener picks its action from this; initParam, stopDownload,
     * fetchTask and openFile update it.
     */
    int fileStatus;
    /**
     * Set in onCreate from EmailManager; if it is null there, the screen finishes before initParam
     * or initListener run.
     */
    HiEmailAttachment attachment;
    // Whether or not has been show auth error dialog.
    boolean hasPorcessingAuthed;

    /**
     * Copies operation, credentials and server id into fields. Folder, sender, subject, time and
     * message id are read only to be logged. With no extras the fields keep their defaults, 0 and
     * null, and only an error is logged.
     */
    private void getParameters(final Bundle data) {
        if (data != null) {
            mOperation = data.getInt("operation");
            mUser = data.getString("User");
            mPassword = data.getString("Passwrod");
            final String folderId = data.getString("folderId");
            final String sender = data.getString("from");
            final String subject = data.getString("subject");
            final String receivedTime = data.getString("dateReceived");
            final String messageId = data.getString("messageId");
            mServerId = data.getString("serverId");
            LogUtil.d(TAG, "NotifyMail::From detail Info ---> mFolderId: " + folderId + " mSender: "
                    + sender + " mSubject: " + subject + " mReceivedTime: " + receivedTime
                    + " mMessageId: " + messageId);
        } else {
            LogUtil.e(TAG, "NotifyMail::From detail Info invalid!");
        }
    }

    // View Handler
    private final Handler handler = new AttachmentHandler(this);

    @Override
    protected Handler initHandler() {
        // Gives the base class the AttachmentHandler built around this activity.
        return handler;
    }

    /**
     * The base-class hooks stay empty; onCreate calls the private no-argument initParam and
     * initListener instead.
     */
    @Override
    protected void initParam(Context context) {

    }

    @Override
    protected void initView(Context context) {

    }

    @Override
    protected void initListener(Context context) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.hi_attachment_download;
    }

    /**
     * Needs initView first, since it fills the bound views, and needs attachment set, because
     * otherwise only the extras are read.
     */
    private void initParam() {
        final Intent startIntent = getIntent();
        Bundle extras = startIntent.getExtras();
        getParameters(extras);
        if (mTitleTxt != null) {
            mTitleTxt.setText(R.string.attachment_detail);
            mTitleTxt.setVisibility(View.VISIBLE);
        }
        if (attachment != null) {
            if (fileTypeIconView != null) {
                // The icon type comes from the MIME type first and from the file name's extension
                // otherwise. If both are empty, the icon keeps its layout default.
                String type = "";
                final String mimeType = attachment.getMimeType();
                if (!TextUtils.isEmpty(mimeType)) {
                    type = MimeTypeUtils.getTypeByMime(mimeType);
                }
                if (TextUtils.isEmpty(type)) {
                    final String fileName = attachment.getFileName();
                    if (!TextUtils.isEmpty(fileName)) {
                        type = FileOpenUtils.getFileExtension(fileName);
                    }
                }
                if (!TextUtils.isEmpty(type)) {
                    fileTypeIconView.setImageResource(FileUtil.getFileIconResByPath(type));
                    fileTypeIconView.setFileType(type, true);
                }
            }
            if (fileNameView != null) {
                fileNameView.setText(attachment.getFileName());
            }
            if (fileSizeView != null) {
                fileSizeView.setText(FileUtil.formatSizeOneDecimal(attachment.getSize()));
            }
            fileStatus = UNKNOWN;
            // The file counts as finished only when it exists, its length equals the stored size
            // and the stored UI state also equals that size. For example, size 2048 with a
            // 2048-byte file but UI state 1024 stays UNKNOWN.
            final File destFile = new File(attachment.getLocalFilePath());
            if (destFile.exists()
                    && destFile.length() == attachment.getSize()
                    && attachment.getSize() == attachment.getUiState()) {
                fileStatus = FINISHED;
            }
            int progress = -1;
            // A task still running for this attachment outranks the file check and supplies the
            // shown progress. Without one, progress stays -1, but it is then unused because the
            // status is UNKNOWN or FINISHED.
            final AttachmentFetchTask task = AttachmentTaskManager.getInstance().findTask(attachment, fetchTask);
            if (task != null) {
                fileStatus = PROCESSING;
                progress = task.getProgress();
            }
            LogUtil.d(TAG, "NotifyMail::" + "isDataItemInProcessing " + progress);
            setupViews(fileStatus, progress);
        }
    }

    /**
     * Must run before initParam and initListener, which use these views.
     */
    private void initView() {
        mTitleTxt = (TextView) findViewById(R.id.title_text);
        mBackBtn = (Button) findViewById(R.id.back_btn);
        fileTypeIconView = (IconRoundImageView) findViewById(R.id.file_icon);
        fileNameView = (TextView) findViewById(R.id.file_name);
        fileSizeView = (TextView) findViewById(R.id.file_size);
        fileStatusView = (TextView) findViewById(R.id.file_status);
        fileProgressBar = (ProgressBar) findViewById(R.id.file_progress);
        fileStatusCancel = (Button) findViewById(R.id.file_status_cancel);
        fileButton = (Button) findViewById(R.id.file_button);
    }

    private void initListener() {
        mBackBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        fileButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only PENDING, CANCELLED, FAILED and UNKNOWN start a download, and FINISHED opens
                // the file. Clicks in any other status do nothing.
                switch (fileStatus) {
                    case PENDING:
                    case CANCELLED:
                    case FAILED:
                    case UNKNOWN:
                        // Sizes refused by canDownloadBySize only show a toast. onCreate uses the
                        // same check to decide whether to make the first click itself.
                        if (!FileUtil.canDownloadBySize(attachment.getSize())) {
                            Toast.makeText(EmailAttachmentActivity.this,
                                    R.string.file_download_long_time, Toast.LENGTH_LONG).show();
                            return;
                        }
                        downloadConfirm();
                        break;
                    case FINISHED:
                        openFile(attachment);
                        break;
                }
            }
        });
        fileStatusCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                stopDownload();
            }
        });
    }

    /**
     * Views change only when cancelTask reports success. hasDownloadCancel is set so that late
     * callbacks from the cancelled task are dropped. With fileStatus CANCELLED the retry button
     * starts a fresh download when clicked.
     */
    void stopDownload() {
        final boolean result = AttachmentTaskManager.getInstance().cancelTask(attachment);
        LogUtil.d(TAG, "NotifyMail::stopDownload: " + result);
        if (result) {
            hasDownloadCancel = true;
            fileStatus = CANCELLED;
            fileStatusView.setVisibility(View.INVISIBLE);
            fileProgressBar.setVisibility(View.INVISIBLE);
            fileStatusCancel.setVisibility(View.INVISIBLE);
            fileButton.setVisibility(View.VISIBLE);
            fileButton.setText(R.string.fshare_button_retry);
        }
    }

    void gotoAuthed() {
        // The flag is set by fetchTask after the first missing-credentials error and cleared by a
        // success or by onActivityResult, so repeated errors show one dialog.
        if (hasPorcessingAuthed) {
            LogUtil.d(TAG, "NotifyMail::Miss gotoAuthed by dulp.");
            return;
        }
        DialogManager.getInstance()
            .showConfirmDialog(EmailAttachmentActivity.this,
                        getString(R.string.title_dialog_title),
                        getString(R.string.dialog_msg_login_timeout),
                        getString(R.string.cancel),
                        getString(R.string.ok),
                        new DialogManager.ConfirmCallback() {

                @Override
                public void onClick(boolean confirm) {
                    if (confirm) {
                        EmailManager.getInstance().setCurrentAttachment(attachment);
                        final Intent intent = new Intent(EmailAttachmentActivity.this, EmailVerifyActivity.class);
                        // Operation 13 and request code 13 tie this screen's result to the
                        // requestCode == 13 branch of onActivityResult; the attachment is stored
                        // first in EmailManager.
                        intent.putExtra("operation", 13);
                        startActivityForResult(intent, 13);
                    }
                }
            });
    }

    /**
     * Does nothing without an available network. On WiFi, or with a size from 1 to 500 * 1024 =
     * 512000 bytes, it downloads at once; otherwise it asks first. For example, 300000 bytes on 4G
     * downloads directly, 600000 bytes on 4G shows the dialog, and size 0 always asks when off
     * WiFi.
     */
    void downloadConfirm() {
        if (isNetworkConnected(this)) {
            final NetType type = getNetworkType(this);
            if (NetType.TYPE_WIFI == type
                    || (attachment != null && attachment.getSize() > 0
                            && attachment.getSize() <= 500 * 1024)) {
                downloadFile();
            } else {
                DialogManager.getInstance().showConfirmDialog(
                        this,
                        getString(R.string.fshare_title_toast),
                        getString(R.string.fshare_networktoast_content),
                        getString(R.string.fshare_button_cancel),
                        getString(R.string.fshare_button_continue),
                        new DialogManager.ConfirmCallback() {

                            @Override
                            public void onClick(boolean confirm) {
                                if (confirm) {
                                    downloadFile();
                                }
                            }
                        });
            }
        }
    }

    /**
     * Marks PROCESSING at 0% before queueing, so the cancel button shows at once. The request
     * carries fetchTask as its callback and mOperation == 1 as its flag, then credentials and
     * proxy settings, before AttachmentTaskManager takes it.
     */
    void downloadFile() {
        LogUtil.d(TAG, "NotifyMail::downloadFile");
        hasDownloadCancel = false;
        fileStatus = PROCESSING;
        setupViews(fileStatus, 0);
        final AttachmentDownloadRequest request =
                new AttachmentDownloadRequest(mServerId, attachment, fetchTask,
                        mOperation == 1);
        request.setCredentials(mUser, mPassword);
        setProxyInfo(request);
        // Dispatch DownloadRequest to AttachmentTaskManager.
        AttachmentTaskManager.getInstance().addTask(request);
    }

    /**
     * Sends the request through a proxy on port 443. It attaches the current user's session cookie
     * and a signature built by HiSignUtil for the mail service endpoint.
     */
    private void setProxyInfo(final AttachmentFetchTask request) {
        request.setUseProxy(true);
        request.setSessionCookie(AccountUtil.getInstance().getCurrentUser().getBduss());
        request.setHiSign(HiSignUtil.buildHiSign("https://mail.corp.example/EWS/exchange.asmx"));
        //set proxy on
        request.setProxy("proxy.corp.example", 443);
    }

    /**
     * Shared by every request this screen starts and by the lookup in initParam. Views change only
     * from onStop and onProgressUpdate, after their hasDownloadCancel and
     * request.execute(attachment) checks.
     */
    private final AttachmentFetchTask.FetchCallback fetchTask =
            new AttachmentFetchTask.FetchCallback() {

        @Override
        public void onStart(final AttachmentFetchTask request) {
            LogUtil.d(TAG, "NotifyMail::onStart");

        }

        @Override
        public void onStop(final AttachmentFetchTask request) {
            LogUtil.d(TAG, "NotifyMail::onStop");
            if (hasDownloadCancel) {
                return;
            }
            if (request.getError() == CommonConstant.ERROR_UNKNOWN) {
                Toast.makeText(EmailAttachmentActivity.this, R.string.file_download_failed, Toast.LENGTH_LONG).show();
            } else if (!request.execute(attachment)) {
                return;
            }
            final int error = request.getError();
            // On success the size reported by the request replaces the stored one before the
            // record is updated. The file is then opened at once.
            if (error == CommonConstant.ERROR_NONE) {
                hasPorcessingAuthed = false;
                fileStatus = FINISHED;
                attachment.setSize(request.getFileSize());
                EmailAccountManager.getInstance().updateAttachment(attachment);
                setupViews(fileStatus, 100);
                openFile(attachment);
            } else if (error == CommonConstant.ERROR_USERPWD_MISS) {
                fileStatus = FAILED;
                setupViews(fileStatus, 0);
                if (!hasPorcessingAuthed) {
                    gotoAuthed();
                }
                hasPorcessingAuthed = true;
            } else {
                fileStatus = FAILED;
                // A link error shows the network-failure tip with progress -1, and
                // ERROR_FUNC_ERROR shows the download-failure tip. Any other error, ERROR_UNKNOWN
                // included, only shows the retry button.
                if (error == CommonConstant.ERROR_EWSLINK_ERROR) {
                    setupViews(fileStatus, -1);
                    DialogManager.getInstance().showTipDialog(BaseActivity.getTopActivity(),
                            getResources().getString(R.string.common_network_failed));
                } else {
                    setupViews(fileStatus, 0);
                    if (error == CommonConstant.ERROR_FUNC_ERROR) {
                        DialogManager.getInstance().showTipDialog(BaseActivity.getTopActivity(),
                                getResources().getString(R.string.file_download_failed));
                    }
                }
            }
        }

        @Override
        public void onProgressUpdate(final AttachmentFetchTask request) {
            // Progress from a cancelled download, or where request.execute(attachment) is false,
            // is ignored; otherwise the status goes back to PROCESSING with the new percentage.
            if (hasDownloadCancel) {
                return;
            }
            if (!request.execute(attachment)) {
                return;
            }
            LogUtil.d(TAG, "NotifyMail::onProgressUpdate " + request.getProgress());
            fileStatus = PROCESSING;
            setupViews(fileStatus, request.getProgress());
        }

        // Left empty, so this callback changes nothing on this screen.
        @Override
        public void onNetError(AttachmentFetchTask request, int error) {
        }

    };

    /**
     * @param status FileStatus
     * @param progress Seek notice progress
     */
    void setupViews(int status, int progress) {
        // Only PROCESSING, FINISHED, FAILED and UNKNOWN or unlisted codes change the views. The
        // fileButton text is what tells the user which action a click will take.
        LogUtil.d(TAG, "NotifyMail::setupViews status: " + status + " percent: " + progress);
        switch (status) {
            case PROCESSING:
                // Show progress and status
                fileStatusView.setVisibility(View.VISIBLE);
                // The bytes shown as done are size * progress / 100; for example, size 2000 at 37%
                // shows 740 beside 2000, both formatted with one decimal.
                String processString = FileUtil.formatSizeOneDecimal(attachment.getSize() * progress / 100);
                String sizeString = FileUtil.formatSizeOneDecimal(attachment.getSize());
                fileStatusView.setText(getString(R.string.fshare_status_download_processing,
                                processString, sizeString));
                fileStatusView.setTextColor(getResources().getColor(R.color.c_1));
                fileProgressBar.setProgress(progress);
                fileProgressBar.setSecondaryProgress(0);
                fileProgressBar.setVisibility(View.VISIBLE);
                fileStatusCancel.setVisibility(View.VISIBLE);
                fileButton.setVisibility(View.INVISIBLE);
                break;
            // PENDING, CANCELLED and NOT_EXISTED leave the views as they are; stopDownload draws
            // the CANCELLED state itself.
            case PENDING:
                break;
            case FINISHED:
                // Show open file button
                fileStatusView.setVisibility(View.INVISIBLE);
                fileProgressBar.setVisibility(View.INVISIBLE);
                fileStatusCancel.setVisibility(View.INVISIBLE);
                fileButton.setVisibility(View.VISIBLE);
                fileButton.setText(R.string.fshare_button_open);
                break;
            case CANCELLED:
                break;
            case FAILED:
                // Show retry button
                fileStatusView.setVisibility(View.INVISIBLE);
                fileProgressBar.setVisibility(View.INVISIBLE);
                fileStatusCancel.setVisibility(View.INVISIBLE);
                fileButton.setVisibility(View.VISIBLE);
                fileButton.setText(R.string.fshare_button_retry);
                break;
            case NOT_EXISTED:
                break;
            // UNKNOWN and any unlisted code show the default download button.
            case UNKNOWN:
            default:
                // Show download button
                fileStatusView.setVisibility(View.INVISIBLE);
                fileProgressBar.setVisibility(View.INVISIBLE);
                fileStatusCancel.setVisibility(View.INVISIBLE);
                fileButton.setVisibility(View.VISIBLE);
                fileButton.setText(R.string.fshare_button_default);
                break;

        }
    }

    /**
     * If the local file is gone, the status resets to UNKNOWN with the download button and a
     * toast, and false is returned. Otherwise it opens the file directly or through the
     * FileOpenExcess screen, and returns true either way.
     */
    public boolean openFile(HiEmailAttachment attachment) {
        boolean success = false;
        final String name = attachment.getFileName();
        final String mime = attachment.getMimeType();
        final String filePath = attachment.getLocalFilePath();
        LogUtil.d(TAG, "NotifyMail::openFile --- > name: " + name + " mime: " + mime + " filePath: "
                        + filePath);
        File downLoadFile = new File(filePath);
        if (!downLoadFile.exists()) {
            fileStatus = UNKNOWN;
            setupViews(fileStatus, -1);
            Toast.makeText(this, R.string.fshare_result_open_fail, Toast.LENGTH_LONG).show();
            return false;
        }
        // The extension is taken from the local path, not from the attachment's name or MIME type.
        final String fileExtension = FileOpenUtils.getFileExtension(filePath);
        if (!TextUtils.isEmpty(fileExtension)
                && FileOpenUtils.isSupported(fileExtension)) {
            // open file.
            FileOpenUtils.openFile(this, filePath, name, fileExtension, null, null);
            success = true;
        } else {
            // Unsupported or extension-less files go to FileOpenExcess with path, name and
            // formatted size packed in an FShareFile.
            FShareFile fShareFile = new FShareFile();
            fShareFile.filePath = filePath;
            fShareFile.fileName = name;
            fShareFile.fileReadableLength = FileUtil.formatSizeOneDecimal(attachment.getSize());
            Intent fileOpenExcessIntent = new Intent(this, FileOpenExcess.class);
            fileOpenExcessIntent.putExtra("fshare", fShareFile);
            startActivity(fileOpenExcessIntent);
            success = true;
        }
        return success;
    }

    /**
     * Handles request code 13 from gotoAuthed and from EmailRefreshEvent. Credentials are reloaded
     * and downloadConfirm is re-run only for RESULT_OK with EmailManager reporting verified and a
     * current user present. The flag is cleared for any result with code 13, so a later
     * credentials error can prompt again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 13) {
            LogUtil.d(TAG, "NotifyMail::Callback by verify pwd to open mail detail: " + resultCode);
            if (resultCode == Activity.RESULT_OK && EmailManager.getInstance().isAuthVerified()) {
                UserInfo2 userInfo = AccountUtil.getInstance().getCurrentUser();
                if (userInfo != null) {
                    mUser = userInfo.getEmailAccount();
                    mPassword = userInfo.getEmailPassword();
                    // Download file.
                    downloadConfirm();
                }
            }
            hasPorcessingAuthed = false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hi_attachment_download);
        HiApplication.getInstance().registerBus(this);
        initView();
        attachment = EmailManager.getInstance().getCurrentAttachment();
        if (attachment == null) {
            LogUtil.e(TAG, "NotifyMail::initParam attachment invalid!");
            finish();
        } else {
            // title and param
            initParam();

            // add listener
            initListener();

            if (FileUtil.canDownloadBySize(attachment.getSize())
                    && fileButton != null) {
                LogUtil.i("EmailAttachmentActivity:FileOpt", "auto download or upload " + attachment);
                fileButton.callOnClick();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here stops bus events from reaching this screen after it is gone.
        HiApplication.getInstance().unregisterBus(this);
    }

    @Subscribe
    public void onEmailRefreshEvent(EmailRefreshEvent event) {
        onActivityResult(event.getRequestCode(), Activity.RESULT_OK, null);
    }

}
