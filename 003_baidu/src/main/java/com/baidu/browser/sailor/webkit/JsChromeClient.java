/*
 * Routes messages from page JavaScript, arriving as console messages and JS prompts, to Java
 * handlers for a BdWebView. JSI console messages are split at the first colon into a command and a
 * parameter and sent to the view's WebJsClient, while "BdboxApp:" getVersion console requests are
 * answered by running a callback script. JSI prompts try the error-page image handler and then the
 * web-app handler. Prompts with a BdboxApp prefix are parsed as JSON and call @JavascriptInterface
 * methods on registered interface objects through reflection, answering either raw or in a JSON
 * envelope. Other callbacks send progress, titles and text search to the platform event center, or
 * hand file choosers, storage quotas and geolocation to platform helpers. All handlers share the
 * webView field set by the public constructor; the no-arg constructor leaves it null, and many
 * callbacks check for that.
 */
package com.baidu.browser.sailor.webkit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.baidu.browser.core.util.BdLog;
import com.baidu.browser.sailor.BdSailor;
import com.baidu.browser.sailor.feature.webapp.WebAppFeature;
import com.baidu.browser.sailor.platform.BdSailorPlatform;
import com.baidu.browser.sailor.platform.eventcenter.args.BdProgressChangedEventArgs;
import com.baidu.browser.sailor.platform.eventcenter.args.BdReceivedTitleEventArgs;
import com.baidu.browser.sailor.platform.eventcenter.args.BdTextSearchEventArgs;
import com.baidu.browser.sailor.platform.featurecenter.Feature;
import com.baidu.browser.sailor.util.BdZeusUtil;
import com.baidu.browser.sailor.util.RegexUtil;
import com.baidu.browser.sailor.webkit.storage.WebStorageManager;
import com.baidu.webkit.sdk.ConsoleMessage;
import com.baidu.webkit.sdk.GeolocationPermissions;
import com.baidu.webkit.sdk.JsPromptResult;
import com.baidu.webkit.sdk.ValueCallback;
import com.baidu.webkit.sdk.WebChromeClient;
import com.baidu.webkit.sdk.WebStorage;
import com.baidu.webkit.sdk.WebView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JS直接调用。
 * 统一处理JsPrompt schema调用。
 */
@SuppressLint("NewApi")
public class JsChromeClient extends WebChromeClient {
    
    private static final String TAG = JsChromeClient.class.getSimpleName();
    
    /**
     * Leaves webView null, so callbacks that test webView skip their view-bound work or fall back
     * to the superclass.
     */
    protected JsChromeClient() {
        
    }
    
    /** JS call&return private prefix **/
    protected static final String PREFIX = "BdboxApp:".toLowerCase();

    /** JS interface call prefix, answered with a JSON result **/
    private static final String JS_INTERFACE_DECORATOR = "BdboxApp:";

    /** hybrid internal call */
    private static final String JSI_PREFIX = "FLYFLOW-JSI:";

    /**
     * View this client is bound to; handlers use it as the dispatch target, context and event
     * source, sometimes in place of the view the callback passes in.
     */
    private BdWebView webView;

    public JsChromeClient(BdWebView webView) {
        this.webView = webView;
    }

    /**
     * Maps a JSON-decoded argument to the parameter type used for reflective lookup: Integer
     * becomes int, Boolean becomes boolean, and everything else (Long, Double, JSONObject,
     * JSONArray, JSONObject.NULL, String) becomes String. Example: the argument list [3, true,
     * "x"] yields (int, boolean, String). A non-string value mapped to String only fails later,
     * when invoke rejects it.
     */
    private Class typeOf(Object value) {
        Class cls = value.getClass();
        if (cls == Integer.class) {
            return int.class;
        }
        if (cls == Boolean.class) {
            return boolean.class;
        }
        return String.class;  // anything else is passed as String
    }

    /**
     * Builds the JSON envelope returned to decorated callers. The error code is always present,
     * msg only when non-empty, and result only when the code is 0 and the result is non-null.
     * Example: buildResult(0, null, "42") gives {"error":0,"result":"42"}. Codes used here are 0
     * for success, 100 for an unannotated method or a failed call, 101 for a missing interface and
     * 102 for a missing method.
     */
    private String buildResult(int code, String msg, String result) {
        JSONObject json = new JSONObject();
        try {
            json.put("error", code);
            if (!TextUtils.isEmpty(msg)) {
                json.put("msg", msg);
            }
            if (code == 0 && result != null) {
                json.put("result", result);
            }
        } catch (JSONException ignore) {
        }
        return json.toString();
    }

