/*
 * Debug screen built with AndroidAnnotations that stores either connection parameters (ip, port,
 * passport domain) through DebugSetConfig or a host replacement URL through HostReplacement.
 * Checking one box unchecks the other, and unchecking a box clears its stored setting on a
 * background thread. So checking one box also clears the other's stored setting when the other was
 * checked. On start, both stores are read in the background, and the matching box is checked on
 * the UI thread, whose change handler then fills the fields. Every store write runs in a
 * @Background method and reports through a toast on the UI thread.
 */
package com.baidu.hi.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.R;
import com.baidu.hi.utils.DebugSetConfig;
import com.baidu.hi.utils.HostReplacement;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.CheckedChange;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * 调试界面
 *
 */
@EActivity(R.layout.activity_debug_config)
@SuppressLint("Registered")
public class DebugConfigActivity extends BaseActivity {
    // 参数配置
    @ViewById(R.id.debug_config_ip_edit)
    EditText ipEdit;
    @ViewById(R.id.debug_config_port_edit)
    EditText portEdit;
    @ViewById(R.id.debug_config_passport_domain_rg)
    RadioGroup passportDomain;
    @ViewById(R.id.debug_config_passport_online_domain_rb)
    RadioButton onlineDomain;
    @ViewById(R.id.debug_config_passport_rd_domain_rb)
    RadioButton rdDomain;
    @ViewById(R.id.debug_config_passport_qa_domain_rb)
    RadioButton qaDomain;
    /**
     * Enabled and disabled together with the connect box in onConnectCheckBoxChanged.
     */
    @ViewById(R.id.debug_config_connect_btn)
    Button confirmBtn;
    @ViewById(R.id.host_replacement_url_edit)
    EditText urlEdit;

    // 参数类型选择
    @ViewById(R.id.debug_config_connect_cb)
    CheckBox connectCb;
    @ViewById(R.id.debug_config_host_replacement_cb)
    CheckBox replacementCb;

    @Override
    protected int getLayoutId() {
        // The layout is given by @EActivity, which AndroidAnnotations applies in its generated
        // subclass.
        return 0;
    }

    @Override
    protected void initParam(Context context) {

    }

    @Override
    protected void initView(Context context) {

    }

    @AfterViews
    void init(){
        // @AfterViews runs after the @ViewById fields are bound, so initViews can safely touch the
        // check boxes.
        initDebugSetConfig();
    }

    @Background
    void initDebugSetConfig(){
        boolean connectParamsIsSet = DebugSetConfig.getInstance().hasDebugConfig();
        boolean replacementIsSet = !TextUtils.isEmpty(HostReplacement.getInstance().getUrl());

        // initViews is @UiThread, so this call from the background thread is posted to the UI
        // thread.
        initViews(connectParamsIsSet, replacementIsSet);
    }

    @Override
    protected Handler initHandler() {
        return null;
    }

    @Override
    protected void initListener(Context context) {

    }

    @CheckedChange(R.id.debug_config_connect_cb)
    void onConnectCheckBoxChanged(CompoundButton buttonView) {
        // Checking the box unchecks the replacement box and fills the fields from the stored
        // config, or blanks them when none is stored.
        if (buttonView.isChecked()) {
            replacementCb.setChecked(false);
            ipEdit.setEnabled(true);
            if (DebugSetConfig.getInstance().hasDebugConfig()) {
                ipEdit.setText(DebugSetConfig.getInstance().getIp());
                // Puts the caret after the stored ip.
                ipEdit.setSelection(DebugSetConfig.getInstance().getIp().length());
                portEdit.setText(String.valueOf(DebugSetConfig.getInstance().getPort()));
            } else {
                ipEdit.setText(null);
                ipEdit.setSelection(0);
                portEdit.setText(null);
            }
            portEdit.setEnabled(true);
            confirmBtn.setEnabled(true);
            onlineDomain.setEnabled(true);
            rdDomain.setEnabled(true);
            qaDomain.setEnabled(true);
            // Any value other than qa or rd, including online, selects the online button.
            switch (DebugSetConfig.getInstance().getPassportDomain()) {
                case "qa":
                    qaDomain.setChecked(true);
                    break;
                case "rd":
                    rdDomain.setChecked(true);
                    break;
                case "online":
                default:
                    onlineDomain.setChecked(true);
                    break;
            }
        } else {
            ipEdit.setEnabled(false);
            portEdit.setEnabled(false);
            confirmBtn.setEnabled(false);
            onlineDomain.setEnabled(false);
            rdDomain.setEnabled(false);
            qaDomain.setEnabled(false);

            // Unchecking the box removes the stored connection config in the background.
            clearDebugSet();
        }
    }

