/*
 * Polls the server for one task's progress and reports each reply to a ProgressListener.
 * queryProgress posts the agent id and task id; while the task is running, it reschedules this
 * Runnable on a main-looper Handler after the delay the server suggests. run then calls
 * queryProgress again, until a terminal status, an error or a cancel. A sequence number captured
 * for each request lets cancelPolling or a newer request cause older replies to be dropped.
 */
package com.baidu.hi.eapp.logic;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.hi.common.Constant;
import com.baidu.hi.eapp.entity.TaskEntity;
import com.baidu.hi.eapp.status.ProgressListener;
import com.baidu.hi.http.HttpClientMgr;
import com.baidu.hi.http.MessageListener;
import com.baidu.hi.utils.LogUtil;

import org.json.JSONArray;

/**
 * 任务进度查询
 *
 */
public class TaskProgressTransaction implements Runnable {
    private static final String TASK_STATUS_URL = Constant.SERVER_URL + "app/file/taskstatusget";
    final TaskEntity task;
    final ProgressListener listener;
    final Handler handler;

    public TaskProgressTransaction(ProgressListener listener, TaskEntity task) {
        this.listener = listener;
        this.task = task;
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * 1 while a request is outstanding, 0 after a cancel or transport failure, otherwise the
     * server's task status, or 3 on a non-200 code.
     */
    int status;
    /**
     * Incremented by every request and every cancel; volatile so a read on another thread sees the
     * latest value.
     */
    volatile int requestSeq;

    public int getStatus() {
        return status;
    }

    @Override
    public void run() {
        queryProgress();
    }

    public String getTaskId() {
        return task != null ? task.key : null;
    }

    public void cancelPolling() {
        // Setting status to 0 and removing pending reruns stops polling; a response already on
        // its way is ignored.
        status = 0;
        // Bumping the counter makes any captured seq stale, which is how an in-flight reply gets
        // ignored.
        requestSeq++;
        if (handler != null) {
            handler.removeCallbacks(this);
        }
    }

    public void queryProgress() {
        if (task == null || task.key == null) {
            return;
        }
        status = 1;
        // Captures this request's number; a later queryProgress or cancel changes requestSeq, and
        // the reply below then returns early.
        final int seq = ++requestSeq;
        org.json.JSONObject jsonObject = new org.json.JSONObject();
        try {
            jsonObject.put("agent_id", task.agentId);
            JSONArray jsonArray = new JSONArray();
            // The key must parse as an int; otherwise the exception is logged and the request is
            // still sent, without task_ids.
            jsonArray.put(Integer.parseInt(task.key));
            jsonObject.put("task_ids", jsonArray);
        } catch (Exception e) {
            LogUtil.E("ProgressTransaction", "---getBoothCardProgress--" + e.getMessage());
            e.printStackTrace();
        }

        HttpClientMgr.getInstance().post(TASK_STATUS_URL, jsonObject, null, new MessageListener() {
            @Override
            public void receive(String json) {
                if (seq != requestSeq) {
                    return;
                }
                try {
                    JSONObject resultObject = JSON.parseObject(json);
                    int code = resultObject.getInteger("code");
                    if (code == 200) {
                        // The data object is keyed by task id, so this task's entry is looked up
                        // by task.key.
                        JSONObject element = resultObject.getJSONObject("data").getJSONObject(task.key);
                        status = element.getInteger("status");
                        LogUtil.D("ProgressTransaction", "---progressReceive---"
                                + task.key + " element:" + element.toString());
                        switch (status) {
                            case 0:
                            case 1:
                                int percent = element.getInteger("rate");
                                // next is in seconds and becomes milliseconds with a one-second
                                // floor: next 0 gives 1000 ms, next 4 gives 4000 ms.
                                int interval = element.getInteger("next") * 1000;
                                if (interval < 1000) {
                                    interval = 1000;
                                }
                                int nextPercent = element.getInteger("nextRate");
                                if (handler != null) {
                                    // Scheduling before the listener call means an exception
                                    // thrown by the listener, caught below, does not stop polling.
                                    handler.postDelayed(TaskProgressTransaction.this, interval);
                                }
                                listener.onProgress(percent, nextPercent, interval);
                                break;
                            case 2:
                                LogUtil.D("ProgressTransaction", "--task--" + task);
                                LogUtil.D("ProgressTransaction", "--taskID--" + task.key);
                                if(handler != null && TaskProgressTransaction.this != null) {
                                    // Statuses 2 and 3 are terminal and remove pending reruns; any
                                    // other status value schedules nothing, so polling also ends.
                                    handler.removeCallbacks(TaskProgressTransaction.this);
                                }
                                listener.onNearlyDone();
                                break;
                            case 3:
                                if(handler != null && TaskProgressTransaction.this != null) {
                                    handler.removeCallbacks(TaskProgressTransaction.this);
                                }
                                listener.onFail();
                                break;
                        }

                    } else {
                        status = 3;
                        listener.onServerError(code);
                    }
                } catch (Exception e) {
                    // A malformed reply that fails before postDelayed ends up here and ends
                    // polling, since nothing reschedules.
                    LogUtil.E("ProgressTransaction", "---error---" + e.getMessage());
                }
            }

            @Override
            public void fail(int errorCode, String errorMsg) {
                // A transport failure is not retried; status goes back to 0 and no rerun is
                // scheduled.
                status = 0;
                LogUtil.E("ProgressTransaction", "---getProgressFaile---" + errorCode + "    url:" + errorMsg);
            }
        });
    }

}
