/*
 * Looks up the script feature of the given name, then adds it to every live view through
 * AddJsBridgeAction under that same name.
 */
package com.baidu.browser.sailor.platform.multiwebview;

import com.baidu.browser.sailor.platform.BdSailorPlatform;
import com.baidu.browser.sailor.platform.jsruntime.JsBridge2;

/**
 * Makes the browser's script feature of that name reachable in the pages of every live view.
 */
final class AddJsBridgeByNameAction implements Runnable {

    private final MultiWebViewControl control;
    private final String name;

    AddJsBridgeByNameAction(MultiWebViewControl control, String name) {
        this.control = control;
        this.name = name;
    }

    @Override
    public void run() {
        // Looked up when the action runs, not when it is made, so a feature registered in between
        // is found.
        final JsBridge2 bridge = BdSailorPlatform.getFeatureCenter().getJsFeatureByName(name);
        // An unknown name does nothing.
        if (bridge == null) {
            return;
        }
        // Run directly, on the same thread, rather than queued.
        new AddJsBridgeAction(control, bridge, name).run();
    }
}
