/*
 * Shows one eapp, taken from EappDownloadManager's current entity, and lets the user download,
 * install or enter it, or mark it common. initialUI fills the logo and texts. It then picks which
 * of the button and the progress area is visible, from the app's state and from whether
 * EappDownloadManager holds an active DownloadProgress for its agent id. Button taps go through
 * networkDialogForDownload, which asks for confirmation when the connection is not Wi-Fi, and then
 * call downloadEapp or installEapp. These register a DownloadProgress, start work in
 * EappInstallLogic and post ChangeStateEvent. Bus events for the same agent id redraw the screen
 * or move the progress bar. Only the agent id is saved with the instance state, so a restored
 * activity reloads the entity from EappCache.
 */
package com.baidu.hi.eapp.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.eapp.cache.EappCache;
import com.baidu.hi.eapp.entity.EappDownloadManager;
import com.baidu.hi.eapp.entity.DownloadProgress;
import com.baidu.hi.eapp.entity.EappEntity;
import com.baidu.hi.eapp.event.ChangeStateEvent;
import com.baidu.hi.eapp.event.EappShowHidedEvent;
import com.baidu.hi.eapp.event.UpdateProgressEvent;
import com.baidu.hi.eapp.stub.EappEditFinishStub;
import com.baidu.hi.eapp.logic.EappInstallLogic;
import com.baidu.hi.eapp.logic.EappManager2;
import com.baidu.hi.eapp.receiver.EappInstallationBroadcastReceiver;
import com.baidu.hi.logic.DialogManager;
import com.baidu.hi.logic.DialogManager.ConfirmDialogListener;
import com.baidu.hi.ui.MainActivity;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.ImageLoader;
import com.baidu.hi.utils.IntentUtil;
import com.baidu.hi.utils.NetworkUtil;
import com.baidu.hi.utils.ToastUtil;
import com.baidu.hi.widget.NaviBar;
import com.squareup.otto.Subscribe;

/**
 * Shows one eapp located by EappDownloadManager and drives its download, install, open and "set
 * common" actions.
 */
public class EappDetailActivity extends BaseActivity {
    private static final String TAG = "EappDetailActivity";
    RelativeLayout downloadLayout;
    LinearLayout downloadBtn;
    private static final boolean IS_EAPP_DETAIL_ACTIVITY_LOG_SHOW = true;
    private final EappEditFinishStub eappEditFinishStub = new EappEditFinishStub();
    /**
     * Passed to eappEditFinishStub for its show and hide calls.
     */
    private final Handler mHandler = new Handler();

    //控件对应的变量
    private NaviBar naviBar;            //顶部标题栏
    private ImageView logoImg;          //应用logo图片
    private TextView descriptionTxt;    //应用描述
    private TextView eappNameTxt;
    private ProgressBar progressBar;    //进度条
    private TextView installInfoTxt;    //安装进度提示
    LinearLayout setCommonBtn;
    TextView downloadBtnTextView;

    /**
     * Set by initParam or onRestoreInstanceState, and replaced by the cached copy in updateUI. The
     * click listeners, downloadEapp and installEapp read it without a null check.
     */
    EappEntity self;    //应用对应的实体

