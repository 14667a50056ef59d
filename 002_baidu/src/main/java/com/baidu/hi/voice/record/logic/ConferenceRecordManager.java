package com.baidu.hi.voice.record.logic;

import com.baidu.hi.common.AccountManager2;
import com.baidu.hi.common.Constant;
import com.baidu.hi.common.PreferenceUtil;
import com.baidu.hi.eapp.logic.EappManager;
import com.baidu.hi.entity.FriendInfo;
import com.baidu.hi.http.MessageListener;
import com.baidu.hi.http.HttpClientMgr;
import com.baidu.hi.logic.ContactManager;
import com.baidu.hi.logic.ServerTimeManager;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.TaskExecutor;
import com.baidu.hi.voice.entities.Participant;
import com.baidu.hi.voice.entities.VoiceCall;
import com.baidu.hi.voice.multimedia.CreateConfResponse;
import com.baidu.hi.voice.record.notify.RecordNotifier;
import com.baidu.hi.voice.record.list.ConferenceRecordItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通话记录管理类，包括存取，网络同步.
 *
 */
public class ConferenceRecordManager {

    private static volatile ConferenceRecordManager instance = null;
    private static final String QUERY_URL = Constant.CONF_SERVER_URL + "conf_query";
    private static final String DELETE_URL = Constant.CONF_SERVER_URL + "conf_del";

    final List<ConferenceRecordListener> listeners = new CopyOnWriteArrayList<>();

    private ConferenceRecordManager() {
        listeners.add(RecordNotifier.getInstance());
    }

    /**
     * 单例方法.
     * @return 通话记录管理类
     */
    public static ConferenceRecordManager getInstance() {
        if (instance == null) {
            synchronized (EappManager.class) {
                if (instance == null) {
                    instance = new ConferenceRecordManager();
                }
            }
        }
        return instance;
    }

    /**
     * Save the failed call
     *
     * @param resp 呼叫回调
     */
    public static void saveFailedCallRecord(CreateConfResponse resp) {
        if (resp.getStatusCode().getValue() < 400) {
            return;
        }


        List<String> imids = new ArrayList<>();
        List<String> phones = new ArrayList<>();
        boolean multicall = resp.getConfType() != VoiceCall.CallType.DOUBLE;

        if (multicall) {
            for (Participant p : resp.getParticipants()) {
                if (!p.isInternalUser()) {
                    imids.add(String.valueOf(p.imid));
                } else {
                    phones.add(p.phoneNumber);
                }
            }
        } else {
            Participant p = resp.getCallee();
            if (!p.isInternalUser()) {
                imids.add(String.valueOf(p.imid));
            } else {
                phones.add(p.phoneNumber);
            }
        }
        saveLocalRecord(imids, phones, multicall);
    }

    /**
     * 本机呼叫的记录保存
     *  @param imids imid列表
     * @param phones phone列表
     * @param multicall 是否大呼
     */
    private static void saveLocalRecord(List<String> imids, List<String> phones, boolean multicall) {
        //本机呼叫记录
        String localId = String.valueOf(AccountManager2.getInstance().getCurrentImid());
        if (!imids.contains(localId)) {
            imids.add(localId);
        }

        try {
            ConferenceRecord record = ConferenceRecord.createLocalVoipRecord(multicall, imids, phones);
            long raw = VoipRecordDbUtil.getInstance().insertEntity(record);
            if (raw <= 0) {
                return;
            }
            List<ConferenceRecord> records = new ArrayList<>();
            records.add(record);
            for (ConferenceRecordListener listener : getInstance().listeners) {
                listener.onRecordsReceived(records);
                listener.onSyncCompleted();
            }
            LogUtil.d("VoipRecordLogic", "syncServerToLocal save to db； local");
        } catch (JSONException e) {
            LogUtil.e("VoipRecordLogic", "processFailedCreateEvent", e);
        }
    }

    /**
     * 添加系统来电的呼叫记录
     */
    public static void saveSystemCallRecord(long confId, String phone) {
        List<String> imids = new ArrayList<>();
        List<String> phones = new ArrayList<>();
        imids.add(String.valueOf(AccountManager2.getInstance().getCurrentImid()));
        if (confId != 0) {
            imids.add(0, String.valueOf(confId));
        } else {
            phones.add(phone);
        }

        try {
            ConferenceRecord record = ConferenceRecord.createLocalSystemRecord(imids, phones);
            long raw = VoipRecordDbUtil.getInstance().insertEntity(record);
            if (raw <= 0) {
                return;
            }
            List<ConferenceRecord> records = new ArrayList<>();
            records.add(record);
            for (ConferenceRecordListener listener : getInstance().listeners) {
                listener.onRecordsReceived(records);
                listener.onSyncCompleted();
            }
            LogUtil.d("VoipRecordLogic", "processSystemCallEvent save system call to db");
        } catch (Exception e) {
            LogUtil.e("VoipRecordLogic", "processSystemCallEvent", e);
        }
    }

