/*
 * A list row for a plugin center that shows an icon, a title, an option button and a circular
 * progress bar, and turns clicks and install events into actions. Callers set display fields such
 * as title, icon and colors, then call updateState, which records the state, sets flags for which
 * control shows and calls refresh; refresh copies every field onto the child views. Clicks on the
 * option button and the progress bar switch on the recorded state to enter, install, open, pause
 * or retry, either through caller listeners or PluginInstallManager. A PluginStateHandler, added
 * and removed per package by registerStateListener and unregisterStateListener, turns numeric
 * install states and download progress into messages to PluginCenterDataManager.
 */
package com.baidu.searchbox.aps.center.ui.center;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.searchbox.aps.base.PluginManager;
import com.baidu.searchbox.aps.base.manager.PluginGroupManager.PluginGroup;
import com.baidu.searchbox.aps.base.utils.BaseConfiger;
import com.baidu.searchbox.aps.base.utils.ResourceUtils;
import com.baidu.searchbox.aps.center.activator.TargetActivatorProxy;
import com.baidu.searchbox.aps.center.install.api.PluginInstallCallback;
import com.baidu.searchbox.aps.center.install.api.PluginInstallManager;
import com.baidu.searchbox.aps.center.install.api.PluginStateChangeListener;
import com.baidu.searchbox.aps.center.install.dependence.PluginStateManager;

public class PluginCenterListItemView extends LinearLayout {

    private Context appContext;
    private LinearLayout frameLayout;
    private Drawable iconDrawable;
    private CharSequence title;
    private boolean optionVisible;
    private int optButtonBackground;
    private int optButtonColor;
    private int optionTextId;
    private boolean showProgressBar;
    private boolean progressEnabled;
    private boolean textDisplayable;
    private int progressCircleColor;
    private int progressTextColor;
    private PluginInstallCallback installCallback;
    /**
     * Download percent, kept within 0..100 by setProgressData and pushed to the progress bar on
     * every bind.
     */
    private int progress = 0;
    private String packageName;
    private PluginGroup group;
    private OnClickListener installClickListener;
    private OnClickListener enterClickListener;
    private OnClickListener openClickListener;
    private OnClickListener frameClickListener;
    private OnClickListener progressClickListener;
    private OnClickListener optionClickListener;
    /**
     * Zero means bindView leaves the frame's background alone; set through the overridden
     * setBackgroundResource.
     */
    private int backgroundResourceId;
    private TextView titleView;
    private PluginStateHandler stateHandler;
    /**
     * Stays null until the first updateState call, and both click listeners ignore clicks while it
     * is null.
     */
    private PluginCenterState currentState;

    public PluginCenterListItemView(Context context, String pkg) {
        super(context);
        packageName = pkg;
        initView(context);

    }

    /**
     * The layout is inflated with this view as its attached root, so the later findViewById calls
     * on this view reach its children. initProgressBar must run after inflation. The listeners are
     * built once here and attached again on every bind.
     */
    private void initView(Context context) {
        appContext = context.getApplicationContext();
        LayoutInflater.from(context).inflate(
                ResourceUtils.getHostLayoutId("aps_center_plugin_center_list"), this, true);
        frameLayout = (LinearLayout) findViewById(ResourceUtils.getHostIdId("aps_center_frame"));
        frameLayout.setBackground(ResourceUtils.getHostDrawable("aps_center_wallet_personal_item_selector"));

        // In night mode the icon is drawn at half opacity.
        if (PluginManager.isInNightMode()) {
            findViewById(ResourceUtils.getHostIdId("aps_center_icon")).setAlpha(0.5f);
        }
        titleView = ((TextView) findViewById(ResourceUtils.getHostIdId("aps_center_title")));
        titleView.setTextColor(ResourceUtils.getHostColor("aps_center_plugin_center_title_color"));

        initProgressBar();
        stateHandler = new PluginStateHandler();
        installCallback = new InstallResultCallback();
        frameClickListener = new ItemClickListener();
        progressClickListener = new ProgressClickListener();
        optionClickListener = new OptionClickListener();
    }

