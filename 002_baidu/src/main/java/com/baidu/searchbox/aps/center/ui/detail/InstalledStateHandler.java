/*
 * bind lets InstalledStateUpdater fill the view, then overwrites the state label with the
 * installed text, color and icon, and hides the feature button.
 */
package com.baidu.searchbox.aps.center.ui.detail;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.baidu.searchbox.aps.base.manager.PluginGroupManager.PluginGroup;
import com.baidu.searchbox.aps.base.utils.ResourceUtils;

/**
 * Shows an installed plugin that has no update: the same detail as {@link InstalledStateUpdater},
 * marked installed and without the update button.
 */
public class InstalledStateHandler extends InstalledStateUpdater {

    @Override
    public void bind(PluginView view, PluginGroup group, int state) {
        super.bind(view, group, state);
        // With no plugin in the group, the parent's binding is kept as it is and nothing is marked
        // installed.
        if (PluginDetailController.getPluginFromGroup(group) == null) {
            return;
        }
        TextView stateView = (TextView) view.findViewById(ResourceUtils.getHostIdId("aps_center_plugin_state"));
        stateView.setText(ResourceUtils.getHostStringId("aps_center_plugin_installed"));
        stateView.setTextColor(ResourceUtils.getHostColor("aps_center_plugin_installed_text_color"));
        Drawable installedIcon = ResourceUtils.getHostDrawable("aps_center_plugin_state_installed");
        // setCompoundDrawables draws nothing without bounds, so the icon gets its own minimum size
        // first.
        installedIcon.setBounds(0, 0, installedIcon.getMinimumWidth(), installedIcon.getMinimumHeight());
        stateView.setCompoundDrawables(installedIcon, null, null, null);
        // Hiding the button last overrides whatever the parent's bind set on it.
        view.findViewById(ResourceUtils.getHostIdId("aps_center_plugin_feature_btn")).setVisibility(View.GONE);
    }
}
