/*
 * Handles the page's share calls: prepareWeb and sendWeb parse the data into ShareEntityFastJson
 * and pass its title, description, picture URL and URL to the web support's prepare or send share.
 * canShareToMoments and toMoments both ask SdUrlManager whether agent permission holds for its
 * ccurl; the first reports the answer, the second refuses without it. Each method answers the page
 * through BridgeCallHelper.
 */
package com.baidu.hi.webapp.core.webview.module.service;

import com.baidu.hi.jsbridge.module.JBMap;
import com.baidu.hi.jsbridge.module.JSBridgeMethod;
import com.baidu.hi.logic.SdUrlManager;
import com.baidu.hi.mail.eas.lib.base.Strings;
import com.baidu.hi.utils.ShareUtils;
import com.baidu.hi.webapp.core.webview.presenters.ShareEntityFastJson;
import com.baidu.hi.webapp.utils.BridgeCallHelper;
import com.baidu.hi.webapp.utils.HiModule;

public class ServiceShareModule extends HiModule{
    @Override
    public String[] getMultiModule() {
        return new String[]{"service", "share"};
    }

    /**
     * 准备分享页面
     * */
    @JSBridgeMethod
    public void prepareWeb(JBMap jbMap){
        BridgeCallHelper helper = new BridgeCallHelper(jbMap);

        try {
            // Any exception here, parse or share, becomes fail with the exception message appended
            // after "data fail => ".
            ShareEntityFastJson shareEntityFastJson = com.alibaba.fastjson.JSON.parseObject(
                    helper.getDataString(), ShareEntityFastJson.class);
            getWebSupport().jsPrepareWebShare(shareEntityFastJson.getTitle(),
                    shareEntityFastJson.getDesc(), shareEntityFastJson.getPicUrl(), shareEntityFastJson.getUrl());
            helper.success();
        } catch (Exception e) {
            helper.fail(new Object[]{"data fail => " + e.getMessage()});
        }
    }

    /**
     * 直接分享页面到平台
     * */
    @JSBridgeMethod
    public void sendWeb(JBMap jbMap){
        BridgeCallHelper helper = new BridgeCallHelper(jbMap);

        try {
            // Unlike prepareWeb, a failure here answers only "data fail", without the exception
            // message.
            ShareEntityFastJson shareEntityFastJson = com.alibaba.fastjson.JSON.parseObject(
                    helper.getDataString(), ShareEntityFastJson.class);
            getWebSupport().jsSendWebShare(shareEntityFastJson.getTitle(),
                    shareEntityFastJson.getDesc(), shareEntityFastJson.getPicUrl(), shareEntityFastJson.getUrl());
            helper.success();
        } catch (Exception e) {
            helper.fail(new Object[]{"data fail"});
        }
    }

    /**
     * 查询是否可以分享到朋友圈  true表示可以， false表示不可以
     * */
    @JSBridgeMethod
    public void canShareToMoments(JBMap jbMap) {
        BridgeCallHelper helper = new BridgeCallHelper(jbMap);
        // The outcome is always success; the permission answer is its argument, so the page must
        // read the value, not the success or fail path.
        if (SdUrlManager.getInstance().checkAgentPermission(SdUrlManager.getInstance().getCcurl())) {
            helper.success(new Object[]{true});
        } else {
            helper.success(new Object[]{false});
        }
    }

    /**
     * 分享到朋友圈
     * */
    @JSBridgeMethod
    public void toMoments(JBMap jbMap) {
        BridgeCallHelper helper = new BridgeCallHelper(jbMap);
        // Permission is checked before the data is read, so a caller without it gets "No
        // Permission" even when the data is also bad.
        if (!SdUrlManager.getInstance().checkAgentPermission(SdUrlManager.getInstance().getCcurl())) {
            helper.fail(new Object[]{"No Permission"});
            return;
        }

        try {
            // Fields are checked in the order title, picUrl, url, and only the first empty one is
            // named: with both title and url missing the answer is "title is null".
            final String title = helper.getDataJson().getString("title");
            final String picUrl = helper.getDataJson().getString("picUrl");
            final String url = helper.getDataJson().getString("url");
            if (Strings.isNullOrEmpty(title)){
                helper.fail(new Object[]{"title is null"});
                return;
            }
            if (Strings.isNullOrEmpty(picUrl)){
                helper.fail(new Object[]{"picUrl is null"});
                return;
            }
            if (Strings.isNullOrEmpty(url)){
                helper.fail(new Object[]{"url is null"});
                return;
            }
            ShareUtils.shareWebPage(getContext(), title, picUrl, url);
            helper.success();
        } catch (Exception e) {
            helper.fail(new Object[]{"data fail"});
        }
    }
}
