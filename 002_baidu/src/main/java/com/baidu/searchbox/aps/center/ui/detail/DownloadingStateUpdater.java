/*
 * Drives the plugin detail view while a plugin is being downloaded or installed. bind fills the
 * header, resets every download widget to a default, loads any stored progress from
 * PluginStateManager, then applies the given state. update reapplies only the state, and
 * updateDownloading applies only progress and rebinds the controls. The state picks the pause
 * icon, which buttons are clickable, whether the download controls show, and the isPaused flag
 * that a pause click reads to choose between pausing and starting. bind must run first because it
 * sets appContext, which the progress text, the dialogs and the install calls all use.
 */
package com.baidu.searchbox.aps.center.ui.detail;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.searchbox.aps.base.Plugin;
import com.baidu.searchbox.aps.base.db.PluginCache;
import com.baidu.searchbox.aps.base.manager.PluginGroupManager.PluginGroup;
import com.baidu.searchbox.aps.base.ui.PluginActivityDialog;
import com.baidu.searchbox.aps.base.utils.BaseConfiger;
import com.baidu.searchbox.aps.base.utils.ResourceUtils;
import com.baidu.searchbox.aps.center.install.api.PluginInstallCallback;
import com.baidu.searchbox.aps.center.install.api.PluginInstallManager;
import com.baidu.searchbox.aps.center.install.dependence.PluginStateManager;
import com.baidu.searchbox.aps.center.ui.ImageUtils;

public class DownloadingStateUpdater extends PluginStateHandler {
    private String currentPackage;
    /**
     * Set at the start of bind, before the plugin null check, and reused later by string lookups,
     * dialogs and PluginInstallManager calls made from click handlers that run after bind has
     * returned.
     */
    private Context appContext;
    /**
     * Passed by toggleInstall as the pause argument. True makes the pause button call pauseInstall
     * and false makes it call startInstall. Only updateDownloadState writes it, so the click
     * follows the last state applied.
     */
    private boolean isPaused = false;

