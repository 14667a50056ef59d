/*
 * Bridges the native input bar, the emotion panel and input-height notifications to web pages.
 * showInputBar turns the page's options into a normalised set of arguments for web support. Before
 * showing the bar, it registers two adapters: one under LISTENER_INPUT_METHOD that returns typed
 * input or chosen files, and one under LISTENER_WEBVIEW_HEIGHT that reports height results.
 * showEmotion registers its own adapter under the same LISTENER_INPUT_METHOD name. The height
 * listener is separate, under LISTENER_INPUT_HEIGHT_CHANGE, and pushes each new height through the
 * same helper that acknowledged the call.
 */
package com.baidu.hi.webapp.core.webview.module.appnative;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.hi.jsbridge.module.JBCallback;
import com.baidu.hi.jsbridge.module.JBMap;
import com.baidu.hi.jsbridge.module.JSBridgeMethod;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.webapp.utils.BridgeCallHelper;
import com.baidu.hi.webapp.utils.HiModule;

import java.util.ArrayList;
import java.util.List;

public class NativeInputModule extends HiModule {
    public static final String LISTENER_INPUT_METHOD = "LISTENER_INPUT_METHOD";
    public static final String LISTENER_WEBVIEW_HEIGHT = "LISTENER_WEBVIEW_HEIGHT";

    public static final String LISTENER_INPUT_HEIGHT_CHANGE = "LISTENER_INPUT_HEIGHT_CHANGE";

    public NativeInputModule () {

    }

    /**
     * Supplies the two path segments, appnative and input, that identify this module to the
     * bridge.
     */
    @Override
    public String[] getMultiModule() {
        String[] result = new String[2];
        result[0] = "appnative";
        result[1] = "input";
        return result;
    }

    /**
     * Registers the height callback first, then asks web support to start reporting, and only then
     * acknowledges the call. After that, every height change is sent through helper.success with
     * the int height, so the page can receive several successes for one call. An exception while
     * registering or starting turns into fail().
     */
    @JSBridgeMethod
    public void setHeightChangeListener(JBMap data) {
        final BridgeCallHelper helper = new BridgeCallHelper(data);
        try {
            registerJsFunction(LISTENER_INPUT_HEIGHT_CHANGE, new JBCallback() {

                @Override
                public void apply(Object... args) {
                    if (args == null || args.length == 0) {
                        return;
                    }
                    // The native side must pass a boxed Integer here, or the cast throws.
                    int height = (int)args[0];
                    helper.success(new Object[]{height});

                    return;
                }

            });
            getWebSupport().setHeightListener();
            helper.success();
        } catch (Exception e) {
            helper.fail();
        }
    }

    /**
     * Validates and normalises the input-bar options, registers the result adapters and shows the
     * bar through web support. Data that parses to null sends neither success nor fail. An
     * exception during setup, such as a null entry in custom_bar, fails the call with its message.
     */
    @JSBridgeMethod
    public void showInputBar(JBMap data) {
        final BridgeCallHelper helper = new BridgeCallHelper(data);
        try {
            String params = helper.getDataString();
            LogUtil.d("NativeInputModule", params);
            if (params != null && params.length() > 0) {
                JSONObject jsonParams = JSON.parseObject(params);
                if (jsonParams != null) {
                    String id = jsonParams.getString("id");
                    //自定义工具条参数
                    ArrayList<String> customBar = null;
                    // Blank custom_bar entries are dropped and the rest are trimmed, so [" a ", "
                    // "] becomes ["a"].
                    JSONArray customBarArray = jsonParams.getJSONArray("custom_bar");
                    if (customBarArray != null) {
                        customBar = new ArrayList<String>();
                        for (int i = 0; i < customBarArray.size(); i++) {
                            String item = customBarArray.getString(i);
                            if (item.trim().length() > 0) {
                                customBar.add(customBarArray.getString(i).trim());
                            }
                        }
                    }
                    String placeholder = jsonParams.getString("placeholder");
                    // max_length and disabled read as 0 when absent. fixed turns on fixedInput
                    // only for the exact value 1.
                    int maxLength = jsonParams.getIntValue("max_length"); //最大输入字符长度
                    int disable = 0;
                    boolean fixedInput = false; //类似微信微信底部输入是否是固定在底部
                    if (jsonParams.containsKey("fixed")) {
                        int fixed = jsonParams.getIntValue("fixed");
                        if (fixed == 1)
                            fixedInput = true;
                    }

                    if (jsonParams.containsKey("disabled")) {
                        disable = jsonParams.getIntValue("disabled");
                    }

                    String value = "";
                    if (jsonParams.containsKey("value")) {
                        value = jsonParams.getString("value");
                    }
                    boolean becomeFirstResponder = false;
                    if (jsonParams.containsKey("becomeFirstResponder")) {
                        becomeFirstResponder = jsonParams.getBooleanValue("becomeFirstResponder");
                    }

                    ArrayList<String> attrs = null;
                    int multiple = 1;
                    int thumb = 0;
                    int maxSize = 300; //默认是300m
                    String customVoiceInputOptions = "";
                    if (jsonParams.containsKey("file_options")) {
                        JSONObject fileOptions = jsonParams.getJSONObject("file_options");
                        LogUtil.d("NativeInputModule", "fileoptions:" + fileOptions.toString());
                        if (fileOptions.size() > 0) {
                            JSONArray jsonArray = fileOptions.getJSONArray("accept");
                            if (jsonArray != null) {
                                attrs = new ArrayList<String>();
                                for (int i = 0; i < jsonArray.size(); i++) {
                                    attrs.add(jsonArray.getString(i));
                                }
                            }

                            // multiple is clamped to 1..100, so 0 or a missing key gives 1 and 250
                            // gives 100.
                            multiple = fileOptions.getIntValue("multiple");

                            if (multiple <= 1) {
                                multiple = 1;
                            } else if (multiple > 100) {
                                multiple = 100;
                            }

                            thumb = fileOptions.getIntValue("thumb");

                            // maxSize outside 1..300, including a missing key that reads as 0,
                            // falls back to 300; 50 stays 50 and 500 becomes 300.
                            if (fileOptions.getIntValue("maxSize") <= 0 || fileOptions.getIntValue("maxSize") > 300) {
                                maxSize = 300;
                            } else {
                                maxSize = fileOptions.getIntValue("maxSize");
                            }
                        }
                    }

                    if (jsonParams.containsKey("custom_voice_input_options")) {
                        customVoiceInputOptions = jsonParams.getString("custom_voice_input_options");
                    }

                    LogUtil.d("NativeInputModule", "multiple:" + multiple + " disable: " + disable + " value: "
                            + value + " maxSize: " + maxSize + " voiceparams: " + customVoiceInputOptions);
                    // Copies of the clamped values, because the anonymous callback below can only
                    // capture effectively final locals, and thumb and multiple are reassigned
                    // above.
                    final int selectedThumb = thumb;
                    final int selectedMultiple = multiple;
                    registerJsFunction(LISTENER_INPUT_METHOD, new JBCallback() {

                        @Override
                        public void apply(Object... args) {
                            if (args == null || args.length == 0) {
                                return;
                            }

                            // Without thumbnails the raw first argument is returned. With
                            // thumbnails, one file is picked: args[0] itself when multiple is 1,
                            // or the first item of the list otherwise. That file is serialised to
                            // a JSON string, and nothing is sent when no file is found.
                            if (selectedThumb == 0) {
                                helper.success(new Object[]{args[0]});
                            } else {
                                Object file = null;
                                if (selectedMultiple <= 1) {
                                    file = args[0];
                                } else {
                                    List<?> files = (List<?>) args[0];
                                    if (files != null && !files.isEmpty())
                                        file = files.get(0);
                                }
                                String fileStr = "";
                                if (file != null) {
                                    JSONObject obj = (JSONObject) JSONObject.toJSON(file);
                                    fileStr = obj.toString();
                                    LogUtil.i("NativeInputModule", "f:" + fileStr);
                                }
                                if (fileStr.length() > 0) {
                                    helper.success(new Object[]{fileStr});
                                }
                            }

                            return;
                        }

                    });
                    // Height results from the bar go through INPUT_METHOD_WEBVIEW_HEIGHT, which
                    // counts only code "200" as success.
                    registerJsFunction(LISTENER_WEBVIEW_HEIGHT, new INPUT_METHOD_WEBVIEW_HEIGHT(helper));

                    getWebSupport().showInputBar(id, customBar, fixedInput, maxLength, placeholder, disable, value, attrs, multiple,
                                            becomeFirstResponder, maxSize, customVoiceInputOptions);

                }
            } else {
                helper.fail(new Object[]{"no data"});
            }
        } catch (Exception e) {
            helper.fail(new Object[]{e.getMessage()});
        }
    }

