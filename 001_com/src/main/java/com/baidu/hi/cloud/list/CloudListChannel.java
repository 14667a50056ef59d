/*
 * Sends cloud list requests (sync, append, item modify, item delete, sequence modify) through
 * NetManager and applies the server's answers to the local list store in CloudStorageDBUtil. Each
 * send method reads the stored per-list flag or timestamp from PreferenceUtil, builds a command,
 * and records it in pendingCommands under the request id that NetManager returns. When an answer
 * arrives, onResponse takes that command back out by the response's seq, so handlers can use the
 * items the client sent. It then stores the new flag or timestamp and passes the response to every
 * registered listener. One shared instance comes from getInstance.
 */
package com.baidu.hi.cloud.list;

import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;

import com.baidu.hi.bean.command.BaseCommand;
import com.baidu.hi.bean.response.BaseResponse;
import com.baidu.hi.cloud.command.Command;
import com.baidu.hi.cloud.command.request.ListAppendCommand;
import com.baidu.hi.cloud.command.request.ListItemDeleteCommand;
import com.baidu.hi.cloud.command.request.ListItemModifyCommand;
import com.baidu.hi.cloud.command.request.ListSeqModifyCommand;
import com.baidu.hi.cloud.command.request.ListSyncCommand;
import com.baidu.hi.cloud.command.request.UserListCommand;
import com.baidu.hi.cloud.command.response.ListAppendResponse;
import com.baidu.hi.cloud.command.response.ListChangeNotifyResponse;
import com.baidu.hi.cloud.command.response.ListItemDeleteResponse;
import com.baidu.hi.cloud.command.response.ListItemModifyResponse;
import com.baidu.hi.cloud.command.response.ListSeqModifyResponse;
import com.baidu.hi.cloud.command.response.ListSyncResponse;
import com.baidu.hi.cloud.db.CloudStorageDBUtil;
import com.baidu.hi.cloud.entity.CloudEntity;
import com.baidu.hi.common.PreferenceUtil;
import com.baidu.hi.net2.CommandListener;
import com.baidu.hi.net2.NetManager;
import com.baidu.hi.utils.LogUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.PatternSyntaxException;

/**
 * 协议操作层
 */

public class CloudListChannel implements CloudListOperations, CommandListener {

    /**
     * Commands awaiting an answer, keyed by the request id from NetManager. onResponse removes an
     * entry when a response with that seq arrives. The stored command supplies the sent items and,
     * on failure, the list type.
     */
    private final Map<Integer, UserListCommand> pendingCommands = new Hashtable<>();

    /**
     * Static, and holds one listener per list type: a second addListener for the same type
     * replaces the first. notifyListeners still sends every response to all of them, whatever type
     * they were registered for.
     */
    private static final Map<String, CloudListListener> listeners = new ConcurrentHashMap<>();

    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile CloudListChannel sInstance;

    private CloudListChannel() {
    }

    public static CloudListChannel getInstance() {
        if (sInstance == null) {
            synchronized (CloudListChannel.class) {
                if (sInstance == null) {
                    sInstance = new CloudListChannel();
                }
            }
        }
        return sInstance;
    }

    @Override
    public int sendListSeqModify(String listType, String seqData) {
        int reqid = -1;
        // Returns -1 without sending when the sequence string is null or empty; otherwise returns
        // NetManager's request id.
        if (TextUtils.isEmpty(seqData)) {
            LogUtil.w("CloudListProtocolChannel", "list seq data is null.");
            return reqid;
        }
        // The stored list flag goes into the request, or null for an unknown list type. A
        // successful answer replaces the stored flag with the one the server returns.
        String listFlag = getListFlag(listType);
        LogUtil.d("CloudListProtocolChannel", "sendListSeqModify:" + listType + "|" + listFlag);
        ListSeqModifyCommand command = new ListSeqModifyCommand(listType, listFlag, seqData);
        reqid = NetManager.getInstance().sendCommand(command);
        // Recorded so that handleListSeqChange can read back the sent sequence once the answer
        // arrives.
        pendingCommands.put(reqid, command);
        return reqid;
    }

