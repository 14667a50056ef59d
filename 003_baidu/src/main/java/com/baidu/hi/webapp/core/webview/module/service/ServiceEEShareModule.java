/*
 * Accepts a JSON array of file entries from a web page, converts it to EEShareFileEntity objects
 * and passes them to EnterpriseCloudLogic.uploadShareFiles.
 */
package com.baidu.hi.webapp.core.webview.module.service;

import com.alibaba.fastjson.JSONArray;
import com.baidu.hi.eapp.entity.json.EEShareFileEntity;
import com.baidu.hi.eapp.logic.EnterpriseCloudLogic;
import com.baidu.hi.jsbridge.module.JBMap;
import com.baidu.hi.jsbridge.module.JSBridgeMethod;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.webapp.utils.HiModule;
import com.baidu.hi.webapp.utils.BridgeCallHelper;

public class ServiceEEShareModule extends HiModule {

    private static final String TAG = "ServiceEEShareModule";

    public ServiceEEShareModule() {
    }

    @Override
    public String[] getMultiModule() {
        return new String[]{"service", "ee.share"};
    }

    @JSBridgeMethod
    public void files(JBMap params) {
        final BridgeCallHelper helper = new BridgeCallHelper(params);

        try {
            EnterpriseCloudLogic.getInstance()
                    .uploadShareFiles(JSONArray.parseArray(helper.getDataString(), EEShareFileEntity.class));
            // Success is sent as soon as uploadShareFiles returns; a parse error or an exception
            // from that call is reported with its message instead.
            helper.success(new Object[]{"share files success"});
        } catch (Exception e1) {
            LogUtil.E(TAG, "--ee_share_files---" + e1.getMessage());
            helper.fail(new Object[]{"ee share files exception: " + e1.getMessage()});
        }
    }

}
