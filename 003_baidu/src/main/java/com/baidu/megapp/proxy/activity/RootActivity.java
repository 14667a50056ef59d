/*
 * Drives one plugin launch on the main thread in a fixed order: read the package, show the loading
 * view if one exists, queue any forwarded intents, and start loading. When the callback arrives,
 * it either launches the redirect activity or drops the queued intents, and it finishes in both
 * cases.
 */
package com.baidu.megapp.proxy.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.baidu.megapp.ProxyEnvironment;
import com.baidu.megapp.api.ILoadingViewCreator;
import com.baidu.megapp.util.InitCallback;

/**
 * The activity a plugin's launch starts with (ProxyEnvironment.enterProxy): it shows the plugin's
 * loading view, loads the plugin's environment, then launches the plugin activity the intent
 * names (megapp_extra_target_redirect_activity) and finishes. Intents queued for the plugin in
 * another process arrive in megapp_extra_target_intents and are queued here before loading.
 */
public class RootActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        final String packageName = intent.getStringExtra("megapp_extra_target_pacakgename");
        // Nothing can be loaded without a package name, so the activity closes before any loading
        // view or callback is set up.
        if (TextUtils.isEmpty(packageName)) {
            finish();
            return;
        }
        ILoadingViewCreator creator = ProxyEnvironment.getLoadingViewCreator(packageName);
        if (creator != null) {
            View loadingView = creator.createLoadingView(this);
            if (loadingView != null) {
                setContentView(loadingView);
            }
        }
        // The intents are queued before initTarget, so they are already in place when loading
        // ends.
        String intents = intent.getStringExtra("megapp_extra_target_intents");
        if (intents != null) {
            ProxyEnvironment.putCachedIntents(packageName, ProxyEnvironment.parseIntents(intents));
        }
        ProxyEnvironment.initTarget(getApplicationContext(), packageName, new InitCallback() {
            @Override
            public void onEnd(final int retCode, String name) {
                // Posted to the UI thread, so launching and finish run there whatever thread onEnd
                // is called on.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (retCode == 0) {
                            // A copy of the launching intent keeps all its extras; only the
                            // component is replaced, built from the package name and the redirect
                            // class name.
                            Intent target = new Intent(intent);
                            target.setComponent(new ComponentName(packageName,
                                    intent.getStringExtra("megapp_extra_target_redirect_activity")));
                            ProxyEnvironment.launchIntent(getApplicationContext(), target);
                        } else {
                            // Any nonzero code counts as a failure, and the intents queued above
                            // are removed again.
                            ProxyEnvironment.removeCachedIntents(getApplicationContext(), packageName);
                        }
                        finish();
                    }
                });
            }
        });
    }
}