    /**
     * Routes a JSI console command to the matching WebJsClient callback, always passing the bound
     * webView. Unknown commands do nothing. Multi-value parameters are pipe-separated and are
     * forwarded only when the split gives exactly the expected number of fields.
     */
    private void dispatchJsCall(String callCommand, String callParam, WebJsClient webJsClient) {
        //进行homepage， errorpage等的js调用
        if (webJsClient != null) {
            try {
                if (callCommand.equals("onGoBack")) {
                    webJsClient.onGoBack(webView);
                } else if (callCommand.equals("onGoForward")) {
                    webJsClient.onGoForward(webView);
                } else if (callCommand.equals("onGo")) {
                    // onGo needs a numeric step. A null parameter skips the call, and a
                    // non-numeric one throws NumberFormatException, which is logged below.
                    if (callParam != null) {
                        int step = Integer.parseInt(callParam);
                        webJsClient.onGo(webView, step);
                    }
                } else if (callCommand.equals("onClick")) {
                    webJsClient.onClick(webView, callParam);
                } else if (callCommand.equals("onReload")) {
                    webJsClient.onReload(webView);
                } else if (callCommand.equals("onWebJsClientFinished")) {
                    webJsClient.onWebJsClientFinished(webView);
                } else if (callCommand.equals("LOGE")) {
                    String aMsg = callParam;
                    BdLog.e("jsConsole:" + aMsg);
                } else if (callCommand.equals("onPreloadParserFinished")) {
                    webJsClient.onPreloadParserFinished(webView, callParam);
                } else if (callCommand.equals("onReadModeDetected")) {
                    webJsClient.onReadModeDetected(webView, callParam);
                } else if (callCommand.equals("onReadModeExit")) {
                    // The concatenation builds the regex \| so split treats the bar literally; an
                    // unescaped | would split between every character. Example: "a|b" gives
                    // ["a","b"], which become the two exit arguments.
                    String[] readModeParams = callParam.split("\\" + "|");
                    if (readModeParams != null && readModeParams.length == 2) {
                        webJsClient.onReadModeExit(webView, readModeParams[0], readModeParams[1]);
                    }
                } else if (callCommand.equals("onReadModeTagException")) {
                    webJsClient.onReadModeTagException(webView, callParam);
                } else if (callCommand.equals("onReadModeSingleViewDetected")) {
                    String[] params = callParam.split("\\" + "|");
                    // The six fields are, in order, a string, index, bar height, content count and
                    // two flags. parseBoolean yields true only for "true" in any letter case.
                    if (params != null && params.length == 6) {
                        int index = Integer.parseInt(params[1]);
                        int barHeight = Integer.parseInt(params[2]);
                        int contentNum = Integer.parseInt(params[3]);
                        boolean infoSet = Boolean.parseBoolean(params[4]);
                        boolean listShrink = Boolean.parseBoolean(params[5]);
                        webJsClient.onReadModeSingleViewDetected(webView, params[0], index, barHeight, contentNum, infoSet,
                                listShrink);
                    }
                } else if (callCommand.equals("onReadModeFinished")) {
                    String[] params = callParam.split("\\" + "|");
                    if (params != null && params.length == 6) {
                        int index = Integer.parseInt(params[1]);
                        int barHeight = Integer.parseInt(params[2]);
                        int contentNum = Integer.parseInt(params[3]);
                        boolean infoSet = Boolean.parseBoolean(params[4]);
                        boolean listShrink = Boolean.parseBoolean(params[5]);
                        webJsClient.onReadModeFinished(webView, params[0], index, barHeight, contentNum, infoSet,
                                listShrink);
                    }
                } else if (callCommand.equals("onReaderDetected")) {
                    webJsClient.onReaderDetected(webView, callParam);
                } else if (callCommand.equals("onReaderImgChecked")) {
                    webJsClient.onReaderImgChecked(webView, callParam);
                } else if (callCommand.equals("onReaderNextPageLoaded")) {
                    String[] readerParams = callParam.split("\\" + "|");
                    if (readerParams != null && readerParams.length == 2) {
                        webJsClient.onReaderNextPageLoaded(webView, readerParams[0], readerParams[1]);
                    }
                } else if (callCommand.equals("onReaderNextPageLoadError")) {
                    webJsClient.onReaderNextPageLoadError(webView, callParam);
                } else if (callCommand.equals("onGetHotWordCoordinate")) {
                    String[] params = callParam.split("\\" + "|");
                    // The hot-word coordinate callback takes five raw string fields and, unlike
                    // the other callbacks, no view.
                    if (params != null && params.length == 5) {
                        webJsClient.onGetHotWordCoordinate(params[0], params[1], params[2], params[3], params[4]);
                    }
                } else if (callCommand.equals("onErrorPageReload")) {
                    webJsClient.onErrorPageReload(webView);
                } else if (callCommand.endsWith("onCloseRecommSearch")) {
                    BdSailorPlatform.getStatic().addStatistics("010802", webView.getUrl());
                }
            } catch (Exception ex) {
                BdLog.printStackTrace(ex);
            }
        }

    }

