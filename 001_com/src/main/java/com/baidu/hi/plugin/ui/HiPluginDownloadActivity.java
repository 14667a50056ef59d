package com.baidu.hi.plugin.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.hi.plugin.HiPluginDownloadManager;
import com.baidu.searchbox.aps.center.install.api.PluginInstallManager;

/**
 * Shows the download of one plugin (name, percent and progress bar) while it runs; it closes
 * when the plugin leaves the downloading states, and its button cancels the install.
 */
public class HiPluginDownloadActivity extends Activity implements HiPluginDownloadManager.HiPluginDownloadCallback {

    private String packageName;
    private TextView percentView;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        packageName = getIntent().getStringExtra(HiPluginDownloadManager.INTENT_EXTRA_PACKAGE_NAME);
        String pluginName = getIntent().getStringExtra(HiPluginDownloadManager.INTENT_EXTRA_PLUGIN_NAME);
        int status = getIntent().getIntExtra(HiPluginDownloadManager.INTENT_EXTRA_PLUGIN_DOWNLOAD_STATUS, 1);
        if (packageName == null || !HiPluginDownloadManager.isDisplayDownloadUI(status)) {
            finish();
            return;
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);
        TextView nameView = new TextView(this);
        nameView.setText(pluginName == null ? packageName : pluginName);
        root.addView(nameView);
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        root.addView(progressBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        percentView = new TextView(this);
        percentView.setText("0%");
        root.addView(percentView);
        Button cancel = new Button(this);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PluginInstallManager.getInstance(getApplicationContext()).cancelInstall(packageName);
                finish();
            }
        });
        root.addView(cancel);
        setContentView(root);

        HiPluginDownloadManager.getInstance(this).registerCallback(this);
    }

    @Override
    protected void onDestroy() {
        HiPluginDownloadManager.getInstance(this).unregisterCallback(this);
        super.onDestroy();
    }

    @Override
    public void onStateChanged(String packageName, final int status) {
        if (!this.packageName.equals(packageName)) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!HiPluginDownloadManager.isDisplayDownloadUI(status)) {
                    finish();
                }
            }
        });
    }

    @Override
    public void onDownloadUpdate(String packageName, final long totalBytes, final long currentBytes) {
        if (!this.packageName.equals(packageName) || totalBytes <= 0) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int percent = (int) (currentBytes * 100 / totalBytes);
                progressBar.setProgress(percent);
                percentView.setText(percent + "%");
            }
        });
    }
}
