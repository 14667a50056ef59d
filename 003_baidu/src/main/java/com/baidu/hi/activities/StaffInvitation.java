/*
 * Shows a staff invitation screen for the current company: it loads cached invite info from the
 * local database, asks the server for newer info, and shows the company logo while a loading
 * dialog waits. DataLoader calls loadData and then loadFinish, which sends the cached md5 to
 * getInviteInfo; the reply comes back in onGetInviteInfo, which either parses the new info and
 * downloads the logo or reuses the logo file saved earlier under the corp id. Logo bitmaps and
 * download failures are posted through mHandler, and handling either one closes the loading
 * dialog; a 30-second timer closes it if neither arrives. The shared inviterInfo field gates the
 * three invite actions: share the link, show a QR code, or copy the link. The screen also listens
 * on the app bus and offers to close when manage authority is lost.
 */
package com.baidu.hi.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.android.common.logging.Log;
import com.baidu.hi.BaseActivity;
import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.common.AccountUtil;
import com.baidu.hi.dataload.DataLoader;
import com.baidu.hi.eapp.entity.CorpEntity;
import com.baidu.hi.eapp.event.GetManageAuthorityEvent;
import com.baidu.hi.eapp.logic.CorpLogic;
import com.baidu.hi.eapp.logic.EappContactLogic;
import com.baidu.hi.entity.ShareMessage;
import com.baidu.hi.http.DownloadListener2;
import com.baidu.hi.http.HttpClientMgr;
import com.baidu.hi.http.HttpHeader;
import com.baidu.hi.logic.DialogManager;
import com.baidu.hi.logic.SelectCallbackManager;
import com.baidu.hi.share.ContentType;
import com.baidu.hi.utils.BitmapUtil;
import com.baidu.hi.utils.DataLoadCallback;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.MiscUtils;
import com.baidu.hi.utils.PathUtil;
import com.baidu.hi.utils.StringUtil2;
import com.baidu.hi.utils.StringUtil3;
import com.baidu.hi.utils.SystemIntentUtil;
import com.baidu.hi.utils.TaskExecutor;
import com.baidu.hi.widget.NaviBar;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.Proxy;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 员工邀请
 */
public class StaffInvitation extends BaseActivity implements EappContactLogic.InviteInfoCallback, DataLoadCallback {

    private final static String TAG = "StaffInvitation";
    /**
     * Message codes for mHandler: SHOW_LOCAL_LOGO carries a ready Bitmap in msg.obj, and
     * NETWORK_ERROR ends loading with the timeout toast.
     */
    private final static int NETWORK_ERROR = 202;
    private final static int SHOW_LOCAL_LOGO = 201;
    /**
     * Key passed to DataLoader; loadData and loadFinish act only on this key.
     */
    private static final int LOAD_INVITE_INFO_FROM_DB = 100;
    /**
     * Sent as the "type" extra when opening QrCodeGen from the face-to-face button.
     */
    public static final int QRCODE_TYPE_INVITION = 0X283;
    private NaviBar naviBar;
    private Button inviteButton;
    private TextView inviteByQrCode;
    private TextView copyInvitationLink;
    private ImageView corpLogo;
    /**
     * Parsed invite info from the database or the server; null until a valid one is parsed, and
     * every button checks it before use.
     */
    InviterInfo inviterInfo;
    AlertDialog progressDialog;

    /**
     * Logo results from download callbacks are posted through this handler, so the bitmap is set
     * on the handler's thread and not inside the callback.
     */
    final Handler mHandler = new WeakHandler(this);

    /**
     * Holds the activity only weakly, so queued messages do not keep a finished activity alive; a
     * message that arrives after the activity is collected is dropped.
     */
    private static class WeakHandler extends Handler {
        private final WeakReference<StaffInvitation> activityRef;

        WeakHandler(StaffInvitation activity) {
            activityRef = new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            StaffInvitation activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.handleMessage(msg);
        }
    }

    /**
     * Code 200 shows the share-done toast; this handler is passed to the share call in
     * inviteWithHi. A logo message also closes the loading dialog without the timeout toast.
     */
    void handleMessage(Message msg) {
        switch (msg.what) {
            case 200:
                MiscUtils.showToast(getString(R.string.share_img_done));
                break;
            case SHOW_LOCAL_LOGO:
                corpLogo.setImageBitmap((Bitmap) msg.obj);
                endLoading(false);
                break;
            case NETWORK_ERROR:
                endLoading(true);
                break;
        }
    }