    /**
     * invoke all js interface calls.
     * @param webView BdWebView
     * @param promptResult JsPromptResult
     * @param isConfirm boolean
     * @param interfaceName String
     * @param method String
     * @param args Object[]
     * @return boolean with finish result annotated
     */
    private boolean invokeJsInterface(final BdWebView webView, JsPromptResult promptResult,
        boolean isConfirm, String interfaceName, String method, Object[] args) {
        //1. obtain the object delegation
        Object object = webView.getSecureProcessor().getJsInterfaces().get(interfaceName);
        // Every outcome returns true, so the prompt counts as handled. With isConfirm the answer
        // is a JSON envelope; otherwise failures cancel the prompt. An unregistered interface name
        // gives error 101.
        if (object == null) { //interface not found
            if (isConfirm) {
                promptResult.confirm(buildResult(101,
                    "interface:" + interfaceName + " not found!", null));
            } else {
                promptResult.cancel();
            }
            return true;
        }

        // A request without func is a presence probe: when the interface exists it confirms "true"
        // inside the envelope.
        if (method == null) { //just return boolean value from "interface" normal
            if (isConfirm) {
                promptResult.confirm(buildResult(0,
                    "interface:" + interfaceName + " found!", Boolean.TRUE.toString()));
            } else {
                promptResult.cancel();
            }
            return true;
        }

        // Parameter types come from the runtime argument types, so getMethod needs an exact
        // signature match. With no args the null type array looks up a no-arg method.
        int length = args == null ? 0 : args.length;
        Class[] argsClassType = null;
        if (length > 0) {
            argsClassType = new Class[length];
            for (int i = 0; i < length; i++) {
                argsClassType[i] = typeOf(args[i]);
            }
        }

        // Void and null results are reported as this empty string.
        final String RETURN_DEFAULT = "";

        try {
            // getMethod finds only public methods, including inherited ones, so non-public methods
            // end up in the 102 branch.
            final Method func = object.getClass().getMethod(method, argsClassType);
            final JavascriptInterface ann = func.getAnnotation(JavascriptInterface.class);
            // Only methods carrying @JavascriptInterface may be called from pages; any other
            // method gets error 100.
            if (ann == null) { //method hasn't @JavascriptInterface, don't allow to do unsafe call.
                if (isConfirm) {
                    promptResult.confirm(buildResult(100,
                        method + " is protected from JS calling!", null));
                } else {
                    promptResult.cancel();
                }
                return true;
            }

            Object resultObj = func.invoke(object, args);

            // Method.invoke returns null for void methods, so void and null returns both become
            // the empty result; other results are rendered with toString.
            boolean voidRet =
                resultObj == null || resultObj.getClass() == void.class;
            String result = voidRet ? RETURN_DEFAULT : resultObj.toString();
            if (isConfirm) {
                promptResult.confirm(buildResult(0, null, result));
            } else { //takes all the return result as a raw string
                // Without the decorator the raw string is confirmed, so the page receives "42"
                // directly instead of {"error":0,"result":"42"}.
                promptResult.confirm(result);
            }
            return true;
        } catch (NoSuchMethodException e) { //method not found
            if (isConfirm) {
                // Error 102 means no public method matches both the name and the parameter types
                // derived from the arguments.
                promptResult.confirm(buildResult(102,
                    method + " not found, check the method name or arguments.", null));
            } else {
                promptResult.cancel();
            }
            return true;
        } catch (IllegalArgumentException | IllegalAccessException
            | InvocationTargetException e) { //invoke failed
            if (isConfirm) {
                // An argument mismatch, an access failure or an exception thrown inside the target
                // method all map to error 100.
                promptResult.confirm(buildResult(100,
                    method + " call failed!", null));
            } else {
                promptResult.cancel();
            }
            return true;
        }
    }