    public void removeRecord(ConferenceRecordItem item) {
        final String membersString = item.getRecord().getImidMemberString();
        final String phoneString = item.getRecord().getPhoneMemberString();
        final int type = item.getRecord().getConfType();
        VoipRecordDbUtil.getInstance().deleteRecord(membersString, phoneString, type);
    }

    /**
     * 添加监听.
     * @param listener call record listener
     */
    public void addListener(ConferenceRecordListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * 延迟两秒后从服务器同步.
     */
    public void scheduleSync() {
        TaskExecutor.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                ConferenceRecordManager.this.syncFromServer(0);
            }
        }, 2000);
    }

    /**
     * 取消监听.
     * @param listener call record listener
     */
    public void removeListener(ConferenceRecordListener listener) {
        listeners.remove(listener);
    }

    /**
     * Get the contact by imid
     *
     * @param mid imid
     * @return friend info
     */
    public FriendInfo getContact(long mid) {
        return ContactManager.getInstance().getFriend(mid);
    }

    /**
     * Sync conference record from the server.
     *
     * @param index record pulling offset
     */
    public void syncFromServer(int index) {
        Map<String, String> params = new HashMap<>();
        params.put("conf_class", "0");
        params.put("record_details", "1");
        params.put("limit", "20");
        params.put("index", String.valueOf(index));
        long oneWeek = 7 * 24 * 3600000;
        long defaultBtime = ServerTimeManager.getInstance().getServerTime() - oneWeek;
        params.put("btime", String.valueOf(PreferenceUtil.getLong("voip_record_last_query_time", defaultBtime)));

        HttpClientMgr.getInstance().request(QUERY_URL, params, null, new MessageListener() {
            @Override
            public void receive(final String response) {
                LogUtil.d("VoipRecordLogic", "syncServerToLocal receive:" + response);
                try {
                    JSONObject json = new JSONObject(response);
                    int code = json.getInt("code");
                    if (code != 200 && code != 210) {
                        return;
                    }

                    boolean saveSuccess = false;
                    JSONArray array = json.getJSONArray("confs");
                    if (array.length() > 0) {
                        List<ConferenceRecord> records = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            String sub = array.getString(i);
                            ConferenceRecord record = ConferenceRecord.createFromJsonString(sub);
                            if (null != record) {
                                LogUtil.d("VoipRecordLogic", "syncServerToLocal id:" + record.getConfId());
                                records.add(record);
                            }
                        }

                        if (records.size() > 0) {
                            saveSuccess = VoipRecordDbUtil.getInstance().insertAll(records);
                            LogUtil.d("VoipRecordLogic", "syncServerToLocal save to db: " + saveSuccess + " ,size:" + records.size());
                            if (saveSuccess && listeners.size() > 0) {
                                for (ConferenceRecordListener listener : listeners) {
                                    listener.onRecordsReceived(records);
                                }
                            }
                        }
                    }

                    //完成同步了
                    if (code == 200) {
                        if (listeners.size() > 0) {
                            for (ConferenceRecordListener listener : listeners) {
                                listener.onSyncCompleted();
                            }
                        }

                        long lastTime = json.getLong("etime");
                        //记录本次同步的终点为满足下次同步的起点
                        if (saveSuccess && lastTime != 0) {
                            PreferenceUtil.putLong("voip_record_last_query_time", lastTime);
                        }
                    }

                    //继续同步
                    if (code == 210) {
                        int nextIndex = json.getInt("index");
                        syncFromServer(nextIndex);
                    }

                } catch (JSONException e) {
                    LogUtil.e("VoipRecordLogic", "receive", e);
                }
            }

            @Override
            public void fail(final int errorCode, final String desp) {
                LogUtil.w("VoipRecordLogic", "syncServerToLocal fail code:" + errorCode + ", url:" + desp);
                if (listeners.size() > 0) {
                    for (ConferenceRecordListener listener : listeners) {
                        listener.onSyncFailed();
                    }
                }
            }
        });
    }
}
