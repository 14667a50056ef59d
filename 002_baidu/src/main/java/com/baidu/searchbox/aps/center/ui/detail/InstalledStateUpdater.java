/*
 * Drives the plugin detail view for an installed plugin that has an update. bind fills the header
 * with the update label, lists the dependence tips and builds the capability list through
 * CommandListBuilder. It also wires two buttons: uninstall opens a confirmation dialog, and the
 * update button starts the install and pushes the resulting default state to the detail
 * controller. update is empty, so state changes after bind leave this view as bind set it.
 * appContext is set in bind and read later by both click paths.
 */
package com.baidu.searchbox.aps.center.ui.detail;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.searchbox.aps.base.Plugin;
import com.baidu.searchbox.aps.base.db.PluginCache;
import com.baidu.searchbox.aps.base.manager.PluginGroupManager.PluginGroup;
import com.baidu.searchbox.aps.base.ui.PluginActivityDialog;
import com.baidu.searchbox.aps.base.utils.ResourceUtils;
import com.baidu.searchbox.aps.center.install.api.PluginInstallCallback;
import com.baidu.searchbox.aps.center.install.api.PluginInstallManager;
import com.baidu.searchbox.aps.center.install.dependence.PluginStateManager;
import com.baidu.searchbox.aps.center.ui.ImageUtils;

import java.util.List;

public class InstalledStateUpdater extends PluginStateHandler {
    /**
     * Kept for the click handlers, which run after bind has returned.
     */
    private Context appContext;

