/*
 * Opens a shared or received file in a viewer plugin chosen by package name, then carries out the
 * actions the viewer reports back. A caller gets the shared instance with a context and stores the
 * package, title, file path and source message or shared file with setParams. It then calls
 * checkPluginAndOpen, which shows an open-mode dialog, or calls openDocument directly.
 * openDocument builds a JSON parameter string of enabled actions and hands it to the plugin
 * together with mInvokeCallback. That callback dispatches on the status code: a not-installed
 * status starts installPlugin, whose success reopens the document, and other codes forward, save,
 * open in another app or send to an enterprise app using the stored fields. All of this state
 * lives in the singleton and the static context, so each step acts on whatever setParams and
 * getInstance stored last.
 */
package com.baidu.hi.logic;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.baidu.hi.HiApplication;
import com.baidu.hi.activities.SelectActivity;
import com.baidu.hi.common.AccountManager;
import com.baidu.hi.common.Constant;
import com.baidu.hi.common.PreferenceUtil;
import com.baidu.hi.eapp.entity.EappEntity;
import com.baidu.hi.eapp.logic.CorpLogic;
import com.baidu.hi.eapp.logic.EappLogic;
import com.baidu.hi.email.R;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.file.fileshare.FShareFile;
import com.baidu.hi.http.ConnectionListener;
import com.baidu.hi.http.HttpClientMgr;
import com.baidu.hi.http.HttpHeader;
import com.baidu.hi.plugin.HiPluginAPIManager;
import com.baidu.hi.plugin.HiPluginDownloadManager;
import com.baidu.hi.plugin.HiPluginImpl;
import com.baidu.hi.utils.AppInfoUtil;
import com.baidu.hi.utils.BitmapUtil;
import com.baidu.hi.utils.FileTypeUtils;
import com.baidu.hi.utils.FileUtil3;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.ShareUtils;
import com.baidu.hi.utils.StringUtils2;
import com.baidu.searchbox.aps.base.Plugin;
import com.baidu.searchbox.aps.base.manager.PluginGroupManager;
import com.baidu.searchbox.aps.center.install.api.PluginInstallCallback;
import com.baidu.searchbox.plugin.api.InvokeCallback;

