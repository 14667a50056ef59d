/*
 * Exposes local-file operations to web pages through a JS bridge: opening and checking files,
 * uploading, downloading, resuming, cancelling and querying tasks, tracking file status, and
 * choosing files. Each bridge method reads the JSON data string from a BridgeCallHelper and
 * answers the call at once with success or fail. Long-running work is split in two steps. First,
 * inner JBCallback adapters are registered with registerJsFunction under a name, usually suffixed
 * with a per-call key. Then the task is started in HttpFileDownloadLogic, GroupAppManager,
 * FShareLogic or getWebSupport(). The adapters later receive positional arguments and reshape them
 * into JSON objects with code, msg and fileID for the page's onReady, onProgress and onComplete
 * callbacks.
 */
package com.baidu.hi.webapp.core.webview.module.appnative;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.hi.entity.HttpDownloadFile;
import com.baidu.hi.file.fshare.FShareLogic;
import com.baidu.hi.group.app.GroupAppManager;
import com.baidu.hi.jsbridge.module.JBCallback;
import com.baidu.hi.jsbridge.module.JBMap;
import com.baidu.hi.jsbridge.module.JSBridgeMethod;
import com.baidu.hi.logic.HttpFileDownloadLogic;
import com.baidu.hi.logic.ProgressCallback;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.StringUtil2;
import com.baidu.hi.webapp.utils.BridgeCallHelper;
import com.baidu.hi.webapp.utils.HiModule;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NativeFileModule extends HiModule {
    private static final String TAG = "NativeFileModule";
    /**
     * Status codes placed in the "code" field sent to the page. FILE_GET_STATUS compares the
     * incoming code with the string form of ERROR, so "400" is the value that turns into a failure
     * there.
     */
    public static final int ERROR = 400;
    public static final int FAILED = 401;
    public static final int SUCCESS = 200;
    private static final int EXISTS = 204;
    public static final int NOEXISTS = 404;
    public static final int PREGRESSING = 201;
    public static final int CANCLE = 203;

    /**
     * Names passed to registerJsFunction. The upload, download, resume and cancel names get
     * map.hashCode() appended per call. LISTENER_FILE_SET_STATUS, LISTENR_FILE_CHOOSER and
     * FILE_TASK_STATUS are registered under the bare name.
     */
    public static final String DOWNLODE_FILE_READY_CALLBACK = "DOWNLODE_FILE_READY_CALLBACK";
    public static final String DOWNLODE_FILE_PROGRESS_CALLBACK = "DOWNLODE_FILE_PROGRESS_CALLBACK";
    public static final String DOWNLODE_FILE_COMPLETE_CALLBACK = "DOWNLODE_FILE_COMPLETE_CALLBACK";
    public static final String UPLOAD_FILE_READY_CALLBACK = "UPLOAD_FILE_READY_CALLBACK";
    public static final String UPLOAD_FILE_PROGRESS_CALLBACK = "UPLOAD_FILE_PROGRESS_CALLBACK";
    public static final String UPLOAD_FILE_COMPLETION_CALLBACK = "UPLOAD_FILE_COMPLETION_CALLBACK";
    public static final String RESUME_FILE_PROGRESS_CALLBACK = "RESUME_FILE_PROGRESS_CALLBACK";
    public static final String RESUME_FILE_COMPLETION_CALLBACK = "RESUME_FILE_COMPLETION_CALLBACK";
    private static final String RESUME_FILE_READY_CALLBACK = "RESUME_FILE_READY_CALLBACK";
    public static final String LISTENER_FILE_SET_STATUS = "LISTENER_FILE_SET_STATUS";
    public static final String LISTENR_FILE_CHOOSER = "LISTENR_FILE_CHOOSER";
    public static final String FILE_TASK_STATUS = "FILE_TASK_STATUS";
    public static final String FILE_CANCEL = "FILE_CANCEL";

    @Override
    public String[] getMultiModule() {
        // Returns the two module names, "appnative" and "file", under which this module is
        // offered.
        String[] array = new String[2];
        array[0] = "appnative";
        array[1] = "file";
        return array;
    }

    /**
     * Opens the local file at the path given as fileID. The bridge call itself only reports
     * whether the data parsed, and the real outcome goes to onComplete as {fileID, code: 200} or
     * {fileID, code: 401, error}. Empty or absent data fails with "data error", and data that
     * parses to null fails with "no data".
     */
    @JSBridgeMethod
    public void open(JBMap map) {
        BridgeCallHelper helper = new BridgeCallHelper(map);
        String dataString = helper.getDataString();
        // 需要传参，如果不传参。回调给前端，返回错误
        if (dataString != null && dataString.length() > 0) {
            JSONObject jsonObject = JSON.parseObject(dataString);
            if (jsonObject != null) {
                // The call is acknowledged before the open is tried, so a failed open still leaves
                // the bridge call successful; only the onComplete payload tells the two apart.
                helper.success();
                String fileID = jsonObject.getString("fileID"); // 文件路径
                LogUtil.i(TAG, "open(): filepath: " + fileID);
                JBCallback callback = map.getCallback("onComplete");
                //打开成功，回调前端。以JSON数据返回
                if (HttpFileDownloadLogic.getInstance().openFileAtPath(getContext(), fileID)) {
                    if (callback != null) {
                        JSONObject object = new JSONObject();
                        object.put("fileID", fileID);
                        object.put("code", SUCCESS);
                        callback.apply(new Object[]{object});
                    }
                } else { //打开失败，回调前端。以JSON数据返回
                    if (callback != null) {
                        JSONObject object = new JSONObject();
                        object.put("fileID", fileID);
                        object.put("code", FAILED);
                        object.put("error", "打开文件失败");
                        callback.apply(new Object[]{object});
                    }
                }
            } else {
                helper.fail(new Object[]{"no data"});
            }
        } else { // 不传参回调给前端
            helper.fail(new Object[]{"data error"});
        }
    }

    /**
     * Reports whether a local path exists. fileID is used directly as a File path, and the answer
     * goes to onComplete with code 204 (EXISTS) or 404 (NOEXISTS) next to the path.
     */
    @JSBridgeMethod
    public void exist(JBMap map) {
        BridgeCallHelper helper = new BridgeCallHelper(map);
        String dataString = helper.getDataString();
        if (dataString != null && dataString.length() > 0) {
            JSONObject jsonObject = JSON.parseObject(dataString);
            String fileID = jsonObject.getString("fileID"); //文件路径
            // Success and the onComplete result are both sent only when fileID is present and
            // non-empty.
            if (fileID != null && fileID.length() > 0) {
                helper.success();
                File file = new File(fileID);
                JSONObject object = new JSONObject();
                object.put("fileID", fileID);
                if (file.exists()) { //文件存在，回调前端，以JSON数据方式
                    object.put("code", EXISTS);
                } else { //文件不存在，回调前端，以JSON数据方式
                    object.put("code", NOEXISTS);
                }
                // The callback is looked up twice, once for the null check and once to invoke it.
                if (map.getCallback("onComplete") != null) {
                    map.getCallback("onComplete").apply(new Object[]{object});
                }
            }
        } else { //不传参回调给前端
            helper.fail();
        }
    }

    /**
     * Starts an upload and wires the page's onReady, onProgress and onComplete to three adapters.
     * The per-call key is shared by the adapters and the uploader, so each later event reaches
     * this call's callbacks.
     */
    @JSBridgeMethod
    public void upload(final JBMap map) {
        BridgeCallHelper helper = new BridgeCallHelper(map);
        // The key is the JBMap's hash code as text. For example, hash 12345 registers
        // "UPLOAD_FILE_READY_CALLBACK12345", and "12345" is also handed to the uploader.
        final String uniqueKey = String.valueOf(map.hashCode());

        String dataString = helper.getDataString();
        if (dataString != null && dataString.length() > 0) {
            JSONObject jsonObject = JSON.parseObject(dataString);
            if (jsonObject != null) {
                helper.success();
                // url starts as "" so a missing key falls into the Hi-server branch below.
                // referenceCount likewise stays 0 when absent.
                String url = "";
                if (jsonObject.containsKey("url")) {
                    url = jsonObject.getString("url");//文件url
                }
                String filepath = jsonObject.getString("fileID");//文件路径
                int referenceCount = 0;
                if (jsonObject.containsKey("referenceCount")) {
                    referenceCount = jsonObject.getIntValue("referenceCount"); //引用
                }
                LogUtil.d(TAG, "upload data: " + dataString);

                // All three adapters are registered before the upload is started. A null page
                // callback is still wrapped, and the adapter then skips it.
                JBCallback readyFunc = map.getCallback("onReady");
                registerJsFunction(UPLOAD_FILE_READY_CALLBACK + uniqueKey, new UploadReadyFunction(readyFunc));

                JBCallback progressFunc = map.getCallback("onProgress");
                registerJsFunction(UPLOAD_FILE_PROGRESS_CALLBACK + uniqueKey, new UploadProgessFunction(progressFunc));

                JBCallback completionFunc = map.getCallback("onComplete");
                registerJsFunction(UPLOAD_FILE_COMPLETION_CALLBACK + uniqueKey, new UploadCompletionFunction(completionFunc));
                // An empty or missing url sends the file through
                // getWebSupport().uploadFileToHiServer. Any other url goes to GroupAppManager
                // together with the path and referenceCount.
                if (!StringUtil2.isNotEmpty(url)) {
                    getWebSupport().uploadFileToHiServer(uniqueKey, filepath);
                } else {
                    GroupAppManager.getInstance().uploadFile(url, filepath, referenceCount, uniqueKey);
                }
            }
        } else {//不传参回调给前端
            helper.fail();
        }
    }

    /**
     * Starts a URL download, mirroring upload: three adapters keyed by map.hashCode() are
     * registered, then HttpFileDownloadLogic.downloadFileByUrl receives the same key so its events
     * can be routed back.
     */
    @JSBridgeMethod
    public void download(final JBMap map) {
        BridgeCallHelper helper = new BridgeCallHelper(map);
        final String uniqueKey = String.valueOf(map.hashCode());

        String dataString = helper.getDataString();
        if (dataString != null && dataString.length() > 0) {
            JSONObject jsonObject = JSON.parseObject(dataString);
            if (jsonObject != null) {
                helper.success();
                LogUtil.d(TAG, "download: " + jsonObject.toString());
                String url = jsonObject.getString("url"); //文件url
                // Optional fields get defaults when absent: name becomes the placeholder text,
                // size 0 and md5 "".
                String name = "未命名";
                if (jsonObject.containsKey("name")) {
                    name = jsonObject.getString("name"); //文件名
                }
                int size = 0;
                if (jsonObject.containsKey("size")) {
                    size = jsonObject.getIntValue("size"); //文件大小
                }
                String md5 = "";
                if (jsonObject.containsKey("md5")) {
                    md5 = jsonObject.getString("md5"); //文件md5
                }
                // getIntValue yields 0 when referenceCount is missing, so no containsKey guard is
                // needed here.
                int referenceCount = jsonObject.getIntValue("referenceCount"); //引用
                //准备好之后回调前端
                JBCallback readyFunc = map.getCallback("onReady");
                registerJsFunction(DOWNLODE_FILE_READY_CALLBACK + uniqueKey, new DownloadReadyFunction(readyFunc));
                //正在下载回调前端，返回下载进度
                JBCallback progressFunc = map.getCallback("onProgress");
                registerJsFunction(DOWNLODE_FILE_PROGRESS_CALLBACK + uniqueKey, new DownloadProgessFunction(progressFunc));
                //下载完成回调前端
                JBCallback completionFunc = map.getCallback("onComplete");
                registerJsFunction(DOWNLODE_FILE_COMPLETE_CALLBACK + uniqueKey, new DownloadCompletionFunction(completionFunc));
                HttpFileDownloadLogic.getInstance().downloadFileByUrl(url, uniqueKey, referenceCount, name, size, md5);
            }
        } else {//不传参回调给前端
            helper.fail();
        }
    }

    /**
     * Opens a file, or downloads it first, from a data string bound directly to HttpDownloadFile.
     * The boolean returned by openOrDownloadFile picks the success or fail message sent through
     * the helper; no onComplete is used.
     */
    @JSBridgeMethod
    public void viewContent(JBMap map) {
        BridgeCallHelper helper = new BridgeCallHelper(map);

        // Like the status-listener methods and openList, this refuses to run when
        // HttpFileDownloadLogic has no registered app id.
        String appId = HttpFileDownloadLogic.getInstance().getAppId();
        if (null == appId) {
            LogUtil.e(TAG, "file viewOrDownload not register appConfig");
            helper.fail(new Object[]{"not register appconfig"});
            return;
        }

        try {
            String dataString = helper.getDataString();
            LogUtil.d(TAG, "file viewOrDownload:" + dataString);
            // Any exception from binding the data or opening the file is caught below and reported
            // as a bare fail().
            HttpDownloadFile httpDownloadFile = JSONObject.parseObject(dataString, HttpDownloadFile.class);
            if (HttpFileDownloadLogic.getInstance().openOrDownloadFile(getContext(), httpDownloadFile))
                helper.success(new Object[]{"download or view file success"});
            else
                helper.fail(new Object[]{"download or view file fail"});
        } catch (Exception e) {
            LogUtil.e(TAG, "file viewOrDownload data error");
            helper.fail();
        }

    }

    //设置文件状态变化监听
    @JSBridgeMethod
    public void setStatusListener(JBMap map) {
        // Subscribes the page to status changes for the file ids in "fids", for example
        // {"fids":["5","6"]}. Without an app id, or without "fids", the call fails. Malformed data
        // ends in "data error" through the catch.
        BridgeCallHelper helper = new BridgeCallHelper(map);
        if (null == HttpFileDownloadLogic.getInstance().getAppId()) {
            LogUtil.e(TAG, "set file listener not register appConfig");
            helper.fail(new Object[]{"not register appconfig"});
            return;
        }

        try {
            String dataString = helper.getDataString();
            JSONObject jsonObject = JSON.parseObject(dataString);
            //{"fids" : ["5", "6"]}
            if (jsonObject != null && jsonObject.containsKey("fids")) {
                LogUtil.d(TAG, "set file listener:" + dataString);
                JSONArray fids = jsonObject.getJSONArray("fids");
                // Progress step defaults to 1 and is overridden by "progress_step" when present;
                // both are passed on to registerCallbacks.
                int progressStep = 1; //下载进度步长
                if (jsonObject.containsKey("progress_step"))
                    progressStep = jsonObject.getInteger("progress_step");
                // The helper itself is stored under the fixed LISTENER_FILE_SET_STATUS name.
                // getStatus registers its own adapter under that same name, so whichever runs last
                // holds it.
                registerJsFunction(LISTENER_FILE_SET_STATUS, helper);
                // The hosting context is passed as the progress receiver only when it implements
                // ProgressCallback; otherwise null is passed.
                if (getContext() instanceof ProgressCallback) {
                    HttpFileDownloadLogic.getInstance().registerCallbacks((ProgressCallback) getContext(), fids, progressStep);
                } else {
                    HttpFileDownloadLogic.getInstance().registerCallbacks(null, fids, progressStep);
                }
                helper.success(new Object[]{"set listener success"});
            } else {
                LogUtil.e(TAG, "set file listener not found fid");
                helper.fail(new Object[]{"not found fid"});
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "set file listener data error");
            helper.fail(new Object[]{"data error"});
        }
    }


    //移除文件状态变化监听
    @JSBridgeMethod
    public void removeStatusListener(JBMap map) {
        // Unsubscribes the listed "fids", mirroring setStatusListener but with no progress step
        // and no registration.
        BridgeCallHelper helper = new BridgeCallHelper(map);
        if (null == HttpFileDownloadLogic.getInstance().getAppId()) {
            LogUtil.e(TAG, "remove file listener not register appConfig");
            helper.fail(new Object[]{"not register appconfig"});
            return;
        }

        try {
            String dataString = helper.getDataString();
            JSONObject jsonObject = JSON.parseObject(dataString);
            // There is no null check here: a data string that parses to null throws inside the try
            // and is reported as "data error".
            if (jsonObject.containsKey("fids")) {
                LogUtil.d(TAG, "remove file listener:" + dataString);
                JSONArray fids = jsonObject.getJSONArray("fids");
                if (getContext() instanceof ProgressCallback) {
                    HttpFileDownloadLogic.getInstance().
                            unregisterCallbacks((ProgressCallback) getContext(), fids);
                } else {
                    HttpFileDownloadLogic.getInstance().unregisterCallbacks(null, fids);
                }
                helper.success(new Object[]{"remove listener success"});
            } else {
                LogUtil.e(TAG, "remove file listener not found fid");
                helper.fail(new Object[]{"not found fid"});
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "remove file listener data error");
            helper.fail(new Object[]{"data error"});
        }
    }

    /**
     * Returns status JSON, either for the listed "fids" or, when the key is missing or the data is
     * null, for all files that getFileStatusJson covers. A null result from either lookup fails
     * with "not get result".
     */
    @JSBridgeMethod
    public void getStatus(final JBMap map) {
        final BridgeCallHelper helper = new BridgeCallHelper(map);
        String appId = HttpFileDownloadLogic.getInstance().getAppId();
        if (null == appId) {
            LogUtil.e(TAG, "file get status not register appConfig");
            helper.fail(new Object[]{"not register appconfig"});
            return;
        }

        try {
            String dataString = helper.getDataString();
            // The FILE_GET_STATUS adapter wraps this call's helper under the shared listener name,
            // so later status events with code "400" fail this helper and others succeed it.
            registerJsFunction(LISTENER_FILE_SET_STATUS, new FILE_GET_STATUS(helper));
            JSONObject jsonObject = JSON.parseObject(dataString);
            LogUtil.d(TAG, "file get status:" + dataString);
            String json = "";
            if (jsonObject != null && jsonObject.containsKey("fids")) {
                JSONArray fids = jsonObject.getJSONArray("fids");
                json = HttpFileDownloadLogic.getInstance().getFilesStatus(fids);
                if (json != null)
                    helper.success(new Object[]{json});
                else
                    helper.fail(new Object[]{"not get result"});
            } else {
                json = HttpFileDownloadLogic.getInstance().getFileStatusJson();
                if (json != null)
                    helper.success(new Object[]{json});
                else
                    helper.fail(new Object[]{"not get result"});
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "file get status data error");
            helper.fail(new Object[]{"data error"});
        }
    }

    /**
     * Opens the local file list once an app id is registered. Success is reported as soon as
     * openLocalFileList returns, since it gives no result to check.
     */
    @JSBridgeMethod
    public void openList(final JBMap map) {
        final BridgeCallHelper helper = new BridgeCallHelper(map);
        String appId = HttpFileDownloadLogic.getInstance().getAppId();
        if (null == appId) {
            LogUtil.e(TAG, "file openList not register appConfig");
            helper.fail(new Object[]{"not register appconfig"});
            return;
        }

        HttpFileDownloadLogic.getInstance().openLocalFileList(getContext());
        helper.success(new Object[]{"open fileList success"});
    }

    /**
     * Launches the native file chooser. The selection comes back through FileChooserFunction,
     * registered under the fixed LISTENR_FILE_CHOOSER name, and is forwarded to onComplete.
     */
    @JSBridgeMethod
    public void chooseFile(final JBMap map) {
        BridgeCallHelper helper = new BridgeCallHelper(map);
        String dataString = helper.getDataString();
        if (dataString != null && dataString.length() > 0) {
            JSONObject jsonObject = JSON.parseObject(dataString);
            if (jsonObject != null) {
                helper.success();
                // accept stays null unless an "accept" array is given; each element is then copied
                // as a string.
                List<String> accept = null; //过滤
                int multiple = 1;
                int thumb = 0;
                try {
                    JSONArray jsonArray = jsonObject.getJSONArray("accept");
                    if (jsonArray != null) {
                        accept = new ArrayList<String>();
                        for (int i = 0; i < jsonArray.size(); ++i) {
                            accept.add(jsonArray.getString(i));
                        }
                    }
                    // getIntValue returns 0 for missing keys, so both multiple and thumb default
                    // to 0 before the clamp below.
                    multiple = jsonObject.getIntValue("multiple"); //文件个体选择
                    thumb = jsonObject.getIntValue("thumb"); //是否需要缩略图

                    // multiple is kept at least 1. Missing, 0 or negative values become 1, while 5
                    // stays 5.
                    if (multiple <= 1) {
                        multiple = 1;
                    }
                    // 注册文件选择者回调给Js
                    registerJsFunction(LISTENR_FILE_CHOOSER, new FileChooserFunction(thumb, multiple, map.getCallback("onComplete")));
                    // The adapter is registered before the chooser starts and carries thumb,
                    // multiple and the page's onComplete.
                    FShareLogic.getInstance().startFileChooser(getContext(), multiple, accept);
                } catch (Exception e) {
                    helper.fail();
                }
            }
        } else {
            helper.fail();
        }
    }

    /**
     * Cancels a task by "taskID". FileDeleteFunction is registered under FILE_CANCEL plus this
     * call's key, and that key is passed to cancelTask so the result reaches this call's
     * onComplete.
     */
    @JSBridgeMethod
    public void cancelTask(JBMap map) {
        BridgeCallHelper helper = new BridgeCallHelper(map);
        final String uniqueKey = String.valueOf(map.hashCode());

        String dataString = helper.getDataString();
        if (dataString != null && dataString.length() > 0) {
            JSONObject jsonObject = JSON.parseObject(dataString);
            if (jsonObject != null) {
                helper.success();

                String taskId = jsonObject.getString("taskID");
                JBCallback completionFunc = map.getCallback("onComplete");
                registerJsFunction(FILE_CANCEL + uniqueKey, new FileDeleteFunction(taskId, completionFunc));
                GroupAppManager.getInstance().cancelTask(taskId, uniqueKey);
            }
        } else {
            helper.fail();
        }

    }

    //恢复某个下载任务
    @JSBridgeMethod
    public void resumeTask(JBMap map) {
        // Resumes a task by "taskID" with ready, progress and completion adapters keyed like
        // download. ResumeCompletionFunction reuses the download completion mapping.
        BridgeCallHelper helper = new BridgeCallHelper(map);
        final String uniqueKey = String.valueOf(map.hashCode());

        String dataString = helper.getDataString();
        if (dataString != null && dataString.length() > 0) {
            JSONObject jsonObject = JSON.parseObject(dataString);
            if (jsonObject != null) {
                helper.success();

                String taskId =  jsonObject.getString("taskID");
                JBCallback readyFunc = map.getCallback("onReady");
                registerJsFunction(RESUME_FILE_READY_CALLBACK + uniqueKey, new ResumeReadyFunction(readyFunc));
                JBCallback progressFunc = map.getCallback("onProgress");
                registerJsFunction(RESUME_FILE_PROGRESS_CALLBACK + uniqueKey, new ResumeProgessFunction(progressFunc));
                JBCallback completionFunc = map.getCallback("onComplete");
                registerJsFunction(RESUME_FILE_COMPLETION_CALLBACK + uniqueKey, new ResumeCompletionFunction(completionFunc));
                // The same key used in the three registrations is handed to resumeTask so its
                // events find these adapters.
                GroupAppManager.getInstance().resumeTask(taskId, uniqueKey);
            }
        } else {
            helper.fail();
        }
    }

    //查询某个任务状态
    @JSBridgeMethod
    public void taskStatus(JBMap map) {
        // Asks GroupAppManager for a task's status. The result is routed through the fixed
        // FILE_TASK_STATUS name rather than a per-call key, and queryTaskStatus receives only the
        // task id.
        BridgeCallHelper helper = new BridgeCallHelper(map);
        String dataString = helper.getDataString();
        if (dataString != null && dataString.length() > 0) {
            JSONObject jsonObject = JSON.parseObject(dataString);
            if (jsonObject != null) {
                helper.success();
                String taskId = jsonObject.getString("taskID");
                registerJsFunction(FILE_TASK_STATUS, new FILE_TASK_STATUS_FUNCTION(taskId, map.getCallback("onComplete")));
                GroupAppManager.getInstance().queryTaskStatus(taskId);
            } else {
                helper.fail(new Object[]{"no data"});
            }
        } else {
            helper.fail(new Object[]{"data error"});
        }
    }

    /***
     * 监听文件状态注册回调
     * **/
    class FILE_GET_STATUS implements JBCallback {
        /**
         * Bridge call whose success or fail is decided when a status event arrives.
         */
        private BridgeCallHelper helper;

        public FILE_GET_STATUS(BridgeCallHelper helper) {
            this.helper = helper;
        }

        @Override
        public void apply(Object... args) {
            // Expects args[0] to be a JSONObject; getString turns a numeric code into text. For
            // example, {"code":400} gives "400", which equals String.valueOf(ERROR) and fails the
            // call. Any other code, or none, succeeds. The original args are passed on unchanged
            // either way.
            String code = ((JSONObject) args[0]).getString("code");
            if (String.valueOf(ERROR).equals(code)) {
                helper.fail(args);
            } else {
                helper.success(args);
            }
            return;
        }
    }

    /**
     * 上传
     **/
    class UploadReadyFunction implements JBCallback {

        /**
         * Page's onReady; may be null, in which case the event is dropped.
         */
        JBCallback readyFunc;

        public UploadReadyFunction(JBCallback readyFunc) {
            this.readyFunc = readyFunc;
        }

        @Override
        public void apply(Object... args) {
            // args[0] is the file id and the optional args[1] is an Integer. Only when it is
            // absent or 0 is the page notified. For example, ("f1", 1) sends nothing, while ("f1")
            // or ("f1", 0) sends {fileID: "f1"}.
            int twiceEntrance = 0;
            if (args.length >= 2) {
                twiceEntrance = (Integer) args[1];
            }
            //返回文件ID给Js
            if (twiceEntrance == 0) {
                JSONObject obj = new JSONObject();
                String fileID = (String) args[0];
                obj.put("fileID", fileID);
                if (readyFunc != null) {
                    readyFunc.apply(new Object[]{obj});
                }
            }
            return;
        }
    }

    /**
     * Turns upload progress events into the page's onProgress payload.
     */
    class UploadProgessFunction implements JBCallback {
        private JBCallback progressFunc;

        public UploadProgessFunction(JBCallback progressFunc) {
            this.progressFunc = progressFunc;
        }

        @Override
        public void apply(Object... args) {
            // Expects (fileID, error, total, progress); calls with fewer than four arguments are
            // ignored. Only progress goes into the "process" field.
            if (args.length < 4)
                return;
            String fileID = (String) args[0];
            int error = (int) args[1];
            int total = (int) args[2];
            int progress = (int) args[3];
            int code;
            // error 0 gives code 201 (PREGRESSING) and any other value 400. For example, ("f1", 0,
            // 100, 40) becomes {code: 201, fileID: "f1", process: 40, msg: "downloading"}. A
            // non-zero error gives msg "upload fail".
            if (error == 0)
                code = PREGRESSING;
            else
                code = ERROR;
            JSONObject obj = new JSONObject();
            String msg = "upload fail";
            obj.put("code", code);
            obj.put("fileID", fileID);
            obj.put("process", progress);
            if (error == 0) {
                msg = "downloading";
            }
            obj.put("msg", msg);
            if (progressFunc != null) {
                progressFunc.apply(new Object[]{obj});
            }
            return;
        }
    }

    /***
     * 上传文件完成
     **/
    class UploadCompletionFunction implements JBCallback {
        /**
         * Page's onComplete for the upload; null means the result is built but not delivered.
         */
        private JBCallback completionFunc;

        public UploadCompletionFunction(JBCallback completionFunc) {
            this.completionFunc = completionFunc;
        }

        @Override
        public void apply(Object... args) {
            // Reads fileID from args[0], the error flag from args[1] and a result index from
            // args[4]; args[2] and args[3] are not read. Fewer than five arguments end the call
            // silently.
            if (args.length < 5) return;
            String fileID = (String) args[0];
            int error = (int) args[1];
            int msgIndex = (int) args[4];
            JSONObject jsObj = new JSONObject();
            // msg and code start as empty strings, so an error with an unrecognised index sends
            // code "".
            jsObj.put("msg", "");
            jsObj.put("code", "");
            jsObj.put("fileID", fileID);
            jsObj.put("error", error);
            if (error != 0) {
                // Any non-zero error is normalised to 1. The index then selects one of three
                // HttpFileDownloadLogic codes with matching text. For example, error 7 with
                // NETWORK_UNCONNECTED gives {error: 1, code: NETWORK_UNCONNECTED, msg: network
                // text}.
                jsObj.put("error", 1);
                if (msgIndex == HttpFileDownloadLogic.NETWORK_UNCONNECTED) {
                    jsObj.put("code", HttpFileDownloadLogic.NETWORK_UNCONNECTED);
                    jsObj.put("msg", "当前网络不可用，请稍候重试");
                } else if (msgIndex == HttpFileDownloadLogic.DOWN_LOAD_ERROR) {
                    jsObj.put("code", HttpFileDownloadLogic.DOWN_LOAD_ERROR);
                    jsObj.put("msg", "下载失败，请稍候重试");
                } else if (msgIndex == HttpFileDownloadLogic.DOWN_LOAD_FILE_DANGEROUS) {
                    jsObj.put("code", HttpFileDownloadLogic.DOWN_LOAD_FILE_DANGEROUS);
                    jsObj.put("msg", "当前文件可能有风险，无法下载");
                }
                else jsObj.put("msg", "未知错误");
            } else {
                // Without an error the defaults are "success" and 200. The two separate ifs below
                // can replace them with EXISTS (204) or the scanning code.
                jsObj.put("msg", "success");
                jsObj.put("code", SUCCESS);
                if (msgIndex == HttpFileDownloadLogic.FILE_EXIST) {
                    jsObj.put("msg", "file exsit");
                    jsObj.put("code", EXISTS);
                }
                if (msgIndex == HttpFileDownloadLogic.FILD_DOWNLOAD_ERROR_FILE_IS_SCANNING) {
                    jsObj.put("msg", "file is scanning");
                    jsObj.put("code", HttpFileDownloadLogic.FILD_DOWNLOAD_ERROR_FILE_IS_SCANNING);
                }
            }
            if (completionFunc != null) completionFunc.apply(new Object[]{jsObj});
            return;
        }
    }

    /**
     * 下载
     **/
    class DownloadReadyFunction implements JBCallback {
        /**
         * Page's onReady for a download; may be null.
         */
        private JBCallback readyFunc;

        public DownloadReadyFunction(JBCallback readyFunc) {
            this.readyFunc = readyFunc;
        }

        @Override
        public void apply(Object... args) {
            // Same gate as the upload ready adapter: a present, non-zero second argument
            // suppresses the notification, and only the file id is reported.
            int twiceEntrance = 0;
            if (args.length >= 2) {
                twiceEntrance = (Integer) args[1];
            }
            // 返回文件ID给Js
            if (twiceEntrance == 0) {
                JSONObject jsonObj = new JSONObject();
                String fileID = (String) args[0];
                jsonObj.put("fileID", fileID);
                if (readyFunc != null) {
                    readyFunc.apply(new Object[]{jsonObj});
                }
            }
            return;
        }

    }

    /**
     * Turns download progress events into onProgress payloads.
     */
    class DownloadProgessFunction implements JBCallback {
        private JBCallback progressFunc;

        public DownloadProgessFunction(JBCallback progressFunc) {
            this.progressFunc = progressFunc;
        }

        @Override
        public void apply(Object... args) {
            // Needs (fileID, error, total, progress); args[2] is skipped. error 0 maps to 201 and
            // msg "downloading", anything else to 400 and msg "download fail".
            if (args.length < 4) return;
            String fileID = (String) args[0];
            int error = (int) args[1];
            int progress = (int) args[3];
            int code;
            if (error == 0) {
                code = PREGRESSING;
            } else {
                code = ERROR;
            }
            JSONObject jsonObj = new JSONObject();
            String msg = "download fail";
            jsonObj.put("fileID", fileID);
            jsonObj.put("code", code);
            jsonObj.put("process", progress);
            if (error == 0) {
                msg = "downloading";
            }
            jsonObj.put("msg", msg);
            if (progressFunc != null) {
                progressFunc.apply(new Object[]{jsonObj});
            }
            return;
        }
    }

    /***
     * 下载完成
     **/
    class DownloadCompletionFunction implements JBCallback {
        /**
         * Page's onComplete for the download; ResumeCompletionFunction inherits this field and all
         * the logic below.
         */
        private JBCallback completionFunc;

        public DownloadCompletionFunction(JBCallback completionFunc) {
            this.completionFunc = completionFunc;
        }

        @Override
        public void apply(Object... args) {
            // Reads only args[0], args[1] and args[4]; fewer than five arguments produce no
            // callback.
            if (args.length < 5) {
                return;
            }
            String fileID = (String) args[0];
            int error = (int) args[1];
            int msgIndex = (int) args[4];

            JSONObject jsObj = new JSONObject();
            jsObj.put("msg", "");
            jsObj.put("code", "");
            jsObj.put("fileID", fileID);
            jsObj.put("error", error);

            // A non-zero error sets "error" to 1 and picks code and text from the three known
            // indexes. An unknown index keeps code "" with the unknown-error text.
            if (error != 0) {
                jsObj.put("error", 1);
                if (msgIndex == HttpFileDownloadLogic.NETWORK_UNCONNECTED) {
                    jsObj.put("code", HttpFileDownloadLogic.NETWORK_UNCONNECTED);
                    jsObj.put("msg", "当前网络不可用，请稍候重试");
                } else if (msgIndex == HttpFileDownloadLogic.DOWN_LOAD_ERROR) {
                    jsObj.put("code", HttpFileDownloadLogic.DOWN_LOAD_ERROR);
                    jsObj.put("msg", "下载失败，请稍候重试");
                } else if (msgIndex == HttpFileDownloadLogic.DOWN_LOAD_FILE_DANGEROUS) {
                    jsObj.put("code", HttpFileDownloadLogic.DOWN_LOAD_FILE_DANGEROUS);
                    jsObj.put("msg", "当前文件可能有风险，无法下载");
                } else {
                    jsObj.put("msg", "未知错误");
                }
            } else {
                // Success defaults to 200. The later if wins should both index checks match, so
                // the scanning code overrides EXISTS in that case.
                jsObj.put("msg", "success");
                jsObj.put("code", SUCCESS);
                if (msgIndex == HttpFileDownloadLogic.FILE_EXIST) {
                    jsObj.put("msg", "file exsit");
                    jsObj.put("code", EXISTS);
                }
                if (msgIndex == HttpFileDownloadLogic.FILD_DOWNLOAD_ERROR_FILE_IS_SCANNING) {
                    jsObj.put("msg", "file is scanning");
                    jsObj.put("code", HttpFileDownloadLogic.FILD_DOWNLOAD_ERROR_FILE_IS_SCANNING);
                }
            }

            if (completionFunc != null) {
                completionFunc.apply(new Object[]{jsObj});
            }
            return;
        }
    }

    /**
     * 恢复
     ***/
    class ResumeReadyFunction implements JBCallback {
        /**
         * Page's onReady for a resumed task; may be null.
         */
        private JBCallback readyFunc;

        public ResumeReadyFunction(JBCallback readyFunc) {
            this.readyFunc = readyFunc;
        }

        @Override
        public void apply(Object... args) {
            int twiceEntrance = 0;
            // A present, non-zero second argument suppresses the ready event; otherwise {fileID}
            // is sent.
            if (args.length >= 2) {
                twiceEntrance = (Integer) args[1];
            }
            // 返回文件ID给Js
            if (twiceEntrance == 0) {
                JSONObject jsonObj = new JSONObject();
                String fileID = (String) args[0];
                jsonObj.put("fileID", fileID);
                if (readyFunc != null) {
                    readyFunc.apply(new Object[]{jsonObj});
                }
            }
            return;
        }
    }

    /**
     * Adds nothing: resumed tasks report completion exactly as downloads do, including the
     * five-argument requirement and the code mapping.
     */
    class ResumeCompletionFunction extends DownloadCompletionFunction {

        public ResumeCompletionFunction(JBCallback completionFunc) {
            super(completionFunc);
        }
    }

    /**
     * Same mapping as DownloadProgessFunction for resumed tasks: four arguments are required, with
     * code 201 for no error and 400 otherwise.
     */
    class ResumeProgessFunction implements JBCallback {
        private JBCallback progressFunc;

        public ResumeProgessFunction(JBCallback progressFunc) {
            this.progressFunc = progressFunc;
        }

        @Override
        public void apply(Object... args) {
            if (args.length < 4) {
                return;
            }
            String fileID = (String) args[0];
            int error = (int) args[1];
            // Only args[3] is exposed to the page as "process"; args[2] is not read.
            int progress = (int) args[3];
            int code;
            if (error == 0) {
                code = PREGRESSING;
            } else {
                code = ERROR;
            }
            JSONObject jsonObj = new JSONObject();
            String msg = "download fail";
            jsonObj.put("fileID", fileID);
            jsonObj.put("code", code);
            jsonObj.put("process", progress);
            if (error == 0) {
                msg = "downloading";
            }
            jsonObj.put("msg", msg);
            if (progressFunc != null) {
                progressFunc.apply(new Object[]{jsonObj});
            }
            return;
        }
    }

    //cancel
    class FileDeleteFunction implements JBCallback {
        /**
         * Task id captured at registration; apply does not read it.
         */
        private String taskId;
        private JBCallback fileDeleteFunction;

        public FileDeleteFunction(String taskId, JBCallback fileDeleteFunction) {
            this.taskId = taskId;
            this.fileDeleteFunction = fileDeleteFunction;
        }

        @Override
        public void apply(Object... args) {

            // A null or empty argument list produces no callback.
            if (args == null || args.length == 0) {
                return;
            }
            JSONObject jsonObject = new JSONObject();
            // Every reported cancel result carries code 400 (ERROR), and args[0] is passed through
            // as the "error" field.
            jsonObject.put("code", ERROR);

            if (fileDeleteFunction != null) {
                jsonObject.put("error", args[0]);
                fileDeleteFunction.apply(new Object[]{jsonObject});
            }
            return;
        }

    }

    /**
     * Forwards the chooser's result to the page. thumb and multiple are stored at registration but
     * not read when the result arrives.
     */
    class FileChooserFunction implements JBCallback {
        JBCallback fileChooserFunction;
        int thumb;
        int multiple;

        public FileChooserFunction(int thumb, int multiple, JBCallback fileChooserFunction) {
            this.thumb = thumb;
            this.multiple = multiple;
            this.fileChooserFunction = fileChooserFunction;
        }

        @Override
        public void apply(Object... args) {
            // Nothing is sent for a null or empty argument list, or when args[0] is null;
            // otherwise args[0] is passed on as-is.
            if (args == null || args.length == 0) {
                return;
            }
            Object item = args[0];
            if (item != null) {
                //返回文件选择的数据给JS
                Object file = item;

                LogUtil.d(TAG, "chooseFile onComplete item: " + item);
                if (fileChooserFunction != null) {
                    fileChooserFunction.apply(new Object[]{file});
                }
                LogUtil.d(TAG, "chooseFile onComplete: " + file);
            }
            return;
        }
    }

    //查询某个下载任务状态
    class FILE_TASK_STATUS_FUNCTION implements JBCallback {
        /**
         * Task id captured at registration; the status arrives as args[0] and is not matched
         * against it.
         */
        private String taskId;
        private JBCallback completionFunc;

        public FILE_TASK_STATUS_FUNCTION(String taskId, JBCallback completionFunc) {
            this.taskId = taskId;
            this.completionFunc = completionFunc;
        }

        @Override
        public void apply(Object... args) {
            // No arguments means no callback.
            if (args == null || args.length == 0) {
                return;
            }

            JSONObject jsonObject = new JSONObject();
            // ERROR is only a placeholder: every branch that sends overwrites code. A non-Integer
            // args[0], or a status outside 0 to 3, sends nothing.
            jsonObject.put("code", ERROR);
            if (args[0] instanceof Integer) {
                int status = (int) args[0];
                // Status 0 is reported as downloading with the file-is-downloading code, 1 as 200
                // success, 2 as a retryable download error, and 3 as task-not-exist. For example,
                // args (1) gives {code: 200, msg: "success"}.
                if (status == 0) {
                    jsonObject.put("msg", "downloading");
                    jsonObject.put("code", HttpFileDownloadLogic.FILD_DOWNLOAD_ERROR_FILE_IS_DOWNLOADING);
                    if (completionFunc != null) {
                        completionFunc.apply(new Object[]{jsonObject});
                    }
                } else if (status == 1) {//success
                    jsonObject.put("msg", "success");
                    jsonObject.put("code", SUCCESS);
                    if (completionFunc != null) {
                        completionFunc.apply(new Object[]{jsonObject});
                    }
                } else if (status == 2) { //netError
                    jsonObject.put("msg", "net error please try again");
                    jsonObject.put("code", HttpFileDownloadLogic.FILD_DOWNLOAD_ERROR_FILE_DOWNLOAD_ERROR);
                    if (completionFunc != null) {
                        completionFunc.apply(new Object[]{jsonObject});
                    }
                } else if (status == 3) { //removed
                    jsonObject.put("msg", "downloading task not exist");
                    jsonObject.put("code", HttpFileDownloadLogic.DOWN_LOAD_TASK_NOT_EXIST);
                    if (completionFunc != null) {
                        completionFunc.apply(new Object[]{jsonObject});
                    }
                }
            }
            return;

        }
    }
}
