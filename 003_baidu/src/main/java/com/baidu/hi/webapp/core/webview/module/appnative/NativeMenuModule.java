/*
 * Handles the page's menu calls, setting a single button, a default, icon, list or selection menu,
 * or no menu through the WebViewPresenter returned by getWebSupport. setButton, setIcon, setList
 * and setSelect wrap the bridge map in a BridgeCallHelper, parse its JSON data with fastjson and
 * pass the parsed items to the presenter. Before a menu is handed over, setButtonClickListener
 * registers a listener under LISTENER_MENU_BUTTON_CLICK that holds that call's helper, so later
 * taps are reported back through the same call.
 */
package com.baidu.hi.webapp.core.webview.module.appnative;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.hi.jsbridge.module.JBMap;
import com.baidu.hi.jsbridge.module.JSBridgeMethod;
import com.baidu.hi.webapp.core.MenuItemFastJson;
import com.baidu.hi.webapp.core.webview.presenters.WebViewPresenter;
import com.baidu.hi.webapp.utils.BridgeCallHelper;
import com.baidu.hi.webapp.utils.HiModule;
import com.baidu.hi.webapp.utils.ListenerClick;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 菜单.
 */
public class NativeMenuModule extends HiModule {

    /**
     * Key for the menu tap listener; the listener registered under it replies through the helper
     * it was built with.
     */
    public static final String LISTENER_MENU_BUTTON_CLICK = "LISTENER_MENU_BUTTON_CLICK";

    /**
     * A tap with a null item fails with "no data"; otherwise the reply is a map whose "value" is
     * the item's name, e.g. tapping an item named "share" sends {value: "share"}.
     */
    private void setButtonClickListener(final BridgeCallHelper bridgeCallHelper) {
        registerJsFunction(LISTENER_MENU_BUTTON_CLICK, new ListenerClick(bridgeCallHelper) {

            @Override
            public void click(MenuItemFastJson itemFastJson) {
                if (itemFastJson == null) {
                    bridgeCallHelper.fail(new Object[]{"no data"});
                    return;
                }
                Map<String, String> data = new HashMap<String, String>();
                data.put("value", itemFastJson.getName());
                bridgeCallHelper.success(new Object[]{data});
            }
        });
    }

    @JSBridgeMethod
    public void setButton(JBMap jbMap) {

        BridgeCallHelper bridgeCallHelper = new BridgeCallHelper(jbMap);

        try {

            // The whole data string becomes one item. A result of null is answered with "no data",
            // while malformed JSON throws and is answered with "data error" by the catch below.
            String dataString = bridgeCallHelper.getDataString();
            MenuItemFastJson itemFastJson = JSON.parseObject(dataString, MenuItemFastJson.class);
            if (itemFastJson == null) {

                bridgeCallHelper.fail(new Object[] {"no data"});

                return;
            }

            // Registered before the presenter shows the button, so the listener is in place once
            // the button exists.
            setButtonClickListener(bridgeCallHelper);

            WebViewPresenter webSupport = getWebSupport();
            webSupport.setButtonMenu(itemFastJson.getName(), itemFastJson.getValue());

            // This reply only confirms that the button was set; taps arrive later through the
            // listener registered above.
            bridgeCallHelper.success();
        } catch (Exception e) {
            bridgeCallHelper.fail(new Object[] {"data error"});
        }

    }

    @JSBridgeMethod
    public void setDefault(JBMap jbMap) {

        BridgeCallHelper bridgeCallHelper = new BridgeCallHelper(jbMap);

        // No data is read, so unless the presenter throws, the page always gets success.
        WebViewPresenter webSupport = getWebSupport();
        webSupport.setDefaultMenu();

        bridgeCallHelper.success();
    }