    @Override
    public int sendListAppend(String listType, List<CloudEntity> items, CommandListener handler, long timeout) {
        int reqid = -1;
        if (items == null || items.size() == 0) {
            LogUtil.w("CloudListProtocolChannel", "list append data is null.");
            return reqid;
        }
        String listFlag = getListFlag(listType);
        LogUtil.d("CloudListProtocolChannel", "sendListAppend:" + listType + "|" + listFlag);
        ListAppendCommand command = new ListAppendCommand(listType, listFlag, items);
        // The timeout and handler apply only to this send; the NoCallback variant sets neither.
        command.setTimeout(timeout);
        reqid = NetManager.getInstance().sendCommand(command, handler);
        // handleListAppend needs these sent items to copy each one's data onto the matching
        // answered entity.
        pendingCommands.put(reqid, command);
        return reqid;
    }

    @Override
    public void addListener(String listType, CloudListListener listener) {
        listeners.put(listType, listener);
    }

    /**
     * Does nothing, so a timed-out command stays in pendingCommands.
     */
    @Override
    public void onCommandTimeout(BaseCommand baseCommand) {

    }

    /**
     * Handles only superCommand "user" responses: answers of type "A" for the five request kinds,
     * and the "list_change" notification of type "N". Each branch casts to the response class that
     * matches its command name.
     */
    @Override
    public void onResponse(BaseResponse baseResponse, BaseCommand source) {
        if (!baseResponse.superCommand.equals("user")) {
            return;
        }

        // command stays null when nothing is pending under this seq. The append, modify, delete
        // and sequence handlers then write nothing locally, because their instanceof checks fail
        // on null.
        UserListCommand command = null;
        if (pendingCommands.containsKey(baseResponse.seq)) {
            command = pendingCommands.get(baseResponse.seq);
            pendingCommands.remove(baseResponse.seq);
        }

        if (baseResponse.command.equals("list_sync")
                && baseResponse.type.equals("A")) {
            ListSyncResponse rsp = (ListSyncResponse) baseResponse;
            // EXIST_MORE counts as success: the page is applied and another sync follows.
            if (rsp.listStatusCode == Command.StatusCode.USER_LIST_RESULT_SUCCESS || rsp.listStatusCode == Command.StatusCode.USER_LIST_RESULT_EXIST_MORE) {
                // Runs before notifyListeners so that listeners see the local deletions collected
                // in rsp.pendingItems.
                handleListSync(rsp);
                notifyListeners(baseResponse);
                // The timestamp must be saved before the follow-up sendListSync below, which reads
                // it back to request the next page.
                saveListTimestamp(rsp.listType, rsp.timestamp);
                saveListFlag(rsp.listType, rsp.localFlag);

                // Paging continues only after this page has been stored and announced.
                if (rsp.listStatusCode == Command.StatusCode.USER_LIST_RESULT_EXIST_MORE) {
                    sendListSync(rsp.listType);
                }
            } else {
                // On failure the response's listType is replaced by the pending command's type, or
                // "-1" when none matched, so listeners can tell which list failed. Nothing is
                // stored and no flag or timestamp is saved.
                String listType = command != null ? command.listType : "-1";
                rsp.listType = listType;
                LogUtil.e("CloudListProtocolChannel", "LIST_SYNC FAIL. " + baseResponse.statusCode + "|" + rsp.listStatusCode);
                notifyListeners(baseResponse);
            }
        } else if (baseResponse.command.equals("list_append") && baseResponse.type.equals("A")) {
            ListAppendResponse rsp = (ListAppendResponse) baseResponse;
            if (rsp.listStatusCode == Command.StatusCode.USER_LIST_RESULT_SUCCESS || rsp.listStatusCode == Command.StatusCode.USER_LIST_RESULT_EXIST_MORE) {
                // Merges the sent items' data into the answered entities, then saves the server's
                // new flag.
                handleListAppend(command, rsp);
                notifyListeners(baseResponse);
                saveListFlag(rsp.listType, rsp.localFlag);
            } else {
                String listType = command != null ? command.listType : "-1";
                rsp.listType = listType;
                LogUtil.e("CloudListProtocolChannel", "LIST_APPEND FAIL. " + baseResponse.statusCode + "|" + rsp.listStatusCode);
                notifyListeners(baseResponse);
            }
        } else if (baseResponse.command.equals("list_item_modify")
                && baseResponse.type.equals("A")) {
            ListItemModifyResponse rsp = (ListItemModifyResponse) baseResponse;
            if (rsp.listStatusCode == Command.StatusCode.USER_LIST_RESULT_SUCCESS || rsp.listStatusCode  == Command.StatusCode.USER_LIST_RESULT_EXIST_MORE) {
                // Writes the sent items, not the answered ones, into local storage.
                handleListModify(command, rsp);
                notifyListeners(baseResponse);
                saveListFlag(rsp.listType, rsp.localFlag);
            } else {
                String listType = command != null ? command.listType : "-1";
                rsp.listType = listType;
                LogUtil.e("CloudListProtocolChannel", "LIST_ITEM_MODIFY FAIL. " + baseResponse.statusCode + "|" + rsp.listStatusCode);
                notifyListeners(baseResponse);
            }
        } else if (baseResponse.command.equals("list_item_delete")
                && baseResponse.type.equals("A")) {
            ListItemDeleteResponse rsp = (ListItemDeleteResponse) baseResponse;
            if (rsp.listStatusCode == Command.StatusCode.USER_LIST_RESULT_SUCCESS || rsp.listStatusCode == Command.StatusCode.USER_LIST_RESULT_EXIST_MORE) {
                // Removes the sent items from local storage for the list type named in the
                // response.
                handleListDelete(command, rsp);
                notifyListeners(baseResponse);
                saveListFlag(rsp.listType, rsp.localFlag);
            } else {
                String listType = command != null ? command.listType : "-1";
                rsp.listType = listType;
                LogUtil.e("CloudListProtocolChannel", "LIST_ITEM_DELETE FAIL. " + baseResponse.statusCode + "|" + rsp.listStatusCode);
                notifyListeners(baseResponse);
            }
        } else if (baseResponse.command.equals("list_seq_modify")
                && baseResponse.type.equals("A")) {
            ListSeqModifyResponse rsp = (ListSeqModifyResponse) baseResponse;
            if (rsp.listStatusCode == Command.StatusCode.USER_LIST_RESULT_SUCCESS || rsp.listStatusCode == Command.StatusCode.USER_LIST_RESULT_EXIST_MORE) {
                // Reorders local entries using the sequence string that was sent, not anything in
                // the answer.
                handleListSeqChange(command, rsp);
                notifyListeners(baseResponse);
                saveListFlag(rsp.listType, rsp.localFlag);
            } else {
                String listType = command != null ? command.listType : "-1";
                rsp.listType = listType;
                LogUtil.e("CloudListProtocolChannel", "LIST_SEQ_MODIFY FAIL. " + baseResponse.statusCode + "|" + rsp.listStatusCode);
                notifyListeners(baseResponse);
            }
        } else if (baseResponse.command.equals("list_change") && baseResponse.type.equals("N")) {
            // A change notification is only logged and forwarded. No sync is started here, and no
            // flag or timestamp is saved.
            ListChangeNotifyResponse rsp = (ListChangeNotifyResponse) baseResponse;
            onListChangeNotify(rsp.listType);
            notifyListeners(baseResponse);
        }
    }

