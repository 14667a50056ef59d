/*
 * Drives a plugin detail screen by mapping integer plugin state codes onto a few coarse view
 * states, each rendered by a cached PluginStateHandler. The constructor inflates and styles the
 * view once and links it back to this controller. onViewAttached registers a state listener for
 * the plugin's package, reads the current state code and applies it through updateState. Listener
 * callbacks are posted to the UI thread, so the handler cache and current state are only touched
 * there. onViewDetached removes the listener, and release clears the controller links held by the
 * view and by every cached handler.
 */
package com.baidu.searchbox.aps.center.ui.detail;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.searchbox.aps.base.Plugin;
import com.baidu.searchbox.aps.base.PluginManager;
import com.baidu.searchbox.aps.base.manager.PluginGroupManager;
import com.baidu.searchbox.aps.base.manager.PluginGroupManager.PluginGroup;
import com.baidu.searchbox.aps.base.utils.BaseConfiger;
import com.baidu.searchbox.aps.base.utils.CommonUtils;
import com.baidu.searchbox.aps.base.utils.ResourceUtils;
import com.baidu.searchbox.aps.center.activator.TargetActivatorProxy;
import com.baidu.searchbox.aps.center.install.api.PluginInstallCallback;
import com.baidu.searchbox.aps.center.install.api.PluginInstallManager;
import com.baidu.searchbox.aps.center.install.api.PluginStateChangeListener;
import com.baidu.searchbox.aps.center.install.dependence.PluginStateManager;
import com.baidu.searchbox.aps.center.ui.ImageUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class PluginDetailController {

    /**
     * Coarse view states; stateFromCode never yields UNKNWON, so it is only the initial value and
     * guarantees that the first handler lookup triggers a bind.
     */
    private enum PluginState {
        UNKNWON, NOT_DOWNLOADED, INSTALLED, HAS_UPDATE, DOWNLOADING,
    }

    private Context context;

    private PluginView pluginView;

    private PluginGroupManager.PluginGroup pluginGroup;

    /* 状态处理器的缓存 */
    private Map<PluginState, PluginStateHandler> stateHandlers;

    /* 当前正在显示的状态 */
    private PluginState state;
    /**
     * Last raw code applied; -1 differs from every code the switch in stateFromCode handles, so
     * the first real code always passes the equality check in updateState.
     */
    private int currentStateCode;

    /**
     * Returns early when either package name is empty, including when the group holds no plugin;
     * result code 3 restarts the reported package through TargetActivatorProxy.
     */
    private PluginInstallCallback installCallback = new PluginInstallCallback() {
        @Override
        public void onResult(
                final String packageName,
                final int resultCode,
                String message) {
            if (TextUtils.isEmpty(packageName)
                    || TextUtils.isEmpty(getPluginPackageName())) {
                return;
            }
            if (resultCode == 3) {
                TargetActivatorProxy.doRestart(context, packageName);
            }
        }
    };

    private PluginStateChangeListener stateChangeListener = new PluginStateChangeListener() {

        @Override
        public void onDownloadUpdate(
                String packageName,
                final PluginInstallManager.DownloadProgressData downloadData) {
            // Download progress may arrive off the UI thread, so drawing is posted to it.
            CommonUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The handler is resolved from currentStateCode, so progress is drawn only
                    // while the last applied code maps to DOWNLOADING; before any updateState the
                    // -1 code maps to NOT_DOWNLOADED, binding that handler instead.
                    PluginStateHandler handler = getCurrentHandler();
                    if (handler instanceof DownloadingStateUpdater) {
                        if (downloadData != null) {
                            ((DownloadingStateUpdater) handler)
                                    .updateDownloading(pluginView,
                                            pluginGroup,
                                            downloadData.packageName,
                                            downloadData.currentBytes,
                                            downloadData.totalBytes,
                                            downloadData.speed);
                        }
                    }
                }
            });
        }

        @Override
        public void onStateChanged(String packageName, final int stateCode) {
            CommonUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateState(stateCode);
                }
            });
        }
    };

    /**
     * The field keeps the application context for managers and icon loading, while the view itself
     * is inflated with the caller's context.
     */
    public PluginDetailController(Context context,
            PluginGroupManager.PluginGroup pluginGroup) {
        this.context = context.getApplicationContext();
        this.pluginGroup = pluginGroup;
        state = PluginState.UNKNWON;
        currentStateCode = -1;
        stateHandlers = new HashMap<>();

        initView(context);
    }

    /**
     * Prefers the download plugin, then the update plugin, then the installed one; returns null
     * for a null group or when all three are null.
     */
    public static Plugin getPluginFromGroup(PluginGroup pluginGroup) {
        if (pluginGroup != null) {
            if (pluginGroup.downloadPlugin != null) {
                return pluginGroup.downloadPlugin;
            }
            if (pluginGroup.updatePlugin != null) {
                return pluginGroup.updatePlugin;
            }
            if (pluginGroup.installPlugin != null) {
                return pluginGroup.installPlugin;
            }
        }
        return null;
    }

    /**
     * Returns null for UNKNWON; every other handler gets a back-reference to this controller
     * before it is cached.
     */
    private PluginStateHandler createStateHandler(PluginState stateCode) {
        PluginStateHandler handler = null;
        switch (stateCode) {
            case NOT_DOWNLOADED:
                handler = new UninstalledPluginViewBinder();
                break;

            case INSTALLED:
                handler = new InstalledStateHandler();
                break;

            case HAS_UPDATE:
                handler = new InstalledStateUpdater();
                break;

            case DOWNLOADING:
                handler = new DownloadingStateUpdater();
                break;
        }
        if (handler != null) {
            handler.setController(this);
        }
        return handler;
    }

    /**
     * Codes 10 to 14 and 20 to 24 all mean downloading; any other unlisted code, such as -1 or 5,
     * falls back to NOT_DOWNLOADED, while 12 gives DOWNLOADING.
     */
    private PluginState stateFromCode(int stateCode) {
        switch (stateCode) {
            case 1:
                return PluginState.NOT_DOWNLOADED;

            case 2:
                return PluginState.INSTALLED;

            case 3:
                return PluginState.HAS_UPDATE;

            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
                return PluginState.DOWNLOADING;
        }

        return PluginState.NOT_DOWNLOADED;
    }

    /**
     * Inflates only when no view exists yet, then applies host colors and drawables, looked up by
     * name, to each sub-view, so the host layout must define all these ids.
     */
    private void initView(Context context) {
        if (null == pluginView) {
            pluginView = (PluginView) LayoutInflater.from(context)
                    .inflate(ResourceUtils
                            .getHostLayoutId("aps_center_plugin_detail_common"),
                            null);
            pluginView
                    .setBackgroundColor(ResourceUtils.getHostColor(
                            "aps_center_plugin_detail_out_layout_bg"));
            ImageView iconIV = (ImageView) pluginView
                    .findViewById(ResourceUtils
                            .getHostIdId("aps_center_plugin_icon"));
            // In night mode the icon is drawn at half opacity.
            if (PluginManager.isInNightMode()) {
                iconIV.setAlpha(0.5f);
            }
            LinearLayout pluginHeadLayout = (LinearLayout) pluginView
                    .findViewById(ResourceUtils
                            .getHostIdId("aps_center_plugin_head"));
            pluginHeadLayout.setBackground(ResourceUtils.getHostDrawable(
                    "aps_center_plugin_content_bg"));

            TextView nameTV = (TextView) pluginView
                    .findViewById(ResourceUtils
                            .getHostIdId("aps_center_plugin_name"));
            nameTV.setTextColor(ResourceUtils.getHostColor(
                    "aps_center_plugin_text_dark"));
            TextView stateTV = (TextView) pluginView
                    .findViewById(ResourceUtils
                            .getHostIdId("aps_center_plugin_state"));
            stateTV.setTextColor(ResourceUtils.getHostColor(
                    "aps_center_plugin_text_light"));

            pluginView.findViewById(ResourceUtils
                    .getHostIdId("aps_center_apk_size_line"))
                    .setBackgroundColor(ResourceUtils.getHostColor(
                            "aps_center_plugin_apk_size_line"));
            TextView sizeTV = (TextView) pluginView
                    .findViewById(ResourceUtils
                            .getHostIdId("aps_center_plugin_apk_size"));
            sizeTV.setTextColor(ResourceUtils.getHostColor(
                    "aps_center_plugin_text_light"));

            pluginView.findViewById(ResourceUtils.getHostIdId("aps_center_line1"))
                    .setBackgroundColor(ResourceUtils.getHostColor(
                            "aps_center_plugin_line"));
            TextView descTV = (TextView) pluginView
                    .findViewById(ResourceUtils
                            .getHostIdId("aps_center_plugin_discription"));
            descTV.setTextColor(ResourceUtils.getHostColor(
                    "aps_center_plugin_text_light"));

            pluginView.findViewById(ResourceUtils
                    .getHostIdId("aps_center_line2"))
                    .setBackgroundColor(ResourceUtils.getHostColor(
                            "aps_center_plugin_line"));
            TextView tipDescTV = (TextView) pluginView
                    .findViewById(ResourceUtils
                            .getHostIdId("aps_center_plugin_tip"));
            tipDescTV.setTextColor(ResourceUtils.getHostColor(
                    "aps_center_plugin_text_light"));

            TextView pluginFeatureTV = (TextView) pluginView
                    .findViewById(ResourceUtils
                            .getHostIdId("aps_center_plugin_feature_txt"));
            pluginFeatureTV.setTextColor(ResourceUtils
                    .getHostColor("aps_center_plugin_text_middle"));

            RelativeLayout downloadingLayout = (RelativeLayout) pluginView
                    .findViewById(ResourceUtils
                            .getHostIdId("aps_center_plugin_downloading"));
            downloadingLayout.setBackground(ResourceUtils.getHostDrawable(
                    "aps_center_plugin_content_bg"));

            ImageButton downloadCancelIB = (ImageButton) pluginView
                    .findViewById(ResourceUtils
                            .getHostIdId("aps_center_plugin_downloading_cancel"));
            downloadCancelIB.setBackground(ResourceUtils.getHostDrawable(
                    "aps_center_plugin_download_button_selector"));
            downloadCancelIB.setImageDrawable(ResourceUtils.getHostDrawable(
                    "aps_center_plugin_option_cancel"));

            pluginView.findViewById(ResourceUtils
                    .getHostIdId("aps_center_line3"))
                    .setBackgroundColor(ResourceUtils.getHostColor(
                            "aps_center_plugin_line"));
            ImageButton downloadPausedIB = (ImageButton) pluginView
                    .findViewById(ResourceUtils
                            .getHostIdId("aps_center_plugin_downloading_pause"));
            downloadPausedIB.setBackground(ResourceUtils.getHostDrawable(
                    "aps_center_plugin_download_button_selector"));
            downloadPausedIB.setImageDrawable(ResourceUtils.getHostDrawable(
                    "aps_center_plugin_option_pause"));

            pluginView
                    .findViewById(
                            ResourceUtils.getHostIdId("aps_center_line4"))
                    .setBackgroundColor(
                            ResourceUtils.getHostColor("aps_center_plugin_line"));
            ProgressBar progressbar = (ProgressBar) pluginView
                    .findViewById(ResourceUtils
                            .getHostIdId("aps_center_plugin_downloading_progressbar"));
            progressbar.setProgressDrawable(ResourceUtils.getHostDrawable(
                    "aps_center_progress_horizontal"));
            TextView downloadSpeedTV = (TextView) pluginView
                    .findViewById(ResourceUtils
                            .getHostIdId("aps_center_plugin_downloading_speed"));
            downloadSpeedTV.setTextColor(ResourceUtils
                    .getHostColor("aps_center_plugin_download_progress"));
            TextView downloadProgressTV = (TextView) pluginView
                    .findViewById(ResourceUtils
                            .getHostIdId("aps_center_plugin_downloading_progress"));
            downloadProgressTV.setTextColor(ResourceUtils
                    .getHostColor("aps_center_plugin_text_middle"));

            LinearLayout featureRootLayout = (LinearLayout) pluginView
                    .findViewById(ResourceUtils
                            .getHostIdId("aps_center_plugin_feature_root"));
            featureRootLayout.setBackground(ResourceUtils.getHostDrawable(
                    "aps_center_plugin_content_bg"));

            RelativeLayout installLayout = (RelativeLayout) pluginView
                    .findViewById(
                            ResourceUtils
                                    .getHostIdId("aps_center_zeus_mode_night"));
            installLayout.setBackground(ResourceUtils.getHostDrawable(
                    "aps_center_plugin_download_button_selector"));

            // 三种安装状态的初始化
            // 1 更新的按钮
            Button settingButton = (Button) pluginView
                    .findViewById(ResourceUtils
                            .getHostIdId("aps_center_plugin_update_btn"));
            settingButton.setBackground(ResourceUtils.getHostDrawable(
                    "aps_center_plugin_option_install"));
            settingButton
                    .setTextColor(ResourceUtils
                            .getHostColor(
                                    "aps_center_plugin_detail_update_root_btn_color"));

            // 2 安装的按钮
            Button featureButtonInstall = (Button) pluginView
                    .findViewById(ResourceUtils
                            .getHostIdId("aps_center_plugin_feature_btn"));
            featureButtonInstall.setBackground(ResourceUtils.getHostDrawable(
                    "aps_center_plugin_common_install"));
            featureButtonInstall
                    .setTextColor(ResourceUtils.getHostColor(
                            "aps_center_plugin_detail_install_update_feature_btn_color"));

            // 3 卸载的按钮
            Button featureBtnUninstall = (Button) pluginView
                    .findViewById(ResourceUtils
                            .getHostIdId("aps_center_plugin_feature_btn_uninstall"));
            featureBtnUninstall.setBackground(ResourceUtils.getHostDrawable(
                    "aps_center_plugin_common_install"));
            featureBtnUninstall
                    .setTextColor(ResourceUtils.getHostColor(
                            "aps_center_plugin_detail_install_update_featrue_btn_install_color"));
            // 更新提示文字
            TextView updateNewTV = (TextView) pluginView
                    .findViewById(ResourceUtils
                            .getHostIdId("aps_center_plugin_update_new"));
            updateNewTV.setTextColor(ResourceUtils
                    .getHostColor("aps_center_plugin_detail_update_new_txt_color"));

            // The view gets its controller link only after all styling is done.
            pluginView.setController(this);
        }
    }

    /**
     * Handlers are created lazily and cached per coarse state; createStateHandler never returns
     * null here because stateFromCode never yields UNKNWON.
     */
    private PluginStateHandler getHandlerForCode(int stateCode) {
        PluginState state = stateFromCode(stateCode);
        PluginStateHandler handler = null;
        if (stateHandlers.containsKey(state)) {
            handler = stateHandlers.get(state);
        }
        if (handler == null) {
            handler = createStateHandler(state);
            stateHandlers.put(state, handler);
        }
        // bind runs only on a change of coarse state, so codes 10 then 11 share one bind of the
        // downloading handler and differ only in update.
        if (this.state != state) {
            handler.bind(pluginView, pluginGroup, stateCode);
            this.state = state;
        }
        return handler;
    }

    /**
     * Uses the same plugin priority as getPluginFromGroup, so registration, unregistration and the
     * install callback all key on one package.
     */
    private String getPluginPackageName() {
        Plugin plugin = getPluginFromGroup(pluginGroup);
        if (plugin != null) {
            return plugin.getPackageName();
        }
        return null;
    }

    private PluginStateHandler getCurrentHandler() {
        return getHandlerForCode(currentStateCode);
    }

    /**
     * Does nothing without a package name; unregisterStateListener uses the same name, so the two
     * calls pair up.
     */
    private void registerStateListener() {
        String packageName = getPluginPackageName();
        if (TextUtils.isEmpty(packageName))
            return;

        PluginInstallManager.getInstance(context)
                .addStateChangeListener(packageName, stateChangeListener);
    }

    private void unregisterStateListener() {
        String packageName = getPluginPackageName();
        if (TextUtils.isEmpty(packageName))
            return;

        PluginInstallManager.getInstance(context)
                .removeStateChangeListener(packageName, stateChangeListener);
    }

    public PluginView getPluginView() {
        return pluginView;
    }

    /**
     * Ignores a repeated code; otherwise records it first so progress callbacks see the new state,
     * then binds if the coarse state changed and always updates. For example, 10 binds and updates
     * downloading, a second 10 is dropped, and 2 binds and updates installed.
     */
    public void updateState(int stateCode) {
        if (currentStateCode == stateCode) {
            return;
        }
        currentStateCode = stateCode;
        PluginStateHandler handler = getHandlerForCode(stateCode);
        handler.update(pluginView, pluginGroup, stateCode);
    }

    /**
     * Clears the controller links on the view and on each cached handler; the handlers stay cached
     * and the state listener stays registered.
     */
    public void release(Context context) {
        if (pluginView != null) {
            pluginView.setController(null);
        }
        if (null != stateHandlers) {
            Set<PluginState> pluginStates = stateHandlers.keySet();
            if (null != pluginStates) {
                for (PluginState pluginState : pluginStates) {
                    if (null != pluginState) {
                        PluginStateHandler pluginStateHandler = stateHandlers
                                .get(pluginState);
                        if (null != pluginStateHandler) {
                            pluginStateHandler
                                    .setController(null);
                        }
                    }
                }
            }
        }
    }

    /**
     * Registering before reading the default state means a change that happens after the read
     * still reaches the listener and triggers updateState.
     */
    void onViewAttached() {
        String packageName = getPluginPackageName();
        if (TextUtils.isEmpty(packageName))
            return;
        //先注册
        registerStateListener();
        //再按状态更新视图
        int stateCode = PluginStateManager.getInstance(context)
                .getDefaultState(packageName);
        if (BaseConfiger.isDebug()) {
            Log.d("PluginStateController", "onViewAttached: state=" + stateCode);
        }
        updateState(stateCode);
    }

    /**
     * Removes the listener registered in onViewAttached for the same package.
     */
    void onViewDetached() {
        unregisterStateListener();
    }

    public PluginInstallCallback getInstallCallback() {
        return installCallback;
    }

    /**
     * Returns silently when there is no plugin, no view or an empty icon URL; otherwise the icon
     * is fetched through ImageUtils with the plugin's package name.
     */
    public void loadIcon() {
        Plugin plugin = getPluginFromGroup(pluginGroup);
        if (plugin != null) {
            String iconUrl = plugin.iconUrl;
            if (pluginView == null || TextUtils.isEmpty(iconUrl)) {
                return;
            }
            Drawable iconDrawable = ImageUtils
                    .loadIcon(context, iconUrl, plugin.getPackageName());
            ImageView iconIV = (ImageView) pluginView
                    .findViewById(ResourceUtils
                            .getHostIdId("aps_center_plugin_icon"));
            iconIV.setImageDrawable(iconDrawable);
        }
    }
}