    /**
     * Invoke a js interface method requested through a console message.
     * @param webView WebView
     * @param objectName String
     * @param methodName String
     * @param param String
     * @return boolean true if call successfully, false otherwise.
     */
    private boolean invokeConsoleCall(final BdWebView webView, String objectName, String methodName, String param) {
        // Handles only onGetHotWordCoordinate on a registered interface object. The target must be
        // an annotated public method whose parameters are exactly the view's runtime class and
        // String, and it is invoked with the view and the parameter. Any other method name returns
        // false.
        if (param == null && methodName == null) {
            BdLog.d(TAG, "console message methodName and args is null");
            return false;
        }
        
        if (methodName.equals("onGetHotWordCoordinate")) {
            if (TextUtils.isEmpty(objectName)) {
                BdLog.d(TAG, "console message interfaceName is null");
                return false;
            }
            Object object = webView.getSecureProcessor().getJsInterfaces().get(objectName);
            if (object == null) {
                BdLog.d(TAG, "console message not exist obj bind js interface:" + objectName);
                return false;
            }

            Class[] argsClassType = null;
            if (param != null) {
                // typeOf on a String always returns String.class, so the signature looked up is
                // (view class, String).
                argsClassType = new Class[] {webView.getClass(), typeOf(param)};
            }
            try {
                Method methodObj = object.getClass().getMethod(methodName, argsClassType);
                JavascriptInterface annotation = methodObj.getAnnotation(JavascriptInterface.class);
                if (annotation == null) {
                    BdLog.d(TAG, "function has no @JavascriptInterface");
                    return false;
                }
                methodObj.invoke(object, webView, param);
                return true;
            } catch (NoSuchMethodException e) {
                StringBuilder sb = new StringBuilder();
                sb.append(methodName);
                sb.append("(");
                if (param != null) {
                    sb.append(param);
                }
                sb.append(")");
                BdLog.e(TAG, "obj has no function:" + sb.toString());
                // A missing method is logged with its name and parameter but still returns true.
                return true;
            } catch (IllegalArgumentException e) {
                BdLog.e(TAG, e);
                return false;
            } catch (IllegalAccessException e) {
                BdLog.e(TAG, e);
                return false;
            } catch (InvocationTargetException e) {
                BdLog.e(TAG, e);
                return false;
            }
        }
        
        return false;
    }

    /**
     * web app js call.
     * @param callCommand String
     * @param callParam String
     * @param result JsPromptResult
     * @param webView BdWebView
     * @param webJsClient WebJsClient
     * @return boolean
     */
    private boolean handleWebAppCall(final String callCommand, final String callParam,
            JsPromptResult result, BdWebView webView, final WebJsClient webJsClient) {
        // Returns true only when the prompt has been answered (onPageNight, onWebpageEvent). The
        // two web-app commands run their feature hooks but then fall through to false, so
        // onJsPrompt cancels the prompt afterwards. Any exception, such as a non-numeric event id
        // or a missing parameter, is logged and counts as not handled.
        try {
            if (callCommand.equals("clickAddWebApp")) {
                if (callParam != null) {
                    String[] params = callParam.split("\\" + "|");
                    // The four pipe-separated fields go to the WEBAPP feature, but only when that
                    // feature is registered and enabled on this view.
                    if (params != null && params.length == 4) {
                        Feature feature = BdSailorPlatform.getFeatureCenter()
                                .getFeatureByName("WEBAPP");
                        if (feature != null && webView.isFeatureEnabled(feature)) {
                            WebAppFeature webAppFeature = (WebAppFeature) feature;
                            if (webAppFeature != null) {
                                webAppFeature.onClickAddWebApp(params[0], params[1],
                                        params[2], params[3]);
                            }
                        }
                    }
                }
            } else if (callCommand.equals("notifyPageFinishedFromServer")) {
                Feature feature = BdSailorPlatform.getFeatureCenter()
                        .getFeatureByName("WEBAPP");
                if (feature != null && webView.isFeatureEnabled(feature)) {
                    WebAppFeature webAppFeature = (WebAppFeature) feature;
                    if (webAppFeature != null) {
                        webAppFeature.onPageFinishedFromServer();
                    }
                }
            }
            
            // Answers "night" or "day" from the global sailor theme setting.
            if (callCommand.equals("onPageNight")) {
                String confirmValue = "day";
                if (BdSailor.getInstance().getSailorSettings().isNightTheme()) {
                    confirmValue = "night";
                }
                result.confirm(confirmValue);
                return true;
            }
            
            if (callCommand.equals("onWebpageEvent")) {   //pass "id|args" to the web view client
                // Example: "12|{...}" gives index 2, event id 12 and args "{...}". An index of 0
                // (empty id) or -1 (no bar) returns false. The answer comes from the bound view's
                // WebViewClient, not from the webView argument.
                int index = callParam.indexOf("|");
                if (index <= 0) {
                    return false;
                }
                
                String eventId = callParam.substring(0, index);
                String eventArgs = callParam.substring(index + 1);
                
                int intEventId = Integer.parseInt(eventId);
                if (this.webView.getWebViewClient() == null) {
                    return false;
                }
                result.confirm(this.webView.getWebViewClient().onWebpageEvent(intEventId, eventArgs));
                return true;
            }
            
            return false;
        } catch (Exception e) {
            BdLog.printStackTrace(e);
            return false;
        }
    }