    @Override
    public void bind(final PluginView pluginView, PluginGroup group, int state) {
        Context context = pluginView.getContext();
        appContext = context.getApplicationContext();
        Plugin plugin = PluginDetailController.getPluginFromGroup(group);
        // A group without a plugin leaves the view untouched, though appContext has already been
        // set.
        if (plugin == null) {
            return;
        }
        currentPackage = plugin.getPackageName();
        Drawable icon = ImageUtils.loadIcon(context, plugin.iconUrl, plugin.getPackageName());
        ((ImageView) pluginView.findViewById(ResourceUtils.getHostIdId("aps_center_plugin_icon"))).setImageDrawable(icon);
        ((TextView) pluginView.findViewById(ResourceUtils.getHostIdId("aps_center_plugin_name"))).setText(plugin.name);
        TextView stateView = (TextView) pluginView.findViewById(ResourceUtils.getHostIdId("aps_center_plugin_state"));
        // States 20 to 24 get the update label and icon, and states 10 to 14 get the uninstalled
        // ones. Any other state leaves the state view as it was.
        if (isUpdateState(state)) {
            stateView.setText(ResourceUtils.getHostStringId("aps_center_plugin_has_update"));
            Drawable stateIcon = ResourceUtils.getHostDrawable("aps_center_plugin_state_update");
            // setCompoundDrawables needs bounds already set on the drawable, so they are set to
            // its minimum size first.
            stateIcon.setBounds(0, 0, stateIcon.getMinimumWidth(), stateIcon.getMinimumHeight());
            stateView.setCompoundDrawables(stateIcon, null, null, null);
        } else if (isUninstalledState(state)) {
            stateView.setText(ResourceUtils.getHostStringId("aps_center_plugin_uninstalled"));
            Drawable stateIcon = ResourceUtils.getHostDrawable("aps_center_plugin_state_uninstalled");
            stateIcon.setBounds(0, 0, stateIcon.getMinimumWidth(), stateIcon.getMinimumHeight());
            stateView.setCompoundDrawables(stateIcon, null, null, null);
        }
        LinearLayout apkSizeZone = (LinearLayout) pluginView.findViewById(ResourceUtils.getHostIdId("aps_center_apk_size_zone"));
        String apkSize = plugin.apkSize;
        // A null or empty apkSize hides the whole size zone instead of showing a blank value.
        boolean hasApkSize = !TextUtils.isEmpty(apkSize);
        if (hasApkSize) {
            apkSizeZone.setVisibility(View.VISIBLE);
            TextView apkSizeView = (TextView) pluginView.findViewById(ResourceUtils.getHostIdId("aps_center_plugin_apk_size"));
            apkSizeView.setTextColor(ResourceUtils.getHostColor("aps_center_plugin_text_light"));
            apkSizeView.setText(apkSize);
        } else {
            apkSizeZone.setVisibility(View.GONE);
        }
        TextView descriptionView = (TextView) pluginView.findViewById(ResourceUtils.getHostIdId("aps_center_plugin_discription"));
        descriptionView.setTextColor(ResourceUtils.getHostColor("aps_center_plugin_text_light"));
        descriptionView.setText(plugin.description);
        // Hides the rows used by other states before the downloading widgets are prepared.
        pluginView.findViewById(ResourceUtils.getHostIdId("aps_center_line2")).setVisibility(View.GONE);
        pluginView.findViewById(ResourceUtils.getHostIdId("aps_center_plugin_tip")).setVisibility(View.GONE);
        getFeatureTextView(pluginView).setVisibility(View.GONE);
        // The downloading layout starts hidden. showDownloadControls makes it visible only when
        // updateDownloadState or updateDownloading calls it.
        getDownloadingLayout(pluginView).setVisibility(View.GONE);
        // Resets clickability, the pause icon, progress, size text and speed text to defaults, so
        // nothing from an earlier bind remains when no stored progress exists.
        getCancelButton(pluginView).setClickable(true);
        getPauseButton(pluginView).setImageDrawable(ResourceUtils.getHostDrawable("aps_center_plugin_option_pause"));
        getPauseButton(pluginView).setClickable(true);
        getProgressBar(pluginView).setProgress(0);
        String defaultSize = context.getString(ResourceUtils.getHostStringId("aps_center_plugin_default_size"));
        setProgressText(getProgressTextView(pluginView), defaultSize, defaultSize);
        getSpeedTextView(pluginView).setText(ResourceUtils.getHostStringId("aps_center_plugin_default_speed"));
        ((LinearLayout) pluginView.findViewById(ResourceUtils.getHostIdId("aps_center_plugin_capability"))).setVisibility(View.GONE);
        pluginView.findViewById(ResourceUtils.getHostIdId("aps_center_plugin_feature_root")).setVisibility(View.GONE);
        pluginView.findViewById(ResourceUtils.getHostIdId("aps_center_install_update_layout")).setVisibility(View.GONE);
        pluginView.findViewById(ResourceUtils.getHostIdId("aps_center_plugin_dependence_list")).setVisibility(View.GONE);
        // The Activity cast requires the view to be hosted in an Activity. Any other context
        // throws ClassCastException here and in updateDownloadState.
        DialogHelper.showLoadingDialog((Activity) pluginView.getContext(), false, "");
        // Stored progress can name a package other than the plugin's own, and setDependenceText
        // then shows it as a dependency download.
        PluginInstallManager.DownloadProgressData data = PluginStateManager.getInstance(context)
                .getDownloadData(plugin.getPackageName());
        if (data != null) {
            setDependenceText(appContext, pluginView, plugin.getPackageName(), data.packageName);
            updateProgress(pluginView, data.currentBytes, data.totalBytes, data.speed);
        } else {
            // Without stored data the plugin itself is treated as the target and every figure is
            // zero, which updateProgress turns into an empty bar.
            setDependenceText(appContext, pluginView, plugin.getPackageName(), plugin.getPackageName());
            updateProgress(pluginView, 0L, 0L, 0L);
        }
        // Applied last so the state-dependent buttons and loading dialog override the defaults set
        // above.
        updateDownloadState(pluginView, plugin, state);
    }

