/*
 * Lets the user choose which app should handle the intent that launched this activity, and offers
 * a list-header row for downloading and installing the browser package. onCreate first works on a
 * reduced copy of the launching intent and checks a stored "always" package. It then builds the
 * header and the app list, or forwards the intent and finishes. Download, pause and resume go
 * through a shared download helper, and downloadState records the button phase. A package-added
 * receiver closes the screen once the browser package is installed.
 */
package com.baidu.browser.sailor.feature.appswitch;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.browser.core.util.BdLog;
import com.baidu.browser.sailor.util.ResourceUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class AppSwitchActivity extends Activity {

    /**
     * Set to this activity in onCreate; the helper, the preferences and the system-service calls
     * below all use it.
     */
    Context context;

    private BdDownloadHelper downloadHelper;
    /**
     * Square progress indicator from the header, bound in bindHeader; it stays null if onCreate
     * never reaches bindHeader, hence the null checks in the download methods.
     */
    BdSquareProgressView progressView;
    /**
     * 下载按钮状态
     * 初始化状态与安装状态：1
     * 下载中状态： 2
     * 下载暂停状态： 3
     */
    int downloadState = 0;

    // 浏览器安装包名
    String appPackage = "com.baidu.browser.apps";
    /**
     * List of candidate apps; the browser header is added as its first row.
     */
    BdAppListView appList;

    RadioButton headerRadio;
    Button downloadButton;
    CheckBox alwaysCheckBox;
    Button okButton;

    /**
     * Adapter built from the copied intent; isBrowserAppFound decides, together with the scheme
     * check, whether the chooser is shown at all.
     */
    AppListAdapter listAdapter;
    private PackageManager packageManager;

    /**
     * Working copy made by copyIntent; it is used for launching, the scheme check and the log
     * written before install.
     */
    Intent intent;
    /**
     * Schemes for which the chooser is still shown even when the adapter finds no browser app; any
     * other scheme is forwarded straight on.
     */
    private static final String[] SCHEMES = { "http", "https", "file", "flyflow", "bdread" };

    /**
     * Stays null until onCreate assigns it just before bindHeader, because bindHeader may restart
     * a partial download.
     */
    private String downloadUrl;
    /**
     * Non-null only after onCreate has registered it, so onDestroy knows whether to unregister.
     */
    private PackageAddedReceiver packageReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The helper listener is registered here and removed in onDestroy, so the two calls must
        // stay paired.
        super.onCreate(savedInstanceState);
        context = this;
        packageManager = getPackageManager();
        downloadHelper = BdDownloadHelper.getInstance(context);
        downloadHelper.addListener(mDownloadListener);

        // hide the window title
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // copy the original intent
        intent = copyIntent();

        // Preferences shared with AppSwitchUtils; they hold the "always" package and the header's
        // title, description, logo path and version.
        SharedPreferences sharedPrefs =
                context.getSharedPreferences(AppSwitchUtils.prefsName, 0);

        String always = sharedPrefs.getString("always_package", "");
        // An empty value means no default app was remembered, and the chooser UI is built as
        // usual.
        if (!TextUtils.isEmpty(always)) {
            BdLog.i("showWindow - always package:" + always);
            // The remembered app is launched directly only if isPackageUpToDate accepts it; for
            // the browser package this also means its version is not older than the stored one.
            if (isPackageUpToDate(always)) {
                intent.setPackage(always);
                try {
                    context.startActivity(intent);
                } catch (Exception e) {
                    BdLog.e(e.toString());
                } finally {
                    finish();
                }
            } else { // to see if the apk downloaded
                // An out-of-date remembered app with a finished download leads to the installer,
                // which also finishes this activity.
                if (isDownloaded()) {
                    installDownloadedApk();
                }
            }
        }
        // requestWindowFeature above must run before this call, or the platform rejects the
        // no-title request.
        setContentView(ResourceUtils.getResId(this, "sailor_appswitch_main_activity", "layout"));

        // setup 'always use this' checkbox
        if (!TextUtils.isEmpty(always)) {
            // Once a default app is remembered, the "always use this" option is hidden.
            findViewById(ResourceUtils.getResId(this, "sailor_appswitch_groupAlways", "id"))
                    .setVisibility(View.GONE);
        }

        // setup list
        okButton = (Button) findViewById(ResourceUtils.getResId(this, "sailor_appswitch_btnok",
                "id"));
        okButton.setOnClickListener(okClickListener);
        alwaysCheckBox = (CheckBox) findViewById(ResourceUtils.getResId(this,
                "sailor_appswitch_btnAlways", "id"));
        appList = (BdAppListView) findViewById(ResourceUtils.getResId(this,
                "sailor_appswitch_activityList", "id"));

        // The header is inflated with appList as the layout parent but not attached (false), so
        // the list's layout params apply when addHeaderView adds it.
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup headerView = (ViewGroup) inflater.inflate(
                ResourceUtils.getResId(this, "sailor_appswitch_list_header", "layout"), appList,
                false);
        // bindHeader may go on with a partial download: the address is needed by then
        downloadUrl = "http://download.example/browser_AndroidPhone_1015084q.apk";
        bindHeader(headerView);

        // how many list items fit between the title bars and the bottom buttons
        DisplayMetrics dm = new DisplayMetrics();
        dm = getResources().getDisplayMetrics();
        // Integer division drops the remainder: with a 1920 px screen, a 96 px title bar counted
        // twice, a 144 px bottom bar and 120 px items, (1920 - 192 - 144) / 120 = 13 items.
        int screenHeight = dm.heightPixels;
        int statusHeight =
                getResources().getDimensionPixelOffset(
                        ResourceUtils.getDimenId(this, "sailor_appswitch_main_at_tilte_h"));
        int itemHeight =
                getResources().getDimensionPixelOffset(
                        ResourceUtils.getDimenId(this, "sailor_appswitch_list_item_height"));
        int bottomHeight =
                getResources().getDimensionPixelOffset(
                        ResourceUtils.getDimenId(this, "sailor_appswitch_main_at_bottom_h"));
        int itemCount = (screenHeight - statusHeight * 2 - bottomHeight) / itemHeight;
        appList.setMaxListItem(itemCount);
        // The header is added before setAdapter and so takes position 0, which setItemChecked(0,
        // true) below preselects.
        appList.addHeaderView(headerView, null, true);

        listAdapter = new AppListAdapter(this, intent);
        // The chooser is shown if the adapter found the browser app or the scheme is in SCHEMES;
        // otherwise the intent is re-sent without the chooser.
        if (listAdapter.isBrowserAppFound() || isSchemeSupported()) {

            appList.setAdapter(listAdapter);
            appList.setItemsCanFocus(false);
            appList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            appList.setItemChecked(0, true);
            appList.setOnItemClickListener(itemClickListener);
        } else {
            // A fresh copy is used because the working copy may carry a package set earlier in
            // onCreate.
            Intent new_intent = copyIntent();
            BdLog.i("com.baidu.browser.apps doesn't support " + intent.toString());
            try {
                context.startActivity(new_intent);
            } catch (Exception e) {
                BdLog.e(e.toString());
            } finally {
                finish();
            }
            // Returning here skips the receiver registration, which is why onDestroy checks
            // packageReceiver for null.
            return;
        }

        // The "package" data scheme is required, because package-added broadcasts carry a package:
        // URI and a filter without it would not match them.
        packageReceiver = new PackageAddedReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        registerReceiver(packageReceiver, filter);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guards the path where onCreate returned before registering the receiver.
        if (packageReceiver != null) {
            unregisterReceiver(packageReceiver);
            packageReceiver = null;
        }
        // Pairs with addListener in onCreate so the helper stops calling into this activity after
        // it is destroyed.
        downloadHelper.removeListener(mDownloadListener);
    }

    /**
     * Fills the header from preferences, falling back to built-in strings and logo, then decides
     * between showing the selectable radio and the download controls.
     */
    private void bindHeader(ViewGroup parentView) {

        // header title
        ((TextView) parentView.findViewById(ResourceUtils.getResId(this,
                "sailor_appswitch_list_head_title", "id")))
                .setText(context.getSharedPreferences(AppSwitchUtils.prefsName, 0).getString(
                        "key_header_package_name", "")
                        .equals("")
                        ? getResources().getString(
                                ResourceUtils.getStringId(this, "sailor_appswitch_list_header"))
                        : context.getSharedPreferences(AppSwitchUtils.prefsName, 0).getString(
                                "key_header_package_name", ""));

        // header description
        ((TextView) parentView.findViewById(ResourceUtils.getResId(this,
                "sailor_appswitch_list_head_description", "id")))
                .setText(context.getSharedPreferences(AppSwitchUtils.prefsName, 0).getString(
                        "key_header_package_desc", "")
                        .equals("")
                        ? getResources().getString(
                                ResourceUtils
                                        .getStringId(this, "sailor_appswitch_list_head_des"))
                        : context.getSharedPreferences(AppSwitchUtils.prefsName, 0).getString(
                                "key_header_package_desc", ""));

        // browser logo
        ImageView iconView = (ImageView) parentView.findViewById(ResourceUtils.getResId(this,
                "sailor_appswitch_icon", "id"));
        // An empty stored path yields a File that normally does not exist, so the built-in logo is
        // used.
        File iconFile =
                new File(context.getSharedPreferences(AppSwitchUtils.prefsName, 0).getString(
                        "key_header_package_logo_file", ""));
        if (iconFile.exists()) {
            iconView.setImageURI(Uri.fromFile(iconFile));
        } else {
            iconView.setImageResource(ResourceUtils.getDrawableId(this,
                    "sailor_appswitch_logo_baidu_browser"));
        }

        headerRadio = (RadioButton) parentView.findViewById(ResourceUtils.getResId(this,
                "sailor_appswitch_ListHead_BtnRadio", "id"));
        downloadButton = (Button) parentView.findViewById(ResourceUtils.getResId(this,
                "sailor_appswitch_btnDownload", "id"));
        downloadButton.setOnClickListener(downloadClickListener);
        progressView = (BdSquareProgressView) parentView.findViewById(ResourceUtils.getResId(this,
                "sailor_appswitch_downloadIndicator", "id"));

        // The radio is shown and downloading is hidden when the browser package is installed and
        // current, or its APK has already been downloaded.
        if (isPackageUpToDate("com.baidu.browser.apps")) {
            headerRadio.setVisibility(View.VISIBLE);
            downloadButton.setVisibility(View.GONE);
        } else if (isDownloaded()) {
            headerRadio.setVisibility(View.VISIBLE);
            downloadButton.setVisibility(View.GONE);
        } else {
            int progress = 0;
            // A zero total size means nothing is known of a download, and it also avoids dividing
            // by zero.
            if (downloadHelper.mTotalSize != 0L) {
                // The long arithmetic keeps large byte counts from overflowing: 2,500,000 of
                // 10,000,000 bytes gives 250,000,000 / 10,000,000 = 25 percent.
                progress = (int) (downloadHelper.mCurFilePos * 100L / downloadHelper.mTotalSize);
                // A position past the total means the saved state does not match the file, so the
                // saved download id is cleared and the progress reset.
                if (progress > 100) {
                    BdDownloadHelper.getInstance(context).saveDownloadId("");
                    progress = 0;
                }
            }

            // The download controls appear only when checkNetwork returns false; downloadState is
            // then 2, 3 or 1 for downloading, paused or idle.
            if (!AppSwitchUtils.checkNetwork(context)) {
                headerRadio.setVisibility(View.GONE);
                downloadButton.setVisibility(View.VISIBLE);
                progressView.setProgress(progress);
                if (BdDownloadHelper.getInstance(context).isDownloading()) {
                    progressView.setVisibility(View.VISIBLE);
                    downloadButton.setText(ResourceUtils.getStringId(this,
                            "sailor_appswitch_btn_downlaoding"));
                    downloadState = 2;
                } else if (BdDownloadHelper.getInstance(context).isPaused()) {
                    downloadButton.setText(ResourceUtils.getStringId(this,
                            "sailor_appswitch_btn_resume_downlaod"));
                    downloadState = 3;
                } else {
                    downloadState = 1;
                    progressView.setVisibility(View.GONE);
                }
            } else {
                headerRadio.setVisibility(View.VISIBLE);
                downloadButton.setVisibility(View.GONE);
                // A partial download with progress above zero is restarted automatically in this
                // branch, and the progress bar stays visible.
                if (progress > 0) {
                    progressView.setProgress(progress);
                    progressView.setVisibility(View.VISIBLE);
                    downloadHelper.startDownload(downloadUrl);
                    downloadState = 2;
                }
            }

        }
    }

    /**
     * Any package other than the browser counts as up to date once installed. A missing package
     * makes getPackageInfo throw, which the outer catch turns into false.
     */
    boolean isPackageUpToDate(String packageName) {
        try {
            PackageInfo info = packageManager.getPackageInfo(packageName, 1);
            if (packageName.equals("com.baidu.browser.apps")) {
                long nVer = 0L;
                String ver =
                        context.getSharedPreferences(AppSwitchUtils.prefsName, 0).getString(
                                "key_header_package_ver", "");
                // With no stored version, nVer stays 0, so any installed version that parses is
                // accepted.
                if (TextUtils.isEmpty(ver)) {
                    nVer = 0;
                } else {
                    try {
                        nVer = AppSwitchUtils.parseVersion(ver);
                    } catch (NumberFormatException e) {
                        // A stored version that cannot be parsed is treated as satisfied rather
                        // than blocking the installed app.
                        return true;
                    }
                }
                long infoVer = 0;
                try {
                    infoVer = AppSwitchUtils.parseVersion(info.versionName);
                } catch (Exception e) {
                    // An installed versionName that cannot be parsed, or a null one, counts as out
                    // of date.
                    return false;
                }
                if (infoVer >= nVer) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return true;
            }
        } catch (Exception e) {
            return false;
        }

    }

    /**
     * 作用：
     * 复制intent,便于重新跳转
     * 
     * 入参：
     * 无
     * 
     * 返回值：
     * Intent
     */
    private Intent copyIntent() {
        // Only action, data and MIME type are copied; extras, flags and any component of the
        // launching intent are dropped.
        Intent newIntent = new Intent();
        newIntent.setAction(getIntent().getAction());
        newIntent.setData(getIntent().getData());
        String newDataType = getIntent().getType();
        if (!TextUtils.isEmpty(newDataType)) {
            newIntent.setType(newDataType);
        }
        return newIntent;
    }

    /**
     * 作用：
     * 检查intent的scheme是否在支持列表中
     * 
     * 入参：
     * 无
     * 
     * 返回值：
     * boolean
     */
    private boolean isSchemeSupported() {
        boolean bSupported = false;

        // A URI with no scheme gives null here, which matches no entry, so the result is false.
        String scheme = intent.getScheme();
        for (String supported : SCHEMES) {
            if (supported.equals(scheme)) {
                bSupported = true;
                break;
            }
        }
        return bSupported;
    }

    final boolean isDownloaded() {

        // Reports whether the shared helper has a finished download; callers use it to prefer
        // installing over downloading again.
        return BdDownloadHelper.getInstance(context).isDownloadSuccess();
    }

    final void installDownloadedApk() {
        // The intent details are saved to disk before the installer starts, since this activity
        // finishes right after.
        writeIntentLog(intent);

        Intent install = new Intent();
        install.setAction(Intent.ACTION_VIEW);
        // Points the system package installer at the APK path from AppSwitchUtils.
        install.setDataAndType(Uri.fromFile(new File(AppSwitchUtils.APK_PATH)),
                "application/vnd.android.package-archive");
        context.startActivity(install);
        finish();
    }

    /**
     * Field initializers run before onCreate, so these listener objects get the activity reference
     * before any view exists.
     */
    private View.OnClickListener downloadClickListener = new DownloadClickListener(this);

    private View.OnClickListener okClickListener = new OkClickListener(this);

    /**
     * Checks for an active, available network before asking the helper to download; without one it
     * only shows a toast, and the state stays unchanged.
     */
    protected void startDownload() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo =
                connectivityManager.getActiveNetworkInfo();
        if ((networkInfo != null) && networkInfo.isAvailable()) {
            downloadHelper.startDownload(downloadUrl);
            if (downloadButton != null) {
                downloadButton.setText(ResourceUtils.getStringId(this,
                        "sailor_appswitch_btn_downlaoding"));
            }
            if (progressView != null) {
                progressView.setVisibility(View.VISIBLE);
            }
            downloadState = 2;
        } else {
            Toast.makeText(
                    context,
                    context.getResources().getString(
                            ResourceUtils.getStringId(this, "sailor_appswitch_no_network")),
                    Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Pausing sets the button text back to the download label and downloadState to 3, the paused
     * state bindHeader also reports.
     */
    protected void pauseDownload() {
        downloadHelper.pauseDownload();
        if (downloadButton != null) {
            downloadButton.setText(ResourceUtils.getStringId(this, "sailor_appswitch_btn_downlaod"));
        }
        downloadState = 3;
    }

    /**
     * Resuming restarts the helper with the same URL and disables the OK button while the download
     * runs; like startDownload, it does nothing but toast when offline.
     */
    protected void resumeDownload() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isAvailable()) {
            downloadHelper.startDownload(downloadUrl);
            downloadState = 2;
            if (okButton != null) {
                okButton.setEnabled(false);
            }
            if (downloadButton != null) {
                downloadButton.setText(ResourceUtils.getStringId(this,
                        "sailor_appswitch_btn_downlaoding"));
            }
            if (progressView != null) {
                progressView.setVisibility(View.VISIBLE);
            }
        } else {
            Toast.makeText(
                    context,
                    context.getResources().getString(
                            ResourceUtils.getStringId(this, "sailor_appswitch_no_network")),
                    Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * This listener is what onCreate registers with the helper and onDestroy removes.
     */
    private BdDownloadHelper.DownloadListener mDownloadListener = new DownloadStateDispatcher(this);

    private AdapterView.OnItemClickListener itemClickListener = new AppItemClickListener(this);

    Handler handler = new DownloadHandler(this);

    /**
     * Writes "version:1;action:…;data:…;type:…" with empty values for absent fields. A missing
     * action, for example, gives "version:1;action:;data:…". The file name uses the current time
     * in milliseconds, so each call writes a new file; errors are only logged.
     */
    private void writeIntentLog(Intent intent) {
        StringBuilder sb = new StringBuilder();
        sb.append("version:1;action:");
        if (!TextUtils.isEmpty(intent.getAction())) {
            sb.append(intent.getAction());
        }
        sb.append(";data:");
        if (!TextUtils.isEmpty(intent.getDataString())) {
            sb.append(intent.getDataString());
        }
        sb.append(";type:");
        if (!TextUtils.isEmpty(intent.getType())) {
            sb.append(intent.getType());
        }
        FileOutputStream fos = null;
        try {
            File infoFile =
                    new File(AppSwitchUtils.APP_SWITCH_DIR + "baidubrowser_extra_"
                            + System.currentTimeMillis() + ".md5");
            if (!infoFile.exists()) {
                infoFile.createNewFile();
            }
            fos = new FileOutputStream(infoFile);
            // getBytes without an argument encodes with the platform's default charset.
            fos.write(sb.toString().getBytes());
        } catch (FileNotFoundException e) {
            BdLog.e(e.toString());
        } catch (IOException e) {
            BdLog.e(e.toString());
        } finally {
            // fos stays null if opening failed, so close is attempted only on a stream that was
            // opened.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    BdLog.e(e.toString());
                }
            }
        }
    }

    /**
     * Reacts when the browser package finishes installing while this activity is alive: it
     * switches the header to the radio, saves the intent log and closes the screen.
     */
    private class PackageAddedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
                // The data string has the form package:<name>, so endsWith matches on the
                // installed package name.
                if (intent.getDataString().endsWith("com.baidu.browser.apps")) {
                    headerRadio.setVisibility(View.VISIBLE);
                    downloadButton.setVisibility(View.GONE);
                    progressView.setVisibility(View.GONE);
                    writeIntentLog(AppSwitchActivity.this.intent);
                    finish();
                }
            }
        }
    }

}