    /**
     * Same pattern as sendListAppend: -1 for null or empty items. Otherwise the command gets the
     * timeout, is sent with the handler, and is recorded so handleListModify can write its items
     * locally.
     */
    @Override
    public int sendListItemModify(String listType, List<CloudEntity> items, CommandListener handler, long timeout) {
        int reqid = -1;
        if (items == null || items.size() == 0) {
            LogUtil.w("CloudListProtocolChannel", "list modify data is null.");
            return reqid;
        }
        String listFlag = getListFlag(listType);
        LogUtil.d("CloudListProtocolChannel", "sendListItemModify:" + listType + "|" + listFlag);
        ListItemModifyCommand command = new ListItemModifyCommand(listType, listFlag, items);
        command.setTimeout(timeout);
        reqid = NetManager.getInstance().sendCommand(command, handler);
        pendingCommands.put(reqid, command);
        return reqid;
    }

    /**
     * Same pattern for deletion; the recorded command lets handleListDelete remove the sent items
     * locally.
     */
    @Override
    public int sendListItemDelete(String listType, List<CloudEntity> items, CommandListener handler, long timeout) {
        int reqid = -1;
        if (items == null || items.size() == 0) {
            LogUtil.w("CloudListProtocolChannel", "list delete data is null.");
            return reqid;
        }
        String listFlag = getListFlag(listType);
        LogUtil.d("CloudListProtocolChannel", "sendListItemDelete:" + listType + "|" + listFlag);
        ListItemDeleteCommand command = new ListItemDeleteCommand(listType, listFlag, items);
        command.setTimeout(timeout);
        reqid = NetManager.getInstance().sendCommand(command, handler);
        pendingCommands.put(reqid, command);
        return reqid;
    }