    /**
     * Copies the stored fields onto the children found under the given view. Each child is
     * null-checked, so a layout that lacks one still binds the rest. Zero-valued ids and colors
     * mean "keep what the view already has", except the progress text color, which is applied as
     * it is.
     */
    private void bindView(View view) {
        LinearLayout frameLayout = (LinearLayout) view.findViewById(ResourceUtils.getHostIdId("aps_center_frame"));
        if (frameLayout != null) {
            if (getBackgroundResource() != 0) {
                frameLayout.setBackgroundResource(getBackgroundResource());
            }
            frameLayout.setOnClickListener(frameClickListener);
        }

        ImageView icon = (ImageView) view.findViewById(ResourceUtils.getHostIdId("aps_center_icon"));
        if (icon != null) {
            if (iconDrawable != null) {
                icon.setImageDrawable(iconDrawable);
            }
            // INVISIBLE rather than GONE keeps the icon's space, so titles stay aligned when a row
            // has no icon.
            icon.setVisibility(iconDrawable != null ? VISIBLE : INVISIBLE);
        }
        TextView title = (TextView) view.findViewById(ResourceUtils.getHostIdId("aps_center_title"));
        if (title != null) {
            CharSequence titleText = getTitle();
            if (!TextUtils.isEmpty(titleText)) {
                title.setText(titleText);
                title.setVisibility(VISIBLE);
            } else {
                title.setVisibility(INVISIBLE);
            }

        }
        TextView option = (TextView) view.findViewById(ResourceUtils.getHostIdId("aps_center_option"));
        if (option != null) {
            option.setVisibility(optionVisible ? VISIBLE : GONE);
            if (optionTextId != 0) {
                option.setText(optionTextId);
            }
            if (optButtonColor != 0) {
                option.setTextColor(optButtonColor);
            }
            if (optButtonBackground != 0) {
                option.setBackground(getResources().getDrawable(optButtonBackground));
            }
            option.setOnClickListener(optionClickListener);
        }
        RoundProgressBar progressBar = (RoundProgressBar) view.findViewById(ResourceUtils.getHostIdId("aps_center_roundProgressBar"));
        if (progressBar != null) {
            if (showProgressBar) {
                progressBar.setVisibility(VISIBLE);
            } else {
                progressBar.setVisibility(GONE);
            }
            // The bar clamps values above its max and throws on negatives; setProgressData keeps
            // this field in 0..100, so neither case arises from here.
            progressBar.setProgress(progress);
            progressBar.setTextColor(progressTextColor);
            progressBar.setTextIsDisplayable(textDisplayable);
            if (progressCircleColor != 0) {
                progressBar.setCricleProgressColor(progressCircleColor);
            }
            // Only the paused state sets progressEnabled, which gives the bar its own background
            // drawable; any other state clears it to no background.
            if (progressEnabled) {
                progressBar.setBackground(ResourceUtils.getHostDrawable("aps_center_enable_plugin_download_progress"));
            } else {
                progressBar.setBackgroundResource(0);
            }
            progressBar.setOnClickListener(progressClickListener);
        }
        if (BaseConfiger.isDebug()) {
            Log.d("PluginCenterListItemView", "onBindView mShowProgressBar = " + showProgressBar);
        }
    }

    /**
     * The state setters only change fields, so this call is what makes those changes visible.
     */
    public void refresh() {
        bindView(this);
    }

    private void setOptButtonBackground(int optButtonBackground) {
        this.optButtonBackground = optButtonBackground;
    }

    private void setShowProgressBar(boolean showProgressBar) {
        this.showProgressBar = showProgressBar;
    }

    private void setOptionText(int optionText) {
        this.optionTextId = optionText;
    }

    private void setOptButtonColor(int optButtonColor) {
        this.optButtonColor = optButtonColor;
    }

    private void setOptionVisible(boolean optionVisible) {
        this.optionVisible = optionVisible;
    }

    private void setProgressBarProgressColor(int progressCircleColor) {
        this.progressCircleColor = progressCircleColor;
    }

    private void setProgressBarDataColor(int textColor) {
        this.progressTextColor = textColor;
    }

    /**
     * Switches the row to show the button with the given text instead of the progress bar.
     */
    private void setOptionButton(int optionText) {
        setShowProgressBar(false);
        setOptionVisible(true);
        setOptionText(optionText);
    }

    private void setTextDisplayable(boolean textDisplayable) {
        this.textDisplayable = textDisplayable;
    }

    private void setProgressEnabled(boolean progressEnabled) {
        this.progressEnabled = progressEnabled;
    }

    /**
     * Out-of-range values are dropped and the previous value is kept. For example, 150 leaves
     * progress unchanged.
     */
    private void setProgressData(int progress) {
        if (progress < 0 || progress > 100 || this.progress == progress) {
            return;
        }
        this.progress = progress;
    }

    /**
     * Gives the option text, the progress text and the progress arc a single shared color.
     */
    private void setSortColor(int color) {
        setOptButtonColor(color);
        setProgressBarDataColor(color);
        setProgressBarProgressColor(color);
    }


