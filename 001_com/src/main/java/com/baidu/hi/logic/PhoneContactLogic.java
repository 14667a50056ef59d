/*
 * Keeps the user's phone contact list in step with a cloud list channel and with an in-memory
 * cache keyed by contact uuid. Add, modify, delete and last-call-time updates send list commands
 * through CloudListOperations and store each returned seq with its uuid in requestUuids.
 * onListResponse matches each reply by seq, reads the stored row back from CloudStorageDBUtil,
 * updates cachedContacts and sends UI key events. Sync replies reload the cache from storage, and
 * change notifications request a new sync. Lookups read the cache first, then stored rows, and
 * finally the device's own contacts.
 */
package com.baidu.hi.logic;

import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import com.alibaba.fastjson.JSON;
import com.baidu.hi.HiApplication;
import com.baidu.hi.bean.command.BaseCommand;
import com.baidu.hi.bean.response.BaseResponse;
import com.baidu.hi.cloud.command.Command;
import com.baidu.hi.cloud.command.request.ListAppendCommand;
import com.baidu.hi.cloud.command.request.ListItemDeleteCommand;
import com.baidu.hi.cloud.command.response.ListAppendResponse;
import com.baidu.hi.cloud.command.response.ListChangeNotifyResponse;
import com.baidu.hi.cloud.command.response.ListItemDeleteResponse;
import com.baidu.hi.cloud.command.response.ListItemModifyResponse;
import com.baidu.hi.cloud.command.response.ListResponseBase;
import com.baidu.hi.cloud.command.response.ListSyncResponse;
import com.baidu.hi.cloud.db.CloudStorageDBUtil;
import com.baidu.hi.cloud.entity.CloudEntity;
import com.baidu.hi.cloud.list.CloudListChannel;
import com.baidu.hi.cloud.list.CloudListListener;
import com.baidu.hi.cloud.list.CloudListOperations;
import com.baidu.hi.eapp.event.GetHiPhoneContactEvent;
import com.baidu.hi.eapp.logic.CorpLogic;
import com.baidu.hi.email.R;
import com.baidu.hi.entity.ContactEntity;
import com.baidu.hi.entity.PhoneContact;
import com.baidu.hi.entity.json.PhoneContactEntity;
import com.baidu.hi.net2.CommandListener;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.TaskExecutor;
import com.baidu.hi.utils.ToastUtil;
import com.baidu.hi.utils.UIEvent;
import com.baidu.hi.voice.utils.PhoneContactQuery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 通讯录相关逻辑处理类
 *
 */
public class PhoneContactLogic implements CloudListListener, CommandListener {

    private static volatile PhoneContactLogic instance = null;

    /**
     * The shared CloudListChannel; the constructor registers this object under "PhoneContactLogic"
     * so list replies reach onListResponse.
     */
    private final CloudListOperations syncManager;

    //手机通讯录缓存数据
    private final Map<String, CloudEntity> cachedContacts;
    /**
     * Maps the seq returned by a send call to the contact uuid it concerns; an entry is removed
     * when its reply arrives. Being a ConcurrentHashMap, it accepts no null keys or values.
     */
    private final Map<Integer, String> requestUuids;
    private PhoneContactLogic() {

        syncManager = CloudListChannel.getInstance();
        syncManager.addListener("PhoneContactLogic", this);
        cachedContacts = new ConcurrentHashMap<>();
        requestUuids = new ConcurrentHashMap<>();
    }

    public static PhoneContactLogic getInstance() {

        if (instance == null) {

            synchronized (PhoneContactLogic.class) {

                if (instance == null) {
                    instance = new PhoneContactLogic();
                }
            }
        }

        return instance;
    }

    /**
     * True only when the user has no current corp and storage holds at least one PHONE_CONTACT
     * row; it queries the database, so postHiContactsEvent runs it on the TaskExecutor.
     */
    private static boolean hasLocalContacts() {
        boolean result = false;
        if (!CorpLogic.getInstance().hasCurrentCorp()
                && CloudStorageDBUtil.getInstance().queryByListType(Command.ListType.PHONE_CONTACT.getType()).size() > 0) {
            result = true;
        }
        return result;
    }