    /**
     * No input check; a request is always sent. It carries the stored timestamp, "0" if none has
     * been stored yet, or null for an unknown list type.
     */
    @Override
    public int sendListSync(String listType) {
        String timeStamp = getListTimestamp(listType);
        LogUtil.d("CloudListProtocolChannel", "sendListSync:" + listType + "|" + timeStamp);
        ListSyncCommand command = new ListSyncCommand(listType, timeStamp);
        int reqid = NetManager.getInstance().sendCommand(command);
        pendingCommands.put(reqid, command);
        return reqid;
    }

    /**
     * Like sendListAppend but with no handler and no timeout on the command. The command is still
     * recorded so that a matching answer can be merged.
     */
    @Override
    public int sendListAppendNoCallback(String listType, List<CloudEntity> items) {
        int reqid = -1;
        if (items == null || items.size() == 0) {
            LogUtil.w("CloudListProtocolChannel", "list append data is null.");
            return reqid;
        }
        String listFlag = getListFlag(listType);
        LogUtil.d("CloudListProtocolChannel", "sendListAppend:" + listType + "|" + listFlag);
        ListAppendCommand command = new ListAppendCommand(listType, listFlag, items);
        reqid = NetManager.getInstance().sendCommand(command);
        pendingCommands.put(reqid, command);
        return reqid;
    }

    /**
     * Modify without handler or timeout; the recorded command lets handleListModify write the
     * items once answered.
     */
    public int sendListItemModifyNoCallback(String listType, List<CloudEntity> items) {
        int reqid = -1;
        if (items == null || items.size() == 0) {
            LogUtil.w("CloudListProtocolChannel", "list modify data is null.");
            return reqid;
        }
        String listFlag = getListFlag(listType);
        LogUtil.d("CloudListProtocolChannel", "sendListItemModify:" + listType + "|" + listFlag);
        ListItemModifyCommand command = new ListItemModifyCommand(listType, listFlag, items);
        reqid = NetManager.getInstance().sendCommand(command);
        pendingCommands.put(reqid, command);
        return reqid;
    }

    /**
     * Delete without handler or timeout; the recorded command lets handleListDelete remove the
     * items once answered.
     */
    @Override
    public int sendListItemDeleteNoCallback(String listType, List<CloudEntity> items) {
        int reqid = -1;
        if (items == null || items.size() == 0) {
            LogUtil.w("CloudListProtocolChannel", "list delete data is null.");
            return reqid;
        }
        String listFlag = getListFlag(listType);
        LogUtil.d("CloudListProtocolChannel", "sendListItemDelete:" + listType + "|" + listFlag);
        ListItemDeleteCommand command = new ListItemDeleteCommand(listType, listFlag, items);
        reqid = NetManager.getInstance().sendCommand(command);
        pendingCommands.put(reqid, command);
        return reqid;
    }

