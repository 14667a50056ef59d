/*
 * Drives the version check and the package download. checkUpdate packs a request whose slots are,
 * in order, the task code, 1, the version URL and the query map, and runs it through TaskExecutor.
 * onVersionAnswer then stores what the answer says and decides whether to offer the update.
 * downloadUpdate starts an UpgradeTask with this object as its listener, so onUpgradeStarted and
 * onUpgradeFinished bracket the download and keep the flag that refuses a second one. Results
 * reach the screens only as UpgradeEvents posted through HiApplication.
 */
package com.baidu.hi.update;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.baidu.hi.HiApplication;
import com.baidu.hi.activities.ConfirmUpgradeDialog;
import com.baidu.hi.bean.event.UpgradeEvent;
import com.baidu.hi.bean.parser.UpgradeRequest;
import com.baidu.hi.callback.ListProvider;
import com.baidu.hi.common.Constant;
import com.baidu.hi.common.NewFlagManager;
import com.baidu.hi.common.PreferenceUtil;
import com.baidu.hi.email.R;
import com.baidu.hi.entity.AutoUpdateEntity;
import com.baidu.hi.entity.UpdateResult;
import com.baidu.hi.net.UpdateRequest;
import com.baidu.hi.utils.FileUtil3;
import com.baidu.hi.utils.IntentUtils;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.TaskExecutor;
import com.baidu.hi.utils.ToastUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The program's own update. checkUpdate asks the update server for the newest version
 * (UpdateRequest; the answer's content is an AutoUpdateEntity): its number and download link go
 * into the version record (update_version_code, update_url) that the
 * settings screens read, its signature where ApkDownloader checks the package against it, and a newer version is offered with ConfirmUpgradeDialog unless the
 * check is silent. downloadUpdate fetches the package and installs it (ApkDownloader checks its
 * signature). Each step goes out as an UpgradeEvent on the bus.
 */
public class AppUpdater implements UpgradeTask.Listener {

    private static final String TAG = "AppUpdater";

    /** The task code of the version check (UpdateRequest's slot 0). */
    private static final int TYPE_CHECK = 1001;

    /** The dialog offering the update while it shows; other prompts wait for it. */
    public static Dialog dialog;

    /**
     * Lazily created with double-checked locking; volatile makes the built object visible to
     * threads that skip the lock.
     */
    private static volatile AppUpdater instance;

    /**
     * Set by onUpgradeStarted and cleared by onUpgradeFinished. volatile so that a read on another
     * thread sees the latest write.
     */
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
        Map<String, String> param = new HashMap<>();
        param.put("platform", "android");
        // The installed version name goes to the server, and onVersionAnswer compares it with the
        // answer again.
        param.put("version", IntentUtils.getVersionName(context));
        final UpgradeRequest request = new UpgradeRequest();
        request.setParam(TYPE_CHECK);
        // UpgradeRequest slots are read by position, so the order of these four setParam calls
        // must stay: code, 1, URL, query map.
        request.setParam(1);
        request.setParam(Constant.APP_VERSION_URL);
        request.setParam(param);
        // onVersionAnswer runs inside the same Runnable, on whatever thread TaskExecutor uses, and
        // posts events and starts the dialog from there.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                onVersionAnswer(context, new UpdateRequest(request, ENTITY_PARSER).execute(), manual, silent);
            }
        });
    }

    /** The answer's content as the one AutoUpdateEntity it holds. */
    private static final ListProvider ENTITY_PARSER = new ListProvider() {
        @Override
        public List<?> queryList(String content) {
            try {
                return Collections.singletonList(JSON.parseObject(content, AutoUpdateEntity.class));
            } catch (JSONException e) {
                LogUtil.e(TAG, "answer " + content, e);
                return null;
            }
        }
    };

    void onVersionAnswer(Context context, UpdateResult result, boolean manual, boolean silent) {
        List<?> list = result.getListData();
        // A missing list, an empty list and a null first element all leave answer as null.
        AutoUpdateEntity answer = list == null || list.isEmpty() ? null : (AutoUpdateEntity) list.get(0);
        if (answer == null || TextUtils.isEmpty(answer.version)) {
            LogUtil.e(TAG, "check failed " + result);
            // A failed automatic check is only logged; only a manual one posts Fail.
            if (manual) {
                HiApplication.getInstance().postEvent(new UpgradeEvent(UpgradeEvent.StatusEnum.Fail));
            }
            return;
        }
        // The record is written before the newer test, so it holds the server's version even when
        // that version is not newer than the installed one.
        PreferenceUtil.setVersionRecordString("update_version_code", answer.version);
        PreferenceUtil.setVersionRecordString("update_url", answer.url == null ? "" : answer.url);
        // The package's signature, which ApkDownloader checks the download against.
        PreferenceUtil.putString("update_sign", answer.sign == null ? "" : answer.sign);
        // All three must hold: the server flags update == 1, isVersionLower(installed, answer) is
        // true, and the link is not empty. An answer with update 0 therefore gives Default
        // whatever its version.
        boolean newer = answer.update == 1
                && NewFlagManager.isVersionLower(IntentUtils.getVersionName(context), answer.version)
                && !TextUtils.isEmpty(answer.url);
        // Update or Default is posted after every successful check, silent or manual.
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
            // Starting an activity from a context that is not an Activity needs
            // FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("StrMsg", answer.detail);
            intent.putExtra("StrUrl", answer.url);
            // forceUpdate == 1 becomes the boolean extra; any other value, including 0, gives
            // false.
            intent.putExtra("iUpgradeType", answer.forceUpdate == 1);
            context.startActivity(intent);
        }
    }

    /**
     * Downloads and installs the package at url (one download at a time); mustUpdate downloads it
     * again even when it is already here, shows no progress and installs it once downloaded and
     * checked. To be called on the main thread.
     */
    public void downloadUpdate(final String url, final boolean mustUpdate) {
        // An empty url, or a download already running, returns without posting any event.
        if (TextUtils.isEmpty(url) || downloading) {
            return;
        }
        UpgradeRequest request = new UpgradeRequest();
        request.setParam(UpgradeTask.TYPE_DOWNLOAD);
        // This slot order is what UpgradeTask.doInBackground reads: 0 is the type, 1 is mustUpdate
        // as 1 or 0, and 2 is the url.
        request.setParam(mustUpdate ? 1 : 0);
        request.setParam(url);
        // AsyncTask.execute runs onPreExecute before it returns, so on the main thread downloading
        // is already true when this call ends and a second call is refused. showProgress is true,
        // but UpgradeTask builds no notification when mustUpdate is set.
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
        // UpgradeTask returns null for an unknown request type, among other cases; this is
        // reported as Fail.
        if (result == null) {
            HiApplication.getInstance().postEvent(new UpgradeEvent(UpgradeEvent.StatusEnum.Fail));
            return;
        }
        // Installing starts before the status event, and the event is posted whatever the code.
        // For example, a ready result with code 200 installs and then posts Default.
        if (result.isReadyToInstall()) {
            FileUtil3.installApk(result.getFilePath(), result.getFileName());
        }
        HiApplication.getInstance().postEvent(new UpgradeEvent(toStatus(result.getResponseCode())));
    }

    /** The state an ApkDownloader result code stands for. */
    static UpgradeEvent.StatusEnum toStatus(int resultCode) {
        // For example, 10008 gives SignError, while any code not listed, such as 404, gives Fail.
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
