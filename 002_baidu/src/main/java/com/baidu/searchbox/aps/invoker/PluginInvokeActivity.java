/*
 * Runs a plugin invocation inside a short-lived activity with all transition animations turned
 * off. On creation it builds a helper and gives it an adapter that sends the helper's finish,
 * parsing and handling callbacks back to this activity. It then starts the helper with the
 * activity itself. Subclasses supply the host-side parsing and action handling.
 */
package com.baidu.searchbox.aps.invoker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.baidu.searchbox.aps.invoker.helper.PluginInvokeActivityHelper;

public abstract class PluginInvokeActivity extends Activity {

    private PluginInvokeActivityHelper mHelper;

    @Override
    public void finish() {
        super.finish();
        // Passing 0 for both animations suppresses the exit transition; the same call is repeated
        // on window attach and on new intents so no transition is ever shown.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The anonymous adapter only forwards each call to the matching method of this activity,
        // so a subclass's overrides decide what the helper sees and does.
        mHelper = new PluginInvokeActivityHelper(this,
                new PluginInvokeActivityHelper.InvokeActivityInterface() {
                    @Override
                    public void finish() {
                        PluginInvokeActivity.this.finish();
                    }

                    @Override
                    public boolean handleActionInHost(Intent intent,
                            PluginInvokeActivityHelper.BaseExtra baseExtra, Object[] extra) {
                        return PluginInvokeActivity.this.handleActionInHost(
                                intent, baseExtra, extra);
                    }

                    @Override
                    public void parseExtraInHost(Intent intent,
                            PluginInvokeActivityHelper.BaseExtra baseExtra) {
                        PluginInvokeActivity.this.parseExtraInHost(intent,
                                baseExtra);
                    }

                    @Override
                    public Object[] parseExtraInHost(Intent intent) {
                        return PluginInvokeActivity.this
                                .parseExtraInHost(intent);
                    }

                });
        // The helper is assigned before this call, so any callback it makes during onCreate
        // already reaches the adapter.
        mHelper.onCreate(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        overridePendingTransition(0, 0);
    }

    /**
     * Optional hook that does nothing unless overridden, unlike the one-argument overload, which
     * every subclass must implement.
     */
    protected void parseExtraInHost(Intent intent, PluginInvokeActivityHelper.BaseExtra baseExtra) {
    }

    protected abstract Object[] parseExtraInHost(Intent intent);

    protected abstract boolean handleActionInHost(Intent intent,
            PluginInvokeActivityHelper.BaseExtra baseExtra, Object[] extra);
}
