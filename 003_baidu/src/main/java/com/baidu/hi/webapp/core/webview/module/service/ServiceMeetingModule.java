/*
 * Bridge calls under "service"/"meeting" that start a video meeting through getWebSupport. A
 * meeting can be plain, or tied to a topic id and conference id, optionally with a box id and
 * check code. Each call reports complete right after handing the request over. The two calls that
 * read the data answer "data fail" when it cannot be read.
 */
package com.baidu.hi.webapp.core.webview.module.service;

import com.alibaba.fastjson.JSON;
import com.baidu.hi.jsbridge.module.JBMap;
import com.baidu.hi.jsbridge.module.JSBridgeMethod;
import com.baidu.hi.webapp.core.webview.presenters.MeetingCreateEntityFastJson;
import com.baidu.hi.webapp.utils.BridgeCallHelper;
import com.baidu.hi.webapp.utils.HiModule;

/**
 * 视频会议
 */

public class ServiceMeetingModule extends HiModule {

    @Override
    public String[] getMultiModule() {
        return new String[]{"service", "meeting"};
    }

    /**
     * 创建会议
     */
    @JSBridgeMethod
    public void create(JBMap map) {
        BridgeCallHelper bridgeCallHelper = new BridgeCallHelper(map);
        // The call data is ignored. complete is sent as soon as createMeeting returns and carries
        // no result from it.
        getWebSupport().createMeeting();
        bridgeCallHelper.complete();
    }

    /**
     * 创建会议（通过topicid和confid）
     */
    @JSBridgeMethod
    public void createByTopicIdAndConfId(JBMap map) {
        BridgeCallHelper bridgeCallHelper = new BridgeCallHelper(map);
        MeetingCreateEntityFastJson entity;
        try {
            // If the data does not parse, or parses to null so that getTopicId throws, the catch
            // answers "data fail" and no meeting is requested.
            entity = JSON.parseObject(bridgeCallHelper.getDataString(), MeetingCreateEntityFastJson.class);
            getWebSupport().createMeetingByTopicIdAndConfId(entity.getTopicId(), entity.getCid());
            bridgeCallHelper.complete();
        } catch (Exception e) {
            bridgeCallHelper.fail("data fail");
        }
    }

    /**
     * 创建会议（通过topicid、confid、boxid和校验码）
     */
    @JSBridgeMethod
    public void createByTopicIdConfIdAndBoxId(JBMap map) {
        BridgeCallHelper bridgeCallHelper = new BridgeCallHelper(map);
        MeetingCreateEntityFastJson entity;
        try {
            // All four fields are read from the same MeetingCreateEntityFastJson. Failures are
            // handled as in createByTopicIdAndConfId.
            entity = JSON.parseObject(bridgeCallHelper.getDataString(), MeetingCreateEntityFastJson.class);
            getWebSupport().createMeetingByTopicIdConfIdAndBoxId(entity.getTopicId(), entity.getCid(), entity.getBoxId(), entity.getCheckCode());
            bridgeCallHelper.complete();
        } catch (Exception e) {
            bridgeCallHelper.fail("data fail");
        }
    }
}
