/*
 * Shows native checkbox, list and yes/no dialogs described by JSON from a web page. Each method
 * reads the data string, parses it with fastjson, requires a positive "count", and converts list
 * entries and button objects into DialogItemFastJson. It then registers its BridgeCallHelper under
 * a listener name and asks web support to show the dialog. complete is called right after the
 * dialog is requested, so the call returns without waiting for the user. Parse errors or other
 * exceptions end in fail with no arguments.
 */
package com.baidu.hi.webapp.core.webview.module.appnative;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.hi.jsbridge.module.JBMap;
import com.baidu.hi.jsbridge.module.JSBridgeMethod;
import com.baidu.hi.webapp.core.DialogItemFastJson;
import com.baidu.hi.webapp.utils.HiModule;
import com.baidu.hi.webapp.utils.BridgeCallHelper;

import java.util.List;

/**
 * Dialog
 * 模块别名：appnative ;  模块名: dialog
 */
public class NativeDialogModule extends HiModule {
    //    showCheckbox对应的回调
    public static final String LISTENER_SHOW_CHECKBOX = "LISTENER_SHOW_CHECKBOX";
    //    showList、showYesno对应的回调
    public static final String LISTENER_DIALOG_CLICK = "LISTENER_DIALOG_CLICK";

    /**
     * The first entry is the module alias and the second is the module name.
     */
    @Override
    public String[] getMultiModule() {
        return new String[] {"appnative", "dialog"};
    }

    /**
     * 弹出多选框。
     *
     * @param jbMap 参数对象
     */
    @JSBridgeMethod
    public void showCheckbox(JBMap jbMap) {
        BridgeCallHelper jsCallbackWrapper = new BridgeCallHelper(jbMap);
        try {
            String data = jsCallbackWrapper.getDataString();
            // Null or empty data is the only case answered with fail("no data"); the early exits
            // below end in complete.
            if (data == null || data.length() <= 0) {
                jsCallbackWrapper.fail(new Object[] {"no data"});
                return;
            }
            JSONObject jsonObject = JSON.parseObject(data);
            // getIntValue gives 0 for a missing "count", so a request without it just completes;
            // count only gates the call and is never compared with the list length.
            if (jsonObject == null || jsonObject.getIntValue("count") <= 0) {
                jsCallbackWrapper.complete();
                return;
            }
            // Only 1 makes the dialog cancelable; 0, 2 or a missing value all give false below.
            int cancelable = jsonObject.getIntValue("cancelable");
            String title = jsonObject.getString("title");
            JSONArray itemArray = jsonObject.getJSONArray("list");
            DialogItemFastJson buttonYes = null;
            DialogItemFastJson buttonNo = null;
            JSONObject yesObject = jsonObject.getJSONObject("yes");
            JSONObject noObject = jsonObject.getJSONObject("no");
            // Either button may be absent and is then passed as null; each present button is
            // converted by writing it back to a JSON string and parsing that into
            // DialogItemFastJson.
            if (yesObject != null || noObject != null) {
                buttonYes = ((yesObject == null) ? null : JSON.parseObject(yesObject.toJSONString(),
                        DialogItemFastJson.class));
                buttonNo = ((noObject == null) ? null : JSON.parseObject(noObject.toJSONString(),
                        DialogItemFastJson.class));

            }


            // A missing "list" completes without a dialog, even when buttons were given.
            if (itemArray == null) {
                jsCallbackWrapper.complete();
                return;
            }

            List<DialogItemFastJson> listItem =
                    JSON.parseArray(itemArray.toJSONString(), DialogItemFastJson.class);
            // The helper is registered under LISTENER_SHOW_CHECKBOX before the dialog opens, so it
            // is already in place by the time the dialog can report a selection.
            registerJsFunction(LISTENER_SHOW_CHECKBOX, jsCallbackWrapper);

            getWebSupport().showCheckBoxDialog(title, (cancelable == 1 ? true : false), listItem, buttonYes,
                    buttonNo);

            jsCallbackWrapper.complete();
        } catch (Exception e) {
            // Malformed JSON or any error while showing the dialog ends here with fail and no
            // arguments.
            jsCallbackWrapper.fail();
        }
    }

