package com.baidu.browser.sailor.feature.jsapi;

import android.content.Context;

import com.baidu.browser.core.INoProGuard;

/**
 * 宿主登录外部接口.
 */
public interface ILoginListener extends INoProGuard {
    /**
     * 判断是否已登录
     *
     * @return true：已登录
     *         false：未登录
     */
    boolean isLogin();

    /**
     * 获取已登录用户的信息
     *
     * @param context
     *            上下文信息
     * @return 用户信息
     */
    LoginUserInfo getLoginUserInfo(Context context);

    /**
     * 调用登录界面.
     *
     * @param aParams
     *        登录需要的相关参数
     */
    boolean login(Context context, String aParams);
    
    /**
     * 获取搜索参数.
     */
    String getSearchParams();

    /**
     * 获取设备信息
     */
    String getDeviceInfo();
}