    /**
     * Returns the keys of the five request commands plus "user:list_change", the same set that
     * onResponse dispatches on.
     */
    @Override
    public List<String> getCommandNames() {
        List<String> commands = new ArrayList<>();
        commands.add(ListSyncCommand.getTypeKey());
        commands.add(ListAppendCommand.getTypeKey());
        commands.add(ListItemModifyCommand.getTypeKey());
        commands.add(ListItemDeleteCommand.getTypeKey());
        commands.add(ListSeqModifyCommand.getTypeKey());
        commands.add("user:list_change");
        return commands;
    }

    /**
     * Stores the timestamp under a key built from the parsed list type's enum name. An unparseable
     * type is silently skipped, and sync requests for it keep sending null.
     */
    private void saveListTimestamp(String listType, String timeStamp) {
        Command.ListType type = Command.ListType.parse(listType);
        if (type != null) {
            PreferenceUtil.putString("CLOUD_LIST_TIMESTAMP_" + type.name(), timeStamp);
        }
    }

    /**
     * Same keying for the list flag, which every send method except sync reads back through
     * getListFlag.
     */
    private void saveListFlag(String listType, String listFlag) {
        Command.ListType type = Command.ListType.parse(listType);
        if (type != null) {
            PreferenceUtil.putString("CLOUD_LIST_FLAG_" + type.name(), listFlag);
        }
    }

    /**
     * Keeps only answered entities with code 200 or 401 and a non-empty unique id. Each kept
     * entity takes the data of the sent item whose unique id matches, ignoring case. Answered
     * entities with no matching sent item are dropped, and only the merged ones are written with
     * updateDataByCids.
     */
    private void handleListAppend(final UserListCommand command, ListAppendResponse response) {
        LogUtil.d("CloudListProtocolChannel", "receivedListAppend");
        List<CloudEntity> resList = response.items;

        // A null or non-append command, meaning nothing was pending under this seq, leaves storage
        // untouched.
        if (command instanceof ListAppendCommand) {
            List<CloudEntity> reqList = ((ListAppendCommand) command).getItems();
            if (resList.size() > 0 && reqList != null && reqList.size() > 0) {
                List<CloudEntity> mergeList = new ArrayList<>();
                for (CloudEntity resEntity : resList) {
                    if (resEntity != null && (resEntity.getCode() == 200 || resEntity.getCode() == 401)) {
                        if (!TextUtils.isEmpty(resEntity.getUniqueId())) {
                            for (CloudEntity reqEntity : reqList) {
                                if (resEntity.getUniqueId().equalsIgnoreCase(reqEntity.getUniqueId())) {
                                    resEntity.setData(reqEntity.getData());
                                    mergeList.add(resEntity);
                                }
                            }
                        }
                    }
                }
                if (mergeList.size() > 0) {
                    CloudStorageDBUtil.getInstance().updateDataByCids(mergeList);
                }
            }
        }
    }

    private void handleListDelete(final UserListCommand command, ListItemDeleteResponse response) {
        LogUtil.d("CloudListProtocolChannel", "receivedListDeleted");
        String listType = response.listType;
        if (command instanceof ListItemDeleteCommand) {
            List<CloudEntity> entities = ((ListItemDeleteCommand) command).getItems();
            if (entities != null && entities.size() > 0) {
                CloudStorageDBUtil.getInstance().deleteEntities(listType, entities);
            }
        }
    }

    /**
     * replaceAll receives the sent items as they are; nothing from the answer is merged in.
     */
    private void handleListModify(final UserListCommand command, ListItemModifyResponse response) {
        LogUtil.d("CloudListProtocolChannel", "receivedListModified");
        if (command instanceof ListItemModifyCommand) {
            List<CloudEntity> entities = ((ListItemModifyCommand) command).getItems();
            if (entities != null && entities.size() > 0) {
                CloudStorageDBUtil.getInstance().replaceAll(entities);
            }
        }
    }

