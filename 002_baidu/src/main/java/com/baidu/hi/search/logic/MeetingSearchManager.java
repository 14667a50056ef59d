/*
 * Runs meeting room searches and loads meeting room details, keeping rooms it sees in
 * MeetingDBUtil. searchMeetings sends a form search through SearchHttpClient. It stores each hit's
 * id and imid with insertIfAbsent, then reports the page to a SearchCallback. getMeetingDetail
 * reads the cached MeetingEntity on TaskExecutor; if the entry is missing or 24 hours old or
 * older, it calls fetchMeetingDetail. That method posts the room id, fills in id, hibox uid and
 * timestamp, replaces the cached row and sends the entity on UIEvent. Detail results reach callers
 * only as UIEvent messages, never as return values.
 */
package com.baidu.hi.search.logic;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.hi.common.Constant;
import com.baidu.hi.db.MeetingDBUtil;
import com.baidu.hi.entity.MeetingEntity;
import com.baidu.hi.http.MessageListener;
import com.baidu.hi.http.HttpClientMgr;
import com.baidu.hi.qr.R;
import com.baidu.hi.search.entity.json.MeetingItemsJsonEntity;
import com.baidu.hi.search.entity.json.MeetingsSearchJsonEntity;
import com.baidu.hi.search.entity.json.SearchDataJsonEntity;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.StringUtils2;
import com.baidu.hi.utils.TaskExecutor;
import com.baidu.hi.utils.UIEvent;

import java.util.List;
import java.util.Map;

/**
 * 会议的逻辑层，单例实现.
 */

public class MeetingSearchManager {
    /**
     * 单例变量.
     */
    private static volatile MeetingSearchManager instance;

    /**
     * 获取单例的静态方法.
     *
     * @return 单例对象
     */
    public static MeetingSearchManager getInstance() {
        // Double-checked locking: the outer check skips the lock once the instance exists, and the
        // volatile field makes the finished instance visible to other threads.
        if (instance == null) {
            synchronized (MeetingSearchManager.class) {
                if (instance == null) {
                    instance = new MeetingSearchManager();
                }
            }
        }
        return instance;
    }

    /**
     * 进行会议室搜索.
     *
     * @param query    关键词
     * @param page     页码
     * @param pageSize 页大小
     * @param callback 回调
     */
    public void searchMeetings(final String query, final int page, final int pageSize,
            final SearchCallback callback) {
        Map<String, String> params = SearchRequestParams.buildSearchParams();
        // Starts from the shared defaults (page 1, pageSize 10) and overwrites them with the
        // caller's query, page and page size.
        params.put("q", query);
        params.put("page", "" + page);
        params.put("pageSize", "" + pageSize);
        SearchHttpClient.getInstance().searchWithParams(Constant.MEETING_SEARCH_URL, params, new SearchResultListener() {
            // This query is the one echoed in the response, and it shadows the caller's query, so
            // onSearchSucceeded gets the server's value while onFailed below uses the caller's.
            @Override
            public void onSuccess(String query, String data) {
                LogUtil.d("MeetingSearchLogic", "response: " + data);
                if (!StringUtils2.isNull(data)) {
                    // data is the response's data field as a string; it is parsed again here into
                    // the meeting-specific entity.
                    final MeetingsSearchJsonEntity entity = JSON.parseObject(data, MeetingsSearchJsonEntity.class);
                    if (entity != null && entity.getItemsEntities() != null) {
                        List<MeetingItemsJsonEntity> resp = entity.getItemsEntities();
                        for (MeetingItemsJsonEntity item : resp) {
                            // Only hits whose imid passes isNotNull are written to MeetingDBUtil,
                            // and this happens before the callback runs.
                            if (StringUtils2.isNotNull(item.getImid())) {
                                MeetingDBUtil.getMeetingDBUtil().insertIfAbsent(item.getId(), item.getImid());
                            }
                        }
                        // The whole list goes to the callback, including items without an imid;
                        // total comes from the response.
                        callback.onSearchSucceeded(query, resp, page, entity.getTotal());
                    } else {
                        // A body that parses to nothing or has no item list is reported as code
                        // 444 with total 0, the same as an empty body.
                        callback.onSearchFailed(query, 444,
                                R.string.search_no_result_fail, page, 0);
                    }
                } else {
                    callback.onSearchFailed(query, 444,
                            R.string.search_no_result_fail, page, 0);
                }
            }

            // Does nothing: this flow reads the data string in onSuccess, which SearchHttpClient
            // calls right after onResult.
            @Override
            public void onResult(String query, SearchDataJsonEntity result) {

            }

            @Override
            public void onFailed(int code, int msgId) {
                LogUtil.e("MeetingSearchLogic", "failed: " + code);
                // Network and server-code failures pass through with the caller's query and page
                // and a total of 0.
                callback.onSearchFailed(query, code, msgId, page, 0);
            }
        });
    }

