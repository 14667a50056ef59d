/*
 * onCreate reads the package name, gets a controller from PluginDetailFactory and shows its view.
 * The center's UI callback is told of creation and of destruction with the same PageType.
 */
package com.baidu.searchbox.aps.center.ui.detail;

import android.os.Bundle;

import com.baidu.searchbox.aps.center.callback.CenterCallbackController;
import com.baidu.searchbox.aps.center.callback.UICallback.PageType;
import com.baidu.searchbox.aps.center.ui.ActionBarBaseActivity;

/**
 * The detail page of one plugin group, named by the "package_name" extra: its icon, name, state
 * and the commands of that state. A package with no enabled, visible plugin closes the page.
 */
public class PluginDetailActivity extends ActionBarBaseActivity {

    public static final String EXTRA_PACKAGE_NAME = "package_name";

    private PluginDetailController controller;

    private String packageName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        packageName = getIntent().getStringExtra(EXTRA_PACKAGE_NAME);
        controller = PluginDetailFactory.createDetailItem(this, packageName);
        // The page finishes before onActivityCreated is called, so no UI callback event is sent
        // for a page that never showed.
        if (controller == null) {
            finish();
            return;
        }
        CenterCallbackController.getInstance(this).getUICallback()
                .onActivityCreated(this, savedInstanceState, new PageType(2, packageName));
        setContentView(controller.getPluginView());
        controller.loadIcon();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check pairs onActivityDestroyed with onActivityCreated: a page closed in
        // onCreate was never reported and has nothing to release.
        if (controller != null) {
            CenterCallbackController.getInstance(this).getUICallback()
                    .onActivityDestroyed(this, new PageType(2, packageName));
            controller.release(this);
        }
    }
}
