/*
 * Fills a plugin detail view for a plugin that is not installed yet and wires its button to start
 * installation. bind takes the plugin from the group and writes its icon, name, an uninstalled
 * state label and its description. It hides the sections that have no content for this state and
 * shows the APK size and dependency tips only when there is data for them. Clicking the install
 * button calls installPlugin, which starts the install with the view's callback and pushes the
 * package's default state to the detail controller.
 */
package com.baidu.searchbox.aps.center.ui.detail;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.baidu.searchbox.aps.base.Plugin;
import com.baidu.searchbox.aps.base.db.PluginCache;
import com.baidu.searchbox.aps.base.manager.PluginGroupManager.PluginGroup;
import com.baidu.searchbox.aps.base.utils.ResourceUtils;
import com.baidu.searchbox.aps.center.install.api.PluginInstallCallback;
import com.baidu.searchbox.aps.center.install.api.PluginInstallManager;
import com.baidu.searchbox.aps.center.install.dependence.PluginStateManager;
import com.baidu.searchbox.aps.center.ui.ImageUtils;

import java.util.List;

/**
 * 描述:未安装插件详情item数据填充器
 *
 */

public class UninstalledPluginViewBinder extends PluginStateHandler {
    /**
     * Set from the view's context in bind before the click listener is created, so installPlugin
     * finds it set.
     */
    private Context appContext;

    /**
     * 安装插件
     */
    private void installPlugin(Plugin plugin, PluginInstallCallback callback) {
        // The state is read after starting the install and is shown only if a detail controller is
        // attached.
        PluginInstallManager.getInstance(appContext).startInstall(plugin.getPackageName(), callback);
        int tmpState = PluginStateManager.getInstance(appContext).getDefaultState(plugin.getPackageName());
        PluginDetailController detailController = getController();
        if (detailController != null) {
            detailController.updateState(tmpState);
        }
    }