    //界面初始化
    private void initialUI(EappEntity thiz) {
        // A null entity leaves the views as the layout declared them.
        if (thiz == null) {
            return;
        }
        naviBar.setTitle(getResources().getString(R.string.public_account_titlebar_title));

        descriptionTxt.setText(thiz.getDescription());
        eappNameTxt.setText(thiz.getName());
        ImageLoader.getInstance().displayImage(thiz.getLogo(), logoImg);
        LogUtil.d("Eappdetailactivity", "---EappDetailActivity.initialUI---"
                + "eapp.agentId->" + thiz.getAgentId() + "---eapp.logoUrl->" + thiz.getLogo());
        // An active DownloadProgress for this agent id takes precedence over the state switch
        // below.
        final DownloadProgress task = EappDownloadManager.getInstance().getActiveEapp(thiz.getAgentId());

        if (thiz.isCommon()) {
            setCommonBtn.setVisibility(View.GONE);
        } else {
            setCommonBtn.setVisibility(View.VISIBLE);
        }

        if (task == null) {
            //根据不同的状态显示不同的状态
            switch (thiz.getState()) {
                case 0:
                    progressBar.setProgress(0);
                    downloadLayout.setVisibility(View.GONE);
                    downloadBtn.setVisibility(View.VISIBLE);
                    downloadBtnTextView.setText(R.string.download_install);
                    break;
                case 1:
                    progressBar.setProgress(0);
                    downloadLayout.setVisibility(View.GONE);
                    downloadBtn.setVisibility(View.VISIBLE);
                    downloadBtnTextView.setText(R.string.eapp_download);
                    downloadBtnTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.eapp_detail_down, 0, 0, 0);
                    break;
                case 5:
                    progressBar.setProgress(0);
                    downloadLayout.setVisibility(View.GONE);
                    downloadBtn.setVisibility(View.VISIBLE);
                    downloadBtnTextView.setText(R.string.enter_app);
                    downloadBtnTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.eapp_detail_entry, 0, 0, 0);
                    break;
                case 6:
                    progressBar.setProgress(0);
                    downloadLayout.setVisibility(View.GONE);
                    downloadBtn.setVisibility(View.VISIBLE);
                    downloadBtnTextView.setText(R.string.eapp_download);
                    downloadBtnTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.eapp_detail_down, 0, 0, 0);
                    break;
                default: break;
            }
        } else {
            //隐藏下载按钮
            downloadBtn.setVisibility(View.GONE);
            // While a task is active, the bar shows the task's stored progress. A screen reopened
            // during a download therefore starts from that value instead of 0.
            progressBar.setProgress(task.getProgress());
            installInfoTxt.setText(R.string.eapp_downloading);
            installInfoTxt.setVisibility(View.VISIBLE);
            downloadLayout.setVisibility(View.VISIBLE);
        }
    }

    private void updateUI() {
        // Prefers the entity in EappCache for this agent id, which replaces self. When the cache
        // has none, the current self is redrawn.
        final EappEntity tempItem = EappCache.getInstance().get(self.getAgentId());
        if (null != tempItem) {
            self = tempItem;
        }
        initialUI(self);
    }

    /**
     * 返回到主页
     */
    void backtoMainActivity() {
        // Opens MainActivity only when BaseActivity reports no second activity. Both callers call
        // finish() first.
        if (getSecondActivity() == null) {
            IntentUtil.openActivity(this, MainActivity.class);
        }
    }

    /**
     * 拦截用户的滑动, 用于返回
     *
     * @param motion
     */
    @Override
    protected void checkFling(int motion) {
        switch (motion) {
            case GESTURE_FLING_RIGHT:
                finish();
                return;
            default:
                return;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return dispatchTouchProcess(event);
    }

    /**
     * 开始下载eapp
     *
     * @param agentId
     * @param currentState
     * @param targetState
     */
    void downloadEapp(final long agentId, int currentState, final int targetState) {
        // State 3 does not start a download. It shows a confirm dialog, and the positive button
        // calls installEapp with self's current agent id and state instead of the agentId
        // argument. The negative button does nothing.
        if(currentState == 3) {
            DialogManager.getInstance().createConfirmDialog("", getString(R.string.eapp_download_toast_content), getString(R.string.eapp_download_button_cancel),
                    getString(R.string.eapp_download_button_goto), new ConfirmDialogListener() {
                        @Override
                        public void onPositive() {
                            installEapp(self.getAgentId(), self.getState(), targetState);
                        }

                        @Override
                        public void onNegative() {
                            //操作取消
                        }
                    }).show();
            return;
        }
        // The DownloadProgress is registered before the download starts, so a later initialUI
        // finds an active task and keeps the progress area showing. The ChangeStateEvent posted
        // last reaches onChangeStateEvent here and in the other subscribers.
        EappDownloadManager.getInstance().addActiveEapp(new DownloadProgress(self.getAgentId(), targetState, 0));
        downloadBtn.setVisibility(View.GONE);
        downloadLayout.setVisibility(View.VISIBLE);
        EappInstallLogic.getInstance().startDownload(self);
        HiApplication.getInstance().postEvent(new ChangeStateEvent(self.getAgentId(), targetState));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_eapp_install;
    }

    /**
     * 跳转到应用市场下载移动应用
     * @param url 地址
     */
    void goToAppMarket(String url) {
        LogUtil.d("eappdetailactivity", "-----eappsearchanddownloadlogic.goToMarket-----" + "url--->" + url);
        LogUtil.d("goToAppMarket", url);
        final Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The view intent is started only when some activity can handle it. Otherwise a toast is
        // posted to the main thread.
        if (intent.resolveActivity(HiApplication.context.getPackageManager()) != null) {
            startActivity(intent);
        } else {
            /* 没有应用市场 */
            HiApplication.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.getInstance().showToast(R.string.eapp_search_end_warning);
                }
            });
        }
    }

    @Override
    protected Handler initHandler() {
        return null;
    }

    @Override
    protected void initListener(Context context) {
        // The bar's back button and the back key share one path: finish, then open MainActivity
        // when no second activity exists.
        naviBar.setBackListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                backtoMainActivity();
            }
        });

        downloadBtn.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v){
                // States 0, 1 and 6 request a download. State 5 requests an install only when
                // self's package is installed on the device; otherwise it shows a toast and stops.
                // Other states do nothing.
                switch (self.getState()) {
                    case 1:
                        networkDialogForDownload(self.getAgentId(), self.getState(), DownloadProgress.DOWNLOAD, false);
                        break;
                    case 0:
                        networkDialogForDownload(self.getAgentId(), self.getState(), DownloadProgress.DOWNLOAD, false);
                        break;
                    case 5:
                        final boolean isInstalled = EappInstallLogic.getInstance()
                                .isPackageInstalled(EappDetailActivity.this, self.getPackageName());
                        if (!isInstalled) {
                            ToastUtil.getInstance().showToast(R.string.eapp_down_update);
                            return;
                        }
                        // install=true routes the request to installEapp instead of downloadEapp.
                        networkDialogForDownload(self.getAgentId(), self.getState(), DownloadProgress.INSTALL, true);
                        break;
                    case 6:
                        networkDialogForDownload(self.getAgentId(), self.getState(), DownloadProgress.DOWNLOAD, false);
                        break;
                    default:
                       break;
                }
            }
        });

        downloadLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the progress area asks EappDownloadManager to stop this agent's
                // download. The view changes only through the events that follow.
                EappDownloadManager.getInstance().stopDownload(self.getAgentId());
            }
        });

        setCommonBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v){
                // Marks the app common in the download manager, on self and in EappCache, then
                // hides the button. initialUI hides it the same way for entities whose isCommon()
                // is true.
                EappDownloadManager.getInstance().setEappToCommon(self.getAgentId());
                self.setSpecClassId(1);
                EappCache.getInstance().updateIfCommon(self.getAgentId(), true);
                setCommonBtn.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void initParam(Context context) {
        // A null current entity closes the screen at once. An exception is only logged, which
        // leaves self null on a fresh activity, and initialUI then returns early.
        try {
            self = EappDownloadManager.getInstance().getCurrentState();
            if(null == self) {
                /* 没有可显示的应用，直接关闭 */
                LogUtil.d("eappdetail-special", "self is null");
                finish();
                return;
            }
        } catch (Exception e) {
            LogUtil.d("eappdetail-special", "activeEapps.getLocatedEntity");
        }
        initialUI(self);
    }

    //初始化控件
    @Override
    protected void initView(Context context) {
        naviBar = (NaviBar)findViewById(R.id.navibar);
        logoImg = (ImageView)findViewById(R.id.logo);
        downloadLayout = (RelativeLayout) findViewById(R.id.download_layout);
        installInfoTxt = (TextView)findViewById(R.id.download_info);
        descriptionTxt = (TextView)findViewById(R.id.description);
        eappNameTxt = (TextView)findViewById(R.id.name);
        progressBar = (ProgressBar)findViewById(R.id.progressbar);
        downloadBtn = (LinearLayout) findViewById(R.id.download_btn);
        setCommonBtn = (LinearLayout) findViewById(R.id.set_common_btn);
        downloadBtnTextView = (TextView) findViewById(R.id.download_btn_textview);
    }

    /**
     * 安装应用
     */
    void installEapp(final long agentId, int currentState, int targetState) {
        // Acts only when targetState is 0. From any state except 3, it registers a
        // DownloadProgress with target 0, shows the progress area, installs and posts state 0.
        // From state 3, it installs without registering progress and posts state 5. Any other
        // targetState does nothing.
        if (targetState == 0) {
            if (currentState != 3) {
                EappDownloadManager.getInstance().addActiveEapp(new DownloadProgress(self.getAgentId(), 0, 0));
                downloadBtn.setVisibility(View.GONE);
                downloadLayout.setVisibility(View.VISIBLE);
                EappInstallLogic.getInstance().install(agentId);
                HiApplication.getInstance().postEvent(new ChangeStateEvent(agentId, 0));
                return;
            }
            EappInstallLogic.getInstance().install(agentId);
            HiApplication.getInstance().postEvent(new ChangeStateEvent(agentId, 5));
        }
    }

    void networkDialogForDownload(final long agentId, final int currentState, final int targetState, final boolean install) {
        // With no connection, only a toast is posted to the main thread. On Wi-Fi, the action runs
        // at once. On any other connection, the confirm dialog runs the same action on its
        // positive button, and its negative button does nothing.
        if(NetworkUtil.isConnected()) {
            if(NetworkUtil.isWifiConnected()) {
                if(install) {
                    installEapp(agentId,currentState, targetState);
                    return;
                }
                downloadEapp(agentId,currentState, targetState);
                return;
            }
            DialogManager.getInstance().showConfirmDialog(getString(R.string.download_dialog_title),
                    getString(R.string.download_network_toast_content),
                    getString(R.string.download_button_cancel),
                    getString(R.string.download_button_continue),
                    new ConfirmDialogListener() {
                        @Override
                        public void onPositive() {
                            if(install) {
                                installEapp(agentId, currentState, targetState);
                            } else {
                                downloadEapp(agentId, currentState, targetState);
                            }
                        }
                        @Override
                        public void onNegative() {
                            //操作取消
                        }
                    });
        } else {
            HiApplication.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.getInstance().showToast(R.string.network_is_illegal);
                }
            });
        }
    }

    @Subscribe
    public void onChangeStateEvent(ChangeStateEvent event) {
        // Events are ignored before self is set and when they carry another agent id. A match
        // reloads self from EappCache and redraws it.
        if(event != null && self != null) {
            LogUtil.d("ChangeStateEvent", "-----ChangStateEvent-----"
                    + "agentId--->" + event.getAngentId()
                    + "-----" + "state--->" + event.getState() + "-----");
            if(self.getAgentId() == event.getAngentId()) {
                updateUI();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration enables the three @Subscribe handlers. onDestroy undoes it before calling
        // super.
        HiApplication.getInstance().registerBus(this);
    }

    @Override
    protected void onDestroy() {
        HiApplication.getInstance().unregisterBus(this);
        LogUtil.d("eappdetail-special", "ondestroy");
        super.onDestroy();
    }

    @Subscribe
    public void onEappShowHidedEvent(EappShowHidedEvent event) {
        LogUtil.I(TAG, "onEappShowHidedEvent:: event->" + event);
        // Only toggles the loading stub. Unlike the list screen, no reload follows.
        if (event.isShow()) {
            eappEditFinishStub.show(this, mHandler, R.string.loading);
        } else {
            eappEditFinishStub.hide(this, mHandler);
        }
    }

    /**
     * Catch the {@link KeyEvent#KEYCODE_BACK} key down event here.
     *
     * @param keyCode key code of the key event
     * @param event key event
     * @return whether the event is consumed.
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Back is consumed and handled like the bar's back button. Other keys keep the default
        // handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                backtoMainActivity();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onPause() {
        // The installation receiver is registered only while the activity is in the foreground:
        // onResume registers it and onPause unregisters it.
        EappInstallationBroadcastReceiver.unregister();
        super.onPause();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs only when self was not set by initParam. It reloads the entity for the saved
        // "self_id" from EappCache. If that entity's package is installed, state 5 is written to
        // the cache, the download manager and the entity before the screen is drawn.
        if(null == self) {
            final long id = savedInstanceState.getLong("self_id");
            final EappEntity data = EappCache.getInstance().get(id);
            if(null != data) {
                final boolean installed = EappInstallLogic.getInstance().isPackageInstalled(this, data.getPackageName());
                if(installed){
                    EappCache.getInstance().updateState(data.getAgentId(), 5);
                    EappDownloadManager.getInstance().setState(data.getAgentId(), 5);
                    data.setState(5);
                }
                self = data;
                initialUI(self);
            }
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        EappInstallationBroadcastReceiver.register();
        if(self != null) {
            // Each resume asks EappManager2 to refresh self, so state changes made while the
            // screen was hidden can reach it.
            EappManager2.getInstance().refreshEapp(self);
        }
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        if(null != self) {
            // Only the agent id is saved. onRestoreInstanceState looks the entity up again.
            savedInstanceState.putLong("self_id", self.getAgentId());
        }

        super.onSaveInstanceState(savedInstanceState);
    }

    @Subscribe
    public void onUpdateProgressEvent(UpdateProgressEvent event) {
        // Progress events are dropped for other agent ids and before self is set. Matching events
        // only move the bar, with no full redraw.
        if (event == null || self == null || self.getAgentId() != event.getAgentId()) {
            return;
        }
        LogUtil.d(TAG, "self.agentId--->" + self.getAgentId() + "||" + "event.agentId--->" + event.getAgentId());
        progressBar.setProgress(event.getProgress());
    }
}
