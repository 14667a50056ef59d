/*
 * A stage holds its type, its controller and a condition checker. dispatchEvent passes each event
 * back to the controller's dispatchAction with its arguments unchanged, and swaps one event for
 * another only where the checker says no.
 */
package com.baidu.searchbox.aps.center.install.stage;

import com.baidu.searchbox.aps.center.install.manager.InstallConditionChecker;
import com.baidu.searchbox.aps.center.install.manager.PluginInstallController;

/**
 * One stage of a plugin's install state machine: 1 initial, 2 downloading, 3 download paused,
 * 4 downloaded, 5 installing. The controller enters the stage an event belongs to and hands the
 * event here; the stage runs the event's action.
 */
public class InstallStage {

    private final int type;
    private final PluginInstallController controller;
    private final InstallConditionChecker checker;

    /**
     * Package-private, so stages are made through InstallStageFactory.create.
     */
    InstallStage(int type, PluginInstallController controller, InstallConditionChecker checker) {
        this.type = type;
        this.controller = controller;
        this.checker = checker;
    }

    public int getType() {
        return type;
    }

    public void dispatchEvent(int event, int... args) {
        // A silent install runs only where the package allows it; otherwise it waits.
        if (event == 41 && !checker.checkCondition(1)) {
            controller.dispatchAction(42, args);
            return;
        }
        controller.dispatchAction(event, args);
    }
}
