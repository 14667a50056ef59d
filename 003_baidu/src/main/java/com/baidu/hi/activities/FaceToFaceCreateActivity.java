/*
 * Lets the user type a code to create a face-to-face temporary group, then sends that code with
 * the current coordinates to FaceToFaceCreateLogic. initParam stops with a finish dialog if
 * location services are off; otherwise it prepares a location client that requests a fix every
 * second. sendCode checks the network and the code, stores finalCode, shows the spinner and starts
 * the client. The first fix with a non-empty code and non-negative latitude and longitude triggers
 * createTempGroup and stops the client. Results come back as messages through CreateHandler, which
 * opens the waiting page, reports the limit, or shows the failure text.
 */
package com.baidu.hi.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.common.PreferenceUtil;
import com.baidu.hi.kpswitch.util.KeyboardUtil;
import com.baidu.hi.location.ui.ConfirmDialogHelper;
import com.baidu.hi.logic.FaceToFaceCreateLogic;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.MiscUtils;
import com.baidu.hi.utils.NetworkUtil;
import com.baidu.hi.utils.StringUtil2;
import com.baidu.hi.widget.EditTextView;
import com.baidu.hi.widget.FaceToFaceCreateLoading;
import com.baidu.hi.widget.NaviBar;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.lang.ref.WeakReference;

/**
 * 面对面建群view
 */
public class FaceToFaceCreateActivity extends BaseActivity {
    private static final String TAG = "FaceToFaceCreateActivity";
    private EditTextView editTextView;
    private NaviBar naviBar;
    private TextView tipsTextView;
    TextView errorTextView;
    private FaceToFaceCreateLoading loading;

    /**
     * Created in initParam only when location services are enabled; started by sendCode, and
     * stopped after a usable fix or in onDestroy.
     */
    LocationClient mLocationClient = null;
    private LocationReceiver myListener;

    /**
     * Code last accepted by sendCode; the location listener ignores fixes while it is empty.
     */
    String finalCode;
    /**
     * Built in the constructor so that initHandler can hand the same instance to the base class.
     */
    private final Handler mHandler;

    public FaceToFaceCreateActivity() {
        mHandler = new CreateHandler(this);
    }

    /**
     * Holds the activity weakly so queued messages do not keep a closed activity alive; a message
     * arriving after it has been collected is dropped.
     */
    private static class CreateHandler extends Handler {
        private final WeakReference<FaceToFaceCreateActivity> activityRef;

        CreateHandler(FaceToFaceCreateActivity home) {
            activityRef = new WeakReference<>(home);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            FaceToFaceCreateActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.handleMessage(msg);
        }
    }

