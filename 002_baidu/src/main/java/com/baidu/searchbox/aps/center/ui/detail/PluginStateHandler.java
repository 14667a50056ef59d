/*
 * Base class for per-state view logic. The controller calls bind once when a coarse state is
 * entered and update for each new code. The back-reference is set on creation and cleared on
 * release.
 */
package com.baidu.searchbox.aps.center.ui.detail;

import com.baidu.searchbox.aps.base.manager.PluginGroupManager.PluginGroup;

public abstract class PluginStateHandler {

    private PluginDetailController controller;
    
    public abstract void bind(PluginView view, PluginGroup pluginGroup, int stateCode);

    public abstract void update(PluginView view, PluginGroup pluginGroup, int stateCode);

    protected PluginDetailController getController(){
        return controller;
    }

    public void setController(PluginDetailController controller) {
        this.controller = controller;
    }
}