    @CheckedChange(R.id.debug_config_host_replacement_cb)
    void onHostReplacementCheckBoxChanged(CompoundButton buttonView) {
        if (buttonView.isChecked()) {
            // If the connect box was checked, unchecking it fires its handler, which disables the
            // connection fields and clears the stored connection config.
            connectCb.setChecked(false);

            urlEdit.setEnabled(true);
            urlEdit.setText(HostReplacement.getInstance().getUrl());
        } else {
            urlEdit.setEnabled(false);

            clearReplacement();
        }
    }

    @Background
    void clearReplacement() {
        // Writes only when a URL is stored, so unchecking with nothing stored shows no toast. The
        // clear writes an empty URL, which the isEmpty checks here and in initDebugSetConfig treat
        // as unset.
        if (!TextUtils.isEmpty(HostReplacement.getInstance().getUrl())) {
            showSetDebugConfigFileResult(HostReplacement.getInstance().setUrl("") ?
                    R.string.debug_config_connect_clear_success :
                    R.string.debug_config_connect_clear_failed);
        }

    }

    @Click(R.id.debug_config_connect_btn)
    void onConnectBtnClicked() {
        // The connect box is checked first; when neither box is checked, the click does nothing.
        if (connectCb.isChecked()) {
            String ip = ipEdit.getText().toString();
            String port = portEdit.getText().toString();
            String passport;
            // Maps the checked radio button to a passport domain string, and falls back to online
            // when none matches.
            switch (passportDomain.getCheckedRadioButtonId()) {
                case R.id.debug_config_passport_rd_domain_rb:
                    passport = "rd";
                    break;
                case R.id.debug_config_passport_qa_domain_rb:
                    passport = "qa";
                    break;
                case R.id.debug_config_passport_online_domain_rb:
                default:
                    passport = "online";
                    break;
            }
            // An empty ip or port shows the parameter error toast without writing anything.
            if (!TextUtils.isEmpty(ip) && !TextUtils.isEmpty(port)) {
                setDebugConfigFile(ip, port, passport);
            } else {
                showSetDebugConfigFileResult(R.string.debug_config_connect_set_params_error);
            }
        } else if (replacementCb.isChecked()) {
            String replacementUrl = urlEdit.getText().toString();
            if (!TextUtils.isEmpty(replacementUrl)) {
                setReplacementFile(replacementUrl);
            } else {
                showSetDebugConfigFileResult(R.string.debug_config_connect_set_params_error);
            }
        }
    }

    @Background
    void setDebugConfigFile(String ip, String port, String passport) {
        // The boolean returned by setDebugConfig selects the success or failure toast.
        showSetDebugConfigFileResult(DebugSetConfig.getInstance().setDebugConfig(ip, port, passport)
                ? R.string.debug_config_connect_set_success
                : R.string.debug_config_connect_set_failed);
    }

    @Background
    void setReplacementFile(String url) {
        showSetDebugConfigFileResult(HostReplacement.getInstance().setUrl(url)
                ? R.string.debug_config_connect_set_success
                : R.string.debug_config_connect_set_failed);
    }

    @Background
    void clearDebugSet() {
        // Clears only when a config exists, so unchecking with nothing stored shows no toast.
        if (DebugSetConfig.getInstance().hasDebugConfig()) {
            showSetDebugConfigFileResult(DebugSetConfig.getInstance().clearDebugConfig()
                    ? R.string.debug_config_connect_clear_success
                    : R.string.debug_config_connect_clear_failed);

        }
    }

    @UiThread
    void showSetDebugConfigFileResult(int resId) {
        // @UiThread lets the @Background writers show this toast.
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    @UiThread
    void initViews(boolean connectParamsIsSet, boolean replacementIsSet) {
        // When both settings are stored, the connect box is checked; checking a box runs its
        // change handler, which enables and fills the fields.
        if (connectParamsIsSet) {
            connectCb.setChecked(true);
        } else if (replacementIsSet) {
            replacementCb.setChecked(true);
        }
    }
}