    /**
     * Converts a byte position to a percent. For example, 512 of 2048 gives 0.25 * 100 = 25. A
     * length of 0 skips both the update and the refresh. A negative length, or a position past the
     * length, gives a value that setProgressData rejects.
     */
    public void updateProgress(int currentPosition, int contentLength) {
        if (contentLength != 0) {
            int progress = (int) (((double) currentPosition / contentLength) * 100);
            setProgressData(progress);
            refresh();
        }
    }

    /**
     * Unlike setIcon, this redraws the row at once.
     */
    public void updateIcon(Drawable icon) {
        iconDrawable = icon;
        refresh();
    }

    /**
     * A repeated state returns before any field changes or refresh happens. While DOWNLOADING,
     * progress changes therefore have to come in through updateProgress.
     */
    public void updateState(PluginCenterState state) {
        if (currentState == state) {
            return;
        }
        setCurrentState(state);
        switch (state) {
            case ENTER:
                applyOptionState(ResourceUtils.getHostStringId("aps_center_enter_plugin_text"));
                break;
            case INSTALL:
                applyOptionState(ResourceUtils.getHostStringId("aps_center_install_plugin_text"));
                break;
            case OPEN:
                applyOptionState(ResourceUtils.getHostStringId("aps_center_open_plugin_text"));
                break;
            case UPDATE:
                applyOptionState(ResourceUtils.getHostStringId("aps_center_update_plugin_text"));
                break;
            case DOWNLOADING:
                setDownloadingState();
                break;
            case PAUSE:
                setPausedState();
                break;
            case INSTALLING:
                setInstallingState();
                break;
            case NET:
                setNetState();
                break;
        }
    }

    /**
     * Shows an empty ring with no text: progress is reset to 0 and the colors are copied from the
     * current option button color. setColor should therefore run first for the ring to match.
     */
    private void setNetState() {
        setOptionVisible(false);
        setProgressEnabled(false);
        setShowProgressBar(true);
        setTextDisplayable(false);
        setProgressBarDataColor(optButtonColor);
        setProgressBarProgressColor(optButtonColor);
        setProgressData(0);
        refresh();
    }

    /**
     * Shows a full ring with its text, so the bar reads 100%.
     */
    private void setInstallingState() {
        setOptionVisible(false);
        setShowProgressBar(true);
        setProgressEnabled(false);
        setTextDisplayable(true);
        setProgressBarDataColor(optButtonColor);
        setProgressBarProgressColor(optButtonColor);
        setProgressData(100);
        refresh();
    }

    /**
     * Progress is left at its last value so the ring shows how far the download got. The colors
     * come from resources rather than from the option button color.
     */
    private void setPausedState() {
        setOptionVisible(false);
        setShowProgressBar(true);
        setProgressEnabled(true);
        setTextDisplayable(false);
        setProgressBarDataColor(getResources()
                .getColor(ResourceUtils.getHostColorId("aps_center_plugin_center_progress_invisiable_color")));
        setProgressBarProgressColor(getResources()
                .getColor(ResourceUtils.getHostColorId("aps_center_plugin_center_progress_installed_color")));
        refresh();
    }

    /**
     * Progress is not touched here; it keeps its last value until updateProgress supplies a new
     * one.
     */
    private void setDownloadingState() {
        setOptionVisible(false);
        setProgressEnabled(false);
        setShowProgressBar(true);
        setTextDisplayable(true);
        setProgressBarDataColor(optButtonColor);
        setProgressBarProgressColor(optButtonColor);
        refresh();
    }

    private void setCurrentState(PluginCenterState currentState) {
        this.currentState = currentState;
    }

    /**
     * setOptionButton repeats the visibility flags and also stores the button text.
     */
    private void applyOptionState(int optionText) {
        setOptionVisible(true);
        setProgressEnabled(false);
        setShowProgressBar(false);
        setTextDisplayable(false);
        setOptionButton(optionText);
        refresh();
    }


    /**
     * The same stateHandler instance is used here and in unregisterStateListener, so removal
     * matches the listener that was added.
     */
    public void registerStateListener() {
        PluginInstallManager.getInstance(appContext).addStateChangeListener(packageName, stateHandler);
    }

    public void unregisterStateListener() {
        PluginInstallManager.getInstance(appContext).removeStateChangeListener(packageName, stateHandler);
    }

    public boolean hasOpenListener() {
        return openClickListener != null;
    }

