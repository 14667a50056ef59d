/*
 * Lets the page change the title bar to a clickable text title, up to four tabs, a selectable
 * title list or plain text. textClick registers a listener under LISTENER_TITLE_CLICK after the
 * presenter sets the title. setTab and setSelect register a tap listener under
 * LISTENER_TITLE_MENU_CLICK before handing title items to the presenter. Both listeners reply
 * through the helper of the call that registered them and send the tapped value under "value".
 */
package com.baidu.hi.webapp.core.webview.module.appnative;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.hi.jsbridge.module.JBMap;
import com.baidu.hi.jsbridge.module.JSBridgeMethod;
import com.baidu.hi.webapp.core.MenuItemFastJson;
import com.baidu.hi.webapp.core.TitleItemFastJson;
import com.baidu.hi.webapp.core.webview.presenters.WebViewPresenter;
import com.baidu.hi.webapp.utils.BridgeCallHelper;
import com.baidu.hi.webapp.utils.BridgeWebListener;
import com.baidu.hi.webapp.utils.HiModule;
import com.baidu.hi.webapp.utils.ListenerClick;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 标题栏.
 */
public class NativeTitleModule extends HiModule {

    public static final String LISTENER_TITLE_CLICK = "LISTENER_TITLE_CLICK";
    public static final String LISTENER_TITLE_MENU_CLICK = "LISTENER_TITLE_MENU_CLICK";

    @JSBridgeMethod
    public void textClick(JBMap jbMap) {

        final BridgeCallHelper bridgeCallHelper = new BridgeCallHelper(jbMap);

        String dataJsonStr = bridgeCallHelper.getDataString();
        // Empty data does nothing and sends no reply.
        if (dataJsonStr != null && dataJsonStr.length() > 0) {

            JSONObject json = JSON.parseObject(dataJsonStr);
            String text = json.getString("text");
            // -1 is passed to the presenter when the JSON has no "iconId" key.
            int iconId = -1;
            if (json.containsKey("iconId")) {
                iconId = json.getInteger("iconId").intValue();
            }
            getWebSupport().setClickTitle(text, iconId);

            // A tapped title's result is cast to String and sent as {value: result}; a null result
            // fails with "no data".
            registerJsFunction(LISTENER_TITLE_CLICK, new BridgeWebListener(bridgeCallHelper) {
                @Override
                public void onResult(Object result) {
                    if (result == null) {
                        bridgeCallHelper.fail(new Object[] {"no data"});
                        return;
                    }

                    Map<String, String> data = new HashMap<String, String>();
                    data.put("value", (String) result);
                    bridgeCallHelper.success(new Object[] {data});

                }
            });

        }

    }

    @JSBridgeMethod
    public void setTab(JBMap jbMap) {

        BridgeCallHelper bridgeCallHelper = new BridgeCallHelper(jbMap);

        try {

            JSONObject json = JSON.parseObject(bridgeCallHelper.getDataString());
            if (json == null) {

                bridgeCallHelper.fail(new Object[] {"no data"});

                return;
            }

            JSONArray jsonArray = json.getJSONArray("title");
            // A missing "title" array returns without any reply.
            if (jsonArray == null) {
                return;
            }
            List<TitleItemFastJson> listTitleItems = JSON.parseArray(jsonArray.toJSONString(), TitleItemFastJson.class);
            // One to four tab items are accepted, e.g. five items fail with "tab number limit up
            // to four" and no tabs are set.
            if (listTitleItems == null || listTitleItems.size() <= 0) {
                bridgeCallHelper.fail(new Object[] {"tab data empty"});
                return;
            } else if (listTitleItems.size() > 4) {
                bridgeCallHelper.fail(new Object[] {"tab number limit up to four"});
                return;
            } else {

                setButtonClickListener(bridgeCallHelper);

                WebViewPresenter webSupport = getWebSupport();
                webSupport.setTabTitle(listTitleItems);
            }

            bridgeCallHelper.success(new Object[] {"success"});
        } catch (Exception e) {

            // Failures in parsing or setting the tabs are reported with the exception's message
            // appended.
            bridgeCallHelper.fail(new Object[] {"data error, exception:" + e.getMessage()});
        }
    }

    @JSBridgeMethod
    public void setSelect(JBMap jbMap) {

        BridgeCallHelper bridgeCallHelper = new BridgeCallHelper(jbMap);

        JSONObject json = JSON.parseObject(bridgeCallHelper.getDataString());
        // The count must be positive and the title array non-empty; the count is used only for
        // this check.
        int count = json.getIntValue("count");
        if (count > 0) {

            JSONArray jsonArray = json.getJSONArray("title");
            if (jsonArray != null) {
                List<TitleItemFastJson> listTitleItems = JSON.parseArray(jsonArray.toJSONString(), TitleItemFastJson.class);
                if (listTitleItems != null && listTitleItems.size() > 0) {
                    setButtonClickListener(bridgeCallHelper);

                    WebViewPresenter webSupport = getWebSupport();
                    webSupport.setSelectTitle(listTitleItems);

                }
            }
        }
    }

    @JSBridgeMethod
    public void setText(String text) {
        getWebSupport().setTextTitle(text);
    }

    /**
     * Same tap reply as the menu module's listener, but under its own key, so title menu taps and
     * menu button taps use separate listeners.
     */
    private void setButtonClickListener(final BridgeCallHelper bridgeCallHelper) {
        registerJsFunction(LISTENER_TITLE_MENU_CLICK, new ListenerClick(bridgeCallHelper) {

            @Override
            public void click(MenuItemFastJson itemFastJson) {
                if (itemFastJson == null) {
                    bridgeCallHelper.fail(new Object[] {"no data"});
                    return;
                }

                Map<String, String> data = new HashMap<String, String>();
                data.put("value", itemFastJson.getName());
                bridgeCallHelper.success(new Object[] {data});
            }
        });
    }

    @Override
    public String[] getMultiModule() {
        return new String[] {"appnative", "title"};
    }
}
