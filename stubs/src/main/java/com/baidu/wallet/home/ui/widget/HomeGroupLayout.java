// Stand-in base of the wallet SDK's home-page widgets (com.baidu.wallet.home.ui.widget): a plain
// layout that keeps the group's settings and draws nothing, as the wallet home page isn't served.
package com.baidu.wallet.home.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.widget.LinearLayout;

import com.baidu.wallet.home.datamodel.HomeCfgResponse;

public class HomeGroupLayout extends LinearLayout {
    protected HomeCfgResponse.ConfigData configData;
    protected Handler handler;

    public HomeGroupLayout(Context context) {
        super(context);
    }

    public void setConfigData(HomeCfgResponse.ConfigData data, Handler handler) {
        this.configData = data;
        this.handler = handler;
    }
}
