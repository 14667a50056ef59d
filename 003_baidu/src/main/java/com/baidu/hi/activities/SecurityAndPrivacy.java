/*
 * Drives the security and privacy settings screen: device binding, gesture status, the multi-peer
 * online switch, the enterprise proxy switch and loading the account center. initParam starts a
 * settings load under GET_SETTING_WITH_SETCHECKED, whose loadData stores the user info in
 * HiApplication.userInfo and whose loadFinish copies its multipeerOnline flag into the switch.
 * While the account is bound and online, onResume starts a bind-status query whose replies reach
 * handleMessage through WeakActivityHandler and pick a layout via changeBindLayoutStyle. The
 * activity stays on the event bus from onCreate to onDestroy, so AuthedChangeEvent can update the
 * same layout and complete a bind started in gotoBindList.
 */
package com.baidu.hi.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.beep.BeepGestureActivity;
import com.baidu.hi.beep.BeepListenerAdapter;
import com.baidu.hi.beep.auth.BeepLogic;
import com.baidu.hi.common.AccountUtil;
import com.baidu.hi.common.Constant;
import com.baidu.hi.common.LoginSession;
import com.baidu.hi.common.PreferenceUtil;
import com.baidu.hi.dataload.DataLoader;
import com.baidu.hi.eapp.event.AuthedChangeEvent;
import com.baidu.hi.eapp.logic.EappManager;
import com.baidu.hi.entity.UserInfo2;
import com.baidu.hi.logic.DeviceBindManager;
import com.baidu.hi.logic.SettingLogic;
import com.baidu.hi.proxy.manager.ProxyManager;
import com.baidu.hi.proxy.manager.WhiteListManager;
import com.baidu.hi.utils.ActionLogUtil;
import com.baidu.hi.utils.AccountPageLauncher;
import com.baidu.hi.utils.DataLoadCallback;
import com.baidu.hi.utils.LoadingDialog;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.MiscUtils;
import com.baidu.hi.utils.NetworkUtil;
import com.baidu.hi.webapp.core.webview.views.HiAppActivity_;
import com.baidu.hi.widget.Switch;
import com.baidu.sapi2.PassportSDK;
import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.callback.AccountCenterCallback;
import com.baidu.sapi2.dto.AccountCenterDTO;
import com.baidu.sapi2.result.AccountCenterResult;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;

/**
 * 安全与隐私设置页面
 *
 */
public class SecurityAndPrivacy extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, DataLoadCallback {
    static final String TAG = null;
    /**
     * Request code for the settings load. The same value is matched in loadData and loadFinish and
     * is reused when message 4 asks for a reload.
     */
    private static final int GET_SETTING_WITH_SETCHECKED = 200;
    /**
     * Shared singleton that both fetches the user info and sends the multi-peer online change.
     */
    private static final SettingLogic logic = SettingLogic.getInstance();
    private  View beepContainer;
    TextView beepGestureStatus;
    private ImageView accountNotificationImg;
    private LinearLayout bindDeviceContainer;
    private View bindCurrentDeviceContainer;
    private RelativeLayout bindDeviceManage;
    private TextView txtBindStatus;
    private Switch multipeerOnlineSetting;
    private Switch proxyUsable;
    private View proxyUsableParent;

    /**
     * Passed to DeviceBindManager as the target for bind-status replies. Because it holds the
     * activity only weakly, queued messages can outlive the screen without keeping it alive.
     */
    private final Handler handler = new WeakActivityHandler(this);
    /**
     * Set when gotoBindList starts an account bind, so the next AuthedChangeEvent can open the
     * device list after authorisation. That event clears it whatever its outcome.
     */
    boolean isAuthing = false;

