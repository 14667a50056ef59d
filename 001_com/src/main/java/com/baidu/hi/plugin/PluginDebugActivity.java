/*
 * Provides a debug screen for driving the plugin framework by hand: a text field holds a plugin
 * package name, and buttons load its installed info, install, uninstall, refresh network data,
 * open the plugin center or detail pages, or invoke a plugin method. Every operation goes through
 * the HiPluginAPIManager singleton and reports back through callbacks. The callbacks map numeric
 * codes to readable names, log them, and post a toast through a main-looper Handler. onCreate
 * wires the views and then calls init(), which creates that Handler, registers the update and
 * state listeners, and starts plugin initialisation on a background thread; onDestroy removes the
 * listeners again.
 */
package com.baidu.hi.plugin;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.hi.R;
import com.baidu.hi.utils.LogUtil;
import com.baidu.megapp.pm.MAPackageInfo;
import com.baidu.searchbox.aps.center.init.manager.PluginInitManager;
import com.baidu.searchbox.aps.center.install.api.PluginInstallCallback;
import com.baidu.searchbox.aps.center.install.api.PluginInstallManager;
import com.baidu.searchbox.aps.center.install.api.PluginStateChangeListener;
import com.baidu.searchbox.aps.center.install.api.PluginUninstallCallback;
import com.baidu.searchbox.aps.center.net.manager.PluginNetManager;
import com.baidu.searchbox.plugin.api.InvokeCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 插件调试页, 完成安装, 更新, 卸载等操作
 */
public class PluginDebugActivity extends Activity {

    /**
     * Written into the input field in onCreate before init() runs, so the state listener that
     * init() registers is keyed to this name.
     */
    private static final String DEFAULT_PACKAGE_NAME = "com.hi.uber";
    /**
     * Method name that the invoke button passes to startInvoke.
     */
    private static final String DEFAULT_INVOKE_METHOD = "test_invoke_host";
    private static final String TAG = "PluginDebugActivity";
    private EditText mDownloadUrlView;
    TextView mMessageView;
    /**
     * Bound to the main looper and created in init(); callbacks and getInputPackageName post their
     * UI work through it, so it must exist before any of them run.
     */
    Handler mHandler;
    /**
     * Set by startLoad and read only by parseInstalledPackageInfo; null when the last lookup found
     * nothing.
     */
    private MAPackageInfo mInstalledPackageInfo;

    /**
     * Only logs that an update happened; it is registered in init() and removed in onDestroy().
     */
    private final PluginNetManager.UpdateListener mUpdateListener = new PluginNetManager.UpdateListener() {
        @Override
        public void onUpdated() {
            LogUtil.APSD(TAG, "PluginNetManager.UpdateListener.onUpdated");
        }
    };