    /**
     * A non-empty name makes the plugin center refresh. Result code 3 also calls
     * TargetActivatorProxy.doRestart for that name.
     */
    class InstallResultCallback implements PluginInstallCallback {

        @Override
        public void onResult(String name, int code, String text) {
            if (!TextUtils.isEmpty(name)) {
                PluginCenterDataManager.getInstance(appContext).sendMsgToPluginCenter();
                if (code == 3) {
                    TargetActivatorProxy.doRestart(appContext, name);
                }
            }
        }
    }

    /**
     * A caller-supplied listener replaces the default action, which starts an install that reports
     * to installCallback.
     */
    private void onInstallClicked(View view) {
        if (installClickListener != null) {
            installClickListener.onClick(view);
        } else {
            PluginInstallManager.getInstance(appContext).startInstall(packageName, installCallback);
        }
    }

    /**
     * There is no default action, so without a listener the click does nothing.
     */
    private void onOpenClicked(View view) {
        if (openClickListener != null) {
            openClickListener.onClick(view);
        }
    }

    private void onEnterClicked(View view) {
        if (enterClickListener != null) {
            enterClickListener.onClick(view);
        }
    }

    public int getBackgroundResource() {
        return backgroundResourceId;
    }

    /**
     * Only stores the id; bindView applies it to the inner frame, not to this view itself.
     */
    @Override
    public void setBackgroundResource(int backgroundResVal) {
        backgroundResourceId = backgroundResVal;
    }

    public PluginGroup getGroup() {
        return group;
    }

    /**
     * An option click in the ENTER state behaves the same as a click on the whole row.
     */
    private void onItemClicked(View view) {
        onEnterClicked(view);
    }