    @Override
    public void update(PluginView view, PluginGroup group, int state) {
        Plugin plugin = PluginDetailController.getPluginFromGroup(group);
        if (plugin == null) {
            return;
        }
        if (BaseConfiger.isDebug()) {
            Log.d("DownloadingStateUpdater", "update: packageName=" + plugin.getPackageName() + ", installState=" + state);
        }
        // Only buttons, the flag and the dialog change here. The progress and feature texts keep
        // their last values.
        updateDownloadState(view, plugin, state);
    }

    /**
     * Called for each progress report, and the int sizes widen to long in updateProgress.
     * executingPackage differs from the plugin's package while a dependency downloads. appContext
     * must already be set by bind, because setDependenceText reads strings through it.
     */
    public void updateDownloading(PluginView view,
                                  PluginGroup group,
                                  String executingPackage,
                                  int currentBytes,
                                  int totalBytes,
                                  int currentSpeed) {
        Plugin plugin = PluginDetailController.getPluginFromGroup(group);
        if (plugin == null) return;
        currentPackage = executingPackage;
        setDependenceText(appContext, view, plugin.getPackageName(), executingPackage);
        updateProgress(view, currentBytes, totalBytes, currentSpeed);
        // Rebinds both click listeners on every report, so they capture this plugin and the view's
        // current install callback.
        showDownloadControls(view, plugin);
    }

    /**
     * Maps the state onto the download controls. The 20/23/10/13 group sets isPaused, so a pause
     * click pauses. The 12/22 group clears it, so a click starts. Both groups show the controls.
     * The 11/21 group disables both buttons, hides the controls and is the only branch that passes
     * true and the installing message to DialogHelper. Any other state leaves the controls'
     * visibility alone and makes a pause click start the install.
     */
    private void updateDownloadState(PluginView view, Plugin plugin, int state) {
        if (state == 20
                || state == 23
                || state == 10
                || state == 13) {
            isPaused = true;
            getPauseButton(view).setImageDrawable(ResourceUtils.getHostDrawable("aps_center_plugin_option_pause"));
            getPauseButton(view).setClickable(true);
            getCancelButton(view).setClickable(true);
            showDownloadControls(view, plugin);
            DialogHelper.showLoadingDialog((Activity)view.getContext(), false, null);
        } else if (state == 12
                || state == 22) {
            isPaused = false;
            getPauseButton(view).setImageDrawable(ResourceUtils.getHostDrawable("aps_center_plugin_option_start"));
            getPauseButton(view).setClickable(true);
            getCancelButton(view).setClickable(true);
            showDownloadControls(view, plugin);
            DialogHelper.showLoadingDialog((Activity)view.getContext(), false, null);
        } else if (state == 11
                || state == 21) {
            isPaused = false;
            getPauseButton(view).setClickable(false);
            getCancelButton(view).setClickable(false);
            hideDownloadControls(view);
            DialogHelper.showLoadingDialog((Activity)view.getContext(), true, appContext.getString(ResourceUtils.getHostStringId("aps_center_plugin_installing")));
        } else {
            isPaused = false;
            getPauseButton(view).setImageDrawable(ResourceUtils.getHostDrawable("aps_center_plugin_option_start"));
            getPauseButton(view).setClickable(true);
            getCancelButton(view).setClickable(true);
            DialogHelper.showLoadingDialog((Activity)view.getContext(), false, null);
        }
    }

    /**
     * True for states 10 to 14. bind checks it only after isUpdateState has failed.
     */
    private boolean isUninstalledState(int state) {
        switch (state) {
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
                return true;
            default:
                return false;
        }
    }