    /**
     * handle JS call.
     * @param message String
     * @return boolean true if is a JS call.
     */
    private boolean handleBdboxMessage(String message) {
        // Handles only the getVersion request. The JSON after "BdboxApp:" must name func
        // getVersion and a non-empty callback, and a bound view must exist. Example:
        // {"func":"getVersion","callback":"cb"} runs cb(<version>) in the page. Malformed JSON or
        // any other func returns false, so the message continues to default console handling.
        if (!TextUtils.isEmpty(message) && message.startsWith(JS_INTERFACE_DECORATOR)) {
            String rawParam = message.substring(JS_INTERFACE_DECORATOR.length());
            try {
                JSONObject obj = new JSONObject(rawParam);
                String func = obj.optString("func");
                String callback = obj.optString("callback");
                if ("getVersion".equals(func)
                        && !TextUtils.isEmpty(callback) && webView != null) {
                    String version = RegexUtil.getVersion(webView.getContext());
                    webView.runJavaScript2(callback + "("
                            + version + ")", new String[0]);
                    return true;
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Hook for subclasses. By default it defers to the superclass prompt and ignores the view.
     */
    protected void showGeolocationPrompt(final BdWebView webView, String origin,
            GeolocationPermissions.Callback callback) {
        super.onGeolocationPermissionsShowPrompt(origin, callback);
    }
    
    public boolean handleJsiMessage(BdWebView webView, String message) {
        boolean result = false;
        String methodName = null;
        String interfaceName = null;

        // Parses the message the same way as onConsoleMessage. The local named interfaceName
        // carries the call parameter, and the object name passed on is null.
        if (message.startsWith(JSI_PREFIX)) { //is internal js call like onClick, onGoBack
            String aParam = message.substring(JSI_PREFIX.length());
            // Splits at the first colon only, so the parameter may itself contain colons. An empty
            // parameter or the text "null" becomes null.
            int idx = aParam.indexOf(':');
            String callCommand = null;
            String callParam = null;
            if (idx != -1) {
                callCommand = aParam.substring(0, idx);
                callParam = aParam.substring(idx + 1);
                if (!isNonNullText(callParam)) {
                    callParam = null;
                }
            }
            methodName = callCommand;
            interfaceName = callParam;
            result = invokeConsoleCall(webView, null, methodName, interfaceName);
        }
        return result;
    }
    
    /**
     * This is for hybrid calling from other places.
     * @param webView
     * @param url
     * @param message
     * @return return false for now
     */
    public boolean handleJsMessage(BdWebView webView, String url, String message) {
        // Hook that runs after dispatch for each JSI console command; onConsoleMessage passes the
        // command as url and the parameter as message. Here it does nothing.
        return false;
    }
    
    /**
     * handle BdboxApp js interface prompt call.
     * @param webView WebView
     * @param url String
     * @param message String
     * @param defaultValue String
     * @param result JsPromptResult
     * @return boolean true if hit.
     */
    public boolean handleBdboxPrompt(final BdWebView webView, String url, String message,
            String defaultValue, JsPromptResult result) {
        // Empty or unprefixed messages return false so onJsPrompt can fall back to default prompt
        // handling.
        if (TextUtils.isEmpty(message)) {
            return false;
        }
        
        String rawParam;
        boolean isConfirm = false;
        // The lowercase prefix "bdboxapp:" selects raw answers and silent cancels, while the exact
        // "BdboxApp:" selects JSON envelopes with error codes. startsWith is case sensitive, so
        // each message matches at most one form.
        if (message.startsWith(PREFIX)) {
            rawParam = message.substring(PREFIX.length());
        } else {
            if (!message.startsWith(JS_INTERFACE_DECORATOR)) {
                return false;
            }
            rawParam = message.substring(JS_INTERFACE_DECORATOR.length());
            isConfirm = true;
        }
        String interfaceName = null;
        String method = null;
        Object[] args = null;

        try {
            // Expects {"obj":name,"func":method,"args":[...]}. obj is required, func may be absent
            // (presence probe) and args is optional. Example:
            // {"obj":"box","func":"add","args":[1,2]} calls box.add(int,int).
            JSONObject obj = new JSONObject(rawParam);
            interfaceName = obj.getString("obj");
            method = obj.optString("func", null);
            JSONArray arrArg = obj.optJSONArray("args");

            if (arrArg != null) {
                int length = arrArg.length();
                args = new Object[length];
                for (int i = 0; i < length; i++) {
                    args[i] = arrArg.get(i);
                }
            }
        } catch (JSONException ex) {
            // Malformed JSON or a missing obj cancels the prompt but still reports it as handled,
            // even for the decorated form.
            result.cancel();
            return true;
        }

        return invokeJsInterface(webView, result, isConfirm, interfaceName, method, args);
    }

    /**
     * 处理errorpage模板中的missingpic问题
     * @param view WebView
     * @param url String
     * @param message String
     * @param defaultValue String
     * @param result JsPromptResult
     * @return boolean true if hit.
     */
    public boolean handleErrorPngPrompt(WebView view, String url, String message,
            String defaultValue, final JsPromptResult result) {
        // Answers the error-page template's image request with the bundled asset path. onJsPrompt
        // always passes a non-empty command here.
        if (message.equals("onErrorPngShow")) {
            result.confirm("file:///android_asset/webkit/errorpage/images/error_page.png");
            return true;
        }
        return false;
    }
    
    protected boolean isNonNullText(String text) {
        // Treats empty text, and the text "null" in any letter case, as absent, because converting
        // a JavaScript null to a string yields "null".
        if (TextUtils.isEmpty(text) || text.equalsIgnoreCase("null")) {
            return false;
        }
        return true;
    }
    
    /**
     * Forwards a text search request to the event center.
     */
    @Override
    public void doTextSearch(WebView view, String text) {
        // Only BdWebView instances publish text-search event 300; other views are ignored.
        if (view instanceof BdWebView) {
            BdTextSearchEventArgs args = new BdTextSearchEventArgs(
                (BdWebView) view, null, text);
            BdSailorPlatform.getEventCenter().sendEvent(300, args);
        }
    }

    @Override
    public void onConsoleMessage(String message, int lineNumber, String sourceID) {
        // This older signature also answers getVersion requests but, unlike the ConsoleMessage
        // overload, does not route JSI commands.
        if (handleBdboxMessage(message)) {
            return;
        }
        
        super.onConsoleMessage(message, lineNumber, sourceID);
    }
    
    @Override
    public boolean onConsoleMessage(final ConsoleMessage consoleMessage) {
        String message = consoleMessage.message();
        BdLog.d(message);
        // Empty messages go to default handling before any prefix parsing.
        if (TextUtils.isEmpty(message)) {  //null default treatment
            return super.onConsoleMessage(consoleMessage);
        }
        
        //BdboxApp: getVersion call
        if (handleBdboxMessage(message)) {
            return true;
        }
        
        // JSI console messages always return true, whether or not they contain a colon, so they
        // never reach the default console output.
        if (message.startsWith(JSI_PREFIX)) {
            String aParam = message.substring(JSI_PREFIX.length());
            int idx = aParam.indexOf(':');

            if (idx != -1) {
                String callCommand = aParam.substring(0, idx);
                String callParam = aParam.substring(idx + 1);
                if (!isNonNullText(callParam)) {
                    callParam = null;
                }

                BdLog.d("jsi-console", callCommand);
                // Order is the bound view's WebJsClient first, then the handleJsMessage hook, then
                // the reflective handleJsiMessage path with the full message.
                if (webView != null) {
                    dispatchJsCall(callCommand, callParam, webView.getWebJsClient());
                    handleJsMessage(webView, callCommand, callParam);
                } else {
                    BdLog.w("webview is null.");
                }

                handleJsiMessage(webView, consoleMessage.message());
            }
            return true;
        }
        
        if (message.startsWith("flyflow://")) {
            if (webView != null && webView.getUrl() != null
                    && !webView.getUrl().contains("baidu.com")) {
                return false;
            }
            String open_url = null;
            String str_query = null;
            try {
                str_query = Uri.parse(message).getQuery();
                if (str_query == null) {
                    return false;
                }
                String[] query = str_query.split("&");
                if (query.length < 2) {
                    return true;
                }
                String[] isBgOpen = query[1].split("=");
                if (isBgOpen.length < 2) {
                    return true;
                }
                open_url = isBgOpen[1];
                Bundle param = new Bundle();
                param.putString("url", open_url);
                // 后台打开TAB标记
                param.putBoolean("isBgOpenForTrainTicket", true);
                return true;
            } catch (Exception e) {
                BdLog.printStackTrace(e);
                return true;
            }
        }
        return super.onConsoleMessage(consoleMessage);
    }

    @Override
    public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota,
            long estimatedDatabaseSize, long totalQuota,
            WebStorage.QuotaUpdater quotaUpdater) {
        // Quota decisions are left entirely to the storage manager singleton.
        WebStorageManager.getInstance().onExceededDatabaseQuota(url, databaseIdentifier, quota,
                estimatedDatabaseSize, totalQuota, quotaUpdater);
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin,
            GeolocationPermissions.Callback callback) {
        // With a bound view the overridable showGeolocationPrompt decides; otherwise the
        // superclass default applies.
        if (webView != null) {
            showGeolocationPrompt(webView, origin, callback);
            return;
        }
        super.onGeolocationPermissionsShowPrompt(origin, callback);
    }

    @Override
    public void onHideCustomView() {
        super.onHideCustomView();
    }
    
    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
            JsPromptResult result) {
        BdLog.d(TAG, "onJsPrompt url = " + url + ", " + message + ", " + defaultValue);
        if (TextUtils.isEmpty(message)) {
            return false;
        }
        
        // A JSI prompt carries the command in message and its parameter in defaultValue, unlike
        // console calls, which join the two with a colon. JSI prompts are always consumed: an
        // empty command or an unmatched command cancels the prompt.
        if (!TextUtils.isEmpty(message) && message.startsWith(JSI_PREFIX)) {
            BdWebView bdView = (BdWebView) view;
            if (bdView != null) {
                String aParam = message.substring(JSI_PREFIX.length());
                if (!TextUtils.isEmpty(aParam)) {
                    String callCommand = aParam;
                    String callParam = defaultValue;
                    if (!isNonNullText(callParam)) {
                        callParam = null;
                    }

                    BdLog.d("jsi-prompt", callCommand);

                    WebJsClient webJsClient = bdView.getWebJsClient();
                    // Handlers run in a fixed order, error-page image first and web-app calls
                    // second; the first one that answers stops the chain.
                    boolean isHit = handleErrorPngPrompt(view, url, callCommand, callParam, result);
                    if (!isHit) {
                        isHit = handleWebAppCall(callCommand, callParam, result, bdView, webJsClient);
                    }
                    if (!isHit) {
                        result.cancel();
                    }
                    return true;
                }
            }
            result.cancel();
            return true;
        }
        
        //for normal jsPrompt
        if (handleBdboxPrompt((BdWebView) view, url, message, defaultValue, result)) {
            return true;
        }
        
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        BdLog.d("helloworld", "onProgressChanged, aNewProgress = " + newProgress);

        if (view != null) {
            // At full progress, when BdZeusUtil reports webkit not loaded, this runs the base
            // JavaScript on the bound view (onReceivedTitle does the same) and removes the error
            // page if the view's error code is 0.
            if (newProgress == 100 && !BdZeusUtil.isWebkitLoaded()) {
                if (view.equals(webView)) {
                    if (webView.getWebJsEngine() != null) {
                        webView.getWebJsEngine().runBaseJavaScript();
                    }
                }
                if (view instanceof BdWebView) {
                    if (((BdWebView) view).getErrorCode() == 0) {
                        ((BdWebView) view).removeErrorPage();
                    }
                }
            }
            // Progress event 9 is sent for every BdWebView update, not only at completion.
            if (view instanceof BdWebView) {
                BdProgressChangedEventArgs args = new BdProgressChangedEventArgs((BdWebView) view,
                        null, newProgress);
                BdSailorPlatform.getEventCenter().sendEvent(9, args);
            }
        }
    }

    @Override
    public void onReachedMaxAppCacheSize(long spaceNeeded, long totalUsedQuota,
            WebStorage.QuotaUpdater quotaUpdater) {
        // The updater is first given 0, refusing growth, and only then is the storage manager
        // told, using the same updater.
        quotaUpdater.updateQuota(0L);  //reject the request
        WebStorageManager.getInstance().onReachedMaxAppCacheSize(spaceNeeded, totalUsedQuota, quotaUpdater);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        BdLog.d("[onReceivedTitle] view: " + view + ", Title:" + title);
        //run the base JavaScript when the system webkit isn't loaded
        if (!BdZeusUtil.isWebkitLoaded() && webView == view) {
            if (webView.getWebJsEngine() != null) {
                webView.getWebJsEngine().runBaseJavaScript();
            }
        }

        // Title event 18 is sent for every title; the view is cast to BdWebView without a check.
        BdReceivedTitleEventArgs args = new BdReceivedTitleEventArgs((BdWebView) view,
                null, title);
        BdSailorPlatform.getEventCenter().sendEvent(18, args);

    }

    @Override
    public void onSetLoadURL(WebView view, String url) {
        // Only the bound view's ClickData is updated, so it always holds the most recent URL
        // reported for that view.
        if (view != null && view == webView && webView.getClickData() != null) {
            webView.getClickData().setUrl(url);
        }
    }

    @Override
    public void onShowCustomView(View view, int requestedOrientation,
            com.baidu.webkit.sdk.WebChromeClient.CustomViewCallback callback) {
        super.onShowCustomView(view, requestedOrientation, callback);
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        super.onShowCustomView(view, callback);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
            FileChooserParams fileChooserParams) {
        // The chooser needs the bound view's context as an Activity. Without a view the callback
        // receives null and false is returned, which completes the page's pending request.
        if (this.webView != null) {
            Activity activity = (Activity) this.webView.getContext();
            if (activity != null) {
                return BdSailorPlatform.onShowFileChooser(activity, filePathCallback,
                        fileChooserParams);
            }
        }
        filePathCallback.onReceiveValue(null);
        return false;
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        // The older chooser overloads use the same fallback: a null value completes the upload
        // request when no Activity is available.
        if (this.webView != null) {
            Activity activity = (Activity) this.webView.getContext();
            if (activity != null) {
                BdSailorPlatform.openFileChooser(activity, uploadMsg);
                return;
            }
        }
        uploadMsg.onReceiveValue(null);
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
        if (this.webView != null) {
            Activity activity = (Activity) this.webView.getContext();
            if (activity != null) {
                BdSailorPlatform.openFileChooser(activity, uploadMsg, acceptType);
                return;
            }
        }
        uploadMsg.onReceiveValue(null);
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType,
            String capture) {
        if (this.webView != null) {
            Activity activity = (Activity) this.webView.getContext();
            if (activity != null) {
                BdSailorPlatform.openFileChooser(activity, uploadMsg, acceptType, capture);
                return;
            }
        }
        uploadMsg.onReceiveValue(null);
    }
    
    @Override
    public void performLongClick(WebView webView, int eventTime, String contentDescription,
            String elementType, int x, int y) {
        // Only BdWebView instances get swallowTouchUp set; the superclass long-click handling runs
        // for every view.
        if (webView instanceof BdWebView) {
            ((BdWebView) webView).swallowTouchUp = true;
        }
        super.performLongClick(webView, eventTime, contentDescription, elementType, x, y);
    }   
}
