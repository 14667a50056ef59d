/*
 * Static helpers only: create wraps the package-private InstallStage constructor so code outside
 * this package can make stages, and getStageType lets callers compare stages without a null check.
 */
package com.baidu.searchbox.aps.center.install.stage;

import com.baidu.searchbox.aps.center.install.manager.InstallConditionChecker;
import com.baidu.searchbox.aps.center.install.manager.PluginInstallController;

/**
 * Makes the stages of the install state machine and tells which stage a stage or an event is.
 */
public final class InstallStageFactory {

    private InstallStageFactory() {
    }

    public static InstallStage create(int type, PluginInstallController controller, InstallConditionChecker checker) {
        return new InstallStage(type, controller, checker);
    }

    /**
     * @return the stage's type, or 0 for none
     */
    public static int getStageType(InstallStage stage) {
        // A null stage gives 0, which none of the stage types listed on InstallStage use.
        return stage == null ? 0 : stage.getType();
    }
}
