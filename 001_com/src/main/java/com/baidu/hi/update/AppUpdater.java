package com.baidu.hi.update;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.baidu.hi.HiApplication;
import com.baidu.hi.activities.ConfirmUpgradeDialog;
import com.baidu.hi.bean.event.UpgradeEvent;
import com.baidu.hi.bean.parser.UpgradeRequest;
import com.baidu.hi.common.Constant;
import com.baidu.hi.common.NewFlagManager;
import com.baidu.hi.common.PreferenceUtil;
import com.baidu.hi.email.R;
import com.baidu.hi.entity.UpdateResult;
import com.baidu.hi.http.HttpClientMgr;
import com.baidu.hi.http.MessageListener;
import com.baidu.hi.utils.FileUtil3;
import com.baidu.hi.utils.IntentUtils;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The program's own update. checkUpdate asks the update server for the newest version: its number
 * and download link go into the version record (update_version_code, update_url) that the
 * settings screens read, its signature where ApkDownloader checks the package against it, and a newer version is offered with ConfirmUpgradeDialog unless the
 * check is silent. downloadUpdate fetches the package and installs it (ApkDownloader checks its
 * signature). Each step goes out as an UpgradeEvent on the bus.
 */
public class AppUpdater implements UpgradeTask.Listener {

    private static final String TAG = "AppUpdater";

    /** The dialog offering the update while it shows; other prompts wait for it. */
    public static Dialog dialog;

    private static volatile AppUpdater instance;

    private volatile boolean downloading;

    public static AppUpdater getInstance() {
        if (instance == null) {
            synchronized (AppUpdater.class) {
                if (instance == null) {
                    instance = new AppUpdater();
                }
            }
        }
        return instance;
    }

    /**
     * Asks for the newest version. manual: the user asked, and is told when there is nothing
     * newer; silent: the version record is updated but nothing is offered.
     */
    public void checkUpdate(final boolean manual, final boolean silent) {
        final Context context = HiApplication.context;
        JSONObject param = new JSONObject();
        try {
            param.put("platform", "android");
            param.put("version", IntentUtils.getVersionName(context));
        } catch (JSONException e) {
            LogUtil.e(TAG, "", e);
        }
        HttpClientMgr.getInstance().post(Constant.APP_VERSION_URL, param, null, new MessageListener() {
            @Override
            public void receive(String json) {
                onVersionAnswer(context, json, manual, silent);
            }

            @Override
            public void fail(int code, String response) {
                LogUtil.e(TAG, "check failed " + code);
                if (manual) {
                    HiApplication.getInstance().postEvent(new UpgradeEvent(UpgradeEvent.StatusEnum.Fail));
                }
            }
        });
    }

    void onVersionAnswer(Context context, String json, boolean manual, boolean silent) {
        String version = null;
        String url = null;
        String note = null;
        String sign = null;
        boolean force = false;
        try {
            JSONObject answer = new JSONObject(json);
            version = answer.optString("version", null);
            url = answer.optString("url", null);
            note = answer.optString("desc", null);
            sign = answer.optString("sign", null);
            force = answer.optBoolean("force", false);
        } catch (JSONException e) {
            LogUtil.e(TAG, "answer " + json, e);
        }
        if (TextUtils.isEmpty(version)) {
            if (manual) {
                HiApplication.getInstance().postEvent(new UpgradeEvent(UpgradeEvent.StatusEnum.Fail));
            }
            return;
        }
        PreferenceUtil.setVersionRecordString("update_version_code", version);
        PreferenceUtil.setVersionRecordString("update_url", url == null ? "" : url);
        // The package's signature, which ApkDownloader checks the download against.
        PreferenceUtil.putString("update_sign", sign == null ? "" : sign);
        boolean newer = NewFlagManager.isVersionLower(IntentUtils.getVersionName(context), version)
                && !TextUtils.isEmpty(url);
        HiApplication.getInstance().postEvent(new UpgradeEvent(
                newer ? UpgradeEvent.StatusEnum.Update : UpgradeEvent.StatusEnum.Default));
        if (!newer) {
            if (manual) {
                ToastUtil.showToast(R.string.update_already_latest);
            }
            return;
        }
        if (!silent) {
            Intent intent = new Intent(context, ConfirmUpgradeDialog.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("StrMsg", note);
            intent.putExtra("StrUrl", url);
            intent.putExtra("iUpgradeType", force);
            context.startActivity(intent);
        }
    }

    /**
     * Downloads and installs the package at url (one download at a time); mustUpdate downloads it
     * again even when it is already here, shows no progress and installs it once downloaded and
     * checked. To be called on the main thread.
     */
    public void downloadUpdate(final String url, final boolean mustUpdate) {
        if (TextUtils.isEmpty(url) || downloading) {
            return;
        }
        UpgradeRequest request = new UpgradeRequest();
        request.setParam(UpgradeTask.TYPE_DOWNLOAD);
        request.setParam(mustUpdate ? 1 : 0);
        request.setParam(url);
        new UpgradeTask(HiApplication.context, request, this, true).execute();
    }

    @Override
    public void onUpgradeStarted() {
        downloading = true;
        HiApplication.getInstance().postEvent(new UpgradeEvent(UpgradeEvent.StatusEnum.Downloading));
    }

    @Override
    public void onUpgradeFinished(UpdateResult result) {
        downloading = false;
        if (result == null) {
            HiApplication.getInstance().postEvent(new UpgradeEvent(UpgradeEvent.StatusEnum.Fail));
            return;
        }
        if (result.isReadyToInstall()) {
            FileUtil3.installApk(result.getFilePath(), result.getFileName());
        }
        HiApplication.getInstance().postEvent(new UpgradeEvent(toStatus(result.getResponseCode())));
    }

    /** The state an ApkDownloader result code stands for. */
    static UpgradeEvent.StatusEnum toStatus(int resultCode) {
        switch (resultCode) {
            case 200:
                return UpgradeEvent.StatusEnum.Default;
            case 10007:
                return UpgradeEvent.StatusEnum.StopByUser;
            case 10008:
                return UpgradeEvent.StatusEnum.SignError;
            default:
                return UpgradeEvent.StatusEnum.Fail;
        }
    }
}