import java.io.File;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocumentLogic {
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile DocumentLogic instance;

    /**
     * Plugin package to open. It is the key for the plugin group lookup and for the per-package
     * open preferences, and it must be non-null because getTitle switches on it and openDocument
     * calls equals on it.
     */
    String packageName;

    String filePath;

    /**
     * Message the file came from. forward, forwardToEcloud and saveToAlbum use it ahead of
     * fShareFile, and addCustomFace needs it.
     */
    ChatMessage2 chatInformation;

    FShareFile fShareFile;

    /**
     * Static and replaced on every getInstance call, so toasts and later callbacks use whichever
     * context was passed last; the destroy status sets it to null.
     */
    static Context context;

    private String title;

    private DocumentLogic() {
        super();
    }


    /**
     * Passed to the plugin by openDocument. Every status is turned into a log label, and some
     * statuses also trigger an action on the fields stored by setParams.
     */
    private final InvokeCallback mInvokeCallback = new InvokeCallback() {

        @Override
        public void onResult(int status, String resInfo) {
            String statusDesc = "unknown";
            switch (status) {
                case 0:
                    statusDesc = "STATUS_CODE_SUCCESS";
                    break;

                case -4:
                    statusDesc = "STATUS_CODE_INTERCEPT";
                    break;

                case -3:
                    statusDesc = "STATUS_CODE_LOAD_CLASS_ERROR";
                    break;

                case -2:
                    statusDesc = "STATUS_CODE_NOT_INSTALL";
                    installPlugin();
                    break;

                case -1:
                    statusDesc = "STATUS_CODE_NOT_SUPPORT";
                    break;

                case -101:
                    statusDesc = "JSON DATA ERROR";
                    Toast.makeText(context, R.string.fshare_result_open_fail, Toast.LENGTH_SHORT).show();
                    break;

                case 1003:
                    statusDesc = "DESTROY";
                    // After this the callbacks in sendToEapp find a null context and return early.
                    chatInformation = null;
                    fShareFile = null;
                    context = null;
                    break;

                case 1001:
                    statusDesc = "FORWARD";
                    // Passes needLastSend as true to the message forwarder.
                    forward(true);
                    break;

                case 1005:
                    // Only logged; openDocument always sends has_forward_note as false.
                    statusDesc = "FORWARD_NOTE";
                    break;

                case 1004:
                    statusDesc = "FORWARD_TO_ECLOUD";
                    forwardToEcloud();
                    break;

                case 1006:
                    statusDesc = "SAVE_TO_ALBUM";
                    saveToAlbum();
                    break;

                case 1007:
                    statusDesc = "SAVE_TO_STICKER";
                    addCustomFace();
                    break;

                case 1002:
                    statusDesc = "OTHER_APP_OPEN";
                    // Same action as choosing the second dialog item in showPluginChooseDialog.
                    Intent intent = FileTypeUtils.getOpenFileIntent(context, filePath);
                    FileTypeUtils.startActivitySafely(context, intent);
                    break;

                default:
                    // any other status is the agent id of the app the file is sent to
                    statusDesc = "SEND_TO_EAPP";
                    sendToEapp(status);
                    break;
            }
            LogUtil.D("DocumentLogic", "APS_DEV" + "::" + "InvokeCallback.onResult: " + status
                    + " status: " + statusDesc + " info: " + resInfo);
        }
    };


    /**
     * The lock is taken only while the instance is still null. The context is overwritten on every
     * call, even when the instance already exists: after getInstance(A) and then getInstance(B),
     * all later toasts use B.
     */
    public static DocumentLogic getInstance(final Context context) {
        if (instance == null) {
            synchronized (DocumentLogic.class) {
                if (instance == null) {
                    instance = new DocumentLogic();
                }
            }
        }
        DocumentLogic.context = context;
        return instance;
    }

    /**
     * Overwrites all five fields without null checks; values from an earlier document are not
     * kept.
     */
    public void setParams(String packageName, String title, String filePath, ChatMessage2 chatInformation, FShareFile fShareFile) {
        this.packageName = packageName;
        this.filePath = filePath;
        this.chatInformation = chatInformation;
        this.fShareFile = fShareFile;
        this.title = title;
    }

    /**
     * Maps four known viewer packages to their string resources and uses the default plugin name
     * for any other package. For example, "com.baidu.hi.txtreader" gives plugin_txt. installPlugin
     * uses this as the download listener label; openDocument sends the stored title instead.
     */
    public String getTitle() {
        int id = R.string.plugin_default;
        switch (packageName) {
            case "com.baidu.hi.pdfviewer":
                id = R.string.plugin_pdf;
                break;
            case "com.baidu.hi.txtreader":
                id = R.string.plugin_txt;
                break;
            case "com.baidu.hi.largeimageviewer":
                id = R.string.plugin_image_viewer;
                break;
            case "com.baidu.hi.office":
                id = R.string.plugin_office;
                break;
        }
        return HiApplication.context.getString(id);
    }

    /**
     * Forwarding is offered only when there is a message or a shared file to forward and the
     * message does not forbid it.
     */
    public void openDocument() {
        boolean enableForward = true;
        if (fShareFile == null && chatInformation == null) {
            enableForward = false;
        }
        if (chatInformation != null && chatInformation.isForwardForbidden()) {
            enableForward = false;
        }

        boolean enableEcloudForward = true;
        // Cloud forwarding needs agent permission. It is then on when the shared file has a file
        // id and a target type other than 7. It is off when the message is missing, has type 7, or
        // lacks a shared file with a file id. Otherwise it stays true: for example, a null
        // fShareFile and a type-1 message whose shared file has an id.
        if(SdUrlManager.getInstance().checkAgentPermission(SdUrlManager.getInstance().getSdurl())) {
            if (fShareFile != null && fShareFile.targetType != 7 && fShareFile.fileId != null) {
                enableEcloudForward = true;
            } else if (chatInformation == null || chatInformation.msgType == 7
                    || chatInformation.getFShareFile() == null || chatInformation.getFShareFile().fileId == null) {
                enableEcloudForward = false;
            }
        }else{
            enableEcloudForward = false;
        }
        boolean enableForwardNote = false;
        boolean enableSaveToSticker = false;
        // Only the large image viewer offers saving the file as a sticker.
        if (packageName.equals("com.baidu.hi.largeimageviewer")) {
            enableSaveToSticker = true;
        }
        // The JSON is built by string concatenation. JSONObject.quote escapes the path and title,
        // and the booleans print as true or false, for example
        // {"file_path":"/a.pdf","title":"T","has_forward":true,...}. The closing brace is added
        // only after the optional app list.
        String params = "{"
                + "\"" + "file_path" + "\":" + JSONObject.quote(filePath) + ","
                + "\"" + "title" + "\":" + JSONObject.quote(title)
                + "," + "\"" + "has_forward" + "\":" + enableForward
                + "," + "\"" + "has_forward_ecloud" + "\":" + enableEcloudForward
                + "," + "\"" + "has_forward_note" + "\":" + enableForwardNote
                + "," + "\"" + "has_save_to_sticker" + "\":" + enableSaveToSticker;

        // list the apps of the current corp that files can be sent to
        if (CorpLogic.getInstance().isCurrentCorpAuthed()) {
            // Menu names are keyed by agent id. Each entry becomes an object such as
            // {"agentid":5,"appname":"X"} in the has_send_to_eapp array, and those ids come back
            // as statuses in the callback's default branch.
            Map<Long, String> menuNames = EappLogic.getInstance().getContactMenuNames(3);
            // With no apps, the has_send_to_eapp key is left out entirely.
            if (!menuNames.isEmpty()) {
                StringBuilder paramBuilder = new StringBuilder(params);
                try {
                    paramBuilder.append(",\"has_send_to_eapp\":");
                    JSONArray jsonArray = new JSONArray();
                    for (Long appId : menuNames.keySet()) {
                        JSONObject obj = new JSONObject();
                        obj.put("agentid", appId);
                        obj.put("appname", menuNames.get(appId));
                        jsonArray.put(obj);
                    }
                    paramBuilder.append(jsonArray.toString());
                } catch (JSONException e) {
                    LogUtil.e("DocumentLogic", "", e);
                }
                params = paramBuilder.toString();
            }
        }
        params += "}";
        LogUtil.i("DocumentLogic", params);
        // The plugin reports back through mInvokeCallback, which can call this method again after
        // an install.
        HiPluginImpl.getInstance().documentViewer(context, packageName, params, mInvokeCallback);
    }

    /**
     * Prefers the installed plugin over a pending update, parses its apkSize, and always ends in
     * showPluginChooseDialog. For example, "2048" shows the dialog at once with 2048. An empty or
     * unparsable size stays 0 and triggers a request to the download URL. A missing group or
     * plugin shows the dialog with size 0.
     */
    public void checkPluginAndOpen() {
        PluginGroupManager.PluginGroup group = PluginGroupManager.getAllPluginGroup(context).get(packageName);
        Plugin plugin = null;
        if (group != null) {
            if (group.installPlugin != null) {
                plugin = group.installPlugin;
            } else if (group.updatePlugin != null) {
                plugin = group.updatePlugin;
            }
        }
        if (plugin != null) {
            LogUtil.D("DocumentLogic", "APS_DEV" + "::" +
                    "--Plugin Info--" + "apkSize:" + plugin.apkSize + "---downloadUrl:" + plugin.downloadUrl);
            // Stays 0 when parsing fails, which routes to the size request below.
            int fileSize = 0;
            if (!TextUtils.isEmpty(plugin.apkSize)) {
                try {
                    fileSize = Integer.parseInt(plugin.apkSize);
                } catch (Exception e) {
                    LogUtil.E("DocumentLogic", e.getMessage());
                }
            }
            if (fileSize == 0) {
                // size unknown, take it from the content-length header of the download
                HttpClientMgr.getInstance().request(plugin.downloadUrl, null, null, new ConnectionListener() {
                    @Override
                    public void setProxy(Proxy proxy) {

                    }

                    @Override
                    public void onSuccess(int statusCode, HttpHeader[] headers, String response) {
                        LogUtil.w("DocumentLogic", response);
                        showPluginChooseDialog(0);
                    }

                    @Override
                    public void onRedirect(String url) {

                    }

                    // The download size is read from a header named content-length in any letter
                    // case, and the dialog is shown with the first match, or with size 0 if none.
                    @Override
                    public void onFailure(int statusCode, HttpHeader[] headers, String message) {
                        int size = 0;
                        if (headers != null) {
                            for (HttpHeader header : headers) {
                                if ("content-length".equalsIgnoreCase(header.getName())) {
                                    try {
                                        size = Integer.parseInt(header.getValue());
                                    } catch (NumberFormatException e) {
                                        LogUtil.E("DocumentLogic", e.getMessage());
                                    }
                                    break;
                                }
                            }
                        }
                        showPluginChooseDialog(size);
                    }
                });
            } else {
                showPluginChooseDialog(fileSize);
            }
        } else {
            showPluginChooseDialog(0);
        }

    }

    /**
     * Registers a download-state listener labelled with getTitle and then starts the install.
     * Result 1 sets the open mode to 0 and reopens the document. Result 2 clears the remembered
     * choice and resets the mode to -1, so the chooser is asked again. Result 3 only asks for a
     * restart.
     */
    void installPlugin() {
        HiPluginDownloadManager.getInstance(context).addStateChangeListener(packageName,
                getTitle(), false);
        HiPluginAPIManager.getInstance().startInstall(context, packageName, new PluginInstallCallback() {

            @Override
            public void onResult(final String packageName, int installResult, String installResultString) {
                LogUtil.D("DocumentLogic", "APS_DEV" + "::" + "installPlugin-----installCallback----" + installResult);
                switch (installResult) {
                    case 1:
                        PreferenceUtil.setPluginOpenMode(packageName, 0);
                        showToast(R.string.plugin_update_to_latest);
                        // The callback's packageName parameter shadows the field. The document is
                        // reopened only if setParams has not switched to another plugin in the
                        // meantime.
                        if (packageName.equals(DocumentLogic.this.packageName)) {
                            openDocument();
                        }
                        break;
                    case 2:
                        PreferenceUtil.setPluginRememberChoice(packageName, false);
                        PreferenceUtil.setPluginOpenMode(packageName, -1);
                        showToast(R.string.plugin_install_failed);
                        break;
                    case 3:
                        showToast(R.string.plugin_need_restart);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Posts to the main thread so it can be called from the install callback. The context is read
     * when the runnable runs, not when it is posted.
     */
    void showToast(final int id) {
        HiApplication.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, id, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Builds a one-message list. It uses the chat message as is, or else a new message of content
     * type 37 wrapping fShareFile. Target types 6 and 2 set a group id, and any other type sets a
     * target uid.
     */
    void forward(boolean needLastSend) {
        ArrayList<ChatMessage2> chatMessages = new ArrayList<>();
        ChatMessage2 msg = null;
        if (chatInformation != null) {
            msg = chatInformation;
        } else if (fShareFile != null) {
            msg = new ChatMessage2();
            msg.setContentType(37);
            msg.setFShareFile(fShareFile);
            msg.setChatType(fShareFile.targetType);
            if (fShareFile.targetType == 6 || fShareFile.targetType == 2) {
                msg.setGroupId(fShareFile.targetId);
            } else {
                msg.setTargetUid(fShareFile.targetId);
            }
        }
        // Reached when both sources are null, for example after the destroy status.
        if (msg == null) {
            Toast.makeText(context, R.string.fshare_status_fail, Toast.LENGTH_SHORT).show();
            return;
        }
        chatMessages.add(msg);
        // Forwarding runs only when the current context is a SelectActivity; with any other
        // context the method does nothing more.
        if (context instanceof SelectActivity) {
            MessageManager.getInstance().forwardMessages((SelectActivity) context, chatMessages, false, false, needLastSend);
        }
    }

    /**
     * Looks up the app's details asynchronously and sends the stored file path once they arrive.
     * Both callbacks check the context first because the destroy status may have cleared it while
     * the lookup was pending.
     */
    void sendToEapp(long agentId) {
        EappLogic.getInstance().getEappDetail(agentId, new EappLogic.DetailCallback() {
            @Override
            public void onDetail(EappEntity eappEntity) {
                if (context == null) {
                    return;
                }
                if (StringUtils2.isValidPath(filePath)) {
                    EappLogic.getInstance().sendFileToApp(context, filePath, eappEntity);
                } else {
                    Toast.makeText(context, context.getString(R.string.short_error_system), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail() {
                if (context == null) {
                    return;
                }
                Toast.makeText(context, context.getString(R.string.send_to_app_send_failure), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * A chat message is used only if it carries a shared file. Otherwise a message is built from
     * fShareFile with content type 37 when another user uploaded it and 38 when the current user
     * did.
     */
    void forwardToEcloud() {
        ChatMessage2 msg = null;
        if (chatInformation != null && chatInformation.isFShareMessage()) {
            msg = chatInformation;
        } else if (fShareFile != null) {
            msg = new ChatMessage2();
            if (fShareFile.uploaderUid != AccountManager.getInstance().getUid()) {
                msg.setContentType(37);
            } else {
                msg.setContentType(38);
            }
            msg.setFShareFile(fShareFile);
            msg.setChatType(fShareFile.targetType);
            if (msg.isGroupChat()) {
                msg.setGroupId(fShareFile.targetId);
            } else {
                msg.setTargetUid(fShareFile.targetId);
            }
        }
        if (msg == null) {
            Toast.makeText(context, R.string.fshare_status_fail, Toast.LENGTH_SHORT).show();
            return;
        }
        // One-to-one chats target the sender for received messages and the current user for sent
        // ones; group chats target the group. For example, a received message from uid 12345
        // passes "12345".
        long targetId;
        if (!msg.isGroupChat()) {
            if (msg.isReceivedMessage()) {
                targetId = msg.getSenderUid();
            } else {
                targetId = AccountManager.getInstance().getUid();
            }
        } else {
            targetId = msg.getGroupId();
        }
        String resId = null;
        if (msg.getFShareFile() != null) {
            resId = msg.getFShareFile().fileId;
        }
        // Without a file id nothing is opened and no message is shown.
        if (!TextUtils.isEmpty(resId)) {
            ShareUtils.openHiApp(context, resId, targetId + "", null);
        }
    }

    /**
     * Takes the local copy at FILE_DIR plus the shared file's name. Unlike saveToAlbum, it never
     * falls back to fShareFile.
     */
    void addCustomFace() {
        if (chatInformation == null || chatInformation.getFShareFile() == null) {
            LogUtil.e("DocumentLogic", "CFACE::add custom from LOCAL fail because chatInformation or its shared file is null.");
            return;
        }
        String localPath = Constant.FILE_DIR + chatInformation.getFShareFile().fileName;
        ExpressionLogic.getInstance().addCustomFaceFromFile(localPath, chatInformation, "", "", "", new ExpressionLogic.CustomFaceCallback() {
            @Override
            public void onSuccess() {
                HiApplication.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, R.string.cface_add_loading_suc, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onFailure(final int errorCode) {
                LogUtil.e("DocumentLogic", "CFACE::add custom from LOCAL fail because errorCode: " + errorCode);
                HiApplication.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        int resId;
                        // Error 200 means a duplicate, 201 means the sticker limit was reached,
                        // and 707 means a network error; any other code shows the generic failure
                        // text.
                        switch (errorCode) {
                            case 200:
                                resId = R.string.cface_add_duplicate;
                                break;
                            case 201:
                                resId = R.string.cface_max_add_limit;
                                break;
                            case 707:
                                resId = R.string.alert_network_error;
                                break;
                            default:
                                resId = R.string.cface_add_loading_fail;
                                break;
                        }
                        Toast.makeText(context, context.getString(resId), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * The chat message's shared file is preferred, then fShareFile. Nothing is saved if neither is
     * present or the file is not on disk.
     */
    void saveToAlbum() {
        FShareFile shareFile = chatInformation != null ? chatInformation.getFShareFile() : fShareFile;
        if (shareFile == null) {
            return;
        }
        // Same path rule as addCustomFace, so only files already downloaded into FILE_DIR are
        // saved.
        String localPath = Constant.FILE_DIR + shareFile.fileName;
        File fileImage = new File(localPath);
        if (fileImage.exists()) {
            BitmapUtil.saveToAlbum(context, localPath);
        }
    }

    /**
     * Resets the remembered choice and open mode before showing the dialog, so an earlier choice
     * is discarded until the user picks again. The dialog is built on the main thread.
     */
    void showPluginChooseDialog(final int fileSize) {
        LogUtil.D("DocumentLogic", "APS_DEV" + "::" + "runUIAlert---fileSize----" + fileSize);
        PreferenceUtil.setPluginRememberChoice(packageName, false);
        PreferenceUtil.setPluginOpenMode(packageName, -1);
        HiApplication.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                String pluginName = AppInfoUtil.getAppName(HiApplication.context);
                String message = HiApplication.context.getString(R.string.plugin_choose_message);
                // A non-zero size is inserted as "(" plus the formatted size, and the closing
                // parenthesis is added in the format call below; the app name fills two
                // placeholders.
                String sizeInfo = fileSize == 0 ? "" : "(" + FileUtil3.formatSize(fileSize);
                message = String.format(message, pluginName,
                        sizeInfo + ")", pluginName);
                String[] listItems = HiApplication.context.getResources().getStringArray(com.baidu.hi.push.R.array.plugin_click_item);
                DialogManager.getInstance().showCheckListDialog(context, message, listItems, new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Item 0 stores mode 0 and opens the document in the plugin. Item 1 stores
                        // mode 1002 and hands the file to an external app. Any other position
                        // changes nothing.
                        switch (position) {
                            case 0:
                                PreferenceUtil.setPluginOpenMode(packageName, 0);
                                openDocument();
                                break;
                            case 1:
                                PreferenceUtil.setPluginOpenMode(packageName, 1002);
                                Intent intent = FileTypeUtils.getOpenFileIntent(context, filePath);
                                FileTypeUtils.startActivitySafely(context, intent);
                                break;
                        }

                    }
                }, true, true, new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The checkbox only records whether the choice should be remembered; the
                        // mode itself is stored when an item is clicked.
                        PreferenceUtil.setPluginRememberChoice(packageName, isChecked);
                    }
                });

            }
        });

    }
}