    /**
     * 更新内存中的通讯录数据
     */
    @WorkerThread
    private void refreshContactMap(boolean forceRefresh, Map<String, CloudEntity> contacts) {

        // Reloads only when forced or when the cache is empty, so an unforced call with cached
        // entries changes nothing and sends no event.
        if (forceRefresh || contacts.isEmpty()) {

            contacts.clear();

            List<CloudEntity> contactEntitys =
                    CloudStorageDBUtil.getInstance().queryByListType(Command.ListType.PHONE_CONTACT.getType());

            if (contactEntitys != null) {

                for (CloudEntity contactEntity : contactEntitys) {
                    contacts.put(contactEntity.getUniqueId(), contactEntity);
                }
            }

            // Sends event 131136 with an empty key and code 0 after every reload, even when
            // storage returned no rows.
            notifyContactsChanged(0);
        }
    }

    private ContactEntity buildContact(String uuid, PhoneContactEntity item) {
        return new ContactEntity(
            uuid,
            item.getName(),
            item.getCellphone(),
            item.getCompany(),
            item.getDepartment(),
            item.getEmail(),
            item.getComment(),
            item.getTelphone());
    }

    /**
     * 刷新内存中通讯录数据
     */
    @WorkerThread
    private void refreshContacts(boolean forceRefresh) {

        refreshContactMap(forceRefresh, cachedContacts);
    }

    /**
     * Sends events 131136 and 131137 keyed by uuid; delete replies use ret 0 for success and -1
     * for failure.
     */
    void notifyContactResult(String uuid, int ret) {
        UIEvent.getInstance().sendKeyEvent(131136, uuid, ret);
        UIEvent.getInstance().sendKeyEvent(131137, uuid, ret);
    }

    /**
     * 开始通讯录同步
     */
    public void startListSync() {

        LogUtil.d("PhoneContactLogic", "PhoneContactSync::startListSync");
        syncManager.sendListSync(Command.ListType.PHONE_CONTACT.getType());
    }

    /**
     * 获取所有通讯录联系人
     */
    public List<ContactEntity> getContacts() {
        // Each cached entry is parsed from JSON on every call, and only contacts with at least one
        // cellphone are returned.
        List<ContactEntity> contacts = new ArrayList<>();

        for (String uuid : cachedContacts.keySet()) {
            CloudEntity contact = cachedContacts.get(uuid);
            if (contact != null) {
                PhoneContactEntity item = JSON.parseObject(contact.getData(), PhoneContactEntity.class);
                if (item.getCellphone() != null && item.getCellphone().length > 0) {
                    contacts.add(buildContact(uuid, item));
                }
            }
        }

        // 内存缓存中没有数据时，从数据库查询一次
        if (contacts.size() == 0) {
            List<CloudEntity> contactEntitys =
                    CloudStorageDBUtil.getInstance().queryByListType(Command.ListType.PHONE_CONTACT.getType());
            for (CloudEntity contactEntity : contactEntitys) {
                PhoneContactEntity item = JSON.parseObject(contactEntity.getData(), PhoneContactEntity.class);
                if (item.getCellphone() != null && item.getCellphone().length > 0) {
                    contacts.add(buildContact(contactEntity.getUniqueId(), item));
                }
            }
        }

        return contacts;
    }