    // 2：未绑定 3：已绑定 5：隐藏绑定入口
    private void changeBindLayoutStyle(int mBindStatus) {
        // Each state rebinds the click on bindDeviceManage: in state 2 it starts a bind through
        // bindProcessor, and in state 3 it opens the device list through bindListProcessor. The
        // gesture row is shown only in state 3, and only when the current user has a non-empty
        // uid. Any value other than 2, 3 or 5 leaves the layout untouched.
        if (mBindStatus == 2) {
            bindDeviceManage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    bindProcessor(view);
                }
            });
            bindDeviceManage.setVisibility(View.VISIBLE);
            bindCurrentDeviceContainer.setVisibility(View.VISIBLE);
            txtBindStatus.setText(R.string.bind_status_notHas);
            beepContainer.setVisibility(View.GONE);
        } else if (mBindStatus == 3) {
            bindDeviceManage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    bindListProcessor(view);
                }
            });
            bindCurrentDeviceContainer.setVisibility(View.GONE);
            txtBindStatus.setText(R.string.bind_status_has);
            if (AccountUtil.getInstance().getCurrentUser() == null || TextUtils.isEmpty(AccountUtil.getInstance().getCurrentUser().getUid())) {
                beepContainer.setVisibility(View.GONE);
            } else {
                beepContainer.setVisibility(View.VISIBLE);
            }
            bindDeviceManage.setVisibility(View.VISIBLE);
        } else if (mBindStatus == 5) {
            bindCurrentDeviceContainer.setVisibility(View.GONE);
            bindDeviceManage.setVisibility(View.GONE);
            beepContainer.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.security_privacy;
    }

    @Override
    protected Handler initHandler() {
        return handler;
    }

    @Override
    protected void checkFling(int direction) {
        switch (direction) {
            case GESTURE_FLING_RIGHT :
                finish();
                break;
            default :
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return dispatchTouchProcess(ev);
    }

    @Override
    protected void initListener(Context context) {
        multipeerOnlineSetting.setOnClickListener(this);
        multipeerOnlineSetting.setOnCheckedChangeListener(this);
        proxyUsable.setOnCheckedChangeListener(this);
    }

    void bindProcessor(View view) {
        // 1: 绑定状态查询中
        if (DeviceBindManager.getInstance().getBindStatus() == 1) {
            // While a query is still running, the user gets a toast and a fresh query is started
            // on handler instead of a bind.
            MiscUtils.showToast(R.string.bind_status_querying);
            DeviceBindManager.getInstance().startBindStatusQuery(handler);
            return;
        }
        // Otherwise the bind starts directly without setting isAuthing, so the device list is not
        // opened automatically afterwards.
        EappManager.getInstance().bindAccount(SecurityAndPrivacy.this);

    }

    void bindListProcessor(View view) {
        gotoBindList();

    }

    @Override
    protected void initParam(Context context) {

        UserInfo2 user = LoginSession.getInstance().getUser();

        // A missing session user, or an auth type other than 4, swaps the account security row for
        // the account center loader row.
        if (user == null || user.getAuthType() != 4) {
            findViewById(R.id.account_security_layout).setVisibility(View.GONE);
            findViewById(R.id.load_account_center).setVisibility(View.VISIBLE);
        }
        // loadFinish reads HiApplication.userInfo without a null check, so this load relies on
        // loadData storing a user first.
        DataLoader.getInstance().load(this, GET_SETTING_WITH_SETCHECKED, this);
        // setProxy touches views found in initView, so those views must be bound before initParam
        // runs.
        setProxy();
    }

    @Override
    protected void initView(Context context) {
        beepContainer = findViewById(R.id.beep_container);
        beepGestureStatus = (TextView) findViewById(R.id.beep_gesture_open_status);
        accountNotificationImg = (ImageView) findViewById(R.id.setting_account_security_notification);
        bindDeviceContainer = (LinearLayout) findViewById(R.id.bind_device_container);
        bindCurrentDeviceContainer = findViewById(R.id.bind_current_device_container);
        bindDeviceManage = (RelativeLayout) findViewById(R.id.bind_device_manage);
        txtBindStatus = (TextView) findViewById(R.id.txt_bind_status);

        multipeerOnlineSetting = (Switch) findViewById(R.id.allow_online_meanwhile);
        proxyUsable = (Switch) findViewById(R.id.proxy_usable);
        proxyUsableParent = findViewById(R.id.proxy_usable_parent);
    }


    /**
     * 打开账号安全页面
     */
    public void accountSecurity(View view) {
        // The on-screen badge and its stored counter are both cleared before the account security
        // page opens.
        if (accountNotificationImg != null) {
            accountNotificationImg.setVisibility(View.GONE);
        }
        PreferenceUtil.setNotificationInt("setting_list_item_account_security", 0);
        AccountPageLauncher.openAccountSecurity(this);
    }

    public void beepGesture(View view) {
        Intent intent = new Intent(this, BeepGestureActivity.class);
        startActivity(intent);

    }
    /**
     * Baidu SAPI: 点击加载
     */
    public void loadAccountCenter(View view) {
        SapiAccount session = SapiAccountManager.getInstance().getSession();
        // The account center is loaded only for a session with a non-empty bduss, and its result
        // is only logged. Without such a session, a long toast asks the user to log in first.
        if (session != null && !TextUtils.isEmpty(session.bduss)) {
            AccountCenterDTO dto = new AccountCenterDTO();
            dto.bduss = session.bduss;
            PassportSDK.getInstance().loadAccountCenter(new AccountCenterCallback() {
                @Override
                public void onFinish(AccountCenterResult accountCenterResult) {
                    LogUtil.i(TAG, "loadAccountCenter()" + "onFinish()" + "isAccountDestory" + accountCenterResult.isAccountDestory);
                }

                @Override
                public void onSocialBind(String msg) {

                }
            }, dto);
        } else {
            Toast.makeText(this, "请先登录", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onClick(View v) {
        /* 各项设置点击 */
        LogUtil.d(TAG, "======>onClick()");
        if ((HiApplication.userInfo == null) || (v == null)) {
            LogUtil.e(TAG, "Setting or v is null !");
            return;
        }

        int id = v.getId();
        LogUtil.d(TAG, "======>id is " + id);

    }

    public void setMultiPeer(View v) {
        Intent intent = new Intent(this, MultiPeerSetting.class);
        startActivity(intent);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView,
                                 boolean isChecked) {
        /*对应settings中的switch设置*/
        LogUtil.d(TAG, "======>onCheckedChanged() ");
        setSwitchData(buttonView, isChecked);
    }

    /**
     * Turning the multi-peer switch off logs an action first; either way the new value is then
     * sent through SettingLogic. Turning the proxy off clears the current proxy before the
     * preference and ProxyManager's usable flag are updated; turning it on only updates those two.
     */
    private void setSwitchData(View buttonView, boolean isChecked) {
        LogUtil.d(TAG, "======>setSwitchData(), and buttonView id is " + buttonView.getId() + ";isChecked is " + isChecked);
        switch (buttonView.getId()) {
            case R.id.allow_online_meanwhile :
                if (!isChecked) {
                    ActionLogUtil.logOnlineSettingOff();
                }
                logic.sendMultiPeerOnline(isChecked);
                break;
            case R.id.proxy_usable:
                if (!isChecked) {
                    ProxyManager.getInstance().clearProxy();
                }
                PreferenceUtil.setEnterpriseAgent(isChecked);
                ProxyManager.getInstance().setUsable(isChecked);
                break;
            default :
                break;
        }
    }

    @Override
    public void loadData(int code) {
        /* load data */
        switch (code) {
            case GET_SETTING_WITH_SETCHECKED :
                // Stores the fetched user info globally, where loadFinish and onClick read it.
                HiApplication.userInfo = logic.getUserInfo();
                break;
            default :
                break;
        }
    }

    @Override
    public void loadFinish(int code) {
        switch (code) {
            case GET_SETTING_WITH_SETCHECKED :
                multipeerOnlineSetting.setChecked(HiApplication.userInfo.multipeerOnline);
                break;
            default :
                break;
        }
    }

    /**
     * Forwards messages to the activity only while it is still reachable, and drops them once it
     * has been collected.
     */
    private static class WeakActivityHandler extends Handler {
        private final WeakReference<SecurityAndPrivacy> activityRef;

        WeakActivityHandler(SecurityAndPrivacy activity) {
            activityRef = new WeakReference<SecurityAndPrivacy>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SecurityAndPrivacy activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.handleMessage(msg);
        }
    }

    void handleMessage(Message msg) {
        // Replies 2, 3 and 5 dismiss the loading dialog and apply the matching bind layout. Reply
        // 4 dismisses it and reloads the settings, and other values are ignored.
        switch (msg.what) {

            case 2:
                LoadingDialog.dismiss();
                changeBindLayoutStyle(2);
                break;
            case 3:
                LoadingDialog.dismiss();
                changeBindLayoutStyle(3);
                break;
            case 4:
                LoadingDialog.dismiss();
                DataLoader.getInstance().load(this, GET_SETTING_WITH_SETCHECKED, this);
                break;
            case 5:
                LoadingDialog.dismiss();
                changeBindLayoutStyle(5);
                break;
            default:
                break;
        }
    }


    private void gotoBindList() {
        // Asks for the bind state first. State 1 opens Constant.DEVICE_LIST_URL in HiAppActivity_
        // as a root page without a menu. State 0 sets isAuthing and starts the bind, so
        // onAuthedChangeEvent can call back here; other states do nothing.
        DeviceBindManager.getInstance().queryBindStatus(new DeviceBindManager.BindStatusCallback() {
            @Override
            public void onSuccess(int state) {
                // 1: 已绑定，打开设备列表；0: 未绑定，发起绑定
                if (state == 1) {


                    Intent intent = new Intent(SecurityAndPrivacy.this, HiAppActivity_.class);
                    intent.putExtra("hi_app_url", Constant.DEVICE_LIST_URL);
                    intent.putExtra("hiAppKey", "-1");
                    intent.putExtra("is_root", true);
                    intent.putExtra("title", getString(R.string.devices_list));
                    intent.putExtra("type", 0);
                    intent.putExtra("show_menu", false);
                    startActivity(intent);
                } else if (state == 0) {
                    isAuthing = true;
                    EappManager.getInstance().bindAccount(SecurityAndPrivacy.this);
                }
            }

            @Override
            public void onFail() {
                // The toast is posted with runOnUiThread so it is shown on the main thread,
                // whichever thread reports the failure.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(HiApplication.context, R.string.fail_to_get_bound_state, Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HiApplication.getInstance().registerBus(this);
        // The binding section is shown only when EappManager reports a bound account. A missing
        // connection then produces only a warning toast.
        if (EappManager.getInstance().isBound()) {
            bindDeviceContainer.setVisibility(View.VISIBLE);
            if (!NetworkUtil.isConnected()) {
                MiscUtils.showToast(R.string.roam_net_error);
            }
        } else {
            bindDeviceContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Mirrors the bus registration in onCreate and also dismisses any loading dialog that is
        // still showing.
        HiApplication.getInstance().unregisterBus(this);
        LoadingDialog.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The bind-status query runs on every resume, but only when bound and online; its reply
        // redraws the layout through handleMessage.
        if (!EappManager.getInstance().isBound() || !NetworkUtil.isConnected()) {
            return;
        }
        DeviceBindManager.getInstance().startBindStatusQuery(handler);

    }

    private void setProxy(){
        // The proxy row appears only for a corporate current user with a non-empty white list, and
        // its switch then shows ProxyManager's current usable state.
        if (AccountUtil.getInstance().getCurrentUser() != null && AccountUtil.getInstance().getCurrentUser().isCorpUser() && WhiteListManager.getInstance().getWhiteList() != null && WhiteListManager.getInstance().getWhiteList().size() != 0) {
            /*增加代理的开关*/
            proxyUsableParent.setVisibility(View.VISIBLE);
            proxyUsable.setChecked(ProxyManager.getInstance().isUsable());
        } else {
            proxyUsableParent.setVisibility(View.GONE);
        }
    }

    @Subscribe
    @SuppressWarnings("unused")
    public void onAuthedChangeEvent(AuthedChangeEvent event) {
        // An authorised event stores bind status 3, and any other event stores status 2, before
        // the layout is redrawn. A pending bind from gotoBindList is resolved here: the flag is
        // cleared, and gotoBindList runs again only on authorisation. The proxy row is
        // re-evaluated after every event.
        if (event != null) {
            if (event.isAuthed()) {
                DeviceBindManager.getInstance().setBindStatus(3);
                changeBindLayoutStyle(3);
            } else {
                DeviceBindManager.getInstance().setBindStatus(2);
                changeBindLayoutStyle(2);
            }
            if (isAuthing) {
                isAuthing = false;
                if (event.isAuthed()) {
                    gotoBindList();
                }
            }
            setProxy();

        }


    }


    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the gesture label is refreshed each time the screen becomes
        // visible again.
        BeepLogic.getInstance().checkGestureExist(this, new BeepListenerAdapter() {
            @Override
            public void onGestureFound(String account) {
                beepGestureStatus.setText(R.string.beep_gesture_already_open);
            }

            @Override
            public void onGestureNotFound(String account) {
                beepGestureStatus.setText(R.string.beep_gesture_already_close);
            }
        });
    }
}