    @Override
    public void bind(PluginView pluginView, PluginGroup pluginGroup, int viewType) {
        Context context = pluginView.getContext();
        appContext = context.getApplicationContext();
        final Plugin plugin = PluginDetailController.getPluginFromGroup(pluginGroup);
        // Without a plugin in the group, the view is left untouched.
        if (plugin == null) {
            return;
        }

        Drawable icon = ImageUtils.loadIcon(context, plugin.iconUrl, plugin.getPackageName());

        ((ImageView) pluginView.findViewById(ResourceUtils.getHostIdId("aps_center_plugin_icon")))
                .setImageDrawable(icon);
        ((TextView) pluginView.findViewById(ResourceUtils.getHostIdId("aps_center_plugin_name")))
                .setText(plugin.name);
        TextView tvState = (TextView) pluginView.findViewById(ResourceUtils.getHostIdId("aps_center_plugin_state"));
        tvState.setText(ResourceUtils.getHostStringId("aps_center_plugin_uninstalled"));
        tvState.setTextColor(ResourceUtils.getHostColor("aps_center_plugin_text_light"));
        Drawable tmpDrawable = ResourceUtils.getHostDrawable("aps_center_plugin_state_uninstalled");
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
        // minimum size first; without this the icon would not appear.
        tmpDrawable.setBounds(0, 0, tmpDrawable.getMinimumWidth(), tmpDrawable.getMinimumHeight());
        tvState.setCompoundDrawables(tmpDrawable, null, null, null);
        ((TextView) pluginView.findViewById(ResourceUtils.getHostIdId("aps_center_plugin_discription")))
                .setText(plugin.description);

        // Every part not used for an uninstalled plugin is hidden explicitly rather than relying
        // on the layout's defaults.
        pluginView.findViewById(ResourceUtils.getHostIdId("aps_center_line2")).setVisibility(View.GONE);
        pluginView.findViewById(ResourceUtils.getHostIdId("aps_center_plugin_tip")).setVisibility(View.GONE);
        pluginView.findViewById(ResourceUtils.getHostIdId("aps_center_plugin_feature_txt")).setVisibility(View.GONE);
        pluginView.findViewById(ResourceUtils.getHostIdId("aps_center_plugin_downloading")).setVisibility(View.GONE);

        pluginView.findViewById(ResourceUtils.getHostIdId("aps_center_plugin_feature_root")).setVisibility(View.GONE);
        ((LinearLayout) pluginView.findViewById(ResourceUtils.getHostIdId("aps_center_plugin_capability"))).setVisibility(View.GONE);

        LinearLayout apkSizeTip = (LinearLayout) pluginView.findViewById(ResourceUtils.getHostIdId("aps_center_apk_size_zone"));
        String sizeString = plugin.apkSize;
        boolean hasSize = !TextUtils.isEmpty(sizeString);
        // The size text comes straight from plugin.apkSize with no formatting; an empty value
        // hides the whole size zone.
        if (hasSize) {
            apkSizeTip.setVisibility(View.VISIBLE);
            ((TextView) pluginView.findViewById(ResourceUtils.getHostIdId("aps_center_plugin_apk_size"))).setText(sizeString);
        } else {
            apkSizeTip.setVisibility(View.GONE);
        }

        LinearLayout dependenceLayout = (LinearLayout) pluginView.findViewById(ResourceUtils.getHostIdId("aps_center_plugin_dependence_list"));
        dependenceLayout.removeAllViews(); // 清除遗留的item
        List<PluginCache.Dependence> dependenceList = PluginCache.getInstance(plugin.getPackageName())
                .getDependence(context);
        if (dependenceList != null && dependenceList.size() > 0) {
            LayoutInflater inflater = LayoutInflater.from(context);
            int dependenceCount = 0;
            for (PluginCache.Dependence dependence : dependenceList) {
                // Only entries with both a package name and a tip get a row; e.g. three entries
                // where one lacks a tip give two rows, and zero qualifying rows hide the list even
                // when the list itself was not empty.
                if (dependence != null
                        && !TextUtils.isEmpty(dependence.packageName)
                        && !TextUtils.isEmpty(dependence.tip)) {
                    dependenceCount++;
                    LinearLayout ll = (LinearLayout) inflater
                            .inflate(ResourceUtils.getHostLayoutId("aps_center_plugin_detail_common_dependence_list_item"), null);
                    TextView tip = (TextView) ll
                            .findViewById(ResourceUtils.getHostIdId("aps_center_plugin_detail_common_dependence_list_item_tip"));
                    tip.setText(dependence.tip);
                    // Each tip row spans the full width (-1 is MATCH_PARENT) and wraps its height
                    // (-2 is WRAP_CONTENT).
                    dependenceLayout.addView(ll, new LayoutParams(-1, -2));
                }
            }
            if (dependenceCount == 0) {
                dependenceLayout.setVisibility(View.GONE);
            } else {
                dependenceLayout.setVisibility(View.VISIBLE);
            }
        } else {
            dependenceLayout.setVisibility(View.GONE);
        }

        // The view's context must be an Activity, otherwise this cast throws.
        Activity activity = (Activity) pluginView.getContext();
        DialogHelper.showLoadingDialog(activity, false, "");

        pluginView.findViewById(ResourceUtils.getHostIdId("aps_center_plugin_feature_btn_uninstall")).setVisibility(View.GONE); // 隐藏卸载按钮
        Button featureBtn = (Button) pluginView.findViewById(ResourceUtils.getHostIdId("aps_center_plugin_feature_btn"));
        // Visibility, text, color, background and click listener are all set on each bind, so
        // nothing from an earlier bind of this view remains.
        featureBtn.setVisibility(View.VISIBLE);
        pluginView.findViewById(ResourceUtils.getHostIdId("aps_center_install_update_layout")).setVisibility(View.VISIBLE);
        pluginView.findViewById(ResourceUtils.getHostIdId("aps_center_plugin_update_new")).setVisibility(View.GONE);

        featureBtn.setText(ResourceUtils.getHostStringId("aps_center_plugin_install"));
        featureBtn.setTextColor(ResourceUtils.getHostColor("aps_center_plugin_uninstalled_text_color"));
        featureBtn.setBackground(ResourceUtils.getHostDrawable("aps_center_plugin_common_install"));
        // The callback is captured once at bind time and used for every later click.
        final PluginInstallCallback callback = pluginView.getInstallCallback();
        featureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                installPlugin(plugin, callback);
            }
        });

    }

    @Override
    public void update(PluginView pluginView, PluginGroup pluginGroup, int viewType) {
        //DO NOTHING
    }
}