    /**
     * Runs on the looper of the thread that constructed the activity and reacts to results of the
     * group-creation request.
     */
    void handleMessage(Message msg) {
        switch (msg.what) {
            // temporary group created, go on to the waiting page
            case 16390:
                // Hides the keyboard before leaving, provided some view has focus.
                if (getCurrentFocus() != null) {
                    KeyboardUtil.hideSoftKeyboard(getCurrentFocus());
                }
                if(msg.getData() != null) {
                    Bundle bundle = msg.getData();
                    String code = bundle.getString("code");
                    // getInt yields 0 when the key is absent, and the waiting page only polls and
                    // quits for ids above 0.
                    int tempGroupId = bundle.getInt("tmpGroupId");
                    Intent intent = new Intent(FaceToFaceCreateActivity.this, FaceToFaceWaitActivity.class);
                    intent.putExtra("code", code);
                    intent.putExtra("tmpGroupId", tempGroupId);
                    startActivity(intent);
                    // Finishing here means back navigation from the waiting page skips this input
                    // screen.
                    finish();
                }
                break;
            // creation limit reached
            case 16391:
                MiscUtils.showToast(getString(R.string.face_to_face_create_out_limit));
                finish();
                break;
            // creation failed
            case 16404:
                errorTextView.setText(R.string.face_to_face_create_failed);
                errorTextView.setVisibility(View.VISIBLE);
                // Stops the spinner started by sendCode so the user can retry; the error stays
                // until the next edit clears it in onBeforeChange.
                if (loading != null) {
                    loading.stopRotateAnimation();
                    loading.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_face_to_face_create;
    }

    @Override
    protected void initView(Context context) {
        naviBar = (NaviBar) findViewById(R.id.navibar_layout);
        RelativeLayout forwardLayout = (RelativeLayout) findViewById(R.id.input_code_root);
        forwardLayout.setVisibility(View.VISIBLE);
        editTextView = (EditTextView) findViewById(R.id.code_root);
        tipsTextView = (TextView) findViewById(R.id.tips);
        errorTextView = (TextView) findViewById(R.id.tv_error_msg);
        loading = (FaceToFaceCreateLoading) findViewById(R.id.loading);
    }

    @Override
    protected void initListener(Context context) {
        naviBar.setForwardListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        editTextView.setOnEditchangeListener(new EditTextView.OnEditFinishListener() {
            @Override
            public void onFinish(String content) {
                // Empty input is ignored, so no request or location start happens.
                if (StringUtil2.isNotEmpty(content)) {
                    sendCode(content);
                    LogUtil.d(TAG, "content: " + content);
                }
            }

            @Override
            public void onBeforeChange() {
                // Clears the previous error as soon as the user starts editing again.
                errorTextView.setText("");
                errorTextView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void initParam(Context context) {
        // Without location services a finish dialog is shown and setup stops, leaving
        // mLocationClient and myListener null.
        boolean gpsEnabled = FaceToFaceCreateLogic.getInstance().isLocationEnabled(context);
        if (!gpsEnabled) {
            ConfirmDialogHelper.showFinishDialog(context, getString(R.string.face_to_face_create_no_open_gps));
            return;
        }
        int active = PreferenceUtil.getF2fCreateActiveTime();
        // The tip text is formatted with the active-time value stored in preferences.
        tipsTextView.setText(getString(R.string.face_to_face_creae_tips, active));
        mLocationClient = new LocationClient(HiApplication.context);
        myListener = new LocationReceiver();
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setOpenGps(true);//打开gps
        // Requests a fix every 1000 ms until stopped, so the listener may be called several times
        // while waiting for a usable fix.
        option.setScanSpan(1000);
        mLocationClient.setLocOption(option);
        mLocationClient.registerLocationListener(myListener);
    }

    @Override
    protected Handler initHandler() {
        return mHandler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // myListener is assigned only together with mLocationClient, so a non-null listener means
        // there is a client to unregister and stop.
        if (myListener != null) {
            mLocationClient.unRegisterLocationListener(myListener);
            mLocationClient.stop();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    void sendCode(String code) {
        // When offline, it clears the input and shows the generic failure text without starting
        // location.
        if (!NetworkUtil.isActiveNetworkConnected()) {
            editTextView.clearInput();
            errorTextView.setText(R.string.face_to_face_create_failed);
            errorTextView.setVisibility(View.VISIBLE);
            return;
        }
        LogUtil.d(TAG, "code: " + code);
        // Codes that the logic rejects as too simple get their own error and are never sent.
        boolean isSimpleCode = FaceToFaceCreateLogic.getInstance().isPlaceholderCode(code);
        if (isSimpleCode) {
            editTextView.clearInput();
            errorTextView.setText(R.string.face_to_face_creae_simple_code);
            errorTextView.setVisibility(View.VISIBLE);
            return;
        }
        errorTextView.setVisibility(View.GONE);
        hideInputMethod();
        // Stored for the listener, which reads it when a fix arrives.
        finalCode = code;
        if (loading != null) {
            // Drops any running animation and the background before the rotation starts.
            loading.clearAnimation();
            loading.setBackground(null);
            loading.setVisibility(View.VISIBLE);
            loading.startRotateAnimation();
        }
        // Nothing is sent yet; creation waits until onReceiveLocation accepts a fix.
        mLocationClient.start();
    }

    class LocationReceiver implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            double lat = location.getLatitude();
            double lng = location.getLongitude();
            LogUtil.e(TAG, "locType:" + location.getLocType());
            LogUtil.d(TAG, "维度: " + lat + " | 经度: " + lng);
            // Needs a stored code and non-negative coordinates, so a fix at latitude -33.9 is
            // skipped and polling continues. Stopping the client after the call prevents later
            // fixes from sending the request again.
            if (StringUtil2.isNotEmpty(finalCode) && lat >= 0 && lng >= 0) {
                FaceToFaceCreateLogic.getInstance().createTempGroup(finalCode, lat, lng);
                mLocationClient.stop();
            }
        }
    }

    private void hideInputMethod() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        if (imm != null && view != null) {
            // HIDE_NOT_ALWAYS leaves the keyboard up if the user opened it explicitly.
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
