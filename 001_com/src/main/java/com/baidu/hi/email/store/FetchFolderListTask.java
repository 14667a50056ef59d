/*
 * Lists the mail folders of an Exchange mailbox and delivers them as a JSON string. runRequest
 * calls fetchFolderList, which points the service at a fixed endpoint and walks every folder under
 * the message-folder root page by page. It passes the collected folders to toFolderListJson, which
 * keeps only those of class IPF.Note. A non-empty JSON string is wrapped in a FolderEntity as its
 * key and passed to notifyResult; failures go to notifyError with a numeric code.
 */
package com.baidu.hi.email.store;

import com.baidu.hi.utils.LogUtil;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import microsoft.exchange.webservices.data.core.exception.http.EWSHttpException;
import microsoft.exchange.webservices.data.search.FindFoldersResults;
import microsoft.exchange.webservices.data.core.enumeration.search.FolderTraversal;
import microsoft.exchange.webservices.data.search.FolderView;
import microsoft.exchange.webservices.data.core.exception.service.local.ServiceLocalException;
import microsoft.exchange.webservices.data.core.exception.service.remote.ServiceRequestException;
import microsoft.exchange.webservices.data.Strings;
import microsoft.exchange.webservices.data.core.enumeration.property.WellKnownFolderName;
import microsoft.exchange.webservices.data.core.service.folder.Folder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchFolderListTask extends ExchangeSyncTask {

    private static final String TAG = FetchFolderListTask.class.getSimpleName();

    public FetchFolderListTask(ResultListener listener) {
        super(listener);
    }

    /**
     * Each kept folder becomes an object with folderId, parentFolderId, childFolderCount and
     * displayName. A folder whose class cannot be read is skipped, and a property that throws is
     * left out of that object while the rest are kept. A JSONException anywhere returns null for
     * the whole list.
     */
    private String toFolderListJson(ArrayList<Folder> folders) {
        try {
            JSONArray folderJSONArray = new JSONArray();
            for (Folder folder : folders) {
                boolean isCorrectType = false;
                try {
                    if ("IPF.Note".equals(folder.getFolderClass())) {
                        isCorrectType = true;
                    }
                } catch (ServiceLocalException e) {
                    e.printStackTrace();
                }
                if (!isCorrectType) {
                    continue;
                }

                JSONObject folderJSONObj = new JSONObject();
                folderJSONObj.put("folderId", folder.getId());
                LogUtil.d(TAG, "DEBUG_MAIL::folderId: " + folder.getId());
                try {
                    folderJSONObj.put("parentFolderId", folder.getParentFolderId());
                } catch (ServiceLocalException e) {
                    e.printStackTrace();
                }
                try {
                    folderJSONObj.put("childFolderCount", folder.getChildFolderCount());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (ServiceLocalException e) {
                    e.printStackTrace();
                }
                try {
                    folderJSONObj.put("displayName", folder.getDisplayName());
                    LogUtil.d(TAG, "DEBUG_MAIL::FolderName:" + folder.getDisplayName());
                } catch (ServiceLocalException e) {
                    e.printStackTrace();
                }
                folderJSONArray.put(folderJSONObj);
            }
            return folderJSONArray.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    private String fetchFolderList() {
        LogUtil.d(TAG, "getFolderList start");
        ArrayList<Folder> folders = new ArrayList<>();
        try {
            // The service URL is overwritten with a fixed endpoint on each run, before the root
            // folder is bound.
            exchangeService.setUrl(new URI("https://mail.corp.example/EWS/exchange.asmx"));
            Folder rootFolder = Folder.bind(exchangeService, WellKnownFolderName.MsgFolderRoot);
            FindFoldersResults findResults = null;
            // Deep traversal returns folders at every level below the root, 64 per request.
            FolderView view = new FolderView(64);
            view.setTraversal(FolderTraversal.Deep);
            view.setOffset(0);
            do {
                findResults = rootFolder.findFolders(view);

                LogUtil.d("getFolderList", "findFolders:" + findResults.getFolders().size()
                        + "total:" + findResults.getTotalCount());
                folders.addAll(findResults.getFolders());
                // The offset advances by the number returned until the server reports no more; 150
                // folders take requests at offsets 0, 64 and 128.
                view.setOffset(view.getOffset() + findResults.getFolders().size());
            } while (findResults.isMoreAvailable());

            LogUtil.d(TAG, "getFolderList normal end");
            return toFolderListJson(folders);
        }catch (URISyntaxException e){
            // Code 5 is used only for a malformed URI; the other codes match the other fetch
            // tasks.
            notifyError(5,"URI参数错误");
            LogUtil.e(TAG, "", e);
        }catch (EWSHttpException e) {
            LogUtil.e(TAG, "", e);
            notifyError(1, "HTTP 请求出错误");
        } catch (ServiceRequestException e) {
            if (e.getCause() instanceof UnknownHostException) {
                e.printStackTrace();
                notifyError(1, "无法连接到服务器");
            } else {
                if (Strings.UserNameOrPasswordInvalid.equals(e.getMessage())) {
                    notifyError(2, "用户名或者密码错误");
                } else {
                    notifyError(3, "EWS 请求请求错误");
                }
            }
            LogUtil.e(TAG, "", e);
        } catch (Exception|Error e) {
            notifyError(3, "处理异常");
            LogUtil.e(TAG, "", e);
        }
        LogUtil.d(TAG, "getFolderList normal end");
        return null;
    }

    @Override
    public boolean execute(EmailItem item) {
        return false;
    }

    @Override
    public boolean equals(Object o) {
        // Any two FetchFolderListTask instances are equal, so every folder-list request counts as
        // the same task.
        if (this == o || o instanceof FetchFolderListTask) {
            return true;
        }
        return false;
    }

    @Override
    public void runRequest() {
        LogUtil.d(TAG, "start: get folder");
        String folderList = fetchFolderList();
        // An empty folder list still serializes to "[]", which is non-empty, so the listener
        // receives it; only the null from an error or JSON failure is dropped.
        if (folderList != null && folderList.length() > 0) {
            FolderEntity entity = new FolderEntity();
            entity.setKey(folderList);
            notifyResult(entity);
        }
    }
}