    /**
     * True for states 20 to 24, and bind checks it first.
     */
    private boolean isUpdateState (int state) {
        switch (state) {
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
                return true;
            default:
                return false;
        }
    }

    /**
     * Most helpers below look each control up inside the downloading layout on every call, so no
     * view references are kept between binds.
     */
    private View getDownloadingLayout(PluginView view) {
        return view.findViewById(ResourceUtils.getHostIdId("aps_center_plugin_downloading"));
    }

    private ProgressBar getProgressBar(PluginView view) {
        return (ProgressBar) getDownloadingLayout(view).findViewById(ResourceUtils.getHostIdId("aps_center_plugin_downloading_progressbar"));
    }

    private TextView getProgressTextView(PluginView view) {
        return (TextView) getDownloadingLayout(view).findViewById(ResourceUtils.getHostIdId("aps_center_plugin_downloading_progress"));
    }

    private TextView getFeatureTextView(PluginView view) {
        return (TextView) view.findViewById(ResourceUtils.getHostIdId("aps_center_plugin_feature_txt"));
    }

    private TextView getSpeedTextView(PluginView view) {
        return (TextView) getDownloadingLayout(view).findViewById(ResourceUtils.getHostIdId("aps_center_plugin_downloading_speed"));
    }

    private ImageButton getPauseButton(PluginView view) {
        return (ImageButton) getDownloadingLayout(view).findViewById(ResourceUtils.getHostIdId("aps_center_plugin_downloading_pause"));
    }

    private View getCancelButton(PluginView view) {
        return getDownloadingLayout(view).findViewById(ResourceUtils.getHostIdId("aps_center_plugin_downloading_cancel"));
    }

