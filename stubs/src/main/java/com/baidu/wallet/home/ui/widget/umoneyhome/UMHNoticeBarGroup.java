// Stand-in for the wallet SDK's home-page widget com.baidu.wallet.home.ui.widget.umoneyhome.UMHNoticeBarGroup; see HomeGroupLayout.
package com.baidu.wallet.home.ui.widget.umoneyhome;

import android.content.Context;

import com.baidu.wallet.home.ui.widget.HomeGroupLayout;

public class UMHNoticeBarGroup extends HomeGroupLayout {

    public UMHNoticeBarGroup(Context context) {
        super(context);
    }
}
