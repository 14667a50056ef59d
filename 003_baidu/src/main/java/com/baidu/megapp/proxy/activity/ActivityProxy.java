/*
 * Stand-in for part of the plugin engine (com.baidu.megapp), which loads plugin apks into the
 * host process; that cannot run here. A plugin activity (MAActivity) is only a base type here, so
 * this host activity has none to run: it logs the plugin activity it was sent and finishes.
 */
package com.baidu.megapp.proxy.activity;

import android.app.Activity;
import android.os.Bundle;

import com.baidu.megapp.bridge.ProxyActivity;
import com.baidu.megapp.ma.MAActivity;
import com.baidu.megapp.util.LocalLogTracker;

/**
 * The host activity plugin activities run in (ProxyEnvironment.remapStartActivityIntent sends
 * their intents here).
 */
public class ActivityProxy extends Activity implements ProxyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both extras are read from the launching intent; a missing one just prints as null in the
        // log message.
        LocalLogTracker.log("MegLocalLogTracker", "ActivityProxy cannot run plugin activity "
                + getIntent().getStringExtra("megapp_extra_target_activity") + " of "
                + getIntent().getStringExtra("megapp_extra_target_pacakgename"));
        // Finishing inside onCreate means the activity never shows and is removed at once.
        finish();
    }

    /**
     * Always null, because this activity never holds a plugin activity; callers of getTarget must
     * expect null.
     */
    @Override
    public MAActivity getTarget() {
        return null;
    }
}