    /**
     * Pauses the download before asking, so it is halted while the dialog is open. Cancel calls
     * cancelInstall. Keep calls startInstall with the callback that was captured when the controls
     * were bound.
     */
    private void showCancelDialog(final Plugin plugin,final PluginInstallCallback callback) {
        pauseOrResumeInstall(plugin.getPackageName(), true, null);
        PluginActivityDialog.Builder dialog = new PluginActivityDialog.Builder();
        dialog.setTitle(ResourceUtils.getHostStringId("aps_center_plugin_cancel_title"));
        String cancelContent = appContext.getText(ResourceUtils.getHostStringId("aps_center_plugin_cancel_content_common")).toString();
        // A missing name becomes an empty string, so the format placeholder still receives an
        // argument.
        cancelContent = String.format(cancelContent, TextUtils.isEmpty(plugin.name) ? "" : plugin.name);
        dialog.setMessage(cancelContent);
        // cancel the download for good
        DialogInterface.OnClickListener cancelClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PluginInstallManager.getInstance(appContext).cancelInstall(plugin.getPackageName());
            }
        };
        dialog.setPositiveButton(ResourceUtils.getHostStringId("aps_center_plugin_cancel_cancel"), cancelClickListener);
        dialog.setPositiveTextColor(ResourceUtils.getHostColor("aps_base_alert_dialog_btn_pos_txt_color"));

        // keep download: resume the paused download
        DialogInterface.OnClickListener keepClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                pauseOrResumeInstall(plugin.getPackageName(), false, callback);
            }
        };
        dialog.setNegativeButton(ResourceUtils.getHostStringId("aps_center_plugin_cancel_keep"), keepClickListener);
        dialog.show(appContext);
    }

    /**
     * The bar is scaled to its own max. Example: 512 of 2048 bytes with a max of 100 gives
     * 512*100/2048 = 25. Dividing first would give 512/2048 = 0 in integer math. A total of 0 sets
     * the bar to 0 instead of dividing by zero.
     */
    private void updateProgress(PluginView view, long currentBytes, long totalBytes, long currentSpeed) {
        if (totalBytes == 0) {
            getProgressBar(view).setProgress(0);
        } else {
            long curPercent = currentBytes * getProgressBar(view).getMax() / totalBytes;
            getProgressBar(view).setProgress((int) curPercent);
        }
        String currentSize = new ByteSize(currentBytes).toString();
        String totalSize = new ByteSize(totalBytes).toString();
        setProgressText(getProgressTextView(view), currentSize, totalSize);

        String speed = new ByteSize(currentSpeed).toString();
        // Speed uses the same ByteSize text, with a per-second suffix appended.
        getSpeedTextView(view).setText(speed + "/S");
    }

    /**
     * Shows the downloading layout and feature text, then points cancel at showCancelDialog and
     * pause at toggleInstall. The callback is read from the view now, so later clicks use the one
     * present at this call.
     */
    private void showDownloadControls(final PluginView view, final Plugin plugin) {
        getDownloadingLayout(view).setVisibility(View.VISIBLE);
        getFeatureTextView(view).setVisibility(View.VISIBLE);
        final PluginInstallCallback callback = view.getInstallCallback();
        getCancelButton(view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCancelDialog(plugin, callback);
            }
        });
        getPauseButton(view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleInstall(plugin, callback);
            }
        });
    }

    /**
     * Clearing the listeners keeps the hidden buttons from pausing or cancelling while the install
     * runs.
     */
    private void hideDownloadControls(PluginView view) {
        getDownloadingLayout(view).setVisibility(View.GONE);
        getFeatureTextView(view).setVisibility(View.GONE);
        getCancelButton(view).setOnClickListener(null);
        getPauseButton(view).setOnClickListener(null);
    }

    /**
     * Only the current-size part is coloured. Example: current "12" and total "40" build "12/40",
     * and the span covers characters 0 to 2.
     */
    private void setProgressText(TextView view, String currentSize, String totalSize) {
        SpannableStringBuilder text = new SpannableStringBuilder(currentSize + "/" + totalSize);
        String formattedCurrentSize = currentSize;
        text.setSpan(new ForegroundColorSpan(ResourceUtils.getHostColor("aps_center_plugin_download_progress")), 0, formattedCurrentSize.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(text, TextView.BufferType.SPANNABLE);
    }

    /**
     * Whether a click pauses or starts depends on isPaused, which follows the last state applied,
     * not on the icon shown.
     */
    private void toggleInstall (final Plugin plugin, final PluginInstallCallback callback) {
        pauseOrResumeInstall(plugin.getPackageName(), isPaused, callback);
    }

    /**
     * A pause goes to pauseInstall without the callback. A resume goes to startInstall with the
     * callback. showCancelDialog passes null because it always pauses.
     */
    private void pauseOrResumeInstall(String packageName, boolean pause, PluginInstallCallback callback) {
        if (BaseConfiger.isDebug()) {
            Log.d("DownloadingStateUpdater", "toggleDownloading: packageName=" + packageName + ", pause=" + pause);
        }
        if (pause) {
            PluginInstallManager.getInstance(appContext).pauseInstall(packageName);
        } else {
            PluginInstallManager.getInstance(appContext).startInstall(packageName, callback);
        }
    }

    /**
     * container is the plugin shown and downloadTarget is the package being fetched. Equal
     * packages give the common downloading text. Otherwise the target's cached name fills the
     * dependence text, or an empty string if it has no name.
     */
    private void setDependenceText(Context context, PluginView view, String container, String downloadTarget) {
        String downloadingMessage = "";
        if (TextUtils.equals(container, downloadTarget)) {
            downloadingMessage = context.getString(ResourceUtils.getHostStringId("aps_center_plugin_state_downloading_common"));
        } else {
            String displayName = PluginCache.getInstance(downloadTarget).getName(context);
            String dependenceText = context.getString(ResourceUtils.getHostStringId("aps_center_plugin_dependence_install_feature_text"));
            downloadingMessage = String.format(dependenceText, (TextUtils.isEmpty(displayName) ? "" : displayName));
        }
        getFeatureTextView(view).setText(downloadingMessage);
    }
}
