/*
 * Dispatches calls from a web page to native JsModule methods over window.prompt, and sends
 * callback results back to the page with evaluateJavascript. injectJs must run before the page can
 * call anything, because it hands each module the view and evaluates the script that
 * buildBridgeScript builds from the modules' JSBridgeMethod names. A page call arrives in
 * callJsPrompt and is parsed with fastjson. invoke then matches it to a method by reflection, and
 * convert, toNative, toMap and toArray shape each argument into the parameter's type. A callback
 * argument carries only an id; toCallback wraps it so that apply later runs the page's stored
 * function through the current webView field.
 */
package com.baidu.hi.jsbridge;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.hi.jsbridge.common.IPromptResult;
import com.baidu.hi.jsbridge.common.IWebView;
import com.baidu.hi.jsbridge.module.JBArray;
import com.baidu.hi.jsbridge.module.JBCallback;
import com.baidu.hi.jsbridge.module.JBMap;
import com.baidu.hi.jsbridge.module.JSBridgeMethod;
import com.baidu.hi.jsbridge.module.JsModule;
import com.baidu.hi.jsbridge.module.WritableArrayFactory;
import com.baidu.hi.jsbridge.module.WritableMapFactory;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The bridge between a page and the native modules. {@link #injectJs(IWebView)} puts into the page
 * an object named after the protocol of {@link JsBridgeConfig} (BdHiJs) with one function per
 * module method marked {@link JSBridgeMethod}; calling one sends the call through window.prompt as
 * "protocol:{module, method, args}", which {@link #callJsPrompt(String, IPromptResult)} dispatches
 * to the module and answers with the method's result as JSON. Functions among the arguments arrive
 * as {@link JBCallback}s that call back into the page.
 */
public final class JsBridge {

    private static final String TAG = "JsBridge";
    /**
     * Module name whose methods are defined directly on the bridge object rather than under a
     * dotted namespace; see def in the page script.
     */
    private static final String STATIC_MODULE = "@static";
    /**
     * Marker key that the page script puts in place of a function argument, as {"__jbcb": id};
     * toCallback recognises only objects whose single key is this one.
     */
    private static final String CALLBACK_KEY = "__jbcb";

    /**
     * Keyed by module name in insertion order, so the page script defines modules in the order
     * they were loaded; release empties it.
     */
    private final Map<String, JsModule> modules = new LinkedHashMap<>();
    /**
     * Callbacks applied off the main thread post their JS through this handler so it runs on the
     * main looper.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Callbacks read this field when they run, not when they are made, so calls made before
     * injectJs or after release are dropped.
     */
    private IWebView webView;
    /**
     * injectJs consumes this and clears it, so each JS passed to executeJSAfterBridgeReady runs at
     * most once.
     */
    private String pendingJs;

    private JsBridge(JsModule[] jsModules) {
        // A null array gives a bridge with no modules, and null entries are skipped.
        if (jsModules != null) {
            for (JsModule module : jsModules) {
                if (module != null) {
                    modules.put(module.getModuleName(), module);
                }
            }
        }
    }

    /**
     * @return a bridge serving the given modules; a later module of the same name replaces an earlier one
     */
    public static JsBridge loadModule(JsModule[] jsModules) {
        return new JsBridge(jsModules);
    }

    /**
     * Sets the JS run once the bridge is next injected into the page (null for none).
     */
    public void executeJSAfterBridgeReady(String js) {
        pendingJs = js;
    }

    /**
     * Puts the bridge object into the page shown by the view, tells the page it is ready, and runs the
     * JS set by {@link #executeJSAfterBridgeReady(String)}.
     */
    public void injectJs(IWebView view) {
        if (view == null) {
            return;
        }
        // Modules get the view before the bridge script is evaluated, so no page call can reach a
        // module while it has no view.
        webView = view;
        for (JsModule module : modules.values()) {
            module.setWebView(view);
        }
        view.evaluateJavascript(buildBridgeScript());
        // The pending JS runs after the bridge script, so it can already call the bridge; the
        // field is cleared even when it was empty.
        if (!TextUtils.isEmpty(pendingJs)) {
            view.evaluateJavascript(pendingJs);
        }
        pendingJs = null;
    }

    /**
     * Handles a page's window.prompt if it is a bridge call.
     *
     * @return true if the message was a bridge call (and the prompt has been answered)
     */
    public boolean callJsPrompt(String message, IPromptResult result) {
        // The prefix is rebuilt from the config on every call, so a protocol changed after
        // injection no longer matches the prompts the page sends.
        String prefix = getProtocol() + ":";
        if (message == null || !message.startsWith(prefix)) {
            return false;
        }
        // Stays empty for an unknown module or method, a void or null result, or any failure; the
        // page script turns an empty answer into undefined.
        String answer = "";
        try {
            // Example: with the default protocol, BdHiJs:{"module":"a.b","method":"f","args":[1]}
            // gives module a.b, method f and args [1].
            JSONObject call = JSON.parseObject(message.substring(prefix.length()));
            JsModule module = modules.get(call.getString("module"));
            String methodName = call.getString("method");
            JSONArray args = call.getJSONArray("args");
            if (module == null) {
                Log.w(TAG, "no module " + call.getString("module"));
            } else {
                // A missing args field is treated as a call with no arguments.
                Object value = invoke(module, methodName, args == null ? new JSONArray() : args);
                if (value != null) {
                    answer = JBUtils.toJs(value);
                }
            }
        } catch (Exception e) {
            // Any exception is logged and leaves the answer empty, from malformed JSON to an
            // exception thrown inside the module method through reflection; the call still counts
            // as handled.
            Log.e(TAG, "bridge call failed: " + message, e);
        }
        // The prompt is confirmed on every handled path, so the page's prompt call always gets an
        // answer.
        if (result != null) {
            result.confirm(answer);
        }
        return true;
    }

    /**
     * Lets go of the page and the modules.
     */
    public void release() {
        // Modules lose the view before the map is cleared. Afterwards, prompts carrying the
        // protocol are still claimed but answered empty, because no module is found.
        for (JsModule module : modules.values()) {
            module.setWebView(null);
        }
        modules.clear();
        webView = null;
        pendingJs = null;
    }

    private static String getProtocol() {
        String protocol = JsBridgeConfig.getSetting().getProtocol();
        // An unset or empty protocol falls back to BdHiJs, and the page script is built with the
        // same value.
        return TextUtils.isEmpty(protocol) ? "BdHiJs" : protocol;
    }

    /**
     * The name a page calls the bridge method by: its annotation's methodName, else its own name.
     */
    private static String bridgeName(Method method) {
        String name = method.getAnnotation(JSBridgeMethod.class).methodName();
        return TextUtils.isEmpty(name) ? method.getName() : name;
    }

    private Object invoke(JsModule module, String methodName, JSONArray args) throws Exception {
        Method target = null;
        // Scans public methods, including inherited ones. The first marked method with the
        // requested name is kept, and a later one replaces it whenever its parameter count equals
        // the argument count. With overloads f(a) and f(a,b), a call with two arguments picks
        // f(a,b). Which of several same-arity overloads wins depends on getMethods order, which is
        // unspecified.
        for (Method method : module.getClass().getMethods()) {
            if (method.isAnnotationPresent(JSBridgeMethod.class) && bridgeName(method).equals(methodName)) {
                if (target == null || method.getParameterTypes().length == args.size()) {
                    target = method;
                }
            }
        }
        if (target == null) {
            Log.w(TAG, "no method " + module.getModuleName() + "." + methodName);
            return null;
        }
        Class<?>[] types = target.getParameterTypes();
        Object[] values = new Object[types.length];
        // Missing trailing arguments are converted from null, so a primitive gets 0 or false and
        // an object gets null; extra arguments are ignored. Example: args [5] for f(int, String)
        // gives (5, null).
        for (int i = 0; i < types.length; i++) {
            values[i] = convert(i < args.size() ? args.get(i) : null, types[i]);
        }
        // An exception thrown by the module method arrives here wrapped in
        // InvocationTargetException and is caught in callJsPrompt.
        return target.invoke(module, values);
    }

    private Object convert(Object value, Class<?> type) {
        // Map and array parameters get null when the page sent something else, such as a string.
        if (type == JBMap.class || type == com.baidu.hi.jsbridge.module.WritableJBMap.class) {
            return value instanceof JSONObject ? toMap((JSONObject) value) : null;
        }
        if (type == JBArray.class || type == com.baidu.hi.jsbridge.module.WritableJBArray.class) {
            return value instanceof JSONArray ? toArray((JSONArray) value) : null;
        }
        if (type == JBCallback.class) {
            return toCallback(value);
        }
        if (type == String.class) {
            // Non-string values are passed as their JSON text, so 3 becomes "3" and an object
            // becomes its object text.
            return value == null || value instanceof String ? value : JSON.toJSONString(value);
        }
        if (type == int.class || type == Integer.class) {
            // Numbers are narrowed by intValue, so 2.9 gives 2; a non-number gives 0 for int but
            // null for Integer. The long and double branches below follow the same rule.
            return value instanceof Number ? ((Number) value).intValue() : (type == int.class ? 0 : null);
        }
        if (type == long.class || type == Long.class) {
            return value instanceof Number ? ((Number) value).longValue() : (type == long.class ? 0L : null);
        }
        if (type == double.class || type == Double.class) {
            return value instanceof Number ? ((Number) value).doubleValue() : (type == double.class ? 0d : null);
        }
        if (type == boolean.class || type == Boolean.class) {
            // Only a real boolean counts, so the string "true" or the number 1 gives false for
            // boolean and null for Boolean.
            return value instanceof Boolean ? value : (type == boolean.class ? Boolean.FALSE : null);
        }
        // Any other parameter type, such as Object, gets the generic shape from toNative.
        return toNative(value);
    }

    private Object toNative(Object value) {
        if (value instanceof JSONObject) {
            // The callback marker is checked first, so {"__jbcb": id} becomes a JBCallback rather
            // than a one-key map.
            JBCallback callback = toCallback(value);
            return callback != null ? callback : toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            return toArray((JSONArray) value);
        }
        return value;
    }

    private WritableMapFactory toMap(JSONObject object) {
        WritableMapFactory map = new WritableMapFactory();
        // Each value is shaped recursively by toNative, so nested objects, arrays and callback
        // markers become nested maps, arrays and callbacks.
        for (Map.Entry<String, Object> entry : object.entrySet()) {
            Object value = toNative(entry.getValue());
            String key = entry.getKey();
            if (value == null) {
                map.putNull(key);
            } else if (value instanceof JBCallback) {
                map.putCallback(key, (JBCallback) value);
            } else if (value instanceof WritableMapFactory) {
                map.putMap(key, (WritableMapFactory) value);
            } else if (value instanceof WritableArrayFactory) {
                map.putArray(key, (WritableArrayFactory) value);
            } else if (value instanceof Boolean) {
                map.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                map.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                map.putLong(key, (Long) value);
            } else if (value instanceof Number) {
                map.putDouble(key, ((Number) value).doubleValue());
            } else {
                map.putString(key, String.valueOf(value));
            }
        }
        return map;
    }

    private WritableArrayFactory toArray(JSONArray array) {
        WritableArrayFactory list = new WritableArrayFactory();
        // Uses the same shaping and the same order of type checks as toMap, so an array element
        // and a map value from the same JSON come out alike.
        for (Object item : array) {
            Object value = toNative(item);
            if (value == null) {
                list.pushNull();
            } else if (value instanceof JBCallback) {
                list.pushCallback((JBCallback) value);
            } else if (value instanceof WritableMapFactory) {
                list.pushMap((WritableMapFactory) value);
            } else if (value instanceof WritableArrayFactory) {
                list.pushArray((WritableArrayFactory) value);
            } else if (value instanceof Boolean) {
                list.pushBoolean((Boolean) value);
            } else if (value instanceof Integer) {
                list.pushInt((Integer) value);
            } else if (value instanceof Long) {
                list.pushLong((Long) value);
            } else if (value instanceof Number) {
                list.pushDouble(((Number) value).doubleValue());
            } else {
                list.pushString(String.valueOf(value));
            }
        }
        return list;
    }

    /**
     * @return a callback into the page for a function argument ({"__jbcb": id}), else null
     */
    private JBCallback toCallback(Object value) {
        // A map such as {"__jbcb":"cb1","x":1} has two keys and so stays a map.
        if (!(value instanceof JSONObject) || ((JSONObject) value).size() != 1
                || !((JSONObject) value).containsKey(CALLBACK_KEY)) {
            return null;
        }
        // The id is kept as text and written back as a JSON string literal, matching the key under
        // which the page script stored the function in cbs.
        final String id = ((JSONObject) value).getString(CALLBACK_KEY);
        return new JBCallback() {
            @Override
            public void apply(Object... args) {
                final IWebView view = webView;
                if (view == null) {
                    return;
                }
                // Example: id cb1 with two arguments builds BdHiJs.__callback("cb1",[a,b]); where
                // a and b are JBUtils.toJs of each argument; null args give an empty list.
                final StringBuilder js = new StringBuilder(getProtocol()).append(".__callback(")
                        .append(JSON.toJSONString(id)).append(",[");
                if (args != null) {
                    for (int i = 0; i < args.length; i++) {
                        if (i > 0) {
                            js.append(',');
                        }
                        js.append(JBUtils.toJs(args[i]));
                    }
                }
                js.append("]);");
                // Page JS always runs on the main looper, directly when already there and
                // otherwise posted. The view is captured before posting, so a later release does
                // not stop a call that is already posted.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    view.evaluateJavascript(js.toString());
                } else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            view.evaluateJavascript(js.toString());
                        }
                    });
                }
            }
        };
    }

    /**
     * @return the JS that defines the bridge object with every module's methods
     */
    String buildBridgeScript() {
        String protocol = getProtocol();
        StringBuilder defs = new StringBuilder();
        for (JsModule module : modules.values()) {
            List<String> names = new ArrayList<>();
            for (Method method : module.getClass().getMethods()) {
                // Overloads share one bridge name, so each name is listed only once per module.
                if (method.isAnnotationPresent(JSBridgeMethod.class) && !names.contains(bridgeName(method))) {
                    names.add(bridgeName(method));
                }
            }
            // Both values are written with JSON.toJSONString, so the script gets a quoted module
            // name and a JSON array of method names.
            defs.append("def(").append(JSON.toJSONString(module.getModuleName())).append(',')
                    .append(JSON.toJSONString(names)).append(");");
        }
        // When set, the window function of this name is called after every module is defined, and
        // skipped if it is not a function.
        String ready = JsBridgeConfig.getSetting().getLoadReadyMethod();
        String p = JSON.toJSONString(protocol);
        // The script reuses an existing bridge object and encodes function arguments as callback
        // markers kept in cbs. It sends each call through prompt and parses the answer as JSON,
        // falling back to the raw text. def nests a dotted module name, so a.b with method f
        // becomes BdHiJs.a.b.f(), while @static puts f directly on BdHiJs.
        return "(function(){"
                + "var B=window[" + p + "]=window[" + p + "]||{};var cbs={},seq=0;"
                + "function enc(a){if(typeof a==='function'){var id='cb'+(++seq);cbs[id]=a;"
                + "return {" + CALLBACK_KEY + ":id};}"
                + "if(a&&typeof a==='object'){var o=Array.isArray(a)?[]:{};for(var k in a){o[k]=enc(a[k]);}return o;}"
                + "return a;}"
                + "B.__callback=function(id,args){var f=cbs[id];if(f){f.apply(null,args);}};"
                + "B.__call=function(m,f,args){var r=prompt(" + p + "+':'+JSON.stringify({module:m,method:f,"
                + "args:enc(Array.prototype.slice.call(args))}),'');"
                + "if(!r){return undefined;}try{return JSON.parse(r);}catch(e){return r;}};"
                + "function def(m,fs){var o=B;if(m!=='" + STATIC_MODULE + "'){m.split('.').forEach(function(s){"
                + "o=o[s]=o[s]||{};});}fs.forEach(function(f){o[f]=function(){return B.__call(m,f,arguments);};});}"
                + defs
                + (TextUtils.isEmpty(ready) ? "" : "if(typeof window." + ready + "==='function'){window." + ready + "();}")
                + "})();";
    }
}