    /**
     * Splits the sent sequence into cids and numbers the matching local entries of this list from
     * the end. For example, "7,3,9" gives cid 7 seq 3, cid 3 seq 2 and cid 9 seq 1. Local entries
     * whose cid is absent keep their old seq, yet every local entry of the list is written back.
     */
    private void handleListSeqChange(final UserListCommand command, ListSeqModifyResponse response){
        LogUtil.d("CloudListProtocolChannel", "receivedListSeqChanged");
        String listType = response.listType;
        if (command instanceof ListSeqModifyCommand) {
            String seqData = ((ListSeqModifyCommand) command).getSequence();
            if (!TextUtils.isEmpty(seqData)) {
                String[] cids = null;
                try {
                    cids = seqData.split(",");
                } catch (PatternSyntaxException exception) {
                    exception.printStackTrace();
                }
                if (cids != null) {
                    List<CloudEntity> enties = CloudStorageDBUtil.getInstance().queryByListType(listType);
                    if (enties.size() > 0) {
                        // earlier positions in the sequence get higher seq values
                        for (int i = 0, size = cids.length; i < size; i++) {
                            // Long.valueOf throws NumberFormatException on a blank or non-numeric
                            // element, such as the middle of "1,,2". The exception leaves
                            // onResponse before anything is stored, saved or notified.
                            long cid = Long.valueOf(cids[i]);
                            for (CloudEntity entry : enties) {
                                if (entry != null && entry.getCid() == cid) {
                                    entry.setSeq(size - i);
                                }
                            }
                        }
                        CloudStorageDBUtil.getInstance().updateDataByCids(enties);
                    }
                }
            }
        }
    }

