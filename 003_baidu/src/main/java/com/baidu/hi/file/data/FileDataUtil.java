/*
 * Wraps the file server's HTTP JSON endpoints for chat files: listing the files of a conversation,
 * group or topic, deleting a file and forwarding one, plus building local file messages and
 * sending timing reports. getFileList picks a POST body for type 1 or GET query parameters
 * otherwise, then getMergedFileList parses the reply and marks each item with local download
 * state, delete permission and a file type. deleteFile and forwardFile each build a JSON body,
 * post it, parse the code and pass the outcome and a start timestamp to reportFileShare.
 * reportFileShare records either a success step or a failure detail and then reports. Every URL is
 * baseUrl plus a path chosen by the list type or the action.
 */
package com.baidu.hi.file.data;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.hi.BaseBridgeActivity;
import com.baidu.hi.HiApplication;
import com.baidu.hi.common.AccountUtil;
import com.baidu.hi.common.Constant;
import com.baidu.hi.dao.GroupFileManager;
import com.baidu.hi.db.GroupMemberDao;
import com.baidu.hi.dao.TopicFileManager;
import com.baidu.hi.dao.P2pMessageService;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.entity.Group;
import com.baidu.hi.entity.GroupMember;
import com.baidu.hi.entity.MessageChat;
import com.baidu.hi.entity.Topic;
import com.baidu.hi.file.bos.FileTypeHelper;
import com.baidu.hi.file.data.bean.FileDataBean;
import com.baidu.hi.file.data.bean.FileListItem;
import com.baidu.hi.file.db.FileListDBUtil;
import com.baidu.hi.file.fileshare.FSHARE_RESP_CODE;
import com.baidu.hi.file.fileshare.report.FailureDetail;
import com.baidu.hi.file.fileshare.report.FShareFileReport;
import com.baidu.hi.file.fileshare.report.ProcessStep;
import com.baidu.hi.logic.MessageManager;
import com.baidu.hi.logic.GroupManager;
import com.baidu.hi.logic.TopicManager;
import com.baidu.hi.http.HttpHeader;
import com.baidu.hi.utils.FileTypeUtil;
import com.baidu.hi.utils.FileUtil;
import com.baidu.hi.utils.LogUtil;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FileDataUtil {
    /**
     * Shared prefix for every endpoint here; the list, delete and forward URLs are each this value
     * plus a fixed path.
     */
    static final String baseUrl = Constant.FILE_SERVER_URL;

    /**
     * Forwarding uses one path for all source and target types; the direction travels in the
     * body's x2x field instead.
     */
    private static String getForwardUrl() {
        return baseUrl + "/forward";
    }

    /**
     * 获取群文件/会话文件列表.
     *
     * @param type      文件列表类型：群/会话/话题
     * @param fromId    discussionId/peerId/groupId
     * @param startPage 开始页数
     * @param pageSize  分页大小
     * @return List<FileListItem></>
     */
    public static List<FileListItem> getFileList(int type, long fromId, int startPage,
                                                 int pageSize) {
        JsonRequests.JsonHttpResponse httpResponse;
        // Type 1 posts a JSON body and turns the zero-based startPage into a one-based npage,
        // while other types send startPage unchanged as the s query parameter. For example,
        // startPage 0 becomes npage 1 for type 1 but s=0 for a group.
        if (type == 1) {
            String body = buildP2pFileListBody(fromId, startPage + 1, pageSize);
            httpResponse = JsonRequests.postJsonBody(
                    getFileListUrl(type), body);
        } else {
            Map<String, String> params = buildGroupFileListParams(fromId, startPage,
                    pageSize);
            httpResponse = JsonRequests.get(getFileListUrl(type), params);
        }
        return getMergedFileList(httpResponse, type, fromId);
    }

    /**
     * 获取fp文件列表(云文件列表).
     *
     * @param networkResponse
     * @param type            文件列表类型：群/会话/话题
     * @param fromId          discussionId/peerId/groupId
     * @return List<FileListItem></>
     */
    private static List<FileListItem> getMergedFileList(JsonRequests.JsonHttpResponse networkResponse, int type, long fromId) {
        // Returns null, not an empty list, for a missing response, a non-200 status or a body that
        // could not be parsed, so callers must tell these cases apart from an empty page.
        if (null == networkResponse) {
            LogUtil.E("FileDataUtil", "getMergedFileList|networkResponse=null");
            return null;
        }
        if (networkResponse.statusCode == 200) {
            List<FileListItem> fileListItems = parseFileList(networkResponse.json,
                    type);
            if (fileListItems == null) {
                return null;
            }
            // The owner and manager lookups run for every type, including type 1, where getOwnerId
            // yields 0 and neither result is used.
            long ownerId = getOwnerId(type, fromId);
            Set<Long> groupManagerImidSet = getGroupManagerImids(fromId);

            // The fids already downloaded for this fromId are read from the local database once,
            // so the loop below does set lookups instead of one query per item.
            Set<String> setAlreadyDownload = FileListDBUtil.getInstance().getFinishedFids(fromId);
            for (FileListItem fileListItem : fileListItems) {
                fileListItem.setAlreadyDownload(setAlreadyDownload.contains(fileListItem.getFid()));
                // For type 1 only the uploader's user id decides deletion; groups and topics also
                // allow the owner and the managers.
                if (1 == type) {
                    fileListItem.setCanDelete(fileListItem.getUpuid() == AccountUtil.getInstance().getCurrentUserId());
                } else {
                    fileListItem.setCanDelete(isFileRemovable(fileListItem, ownerId, groupManagerImidSet));
                }
                // The displayed type comes only from the extension of fn, not from any server
                // field.
                fileListItem.setFileType(FileTypeHelper.getFileType(FileUtil.getExtension(fileListItem.getFn())));
            }
            return fileListItems;
        }
        return null;
    }

    /**
     * 根据上上下文来判断删除按钮的展示，条件是：文件为你所传/管理员/群主.
     *
     * @param fileListItem       包含文件关键信息及权限
     * @param ownerId            文件所在群的群主id(p2p为0)
     * @param groupManagerImidSet 文件所在群的所有管理员id
     * @return 是否可以删除
     */
    private static boolean isFileRemovable(FileListItem fileListItem, long ownerId, Set<Long> groupManagerImidSet) {
        // A null manager set makes the method return false straight away, even for the uploader or
        // the owner.
        if (groupManagerImidSet == null) {
            LogUtil.E("FileDataUtil", "isFileRemovable|groupManagerImidSet=null");
        } else if ((fileListItem != null && !TextUtils.isEmpty(fileListItem.getUp())
                && fileListItem.getUp().equals(AccountUtil.getInstance().getUsername()))
                || groupManagerImidSet.contains(AccountUtil.getInstance().getCurrentUserId())
                || AccountUtil.getInstance().getCurrentUserId() == ownerId) {
            // Any one condition is enough: the uploader name matches the current username, the
            // current user id is in the manager set, or the current user id equals ownerId.
            return true;
        }
        return false;
    }

    /**
     * 删除文件. 注意：fid要存在哦.
     *
     * @param authInfo     peerId/groupId
     * @param fileListItem 要删除的文件
     * @param fileType     文件列表类型：群/会话/话题
     * @return int 删除返回码
     */
    public static int deleteFile(long authInfo, FileListItem fileListItem, int fileType) {
        // fileListItem must be non-null and carry a fid, since its getters are called before any
        // check.
        String fid = fileListItem.getFid();
        final FShareFileReport successReport = new FShareFileReport();
        // Action 3 in setBaseInfo marks this report as a delete; authInfo is recorded as the
        // source id.
        successReport.setBaseInfo(fileListItem.getFid(), authInfo, fileType, fileListItem.getFs(), FileTypeUtil.getExtension(
                fileListItem.getFn()), 3);
        String url = getDeleteUrl(fileType);
        // The timestamp is taken before the body is built, so the reported step covers body
        // building and the network call.
        long startTime = System.currentTimeMillis();
        String body;
        if (fileType == 1) {
            // P2p deletes identify the file by its send time in seconds: uploadTime is divided by
            // 1000, so 1486457158000 becomes stime 1486457158. Group and topic deletes need only
            // gid and fid.
            body = buildDeleteBody(authInfo, fid, fileListItem.getUploadTime() / 1000L);
        } else {
            body = buildGroupDeleteBody(authInfo, fid);
        }
        JsonRequests.JsonHttpResponse response = JsonRequests.postJsonBody(url, body);
        // The server code is returned as is, with 0 meaning success, or -1 when the reply had no
        // parsed JSON.
        int deleteCode = parseDeleteResponse(response.json);
        // The report counts as a success only if the code is 0 and, inside reportFileShare, the
        // HTTP status is 200; action 8 tags the step as a delete.
        reportFileShare(successReport, deleteCode == 0, response, url, startTime, 8);
        return deleteCode;
    }

    /**
     * 获取转发文件.
     *
     * @param fid      文件Id
     * @param fileName 文件名
     * @param fileSize 文件大小
     * @param fromType 源文件类型
     * @param toType   目的文件类型
     * @param fromImid 源文件所有者Imid
     * @param toImid   目的文件所有者Imid
     * @return JSONObject 转发文件后的结果
     */
    @Deprecated
    private static JSONObject parseForwardResponse(JSONObject responseJson, String fid, String fileName,
                                                   long fileSize, int fromType, int toType, long fromImid, long toImid) {
        // Reduces the forward reply to its first fwdres entry. It returns null for a null body, a
        // nonzero top-level code, or a missing, empty or malformed fwdres array, and logs each of
        // these cases together with the request parameters.
        if (responseJson == null) {
            return null;
        }
        int jsonCode = responseJson.getIntValue("code");
        if (jsonCode != 0) {
            // For the DOUBLE_FILE_NOEXIST code, a task posted to the main thread logs only while a
            // top activity is still alive; the code makes no UI change here.
            if (jsonCode == FSHARE_RESP_CODE.DOUBLE_FILE_NOEXIST.getCode()) {
                HiApplication.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        Activity currentActivity = BaseBridgeActivity.getTopActivity();
                        if (currentActivity != null && !currentActivity.isFinishing()) {
                            LogUtil.E("FileDataUtil", "convertJsonToForwardResponse|3000|currentActivity isFinishing : " + currentActivity.isFinishing());
                        }
                    }
                });
            }
            LogUtil.E("FileDataUtil", "convertJsonToForwardResponse|code!=0|jsonObject:"
                    + responseJson.toString()
                    + "|fid:" + fid + ",fileName:" + fileName + ",fileSize:" + fileSize
                    + ",fromType:" + fromType + ",toType:" + toType
                    + ",fromImid:" + fromImid + ",toImid:" + toImid);
            return null;
        }
        JSONArray forwardFileResponseArray = responseJson.getJSONArray("fwdres");
        if (forwardFileResponseArray == null) {
            LogUtil.E("FileDataUtil", "convertJsonToForwardResponse|forwardFileResponseArray=null|jsonObject:"
                    + responseJson.toString());
            return null;
        }
        if (forwardFileResponseArray.size() <= 0) {
            LogUtil.E("FileDataUtil", "convertJsonToForwardResponse|forwardFileResponseArray.size<=0|jsonObject:"
                    + responseJson.toString());
            return null;
        }
        // fwdres items may be other JSON values; only a JSONObject is accepted.
        if (!(forwardFileResponseArray.get(0) instanceof JSONObject)) {
            LogUtil.E("FileDataUtil", "convertJsonToForwardResponse|forwardFileResponseArray.get(0) is not JSONObject|jsonObject:"
                    + responseJson.toString());
            return null;
        }
        return (JSONObject) forwardFileResponseArray.get(0);
    }

    /**
     * Copies the entry's fields into a ForwardResponse; fastjson's getLongValue and getIntValue
     * turn missing numeric keys into 0, and getString turns missing strings into null.
     */
    static ForwardResponse toForwardResponse(JSONObject json) {
        if (json == null) {
            return null;
        }
        ForwardResponse response = new ForwardResponse();
        response.fid = json.getString("fid");
        response.from = json.getLongValue("from");
        response.to = json.getLongValue("to");
        response.eCode = json.getIntValue("ecode");
        response.sTime = json.getLongValue("stime");
        response.eMsg = json.getString("emsg");
        return response;
    }

    public static ForwardResponse forwardFile(String fid, String fileName, long fileSize, int fromType,
                                 int toType, long fromImid, long toImid) {
        // Action code 4 in setBaseInfo and forward type 3 (to a user) or 4 (to a group) label this
        // report; deleteFile uses action 3 with report action 8.
        FShareFileReport successReport = new FShareFileReport();
        successReport.setBaseInfo(fid, fromImid, fromType, fileSize, FileTypeUtil.getExtension(fileName), 4);
        if (toType == 1) {
            successReport.setTransOpt(3);
        } else {
            successReport.setTransOpt(4);
        }
        String url = getForwardUrl();
        long startTime = System.currentTimeMillis();
        String body = buildForwardBody(fid, fileName, fileSize, fromType, toType, fromImid, toImid);
        JsonRequests.JsonHttpResponse response = JsonRequests.postJsonBody(url, body);
        JSONObject json = parseForwardResponse(response.json, fid, fileName, fileSize, fromType, toType, fromImid, toImid);
        // A null here means the top-level reply failed, and no report is sent in that case.
        ForwardResponse forwardResponse = toForwardResponse(json);
        if (forwardResponse != null) {
            // An entry counts as a success only with ecode 0 and a non-empty new fid; action 9
            // tags the step as a forward.
            boolean isSucess = forwardResponse.eCode == 0 && !TextUtils.isEmpty(forwardResponse.fid);
            reportFileShare(successReport, isSucess, response, url, startTime, 9);
        }
        // The ForwardResponse is returned even when its ecode is nonzero; getForwardedFid applies
        // the success test.
        return forwardResponse;
    }

    /**
     * Extracts the fid of the forwarded copy. It returns null, with a log line, when the entry has
     * a nonzero ecode or no fid, so callers can treat null as the single failure signal.
     */
    public static String getForwardedFid(ForwardResponse forwardResponse) {
        if (forwardResponse == null) {
            return null;
        }
        if (forwardResponse.eCode != 0 || TextUtils.isEmpty(forwardResponse.fid)) {
            LogUtil.E("FileDataUtil",
                    "parseFileForwardResponse|fileForwardResponse.eCode!=0 or fileForwardResponse.fid=null|fileForwardResponse:"
                            + forwardResponse.toString());
            return null;
        }
        return forwardResponse.fid;
    }

    /**
     * p2p，：{“what": "p2pflst", "ec": 0, "describ": " ok", "p2pflst": [{"fname": "temppic.png", "fsz": 91515, "fid": "2c8a0f9cbddf6958aef7eaa7e6bbc019", "stime": 1486457158},
     *
     * @param jsonObject  网络返回json对象
     * @param type        消息种类：p2p，群，话题
     * @return 文件list
     */
    private static List<FileListItem> parseFileList(JSONObject jsonObject, int type) {
        // Handles two reply formats: type 1 reads the p2pflst array field by field, while other
        // types need code 0 and let fastjson bind the flist entries to FileListItem by field name.
        if (null == jsonObject) {
            return null;
        }
        List<FileListItem> fileList = new ArrayList<>();
        JSONArray jsonArr;
        if (1 == type) {
            jsonArr = jsonObject.getJSONArray("p2pflst");
            if (null != jsonArr) {
                for (int i = 0; i < jsonArr.size(); i++) {
                    // Entries that are not JSON objects are skipped rather than failing the whole
                    // page.
                    JSONObject jsonobj = jsonArr.getJSONObject(i);
                    if (null != jsonobj) {
                        FileListItem fileInfo = new FileListItem();
                        fileInfo.setFn(jsonobj.getString("fname"));
                        fileInfo.setFs(jsonobj.getLong("fsz"));
                        fileInfo.setFid(jsonobj.getString("fid"));
                        fileInfo.setUt(jsonobj.getLong("stime"));
                        fileInfo.setUpuid(jsonobj.getLong("sender"));
                        fileList.add(fileInfo);
                    }
                }
            }
        } else {
            try {
                int jsonCode = jsonObject.getIntValue("code");
                if (jsonCode == 0) {
                    int fileNum = jsonObject.getIntValue("fn");
                    // When fn is 0 or below, flist is not parsed and the empty list created above
                    // is kept, so an empty group yields an empty list, not null.
                    if (fileNum > 0) {
                        fileList = JSON.parseArray(jsonObject.getString("flist"), FileListItem.class);
                    }
                    // fastjson's parseArray returns null for a missing or null flist even when fn
                    // is positive.
                    if (fileList == null) {
                        LogUtil.E("FileDataUtil", "convertJsonToFileListItem|jsonCode=0 but fileList=null|jsonObject:"
                                + jsonObject.toString());
                        return null;
                    }
                    // A count mismatch is only logged; the parsed list is still returned.
                    if (fileNum != fileList.size()) {
                        LogUtil.E("FileDataUtil", "convertJsonToFileListItem|fileNum!=fileListItem.size");
                    }
                } else {
                    LogUtil.E("FileDataUtil", "convertJsonToFileListItem|jsonCode!=0|jsonObject:" + jsonObject.toString());
                    // A nonzero code returns the empty list, unlike the null returned when the
                    // JSON object itself is missing.
                    return fileList;
                }
            } catch (Exception e) {
                // Parse exceptions are caught and logged, and fileList is returned as it stood
                // when the exception was thrown.
                LogUtil.E("FileDataUtil", "convertJsonToFileListItem|parse error:" + e.toString()
                        + "|jsonObject:" + jsonObject.toString());
                return fileList;
            }
        }
        return fileList;
    }

    /**
     * 创建文件消息.
     *
     * @param fromUid   fromUid
     * @param fromId    peerId/groupId
     * @param fromType  消息来源
     * @param forwardId 消息的转发id
     * @param fid       fid
     * @param isCloud   是否是云文件
     * @return 文件消息
     */
    public static ChatMessage2 createFileMessage(final long fromUid, final long fromId, int fromType, long forwardId,
                                                    String fid, boolean isCloud, final int fileType) {
        // Saves the file message locally through P2pMessageService with the fixed final argument
        // 1. The saved record is then wrapped in a ChatMessage2 keyed by forwardId and the stored
        // message id, and null is returned if the save produced nothing.
        MessageChat message = P2pMessageService.getInstance().saveFileMessage(fromUid, fromId, fromType, forwardId,
                fid, isCloud, fileType, 1);
        ChatMessage2 chatInformation = null;
        if (message != null) {
            chatInformation = MessageManager.buildChatMessage(forwardId, message.getMsgId(), message);
        }
        return chatInformation;
    }

    /**
     * 可根据文件消息类型，创建不同的文件消息
     *
     * @param fromUid
     * @param fromId
     * @param fromType
     * @param forwardId
     * @param fid
     * @param stime
     * @param isCloud
     * @param fileMsgType 文件消息类型：2=群，6=话题
     * @return
     */
    public static ChatMessage2 createFileMessageByType(long fromUid, long fromId, int fromType, long forwardId, String fid,
                                                          long stime, int isCloud, int fileMsgType) {
        MessageChat message;
        // Only 2 (group) and 6 (topic) are handled. Each saves through its own manager, passing
        // the same value as the last argument, and builds the matching message kind. Any other
        // value, or a failed save, returns null.
        switch (fileMsgType) {
            case 2:
                message = GroupFileManager.getInstance()
                        .saveFileMessage(fromUid, fromId, fromType, forwardId, fid, stime, isCloud, 2);
                if (message != null) {
                    return MessageManager.buildGroupMessage(forwardId, message.getMsgId(), message);
                }
                break;
            case 6:
                message = TopicFileManager.getInstance()
                        .saveFileMessage(fromUid, fromId, fromType, forwardId, fid, stime, isCloud, 6);
                if (message != null) {
                    return MessageManager.buildTopicMessage(forwardId, message.getMsgId(), message);
                }
                break;
            default:
                break;
        }
        return null;
    }

    /**
     * npage already arrives one-based from getFileList; the body has the shape {what: p2pflst,
     * params: {peer, npage, pgsz}}.
     */
    private static String buildP2pFileListBody(long peerId, int startPage, int pageSize) {
        Map<String, Object> requestBase = new HashMap<>();
        requestBase.put("what", "p2pflst");
        Map<String, Object> paramPkg = new HashMap<>();
        paramPkg.put("peer", peerId);
        paramPkg.put("npage", startPage);
        paramPkg.put("pgsz", pageSize);
        requestBase.put("params", paramPkg);
        return JSONObject.toJSONString(requestBase);
    }

    /**
     * Hashtable rejects null keys and values; every value here is the string form of a number, so
     * none is null.
     */
    private static Map<String, String> buildGroupFileListParams(long fromId, int startPage, int pageSize) {
        Map<String, String> params = new Hashtable<>();
        params.put("gid", String.valueOf(fromId));
        params.put("s", String.valueOf(startPage));
        params.put("n", String.valueOf(pageSize));
        return params;
    }

    /**
     * One forward target is sent as a single-element fwdlst, and x2x names the direction; for
     * example, fromType 1 to toType 2 gives u2g.
     */
    private static String buildForwardBody(String fid, String fileName, long fileSize, int fromType, int toType,
                                           long fromImid, long toImid) {
        JSONObject bodyJson = new JSONObject();
        bodyJson.put("fid", fid);
        bodyJson.put("fname", fileName);
        bodyJson.put("fsize", fileSize);
        JSONObject forwardItemJson = new JSONObject();
        forwardItemJson.put("x2x", buildX2xType(fromType, toType));
        forwardItemJson.put("from", fromImid);
        forwardItemJson.put("to", toImid);
        JSONArray forwardItemArr = new JSONArray();
        forwardItemArr.add(forwardItemJson);
        bodyJson.put("fwdlst", forwardItemArr);
        return bodyJson.toString();
    }

    private static String buildGroupDeleteBody(long fromId, String fid) {
        JSONObject jsonBody = new JSONObject();
        jsonBody.put("gid", fromId);
        jsonBody.put("fid", fid);
        return jsonBody.toString();
    }

    /**
     * rmsrc is the literal false, and stime is the send time in seconds that deleteFile passes in.
     */
    private static String buildDeleteBody(long fromId, String fid, long sendTime) {
        JSONObject jsonBody = new JSONObject();
        jsonBody.put("fid", fid);
        jsonBody.put("peer", fromId);
        jsonBody.put("rmsrc", false);
        jsonBody.put("stime", sendTime);
        return jsonBody.toString();
    }

    /**
     * Types 1 and 7 map to u and every other value maps to g, so 7 to 6 gives u2g and 2 to 2 gives
     * g2g.
     */
    private static String buildX2xType(int fromType, int toType) {
        String fromTypeString = (fromType == 1 || fromType == 7) ?
                "u" : "g";  // p2p的文件object字段为u
        String toTypeString = (toType == 1 || toType == 7) ?
                "u" : "g";
        return fromTypeString + "2" + toTypeString;
    }

    /**
     * -1 means no parsed body; any other value is the server's own code, which the caller reports
     * and returns.
     */
    private static int parseDeleteResponse(JSONObject jsonObject) {
        if (jsonObject == null) {
            return -1;
        }
        int jsonCode = jsonObject.getIntValue("code");
        if (jsonCode != 0) {
            LogUtil.E("FileDataUtil", "parseDeleteJsonResponse|code!=0|jsonObject:" + jsonObject.toString());
            return jsonCode;
        }
        return jsonCode;
    }

    /**
     * Types 3, 4 and 5, and any unlisted value, leave uri empty, so the bare baseUrl is returned;
     * types 1 and 7 share the user query path.
     */
    private static String getFileListUrl(int type) {
        String uri = "";
        switch (type) {
            case 3:
            case 4:
            case 5:
                break;
            case 1:
            case 7:
                uri = "/user/get/query";
                break;
            case 2:
                uri = "/group/get/filelist";
                break;
            case 6:
                uri = "/topic/get/filelist";
                break;
        }
        return baseUrl + uri;
    }

    /**
     * Only type 1 uses the user delete path; every other type, including 6 and 7, posts to the
     * group delete path.
     */
    private static String getDeleteUrl(int type) {
        String fileUrl;
        if (type == 1) {
            fileUrl = "/user/set/delete";
        } else {
            fileUrl = "/group/delete/file";
        }
        return baseUrl + fileUrl;
    }

    /**
     * Group and topic owners come from their local managers. Type 1, any other type, or an id the
     * manager does not know gives 0, which isFileRemovable compares against the current user id.
     */
    public static long getOwnerId(int type, long fromId) {
        if (type == 2) {
            Group group = GroupManager.getInstance().getGroup(fromId);
            if (group != null) {
                return group.ownerId;
            }
        } else if (type == 6) {
            Topic topic = TopicManager.getInstance().getTopic(fromId);
            if (topic != null) {
                return topic.ownerId;
            }
        }
        return 0;
    }

    /**
     * 返回群管理员id列表
     *
     * @param fromId gid
     * @return Set<Long></>
     */
    public static Set<Long> getGroupManagerImids(long fromId) {
        Set<Long> groupManagerImidSet = new HashSet<>();
        // Iterating the result assumes getManagerList returns a non-null list; for a group with
        // no managers the set is empty.
        final List<GroupMember> groupMemberList = GroupMemberDao.getInstance().getManagerList(fromId);
        for (GroupMember groupMember : groupMemberList) {
            // The friendId of each manager is collected here; isFileRemovable tests the current
            // user id against this set.
            groupManagerImidSet.add(groupMember.friendId);
        }
        return groupManagerImidSet;
    }

    /**
     * 从数据库根据fid取得fileListItem(只有部分信息)
     *
     * @param fid 文件惟一标记
     * @return 文件详细信息
     */
    public static FileDataBean getFileDbItemByFid(String fid) {
        // A null or empty fid returns before any database access.
        if (TextUtils.isEmpty(fid)) {
            LogUtil.E("FileDataUtil", "getFileListItemFromDBWithFid|fid=null");
            return null;
        }
        return FileListDBUtil.getInstance().getByFid(fid);
    }

    /**
     * 发抢上报数据.
     *
     * @param fileShareFileReport 网络发送接收数据封装
     * @param isSuccess           是否成功 true=成功
     * @param networkResponse     发送请求返回值：成功/错误码
     * @param url                 发送请求的url
     * @param startTime           请求发送的开始时间
     * @param action              发送的请求种类
     */
    private static void reportFileShare(FShareFileReport fileShareFileReport,
                                        boolean isSuccess, JsonRequests.JsonHttpResponse networkResponse, String url, long startTime, int action) {
        // A null report is ignored without any network or DNS work.
        if (fileShareFileReport == null) {
            return;
        }
        String ip = null;
        StringBuilder respInfo = new StringBuilder();
        try {
            // Resolves the host of url to one address for the report, which blocks the calling
            // thread. A DNS failure leaves ip null, and the report is still sent.
            ip = InetAddress.getByName(Uri.parse(url).getHost()).getHostAddress();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        // Response headers are flattened into name:value lines, and null header entries are
        // skipped.
        if (networkResponse.headers != null) {
            for (HttpHeader header : networkResponse.headers) {
                if (header != null) {
                    respInfo.append(header.getName()).append(":").append(header.getValue()).append("\n");
                }
            }
        }
        // Success needs both HTTP 200 and the caller's isSuccess. A 200 with a nonzero server code
        // therefore takes the failure branch, with errCode and reason both set to the status text,
        // for example "200".
        if (networkResponse.statusCode == 200 && isSuccess) {
            ProcessStep successReport =
                    new ProcessStep(action, startTime, System.currentTimeMillis(), 1, ip);
            fileShareFileReport.addProcess(successReport);
        } else {
            final String errMsg = networkResponse.message;
            String errCode = networkResponse.statusCode + "";
            String reason = networkResponse.statusCode + "";
            String respHeader = respInfo.toString();
            // The proxy host comes from the http system property, or from the https one when the
            // first is unset; both may be null.
            String proxy = (System.getProperty("http.proxyHost") == null)
                    ? System.getProperty("https.proxyHost") : System.getProperty("http.proxyHost");
            FailureDetail errorReport =
                    new FailureDetail(action, errCode, reason, "",
                            respHeader, errMsg, null, proxy, 1, ip);
            // A failure overwrites any earlier failure on the report, whereas a success appends a
            // step.
            fileShareFileReport.failure = errorReport;
        }
        // The report is sent in both branches.
        fileShareFileReport.report();
    }
}
