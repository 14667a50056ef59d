/*
 * Shows one mail message or calendar appointment, chosen by the "operation" extra, fetched through
 * MailExecutor tasks that all get the same proxy, cookie and signature setup in setProxyInfo. The
 * launch intent supplies the header fields and ids, then fetchMailMessage shows a loading panel
 * and queues a fetch. Its listener callbacks, which are this activity, post to a main-thread
 * handler to render the HTML body and attachment rows, or to turn the panel into an error view.
 * Inline attachments not yet fully downloaded are fetched separately and opened when done, while
 * the other attachments become tappable rows. A password error leads through a confirm dialog to a
 * verify screen, and its result, or an EmailRefreshEvent from the event bus, repeats the fetch
 * with the current user's stored credentials.
 */
package com.baidu.hi.email.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.activities.CommonWebView;
import com.baidu.hi.beep.event.EmailRefreshEvent;
import com.baidu.hi.common.AccountUtil;
import com.baidu.hi.email.EmailManager;
import com.baidu.hi.email.store.FetchAttachmentTask;
import com.baidu.hi.email.store.ExchangeSyncTask;
import com.baidu.hi.email.store.MailExecutor;
import com.baidu.hi.email.store.EmailCalendarEvent;
import com.baidu.hi.email.store.FetchAppointmentTask;
import com.baidu.hi.email.store.HiEmailAttachment;
import com.baidu.hi.email.store.InviteActionRequest;
import com.baidu.hi.email.store.FetchMessageTask;
import com.baidu.hi.email.store.Message2;
import com.baidu.hi.email.store.EmailItem;
import com.baidu.hi.entity.UserInfo2;
import com.baidu.hi.file.fileshare.FShareFile;
import com.baidu.hi.file.view.FileOpenExcess;
import com.baidu.hi.logic.DialogManager;
import com.baidu.hi.http.HiSignUtil;
import com.baidu.hi.utils.FileOpenUtils;
import com.baidu.hi.utils.FileUtil;
import com.baidu.hi.utils.LogUtil;
import com.baidu.mail.browse.MessageScrollView;
import com.baidu.mail.browse.MessageWebView;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The activity is the ResultListener for the main fetch, the retry fetch and the invite actions,
 * so their results are delivered to onResult, onError and onProgress below.
 */
