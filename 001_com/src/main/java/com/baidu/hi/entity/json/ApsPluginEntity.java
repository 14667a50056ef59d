/*
 * Carries a plugin invocation request: method name, package name, a parameter string and an
 * InvokeCallback, plus flags for the install flow. All state is reached through plain getters and
 * setters. The two finish flags start as true and can be changed, while the alert flag is fixed.
 */
package com.baidu.hi.entity.json;

import com.baidu.hi.BaseEntity;
import com.baidu.searchbox.plugin.api.InvokeCallback;

public class ApsPluginEntity extends BaseEntity {
    //指定的接口方法名
    private String methodName;
    //指定的包名
    private String packageName;
    //指定的插件传递参数
    private String pluginParam;
    //插件执行回调
    private InvokeCallback callback;
    //是否弹出安装提示框
    private static final boolean alert = true;
    //安装完是否执行接口
    private boolean installedFinish = true;
    //取消安装是否执行接口
    private boolean cancelFinish = true;

    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPluginParam() {
        return pluginParam;
    }

    public void setPluginParam(String pluginParam) {
        this.pluginParam = pluginParam;
    }

    public InvokeCallback getCallback() {
        return callback;
    }

    public void setCallback(InvokeCallback callback) {
        this.callback = callback;
    }

    public boolean isAlert() {
        return alert;
    }

    public boolean isInstalledFinish() {
        return installedFinish;
    }

    public void setInstalledFinish(boolean installedFinish) {
        this.installedFinish = installedFinish;
    }

    public boolean isCancelFinish() {
        return cancelFinish;
    }

    public void setCancelFinish(boolean cancelFinish) {
        this.cancelFinish = cancelFinish;
    }
}
