/*
 * Collects a name and an optional description for a new group and passes them to the next screen,
 * which is started for a result. The forward button is enabled only while the name, with line
 * breaks removed and trimmed, is non-empty; pressing it checks the network and starts that screen
 * with both values as extras. This screen finishes when that screen returns RESULT_OK or when
 * CreateHandler delivers message 4124. Tapping the agreement text opens HiAppActivity_ on the
 * group agreement page.
 */
package com.baidu.hi.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.R;
import com.baidu.hi.utils.IntentUtil;
import com.baidu.hi.utils.NetworkUtil;
import com.baidu.hi.utils.ApplicationInfoUtil;
import com.baidu.hi.kpswitch.util.KeyboardUtil;
import com.baidu.hi.webapp.core.webview.views.HiAppActivity_;
import com.baidu.hi.widget.HiEditText;
import com.baidu.hi.widget.NaviBar;

import java.lang.ref.WeakReference;

public class GroupCreateActivity extends BaseActivity implements TextWatcher, View.OnClickListener  {
    /**
     * Request code for the screen started by the forward button; onActivityResult matches it.
     */
    private static final int REQ_GROUP_ADD_MEMBER = 101;
    /**
     * Extra keys under which the name and the description are sent to the next screen.
     */
    public static final String KEY_GROUP_NAME = "KEY_GROUP_NAME";
    public static final String KEY_GROUP_DESC = "KEY_GROUP_DESC";

    private final Handler handler = new CreateHandler(this);

    private View progressLayout;
    private NaviBar naviBar;
    private TextView agreementView;
    private HiEditText groupName;
    private HiEditText groupIntro;

    @Override
    protected void initListener(Context context) {
        groupName.getEditText().addTextChangedListener(this);
        agreementView.setOnClickListener(this);
        progressLayout.setOnClickListener(this);
    }

    @Override
    protected void initParam(Context context) {
        // Forward starts disabled because the name field starts empty; afterTextChanged enables
        // it.
        naviBar.setForwardEnable(false);
    }

    @Override
    protected void initView(Context context) {
        naviBar = (NaviBar) findViewById(R.id.navibar_layout);
        naviBar.setForwardVisibility(View.VISIBLE);
        naviBar.setForwardListener(this);
        progressLayout = findViewById(R.id.container_loading);
        agreementView = (TextView) findViewById(R.id.agree_agreement);

        String appName = ApplicationInfoUtil.getAppLabel(context);
        String agreement = getString(R.string.group_create_user_protrol, appName);
        // Text from the first 《 to the end is coloured; if the mark is missing or at index 0, the
        // view keeps its layout text; e.g. "Agree 《Terms》" is coloured from index 6.
        int namePos = agreement.indexOf("《");
        if (namePos > 0) {
            SpannableStringBuilder builder = new SpannableStringBuilder(agreement);
            builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.c_1)), namePos, agreement.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            agreementView.setText(builder);
        }
        groupName = (HiEditText) findViewById(R.id.et_group_name);
        groupIntro = (HiEditText) findViewById(R.id.et_group_intro);
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Line breaks are removed before trimming, so a name made only of spaces or newlines keeps
        // forward disabled.
        String newName = groupName.getText().replace("\n", "").trim();
        naviBar.setForwardEnable(newName.length() > 0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_create_group;
    }

    @Override
    protected Handler initHandler() {
        return handler;
    }

    void handleMessage(Message msg) {
        switch (msg.what) {
            case 4124: {
                if (!isFinishing()) {
                    finish();
                }
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        switch (requestCode) {
            case REQ_GROUP_ADD_MEMBER:
                // Only a successful result closes this screen; a cancelled result returns here
                // with the inputs kept.
                if (resultCode == RESULT_OK && !isFinishing()) {
                    finish();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // progressLayout is also registered here but matches neither branch, so taps on it do
        // nothing.
        if (v.equals(agreementView)) {
            startCreateGroupProtocol(this);
        } else if (v.getId() == R.id.bt_forward) {
            if (TextUtils.isEmpty(groupName.getText().trim())) {
                return;
            }

            if (!NetworkUtil.checkNetworkWithToast()) {
                return;
            }

            new IntentUtil.IntentBuilder(this).setStartFrom("start_from_create_group")
                    .putExtra(KEY_GROUP_NAME, groupName.getText().trim().replace("\n", ""))
                    .putExtra(KEY_GROUP_DESC, groupIntro.getText()).startForResult(REQ_GROUP_ADD_MEMBER);
        }
    }

    private void startCreateGroupProtocol(Context context) {
        // Hides the keyboard before switching to the agreement page.
        KeyboardUtil.hideKeyboard(groupName);

        Intent protrolIntent = new Intent(context, HiAppActivity_.class);
        String url = "com.baidu.hi".contains("duenergy") ? "https://im.example/agreement/de-group-agreement.html" : "https://im.example/contract/group.html";
        // These extras tell HiAppActivity_ which page to load and how to show it: as a root page
        // with the given title, type 0, and swipe-back not turned off.
        protrolIntent.putExtra("hi_app_url", url);
        protrolIntent.putExtra("is_root", true);
        String appName = ApplicationInfoUtil.getAppLabel(context);
        String title = getString(R.string.hi_group_protrol, appName);
        protrolIntent.putExtra("title", title);
        protrolIntent.putExtra("type", 0);
        protrolIntent.putExtra("no_swipeback", false);
        context.startActivity(protrolIntent);
    }

    /**
     * Passes messages to the activity only while it has not been collected.
     */
    private static class CreateHandler extends Handler {
        private final WeakReference<GroupCreateActivity> activityRef;

        CreateHandler(final GroupCreateActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(final Message msg) {
            final GroupCreateActivity activity = activityRef.get();
            if (null == activity) {
                return;
            }

            activity.handleMessage(msg);
        }
    }
}