    /**
     * Runs the storage query on the TaskExecutor instead of the caller's thread, then posts a
     * GetHiPhoneContactEvent carrying the result.
     */
    public void postHiContactsEvent() {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                HiApplication.getInstance().postEvent(new GetHiPhoneContactEvent(hasLocalContacts()));
            }
        });
    }

    @Override
    public void onCommandTimeout(BaseCommand command) {
        boolean isTimeout = false;
        // Only append and delete timeouts show the time_out toast; modify timeouts show nothing.
        if (command instanceof ListAppendCommand) {
            isTimeout = true;
        } else if (command instanceof ListItemDeleteCommand) {
            isTimeout = true;
        }
        if (isTimeout) {
            ToastUtil.showToast(R.string.time_out);
        }
    }

    /**
     * Left empty: this class gets its list replies through onListResponse, not here.
     */
    @Override
    public void onResponse(BaseResponse response, BaseCommand command) {
    }

    public void updateLastCallTime(ContactEntity item) {

        LogUtil.d("PhoneContactLogic", "PhoneContactSync::modifyPhoneContactLastCallTime");
        // Server time is used instead of the device clock; it becomes both the item's update time
        // and the stored lastCallTime.
        long ret = ServerTimeManager.getInstance().getServerTime();
        item.setUpdateTime(ret);
        List<CloudEntity> contacts = new ArrayList<>();
        // Only a cached or stored contact is updated; the entity is changed in place before the
        // server confirms the change.
        CloudEntity oldItem = findContactEntity(item.getUuid());
        if (oldItem == null) {
            return;
        }

        PhoneContactEntity contact = new PhoneContactEntity();
        contact.setName(item.getName());
        contact.setCellphone(item.getCellphone());
        contact.setCompany(item.getCompany());
        contact.setDepartment(item.getDepartment());
        contact.setEmail(item.getEmail());
        contact.setTelphone(item.getTelphone());
        contact.setComment(item.getComment());
        // The create time is copied from the item, so the stored creation time is kept only if the
        // caller's item carries it.
        contact.setCreateTime(item.getCreateTime());
        contact.setLastCallTime(item.getUpdateTime());
        oldItem.setData(JSON.toJSONString(contact));
        contacts.add(oldItem);
        int seqNo =
                syncManager.sendListItemModify(Command.ListType.PHONE_CONTACT.getType(), contacts, this, 5000);
        // A seq of 0 or less counts as not sent: nothing is recorded, so no reply is ever matched
        // to this uuid.
        if (seqNo > 0) {
            requestUuids.put(seqNo, item.getUuid());
        }
    }

    /**
     * The cached entity, or before the cache is filled the stored row that getContacts falls back to.
     */
    private CloudEntity findContactEntity(String uuid) {
        if (uuid == null) {
            // A device contact has no uuid and is neither cached nor stored.
            return null;
        }
        CloudEntity entity = cachedContacts.get(uuid);
        // The stored fallback is matched on list type and _id equal to the uuid, the same query
        // the append and modify replies use.
        return entity != null ? entity : (CloudEntity) CloudStorageDBUtil.getInstance().findOneWhere(
                "list_type=? and _id=?", new String[]{Command.ListType.PHONE_CONTACT.getType(), uuid});
    }

    /**
     * Sends event 131136 keyed by the uuid (or "" when item is null) and event 131138 carrying the
     * item itself.
     */
    void notifyContactUpdated(ContactEntity item, int ret) {
        UIEvent.getInstance().sendKeyEvent(131136, item != null ? item.getUuid() : "", ret);
        UIEvent.getInstance().sendObjectEvent(131138, item, ret);
    }

    /**
     * 添加一个通讯录联系人
     */
    public void addContact(PhoneContactEntity item) {

        LogUtil.d("PhoneContactLogic", "PhoneContactSync::addPhoneContact");
        long ret = ServerTimeManager.getInstance().getServerTime();
        // The creation time is set on the caller's item before it is serialised, so the item is
        // changed as a side effect.
        item.setCreateTime(ret);
        List<CloudEntity> contacts = new ArrayList<>();
        CloudEntity contact = new CloudEntity();
        // A fresh random uuid becomes the unique id; the contact is cached only after a successful
        // append reply reads its stored row back.
        String uuid = UUID.randomUUID().toString();
        contact.setUniqueId(uuid);
        contact.setData(JSON.toJSONString(item));
        contacts.add(contact);
        int seqNo =
                syncManager.sendListAppend(Command.ListType.PHONE_CONTACT.getType(), contacts, this, 5000);
        if (seqNo > 0) {
            requestUuids.put(seqNo, uuid);
        }
    }

    void notifyContactAdded(PhoneContactEntity item, int ret) {
        // On failure the item is null and ret is -2 when there are too many items, or -1
        // otherwise.
        UIEvent.getInstance().sendObjectEvent(131136, item, ret);
    }

    /**
     * 修改一个通讯录联系人
     */
    public void modifyContact(String uuid, PhoneContactEntity item) {

        LogUtil.d("PhoneContactLogic", "PhoneContactSync::modifyPhoneContact");
        List<CloudEntity> contacts = new ArrayList<>();
        CloudEntity oldItem = findContactEntity(uuid);

        // A null item or an unknown uuid sends nothing. The uuid must already be cached or stored,
        // because its entity is reused and updated in place.
        if (item != null && oldItem != null) {

            oldItem.setData(JSON.toJSONString(item));
            contacts.add(oldItem);
            int seqNo =
                    syncManager.sendListItemModify(Command.ListType.PHONE_CONTACT.getType(), contacts, this, 5000);
            if (seqNo > 0) {
                requestUuids.put(seqNo, uuid);
            }
        }
    }

    /**
     * 对通讯录联系人排序
     */
    public <T extends PhoneContact> List<T> sortContacts(List<T> allContacts) {

        // Sorts the given list in place by getSortKey and returns that same list; a null or empty
        // argument returns a new empty list.
        if (allContacts != null && allContacts.size() != 0) {

            Collections.sort(allContacts, new Comparator<T>() {
                @Override
                public int compare(@NonNull T lhs, @NonNull T rhs) {
                    return lhs.getSortKey().compareTo(rhs.getSortKey());
                }
            });

            return allContacts;
        }

        return new ArrayList<>();
    }

    @Override
    public void onListResponse(BaseResponse response) {
        if (response instanceof ListResponseBase) {
            ListResponseBase base = (ListResponseBase) response;
            // Replies for any other list type are ignored, because the channel is shared with
            // other listeners.
            if (Command.ListType.PHONE_CONTACT.getType().equals(base.listType)) {
                LogUtil.d(
                        "PhoneContactLogic",
                        "receivedMessage:" + base.toString());

                // 同步数据
                if (base instanceof ListSyncResponse) {
                    // A sync reply with USER_LIST_RESULT_EXIST_MORE does nothing. Any other code
                    // reloads the cache: USER_LIST_RESULT_SUCCESS forces a full reload, while
                    // other codes reload only when the cache is empty.
                    if (base.listStatusCode != Command.StatusCode.USER_LIST_RESULT_EXIST_MORE) {
                        boolean hasContent = false;
                        if (base.listStatusCode == Command.StatusCode.USER_LIST_RESULT_SUCCESS) {

                            hasContent = true;
                        }
                        refreshContacts(hasContent);
                    }
                } else if (base instanceof ListItemDeleteResponse) {
                    // Removing the seq claims it once; a reply with an unknown seq or an empty
                    // uuid is ignored.
                    String uuid = requestUuids.remove(base.seq);
                    if (uuid != null && !uuid.isEmpty()) {
                        if (base.listStatusCode == Command.StatusCode.USER_LIST_RESULT_SUCCESS) {
                            // Only the cache entry is dropped here, and only on success; a failure
                            // keeps the entry and reports -1.
                            cachedContacts.remove(uuid);
                            notifyContactResult(uuid, 0);
                        } else {
                            notifyContactResult(uuid, -1);
                        }
                    }
                } else if (base instanceof ListAppendResponse) {
                    String uuid = requestUuids.remove(base.seq);
                    if (uuid != null && !uuid.isEmpty()) {
                        switch (base.listStatusCode) {
                            case USER_LIST_RESULT_SUCCESS:
                                {
                                    // The appended row is read back from storage by list type and
                                    // uuid; if no row is found, nothing is cached and no event is
                                    // sent.
                                    CloudEntity cloudEntity = (CloudEntity) CloudStorageDBUtil.getInstance().findOneWhere(
                                        "list_type=? and _id=?", new String[]{base.listType, uuid});
                                    if (cloudEntity != null) {
                                        PhoneContactEntity item =
                                            JSON.parseObject(cloudEntity.getData(),
                                                PhoneContactEntity.class);
                                        cachedContacts.put(uuid, cloudEntity);
                                        notifyContactAdded(item, 0);
                                    }
                                    break;
                                }
                            // A too-many-items code reports -2 and any other failure reports -1,
                            // both with a null item.
                            case USER_LIST_RESULT_ITEM_TOO_MORE:
                                notifyContactAdded((PhoneContactEntity)null, -2);
                                break;
                            default:
                                notifyContactAdded((PhoneContactEntity)null, -1);
                                break;
                        }
                    }
                } else if (base instanceof ListChangeNotifyResponse) {
                    ListChangeNotifyResponse changeBase = (ListChangeNotifyResponse) base;
                    // A change notification only requests a new sync of the named list; its reply
                    // then goes through the ListSyncResponse branch above.
                    syncManager.sendListSync(changeBase.listType);
                } else if (base instanceof ListItemModifyResponse) {
                    String uuid = requestUuids.remove(base.seq);
                    if (uuid != null && !uuid.isEmpty()) {
                        switch (base.listStatusCode) {
                            case USER_LIST_RESULT_SUCCESS:
                                {
                                    CloudEntity cloudEntity = (CloudEntity) CloudStorageDBUtil.getInstance().findOneWhere(
                                        "list_type=? and _id=?", new String[]{base.listType, uuid});
                                    if (cloudEntity != null) {
                                        PhoneContactEntity item =
                                            JSON.parseObject(cloudEntity.getData(),
                                                PhoneContactEntity.class);
                                        cachedContacts.put(uuid, cloudEntity);
                                        // Rebuilds the ContactEntity from the stored JSON, so
                                        // listeners get the stored values rather than the caller's
                                        // object.
                                        notifyContactUpdated(buildContact(uuid, item), 0);
                                    }
                                    break;
                                }
                            default:
                                // A failed modify passes a null item, so event 131136 carries an
                                // empty key instead of the uuid.
                                notifyContactUpdated((ContactEntity) null, -1);
                                break;
                        }
                    }
                }
            }
        }
    }

    void notifyContactsChanged(int ret) {
        // An empty key marks a change to the whole list rather than to one contact.
        UIEvent.getInstance().sendKeyEvent(131136, "", ret);
    }

    @Override
    public List<String> getCommandNames() {

        // Returns null, so this listener lists no command names.
        return null;
    }

    public void removeContact(String uuid) {

        LogUtil.d("PhoneContactLogic", "PhoneContactSync::removePhoneContact");
        List<CloudEntity> contacts = new ArrayList<>();
        // Only cached contacts can be deleted; unlike modifyContact there is no fallback to
        // storage.
        CloudEntity oldItem = cachedContacts.get(uuid);
        if (oldItem != null) {
            contacts.add(oldItem);
            int seqNo =
                    syncManager.sendListItemDelete(Command.ListType.PHONE_CONTACT.getType(), contacts, this, 5000);
            if (seqNo > 0) {
                requestUuids.put(seqNo, uuid);
            }
        }
    }

    public ContactEntity findContactByPhone(@NonNull String phone) {
        // In the cache only the first cellphone is compared, and it must match exactly. If the
        // cache has no match, stored rows are then checked against every cellphone. For example, a
        // contact with {"111", "222"} is not matched by "222" in the cache pass but is found in
        // the storage pass.
        for (String uuid : cachedContacts.keySet()) {
            CloudEntity contact = cachedContacts.get(uuid);
            if (contact != null) {
                PhoneContactEntity item = JSON.parseObject(contact.getData(), PhoneContactEntity.class);
                if (item.getCellphone() != null && item.getCellphone().length > 0) {
                    if (phone.equals(item.getCellphone()[0])) {
                        return buildContact(uuid, item);
                    }
                }
            }
        }

        List<CloudEntity> list = CloudStorageDBUtil.getInstance().queryByListType(Command.ListType.PHONE_CONTACT.getType());
        for (CloudEntity entity : list) {
            PhoneContactEntity item = JSON.parseObject(entity.getData(), PhoneContactEntity.class);
            if (item != null && item.getCellphone() != null) {
                String[] phones = item.getCellphone();
                if (phones != null && Arrays.asList(phones).contains(phone)) {
                    return buildContact(entity.getUniqueId(), item);
                }
            }
        }
        return null;
    }

    public ContactEntity findContact(String phone) {
        // A contact list match wins; only when nothing matches are the device's own contacts
        // searched.
        ContactEntity contact = findContactByPhone(phone);
        if (contact != null) {
            return contact;
        }
        // When no contact list entry matches, the device's own contacts are tried through
        // PhoneContactQuery.
        return PhoneContactQuery.getContactByPhone(HiApplication.getInstance(), phone);
    }

    /**
     * Searches stored rows only, not the cache, by substring: "138" matches "13800001111". An
     * empty phone matches every contact that has a cellphone. The labelled break adds each contact
     * at most once, even when several of its numbers match.
     */
    public List<ContactEntity> searchContactsByPhone(String phone) {
        List<ContactEntity> result = new ArrayList<>();
        List<CloudEntity> list = CloudStorageDBUtil.getInstance().queryByListType(Command.ListType.PHONE_CONTACT.getType());
        for (CloudEntity entity : list) {
            PhoneContactEntity item = JSON.parseObject(entity.getData(), PhoneContactEntity.class);
            if (item != null && item.getCellphone() != null) {
                String[] phones = item.getCellphone();
                if (phones != null) {
                    loop:
                    for (String ph : phones) {
                        if (ph.contains(phone)) {
                            result.add(buildContact(entity.getUniqueId(), item));
                            break loop;
                        }
                    }
                }
            }
        }
        return result;
    }
}