    @JSBridgeMethod
    public void setIcon(JBMap jbMap) {

        BridgeCallHelper bridgeCallHelper = new BridgeCallHelper(jbMap);

        try {
            String dataString = bridgeCallHelper.getDataString();
            // Null or empty data fails with "no data" before any parsing.
            if (dataString == null || dataString.length() <= 0) {

                bridgeCallHelper.fail(new Object[] {"no data"});

                return;
            }

            JSONObject json = JSON.parseObject(dataString);
            if (json != null) {
                // getIntValue gives 0 for a missing count, so the data needs a positive count. The
                // count is only a gate and the items come from the menu array, e.g.
                // {"count":5,"menu":[{...}]} sets a single item.
                int count = json.getIntValue("count");

                if (count > 0) {
                    JSONArray jsonArray = json.getJSONArray("menu");
                    if (jsonArray != null) {
                        // The array is serialised back to text and reparsed as typed
                        // MenuItemFastJson items.
                        List<MenuItemFastJson> itemFastJsons = JSON.parseArray(jsonArray.toJSONString(), MenuItemFastJson.class);
                        if (itemFastJsons != null && itemFastJsons.size() > 0) {

                            setButtonClickListener(bridgeCallHelper);

                            WebViewPresenter webSupport = getWebSupport();
                            webSupport.setIconMenu(itemFastJsons, webSupport.getIconMenuClickListener());

                        }
                    }
                }
            }

            // Also reached when the count is 0 or the menu array is missing or empty, so the page
            // gets success even though the menu was left unchanged.
            bridgeCallHelper.success();
        } catch (Exception e) {
            bridgeCallHelper.fail(new Object[] {"data error"});
        }
    }

    @JSBridgeMethod
    public void setList(JBMap jbMap) {

        BridgeCallHelper bridgeCallHelper = new BridgeCallHelper(jbMap);

        try {
            String dataString = bridgeCallHelper.getDataString();
            if (dataString == null || dataString.length() <= 0) {

                bridgeCallHelper.fail(new Object[] {"no data"});
                return;
            }
            JSONObject json = JSON.parseObject(dataString);

            if (json != null) {
                int count = json.getIntValue("count");
                if (count > 0) {
                    String menuname = json.getString("menuname");
                    // Besides a positive count and a non-empty menu, the list menu needs a
                    // non-empty "menuname", which is passed to setListMenu with the items.
                    if (menuname != null && menuname.length() > 0) {
                        JSONArray jsonArray = json.getJSONArray("menu");
                        if (jsonArray != null) {
                            List<MenuItemFastJson> itemFastJsons = JSON.parseArray(jsonArray.toJSONString(), MenuItemFastJson.class);
                            if (itemFastJsons != null && itemFastJsons.size() > 0) {

                                setButtonClickListener(bridgeCallHelper);

                                WebViewPresenter webSupport = getWebSupport();
                                webSupport.setListMenu(menuname, itemFastJsons, webSupport.getListMenuClickListener());

                            }
                        }
                    }
                }
            }

            bridgeCallHelper.success();
        } catch (Exception e) {
            bridgeCallHelper.fail(new Object[] {"data error"});
        }
    }

    @JSBridgeMethod
    public void setNone() {
        WebViewPresenter webSupport = getWebSupport();
        webSupport.setNoneMenu();
    }

    @JSBridgeMethod
    public void setSelect(JBMap jbMap) {

        BridgeCallHelper bridgeCallHelper = new BridgeCallHelper(jbMap);

        try {
            String dataString = bridgeCallHelper.getDataString();
            if (dataString == null || dataString.length() <= 0) {

                bridgeCallHelper.fail(new Object[] {"no data"});

                return;
            }

            JSONObject json = JSON.parseObject(dataString);
            if (json != null) {
                int count = json.getIntValue("count");

                if (count > 0) {
                    JSONArray jsonArray = json.getJSONArray("menu");
                    if (jsonArray != null) {
                        List<MenuItemFastJson> itemFastJsons = JSON.parseArray(jsonArray.toJSONString(), MenuItemFastJson.class);
                        if (itemFastJsons != null && itemFastJsons.size() > 0) {

                            setButtonClickListener(bridgeCallHelper);

                            WebViewPresenter webSupport = getWebSupport();
                            // Unlike the icon and list menus, no presenter click listener is
                            // passed here.
                            webSupport.setSelectMenu(itemFastJsons);

                        }
                    }
                }
            }

            bridgeCallHelper.success();
        } catch (Exception e) {
            bridgeCallHelper.fail(new Object[] {"data error"});
        }
    }

    @Override
    public String[] getMultiModule() {
        return new String[] {"appnative", "menu"};
    }

}
