/*
 * Supplies the native side of the page-to-app bridge: the list of modules a web view exposes and a
 * script that defines a global bridge object inside the page. Each getModules call builds fresh
 * module instances in a fixed order and returns them as a new array, so callers get their own
 * copies. Every function in the script calls window.prompt with a comma-separated message starting
 * with a fixed tag and a command name, so whatever handles the page's prompt dialogs must parse
 * that format and, for the functions that return a value, answer the prompt with the result.
 */
package com.baidu.hi.webapp.core.webview;

import com.baidu.hi.jsbridge.module.JsModule;
import com.baidu.hi.webapp.core.webview.module.DefaultModule;
import com.baidu.hi.webapp.core.webview.module.appnative.NativeARMoneyModule;
import com.baidu.hi.webapp.core.webview.module.appnative.NativeAppModule;
import com.baidu.hi.webapp.core.webview.module.appnative.NativeDialogModule;
import com.baidu.hi.webapp.core.webview.module.appnative.NativeFaceModule;
import com.baidu.hi.webapp.core.webview.module.appnative.NativeFileModule;
import com.baidu.hi.webapp.core.webview.module.appnative.NativeInputModule;
import com.baidu.hi.webapp.core.webview.module.appnative.NativeKickerModule;
import com.baidu.hi.webapp.core.webview.module.appnative.NativeLoadingModule;
import com.baidu.hi.webapp.core.webview.module.appnative.NativeLogModule;
import com.baidu.hi.webapp.core.webview.module.appnative.NativeMenuModule;
import com.baidu.hi.webapp.core.webview.module.appnative.NativeNaviModule;
import com.baidu.hi.webapp.core.webview.module.appnative.NativeNotifyModule;
import com.baidu.hi.webapp.core.webview.module.appnative.NativePageModule;
import com.baidu.hi.webapp.core.webview.module.appnative.NativePicModule;
import com.baidu.hi.webapp.core.webview.module.appnative.NativeQrCodeModule;
import com.baidu.hi.webapp.core.webview.module.appnative.NativeTTSModule;
import com.baidu.hi.webapp.core.webview.module.appnative.NativeTitleModule;
import com.baidu.hi.webapp.core.webview.module.appnative.NativeToastModule;
import com.baidu.hi.webapp.core.webview.module.appnative.NativeVibratorModule;
import com.baidu.hi.webapp.core.webview.module.appnative.NativeVoiceModule;
import com.baidu.hi.webapp.core.webview.module.appnative.NativeWebViewModule;
import com.baidu.hi.webapp.core.webview.module.device.DeviceConnectModule;
import com.baidu.hi.webapp.core.webview.module.device.DeviceLanguageModule;
import com.baidu.hi.webapp.core.webview.module.device.DeviceShakeModule;
import com.baidu.hi.webapp.core.webview.module.device.DevicesModule;
import com.baidu.hi.webapp.core.webview.module.device.GeolocationModule;
import com.baidu.hi.webapp.core.webview.module.sdk.SdkVersionModule;
import com.baidu.hi.webapp.core.webview.module.service.ServiceAccountModule;
import com.baidu.hi.webapp.core.webview.module.service.ServiceAppModule;
import com.baidu.hi.webapp.core.webview.module.service.ServiceChannelModule;
import com.baidu.hi.webapp.core.webview.module.service.ServiceCharacterModule;
import com.baidu.hi.webapp.core.webview.module.service.ServiceCookieModule;
import com.baidu.hi.webapp.core.webview.module.service.ServiceDatabaseModule;
import com.baidu.hi.webapp.core.webview.module.service.ServiceEESessionModule;
import com.baidu.hi.webapp.core.webview.module.service.ServiceEEShareModule;
import com.baidu.hi.webapp.core.webview.module.service.ServiceEmailModule;
import com.baidu.hi.webapp.core.webview.module.service.ServiceHiModule;
import com.baidu.hi.webapp.core.webview.module.service.ServiceLuckyMoneyModule;
import com.baidu.hi.webapp.core.webview.module.service.ServiceMeetingModule;
import com.baidu.hi.webapp.core.webview.module.service.ServiceMergedMsgsModule;
import com.baidu.hi.webapp.core.webview.module.service.ServiceNoteModule;
import com.baidu.hi.webapp.core.webview.module.service.ServicePublicAccountModule;
import com.baidu.hi.webapp.core.webview.module.service.ServiceShareModule;
import com.baidu.hi.webapp.core.webview.module.service.ServiceTaskModule;
import com.baidu.hi.webapp.core.webview.module.service.ServiceWalletModule;

import java.util.ArrayList;
import java.util.List;

public class JsBridgeManager {
    /**
     * Created lazily by getInstance; the class keeps no other state, so the single instance only
     * serves as a shared access point.
     */
    private static JsBridgeManager instance;

    private JsBridgeManager() {
    }

    /**
     * Double-checked locking: the lock is taken only while instance is null, and the second check
     * inside the lock stops two threads that both saw null from each building an object.
     */
    public static JsBridgeManager getInstance() {
        if (instance == null) {
            synchronized (JsBridgeManager.class) {
                if (instance == null) {
                    instance = new JsBridgeManager();
                }
            }
        }
        return instance;
    }

