/*
 * Connects an enterprise cloud-storage web app to the chat that is currently open. Session
 * requests add the agent id and the open chat's id and type, post them to the session-context
 * endpoint, and return replies to JavaScript through CallJsFunctionEvent. File shares run one
 * ShareFileTask per file on TaskExecutor and block on a CountDownLatch. Polling transactions live
 * in progressMap, keyed by task id, which is a message's extra field. The notify methods forward
 * results to the single registered listener and stop that task's polling. setAgentId must be
 * called before requests or shares.
 */
package com.baidu.hi.eapp.logic;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.baidu.hi.HiApplication;
import com.baidu.hi.common.Constant;
import com.baidu.hi.eapp.entity.TaskEntity;
import com.baidu.hi.eapp.entity.json.EEShareFileEntity;
import com.baidu.hi.eapp.event.CallJsFunctionEvent;
import com.baidu.hi.eapp.status.EnterpriseCloudListener;
import com.baidu.hi.eapp.status.StatusCallBackListener;
import com.baidu.hi.eapp.task.ShareFileTask;
import com.baidu.hi.email.R;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.entity.MessageChat;
import com.baidu.hi.logic.MessageManager;
import com.baidu.hi.logic.RecentConversationLogic;
import com.baidu.hi.http.HttpClientMgr;
import com.baidu.hi.http.MessageListener;
import com.baidu.hi.utils.FileTypeUtil;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.TaskExecutor;
import com.baidu.hi.webapp.core.webview.WebViewCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 企业云存储逻辑
 */
public class EnterpriseCloudLogic {
    private static final String TAG = "EnterpriseCloudLogic";

    /**
     * Endpoint used by both requestSessionContextWithParams and requestSessionContext.
     */
    public static final String SESSION_CONTEXT_URL = Constant.APP_SERVER_URL + "app/sessioncontextget";

    private static volatile EnterpriseCloudLogic instance;

    /**
     * Sent as agent_id and stored in each TaskEntity. It stays 0 until setAgentId is called.
     */
    private long agentId;
    /**
     * Filled by collectChatsToDelete and searched by containsTaskId. Only stopAllTasks empties it.
     */
    private final List<MessageChat> chatsToDelete = new ArrayList<>();
    /**
     * Keyed by task id, which equals a message's extra field. It is a plain HashMap with no
     * locking.
     */
    private Map<String, TaskProgressTransaction> progressMap = new HashMap<>();

    /**
     * 任务结果监听
     */
    private EnterpriseCloudListener listener;

    private EnterpriseCloudLogic() {
    }

    public static EnterpriseCloudLogic getInstance() {
        if (null == instance) {
            synchronized (EnterpriseCloudLogic.class) {
                if (null == instance) {
                    instance = new EnterpriseCloudLogic();
                }
            }
        }
        return instance;
    }

    /**
     * 设置任务监听，用于轮询任务状态回调通知
     *
     * @param listener listener
     */
    public void setListener(EnterpriseCloudListener listener) {
        // Only one listener is held; a new call replaces the previous one. The notify methods
        // return false while it is null.
        this.listener = listener;
    }

    /**
     * 获取会话信息
     * @param jsonObject jsonObject
     * @param callBack callBack
     */
    public void getSession(JSONObject jsonObject, WebViewCallback callBack) {
        // Both outcomes end in a LISTENER_EE_SESSION_GET JavaScript callback.
        requestSessionContextWithParams(jsonObject, callBack, new MessageListener() {
            @Override
            public void fail(int ErrorCode, String url) {
                LogUtil.E(TAG, "---getSessionFaile---" + ErrorCode + "   url:" + url);
                // Only the code is sent on failure; an error code of 500, for example, gives
                // {"code":500}.
                CallJsFunctionEvent.callFunction("LISTENER_EE_SESSION_GET", "{\"code\":" + ErrorCode + "}");
            }

            @Override
            public void receive(String compressed) {
                com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(compressed);
                LogUtil.D(TAG, "---getSessionReceive--" + jsonObject.toString());
                // With code 200 the inner data object is sent with code 200 added. Any other code
                // sends the whole reply plus a localized msg from getErrorMessage.
                int statusCode = jsonObject.getInteger("code");
                if (statusCode == 200) {
                    com.alibaba.fastjson.JSONObject dataObject = jsonObject.getJSONObject("data");
                    dataObject.put("code", 200);
                    CallJsFunctionEvent.callFunction("LISTENER_EE_SESSION_GET", dataObject.toString());
                } else {
                    jsonObject.put("msg", getErrorMessage(jsonObject.getInteger("code")));
                    CallJsFunctionEvent.callFunction("LISTENER_EE_SESSION_GET", jsonObject.toString());
                }
            }
        });
    }

