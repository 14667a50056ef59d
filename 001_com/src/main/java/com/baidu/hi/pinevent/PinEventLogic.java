/*
 * Runs pinned-event sync as a chain of callbacks, with one sync command in flight at a time.
 * requestSync sends the changed-session request and its response enters startSync. syncNextChat
 * then pulls the sessions in list order, each possibly over several HAS_MORE pages, while
 * onResponse and onCommandTimeout advance listIndex. requesting and syncing are read and written
 * without locks and keep a second sync from starting. Per-session timestamps let a session resume
 * where it stopped, while the global one moves only after a pass with no error; the same listener
 * also handles type "N" lists and event_user_del replies.
 */
package com.baidu.hi.pinevent;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.baidu.hi.bean.command.BaseCommand;
import com.baidu.hi.bean.command.PinChangedSessionListCommand;
import com.baidu.hi.bean.command.PinEventListSyncCommand;
import com.baidu.hi.bean.command.PinEventUserDelCommand;
import com.baidu.hi.bean.parser.StausCode;
import com.baidu.hi.bean.response.BaseResponse;
import com.baidu.hi.bean.response.PinChangeSessionListResponse;
import com.baidu.hi.bean.response.PinEventListResponse;
import com.baidu.hi.common.AccountManager;
import com.baidu.hi.common.PreferenceUtil;
import com.baidu.hi.net2.CommandListener;
import com.baidu.hi.net2.NetManager;
import com.baidu.hi.utils.TaskExecutor;
import com.baidu.hi.utils.UIEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.apache.mina.util.CopyOnWriteMap;

/**
 * Syncs pinned events. It first asks the server for sessions changed since the last sync time,
 * then pulls each session's events one at a time. Results are kept in pinEventsByUuid and the
 * pinevent table.
 */
public class PinEventLogic implements CommandListener{

    // key: uuid, 服务器端返回的最新列表
    final Map<String, PinEventListResponse.EventItem> pinEventsByUuid;
    private boolean requesting;

    /**
     * True from startSync until syncNextChat passes the last session; while it is set, requestSync
     * and startSync both return early.
     */
    private boolean syncing;
    /**
     * The session list being walked; listIndex indexes into its list.
     */
    private PinChangeSessionListResponse pendingSyncResponse;
    private int listIndex = 0;
    // 标记是否有会话或事件同步失败
    private boolean hadError = false;

    private PinChangedSessionListCommand syncRequest;
    /**
     * Only the newest request objects are kept, for the identity checks in onCommandTimeout. A
     * HAS_MORE page replaces chatRequest, so only the newest page request of a session is matched.
     */
    private PinEventListSyncCommand chatRequest;

    PinEventLogic() {
        // The background DB load in getNormalEvents writes to this map while other threads iterate
        // it. A copy-on-write map gives the iterators a stable snapshot.
        pinEventsByUuid = new CopyOnWriteMap<>();
        requesting = false;
        syncing = false;
    }

    /**
     * Holder idiom: the JVM builds INSTANCE on the first getInstance call, thread-safely and
     * without explicit locking.
     */
    private static class SingletonHolder {
        static final PinEventLogic INSTANCE = new PinEventLogic();
    }

    public static PinEventLogic getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private long getLastSyncTime() {
        return PreferenceUtil.getPinSyncTimestamp();
    }

    private void saveTimestamp(long value) {
        PreferenceUtil.savePinSyncTimestamp(value);
    }

    /**
     * Hex of chatId followed by hex of chatType, e.g. chatId 255 and chatType 2 give "ff2".
     */
    private String buildChatKey(long chatId, int chatType) {
        return Long.toHexString(chatId) + Integer.toHexString(chatType);
    }

    private long getChatTimestamp(long chatId, int chatType) {
        return PreferenceUtil.getPinChatTimestamp(buildChatKey(chatId, chatType));
    }

    private void saveChatTimestamp(long chatId, int chatType, long value) {
        PreferenceUtil.savePinChatTimestamp(buildChatKey(chatId, chatType), value);
    }