public class EmailViewActivity extends BaseActivity implements View.OnClickListener, ExchangeSyncTask.ResultListener,
        MailCallback {

    /**
     * Panel states passed to showMailLoading; onError maps fetch error codes onto the three error
     * values, and the panel's touch handler acts only on the password and network ones.
     */
    private static final int SHOWN_LOADING = 0;
    private static final int SHOWN_NETWORK_ERROR = 1;
    private static final int SHOWN_PWD_ERROR = 2;
    private static final int SHOWN_GET_MAIL_FAIL = 3;

    /**
     * Request code for the verify screen started in gotoAuthed; onActivityResult acts only on this
     * code, including when it is called from onEmailRefreshEvent.
     */
    private static final int ACTIVITY_RESULT_CODE_EMAIL_DETAIL = 100;

    /**
     * Parses the email received-time extra; the quoted T and Z are literal characters, so
     * formatDateTime sets the parser to UTC itself.
     */
    private static final String PUSH_MSG_DATETIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    private static final String DISPLAY_DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * Minute precision, used only by formatDateTimeSecond for appointment start and end times.
     */
    private static final String DISPLAY_DATETIME_SECOND_FORMAT = "yyyy-MM-dd HH:mm";

    //header
    private Button mBackBtn = null;
    private TextView mTitleTxt = null;

    private MessageScrollView mScrollView;
    private TextView mSenderTxt = null;
    Button mMemberDetailTxt = null;
    private TextView mSubjectTxt = null;
    TextView mReceivedTimeTxt = null;

    LinearLayout mAttachmentContainer = null;
    LinearLayout mMailContentContainer = null;
    private View mAcceptMenu = null;
    private View mScheduleMenu = null;
    private View mRefuseMenu = null;

    /**
     * Holds the rendered HTML body; initListener and onDestroy use it without a null check, so the
     * layout must contain R.id.webview.
     */
    MessageWebView mWebView = null;

    //receive data from outside
    private String mUser;
    private String mPassword;
    /**
     * mFolderId and mMessageId are read only for emails; for appointments they stay null.
     */
    private String mFolderId;
    private String mMessageId;
    private String mSender;
    private String mSubject;
    /**
     * For emails this keeps the raw string extra; for appointments getParameters already stores it
     * formatted.
     */
    private String mReceivedTime;

    /**
     * mCalendarId and mLastUpdateTime identify the appointment for FetchAppointmentTask and stay
     * unset for emails.
     */
    private String mCalendarId;
    private long mLastUpdateTime;

    /**
     * Raw "operation" extra; isEmail treats only the value 1 as email.
     */
    private int mOperation;

    /**
     * Null until the first successful onResult; onClick, showAttachment and sendInviteAction read
     * it.
     */
    Message2 mMessage = null;
    /**
     * Non-inline attachments of the current message, refilled on each onResult.
     */
    final ArrayList<HiEmailAttachment> mAttachments = new ArrayList<>();
    /**
     * Bound to the main looper so listener callbacks can post view updates whatever thread they
     * run on.
     */
    final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * The stub is looked up once; the inflated panel is kept in mMailLoadingView until
     * dismissMailLoading clears it.
     */
    private ViewStub mMailLoadingStub;
    private View mMailLoadingView;

    static final String TAG = EmailViewActivity.class.getSimpleName();
    /**
     * Set when the verify screen is launched from gotoAuthed and cleared by the dialog's cancel
     * choice or by the activity result, so repeated taps on the password error panel do not stack
     * verify dialogs.
     */
    boolean hasPorcessingAuthed;

    @Override
    protected int getLayoutId() {
        return R.layout.secure_conversation_view;
    }

    @Override
    protected Handler initHandler() {
        return null;
    }

    @Override
    protected void checkFling(int flingEventId) {

    }

    /**
     * Wires clicks and the WebView client; mWebView and the three invite menus are used directly,
     * so initView must have found them first.
     */
    @Override
    protected void initListener(Context pContext) {
        if (mBackBtn != null) {
            mBackBtn.setOnClickListener(this);
        }

        if (mMemberDetailTxt != null) {
            mMemberDetailTxt.setOnClickListener(this);
        }

        mWebView.setWebViewClient(new WebViewClient() {
            // Returning true tells the WebView the renderer loss was handled, so the app process
            // is not killed along with it.
            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                return true;
            }

            // Every link navigation inside the mail is cancelled here and handed to openLink;
            // empty URLs are dropped.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!TextUtils.isEmpty(url)) {
                    openLink(url);
                }
                return true;
            }
        });

        // Each invite menu sends one response type for the current mMessage; the reply comes back
        // through this activity's listener methods.
        mAcceptMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendInviteAction(InviteActionRequest.ACTION_ACCEPT, EmailViewActivity.this);
            }
        });
        mScheduleMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendInviteAction(InviteActionRequest.ACTION_TENTATIVE, EmailViewActivity.this);
            }
        });
        mRefuseMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendInviteAction(InviteActionRequest.ACTION_DECLINE, EmailViewActivity.this);
            }
        });

    }

    @SuppressLint("NewApi")
    @Override
    protected void initParam(Context pContext) {
        // getParameters does nothing for a null bundle, so on that path the fields used below keep
        // their defaults.
        Bundle extras = getIntent().getExtras();
        if (extras == null)
            finish();

        getParameters(extras);

        if (mTitleTxt != null) {
            // The title follows isEmail; the detail button is hidden here, though onClick still
            // guards against a missing message.
            mTitleTxt.setText(isEmail() ? R.string.email_detail : R.string.calendar_detail);
            mTitleTxt.setVisibility(View.VISIBLE);
        }

        if (mMemberDetailTxt != null) {
            mMemberDetailTxt.setVisibility(View.GONE);
        }

        // The WebView's own scrollbar and over-scroll are off; scrolling is coordinated with
        // mScrollView through setInnerScrollableView below.
        if (mWebView != null) {
            mWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            mWebView.setFocusable(false);
            mWebView.setVerticalScrollBarEnabled(false);

            WebSettings wvSettings = mWebView.getSettings();

            wvSettings.setJavaScriptEnabled(false);//no javascript in mail content
            wvSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);//narrow view to fit screen
            // Zoom works by pinch only: built-in zoom is on but its on-screen controls are hidden.
            wvSettings.setSupportZoom(true);
            wvSettings.setBuiltInZoomControls(true);
            wvSettings.setDisplayZoomControls(false);
        }

        if (mScrollView != null)
            mScrollView.setInnerScrollableView(mWebView);

        if (mSenderTxt != null)
            mSenderTxt.setText(mSender);

        if (mSubjectTxt != null)
            mSubjectTxt.setText(mSubject);

        // Email times arrive as UTC strings and are reformatted; appointment times were already
        // formatted in getParameters. If formatting throws, the raw value is shown; if the string
        // only fails to parse, formatDateTime returns null and the field is cleared.
        if (mReceivedTimeTxt != null) {
            String dateTime = null;

            try {
                if (isEmail()) {
                    dateTime = formatDateTime(mReceivedTime);
                } else {
                    dateTime = mReceivedTime;
                }
            } catch (Exception e) {
                e.printStackTrace();
                dateTime = mReceivedTime;
            }

            mReceivedTimeTxt.setText(dateTime);
        }
    }

    /**
     * Only looks views up; nothing is checked here, and initListener relies on the webview and
     * invite menus being present.
     */
    @Override
    protected void initView(Context pContext) {
        mBackBtn = (Button) findViewById(R.id.back_btn);
        mTitleTxt = (TextView) findViewById(R.id.title_text);
        mScrollView = (MessageScrollView) findViewById(R.id.scroll_view);
        mSenderTxt = (TextView) findViewById(R.id.tvSenderName);
        mMemberDetailTxt = (Button) findViewById(R.id.tvDetail);
        mSubjectTxt = (TextView) findViewById(R.id.tvSubject);
        mReceivedTimeTxt = (TextView) findViewById(R.id.tvDateTime);

        mAttachmentContainer = (LinearLayout) findViewById(R.id.attachments_containner);
        mMailContentContainer = (LinearLayout) findViewById(R.id.mail_content_containner);
        mWebView = (MessageWebView) findViewById(R.id.webview);
        mAcceptMenu = findViewById(R.id.accept_submenu);
        mScheduleMenu = findViewById(R.id.schedule_submenu);
        mRefuseMenu = findViewById(R.id.refuse_submenu);
    }


    /**
     * On RESULT_OK while EmailManager does not report auth as verified, it reloads the credentials
     * from the current user and queues the same kind of fetch as fetchMailMessage, without
     * resetting the loading panel. The guard flag is cleared for every result with this request
     * code, OK or not.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == ACTIVITY_RESULT_CODE_EMAIL_DETAIL) {
            LogUtil.d(TAG, "NotifyMail::Callback by verify pwd to open mail detail: " + resultCode);
            if (resultCode == RESULT_OK && !EmailManager.getInstance().isAuthVerified()) {
                UserInfo2 user = AccountUtil.getInstance().getCurrentUser();
                // With no current user there is no retry.
                if (user != null) {
                    mUser = user.getEmailAccount();
                    mPassword = user.getEmailPassword();
                    ExchangeSyncTask task = isEmail() ? new FetchMessageTask(mFolderId, mMessageId, this) : new FetchAppointmentTask(
                            mCalendarId, mLastUpdateTime, this);
                    task.setCredentials(mUser, mPassword);
                    setProxyInfo(task);

                    MailExecutor.getInstance().addTask(task);
                }
            }

            hasPorcessingAuthed = false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registers for the bus so onEmailRefreshEvent receives EmailRefreshEvent; onDestroy
        // unregisters.
        HiApplication.getInstance().registerBus(this);

        // Needs getParameters to have set the operation, ids and credentials before this runs.
        fetchMailMessage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        HiApplication.getInstance().unregisterBus(this);

        // Hides the panel and drops its reference before the WebView is torn down.
        dismissMailLoading();
        mWebView.onViewDestroy();
    }

    /**
     * Reuses onActivityResult with the event's request code as if RESULT_OK came back, so only
     * events carrying ACTIVITY_RESULT_CODE_EMAIL_DETAIL lead to a refetch.
     */
    @Subscribe
    public void onEmailRefreshEvent(EmailRefreshEvent event) {
        onActivityResult(event.getRequestCode(), RESULT_OK, null);
    }

    /**
     * Only logged.
     */
    @Override
    public void onResult(String functionName, String result) {
        LogUtil.d(TAG, "NotifyMail::StoreManager callback ---> onResult: " + functionName + " " + result);
    }

    /**
     * The result is cast to Message2 and stored; body rendering is posted to the main thread,
     * while attachments are sorted on the calling thread. An empty HTML body leaves the WebView
     * untouched, but the loading panel is dismissed either way.
     */
    @Override
    public void onResult(EmailItem message) {
        final Message2 msg = (Message2) message;
        mMessage = (Message2) message;

        LogUtil.d(TAG, "NotifyMail::Fetch message callback ---> onResult: " + (mMessage != null ? mMessage.getSubject() : ""));

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                //fill mail content
                if (!TextUtils.isEmpty(msg.getBody().getHtmlContent())) {
                    // The body is wrapped in a minimal page whose viewport is fixed at 450 CSS
                    // pixels with user scaling off; the null base URL gives relative references no
                    // site to resolve against.
                    String data = "<html><head>" +
                            "<meta name=\"viewport\" content=\"width=450, user-scalable=no\" /></head>" +
                            "<body>" + msg.getBody().getHtmlContent() + "</body></html>";
                    mWebView.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
                }

                dismissMailLoading();
            }
        });

        //handling attachment
        mAttachments.clear();
        for (HiEmailAttachment attachment : mMessage.getAttachments()) {
            // Inline and incomplete (uiState differs from size) is fetched in the background;
            // inline and complete is skipped; non-inline goes into the list whatever its download
            // state. For example, an inline image with size 4096 and uiState 1024 is fetched, one
            // with uiState 4096 is not.
            if (attachment.isInline() && attachment.getUiState() != attachment.getSize()) {
                // The download's listener moves to the main thread and opens the file through
                // attachmentSelector only once its uiState equals its size; errors and progress
                // are ignored.
                FetchAttachmentTask request = new FetchAttachmentTask(mMessage.getServerId(), attachment,
                        new ExchangeSyncTask.ResultListener() {
                            @Override
                            public void onResult(final EmailItem message) {
                                LogUtil.d(TAG, "NotifyMail::AttachmentDownloadRequest::onResult: " + message.toString());

                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        HiEmailAttachment file = ((HiEmailAttachment) message);
                                        if (file.getUiState() == file.getSize()) {
                                            EmailViewActivity.this.attachmentSelector(file);
                                        }
                                    }
                                });

                            }

                            @Override
                            public void onError(int errCode, String errMsg) {
                            }

                            @Override
                            public void onProgress(int percent) {

                            }
                        }, isEmail());
                // Download tasks use the same credentials and proxy setup as the message fetch.
                request.setCredentials(mUser, mPassword);
                setProxyInfo(request);
                MailExecutor.getInstance().addTask(request);
            } else if (!attachment.isInline()) {
                mAttachments.add(attachment);
            }
        }

        LogUtil.d(TAG, "NotifyMail::Attachments size: " + mAttachments.size());

        // The count is taken here so the posted runnable builds exactly the rows present at this
        // point.
        final int count = mAttachments.size();
        if (count > 0) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Each row opens its attachment through attachmentSelector when clicked.
                    mAttachmentContainer.setVisibility(View.VISIBLE);

                    for (int i = 0; i < count; ++i) {
                        final HiEmailAttachment attachment = mAttachments.get(i);
                        EmailAttachmentContainer container = EmailAttachmentContainer.getInstance(attachment,
                                EmailViewActivity.this);
                        container.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                EmailViewActivity.this.attachmentSelector(attachment);
                            }
                        });
                        mAttachmentContainer.addView(container);
                    }
                }
            });
        }
    }

    /**
     * Network and auth failures get their own panel states and any other code gets the generic
     * failure; the switch is posted because it changes views.
     */
    @Override
    public void onError(final int errCode, String errMsg) {
        LogUtil.e(TAG, "NotifyMail::Fetch message callback ---> onError: " + errCode + " " + errMsg);

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                switch (errCode) {
                    case MailExecutor.FETCH_ERROR_CODE_NETWORK_ERROR:
                        showMailLoading(SHOWN_NETWORK_ERROR);
                        break;
                    case MailExecutor.FETCH_ERROR_CODE_AUTH_FAILED:
                        showMailLoading(SHOWN_PWD_ERROR);
                        break;
                    default:
                        showMailLoading(SHOWN_GET_MAIL_FAIL);
                        break;
                }
            }
        });
    }

    @Override
    public void onProgress(int percent) {
        LogUtil.d(TAG, "NotifyMail::Fetch message callback ---> percent: " + percent);
    }

    /**
     * Shared by the back and detail buttons; detail does nothing until a message has been fetched,
     * since showDetails reads mMessage.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_btn) {
            finish();
        } else if (v.getId() == R.id.tvDetail) {
            if (mMessage == null) {
                return;
            }

            showDetails();
        }
    }

    /**
     * A file counts as present only if it exists on disk and its uiState equals its size. Present
     * with an openable extension opens directly; present otherwise goes to FileOpenExcess with a
     * share record carrying path, name and readable size; absent or incomplete is handed to
     * showAttachment.
     */
    public void attachmentSelector(HiEmailAttachment attachment) {
        LogUtil.d(TAG, "NotifyMail::AttachmentSelector: " + attachment);

        String filePath = attachment.getLocalFilePath();
        String extension = FileOpenUtils.getFileExtension(filePath);

        boolean exists = new File(filePath).exists()
                && attachment.getUiState() == attachment.getSize();

        if (exists && !TextUtils.isEmpty(extension) && FileOpenUtils.isOpenable(extension)) {
            FileOpenUtils.openFile(this, filePath, attachment.getFileName(), extension, null, null);
        } else if (exists) {
            FShareFile shareFile = new FShareFile();
            shareFile.filePath = filePath;
            shareFile.fileName = attachment.getFileName();
            shareFile.fileReadableLength = FileUtil.formatSizeOneDecimal(attachment.getSize());
            Intent intent = new Intent(EmailViewActivity.this, FileOpenExcess.class);
            intent.putExtra("fshare", shareFile);
            startActivity(intent);
        } else {
            showAttachment(attachment);
        }
    }

    /**
     * Returns null on a ParseException; a null input throws instead, which initParam catches.
     */
    private String formatDateTime(String dateTime) {
        // The trailing 'Z' is matched as a literal character, not as a time zone. The value is
        // parsed as UTC and shown in the device's default zone.
        SimpleDateFormat sdf = new SimpleDateFormat(PUSH_MSG_DATETIME_FORMAT, Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        SimpleDateFormat sdf_display = new SimpleDateFormat(DISPLAY_DATETIME_FORMAT, Locale.getDefault());

        try {
            Date date = sdf.parse(dateTime);
            return sdf_display.format(new Date(date.getTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Formats epoch milliseconds in the device's default zone; getParameters passes the
     * appointment's seconds multiplied by 1000.
     */
    String formatDateTime(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat(DISPLAY_DATETIME_FORMAT, Locale.getDefault());
        return sdf.format(new Date(time));
    }

    /**
     * Same as formatDateTime(long) but without seconds, for invite start and end times.
     */
    private String formatDateTimeSecond(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat(DISPLAY_DATETIME_SECOND_FORMAT, Locale.getDefault());
        return sdf.format(new Date(time));
    }

    /**
     * Builds the opening of an HTML block with Chinese labels for start time, end time and
     * location, both times at minute precision, followed by two line breaks.
     */
    String formatBodyPrefix(EmailCalendarEvent info) {
        // 设置显示的邀约信息部分
        String start = formatDateTimeSecond(info.getStartTime()); // 开始时间
        String end = formatDateTimeSecond(info.getEndTime()); // 结束时间
        String room = info.getLocation(); // 会议位置

        return String.format(Locale.getDefault(), "<div class=\"alsp\">开始时间: %s <br />结束时间: %s <br />会议位置: %s<br /><br />", start, end,
                room);
    }

    /**
     * Which id extras are read depends on isEmail, so "operation" must be read first. For
     * appointments "dateReceived" is a long in seconds: 1,700 becomes 1,700,000 ms before
     * formatting, while "lastUpdateTime" is stored as given.
     */
    private void getParameters(Bundle extras) {
        if (extras != null) {
            mOperation = extras.getInt("operation");

            mUser = extras.getString("User");
            mPassword = extras.getString("Passwrod");

            if (isEmail()) {
                mFolderId = extras.getString("folderId");
                mMessageId = extras.getString("messageId");
            } else {
                mCalendarId = extras.getString("calendarId");
            }

            mSender = extras.getString("from");
            mSubject = extras.getString("subject");

            if (isEmail()) {
                mReceivedTime = extras.getString("dateReceived");
            } else {
                mReceivedTime = formatDateTime(extras.getLong("dateReceived") * 1000L);
                mLastUpdateTime = extras.getLong("lastUpdateTime");
            }

            if (!isEmail()) {
                LogUtil.d(TAG, "NotifyMail::Init detail Info ---> mCalendarId: " + mCalendarId + " mSender: " + mSender + " mSubject: " + mSubject + " mReceivedTime: " + mReceivedTime);
            } else {
                LogUtil.d(TAG, "NotifyMail::Init detail Info ---> mFolderId: " + mFolderId + " mSender: " + mSender + " mSubject: " + mSubject + " mReceivedTime: " + mReceivedTime + " mMessageId: " + mMessageId);
            }
        }
    }

    /**
     * Applied to every task this activity queues: it routes the task through the proxy on port
     * 443, attaches the current user's getBduss value as session cookie and adds a signature built
     * from the mail service endpoint. The current user is used directly, so a signed-in user is
     * required.
     */
    private void setProxyInfo(ExchangeSyncTask task) {
        task.setUseProxy(true);
        task.setSessionCookie(AccountUtil.getInstance().getCurrentUser().getBduss());
        task.setHiSign(HiSignUtil.buildHiSign("https://mail.corp.example/EWS/exchange.asmx"));
        task.setProxy("proxy.corp.example", 443);
    }

    /**
     * Shows the loading spinner, then queues a message or appointment fetch with the credentials
     * from the intent; the network-error panel also calls this as its retry.
     */
    void fetchMailMessage() {
        showMailLoading(SHOWN_LOADING);

        ExchangeSyncTask request = isEmail() ? new FetchMessageTask(mFolderId, mMessageId, this) : new FetchAppointmentTask(mCalendarId, mLastUpdateTime,
                this);
        request.setCredentials(mUser, mPassword);
        setProxyInfo(request);

        MailExecutor.getInstance().addTask(request);
    }

    /**
     * Only operation 1 means email; any other value, including the default 0 when the extra is
     * missing, means appointment.
     */
    boolean isEmail() {
        return mOperation == 1;
    }

    /**
     * Skips when a verify flow is already running. Confirming starts the email or calendar verify
     * screen for a result and sets the flag; cancelling clears it, and onActivityResult clears it
     * when the screen returns.
     */
    void gotoAuthed() {
        if (hasPorcessingAuthed) {
            LogUtil.d(TAG, "NotifyMail::Miss gotoAuthed by dulp.");
            return;
        }

        DialogManager.getInstance().showConfirmDialog(EmailViewActivity.this,
                getString(R.string.title_dialog_title),
                getString(R.string.dialog_msg_login_timeout),
                getString(R.string.cancel), getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            Intent verifyIntenet = null;

                            if (isEmail()) {
                                verifyIntenet = new Intent(EmailViewActivity.this, EmailVerifyActivity.class);
                            } else {
                                verifyIntenet = new Intent(EmailViewActivity.this, CalendarVerifyActivity.class);
                            }

                            EmailViewActivity.this.startActivityForResult(verifyIntenet, ACTIVITY_RESULT_CODE_EMAIL_DETAIL);
                            hasPorcessingAuthed = true;
                        } else {
                            hasPorcessingAuthed = false;
                        }
                    }
                });
    }

    /**
     * The first call inflates the ViewStub, which removes the stub from the layout, so calls after
     * dismissMailLoading find the panel by R.id.mail_loading_layout instead. The reason chooses
     * between the spinner and an error tip with its icon and text.
     */
    void showMailLoading(final int reason) {
        LogUtil.d(TAG, "NotifyMail::showMailLoading: " + reason);
        if (mMailLoadingStub == null) {
            mMailLoadingStub = (ViewStub) findViewById(R.id.mail_loading_stub);
            if (mMailLoadingStub != null) {
                mMailLoadingView = mMailLoadingStub.inflate();
            }
        }

        if (mMailLoadingView == null) {
            mMailLoadingView = findViewById(R.id.mail_loading_layout);
        }

        if (mMailLoadingView != null) {
            mMailLoadingView.setVisibility(View.VISIBLE);

            ProgressBar progress = (ProgressBar) mMailLoadingView.findViewById(R.id.loading);
            LinearLayout tips = (LinearLayout) mMailLoadingView.findViewById(R.id.mail_notification);
            ImageView icon = (ImageView) mMailLoadingView.findViewById(R.id.error_icon);
            TextView text = (TextView) mMailLoadingView.findViewById(R.id.error_text);
            switch (reason) {
                case SHOWN_LOADING:
                    if (progress != null)
                        progress.setVisibility(View.VISIBLE);
                    if (tips != null)
                        tips.setVisibility(View.GONE);
                    break;
                case SHOWN_NETWORK_ERROR:
                    if (progress != null)
                        progress.setVisibility(View.GONE);
                    if (tips != null)
                        tips.setVisibility(View.VISIBLE);
                    if (icon != null)
                        icon.setImageResource(R.drawable.network_error);
                    if (text != null)
                        text.setText(R.string.mail_server_network_error);
                    break;
                case SHOWN_PWD_ERROR:
                    if (progress != null)
                        progress.setVisibility(View.GONE);
                    if (tips != null)
                        tips.setVisibility(View.VISIBLE);
                    if (icon != null)
                        icon.setImageResource(R.drawable.unknown_error);
                    if (text != null)
                        text.setText(R.string.verify_email_pwd_dialog_content);
                    break;
                case SHOWN_GET_MAIL_FAIL:
                    if (progress != null)
                        progress.setVisibility(View.GONE);
                    if (tips != null)
                        tips.setVisibility(View.VISIBLE);
                    if (icon != null)
                        icon.setImageResource(R.drawable.unknown_error);
                    if (text != null)
                        text.setText(R.string.mail_server_unknown_error);
                    break;
            }

            // The listener consumes every touch so nothing under the panel reacts; on finger-up a
            // password error opens the verify dialog and a network error retries the fetch, while
            // loading and general failure do nothing. It is replaced on each call, so it follows
            // the latest reason.
            mMailLoadingView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() != MotionEvent.ACTION_UP) {
                        return true;
                    }
                    switch (reason) {
                        case SHOWN_PWD_ERROR:
                            gotoAuthed();
                            break;
                        case SHOWN_NETWORK_ERROR:
                            fetchMailMessage();
                            break;
                        default:
                            break;
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Hides the panel and forgets it; the next showMailLoading looks it up again.
     */
    void dismissMailLoading() {
        LogUtil.d(TAG, "NotifyMail::dismissMailLoading");
        if (mMailLoadingView != null) {
            mMailLoadingView.setVisibility(View.GONE);
            mMailLoadingView = null;
        }
    }

    /**
     * Publishes the attachment through EmailManager and starts EmailAttachmentActivity with the
     * launch extras plus the message's folder and server ids; if the launch had no extras, the
     * intent carries none. mMessage must be set, which holds once any attachment has been listed
     * or fetched.
     */
    private void showAttachment(HiEmailAttachment attachment) {
        LogUtil.d(TAG, "NotifyMail::showAttachment: " + attachment);
        Intent intent = new Intent();
        intent.setClass(this, EmailAttachmentActivity.class);

        EmailManager.getInstance().setCurrentAttachment(attachment);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            extras.putString("folderId", mMessage.getFolderServerId());
            extras.putString("serverId", mMessage.getServerId());

            intent.putExtras(extras);
        }

        startActivity(intent);
    }

    /**
     * Each address list goes into the bundle under its key only when the matching field is
     * non-null; reply-to uses the key "replay_to".
     */
    private void showDetails() {
        Bundle exrasBundle = new Bundle();

        if (mMessage.getTo() != null) {
            exrasBundle.putStringArray("to", mMessage.getToAddresses());
        }

        if (mMessage.getSender() != null) {
            exrasBundle.putStringArray("from", mMessage.getSenderAddresses());
        }

        if (mMessage.getCc() != null) {
            exrasBundle.putStringArray("cc", mMessage.getCcAddresses());
        }

        if (mMessage.getBcc() != null) {
            exrasBundle.putStringArray("bcc", mMessage.getBccAddresses());
        }

        if (mMessage.getReplyTo() != null) {
            exrasBundle.putStringArray("replay_to", mMessage.getReplyToAddresses());
        }

        Intent intent = new Intent();
        intent.setClass(this, EmailMemberDetailActivity.class);
        intent.putExtras(exrasBundle);

        startActivity(intent);
    }

    /**
     * Opens the URL in CommonWebView in mode 0 only if the intent resolves to an activity, and
     * returns false otherwise, which the WebView client ignores.
     */
    boolean openLink(final String url) {
        PackageManager packageManager = getPackageManager();

        Intent intent = new Intent();
        intent.putExtra("common_webview_intent_url", url);
        intent.putExtra("common_webview_intent_mode", 0);
        intent.setClass(this, CommonWebView.class);
        if (intent.resolveActivity(packageManager) != null) {
            startActivity(intent);
            return true;
        }
        return false;
    }

    /**
     * Sends an accept, tentative or decline response for mMessage with the same credentials and
     * proxy setup as the fetch.
     */
    void sendInviteAction(int action, ExchangeSyncTask.ResultListener callback) {
        InviteActionRequest request = new InviteActionRequest(mMessage, action, callback);
        request.setCredentials(mUser, mPassword);
        setProxyInfo(request);

        MailExecutor.getInstance().addTask(request);
    }
}