    //表情模块初始化
    @JSBridgeMethod
    public void showEmotion(JBMap data) {
        BridgeCallHelper helper = new BridgeCallHelper(data);
        try {
            String params = helper.getDataString();
            if (params != null && params.length() > 0) {

                JSONObject jsonParams = JSON.parseObject(params);
                if (jsonParams != null) {
                    String id = jsonParams.getString("id");
                    registerJsFunction(LISTENER_INPUT_METHOD, new INPUT_METHOD_SHOWEMOTION(helper));
                    getWebSupport().showEmotion(id);

                }
                helper.success();
            } else {
                helper.fail(new Object[]{"no data"});
            }
        } catch (Exception e) {
            helper.fail(new Object[]{e.getMessage()});
        }
    }

    //隐藏弹出框
    @JSBridgeMethod
    public void hideInputBar(JBMap data) {
        BridgeCallHelper helper = new BridgeCallHelper(data);
        String params = helper.getDataString();
        if (params != null && params.length() > 0) {
            String id = "";
            JSONObject jsonParams = JSON.parseObject(params);
            if (jsonParams != null) {
                id = jsonParams.getString("id");
            }
            getWebSupport().hideInputBar(id);
            helper.success();
        } else {
            helper.fail();
        }
    }

    /**
     * Sends pushed results back through the showEmotion call: a code of "203" goes to fail, and
     * any other code, including a missing one, goes to success. args[0] must be a JSONObject.
     */
    class INPUT_METHOD_SHOWEMOTION implements JBCallback {
        private BridgeCallHelper helper;

        public INPUT_METHOD_SHOWEMOTION(BridgeCallHelper helper) {
            this.helper = helper;
        }

        @Override
        public void apply(Object... args) {
            if (args == null || args.length == 0) {
                return;
            }
            //返回输入列表给JS
            String code = ((JSONObject)args[0]).getString("code");
            if ("203".equals(code)) {
                helper.fail(args);
            } else {
                helper.success(args);
            }

            return;
        }
    }

    /**
     * Only a code of "200" counts as success here; any other value, or a missing code, is reported
     * through fail with the same arguments.
     */
    class INPUT_METHOD_WEBVIEW_HEIGHT implements JBCallback {
        private BridgeCallHelper helper;

        public INPUT_METHOD_WEBVIEW_HEIGHT(BridgeCallHelper helper) {
            this.helper = helper;
        }

        @Override
        public void apply(Object... args) {
            if (args == null || args.length == 0) {
                return;
            }

            String code = ((JSONObject)args[0]).getString("code");
            if ("200".equals(code)) {
                helper.success(args);
            } else {
                helper.fail(args);
            }

            return;
        }
    }

}