    @Override
    protected Handler initHandler() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_staff_invatition;
    }

    @Override
    protected void initParam(Context context) {
        DataLoader.getInstance().load(this, LOAD_INVITE_INFO_FROM_DB, this);
        startTimeout();
    }

    @Override
    protected void initView(Context context) {
        naviBar = (NaviBar) findViewById(R.id.title_staff_invitation);
        corpLogo = (ImageView) findViewById(R.id.corp_image);
        TextView corpName = (TextView) findViewById(R.id.text_corp_name);
        inviteButton = (Button) findViewById(R.id.btn_invite);
        inviteByQrCode = (TextView) findViewById(R.id.btn_invite_face_to_face);
        copyInvitationLink = (TextView) findViewById(R.id.btn_copy_invite_link);
        // The name comes from the root department and is left unset when there is none.
        if (EappContactLogic.getInstance().getCorpRootDepartment() != null) {
            corpName.setText(EappContactLogic.getInstance().getCorpRootDepartment().getDepartmentName());
        }
        startLoading();
    }

    @Override
    protected void initListener(Context context) {
        naviBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without invite info there is nothing to share, so the timeout text is shown
                // instead.
                if (inviterInfo == null) {
                    MiscUtils.showToast(getString(R.string.timeout));
                    return;
                }
                DialogManager.getInstance().showListDialog(StaffInvitation.this,
                        getResources().getString(R.string.staff_invitation_type),
                        getResources().getStringArray(R.array.corp_manage_invite_type),
                        new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                // Checked again because inviterInfo can change while the list is
                                // open; for example, a 200 reply that fails to parse sets it to
                                // null.
                                if(inviterInfo == null) return ;
                                // The indexes follow the order of the corp_manage_invite_type
                                // entries: 0 shares inside the app, 1 shares the link through the
                                // system without a subject, and 2 uses the title as the subject.
                                switch (i) {
                                    case 0:
                                        inviteWithHi();
                                        break;
                                    case 1:
                                        SystemIntentUtil.shareText(StaffInvitation.this, null, inviterInfo.inviteLink);
                                        break;
                                    case 2:
                                        SystemIntentUtil.shareTextWithSubject(StaffInvitation.this, inviterInfo.title, inviterInfo.inviteLink);
                                        break;
                                    default:
                                        break;
                                }
                        }
                });
            }
        });

        inviteByQrCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (inviterInfo == null) {
                    MiscUtils.showToast(getString(R.string.timeout));
                    return;
                }
                // The QR code encodes the card url, not inviteLink, and is tagged with the current
                // user's imid.
                Intent intent = new Intent(StaffInvitation.this, QrCodeGen.class);
                intent.putExtra("type",QRCODE_TYPE_INVITION);
                intent.putExtra("imid", AccountUtil.getInstance().getCurrentUser().imid);
                intent.putExtra("content",inviterInfo.url);
                startActivity(intent);
            }
        });

        copyInvitationLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (inviterInfo == null) {
                    MiscUtils.showToast(getString(R.string.timeout));
                    return;
                }
                // Copies the plain invite link, then shows a notice whose buttons both just close
                // it.
                StringUtil3.copyToClipboard(StaffInvitation.this, inviterInfo.inviteLink);
                DialogManager.getInstance().showMessageDialog(StaffInvitation.this,
                        getString(R.string.qr_diaplay_copy_success),
                        getString(R.string.staff_copy_link_success),
                        getString(R.string.staff_got_it),
                        new DialogManager.DialogCallback() {
                            @Override
                            public boolean leftLogic() {
                                // do nothing
                                return true;
                            }

                            @Override
                            public boolean rightLogic() {
                                return true;
                            }
                        });
            }
        });
    }

    /**
     * 通过Hi邀请方法
     */
    void inviteWithHi(){
        ShareMessage shareMessage = new ShareMessage();
        shareMessage.source = "android";
        shareMessage.setTitle(inviterInfo.title != null ?
                inviterInfo.title :
                HiApplication.context.getResources().getString(R.string.share_link));
        shareMessage.setDigest(inviterInfo.describe != null ? inviterInfo.describe : " ");
        shareMessage.setThumbUrl(inviterInfo.image != null ? inviterInfo.image : "null");
        shareMessage.setContentUrl(inviterInfo.url != null ? inviterInfo.url : "null");
        shareMessage.setContentType(ContentType.WEB);
        SelectCallbackManager.getInstance().share(this, shareMessage, mHandler, null, false);
    }

    @Subscribe
    public void onGetManageAuthorityEvent(GetManageAuthorityEvent event) {
        if (event != null && !event.hasAuthority()) {
            DialogManager.getInstance().showMessageDialog(this, null,
                    getString(R.string.staff_lose_manage_authority),
                    getString(R.string.staff_got_it),
                    new DialogManager.DialogCallback() {
                        @Override
                        public boolean leftLogic() {
                            StaffInvitation.this.finish();
                            return true;
                        }

                        @Override
                        public boolean rightLogic() {
                            return true;
                        }
                    });
        }
    }
    /**
     * This handles the reply to getInviteInfo. 200 carries new invite JSON, and 304 means the
     * cached info from loadData still holds. Any other code leaves the loading dialog up until the
     * 30 second timeout ends it.
     */
    @Override
    public void onGetInviteInfo(int resultCode, @Nullable String inviteInfo) {
        switch (resultCode) {
            case 200:
                if(StringUtil2.isNotEmpty(inviteInfo)) {
                    // A reply that fails to parse still replaces the cached info with null; a logo
                    // download starts only when parsing succeeds.
                    inviterInfo = InviterInfo.parse(inviteInfo);
                    if (inviterInfo != null) {
                        getCorpLogo(inviterInfo.image);
                    }
                }
                break;
            case 304:
                // invite info unchanged, use the cached logo file
                showCorpLogo(PathUtil.getFilePath(StringUtil3.toFileName(AccountUtil.getInstance().getCorpId() + "") + ".png"));
                break;
        }
    }

    @WorkerThread
    private void getCorpLogo(String imageUrl){
        LogUtil.d(TAG, "getCorpLogo :: url = "+imageUrl);
        // The directory and file name are final because the listener joins them below to find the
        // downloaded file.
        final String downloadFilePath = PathUtil.getFilePath("");  //下面会用到
        final String downloadFileName = StringUtil3.toFileName(AccountUtil.getInstance().getCorpId()+"") + ".png";  //下面会用到
        HttpClientMgr.getInstance().download(imageUrl, downloadFilePath,
                downloadFileName, null, new DownloadListener2() {
                    @Override
                    public void onRedirect(String cookie) {
                        // ignore

                    }

                    @Override
                    public void onFailure(int status, HttpHeader[] headers, String error) {
                        mHandler.sendMessage(mHandler.obtainMessage(NETWORK_ERROR));
                        LogUtil.d(TAG, "Fail to download logo image :: resp is " + status + error);
                    }

                    @Override
                    public void onSuccess(int status, HttpHeader[] headers, String data) {
                        // The HTTP success alone is not enough; the file must exist and decode,
                        // otherwise the default logo is shown.
                        if(new File(downloadFilePath + downloadFileName).exists()){
                            Bitmap bitmap = BitmapFactory.decodeFile(downloadFilePath + downloadFileName);
                            if (bitmap != null) {
                                showCorpLogo(bitmap);
                                return;
                            }
                        }
                        showDefaultLogo();
                    }

                    @Override
                    public void onProgress(long total, long loaded) {
                        //ignore
                    }

                    @Override
                    public void setProxy(Proxy proxy) {
                        // ignore
                    }
                });
    }

    private void startLoading() {
        // The dialog can be cancelled with back but not by touching outside; cancelling shows the
        // timeout toast but leaves progressDialog set.
        progressDialog = new AlertDialog.Builder(this).create();
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);

        View view = getLayoutInflater().inflate(R.layout.progress_loading_layout, null);
        TextView tv = (TextView) view.findViewById(R.id.loading_msg);
        tv.setText(R.string.loading);
        progressDialog.setView(view);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                MiscUtils.showToast(R.string.timeout);
            }
        });
        progressDialog.show();
        Window window = progressDialog.getWindow();
        if (window != null) {
            // A transparent window background makes only the inflated loading layout visible.
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
    }

    private void startTimeout() {
        // The delayed task runs off the UI thread, so it switches back with runOnUiThread before
        // touching the dialog.
        TaskExecutor.getInstance().executeDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Does nothing if a logo result has already closed the dialog.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            endLoading(true);
                        }
                    }
                });
            }
        }, 30 * 1000);
    }

    /**
     * Clearing progressDialog makes this run at most once per dialog: a later timeout or logo
     * message finds no dialog and shows no toast.
     */
    void endLoading(boolean timeout) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
            if (timeout) {
                MiscUtils.showToast(R.string.timeout);
            }
        }
    }

    void showDefaultLogo(){
        // The default logo is rounded with a radius of half its width.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_corp_logo);
        mHandler.sendMessage(mHandler.obtainMessage(SHOW_LOCAL_LOGO, BitmapUtil.toRoundBitmap(bitmap, bitmap.getWidth()/2)));
    }

    /**
     * Decodes the cached logo file. If that fails, it shows the default logo at once and downloads
     * the image from the current invite info again.
     */
    private void showCorpLogo(String path){
        Bitmap logoBitmap = BitmapUtil.decodeFile(path, 1);
        if (logoBitmap != null){
            int width = logoBitmap.getWidth();
            int height = logoBitmap.getHeight();
            // The radius is half the shorter side, e.g. a 120x80 logo gets a radius of 40.
            int min = width > height ? height : width;
            logoBitmap = BitmapUtil.toRoundBitmap(logoBitmap, min / 2);
            mHandler.sendMessage(mHandler.obtainMessage(SHOW_LOCAL_LOGO, logoBitmap));
        } else {
            showDefaultLogo();
            getCorpLogo(inviterInfo.image);
        }
    }

    /**
     * Same rounding as the file version, but a null bitmap only falls back to the default logo
     * without downloading again.
     */
    void showCorpLogo(Bitmap logoBitmap){
        if (logoBitmap != null){
            int width = logoBitmap.getWidth();
            int height = logoBitmap.getHeight();
            int min = width > height ? height : width;
            logoBitmap = BitmapUtil.toRoundBitmap(logoBitmap, min / 2);
            mHandler.sendMessage(mHandler.obtainMessage(SHOW_LOCAL_LOGO, logoBitmap));
        } else {
            showDefaultLogo();
        }
    }

    @Override
    public void loadData(int key) {
        switch (key) {
            case LOAD_INVITE_INFO_FROM_DB:
                final long corpId = AccountUtil.getInstance().getCorpId();
                // A corp id of 0 is treated as having no company, so the database is skipped and
                // inviterInfo stays null.
                if(corpId != 0L) {
                    CorpEntity corpEntity = CorpLogic.getInstance().getCorpById(corpId);
                    if (corpEntity != null && StringUtil2.isNotEmpty(corpEntity.getManagerInfo())) {
                        Log.d(TAG, "local invite info: " + corpEntity.getManagerInfo());
                        inviterInfo = InviterInfo.parse(corpEntity.getManagerInfo());
                    }
                }
                    break;
            default:
                break;
        }
    }

    @Override
    public void loadFinish(int key) {
        switch (key) {
            case LOAD_INVITE_INFO_FROM_DB:
                final String md5 = (inviterInfo != null && StringUtil2.isNotEmpty(inviterInfo.md5)) ? inviterInfo.md5 : "";
                JSONObject infoJson = new JSONObject();
                try {
                    infoJson.put("md5", md5);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                EappContactLogic.getInstance().getInviteInfo(infoJson, this);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lets the bus deliver onGetManageAuthorityEvent; it is undone in onDestroy
        // so no events reach a destroyed screen.
        HiApplication.getInstance().registerBus(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        HiApplication.getInstance().unregisterBus(this);
    }

    /**
     * Immutable invite data. Instances come only from parse, so every field is non-empty.
     */
    private static class InviterInfo {
        final String inviteLink;
        final String describe;
        final String title;
        final String url;
        final String image;
        final String md5;

        InviterInfo(String inviteLink, String describe, String title, String url, String image, String md5) {
            this.inviteLink = inviteLink;
            this.title = title;
            this.describe = describe;
            this.image = image;
            this.url = url;
            this.md5 = md5;
        }

        @Nullable
        static InviterInfo parse(@Nullable String jsonStr) {
            if (!StringUtil2.isNotEmpty(jsonStr)) {
                return null;
            }
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                String inviteLink = jsonObject.optString("inviteLink");
                String md5 = jsonObject.optString("md5");
                JSONObject inviteJsonObject = jsonObject.optJSONObject("inviteCard");
                if (inviteJsonObject == null) {
                    return null;
                }
                String title = inviteJsonObject.optString("title");
                String describe = inviteJsonObject.optString("describe");
                String image = inviteJsonObject.optString("image");
                String url = inviteJsonObject.optString("url");
                Log.d(TAG, "image = " + image + " || url = " + url + " || md5 = " + md5);
                return (StringUtil2.isNotEmpty(inviteLink)
                        && StringUtil2.isNotEmpty(title)
                        && StringUtil2.isNotEmpty(describe)
                        && StringUtil2.isNotEmpty(image)
                        && StringUtil2.isNotEmpty(url)
                        && StringUtil2.isNotEmpty(md5)) ?
                        new InviterInfo(inviteLink, describe, title, url, image, md5) : null;
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtil.d(TAG, "Json解析失败");
                return null;
            }
        }
    }
}