    /**
     * Merges one sync page into local storage. With a non-empty sequence, that sequence is the
     * full order of the list: server items override local ones with the same cid, entries are
     * taken in sequence order and numbered from the end, and local entries outside the sequence
     * are deleted and reported in response.pendingItems. With no sequence, server items are
     * upserted and keep their local status and seq.
     */
    private void handleListSync(ListSyncResponse response) {
        LogUtil.d("CloudListProtocolChannel", "receivedListSync");
        String listType = response.listType;
        String sequence = response.sequence;
        List<CloudEntity> resList = response.items;

        List<CloudEntity> mergeList = new ArrayList<>();
        if (!TextUtils.isEmpty(sequence)) {
            // Local entries keyed by cid. Server items are put over them, so when a cid exists in
            // both, the server copy is the one kept.
            LongSparseArray<CloudEntity> cloudMaps = CloudStorageDBUtil.getInstance().queryMapByListType(listType);
            String[] split = null;
            try {
                split = sequence.split(",");
            } catch (PatternSyntaxException exception) {
                exception.printStackTrace();
            }
            if (split != null) {
                // Server items are overlaid even when the list is empty locally, so a new list is
                // built from them alone.
                if (resList.size() > 0) {
                    for (CloudEntity entry : resList) {
                        cloudMaps.put(entry.getCid(), entry);
                    }
                }
                if (cloudMaps != null && cloudMaps.size() > 0) {
                    // Moves each found entry into mergeList and out of the map; sequence cids with
                    // no local or server entry are skipped. Whatever remains in the map afterwards
                    // is local-only. Example: sequence "5,8", local cids 5, 8 and 12, and a server
                    // item for 8 leave mergeList as [5, server 8] and cid 12 in the map.
                    for (int i = 0, size = split.length; i < size; i++) {
                        long cid = Long.valueOf(split[i]);
                        CloudEntity entry = cloudMaps.get(cid);
                        cloudMaps.remove(cid);
                        if (entry != null) {
                            mergeList.add(entry);
                        }
                    }
                }

                // entries not present in the server sequence are removed locally
                if (cloudMaps != null && cloudMaps.size() > 0) {
                    List<CloudEntity> deletes = new ArrayList<>();
                    for (int i = 0, num = cloudMaps.size(); i < num; i++) {
                        CloudEntity entry = cloudMaps.valueAt(i);
                        deletes.add(entry);
                        // pendingItems tells listeners, who are notified after this method
                        // returns, which entries were removed.
                        response.pendingItems.add(entry);
                    }
                    if (deletes.size() > 0) {
                        CloudStorageDBUtil.getInstance().deleteEntities(listType, deletes);
                    }
                }
                // Numbers by position, as handleListSeqChange does. Continuing the example, cid 5
                // gets 2 and the server copy of 8 gets 1.
                if (mergeList.size() > 0) {
                    for (int i = 0, size = split.length; i < size; i++) {
                        long cid = Long.valueOf(split[i]);
                        for (CloudEntity entry : mergeList) {
                            if (entry != null && entry.getCid() == cid) {
                                entry.setSeq(size - i);
                            }
                        }
                    }
                }

            }
        } else {
            // Without a sequence, each server item replaces its local copy but keeps the local
            // status and seq, so such a page never reorders existing entries. New cids keep
            // whatever seq the server item carries.
            if (resList.size() > 0) {
                LongSparseArray<CloudEntity> cloudMaps = CloudStorageDBUtil.getInstance().queryMapByListType(listType);
                for (CloudEntity entry : resList) {
                    CloudEntity exist = cloudMaps.get(entry.getCid());
                    if (exist != null) {
                        entry.setStatus(exist.getStatus());
                        entry.setSeq(exist.getSeq());
                    }
                    mergeList.add(entry);
                }
            } else {
                // Only an empty, non-null sequence with no items clears the whole local list,
                // reporting every removed entry in pendingItems. A null sequence with no items
                // changes nothing.
                if (sequence != null && sequence.isEmpty()) {
                    LongSparseArray<CloudEntity> cloudMaps = CloudStorageDBUtil.getInstance().queryMapByListType(listType);
                    // The entries are read before deleteByListType so that they can still be
                    // reported to listeners.
                    CloudStorageDBUtil.getInstance().deleteByListType(listType);
                    if (cloudMaps != null && cloudMaps.size() > 0) {
                        for (int i = 0, num = cloudMaps.size(); i < num; i++) {
                            CloudEntity entry = cloudMaps.valueAt(i);
                            response.pendingItems.add(entry);
                        }
                    }
                }
            }
        }

        // A single write covers both branches; every entry already carries its final seq and
        // status.
        if (mergeList.size() > 0) {
            CloudStorageDBUtil.getInstance().updateDataByCids(mergeList);
        }

    }

    /**
     * Each listener receives every response, whatever list type it was registered for. A listener
     * that throws stops delivery to the listeners after it.
     */
    private void notifyListeners(BaseResponse baseResponse) {
        if (listeners == null || listeners.size() == 0) {
            return;
        }
        for (CloudListListener listener : listeners.values()) {
            if (listener != null) {
                listener.onListResponse(baseResponse);
            }
        }
    }

    /**
     * Returns null for an unparseable list type; otherwise returns the stored timestamp, or "0"
     * when none has been saved.
     */
    private String getListTimestamp(String listId) {
        Command.ListType type = Command.ListType.parse(listId);
        if (type == null) {
            return null;
        }
        return PreferenceUtil.getString("CLOUD_LIST_TIMESTAMP_" + type.name(), "0");
    }

    /**
     * Same lookup for the list flag, also defaulting to "0".
     */
    private String getListFlag(String listId) {
        Command.ListType type = Command.ListType.parse(listId);
        if (type == null) {
            return null;
        }
        return PreferenceUtil.getString("CLOUD_LIST_FLAG_" + type.name(), "0");
    }

    /**
     * Only logs; the list_change branch of onResponse relies on notifyListeners for any follow-up.
     */
    private void onListChangeNotify(String listType) {
        LogUtil.d("CloudListProtocolChannel", "receivedListChangeNotify: " + listType);
    }
}
