/*
 * Reads the package, method, origin and params strings from the activity's intent into a
 * BaseExtra. The host may adjust them and build an extra argument array, then either handles the
 * action itself or lets PluginInvoker.invokePlugin run with those values. onCreate is the single
 * entry point, and every path ends in finish.
 */
package com.baidu.searchbox.aps.invoker.helper;

import android.app.Activity;
import android.content.Intent;

import com.baidu.searchbox.plugin.api.InvokeCallback;
import com.baidu.searchbox.plugin.api.PluginInvoker;

/**
 * Runs the see-through activity that starts a plugin method from an intent: the host may take the
 * action itself; otherwise the method named in the intent is invoked on the plugin. The activity
 * finishes either way.
 */
public class PluginInvokeActivityHelper {

    /**
     * Intent extra keys for the four BaseExtra fields; a missing extra leaves its field null.
     */
    public static final String EXTRA_PACKAGE_NAME = "plugin_package_name";
    public static final String EXTRA_METHOD_NAME = "plugin_method_name";
    public static final String EXTRA_FROM = "plugin_from";
    public static final String EXTRA_PARAMS = "plugin_params";

    /**
     * What the activity does for the helper.
     */
    public interface InvokeActivityInterface {
        void finish();

        /**
         * @return true when the host took the action, so no plugin is invoked
         */
        boolean handleActionInHost(Intent intent, BaseExtra baseExtra, Object[] extra);

        void parseExtraInHost(Intent intent, BaseExtra baseExtra);

        Object[] parseExtraInHost(Intent intent);
    }

    /**
     * The plugin call an intent asks for.
     */
    public static class BaseExtra {
        public String packageName;
        public String methodName;
        public String from;
        public String params;
    }

    private final InvokeActivityInterface activityInterface;

    public PluginInvokeActivityHelper(Activity activity, InvokeActivityInterface activityInterface) {
        this.activityInterface = activityInterface;
    }

    public void onCreate(Activity activity) {
        Intent intent = activity.getIntent();
        // An activity started without an intent finishes at once, before any host hook is called.
        if (intent == null) {
            activityInterface.finish();
            return;
        }
        BaseExtra baseExtra = new BaseExtra();
        baseExtra.packageName = intent.getStringExtra(EXTRA_PACKAGE_NAME);
        baseExtra.methodName = intent.getStringExtra(EXTRA_METHOD_NAME);
        baseExtra.from = intent.getStringExtra(EXTRA_FROM);
        baseExtra.params = intent.getStringExtra(EXTRA_PARAMS);
        // Runs after the standard extras are read, so the host can overwrite any of them before
        // the decision and the invoke.
        activityInterface.parseExtraInHost(intent, baseExtra);
        Object[] extra = activityInterface.parseExtraInHost(intent);
        if (!activityInterface.handleActionInHost(intent, baseExtra, extra)) {
            // No callback is passed; the host's extra array goes in as the last argument.
            PluginInvoker.invokePlugin(activity.getApplicationContext(), baseExtra.packageName,
                    baseExtra.methodName, baseExtra.from, baseExtra.params, null, (InvokeCallback) null,
                    null, 0, extra);
        }
        activityInterface.finish();
    }
}