    /**
     * 弹出列表。
     *
     * @param jbMap 参数对象
     */
    @JSBridgeMethod
    public void showList(JBMap jbMap) {
        BridgeCallHelper jsCallbackWrapper = new BridgeCallHelper(jbMap);
        try {
            String data = jsCallbackWrapper.getDataString();
            if (data == null || data.length() <= 0) {
                jsCallbackWrapper.fail(new Object[] {"no data"});
                return;
            }
            JSONObject jsonObject = JSON.parseObject(data);
            if (jsonObject == null || jsonObject.getIntValue("count") <= 0) {
                jsCallbackWrapper.complete();
                return;
            }

            int cancelable = jsonObject.getIntValue("cancelable");
            String title = jsonObject.getString("title");
            // The "cancelname" value is passed as the third argument of showListDialog.
            String subtitle = jsonObject.getString("cancelname");
            JSONArray itemArray = jsonObject.getJSONArray("list");
            if (itemArray == null) {
                jsCallbackWrapper.complete();
                return;
            }

            List<DialogItemFastJson> listItem =
                    JSON.parseArray(itemArray.toJSONString(), DialogItemFastJson.class);
            // Unlike showCheckbox, an empty list also completes without showing a dialog.
            if (listItem == null || listItem.size() <= 0) {
                jsCallbackWrapper.complete();
                return;
            }

            // showList and showYesno register under the same name, LISTENER_DIALOG_CLICK.
            registerJsFunction(LISTENER_DIALOG_CLICK, jsCallbackWrapper);
            getWebSupport().showListDialog(title, (cancelable == 1 ? true : false), subtitle, listItem);

            jsCallbackWrapper.complete();
        } catch (Exception e) {
            jsCallbackWrapper.fail();
        }
    }

    /**
     * 弹出确认/取消框。
     *
     * @param jbMap 参数对象
     */
    @JSBridgeMethod
    public void showYesno(JBMap jbMap) {
        BridgeCallHelper jsCallbackWrapper = new BridgeCallHelper(jbMap);
        try {
            String data = jsCallbackWrapper.getDataString();

            if (data == null || data.length() <= 0) {
                jsCallbackWrapper.fail(new Object[] {"no data"});
                return;
            }

            JSONObject jsonObject = JSON.parseObject(data);

            if (jsonObject == null || jsonObject.getIntValue("count") <= 0) {
                jsCallbackWrapper.complete();
                return;
            }

            int cancelable = jsonObject.getIntValue("cancelable");
            String title = jsonObject.getString("title");

            JSONObject yesObject = jsonObject.getJSONObject("yes");
            JSONObject noObject = jsonObject.getJSONObject("no");
            // At least one of "yes" and "no" is required; with both missing the call completes and
            // no dialog appears.
            if (yesObject == null && noObject == null) {
                jsCallbackWrapper.complete();
                return;
            }

            DialogItemFastJson buttonYes = (yesObject == null) ? null : JSON.parseObject(yesObject.toJSONString(),
                    DialogItemFastJson.class);

            DialogItemFastJson buttonNo = (noObject == null) ? null : JSON.parseObject(noObject.toJSONString(),
                    DialogItemFastJson.class);

            // The "desc" field becomes the dialog message and may be null.
            String message = jsonObject.getString("desc");
            registerJsFunction(LISTENER_DIALOG_CLICK, jsCallbackWrapper);
            getWebSupport().showYesnoDialog(title, (cancelable == 1 ? true : false), message, buttonYes, buttonNo);

            jsCallbackWrapper.complete();
        } catch (Exception e) {
            jsCallbackWrapper.fail();
        }
    }

}