    /**
     * 获取会话信息公共方法
     *
     * @param protocol 请求的详细参数
     * @param callback 回调
     * @param listener restful监听
     */
    private void requestSessionContextWithParams(JSONObject protocol, WebViewCallback callback, MessageListener listener) {
        LogUtil.D(TAG, "--entity--" + protocol.toString());
        try {
            // The caller's object is modified in place: agent_id, chat_id and chat_type are added
            // or overwritten. A JSONException is only logged, and the request is still posted.
            protocol.put("agent_id", agentId);
            protocol.put("chat_id", getChatId());
            protocol.put("chat_type", MessageManager.getInstance().getChatType());
        } catch (JSONException e) {
            LogUtil.E(TAG, "---putJSON error--" + e.getMessage());
        }
        HttpClientMgr.getInstance().post(SESSION_CONTEXT_URL, protocol, null, listener);
    }

    /**
     * 通知上传本地临时文件
     *
     * @param list 远端文件信息
     */
    public void uploadShareFiles(List<EEShareFileEntity> list) {
        if (list != null) {
            // One count per file, and the latch is handed to every ShareFileTask. await blocks the
            // calling thread until the count reaches zero. An empty list gives a count of 0 and
            // returns at once. An interrupt is logged and ends the wait early.
            CountDownLatch countDownLatch = new CountDownLatch(list.size());
            for (EEShareFileEntity entity : list) {
                LogUtil.D(TAG, "---createMessageArray--" + entity.getTaskid() + "   name:" + entity.getFname());
                TaskEntity task = new TaskEntity(entity.getTaskid(), agentId);
                // The chat id and type are read again for every file from MessageManager's current
                // chat.
                postShareFileEvent(countDownLatch, entity, getChatId(), MessageManager.getInstance().getChatType(), task);
            }
            try {
                countDownLatch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 发送本地文件事件
     *
     * @param countDownLatch countDownLatch
     * @param entity         entity
     * @param userId         userId
     * @param type           type
     * @param task           task
     */
    private void postShareFileEvent(CountDownLatch countDownLatch, EEShareFileEntity entity, long userId, int type, TaskEntity task) {
        // The file type is derived from the file name alone. The task then runs on the shared
        // TaskExecutor instead of the calling thread.
        ShareFileTask data = new ShareFileTask(countDownLatch, userId, type, FileTypeUtil.getFileType(entity.getFname()), entity.getFname(), entity.getFsize(), task);
        TaskExecutor.getInstance().execute(data);
    }

    /**
     * 更新任务进度
     *
     * @param taskId   远端文件id
     * @param progress 上传或下载进度
     * @param total    文件大小
     * @param type     消息类型
     * @return 是否成功
     */
    public boolean notifyProgress(String taskId, int progress, int total, int type) {
        LogUtil.D(TAG, "--eappResultListener--" + listener);
        boolean result = false;
        // Forwarded only if a listener exists and both values are positive. Progress 0 of 1000,
        // for example, is dropped and returns false.
        if (null != listener && progress > 0 && total > 0) {
            listener.onResult(taskId, progress, total, type);
            result = true;
        }
        return result;
    }

    /**
     * 上报上传成功的信息
     *
     * @param taskId   file_id
     * @param fileinfo 文件信息
     * @return 是否成功
     */
    public boolean notifyUploadDone(String taskId, String fileinfo) {
        // Polling for the task stops first, even when no listener is set.
        removeProgress(taskId);
        boolean result = false;
        if (null != listener) {
            listener.onResult(fileinfo, 99, 99, 100);
            result = true;
        }
        return result;
    }

    /**
     * 通知消息
     *
     * @param taskId  taskId
     * @param msgId   msgId
     * @param msgType msgType
     * @return 是否成功
     */
    public boolean notifyMessage(String taskId, int msgId, int msgType) {
        // As in notifyUploadDone, polling is removed before the listener is checked.
        removeProgress(taskId);
        boolean result = false;
        if (null != listener) {
            listener.onMessage(msgId, msgType);
            result = true;
        }
        return result;
    }

    /**
     * 通知云盘功能及其存储内容信息
     *
     * @param taskId  taskId
     * @param message 存储信息
     * @return 是否成功
     */
    public boolean notifyEappEntity(String taskId, ChatMessage2 message) {
        removeProgress(taskId);
        boolean result = false;
        if (null != listener) {
            // The file-transfer object is read from the message itself, so message must not be
            // null.
            listener.onFileStatus(message, message.getFileTransfer());
            result = true;
        }
        return result;
    }

    public String getErrorMessage(int errorCode) {
        int errorMessageResId;
        // Any code other than 400, 401 or 403 maps to the unknown-error text. The string is read
        // from the application's resources.
        switch (errorCode) {
            case 400:
                errorMessageResId = R.string.app_not_support;
                break;
            case 401:
                errorMessageResId = R.string.not_in_corp;
                break;
            case 403:
                errorMessageResId = R.string.not_use_app;
                break;
            default:
                errorMessageResId = R.string.unkown_error;
                break;
        }
        return HiApplication.getInstance().getString(errorMessageResId);
    }

    public void setAgentId(long agentId) {
        this.agentId = agentId;
    }

    /**
     * 移除上传或者下载任务
     *
     * @param taskId 待删除上传或下载文件任务id
     */
    public void removeProgress(String taskId) {
        // A null id is ignored. The entry is removed only when its stored task id equals the key,
        // and its polling is cancelled before removal.
        if (null != taskId) {
            TaskProgressTransaction taskProgressTransaction = progressMap.get(taskId);
            if (taskProgressTransaction != null && taskProgressTransaction.getTaskId().equals(taskId)) {
                taskProgressTransaction.cancelPolling();
                progressMap.remove(taskId);
            }
        }
    }

    public Map<String, TaskProgressTransaction> getProgressMap() {
        // Returns the live map, so a caller's changes affect removeProgress, stopAllTasks and
        // resumeAllTasks.
        return progressMap;
    }

    /**
     * 查询任务进度
     * @param chat chat
     * @return value
     */
    public boolean queryProgress(ChatMessage2 chat) {
        // Returns true when polling was started or restarted. New polling is created only for
        // message kind 52. Kind 52 without file-transfer data returns true without creating
        // anything. An existing transaction is restarted only when its status is 0.
        if (null == chat || chat.extra == null) {
            return false;
        }
        TaskProgressTransaction taskProgressTransaction = progressMap.get(chat.extra);
        boolean value = false;
        LogUtil.D(TAG, "----queryProgress--" + taskProgressTransaction);
        if (null == taskProgressTransaction) {
            //创建轮询任务
            if (chat.getMessageKind() == 52) {
                if (null == chat.getFileTransfer()) {
                    return true;
                }
                TaskEntity taskEntity = new TaskEntity(chat.getFileTransfer().getTaskId(), chat.getFileTransfer().getAgentId());
                taskProgressTransaction = new TaskProgressTransaction(new StatusCallBackListener(chat), taskEntity);
                taskProgressTransaction.queryProgress();
                // Stored under chat.extra, so a second call for the same message reuses this
                // transaction instead of creating another.
                progressMap.put(chat.extra, taskProgressTransaction);
                value = true;
            }
        } else if (taskProgressTransaction.getStatus() == 0) {
            taskProgressTransaction.queryProgress();
            value = true;
        }
        return value;
    }

    public void requestSessionContext(Context context, long id, com.alibaba.fastjson.JSONObject protocol, MessageListener listener) {
        // Unlike requestSessionContextWithParams, this uses the passed id as agent_id and adds
        // context_type 1 to a fastjson object.
        protocol.put("agent_id", id);
        protocol.put("chat_id", getChatId());
        protocol.put("chat_type", MessageManager.getInstance().getChatType());
        protocol.put("context_type", 1);
        LogUtil.d("EappLogic", protocol.toString());
        HttpClientMgr.getInstance().post(SESSION_CONTEXT_URL, protocol, null, listener);
    }

    /**
     * 删除消息,收集需要删除的消息
     *
     * @param sendingMsgs 发送中的消息
     */
    public void collectChatsToDelete(Map<String, List<MessageChat>> sendingMsgs) {
        // The lookup key depends on the chat type: 2 gives "group@", 6 gives "topic@", anything
        // else "normal@", followed by the current chat id. Type 2 with chat id 42 reads
        // "group@42". Lists are appended, so repeated calls can add the same messages again.
        switch (MessageManager.getInstance().getChatType()) {
            case 2:
                List<MessageChat> chats = sendingMsgs.get("group@" + getChatId());
                if (null != chats) {
                    for (MessageChat chat : chats) {
                        LogUtil.D(TAG, "---neeDeleteChat--" + chat.extra);
                    }
                    chatsToDelete.addAll(chats);
                }
                break;
            case 6:
                List<MessageChat> topicChats = sendingMsgs.get("topic@" + getChatId());
                if (null != topicChats) {
                    for (MessageChat chat : topicChats) {
                        LogUtil.D(TAG, "---neeDeleteChat--" + chat.extra);
                    }
                    chatsToDelete.addAll(topicChats);
                }
                break;
            default:
                List<MessageChat> normalChats = sendingMsgs.get("normal@" + getChatId());
                if (null != normalChats) {
                    for (MessageChat chat : normalChats) {
                        LogUtil.D(TAG, "---neeDeleteChat--" + chat.extra);
                    }
                    chatsToDelete.addAll(normalChats);
                }
                break;
        }
    }

    /**
     * 判断taskId在删除聊天消息列表中
     *
     * @param taskId 消息taskId
     * @return 是否存在
     */
    public boolean containsTaskId(String taskId) {
        boolean result = false;
        // Linear scan that compares each message's extra with taskId; messages with a null extra
        // are skipped.
        if (!chatsToDelete.isEmpty()) {
            for (MessageChat chat : chatsToDelete) {
                if (null != chat.extra) {
                    if (chat.extra.equals(taskId)) {
                        result = true;
                        break;
                    }
                }
            }
        }
        LogUtil.D(TAG, "---containsTaskId--" + taskId + result);
        return result;
    }

    /**
     * 取消任务
     *
     * @param chat
     */
    public void cancelTaskFor(ChatMessage2 chat) {
        // The conversation is refreshed first, then polling for the message's task is stopped.
        RecentConversationLogic.getInstance().refreshConversation(chat.getChatId(), chat.msgType);
        removeProgress(chat.extra);
    }

    public long getChatId() {
        return MessageManager.getInstance().getChatId();
    }

    /**
     * 取消所有任务
     */
    public void stopAllTasks() {
        // Polling is cancelled, but the transactions stay in progressMap so that resumeAllTasks
        // can restart them.
        chatsToDelete.clear();
        for (TaskProgressTransaction value : progressMap.values()) {
            if (null != value) {
                value.cancelPolling();
            }
        }
    }

    /**
     * 重新开启查询任务
     */
    public void resumeAllTasks() {
        // Restarts every stored transaction, whatever its status.
        for (TaskProgressTransaction value : progressMap.values()) {
            if (null != value) {
                value.queryProgress();
            }
        }
    }
}