    /**
     * 寻找HIBOX设备的UID.
     * 如果没有，就返回0.
     * @param devices 会议室的设备列表
     * @return HIBOX设备的UID
     */
    long findHiboxUid(List<MeetingEntity.MeetingDeviceEntity> devices) {
        // Returns the uid of the first device whose type is hibox in any letter case, e.g.
        // [camera, HiBox uid 123] gives 123; a null list, an empty list or no match gives 0.
        if (devices == null || devices.isEmpty()) {
            return 0L;
        }
        for (MeetingEntity.MeetingDeviceEntity device : devices) {
            if (device.getDeviceType().equalsIgnoreCase("hibox")) {
                return device.getUid();
            }
        }
        return 0L;
    }

    /**
     * 获取会议视频室详细信息.
     * 如果缓存在24小时内就直接发通知。
     * 如果没有，就拉一次网络。
     *
     * @param mid 会议室id
     */
    public void getMeetingDetail(final long mid) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Runs on TaskExecutor so the database read stays off the calling thread.
                MeetingEntity cachedData = (MeetingEntity) MeetingDBUtil.getMeetingDBUtil().get(mid);
                // The cache is fresh for under 86,400,000 ms (24 h); an entry stored 90,000,000 ms
                // ago is fetched again.
                if (cachedData != null && (System.currentTimeMillis() - cachedData.getTimestamp() < 24 * 3600 * 1000)) {
                    // Cache hits and fresh fetches both send message 66048 with the entity, so
                    // listeners cannot tell which source served it.
                    UIEvent.getInstance().sendMessage(66048, cachedData);
                } else {
                    fetchMeetingDetail(mid);
                }
            }
        });
    }

    /**
     * 拉取详情页.
     * @param mid 会议室id
     */
    void fetchMeetingDetail(final long mid) {
        JSONObject params = new JSONObject();
        // The body is {"mrId": mid}; the fastjson object is wrapped into an org.json.JSONObject
        // because postJson takes that type.
        params.put("mrId", mid);
        HttpClientMgr.getInstance().postJson("https://meeting.example/meeting/displayInfo", new org.json.JSONObject(params), null, new MessageListener() {
            @Override
            public void receive(String data) {
                LogUtil.d("MeetingSearchLogic", "getMeetingDetail: " + data);
                JSONObject resp = JSON.parseObject(data);
                int code = resp.getIntValue("code");
                // Only code 200 inside the body counts as success; any other code goes through
                // fail with a null url and lands in the same switch as transport errors.
                if (code == 200) {
                    MeetingEntity meetingEntity = JSON.parseObject(resp.getString("roominfo"), MeetingEntity.class);
                    LogUtil.d("MeetingSearchLogic", "device array: " + meetingEntity.getDeviceInfo());
                    // id, imid and timestamp are set here rather than read from roominfo; the
                    // timestamp must be set before replaceEntity so the 24-hour check in
                    // getMeetingDetail measures from this fetch.
                    meetingEntity.setId(mid);
                    meetingEntity.setImid(findHiboxUid(meetingEntity.getDeviceInfoList()));
                    meetingEntity.setTimestamp(System.currentTimeMillis());
                    MeetingDBUtil.getMeetingDBUtil().replaceEntity(meetingEntity);
                    UIEvent.getInstance().sendMessage(66048, meetingEntity);
                } else {
                    fail(code, null);
                }
            }

            @Override
            public void fail(int code, String url) {
                LogUtil.e("MeetingSearchLogic", "getMeetingDetail fail: " + code + " url: " + url);
                // Each listed code sends its own empty UIEvent message; any other code, including
                // non-200 body codes such as 500, sends 66816.
                switch (code) {
                    case 400:
                        UIEvent.getInstance().sendEmptyMessage(66560);
                        break;
                    case 406:
                        UIEvent.getInstance().sendEmptyMessage(66566);
                        break;
                    case 407:
                        UIEvent.getInstance().sendEmptyMessage(66567);
                        break;
                    case 408:
                        UIEvent.getInstance().sendEmptyMessage(66568);
                        break;
                    default:
                        UIEvent.getInstance().sendEmptyMessage(66816);
                        break;
                }
            }
        });
    }
}
