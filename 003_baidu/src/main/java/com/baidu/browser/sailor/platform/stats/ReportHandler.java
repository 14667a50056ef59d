/*
 * Runs on PageTypeManager's worker thread and keeps the per-page collection state there.
 * MSG_NEW_URL closes the current page: its collected events become one JSON record in
 * pendingRecords, and a fresh list starts for the new URL. MSG_EVENT_DATA appends an event to that
 * list only if it belongs to the current URL. MSG_REPLACE_DATA puts an event in place of stored
 * ones of the same type. MSG_EVENT_DATA_ONLINE uploads a type and data pair at once. All messages
 * are handled in order on the one looper thread, so currentDataList is touched only from there.
 */
package com.baidu.browser.sailor.platform.stats;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import com.baidu.browser.core.util.BdLog;
import com.baidu.browser.sailor.util.NetworkUtils;

import java.util.ArrayList;

import org.json.JSONObject;

class ReportHandler extends Handler {

    /**
     * Values of msg.what; each case checks msg.obj for its expected type and ignores anything
     * else.
     */
    public static final int MSG_NEW_URL = 1;
    public static final int MSG_REPLACE_DATA = 3;
    public static final int MSG_EVENT_DATA = 2;
    public static final int MSG_EVENT_DATA_ONLINE = 4;
	final PageTypeManager.WorkerThread owner;
	
	/**
	 * Created inside the worker thread's run, so the no-argument Handler constructor binds this
	 * handler to that thread's looper.
	 */
	ReportHandler(PageTypeManager.WorkerThread owner) {
		this.owner = owner;
	}
	
	@Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case MSG_REPLACE_DATA:
                if (msg.obj instanceof String) {
                    String eventType = (String) msg.obj;
                    if (!TextUtils.isEmpty(eventType)) {
                        if (owner.outer.currentDataList == null) {
                            BdLog.d(PageTypeManager.TAG, "error: mCurrentDataList == null");
                        } else {
                            try {
                                // The type is read from the incoming JSON, and stored entries with
                                // the same type are removed before the new one is added.
                                int type = new JSONObject(eventType).getInt("type");
                                for (int i = 0; i < owner.outer.currentDataList.size(); i++) {
                                    if (type == new JSONObject(owner.outer.currentDataList.get(i)).getInt("type")) {
                                        owner.outer.currentDataList.remove(i);
                                    }
                                }
                                owner.outer.currentDataList.add(eventType);
                            } catch (Exception e) {
                                BdLog.printStackTrace(e);
                            }
                        }
                    }
                }
                break;
            case MSG_NEW_URL:
                if (msg.obj instanceof String) {
                    long thisTime = System.currentTimeMillis();
                    // A record is saved only when the old page gathered events and more than 200
                    // ms passed since it became current. For example, a URL replaced 150 ms after
                    // it arrived is dropped along with its events.
                    if (owner.outer.currentDataList != null && !owner.outer.currentDataList.isEmpty()
                            && thisTime - owner.outer.lastUrlTime > 200) {
                        JSONObject obj = new JSONObject();
                        try {
                            obj.put("url", owner.outer.currentUrl);
                            // The timestamp is when the old page became current, not when its
                            // record is saved.
                            obj.put("timestamp", owner.outer.lastUrlTime);
                            obj.put("network",
                                    NetworkUtils.getNetworkType() + "_" + NetworkUtils.getNetworkSubtype());
                            StringBuffer sb = new StringBuffer();
                            sb.append("[");
                            // Joins the event strings into JSON array text, so two events give
                            // "[{...},{...}]". This is stored under data as a string, not as a
                            // nested array.
                            for (int i = 0; i <= owner.outer.currentDataList.size() - 1; i++) {
                                sb.append(owner.outer.currentDataList.get(i));
                                if (i != owner.outer.currentDataList.size() - 1) {
                                    sb.append(",");
                                }
                            }
                            sb.append("]");
                            obj.put("data", sb.toString());
                        } catch (Exception e) {
                            BdLog.d(PageTypeManager.TAG, "something error when dump data");
                        }
                        // If an exception stopped the build before data was set, no record is
                        // kept.
                        if (!obj.isNull("data")) {
                            owner.outer.pendingRecords.add(obj.toString());
                            BdLog.d(PageTypeManager.TAG, "save record data : " + obj.toString());
                        }
                    }
                    // Whether or not a record was saved, the new URL becomes current and the event
                    // list is emptied.
                    owner.outer.currentUrl = (String) msg.obj;
                    owner.outer.lastUrlTime= System.currentTimeMillis();
                    if (owner.outer.currentDataList == null) {
                        owner.outer.currentDataList = new ArrayList<String>();
                    } else {
                        owner.outer.currentDataList.clear();
                    }
                }
                break;
            case MSG_EVENT_DATA:
                if (msg.obj instanceof StatsEvent) {
                    StatsEvent event = (StatsEvent) msg.obj;
                    // Events for any other URL are discarded, including ones reported before the
                    // MSG_NEW_URL for their URL has been handled.
                    if (!owner.outer.isCurrentUrl(event.getUrl())) {
                        return;
                    }
                    if (owner.outer.currentDataList == null) {
                        BdLog.d(PageTypeManager.TAG, "error: mCurrentDataList == null");
                    }
                    JSONObject json = null;

                    try {
                        if (null != event.getJson()) {
                            json = new JSONObject(event.getJson());
                            if (json != null) {
                                // The event's type overwrites any type key already in its JSON,
                                // and MSG_REPLACE_DATA matches entries by this key.
                                json.put("type", event.getType());
                            }
                            owner.outer.currentDataList.add(json.toString());
                        }
                    } catch (Exception e) {
                        BdLog.d(PageTypeManager.TAG, "ERROR JSON DATA: " + event.getJson());
                        BdLog.printStackTrace(e);
                    }

                }
                break;
            case MSG_EVENT_DATA_ONLINE:
                if (msg.obj instanceof Pair) {
                    Pair<String, String> pair = (Pair<String, String>) msg.obj;
                    if (pair != null) {
                        // Uploaded immediately, with the first value as server type and the second
                        // as data, without pendingRecords or sampling.
                        owner.outer.uploadRealTimeData(pair.first, pair.second);
                    }
                }
                break;
                default:
                    break;
        }
    }
	
}