    /**
     * Returns false if any DB write failed. After the first failure the map is still updated for
     * the remaining items, but their DB writes are skipped. A null or empty list counts as
     * success.
     */
    private boolean saveEvents(List<PinEventListResponse.EventItem> items) {
        boolean result = true;
        if (items == null || items.size() == 0) {
            return result;
        }
        for (PinEventListResponse.EventItem item : items) {
            // 若pin被删除，则删map、删db
            if (item.isSuccess()) {
                pinEventsByUuid.remove(item.uuid);
                if (!result) {
                    continue;
                }
                if (PinEventDBUtil.getInstance().deleteEvent(item)) {
                    result = true;
                } else {
                    result = false;
                }
                continue;
            }
            // Otherwise the item replaces any cached item with the same uuid, so the newest copy
            // from the server wins in the map.
            pinEventsByUuid.put(item.uuid, item);
            if (!result) {
                continue;
            }
            if (PinEventDBUtil.getInstance().replaceEntity(item)) {
                result = true;
            } else {
                result = false;
            }
        }

        return result;
    }

    public void requestSync() {
        // Only one changed-session request or sync runs at a time. requesting is cleared by
        // startSync or by a timeout of syncRequest.
        if (requesting || syncing || !AccountManager.getInstance().getCurrentAccount().isValid()) {
            return;
        }

        requesting = true;
        // Asks for the sessions changed since the stored global timestamp, which only an
        // error-free pass advances.
        syncRequest = new PinChangedSessionListCommand(getLastSyncTime());
        NetManager.getInstance().sendCommand(syncRequest, this);
    }

    private void startSync(PinChangeSessionListResponse response) {
        // Cleared first, even when the response is then ignored, so requestSync can run again.
        requesting = false;
        // An empty session list ends here, so the global sync timestamp is not advanced.
        if (syncing || response == null || response.list.size() == 0) {
            return;
        }

        pendingSyncResponse = response;
        // hadError and listIndex are reset for the new pass before the first session is requested.
        hadError = false;
        syncing = true;
        listIndex = 0;
        syncNextChat();
    }

    private void syncNextChat() {
        // Past the last session the sync ends. The global timestamp is saved only if no session
        // failed, so the next requestSync asks again from the earlier time.
        if (listIndex > pendingSyncResponse.list.size() - 1) {
            // For example, with 3 sessions, listIndex 3 is past the last index 2 and the pass
            // ends; if hadError is set, the old global timestamp stays.
            syncing = false;
            if (!hadError) {
                saveTimestamp(pendingSyncResponse.timeStamp);
            }
            return;
        }

        PinChangeSessionListResponse.SessionItem item = pendingSyncResponse.list.get(listIndex);
        // Each session resumes from its own stored timestamp, independent of the global one.
        long timestamp = getChatTimestamp(item.chatId, item.chatType);
        chatRequest = new PinEventListSyncCommand(item.chatId, item.chatType, timestamp);
        NetManager.getInstance().sendCommand(chatRequest, this);
    }

    @Override
    public List<String> getCommandNames() {
        // These four keys route every answer below through this one listener.
        List<String> result = new ArrayList<>();
        result.add(PinEventListSyncCommand.getEventListSyncKey());
        result.add(PinEventListSyncCommand.getChangeNotifyKey());
        result.add(PinChangedSessionListCommand.getChangedSessionListKey());
        result.add(PinEventUserDelCommand.getEventUserDelKey());

        return result;
    }

    @Override
    public void onCommandTimeout(BaseCommand baseCommand) {
        // Commands are matched by identity with the last ones sent. A timed-out session request is
        // recorded as an error and skipped, so one session cannot stall the sync.
        if (baseCommand == syncRequest) {
            requesting = false;
        } else if (baseCommand == chatRequest) {
            hadError = true;
            listIndex++;
            syncNextChat();
        } else if (baseCommand instanceof PinEventUserDelCommand) {
            Bundle data = new Bundle();
            data.putString("REASON", "TIMEOUT");
            UIEvent.getInstance().sendEventWithData(720899, data);
        }
    }