    private CharSequence getTitle() {
        return title;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    /**
     * Stores a color value from getHostColor and a drawable resource id for the button background.
     * Neither is shown until the next refresh, and the progress states copy optButtonColor when
     * they are applied.
     */
    public void setColor(boolean installed) {
        if (installed) {
            setSortColor(ResourceUtils.getHostColor("aps_center_plugin_center_installed_color"));
            setOptButtonBackground(ResourceUtils
                    .getHostDrawableId("aps_center_installed_plugin_center_option_button_selector"));

        } else {
            setSortColor(ResourceUtils.getHostColor("aps_center_plugin_center_uninstalled_color"));
            setOptButtonBackground(ResourceUtils
                    .getHostDrawableId("aps_center_uninstalled_plugin_center_option_button_selector"));
        }
    }

    public void setEnterClickListener(OnClickListener listener) {
        enterClickListener = listener;
    }

    public void setGroup(PluginGroup group) {
        this.group = group;
    }

    /**
     * Stores the drawable without refreshing; it appears on the next bind.
     */
    public void setIcon(Drawable drawable) {
        iconDrawable = drawable;
    }

    public void setInstallClickListener(OnClickListener listener) {
        installClickListener = listener;
    }

    public void setOpenClickListener(OnClickListener listener) {
        openClickListener = listener;
    }

    private void pauseInstall() {
        PluginInstallManager.getInstance(appContext).pauseInstall(packageName);
    }

    private void startInstall() {
        PluginInstallManager.getInstance(appContext).startInstall(packageName, installCallback);
    }

    /**
     * Sets the bar's defaults once. Later binds replace the progress color when it is non-zero and
     * always replace the text color.
     */
    private void initProgressBar() {
        final Resources res = getResources();
        RoundProgressBar progressBar = (RoundProgressBar) findViewById(ResourceUtils.getHostIdId("aps_center_roundProgressBar"));
        progressBar.setCricleColor(res
                .getColor(ResourceUtils.getHostColorId("aps_center_plugin_center_progress_uninstalled_color")));
        progressBar.setCricleProgressColor(res
                .getColor(ResourceUtils.getHostColorId("aps_center_plugin_center_installed_color")));
        progressBar.setTextColor(res
                .getColor(ResourceUtils.getHostColorId("aps_center_plugin_center_progress_invisiable_color")));
        progressBar.setRoundWidth(res
                .getDimension(ResourceUtils.getHostDimenId("aps_center_plugin_center_roundprogressbar_roudwidth")));
        progressBar.setTextSize(res
                .getDimension(ResourceUtils.getHostDimenId("aps_center_plugin_center_roundprogressbar_textsize")));
    }

    /**
     * Only DOWNLOADING (pause) and PAUSE (resume) react to a bar click; every other state ignores
     * it.
     */
    class ProgressClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            if (currentState == null) {
                return;
            }
            switch (currentState) {
                case DOWNLOADING:
                    pauseInstall();
                    break;
                case PAUSE:
                    retryInstall();
                    break;
            }
        }
    }

    /**
     * Makes the same startInstall call as startInstall and the default install click.
     */
    private void retryInstall() {
        PluginInstallManager.getInstance(appContext).startInstall(packageName, installCallback);
    }


    /**
     * UPDATE starts an install directly, bypassing installClickListener, which only INSTALL
     * consults. The other states do nothing.
     */
    private class OptionClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            if (currentState == null) {
                return;
            }
            switch (currentState) {
                case ENTER:
                    onItemClicked(v);
                    break;
                case INSTALL:
                    onInstallClicked(v);
                    break;
                case OPEN:
                    onOpenClicked(v);
                    break;
                case UPDATE:
                    startInstall();
                    break;
            }
        }
    }

    /**
     * A click on the frame always goes to the enter path, whatever the current state is.
     */
    private class ItemClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            onEnterClicked(v);
        }
    }

    /**
     * sendUpdates decides whether onDownloadUpdate forwards progress. It starts true, becomes true
     * again after state 10 or 20, and becomes false after any other state.
     */
    private class PluginStateHandler extends PluginStateChangeListener {
        private boolean sendUpdates = true;

        @Override
        public void onStateChanged(String pkgName, int state) {
            if (BaseConfiger.isDebug()) {
                Log.d("PluginCenterListItemView", "packageName = " + pkgName + " stateCode = " + state);
            }
            switch (state) {
                // If there is no download data, 0 of 1 is sent, so the message never carries a
                // zero total.
                case 12:
                case 22:
                    sendUpdates = false;
                    PluginInstallManager.DownloadProgressData dpData1 = PluginStateManager
                            .getInstance(appContext)
                            .getDownloadData(pkgName);
                    int currentBytes1 = 0;
                    int totalBytes1 = 1;
                    if (dpData1 != null) {
                        currentBytes1 = dpData1.currentBytes;
                        totalBytes1 = dpData1.totalBytes;
                    }
                    PluginCenterDataManager.getInstance(appContext)
                            .sendMsgToPluginCenterUpdatePause(packageName, currentBytes1, totalBytes1);
                    break;
                // Besides sending the current bytes, this re-enables progress forwarding for later
                // onDownloadUpdate calls.
                case 10:
                case 20:
                    sendUpdates = true;
                    PluginInstallManager.DownloadProgressData dpData = PluginStateManager
                            .getInstance(appContext)
                            .getDownloadData(pkgName);
                    int currentBytes = 0;
                    int totalBytes = 1;
                    if (dpData != null) {
                        currentBytes = dpData.currentBytes;
                        totalBytes = dpData.totalBytes;
                    }
                    PluginCenterDataManager.getInstance(appContext)
                            .sendMsgToPluginCenterUpdateDownload(packageName, currentBytes, totalBytes);
                    break;
                // Sends an installing message without byte counts.
                case 11:
                case 21:
                    sendUpdates = false;
                    PluginCenterDataManager
                            .getInstance(appContext)
                            .sendMsgToPluginCenterUpdateInstall(packageName);
                    break;
                // States 0 to 3 only ask the plugin center to refresh as a whole.
                case 2:
                case 0:
                case 3:
                case 1:
                    sendUpdates = false;
                    PluginCenterDataManager.getInstance(appContext).sendMsgToPluginCenter();
                    break;
                // Every state code not listed above is reported as a net message.
                default:
                    sendUpdates = false;
                    PluginCenterDataManager.getInstance(appContext)
                            .sendMsgToPluginCenterUpdateNet(packageName);
                    break;
            }
        }


        /**
         * Reads data's fields before checking sendUpdates, so data must not be null even when
         * nothing is forwarded. The message uses this row's packageName, not pkgName.
         */
        @Override
        public void onDownloadUpdate(String pkgName, PluginInstallManager.DownloadProgressData data) {
            int currentBytes = data.currentBytes;
            int totalBytes = data.totalBytes;
            if (sendUpdates) {
                PluginCenterDataManager.getInstance(appContext)
                        .sendMsgToPluginCenterUpdateDownload(packageName, currentBytes, totalBytes);
            }
            if (BaseConfiger.isDebug()) {
                Log.d("PluginCenterListItemView", "packageName = " + pkgName);
                Log.d("PluginCenterListItemView", "downloading...currentBytes = " + currentBytes
                        + " totalBytes = " + totalBytes);
            }
        }
    }
}
