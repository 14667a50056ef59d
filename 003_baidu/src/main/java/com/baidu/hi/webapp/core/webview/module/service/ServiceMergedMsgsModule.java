/*
 * Bridge calls under "service"/"mergedMsgs" that load, open or send on a merged message bundle
 * identified by mid, chatId and chatType. Each call parses these from the call data and rejects a
 * non-positive mid or chatId or a negative chatType. It then runs a task on TaskExecutor that
 * receives this module, and reports complete at once without waiting for the task. loadMergedMsgs
 * also wires the page's onReceiveBody and onReceiveFile callbacks into JS functions registered on
 * this module under the same names.
 */
package com.baidu.hi.webapp.core.webview.module.service;

import com.alibaba.fastjson.JSONObject;
import com.baidu.hi.jsbridge.module.BaseJBCallback;
import com.baidu.hi.jsbridge.module.JBCallback;
import com.baidu.hi.jsbridge.module.JBMap;
import com.baidu.hi.jsbridge.module.JSBridgeMethod;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.TaskExecutor;
import com.baidu.hi.webapp.utils.BridgeCallHelper;
import com.baidu.hi.webapp.utils.HiModule;

/**
 * 转发消息相关JS
 */
public class ServiceMergedMsgsModule extends HiModule {
    private static final String TAG = "ServiceMergedMsgsModule";
    /**
     * These names are used both to fetch the page's callbacks from the call map and to register
     * the wrappers on the module.
     */
    public static final String ON_RECEIVE_BODY = "onReceiveBody";
    public static final String ON_RECEIVE_FILE = "onReceiveFile";

    @Override
    public String[] getMultiModule() {
        return new String[]{"service", "mergedMsgs"};
    }

    /**
     * 载入转发消息
     *
     * @param map 入参
     */
    @JSBridgeMethod
    public void loadMergedMsgs(JBMap map) {
        LogUtil.d(TAG, "MergedMsgs::loadMergedMsgs");
        final BridgeCallHelper bridgeCallHelper = new BridgeCallHelper(map);
        final JBCallback bodyCallback = map.getCallback(ON_RECEIVE_BODY);
        final JBCallback fileCallback = map.getCallback(ON_RECEIVE_FILE);
        // Registration happens before the data is checked, so a call that later fails still
        // replaces the registered functions. Each wrapper only forwards the JSON string to the
        // page's callback.
        registerJsFunction(ON_RECEIVE_BODY, new BaseJBCallback() {
            @Override
            protected void jsCallback(String jsonStr) {
                bodyCallback.apply(jsonStr);
            }
        });
        registerJsFunction(ON_RECEIVE_FILE, new BaseJBCallback() {
            @Override
            protected void jsCallback(String jsonStr) {
                fileCallback.apply(jsonStr);
            }
        });
        try {
            JSONObject jsonObject = JSONObject.parseObject(bridgeCallHelper.getDataString());
            // The ids arrive as strings. A missing or non-numeric value throws and is answered
            // with "MergedMsgs::data fail". For example, mid "0" passes parsing but is rejected by
            // the check below.
            final long mid = Long.parseLong(jsonObject.getString("mid"));
            final long chatId = Long.parseLong(jsonObject.getString("chatId"));
            final int chatType = jsonObject.getInteger("chatType");
            if (mid <= 0 || chatId <= 0 || chatType < 0) {
                bridgeCallHelper.fail("MergedMsgs::invlaid params");
                return;
            }
            // The task is built and run inside the executor's Runnable, so its work happens off
            // the bridge thread. complete is sent before the task finishes.
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    new ServiceMergedMsgsForwardTask(ServiceMergedMsgsModule.this, chatType, chatId, mid).run();
                }
            });
            bridgeCallHelper.complete();
        } catch (Exception e) {
            LogUtil.e(TAG, "Exception" + e);
            bridgeCallHelper.fail("MergedMsgs::data fail");
        }
    }

    /**
     * 查看转发消息
     *
     * @param map 入参
     */
    @JSBridgeMethod
    public void openMergedMsgs(JBMap map) {
        BridgeCallHelper bridgeCallHelper = new BridgeCallHelper(map);
        try {
            JSONObject jsonObject = JSONObject.parseObject(bridgeCallHelper.getDataString());
            final long mid = Long.parseLong(jsonObject.getString("mid"));
            final long chatId = Long.parseLong(jsonObject.getString("chatId"));
            final int chatType = jsonObject.getInteger("chatType");
            // The title is passed to the title task as is and is not checked.
            final String title = jsonObject.getString("title");
            if (mid <= 0 || chatId <= 0 || chatType < 0) {
                bridgeCallHelper.fail("MergedMsgs::localNoteId is empty");
                return;
            }
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    new ServiceMergedMsgsTitleTask(ServiceMergedMsgsModule.this, title, chatType, chatId, mid).run();
                }
            });
            bridgeCallHelper.complete();
        } catch (Exception e) {
            LogUtil.e(TAG, "Exception" + e);
            bridgeCallHelper.fail("MergedMsgs::data fail");
        }
    }

    /**
     * 打开 发送给朋友窗口
     *
     * @param map 入参
     */
    @JSBridgeMethod
    public void transferMergedMsgs(JBMap map) {
        BridgeCallHelper bridgeCallHelper = new BridgeCallHelper(map);
        try {
            JSONObject jsonObject = JSONObject.parseObject(bridgeCallHelper.getDataString());
            // Same parsing and checks as loadMergedMsgs. The select task then opens the window for
            // sending the bundle to a friend.
            final long mid = Long.parseLong(jsonObject.getString("mid"));
            final long chatId = Long.parseLong(jsonObject.getString("chatId"));
            final int chatType = jsonObject.getInteger("chatType");
            if (mid <= 0 || chatId <= 0 || chatType < 0) {
                bridgeCallHelper.fail("MergedMsgs::localNoteId is empty");
                return;
            }
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    new ServiceMergedMsgsSelectTask(ServiceMergedMsgsModule.this, chatType, chatId, mid).run();
                }
            });
            bridgeCallHelper.complete();
        } catch (Exception e) {
            LogUtil.e(TAG, "Exception" + e);
            bridgeCallHelper.fail("MergedMsgs::data fail");
        }
    }
}
