/*
 * Routes a scanned QR result or an incoming link and, when needed, shows a confirm dialog for it.
 * getLayoutId does the routing and picks a layout. A link whose scheme makes checkScheme return 0
 * has its "url" query parameter decoded and handed to QrCodeLogic. Other launches read the "type"
 * and "content" extras into decodeType and displayResult, which initView and the button listeners
 * then use. While isDialog is set, finish() resets BeepOrigin and sends a cancel broadcast.
 */
package com.baidu.hi.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.hi.R;
import com.baidu.hi.beep.BeepOrigin;
import com.baidu.hi.eapp.logic.ShortUrlLogic;
import com.baidu.hi.eapp.logic.ShortUrlLogic.Result;
import com.baidu.hi.eapp.logic.ShortUrlLogic.ShortUrlCallback;
import com.baidu.hi.logic.QrCodeLogic;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.MiscUtils;
import com.baidu.hi.utils.NetworkUtil;
import com.baidu.hi.utils.SystemIntentUtil;
import com.baidu.hi.utils.permission.PermissionCallback;
import com.baidu.hi.utils.permission.PermissionGroups;
import com.baidu.hi.utils.permission.PermissionBuilder;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

public class QrCodeEntrance extends DialogActivity implements PermissionCallback {

    private static final String TAG = "QrCodeEntrance";

    /**
     * Read from the "isShownDialog" extra. It is set back to false before a handled type-1 result
     * finishes, so that close sends no cancel broadcast.
     */
    private boolean isDialog;

    /**
     * Filled only on the dialog path. Otherwise decodeType stays 0, so initView sets no text and
     * the right button does nothing.
     */
    String displayResult;
    int decodeType;

    private Button mLeftBtn;
    private Button mRightBtn;

    public static final int LOGIN_REQUEST_CODE = 4567;
    /**
     * Keeps the still-encoded url so that onActivityResult can decode and handle it again after
     * login.
     */
    private String urlStr;

