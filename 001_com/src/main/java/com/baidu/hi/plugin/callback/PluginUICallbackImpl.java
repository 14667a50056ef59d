/*
 * Turns a JSON array of command entries into UI commands, each of which starts a plugin method
 * when clicked. Both parsers read entries the same way. An entry counts only if its name, package
 * and method strings are all non-empty, and its listener later calls PluginInvoker with that
 * package and method. parseCmdList keeps every valid entry, while parseDefaultCmd stops at the
 * first.
 */
package com.baidu.hi.plugin.callback;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.hi.utils.LogUtil;
import com.baidu.searchbox.aps.base.PluginManager;
import com.baidu.searchbox.aps.center.callback.UICallback;
import com.baidu.searchbox.aps.center.callback.UICallback.CommonCmd;
import com.baidu.searchbox.aps.center.callback.UICallback.CommonCmd.OnClickListener;
import com.baidu.searchbox.plugin.api.PluginInvoker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PluginUICallbackImpl extends UICallback {
    private static final String TAG = "PluginUICallbackImpl";

    /**
     * 解析命令列表，每一项点击时调用对应插件的方法
     *
     * example:
     * jsonStr =
     * [{"name":"5", "package" : "test1", "method" : "methodtest1"},
     *  {"name":"10", "package" : "test2", "method" : "methodtest2"},
     *  {"name":"15", "package" : "test3", "method" : "methodtest3"}]
     */
    @Override
    public List<CommonCmd> parseCmdList(Context context, String type, String jsonStr) {
        LogUtil.APSD(TAG, "--- PluginUICallbackImpl.parseCmdList ---");
        // This list is returned even when nothing parses, so callers get an empty list, never
        // null, for a null or empty jsonStr.
        List<CommonCmd> list = new ArrayList<>();
        if(!TextUtils.isEmpty(jsonStr)) {
            try {
                JSONArray array = new JSONArray(jsonStr);
                if(array != null) {
                    int count = array.length();
                    for(int i = 0; i < count; i++) {
                        JSONObject jsonObject = array.getJSONObject(i);
                        if(jsonObject != null) {
                            // optString gives an empty string for a missing key, so an entry
                            // lacking any of the three keys fails the check below and is skipped
                            // instead of throwing.
                            String name = jsonObject.optString("name");
                            final String className = jsonObject.optString("package");
                            final String methodName = jsonObject.optString("method");
                            // With the documented example, all three entries pass, giving commands
                            // named 5, 10 and 15 that invoke methodtest1 on test1, methodtest2 on
                            // test2 and methodtest3 on test3.
                            if(!TextUtils.isEmpty(name)
                                    && !TextUtils.isEmpty(className) && !TextUtils.isEmpty(methodName)) {
                                CommonCmd cmd = new CommonCmd(type);
                                cmd.name = name;
                                cmd.listener = new OnClickListener() {
                                    @Override
                                    public void onClick() {
                                        // Uses the application context from PluginManager at click
                                        // time, not the context passed to the parser; className
                                        // and methodName are captured per entry as final locals.
                                        PluginInvoker.invokePlugin(PluginManager.getAppContext(), className,
                                                methodName, null, null, null, null);
                                    }
                                };
                                list.add(cmd);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                // A parse failure, including getJSONObject meeting a non-object element, is only
                // printed, so commands added before it stay in the list; an array of one valid
                // entry followed by the number 7 yields one command.
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * 解析默认命令，返回第一个有效项
     *
     * example:
     * jsonStr =
     * [{"name":"5", "package" : "test1", "method" : "methodtest1"},
     *  {"name":"10", "package" : "test2", "method" : "methodtest2"},
     *  {"name":"15", "package" : "test3", "method" : "methodtest3"}]
     */
    @Override
    public CommonCmd parseDefaultCmd(Context context, String type, String jsonStr) {
        LogUtil.APSD(TAG, "--- PluginUICallbackImpl.parseDefaultCmd ---");
        if(!TextUtils.isEmpty(jsonStr)) {
            try {
                JSONArray array = new JSONArray(jsonStr);
                if(array != null) {
                    int count = array.length();
                    for(int i = 0; i < count; i++) {
                        JSONObject jsonObject = array.getJSONObject(i);
                        if(jsonObject != null) {
                            String name = jsonObject.optString("name");
                            final String className = jsonObject.optString("package");
                            final String methodName = jsonObject.optString("method");
                            // The first entry that passes this check is returned at once; if the
                            // first entry has an empty name and the second is complete, the second
                            // one is returned.
                            if(!TextUtils.isEmpty(name)
                                    && !TextUtils.isEmpty(className) && !TextUtils.isEmpty(methodName)) {
                                CommonCmd cmd = new CommonCmd(type);
                                cmd.name = name;
                                cmd.listener = new OnClickListener() {
                                    @Override
                                    public void onClick() {
                                        PluginInvoker.invokePlugin(PluginManager.getAppContext(), className,
                                                methodName, null, null, null, null);
                                    }
                                };
                                return cmd;
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Reached for an empty jsonStr, for an array with no complete entry, or when a JSON error
        // stops the scan before a complete entry is found.
        return null;
    }
}
