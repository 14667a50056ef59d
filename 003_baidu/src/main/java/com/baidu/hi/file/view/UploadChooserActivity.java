/*
 * A relay with no view of its own. It reads the cloud url from SdUrlManager, and the mode, data
 * and check flag from its intent. It then either shows a failure toast or launches CommonWebView
 * on the cloud page for the forwarded file, and finishes in every case.
 */
package com.baidu.hi.file.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.hi.R;
import com.baidu.hi.activities.CommonWebView;
import com.baidu.hi.common.Constant;
import com.baidu.hi.logic.SdUrlManager;
import com.baidu.hi.utils.ToastUtil;

/**
 * 转存到云盘：在企业云盘页面（sdurl）中为转发来的文件选择保存位置。It has no view of its own; it checks
 * the permission, opens the cloud page for the file and finishes.
 */
public class UploadChooserActivity extends Activity {

    /** boolean: refuse when the corp has no cloud permission */
    public static final String SHOULD_CHECK_SDURL = "should_check_sdurl";

    /** int: what the forwarded data is, 3 for a file */
    public static final String FORWARD_DATA_TYPE = "forward_data_type";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String sdurl = SdUrlManager.getInstance().getSdurl();
        int mode = intent.getIntExtra(Constant.CLOUDE_INTENT_KEY, 0);
        Object data = intent.getSerializableExtra(Constant.CLOUDE_INTENT_DATA);
        boolean checkSdurl = intent.getBooleanExtra(SHOULD_CHECK_SDURL, false);

        // Stops early when no cloud url is known, or when the caller asked for the check and the
        // permission test fails; the permission call runs only when checkSdurl is true.
        if (TextUtils.isEmpty(sdurl) || (checkSdurl && !SdUrlManager.getInstance().checkAgentPermission(sdurl))) {
            ToastUtil.showToast(R.string.forward_fail);
            finish();
            return;
        }
        // Any other mode, or data that is not ForwardData, finishes without opening a page and
        // without a toast.
        if (mode == Constant.CLOUDE_FILE_UPLOAD_MODE && data instanceof ForwardData) {
            ForwardData forwardData = (ForwardData) data;
            // The two parameters are added to sdurl's own query; for example, fid f1 with no type
            // extra opens the url with fid=f1&type=3 appended.
            Uri uri = Uri.parse(sdurl).buildUpon()
                    .appendQueryParameter("fid", forwardData.getFid())
                    .appendQueryParameter("type", String.valueOf(intent.getIntExtra(FORWARD_DATA_TYPE, 3)))
                    .build();
            Intent web = new Intent(this, CommonWebView.class);
            web.putExtra(CommonWebView.COMMON_WEBVIEW_INTENT_URL, uri.toString());
            web.putExtra(CommonWebView.COMMON_WEBVIEW_INTENT_MODE, 0);
            startActivity(web);
        }
        // Reached on both the launch path and the skip path, so the activity never stays on
        // screen.
        finish();
    }
}
