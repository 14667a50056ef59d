// Stand-in for the wallet SDK's home-page widget com.baidu.wallet.home.ui.widget.credithome.CHNoticeBarGroup; see HomeGroupLayout.
package com.baidu.wallet.home.ui.widget.credithome;

import android.content.Context;

import com.baidu.wallet.home.ui.widget.HomeGroupLayout;

public class CHNoticeBarGroup extends HomeGroupLayout {

    public CHNoticeBarGroup(Context context) {
        super(context);
    }
}
