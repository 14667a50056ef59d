/*
 * Passes the page's task calls to the web support: add, remove and update each parse the data into
 * TaskJsonEntityFastJson; add and update hand over the whole entity, remove only its task id. Any
 * parse or hand-off exception is answered with "data fail" and no detail.
 */
package com.baidu.hi.webapp.core.webview.module.service;

import com.baidu.hi.jsbridge.module.JBMap;
import com.baidu.hi.jsbridge.module.JSBridgeMethod;
import com.baidu.hi.webapp.core.webview.presenters.TaskJsonEntityFastJson;
import com.baidu.hi.webapp.utils.BridgeCallHelper;
import com.baidu.hi.webapp.utils.HiModule;

public class ServiceTaskModule extends HiModule{
    @JSBridgeMethod
    public void add(JBMap jbMap){
        BridgeCallHelper helper = new BridgeCallHelper(jbMap);

        try {
            TaskJsonEntityFastJson shareEntityFastJson = com.alibaba.fastjson.JSON.parseObject(
                    helper.getDataString(), TaskJsonEntityFastJson.class);
            getWebSupport().addTask(shareEntityFastJson);
            helper.success();
        } catch (Exception e) {
            helper.fail(new Object[]{"data fail"});
        }
    }

    @JSBridgeMethod
    public void remove(JBMap jbMap){
        BridgeCallHelper helper = new BridgeCallHelper(jbMap);

        try {
            TaskJsonEntityFastJson shareEntityFastJson = com.alibaba.fastjson.JSON.parseObject(
                    helper.getDataString(), TaskJsonEntityFastJson.class);
            // Only the task id is read here; any other fields in the data are ignored.
            getWebSupport().removeTask(shareEntityFastJson.getTaskid());
            helper.success();
        } catch (Exception e) {
            helper.fail(new Object[]{"data fail"});
        }
    }

    @JSBridgeMethod
    public void update(JBMap jbMap){
        BridgeCallHelper helper = new BridgeCallHelper(jbMap);

        try {
            TaskJsonEntityFastJson shareEntityFastJson = com.alibaba.fastjson.JSON.parseObject(
                    helper.getDataString(), TaskJsonEntityFastJson.class);
            getWebSupport().updateTask(shareEntityFastJson);
            helper.success();
        } catch (Exception e) {
            helper.fail(new Object[]{"data fail"});
        }
    }

    /**
     * Pair under which add, remove and update are reached.
     */
    @Override
    public String[] getMultiModule() {
        return new String[]{"service", "task"};
    }
}