    @Override
    protected int getLayoutId() {
        String scheme = getIntent().getScheme();
        isDialog = getIntent().getBooleanExtra("isShownDialog", false);
        // A status of 0 selects the link path; any other status falls through to the dialog
        // branch.
        int status = QrCodeLogic.getInstance().checkScheme(scheme);
        if (status == 0) {
            BeepOrigin.getInstance().setFromQrScan(true);
            Uri uri = getIntent().getData();
            // Each early exit still returns a layout id, because the method must return one even
            // when the activity is finishing.
            if (uri == null) {
                finish();
                return R.layout.qr_code_entrance;
            }
            String url = uri.getQueryParameter("url");
            if (url == null || url.length() == 0) {
                finish();
                return R.layout.qr_code_entrance;
            }
            try {
                urlStr = url;
                int result = QrCodeLogic.getInstance().handleScanResultUrl(this, URLDecoder.decode(url, "utf-8"));
                if (result == 2) {
                    return R.layout.qr_code_entrance_empty;
                } else if (result == 1) {
                    finish();
                    return R.layout.qr_code_entrance;
                } else if (result == 0) {
                    // Login opens this entrance again with the same link once signed in.
                    Intent intent = getIntent();
                    intent.setClass(this, Login.class);
                    intent.putExtra("requestCode", LOGIN_REQUEST_CODE);
                    startActivity(intent);
                    finish();
                    return R.layout.qr_code_entrance;
                } else if (result == -1) {
                    finish();
                    return R.layout.qr_code_entrance;
                } else if (result == 3) {
                    if (NetworkUtil.isActiveNetworkConnected()) {
                        // The raw, still-encoded url is what gets expanded. Only the long url
                        // returned in the callback is decoded and handled.
                        ShortUrlLogic.expandUrl(url, new ShortUrlCallback() {

                            @Override
                            public void onResult(Result result, String longUrl) {

                                if (result == Result.SUCCESS) {
                                    try {
                                        QrCodeLogic.getInstance().handleScanResultUrl(QrCodeEntrance.this,
                                                URLDecoder.decode(longUrl, "utf-8"));
                                    } catch (UnsupportedEncodingException e) {
                                        LogUtil.e(TAG, "short to long " + e.getMessage());
                                        MiscUtils.showToast(R.string.error_default);
                                    }
                                } else {
                                    // For a failed expansion, the toast text comes from the Result
                                    // value itself.
                                    MiscUtils.showToast(result.getMessage());
                                }
                            }
                        });
                    } else {
                        MiscUtils.showToast(R.string.network_error);
                    }
                    // finish() runs as soon as the expansion has been started, without waiting for
                    // the callback.
                    finish();
                    return R.layout.qr_code_entrance_empty;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                finish();
                return R.layout.qr_code_entrance;
            }
        } else {
            if (isDialog) {
                BeepOrigin.getInstance().setFromQrScan(false);
                decodeType = getIntent().getIntExtra("type", -1);
                displayResult = getIntent().getStringExtra("content");
                LogUtil.d(TAG, "QR_DEV::action: " + decodeType + "|" + displayResult);

                // Content of type 1 is first tried as a url. Any code other than -1 closes the
                // activity quietly. On -1 the access dialog stays on screen, and it also stays if
                // decoding throws.
                if (decodeType == 1) {

                    try {
                        int resultType =
                                QrCodeLogic.getInstance().handleScanResultUrl(this, URLDecoder.decode(displayResult, "utf-8"));
                        if (resultType != -1) {
                            isDialog = false;
                            finish();
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                }
            } else {
                // A launch with neither a matching scheme nor the dialog flag has nothing to show.
                finish();
            }
        }
        return R.layout.qr_code_entrance;
    }

    @Override
    protected void initParam(Context context) {
    }

    @Override
    protected void initView(Context context) {
        TextView title = (TextView) findViewById(R.id.dialog_title);
        TextView mContent = (TextView) findViewById(R.id.qr_content);
        mLeftBtn = (Button) findViewById(R.id.dialog_left_bt);
        mRightBtn = (Button) findViewById(R.id.dialog_right_bt);
        // Only types 1 and 2 set the texts; any other value leaves the layout's defaults.
        if (decodeType == 1) {
            title.setText(R.string.capture_is_access);
            mContent.setText(displayResult);
            mLeftBtn.setText(R.string.capture_access_cancel);
            mRightBtn.setText(R.string.capture_access);
        } else if (decodeType == 2) {
            title.setText(R.string.capture_is_call);
            mContent.setText(displayResult);
            mLeftBtn.setText(R.string.capture_access_cancel);
            mRightBtn.setText(R.string.capture_call);
        }
    }

    @Override
    protected void initListener(Context context) {
        mLeftBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mRightBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Type 1 opens the content as a url. Type 2 first asks for permissions and goes on
                // in onPermissionGranted or onPermissionDenied.
                if (decodeType == 1) {
                    MiscUtils.openUrl(QrCodeEntrance.this, displayResult, null);
                    finish();

                } else if (decodeType == 2) {
                    PermissionBuilder.with(QrCodeEntrance.this)
                            .group()
                            .callback(QrCodeEntrance.this)
                            .showRationale(true)
                            .request();
                }
            }
        });

    }

    @Override
    protected Handler initHandler() {
        // This screen posts no messages, so it has no handler.
        return null;
    }

    @Override
    protected void checkFling(int keyCode) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Swipe-back is off, so the dialog closes only through its buttons or the routing above.
        setSwipeBackEnable(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void finish() {
        // The cancel broadcast depends on isDialog at this moment. overridePendingTransition(0, 0)
        // removes the close animation.
        super.finish();
        if (isDialog) {
            BeepOrigin.getInstance().reset();
            sendBroadcast(new Intent("com.baidu.hi.qr.event.QR_SCAN_RESULT_CANCEL"));
        }
        overridePendingTransition(0, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful login handles the saved url again. Any other result, including a
        // cancelled login, just closes.
        if (requestCode == LOGIN_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            try {
                // This is cleared before the retry, unlike the first attempt in getLayoutId, which
                // set it to true.
                BeepOrigin.getInstance().setFromQrScan(false);
                QrCodeLogic.getInstance().handleScanResultUrl(this, URLDecoder.decode(urlStr, "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        finish();
    }

    @Override
    public void onPermissionGranted(int grantId, List<String> permissions, Object[] objects) {
        // The scan result opens only if every permission in REQUIRED_GROUP was granted. A partial
        // grant leaves the dialog open.
        if (PermissionGroups.containsAll(permissions, PermissionGroups.REQUIRED_GROUP)) {
            SystemIntentUtil.openScanResult(this, displayResult);
            finish();
        }
    }

    @Override
    public void onPermissionDenied(int i, List<String> list, Object[] objects, boolean[] booleans) {
        // A denial closes the dialog, which sends the cancel broadcast while isDialog is set.
        finish();
    }
}