    @Override
    public void bind(PluginView view, PluginGroup group, int state) {
        Context context = view.getContext();
        appContext = context.getApplicationContext();
        final Plugin plugin = PluginDetailController.getPluginFromGroup(group);
        // A group without a plugin stops here with appContext already set.
        if (plugin == null) {
            return;
        }
        Drawable icon = ImageUtils.loadIcon(context, plugin.iconUrl, plugin.getPackageName());
        ((ImageView) view.findViewById(ResourceUtils.getHostIdId("aps_center_plugin_icon"))).setImageDrawable(icon);
        ((TextView) view.findViewById(ResourceUtils.getHostIdId("aps_center_plugin_name"))).setText(plugin.name);
        TextView stateView = (TextView) view.findViewById(ResourceUtils.getHostIdId("aps_center_plugin_state"));
        // The label is the update one whatever the state argument is.
        stateView.setText(ResourceUtils.getHostStringId("aps_center_plugin_has_update"));
        stateView.setTextColor(ResourceUtils.getHostColor("aps_center_plugin_update_text_color"));
        Drawable updateIcon = ResourceUtils.getHostDrawable("aps_center_plugin_state_update");
        // setCompoundDrawables needs bounds already set, so they are set to the drawable's minimum
        // size.
        updateIcon.setBounds(0, 0, updateIcon.getMinimumWidth(), updateIcon.getMinimumHeight());
        stateView.setCompoundDrawables(updateIcon, null, null, null);
        LinearLayout apkSizeZone = (LinearLayout) view.findViewById(ResourceUtils.getHostIdId("aps_center_apk_size_zone"));
        // A null or empty apkSize hides the size zone.
        boolean hasApkSize = !TextUtils.isEmpty(plugin.apkSize);
        if (hasApkSize) {
            apkSizeZone.setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(ResourceUtils.getHostIdId("aps_center_plugin_apk_size"))).setText(plugin.apkSize);
        } else {
            apkSizeZone.setVisibility(View.GONE);
        }
        ((TextView) view.findViewById(ResourceUtils.getHostIdId("aps_center_plugin_discription"))).setText(plugin.description);
        view.findViewById(ResourceUtils.getHostIdId("aps_center_line2")).setVisibility(View.GONE);
        view.findViewById(ResourceUtils.getHostIdId("aps_center_plugin_tip")).setVisibility(View.GONE);
        view.findViewById(ResourceUtils.getHostIdId("aps_center_plugin_feature_txt")).setVisibility(View.GONE);
        view.findViewById(ResourceUtils.getHostIdId("aps_center_plugin_downloading")).setVisibility(View.GONE);
        view.findViewById(ResourceUtils.getHostIdId("aps_center_plugin_feature_root")).setVisibility(View.GONE);
        // The cast requires an Activity-hosted view, or a ClassCastException is thrown.
        DialogHelper.showLoadingDialog((Activity)view.getContext(), false, "");
        // setup dependence list
        final LinearLayout dependenceLayout = (LinearLayout) view.findViewById(ResourceUtils.getHostIdId("aps_center_plugin_dependence_list"));
        // Cleared first so that repeated binds do not stack rows from earlier calls.
        dependenceLayout.removeAllViews();
        List<PluginCache.Dependence> dependences = PluginCache.getInstance(plugin.getPackageName()).getDependence(context);
        if (dependences != null && dependences.size() > 0) {
            LayoutInflater inflater = LayoutInflater.from(context);
            int dependenceCount = 0;
            for (PluginCache.Dependence dependence : dependences) {
                // Entries that are null or lack a package name or tip are skipped and not counted.
                if (dependence == null ||
                        TextUtils.isEmpty(dependence.packageName) ||
                        TextUtils.isEmpty(dependence.tip)) {
                    continue;
                }
                LinearLayout dependenceItemView = (LinearLayout) inflater.inflate(
                        ResourceUtils.getHostLayoutId("aps_center_plugin_detail_common_dependence_list_item"), null);
                TextView textView = (TextView) dependenceItemView.findViewById(ResourceUtils.getHostIdId("aps_center_plugin_detai" +
                        "l_common_dependence_list_item_tip"));
                String text = dependence.tip;
                textView.setText(text);
                // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, giving each row full width and the
                // height of its content.
                dependenceLayout.addView(dependenceItemView, new LinearLayout.LayoutParams(-1,
                        -2));
                ++dependenceCount;
            }
            // Example: three entries, one with an empty tip, add two rows and show the list. If
            // every entry is skipped the count stays 0 and the list is hidden.
            if (dependenceCount == 0) {
                dependenceLayout.setVisibility(View.GONE);
            } else {
                dependenceLayout.setVisibility(View.VISIBLE);
            }
        } else {
            dependenceLayout.setVisibility(View.GONE);
        }
        Button uninstalledButton = (Button) view.findViewById(ResourceUtils.getHostIdId("aps_center_plugin_feature_btn_uninstall"));
        View installLayout = view.findViewById(ResourceUtils.getHostIdId("aps_center_install_update_layout"));
        installLayout.setVisibility(View.VISIBLE);
        View updateNewView = view.findViewById(ResourceUtils.getHostIdId("aps_center_plugin_update_new"));
        updateNewView.setVisibility(View.GONE);
        // Only removable plugins show the uninstall button, though its listener is set either way.
        uninstalledButton.setVisibility(plugin.removable?View.VISIBLE:View.GONE);
        uninstalledButton.setText(ResourceUtils.getHostStringId("aps_center_plugin_uninstall"));
        uninstalledButton.setTextColor(ResourceUtils.getHostColor("aps_center_plugin_update_text_color"));
        uninstalledButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUninstallDialog(appContext ,plugin);
            }
        });

        LinearLayout capabilityLayout = (LinearLayout) view.findViewById(ResourceUtils.getHostIdId("aps_center_plugin_capability"));
        // Hidden before populateCmdList fills it from plugin.cmdList.
        capabilityLayout.setVisibility(View.GONE);
        CommandListBuilder.populateCmdList(context, capabilityLayout, plugin.getPackageName(), plugin.cmdList);
        Button changeButton = (Button) view.findViewById(ResourceUtils.getHostIdId("aps_center_plugin_feature_btn"));

        changeButton.setVisibility(View.VISIBLE);
        View installView = view.findViewById(ResourceUtils.getHostIdId("aps_center_install_update_layout"));
        installView.setVisibility(View.VISIBLE);
        updateNewView = view.findViewById(ResourceUtils.getHostIdId("aps_center_plugin_update_new"));
        updateNewView.setVisibility(View.GONE);

        changeButton.setText(ResourceUtils.getHostStringId("aps_center_plugin_install_update"));
        changeButton.setBackground(ResourceUtils.getHostDrawable("aps_center_plugin_common_install"));
        // The callback is captured at bind time and handed to startInstall when the button is
        // clicked.
        final PluginInstallCallback callback = view.getInstallCallback();
        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startUpdate(plugin,callback);
            }
        });

    }

    /**
     * Left empty, so calls after bind never touch this view.
     */
    @Override
    public void update(PluginView view, PluginGroup group, int state) {

    }

    /**
     * Confirming calls uninstall with no callback. The negative button has no listener of its own.
     * A missing plugin name is formatted as an empty string.
     */
    private void showUninstallDialog(final Context context, Plugin plugin) {
        String title = context.getString(ResourceUtils.getHostStringId("aps_center_plugin_uninstall_dialog_title"));
        String message = context.getString(ResourceUtils.getHostStringId("aps_center_plugin_uninstall_common"));
        message = String.format(message, TextUtils.isEmpty(plugin.name)? "" : plugin.name);
        final Plugin item = plugin;
        PluginActivityDialog.Builder dialog = new PluginActivityDialog.Builder();
        dialog.setTitle(title);
        dialog.setMessage(message);
        DialogInterface.OnClickListener uninstallClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PluginInstallManager.getInstance(context).uninstall(item.getPackageName(), null);
            }
        };
        dialog.setPositiveButton(ResourceUtils.getHostStringId("aps_center_plugin_uninstall_dialog_btn"), uninstallClickListener);
        dialog.setPositiveTextColor(ResourceUtils.getHostColor("aps_base_alert_dialog_btn_pos_txt_color"));
        dialog.setNegativeButton(ResourceUtils.getHostStringId("aps_center_plugin_cancel"), null);
        dialog.show(context);
    }


    /**
     * Requests the install, then reads the package's default state and passes it to the
     * controller. The state is read only after startInstall has been called. If getController
     * returns null, nothing is refreshed from here.
     */
    private void startUpdate(Plugin plugin, PluginInstallCallback callback) {
        PluginInstallManager.getInstance(appContext)
                .startInstall(plugin.getPackageName(), callback);
        int state = PluginStateManager.getInstance(appContext).getDefaultState(plugin.getPackageName());
        PluginDetailController controller = getController();
        if (controller != null) {
            controller.updateState(state);
        }
    }
}