    /**
     * The order of additions is the order of the returned array: a default module, native app
     * features, device information, services, then later modules appended at the end. This code
     * returns 46 modules.
     */
    public JsModule[] getModules() {
        List<JsModule> modules = new ArrayList<>();
        // Default module first, ahead of every named namespace.
        modules.add(new DefaultModule());
        // Native app modules, in alphabetical order of class name up to the web view module.
        modules.add(new NativeAppModule());
        modules.add(new NativeDialogModule());
        modules.add(new NativeFaceModule());
        modules.add(new NativeFileModule());
        modules.add(new NativeInputModule());
        modules.add(new NativeKickerModule());
        modules.add(new NativeLoadingModule());
        modules.add(new NativeLogModule());
        modules.add(new NativeMenuModule());
        modules.add(new NativeNaviModule());
        modules.add(new NativeNotifyModule());
        modules.add(new NativePageModule());
        modules.add(new NativePicModule());
        modules.add(new NativeQrCodeModule());
        modules.add(new NativeTitleModule());
        modules.add(new NativeToastModule());
        modules.add(new NativeVibratorModule());
        modules.add(new NativeWebViewModule());

        // 设备信息相关命名空间
        modules.add(new DeviceConnectModule());
        // Device modules: language, shake, device list and geolocation follow the connection
        // module.
        modules.add(new DeviceLanguageModule());
        modules.add(new DeviceShakeModule());
        modules.add(new DevicesModule());
        modules.add(new GeolocationModule());

        // Service modules: account, app, channel, character and cookie.
        modules.add(new ServiceAccountModule());
        modules.add(new ServiceAppModule());
        modules.add(new ServiceChannelModule());
        modules.add(new ServiceCharacterModule());
        modules.add(new ServiceCookieModule());

        // Service modules for sessions, sharing and email.
        modules.add(new ServiceEESessionModule());
        modules.add(new ServiceEEShareModule());
        modules.add(new ServiceEmailModule());

        // Service module placed on its own between the email and lucky-money modules.
        modules.add(new ServiceHiModule());

        // 红包模块
        modules.add(new ServiceLuckyMoneyModule());

        // 会议模块
        modules.add(new ServiceMeetingModule());

        // 公众号
        modules.add(new ServicePublicAccountModule());

        // Share module between the public-account and task modules.
        modules.add(new ServiceShareModule());

        // 任务（todolist）
        modules.add(new ServiceTaskModule());

        // 钱包
        modules.add(new ServiceWalletModule());

        // 数据库
        modules.add(new ServiceDatabaseModule());
        // From here on modules are appended rather than placed in alphabetical groups, so adding
        // to the end keeps the positions of all earlier modules unchanged.
        modules.add(new SdkVersionModule());

        modules.add(new NativeARMoneyModule());

        // Voice and text-to-speech native modules, added after the AR money module.
        modules.add(new NativeVoiceModule());

        modules.add(new NativeTTSModule());

        // The note and merged-messages service modules close the list.
        modules.add(new ServiceNoteModule());

        modules.add(new ServiceMergedMsgsModule());

        // Passing a zero-length array lets toArray allocate a JsModule array of exactly the list's
        // size.
        return modules.toArray(new JsModule[0]);
    }

    /**
     * 获取脚本内容
     */
    public String getBridgeScript() {
        // The javascript: prefix marks the string to be loaded as a URL so it runs inside the
        // page. gotoShowPhotoActivity(['a.jpg','b.jpg'],1) sends the tag, the command, 1, then
        // a.jpg,b.jpg, with the index before the sources so a receiver can split off the leading
        // fields and keep the rest as the list. getHtml sends the page's outerHTML as the prompt's
        // default text instead of in the message. Only getCurrentNetWorkStatus, isBDIM and getHtml
        // return the prompt's answer; the others ignore it. The final check calls the page's ready
        // hook if the page defined one.
        String script = "javascript:"
                + "window.BaiduHiJsBridge={"
                + "gotoShowPhotoActivity:function(srcArr,index){"
                + "window.prompt('baiduhi,gotoShowPhotoActivity,'+index+','+srcArr.join(','),'');"
                + "},bdPassportFail:function(){"
                + "window.prompt('baiduhi,bdPassportFail','');"
                + "},setPublicAccountId:function(puid){"
                + "window.prompt('baiduhi,setPublicAccountId,'+puid,'');"
                + "},gotoPublicAccountDetail:function(puid){"
                + "window.prompt('baiduhi,gotoPublicAccountDetail,'+puid,'');"
                + "},getCurrentNetWorkStatus:function(){"
                + "return window.prompt('baiduhi,getCurrentNetWorkStatus','');"
                + "},isBDIM:function(data){"
                + "return window.prompt('baiduhi,isBDIM,'+data,'');"
                + "},getHtml:function(action){"
                + "return window.prompt('baiduhi,getHtml,'+action,document.documentElement.outerHTML)"
                + "}};"
                + "if(typeof(onBaiduHiJsBridgeReady)!='undefined'){onBaiduHiJsBridgeReady();}";
        return script;
    }
}