    /**
     * 处理结果回调, 更新UI
     */
    private final PluginStateChangeListener mPluginStateChangListener = new PluginStateChangeListener() {
        @Override
        public void onDownloadUpdate(String packageName,final  PluginInstallManager.DownloadProgressData data) {
            LogUtil.APSD(TAG, "PluginStateChangeListener.onDownloadUpdate"
                    + " packageName: " + packageName
                    + " totalBytes: " + data.totalBytes
                    + " currentBytes: " + data.currentBytes);
        }

        // Maps the status code to a readable name; codes the switch does not list keep "unknown",
        // e.g. status 15 logs and toasts "unknown". The toast is posted to the main thread, while
        // the log line is written on whichever thread delivered the callback.
        @Override
        public void onStateChanged(String packageName, int status) {

            String info = "unknown";
            Runnable action;

            switch (status) {
            case 0:
                info = "INSTALL_STATE_CODE_NO_DATA";
                break;
            case 1:
                info = "INSTALL_STATE_CODE_NOT_INSTALL";
                break;
            case 10:
                info = "INSTALL_STATE_CODE_INSTALL_DOWNLOADING";
                break;
            case 2:
                info = "INSTALL_STATE_CODE_INSTALLED";
                break;
            case 11:
                info = "INSTALL_STATE_CODE_INSTALL_INSTALLING";
                break;
            case 12:
                info = "INSTALL_STATE_CODE_INSTALL_PAUSE";
                break;
            case 14:
                info = "INSTALL_STATE_CODE_INSTALL_ERROR";
                break;
            case 3:
                info = "INSTALL_STATE_CODE_HAS_UPDATE";
                break;
            case 20:
                info = "INSTALL_STATE_CODE_UPDATE_DOWNLOADING";
                break;
            case 21:
                info = "INSTALL_STATE_CODE_UPDATE_INSTALLING";
                break;
            case 22:
                info = "INSTALL_STATE_CODE_UPDATE_PAUSE";
                break;
            case 24:
                info = "INSTALL_STATE_CODE_UPDATE_ERROR";
                break;
            case 13:
                info = "INSTALL_STATE_CODE_INSTALL_NET_DATA";
                break;
            case 23:
                info = "INSTALL_STATE_CODE_UPDATE_NET_DATA";
                break;
            }

            // info is reassigned inside the switch, so it is not effectively final; this final
            // copy is what lets the anonymous Runnable capture it.
            final String finalInfo = info;
            action = new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(PluginDebugActivity.this,
                            finalInfo, Toast.LENGTH_LONG)
                            .show();
                }
            };
            mHandler.post(action);
            LogUtil.APSD(TAG, "PluginStateChangeListener.onStateChanged"
                    + " packageName: " + packageName
                    + " status: " + status
                    + " info: " + finalInfo);
        }
    };

    private final InvokeCallback mInvokeCallback = new InvokeCallback() {
        // Same pattern as the state listener: the default branch yields "unknown", and the toast
        // goes through mHandler so it shows on the main thread.
        @Override
        public void onResult(final int result,final String msg) {
            final String info;

            switch (result) {
            case 0:
                info = "STATUS_CODE_SUCCESS";
                break;
            case -2:
                info = "STATUS_CODE_NOT_INSTALL";
                break;
            case -3:
                info = "STATUS_CODE_LOAD_CLASS_ERROR";
                break;
            case -1:
                info = "STATUS_CODE_NOT_SUPPORT";
                break;
            case -4:
                info = "STATUS_CODE_INTERCEPT";
                break;
            default:
                info = "unknown";
            }

            Runnable action = new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(PluginDebugActivity.this,
                            info, Toast.LENGTH_LONG)
                            .show();
                }
            };
            mHandler.post(action);

            LogUtil.APSD(TAG, "InvokeCallback.onResult: " + result
                    + " status: " + info
                    + " info: " + msg);

        }
    };

    /**
     * The Handler must be created first, because the getInputPackageName() call below may post a
     * toast through it.
     */
    private void init() {

        mHandler = new Handler(Looper.getMainLooper());
        HiPluginAPIManager.getInstance().addUpdateListener(this, mUpdateListener);
        HiPluginAPIManager.getInstance()
                .addStateChangeListener(this, getInputPackageName(), mPluginStateChangListener);

        // doInit runs on a separate thread named "init_local_plugin_debug"; once it reports
        // onFinish, a network data refresh is started, so updateNetData always follows local
        // initialisation.
        new Thread(new Runnable() {
            @Override
            public void run() {

                HiPluginAPIManager
                        .getInstance()
                        .doInit(PluginDebugActivity.this, new PluginInitManager.InitCallback() {
                            @Override
                            public void onInited(String packageName) {
                                LogUtil.APSD(TAG, "PluginInitManager.InitCallback.onInited " + packageName);
                            }

                            @Override
                            public void onFinish() {
                                LogUtil.APSD(TAG, "PluginInitManager.InitCallback.onFinish");
                                HiPluginAPIManager
                                        .getInstance()
                                        .updateNetData(PluginDebugActivity.this);

                            }
                        });

            }
        }, "init_local_plugin_debug").start();
    }

    /**
     * Requires mInstalledPackageInfo to be non-null, which startLoad checks first. If put()
     * throws, the trace is printed and the object is returned with whatever keys were added before
     * the failure.
     */
    private JSONObject parseInstalledPackageInfo() {
        MAPackageInfo info = mInstalledPackageInfo;

        JSONObject result = new JSONObject();
        try {
            result.put("packageName", info.packageName);
            result.put("versionCode", info.versionCode);
            result.put("verisonName", info.versionName);
            result.put("processMode", info.processMode);
            result.put("srcApkPath", info.srcApkPath);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Returns the field's text. When the field is empty it posts a prompt toast and returns an
     * empty name, and callers still go on to use that name.
     */
    String getInputPackageName() {

        String packageName = mDownloadUrlView.getText().toString();

        if (TextUtils.isEmpty(packageName)) {

            Runnable action = new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(PluginDebugActivity.this, "请输入插件包名", Toast.LENGTH_LONG)
                            .show();
                }
            };

            mHandler.post(action);

            packageName = "";

        }

        return packageName;
    }

    /**
     * The views must be found before init() runs, because init() reads the package field; that is
     * why init() comes last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plugin_debug);

        mDownloadUrlView = (EditText) findViewById(R.id.download_url);
        mDownloadUrlView.setText(DEFAULT_PACKAGE_NAME);

        mMessageView = (TextView) findViewById(R.id.message);

        Button mLoadButton = (Button) findViewById(R.id.load_button);
        mLoadButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The buttons below all read the package name at click time, so editing the field
                // retargets each operation.
                startLoad(getInputPackageName());
            }
        });

        Button mInstallButton = (Button) findViewById(R.id.install_button);
        mInstallButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                startInstall(getInputPackageName());
            }
        });

        Button mUninstallButton = (Button) findViewById(R.id.do_uninstall_button);
        mUninstallButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                startUninstall(getInputPackageName());
            }
        });

        Button mUpdateNetDataButton = (Button) findViewById(R.id.do_update_net_data);
        mUpdateNetDataButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                HiPluginAPIManager
                        .getInstance()
                        .updateNetData(PluginDebugActivity.this);

            }
        });

        Button mPluginCenterButton = (Button) findViewById(R.id.do_plugin_center);
        mPluginCenterButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                HiPluginAPIManager
                        .getInstance()
                        .startPluginCenterActivity(PluginDebugActivity.this);
            }
        });

        Button mPluginDetailButton = (Button) findViewById(R.id.do_plugin_detail);
        mPluginDetailButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                HiPluginAPIManager
                        .getInstance()
                        .startPluginDetailActivity(PluginDebugActivity.this);
            }
        });

        Button mInvokeButton = (Button) findViewById(R.id.do_invoke_plugin);
        mInvokeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                startInvoke(getInputPackageName(), DEFAULT_INVOKE_METHOD);

            }

        });

        init();
    }

    @Override
    protected void onDestroy() {
        HiPluginAPIManager.getInstance().removeUpdateListener(this, mUpdateListener);
        HiPluginAPIManager.getInstance()
                .removeStateChangeListener(this, getInputPackageName(), mPluginStateChangListener);
        super.onDestroy();
    }

    void startInstall(final String packageName) {

        // Maps install result codes 1 to 4 to names, e.g. result 3 gives
        // "RESULT_CODE_NEED_RESTART"; any other code gives "unknown".
        PluginInstallCallback callback = new PluginInstallCallback() {
            @Override
            public void onResult(String packageName,final  int result,final  String msg) {

                Runnable action;

                final String info;

                switch (result) {
                case 1:
                    info = "RESULT_CODE_SUCCESS";
                    break;
                case 2:
                    info = "RESULT_CODE_FAIL";
                    break;
                case 3:
                    info = "RESULT_CODE_NEED_RESTART";
                    break;
                case 4:
                    info = "RESULT_CODE_CANCEL";
                    break;
                default:
                    info = "unknown";

                }

                action = new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(PluginDebugActivity.this,
                                info, Toast.LENGTH_LONG)
                                .show();
                    }
                };

                mHandler.post(action);
                LogUtil.APSD(TAG, "PluginInstallCallback.onResult"
                        + " packageName: " + packageName
                        + " result: " + result
                        + " status: " + info
                        + " info: " + msg);
            }
        };

        HiPluginAPIManager
                .getInstance()
                .startInstall(this, packageName, callback);
    }

    /**
     * Calls the plugin with the single argument "Hello"; the outcome arrives in mInvokeCallback
     * rather than as a return value.
     */
    void startInvoke(String packageName, String methodName) {

        HiPluginAPIManager
                .getInstance()
                .invokePlugin(this, packageName, methodName, "",
                        null, null, mInvokeCallback, null,
                        286261248,
                        new Object[]{"Hello"});
    }

    /**
     * Runs from a click on the main thread, so the found branch sets the text directly; the
     * not-found branch goes through mHandler instead.
     */
    void startLoad(String packageName) {

        mInstalledPackageInfo = HiPluginAPIManager
                .getInstance().getPackageInfo(this, packageName);
        if (mInstalledPackageInfo != null) {
            JSONObject json = parseInstalledPackageInfo();
            mMessageView.setText(json.toString());
        } else {
            Runnable action = new Runnable() {
                @Override
                public void run() {
                    mMessageView.setText("未找到安装信息");
                    Toast.makeText(PluginDebugActivity.this, "未找到安装信息", Toast.LENGTH_LONG)
                            .show();
                }
            };
            mHandler.post(action);
        }
    }

    void startUninstall(String packageName) {

        // Only result code 1 counts as success; every other code shows the failure toast.
        PluginUninstallCallback callback = new PluginUninstallCallback() {
            @Override
            public void onResult(String packageName,final  int resultCode) {

                LogUtil.APSD(TAG, "PluginUninstallCallback.onResult"
                        + " packageName: " + packageName
                        + " resultCode: " + resultCode);

                switch (resultCode) {
                case 1:
                    Runnable action = new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(PluginDebugActivity.this, "卸载成功", Toast.LENGTH_LONG)
                                    .show();
                        }
                    };
                    mHandler.post(action);
                    break;
                default:
                    // The action variable declared under case 1 is in scope for the whole switch
                    // body, so the default branch assigns it without declaring it again.
                    action = new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(PluginDebugActivity.this, "卸载失败", Toast.LENGTH_LONG)
                                    .show();
                        }
                    };
                    mHandler.post(action);
                }
            }
        };
        HiPluginAPIManager
                .getInstance()
                .uninstall(this, packageName, callback);
    }

}