    @Override
    public void onResponse(BaseResponse tBaseResponse, BaseCommand baseCommand) {
        // The delete reply and the sync pages share PinEventListResponse, so the command name
        // decides which branch handles it.
        if (tBaseResponse instanceof PinEventListResponse) {
            PinEventListResponse response = (PinEventListResponse) tBaseResponse;
            if (!"event_user_del".equals(tBaseResponse.command)) {
                // A "N" list is saved and the UI is told, but listIndex and the sync state are
                // left untouched.
                if (response.type.equals("N")) {
                    // 保存对应会话的置顶事件列表
                    getInstance().saveEvents(response.list);
                    // 发送广播通知更新置顶信息
                    UIEvent.getInstance().sendEvent(720897);
                    return;
                }

                // 保存对应会话的置顶事件列表
                if (!getInstance().saveEvents(response.list)) {
                    // 插入列表数据失败，不更新拉取时间戳，并记录错误，继续拉取后续会话的事件
                    hadError = true;
                }

                // Asks again for the same session from the returned timestamp. listIndex stays put
                // until the session reports SUCCESS or LOCAL_SYNC.
                if (response.statusCode == StausCode.HAS_MORE) {
                    // 当前会话还有更多事件，继续拉取
                    chatRequest = new PinEventListSyncCommand(response.chatId, response.chatType, response.timestamp);
                    NetManager.getInstance().sendCommand(chatRequest, this);
                } else if (response.statusCode == StausCode.SUCCESS || response.statusCode == StausCode.LOCAL_SYNC) {
                    // Saved even when saveEvents failed above; hadError holds back only the global
                    // timestamp.
                    saveChatTimestamp(response.chatId, response.chatType, response.timestamp);
                    // 有更新，发送广播通知UI更新
                    UIEvent.getInstance().sendEvent(720898);
                    // 继续拉取下个会话
                    listIndex++;
                    syncNextChat();
                } else {
                    // 置顶事件列表拉取失败，记录错误，继续拉取后续会话的事件
                    hadError = true;
                    listIndex++;
                    syncNextChat();
                }
            } else {
                // The result of a user delete is reported through event 720899. A failure carries
                // a REASON extra.
                if (response.statusCode == StausCode.SUCCESS && getInstance().saveEvents(response.list)) {
                    getInstance().saveEvents(response.list);
                    UIEvent.getInstance().sendEvent(720899);
                } else {
                    Bundle data = new Bundle();
                    data.putString("REASON", "SERVER OR SQL");
                    UIEvent.getInstance().sendEventWithData(720899, data);
                }
            }
            return;
        } else if (tBaseResponse instanceof  PinChangeSessionListResponse) { // 变更会话列表
            PinChangeSessionListResponse response = (PinChangeSessionListResponse) tBaseResponse;
            // Any changed-session list goes to startSync, which ignores it while a sync is
            // running.
            startSync(response);
            return;
        }
    }

    /**
     * Returns the chat's NORMAL events with a non-zero agentId, newest createTime first, from
     * memory only. If none are cached, DB rows load in the background and 720898 is sent. This
     * call still returns an empty list, and the loaded rows show up on a later call.
     */
    public List<PinEventListResponse.EventItem> getNormalEvents(final long chatId, final int chatType) {
        List<PinEventListResponse.EventItem> events = new ArrayList<>();
        // 在找出当前会话所有的置顶事件
        for (Map.Entry<String, PinEventListResponse.EventItem> entry : pinEventsByUuid.entrySet()) {
            // msgDataTemplate must be non-null on every cached item, since equals is called on it.
            if ((entry.getValue().chatId == chatId && entry.getValue().chatType == chatType)
                    && entry.getValue().msgDataTemplate.equals("NORMAL")
                    && entry.getValue().agentId != 0) {
                events.add(entry.getValue());
            }
        }
        if (events.size() == 0) {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    List<PinEventListResponse.EventItem> itemList = PinEventDBUtil.getInstance().findNormalByChat(chatId, chatType);
                    if (itemList != null && itemList.size() != 0) {
                        for (PinEventListResponse.EventItem item : itemList) {
                            pinEventsByUuid.put(item.uuid, item);
                        }
                        UIEvent.getInstance().sendEvent(720898);
                    }
                }
            });
        }
        // 根据时间降序排序
        Collections.sort(events, new Comparator<PinEventListResponse.EventItem>() {
            @Override
            public int compare(PinEventListResponse.EventItem a, PinEventListResponse.EventItem b) {
                return a.createTime > b.createTime ? -1 : 1; // 降序
            }
        });
        return events;
    }

    /**
     * Sends a delete for a single pinned event. Its outcome arrives as event 720899 from
     * onResponse or onCommandTimeout.
     */
    public void sendDelete(long chatId, long chatType, @NonNull PinEventListResponse.EventItem msg) {
        PinEventUserDelCommand.PinUserEntry pinUserEntry;
        List<PinEventUserDelCommand.PinUserEntry> list = new ArrayList<>();
        pinUserEntry = new PinEventUserDelCommand.PinUserEntry();
        pinUserEntry.chatId = chatId;
        pinUserEntry.chatType = chatType;
        pinUserEntry.uuid = msg.uuid;
        list.add(pinUserEntry);
        // chatId and chatType come from the arguments, and only msg.uuid is taken from the event.
        // The delete is not stored as syncRequest or chatRequest, so its reply never moves the
        // sync.
        NetManager.getInstance().sendCommand(new PinEventUserDelCommand(list), this);
    }
}
