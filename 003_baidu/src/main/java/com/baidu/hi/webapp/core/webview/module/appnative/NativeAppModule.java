/*
 * Lets web pages check whether a URI or app component can be opened, open it, or quit the app,
 * under the names "appnative" and "app". canOpen and open both read the target string with
 * getDataString and check it with IntentUtils.isIntentAvailable before anything starts. Answers
 * come back through success as the strings "true" or "false". fail is used only when the data is
 * missing, and in canOpen also when the context is null or an exception occurs.
 */
package com.baidu.hi.webapp.core.webview.module.appnative;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.baidu.hi.jsbridge.module.JBMap;
import com.baidu.hi.jsbridge.module.JSBridgeMethod;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.IntentUtils;
import com.baidu.hi.webapp.utils.HiModule;
import com.baidu.hi.webapp.utils.BridgeCallHelper;

/**
 * AppModule
 *
 */
public class NativeAppModule extends HiModule {
    private static final String TAG = "NativeAppModule";

    /**
     * 模块的别名。
     *
     * @return 别名：appnative ;  模块名: app
     */
    @Override
    public String[] getMultiModule() {
        return new String[] {"appnative", "app"};
    }

    /**
     * 判断是否可以打开（本地/第三方）某个 APP 或者任意 URI 资源。
     *
     * @param data (URI)
     */
    @JSBridgeMethod
    public void canOpen(JBMap data) {
        BridgeCallHelper jsCallbackWrapper = new BridgeCallHelper(data);
        // Empty or missing data fails with "data is null" before any intent is built.
        String uri = jsCallbackWrapper.getDataString();
        if (TextUtils.isEmpty(uri)) {
            jsCallbackWrapper.fail(new Object[] {"data is null"});
            return;
        }

        try {
            // Any exception while parsing the URI or checking availability is reported as "data is
            // not scheme".
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            if (null == getContext()) {
                jsCallbackWrapper.fail(new Object[] {"context error"});
                return;
            }

            // The answer is the string "true" or "false" inside success, never a boolean.
            if (IntentUtils.isIntentAvailable(getContext(), intent)) {
                jsCallbackWrapper.success(new Object[] {"true"});
                return;
            }

            jsCallbackWrapper.success(new Object[] {"false"});
            return;
        } catch (Exception e) {
            jsCallbackWrapper.fail(new Object[] {"data is not scheme"});
        }
    }

    /**
     * 打开（本地/第三方）某个 APP 或者任意 URI 资源.
     *
     * @param data "包名;类名" 或 URI
     */
    @JSBridgeMethod
    public void open(JBMap data) {
        BridgeCallHelper jsCallbackWrapper = new BridgeCallHelper(data);
        String uri = jsCallbackWrapper.getDataString();
        if (TextUtils.isEmpty(uri)) {
            jsCallbackWrapper.fail(new Object[] {"data is null"});
            return;
        }

        // Exactly one semicolon means "package;class"; for example "pkg;pkg.Main" splits into 2
        // parts and names a component explicitly. Zero semicolons, or two or more, fall through to
        // the URI path.
        String[] splitPackage = uri.split(";");
        if (splitPackage.length == 2) {
            try {
                // A component in the host app's own package is refused with "false" and nothing is
                // launched.
                if (getContext().getPackageName().equals(splitPackage[0])) {
                    jsCallbackWrapper.success(new Object[] {"false"});
                    return;
                }
                Intent intent = new Intent();
                intent.setClassName(splitPackage[0], splitPackage[1]);
                // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context is not an
                // Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (IntentUtils.isIntentAvailable(getContext(), intent)) {
                    getContext().startActivity(intent);
                    jsCallbackWrapper.success(new Object[] {"true"});
                } else {
                    jsCallbackWrapper.success(new Object[] {"false"});
                }
                return;
            } catch (Exception e) {
                // In the component path any exception becomes success "false", not fail.
                jsCallbackWrapper.success(new Object[] {"false"});
                return;
            }
        }

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            // A null context or no matching handler answers "false" without starting anything.
            if (null == getContext() || !IntentUtils.isIntentAvailable(getContext(), intent)) {
                jsCallbackWrapper.success(new Object[] {"false"});
                return;
            }

            getContext().startActivity(intent);
            jsCallbackWrapper.success(new Object[] {"true"});
        } catch (Exception e) {
            // The exception is logged, then the page still gets success "false".
            LogUtil.e(TAG, e.getMessage(), e);
            jsCallbackWrapper.success(new Object[] {"false"});
        }
    }

    /**
     * 关闭 APP.
     *
     */
    @JSBridgeMethod
    public void quit() {
        // Delegates to web support's quitApp; no bridge callback is sent.
        getWebSupport().quitApp();
    }

}
